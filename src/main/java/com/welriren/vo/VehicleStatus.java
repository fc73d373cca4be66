/*
 * Extends GPSStatus with a vehicle's identity and live state: vehicle, team and terminal numbers,
 * location text, SIM number, terminal and vehicle types, an interval, and int flags for tracking,
 * parameter-set success and online state, plus a response interval and a message count. Position,
 * speed, direction, last time and the value map come from GPSStatus, so one object carries both
 * the latest fix and the vehicle's state.
 */
package com.welriren.vo;

public class VehicleStatus extends GPSStatus {

    private String vehicleNum;
    private String vehicleTeamNum;
    private String vehicleTeamName;
    private String termNum;
    private String vehicleLoc;
    /**
     * Kept apart from the inherited lastTime; setting one never changes the other.
     */
    private String lastSysTime;
    /**
     * Separate from the SIM fields of User and VehicleTerm; these classes share no state.
     */
    private String simNum;
    private String gpsTermType;
    private String vehicleType;
    /**
     * A double, unlike the int responseInterval below; the two are stored separately and nothing
     * here keeps them in step.
     */
    private double interval;
    // 是否追踪中
    private int isTracking;
    // 是否执行参数设置成功
    private int isOkOfTermSet;
    // 在线否
    private int online;
    // 响应间隔秒数
    private int responseInterval;
    // 响应间隔内上发的消息数量
    private int msgCount;

    public String getVehicleNum() {
        return vehicleNum;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public String getVehicleTeamNum() {
        return vehicleTeamNum;
    }

    public void setVehicleTeamNum(String vehicleTeamNum) {
        this.vehicleTeamNum = vehicleTeamNum;
    }

    public String getVehicleTeamName() {
        return vehicleTeamName;
    }

    public void setVehicleTeamName(String vehicleTeamName) {
        this.vehicleTeamName = vehicleTeamName;
    }

    public String getVehicleLoc() {
        return vehicleLoc;
    }

    public void setVehicleLoc(String vehicleLoc) {
        this.vehicleLoc = vehicleLoc;
    }

    public String getLastSysTime() {
        return lastSysTime;
    }

    public void setLastSysTime(String lastSysTime) {
        this.lastSysTime = lastSysTime;
    }

    public String getSimNum() {
        return simNum;
    }

    public void setSimNum(String simNum) {
        this.simNum = simNum;
    }

    public String getGpsTermType() {
        return gpsTermType;
    }

    public void setGpsTermType(String gpsTermType) {
        this.gpsTermType = gpsTermType;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * The flags are plain ints defaulting to 0; no setter limits them to 0 or 1, so any int is
     * stored.
     */
    public int getIsTracking() {
        return isTracking;
    }

    public void setIsTracking(int isTracking) {
        this.isTracking = isTracking;
    }

    public int getIsOkOfTermSet() {
        return isOkOfTermSet;
    }

    public void setIsOkOfTermSet(int isOkOfTermSet) {
        this.isOkOfTermSet = isOkOfTermSet;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getResponseInterval() {
        return responseInterval;
    }

    public void setResponseInterval(int responseInterval) {
        this.responseInterval = responseInterval;
    }

    public int getMsgCount() {
        return msgCount;
    }

    /**
     * Stored as given; the count is not reset or checked against responseInterval here.
     */
    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public String getTermNum() {
        return termNum;
    }

    public void setTermNum(String termNum) {
        this.termNum = termNum;
    }

    public double getInterval() {
        return interval;
    }

    public void setInterval(double interval) {
        this.interval = interval;
    }
}
