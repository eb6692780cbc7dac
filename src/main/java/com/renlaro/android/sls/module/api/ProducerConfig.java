/*
 * Immutable holder of the five strings the SLS producer is built from: the endpoint, project and
 * log store it sends to, and the access key pair. Each is set once in the constructor and only
 * read back through its getter.
 */
package com.renlaro.android.sls.module.api;

/**
 * Where the SLS producer sends logs and the keys it starts with.
 */
public class ProducerConfig {
    private final String endpoint;
    private final String project;
    private final String logStore;
    private final String accessKeyId;
    private final String accessKeySecret;

    /**
     * No argument is checked, so a null passes through to its getter unchanged.
     */
    public ProducerConfig(String endpoint, String project, String logStore, String accessKeyId, String accessKeySecret) {
        this.endpoint = endpoint;
        this.project = project;
        this.logStore = logStore;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getProject() {
        return project;
    }

    public String getLogStore() {
        return logStore;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }
}
