/*
 * Checks history queries over a vehicle's vm_ message table and the removal of old messages.
 * vehicleWithHistory creates a vehicle through the fixture and inserts five rows straight into its
 * table: two January positions (one of kind 补发), a text message, an alarm, and a February
 * position. The tests check how the query methods filter by kind and period, and that
 * deleteSpareMsg removes rows before a cutoff.
 */
package com.welriren.model.impl;

import static org.junit.Assert.*;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IVehicleMsgQuery;
import com.welriren.vo.GPSStatus;
import com.welriren.vo.VehicleMsg;

import org.junit.BeforeClass;
import org.junit.Test;

public class VehicleMsgMgrTest {

	private IVehicleMsgQuery query = FacadeLocator.getInstance().getVehicleMsgQuery();

	@BeforeClass
	public static void setUp() throws Exception {
		GisDbFixture.build();
	}

	/** 新车辆和它的历史消息: 一月的两个定位, 短信, 报警, 以及二月的一个定位 */
	private static void vehicleWithHistory(String num) throws Exception {
		// Both tests use the same SIM, but each passes a different vehicle number, so each gets
		// its own table.
		GisDbFixture.addVehicle(GisDbFixture.SEED_TEAM, num, "13900000020");
		String[] rows = { "'2020-01-01 10:00:00', 112.55, 37.87, 40, 90, '定位'", "'2020-01-01 10:05:00', 112.56, 37.88, 30, 180, '补发'",
				"'2020-01-01 10:10:00', 112.56, 37.88, 0, 0, '短信'", "'2020-01-01 10:20:00', 112.57, 37.89, 0, 0, '报警'",
				"'2020-02-01 08:00:00', 112.60, 37.90, 50, 270, '定位'" };
		for (int i = 0; i < rows.length; i++) {
			// Each row's text is 消息 followed by its index, and its last column is the insert time;
			// index 2 is the 短信 row, so its text is 消息2.
			GisDbFixture.exec("INSERT INTO vm_" + num + " VALUES (" + rows[i] + ", '消息" + i + "', CURRENT_TIMESTAMP)");
		}
	}

	@Test
	public void historyQueriesFilterKindAndPeriod() throws Exception {
		vehicleWithHistory("晋H0001");
		String begin = "2020-01-01 00:00:00";
		String end = "2020-01-31 23:59:00";

		GPSStatus[] locs = query.getVehicleLocs("晋H0001", begin, end);
		// Both the 定位 and the 补发 January rows count as positions, giving two; the February
		// position falls after end. The second one is the 补发 row, with direction 180.
		assertEquals(2, locs.length);
		assertEquals("2020-01-01 10:00:00", locs[0].getLastTime());
		assertEquals(112.55, locs[0].getLongitude(), 1e-6);
		assertEquals(180, locs[1].getDirection());

		VehicleMsg[] msgs = query.getVehicleMsgs("晋H0001", "短信", begin, end);
		assertEquals(1, msgs.length);
		assertEquals("消息2", msgs[0].getMsgText());
		assertEquals("2020-01-01 10:10:00", msgs[0].getGpsTime());
		assertEquals(1, query.getVehicleMsgs("晋H0001", "报警", begin, end).length);
		assertEquals(0, query.getVehicleMsgs("晋H0001", "报警", "2020-02-01 00:00:00", "2020-02-28 00:00:00").length);
		// Only the text message and the alarm are returned, not the positions: two rows, with the
		// alarm second.
		msgs = query.getVehicleAllMsgs("晋H0001", begin, end);
		assertEquals(2, msgs.length);
		assertEquals("报警", msgs[1].getMsgType());
		// An empty vehicle number gives an empty array, not an error.
		assertEquals(0, query.getVehicleAllMsgs("", begin, end).length);
		assertEquals(0, query.getVehicleMsgs("", "短信", begin, end).length);
	}

	@Test
	public void deleteSpareMsgRemovesMessagesBeforeCutoff() throws Exception {
		vehicleWithHistory("晋H0002");
		// A cutoff in mid-January removes all four January rows. Only the February position is
		// left, and no message rows remain.
		FacadeLocator.getInstance().getMsgRemover().deleteSpareMsg("晋H0002", "2020-01-15 00:00:00");
		GPSStatus[] locs = query.getVehicleLocs("晋H0002", "2019-01-01 00:00:00", "2021-01-01 00:00:00");
		assertEquals(1, locs.length);
		assertEquals("2020-02-01 08:00:00", locs[0].getLastTime());
		assertEquals(0, query.getVehicleAllMsgs("晋H0002", "2019-01-01 00:00:00", "2021-01-01 00:00:00").length);
	}
}
