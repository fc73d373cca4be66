/*
 * Holds four boolean switches: vehicle-number display, alarm, and automatic login for the
 * monitoring and management sides.
 */
package com.welriren.cfg;

public class MntCtrlConfig {

	private boolean showVehicleNum;
	private boolean alarmOn;
	private boolean autoLoginMnt;
	private boolean autoLoginMgr;



	public boolean isShowVehicleNum() {
		return showVehicleNum;
	}

	public void setShowVehicleNum(boolean showVehicleNum) {
		this.showVehicleNum = showVehicleNum;
	}

	/**
	 * By JavaBeans naming this pair exposes the alarmOn field as a property named setAlarmOn.
	 */
	public boolean isSetAlarmOn() {
		return alarmOn;
	}

	public void setSetAlarmOn(boolean alarmOn) {
		this.alarmOn = alarmOn;
	}


	public boolean isAutoLoginMnt() {
		return autoLoginMnt;
	}

	public void setAutoLoginMnt(boolean autoLoginMnt) {
		this.autoLoginMnt = autoLoginMnt;
	}

	public boolean isAutoLoginMgr() {
		return autoLoginMgr;
	}

	public void setAutoLoginMgr(boolean autoLoginMgr) {
		this.autoLoginMgr = autoLoginMgr;
	}

}
