package com.welriren.views;

import static org.junit.Assert.*;

import com.galnovan.actions.MapFixture;
import com.welriren.actions.MsgQueryAction;
import com.welriren.actions.TrackQueryAction;
import com.welriren.model.impl.GisDbFixture;

import java.util.*;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.junit.*;

/** 消息查询 (MsgQueryView, MsgQueryAction) and 查询轨迹 (TrackPlayView, TrackQueryAction) on known reports. */
public class HistoryViewsTest {
	@ClassRule
	public static final MapFixture f = new MapFixture();
	private static final String PLATE = "晋Q0001";
	private static IViewPart msgQuery, trackPlay;

	@BeforeClass
	public static void open() throws Exception {
		GisDbFixture.build();
		GisDbFixture.addVehicle(GisDbFixture.SEED_TEAM, PLATE, "13900000071");
		String[] rows = { "'2020-03-01 10:00:00', 112.55, 37.80, 40, 0, '定位', ''", "'2020-03-01 10:05:00', 112.55, 37.85, 30, 0, '补发', ''",
				"'2020-03-01 10:10:00', 0, 0, 0, 0, '短信', '货已送到'", "'2020-03-01 10:20:00', 112.55, 37.85, 0, 0, '报警', '劫警'",
				"'2020-03-01 10:30:00', 112.55, 37.90, 50, 180, '定位', ''", "'2020-03-02 09:00:00', 112.60, 37.95, 50, 270, '定位', ''" };
		for (String row : rows)
			GisDbFixture.exec("INSERT INTO vm_" + PLATE + " VALUES (" + row + ", CURRENT_TIMESTAMP)");
		msgQuery = f.showView("mntapp.MsgQueryView");
		trackPlay = f.showView("mntapp.TrackPlayView");
	}

	/** Fills the view's form: vehicle number and the period (start, end: y, m, d, h, min), as typed. */
	private static void form(IViewPart view, String plate, int... period) {
		Composite c = ((Viewer) view.getAdapter(Viewer.class)).getControl().getParent();
		MapFixture.find(c, Text.class).setText(plate);
		List<DateTime> fields = new ArrayList<>();
		collect(c, fields);
		for (int i = 0; i < 2; i++) {
			DateTime date = fields.get(2 * i), time = fields.get(2 * i + 1);
			date.setDay(1); // valid in every month
			date.setMonth(period[5 * i + 1] - 1);
			date.setYear(period[5 * i]);
			date.setDay(period[5 * i + 2]);
			time.setHours(period[5 * i + 3]);
			time.setMinutes(period[5 * i + 4]);
		}
	}

	private static void collect(Composite c, List<DateTime> fields) {
		for (Control k : c.getChildren())
			if (k instanceof DateTime)
				fields.add((DateTime) k);
			else if (k instanceof Composite)
				collect((Composite) k, fields);
	}

	/** Runs the view's toolbar action; the rows then, cells joined by '|' (not the varying time of receipt). */
	private static List<String> run(IViewActionDelegate action, IViewPart view) {
		action.init(view);
		action.run(null);
		f.flush();
		return rows(view);
	}

	private static List<String> rows(IViewPart view) {
		return MapFixture.rows((Table) ((Viewer) view.getAdapter(Viewer.class)).getControl(), view == msgQuery ? 2 : -1);
	}

	/** The warning the action shows; the rows are then as given. */
	private static String refusal(IViewActionDelegate action, IViewPart view, List<String> rows) {
		form(view, "", 2020, 3, 1, 0, 0, 2020, 3, 1, 23, 59);
		return f.shown("警告", () -> assertEquals(rows, run(action, view)));
	}

	private static void kind(String kind) { // 全部, 短信, 报警
		Combo combo = MapFixture.find(((Viewer) msgQuery.getAdapter(Viewer.class)).getControl().getParent(), Combo.class);
		combo.select(Arrays.asList(combo.getItems()).indexOf(kind));
	}

	@Test
	public void msgQueryListsTheReportsOfTheKindInThePeriod() throws Exception {
		form(msgQuery, PLATE, 2020, 3, 1, 0, 0, 2020, 3, 1, 23, 59);
		kind("全部");
		assertEquals(Arrays.asList("货已送到|2020-03-01 10:10:00|短信|接收", "劫警|2020-03-01 10:20:00|报警|接收"),
				run(new MsgQueryAction(), msgQuery));
		kind("短信");
		assertEquals(Arrays.asList("货已送到|2020-03-01 10:10:00|短信|接收"), run(new MsgQueryAction(), msgQuery));
		kind("报警");
		assertEquals(Arrays.asList("劫警|2020-03-01 10:20:00|报警|接收"), run(new MsgQueryAction(), msgQuery));
		form(msgQuery, PLATE, 2020, 3, 1, 10, 15, 2020, 3, 2, 23, 59); // after the text
		kind("全部");
		assertEquals(Arrays.asList("劫警|2020-03-01 10:20:00|报警|接收"), run(new MsgQueryAction(), msgQuery));
		form(msgQuery, PLATE, 2020, 3, 2, 0, 0, 2020, 3, 2, 23, 59); // a position only
		assertEquals(Collections.emptyList(), run(new MsgQueryAction(), msgQuery));
	}

	@Test
	public void trackQueryListsThePositionsAndTheirMileage() throws Exception {
		form(trackPlay, PLATE, 2020, 3, 1, 0, 0, 2020, 3, 1, 23, 59);
		assertEquals(Arrays.asList("0|2020-03-01 10:00:00|40.0|正北|112.55|37.8", "1|2020-03-01 10:05:00|30.0|正北|112.55|37.85",
				"2|2020-03-01 10:30:00|50.0|正南|112.55|37.9"), run(new TrackQueryAction(), trackPlay));
		String labels = MapFixture.texts(((Viewer) trackPlay.getAdapter(Viewer.class)).getControl().getParent());
		assertTrue(labels, labels.contains("里程:11.12公里")); // 0.1° of latitude along the meridian
	}

	@Test
	public void aMissingVehicleNumberIsRefused() throws Exception {
		String shown = refusal(new MsgQueryAction(), msgQuery, Collections.emptyList()); // still queries "": nothing
		assertTrue(shown, shown.contains("请设定消息查询车辆号!"));
		shown = refusal(new TrackQueryAction(), trackPlay, rows(trackPlay)); // no query
		assertTrue(shown, shown.contains("请设定轨迹查询车辆号!"));
	}
}
