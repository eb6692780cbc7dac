/*
 * Drives the record_mp3_plus plugin through its method channel as Dart would: start with a path,
 * then pause, resume and stop. It checks the MP3Recorder status after each call and that the
 * plugin drops its recorder on stop. It also checks that the written file starts with an MP3 frame
 * sync and that the plugin never calls back into Dart. A start without a path must answer with an
 * error.
 */
package com.plugin.record_mp3_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.plugin.record_mp3_plus.record.MP3Recorder;
import com.plugin.record_mp3_plus.record.RecordStatus;
import com.blankj.utilcode.util.ActivityUtils;
import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;
import com.renlaro.android.hholove.EmbeddingActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordMp3PluginTest {
    private static final String CHANNEL = "record_mp3_plus";
    private final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;

    @Test
    public void recordsMp3ThroughPauseAndResumeAndRejectsMissingPath() throws Exception {
        DartExecutor messenger = AppLauncher.start();
        // The plugin instance is taken from the engine's plugin registry so its recorder field can
        // be read directly.
        RecordMp3Plugin plugin = (RecordMp3Plugin) ((EmbeddingActivity) ActivityUtils.getTopActivity())
                .getFlutterEngine().getPlugins().get(RecordMp3Plugin.class);
        List<Object> dartCalls = Collections.synchronizedList(new ArrayList<>());
        // Records each method the plugin invokes toward Dart on this channel; the list must stay
        // empty.
        messenger.setDartMessageHandler(CHANNEL,
                (bytes, reply) -> dartCalls.add(codec.decodeMethodCall(bytes).method));
        DartSide dart = new DartSide(messenger);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.mp3");

        dart.call(CHANNEL, codec, "start", Map.of("path", file.getPath()), 50);
        // The recorder is kept in a local, because stop sets the plugin's field back to null.
        MP3Recorder recorder = plugin.recorder;
        assertEquals(RecordStatus.START, recorder.status);
        dart.call(CHANNEL, codec, "pause", null, 50);
        assertEquals(RecordStatus.PAUSE, recorder.status);
        dart.call(CHANNEL, codec, "resume", null, 50);
        assertEquals(RecordStatus.RESUME, recorder.status);
        // Polls in 20 ms steps, up to 250 times (about five seconds), until the file holds at
        // least four bytes, enough for the frame header checked below.
        for (int i = 0; i < 250 && file.length() < 4; i++) {
            DartSide.idle(20);
        }
        assertTrue(dart.call(CHANNEL, codec, "stop", null, 200).done);
        assertEquals(RecordStatus.STOP, recorder.status);
        assertNull(plugin.recorder);

        byte[] head = Files.readAllBytes(file.toPath());
        // 0xFF followed by the top three bits of the next byte set is the 11-bit MPEG audio frame
        // sync.
        assertEquals(0xFF, head[0] & 0xFF);
        assertEquals(0xE0, head[1] & 0xE0);
        assertTrue(dartCalls.isEmpty());

        // Map.of() carries no path, and the call allows 500 ms for the error reply.
        DartSide.Reply noPath = dart.call(CHANNEL, codec, "start", Map.of(), 500);
        assertNotNull(noPath.error);
    }
}
