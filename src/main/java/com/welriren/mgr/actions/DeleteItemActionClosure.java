package com.welriren.mgr.actions;

import com.welriren.facades.IVehicleTeamMgr;
import com.welriren.model.impl.TransactionWorker;
import com.welriren.vo.VehicleTeam;

import java.sql.SQLException;

final class DeleteItemActionClosure
 implements TransactionWorker {
	DeleteItemActionClosure(final DeleteItemAction action,
			final IVehicleTeamMgr mgr, final VehicleTeam team) {
		this.action = action;
		this.mgr = mgr;
		this.team = team;
	}

	private final IVehicleTeamMgr mgr;
	private final VehicleTeam team;
	final DeleteItemAction action;
	public void run() throws SQLException {
		mgr.deleteVehicleTeam(team.getVehicleTeamNum());
	}
}
