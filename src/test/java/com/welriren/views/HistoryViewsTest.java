/*
 * Checks the message-query and track-query views against one vehicle seeded with six history rows.
 * Class setup builds the database, adds the vehicle, inserts its rows, registers the car icon and
 * opens both views once. Every test then reuses those views and that data, so each result depends
 * only on the period and kind typed into the form. Helpers find the form's Text, Combo and
 * DateTime controls under the viewer's parent, run a toolbar delegate against the view and read
 * the table back. The track tests also inspect the main map view's rendered image and, by
 * reflection, its refresh timer's job map.
 */
package com.welriren.views;

import static org.junit.Assert.*;

import com.galnovan.*;
import com.galnovan.actions.MapFixture;
import com.galnovan.util.CoordConverter;
import com.welriren.MntPluginActivator;
import com.welriren.actions.*;
import com.welriren.model.impl.GisDbFixture;
import com.welriren.vo.VehicleStatus;

import app.ui.ViewHelper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.*;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.*;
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
		// Judging by the track rows asserted below, each row gives time, longitude, latitude,
		// speed, direction, kind and text; the insert appends the receipt time as
		// CURRENT_TIMESTAMP.
		String[] rows = { "'2020-03-01 10:00:00', 112.55, 37.80, 40, 0, '定位', ''", "'2020-03-01 10:05:00', 112.55, 37.85, 30, 0, '补发', ''",
				"'2020-03-01 10:10:00', 0, 0, 0, 0, '短信', '货已送到'", "'2020-03-01 10:20:00', 112.55, 37.85, 0, 0, '报警', '劫警'",
				"'2020-03-01 10:30:00', 112.55, 37.90, 50, 180, '定位', ''", "'2020-03-02 09:00:00', 112.60, 37.95, 50, 270, '定位', ''" };
		for (String row : rows)
			GisDbFixture.exec("INSERT INTO vm_" + PLATE + " VALUES (" + row + ", CURRENT_TIMESTAMP)");
		// Registered before either view is shown, since both views open right after.
		MntPluginActivator.getDefault().getImageRegistry().put("car", // as WindowAdvisor
				ImageDescriptor.createFromURL(HistoryViewsTest.class.getResource("/icons/car.gif")));
		msgQuery = f.showView("mntapp.MsgQueryView");
		trackPlay = f.showView("mntapp.TrackPlayView");
	}

	/** Fills the view's form: vehicle number and the period (start, end: y, m, d, h, min), as typed. */
	private static void form(IViewPart view, String plate, int... period) {
		Composite c = ((Viewer) view.getAdapter(Viewer.class)).getControl().getParent();
		MapFixture.find(c, Text.class).setText(plate);
		List<DateTime> fields = new ArrayList<>();
		// Depth-first in child order, so the first two DateTime controls are taken as start date
		// and time, and the next two as end date and time.
		collect(c, fields);
		for (int i = 0; i < 2; i++) {
			// Start fields read period[0..4] and end fields read period[5..9]; for (2020, 3, 1,
			// 10, 15, …) the start is year 2020, month 3, day 1, 10:15.
			DateTime date = fields.get(2 * i), time = fields.get(2 * i + 1);
			date.setDay(1); // valid in every month
			// SWT months count from 0, so month 3 is passed as 2.
			date.setMonth(period[5 * i + 1] - 1);
			date.setYear(period[5 * i]);
			// The day is set after month and year, so it is checked against the target month
			// rather than the old one.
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
		// Flushed before the table is read, so the rows reflect this query.
		f.flush();
		return rows(view);
	}

	private static List<String> rows(IViewPart view) {
		// The second argument is a column to leave out: 2 for the message table, whose receipt
		// time varies; -1 keeps every track column.
		return MapFixture.rows((Table) ((Viewer) view.getAdapter(Viewer.class)).getControl(), view == msgQuery ? 2 : -1);
	}

	/** The warning the action shows; the rows are then as given. */
	private static String refusal(IViewActionDelegate action, IViewPart view, List<String> rows) {
		// The plate is empty and the period is a whole day; the unchanged rows show that no query
		// ran.
		form(view, "", 2020, 3, 1, 0, 0, 2020, 3, 1, 23, 59);
		return f.shown("警告", () -> assertEquals(rows, run(action, view)));
	}

	private static void kind(String kind) { // 全部, 短信, 报警
		Combo combo = MapFixture.find(((Viewer) msgQuery.getAdapter(Viewer.class)).getControl().getParent(), Combo.class);
		// Selects by label, so the test does not depend on the order of the combo's items.
		combo.select(Arrays.asList(combo.getItems()).indexOf(kind));
	}

	@Test
	public void msgQueryListsTheReportsOfTheKindInThePeriod() throws Exception {
		form(msgQuery, PLATE, 2020, 3, 1, 0, 0, 2020, 3, 1, 23, 59);
		// The two position rows and the resent row are not messages, so only the text and the
		// alarm are listed.
		kind("全部");
		assertEquals(Arrays.asList("货已送到|2020-03-01 10:10:00|短信|接收", "劫警|2020-03-01 10:20:00|报警|接收"),
				run(new MsgQueryAction(), msgQuery));
		kind("短信");
		assertEquals(Arrays.asList("货已送到|2020-03-01 10:10:00|短信|接收"), run(new MsgQueryAction(), msgQuery));
		kind("报警");
		assertEquals(Arrays.asList("劫警|2020-03-01 10:20:00|报警|接收"), run(new MsgQueryAction(), msgQuery));
		// A start of 10:15 drops the text received at 10:10.
		form(msgQuery, PLATE, 2020, 3, 1, 10, 15, 2020, 3, 2, 23, 59); // after the text
		kind("全部");
		assertEquals(Arrays.asList("劫警|2020-03-01 10:20:00|报警|接收"), run(new MsgQueryAction(), msgQuery));
		form(msgQuery, PLATE, 2020, 3, 2, 0, 0, 2020, 3, 2, 23, 59); // a position only
		assertEquals(Collections.emptyList(), run(new MsgQueryAction(), msgQuery));
	}

	@Test
	public void trackQueryListsThePositionsAndTheirMileage() throws Exception {
		form(trackPlay, PLATE, 2020, 3, 1, 0, 0, 2020, 3, 1, 23, 59);
		// Only the position and resent rows form the track; direction 0 shows as 正北 and 180 as 正南,
		// and the second day's row lies outside the period.
		assertEquals(Arrays.asList("0|2020-03-01 10:00:00|40.0|正北|112.55|37.8", "1|2020-03-01 10:05:00|30.0|正北|112.55|37.85",
				"2|2020-03-01 10:30:00|50.0|正南|112.55|37.9"), run(new TrackQueryAction(), trackPlay));
		String labels = MapFixture.texts(((Viewer) trackPlay.getAdapter(Viewer.class)).getControl().getParent());
		// The steps 37.80→37.85→37.90 are each 0.05°, about 5.56 km, adding up to 11.12 km.
		assertTrue(labels, labels.contains("里程:11.12公里")); // 0.1° of latitude along the meridian
		// Saved so the failed query can be shown to leave the earlier rows in place.
		List<String> rows = rows(trackPlay);
		form(trackPlay, "晋N0001", 2020, 3, 1, 0, 0, 2020, 3, 1, 23, 59); // no such vehicle: the query fails
		String shown = f.shown("警告", () -> assertEquals(rows, run(new TrackQueryAction(), trackPlay)));
		assertTrue(shown, shown.contains("轨迹查询失败!"));
	}

	/** 画轨迹 after a new query draws the new track (red), not the one drawn before. */
	@Test
	public void aNewQueryReplacesTheDrawnTrack() throws Exception {
		form(trackPlay, PLATE, 2020, 3, 1, 0, 0, 2020, 3, 1, 23, 59); // 37.80 .. 37.90 along 112.55
		run(new TrackQueryAction(), trackPlay);
		run(new TrackDrawAction(), trackPlay);
		form(trackPlay, PLATE, 2020, 3, 1, 10, 25, 2020, 3, 2, 23, 59); // shorter: 112.55 37.90, 112.60 37.95
		run(new TrackQueryAction(), trackPlay);
		run(new TrackDrawAction(), trackPlay);
		// Taken before clearing, so later tests start with no drawn track.
		BufferedImage img = ((IViewDrawer) map(IViewDrawer.class)).getResultImage();
		run(new ClearTrackAction(), trackPlay);
		// 37.825 is the midpoint of the old first segment, and (112.575, 37.925) is the midpoint
		// of the new segment.
		assertEquals("old segment false, new segment true", "old segment " + red(img, 112.55, 37.825)
				+ ", new segment " + red(img, 112.575, 37.925));
	}

	private static Object map(Class<?> adapter) {
		return ViewHelper.findView("jgis.JGISMainView").getAdapter(adapter);
	}

	/** Whether the track's red passes within a pixel of the point. */
	private static boolean red(BufferedImage img, double lon, double lat) {
		Context c = ((MapContext) map(MapContext.class)).getContext();
		// Converts the point to pixels with the map's current extents, then checks the 3×3 block
		// around it.
		int[] p = CoordConverter.mapToScreen(lon, lat, c.getMapExtent(), c.getImageExtent());
		for (int x = p[0] - 1; x <= p[0] + 1; x++)
			for (int y = p[1] - 1; y <= p[1] + 1; y++)
				if (img.getRGB(x, y) == Color.RED.getRGB())
					return true;
		return false;
	}

	/** 清空轨迹 stops the playback's timer also after a second 轨迹回放 or a 画轨迹 during the playback. */
	@Test
	public void clearingStopsThePlaybackStartedOnce() throws Exception {
		Object timer = map(IFreshTimer.class);
		Field field = timer.getClass().getDeclaredField("jobs");
		field.setAccessible(true);
		// The timer's private job map; its size before playback is the baseline that clearing must
		// restore.
		Map<?, ?> jobs = (Map<?, ?>) field.get(timer);
		int before = jobs.size();
		form(trackPlay, PLATE, 2020, 3, 1, 0, 0, 2020, 3, 1, 23, 59);
		run(new TrackQueryAction(), trackPlay);
		// Each variant runs playback, then the second action, then clear.
		for (IViewActionDelegate again : new IViewActionDelegate[] { new TrackPlayAction(), new TrackDrawAction() }) {
			run(new TrackPlayAction(), trackPlay);
			run(again, trackPlay);
			run(new ClearTrackAction(), trackPlay);
			assertEquals(before, jobs.size());
		}
	}

	/** The forms take the number of a selected vehicle; other selections change nothing. */
	@Test
	public void formsTakeTheSelectedVehicleAlsoWhenReopened() throws Exception {
		msgQuery = f.reopen("mntapp.MsgQueryView"); // the closed ones no longer listen
		trackPlay = f.reopen("mntapp.TrackPlayView");
		VehicleStatus vs = new VehicleStatus();
		vs.setVehicleNum(PLATE);
		// ISelection's only method is isEmpty, so this lambda is a non-empty selection that is not
		// structured, and the forms must ignore it.
		f.select(() -> false); // not structured, as an editor's text
		f.select(new StructuredSelection(vs));
		for (IViewPart view : new IViewPart[] { msgQuery, trackPlay })
			assertEquals(PLATE, MapFixture.find(((Viewer) view.getAdapter(Viewer.class)).getControl().getParent(),
					Text.class).getText());
	}

	@Test
	public void aMissingVehicleNumberIsRefused() throws Exception {
		// Rows are captured first so the refusal can be shown to leave the table unchanged.
		String shown = refusal(new MsgQueryAction(), msgQuery, rows(msgQuery)); // no query
		assertTrue(shown, shown.contains("请设定消息查询车辆号!"));
		shown = refusal(new TrackQueryAction(), trackPlay, rows(trackPlay)); // no query
		assertTrue(shown, shown.contains("请设定轨迹查询车辆号!"));
	}
}
