/*
 * Queries and maintains vehicles across several tables. Reads use two fixed SELECTs. VEHICLE_SQL
 * joins each vehicle with its team name and, when present, its terminal's SIM number. STATUS_SQL
 * also joins the status row and terminal settings and adds a month's traffic sum, so it always
 * takes the month as its first parameter. Adding a vehicle inserts the vehicle, inserts a starting
 * status row and creates a message table named vm_ plus the vehicle number, all in one execute
 * transaction. Deleting removes the dependent rows, that table and the vehicle in a transaction of
 * the same kind.
 */
package com.welriren.model.impl;

import com.welriren.facades.IVehicleMgr;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleStatus;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 车辆查询和管理(表VEHICLE, VEHICLE_STATUS, 每辆车的消息表vm_车号)
 */
public class VehicleMgrImpl extends BaseMgr implements IVehicleMgr {

	/**
	 * The team join is inner, so a vehicle whose team number has no VEHICLETEAM row is not
	 * returned. The terminal join is outer, so a vehicle without a terminal gets an empty SIM
	 * number.
	 */
	private static final String VEHICLE_SQL = "SELECT v.*, t.NAME, c.SIM_NUM FROM VEHICLE v"
			+ " JOIN VEHICLETEAM t ON t.VEHICLETEAM_NUM=v.VEHICLETEAM_NUM"
			+ " LEFT JOIN TERM_CONF c ON c.VEHICLE_NUM=v.VEHICLE_NUM";

	/** 车辆状态, 第一个参数是月份(yyyy-MM), 用来取该月的终端流量 */
	private static final String STATUS_SQL = "SELECT v.VEHICLE_NUM, v.VEHICLETEAM_NUM, t.NAME, v.TYPE, s.VEHICLE_LOC, s.LASTTIME,"
			+ " s.LONGITUDE, s.LATITUDE, s.SPEED, s.DIRECTION, s.POSITION_DATE, s.ISONLINE, c.SIM_NUM, c.TERM_NUM,"
			+ " c.GPSTERM_TYPE, c.TIME_INTERVAL,"
			+ " (SELECT SUM(f.FLOW_COUNT) FROM TERM_FLOW_COUNT f WHERE f.SIM_NUM=c.SIM_NUM AND f.FLOW_MONTH=?) AS FLOW_COUNT"
			+ " FROM VEHICLE v JOIN VEHICLETEAM t ON t.VEHICLETEAM_NUM=v.VEHICLETEAM_NUM"
			+ " LEFT JOIN VEHICLE_STATUS s ON s.VEHICLE_NUM=v.VEHICLE_NUM"
			+ " LEFT JOIN TERM_CONF c ON c.VEHICLE_NUM=v.VEHICLE_NUM";

	public Vehicle[] getVehicles(String vehicleTeamNum) throws SQLException {
		// Sorted by vehicle number within the team.
		return toVehicles(query(VEHICLE_SQL + " WHERE v.VEHICLETEAM_NUM=? ORDER BY v.VEHICLE_NUM", new Object[] { vehicleTeamNum }));
	}

	public Vehicle getVehicle(String vehicleNum) throws SQLException {
		Vehicle[] vehicles = toVehicles(query(VEHICLE_SQL + " WHERE v.VEHICLE_NUM=?", new Object[] { vehicleNum }));
		// Returns null when the vehicle is absent or its team row is missing.
		return vehicles.length == 0 ? null : vehicles[0];
	}

	/**
	 * 所有车辆的状态, msgCount为month(yyyy-MM)月的流量
	 */
	public VehicleStatus[] getAllVehicleStatuses(String month) throws SQLException {
		// The month is the only parameter; it binds the traffic subquery.
		return toStatuses(query(STATUS_SQL + " ORDER BY v.VEHICLE_NUM", new Object[] { month }));
	}

	/**
	 * 一辆车的状态, msgCount为month(yyyy-MM, 可为null)月的流量; 没有该车时返回null
	 */
	public VehicleStatus getVehicleStatus(String vehicleNum, String month) throws SQLException {
		// Parameter order follows the placeholders: the month in the subquery first, then the
		// vehicle number in the WHERE clause.
		VehicleStatus[] statuses = toStatuses(query(STATUS_SQL + " WHERE v.VEHICLE_NUM=?", new Object[] { month, vehicleNum }));
		return statuses.length == 0 ? null : statuses[0];
	}

