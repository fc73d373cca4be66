/*
 * Holds one driver of a vehicle, tied to it by vehicleNum, with personal and licence details, a
 * primary/secondary flag and up to three family contacts, plus a map for extra keyed values.
 */
package com.welriren.vo;

import java.util.HashMap;
import java.util.Map;

public class VehicleDriver {
    /**
     * All fields start as empty strings, so getters return "" instead of null unless a setter
     * passes null.
     */
    private String vehicleNum = ""; // 车辆编号
    private String driverName = ""; // 司机姓名
    private String tel = "";
    private String addr = "";
    /**
     * Dates here and in the family slots are plain strings, and no format is checked when they are
     * set.
     */
    private String birthDay = "";
    private String driverLicenceNum = "";
    /**
     * Kept as a String, and the class does not limit which values it may hold.
     */
    private String isPrimo = ""; // 主驾/副驾
    /**
     * There are three fixed family slots, each a name, telephone and birthday with the same
     * suffix. A fourth contact has no place, and an unused slot stays the empty string.
     */
    private String familyName1 = "";
    private String familyTel1 = "";
    private String familyBirthDay1 = "";
    private String familyName2 = "";
    private String familyTel2 = "";
    private String familyBirthDay2 = "";
    private String familyName3 = "";
    private String familyTel3 = "";
    private String familyBirthDay3 = "";
    /**
     * Extra values keyed by any object. get returns null for an absent key, and set overwrites an
     * earlier value.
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

    /**
     * Only this number ties the driver to a vehicle, and no check is made here that such a vehicle
     * exists.
     */
    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getDriverLicenceNum() {
        return driverLicenceNum;
    }

    public void setDriverLicenceNum(String driverLicenceNum) {
        this.driverLicenceNum = driverLicenceNum;
    }

    public String getIsPrimo() {
        return isPrimo;
    }

    public void setIsPrimo(String isPrimo) {
        this.isPrimo = isPrimo;
    }

    public String getFamilyName1() {
        return familyName1;
    }

    public void setFamilyName1(String familyName1) {
        // Setting a name does not touch the matching tel or birthday, so the caller keeps the
        // three fields of a slot in step.
        this.familyName1 = familyName1;
    }

    public String getFamilyTel1() {
        return familyTel1;
    }

    public void setFamilyTel1(String familyTel1) {
        this.familyTel1 = familyTel1;
    }

    public String getFamilyBirthDay1() {
        return familyBirthDay1;
    }

    public void setFamilyBirthDay1(String familyBirthDay1) {
        this.familyBirthDay1 = familyBirthDay1;
    }

    public String getFamilyName2() {
        return familyName2;
    }

    public void setFamilyName2(String familyName2) {
        this.familyName2 = familyName2;
    }

    public String getFamilyTel2() {
        return familyTel2;
    }

    public void setFamilyTel2(String familyTel2) {
        this.familyTel2 = familyTel2;
    }

    public String getFamilyBirthDay2() {
        return familyBirthDay2;
    }

    public void setFamilyBirthDay2(String familyBirthDay2) {
        this.familyBirthDay2 = familyBirthDay2;
    }

    public String getFamilyName3() {
        return familyName3;
    }

    public void setFamilyName3(String familyName3) {
        this.familyName3 = familyName3;
    }

    public String getFamilyTel3() {
        return familyTel3;
    }

    public void setFamilyTel3(String familyTel3) {
        this.familyTel3 = familyTel3;
    }

    public String getFamilyBirthDay3() {
        return familyBirthDay3;
    }

    public void setFamilyBirthDay3(String familyBirthDay3) {
        this.familyBirthDay3 = familyBirthDay3;
    }
}
