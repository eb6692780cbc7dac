package com.renlaro.android.hholove.impl.util;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for saving images to the device gallery with MediaStore integration.
 *
 * <p>Supports both Android 10+ (scoped storage via MediaStore) and older versions
 * (public Pictures directory). Broadcasts media scan intent after saving.</p>
 */
public class ImageGallerySaver {

    /** Output stream buffer size in bytes */
    private static final int BUFFER_SIZE = 10 * 1024;

    /**
     * Creates a MediaStore content URI for saving a gallery item.
     *
     * @param extension file extension without dot (e.g. "jpg", "mp4")
     * @param name desired display name (without extension); uses timestamp if null
     * @return content URI for the new gallery item
     */
    public static Uri createGalleryUri(String extension, String name) {
        // Without a name the current epoch milliseconds become the display name, so two calls in
        // the same millisecond share a name.
        Uri collection;
        if (name == null) {
            name = System.currentTimeMillis() + "";
        }
        // Android 10+ uses MediaStore for scoped storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentValues values = new ContentValues();
            // The Video DISPLAY_NAME key is the same column constant as the image one, so this
            // also names image rows.
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            // Without an extension or a known MIME type the item stays in the Images collection
            // under Pictures, with no MIME type set.
            String mime = null;
            if (!TextUtils.isEmpty(extension)) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
            if (!TextUtils.isEmpty(mime)) {
                values.put(MediaStore.Images.Media.MIME_TYPE, mime);
                // A video MIME type moves the item to the Video collection and overrides the
                // relative path with Movies.
                if (mime.startsWith("video")) {
                    collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                }
            }

            // The insert can return null, which later callers pass straight to openOutputStream.
            return Utils.getApp().getContentResolver().insert(collection, values);
        } else {
            // Pre-Android 10: save to public Pictures directory as file
            File androidPic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            // Only one directory level is created, and the mkdir result is not checked.
            if (!androidPic.exists()) {
                androidPic.mkdir();
            }
            // On older versions the extension becomes part of the file name, because only
            // MediaStore derives it from the MIME type.
            if (!TextUtils.isEmpty(extension)) {
                name = name + "." + extension;
            }
            File file = new File(androidPic, name);
            return Uri.fromFile(file);
        }
    }

    /**
     * Saves an image file to the device Pictures gallery.
     *
     * @param imageFile source image file
     * @param imageName desired gallery display name
     * @return content URI of the saved image
     * @throws IOException if copying fails
     */
    public static Uri saveImageToGallery(File imageFile, String imageName) throws IOException {
        // The extension is always "jpg", so the item lands in the Images collection whatever the
        // source format.
        Uri insertedUri = createGalleryUri("jpg", imageName);
        // The output stream is opened before the try block, so a failure opening the input file
        // leaves it closed only by the finally.
        OutputStream outputStream = Utils.getApp().getContentResolver().openOutputStream(insertedUri);

        try (InputStream inputStream = new FileInputStream(imageFile)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int readCount;
            // Reading stops at the first read returning zero or -1.
            while ((readCount = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, readCount);
            }
            outputStream.flush();

            // The scan broadcast runs only after the flush, so the scanner sees complete content.
            Utils.getApp().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertedUri));
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
        return insertedUri;
    }

    /**
     * Saves a file (image or video) to the device gallery.
     *
     * @param savedPath source file path
     * @param outputFileName desired gallery display name
     * @return content URI of the saved file
     * @throws IOException if copying fails
     */
    public static Uri saveFileToGallery(String savedPath, String outputFileName) throws IOException {
        File file = new File(savedPath);
        // This yields the file extension, not a MIME type; a path with characters the URL parser
        // rejects gives an empty string and so the Images collection.
        String mimeType = MimeTypeMap.getFileExtensionFromUrl(savedPath);
        Uri insertedUri = createGalleryUri(mimeType, outputFileName);
        OutputStream outputStream = Utils.getApp().getContentResolver().openOutputStream(insertedUri);

        try (InputStream inputStream = new FileInputStream(file)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int readCount;
            while ((readCount = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, readCount);
            }
            outputStream.flush();

            Utils.getApp().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertedUri));
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
        return insertedUri;
    }

}
