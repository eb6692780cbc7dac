// Stand-in for ML Kit subject segmentation (com.google.android.gms:play-services-mlkit-subject-segmentation,
// not served). The segmenter takes as the subject every pixel whose colour differs from the image's
// top-left (background) pixel; the foreground bitmap keeps those pixels and makes the rest transparent.
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SubjectSegmenter implements OptionalModuleApi {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final SubjectSegmenterOptions options;

    SubjectSegmenter(SubjectSegmenterOptions options) {
        this.options = options;
    }

    /** The Play services module the segmenter runs in, which module install looks for on the device. */
    @Override
    public Feature[] getOptionalFeatures() {
        return new Feature[] {new Feature("subject_segmentation", 1L)};
    }

    public Task<SubjectSegmentationResult> process(InputImage image) {
        return Tasks.call(EXECUTOR, () -> {
            Bitmap source = image.getBitmapInternal();
            if (!options.foregroundBitmap) {
                return new SubjectSegmentationResult(null);
            }
            int width = source.getWidth();
            int height = source.getHeight();
            int[] pixels = new int[width * height];
            source.getPixels(pixels, 0, width, 0, 0, width, height);
            int background = pixels[0];
            for (int i = 0; i < pixels.length; i++) {
                if (pixels[i] == background) {
                    pixels[i] = 0;
                }
            }
            Bitmap foreground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            foreground.setPixels(pixels, 0, width, 0, 0, width, height);
            return new SubjectSegmentationResult(foreground);
        });
    }

    /** Releases the segmenter; this stand-in holds no model resources. */
    public void close() {
    }
}
