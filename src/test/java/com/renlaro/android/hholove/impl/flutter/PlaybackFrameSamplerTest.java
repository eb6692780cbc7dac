/*
 * Tests the playback frame-sampling plugin over a StandardMethodCodec channel, and the cat
 * detector it uses. Y4mDemuxer's Extractor and Codec are installed as Robolectric shadows, so a
 * generated .y4m clip is read as the video. setUp clears HHOCatDetector.instance, starts the app
 * and takes the plugin instance registered on the top EmbeddingActivity's engine, so its decoder
 * and extractor can be inspected. The last two tests call the detector's detection decoding and
 * NV21 conversion directly, without the channel.
 */
package com.renlaro.android.hholove.impl.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.ActivityUtils;
import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;
import com.renlaro.android.hholove.EmbeddingActivity;
import com.renlaro.android.hholove.Y4mDemuxer;

import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Y4mDemuxer.Extractor.class, Y4mDemuxer.Codec.class})
public class PlaybackFrameSamplerTest {
    private static final String CHANNEL = "com.renlaro.playbackFrameSampler";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HHOPlaybackFrameSamplerPlugin plugin;
    private DartSide dart;

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance first means a model loaded by an earlier test cannot answer
        // for preloadModel or sampling in this one.
        HHOCatDetector.instance = null;
        dart = new DartSide(AppLauncher.start());
        plugin = (HHOPlaybackFrameSamplerPlugin) ((EmbeddingActivity) ActivityUtils.getTopActivity())
                .getFlutterEngine().getPlugins().get(HHOPlaybackFrameSamplerPlugin.class);
    }

    private DartSide.Reply call(String method, Object args) {
        return dart.call(CHANNEL, StandardMethodCodec.INSTANCE, method, args, 5000);
    }

    @Test
    public void isLocalInferenceSupported() {
        assertEquals(true, call("isLocalInferenceSupported", null).value);
    }

    @Test
    public void preloadModelLoadsTheModel() {
        assertEquals(true, call("preloadModel", null).value);
        // preloadModel sets the shared instance, and its backend field reads xnnpack.
        assertEquals("xnnpack", HHOCatDetector.instance.backend);
    }

    @Test
    public void inferAtTimeBeforeStartSampling() {
        // inferAtTime before startSampling errors with NOT_SAMPLING instead of decoding anything.
        assertEquals("NOT_SAMPLING", call("inferAtTime", Map.of("positionMs", 0)).error.code);
    }

    /** Three 64x48 frames 500 ms apart: a white square top left, then bottom right, then none. */
    @Test
    public void samplesAndDetectsAtTwoPositionsThenStops() throws Exception {
        // The detections below expect 16 by 16 boxes at 8,8 and 40,24, matching the 16 and the two
        // position arrays given here.
        File file = Y4mDemuxer.write(tmp.newFile("clip.y4m"), 64, 48, 3, 16, new int[]{8, 8}, null, null, new int[]{40, 24}, null);

        // startSampling answers the video size as a map with videoWidth and videoHeight.
        Map<?, ?> size = (Map<?, ?>) call("startSampling", Map.of("videoUrl", file.getPath())).value;
        assertEquals(Arrays.asList(64, 48), Arrays.asList(size.get("videoWidth"), size.get("videoHeight")));
        Map<?, ?> first = (Map<?, ?>) call("inferAtTime", Map.of("positionMs", 0)).value;
        assertEquals(1, ((Number) first.get("ok")).intValue());
        // At position 0 there is one detection with x 8, y 8 and a 16 by 16 box, and ok is 1.
        assertEquals("[[1, 100, 8, 8, 16, 16]]", String.valueOf(first.get("d")));
        Map<?, ?> second = (Map<?, ?>) call("inferAtTime", Map.of("positionMs", 1000)).value;
        // The a field echoes the requested position, 1000.
        assertEquals(1000, ((Number) second.get("a")).intValue());
        assertEquals("[[1, 100, 40, 24, 16, 16]]", String.valueOf(second.get("d")));

        // stopSampling answers null and releases both the decoder and the extractor, leaving those
        // fields null.
        assertNull(call("stopSampling", null).value);
        assertNull(plugin.decoder);
        assertNull(plugin.extractor);
    }

    /** Per-label NMS: an overlapping weaker box of the same label goes, another label's stays. */
    @Test
    public void decodeDetectionsSuppressesOverlapsPerLabel() {
        // Worked case: anchor 0 (cat 0.9, cx 125, w 50) gives x 125 - 25 = 100. Anchor 1 (cat 0.8,
        // shifted 5 px) overlaps it and is suppressed, while anchor 2 (dog 0.7, same box) stays
        // because suppression is per label. Anchor 3 (cat 0.65) gives x 380, and anchor 4 (cat
        // 0.5) is absent from the expected result. The expected x values equal cx - w/2 with no
        // scaling from 640x384.
        float[][] anchors = {
                // cx, cy, w, h, cat, dog, person
                {125, 125, 50, 50, 0.9f, 0, 0},
                {130, 125, 50, 50, 0.8f, 0, 0},
                {125, 125, 50, 50, 0, 0.7f, 0},
                {400, 300, 40, 40, 0.65f, 0, 0},
                {500, 100, 40, 40, 0.5f, 0, 0},
        };
        // More anchors than channels, so the output reads as channels first.
        float[][][] output = new float[1][7][8];
        // Writes each anchor as a column, output[0][channel][anchor]; anchors 5 to 7 stay all
        // zero.
        for (int a = 0; a < anchors.length; a++) {
            for (int c = 0; c < 7; c++) {
                output[0][c][a] = anchors[a][c];
            }
        }
        List<HHODetectionResult> kept = new HHOCatDetector(null).decodeDetections(output, new int[]{1, 7, 8}, 640, 384);
        StringBuilder names = new StringBuilder();
        // Sorting by confidence, highest first, fixes the string order: cat 0.9, dog 0.7, cat
        // 0.65.
        kept.sort((l, r) -> Float.compare(r.confidence, l.confidence));
        for (HHODetectionResult d : kept) {
            names.append(d.className).append('@').append((int) d.x).append(' ');
        }
        assertEquals("cat@100 dog@100 cat@380 ", names.toString());
    }

    /** NV21 holds V before U; BT.601 red (Y 81, U 90, V 240) becomes RGB 1,0,0; short data is refused. */
    @Test
    public void convertNv21ToBufferReadsVuAndChecksSize() {
        HHOCatDetector detector = new HHOCatDetector(null);
        // A 2x2 frame: four Y bytes, then one V,U pair (V 240, U 90) shared by all four pixels; as
        // a signed Java byte 240 is -16, so it must be read unsigned to get the expected red.
        byte[] nv21 = {81, 81, 81, 81, (byte) 240, 90};
        ByteBuffer rgb = detector.convertNv21ToBuffer(nv21, 2, 2, 1, 1);
        // The first pixel's R, G and B come out as floats in that order: 1, 0, 0 within 1e-5.
        assertEquals(1f, rgb.getFloat(), 1e-5f);
        assertEquals(0f, rgb.getFloat(), 1e-5f);
        assertEquals(0f, rgb.getFloat(), 1e-5f);
        // Five bytes is less than the 2*2*3/2 = 6 a 2x2 NV21 frame needs, so the call throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> detector.convertNv21ToBuffer(new byte[5], 2, 2, 1, 1));
    }
}
