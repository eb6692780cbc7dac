package org.tensorflow.lite;

/**
 * Stand-in for TensorFlow Lite's Tensor (see Interpreter): shape, type, byte size and the
 * quantization parameters (none: scale 0) of one of the stand-in interpreter's tensors.
 */
public final class Tensor {
    private final int[] shape;
    private final DataType dataType;

    Tensor(int[] shape, DataType dataType) {
        this.shape = shape;
        this.dataType = dataType;
    }

    public int[] shape() {
        return shape.clone();
    }

    public DataType dataType() {
        return dataType;
    }

    public QuantizationParams quantizationParams() {
        return new QuantizationParams(0f, 0);
    }

    public int numBytes() {
        int n = dataType.byteSize();
        for (int d : shape) {
            n *= d;
        }
        return n;
    }

    public static class QuantizationParams {
        private final float scale;
        private final int zeroPoint;

        public QuantizationParams(float scale, int zeroPoint) {
            this.scale = scale;
            this.zeroPoint = zeroPoint;
        }

        public float getScale() {
            return scale;
        }

        public int getZeroPoint() {
            return zeroPoint;
        }
    }
}
