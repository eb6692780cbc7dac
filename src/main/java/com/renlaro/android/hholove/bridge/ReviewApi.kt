package com.renlaro.android.hholove.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.elvishew.xlog.XLog
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.renlaro.android.hholove.HHOLoveApplication
import com.renlaro.android.hholove.bridge.core.BridgeMethodCall
import com.renlaro.android.hholove.bridge.core.IHybridPlugin
import com.renlaro.android.hholove.bridge.core.IHybridResult
import io.flutter.embedding.android.FlutterFragmentActivity

/**
 * Exposes the "review" module to the Flutter bridge, showing the in-app review flow and falling
 * back to the Play Store page.
 */
@Keep
class ReviewApi : IHybridPlugin() {

    private val TAG = "ReviewApi"

    private var fragmentActivity: FragmentActivity? = null
    private var manager: ReviewManager? = null
    private var reviewInfo: ReviewInfo? = null
    override fun getModuleName(): String {
        return "review"
    }

    override fun onAttach(activity: FlutterFragmentActivity?) {
        super.onAttach(activity)
        this.fragmentActivity = activity
        // Requests a ReviewInfo early so that a later "openAppStoreReview" call can launch the
        // flow without waiting.
        prepareGooglePlay()
    }

    override fun onCall(methodCall: BridgeMethodCall, result: IHybridResult?) {
        when (methodCall.methodName) {
            "openAppStoreReview" -> {
                // If setup never created a manager, it is built here and the review opens only
                // after ReviewInfo arrives; calls with other method names are ignored. The call is
                // answered at once, as Play tells nothing of the review's outcome.
                if (manager == null) {
                    prepareGooglePlay { openSystemReview() }
                } else {
                    openSystemReview()
                }
                result?.success(null)

            }
        }
    }

    private fun openSystemReview() {
        val activity = fragmentActivity ?: run {
            Log.e(TAG, "activity == null")
            return
        }
        if (activity.isDestroyed) {
            Log.e(TAG, "activity isDestroyed")
            return
        }
        // With no ReviewInfo yet, for example because the earlier request failed, nothing is shown
        // and only an error is logged.
        reviewInfo?.let { reviewInfo ->
            val flow: Task<Void> = manager?.launchReviewFlow(activity, reviewInfo) ?: return
            flow.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The flow has finished.
                    Log.d(TAG, "openSystemReview complete")
                }
                // There was some problem, log or handle the error code.
                if (task.exception != null) {
                    // On failure the Play Store page is opened instead, so the user still gets
                    // somewhere to rate.
                    Log.e(TAG, "openSystemReview error" + task.exception)
                    // 如果错误  启动 google paly 评分
                    jumpGooglePlay(activity)
                }
            }
            return
        }
        Log.e(TAG, "reviewInfo == null")
    }


    private fun prepareGooglePlay(success: () -> Unit = {}) {
        try {
            Log.d(TAG, "prepareGooglePlay")
            val application: Context = HHOLoveApplication.getInstance()
            val context = application.applicationContext ?: application
            // The manager is built on the application context, so it does not hold a reference to
            // the activity.
            manager = ReviewManagerFactory.create(context)
            val request = manager?.requestReviewFlow()
            request?.addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    // We can get the ReviewInfo object
                    reviewInfo = request.result
                    // The callback runs only on success; on failure reviewInfo stays null.
                    success()
                } else {
                    // There was some problem, continue regardless of the result.
                    Log.e(
                        TAG,
                        "happen error ${request.exception?.message}",
                        request.exception
                    )
                }
            }
        } catch (e: Exception) {
            // Any setup exception is swallowed, which can leave manager null; onCall retries setup
            // in that case.
            e.printStackTrace()
            Log.e(TAG, "prepareGooglePlay error ${e.message}")
        }
    }


    private fun jumpGooglePlay(activity: Activity) {
        Log.e(TAG, "jumpGooglePlay")
        val intent = Intent(Intent.ACTION_VIEW)
        try {
            intent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=${Utils.getApp().packageName}")
        } catch (e: Exception) {
            Log.e(TAG, "jumpGooglePlay error" + e.message)
            XLog.i("${TAG}tradePaid not meet")
            e.printStackTrace()
        }
        Log.e(TAG, "jumpGooglePlay ${intent.data}")
        // Restricted to the Play Store package; when that app cannot handle the intent, only
        // ToastUtils.cancel() runs (utilcode's one no-argument void member), so nothing opens.
        intent.setPackage("com.android.vending")
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            ToastUtils.cancel()
        }
    }
}
