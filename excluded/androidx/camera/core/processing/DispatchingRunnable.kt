/*
 * Packs a target and two arguments into a Runnable so a call can be handed to an executor or
 * handler and performed later. run casts all three to the types its kind expects and calls the
 * matching routine. Kinds 0 to 27 each name one routine, and any other kind reaches the else
 * branch, which reports an error to a Flutter MethodChannel.Result. Nothing is returned, so any
 * outcome travels through the routines' own futures, listeners or callbacks. A value of the wrong
 * type in any slot throws ClassCastException when run executes, not when the instance is built.
 */
package androidx.camera.core.processing

import android.net.Uri

import androidx.camera.core.ImageProcessor
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.preload.BasePreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException

import com.facebook.cache.common.CacheKey
import com.facebook.imagepipeline.cache.BufferedDiskCache
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.imagepipeline.producers.Consumer
import com.facebook.imagepipeline.producers.DelayProducer
import com.facebook.imagepipeline.producers.ProducerContext
import com.fluttercandies.image_editor.core.ResultHandler
import com.google.android.gms.common.util.BiConsumer
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler
import com.renlaro.android.hholove.EmbeddingActivity
import com.calverex.sdk.bluetooth.bddqqbb
import com.calverex.sdk.bluetooth.dqdbqdd
import com.calverex.sdk.bluetooth.pdqdbdd
import com.calverex.sdk.hardware.dbbpdqp
import com.calverex.sdk.hardware.`dpdqppp$qpppdqb`
import com.calverex.sdk.home.`OooOOO$OooOOO`
import com.calverex.sdk.home.`OooOOO$OooOOO0`
import com.calverex.sdk.home.`OooOOO$Oooo000`
import com.calverex.sdk.home.Oooo0
import com.calverex.sdk.home.bean.ThingListDataBean
import com.calverex.sdk.home.bean.ThingLocalDeviceListDataBean
import com.calverex.sdk.home.bean.ThingSecondaryListDataBean
import com.calverex.sdk.home.o000O000
import com.calverex.sdk.home.`o00oO0o$OooO0o`
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.fusion.FusionBusiness
import com.calverex.smart.android.network.highway.HighwayBusiness
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack
import com.calverex.smart.camera.middleware.p2p.ThingSmartCameraP2P
import com.calverex.smart.camera.middleware.qbbdpbq
import com.calverex.smart.home.sdk.bean.HomeBean
import com.calverex.smart.sdk.bean.DeviceBean

import io.flutter.plugin.common.MethodChannel

import okhttp3.Call
import okhttp3.Response

