package com.calverex.smart.camera.middleware.utils

import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils

import androidx.annotation.Keep

import com.facebook.common.internal.Objects
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScaleTypeDrawable
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.calverex.drawee.view.DecryptImageView
import com.calverex.smart.asynclib.Async
import com.calverex.smart.asynclib.rx.Attaches.Promise
import com.calverex.smart.asynclib.schedulers.ThreadEnv
import com.calverex.smart.camera.sdk.R
import com.calverex.smart.ipc.yuv.monitor.utils.log.L

import java.io.File

@Keep
object EncryptImageUtil {
    @JvmStatic
    fun showCoverImage(picUrl: String?, key: String?, image: DecryptImageView?) {
        // Uses R.drawable.ipc_image as the placeholder.
        showCoverImage(picUrl, key, image, R.drawable.ipc_image)
    }

    @JvmStatic
    fun showCoverImage(picUrl: String?, key: String?, image: DecryptImageView?, placeImage: Int) {
        // This log runs before the null check, so a null view still produces a log line and then
        // nothing else happens.
        L.i("EncryptImageUtil", "picUrl :$picUrl")
        image ?: return
        image.hierarchy.m(placeImage, ScalingUtils.ScaleType.e)
        // Index 2 of the hierarchy is read as a ScaleTypeDrawable. The block below rewrites it
        // only when its scale type differs from ScalingUtils.ScaleType.e, so repeated calls skip
        // the invalidate.
        val drawable: ScaleTypeDrawable = image.hierarchy.k(2)
        if (!Objects.a(drawable.d, ScalingUtils.ScaleType.e)) {
            drawable.d = ScalingUtils.ScaleType.e
            drawable.e = null
            drawable.o()
            drawable.invalidateSelf()
        }
        if (TextUtils.isEmpty(picUrl)) {
            image.setImageResource(placeImage)
        } else {
            if (picUrl!!.startsWith("https:") ||
                    picUrl.startsWith("http:")) {
                showRemoteImg(picUrl, key, image)
            } else {
                showLocalImg(picUrl, key, image)
            }
        }
    }

    /**
     * Follows the same steps as showCoverImage, except that a keyed local file is decrypted off
     * the ui thread; the remote and unkeyed paths are identical.
     */
    @JvmStatic
    fun showCoverImageAsync(picUrl: String?, key: String?, image: DecryptImageView?, placeImage: Int) {
        L.i("EncryptImageUtil", "picUrl :$picUrl")
        image ?: return
        image.hierarchy.m(placeImage, ScalingUtils.ScaleType.e)
        val drawable: ScaleTypeDrawable = image.hierarchy.k(2)
        if (!Objects.a(drawable.d, ScalingUtils.ScaleType.e)) {
            drawable.d = ScalingUtils.ScaleType.e
            drawable.e = null
            drawable.o()
            drawable.invalidateSelf()
        }
        if (TextUtils.isEmpty(picUrl)) {
            image.setImageResource(placeImage)
        } else {
            if (picUrl!!.startsWith("https:") ||
                    picUrl.startsWith("http:")) {
                showRemoteImg(picUrl, key, image)
            } else {
                showLocalImgAsync(picUrl, key, image)
            }
        }
    }

    private fun showLocalImg(picUrl: String, key: String?, image: DecryptImageView) {
        var picUrl = picUrl
        // Everything from the last underscore on is dropped before the file lookup, so
        // "/data/cover.jpg_1" becomes "/data/cover.jpg". The cut uses the last underscore anywhere
        // in the string, including in directory names.
        if (picUrl.contains("_")) {
            picUrl = picUrl.substring(0, picUrl.lastIndexOf("_"))
        }
        val file = File(picUrl)
        // Decryption needs both an existing regular file and a non-empty key. If either is
        // missing, control falls through and the trimmed path is loaded as a plain file URI.
        if (file.exists() && file.isFile) {
            if (!TextUtils.isEmpty(key)) {
                val bitmap: Bitmap? = ImageEncryptionUtil.decryptImage(picUrl, key)
                image.setImageBitmap(bitmap)
                return
            }
        }
        val uri = Uri.parse("file://$picUrl")
        ImagePipelineFactory.getInstance().d().a(uri)
        image.setImageURI(uri)
    }

    private fun showLocalImgAsync(picUrl: String, key: String?, image: DecryptImageView) {
        var picUrl = picUrl
        if (picUrl.contains("_")) {
            picUrl = picUrl.substring(0, picUrl.lastIndexOf("_"))
        }
        val file = File(picUrl)
        if (file.exists() && file.isFile) {
            if (!TextUtils.isEmpty(key)) {
                // The Bitmap, possibly null, is produced on ThreadEnv.io() and passed to setBitmap
                // on ThreadEnv.ui(), so the view is touched only on the ui thread. The method
                // returns without waiting for it.
                Async.action(object : Promise<Bitmap?>() {
                    override fun call(resolve: Promise.Resolve<Bitmap?>) {
                        val bitmap = ImageEncryptionUtil.decryptImage(picUrl, key)
                        resolve.resolve(bitmap)
                    }
                }).actionOn(ThreadEnv.io()).nextOn(ThreadEnv.ui()).finish { result: Bitmap? ->
                    setBitmap(image, result)
                }
                return
            }
        }
        val uri = Uri.parse("file://$picUrl")
        ImagePipelineFactory.getInstance().d().a(uri)
        image.setImageURI(uri)
    }

    @JvmStatic
    fun showBitmap(image: DecryptImageView, bitmap: Bitmap?) {
        setBitmap(image, bitmap)
    }

    private fun setBitmap(image: DecryptImageView, bitmap: Bitmap?) {
        image.setImageBitmap(bitmap)
    }

    private fun showRemoteImg(picUrl: String, key: String?, image: DecryptImageView) {
        // An empty or null key loads the URL through a Fresco controller. A non-empty key is
        // passed with the URL to the view's own setImageURI overload.
        if (TextUtils.isEmpty(key)) {
            // no key: load through a plain Fresco controller
            val uri = Uri.parse(picUrl)
            val builder = Fresco.a.get()
            if (uri == null) {
                builder.b = null
            } else {
                val requestBuilder = ImageRequestBuilder.c(uri)
                requestBuilder.e = RotationOptions.e
                builder.b = requestBuilder.a()
            }
            image.setController(builder.a())
        } else {
            // Kotlin's toByteArray() encodes the key as UTF-8.
            image.setImageURI(picUrl, key!!.toByteArray())
        }
    }
}
