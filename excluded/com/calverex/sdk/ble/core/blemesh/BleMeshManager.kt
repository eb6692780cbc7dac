/*
 * Keeps one current mesh bean and a network id byte derived from that bean's app key. Beans come
 * in from a successful create, through BleMeshCreateListener, or from the interface update method.
 * Both routes go through updateBleMeshBean, which stores the bean and recomputes the id.
 */
package com.calverex.sdk.ble.core.blemesh

import android.text.TextUtils
import com.calverex.sdk.bluetooth.BleMeshBusiness
import com.calverex.sdk.bluetooth.ByteConvertUtil
import com.calverex.smart.android.blemesh.ble.IBleMeshManager
import com.calverex.smart.android.common.utils.AESECBUtil
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.bean.BleMeshBean

object BleMeshManager : IBleMeshManager {
    private const val TAG : String = "BleMeshManager"

    private val business: BleMeshBusiness by lazy { BleMeshBusiness() }

    /**
     * Stays 0 until an app key is processed; a later bean with no app key or a failed encryption
     * leaves the previous value in place.
     */
    var nid : Byte = 0x0

    var bleMeshBean: BleMeshBean? = null

    private fun calculateNid(appkey : String?) {
        if (appkey == null || TextUtils.isEmpty(appkey)) {
            return
        }

        try {
            // The network id is the first byte of a fixed block encrypted with the app key.
            val netIdCal : ByteArray = AESECBUtil.encrypt("net_id_calculate".toByteArray(), ByteConvertUtil.stringToBytes(appkey))
            // Only the first byte of the AES-ECB output is kept as the id.
            nid = netIdCal[0]
            L.i(TAG, "calculateNid, nid:${nid.toInt()}")
        } catch (ex : Exception) {
            ex.printStackTrace()
        }
    }

    fun updateBleMeshBean(bleMeshBeans: List<BleMeshBean?>?, isUpdateByCreate : Boolean) {
        L.i(TAG, "updateBleMeshBean, isUpdateByCreate:$isUpdateByCreate")

        if (bleMeshBeans == null || bleMeshBeans.isEmpty()) {
            L.e(TAG, "updateBleMeshBean error , the bleMeshBeans is empty")
            return
        }

        // Only the first element is used; if it is null the stored bean becomes null and nid is
        // left unchanged.
        bleMeshBean = bleMeshBeans[0]
        bleMeshBean?.let {
            L.i(TAG, "updateBleMeshBean, meshId:${it.meshId}")

            if (!TextUtils.isEmpty(it.appKey)) {
                calculateNid(it.appKey)
            }
        }
    }

    override fun createBleMesh(gid: Long, callback: IThingResultCallback<BleMeshBean>?) {
        business.createBleMesh(gid, BleMeshCreateListener(callback))
    }

    override fun getBleMeshBean(meshId: String?): BleMeshBean? {
        // A null meshId also matches a stored bean whose meshId is null.
        if (meshId == bleMeshBean?.meshId) {
            return bleMeshBean
        }

        return null
    }

    /**
     * The flag only changes the log line.
     */
    override fun updateBleMeshBean(bleMeshBeans: List<BleMeshBean?>?) {
        updateBleMeshBean(bleMeshBeans, false)
    }
}
