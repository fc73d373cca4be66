/*
 * Holds one user account: login name, display name, admin status, password, enabled flag, alarm
 * and message opt-ins and phone number, plus an untyped map for extra values. Every string field
 * starts non-null, either empty, or Y for validStatus and N for both opt-ins. Two static fields,
 * loginUser and backOperatorUser, start null and are shared by all code in the process, so
 * assigning one replaces it for every reader.
 */
package com.welriren.vo;

import java.util.HashMap;
import java.util.Map;

public class User {
    // 管理员字段
    private String name = ""; // 登陆名
    private String userDesc = ""; // 用户姓名
    private String adminStatus = "";  // AdminEnum
    private String password = "";
    private String validStatus = "Y"; // 是否禁用
    private String acceptAlarm = "N";//是否接收告警短信
    private String acceptMsg = "N";//是否接收短消息
    private String simNum = "";//手机号
    /**
     * Extra values beyond the fixed fields, reached only through get and set below.
     */
    private Map values = new HashMap();

    // 当前用户信息
    public static User loginUser = null;
    // 后台操作用户信息
    public static User backOperatorUser = null;
    public Object get(Object key) {
        return values.get(key);
    }

    /**
     * Putting under an existing key overwrites the old value; null keys and values are accepted,
     * as HashMap allows.
     */
    public void set(Object key, Object value) {
        values.put(key, value);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public String getAdminStatus() {
        return adminStatus;
    }

    public void setAdminStatus(String adminStatus) {
        this.adminStatus = adminStatus;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getValidStatus() {
        return validStatus;
    }

    public void setValidStatus(String validStatus) {
        this.validStatus = validStatus;
    }

    public String getAcceptAlarm() {
        return acceptAlarm;
    }

    public void setAcceptAlarm(String acceptAlarm) {
        this.acceptAlarm = acceptAlarm;
    }

    public String getAcceptMsg() {
        return acceptMsg;
    }

    public void setAcceptMsg(String acceptMsg) {
        this.acceptMsg = acceptMsg;
    }

    public String getSimNum() {
        return simNum;
    }

    public void setSimNum(String simNum) {
        this.simNum = simNum;
    }
}
