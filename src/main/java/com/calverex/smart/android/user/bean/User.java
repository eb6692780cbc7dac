package com.calverex.smart.android.user.bean;

/**
 * The signed-in account as the cloud returns it; sid is the session the cloud calls carry.
 */
public class User {
    /**
     * A plain holder with no checks: any field stays null until the cloud's reply fills it.
     */
    private String uid;
    private String sid;
    private String phoneCode;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }
}
