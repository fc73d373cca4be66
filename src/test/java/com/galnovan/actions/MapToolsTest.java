package com.galnovan.actions;

import static com.galnovan.actions.MapFixture.km;
import static org.junit.Assert.*;

import com.galnovan.views.InfoDialog;
import com.galnovan.views.JGISResultView;
import com.galnovan.vo.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.ISaveablePart;
import org.junit.*;

/** 地物类别 and searches (the 查询结果 view), 名称查询, 测距, 最短路径, the point tools and 存盘 on the Taiyuan map. */
public class MapToolsTest {
	@ClassRule
	public static final MapFixture f = new MapFixture();
	/**
	 * About 0.06° across the view.
	 */
	private static final MapExtent CENTRE = new MapExtent(112.545, 37.84, 112.605, 37.89); // about 9 m a pixel

	/** Names of the last features found, each in view. */
	private static String found() {
		Set<String> names = new TreeSet<>();
		MapExtent e = f.context().getMapExtent();
		for (Object o : f.last(Feature.class)) {
			Coord c = ((Feature) o).getMarkLoc();
			names.add(((Feature) o).getName());
			// Every match must lie inside the view, which shows the search zoomed to it.
			assertTrue(names.toString(), c.getX() > e.getWest() && c.getX() < e.getEast() && c.getY() > e.getSouth()
					&& c.getY() < e.getNorth());
		}
		return names.toString();
	}

	private static double lastDistance() {
		// The distance is the number after jgis.dist= in the last posted String, in km.
		return Double.parseDouble(((String) f.last(String.class).get(0)).split("jgis.dist=")[1]);
	}

	@Test
	public void searchWithoutClassesAsksForThemFirst() throws Exception {
		// With no codes given, every class is unticked.
		f.chooseClasses();
		f.show("taiyuan", null);
		String[] message = { null };
		f.onDialog("警告", s -> {
			message[0] = MapFixture.texts(s);
			s.close();
		});
		IAction tool = f.start(new SearchByRectAction());
		assertTrue(message[0], message[0].contains("请先设定查询的地物类别!"));
		assertTrue(InfoDialog.isOpen()); // offered
		InfoDialog.getDialog().close();
		assertFalse(tool.isChecked());
		// After the refused tool, a drag on the map posts nothing.
		f.drag(new int[] { 10, 10 }, new int[] { 600, 400 }); // no tool on the map
		assertTrue(f.posted.isEmpty());
	}

	@Test
	public void rectSearchFindsTheChosenClassInTheBox() throws Exception {
		f.chooseClasses(2250L); // 车站
		f.show("taiyuan", null);
		f.start(new SearchByRectAction());
		f.drag(f.px(112.58, 37.86), f.px(112.60, 37.84)); // 太原站 with 双塔寺 (景点) and roads
		assertEquals("[太原站]", found());
		f.drag(f.px(112.60, 37.99), f.px(112.65, 37.96)); // no station
		assertEquals("jgis.searchResult=没有搜索到匹配的地物", f.last(String.class).get(0));
	}

	@Test
	public void closedResultViewHearsNoMoreResults() throws Exception {
		f.hideView(f.showView(JGISResultView.VIEW_ID));
		f.show("taiyuan", CENTRE);
		f.start(new SearchByCoordAction());
		f.click(f.px(112.5855, 37.8530), 1); // 太原站: shown to the closed view's disposed table, it throws
		assertEquals("[太原站]", found());
	}

	@Test
	public void nameSearchFindsAndShowsEveryMatch() throws Exception {
		f.show("taiyuan", new MapExtent(112.43, 37.70, 112.45, 37.72)); // at 晋祠
		f.answer("对话框", "山西");
		f.start(new NameLikeQueryAction());
		assertEquals("[山西医科大学第一医院, 山西博物院, 山西大学, 山西省人民医院, 山西省人民政府]", found()); // zoomed to
	}

	@Test
	public void measureGivesTheLengthOfTheClickedLine() throws Exception {
		f.show("taiyuan", CENTRE);
		f.start(new MeasureDistAction());
		f.click(f.px(112.56, 37.86), 1);
		f.click(f.px(112.59, 37.86), 1);
		f.click(f.px(112.59, 37.88), 3); // the right click ends the line
		// 0.03 km is about 3 pixels at this scale.
		assertEquals(km(112.56, 37.86, 112.59, 37.86) + km(112.59, 37.86, 112.59, 37.88), lastDistance(), 0.03);
	}

	@Test
	public void shortestPathFollowsTheRoads() throws Exception {
		f.show("taiyuan", CENTRE);
		f.start(new ShortCutAction());
		// 迎泽大街 x 五一路 to 府东街 east of 五一路: 2.1 km north and 2.1 km east on the grid (3 km straight)
		f.click(f.px(112.566, 37.859), 1);
		f.click(f.px(112.590, 37.878), 3);
		assertEquals(km(112.566, 37.859, 112.566, 37.878) + km(112.566, 37.878, 112.590, 37.878), lastDistance(), 0.03);
	}

	@Test
	public void pointEditsAreSavedToTheMapFile() throws Exception {
		f.show("taiyuan", CENTRE);
		ISaveablePart save = (ISaveablePart) f.view.getAdapter(ISaveablePart.class);
		int[] at = f.px(112.575, 37.872), to = f.px(112.585, 37.874);
		f.start(new AddPointFeatureAction());
		f.answer("添加地物", "测试点");
		f.click(at, 1);
		assertTrue(save.isDirty());
		f.start(new MovePointFeatureAction());
		f.drag(at, to);
		f.start(new UpdatePointFeatureAction());
		f.answer("编辑地物", "新测试点");
		f.click(to, 1);
		f.start(new DeletePointFeatureAction());
		f.click(f.px(112.5650, 37.8570), 1); // 大南门
		File busy = new File(MapFixture.MAPS, "taiyuan.txt.tmp"); // the map is written through it: a folder fails
		// A folder where the temporary file is written makes the save fail.
		busy.mkdir();
		assertEquals("保存编辑的地图失败!", f.shown("警告", () -> save.doSave(new NullProgressMonitor())));
		busy.delete();
		assertTrue(save.isDirty()); // kept for the next save
		save.doSave(new NullProgressMonitor());
		assertFalse(save.isDirty());
		String map = new String(Files.readAllBytes(new File(MapFixture.MAPS, "taiyuan.txt").toPath()), "UTF-8");
		assertFalse(map, map.contains("|大南门|") || map.contains("|测试点|"));
		// Point lines have the form P|number|2210|name|x y.
		Matcher point = Pattern.compile("(?m)^P\\|\\d+\\|2210\\|新测试点\\|(\\S+) (\\S+)").matcher(map);
		assertTrue(map, point.find());
		// Within one pixel of the drop point.
		assertEquals(112.585, Double.parseDouble(point.group(1)), f.res());
		assertEquals(37.874, Double.parseDouble(point.group(2)), f.res());
	}
}
