/*
 * Builds room requests for listing, adding, renaming, dismissing and reordering rooms, changing
 * room backgrounds, signing room image uploads and fetching a room's device data. Each method
 * creates one parameter object with its action name and version, fills the post fields, and hands
 * it to the inherited asyncRequest or asyncArrayList with the expected result class and the
 * caller's listener. Apart from constant action names, the class holds no fields, so calls do not
 * depend on one another on the client.
 */
package com.calverex.sdk.home;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.bluetooth.ApiParamsFactory;
import com.calverex.sdk.home.bean.RoomResponseBean;
import com.calverex.sdk.home.bean.StorageSignV3;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.home.sdk.bean.RoomInfoBean;

import java.util.ArrayList;
import java.util.List;

public class RoomBusiness extends Business {

    public static final String ROOM_LIST = "thing.m.room.list";

    public static final String ROOM_ADD = "thing.m.room.add";

    public static final String ROOM_UPDATE = "thing.m.room.update";

    public static final String ROOM_DISMISS = "thing.m.room.dismiss";

    public static final String LEGACY_ROOM_DATA_LIST = "m.life.app.room.data.list";
    public static final String ROOM_SORT = "thing.m.room.sort";

    public void getRoomList(long gid, ResultListener<ArrayList<RoomResponseBean>> resultListener){
        // Rooms of the home given by gid come back as an ArrayList of RoomResponseBean.
        ApiParams apiParams = new ApiParams(ROOM_LIST, "3.0");
        apiParams.putPostData("gid", gid);
        asyncArrayList(apiParams, RoomResponseBean.class, resultListener);
    }

    public void updateRoomName(long roomId, String name, ResultListener<Boolean> resultListener){
        // Rename posts roomId and name, with no emptiness check on name.
        ApiParams apiParams = new ApiParams(ROOM_UPDATE, "1.0");
        apiParams.putPostData("roomId", roomId);
        apiParams.putPostData("name", name);
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    public void addRoom(RoomBean wrapperBean, long groupId, ResultListener<RoomResponseBean> resultListener){
        ApiParams apiParams = new ApiParams(ROOM_ADD, "2.0");
        apiParams.putPostData("name", wrapperBean.getName());
        // background is skipped only when null. An empty string is still posted.
        if (wrapperBean.getBackground() != null){
            apiParams.putPostData("background", wrapperBean.getBackground());
        }
        apiParams.putPostData("gid", groupId);
        asyncRequest(apiParams, RoomResponseBean.class, resultListener);
    }

    public void dismissRoom(long roomId, ResultListener<Boolean> resultListener){
        // Only roomId is posted. The listener receives a Boolean.
        ApiParams apiParams = new ApiParams(ROOM_DISMISS, "2.0");
        apiParams.putPostData("roomId", roomId);
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * 房间排序<br>
     * 1.0<br>
     * @param roomIds
     * @param resultListener
     */
    public void sortRooms(List<Long> roomIds, ResultListener<ArrayList<RoomResponseBean>> resultListener){
        // The list order is the requested room order. fastjson turns [3, 1, 2] into the string
        // "[3,1,2]", posted as ids, and the listener receives the rooms as an ArrayList.
        ThingApiParams apiParams = ApiParamsFactory.createParamsWithPostData(ROOM_SORT, "1.0", "ids", JSON.toJSON(roomIds).toString());
        asyncArrayList(apiParams, RoomResponseBean.class, resultListener);
    }

    /**
     * 房间图片上传签名<br>
     * 3.0<br>
     * @param uploadFileName
     * @param resultListener
     */
    public void getRoomImageUploadSign(String uploadFileName, ResultListener<StorageSignV3> resultListener){
        // Same fields as the member avatar signing request, except this uses version 3.0, biz
        // "room" and a StorageSignV3 result. The action string is written inline rather than taken
        // from a constant.
        ThingApiParams apiParams = ApiParamsFactory.createSessionParamsWithPostData("thing.m.storage.upload.sign", "3.0", "uploadFileName", uploadFileName, true);
        apiParams.putPostData("type", "image");
        apiParams.putPostData("method", "PUT");
        apiParams.putPostData("biz", "room");
        asyncRequest(apiParams, StorageSignV3.class, resultListener);
    }

    /**
     * 房间背景更新<br>
     * 1.0<br>
     * @param roomId
     * @param uri
     * @param resultListener
     */
    public void updateRoomBackground(long roomId, String uri, ResultListener<String> resultListener){
        ThingApiParams apiParams = ApiParamsFactory.createParams("thing.m.room.background.update", "1.0", true);
        apiParams.putPostData("roomId", roomId);
        // uri is posted as the new background value. The listener receives a String result.
        apiParams.putPostData("background", uri);
        asyncRequest(apiParams, String.class, resultListener);
    }


    /**
     * 获取房间内设备信息<br>
     * @param gid 组id<br>
     * @param roomId 房间id<br>
     * @param resultListener
     */
    public void getRoomDataInfo(long gid, long roomId, ResultListener<RoomInfoBean> resultListener){
        // Uses the legacy room data action at version 2.1, posting both roomId and gid, and
        // returns a RoomInfoBean.
        ThingApiParams apiParams = ApiParamsFactory.createParams(LEGACY_ROOM_DATA_LIST, "2.1", true);
        apiParams.putPostData("roomId", roomId);
        apiParams.putPostData("gid", gid);
        asyncRequest(apiParams, RoomInfoBean.class, resultListener);
    }
}
