package com.renlaro.android.hholove.impl.flutter;

import io.flutter.plugin.common.EventChannel;

/**
 * Stream handler that ignores listen and cancel events.
 */
public class EventChannelHandler implements EventChannel.StreamHandler {

    /**
     * Events sent to this handler are dropped because the sink is never kept.
     */
    @Override
    public final void onListen(Object o, EventChannel.EventSink eventSink) {

    }

    @Override
    public final void onCancel(Object o) {

    }
}
