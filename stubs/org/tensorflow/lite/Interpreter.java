package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TensorFlow Lite's Interpreter (org.tensorflow:tensorflow-lite): the served
 * package's interpreter is native Android code (libtensorflowlite_jni needs Android's libc/libdl)
 * and cannot load on this JVM. This one runs no model: it takes a float RGB input of shape
 * [1, 384, 640, 3] and writes an output of shape [1, 7, 5040] (4 box values, 3 class scores per
 * anchor, channels first) by one plain rule: the pixels whose red, green and blue are all at least
 * 0.8 form a box, reported at anchor 0 as class 0 with the share of bright pixels in that box as
 * its score (box values relative to the input size). A frame with no bright pixel gives no
 * detection. Delegates are refused by their own stand-ins, so only the CPU/XNNPACK path builds.
 */
public final class Interpreter implements AutoCloseable {
    private static final int IN_H = 384;
    private static final int IN_W = 640;
    private static final int CHANNELS = 7;
    private static final int ANCHORS = 5040;

    private final Tensor input = new Tensor(new int[]{1, IN_H, IN_W, 3}, DataType.FLOAT32);
    private final Tensor output = new Tensor(new int[]{1, CHANNELS, ANCHORS}, DataType.FLOAT32);

    /**
     * The options are ignored in this stub, including thread count and delegates. TensorFlow Lite
     * applies them when it builds the interpreter.
     */
    public Interpreter(ByteBuffer model, Options options) {
        if (model == null || model.capacity() == 0) {
            throw new IllegalArgumentException("Model ByteBuffer is empty");
        }
    }

    /**
     * The index is ignored in this stub. TensorFlow Lite throws IllegalArgumentException for an
     * index the model lacks.
     */
    public Tensor getInputTensor(int index) {
        return input;
    }

    public Tensor getOutputTensor(int index) {
        return output;
    }

    public void run(Object in, Object out) {
        ByteBuffer buffer = ((ByteBuffer) in).duplicate().order(ByteOrder.nativeOrder());
        if (buffer.capacity() != input.numBytes()) {
            throw new IllegalArgumentException("Input buffer has " + buffer.capacity() + " bytes, the model takes " + input.numBytes());
        }
        float[][][] result = (float[][][]) out;
        for (float[] row : result[0]) {
            java.util.Arrays.fill(row, 0f);
        }
        int minX = IN_W, minY = IN_H, maxX = -1, maxY = -1, bright = 0;
        for (int y = 0; y < IN_H; y++) {
            for (int x = 0; x < IN_W; x++) {
                int at = (y * IN_W + x) * 12;
                if (buffer.getFloat(at) >= 0.8f && buffer.getFloat(at + 4) >= 0.8f && buffer.getFloat(at + 8) >= 0.8f) {
                    bright++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (bright == 0) {
            return;
        }
        float w = maxX - minX + 1;
        float h = maxY - minY + 1;
        result[0][0][0] = (minX + w / 2f) / IN_W;
        result[0][1][0] = (minY + h / 2f) / IN_H;
        result[0][2][0] = w / IN_W;
        result[0][3][0] = h / IN_H;
        result[0][4][0] = bright / (w * h);
    }

    @Override
    public void close() {
    }

    public static class Options {
        final List<Delegate> delegates = new ArrayList<>();
        int numThreads = -1;
        Boolean useXNNPACK;

        public Options addDelegate(Delegate delegate) {
            delegates.add(delegate);
            return this;
        }

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }

        public Options setUseXNNPACK(boolean useXNNPACK) {
            this.useXNNPACK = useXNNPACK;
            return this;
        }
    }
}
