/*
 * Runs one of two jobs, chosen by the constructor used. Mode 0 pushes a device's P2P state change
 * to a Flutter event sink as JSON; mode 1 starts playback sampling for a URL. Sampling releases
 * any previous codec, opens a MediaExtractor on the URL and picks the first video track. It then
 * starts a decoder and stores both on the plugin under its lock. The display size goes back to the
 * method call on the main thread. On failure the codec is released again and an error reply is
 * posted instead.
 */
package com.renlaro.android.hholove.impl.flutter;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.elvishew.xlog.XLog;
import com.renlaro.android.hholove.impl.P2PState;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackSamplingTask implements Runnable {
    public final int mode;

    public final String source;
    /**
     * The handler or plugin, depending on mode; run casts it back to the matching type.
     */
    public final Object target;

    /**
     * The P2PState in mode 0, the MethodChannel.Result in mode 1.
     */
    public final Object payload;


    public PlaybackSamplingTask(HHOPlaybackFrameSamplerPlugin target, String source, MethodChannel.Result payload) {
        this.mode = 1;
        this.target = target;
        this.source = source;
        this.payload = payload;
    }

    public PlaybackSamplingTask(HHOP2PChangeStreamHandler target, P2PState payload, String source) {
        this.mode = 0;
        this.target = target;
        this.payload = payload;
        this.source = source;
    }


    @Override // java.lang.Runnable
    public final void run() {
        switch(mode) {
            case 0:
                HHOP2PChangeStreamHandler handler = (HHOP2PChangeStreamHandler) target;
                P2PState state = (P2PState) payload;
                String deviceId = source;

                try {
                    JSONObject event = new JSONObject();
                    event.put("p2pState", state.name());
                    event.put("devId", deviceId);
                    // With no sink set, the event is dropped without any error.
                    if (handler.eventSink != null) {
                        handler.eventSink.success(event);
                    }
                } catch (JSONException e) {
                    // A JSON failure is only printed; no event is sent.
                    e.printStackTrace();
                }
                break;
            default:
                HHOPlaybackFrameSamplerPlugin plugin = (HHOPlaybackFrameSamplerPlugin) target;
                String url = source;
                MethodChannel.Result result = (MethodChannel.Result) payload;
                try {
                    XLog.d("[PlaybackSampler] startSampling url=" + url);
                    // Releasing first means a new session never runs alongside the previous
                    // extractor and decoder.
                    plugin.releaseCodec();
                    MediaExtractor mediaExtractor = new MediaExtractor();
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        mediaExtractor.setDataSource(url, new HashMap());
                    } else if (url.startsWith("file://")) {
                        mediaExtractor.setDataSource(plugin.appContext, Uri.parse(url), null);
                    } else {
                        mediaExtractor.setDataSource(url);
                    }

                    MediaFormat mediaFormat = null;
                    int trackIndex = -1;
                    int index = 0;
                    // Stops at the first track whose mime starts with video/; with audio/mp4a-latm
                    // at index 0 and video/avc at index 1, track 1 is selected.
                    while (true) {
                        if (index >= mediaExtractor.getTrackCount()) {
                            break;
                        }
                        MediaFormat trackFormat = mediaExtractor.getTrackFormat(index);
                        String mime = trackFormat.getString("mime");
                        if (mime != null && mime.startsWith("video/")) {
                            mediaFormat = trackFormat;
                            trackIndex = index;
                            break;
                        }
                        index++;
                    }
                    if (trackIndex < 0 || mediaFormat == null) {
                        // The extractor is not yet stored on the plugin at this point, so it is
                        // released here before throwing.
                        mediaExtractor.release();
                        throw new RuntimeException("No video track found");
                    }
                    mediaExtractor.selectTrack(trackIndex);
                    int width = mediaFormat.getInteger("width");
                    int height = mediaFormat.getInteger("height");
                    int rotation = 0;
                    if (mediaFormat.containsKey("rotation-degrees")) {
                        rotation = mediaFormat.getInteger("rotation-degrees");
                    }
                    // Rotated streams report their size before rotation
                    int videoWidth;
                    int videoHeight;
                    // Rotated streams report their size before rotation: a 1920x1080 track with
                    // rotation 90 replies 1080x1920, while raw width and height go to the log.
                    if (rotation == 90 || rotation == 270) {
                        videoWidth = height;
                        videoHeight = width;
                    } else {
                        videoWidth = width;
                        videoHeight = height;
                    }
                    MediaCodec decoder = MediaCodec.createDecoderByType(mediaFormat.getString("mime"));
                    // A null surface makes the decoder return output in ByteBuffers rather than
                    // rendering it.
                    decoder.configure(mediaFormat, null, null, 0);
                    decoder.start();
                    // Extractor, decoder and per-session state are published together under the
                    // lock, so a reader holding it never sees a mixed session.
                    synchronized (plugin.lock) {
                        plugin.extractor = mediaExtractor;
                        plugin.decoder = decoder;
                        plugin.minFrameTimeMs = rotation;
                        // Frame time and end-of-input state are reset for the new session.
                        plugin.lastFrameTimeMs = 0L;
                        plugin.inputEnded = false;
                    }
                    plugin.ensureDetector();
                    HashMap hashMap = new HashMap();
                    hashMap.put("videoWidth", videoWidth);
                    hashMap.put("videoHeight", videoHeight);
                    // Flutter results must be sent on the platform main thread, so the reply is
                    // posted to the main handler.
                    plugin.mainHandler.post(new MapReplyRunnable(result, hashMap, 5));
                    XLog.d("[PlaybackSampler] startSampling OK size=" + videoWidth + "x" + videoHeight + " raw=" + width + "x" + height + " rotation=" + rotation);
                } catch (Throwable error) {
                    plugin.releaseCodec();
                    XLog.e("[PlaybackSampler] startSampling fail: " + error.getMessage());
                    // When the exception has no message, a fixed text is used so the error reply
                    // always has one.
                    plugin.mainHandler.post(new androidx.browser.trusted.CatDetectionTask(27, result, error.getMessage() == null ? "start sampling failed" : error.getMessage()));
                }
                break;
        }
    }
}
