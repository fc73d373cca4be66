/*
 * Wraps one vehicle team deletion as a TransactionWorker, keeping the manager and team from
 * construction and deleting by the team's number when run.
 */
package com.welriren.mgr.actions;

import com.welriren.facades.IVehicleTeamMgr;
import com.welriren.model.impl.TransactionWorker;
import com.welriren.vo.VehicleTeam;

import java.sql.SQLException;

final class DeleteVehicleTeamWorker
 implements TransactionWorker {
	DeleteVehicleTeamWorker(final IVehicleTeamMgr mgr, final VehicleTeam team) {
		this.mgr = mgr;
		this.team = team;
	}

	private final IVehicleTeamMgr mgr;
	private final VehicleTeam team;
	public void run() throws SQLException {
		// The team number is read at run time, not when the worker is built.
		mgr.deleteVehicleTeam(team.getVehicleTeamNum());
	}
}
