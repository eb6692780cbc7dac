/*
 * Carries the outcome of adding a recommended scene: a rule id, a credential status flag, an error
 * code and a jump URL. Each value is set on its own through a setter, with no check of one against
 * another, and toString prints all four.
 */
package com.calverex.smart.scene.model.recommend;

import java.io.Serializable;

public class AIGCRecommendSceneAddResult implements Serializable {

    private String ruleId;
    /**
     * Boxed Boolean, so it stays null until set, and unboxing it directly throws
     * NullPointerException.
     */
    private Boolean credentialStatus;
    private String errorCode;
    private String jumpUrl;

    public Boolean getCredentialStatus() {
        return credentialStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setCredentialStatus(Boolean credentialStatus) {
        this.credentialStatus = credentialStatus;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    @Override
    public String toString() {
        return "AIGCRecommendSceneAddResult{" +
                "ruleId='" + ruleId + '\'' +
                ", credentialStatus=" + credentialStatus +
                ", errorCode='" + errorCode + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                '}';
    }
}
