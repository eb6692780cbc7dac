/*
 * A mutable record of one share: the member it goes to, with name and country code, the share's
 * own id, and whether it was accepted. Its fields read 0, null and false until set.
 */
package com.calverex.smart.home.sdk.bean;

/**
 * A user a device is shared with.
 */
public class SharedUserInfoBean {
    private long memberId;
    private String userName;
    private String countryCode;
    private long shareId;
    /**
     * False by default, so a bean that was never filled in reads as not accepted.
     */
    private boolean accepted;

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public long getShareId() {
        return shareId;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
