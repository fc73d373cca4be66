// Stand-in for the communication server's terminal message (com.jcomm, not available): one report from a terminal,
// resolved to its vehicle by CommServer.
package com.jcomm.msg;

public class TermMsg {

	private String termNum;
	private String termType;
	private String vehicleNum;
	private String vehicleTeamName;
	private String dataType;
	private String gpsTime;
	private double longitude;
	private double latitude;
	private double speed;
	private double direction;
	private String msg;
	private String flowCount;

	public TermMsg(String termNum, String termType, String vehicleNum, String vehicleTeamName, String dataType,
			String gpsTime, double longitude, double latitude, double speed, double direction, String msg,
			String flowCount) {
		this.termNum = termNum;
		this.termType = termType;
		this.vehicleNum = vehicleNum;
		this.vehicleTeamName = vehicleTeamName;
		this.dataType = dataType;
		this.gpsTime = gpsTime;
		this.longitude = longitude;
		this.latitude = latitude;
		this.speed = speed;
		this.direction = direction;
		this.msg = msg;
		this.flowCount = flowCount;
	}

	public String getTermNum() {
		return termNum;
	}

	public String getTermType() {
		return termType;
	}

	public String getVehicleNum() {
		return vehicleNum;
	}

	public String getVehicleTeamName() {
		return vehicleTeamName;
	}

	/** 定位, 补发, 报警, 短信 or 系统消息 */
	public String getDataType() {
		return dataType;
	}

	/** yyyy-MM-dd HH:mm:ss */
	public String getGpsTime() {
		return gpsTime;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getSpeed() {
		return speed;
	}

	public double getDirection() {
		return direction;
	}

	public String getMsg() {
		return msg;
	}

	/** This month's traffic of the terminal's SIM: bytes (GPRS) or messages (GSM). */
	public String getFlowCount() {
		return flowCount;
	}
}
