/*
 * Drives the vehicle list, alarm list and message list as reports are fed through TerminalTest,
 * and waits by pumping the UI until the tables show them. Class setup starts the feed, adds one
 * more reporting vehicle and one that never reports, opens the three views and takes the list
 * manager from the target view. The views and the manager are static and shared, and the reopen
 * test replaces them. Fed lines read terminal|kind|time|lon|lat|speed|direction|text. Alarm rows
 * build up across tests, so the text test reads the alarm count before feeding.
 */
package com.welriren.views;

import static org.junit.Assert.*;

import com.galnovan.MapContext;
import com.galnovan.actions.MapFixture;
import com.galnovan.vo.Coord;
import com.welriren.actions.RelieveAlarmAction;
import com.welriren.model.impl.GisDbFixture;
import com.welriren.msg.MsgDispatcher;
import com.welriren.msg.TerminalTest;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;

import org.eclipse.jface.viewers.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IViewPart;
import org.junit.*;

/**
 * The monitoring views beside the map (MntTargetView, AlarmView, MsgView) as MsgDispatcher feeds them the terminal
 * stand-in's reports, their status runnables on Derby, and 解除报警 on AlarmView's list.
 */
public class MonitoringViewsTest {
	@ClassRule
	public static final MapFixture f = new MapFixture();
	/**
	 * The alarm rows show TERM as 晋A88886.
	 */
	private static final String TERM = "1168315298290", PLATE2 = "晋M0002", TERM2 = "13900000062", UNLOCATED = "晋M0003";
	private static IViewPart targets, alarms, texts;
	private static IMntTargetMgr mgr;

	@BeforeClass
	public static void open() throws Exception {
		TerminalTest.start();
		GisDbFixture.addVehicle(GisDbFixture.SEED_TEAM, PLATE2, TERM2);
		GisDbFixture.addVehicle(GisDbFixture.SEED_TEAM, UNLOCATED, "13900000063"); // never reports
		targets = f.showView(MntTargetView.VIEW_ID);
		alarms = f.showView(AlarmView.VIEW_ID);
		texts = f.showView(MsgView.VIEW_ID);
		mgr = (IMntTargetMgr) targets.getAdapter(IMntTargetMgr.class);
	}

	private static Table table(IViewPart view) {
		return (Table) ((Viewer) view.getAdapter(Viewer.class)).getControl();
	}

	private static List<String> rows(IViewPart view) {
		return MapFixture.rows(table(view));
	}

	/**
	 * Cell 1 of a target row is the plate; returns null when no row matches.
	 */
	private static String row(String plate) {
		for (String r : rows(targets))
			if (r.split("\\|")[1].equals(plate))
				return r;
		return null;
	}

	/**
	 * Expected location texts come from the map's own query, so the assertions follow the map
	 * data.
	 */
	private static String location(double lon, double lat) throws Exception {
		return MapContext.getInstance().getQueryMap().getLocationDesc(new Coord((float) lon, (float) lat));
	}

