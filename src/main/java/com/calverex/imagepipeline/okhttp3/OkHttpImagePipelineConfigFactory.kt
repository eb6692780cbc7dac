/*
 * Builds a Fresco image pipeline configuration builder whose network fetches go through the given
 * OkHttp client, leaving further settings to the caller.
 */
package com.calverex.imagepipeline.okhttp3

import android.content.Context
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher
import com.facebook.imagepipeline.core.ImagePipelineConfig
import okhttp3.OkHttpClient

object OkHttpImagePipelineConfigFactory {

    /**
     * Lets Java callers invoke newBuilder directly, without INSTANCE.
     */
    @JvmStatic
    fun newBuilder(context: Context, client: OkHttpClient): ImagePipelineConfig.Builder {
        return ImagePipelineConfig.newBuilder(context)
            .setNetworkFetcher(OkHttpNetworkFetcher(client))
    }

}
