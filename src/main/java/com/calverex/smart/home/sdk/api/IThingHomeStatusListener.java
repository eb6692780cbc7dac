package com.calverex.smart.home.sdk.api;

/**
 * Changes to what a home holds.
 */
public interface IThingHomeStatusListener {
    void onDeviceAdded(String devId);

    void onDeviceRemoved(String devId);

    /**
     * Groups go by long ids, while devices and meshes go by string ids.
     */
    void onGroupAdded(long groupId);

    void onGroupRemoved(long groupId);

    void onMeshAdded(String meshId);
}
