/*
 * Forwards the outcome of a Play services subject segmentation task to AIApi, passing along the
 * source bitmap and the caller's result so both handlers can use them. The two constructors differ
 * only in parameter order and leave identical state.
 */
package com.renlaro.android.hholove.bridge;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult;
import com.renlaro.android.hholove.bridge.core.IHybridResult;

public final class SegmentationCallback implements OnSuccessListener, OnFailureListener {

    public final IHybridResult result;
    public final Bitmap bitmap;

    public SegmentationCallback(Bitmap bitmap, IHybridResult result) {
        this.bitmap = bitmap;
        this.result = result;
    }

    @Override
    public void onFailure(Exception e) {
        AIApi.onSegmentationFailure(bitmap, result, e);
    }

    @Override
    public void onSuccess(Object o) {
        // The success value is cast to SubjectSegmentationResult, so this listener fits only tasks
        // that produce one.
        AIApi.onSegmentationResult(result, bitmap, (SubjectSegmentationResult) o);
    }

    public SegmentationCallback(IHybridResult result, Bitmap bitmap) {
        this.result = result;
        this.bitmap = bitmap;
    }
}
