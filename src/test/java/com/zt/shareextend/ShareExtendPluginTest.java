/*
 * Calls the share_extend plugin's share method over its Flutter channel. It then checks the
 * activity it started: a chooser wrapping an ACTION_SEND whose stream is the file as a content
 * URI.
 */
package com.zt.shareextend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareExtendPluginTest {
    @Test
    public void sharingAFileStartsTheSendIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DartExecutor dart = AppLauncher.start();
        // The file is never written. Only the intent built from its path is checked.
        File file = new File(app.getFilesDir(), "clip.mp4");

        DartSide.Reply reply = new DartSide(dart).call("com.zt.shareextend/share_extend",
                StandardMethodCodec.INSTANCE, "share",
                Map.of("list", List.of(file.getPath()), "type", "video", "sharePanelTitle", "Share"), 1000);

        // done with no error means the call was answered successfully within the timeout.
        assertTrue(reply.toString(), reply.done && reply.error == null);
        // The first activity started through the application is expected to be the chooser, with
        // the real send intent inside it.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the file provider authority, then a root segment, then the file's canonical
        // absolute path. This is why the canonical path, not the raw path, is compared.
        assertEquals("content://com.renlaro.android.hholove.shareextend.fileprovider/root" + file.getCanonicalPath(),
                uri.toString());
    }
}
