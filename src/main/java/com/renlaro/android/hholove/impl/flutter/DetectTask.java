/*
 * Runs one detection pass for a single NV21 frame. It gets the interpreter from the detector,
 * converts the frame into the model's input buffer and runs inference into an array sized like
 * output tensor 0. It then hands the decoded detections to the callback along with the elapsed
 * time. Each early return and the catch block also report through the callback, with an empty
 * list, so a waiter such as LatchedDetectCallback's latch is released on failure too.
 */
package com.renlaro.android.hholove.impl.flutter;

import android.os.SystemClock;

import com.elvishew.xlog.XLog;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.tensorflow.lite.Interpreter;

public final class DetectTask implements Runnable {
    public final HHOCatDetector detector;
    public final HHOCatDetector.DetectCallback callback;

    public final byte[] frame;
    public final int width;
    public final int height;

    public DetectTask(final HHOCatDetector detector, final HHOCatDetector.DetectCallback callback, final byte[] frame, final int width, final int height) {
        this.detector = detector;
        this.callback = callback;
        this.frame = frame;
        this.width = width;
        this.height = height;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HHOCatDetector catDetector = this.detector;
        HHOCatDetector.DetectCallback detectCallback = this.callback;
        byte[] frame = this.frame;
        int width = this.width;
        int height = this.height;
        // elapsedRealtime is monotonic, so the measured duration is unaffected by wall-clock
        // changes, and it includes any interpreter creation done below.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        try {
            Interpreter interpreter = catDetector.getOrCreateInterpreter();
            if (interpreter == null) {
                // With no interpreter nothing was measured, so the elapsed time is reported as 0
                // rather than the time spent so far.
                detectCallback.onResult(Collections.emptyList(), 0L);
                return;
            }

            ByteBuffer inputBuffer = catDetector.convertNv21ToBuffer(frame, width, height, catDetector.modelWidth, catDetector.modelHeight);
            int[] shape = interpreter.getOutputTensor(0).shape();
            // The output array below is cast to float[][][], so any output rank other than 3 is
            // rejected here instead of failing that cast.
            if (shape.length != 3) {
                XLog.w("[PetDetect.realtime.engine] unexpected output shape: " + Arrays.toString(shape));
                detectCallback.onResult(Collections.emptyList(), SystemClock.elapsedRealtime() - elapsedRealtime);
                return;
            }

            // Array.newInstance builds a float array with exactly the tensor's dimensions, so
            // interpreter.run can copy the whole output into it.
            float[][][] output = (float[][][]) Array.newInstance(Float.TYPE, shape[0], shape[1], shape[2]);
            interpreter.run(inputBuffer, output);
            // modelReady is set only after a run has completed without throwing.
            if (!catDetector.modelReady) {
                catDetector.modelReady = true;
            }

            // The decoder receives the source frame's width and height as well as the output
            // shape, not the model input size.
            List decodeDetections = catDetector.decodeDetections(output, shape, width, height);
            detectCallback.onResult(decodeDetections, SystemClock.elapsedRealtime() - elapsedRealtime);
        } catch (Throwable error) {
            XLog.e("[PetDetect.realtime.engine] detect nv21 failed: " + error.getMessage());
            detectCallback.onResult(Collections.emptyList(), SystemClock.elapsedRealtime() - elapsedRealtime);
        }
    }
}
