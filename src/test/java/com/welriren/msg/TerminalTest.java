/*
 * Drives terminal reports and outgoing commands end to end over the fixture database. start()
 * builds the database, calls boot on org.jboss.Main, and registers a MsgDispatcher listener that
 * puts each dispatched TermMsg into a shared queue. feed() appends a line to feed.txt under the
 * Derby home and waits for the next queued message. The command tests run the real actions through
 * run(), which answers their dialogs on a timer, then check outbox.txt and CMD_HISTORY through
 * outbox() and query(). A report that gets dropped adds nothing to the queue, so the next poll
 * returns the next accepted report.
 */
package com.welriren.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jcomm.msg.TermMsg;
import com.welriren.actions.ListenInCmdSendAction;
import com.welriren.actions.LocCmdSendAction;
import com.welriren.actions.MsgSendAction;
import com.welriren.actions.OilKillAction;
import com.welriren.model.impl.GisDbFixture;
import com.welriren.vo.VehicleStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.jboss.Main;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Terminal reports from the feed file reach the listeners through MsgDispatcher; the command actions reach the
 * outbox and CMD_HISTORY. Needs a display (Xvfb) for the actions' dialogs.
 */
public class TerminalTest {

	/**
	 * This is the terminal number at the start of feed lines; its reports resolve to seed vehicle
	 * 晋A88886, and it is also the NUM stored in CMD_HISTORY.
	 */
	private static final String TERM = "1168315298290";
	/**
	 * The dispatcher's thread fills this queue and feed() drains it on the test thread.
	 */
	private static final LinkedBlockingQueue received = new LinkedBlockingQueue();
	/**
	 * Set in start() before the boot; once it is non-null, later start() calls return at once. It
	 * is also the directory that holds feed.txt and outbox.txt.
	 */
	private static File home;

	/** The database, the terminal stand-in and the dispatcher, once per JVM. */
	@BeforeClass
	public static synchronized void start() throws Exception {
		if (home != null)
			return;
		GisDbFixture.build();
		home = new File(System.getProperty("derby.system.home"));
		new Main().boot(new String[0]);
		// The listener is added before the dispatcher starts, so the first dispatched report
		// already reaches the queue.
		MsgDispatcher.getInstance().addListener(new MsgListener() {
			public void onMessage(TermMsg msg) {
				received.add(msg);
			}
		});
		MsgDispatcher.getInstance().start();
	}

