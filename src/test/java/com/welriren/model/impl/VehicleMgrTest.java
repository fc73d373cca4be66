/*
 * Checks the vehicle, driver, terminal and status managers against the fixture database. Vehicles
 * are created through GisDbFixture.addVehicle, which also creates a vm_ message table for each
 * vehicle. The tests read vehicles back, update and delete them, insert TERM_FLOW_COUNT rows to
 * check monthly message counts, and insert rows with null columns through plain SQL to check that
 * nulls reach the value objects as empty strings or zero. Each test uses its own vehicle numbers
 * because all of them share one database.
 */
package com.welriren.model.impl;

import static org.junit.Assert.*;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.ITermMgr;
import com.welriren.facades.IVehicleDriverMgr;
import com.welriren.facades.IVehicleMgr;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleDriver;
import com.welriren.vo.VehicleStatus;
import com.welriren.vo.VehicleTeam;

import org.junit.BeforeClass;
import org.junit.Test;

public class VehicleMgrTest {

	private IVehicleMgr vehicleMgr = FacadeLocator.getInstance().getVehicleMgr();
	private IVehicleDriverMgr driverMgr = FacadeLocator.getInstance().getVehicleDriverMgr();
	private ITermMgr termMgr = FacadeLocator.getInstance().getTermMgr();

	@BeforeClass
	public static void setUp() throws Exception {
		GisDbFixture.build();
	}

	@Test
	public void vehicleAddAndDeleteWithTermAndDriver() throws Exception {
		Vehicle vehicle = GisDbFixture.addVehicle(GisDbFixture.SEED_TEAM, "晋V0001", "13900000001");
		assertTrue(GisDbFixture.tableExists("vm_晋V0001"));
		assertEquals(Boolean.FALSE, vehicle.getDrivers()[0].get("isNew"));
		Vehicle read = vehicleMgr.getVehicle("晋V0001");
		assertEquals("车队A", read.getVehicleTeamName());
		assertEquals("13900000001", read.getSimNum());
		assertEquals("13900000001", termMgr.getTerm("晋V0001").getTermNum());
		// A null month means no flow data. A vehicle with no reports has location "未知" and a last
		// time 19 characters long, the length of "yyyy-MM-dd HH:mm:ss".
		VehicleStatus status = vehicleMgr.getVehicleStatus("晋V0001", null);
		assertEquals("未知", status.getVehicleLoc());
		assertEquals(19, status.getLastTime().length());

		// 修改后保存, 如VehicleEditor.doSave
		vehicle.setTypeName("东风");
		vehicleMgr.updateVehicle(vehicle);
		// The driver is read back from the database, then updated twice on the same object;
		// afterwards there must still be exactly one driver.
		VehicleDriver driver = driverMgr.getDrivers("晋V0001")[0];
		driver.setDriverName("老王");
		driverMgr.updateDriver(driver);
		driver.setTel("13900000002");
		driverMgr.updateDriver(driver);
		assertEquals("东风", vehicleMgr.getVehicle("晋V0001").getTypeName());
		VehicleDriver[] drivers = driverMgr.getDrivers("晋V0001");
		assertEquals(1, drivers.length);
		assertEquals("老王", drivers[0].getDriverName());
		assertEquals("13900000002", drivers[0].getTel());

		// Deleting the vehicle also removes its status, terminal, drivers and vm_ table.
		vehicleMgr.deleteVehicle(vehicle);
		assertNull(vehicleMgr.getVehicle("晋V0001"));
		assertNull(vehicleMgr.getVehicleStatus("晋V0001", null));
		assertNull(termMgr.getTerm("晋V0001"));
		assertEquals(0, driverMgr.getDrivers("晋V0001").length);
		assertFalse(GisDbFixture.tableExists("vm_晋V0001"));
	}

	@Test
	public void flowCountOfTheMonth() throws Exception {
		GisDbFixture.addVehicle(GisDbFixture.SEED_TEAM, "晋F0001", "13900000003");
		// These are rows for the SIM of 晋F0001 in two months, with counts 5 and 7.
		GisDbFixture.exec("INSERT INTO TERM_FLOW_COUNT VALUES ('13900000003', '2020-01', 5, 'WDAVLS80B', '')");
		GisDbFixture.exec("INSERT INTO TERM_FLOW_COUNT VALUES ('13900000003', '2020-02', 7, 'WDAVLS80B', '')");
		// The month argument picks the row: "2020-01" gives 5, while null gives 0 even though rows
		// exist.
		assertEquals(5, vehicleMgr.getVehicleStatus("晋F0001", "2020-01").getMsgCount());
		assertEquals(0, vehicleMgr.getVehicleStatus("晋F0001", null).getMsgCount());
		// The result holds every vehicle, so the loop finds this one by its number.
		VehicleStatus[] all = vehicleMgr.getAllVehicleStatuses("2020-02");
		VehicleStatus found = null;
		for (int i = 0; i < all.length; i++) {
			if (all[i].getVehicleNum().equals("晋F0001")) {
				found = all[i];
			}
		}
		assertEquals(7, found.getMsgCount());
		assertEquals("WDAVLS80B", found.getGpsTermType());
		assertEquals(7, termMgr.getFlowCount("13900000003", "2020-02"));
		// A month with no row gives 0; an unknown vehicle gives a null status rather than an empty
		// one.
		assertEquals(0, termMgr.getFlowCount("13900000003", "2020-03"));
		assertNull(vehicleMgr.getVehicleStatus("晋X9999", "2020-01"));
	}

	@Test
	public void sqlNullBecomesEmptyString() throws Exception {
		// Only the key columns are set, so every other column is SQL NULL.
		GisDbFixture.exec("INSERT INTO VEHICLETEAM (COMPANY_NUM, VEHICLETEAM_NUM) VALUES ('" + GisDbFixture.SEED_TEAM + "', 'nullteam')");
		GisDbFixture.exec("INSERT INTO VEHICLE (VEHICLETEAM_NUM, VEHICLE_NUM) VALUES ('nullteam', '晋N0001')");
		VehicleTeam team = FacadeLocator.getInstance().getVehicleTeamMgr().getVehicleTeam("nullteam");
		assertEquals("", team.getName());
		assertEquals("", team.getTel());
		Vehicle vehicle = vehicleMgr.getVehicles("nullteam")[0];
		assertEquals("", vehicle.getTypeName());
		assertEquals("", vehicle.getSimNum());
		// A numeric NULL reads as 0 (the delta is 0).
		assertEquals(0, vehicle.getLength(), 0);
		VehicleStatus status = vehicleMgr.getVehicleStatus("晋N0001", "2020-01");
		assertEquals("", status.getLastTime());
		assertEquals("", status.getGpsTermType());
		assertEquals(0, status.getMsgCount());
		// No terminal row exists for this vehicle, so getTerm returns null.
		assertNull(termMgr.getTerm("晋N0001"));
		GisDbFixture.exec("DELETE FROM VEHICLE WHERE VEHICLE_NUM='晋N0001'"); // it has no message table, as no vehicle of the program
	}
}
