// Stand-in for Media3's Transformer (media3-transformer is not served). It exports the video track
// of one EditedMediaItem on a worker thread with Android's own MediaExtractor, MediaCodec (decoder,
// then encoder of the chosen video MIME type, ByteBuffer YUV frames) and MediaMuxer; the
// OverlayEffect bitmaps are blended into each decoded frame, and the audio track is copied as it
// is. Listener callbacks arrive on the thread that built it; cancel() stops the export without
// any callback, as Media3 does.
package androidx.media3.transformer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.media3.common.Effect;
import androidx.media3.common.util.Size;
import androidx.media3.effect.BitmapOverlay;
import androidx.media3.effect.OverlayEffect;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Media3's Transformer, which runs every video effect through its own processing pipeline
 * and can also process audio or export audio-only input, this exporter works on one worker thread.
 * It needs a video track and applies only OverlayEffect bitmaps. It copies the first audio track's
 * samples unchanged into the muxer, after all video samples are written.
 */
public final class Transformer {

    private static final long DEQUEUE_TIMEOUT_US = 10_000;
    private static final long MAX_DELAY_BETWEEN_MUXER_SAMPLES_MS = 10_000;

    /**
     * Media3's Listener also has onFallbackApplied; this one has only the completion and error
     * callbacks.
     */
    public interface Listener {
        default void onCompleted(Composition composition, ExportResult exportResult) {
        }

        default void onError(Composition composition, ExportResult exportResult, ExportException exportException) {
        }
    }

    public static final class Builder {
        private final Context context;
        private String videoMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        private final List<Listener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setVideoMimeType(String videoMimeType) {
            this.videoMimeType = videoMimeType;
            return this;
        }

        public Builder addListener(Listener listener) {
            listeners.add(listener);
            return this;
        }

        public Transformer build() {
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            return new Transformer(context, videoMimeType, new ArrayList<>(listeners), new Handler(looper));
        }
    }

    private final Context context;
    private final String videoMimeType;
    private final List<Listener> listeners;
    private final Handler applicationHandler;
    private Export export;

    private Transformer(Context context, String videoMimeType, List<Listener> listeners, Handler applicationHandler) {
        this.context = context;
        this.videoMimeType = videoMimeType;
        this.listeners = listeners;
        this.applicationHandler = applicationHandler;
    }

    /**
     * Media3 throws IllegalStateException when start is called on a thread other than the one the
     * Transformer was built on, but this stub does not check the calling thread.
     */
    public void start(EditedMediaItem editedMediaItem, String path) {
        if (export != null) {
            throw new IllegalStateException("There is already an export in progress.");
        }
        export = new Export(new Composition(editedMediaItem), path);
        new Thread(export, "Transformer:Export").start();
    }

    public void cancel() {
        Export current = export;
        export = null;
        if (current != null) {
            current.cancelled = true;
        }
    }

    private final class Export implements Runnable {
        final Composition composition;
        final String path;
        volatile boolean cancelled;
        private final long startMs = SystemClock.elapsedRealtime();
        private MediaCodec decoder;
        private MediaCodec encoder;
        private MediaMuxer muxer;
        private int muxerVideoTrack = -1;
        private long lastMuxedMs = SystemClock.elapsedRealtime();

        Export(Composition composition, String path) {
            this.composition = composition;
            this.path = path;
        }

        @Override
        public void run() {
            ExportException failure = null;
            try {
                transcode();
            } catch (ExportException e) {
                failure = e;
            } catch (RuntimeException e) {
                failure = new ExportException(e.getMessage(), e, ExportException.ERROR_CODE_UNSPECIFIED);
            } finally {
                release();
            }
            if (cancelled) {
                return;
            }
            long durationMs = SystemClock.elapsedRealtime() - startMs;
            ExportResult result = new ExportResult(durationMs, failure == null ? new File(path).length() : 0);
            ExportException error = failure;
            applicationHandler.post(() -> {
                if (export != this) {
                    return;
                }
                export = null;
                for (Listener listener : listeners) {
                    if (error == null) {
                        listener.onCompleted(composition, result);
                    } else {
                        listener.onError(composition, result, error);
                    }
                }
            });
        }

        private void transcode() throws ExportException {
            MediaExtractor extractor = openExtractor();
            try {
                transcodeVideo(extractor);
            } finally {
                extractor.release();
            }
        }

