package com.welriren.views;

public class MsgQueryParams {
	private String vehicleNum = null;
	private String driverName = null;
	private String remark = null;
	private String status = null;
	
	private MsgQueryView msgQueryView = null;
	
	public MsgQueryParams(MsgQueryView msgQueryView) {
		this.msgQueryView = msgQueryView;
	}
	
	public String getVehicleNum() {
		return vehicleNum;
	}
	public void setVehicleNum(String vehicleNum) {
		this.vehicleNum = vehicleNum;
		msgQueryView.getVehicleNumText().setText(vehicleNum);
	}
	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
