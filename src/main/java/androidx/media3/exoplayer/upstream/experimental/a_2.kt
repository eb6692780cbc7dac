/*
 * Serves three unrelated callback roles from one long and one object. Each role casts the object
 * to its own type, so the values given at construction must match the role that will be invoked.
 * For sample eviction the pair is a Clock and an age limit. For logout it is an IUserProfileModel
 * and a long passed to clearLoginUser. For the remote config fetch listener it is a
 * FirebaseRemoteConfig and a start time.
 */
package androidx.media3.exoplayer.upstream.experimental

import android.util.Log
import androidx.media3.common.util.Clock
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.renlaro.android.common.login.api.IUserProfileModel
import com.renlaro.android.hholove.impl.repository.RepositoryCallback
import com.renlaro.android.hholove.impl.repository.UserProfileCacheHelper
import com.renlaro.android.hholove.remoteconfig.HHORemoteConfigManager
import com.renlaro.android.sls.module.api.SlsApi
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import java.util.Deque

/**
 * Shared callback holding a long value and an object; it serves as a sample eviction
 * function, as the source of the logout observable and as the remote config fetch listener.
 */
public class a_2 :
    SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction,
    ObservableOnSubscribe<Any>,
    OnCompleteListener<Void> {
    @JvmField
    public val a: Long

    @JvmField
    public val b: Any

    /**
     * Only this constructor fixes b's type, for the logout path, and it takes the profile first
     * and the long second.
     */
    public constructor(b: IUserProfileModel, a: Long) {
        this.b = b
        this.a = a
    }

    public constructor(a: Long, b: Any) {
        this.a = a
        this.b = b
    }

    /**
     * A fresh age-based eviction function is built on every call, with a as its limit and b cast
     * to a Clock, and the decision is delegated to it.
     */
    override fun shouldEvictSample(samples: Deque<SlidingWeightedAverageBandwidthStatistic.Sample>): Boolean {
        val clock = this.b as Clock
        return SlidingWeightedAverageBandwidthStatistic.getAgeBasedEvictionFunction(
            this.a,
            clock,
        ).shouldEvictSample(samples)
    }

    override fun subscribe(observableEmitter: ObservableEmitter<Any>) {
        val iUserProfileModel = this.b as IUserProfileModel
        SlsApi
            .get()
            .sendLog("hholove_app_on_logout", iUserProfileModel.uid, iUserProfileModel.email, null, null, null)
        // The cached login user is cleared before onNext, so subscribers receive the profile only
        // afterwards; the stream then emits exactly one item and completes.
        UserProfileCacheHelper.clearLoginUser(this.a)
        observableEmitter.onNext(iUserProfileModel)
        observableEmitter.onComplete()
    }

    override fun onComplete(task: Task<Void>) {
        val startTime = this.a
        val firebaseRemoteConfig: FirebaseRemoteConfig = this.b as FirebaseRemoteConfig
        // a must be a System.currentTimeMillis() start time; a start of 1000 with now at 1250 logs
        // a duration of 250ms.
        val duration = System.currentTimeMillis() - startTime
        if (task.isSuccessful()) {
            Log.d(
                "HHORemoteConfigManager",
                "fetchAndActive fetch success, duration: ${duration}ms",
            )
            firebaseRemoteConfig.activate().addOnCompleteListener(RepositoryCallback(firebaseRemoteConfig, 22))
        } else {
            // Only the failure branch resets the fetching flag; the success branch leaves it
            // unchanged here.
            HHORemoteConfigManager.fetching = false
            Log.e(
                "HHORemoteConfigManager",
                "fetch failed: ${task.getException()?.message}, duration: ${duration}ms",
            )
        }
    }
}
