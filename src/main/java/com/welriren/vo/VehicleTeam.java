/*
 * Holds one vehicle team: its number, owning company number, name and contact details, the
 * vehicles in it, and a map for extra keyed values. VehicleTeamMgrImpl fills the String fields
 * from VEHICLETEAM columns and writes them back, while its toTeams leaves vehicles and values at
 * their defaults.
 */
package com.welriren.vo;

import java.util.HashMap;
import java.util.Map;

public class VehicleTeam {
    /**
     * This is the team's key, and VehicleTeamMgrImpl uses it in the WHERE clause of update and
     * delete. Changing it on a loaded object makes updateVehicleTeam target another row.
     */
    private String vehicleTeamNum = ""; // 车队编号 ID
    /**
     * Written on insert but not by updateVehicleTeam, so a change made after creation is not
     * saved.
     */
    private String companyNum = ""; // 所属公司编号
    private String name = ""; // 车队名称
    /**
     * All String fields start as "", so a new team reads as empty rather than null.
     */
    private String address = "";
    private String manager = "";
    private String managerTel = "";
    private String tel = "";
    /**
     * Extension numbers are kept apart from tel and fax and map to their own columns.
     */
    private String telExtension = "";
    private String fax = "";
    private String faxExtension = "";
    private String linkman = "";
    private String linkmanTel = "";
    private String email = "";
    private String postalcode = "";
    /**
     * Starts empty so callers can iterate without a null check. setVehicles stores the given array
     * without copying it.
     */
    private Vehicle[] vehicles = new Vehicle[0];
    /**
     * get returns null for a key never set, and set overwrites any earlier value.
     */
    private Map values = new HashMap();

    public Object get(Object key) {
        return values.get(key);
    }

    public void set(Object key, Object value) {
        values.put(key, value);
    }

    public String getVehicleTeamNum() {
        return vehicleTeamNum;
    }

    public void setVehicleTeamNum(String vehicleTeamNum) {
        this.vehicleTeamNum = vehicleTeamNum;
    }

    public String getCompanyNum() {
        return companyNum;
    }

    public void setCompanyNum(String companyNum) {
        this.companyNum = companyNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getManagerTel() {
        return managerTel;
    }

    public void setManagerTel(String managerTel) {
        this.managerTel = managerTel;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTelExtension() {
        return telExtension;
    }

    public void setTelExtension(String telExtension) {
        this.telExtension = telExtension;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getFaxExtension() {
        return faxExtension;
    }

    public void setFaxExtension(String faxExtension) {
        this.faxExtension = faxExtension;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getLinkmanTel() {
        return linkmanTel;
    }

    public void setLinkmanTel(String linkmanTel) {
        this.linkmanTel = linkmanTel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    public Vehicle[] getVehicles() {
        return vehicles;
    }

    public void setVehicles(Vehicle[] vehicles) {
        this.vehicles = vehicles;
    }
}
