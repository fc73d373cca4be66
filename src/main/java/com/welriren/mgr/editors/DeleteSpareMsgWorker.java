/*
 * Transaction step that calls deleteSpareMsg for the vehicle at the owner's current index, passing
 * the owner's cutoff date.
 */
package com.welriren.mgr.editors;

import com.welriren.model.impl.TransactionWorker;

import java.sql.SQLException;

//Deletes the spare messages of the current vehicle.
final class DeleteSpareMsgWorker implements TransactionWorker {
	final HistoryCleanupRunnable owner;

	DeleteSpareMsgWorker(HistoryCleanupRunnable owner) {
		this.owner = owner;
	}

	/**
	 * Needs msgRemover, vehicles and cutoffDate to be set on the owner before it is called.
	 */
	public void run() throws SQLException {
		owner.msgRemover.deleteSpareMsg(owner.vehicles[owner.index]
				.getVehicleNum(), owner.cutoffDate);
	}
}
