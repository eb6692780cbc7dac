/*
 * Mutable record of one call event: device id, message id, type, time, cid, an extension map and
 * three outcome flags for answered here, answered elsewhere and canceled. Every field has a plain
 * getter and setter with no checks, and the three flags start false.
 */
package com.calverex.smart.android.camera.sdk.bean;

import java.util.Map;

public class ThingDoorBellCallModel {
    /**
     * Free-form extra data held by reference; setExt stores the caller's map itself, and toString
     * leaves it out.
     */
    private Map<String, Object> ext;

    private String type;

    private String devId;

    private String messageId;

    private long time;

    /**
     * The three outcome flags are independent fields, so nothing here stops more than one being
     * true at once.
     */
    private boolean answeredBySelf;

    private boolean answeredByOther;

    private boolean canceled;

    private String cid;

    public String getCid() {
        return cid;
    }

    public String getDevId() {
        return devId;
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public boolean isAnsweredByOther() {
        return answeredByOther;
    }

    public boolean isAnsweredBySelf() {
        return answeredBySelf;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setAnsweredByOther(boolean answeredByOther) {
        this.answeredByOther = answeredByOther;
    }

    public void setAnsweredBySelf(boolean answeredBySelf) {
        this.answeredBySelf = answeredBySelf;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Leaves out ext and cid, so two models that differ only in those print the same.
        return "ThingDoorBellCallModel{" +
                "type='" + type + '\'' +
                ", devId='" + devId + '\'' +
                ", messageId='" + messageId + '\'' +
                ", time=" + time +
                ", answeredBySelf=" + answeredBySelf +
                ", answeredByOther=" + answeredByOther +
                ", canceled=" + canceled +
                '}';
    }
}
