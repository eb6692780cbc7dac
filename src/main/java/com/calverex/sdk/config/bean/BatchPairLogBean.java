/*
 * Plain public-field record for one device's entry in a batch pairing log, with every time, id and
 * error field held as a String. toString prints every field except extendsData and leaves
 * errorCode unquoted.
 */
package com.calverex.sdk.config.bean;

import java.util.Map;

public class BatchPairLogBean {
    /**
     * 本次批量配网对应的配网id
     */
    public String pair_id;
    /**
     * 配网类型
     */
    public String type;
    /**
     * 开始搜索时间
     */
    public String start_time;
    /**
     * 加入时间
     */
    public String add_time;
    /**
     * 开始配网时间
     */
    public String pair_time;
    /**
     * 收到设备激活回调时间
     */
    public String rcv_time;
    public String poll_time;
    /**
     * 单个设备配网失败时间
     */
    public String fail_time;
    /**
     * 取消超时时间
     */
    public String cancel_time;
    /**
     * Identifiers of the device in this log entry: token, uuid, mac, address and pid.
     */
    public String token;
    public String uuid;
    public String mac;
    public String address;
    public String pid;
    /**
     * 配网失败错误码
     */
    public String errorCode;
    /**
     * 配网失败错误信息
     */
    public String errorMsg;
    /**
     * 扫描信号强度
     */
    public String bleRSSI;
    /**
     * Open map for extra values; toString leaves it out.
     */
    public Map<String, Object> extendsData;

    @Override
    public String toString() {
        return "BatchPairLogBean{" +
                "pair_id='" + pair_id + '\'' +
                ", type='" + type + '\'' +
                ", startTime='" + start_time + '\'' +
                ", add_time='" + add_time + '\'' +
                ", pair_time='" + pair_time + '\'' +
                ", rcv_time='" + rcv_time + '\'' +
                ", poll_time='" + poll_time + '\'' +
                ", fail_time='" + fail_time + '\'' +
                ", cancel_time='" + cancel_time + '\'' +
                ", token='" + token + '\'' +
                ", uuid='" + uuid + '\'' +
                ", mac='" + mac + '\'' +
                ", address='" + address + '\'' +
                ", pid='" + pid + '\'' +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", bleRSSI='" + bleRSSI + '\'' +
                '}';
    }
}
