/*
 * Holds up to three objects and a boolean so that a later run() makes one of three deferred calls,
 * chosen by the integer a. Kind 0 goes to Futures.h, kind 1 to SessionReportingCoordinator.a, and
 * any other kind to ThingSmartCameraP2P.d. Fields c, d and e change meaning with the kind, so the
 * objects given to the constructor must match the casts in that kind's branch.
 */
package androidx.camera.core.impl.utils.futures;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.metadata.EventMetadata;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.middleware.p2p.ThingSmartCameraP2P;

public final class d implements Runnable {
    // Selects which of the bound calls run() makes.
    public final int a;
    public final Object c;
    public final Object d;
    public final Object e;
    public final boolean b;

    /**
     * Fixes the kind at 1, so run() always takes the crash-report branch.
     */
    public d(SessionReportingCoordinator coordinator, CrashlyticsReport.Session.Event event, EventMetadata metadata, boolean flag) {
        this.a = 1;
        this.c = coordinator;
        this.d = event;
        this.e = metadata;
        this.b = flag;
    }

    /**
     * General form; here the boolean comes before the third object, while the typed constructor
     * takes it last.
     */
    public d(Object first, Object second, boolean flag, Object third, int kind) {
        this.a = kind;
        this.c = first;
        this.d = second;
        this.b = flag;
        this.e = third;
    }

    @Override
    public void run() {
        switch (this.a) {
            case 0:
                Futures.h(((CallbackToFutureAdapter.Completer) this.c), this.d, this.b, ((ListenableFuture) this.e));
                break;
            case 1:
                SessionReportingCoordinator.a(((SessionReportingCoordinator) this.c), ((CrashlyticsReport.Session.Event) this.d), ((EventMetadata) this.e), this.b);
                break;
            // Every kind other than 0 and 1 lands here, so an unexpected kind still reaches these
            // casts.
            default:
                ThingSmartCameraP2P.d(((ThingSmartCameraP2P) this.c), ((String) this.d), this.b, ((OperationDelegateCallBack) this.e));
                break;
        }
    }
}
