/*
 * Forwards callbacks from many interfaces to a single wrapped target, usually by passing the
 * target to a static helper and sometimes by calling one of its methods. Where one interface
 * method serves more than one target type, kind picks the branch. Only onSuccess, onResult(Any),
 * bdpdqbp(List, Boolean) and onComplete read kind, and all other callbacks ignore it. The target
 * is cast again on each call, so a target of the wrong type fails with ClassCastException when the
 * callback fires, not when the adapter is built. A few callbacks do their own work: setting camera
 * zoom, matching views against classes, caching a user profile and logging remote-config
 * activation.
 */
package com.renlaro.android.hholove.impl.repository

import android.graphics.Bitmap
import android.net.Network
import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions
import com.renlaro.android.common.login.api.IUserProfileModel
import com.renlaro.android.hholove.impl.model.UserProfileExtras
import com.renlaro.android.hholove.impl.request.HttpUserModel
import com.renlaro.android.hholove.remoteconfig.HHORemoteConfigManager
import com.calverex.drawee.view.DecryptImageView
import com.calverex.sdk.ble.core.manager.qddqppb
import com.calverex.sdk.ble.core.protocol.api.OnBleDpsReceiveListener
import com.calverex.sdk.ble.core.protocol.entity.BleDps
import com.calverex.sdk.bluetooth.ppbpqqq
import com.calverex.sdk.bluetooth.ppqdbpp
import com.calverex.sdk.bluetooth.pqpbpqp
import com.calverex.sdk.bluetooth.pqqqddq
import com.calverex.sdk.bluetooth.qqpqqpd
import com.calverex.sdk.device.bddbqbq
import com.calverex.sdk.device.bdqbdpp
import com.calverex.sdk.device.filetrans.FileTransfer
import com.calverex.sdk.device.qqbddbq
import com.calverex.smart.android.common.connecthelper.WiFiBroadcastReceiver
import com.calverex.smart.android.common.connecthelper.WifiConnectHelper
import com.calverex.smart.android.common.scanhelper.IWifiScanResult
import com.calverex.smart.android.common.scanhelper.SmartWifiScanManager
import com.calverex.smart.android.common.scanhelper.WifiScanManager
import com.calverex.smart.android.device.ThingNetworkBinder
import com.calverex.smart.android.device.callback.SendUdpCallback
import com.calverex.smart.android.hardware.service.DevTransferService
import com.calverex.smart.asynclib.rx.Observer
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OnCameraGestureListener
import com.calverex.smart.camera.ipccamerasdk.monitor.MonitorClickCallback
import com.calverex.smart.camera.middleware.utils.EncryptImageUtil
import com.calverex.smart.device.bean.ThingDevUpgradeStatusBean
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.api.IDevOTAListener
import dev.steenbakker.mobile_scanner.MobileScannerHandler
import dev.steenbakker.mobile_scanner.ZoomWhenStopped
import dev.steenbakker.mobile_scanner.a_2
import dev.steenbakker.mobile_scanner.f
import io.flutter.embedding.android.KeyChannelResponder
import io.flutter.embedding.android.KeyboardManager
import io.flutter.embedding.engine.systemchannels.KeyEventChannel
import io.flutter.util.ViewUtils
import io.reactivex.rxjava3.functions.Consumer
import okhttp3.Call
import okhttp3.EventListener

/**
 * One adapter for many callback interfaces: [target] is the wrapped object,
 * [kind] picks the branch where one callback serves several targets.
 */
