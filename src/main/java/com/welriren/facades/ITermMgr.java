/*
 * Declares adding, deleting, updating and fetching VehicleTerm records by vehicle number, plus a
 * count lookup by sim and month.
 */
package com.welriren.facades;

import com.welriren.vo.VehicleTerm;

import java.sql.SQLException;

public interface ITermMgr {
	public void addTerm(VehicleTerm term) throws SQLException;
	public void deleteTerm(String vehicleNum) throws SQLException;
	public void updateTerm(VehicleTerm term) throws SQLException;
	public VehicleTerm getTerm(String vehicleNum) throws SQLException;
	public int getFlowCount(String sim, String month) throws SQLException;
	
}
