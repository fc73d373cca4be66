/*
 * Declares driver operations where add and list are scoped by a vehicle number but update and
 * delete take only the driver.
 */
package com.welriren.facades;

import com.welriren.vo.VehicleDriver;

import java.sql.SQLException;

public interface IVehicleDriverMgr {
	public void addDriver(String vehicleNum, VehicleDriver driver) throws SQLException;
	public void updateDriver(VehicleDriver driver) throws SQLException;
	public void deleteDriver(VehicleDriver driver) throws SQLException;
	public VehicleDriver[] getDrivers(String vehicleNum) throws SQLException;
}
