/*
 * Displays images through the Fresco pipeline, optionally decrypting them. Each setImageURI
 * overload parses the URL into an ImageRequestBuilder, sets rotation options and flag bits on it,
 * and wraps it in a DecryptImageRequest that carries the key. The rotation overload instead builds
 * a plain ImageRequest when the key is null. The request, the view's current controller and any
 * stored listener then go to a builder taken from Fresco, and the resulting
 * PipelineDraweeController is installed. The listener is read at call time, so
 * setEncryptImageViewLoadListener must run before setImageURI for it to apply.
 */
package com.calverex.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calverex.imagepipeline.okhttp3.DecryptImageRequest;

public class DecryptImageView extends SimpleDraweeView {
    /**
     * Load listener applied to every new controller; while it is null, setImageURI leaves the
     * builder's listener slot untouched.
     */
    private BaseControllerListener<ImageInfo> mEncryptControllerListener;

    public DecryptImageView(Context context) {
        super(context);
    }

    public DecryptImageView(Context context, GenericDraweeHierarchy genericDraweeHierarchy) {
        super(context, genericDraweeHierarchy);
    }

    public DecryptImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DecryptImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public DecryptImageView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    /**
     * Same flow as setImageURI(String, byte[]) except that the two extra strings also go to
     * DecryptImageRequest. Any exception, for example from the controller cast, is printed, and
     * the view keeps its current controller because setController is the last step.
     */
    @Deprecated
    public void setImageURI(String url, String requestArg1, String requestArg2, byte[] decryptKey) {
        try {
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.c(Uri.parse(url));
            imageRequestBuilder.e = RotationOptions.e;
            imageRequestBuilder.c |= 0x30;
            DecryptImageRequest decryptImageRequest = new DecryptImageRequest(imageRequestBuilder, requestArg1, requestArg2, decryptKey);
            AbstractDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.a.get();
            BaseControllerListener<ImageInfo> baseControllerListener = this.mEncryptControllerListener;
            if (baseControllerListener != null) {
                pipelineDraweeControllerBuilder.c = baseControllerListener;
            }
            pipelineDraweeControllerBuilder.b = decryptImageRequest;
            pipelineDraweeControllerBuilder.d = getController();
            // The builder's result is cast to PipelineDraweeController; any other type would throw
            // ClassCastException, which the catch below swallows.
            setController((PipelineDraweeController) pipelineDraweeControllerBuilder.a());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Affects only later setImageURI calls; the controller already attached is left as it is.
     */
    public void setEncryptImageViewLoadListener(BaseControllerListener<ImageInfo> baseControllerListener) {
        this.mEncryptControllerListener = baseControllerListener;
    }

    /**
     * Decrypts with the given key using RotationOptions.e; failures are printed rather than
     * thrown.
     */
    public void setImageURI(String url, byte[] decryptKey) {
        try {
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.c(Uri.parse(url));
            imageRequestBuilder.e = RotationOptions.e;
            imageRequestBuilder.c |= 0x30;
            DecryptImageRequest decryptImageRequest = new DecryptImageRequest(imageRequestBuilder, decryptKey);
            AbstractDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.a.get();
            BaseControllerListener<ImageInfo> baseControllerListener = this.mEncryptControllerListener;
            if (baseControllerListener != null) {
                pipelineDraweeControllerBuilder.c = baseControllerListener;
            }
            pipelineDraweeControllerBuilder.b = decryptImageRequest;
            pipelineDraweeControllerBuilder.d = getController();
            setController((PipelineDraweeController) pipelineDraweeControllerBuilder.a());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImageURI(String url, byte[] decryptKey, int rotation) {
        try {
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.c(Uri.parse(url));
            imageRequestBuilder.c |= 0x30;
            ImageRequest imageRequest;
            // Only exactly 90, 180 or 270 get an explicit RotationOptions; any other value, for
            // example 0, 45 or -90, falls through to RotationOptions.e.
            if (rotation == 90) {
                imageRequestBuilder.e = new RotationOptions(90, false);
            } else if (rotation == 180) {
                imageRequestBuilder.e = new RotationOptions(180, false);
            } else if (rotation == 270) {
                imageRequestBuilder.e = new RotationOptions(270, false);
            } else {
                imageRequestBuilder.e = RotationOptions.e;
            }
            // With a null key the builder's own request is used, so an unencrypted image loads
            // through the same listener and controller path; otherwise the key is wrapped in a
            // DecryptImageRequest.
            if (decryptKey == null) {
                imageRequest = imageRequestBuilder.a();
            } else {
                imageRequest = new DecryptImageRequest(imageRequestBuilder, decryptKey);
            }
            AbstractDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.a.get();
            BaseControllerListener<ImageInfo> baseControllerListener = this.mEncryptControllerListener;
            if (baseControllerListener != null) {
                pipelineDraweeControllerBuilder.c = baseControllerListener;
            }
            // Both branches produce an ImageRequest, since DecryptImageRequest is assignable to
            // that type, so the builder is set up the same way either way.
            pipelineDraweeControllerBuilder.b = imageRequest;
            pipelineDraweeControllerBuilder.d = getController();
            setController((PipelineDraweeController) pipelineDraweeControllerBuilder.a());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
