/*
 * Implements many unrelated callback interfaces in one class: a caller builds it with a type code
 * and two captured values and can pass it wherever any of those interfaces is expected. When a
 * callback arrives, the method for that interface casts first and second to the types it needs. It
 * then forwards them, together with the callback's own arguments, to a static helper or a listener
 * method. Methods with several possible targets branch on type, and the rest ignore it. The casts
 * are the only check that type, first and second suit the interface being called, so a mismatch
 * fails with ClassCastException.
 */
package app.dispatch

import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.impl.Config
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.FlagSet
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.window.embedding.EmbeddingCompat
import androidx.window.embedding.EmbeddingInterfaceCompat
import androidx.window.extensions.core.util.function.Consumer

import com.facebook.cache.common.WriterCallback
import com.facebook.common.internal.CountingOutputStream
import com.facebook.imagepipeline.cache.BufferedDiskCache
import com.facebook.imagepipeline.image.EncodedImage
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.renlaro.android.common.login.api.IUserProfileModel
import com.renlaro.android.hholove.bridge.PreloadResultRunnable
import com.renlaro.android.hholove.bridge.ReviewApi
import com.renlaro.android.hholove.impl.flutter.HHOCatDetector
import com.renlaro.android.hholove.impl.flutter.HHOPlaybackFrameSamplerPlugin
import com.calverex.sdk.bluetooth.bdpqppd
import com.calverex.sdk.bluetooth.bpdpqqd
import com.calverex.sdk.bluetooth.bqqbpqb
import com.calverex.sdk.bluetooth.ddbbbbq
import com.calverex.sdk.bluetooth.qqpqqbd
import com.calverex.sdk.device.cache.SmartCacheEntityManager
import com.calverex.sdk.device.cache.SmartCacheRelationManager
import com.calverex.sdk.device.filetrans.FileTransfer
import com.calverex.smart.android.device.callback.SendUdpCallback
import com.calverex.smart.cache.bean.CacheObj
import com.calverex.smart.sdk.device.filetrans.FileTransferListener

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import kotlin.jvm.functions.Function0

