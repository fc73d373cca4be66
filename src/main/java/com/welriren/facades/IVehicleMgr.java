/*
 * Adds updating, adding and deleting vehicles to the operations inherited from IVehicleQuery.
 */
package com.welriren.facades;

import com.welriren.vo.Vehicle;

import java.sql.SQLException;

public interface IVehicleMgr extends IVehicleQuery {
	public void updateVehicle(Vehicle vehicle)throws SQLException;
	public void addVehicle(Vehicle vehicle)throws SQLException;
	public void deleteVehicle(Vehicle vehicle)throws SQLException;
}
