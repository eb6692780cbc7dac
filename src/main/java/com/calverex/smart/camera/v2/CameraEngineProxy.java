/*
 * Implements the camera engine interface by logging each call through the SDK logger and
 * forwarding it to the static native bindings. Native results are returned unchanged.
 * genMp4Thumbnail is the only method that does its own work in Java: it takes a frame from a video
 * file and writes it to disk as a JPEG.
 */
package com.calverex.smart.camera.v2;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import androidx.camera.camera2.internal.StringConcat;

import com.calverex.smart.camera.ThingCameraSDKManager;
import com.calverex.smart.camera.api.ThingCameraConstants;
import com.calverex.smart.camera.api.ThingCameraEngineInterface;
import com.calverex.smart.camera.nativeapi.ThingCameraEngineNative;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraEngineProxy implements ThingCameraEngineInterface {
    public static ThingCameraEngineInterface engineInstance;

    @Override
    public int deInitP2PModule() {
        ThingCameraSDKManager.Builder().getILog().d("ThingCameraEngine", "deInitP2PModule() called ");
        return ThingCameraEngineNative.deInitP2PModule();
    }

    @Override
    public int deInitialize() {
        ThingCameraSDKManager.Builder().getILog().d("ThingCameraEngine", "deInitialize() called ");
        return ThingCameraEngineNative.deInitialize();
    }

    @Override
    public void genMp4Thumbnail(String mp4FilePath, String thumbnailPath) {
        // The call is logged before any checks, so calls with null paths or an unreadable video
        // still leave a trace.
        ThingCameraSDKManager.Builder().getILog().d("ThingCameraEngine", StringConcat.concat("genMp4Thumbnail() called with: mp4FilePath = [", mp4FilePath, "], thumbnailPath = [", thumbnailPath, "]"));
        if (mp4FilePath == null || thumbnailPath == null) {
            return;
        }
        // Kind 1 is MediaStore's MINI_KIND thumbnail size. A null bitmap means no frame could be
        // extracted, and the method returns without writing anything.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mp4FilePath, 1);
        if (bitmap == null) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        File file = new File(thumbnailPath);
        // Directories and an empty file are created only when the target is missing. mkdirs also
        // reports false when the parent directory already exists, so the error log can appear even
        // though createNewFile succeeded.
        if (!file.exists() && file.getParentFile() != null) {
            try {
                boolean mkdirs = file.getParentFile().mkdirs();
                boolean createNewFile = file.createNewFile();
                if (!mkdirs || !createNewFile) {
                    ThingCameraSDKManager.Builder().getILog().e("ThingCameraEngine", "genMp4Thumbnail mkdirs is " + mkdirs + ", createNewFile is " + createNewFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // An existing file is truncated and overwritten, and quality 100 is the top JPEG
            // setting. I/O failures are only printed, so callers get no signal that the thumbnail
            // was not written.
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is null only when opening failed, in which case there is nothing to flush
            // or close.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean getCurVideoSoftDecodeStatus() {
        ThingCameraSDKManager.Builder().getILog().d("ThingCameraEngine", "getCurVideoSoftDecodeStatus() called ");
        return ThingCameraEngineNative.getCurVideoSoftDecodeStatus();
    }

    @Override
    public boolean getSoftDecodeStatus() {
        ThingCameraSDKManager.Builder().getILog().d("ThingCameraEngine", "getSoftDecodeStatus() called ");
        return ThingCameraEngineNative.getSoftDecodeStatus();
    }

    @Override
    public String getVersion() {
        ThingCameraSDKManager.Builder().getILog().d("ThingCameraEngine", "getVersion() called ");
        return ThingCameraEngineNative.getVersion();
    }

    @Override
    public int initP2PModule(String configStr) {
        ThingCameraSDKManager.Builder().getILog().d("ThingCameraEngine", "initP2PModule() called ");
        return ThingCameraEngineNative.initP2PModule(configStr);
    }

    @Override
    public int initialize() {
        ThingCameraSDKManager.Builder().getILog().d("ThingCameraEngine", "initialize() called ");
        return ThingCameraEngineNative.initialize();
    }

    @Override
    public int setLogPath(String path) {
        // The log message does not include the path value.
        ThingCameraSDKManager.Builder().getILog().d("ThingCameraEngine", "setLogPath() called path=[]");
        return ThingCameraEngineNative.setLogPath(path);
    }

    @Override
    public int setNetWorkType(ThingCameraConstants.NetWorkType netWorkType) {
        ThingCameraSDKManager.Builder().getILog().d("ThingCameraEngine", "setNetWorkType() called ");
        // Native code receives the enum's value() result, not the enum itself.
        return ThingCameraEngineNative.setNetWorkType(netWorkType.value());
    }

    @Override
    public int setRemoteOnline(String devId) {
        ThingCameraSDKManager.Builder().getILog().d("ThingCameraEngine", "setRemoteOnline() called ");
        return ThingCameraEngineNative.setRemoteOnline(devId);
    }

    @Override
    public void setSoftDecodeStatus(boolean status) {
        ThingCameraSDKManager.Builder().getILog().d("ThingCameraEngine", "setSoftDecodeStatus() called ");
        ThingCameraEngineNative.setSoftDecodeStatus(status);
    }
}
