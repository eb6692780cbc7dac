/*
 * Manages a BLE mesh device group by pairing each device-side group operation, sent through the
 * mesh controller under the group's local id, with the matching step in the base group class.
 * Adding a device first counts the groups the device already belongs to and then sends the add
 * operation. Only after the device accepts, or reports the group as already present, does it call
 * the base add. When the device's group table is full, it writes a merged group list with the
 * override operation instead. Removing a device sends the remove operation with retries and then
 * runs the base remove whether or not the device succeeded; the plugins, mesh controller and group
 * cache are looked up lazily on first use.
 */
package com.calverex.sdk.device.group

import android.text.TextUtils
import com.calverex.sdk.ble.core.blemesh.BleMeshLogger
import com.calverex.sdk.core.PluginManager
import com.calverex.sdk.device.BaseDeviceGroup
import com.calverex.sdk.device.DeviceGroupCache
import com.calverex.smart.android.blemesh.ble.IBleMeshController
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.interior.api.IThingBlePlugin
import com.calverex.smart.interior.api.IThingGroupPlugin
import com.calverex.smart.interior.device.IThingGroupCache
import com.calverex.smart.sdk.api.IResultCallback
import com.calverex.smart.sdk.bean.DeviceBean
import com.calverex.smart.sdk.bean.GroupBean
import com.calverex.smart.sdk.enums.ThingDevicePublishModeEnum

class ThingBleGroup constructor(groupId: Long) : BaseDeviceGroup(groupId) {
    var operationCount: Int = 0
    private val tag = "thingble_BleGroupController"
    /**
     * Resolved on first access. getGroupIdsByDevId reads its group list from here, while the
     * device lists of each group come from the group plugin's cache instead.
     */
    private val groupCache: Lazy<IThingGroupCache> = lazy { DeviceGroupCache.getInstance() }
    private val blePlugin: Lazy<IThingBlePlugin?> =
        lazy { PluginManager.service(IThingBlePlugin::class.java) }
    /**
     * Depends on blePlugin, so the plugin is resolved first. When no BLE plugin service is
     * registered this stays null, and every groupOpt or multicastDps call below is skipped by the
     * null-checked call.
     */
    private val bleMeshController: Lazy<IBleMeshController?> =
        lazy { getBlePlugin()?.bleMeshControlManager }

    private val maxDeviceCount = 100
    private val groupPlugin: Lazy<IThingGroupPlugin?> =
        lazy { PluginManager.service(IThingGroupPlugin::class.java) }

    override fun onDestroy() {
        // no-op
    }

    override fun addDevice(devId: String?, callback: IResultCallback?) {
        // Two retries means up to three device-side attempts before an error is reported, except
        // for the device codes handled without retrying.
        addDeviceWithRetry(devId, callback, 2)
    }

    /**
     * Resolves a local id to the group bean held by the group plugin's cache and fills in its
     * device list. It returns null for an empty id, an empty cache or no match.
     */
    private fun findGroupByLocalId(localId: String?): GroupBean? {
        if (TextUtils.isEmpty(localId)) return null
        val groupList = getGroupPlugin()?.groupCacheInstance?.groupList
        if (groupList.isNullOrEmpty()) return null
        for (groupBean in groupList) {
            // If the plugin service lookup yields null here, the loop keeps scanning instead of
            // returning, so a matching group then ends as null.
            if (localId != null && localId == groupBean.localId) {
                PluginManager.service(IThingGroupPlugin::class.java)?.let {
                    return groupBean.attachDevices(it.groupCacheInstance.getDeviceBeanList(groupBean.id))
                }
            }
        }
        return null
    }

    /**
     * Overwrites deviceBeans and devIds only when the list has at least one entry; a null or empty
     * list leaves the bean's existing fields untouched. The receiver itself is returned, so the
     * result is never null.
     */
    private fun GroupBean.attachDevices(deviceBeans: List<DeviceBean>?): GroupBean? {
        this.run {
            deviceBeans?.takeIf { it.isNotEmpty() }?.let { devices ->
                this.deviceBeans = devices
                this.devIds = devices.map {
                    it.devId
                }
            }
        }
        return this
    }

