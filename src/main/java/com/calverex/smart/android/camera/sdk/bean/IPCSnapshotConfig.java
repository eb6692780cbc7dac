/*
 * Settings for saving one snapshot image: a file name, a dictionary field, a mode, a rotation mode
 * and whether to save to the album, which defaults to true.
 */
package com.calverex.smart.android.camera.sdk.bean;

public class IPCSnapshotConfig {

    /**
     * The default name is the creation time in milliseconds, then a random number from 0 to 99,
     * then .jpg. For example, time 123456789 and 42 give "12345678942.jpg".
     */
    private String fileName = String.valueOf(System.currentTimeMillis()) + ((int)(Math.random()*100)) + ".jpg";

    private String dictionary;

    private int mode;

    private int rotateMode;

    private boolean saveToAlbum = true;

    public String getDictionary() {
        return dictionary;
    }

    public String getFileName() {
        return fileName;
    }

    public int getMode() {
        return mode;
    }

    public int getRotateMode() {
        return rotateMode;
    }

    public boolean isSaveToAlbum() {
        return saveToAlbum;
    }

    public void setDictionary(String dictionary) {
        this.dictionary = dictionary;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRotateMode(int rotateMode) {
        this.rotateMode = rotateMode;
    }

    public void setSaveToAlbum(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }
}