	public VehicleStatus[] getVehicleStatuses(String vehicleTeamNum, String vehicleNum) throws SQLException {
		// With a null month, FLOW_MONTH=? never matches, so the sum is NULL and msgCount ends up
		// 0. Team and vehicle must both match.
		return toStatuses(query(STATUS_SQL + " WHERE v.VEHICLETEAM_NUM=? AND v.VEHICLE_NUM=?",
				new Object[] { null, vehicleTeamNum, vehicleNum }));
	}

	public void updateVehicle(Vehicle vehicle) throws SQLException {
		// Value order comes from columns(), with VEHICLE_NUM last for the WHERE clause, so the
		// vehicle number itself is not changed here.
		update("UPDATE VEHICLE SET VEHICLETEAM_NUM=?,TYPE=?,LENGTH=?,WIDTH=?,HIGH=?,LENGTH_AVAIL=?,LENGTH_UNIT=?,TON=?,TON_AVAIL=?,"
				+ "TON_UNIT=?,VOLUME_AVAIL=?,VOLUME_UNIT=?,LICENSE=?,PASSPORT=?,BRIDGE_TYPE=?,OWNERSHIP=?,OWNER=?,TEL_OWNER=? WHERE VEHICLE_NUM=?",
				columns(vehicle));
	}

