/*
 * Holds whether a finished recording is saved to the album; it is on until set off.
 */
package com.calverex.smart.android.camera.sdk.bean;

/**
 * Options for finishing a local recording.
 */
public class IPCRecordConfig {
    private boolean saveToAlbum = true;

    public boolean isSaveToAlbum() {
        return saveToAlbum;
    }

    public void setSaveToAlbum(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }
}
