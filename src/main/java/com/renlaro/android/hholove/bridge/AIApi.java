/*
 * Exposes ML Kit subject segmentation to Flutter through the "ai" bridge module. onCall routes
 * "generateSubjectMask" and "isSubjectMaskSupported" by method name. generateSubjectMask decodes a
 * base64 (optionally data-URI) image into a bitmap, runs a segmenter configured for a foreground
 * bitmap, and completes asynchronously; onSegmentationResult turns the foreground's alpha channel
 * into a black-and-white JPEG data URI via alphaToRGB and recycles the bitmaps.
 * isSubjectMaskSupported asks the Play services module installer whether the segmenter's module is
 * present and needs the activity that onAttach stores and onDestroy clears. Every path ends in
 * exactly one success or error on the bridge result.
 */
package com.renlaro.android.hholove.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions;
import com.renlaro.android.hholove.bridge.core.BridgeMethodCall;
import com.renlaro.android.hholove.bridge.core.IHybridPlugin;
import com.renlaro.android.hholove.bridge.core.IHybridResult;

import io.flutter.embedding.android.FlutterFragmentActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AIApi extends IHybridPlugin {

    private static final String TAG = "AIApi";

    // FlutterFragmentActivity context
    private FlutterFragmentActivity activity;

    @Override
    @NonNull
    public String getModuleName() {
        // The bridge addresses this plugin by this name, so it must match what the Flutter side
        // sends.
        return "ai";
    }

    @Override
    public void onAttach(FlutterFragmentActivity activity) {
        super.onAttach(activity);
        // Kept only for the module availability check; it stays null until attach and after
        // onDestroy, in which case support is reported as false.
        this.activity = activity;
    }

    @Override
    public void onCall(BridgeMethodCall call, IHybridResult result) {
        switch (call.methodName) {
            case "generateSubjectMask":
                generateSubjectMask(call.arguments, result);
                break;
            case "isSubjectMaskSupported":
                isSubjectMaskSupported(call.arguments, result);
                break;
            default:
                // Unknown method names are answered with an error rather than ignored, so the
                // Flutter caller never waits forever.
                result.error("METHOD_NOT_FOUND", "方法未找到: " + call.methodName);
        }
    }

    /**
     * 生成主体遮罩
     */
    private void generateSubjectMask(JSONObject params, IHybridResult result) {
        try {
            if (params == null) {
                result.error("PARAMS_ERROR", "参数不能为空");
                return;
            }

            // 获取图像数据
            String imageBase64 = params.optString("imageBase64");

            // optString returns an empty string, not null, for a missing key, so this check covers
            // both an absent and an empty value.
            if (TextUtils.isEmpty(imageBase64)) {
                result.error("PARAMS_ERROR", "imageBase64参数不能为空");
                return;
            }

            // 清理Base64字符串
            String cleanBase64 = imageBase64.replaceFirst("data:image/[0-9a-z]+;base64,", "");
            // The regex removes one leading data-URI header such as "data:image/png;base64," so
            // "data:image/png;base64,AAAA" becomes "AAAA"; only lowercase letters and digits are
            // matched, so a header like "data:image/PNG;base64," is left in place and makes the
            // decode fail.
            byte[] imageBytes;
            try {
                if (cleanBase64 != null && cleanBase64.length() != 0) {
                    // Base64.decode throws IllegalArgumentException on malformed input, which the
                    // catch turns into BASE64_ERROR.
                    imageBytes = Base64.decode(cleanBase64, Base64.NO_WRAP);
                } else {
                    // Reached when the input was only the header; zero bytes make decodeByteArray
                    // return null, so this ends in IMAGE_DECODE_ERROR.
                    imageBytes = new byte[0];
                }
            } catch (Exception e) {
                Log.e(TAG, "Base64 decode failed", e);
                result.error("BASE64_ERROR", "Base64解码失败");
                return;
            }
            // decodeByteArray returns null for bytes it cannot read as an image, such as text that
            // decoded from valid base64.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (bitmap == null) {
                result.error("IMAGE_DECODE_ERROR", "图像解码失败");
                return;
            }

            // 创建InputImage
            InputImage image = InputImage.fromBitmap(bitmap, 0);

            // 配置分割选项
            SubjectSegmenterOptions options = new SubjectSegmenterOptions.Builder()
                    .enableForegroundBitmap()
                    .build();

            // A new segmenter client is created on every call and closed once processing completes.
            SubjectSegmenter segmenter = SubjectSegmentation.getClient(options);

            // 处理图像
            segmenter.process(image)
                    .addOnSuccessListener(new com.renlaro.android.hholove.bridge.SegmentationCallback(result, bitmap))
                    .addOnFailureListener(new com.renlaro.android.hholove.bridge.SegmentationCallback(bitmap, result))
                    .addOnCompleteListener(task -> segmenter.close());

        } catch (Exception e) {
            // Only exceptions thrown while setting up are caught here; errors inside the async
            // task reach the failure listener instead.
            Log.e(TAG, "generateSubjectMask error", e);
            result.error("UNKNOWN_ERROR", "生成主体遮罩失败");
        }
    }

    /**
     * 检查设备是否支持主体分割
     */
    private void isSubjectMaskSupported(JSONObject params, IHybridResult result) {
        try {
            // The options must match those used in generateSubjectMask so the availability check
            // asks about the same segmenter configuration.
            SubjectSegmenterOptions options = new SubjectSegmenterOptions.Builder()
                    .enableForegroundBitmap()
                    .build();

            SubjectSegmenter segmenter = SubjectSegmentation.getClient(options);

            // 检查模块是否可用
            if (activity != null) {
                ModuleInstallClient moduleInstallClient = ModuleInstall.getClient(activity);
                // The answer arrives asynchronously through the attached success and failure
                // listeners, each holding the result.
                moduleInstallClient.areModulesAvailable(segmenter)
                        .addOnSuccessListener(new com.renlaro.android.hholove.bridge.BridgeCallback(result, 0))
                        .addOnFailureListener(new com.renlaro.android.hholove.bridge.BridgeCallback(result, 1));
            } else {
                try {
                    JSONObject response = new JSONObject();
                    response.put("isSupported", false);
                    result.success(response);
                } catch (JSONException e) {
                    // Reached only if building the JSON fails; a null activity alone reports
                    // isSupported false as a success.
                    result.error("CONTEXT_ERROR", "Context为空");
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "isSubjectMaskSupported error", e);
            result.error("UNKNOWN_ERROR", "检查支持状态失败");
        }
    }

    /**
     * Converts the alpha channel of the given bitmap into a grayscale RGB image:
     * transparent background becomes black, the opaque subject becomes white.
     *
     * @param bitmap Foreground bitmap that is returned from the SubjectSegmentationResult.
     * @return A bitmap with a black background and a usually white foreground.
     */
    private static Bitmap alphaToRGB(Bitmap bitmap) {
        // Alpha 0 maps to black, 255 to white and e.g. 128 to mid-gray (128,128,128); the RGB_565
        // output keeps fewer bits per channel, so intermediate grays are rounded.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Creates an RGBOnly image by converting grayscale pixel values to the corresponding RGB values
        // where alpha is grayscale.
        Bitmap rgbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // width * height is an int, so for a 1000x1000 mask the buffer holds 1,000,000 ARGB ints
        // read in one getPixels call with row stride equal to width.
        final int numPixels = width * height;
        final int[] pixels = new int[numPixels];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            final int alpha = Color.alpha(pixels[i]);
            pixels[i] = Color.rgb(alpha, alpha, alpha);
        }
        rgbBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return rgbBitmap;
    }

    // 回调类
    private static class SegmentationCallback implements OnSuccessListener<SubjectSegmentationResult>, OnFailureListener {
        private final Bitmap originalBitmap;
        private final IHybridResult result;

        /**
         * Both constructors set the same two fields; only the parameter order differs.
         */
        public SegmentationCallback(Bitmap originalBitmap, IHybridResult result) {
            this.originalBitmap = originalBitmap;
            this.result = result;
        }

        public SegmentationCallback(IHybridResult result, Bitmap originalBitmap) {
            this.result = result;
            this.originalBitmap = originalBitmap;
        }

        @Override
        public void onSuccess(SubjectSegmentationResult segmentationResult) {
            // Forwards to the static handler, which owns encoding the mask and recycling the
            // bitmaps.
            onSegmentationResult(result, originalBitmap, segmentationResult);
        }

        @Override
        public void onFailure(@NonNull Exception e) {
            onSegmentationFailure(originalBitmap, result, e);
        }
    }

    private static class ModuleAvailabilityCallback implements OnSuccessListener<ModuleAvailabilityResponse> {
        private final IHybridResult result;

        public ModuleAvailabilityCallback(IHybridResult result) {
            this.result = result;
        }

        @Override
        public void onSuccess(ModuleAvailabilityResponse response) {
            // Reports areModulesAvailable() as the isSupported flag.
            onModuleAvailabilityResult(result, response);
        }
    }

    private static class ErrorCallback implements OnFailureListener {
        private final IHybridResult result;

        public ErrorCallback(IHybridResult result) {
            this.result = result;
        }

        @Override
        public void onFailure(@NonNull Exception e) {
            // Turns a failed availability check into a normal isSupported false answer.
            onModuleCheckFailure(result, e);
        }
    }

    // 回调处理方法
    static void onSegmentationResult(IHybridResult result, Bitmap originalBitmap, SubjectSegmentationResult segmentationResult) {
        try {

            // 获取主体遮罩
            Bitmap foregroundBitmap = segmentationResult.getForegroundBitmap();
            if (foregroundBitmap == null) {
                // The original bitmap is recycled on every exit path, so it must not be used after
                // this handler runs.
                originalBitmap.recycle();
                result.error("SEGMENTATION_FAILED", "无法生成主体遮罩");
                return;
            }
            // Creates an RGBOnly image by converting grayscale pixel values to the corresponding RGB values
            // where alpha is grayscale.
            Bitmap rgbBitmap = alphaToRGB(foregroundBitmap);
            byte[] imageBytes;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG has no alpha, which is why the mask is first flattened to gray RGB; quality 100
            // keeps compression artifacts at edges low.
            rgbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imageBytes = baos.toByteArray();
            String subjectMaskBase64 = "";
            if (imageBytes != null && imageBytes.length != 0) {
                subjectMaskBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
            }
            // The prefix is added even if encoding produced nothing, so the caller always receives
            // a string starting with "data:image/jpg;base64,".
            subjectMaskBase64 = "data:image/jpg;base64," + subjectMaskBase64;
            JSONObject successResponse = new JSONObject();
            successResponse.put("imageBase64", subjectMaskBase64);
            result.success(successResponse);

            // Cleanup
            foregroundBitmap.recycle();
            rgbBitmap.recycle();
            originalBitmap.recycle();

        } catch (JSONException e) {
            Log.e(TAG, "Error creating result", e);
            originalBitmap.recycle();
            result.error("RESULT_ERROR", "创建结果失败");
        } catch (Exception e) {
            Log.e(TAG, "Error processing segmentation result", e);
            originalBitmap.recycle();
            result.error("PROCESSING_ERROR", "处理分割结果失败");
        }
    }

    static void onSegmentationFailure(Bitmap originalBitmap, IHybridResult result, Exception e) {
        Log.e(TAG, "Segmentation processing failed", e);
        originalBitmap.recycle();
        result.error("SEGMENTATION_ERROR", "主体分割处理失败");
    }

    static void onModuleAvailabilityResult(IHybridResult result, ModuleAvailabilityResponse moduleAvailabilityResponse) {
        try {
            // A false value here also produces a success with isSupported false, not an error.
            boolean isAvailable = moduleAvailabilityResponse.areModulesAvailable();
            JSONObject response = new JSONObject();
            response.put("isSupported", isAvailable);
            result.success(response);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating response", e);
            result.error("JSON_ERROR", "创建响应失败");
        }
    }

    static void onModuleCheckFailure(IHybridResult result, Exception e) {
        Log.e(TAG, "Module availability check failed", e);
        try {
            JSONObject errorResponse = new JSONObject();
            errorResponse.put("isSupported", false);
            // A failed check is reported as unsupported so the Flutter side treats it like a
            // device without the module.
            result.success(errorResponse); // 返回false而不是错误
        } catch (JSONException e2) {
            result.error("MODULE_CHECK_FAILED", "模块检查失败");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes later support checks take the null-activity branch.
        this.activity = null;
    }
}