	/**
	 * 新增车辆, 同时建立它的状态记录和消息表vm_车号
	 */
	public void addVehicle(final Vehicle vehicle) throws SQLException {
		// The connection is handed to execute, which commits or rolls back and then closes it.
		// Every statement must use this same con to belong to the transaction.
		final Connection con = getConnection();
		execute(con, new TransactionWorker() {
			public void run() throws SQLException {
				// This uses the same columns() array as the update, so the INSERT column list must
				// keep the order of the SET list, with VEHICLE_NUM last.
				update(con, "INSERT INTO VEHICLE (VEHICLETEAM_NUM,TYPE,LENGTH,WIDTH,HIGH,LENGTH_AVAIL,LENGTH_UNIT,TON,TON_AVAIL,TON_UNIT,"
						+ "VOLUME_AVAIL,VOLUME_UNIT,LICENSE,PASSPORT,BRIDGE_TYPE,OWNERSHIP,OWNER,TEL_OWNER,VEHICLE_NUM)"
						+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", columns(vehicle));
				// The values are positional and rely on VEHICLE_STATUS's column order. The two
				// bound values fill the first two columns, team number then vehicle number. The
				// rest get a fixed location text, the current time and zeros.
				update(con, "INSERT INTO VEHICLE_STATUS VALUES (?, ?, '未知', CURRENT_TIMESTAMP, 0, 0, 0, 0, CURRENT_TIMESTAMP, 0)",
						new Object[] { vehicle.getVehicleTeamNum(), vehicle.getVehicleNum() });
				// The table name is built from the vehicle number, so that number must form a
				// valid SQL identifier. UNIQUE on LOC_DATE allows only one message per timestamp.
				update(con, "CREATE TABLE vm_" + vehicle.getVehicleNum() + " (LOC_DATE timestamp NOT NULL, LONGITUDE decimal(10, 7),"
						+ " LATITUDE decimal(9, 7), SPEED decimal(6, 2), DIRECTION float, MSGTYPE varchar (20), TEXT varchar (200),"
						+ " POSITION_DATE timestamp NOT NULL, UNIQUE (LOC_DATE))", new Object[0]);
			}
		});
	}

	public void deleteVehicle(final Vehicle vehicle) throws SQLException {
		final Connection con = getConnection();
		execute(con, new TransactionWorker() {
			public void run() throws SQLException {
				deleteVehicleRows(con, vehicle.getVehicleNum());
			}
		});
	}

	/**
	 * 在con的事务中删除一辆车: 终端, 司机, 状态, 消息表vm_车号, 车辆
	 */
	static void deleteVehicleRows(Connection con, String vehicleNum) throws SQLException {
		// One single-value array serves every delete. The dependent rows go first and VEHICLE
		// last.
		Object[] params = new Object[] { vehicleNum };
		update(con, "DELETE FROM TERM_CONF WHERE VEHICLE_NUM=?", params);
		update(con, "DELETE FROM VEHICLE_DRIVER WHERE VEHICLE_NUM=?", params);
		update(con, "DELETE FROM VEHICLE_STATUS WHERE VEHICLE_NUM=?", params);
		// If the message table does not exist, DROP TABLE throws an SQLException, and execute then
		// rolls back the whole deletion.
		update(con, "DROP TABLE vm_" + vehicleNum, new Object[0]);
		update(con, "DELETE FROM VEHICLE WHERE VEHICLE_NUM=?", params);
	}

	/**
	 * VEHICLE的各列, 车号在最后
	 */
	private Object[] columns(Vehicle v) {
		// There are 19 values, in the order of both the INSERT column list and the UPDATE SET
		// list, with the vehicle number last.
		return new Object[] { v.getVehicleTeamNum(), v.getTypeName(), v.getLength(), v.getWidth(),
				v.getHigh(), v.getLengthAvail(), v.getLengthUnit(), v.getTon(),
				v.getTonAvail(), v.getTonUnit(), v.getVolumeAvail(), v.getVolumeUnit(), v.getLicense(),
				v.getPassport(), v.getBridgeType(), v.getOwnership(), v.getOwner(), v.getTelOwner(), v.getVehicleNum() };
	}

	private Vehicle[] toVehicles(List rows) {
		Vehicle[] vehicles = new Vehicle[rows.size()];
		for (int i = 0; i < vehicles.length; i++) {
			Map row = (Map) rows.get(i);
			Vehicle v = new Vehicle();
			v.setVehicleTeamNum(str(row, "VEHICLETEAM_NUM"));
			// NAME is the team name brought in by the VEHICLETEAM join.
			v.setVehicleTeamName(str(row, "NAME"));
			v.setVehicleNum(str(row, "VEHICLE_NUM"));
			// Empty when no terminal is configured, because of the outer join.
			v.setSimNum(str(row, "SIM_NUM"));
			v.setTypeName(str(row, "TYPE"));
			v.setLength(num(row, "LENGTH"));
			v.setWidth(num(row, "WIDTH"));
			v.setHigh(num(row, "HIGH"));
			v.setLengthAvail(num(row, "LENGTH_AVAIL"));
			v.setLengthUnit(str(row, "LENGTH_UNIT"));
			v.setTon(num(row, "TON"));
			v.setTonAvail(num(row, "TON_AVAIL"));
			v.setTonUnit(str(row, "TON_UNIT"));
			v.setVolumeAvail(num(row, "VOLUME_AVAIL"));
			v.setVolumeUnit(str(row, "VOLUME_UNIT"));
			v.setLicense(str(row, "LICENSE"));
			v.setPassport(str(row, "PASSPORT"));
			v.setBridgeType(str(row, "BRIDGE_TYPE"));
			v.setOwnership(str(row, "OWNERSHIP"));
			v.setOwner(str(row, "OWNER"));
			v.setTelOwner(str(row, "TEL_OWNER"));
			vehicles[i] = v;
		}
		return vehicles;
	}

	private VehicleStatus[] toStatuses(List rows) {
		VehicleStatus[] statuses = new VehicleStatus[rows.size()];
		for (int i = 0; i < statuses.length; i++) {
			Map row = (Map) rows.get(i);
			VehicleStatus s = new VehicleStatus();
			s.setVehicleNum(str(row, "VEHICLE_NUM"));
			s.setVehicleTeamNum(str(row, "VEHICLETEAM_NUM"));
			s.setVehicleTeamName(str(row, "NAME"));
			s.setVehicleType(str(row, "TYPE"));
			s.setVehicleLoc(str(row, "VEHICLE_LOC"));
			// Time columns arrive already formatted as text by query; NULL ones become "".
			s.setLastTime(str(row, "LASTTIME"));
			s.setLastSysTime(str(row, "POSITION_DATE"));
			s.setLongitude(num(row, "LONGITUDE"));
			s.setLatitude(num(row, "LATITUDE"));
			s.setSpeed(num(row, "SPEED"));
			// The direction is cast to short and loses any fraction; a missing status row gives 0.
			s.setDirection((short) num(row, "DIRECTION"));
			s.setOnline((int) num(row, "ISONLINE"));
			s.setSimNum(str(row, "SIM_NUM"));
			s.setTermNum(str(row, "TERM_NUM"));
			s.setGpsTermType(str(row, "GPSTERM_TYPE"));
			s.setInterval(num(row, "TIME_INTERVAL"));
			// The traffic sum is cast to int; NULL, meaning no traffic rows or a null month, gives
			// 0.
			s.setMsgCount((int) num(row, "FLOW_COUNT"));
			statuses[i] = s;
		}
		return statuses;
	}
}
