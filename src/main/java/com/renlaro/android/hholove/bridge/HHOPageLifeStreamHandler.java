/*
 * Forwards activity resume and pause to a Flutter event stream as JSON objects whose pageLifeState
 * is "appear" or "willDisappear". onListen stores the sink the stream supplies and onCancel clears
 * it. The lifecycle methods send only while a sink is held, so events before a listener attaches
 * or after it cancels are dropped.
 */
package com.renlaro.android.hholove.bridge;

import android.app.Activity;

import com.blankj.utilcode.util.Utils;

import io.flutter.plugin.common.EventChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class HHOPageLifeStreamHandler extends Utils.ActivityLifecycleCallbacks implements EventChannel.StreamHandler {

    /**
     * Non-null only between onListen and onCancel; null means no listener is attached.
     */
    public EventChannel.EventSink eventSink;

    public static HHOPageLifeStreamHandler instance;


    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

    // 通知页面出现
    @Override
    public void onActivityResumed(Activity activity) {
        if(eventSink!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                // A JSONException here is only printed, and the object is still sent to the sink.
                jsonObject.put("pageLifeState","appear");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            eventSink.success(jsonObject);
        }
    }

    // 通知页面即将消失
    @Override
    public void onActivityPaused(Activity activity) {
        if(eventSink!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pageLifeState","willDisappear");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            eventSink.success(jsonObject);
        }

    }


}