class ListenerAdapter(val target: Any, val kind: Int) :
    pqqqddq,
    pqpbpqp.pdqppqb,
    bddbqbq.pdqppqb,
    SendUdpCallback,
    IDevOTAListener,
    ppbpqqq.bqqppqq,
    OnBleDpsReceiveListener,
    WiFiBroadcastReceiver.INetConnectResultCallback,
    IWifiScanResult,
    ThingNetworkBinder.INetworkProvider,
    MonitorClickCallback,
    Observer,
    OnSuccessListener<Any>,
    OnCompleteListener<Any>,
    ZoomSuggestionOptions.ZoomCallback,
    KeyEventChannel.EventResponseHandler,
    ViewUtils.ViewVisitor,
    Consumer<Any>,
    EventListener.Factory {
    /**
     * Hands the framework's handled flag, together with the target cast to the key-event callback
     * type, to KeyChannelResponder.a.
     */
    override fun onFrameworkResponse(z: Boolean) {
        return KeyChannelResponder.a(target as KeyboardManager.Responder.OnKeyEventHandledCallback, z)
    }

    override fun create(call: Call): EventListener {
        return EventListener.a(target as EventListener, call)
    }

    override fun bdpdqbp() {
        return ppbpqqq.a(target as ppbpqqq)
    }

    override fun onResult(l: Long, i: Int) {
        return FileTransfer.bdpdqbp(target as IThingResultCallback<*>, l, i)
    }

    override fun onDpsUpload(dps: BleDps) {
        return ppqdbpp.a(target as ppqdbpp, dps)
    }

    /**
     * Returns true once a zoom ratio has been requested. It returns false when the scanner has no
     * camera, because the missing camera is thrown as ZoomWhenStopped and caught here. A null k
     * fails the !! with NullPointerException, which is not caught. A null cameraControl skips the
     * call but still returns true.
     */
    override fun setZoom(f: Float): Boolean {
        val handler = target as MobileScannerHandler
        try {
            val scanner = handler.k!!
            val camera = scanner.h ?: throw ZoomWhenStopped()
            camera.cameraControl?.setZoomRatio(f)
            return true
        } catch (stopped: ZoomWhenStopped) {
            return false
        }
    }

    override fun bdpdqbp(z: Boolean) {
        return qddqppb.a(target as qddqppb, z)
    }

    override fun firmwareUpgradeStatus(bean: ThingDevUpgradeStatusBean) {
        return qqbddbq.a(target as qqbddbq, bean)
    }

    override fun getNetworkByHandle(handle: Long): Network? {
        return DevTransferService.a(target as DevTransferService, handle)
    }

    override fun onConnectSuccess(network: Network) {
        return WifiConnectHelper.a(target as WifiConnectHelper, network)
    }

    /**
     * Kind 15 sends the result to an f target, and any other kind sends it to an a_2 target.
     */
    override fun onSuccess(result: Any?) {
        if (this.kind == 15) {
            return (target as f).invoke(result)
        }
        return (target as a_2).invoke(result)
    }

    /**
     * Kind 10 goes to SmartWifiScanManager.a and every other kind goes to WifiScanManager.b. In
     * both cases obj must be a List, or the cast throws.
     */
    override fun onResult(obj: Any) {
        if (this.kind == 10) {
            return SmartWifiScanManager.a(target as SmartWifiScanManager, obj as List<*>)
        }
        return WifiScanManager.b(
            target as WifiScanManager,
            obj as List<*>,
        )
    }

    override fun onClick() {
        return (target as OnCameraGestureListener).onActionUp()
    }

    /**
     * The pushed value must be a Bitmap and the target a DecryptImageView, or the casts throw.
     */
    override fun push(t: Any) {
        return EncryptImageUtil.a(target as DecryptImageView, t as Bitmap)
    }

    /**
     * Kind 4 goes to the outer qqpqqpd helper, and any other kind goes to its nested pppbppp
     * helper with the same list and flag.
     */
    override fun bdpdqbp(list: List<Map<String, String>>, z: Boolean) {
        if (this.kind == 4) {
            return qqpqqpd.a(target as qqpqqpd, list, z)
        }
        return qqpqqpd.pppbppp.a(
            target as qqpqqpd.pppbppp,
            list,
            z,
        )
    }

    override fun bdpdqbp(i: Int, moduleName: String, dps: JSONObject, isCache: Boolean) {
        return (target as bdqbdpp).bppdpdq(i, moduleName, dps, isCache)
    }

    /**
     * Target must be an array of classes. Returns true at the first class the view is an instance
     * of, subclasses included. An empty array gives false.
     */
    override fun run(view: View): Boolean {
        val types = target as Array<Class<*>>
        for (i in types.indices) {
            if (types[i].isInstance(view)) {
                return true
            }
        }
        return false
    }

    /**
     * The pushed value t is not used; the profile comes from target. Target must implement both
     * IUserProfileModel and UserProfileExtras, or the second cast throws partway through.
     */
    override fun accept(t: Any) {
        val profile = target as IUserProfileModel
        val model = HttpUserModel()
        model.userId = profile.getUid().toLong()
        model.token = profile.getToken()
        model.zone = profile.getZone().toInt()
        model.mobile = profile.getMobile()
        model.userCode = profile.getUserCode()
        model.outerPassword = profile.getOuterPassword()
        val extras = profile as UserProfileExtras
        model.nick = extras.getNick()
        model.nickName = extras.getNickName()
        model.accountId = extras.getAccountId()
        // Copies accountId, so this must stay after accountId is assigned; moved earlier, it would
        // copy the unset value.
        model.nickname = model.accountId
        UserProfileCacheHelper.saveProfile(UserProfileCacheHelper.fromHttpModel(model))
    }

    /**
     * Kind 17 closes the barcode scanner whatever the task's outcome.
     */
    override fun onComplete(task: Task<Any>) {
        if (this.kind == 17) {
            val scanner = target as BarcodeScanner
            scanner.close()
            return
        }
        val remoteConfig = target as FirebaseRemoteConfig
        // Cleared before the outcome is checked, so the flag is reset on failure as well as on
        // success.
        HHORemoteConfigManager.fetching = false
        if (task.isSuccessful) {
            // Task.result is logged as the changed flag, and the keys are every key currently
            // known to the remote config.
            val changed = task.result
            val keys = remoteConfig.all.keys
            Log.d("HHORemoteConfigManager", "activate success, changed: $changed, keys: $keys")
        } else {
            val exception = task.exception
            Log.e("HHORemoteConfigManager", "activate failed: ${exception?.message}")
        }
    }
}
