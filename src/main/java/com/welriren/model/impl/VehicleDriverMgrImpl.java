/*
 * Stores drivers in VEHICLE_DRIVER, where a row is found by vehicle number plus driver name.
 * Because the name can be edited, each driver object carries its last stored name under the
 * "origDriverName" key. getDrivers sets that key on load, and addDriver and updateDriver refresh
 * it after writing. updateDriver and deleteDriver use it to locate the row. columns() builds the
 * shared value list, padded to the size each statement needs.
 */
package com.welriren.model.impl;

import com.welriren.facades.IVehicleDriverMgr;
import com.welriren.vo.VehicleDriver;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 司机管理(表VEHICLE_DRIVER, 以车号和司机姓名区分, 姓名可修改, 所以记下读出时的姓名"origDriverName")
 */
public class VehicleDriverMgrImpl extends BaseMgr implements IVehicleDriverMgr {

	/**
	 * There are 15 column=? pairs; columns() puts the vehicle number after them as the 16th value.
	 */
	private static final String COLUMNS = "DRIVER_NAME=?,TEL=?,ADDR=?,ISPRIMO=?,BIRTHDAY=?,FAMILY_NAME1=?,FAMILY_NAME2=?,FAMILY_NAME3=?,"
			+ "FAMILY_TEL1=?,FAMILY_TEL2=?,FAMILY_TEL3=?,FAMILY_BIRTHDAY1=?,FAMILY_BIRTHDAY2=?,FAMILY_BIRTHDAY3=?,DRIVER_LICENCE_NUM=?";

	public void addDriver(String vehicleNum, VehicleDriver driver) throws SQLException {
		// The vehicle number is set on the driver first, so columns() picks it up as the value for
		// VEHICLE_NUM.
		driver.setVehicleNum(vehicleNum);
		// Stripping "=?" yields 15 column names; appending VEHICLE_NUM gives 16, matching the 16
		// placeholders and columns(driver, 16).
		update("INSERT INTO VEHICLE_DRIVER (" + COLUMNS.replaceAll("=\\?", "") + ",VEHICLE_NUM) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				columns(driver, 16));
		// After the insert, the flag and the stored name are refreshed, so a following
		// updateDriver finds the row under the name just written.
		driver.set("isNew", Boolean.FALSE);
		driver.set("origDriverName", driver.getDriverName());
	}

	public void updateDriver(VehicleDriver driver) throws SQLException {
		// With size 17, slots 0 to 14 are the SET values and slot 15 is the vehicle number for the
		// first WHERE condition. Slot 16 receives the stored name. Renaming "A" to "B" therefore
		// sets DRIVER_NAME='B' on the row where DRIVER_NAME='A'.
		Object[] params = columns(driver, 17);
		params[16] = driver.get("origDriverName");
		update("UPDATE VEHICLE_DRIVER SET " + COLUMNS + " WHERE VEHICLE_NUM=? AND DRIVER_NAME=?", params);
		// The stored name moves forward only after the update returns; if the update throws, the
		// old name stays, so a retry still finds the row.
		driver.set("origDriverName", driver.getDriverName());
	}

	public void deleteDriver(VehicleDriver driver) throws SQLException {
		// Deletes by the stored name, so a rename that was never saved still removes the row as it
		// is stored.
		update("DELETE FROM VEHICLE_DRIVER WHERE VEHICLE_NUM=? AND DRIVER_NAME=?",
				new Object[] { driver.getVehicleNum(), driver.get("origDriverName") });
	}

	public VehicleDriver[] getDrivers(String vehicleNum) throws SQLException {
		List rows = query("SELECT * FROM VEHICLE_DRIVER WHERE VEHICLE_NUM=?", new Object[] { vehicleNum });
		VehicleDriver[] drivers = new VehicleDriver[rows.size()];
		for (int i = 0; i < drivers.length; i++) {
			Map row = (Map) rows.get(i);
			VehicleDriver d = new VehicleDriver();
			d.setVehicleNum(str(row, "VEHICLE_NUM"));
			d.setDriverName(str(row, "DRIVER_NAME"));
			d.setTel(str(row, "TEL"));
			d.setAddr(str(row, "ADDR"));
			d.setIsPrimo(str(row, "ISPRIMO"));
			d.setBirthDay(str(row, "BIRTHDAY"));
			d.setFamilyName1(str(row, "FAMILY_NAME1"));
			d.setFamilyName2(str(row, "FAMILY_NAME2"));
			d.setFamilyName3(str(row, "FAMILY_NAME3"));
			d.setFamilyTel1(str(row, "FAMILY_TEL1"));
			d.setFamilyTel2(str(row, "FAMILY_TEL2"));
			d.setFamilyTel3(str(row, "FAMILY_TEL3"));
			d.setFamilyBirthDay1(str(row, "FAMILY_BIRTHDAY1"));
			d.setFamilyBirthDay2(str(row, "FAMILY_BIRTHDAY2"));
			d.setFamilyBirthDay3(str(row, "FAMILY_BIRTHDAY3"));
			d.setDriverLicenceNum(str(row, "DRIVER_LICENCE_NUM"));
			// Records the name as loaded; later writes compare against this value.
			d.set("origDriverName", d.getDriverName());
			drivers[i] = d;
		}
		return drivers;
	}

	/**
	 * COLUMNS各列和车号, 数组长度size
	 */
	private Object[] columns(VehicleDriver d, int size) {
		Object[] values = new Object[] { d.getDriverName(), d.getTel(), d.getAddr(), d.getIsPrimo(), d.getBirthDay(),
				d.getFamilyName1(), d.getFamilyName2(), d.getFamilyName3(), d.getFamilyTel1(), d.getFamilyTel2(),
				d.getFamilyTel3(), d.getFamilyBirthDay1(), d.getFamilyBirthDay2(), d.getFamilyBirthDay3(),
				d.getDriverLicenceNum(), d.getVehicleNum() };
		Object[] params = new Object[size];
		// The 16 values are copied into the front of the array; any further slots stay null for
		// the caller to fill. A size below 16 makes arraycopy throw an IndexOutOfBoundsException.
		System.arraycopy(values, 0, params, 0, values.length);
		return params;
	}
}
