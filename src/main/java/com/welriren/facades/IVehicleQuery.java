/*
 * Declares lookups of Vehicle and VehicleStatus objects. Single results are found by vehicle
 * number, and arrays by vehicle team number. Statuses can also be selected by month or by team and
 * vehicle together.
 */
package com.welriren.facades;

import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleStatus;

import java.sql.SQLException;

public interface IVehicleQuery {
	public Vehicle[] getVehicles(String vehicleTeamNum) throws SQLException;
	public Vehicle getVehicle(String vehicleNum) throws SQLException;
	public VehicleStatus[] getAllVehicleStatuses(String month) throws SQLException;
	public VehicleStatus getVehicleStatus(String vehicleNum, String month) throws SQLException;
	public VehicleStatus[] getVehicleStatuses(String vehicleTeamNum, String vehicleNum) throws SQLException;
}