    override fun dismissGroup(callback: IResultCallback?) {
        L.i(tag, "[dismissGroup] groupId:$groupId")
        // The base dismissal runs first and receives the caller's callback. The per-device
        // removals that follow only log their results, so their failures never reach the caller.
        super.dismissGroup(callback)
        val deviceBeans = getGroupCache().getDeviceBeanList(groupId)
        // With no cached device list, nothing is sent to the devices.
        if (deviceBeans == null) return
        // Each device gets its own remove request carrying only this group's local id, and a
        // failure on one device does not stop the loop.
        for (i in 0 until deviceBeans.size) {
            bleMeshController.value?.groupOpt(deviceBeans[i]?.devId,
                ArrayList<String?>().apply {
                    add(getGroupLocalId())
                },
                // 从设备上删除组
                4098,
                object : IResultCallback {
                    override fun onError(code: String?, error: String?) {
                        BleMeshLogger.logError(
                            "[dismissGroup], " + "onError code:",
                            code,
                            ", error:",
                            error,
                            tag
                        )
                    }

                    override fun onSuccess() {
                        L.i(tag, "[dismissGroup], onSuccess")
                    }
                })
        }
    }

    private fun getGroupCache() = groupCache.value
    private fun getBlePlugin() = blePlugin.value
    private fun getBleMeshController() = bleMeshController.value
    /**
     * Every device operation below targets the group by this local id, taken from the group bean
     * rather than from the numeric groupId.
     */
    private fun getGroupLocalId() = groupBean?.localId

    private fun getGroupPlugin() = groupPlugin.value

    override fun publishDps(
        dps: String?,
        publishModeEnum: ThingDevicePublishModeEnum?,
        callback: IResultCallback?
    ) {
        L.i(tag, "[publishDps] dps:$dps")
        // Sends one multicast addressed to the group's local id rather than a write per device.
        // DpsPublishCallback receives the group and the dps string along with the caller's
        // callback.
        getBleMeshController()?.multicastDps(
            groupBean?.localId,
            dps,
            DpsPublishCallback(
                callback,
                this,
                dps
            )
        )
    }

    /**
     * 获取包含该设备的所有组的localId
     *
     * @param devId 设备id
     * @return 组的localId列表，devId为空或没有组时返回null
     */
    private fun getGroupIdsByDevId(devId: String?): ArrayList<String?>? {
        if (TextUtils.isEmpty(devId)) return null
        // 遍历所有组
        val groupList = getGroupCache().groupList
        if (groupList.isNullOrEmpty()) return null
        // When the cache holds groups, the result is a list that is empty if no group contains the
        // device. Each group contributes its local id at most once because of the break. For
        // example, a device in groups A and B out of three cached groups yields [A, B].
        return ArrayList<String?>().apply {
            for (i in 0 until groupList.size!!) {
                val tempDevBean = groupList[i]
                // Membership is read through findGroupByLocalId, so device lists come from the
                // group plugin's cache even though this group list came from DeviceGroupCache.
                val findGroupByLocalId = findGroupByLocalId(tempDevBean?.localId)
                // 是否有设备
                val devices = findGroupByLocalId?.deviceBeans
                if (findGroupByLocalId == null || devices == null || devices.isEmpty()) {
                    continue
                }
                val deviceBeansSize = devices.size
                for (index in 0 until deviceBeansSize) {
                    val deviceBean = devices[index]
                    if (TextUtils.equals(devId, deviceBean?.devId)) {
                        if (!TextUtils.isEmpty(findGroupByLocalId.localId)) {
                            add(findGroupByLocalId.localId)
                        }
                        break
                    }
                }
            }
        }
    }

    override fun publishDpCodes(dpCodeMap: MutableMap<String, Any>?, callback: IResultCallback?) {

    }

    override fun publishDps(dps: String?, callback: IResultCallback?) {
        // Defaults to the local publish mode.
        publishDps(dps, ThingDevicePublishModeEnum.ThingDevicePublishModeLocal, callback)
    }

    override fun removeDevice(devId: String?, callback: IResultCallback?) {
        // Uses the same two-retry budget as adding.
        removeDeviceWithRetry(devId, callback, 2)
    }