/** Runnable that forwards to one of several targets with two arguments, selected by [kind]. */
class DispatchingRunnable(
    val target: Any?,
    val kind: Int,
    val firstArg: Any?,
    val secondArg: Any?,
) : Runnable {
    /**
     * Casts happen inside each branch, so only the slots the chosen kind uses are checked.
     */
    override fun run() {
        when (kind) {
            // Kinds 0 and 3 both carry two Runnables and differ only in the processor they are
            // handed to.
            0 -> DefaultSurfaceProcessor.m(
                target as DefaultSurfaceProcessor,
                firstArg as Runnable,
                secondArg as Runnable
            )
            // Passes the request along with the completer of a CallbackToFutureAdapter future, so
            // that future's outcome rests with InternalImageProcessor.b.
            1 -> InternalImageProcessor.b(
                target as InternalImageProcessor,
                firstArg as ImageProcessor.Request,
                secondArg as CallbackToFutureAdapter.Completer<*>
            )
            // The map entry is cast to Map.Entry<*, *>, so its key and value types are not checked
            // here.
            2 -> SurfaceProcessorNode.a(
                target as SurfaceProcessorNode,
                firstArg as SurfaceEdge,
                secondArg as Map.Entry<*, *>
            )
            3 -> DualSurfaceProcessor.a(
                target as DualSurfaceProcessor,
                firstArg as Runnable,
                secondArg as Runnable
            )
            // also keeps the future itself as the receiver, which becomes the first argument to
            // Util.c ahead of the SettableFuture and AsyncFunction.
            4 -> (target as ListenableFuture<*>).also {
                Util.c(
                    it,
                    firstArg as SettableFuture<*>,
                    secondArg as AsyncFunction<*, *>
                )
            }
            // secondArg is passed without a cast, so any value, null included, reaches Util.a.
            5 -> (target as SettableFuture<*>).also {
                Util.a(
                    it,
                    firstArg as Runnable,
                    secondArg
                )
            }
            // The dispatcher's input-format event: inputFormatChanged hands it to its listener.
            6 -> (target as AudioRendererEventListener.EventDispatcher).inputFormatChanged(
                firstArg as Format,
                secondArg as DecoderReuseEvaluation
            )
            // Here the listener comes from firstArg rather than the target; the dispatcher only
            // supplies windowIndex and mediaPeriodId, which go with the exception from secondArg.
            7 -> (target as DrmSessionEventListener.EventDispatcher).let {
                (firstArg as DrmSessionEventListener).onDrmSessionManagerError(
                    it.windowIndex,
                    it.mediaPeriodId,
                    secondArg as Exception
                )
            }
            // The manager goes first, then the PreloadException from firstArg and the MediaSource
            // from secondArg.
            8 -> (target as BasePreloadManager<*>).also {
                val exception = firstArg as PreloadException
                BasePreloadManager.d(
                    it,
                    exception,
                    secondArg as MediaSource
                )
            }
            9 -> BufferedDiskCache.a(
                target as BufferedDiskCache,
                firstArg as CacheKey,
                secondArg as EncodedImage
            )
            10 -> {
                // The three casts still run before the throw, so a wrongly typed slot raises
                // ClassCastException instead of the NullPointerException.
                val producer = target as DelayProducer
                val consumer = firstArg as Consumer<*>
                val context = secondArg as ProducerContext
                // Always fails; no delayed work is run here.
                throw NullPointerException()
            }
            // The map is cast with star projections, so neither its key nor its value types are
            // checked before CrashlyticsCore.i gets it.
            11 -> CrashlyticsCore.i(
                target as CrashlyticsCore,
                firstArg as Throwable,
                secondArg as Map<*, *>
            )
            // Hands the BiConsumer, a String and a ConfigContainer to ConfigGetParameterHandler.a,
            // in that order.
            12 -> (target as BiConsumer<*, *>).also {
                ConfigGetParameterHandler.a(
                    it,
                    firstArg as String,
                    secondArg as ConfigContainer
                )
            }
            // A null in either slot throws at its non-null cast before pushColdStartDeepLink is
            // reached.
            13 -> (target as EmbeddingActivity).pushColdStartDeepLink(firstArg as String, secondArg as Uri)
            // Kinds 14 to 16 all take a String first argument; kind 15 passes secondArg on without
            // a cast.
            14 -> bddqqbb.d(target as bddqqbb, firstArg as String, secondArg as dqdbqdd)
            15 -> pdqdbdd.a(target as pdqdbdd, firstArg as String, secondArg)
            16 -> dbbpdqp.b(target as dbbpdqp, firstArg as String, secondArg as String)
            // The list is cast with a star projection, so its element type is not checked here.
            17 -> (target as `dpdqppp$qpppdqb`).also {
                `dpdqppp$qpppdqb`.a(
                    it,
                    firstArg as DeviceBean,
                    secondArg as List<*>
                )
            }
            // Kinds 18 and 19 take identical argument types; the ArrayList<HomeBean> type argument
            // of o000O000 is erased and not checked at run time.
            18 -> (target as `OooOOO$OooOOO`).also {
                `OooOOO$OooOOO`.b(
                    it,
                    firstArg as o000O000<ArrayList<HomeBean>>,
                    secondArg as HomeBean
                )
            }
            19 -> (target as `OooOOO$OooOOO0`).also {
                `OooOOO$OooOOO0`.b(
                    it,
                    firstArg as o000O000<ArrayList<HomeBean>>,
                    secondArg as HomeBean
                )
            }
            // As with kinds 18 and 19, the type argument of o000O000 is not checked, only the
            // outer class.
            20 -> (target as `OooOOO$Oooo000`).also {
                `OooOOO$Oooo000`.a(
                    it,
                    firstArg as o000O000<ThingSecondaryListDataBean>,
                    secondArg as ThingSecondaryListDataBean
                )
            }
            21 -> (target as Oooo0).also {
                Oooo0.a(
                    it,
                    firstArg as ThingSecondaryListDataBean,
                    secondArg as ThingListDataBean
                )
            }
            // The data bean target becomes the first argument to OooO00o, followed by the
            // BusinessResponse and the o000O000 holder.
            22 -> (target as ThingLocalDeviceListDataBean).also {
                `o00oO0o$OooO0o`.OooO00o(
                    it,
                    firstArg as BusinessResponse,
                    secondArg as o000O000<List<ThingLocalDeviceListDataBean>>
                )
            }
            // Kinds 23 and 24 call two different static routines on Business.RequestTask: b with
            // two Strings, d with an okhttp Response and Call.
            23 -> Business.RequestTask.b(target as Business.RequestTask, firstArg as String, secondArg as String)
            24 -> Business.RequestTask.d(target as Business.RequestTask, firstArg as Response, secondArg as Call)
            // Kinds 25 and 26 pass the same Response and Call pair as kind 24, to the
            // FusionBusiness and HighwayBusiness request tasks.
            25 -> FusionBusiness.RequestTask.a(target as FusionBusiness.RequestTask, firstArg as Response, secondArg as Call)
            26 -> HighwayBusiness.RequestTask.a(target as HighwayBusiness.RequestTask, firstArg as Response, secondArg as Call)
            27 -> ThingSmartCameraP2P.b(
                target as ThingSmartCameraP2P,
                firstArg as qbbdpbq,
                secondArg as OperationDelegateCallBack
            )
            else -> {
                // Result and message are nullable, but the code is not; a null result skips the
                // error call, and the details argument is always null.
                val result = target as MethodChannel.Result?
                val code = firstArg as String
                val message = secondArg as String?
                val handler = ResultHandler.b
                result?.error(code, message, null)
            }
        }
    }
}
