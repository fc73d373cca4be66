/*
 * Wraps one vehicle deletion as a TransactionWorker, keeping the manager and vehicle from
 * construction and passing the whole vehicle to deleteVehicle when run.
 */
package com.welriren.mgr.actions;

import com.welriren.facades.IVehicleMgr;
import com.welriren.model.impl.TransactionWorker;
import com.welriren.vo.Vehicle;

import java.sql.SQLException;

final class DeleteVehicleWorker
 implements TransactionWorker {

	DeleteVehicleWorker(final IVehicleMgr mgr, final Vehicle vehicle) {
		this.mgr = mgr;
		this.vehicle = vehicle;
	}

	private final IVehicleMgr mgr;
	private final Vehicle vehicle;

	public void run() throws SQLException {
		mgr.deleteVehicle(vehicle);
	}
}
