/*
 * Runs the video transcoder plugin under Robolectric. Y4mDemuxer shadows the extractor and codec,
 * so exports read YUV4MPEG2 files that the test writes. Codec lists built through
 * ShadowMediaCodecList drive the capability queries. A static decode hook can be made to block on
 * a latch, which keeps an export running for the cancel and timeout tests. tearDown releases the
 * latch and restores a pass-through hook, because the hook outlives each test.
 */
package com.renlaro.android.hholove.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;
import com.renlaro.android.hholove.Y4mDemuxer;
import io.flutter.plugin.common.StandardMethodCodec;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Y4mDemuxer.Extractor.class, Y4mDemuxer.Codec.class})
public class HHOVideoTranscoderPluginTest {

    private static final String CHANNEL = "com.hholove/video_transcoder";
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DartSide dart;
    // JUnit creates a new test instance for each test, so each test gets its own one-shot latch.
    private final CountDownLatch decoderHold = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        dart = new DartSide(AppLauncher.start());
    }

    @After
    public void tearDown() {
        // Releasing the latch unblocks any decode still waiting after a test ends.
        decoderHold.countDown();
        // The default hook copies each input buffer straight to the output.
        Y4mDemuxer.decode = (in, out) -> out.put(in);
    }

    @Test
    public void canTranscodeHevcRefusesASoftwareHevcDecoder() {
        // With only this HEVC decoder and an AVC encoder listed, the plugin must answer false.
        addCodec("C2.Android.HEVC.decoder", false, "video/hevc");
        addCodec("c2.qti.avc.encoder", true, "video/avc");
        assertEquals(false, dart.call(CHANNEL, CODEC, "canTranscodeHEVC", null, 1000).value);
    }

    @Test
    public void getDeviceCapabilitiesDescribesTheFirstCodecOfEachType() {
        // The first HEVC encoder listed is the c2.android one, and the reply is expected to
        // describe it, so hevcEncoderHW is false.
        addCodec("c2.android.hevc.encoder", true, "video/hevc");
        addCodec("c2.qti.hevc.encoder", true, "video/hevc");
        addCodec("c2.qti.hevc.decoder", false, "video/hevc");
        addCodec("c2.qti.avc.encoder", true, "video/avc");

        Map<?, ?> caps = (Map<?, ?>) dart.call(CHANNEL, CODEC, "getDeviceCapabilities", null, 1000).value;
        assertEquals("Android", caps.get("platform"));
        // The API level is the SDK that Robolectric runs this test under.
        assertEquals(35, caps.get("apiLevel"));
        assertEquals(true, caps.get("hasHEVCEncoder"));
        assertEquals(false, caps.get("hevcEncoderHW"));
        assertEquals(true, caps.get("canTranscodeHEVC"));
        // Every codec added here is built with a 1920x1080 format.
        assertEquals("1920x1080", caps.get("maxResolution"));
    }

    @Test
    public void missingInputPathIsInvalidArgs() {
        Map<String, Object> args = new HashMap<>();
        args.put("outputPath", "/tmp/out.mp4");
        DartSide.Reply reply = dart.call(CHANNEL, CODEC, "exportVideoWithMedia3", args, 1000);
        // Without inputPath the call fails with INVALID_ARGS.
        assertEquals("INVALID_ARGS", reply.error.code);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportVideoWithMedia3BurnsTheValidSegmentsAndReportsStats() throws Exception {
        File input = madeVideo(3);
        String output = new File(tmp.getRoot(), "out/export.mp4").getPath();
        Map<String, Object> burn = new HashMap<>();
        burn.put("enable", true);
        // Only the first two segments are expected to be configured; the third has equal start and
        // end, and the fourth a box 1 wide.
        burn.put("segments", Arrays.asList(
                segment(1000, 2000, "#00FF00", box(4, 4, 8, 8)),
                segment(0, 1000, "#FF800E", box(2, 2, 6, 6)),
                segment(500, 500, "#FF800E", box(2, 2, 6, 6)),
                segment(0, 2000, "#FF800E", box(2, 2, 1, 6))));

        DartSide.Reply reply = dart.call(CHANNEL, CODEC, "exportVideoWithMedia3", exportArgs(input, output, burn), 10_000);

        Map<?, ?> result = (Map<?, ?>) reply.value;
        assertEquals(reply.toString(), true, result.get("success"));
        assertEquals(output, result.get("outputPath"));
        assertEquals("media3", result.get("engine"));
        assertEquals(new File(output).length(), ((Number) result.get("fileSize")).longValue());
        assertTrue(logged("Burn overlay configured with 2 segments"));
        // The frames at 0 s and 1 s lie in a segment and get its box's corner; the one at 2 s in none.
        byte[] in = Files.readAllBytes(input.toPath());
        byte[] out = Files.readAllBytes(new File(output).toPath());
        // A 16x16 YUV 4:2:0 frame takes 16 * 16 * 3 / 2 = 384 bytes: 256 luma bytes and 128 chroma
        // bytes.
        int frame = 16 * 16 * 3 / 2;
        // The output holds exactly three raw frames.
        assertEquals(3 * frame, out.length);
        // The first byte of the last input frame serves as the blank value. Offset 2 * 16 + 2 is
        // row 2, column 2 of frame 0, and frame + 4 * 16 + 4 is row 4, column 4 of frame 1.
        assertTrue(out[2 * 16 + 2] != in[in.length - frame]);
        assertTrue(out[frame + 4 * 16 + 4] != in[in.length - frame]);
        // The frame at 2 s must match the blank input, so the segment ending at 2000 does not
        // cover it and a segment's end is exclusive.
        assertEquals(Arrays.toString(Arrays.copyOfRange(in, in.length - frame, in.length)),
                Arrays.toString(Arrays.copyOfRange(out, 2 * frame, 3 * frame)));
    }

    @Test
    public void transcodeHevcToH264RepliesWithTheOutputPath() throws Exception {
        File input = madeVideo(1);
        String output = new File(tmp.getRoot(), "h264.mp4").getPath();
        DartSide.Reply reply = dart.call(CHANNEL, CODEC, "transcodeHEVCtoH264", exportArgs(input, output, null), 10_000);
        // On success, the reply's value is the output path itself.
        assertEquals(reply.toString(), output, reply.value);
    }

    @Test
    public void cancelExportStopsTheExportUnderWay() throws Exception {
        holdDecoder();
        File input = madeVideo(2);
        String output = new File(tmp.getRoot(), "cancel.mp4").getPath();
        // The reply is not expected within the 300 wait; this Reply is read again after the
        // cancel, once the export has ended.
        DartSide.Reply export = dart.call(CHANNEL, CODEC, "exportVideoWithMedia3", exportArgs(input, output, null), 300);
        assertTrue(logged("Transformer started"));

        DartSide.Reply cancel = dart.call(CHANNEL, CODEC, "cancelExport", null, 1000);
        // The cancel is answered at once, with a null value.
        assertTrue(cancel.done);
        assertNull(cancel.value);
        // The decoder is released only after the cancel, so the pipeline can unwind and report
        // CANCELLED.
        decoderHold.countDown();
        DartSide.idle(300);
        // Ten minutes of main-looper time run every callback the ended export has posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals("CANCELLED", export.error.code);
    }

    @Test
    public void exportTimesOutAtThreeTimesTheClipDuration() throws Exception {
        holdDecoder();
        // 45 seconds at one frame a second gives a timeout of 3 * 45,000 = 135,000 ms.
        File input = madeVideo(45);
        String output = new File(tmp.getRoot(), "slow.mp4").getPath();
        DartSide.Reply export = dart.call(CHANNEL, CODEC, "exportVideoWithMedia3", exportArgs(input, output, null), 300);

        // At 134,000 ms the export must still be open, and one more second of looper time reaches
        // the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(134_000));
        assertFalse(export.done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000));
        DartSide.idle(50);
        assertEquals("TIMEOUT", export.error.code);
        // The details give the limit as a Long.
        assertEquals(135_000L, ((Map<?, ?>) export.error.details).get("timeoutMs"));
    }

    // Each codec is registered with a 1920x1080 format of the given type and the flexible YUV
    // 4:2:0 color format.
    private static void addCodec(String name, boolean encoder, String mime) {
        MediaFormat format = MediaFormat.createVideoFormat(mime, 1920, 1080);
        MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(encoder)
                .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                .build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name).setIsEncoder(encoder).setCapabilities(caps).build());
    }

    /** A 16x16 YUV4MPEG2 video of blank frames, one a second; Robolectric's muxer writes the samples as they come. */
    private File madeVideo(int seconds) throws Exception {
        return Y4mDemuxer.write(tmp.newFile("in.y4m"), 16, 16, 1, 0, new int[seconds][]);
    }

    private void holdDecoder() {
        // The hook waits on the latch before copying the buffer. An interrupt restores the
        // thread's flag and then still copies.
        Y4mDemuxer.decode = (in, out) -> {
            try {
                decoderHold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.put(in);
        };
    }

    private static Map<String, Object> exportArgs(File input, String output, Map<String, Object> burn) {
        Map<String, Object> args = new HashMap<>();
        args.put("inputPath", input.getPath());
        args.put("outputPath", output);
        args.put("burnConfig", burn);
        return args;
    }

    private static Map<String, Object> segment(int startMs, int endMs, String color, Map<String, Object> box) {
        Map<String, Object> segment = new HashMap<>();
        segment.put("startMs", startMs);
        segment.put("endMs", endMs);
        segment.put("boxColor", color);
        segment.put("lineWidth", 2.0);
        segment.put("targets", List.of(box));
        return segment;
    }

    private static Map<String, Object> box(double x, double y, double w, double h) {
        return Map.of("x", x, "y", y, "w", w, "h", h);
    }

    // Only log lines under the tag HHOVideoTranscoder count, and the message must match exactly.
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("HHOVideoTranscoder").stream().anyMatch(item -> item.msg.equals(message));
    }
}
