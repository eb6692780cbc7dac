/*
 * Captures a target d, two arguments b and c and a kind code a, then exposes them through eight
 * callback interfaces. Each callback casts the fields and forwards them to one method. Only
 * subscribe, attachCompleter and then branch on a; the other five callbacks ignore it and always
 * make the same call. The kind given to the constructor must therefore suit the interface the
 * instance is handed to, and the field types must match that branch's casts.
 */
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.os.CancellationSignal;
import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.transition.FragmentTransitionSupport;
import androidx.transition.Transition;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsTasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;
import com.google.firebase.remoteconfig.internal.rollouts.RolloutsStateSubscriptionsHandler;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber;
import com.renlaro.android.hholove.bridge.HHOOssApi;
import com.calverex.sdk.aistream.EventStartCallback;
import com.calverex.sdk.aistream.ThingAiStream;
import com.calverex.smart.android.aistream.ThingStreamManager;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class g implements CallbackToFutureAdapter.Resolver, Consumer, CancellationSignal.OnCancelListener, Continuation, OnSuccessListener, SingleOnSubscribe, ThingStreamManager.Completion, SynchronizationGuard.CriticalSection {
    // Selects which of the bound calls a callback makes.
    public final int a;
    public final Object d;
    public final Object b;
    public final Object c;

    /**
     * The parameter order differs from the field order: the target comes first but is stored in d,
     * and the kind comes second.
     */
    public g(Object target, int kind, Object firstArgument, Object secondArgument) {
        this.a = kind;
        this.d = target;
        this.b = firstArgument;
        this.c = secondArgument;
    }


    @Override
    public void subscribe(SingleEmitter emitter) {
        switch (this.a) {
            // Kind 8 uploads with c as a PutObjectRequest; every other kind falls to the delete
            // call, which needs c to be a DeleteObjectRequest.
            case 8:
                HHOOssApi.runPutObject(((HHOOssApi) this.d), ((OSSClient) this.b), ((PutObjectRequest) this.c), emitter);
                break;
            default:
                HHOOssApi.runDeleteObject(((HHOOssApi) this.d), ((OSSClient) this.b), ((DeleteObjectRequest) this.c), emitter);
                break;
        }
    }

    /**
     * Reads windowIndex from the dispatcher in d and passes it, with the period id and the load
     * data, to whichever listener it is given.
     */
    @Override
    public void accept(Object listener) {
        ((MediaSourceEventListener) listener).onUpstreamDiscarded(((MediaSourceEventListener.EventDispatcher) this.d).windowIndex, ((MediaSource.MediaPeriodId) this.b), ((MediaLoadData) this.c));
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch(this.a) {
            // Kind 0 uses the single-surface processor and any other kind the dual one, with the
            // same range, map and completer.
            case 0:
               return DefaultSurfaceProcessor.i(((DefaultSurfaceProcessor) this.d), ((DynamicRange) this.b), ((Map) this.c), completer);
            default:
               return DualSurfaceProcessor.i(((DualSurfaceProcessor) this.d), ((DynamicRange) this.b), ((Map) this.c), completer);
        }
    }

    @Override
    public Object execute() {
        ((DefaultScheduler) this.d).d.I(((TransportContext) this.b), ((EventInternal) this.c));
        ((DefaultScheduler) this.d).a.b(((TransportContext) this.b), 1);
        return null;
    }

    /**
     * Ignores a and passes d, b and c in that order when the signal is cancelled.
     */
    @Override
    public void onCancel() {
        FragmentTransitionSupport.a(((Runnable) this.d), ((Transition) this.b), ((Runnable) this.c));
    }

    /**
     * The integer result is passed on unchanged, after the bound callback and string.
     */
    @Override
    public void onResult(int result) {
        ThingAiStream.w(((ThingAiStream) this.d), ((EventStartCallback) this.b), ((String) this.c), result);
    }

    /**
     * The success value is cast to ConfigContainer, so the task this listener is attached to must
     * yield one.
     */
    @Override
    public void onSuccess(Object container) {
        RolloutsStateSubscriptionsHandler.a(((RolloutsStateSubscriptionsHandler) this.d), ((Task) this.b), ((RolloutsStateSubscriber) this.c), ((ConfigContainer) container));
    }

    @Override
    public Object then(Task task) {
        switch(this.a) {
            // Kind 4 joins the finished task with the completion source, the flag and the
            // cancellation source; kind 5 and every other kind pass two bound tasks plus the
            // finished one and differ only in the target class.
            case 4:
                return CrashlyticsTasks.a(((TaskCompletionSource) this.d), ((AtomicBoolean) this.b), ((CancellationTokenSource) this.c), task);
            case 5:
                return FirebaseRemoteConfig.i(((FirebaseRemoteConfig) this.d), ((Task) this.b), ((Task) this.c), task);
            default:
                return ConfigRealtimeHttpClient.b(((ConfigRealtimeHttpClient) this.d), ((Task) this.b), ((Task) this.c), task);
        }
    }
}
