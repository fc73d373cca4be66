/*
 * Holds one vehicle's record: team, vehicle number, GPS SIM number, body size, load capacities
 * with their unit labels, ownership details, a status object, a terminal object and an array of
 * drivers. Each field is read and written through plain getter/setter pairs with no checks, and a
 * keyed map carries any extra values through get and set. Two accessor pairs share the single term
 * field.
 */
package com.welriren.vo;

import java.util.HashMap;
import java.util.Map;

public class Vehicle {
    private String vehicleTeamNum; // 车队ID
    private String vehicleTeamName = ""; // 车队名称
    /**
     * Unlike most other string fields, this one and vehicleTeamNum have no initializer, so they
     * start as null rather than empty; the double fields start at 0.0.
     */
    private String vehicleNum; // 车辆编号 ID
    private String simNum = ""; // GPS终端SIM卡号
    private String typeName = ""; // 车型
    private double length; // 车体长度
    private double width; // 车体宽度
    private double high; // 车体高度
    private double lengthAvail; // 装载长度
    /**
     * The unit labels (meter, ton, cubic meter) are stored apart from the numbers they describe,
     * so changing a unit through its setter never converts lengthAvail, tonAvail or volumeAvail.
     */
    private String lengthUnit = "米"; // 装载长度单位
    private double ton; // 车体重量
    private double tonAvail; // 装载重量
    private String tonUnit = "吨"; // 装载重量单位
    private double volumeAvail; // 装载容积
    private String volumeUnit = "立方米"; // 装载容积单位
    private String license = ""; // 车牌号
    private String passport = ""; // 通行证
    private String bridgeType = ""; // 牵引车类型
    private String ownership = ""; // 所属关系
    private String owner = ""; // 车主
    private String telOwner = ""; // 车主电话
    /**
     * These three references start as null until their setters are called, so callers must handle
     * a vehicle with no status, terminal or drivers.
     */
    private VehicleStatus vehicleStatus;
    private VehicleTerm term;
    private VehicleDriver[] drivers;
    /**
     * Raw untyped map, so any object can serve as key or value and callers must cast what get
     * returns.
     */
    private Map values = new HashMap();

    /**
     * Returns null both when the key was never set and when null was stored under it, so the two
     * cases cannot be told apart here.
     */
    public Object get(Object key) {
        return values.get(key);
    }

    /**
     * An equal key replaces the earlier value rather than adding a second entry.
     */
    public void set(Object key, Object value) {
        values.put(key, value);
    }

    public VehicleTerm getTerm() {
        return term;
    }

    public void setTerm(VehicleTerm term) {
        this.term = term;
    }

    public VehicleDriver[] getDrivers() {
        return drivers;
    }

    /**
     * The array is kept as given, not copied, so later changes the caller makes to its elements
     * show up in this vehicle.
     */
    public void setDrivers(VehicleDriver[] drivers) {
        this.drivers = drivers;
    }

    public String getVehicleTeamNum() {
        return vehicleTeamNum;
    }

    public void setVehicleTeamNum(String vehicleTeamNum) {
        this.vehicleTeamNum = vehicleTeamNum;
    }

    /**
     * Returns the vehicle number, not a separate name; there is no setName, so the name changes
     * only through setVehicleNum.
     */
    public String getName() {
        return vehicleNum;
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

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLengthAvail() {
        return lengthAvail;
    }

    public void setLengthAvail(double lengthAvail) {
        this.lengthAvail = lengthAvail;
    }

    public String getLengthUnit() {
        return lengthUnit;
    }

    public void setLengthUnit(String lengthUnit) {
        this.lengthUnit = lengthUnit;
    }

    public double getTon() {
        return ton;
    }

    public void setTon(double ton) {
        this.ton = ton;
    }

    public double getTonAvail() {
        return tonAvail;
    }

    public void setTonAvail(double tonAvail) {
        this.tonAvail = tonAvail;
    }

    public String getTonUnit() {
        return tonUnit;
    }

    public void setTonUnit(String tonUnit) {
        this.tonUnit = tonUnit;
    }

    public double getVolumeAvail() {
        return volumeAvail;
    }

    public void setVolumeAvail(double volumeAvail) {
        this.volumeAvail = volumeAvail;
    }

    public String getVolumeUnit() {
        return volumeUnit;
    }

    public void setVolumeUnit(String volumeUnit) {
        this.volumeUnit = volumeUnit;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getBridgeType() {
        return bridgeType;
    }

    public void setBridgeType(String bridgeType) {
        this.bridgeType = bridgeType;
    }

    public String getOwnership() {
        return ownership;
    }

    public void setOwnership(String ownership) {
        this.ownership = ownership;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTelOwner() {
        return telOwner;
    }

    public void setTelOwner(String telOwner) {
        this.telOwner = telOwner;
    }

    public String getVehicleTeamName() {
        return vehicleTeamName;
    }

    public void setVehicleTeamName(String vehicleTeamName) {
        this.vehicleTeamName = vehicleTeamName;
    }

    public VehicleStatus getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleStatus(VehicleStatus vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    /**
     * Same field as getTerm and setTerm, so a value set through either pair is seen by both.
     */
    public VehicleTerm getVehicleTerm() {
        return term;
    }

    public void setVehicleTerm(VehicleTerm term) {
        this.term = term;
    }

}
