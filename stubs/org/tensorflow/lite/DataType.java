package org.tensorflow.lite;

/** Stand-in for TensorFlow Lite's DataType (see Interpreter): the element types and their sizes. */
public enum DataType {
    FLOAT32(4), INT32(4), UINT8(1), INT64(8), INT8(1);

    private final int byteSize;

    DataType(int byteSize) {
        this.byteSize = byteSize;
    }

    public int byteSize() {
        return byteSize;
    }
}
