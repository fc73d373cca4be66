/*
 * Declares listing teams by company number, fetching one by team number, and adding, updating and
 * deleting teams.
 */
package com.welriren.facades;

import com.welriren.vo.VehicleTeam;

import java.sql.SQLException;

public interface IVehicleTeamMgr {
	public VehicleTeam[] getVehicleTeams(String companyNum) throws SQLException;
	public VehicleTeam getVehicleTeam(String vehicleTeamNum) throws SQLException;
	public void updateVehicleTeam(VehicleTeam vehicleTeam)throws SQLException;
	public void addVehicleTeam(VehicleTeam vehicleTeam)throws SQLException;
	/**
	 * Deletion takes only the team number, unlike add and update.
	 */
	public void deleteVehicleTeam(String vehicleTeamNum)throws SQLException;
	
}
