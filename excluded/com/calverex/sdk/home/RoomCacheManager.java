/*
 * Caches RoomBean objects process-wide, keyed by room id. The backing ConcurrentHashMap lets
 * several threads put, look up and remove rooms. getRoomList returns a snapshot in map iteration
 * order, not display order, and updateDisplayOrders edits cached beans in place.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.home.bean.RoomResponseBean;
import com.calverex.smart.home.sdk.bean.RoomBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoomCacheManager {
    public volatile static RoomCacheManager instance = null;

    public ConcurrentHashMap<Long, RoomBean> roomMap = new ConcurrentHashMap<>();

    public RoomCacheManager() {

    }

    public static RoomCacheManager getInstance() {
        if (instance == null) {
            synchronized (RoomCacheManager.class) {
                if (instance == null) {
                    instance = new RoomCacheManager();
                }
            }
        }
        return instance;
    }

    public void putRoom(Long roomId, RoomBean roomBean) {
        roomMap.put(roomId, roomBean);
    }

    public List<RoomBean> getRoomList() {
        // The list is a copy, so later map changes don't appear in it, but the RoomBean objects
        // themselves are shared.
        List<RoomBean> list = new CopyOnWriteArrayList<>(roomMap.values());
        return list;
    }

    public RoomBean getRoom(Long roomId) {
        return roomMap.get(roomId);
    }


    public void removeRoom(long roomId) {
        roomMap.remove(roomId);
    }

    public void clearRooms() {
        roomMap.clear();
    }

    public void putRooms(List<RoomBean> rooms) {
        if (rooms != null) {
            for (RoomBean roomBean : rooms) {
                // A later room with the same id replaces the earlier one, and ConcurrentHashMap
                // throws on a null id or a null bean.
                roomMap.put(roomBean.getRoomId(), roomBean);
            }
        }
    }

    public void updateDisplayOrders(ArrayList<RoomResponseBean> roomResponseBeans) {
        for (RoomResponseBean room : roomResponseBeans) {
            RoomBean roomBean =  RoomCacheManager.getInstance().getRoom(room.getId());
            // Rooms not already cached are skipped, so no new entries are created.
            if (roomBean == null) {
                continue;
            }
            // This mutates the shared bean, so holders of it from getRoom or getRoomList see the
            // new order.
            roomBean.setDisplayOrder(room.getDisplayOrder());
        }
    }
}
