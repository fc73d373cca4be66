package com.welriren.views;

public class TrackPlayParams {
	private String vehicleNum = null;
	private String driverName = null;
	private String remark = null;
	
	private TrackPlayView view = null;
	
	public TrackPlayParams(TrackPlayView view) {
		this.view = view;
	}
	
	public String getVehicleNum() {
		return vehicleNum;
	}
	public void setVehicleNum(String vehicleNum) {
		this.vehicleNum = vehicleNum;
		view.getVehicleNumText().setText(vehicleNum);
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
	
}
