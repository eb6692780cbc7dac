package com.renlaro.android.hholove.bridge;

import com.blankj.utilcode.util.Utils;

import io.flutter.plugin.common.EventChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class HHOPageLifeStreamHandler extends Utils.ActivityLifecycleCallbacks implements EventChannel.StreamHandler {

    public EventChannel.EventSink eventSink;

    public static HHOPageLifeStreamHandler instance;


    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.eventSink = events;
    }

    @Override
    public void onCancel() {
        eventSink = null;
    }

    // 通知页面出现
    @Override
    public void d() {
        if(eventSink!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pageLifeState","appear");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            eventSink.success(jsonObject);
        }
    }

    // 通知页面即将消失
    @Override
    public void c() {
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
