/*
 * Holds one timeline piece that, beyond the start, end, play time, type and event flag it
 * inherits, carries an AI event code and that code's icon file; the class only stores and returns
 * these strings, and toString prints the inherited values through their getters followed by both
 * AI fields.
 */
package com.calverex.smart.camera.middleware.cloud.bean;

import androidx.annotation.Keep;

@Keep
public class AITimePieceBean extends TimePieceBean {
    /**
     * AI 事件的code
     */
    private String aiCode;
    /**
     * AI的icon文件
     */
    private String aiCodeIcon;



    public String getAiCode() {
        return aiCode;
    }

    public String getAiCodeIcon() {
        return aiCodeIcon;
    }

    public void setAiCode(String aiCode) {
        this.aiCode = aiCode;
    }

    public void setAiCodeIcon(String aiCodeIcon) {
        this.aiCodeIcon = aiCodeIcon;
    }

    @Override
    public String toString() {
        return "TimeBean{" +
                "start='" + getStartTime() + '\'' +
                ", end='" + getEndTime() + '\'' +
                ", playTime='" + getPlayTime() + '\'' +
                ", type='" + getType() + '\'' +
                ", event='" + isEvent() + '\'' +
                ", aiCode='" + aiCode + '\'' +
                ", aiCodeIcon='" + aiCodeIcon + '\'' +
                '}';
    }
}
