package org.tensorflow.lite.nnapi;

import org.tensorflow.lite.Delegate;

/**
 * Stand-in for TensorFlow Lite's NNAPI delegate: Android's Neural Networks API is not on this JVM,
 * so making one fails as it does where NNAPI is missing.
 */
public class NnApiDelegate implements Delegate {
    public NnApiDelegate() {
        throw new UnsupportedOperationException("NNAPI is not available on this machine");
    }

    @Override
    public void close() {
    }
}
