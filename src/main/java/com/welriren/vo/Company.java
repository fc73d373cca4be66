/*
 * Holds one company's contact and address details, its parent company number and the teams under
 * it, through plain getters and setters plus a map for extra keyed values.
 */
package com.welriren.vo;

import java.util.HashMap;
import java.util.Map;

public class Company {
    /**
     * Every String field starts as the empty string, so a fresh object returns "" rather than null
     * until a setter stores something else.
     */
    private String companyNum = ""; // 公司编号 ID
    private String parentCompanyNum = ""; // 上级公司编号
    private String name = ""; // 公司名称
    private String manager = "";
    private String tel = "";
    private String fax = "";
    private String linkman = "";
    private String linkmanTel = "";
    /**
     * Only Company has a separate contact fax, and its tel and fax have no extension fields.
     */
    private String linkmanFax = "";
    private String email = "";
    private String postalcode = "";
    private String address = "";
    /**
     * Starts as an empty array, so callers can loop over getVehicleTeam without a null check.
     * Nothing in this class fills it.
     */
    private VehicleTeam[] vehicleTeam = new VehicleTeam[0];
    /**
     * Extra values keyed by any object. get returns null for a key never set, and set replaces an
     * earlier value for the same key.
     */
    private Map values = new HashMap();

    public Object get(Object key) {
        return values.get(key);
    }

    public void set(Object key, Object value) {
        values.put(key, value);
    }

    public String getCompanyNum() {
        return companyNum;
    }

    public void setCompanyNum(String companyNum) {
        this.companyNum = companyNum;
    }

    public String getParentCompanyNum() {
        return parentCompanyNum;
    }

    public void setParentCompanyNum(String parentCompanyNum) {
        this.parentCompanyNum = parentCompanyNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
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

    public String getLinkmanFax() {
        return linkmanFax;
    }

    public void setLinkmanFax(String linkmanFax) {
        this.linkmanFax = linkmanFax;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public VehicleTeam[] getVehicleTeam() {
        return vehicleTeam;
    }

    public void setVehicleTeam(VehicleTeam[] vehicleTeam) {
        // The given array is kept as is, not copied, so later changes to it show through
        // getVehicleTeam.
        this.vehicleTeam = vehicleTeam;
    }
}
