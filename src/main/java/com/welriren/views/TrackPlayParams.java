/*
 * Holds the vehicle number and time range for a track playback, bound to the TrackPlayView given
 * at construction; setting the vehicle number also writes it into that view.
 */
package com.welriren.views;

public class TrackPlayParams {
	private String vehicleNum = null;
	private String beginTime = null;
	private String endTime = null;
	
	private TrackPlayView view = null;
	
	public TrackPlayParams(TrackPlayView view) {
		this.view = view;
	}
	
	public String getVehicleNum() {
		return vehicleNum;
	}
	public void setVehicleNum(String vehicleNum) {
		this.vehicleNum = vehicleNum;
		// Keeps the view's text in step with the field; needs a non-null view.
		view.getVehicleNumText().setText(vehicleNum);
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
}
