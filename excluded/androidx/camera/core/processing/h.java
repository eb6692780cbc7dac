/*
 * Runs one parameterless static action chosen by the kind code a, so a single Runnable type can
 * schedule any of five actions without holding any other state.
 */
package androidx.camera.core.processing;

import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.calverex.sdk.device.analysis.ConnectStatusManager$pdqppqb;

public final class h implements Runnable {
    // Selects which of the static calls run() makes.
    public final int a;

    public h(int kind) {
        this.a = kind;
    }

    @Override
    public void run() {
        // Nothing but a is read, so instances of the same kind behave the same way.
        switch(this.a) {
            case 0:
                DefaultSurfaceProcessor.j();
                break;
            case 1:
                DualSurfaceProcessor.b();
                break;
            case 2:
                {
                    // Only reads the receiver's static field; nothing else is done.
                    int ignored = AlarmManagerSchedulerBroadcastReceiver.a;
                    break;
                }
            case 3:
                CrashlyticsWorker.c();
                break;
            // Every kind outside 0 to 3 lands here, negative values included.
            default:
                ConnectStatusManager$pdqppqb.bdpdqbp();
                break;
        }
    }
}
