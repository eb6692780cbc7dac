/*
 * Serializable record for one sub-device transfer job: job and group ids, operator uid, gateway
 * ids, the faulty and new sub-device ids, a type code, and status, result and failure text. It has
 * no logic beyond field access, and toString renders every field for logging.
 */
package com.calverex.smart.sdk.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure; adding,
 * removing or retyping a field changes it, and previously serialized copies then fail to
 * deserialize.
 */
public class SubDevTransferDetail implements Serializable {
    /**
     * jobId and groupId are primitive longs, so an unset value reads back as 0 rather than null.
     */
    private long jobId;
    private String operatorUid;
    private long groupId;
    private String gwId;
    private String existFaultSubDevGwId;
    private String faultSubDevId;
    private String newSubDevId;
    /**
     * type is a boxed Integer, unlike the long ids, so it stays null until set; unboxing getType()
     * into an int in that state throws NullPointerException.
     */
    private Integer type;
    private String currentStatus;
    private String result;
    private String failReason;

    /**
     * Every field starts as null or 0 until its setter runs; no field is required at construction.
     */
    public SubDevTransferDetail() {
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public String getExistFaultSubDevGwId() {
        return existFaultSubDevGwId;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getFaultSubDevId() {
        return faultSubDevId;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGwId() {
        return gwId;
    }

    public long getJobId() {
        return jobId;
    }

    public String getNewSubDevId() {
        return newSubDevId;
    }

    public String getOperatorUid() {
        return operatorUid;
    }

    public String getResult() {
        return result;
    }

    public Integer getType() {
        return type;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setExistFaultSubDevGwId(String existFaultSubDevGwId) {
        this.existFaultSubDevGwId = existFaultSubDevGwId;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setFaultSubDevId(String faultSubDevId) {
        this.faultSubDevId = faultSubDevId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public void setNewSubDevId(String newSubDevId) {
        this.newSubDevId = newSubDevId;
    }

    public void setOperatorUid(String operatorUid) {
        this.operatorUid = operatorUid;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * String fields are wrapped in single quotes and the others are not, so an unset string prints
     * as 'null' while an unset type prints as bare null.
     */
    @Override
    public String toString() {
        return "SubDevTransferDetail{" +
                "jobId=" + jobId +
                ", operatorUid='" + operatorUid + '\'' +
                ", groupId=" + groupId +
                ", gwId='" + gwId + '\'' +
                ", existFaultSubDevGwId='" + existFaultSubDevGwId + '\'' +
                ", faultSubDevId='" + faultSubDevId + '\'' +
                ", newSubDevId='" + newSubDevId + '\'' +
                ", type=" + type +
                ", currentStatus='" + currentStatus + '\'' +
                ", result='" + result + '\'' +
                ", failReason='" + failReason + '\'' +
                '}';
    }
}