	/** Appends the line to the feed; the report as a listener receives it. */
	public static TermMsg feed(String line) throws Exception {
		// The file is opened in append mode and written as UTF-8, and each report ends with a
		// newline. It is closed before waiting, so the line is flushed to disk.
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(home, "feed.txt"), true), "UTF-8");
		out.write(line + "\n");
		out.close();
		// Returns null if nothing arrives within ten seconds.
		return (TermMsg)received.poll(10, TimeUnit.SECONDS);
	}

	public static String query(String sql) throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:derby:gisdb");
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			// Returns the first column of the first row as a string, or null if there is no row; a
			// COUNT query gives text such as "0".
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}

	public static String outbox() throws Exception {
		File f = new File(home, "outbox.txt");
		// A missing outbox counts as empty, so a before/after comparison works even before any
		// command has run.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	/**
	 * Runs the action on the selection, types input into its input dialog (the first Text) and closes its message
	 * dialogs; returns the texts they showed.
	 */
	private static String run(IViewActionDelegate action, IViewPart part, Object[] sel, final String input) {
		// action.run blocks while its modal dialogs spin the event loop, and the timer fires every
		// 50 ms inside that loop. On each tick, a visible shell that contains a Text gets the
		// input and its default button pressed; any other shell is closed.
		final Display display = Display.getDefault();
		final StringBuffer texts = new StringBuffer();
		// A one-element array, so the anonymous Runnable can read a flag that is set after
		// action.run returns.
		final boolean[] done = { false };
		action.init(part);
		action.selectionChanged(null, new StructuredSelection(sel));
		display.timerExec(50, new Runnable() {
			public void run() {
				// After the action returns, the next tick stops rescheduling the timer.
				if (done[0])
					return;
				Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++) {
					if (!shells[i].isVisible())
						continue;
					// collect records titles and labels on every tick, so a dialog that stays open
					// across ticks is recorded more than once; the tests only search the result
					// with indexOf.
					Text text = collect(shells[i], texts);
					if (text != null) {
						text.setText(input);
						// Sending a synthetic Selection event to the default button acts like
						// pressing OK.
						shells[i].getDefaultButton().notifyListeners(SWT.Selection, new Event());
					} else {
						shells[i].close();
					}
				}
				display.timerExec(50, this);
			}
		});
		action.run(null);
		done[0] = true;
		return texts.toString();
	}

	/**
	 * Walks the tree depth first, appending each shell title and label text, and returns the first
	 * Text found in that order.
	 */
	private static Text collect(Control c, StringBuffer texts) {
		Text text = c instanceof Text ? (Text)c : null;
		if (c instanceof Shell)
			texts.append(((Shell)c).getText()).append(' ');
		if (c instanceof Label)
			texts.append(((Label)c).getText()).append(' ');
		Control[] children = c instanceof Composite ? ((Composite)c).getChildren() : new Control[0];
		for (int i = 0; i < children.length; i++) {
			Text t = collect(children[i], texts);
			// Once a Text has been found, any later Text is ignored.
			text = text != null ? text : t;
		}
		return text;
	}

	/**
	 * Builds the selection for seed vehicle 晋A88886 with the given terminal number; an
	 * unregistered number such as "000" is used to test refusal.
	 */
	private static VehicleStatus vehicle(String termNum) {
		VehicleStatus vs = new VehicleStatus();
		vs.setVehicleNum("晋A88886");
		vs.setTermNum(termNum);
		vs.setSimNum("13900000000");
		vs.setGpsTermType("WDAVLS50A");
		return vs;
	}

	@Test
	public void positionReachesListenerAndDatabase() throws Exception {
		// Fields are separated by |: terminal number, kind, GPS time, longitude, latitude, speed,
		// direction, and message text, which is empty here.
		String line = TERM + "|定位|2024-05-01 08:00:00|112.55|37.87|45.5|90|";
		TermMsg m1 = feed(line);
		assertEquals("晋A88886", m1.getVehicleNum());
		assertEquals("车队A", m1.getVehicleTeamName());
		assertEquals("WDAVLS50A", m1.getTermType());
		assertEquals("2024-05-01 08:00:00", m1.getGpsTime());
		assertEquals(45.5, m1.getSpeed(), 0.001);
		// The longitude reads back with seven decimals, and the last time as a timestamp ending in
		// ".0".
		assertEquals("112.5500000", query("SELECT LONGITUDE FROM VEHICLE_STATUS WHERE VEHICLE_NUM='晋A88886'"));
		assertEquals("2024-05-01 08:00:00.0", query("SELECT LASTTIME FROM VEHICLE_STATUS WHERE VEHICLE_NUM='晋A88886'"));
		assertEquals("定位", query("SELECT MSGTYPE FROM vm_晋A88886 WHERE LOC_DATE='2024-05-01 08:00:00'"));
		// GPRS terminal: the month's traffic grows by the bytes of each report
		String line2 = TERM + "|报警|2024-05-01 08:00:05|112.56|37.87|0|0|劫警";
		TermMsg m2 = feed(line2);
		assertEquals("劫警", m2.getMsg());
		// For example, line2 is 64 bytes in UTF-8 (each Chinese character takes 3), so if m1
		// reported N, m2 must report N + 64.
		assertEquals(Integer.parseInt(m1.getFlowCount()) + line2.getBytes("UTF-8").length,
				Integer.parseInt(m2.getFlowCount()));
		// The alarm carries longitude 112.56, but the stored position stays at 112.55.
		assertEquals("112.5500000", query("SELECT LONGITUDE FROM VEHICLE_STATUS WHERE VEHICLE_NUM='晋A88886'"));
	}

	@Test
	public void unknownTerminalIsDropped() throws Exception {
		// Two reports are written at once. The first comes from an unregistered terminal and is
		// dropped, so the queued message is the second, and no row is stored for the first.
		TermMsg m = feed("999999|定位|2024-05-02 08:00:00|112.5|37.8|10|0|\n" + TERM + "|系统消息|2024-05-02 08:00:01|0|0|0|0|终端重启");
		assertEquals("终端重启", m.getMsg());
		assertEquals("0", query("SELECT COUNT(*) FROM vm_晋A88886 WHERE LOC_DATE='2024-05-02 08:00:00'"));
	}

	@Test
	public void backlogDoesNotMoveVehicleBack() throws Exception {
		// The 补发 report at 08:30 is older than the 09:00 position, so LASTTIME stays at 09:00, but
		// the report is still stored, making two rows that day.
		feed(TERM + "|定位|2024-05-03 09:00:00|112.60|37.90|30|0|");
		TermMsg old = feed(TERM + "|补发|2024-05-03 08:30:00|112.40|37.70|20|0|");
		assertEquals("补发", old.getDataType());
		assertEquals("2024-05-03 09:00:00.0", query("SELECT LASTTIME FROM VEHICLE_STATUS WHERE VEHICLE_NUM='晋A88886'"));
		assertEquals("2", query("SELECT COUNT(*) FROM vm_晋A88886 WHERE LOC_DATE BETWEEN '2024-05-03 00:00:00' AND '2024-05-03 23:59:59'"));
		feed(TERM + "|补发|2024-05-03 08:30:00|112.40|37.70|20|0|"); // the same report re-sent: stored once
		assertEquals("2", query("SELECT COUNT(*) FROM vm_晋A88886 WHERE LOC_DATE BETWEEN '2024-05-03 00:00:00' AND '2024-05-03 23:59:59'"));
		// A 补发 report that is newer than the last position does move the vehicle.
		feed(TERM + "|补发|2024-05-03 09:30:00|112.70|37.95|25|0|");
		assertEquals("112.7000000", query("SELECT LONGITUDE FROM VEHICLE_STATUS WHERE VEHICLE_NUM='晋A88886'"));
	}

	@Test
	public void gsmTerminalCountsMessages() throws Exception {
		// addVehicle makes the terminal number equal to the SIM, so the feed line can start with
		// 13900000082. Switching the terminal to GSM makes the flow count count messages, 1 then
		// 2, instead of bytes.
		GisDbFixture.addVehicle(GisDbFixture.SEED_TEAM, "晋A80B02", "13900000082");
		GisDbFixture.exec("UPDATE TERM_CONF SET GPSTERM_TYPE='WDAVLS80B', TERM_STYLE='GSM' WHERE VEHICLE_NUM='晋A80B02'");
		TermMsg m = feed("13900000082|短信|2024-05-04 10:00:00|0|0|0|0|货已送到");
		assertEquals("晋A80B02", m.getVehicleNum());
		assertEquals("WDAVLS80B", m.getTermType());
		assertEquals("1", m.getFlowCount());
		assertEquals("2", feed("13900000082|短信|2024-05-04 10:01:00|0|0|0|0|返程").getFlowCount());
	}

	@Test
	public void locateAndMessageReachOutboxAndHistory() throws Exception {
		// No input is passed, since locating needs none. The shown text must include 准备完毕, and the
		// outbox line carries the terminal, SIM, terminal type and LOCATE.
		String shown = run(new LocCmdSendAction(), null, new Object[] { vehicle(TERM) }, null);
		assertTrue(shown, shown.indexOf("准备完毕") >= 0);
		assertEquals("晋A88886", query("SELECT VEHICLE_NUM FROM CMD_HISTORY WHERE CMD='LOCATE' AND NUM='" + TERM + "'"));
		assertTrue(outbox().indexOf("|" + TERM + "|13900000000|WDAVLS50A|LOCATE|") >= 0);
		// The typed text becomes PARAM2 in CMD_HISTORY and ends the outbox line after
		// "|SENDMSG|0|".
		run(new MsgSendAction(), null, new Object[] { vehicle(TERM) }, "请回电");
		assertEquals("请回电", query("SELECT PARAM2 FROM CMD_HISTORY WHERE CMD='SENDMSG'"));
		assertTrue(outbox().indexOf("|SENDMSG|0|请回电") >= 0);
	}

	@Test
	public void commandForUnknownTerminalIsRefused() throws Exception {
		String before = outbox();
		// The texts shown by both runs are joined, so one check covers both actions.
		String shown = run(new LocCmdSendAction(), null, new Object[] { vehicle("000") }, null)
				+ run(new MsgSendAction(), null, new Object[] { vehicle("000") }, "请回电");
		assertTrue(shown, shown.indexOf("未登记") >= 0 && shown.indexOf("准备完毕") < 0); // told, not sent
		assertEquals(before, outbox());
		assertEquals("0", query("SELECT COUNT(*) FROM CMD_HISTORY WHERE NUM='000'"));
	}

	@Test
	public void alarmCommands() throws Exception {
		TermMsg text = feed(TERM + "|短信|2024-05-05 07:00:00|0|0|0|0|你好");
		// The alarm report is kept so the alarm actions can be run on it after running them on the
		// text message.
		TermMsg alarm1 = feed(TERM + "|报警|2024-05-05 07:00:01|112.5|37.8|0|0|超速报警");
		// not an alarm: the code's own messages, no command
		String shown = run(new OilKillAction(), null, new Object[] { text }, null);
		assertTrue(shown, shown.indexOf("请从报警信息列表中选择要断油断电的车辆!") >= 0);
		shown = run(new ListenInCmdSendAction(), null, new Object[] { text }, "03517654321");
		assertTrue(shown, shown.indexOf("请从报警信息列表中选择要监听的车辆!") >= 0);
		// Neither action wrote a history row for the text message.
		assertEquals("0", query("SELECT COUNT(*) FROM CMD_HISTORY WHERE CMD IN ('OILKILL', 'LISTEN')"));
		// With the alarm selected, the oil-kill action writes one OILKILL row without any input,
		// and the listen-in action stores the typed number as PARAM1.
		run(new OilKillAction(), null, new Object[] { alarm1 }, null);
		assertEquals("1", query("SELECT COUNT(*) FROM CMD_HISTORY WHERE CMD='OILKILL'"));
		run(new ListenInCmdSendAction(), null, new Object[] { alarm1 }, "03517654321");
		assertEquals("03517654321", query("SELECT PARAM1 FROM CMD_HISTORY WHERE CMD='LISTEN'"));
	}
}
