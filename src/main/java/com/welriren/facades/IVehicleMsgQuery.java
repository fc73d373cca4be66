/*
 * Declares read-only queries for one vehicle's GPS status records and messages, bounded by begin
 * and end strings.
 */
package com.welriren.facades;

import com.welriren.vo.GPSStatus;
import com.welriren.vo.VehicleMsg;

import java.sql.SQLException;

public interface IVehicleMsgQuery {
	public GPSStatus[] getVehicleLocs(String vehicleNum, String begin, String end) throws SQLException;
	/**
	 * Same range as getVehicleAllMsgs, further filtered by message type.
	 */
	public VehicleMsg[] getVehicleMsgs(String vehicleNum, String msgType, String begin, String end)throws SQLException;
	public VehicleMsg[] getVehicleAllMsgs(String vehicleNum, String begin, String end) throws SQLException;
}
