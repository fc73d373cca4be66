/*
 * Transaction step that fills the owner's vehicles array by querying all vehicle statuses with the
 * current month formatted by the page's monthFormat, the same query as the first step of
 * HistoryCleanupRunnable.run.
 */
package com.welriren.mgr.editors;

import com.welriren.facades.IVehicleQuery;
import com.welriren.model.impl.TransactionWorker;

import java.sql.SQLException;
import java.util.Date;

//Loads the statuses of all the vehicles.
final class LoadVehicleStatusesWorker implements TransactionWorker {
	LoadVehicleStatusesWorker(HistoryCleanupRunnable owner) {
		this.owner = owner;
	}

	final HistoryCleanupRunnable owner;

	public void run() throws SQLException {
		IVehicleQuery vehQuerier = owner.facade.getVehicleQuery();
		String date = owner.listener.page.monthFormat.format(new Date());
		owner.vehicles = vehQuerier.getAllVehicleStatuses(date);
	}
}