// One callback object shared by many interfaces; `type` selects which body runs.
class CallbackDispatcher : Any, SmartCacheRelationManager.bdpdqbp<Any?>, Config.OptionMatcher,
    ListenerSet.Event<Any?>, ListenerSet.IterationFinishedEvent<Any?>,
    DefaultTrackSelector.TrackInfo.Factory<Nothing>, Consumer<Any?>, WriterCallback,
    SynchronizationGuard.CriticalSection<Any?>, Continuation<Any?, Any?>, OnCompleteListener<Any?>,
    io.reactivex.rxjava3.functions.Consumer<Any?>, HHOCatDetector.PreloadCallback, bqqbpqb, SendUdpCallback {
    constructor(type: Int, first: Any?, second: Any?) {
        this.type = type
        this.first = first
        this.second = second
    }

    /**
     * Selects the branch in methods with more than one target: 17 in accept, 15 in create, 19 in
     * execute, 4 to 13 in invoke, 24 in onComplete, 0 and 1 in run, and 21 and 22 in then. Any
     * other value takes that method's else branch.
     */
    @JvmField
    val type: Int
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?

    // ---- Dispatch methods ----

    override fun onPreloadResult(message: String?, success: Boolean) {
        // Ignores type. The reply is not sent directly; it is posted as a runnable to the plugin's
        // mainHandler, so it runs on the thread that handler serves.
        val plugin = first as HHOPlaybackFrameSamplerPlugin
        val result = second as MethodChannel.Result?
        plugin.mainHandler.post(PreloadResultRunnable(result, message, success))
    }

    override fun accept(value: Any?) {
        when (type) {
            17 -> {
                EmbeddingCompat.a(first as EmbeddingInterfaceCompat.EmbeddingCallbackInterface?, second as EmbeddingCompat?, value as List<*>?)
            }
            else -> {
                // Any type other than 17 replies to the method call with call.b. The value must be
                // null or an IUserProfileModel, or the cast throws.
                val result = first as MethodChannel.Result
                val call = second as MethodCall
                val profile = value as IUserProfileModel?
                result.success(call.b)
            }
        }
    }

    @Throws(IOException::class)
    override fun b(stream: CountingOutputStream?) {
        val image = first as EncodedImage?
        val cache = second as BufferedDiskCache
        // image!! throws if first is null, and checkNotNull throws IllegalStateException if i()
        // returns null, both before anything reaches the output stream.
        val input: InputStream = checkNotNull(image!!.i())
        cache.c.a(input, stream)
    }

    /**
     * Ignores type and passes the two captured values, followed by the callback's three arguments,
     * to ddbbbbq.a.
     */
    override fun bdpdqbp(source: qqpqqbd?, value: String?, handler: bpdpqqd?) {
        ddbbbbq.a(first as ddbbbbq?, second as bdpqppd?, source, value, handler)
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(rendererIndex: Int, group: TrackGroup?, formatSupport: IntArray?): List<Nothing> {
        // Type 15 passes second to d as an int array, and any other type passes it to b as a
        // string. The cast to List<Nothing> is unchecked and only fits the factory's declared
        // return type.
        return when (type) {
            15 -> DefaultTrackSelector.d(first as DefaultTrackSelector.Parameters?, second as IntArray?, rendererIndex, group, formatSupport)
            else -> DefaultTrackSelector.b(first as DefaultTrackSelector.Parameters?, second as String?, rendererIndex, group, formatSupport)
        } as List<Nothing>
    }

    override fun execute(): Any? {
        when (type) {
            19 -> {
                val uploader = first as Uploader
                val events = second as Iterable<*>?
                uploader.c.q(events)
                return null
            }
            else -> {
                val uploader = first as Uploader
                // Each map entry becomes one g call with reason INVALID_PAYLOD, e.g. an entry from
                // a name to 3 calls g(3, INVALID_PAYLOD, name). An empty map makes no calls, and a
                // non-Int count throws at the cast.
                for ((key, count) in second as HashMap<*, *>) {
                    uploader.i.g(count as Int, LogEventDropped.Reason.INVALID_PAYLOD, key as String?)
                }
                return null
            }
        }
    }

    override fun invoke(listener: Any?) {
        // Types 4 to 13 each map to one AnalyticsListener callback, with first as the event time
        // and second as the payload. Types 10 and 13 both call onCues, with a cue list and a
        // CueGroup respectively. Type 6 has no case, so it falls to the track selection parameters
        // branch.
        when (type) {
            4 -> (listener as AnalyticsListener).onPlaybackParametersChanged(first as AnalyticsListener.EventTime, second as PlaybackParameters)
            5 -> (listener as AnalyticsListener).onAvailableCommandsChanged(first as AnalyticsListener.EventTime, second as Player.Commands)
            7 -> (listener as AnalyticsListener).onAudioAttributesChanged(first as AnalyticsListener.EventTime, second as AudioAttributes)
            8 -> (listener as AnalyticsListener).onMetadata(first as AnalyticsListener.EventTime, second as Metadata)
            9 -> (listener as AnalyticsListener).onTracksChanged(first as AnalyticsListener.EventTime, second as Tracks)
            10 -> (listener as AnalyticsListener).onCues(first as AnalyticsListener.EventTime, second as List<Cue>)
            11 -> (listener as AnalyticsListener).onDeviceInfoChanged(first as AnalyticsListener.EventTime, second as DeviceInfo)
            12 -> (listener as AnalyticsListener).onVideoSizeChanged(first as AnalyticsListener.EventTime, second as VideoSize)
            13 -> (listener as AnalyticsListener).onCues(first as AnalyticsListener.EventTime, second as CueGroup)
            else -> (listener as AnalyticsListener).onTrackSelectionParametersChanged(first as AnalyticsListener.EventTime, second as TrackSelectionParameters)
        }
    }

    override fun onComplete(task: Task<Any?>) {
        // Type 24 passes second as a Function0 to onCompleteWithCallback, and any other type
        // passes it as a FragmentActivity to onCompleteWithActivity, each with the finished task.
        when (type) {
            24 -> ReviewApi.onCompleteWithCallback(first as ReviewApi?, second as Function0<*>?, task)
            else -> ReviewApi.onCompleteWithActivity(first as ReviewApi?, second as FragmentActivity?, task)
        }
    }

    override fun onOptionMatched(option: Config.Option<*>?): Boolean {
        return CaptureRequestOptions.Builder.a(first as CaptureRequestOptions.Builder?, second as Config?, option)
    }

    override fun onResult(id: Long, code: Int) {
        FileTransfer.bdpdqbp(first as FileTransferListener?, second as String?, id, code)
    }

    override fun run(): Any? {
        // Types 0 and 1 call g with a list and d with an entity key, and any other type calls a
        // with a CacheObj. The helper's result is returned unchanged.
        return when (type) {
            0 -> SmartCacheEntityManager.g(first as SmartCacheEntityManager?, second as ArrayList<*>?)
            1 -> SmartCacheEntityManager.d(first as SmartCacheEntityManager?, second as SmartCacheEntityManager.EntityKey?)
            else -> SmartCacheEntityManager.a(first as SmartCacheEntityManager?, second as CacheObj?)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        // Types 21 and 22 forward to ConfigFetchHandler with a Date or a HashMap. Any other type
        // treats first as a ConfigRealtimeHttpClient and second as another Task.
        return when (type) {
            21 -> ConfigFetchHandler.c(first as ConfigFetchHandler?, second as Date?, task)
            22 -> ConfigFetchHandler.d(first as ConfigFetchHandler?, second as HashMap<*, *>?, task)
            else -> ConfigRealtimeHttpClient.a(first as ConfigRealtimeHttpClient?, second as Task<*>?, task)
        }
    }

    /**
     * Ignores type and hands the listener and its flags to DefaultAnalyticsCollector.z.
     */
    override fun invoke(listener: Any?, flags: FlagSet?) {
        DefaultAnalyticsCollector.z(first as DefaultAnalyticsCollector?, second as Player?, listener as AnalyticsListener?, flags)
    }
}
