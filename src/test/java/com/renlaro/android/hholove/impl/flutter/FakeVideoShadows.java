package com.renlaro.android.hholove.impl.flutter;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Test media for the sampler: Robolectric has no demuxer and its codec gives no Image, so a "video"
 * here is a file of raw I420 frames of W x H, one every 500 ms; the extractor reads it and the codec
 * (ShadowMediaCodec with a copying codec, see install) hands each frame back as a YUV Image.
 */
public final class FakeVideoShadows {
    public static final int W = 64;
    public static final int H = 48;
    public static final int FRAME = W * H * 3 / 2;

    /** Registers the copying decoder for video/avc. */
    public static void install() {
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME, FRAME, (in, out) -> out.put(in)));
    }

    @Implements(MediaExtractor.class)
    public static class Extractor {
        private byte[] data;
        private int frame;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            data = Files.readAllBytes(Paths.get(path));
        }

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            return MediaFormat.createVideoFormat("video/avc", W, H);
        }

        @Implementation
        protected void selectTrack(int index) {
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if ((frame + 1) * FRAME > data.length) {
                return -1;
            }
            buffer.put(data, frame * FRAME, FRAME);
            return FRAME;
        }

        @Implementation
        protected long getSampleTime() {
            return frame * 500_000L;
        }

        @Implementation
        protected boolean advance() {
            frame++;
            return (frame + 1) * FRAME <= data.length;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            frame = (int) (timeUs / 500_000L);
        }

        @Implementation
        protected void release() {
        }
    }

    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @Implementation
        protected Image getImage(boolean input, int index) {
            ByteBuffer out = getBuffer(false, index).duplicate();
            out.position(0);
            byte[] yuv = new byte[FRAME];
            out.get(yuv, 0, Math.min(FRAME, out.remaining()));
            return new YuvImage(yuv);
        }
    }

    static final class YuvImage extends Image {
        private final Plane[] planes;

        YuvImage(byte[] i420) {
            int q = W * H / 4;
            planes = new Plane[]{plane(i420, 0, W * H, W), plane(i420, W * H, q, W / 2), plane(i420, W * H + q, q, W / 2)};
        }

        private static Plane plane(byte[] data, int offset, int length, int rowStride) {
            ByteBuffer buffer = ByteBuffer.wrap(data, offset, length).slice();
            return new Plane() {
                public int getRowStride() { return rowStride; }
                public int getPixelStride() { return 1; }
                public ByteBuffer getBuffer() { return buffer; }
            };
        }

        public int getFormat() { return 35; }
        public int getWidth() { return W; }
        public int getHeight() { return H; }
        public long getTimestamp() { return 0; }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        public Plane[] getPlanes() { return planes; }
        public void close() { }
    }
}
