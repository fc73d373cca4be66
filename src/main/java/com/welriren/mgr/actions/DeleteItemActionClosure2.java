package com.welriren.mgr.actions;

import com.welriren.facades.IVehicleMgr;
import com.welriren.model.impl.TransactionWorker;
import com.welriren.vo.Vehicle;

import java.sql.SQLException;

final class DeleteItemActionClosure2
 implements TransactionWorker {

	DeleteItemActionClosure2(DeleteItemAction action, final IVehicleMgr mgr,
			final Vehicle vehicle) {
		this.action = action;
		this.mgr = mgr;
		this.vehicle = vehicle;
	}

	private final IVehicleMgr mgr;
	private final Vehicle vehicle;
	final DeleteItemAction action;

	public void run() throws SQLException {
		mgr.deleteVehicle(vehicle);
	}
}
