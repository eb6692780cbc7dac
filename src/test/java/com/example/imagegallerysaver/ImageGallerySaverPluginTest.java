/*
 * Checks the image_gallery_saver channel end to end. A Dart-side saveFileToGallery call for a
 * small file in the cache directory must answer success with a MediaStore URI. It must also insert
 * an images row carrying the name, the MIME type and the Pictures folder, and that row's content
 * must read back as the file's bytes.
 */
package com.example.imagegallerysaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.renlaro.android.hholove.AppLauncher;
import com.renlaro.android.hholove.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ImageGallerySaverPluginTest {
    @Test
    public void savedFileLandsInTheMediaStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Maps jpg to image/jpeg, so the lookup by extension yields the type the inserted row is
        // checked for.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The first insert into the shadow resolver is expected to get id 1 under the external
        // images URI.
        Uri expected = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        File photo = new File(app.getCacheDir(), "snap.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        DartExecutor dart = AppLauncher.start();

        // Waits up to 1000 ms for the reply. The arguments give the source path and the display
        // name.
        DartSide.Reply reply = new DartSide(dart).call("image_gallery_saver",
                StandardMethodCodec.INSTANCE, "saveFileToGallery", Map.of("file", photo.getPath(), "name", "snap"), 1000);

        Map<String, Object> result = new HashMap<>();
        result.put("isSuccess", true);
        result.put("filePath", expected.toString());
        result.put("errorMessage", null);
        // reply.toString() becomes the failure message. errorMessage must be present as a key with
        // a null value, because Map equality compares keys as well.
        assertEquals(reply.toString(), result, reply.value);
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("snap", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pictures", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // Reading through the expected URI checks that the plugin wrote the file's bytes into the
        // row it inserted.
        try (InputStream stored = app.getContentResolver().openInputStream(expected)) {
            assertArrayEquals(bytes, stored.readAllBytes());
        }
    }
}
