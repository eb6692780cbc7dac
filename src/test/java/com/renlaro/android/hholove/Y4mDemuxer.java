// Stand-in for the host's video demuxer and decoder (Robolectric has neither): MediaExtractor reads a
// YUV4MPEG2 file (4:2:0, as the camera stand-in records). Its header gives the one track's size and
// frame rate (video/raw); each frame is one sample at its time from the frame rate, and a seek lands
// on the frame at or before the time. Opening a file gives ShadowMediaCodec a copying decoder for its
// frames (and a video/avc encoder that keeps them as they are), and the decoder hands each frame
// back as a YUV Image. The start command and the video tests run with these shadows (@Config).
package com.renlaro.android.hholove;

import android.content.Context;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Y4mDemuxer {
    /** What the decoder does with each sample: a copy (a test may hold it up). */
    public static volatile ShadowMediaCodec.CodecConfig.Codec decode = (in, out) -> out.put(in);

    private Y4mDemuxer() {
    }

    /**
     * Writes a YUV4MPEG2 file of w x h frames at fps a second: dark, with a bright side x side square
     * at each frame's {x, y} (none where null).
     */
    public static File write(File file, int w, int h, int fps, int side, int[]... squares) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("YUV4MPEG2 W" + w + " H" + h + " F" + fps + ":1 Ip A1:1 C420jpeg\n").getBytes(StandardCharsets.US_ASCII));
        for (int[] square : squares) {
            byte[] frame = new byte[w * h * 3 / 2];
            Arrays.fill(frame, 0, w * h, (byte) 16);
            Arrays.fill(frame, w * h, frame.length, (byte) 128);
            for (int y = 0; square != null && y < side; y++) {
                Arrays.fill(frame, (square[1] + y) * w + square[0], (square[1] + y) * w + square[0] + side, (byte) 235);
            }
            out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
            out.write(frame);
        }
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    @Implements(MediaExtractor.class)
    public static class Extractor {
        private byte[] data;
        private final List<Integer> frames = new ArrayList<>();
        private MediaFormat format;
        private long rate = 25;
        private long scale = 1;
        private int frameSize;
        private int frame;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            data = Files.readAllBytes(Paths.get(path));
            int end = 0;
            while (end < data.length && data[end] != '\n') {
                end++;
            }
            String[] header = new String(data, 0, end, StandardCharsets.US_ASCII).split(" ");
            if (!"YUV4MPEG2".equals(header[0])) {
                throw new IOException("Failed to instantiate extractor.");
            }
            int w = 0;
            int h = 0;
            for (String field : header) {
                if (field.startsWith("W")) {
                    w = Integer.parseInt(field.substring(1));
                } else if (field.startsWith("H")) {
                    h = Integer.parseInt(field.substring(1));
                } else if (field.startsWith("F")) {
                    rate = Long.parseLong(field.substring(1, field.indexOf(':')));
                    scale = Long.parseLong(field.substring(field.indexOf(':') + 1));
                }
            }
            frameSize = w * h * 3 / 2;
            // Each frame: "FRAME" (with any parameters) up to a newline, then its bytes.
            for (int at = end + 1; at < data.length; at += frameSize) {
                while (at < data.length && data[at] != '\n') {
                    at++;
                }
                if (++at + frameSize > data.length) {
                    break;
                }
                frames.add(at);
            }
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_RAW, w, h);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) Math.max(1, rate / scale));
            format.setLong(MediaFormat.KEY_DURATION, timeUs(frames.size()));
            ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_RAW,
                    new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> decode.process(in, out)));
            ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                    new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            setDataSource(uri.getPath());
        }

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            return format;
        }

        @Implementation
        protected void selectTrack(int index) {
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (frame >= frames.size()) {
                return -1;
            }
            buffer.position(offset);
            buffer.put(data, frames.get(frame), frameSize);
            return frameSize;
        }

        @Implementation
        protected long getSampleTime() {
            return frame < frames.size() ? timeUs(frame) : -1;
        }

        @Implementation
        protected boolean advance() {
            frame++;
            return frame < frames.size();
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            frame = 0;
            while (frame + 1 < frames.size() && timeUs(frame + 1) <= timeUs) {
                frame++;
            }
        }

        @Implementation
        protected void release() {
        }

        /** Frame n's time: n * 1_000_000 * scale / rate, with the one division last. */
        private long timeUs(int n) {
            return n * 1_000_000L * scale / rate;
        }
    }

    /** The decoder's output as an Image: its I420 frame of the configured size. */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @Implementation
        protected Image getImage(boolean input, int index) {
            int w = getInputFormat().getInteger(MediaFormat.KEY_WIDTH);
            int h = getInputFormat().getInteger(MediaFormat.KEY_HEIGHT);
            ByteBuffer out = getBuffer(false, index).duplicate();
            out.position(0);
            byte[] yuv = new byte[w * h * 3 / 2];
            out.get(yuv, 0, Math.min(yuv.length, out.remaining()));
            return new YuvImage(yuv, w, h);
        }
    }

    static final class YuvImage extends Image {
        private final Plane[] planes;
        private final int w;
        private final int h;

        YuvImage(byte[] i420, int w, int h) {
            this.w = w;
            this.h = h;
            int q = w * h / 4;
            planes = new Plane[]{plane(i420, 0, w * h, w), plane(i420, w * h, q, w / 2), plane(i420, w * h + q, q, w / 2)};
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
        public int getWidth() { return w; }
        public int getHeight() { return h; }
        public long getTimestamp() { return 0; }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        public Plane[] getPlanes() { return planes; }
        public void close() { }
    }
}
