/*
 * Packs a selector, a receiver and an argument into one Callable, so one class stands in for six
 * different deferred calls. call() casts the receiver and argument to the types the chosen branch
 * needs and forwards them. Nothing runs until call() is invoked, and instances share no state.
 */
package androidx.media3.datasource

import android.net.Uri
import com.facebook.cache.common.CacheKey
import com.facebook.imagepipeline.cache.BufferedDiskCache
import com.google.firebase.remoteconfig.CustomSignals
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigContainer
import java.util.concurrent.Callable

/**
 * Shared callable that runs one of several deferred tasks, selected by [a], on the
 * receiver [b] with the argument [c].
 */
public class d(
    @JvmField public val a: Int,
    @JvmField public val b: Any,
    @JvmField public val c: Any,
) : Callable<Any?> {
    /**
     * Any selector other than 0 to 4, negatives included, falls to the ConfigCacheClient branch. A
     * receiver or argument of the wrong type throws ClassCastException here, not at construction.
     */
    override fun call(): Any? =
        when (a) {
            0 -> DataSourceBitmapLoader.a(b as DataSourceBitmapLoader, c as ByteArray)

            1 -> DataSourceBitmapLoader.c(b as DataSourceBitmapLoader, c as Uri)

            2 -> {
                val cache = b as BufferedDiskCache
                val key = c as CacheKey
                cache.g.c(key)
                cache.a.d(key)
                // Selector 2 always yields null, after both key operations have run in the order
                // shown.
                null
            }

            3 ->
                FirebaseRemoteConfig.c(
                    b as FirebaseRemoteConfig,
                    c as CustomSignals,
                )

            4 ->
                FirebaseRemoteConfig.a(
                    b as FirebaseRemoteConfig,
                    c as FirebaseRemoteConfigSettings,
                )

            else ->
                ConfigCacheClient.b(
                    b as ConfigCacheClient,
                    c as ConfigContainer,
                )
        }
}