    override fun updateDeviceList(devIds: List<String>?, callback: IResultCallback?) {

    }

    /**
     * Sends the remove operation for this group to the device. Whether it succeeds, or fails after
     * the last retry, the base removeDevice still runs, so the device-side outcome never blocks
     * the base removal.
     */
    private fun removeDeviceWithRetry(devId: String?, callback: IResultCallback?, retryCnt: Int) {
        getBleMeshController()?.groupOpt(devId, ArrayList<String?>().apply {
            add(getGroupLocalId())
        }, 4098, object : IResultCallback {
            override fun onError(code: String?, error: String?) {
                L.i(tag, "[removeDevice], devId:$devId,code:$code,error:$error")
                if (retryCnt > 0) {
                    L.i(
                        tag,
                        "[removeDevice], devId:$devId," + " failed, retry retryCnt:$retryCnt"
                    )
                    // Each retry sends the same request again with one fewer attempt left; with
                    // retryCnt 2 the device is tried at most three times.
                    removeDeviceWithRetry(devId, callback, retryCnt - 1)
                } else {
                    L.i(tag, "[removeDevice], devId:$devId," + " failed, not retry, code:$code")
                    // The device error is only logged here. The base step's result, passed through
                    // RemoveDeviceCloudCallback, is what reaches the caller.
                    super@ThingBleGroup.removeDevice(
                        devId,
                        RemoveDeviceCloudCallback(this@ThingBleGroup, devId, callback)
                    )
                }
            }

            override fun onSuccess() {
                L.i(tag, "[removeDevice], devId:$devId succeed.")
                super@ThingBleGroup.removeDevice(
                    devId, RemoveDeviceCloudCallback(
                        group = this@ThingBleGroup,
                        devId = devId,
                        callback = callback
                    )
                )
            }
        })
    }

    /**
     * 设备上的组已满时，用合并后的组列表覆盖设备上的组信息
     *
     * @param devId 设备id
     * @param nodeIdList 组的id list
     * @param callback 操作结果回调
     */
    private fun overrideGroup(
        devId: String?,
        nodeIdList: MutableList<String?>?,
        callback: IResultCallback?
    ) {
        // A missing list or a blank device id fails with code "-1" before anything is sent.
        if (nodeIdList.isNullOrEmpty() || TextUtils.isEmpty(devId)) {
            callback?.onError("-1", "-1")
            return
        }
        L.i(
            tag,
            "[overrideGroup] devId:$devId , device's groups is full, now merge and override, " + "nodeIds: $nodeIdList"
        )
        val bleMeshController = getBleMeshController()
        // The override replaces the device's group table with exactly the ids in nodeIdList, so
        // the list has to hold both the groups to keep and the new one.
        bleMeshController?.groupOpt(
            devId,
            nodeIdList,
            // 覆盖设备上的组信息
            4099,
            callback
        )
    }

