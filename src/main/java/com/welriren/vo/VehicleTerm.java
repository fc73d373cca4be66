/*
 * Holds the parameters written when a vehicle's terminal is set up: identity and SIM, terminal
 * type, SMS-centre, control-centre and station numbers, time and distance intervals, stop-tracking
 * and stop-vehicle options, six short text messages, phone permission and allowed numbers, alarm
 * switches, region mode with east, west, north and south bounds, a speed limit, a monitor number
 * and a terminal style. Strings start empty or at fixed defaults, and ints and doubles start at
 * zero except stopTrack at 1. The four style names SERIAL, GSM, GPRS and CDMA are public static
 * strings shared by every instance and changeable at run time, and an untyped map holds extra
 * values.
 */
package com.welriren.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * 车辆设置终端时修改的参数
 * 
 */
public class VehicleTerm {
    private String vehicleNum = ""; // 车辆编号
    /**
     * Unlike the other number fields, this defaults to the text NOSIM rather than an empty string,
     * so a new instance already reports a non-empty SIM.
     */
    private String simNum = "NOSIM"; // SIM卡号
    private String termType = "WDAVLS80B"; // 设备型号
    private String smsCenterNum = ""; // 短信中心号
    private String ctrlCenterNum = ""; // 监控中心号
    private String stationNum = ""; // 基站号码
    /**
     * No range check here or in its setter, so zero or a negative value is stored as given; the
     * same holds for distanceInterval and speedLimit.
     */
    private int timeInterval; // 时间间隔

    // 里程间隔(参数)
    private int distanceInterval;

    // 停车追踪(参数)
    private int stopTrack = 1;

    // 停车断油电(参数)
    private int stopVehicle = 0;

    // 用户设置的小文本信息
    private String shortMsg1 = "";
    /**
     * All six messages start empty and live in separate fields, so adding a seventh means a new
     * field with its own getter and setter.
     */
    private String shortMsg2 = "";
    private String shortMsg3 = "";
    private String shortMsg4 = "";
    private String shortMsg5 = "";
    private String shortMsg6 = "";
    // 电话权限(参数)
    private int phoneOption;

    // 可通话的电话列表(参数)
    private String phoneNums = "";

    // 告警开关量
    private int warnOption;

    // 区域模式(参数)
    private int regionOption;

    // 超速设置
    private int speedLimit;

    // 监听号码
    private String monitorNum = "";

    private String termNum = "";
    public static String SERIAL = "SERIAL";
    public static String GSM = "GSM";
    public static String GPRS = "GPRS";
    public static String CDMA = "CDMA";
    /**
     * Copies the reference SERIAL holds when the object is built; a later assignment to SERIAL
     * changes the default only for instances created afterwards and never switches termStyle on
     * existing ones.
     */
    private String termStyle = SERIAL;

    // 以下是区域参数
    // 东经
    private double east;
    // 西经
    private double west;
    // 北纬
    private double north;
    // 南纬
    private double south;
    /**
     * Int defaulting to 0 and stored as given; this class enforces no link between it and
     * speedLimit.
     */
    private int maxSpeedTime;

    /**
     * Extra values for this instance only, reached through get and set; get returns null for a key
     * never set.
     */
    private Map values = new HashMap();

    public Object get(Object key) {
        return values.get(key);
    }

    public void set(Object key, Object value) {
        values.put(key, value);
    }

