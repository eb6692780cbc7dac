package com.renlaro.android.hholove.impl.repository

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.renlaro.android.hholove.remoteconfig.HHORemoteConfigManager

/**
 * Kind 22: the Remote Config activation listener (the same body as ListenerAdapter's onComplete
 * for the remote config, which does not build yet).
 */
class RepositoryCallback(val target: Any, val kind: Int) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        // target must be a FirebaseRemoteConfig, or the cast throws ClassCastException before the
        // flag is cleared.
        val remoteConfig = target as FirebaseRemoteConfig
        // Cleared before the outcome is checked, so a failed task also releases the flag.
        HHORemoteConfigManager.fetching = false
        if (task.isSuccessful) {
            // For activate, the Boolean tells whether fetched values were applied. The keys are
            // logged in either case.
            val changed = task.result
            val keys = remoteConfig.all.keys
            Log.d("HHORemoteConfigManager", "activate success, changed: $changed, keys: $keys")
        } else {
            val exception = task.exception
            Log.e("HHORemoteConfigManager", "activate failed: ${exception?.message}")
        }
    }
}
