/*
 * Declares one delete call taking a vehicle number and a cutoff string.
 */
package com.welriren.facades;

import java.sql.SQLException;

public interface IVehicleMsgRemover {
	public void deleteSpareMsg(String vehicleNum, String cutoff) throws SQLException;
}
