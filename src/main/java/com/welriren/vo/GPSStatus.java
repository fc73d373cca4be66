/*
 * Holds one GPS reading: a last-time string, longitude, latitude, speed and a short direction,
 * each behind a plain getter and setter, plus an untyped map for extra values reached through get
 * and set. VehicleStatus extends it and inherits these fields and the map.
 */
package com.welriren.vo;

import java.util.HashMap;
import java.util.Map;

public class GPSStatus {

    private String lastTime;
    private double longitude; // 经度
    private double latitude; // 纬度
    private double speed; // 速度
    private short direction; // 方向

    /**
     * Extra values for this instance only; get returns null for a key never set, and set replaces
     * any earlier value under an equal key.
     */
    private Map values = new HashMap();

    public Object get(Object key) {
        return values.get(key);
    }

    public void set(Object key, Object value) {
        values.put(key, value);
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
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

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public short getDirection() {
        return direction;
    }

    public void setDirection(short direction) {
        this.direction = direction;
    }

}
