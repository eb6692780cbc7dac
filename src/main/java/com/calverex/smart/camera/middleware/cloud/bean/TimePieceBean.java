package com.calverex.smart.camera.middleware.cloud.bean;

import androidx.annotation.Keep;

/**
 * One piece of a camera's cloud recording timeline: its start and end (epoch seconds), where
 * playback starts, its type and whether it is an event.
 */
@Keep
public class TimePieceBean {
    private int startTime;
    private int endTime;
    private int playTime;
    private int type;
    private boolean event;

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getPlayTime() {
        return playTime;
    }

    public int getType() {
        return type;
    }

    public boolean isEvent() {
        return event;
    }
}
