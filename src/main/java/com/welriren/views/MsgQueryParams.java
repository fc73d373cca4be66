/*
 * Holds the vehicle number, message type and time range for a message query, bound to the
 * MsgQueryView passed to the constructor; only the vehicle number is also pushed into that view's
 * text field when set.
 */
package com.welriren.views;

public class MsgQueryParams {
	private String vehicleNum = null;
	private String msgType = null;
	private String beginTime = null;
	private String endTime = null;
	
	private MsgQueryView msgQueryView = null;
	
	public MsgQueryParams(MsgQueryView msgQueryView) {
		this.msgQueryView = msgQueryView;
	}
	
	public String getVehicleNum() {
		return vehicleNum;
	}
	public void setVehicleNum(String vehicleNum) {
		this.vehicleNum = vehicleNum;
		// Writing through keeps the view's field in step with the stored value; a null view from
		// the constructor makes this throw.
		msgQueryView.getVehicleNumText().setText(vehicleNum);
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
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
