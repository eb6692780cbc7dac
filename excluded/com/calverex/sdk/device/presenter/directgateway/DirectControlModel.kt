/*
 * Decides whether a device or a gateway sub-device can be reached directly over BLE, and sends a
 * scene command to a device as transparent BLE data. Each check reads the cached device record
 * from DeviceRespBeanManager and returns false on a blank id or missing data instead of throwing.
 * publishScene wraps the scene id in JSON, puts two command bytes in front and hands the result to
 * the shared BLE manager from getBleManager.
 */
package com.calverex.sdk.device.presenter.directgateway

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.SerializerFeature
import com.calverex.sdk.device.DeviceRespBeanManager
import com.calverex.sdk.device.utils.DevUtil
import com.calverex.smart.android.ble.IThingBleManager
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.device.utils.ThingBleUtil
import com.calverex.smart.interior.device.bean.CommunicationEnum
import com.calverex.smart.sdk.ByteProcessingUtil
import com.calverex.smart.sdk.api.IResultCallback

/**
 * funtion: Direct control of gateway sub devices via BLE transparent data
 */
class DirectControlModel {
    companion object {

        const val TAG = "DirectControlModel"

        /**
         * Created on first access and reused afterwards; Kotlin's default lazy initializes under a
         * lock, so concurrent first calls share one instance.
         */
        private val thingBleManagerLazy = lazy {
            ThingBleManager.getInstance()
        }

        /**
         * A method to determine if the device is BLE First
         * @param devId devId
         */
        fun isBleFirst(devId: String?): Boolean {
            if (devId.isNullOrBlank()) {
                L.e(TAG, "devId cannot be blank")
                return false
            }

            val device = DeviceRespBeanManager.getInstance().getDeviceRespBean(devId)
            // Only the first entry of communicationModes is compared, so a device that lists BLE
            // in a later position is not treated as BLE first.
            val isSupport =
                device?.communication?.communicationModes?.getOrNull(0)?.type == CommunicationEnum.BLE.type
            L.i(TAG, "isBleFirst devId: $devId, isSupport: $isSupport")
            return isSupport
        }

        /**
         * Determine whether the ble gateway dev online or not
         *
         * @param gatewayDevId  gatewayDevId
         */
        fun isBleGatewayOnline(gatewayDevId: String?): Boolean {
            if (gatewayDevId.isNullOrBlank()) {
                L.e(TAG, "gatewayDevId devId cannot be blank")
                return false
            }

            val device = DeviceRespBeanManager.getInstance().getDeviceRespBean(gatewayDevId)
            // A gateway with no bluetoothCapability value returns false before the online and
            // capability checks run.
            val bluetoothCapability =
                device?.deviceBizPropBean?.bluetoothCapability ?: return false

            val singleBleLocalOnline = DevUtil.isSingleBleLocalOnline(gatewayDevId)
            val parseBleDeviceCapability = ThingBleUtil.parseBleDeviceCapability(
                device.deviceBizPropBean.bluetoothCapability,
                19
            )
            // Both conditions must hold: the gateway is locally online over single BLE, and
            // parseBleDeviceCapability accepts its capability value for 19.
            return singleBleLocalOnline && parseBleDeviceCapability
        }

        /**
         * Determine whether the subdevice conditions for direct control are met
         */
        fun isSubDeviceBleAvailable(subDevId: String?): Boolean {
            if (subDevId.isNullOrBlank()) {
                L.e(TAG, "devId cannot be blank")
                return false
            }

            val device = DeviceRespBeanManager.getInstance().getDeviceRespBean(subDevId)
            // A device without topology data or a parent id has no gateway to route through, so
            // direct control is ruled out.
            if (device?.deviceTopo == null || device.deviceTopo.parentDevId.isNullOrBlank()) {
                return false
            }

            val gatewayDevId = device.deviceTopo.parentDevId

            val gatewayDeviceBean = DeviceRespBeanManager.getInstance().getDeviceRespBean(gatewayDevId)
            val bluetoothCapability =
                gatewayDeviceBean?.deviceBizPropBean?.bluetoothCapability ?: return false

            // Applies the same two checks as isBleGatewayOnline to the parent gateway; the
            // sub-device's own record serves only to find that parent.
            val singleBleLocalOnline = DevUtil.isSingleBleLocalOnline(gatewayDevId)
            val parseBleDeviceCapability = ThingBleUtil.parseBleDeviceCapability(
                gatewayDeviceBean.deviceBizPropBean.bluetoothCapability,
                19
            )
            return singleBleLocalOnline && parseBleDeviceCapability

        }

        /**
         * Publish the scene
         */
        fun publishScene(devId: String?, sceneId: String?, callback: IResultCallback?) {
            L.i(TAG, "publishScene devId: $devId, sceneId: $sceneId")

            val toSendData = JSONObject()
            // Produces {"data":{"sceneId":...}}; WriteMapNullValue keeps a null sceneId in the
            // output as null rather than dropping the key.
            val innerData = JSONObject(); innerData["sceneId"] = sceneId;
            toSendData["data"] = innerData
            val toSendString: String = JSON.toJSONString(
                toSendData,
                SerializerFeature.WriteMapNullValue
            )
            /*
             * two-byte command prefix (0, 67) followed by the JSON payload
             */
            val command: ByteArray = byteArrayOf(0, 67)
            val un: ByteArray = ByteProcessingUtil.stringToByte(toSendString)
            val unr: ByteArray = ByteProcessingUtil.mergeBytes(command, un)
            // When getBleManager returns null, nothing is sent and callback is never invoked, so a
            // caller cannot count on a result arriving.
            getBleManager()?.publishTransparentData(
                32798,
                devId,
                unr, PublishSceneCallback(callback)
            )
        }

        fun getBleManager(): IThingBleManager? {
            return thingBleManagerLazy.value
        }
    }
}
