package org.tensorflow.lite;

/** Stand-in for TensorFlow Lite's Delegate (see Interpreter). */
public interface Delegate extends AutoCloseable {
    @Override
    void close();
}