    /**
     * 发送添加组信息到设备后，添加组信息到云端
     *
     * @param devId 设备id
     * @param callback 操作回调
     */
    private fun addDeviceWithRetry(
        devId: String?,
        callback: IResultCallback?,
        retryCnt: Int
    ) {
        L.i(tag, "[addDevice] devId:$devId")
        // Recomputed on every retry, since addDeviceWithRetry calls itself.
        val groupBeansByDevId = getGroupIdsByDevId(devId)
        L.d(
            tag,
            "[addDevice] groupBeansByDevId's size:${groupBeansByDevId?.size}"
        )
        //判断当前设备是否存在多个组且超过最大设备管理上限
        if (!groupBeansByDevId.isNullOrEmpty() && groupBeansByDevId.size >= 32) {
            callback?.onError(
                "229",
                "BLE_MESH_GROUP_OPERATION_LIST_LIMIT"
            )
        } else {
            // 发送组信息到设备
            L.i(
                tag,
                "[addDevice], devId:" + "$devId and groupBeansByDevId is not full"
            )
            val bleMeshController = getBleMeshController()
            val groupId = getGroupLocalId()
            bleMeshController?.groupOpt(
                devId,
                ArrayList<String?>().apply {
                    add(groupId)
                },
                // 添加组到设备
                4097,
                object : IResultCallback {
                    override fun onError(code: String?, error: String?) {
                        if (TextUtils.equals("5", code)) {
                            L.i(
                                tag,
                                "[addDevice], devId:$devId , device's groups is full, now merge and override"
                            )
                            // The current group's id is appended to the device's existing group
                            // ids to form the merged list, so a device already in three groups
                            // gets four ids written. If the device was in no cached group this
                            // list is null, and overrideGroup reports "-1" to the caller.
                            groupBeansByDevId?.add(getGroupLocalId())
                            // Return straight after the override. No retry happens; once the
                            // override succeeds, the same cloud step as a real success runs.
                            val deviceCallback = this
                            overrideGroup(devId, groupBeansByDevId, object : IResultCallback {
                                override fun onError(code: String?, error: String?) {
                                    callback?.onError(code, error)
                                }

                                override fun onSuccess() {
                                    deviceCallback.onSuccess()
                                }
                            })
                            return
                        }
                        if (TextUtils.equals(
                                "4",
                                code
                            )
                        ) {
                            L.w(
                                tag,
                                "[addDevice], devId:$devId , device's groups is already exits, we think it is success"
                            )
                            // Code "4" is treated as success, so the base add still runs and links
                            // the device to the group.
                            this.onSuccess()
                        } else {
                            if (retryCnt > 0) {
                                L.i(
                                    tag,
                                    "[addDevice], devId:$devId , failed, retry retryCnt:$retryCnt"
                                )
                                // The retry starts over from the group count check. The return
                                // keeps the failure mapping below from also reporting an error for
                                // this attempt.
                                addDeviceWithRetry(devId, callback, retryCnt - 1)
                                return
                            }
                            // 设备添加组信息失败
                            if (TextUtils.equals(
                                    "2",
                                    code
                                )
                            ) {
                                // Once retries run out, device codes "2" and "3" map to 227 and
                                // 228, and any other code reaching this point maps to 226.
                                callback?.onError(
                                    "227",
                                    "BLE_MESH_GROUP_OPERATION_LEN_WRONG"
                                )
                            } else if (TextUtils.equals(
                                    "3",
                                    code
                                )
                            ) {
                                callback?.onError(
                                    "228",
                                    "BLE_MESH_GROUP_OPERATION_ADDR_ILLEGAL"
                                )
                            } else if (TextUtils.equals(
                                    "5",
                                    code
                                )
                            ) {
                                callback?.onError(
                                    "229",
                                    "BLE_MESH_GROUP_OPERATION_LIST_LIMIT"
                                )
                            } else {
                                callback?.onError(
                                    "226",
                                    "BLE_MESH_GROUP_OPERATION_FAIL"
                                )
                            }
                        }
                    } //onError

                    override fun onSuccess() {
                        // Reached after a direct device success, after code "4" and after a
                        // successful override. In each case the base add's outcome is what the
                        // caller finally sees.
                        L.i(tag, "[addDevice] add to device success, now add to cloud")
                        // 添加设备到云端
                        super@ThingBleGroup.addDevice(devId, object : IResultCallback {
                            override fun onError(code: String?, error: String?) {
                                L.i(
                                    tag,
                                    "[addDevice] onError devId:$devId, code:$code, error:$error"
                                )
                                callback?.onError(code, error)
                            }

                            override fun onSuccess() {
                                L.i(tag, "[addDevice] onSuccess devId:$devId")
                                callback?.onSuccess()
                            }
                        })
                    } //onSuccess
                }) //groupOpt
        } // if
    }

    /**
     * Forwards the base removal result to the caller and logs it under the owning group's tag; the
     * group reference is used only for that tag.
     */
    private class RemoveDeviceCloudCallback(
        private val group: ThingBleGroup,
        private val devId: String?,
        private val callback: IResultCallback?
    ) : IResultCallback {
        override fun onError(code: String?, error: String?) {
            L.i(
                group.tag,
                "[removeDevice] onError devId:$devId, code:$code, error:$error"
            )
            callback?.onError(code, error)
        }

        override fun onSuccess() {
            L.i(group.tag, "[removeDevice] onSuccess devId:$devId")
            callback?.onSuccess()
        }
    }
}
