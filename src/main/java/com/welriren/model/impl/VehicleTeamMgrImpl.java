/*
 * Reads and writes VEHICLETEAM rows through the query and update helpers inherited from BaseMgr,
 * and toTeams turns each result row map into a VehicleTeam. Deleting a team first removes the rows
 * of every vehicle whose VEHICLETEAM_NUM matches and then the team row, all on one connection
 * inside a single execute call.
 */
package com.welriren.model.impl;

import com.welriren.facades.IVehicleTeamMgr;
import com.welriren.vo.VehicleTeam;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 车队管理(表VEHICLETEAM)
 */
public class VehicleTeamMgrImpl extends BaseMgr implements IVehicleTeamMgr {

	public VehicleTeam[] getVehicleTeams(String companyNum) throws SQLException {
		// Rows come back sorted by VEHICLETEAM_NUM, so the array follows team number. A company
		// with no teams yields an empty array, not null.
		return toTeams(query("SELECT * FROM VEHICLETEAM WHERE COMPANY_NUM=? ORDER BY VEHICLETEAM_NUM", new Object[] { companyNum }));
	}

	public VehicleTeam getVehicleTeam(String vehicleTeamNum) throws SQLException {
		VehicleTeam[] teams = toTeams(query("SELECT * FROM VEHICLETEAM WHERE VEHICLETEAM_NUM=?", new Object[] { vehicleTeamNum }));
		// Returns null when no row matches, and the first row if several do.
		return teams.length == 0 ? null : teams[0];
	}

	public void updateVehicleTeam(VehicleTeam t) throws SQLException {
		// COMPANY_NUM is not in the SET list, so an update never moves a team to another company.
		// The thirteen arguments must stay in placeholder order, with the team number last for the
		// WHERE key.
		update("UPDATE VEHICLETEAM SET NAME=?,TEL=?,TEL_EXTENSION=?,FAX=?,FAX_EXTENSION=?,LINKMAN=?,LINKMAN_TEL=?,EMAIL=?,MANAGER=?,MANAGER_TEL=?,POSTALCODE=?,ADDRESS=? WHERE VEHICLETEAM_NUM=?",
				new Object[] { t.getName(), t.getTel(), t.getTelExtension(), t.getFax(), t.getFaxExtension(), t.getLinkman(),
						t.getLinkmanTel(), t.getEmail(), t.getManager(), t.getManagerTel(), t.getPostalcode(), t.getAddress(),
						t.getVehicleTeamNum() });
	}

	public void addVehicleTeam(VehicleTeam t) throws SQLException {
		// The values follow the column list, so VEHICLETEAM_NUM is the eighth argument. A new
		// column must go at the same position in both lists.
		update("INSERT INTO VEHICLETEAM (NAME,COMPANY_NUM,TEL,TEL_EXTENSION,FAX,FAX_EXTENSION,LINKMAN,VEHICLETEAM_NUM,LINKMAN_TEL,EMAIL,MANAGER,MANAGER_TEL,POSTALCODE,ADDRESS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { t.getName(), t.getCompanyNum(), t.getTel(), t.getTelExtension(), t.getFax(), t.getFaxExtension(),
						t.getLinkman(), t.getVehicleTeamNum(), t.getLinkmanTel(), t.getEmail(), t.getManager(), t.getManagerTel(),
						t.getPostalcode(), t.getAddress() });
	}

	/**
	 * 删除车队, 先删除它的车辆
	 */
	public void deleteVehicleTeam(final String vehicleTeamNum) throws SQLException {
		final List rows = query("SELECT VEHICLE_NUM FROM VEHICLE WHERE VEHICLETEAM_NUM=?", new Object[] { vehicleTeamNum });
		final Connection con = getConnection();
		execute(con, new TransactionWorker() {
			public void run() throws SQLException {
				for (int i = 0; i < rows.size(); i++) {
					// Each vehicle's rows are removed through VehicleMgrImpl on the same
					// connection, before the team row below.
					VehicleMgrImpl.deleteVehicleRows(con, str((Map) rows.get(i), "VEHICLE_NUM"));
				}
				update(con, "DELETE FROM VEHICLETEAM WHERE VEHICLETEAM_NUM=?", new Object[] { vehicleTeamNum });
			}
		});
	}

	private VehicleTeam[] toTeams(List rows) {
		// Builds one team per row, in row order. Fields not read here, such as vehicles and
		// values, keep their defaults.
		VehicleTeam[] teams = new VehicleTeam[rows.size()];
		for (int i = 0; i < teams.length; i++) {
			Map row = (Map) rows.get(i);
			VehicleTeam t = new VehicleTeam();
			t.setVehicleTeamNum(str(row, "VEHICLETEAM_NUM"));
			t.setCompanyNum(str(row, "COMPANY_NUM"));
			t.setName(str(row, "NAME"));
			t.setTel(str(row, "TEL"));
			t.setTelExtension(str(row, "TEL_EXTENSION"));
			t.setFax(str(row, "FAX"));
			t.setFaxExtension(str(row, "FAX_EXTENSION"));
			t.setLinkman(str(row, "LINKMAN"));
			t.setLinkmanTel(str(row, "LINKMAN_TEL"));
			t.setEmail(str(row, "EMAIL"));
			t.setManager(str(row, "MANAGER"));
			t.setManagerTel(str(row, "MANAGER_TEL"));
			t.setPostalcode(str(row, "POSTALCODE"));
			t.setAddress(str(row, "ADDRESS"));
			teams[i] = t;
		}
		return teams;
	}
}
