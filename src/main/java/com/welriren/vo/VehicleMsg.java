/*
 * Holds one message reported for a vehicle: GPS time and system time as strings, direction as a
 * string, longitude and latitude, a message type and its text, plus an untyped map for extra
 * values. It does not extend GPSStatus, so its direction is text rather than a short.
 */
package com.welriren.vo;

import java.util.HashMap;
import java.util.Map;

public class VehicleMsg {
    /**
     * Both times are kept as the caller gives them; nothing here parses or checks their format,
     * and both start null.
     */
    private String gpsTime;
    private String sysTime;
    // 方向
    private String direction;
    // 经度
    private double longitude;
    // 纬度
    private double latitude;
    private String msgType;
    private String msgText;

    /**
     * Extra values for this instance only; get returns null for a key never set.
     */
    private Map values = new HashMap();

    public Object get(Object key) {
        return values.get(key);
    }

    public void set(Object key, Object value) {
        values.put(key, value);
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getSysTime() {
        return sysTime;
    }

    public void setSysTime(String sysTime) {
        this.sysTime = sysTime;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

}
