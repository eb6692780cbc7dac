/*
 * Lazily created singleton that holds the Flutter event sink for detection results: onListen
 * stores the sink and onCancel sets it back to null, so the field is null whenever Flutter is not
 * listening.
 */
package com.renlaro.android.hholove.impl.flutter;

import io.flutter.plugin.common.EventChannel;

public class HHOP2PDetectStreamHandler implements EventChannel.StreamHandler {
    public static HHOP2PDetectStreamHandler instance;

    public EventChannel.EventSink eventSink;

    public static synchronized HHOP2PDetectStreamHandler getInstance() {
        if (instance == null) {
            instance = new HHOP2PDetectStreamHandler();
        }
        return instance;
    }


    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }
}
