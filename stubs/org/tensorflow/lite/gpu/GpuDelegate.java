package org.tensorflow.lite.gpu;

import org.tensorflow.lite.Delegate;

/**
 * Stand-in for TensorFlow Lite's GPU delegate (org.tensorflow:tensorflow-lite-gpu): there is no
 * Android GPU on this JVM, so making one fails as it does on a device without GPU support.
 */
public class GpuDelegate implements Delegate {
    public GpuDelegate() {
        throw new UnsupportedOperationException("GPU delegate is not available on this machine");
    }

    @Override
    public void close() {
    }
}