    public String getVehicleNum() {
        return vehicleNum;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public String getSimNum() {
        return simNum;
    }

    public void setSimNum(String simNum) {
        this.simNum = simNum;
    }

    public String getTermType() {
        return termType;
    }

    public void setTermType(String termType) {
        this.termType = termType;
    }

    public String getSmsCenterNum() {
        return smsCenterNum;
    }

    public void setSmsCenterNum(String smsCenterNum) {
        this.smsCenterNum = smsCenterNum;
    }

    public String getCtrlCenterNum() {
        return ctrlCenterNum;
    }

    public void setCtrlCenterNum(String ctrlCenterNum) {
        this.ctrlCenterNum = ctrlCenterNum;
    }

    public String getStationNum() {
        return stationNum;
    }

    public void setStationNum(String stationNum) {
        this.stationNum = stationNum;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getDistanceInterval() {
        return distanceInterval;
    }

    public void setDistanceInterval(int distanceInterval) {
        this.distanceInterval = distanceInterval;
    }

    public int getStopTrack() {
        return stopTrack;
    }

    public void setStopTrack(int stopTrack) {
        this.stopTrack = stopTrack;
    }

    public int getStopVehicle() {
        return stopVehicle;
    }

    public void setStopVehicle(int stopVehicle) {
        this.stopVehicle = stopVehicle;
    }

    public String getShortMsg1() {
        return shortMsg1;
    }

    public void setShortMsg1(String shortMsg1) {
        this.shortMsg1 = shortMsg1;
    }

    public String getShortMsg2() {
        return shortMsg2;
    }

    public void setShortMsg2(String shortMsg2) {
        this.shortMsg2 = shortMsg2;
    }

    public String getShortMsg3() {
        return shortMsg3;
    }

    public void setShortMsg3(String shortMsg3) {
        this.shortMsg3 = shortMsg3;
    }

    public String getShortMsg4() {
        return shortMsg4;
    }

    public void setShortMsg4(String shortMsg4) {
        this.shortMsg4 = shortMsg4;
    }

    public String getShortMsg5() {
        return shortMsg5;
    }

    public void setShortMsg5(String shortMsg5) {
        this.shortMsg5 = shortMsg5;
    }

    public String getShortMsg6() {
        return shortMsg6;
    }

    public void setShortMsg6(String shortMsg6) {
        this.shortMsg6 = shortMsg6;
    }

    public int getPhoneOption() {
        return phoneOption;
    }

    public void setPhoneOption(int phoneOption) {
        this.phoneOption = phoneOption;
    }

    public String getPhoneNums() {
        return phoneNums;
    }

    public void setPhoneNums(String phoneNums) {
        this.phoneNums = phoneNums;
    }

    public int getWarnOption() {
        return warnOption;
    }

    public void setWarnOption(int warnOption) {
        this.warnOption = warnOption;
    }

    public int getRegionOption() {
        return regionOption;
    }

    public void setRegionOption(int regionOption) {
        this.regionOption = regionOption;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    public void setSpeedLimit(int speedLimit) {
        this.speedLimit = speedLimit;
    }

    public String getMonitorNum() {
        return monitorNum;
    }

    public void setMonitorNum(String monitorNum) {
        this.monitorNum = monitorNum;
    }

    public String getTermNum() {
        return termNum;
    }

    public void setTermNum(String termNum) {
        this.termNum = termNum;
    }

    /**
     * Reads the shared static value, so it returns whatever any caller last passed to setGSM.
     */
    public static String getGSM() {
        return GSM;
    }

    /**
     * Reassigns the static for the whole process, not one instance; a termStyle already holding
     * the old string keeps it, so comparing it to the new GSM would no longer match.
     */
    public static void setGSM(String gSM) {
        GSM = gSM;
    }

    public static String getGPRS() {
        return GPRS;
    }

    public static void setGPRS(String gPRS) {
        GPRS = gPRS;
    }

    public static String getCDMA() {
        return CDMA;
    }

    public static void setCDMA(String cDMA) {
        CDMA = cDMA;
    }

    public String getTermStyle() {
        return termStyle;
    }

    public void setTermStyle(String termStyle) {
        this.termStyle = termStyle;
    }

    /**
     * The bounds are stored as given; nothing here checks that east exceeds west or north exceeds
     * south, or that the values fall in any coordinate range.
     */
    public double getEast() {
        return east;
    }

    public void setEast(double east) {
        this.east = east;
    }

    public double getWest() {
        return west;
    }

    public void setWest(double west) {
        this.west = west;
    }

    public double getNorth() {
        return north;
    }

    public void setNorth(double north) {
        this.north = north;
    }

    public double getSouth() {
        return south;
    }

    public void setSouth(double south) {
        this.south = south;
    }

    public int getMaxSpeedTime() {
        return maxSpeedTime;
    }

    public void setMaxSpeedTime(int maxSpeedTime) {
        this.maxSpeedTime = maxSpeedTime;
    }

}
