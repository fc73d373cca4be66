/*
 * Reads and prunes one vehicle's messages in the table named vm_ plus its vehicle number, the
 * table VehicleMgrImpl creates for each vehicle. Rows of the two location types make up the track,
 * returned by getVehicleLocs; every other type counts as a message and is returned through
 * getMsgs. Both are ordered by LOC_DATE. Bounds are given as strings, and BETWEEN includes both
 * ends.
 */
package com.welriren.model.impl;

import com.welriren.facades.IVehicleMsgQuery;
import com.welriren.facades.IVehicleMsgRemover;
import com.welriren.vo.GPSStatus;
import com.welriren.vo.VehicleMsg;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 车辆历史消息的查询和清除(每辆车的消息表vm_车号), 时间参数为"yyyy-MM-dd HH:mm:ss"
 */
public class VehicleMsgMgrImpl extends BaseMgr implements IVehicleMsgQuery, IVehicleMsgRemover {

	/**
	 * 时段内的定位记录(轨迹)
	 */
	public GPSStatus[] getVehicleLocs(String vehicleNum, String begin, String end) throws SQLException {
		// The table name comes straight from vehicleNum, so an empty or unknown number names a
		// missing table and the query fails with SQLException. getMsgs instead returns an empty
		// array for an empty number.
		List rows = query("SELECT LOC_DATE,LONGITUDE,LATITUDE,SPEED,DIRECTION FROM vm_" + vehicleNum
				+ " WHERE MSGTYPE IN ('定位','补发') AND LOC_DATE BETWEEN ? AND ? ORDER BY LOC_DATE", new Object[] { begin, end });
		GPSStatus[] locs = new GPSStatus[rows.size()];
		for (int i = 0; i < locs.length; i++) {
			Map row = (Map) rows.get(i);
			locs[i] = new GPSStatus();
			locs[i].setLastTime(str(row, "LOC_DATE"));
			locs[i].setLongitude(num(row, "LONGITUDE"));
			locs[i].setLatitude(num(row, "LATITUDE"));
			locs[i].setSpeed(num(row, "SPEED"));
			// The direction becomes a short here, while getMsgs keeps it as text.
			locs[i].setDirection((short) num(row, "DIRECTION"));
		}
		return locs;
	}

	/**
	 * 时段内msgType类的消息("短信", "报警")
	 */
	public VehicleMsg[] getVehicleMsgs(String vehicleNum, String msgType, String begin, String end) throws SQLException {
		// The filter adds one placeholder ahead of the time range, so msgType leads the parameter
		// array.
		return getMsgs(vehicleNum, "MSGTYPE=?", new Object[] { msgType, begin, end });
	}

	/**
	 * 时段内的全部消息(定位记录除外)
	 */
	public VehicleMsg[] getVehicleAllMsgs(String vehicleNum, String begin, String end) throws SQLException {
		// This filter has no placeholder, so only the two bounds are passed.
		return getMsgs(vehicleNum, "MSGTYPE NOT IN ('定位','补发')", new Object[] { begin, end });
	}

	/**
	 * 删除cutoff(yyyy-MM-dd HH:mm:ss)以前的消息
	 */
	public void deleteSpareMsg(String vehicleNum, String cutoff) throws SQLException {
		// The comparison is strict, so a message stamped exactly at cutoff is kept.
		update("DELETE FROM vm_" + vehicleNum + " WHERE LOC_DATE < ?", new Object[] { cutoff });
	}

	private VehicleMsg[] getMsgs(String vehicleNum, String typeFilter, Object[] params) throws SQLException {
		// A null or empty vehicle number yields an empty array without touching the database.
		if (vehicleNum == null || vehicleNum.equals("")) {
			return new VehicleMsg[0];
		}
		// typeFilter sits before the time range, so any placeholders it has must come first in
		// params.
		List rows = query("SELECT LOC_DATE,POSITION_DATE,DIRECTION,LONGITUDE,LATITUDE,MSGTYPE,TEXT FROM vm_" + vehicleNum
				+ " WHERE " + typeFilter + " AND LOC_DATE BETWEEN ? AND ? ORDER BY LOC_DATE", params);
		VehicleMsg[] msgs = new VehicleMsg[rows.size()];
		for (int i = 0; i < msgs.length; i++) {
			Map row = (Map) rows.get(i);
			msgs[i] = new VehicleMsg();
			msgs[i].setGpsTime(str(row, "LOC_DATE"));
			msgs[i].setSysTime(str(row, "POSITION_DATE"));
			// Read as text through str; a NULL direction becomes "".
			msgs[i].setDirection(str(row, "DIRECTION"));
			msgs[i].setLongitude(num(row, "LONGITUDE"));
			msgs[i].setLatitude(num(row, "LATITUDE"));
			msgs[i].setMsgType(str(row, "MSGTYPE"));
			msgs[i].setMsgText(str(row, "TEXT"));
		}
		return msgs;
	}
}