        private void transcodeVideo(MediaExtractor extractor) throws ExportException {
            int videoTrack = -1;
            int audioTrack = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && videoTrack < 0) {
                    videoTrack = i;
                } else if (mime != null && mime.startsWith("audio/") && audioTrack < 0) {
                    audioTrack = i;
                }
            }
            // A file without a video track fails here, while Media3 can export audio-only input.
            if (videoTrack < 0) {
                throw new ExportException("No video track", null, ExportException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED);
            }
            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            int rotation = inputFormat.containsKey(MediaFormat.KEY_ROTATION) ? inputFormat.getInteger(MediaFormat.KEY_ROTATION) : 0;
            int frameRate = inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
            FrameBlender blender = new FrameBlender(width, height, rotation);
            // Video effects other than OverlayEffect are skipped without any error, where Media3
            // applies every effect in the list. The Effects' audioProcessors are never read, so
            // audio is never processed.
            for (Effect effect : composition.editedMediaItem.effects.videoEffects) {
                if (effect instanceof OverlayEffect) {
                    blender.overlays.addAll(((OverlayEffect) effect).overlays);
                }
            }
            for (BitmapOverlay overlay : blender.overlays) {
                overlay.configure(new Size(blender.displayWidth, blender.displayHeight));
            }
            try {
                decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
                decoder.configure(inputFormat, null, null, 0);
                decoder.start();
            } catch (IOException | RuntimeException e) {
                throw new ExportException("Decoder init failed", e, ExportException.ERROR_CODE_DECODER_INIT_FAILED);
            }
            try {
                muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                muxer.setOrientationHint(rotation);
            } catch (IOException | RuntimeException e) {
                throw new ExportException("Muxer init failed", e, ExportException.ERROR_CODE_MUXING_FAILED);
            }
            MediaFormat audioFormat = audioTrack >= 0 ? extractor.getTrackFormat(audioTrack) : null;
            extractor.selectTrack(videoTrack);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decodeDone = false;
            boolean encodeDone = false;
            try {
                while (!encodeDone && !cancelled) {
                    if (!inputDone) {
                        int index = decoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
                        if (index >= 0) {
                            int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                            if (size < 0) {
                                decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {
                                decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                                extractor.advance();
                            }
                        }
                    }
                    if (!decodeDone) {
                        int index = decoder.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US);
                        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && encoder == null) {
                            startEncoder(decoder.getOutputFormat(), width, height, frameRate, blender);
                        } else if (index >= 0) {
                            if (encoder == null) {
                                startEncoder(decoder.getOutputFormat(), width, height, frameRate, blender);
                            }
                            byte[] frame = new byte[info.size];
                            ByteBuffer output = decoder.getOutputBuffer(index);
                            output.position(info.offset);
                            output.get(frame);
                            long presentationTimeUs = info.presentationTimeUs;
                            boolean last = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                            decoder.releaseOutputBuffer(index, false);
                            if (frame.length > 0) {
                                blender.blend(frame, presentationTimeUs);
                            }
                            queueEncoderInput(frame, presentationTimeUs, last);
                            decodeDone = last;
                        }
                    }
                    encodeDone = drainEncoder(info, audioFormat);
                }
            } catch (IllegalStateException e) {
                throw new ExportException("Codec failed", e, ExportException.ERROR_CODE_DECODING_FAILED);
            }
            if (cancelled) {
                return;
            }
            if (audioFormat != null) {
                copyAudio(audioTrack);
            }
            muxer.stop();
        }

        private MediaExtractor openExtractor() throws ExportException {
            MediaExtractor extractor = new MediaExtractor();
            Uri uri = composition.editedMediaItem.mediaItem.localConfiguration.uri;
            try {
                if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                    extractor.setDataSource(uri.getPath());
                } else {
                    extractor.setDataSource(context, uri, null);
                }
            } catch (FileNotFoundException e) {
                extractor.release();
                throw new ExportException("File not found", e, ExportException.ERROR_CODE_IO_FILE_NOT_FOUND);
            } catch (IOException e) {
                extractor.release();
                throw new ExportException("Cannot read input", e, ExportException.ERROR_CODE_IO_UNSPECIFIED);
            }
            return extractor;
        }

        /** The encoder takes the decoder's frame layout as it is, so frames pass unconverted. */
        private void startEncoder(MediaFormat decoded, int width, int height, int frameRate, FrameBlender blender) throws ExportException {
            int colorFormat = decoded.containsKey(MediaFormat.KEY_COLOR_FORMAT)
                    ? decoded.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                    : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            blender.setLayout(colorFormat,
                    decoded.containsKey(MediaFormat.KEY_STRIDE) ? decoded.getInteger(MediaFormat.KEY_STRIDE) : width,
                    decoded.containsKey(MediaFormat.KEY_SLICE_HEIGHT) ? decoded.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : height);
            try {
                MediaFormat format = MediaFormat.createVideoFormat(videoMimeType, width, height);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                encoder = MediaCodec.createEncoderByType(videoMimeType);
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                encoder.start();
            } catch (IOException | RuntimeException e) {
                throw new ExportException("Encoder init failed", e, ExportException.ERROR_CODE_ENCODER_INIT_FAILED);
            }
        }

        private void queueEncoderInput(byte[] frame, long presentationTimeUs, boolean last) throws ExportException {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!cancelled) {
                int index = encoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
                if (index >= 0) {
                    encoder.getInputBuffer(index).put(frame);
                    encoder.queueInputBuffer(index, 0, frame.length, presentationTimeUs,
                            last ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    return;
                }
                drainEncoder(info, null);
            }
        }

        /** Moves encoded samples to the muxer; returns true once the encoder has ended. */
        private boolean drainEncoder(MediaCodec.BufferInfo info, MediaFormat audioFormat) throws ExportException {
            if (encoder == null) {
                return false;
            }
            int index = encoder.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && muxerVideoTrack < 0) {
                muxerVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                if (audioFormat != null) {
                    muxer.addTrack(audioFormat);
                }
                muxer.start();
                lastMuxedMs = SystemClock.elapsedRealtime();
            } else if (index >= 0) {
                if (muxerVideoTrack < 0) {
                    throw new ExportException("Encoder output before its format", null, ExportException.ERROR_CODE_MUXING_FAILED);
                }
                boolean last = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    muxer.writeSampleData(muxerVideoTrack, encoder.getOutputBuffer(index), info);
                    lastMuxedMs = SystemClock.elapsedRealtime();
                }
                encoder.releaseOutputBuffer(index, false);
                return last;
            } else if (SystemClock.elapsedRealtime() - lastMuxedMs > MAX_DELAY_BETWEEN_MUXER_SAMPLES_MS) {
                throw new ExportException("No muxer sample for " + MAX_DELAY_BETWEEN_MUXER_SAMPLES_MS + "ms", null,
                        ExportException.ERROR_CODE_MUXING_TIMEOUT);
            }
            return false;
        }

        private void copyAudio(int audioTrack) throws ExportException {
            MediaExtractor extractor = openExtractor();
            extractor.selectTrack(audioTrack);
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            while (!cancelled && (size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                muxer.writeSampleData(muxerVideoTrack + 1, buffer, info);
                extractor.advance();
            }
            extractor.release();
        }

        private void release() {
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                    // A muxer that never started cannot stop; its file is left as it is.
                }
            }
        }
    }

    /** Blends the overlays' ARGB bitmaps, drawn in display orientation, into YUV 4:2:0 frames. */
    private static final class FrameBlender {
        final List<BitmapOverlay> overlays = new ArrayList<>();
        final int width;
        final int height;
        final int rotation;
        final int displayWidth;
        final int displayHeight;
        private boolean semiPlanar;
        private int stride;
        private int sliceHeight;

        FrameBlender(int width, int height, int rotation) {
            this.width = width;
            this.height = height;
            this.rotation = ((rotation % 360) + 360) % 360;
            boolean swap = this.rotation == 90 || this.rotation == 270;
            this.displayWidth = swap ? height : width;
            this.displayHeight = swap ? width : height;
        }

        void setLayout(int colorFormat, int stride, int sliceHeight) {
            this.semiPlanar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            this.stride = stride;
            this.sliceHeight = sliceHeight;
        }

        void blend(byte[] frame, long presentationTimeUs) throws ExportException {
            if (overlays.isEmpty()) {
                return;
            }
            if (frame.length < stride * sliceHeight * 3 / 2) {
                throw new ExportException("Decoded frame of " + frame.length + " bytes is smaller than " + width + "x" + height,
                        null, ExportException.ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED);
            }
            for (BitmapOverlay overlay : overlays) {
                // getOverlaySettings is never read, so each bitmap is stretched by nearest-pixel
                // sampling over the whole displayed frame. Media3 instead places and scales each
                // overlay by its OverlaySettings.
                Bitmap bitmap = overlay.getBitmap(presentationTimeUs);
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();
                int[] pixels = new int[bw * bh];
                bitmap.getPixels(pixels, 0, bw, 0, 0, bw, bh);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Where the encoded pixel lands on screen; the rotation is clockwise, as
                        // MediaFormat's KEY_ROTATION.
                        int dx = x;
                        int dy = y;
                        if (rotation == 90) {
                            dx = height - 1 - y;
                            dy = x;
                        } else if (rotation == 180) {
                            dx = width - 1 - x;
                            dy = height - 1 - y;
                        } else if (rotation == 270) {
                            dx = y;
                            dy = width - 1 - x;
                        }
                        int color = pixels[(dy * bh / displayHeight) * bw + dx * bw / displayWidth];
                        int alpha = color >>> 24;
                        if (alpha == 0) {
                            continue;
                        }
                        int r = (color >> 16) & 0xFF;
                        int g = (color >> 8) & 0xFF;
                        int b = color & 0xFF;
                        mix(frame, y * stride + x, (66 * r + 129 * g + 25 * b + 128 >> 8) + 16, alpha);
                        if ((x & 1) == 0 && (y & 1) == 0) {
                            int u = (-38 * r - 74 * g + 112 * b + 128 >> 8) + 128;
                            int v = (112 * r - 94 * g - 18 * b + 128 >> 8) + 128;
                            int chroma = stride * sliceHeight;
                            if (semiPlanar) {
                                int i = chroma + (y / 2) * stride + x;
                                mix(frame, i, u, alpha);
                                mix(frame, i + 1, v, alpha);
                            } else {
                                int i = chroma + (y / 2) * (stride / 2) + x / 2;
                                mix(frame, i, u, alpha);
                                mix(frame, i + (stride / 2) * (sliceHeight / 2), v, alpha);
                            }
                        }
                    }
                }
            }
        }

        private static void mix(byte[] frame, int index, int value, int alpha) {
            int old = frame[index] & 0xFF;
            frame[index] = (byte) ((value * alpha + old * (255 - alpha)) / 255);
        }
    }
}
