package com.calverex.smart.sdk.bean;

/**
 * Where a device stopped while pairing: the stage (0 config info, 1 delegate info, 2 Wi-Fi,
 * 3 cloud) and the status in that stage.
 */
public class PauseStateData {
    /**
     * Immutable: every field is set once, by the constructor.
     */
    private final int configStage;
    /**
     * What a status value means depends on configStage.
     */
    private final int status;
    private final String uuid;

    public PauseStateData(int configStage, int status, String uuid) {
        this.configStage = configStage;
        this.status = status;
        this.uuid = uuid;
    }

    public int getConfigStage() {
        return configStage;
    }

    public int getStatus() {
        return status;
    }

    public String getUuid() {
        return uuid;
    }
}
