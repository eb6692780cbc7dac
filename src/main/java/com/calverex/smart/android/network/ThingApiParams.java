package com.calverex.smart.android.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One cloud call: the API name, its version and the post data. Session-bound calls carry the
 * signed-in user's session; gid names the home the call is about.
 */
public class ThingApiParams {
    private final String apiName;
    private final String apiVersion;
    /**
     * LinkedHashMap keeps insertion order, so the JSON post data lists keys in the order they were
     * put.
     */
    private final Map<String, Object> postData = new LinkedHashMap<>();
    /**
     * Calls send the session unless this is switched off.
     */
    private boolean sessionRequire = true;
    private String gid;

    public ThingApiParams(String apiName, String apiVersion) {
        this.apiName = apiName;
        this.apiVersion = apiVersion;
    }

    public String getApiName() {
        return apiName;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public Map<String, Object> getPostData() {
        return postData;
    }

    public void putPostData(String key, Object value) {
        // Putting a key again replaces its value but keeps its first position.
        postData.put(key, value);
    }

    public boolean isSessionRequire() {
        return sessionRequire;
    }

    public void setSessionRequire(boolean sessionRequire) {
        this.sessionRequire = sessionRequire;
    }

    public String getGid() {
        return gid;
    }

    /**
     * Both setters store text; 5 gives "5".
     */
    public void setGid(long gid) {
        this.gid = String.valueOf(gid);
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
}
