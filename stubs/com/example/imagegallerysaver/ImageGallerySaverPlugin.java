// Stand-in for the image_gallery_saver plugin's plugin class (the plugin's own code is not served):
// on channel image_gallery_saver it saves through the app's impl/util/ImageGallerySaver and answers
// with SaveResultModel's map. Image bytes are saved as given (no re-encoding at a quality).
package com.example.imagegallerysaver;

import android.content.Context;
import android.net.Uri;

import com.renlaro.android.hholove.impl.util.ImageGallerySaver;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageGallerySaverPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), "image_gallery_saver");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Uri uri;
        try {
            switch (call.method) {
                case "saveImageToGallery":
                    File image = File.createTempFile("gallery", ".jpg", context.getCacheDir());
                    try (FileOutputStream out = new FileOutputStream(image)) {
                        out.write((byte[]) call.argument("imageBytes"));
                    }
                    uri = ImageGallerySaver.saveImageToGallery(image, call.argument("name"));
                    image.delete();
                    break;
                case "saveFileToGallery":
                    uri = ImageGallerySaver.saveFileToGallery(call.argument("file"), call.argument("name"));
                    break;
                default:
                    result.notImplemented();
                    return;
            }
        } catch (IOException e) {
            result.success(new SaveResultModel(false, null, e.toString()).toHashMap());
            return;
        }
        result.success(new SaveResultModel(uri != null, uri == null ? null : uri.toString(), null).toHashMap());
    }
}
