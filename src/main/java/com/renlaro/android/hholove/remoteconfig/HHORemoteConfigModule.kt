/*
 * Starts Remote Config fetching for the process and keeps it refreshed: initialize builds one
 * module under double-checked locking and runs setup once. setup fetches right away and again each
 * time the process comes to the foreground. On a first launch after installation, marked by a
 * SharedPreferences flag that defaults to true, it also registers a network callback that fetches
 * when a validated internet connection first appears. That callback then unregisters itself and
 * writes the flag false, so later launches skip this step. Overlapping fetch calls are turned away
 * by HHORemoteConfigManager's fetching flag.
 */
package com.renlaro.android.hholove.remoteconfig

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.renlaro.android.hholove.HHOLoveApplication

class HHORemoteConfigModule private constructor(private val application: HHOLoveApplication) {

    private val preferences: SharedPreferences =
        application.getSharedPreferences("hho_remote_config", Context.MODE_PRIVATE)

    /**
     * Makes onNetworkAvailable act only on its first call, since onAvailable and
     * onCapabilitiesChanged can both fire for one connection.
     */
    private var fetchTriggered = false
    /**
     * Held so the callback can be unregistered after the first fetch; a non-null value also means
     * registration already happened.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    companion object {
        @Volatile
        private var instance: HHORemoteConfigModule? = null

        @JvmStatic
        fun initialize(application: HHOLoveApplication) {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = HHORemoteConfigModule(application)
                        instance?.let { setup(it) }
                    }
                }
            }
        }

        @JvmStatic
        fun onNetworkAvailable(module: HHORemoteConfigModule) {
            if (!module.fetchTriggered) {
                Log.d("HHORemoteConfigModule", "网络连接可用，拉取远程配置")
                HHORemoteConfigManager.fetchAndActivate()
                module.fetchTriggered = true

                Log.d("HHORemoteConfigModule", "取消网络监听")
                // If unregistering throws, the error is logged and networkCallback stays set.
                module.networkCallback?.let { callback ->
                    val connectivityManager =
                        module.application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    try {
                        connectivityManager?.unregisterNetworkCallback(callback)
                        module.networkCallback = null
                        Log.d("HHORemoteConfigModule", "网络监听取消成功")
                    } catch (e: Exception) {
                        Log.e("HHORemoteConfigModule", "取消网络监听失败", e)
                    }
                }
                // Written only after the network-triggered fetch, so if the process ends before
                // any validated network appears, the next launch registers the callback again.
                module.preferences.edit().putBoolean("first_launch_after_installation", false).apply()
            }
        }

        @JvmStatic
        private fun setup(module: HHORemoteConfigModule) {
            Log.d("HHORemoteConfigModule", "HHORemoteConfigModule setup")

            // ProcessLifecycleOwner delivers onStart when the app's first activity becomes visible
            // and on each return to the foreground, so a fetch follows every backgrounding.
            ProcessLifecycleOwner.get().lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    Log.d("HHORemoteConfigModule", "applicationWillEnterForeground")
                    HHORemoteConfigManager.fetchAndActivate()
                }
            })

            Log.d("HHORemoteConfigModule", "applicationDidFinishLaunching")
            val isFirstLaunchAfterInstallation = module.preferences.getBoolean("first_launch_after_installation", true)
            if (isFirstLaunchAfterInstallation) {
                Log.d("HHORemoteConfigModule", "首次安装启动，注册网络监听")
                if (module.networkCallback != null) {
                    Log.d("HHORemoteConfigModule", "网络监听已注册，跳过")
                } else {
                    val connectivityManager = module.application.getSystemService(Context.CONNECTIVITY_SERVICE)
                    if (connectivityManager !is ConnectivityManager) {
                        Log.e("HHORemoteConfigModule", "无法获取ConnectivityManager")
                    } else {
                        module.networkCallback = object : ConnectivityManager.NetworkCallback() {
                            override fun onAvailable(network: Network) {
                                Log.d("HHORemoteConfigModule", "网络状态变化：已连接")
                                onNetworkAvailable(module)
                            }

                            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                                val hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                val isValidated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

                                // Both capabilities must be present; a network with internet that
                                // has not passed validation does not trigger a fetch.
                                val isConnected = hasInternet &&
                                        isValidated

                                if (isConnected) {
                                    Log.d("HHORemoteConfigModule", "网络状态变化：有效的互联网连接")
                                    onNetworkAvailable(module)
                                }
                            }
                        }

                        // Limits callbacks to networks offering internet and validated, matching
                        // the check in onCapabilitiesChanged.
                        val request = NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                            .build()

                        // Non-null here because it was assigned just above.
                        connectivityManager.registerNetworkCallback(request, module.networkCallback!!)
                        Log.d("HHORemoteConfigModule", "网络监听注册成功（NetworkCallback）")
                    }
                }
            }

            // This fetch runs on every launch; on a first launch the network callback adds a
            // second attempt once a validated connection exists.
            HHORemoteConfigManager.fetchAndActivate()
        }
    }
}
