/*
 * A serializable holder for how a request is intercepted: whether its API is replaced and by which
 * name and version, a canned response, extra headers, the session and a public-cloud flag. It only
 * stores and returns values and does no checking.
 */
package com.calverex.smart.android.user.bean;

import java.io.Serializable;
import java.util.Map;

public class ThingHttpInterceptInfo implements Serializable {
    private boolean apiReplace;
    private String sessionId;
    private boolean publicCloud;

    /**
     * Package-private, like newApiName and newApiVersion, so classes in this package can set it
     * without the setter.
     */
    String response;

    private Map<String, String> headerMaps;

    String newApiName;
    String newApiVersion;

    public Map<String, String> getHeaderMaps() {
        return headerMaps;
    }

    public String getNewApiName() {
        return newApiName;
    }

    public String getNewApiVersion() {
        return newApiVersion;
    }

    public String getResponse() {
        return response;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isApiReplace() {
        return apiReplace;
    }

    public boolean isPublicCloud() {
        return publicCloud;
    }

    public void setApiReplace(boolean apiReplace) {
        this.apiReplace = apiReplace;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show up here.
     */
    public void setHeaderMaps(Map<String, String> headerMaps) {
        this.headerMaps = headerMaps;
    }

    public void setNewApiName(String newApiName) {
        this.newApiName = newApiName;
    }

    public void setNewApiVersion(String newApiVersion) {
        this.newApiVersion = newApiVersion;
    }

    public void setPublicCloud(boolean publicCloud) {
        this.publicCloud = publicCloud;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Leaves out response, so the canned body never appears in this text.
     */
    @Override
    public String toString() {
        return "ThingHttpInterceptInfo{" +
                "sessionId='" + sessionId + '\'' +
                ", apiReplace=" + apiReplace +
                ", publicCloud=" + publicCloud +
                ", headerMaps=" + headerMaps +
                ", newApiName='" + newApiName + '\'' +
                ", newApiVersion='" + newApiVersion + '\'' +
                '}';
    }
}