	private static String now(int seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds * 1000L));
	}

	@Test
	public void statusRunnablesFillTheListFromDerbyAndAnOldReportTurnsOffline() throws Exception {
		// An old last time with ISONLINE=1 lets the offline check be observed turning the row
		// offline.
		GisDbFixture.exec("UPDATE VEHICLE_STATUS SET LONGITUDE=112.56, LATITUDE=37.87, SPEED=33, DIRECTION=45, "
				+ "LASTTIME='2024-05-01 08:00:00', ISONLINE=1 WHERE VEHICLE_NUM='晋A88886'");
		// The list is emptied first so that it holds exactly the two chosen vehicles.
		mgr.deleteAllMntTargets();
		mgr.setMntTargetNums(new String[] { "晋A88886", UNLOCATED }); // 选择监控车辆: VehicleStatusRunnable
		assertEquals(2, table(targets).getItemCount());
		assertTrue(row("晋A88886"), row("晋A88886").startsWith("车队A|晋A88886|" + location(112.56, 37.87)
				+ "|33.0|东北|2024-05-01 08:00:00|"));
		// A vehicle without a stored position shows 未知., speed 0.0 and 正北.
		assertTrue(row(UNLOCATED), row(UNLOCATED).startsWith("车队A|晋M0003|未知.|0.0|正北|"));
		// reported last in 2024, interval 30 s: offline at the next check (every 2 s)
		f.pumpUntil(() -> row("晋A88886").split("\\|")[7].equals("离线"));
		String[] cells = row("晋A88886").split("\\|");
		assertEquals("112.56|37.87|13900000000|WDAVLS50A", cells[8] + "|" + cells[9] + "|" + cells[10] + "|" + cells[12]);

		mgr.getAllMntTargets(); // 所有车辆: AllVehicleStatusRunnable
		// The count query returns text, so the item count is compared as a string.
		assertEquals(TerminalTest.query("SELECT COUNT(*) FROM VEHICLE"), "" + table(targets).getItemCount());
		assertTrue(row(UNLOCATED), row(UNLOCATED).startsWith("车队A|晋M0003|未知.|"));
	}

	@Test
	public void fedPositionMovesTheVehicleInItsRow() throws Exception {
		mgr.deleteAllMntTargets();
		mgr.setMntTargetNums(new String[] { PLATE2 });
		String time = now(0);
		// Direction 90 is expected to show as 正东, and a speed of 45.5 marks when the row has been
		// updated.
		TerminalTest.feed(TERM2 + "|定位|" + time + "|112.55|37.87|45.5|90|");
		f.pumpUntil(() -> row(PLATE2).contains("|45.5|"));
		String[] cells = row(PLATE2).split("\\|");
		assertEquals(Arrays.asList("车队A", PLATE2, location(112.55, 37.87), "45.5", "正东", time),
				Arrays.asList(cells).subList(0, 6));
		assertEquals("在线|112.55|37.87", cells[7] + "|" + cells[8] + "|" + cells[9]);
		// A resent report moves the row as well; 225 shows as 西南, and the one-second offset gives
		// it a distinct time.
		TerminalTest.feed(TERM2 + "|补发|" + now(1) + "|112.56|37.88|20|225|");
		f.pumpUntil(() -> row(PLATE2).contains("|20.0|西南|"));
	}

	@Test
	public void fedAlarmsListNewestFirstAndRelieveRemovesThatTerminals() throws Exception {
		String[] lines = { TERM + "|报警|2024-06-01 10:00:01|112.5|37.8|0|0|劫警", TERM2 + "|报警|2024-06-01 10:00:02|112.5|37.8|0|0|超速报警",
				TERM + "|报警|2024-06-01 10:00:03|112.5|37.8|0|0|区域报警" };
		for (int i = 0; i < lines.length; i++) {
			TerminalTest.feed(lines[i]);
			// A fresh local is needed because the lambda may capture only an effectively final
			// value.
			int n = i + 1;
			f.pumpUntil(() -> table(alarms).getItemCount() == n);
		}
		// Newest first: the alarm received last heads the list.
		assertEquals(Arrays.asList("晋A88886|区域报警|车队A|2024-06-01 10:00:03", "晋M0002|超速报警|车队A|2024-06-01 10:00:02",
				"晋A88886|劫警|车队A|2024-06-01 10:00:01"), rows(alarms));
		// Counts the relieve commands stored for TERM before the action runs, so the test can
		// check that exactly one is added.
		String relieved = "SELECT COUNT(*) FROM CMD_HISTORY WHERE CMD='ALARMOPT' AND PARAM1='2' AND NUM='" + TERM + "'";
		int before = Integer.parseInt(TerminalTest.query(relieved));

		TableViewer viewer = (TableViewer) alarms.getAdapter(Viewer.class);
		// Row 0 is the newest, TERM's 区域报警; relieving it removes both of that terminal's rows and
		// leaves 晋M0002's.
		viewer.setSelection(new StructuredSelection(viewer.getElementAt(0)));
		RelieveAlarmAction relieve = new RelieveAlarmAction();
		relieve.init(alarms);
		relieve.selectionChanged(null, viewer.getSelection());
		String shown = f.shown("解除报警", () -> relieve.run(null));
		assertTrue(shown, shown.contains("晋A88886解除报警指令发送准备完毕!"));
		assertEquals(Arrays.asList("晋M0002|超速报警|车队A|2024-06-01 10:00:02"), rows(alarms));
		assertEquals(before + 1, Integer.parseInt(TerminalTest.query(relieved))); // AlarmOption.RELIEVE
		assertTrue(TerminalTest.outbox().contains("|" + TERM + "|13900000000|WDAVLS50A|ALARMOPT|2|\n"));
	}

	/** A view closed and opened again (the perspective's Reset) leaves no message listener nor offline check behind. */
	@Test
	public void reopenedViewsLeaveNoListenerNorTimerBehind() throws Exception {
		Field field = MsgDispatcher.class.getDeclaredField("listeners");
		field.setAccessible(true);
		// The dispatcher's private listener list; reopening must leave its size unchanged.
		List<?> listeners = (List<?>) field.get(MsgDispatcher.getInstance());
		int before = listeners.size();
		targets = f.reopen(MntTargetView.VIEW_ID);
		alarms = f.reopen(AlarmView.VIEW_ID);
		texts = f.reopen(MsgView.VIEW_ID);
		mgr = (IMntTargetMgr) targets.getAdapter(IMntTargetMgr.class);
		assertEquals(before, listeners.size());
		// Exactly one offline-check thread must remain once the closed view's timer has stopped.
		f.pumpUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("Vehicle offline check timer")).count() == 1);
	}

	@Test
	public void fedTextsListInMsgViewNewestFirst() throws Exception {
		int alarmRows = table(alarms).getItemCount();
		TerminalTest.feed(TERM + "|短信|2024-06-02 09:00:00|0|0|0|0|货已送到");
		f.pumpUntil(() -> table(texts).getItemCount() == 1);
		TerminalTest.feed(TERM2 + "|系统消息|2024-06-02 09:00:05|0|0|0|0|终端重启");
		f.pumpUntil(() -> table(texts).getItemCount() == 2);
		assertEquals(Arrays.asList("晋M0002|终端重启|车队A|2024-06-02 09:00:05", "晋A88886|货已送到|车队A|2024-06-02 09:00:00"),
				rows(texts));
		// Neither the text nor the system message may add an alarm row.
		assertEquals(alarmRows, table(alarms).getItemCount());
	}
}
