/*
 * Reads and writes a vehicle's terminal settings in TERM_CONF and sums the monthly traffic of a
 * SIM card. COLUMNS serves both writes. For the insert, stripping "=?" leaves a plain column list,
 * and VEHICLE_NUM is appended. columns() supplies 29 values: the 28 settings, then the vehicle
 * number. That last value fills VEHICLE_NUM on insert and the WHERE clause on update. Adding a
 * setting means changing COLUMNS, the insert's placeholder count and columns() together.
 */
package com.welriren.model.impl;

import com.welriren.facades.ITermMgr;
import com.welriren.vo.VehicleTerm;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 车载终端设置(表TERM_CONF)和终端月流量(表Term_Flow_Count)
 */
public class TermMgrImpl extends BaseMgr implements ITermMgr {

	/**
	 * There are 28 column=? pairs, in the same order columns() returns its values.
	 */
	private static final String COLUMNS = "SIM_NUM=?,GPSTERM_TYPE=?,SMS_CENTER_NUM=?,CTRL_CENTER_NUM=?,STATION_NUM=?,TIME_INTERVAL=?,"
			+ "DISTANCE_INTERVAL=?,STOPTRACK=?,STOPVEHICLE=?,SHORTMSG1=?,SHORTMSG2=?,SHORTMSG3=?,SHORTMSG4=?,SHORTMSG5=?,SHORTMSG6=?,"
			+ "PHONE_OPTION=?,PHONE_NUMS=?,WARN_OPTION=?,REGION_OPTION=?,SPEED_LIMIT=?,MONITOR_NUM=?,TERM_NUM=?,TERM_STYLE=?,"
			+ "EAST=?,WEST=?,SOUTH=?,NORTH=?,MAXSPEEDTIME=?";

	public void addTerm(VehicleTerm term) throws SQLException {
		// The replaceAll turns "SIM_NUM=?,GPSTERM_TYPE=?" into "SIM_NUM,GPSTERM_TYPE". The VALUES
		// list holds 29 placeholders: 28 settings plus VEHICLE_NUM.
		update("INSERT INTO TERM_CONF (" + COLUMNS.replaceAll("=\\?", "") + ",VEHICLE_NUM) VALUES "
				+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", columns(term));
	}

	public void deleteTerm(String vehicleNum) throws SQLException {
		update("DELETE FROM TERM_CONF WHERE VEHICLE_NUM=?", new Object[] { vehicleNum });
	}

	public void updateTerm(VehicleTerm term) throws SQLException {
		// The vehicle number, last in columns(), binds the WHERE clause, so this call cannot
		// change which vehicle the terminal belongs to.
		update("UPDATE TERM_CONF SET " + COLUMNS + " WHERE VEHICLE_NUM=?", columns(term));
	}

	/**
	 * 车辆的终端设置, 没有时返回null
	 */
	public VehicleTerm getTerm(String vehicleNum) throws SQLException {
		List rows = query("SELECT * FROM TERM_CONF WHERE VEHICLE_NUM=?", new Object[] { vehicleNum });
		if (rows.size() == 0) {
			return null;
		}
		// If several rows exist for the vehicle, only the first is read.
		Map row = (Map) rows.get(0);
		VehicleTerm t = new VehicleTerm();
		t.setVehicleNum(str(row, "VEHICLE_NUM"));
		t.setSimNum(str(row, "SIM_NUM"));
		t.setTermType(str(row, "GPSTERM_TYPE"));
		t.setSmsCenterNum(str(row, "SMS_CENTER_NUM"));
		t.setCtrlCenterNum(str(row, "CTRL_CENTER_NUM"));
		t.setStationNum(str(row, "STATION_NUM"));
		// num yields a double, and the cast drops any fraction; NULL becomes 0.
		t.setTimeInterval((int) num(row, "TIME_INTERVAL"));
		t.setDistanceInterval((int) num(row, "DISTANCE_INTERVAL"));
		t.setStopTrack((int) num(row, "STOPTRACK"));
		t.setStopVehicle((int) num(row, "STOPVEHICLE"));
		t.setShortMsg1(str(row, "SHORTMSG1"));
		t.setShortMsg2(str(row, "SHORTMSG2"));
		t.setShortMsg3(str(row, "SHORTMSG3"));
		t.setShortMsg4(str(row, "SHORTMSG4"));
		t.setShortMsg5(str(row, "SHORTMSG5"));
		t.setShortMsg6(str(row, "SHORTMSG6"));
		t.setPhoneOption((int) num(row, "PHONE_OPTION"));
		t.setPhoneNums(str(row, "PHONE_NUMS"));
		t.setWarnOption((int) num(row, "WARN_OPTION"));
		t.setRegionOption((int) num(row, "REGION_OPTION"));
		t.setSpeedLimit((int) num(row, "SPEED_LIMIT"));
		t.setMonitorNum(str(row, "MONITOR_NUM"));
		t.setTermNum(str(row, "TERM_NUM"));
		t.setTermStyle(str(row, "TERM_STYLE"));
		// The four bounds stay as doubles, unlike the other numeric settings, which are cast to
		// int.
		t.setEast(num(row, "EAST"));
		t.setWest(num(row, "WEST"));
		t.setSouth(num(row, "SOUTH"));
		t.setNorth(num(row, "NORTH"));
		t.setMaxSpeedTime((int) num(row, "MAXSPEEDTIME"));
		return t;
	}

	/**
	 * SIM卡sim在month(yyyy-MM)月的流量
	 */
	public int getFlowCount(String sim, String month) throws SQLException {
		// SUM without GROUP BY always yields exactly one row, holding NULL when nothing matches,
		// so rows.get(0) always exists.
		List rows = query("SELECT SUM(FLOW_COUNT) AS FLOW_COUNT FROM TERM_FLOW_COUNT WHERE SIM_NUM=? AND FLOW_MONTH=?",
				new Object[] { sim, month });
		// A NULL sum, meaning no traffic recorded, comes back as 0.
		return (int) num((Map) rows.get(0), "FLOW_COUNT");
	}

	/**
	 * COLUMNS各列, 车号在最后
	 */
	private Object[] columns(VehicleTerm t) {
		// The vehicle number is last, matching both the insert's appended column and the update's
		// WHERE clause.
		return new Object[] { t.getSimNum(), t.getTermType(), t.getSmsCenterNum(), t.getCtrlCenterNum(), t.getStationNum(),
				t.getTimeInterval(), t.getDistanceInterval(), t.getStopTrack(), t.getStopVehicle(), t.getShortMsg1(),
				t.getShortMsg2(), t.getShortMsg3(), t.getShortMsg4(), t.getShortMsg5(), t.getShortMsg6(), t.getPhoneOption(),
				t.getPhoneNums(), t.getWarnOption(), t.getRegionOption(), t.getSpeedLimit(), t.getMonitorNum(), t.getTermNum(),
				t.getTermStyle(), t.getEast(), t.getWest(), t.getSouth(), t.getNorth(), t.getMaxSpeedTime(), t.getVehicleNum() };
	}
}
