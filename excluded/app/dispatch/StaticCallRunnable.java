/*
 * Wraps one target and, when run, performs one action on it chosen by kind: values 0 through 28
 * each have a branch, and any other value goes to the default. Most branches pass the target to a
 * static method of its class; others call an instance method or hand a fixed value to a consumer
 * or session callback. Both fields are final and nothing else is stored, so running the same
 * instance again repeats the same call. The target must be of the type that the kind's branch
 * casts to, or run() throws ClassCastException.
 */
package app.dispatch;

import androidx.camera.camera2.interop.Camera2CameraControl;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessorNode;
import androidx.camera.lifecycle.LifecycleCameraProviderImpl;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.util.Consumer;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager;
import androidx.media3.exoplayer.video.PlaybackVideoGraphWrapper;
import androidx.window.area.WindowAreaControllerImpl;
import androidx.window.area.WindowAreaPresentationSessionCallback;
import androidx.window.area.WindowAreaSessionCallback;
import androidx.window.layout.WindowLayoutInfo;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.motion.MaterialBackOrchestrator;
import com.google.firebase.installations.FirebaseInstallations;
import com.renlaro.android.hholove.EmbeddingActivity;
import com.renlaro.android.hholove.bridge.BasicsApi;
import com.renlaro.android.hholove.impl.flutter.HHOCatDetector;
import com.renlaro.android.hholove.impl.flutter.HHOPlaybackFrameSamplerPlugin;
import com.rxjava.rxlife.AbstractLifecycle;
import com.calverex.sdk.aistream.audio.AudioDetectManager;
import com.calverex.sdk.aistream.audio.AudioTrackPlayer;
import com.calverex.sdk.ble.core.blemesh.BleMeshController;
import com.calverex.sdk.ble.core.manager.NormalBleConnectManager;
import com.calverex.sdk.bluetooth.ppbbdpp;
import com.calverex.sdk.bluetooth.pqpbpqp;
import com.calverex.sdk.device.cache.SmartCacheEntityManager;
import com.calverex.smart.camera.middleware.qqpppdp;

import io.flutter.embedding.android.FlutterFragmentActivity;

import java.util.Collections;

public final class StaticCallRunnable implements Runnable {

    // selects which call run() makes on target
    public final int kind;
    public final Object target;

    /**
     * Arguments are target, then kind.
     */
    public StaticCallRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                SmartCacheEntityManager.c((SmartCacheEntityManager) this.target);
                break;
            case 1:
                Camera2CameraControl.d((Camera2CameraControl) this.target);
                break;
            case 2:
                // Here the target is a future completer rather than the object that owns the work.
                Futures.g((CallbackToFutureAdapter.Completer) this.target);
                break;
            case 3:
                DualSurfaceProcessor.d((DualSurfaceProcessor) this.target);
                break;
            case 4:
                DualSurfaceProcessorNode.a((DualSurfaceProcessorNode) this.target);
                break;
            case 5:
                LifecycleCameraProviderImpl.a((LifecycleCameraProviderImpl) this.target);
                break;
            case 6:
                // The collector's release job: release() posts it to the collector's handler.
                ((DefaultAnalyticsCollector) this.target).release();
                break;
            case 7:
                SsMediaSource.a((SsMediaSource) this.target);
                break;
            case 8:
                DefaultPreloadManager.h((DefaultPreloadManager) this.target);
                break;
            case 9:
                PlaybackVideoGraphWrapper.b((PlaybackVideoGraphWrapper) this.target);
                break;
            // Kinds 10 and 11 report the same IllegalArgumentException, each to a different
            // session-callback type, so the session ends with an error instead of finishing
            // normally.
            case 10:
                ((WindowAreaPresentationSessionCallback) this.target).onSessionEnded(new IllegalArgumentException("Invalid WindowAreaInfo token"));
                break;
            case 11:
                ((WindowAreaSessionCallback) this.target).onSessionEnded(new IllegalArgumentException("Invalid WindowAreaInfo token"));
                break;
            case 12:
                // The session-finished job: the inactive state (0) makes the consumer end the app's session.
                ((WindowAreaControllerImpl.RearDisplaySessionConsumer) this.target).accept(0);
                break;
            // Gives the consumer a layout with an empty list of display features.
            case 13:
                ((Consumer) this.target).accept(new WindowLayoutInfo(Collections.emptyList()));
                break;
            case 14:
                qqpppdp.bdpdqbp((qqpppdp) this.target);
                break;
            // Does no work directly; it passes a new a_2 built from the initializer and 15 to
            // workInitializer.d.h.
            case 15:
                WorkInitializer workInitializer = (WorkInitializer) this.target;
                workInitializer.d.h(new androidx.camera.lifecycle.a_2(workInitializer, 15));
                break;
            case 16:
                CarouselLayoutManager.a((CarouselLayoutManager) this.target);
                break;
            case 17:
                ((MaterialBackOrchestrator) this.target).startListeningForBackCallbacksWithPriorityOverlay();
                break;
            case 18:
                FirebaseInstallations.d((FirebaseInstallations) this.target);
                break;
            case 19:
                ((EmbeddingActivity) this.target).addBackgroundSwitchEvent();
                break;
            case 20:
                BasicsApi.runForActivity((FlutterFragmentActivity) this.target);
                break;
            // Calls preload with a null argument.
            case 21:
                ((HHOCatDetector) this.target).preload(null);
                break;
            case 22:
                ((HHOPlaybackFrameSamplerPlugin) this.target).releaseCodec();
                break;
            case 23:
                ((AbstractLifecycle) this.target).removeObserver();
                break;
            case 24:
                AudioDetectManager.a((AudioDetectManager) this.target);
                break;
            case 25:
                AudioTrackPlayer.b((AudioTrackPlayer) this.target);
                break;
            case 26:
                BleMeshController.a((BleMeshController) this.target);
                break;
            case 27:
                NormalBleConnectManager.a((NormalBleConnectManager) this.target);
                break;
            case 28:
                ppbbdpp.a((ppbbdpp) this.target);
                break;
            // Any kind outside 0 to 28, including negative values, reaches this call, so the
            // target must then be a pqpbpqp.
            default:
                pqpbpqp.a((pqpbpqp) this.target);
                break;
        }
    }
}
