package com.calverex.smart.camera.callback;

import androidx.annotation.Keep;

/**
 * A download of album files, told also about each file's progress and end.
 */
@Keep
public interface ThingFileDownloadCallback extends ThingProgressiveCallback {

    void onDownloadFileFinished(String relativeFilePath, int index, int errCode);

    /**
     * A no-op by default, unlike onDownloadFileFinished, which every implementor must provide.
     */
    default void onDownloadFileProgress(String relativeFilePath, int pos, int total) {
    }
}
