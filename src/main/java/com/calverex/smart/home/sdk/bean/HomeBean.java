/*
 * A mutable home record. Its two device lists start as empty lists rather than null, so they can
 * be iterated without a null check unless a setter stores null. The getters return the live lists,
 * so adding to a returned list changes the home itself.
 */
package com.calverex.smart.home.sdk.bean;

import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A home with its own devices and the devices shared with the user.
 */
public class HomeBean {
    private long homeId;
    private String name;
    private String geoName;
    /**
     * Plain doubles with no range check; both read 0.0 when unset.
     */
    private double lon;
    private double lat;
    private List<DeviceBean> deviceList = new ArrayList<>();
    private List<DeviceBean> sharedDeviceList = new ArrayList<>();

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGeoName() {
        return geoName;
    }

    public void setGeoName(String geoName) {
        this.geoName = geoName;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }

    /**
     * The list reference is replaced as given, so passing null undoes the empty default and later
     * readers get null.
     */
    public void setDeviceList(List<DeviceBean> deviceList) {
        this.deviceList = deviceList;
    }

    public List<DeviceBean> getSharedDeviceList() {
        return sharedDeviceList;
    }

    public void setSharedDeviceList(List<DeviceBean> sharedDeviceList) {
        this.sharedDeviceList = sharedDeviceList;
    }
}
