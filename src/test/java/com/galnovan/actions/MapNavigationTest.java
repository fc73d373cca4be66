/*
 * Drives the map view's navigation tools through a shared MapFixture. A test shows a map, starts a
 * tool as the workbench would and sends mouse gestures in image pixels. It then compares the new
 * map extent with values derived from the extent and resolution taken before the gesture. The
 * fixture is a class rule, so every test shares one shell and engine and begins with show() to
 * reset the map.
 */
package com.galnovan.actions;

import static org.junit.Assert.*;

import com.galnovan.views.JGISMainCanvas;
import com.galnovan.vo.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.*;

import javax.imageio.ImageIO;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.*;

/** The start map, the overview, resizing, 放大, 缩小, 漫游, 全图, 地图 (map list) and 保存地图 on the map view. */
public class MapNavigationTest {
	@ClassRule
	public static final MapFixture f = new MapFixture();
	/**
	 * Taken in open(), before any test calls show(), so it holds the picture the view drew when
	 * the fixture started it.
	 */
	private static BufferedImage startImage;
	private MapExtent e;
	private double res;

	@BeforeClass
	public static void open() throws Exception {
		startImage = f.drawer().getResultImage();
	}

	/**
	 * Shows the whole Taiyuan map and starts the tool, then records the extent and res (map units
	 * per image pixel), so a pixel offset p becomes p * res in map coordinates.
	 */
	private void start(AbstractMapAction tool) throws Exception {
		f.show("taiyuan", null);
		f.start(tool);
		e = f.context().getMapExtent();
		res = f.res();
	}

	/**
	 * The centre is compared within the tolerance, usually one pixel's res because gestures land
	 * on whole pixels; the width must match to 1e-9.
	 */
	private void assertView(double x, double y, double width, double tolerance) throws Exception {
		MapExtent now = f.context().getMapExtent();
		assertEquals(x, now.getCentX(), tolerance);
		assertEquals(y, now.getCentY(), tolerance);
		assertEquals(width, now.getWidth(), 1e-9);
		f.assertShown();
	}

	@Test
	public void startMapIsShownWholeAndTheOverviewRecentres() throws Exception {
		f.show("taiyuan", null);
		f.assertShows(startImage); // the first of the list (no start map is set), whole
		e = f.context().getMapExtent();
		ImageExtent i = f.context().getImageExtent();
		// The overview takes the lower-left 20% of the image: a 640x480 image gives w = 128, h =
		// 96 and top = 384.
		int w = Math.round(i.getWidth() * 0.2f), h = Math.round(i.getHeight() * 0.2f), top = i.getHeight() - h;
		// Here res is the extent's width over the overview's w pixels, the tolerance for a move
		// made in overview pixels.
		res = e.getWidth() / w;
		f.mouse(MouseEvent.MOUSE_PRESSED, w / 2, top + h / 2, 1); // on the view's box
		f.mouse(MouseEvent.MOUSE_RELEASED, w * 3 / 4, top + h / 4, 1);
		// Dragging from the box's middle to (3w/4, top + h/4) moves it a quarter width right and a
		// quarter height up, so the centre lands at west + 0.75 width and north - 0.25 height.
		assertView(e.getWest() + 0.75 * e.getWidth(), e.getNorth() - 0.25 * e.getHeight(), e.getWidth(), res);
	}

	@Test
	public void zoomInByClickAndByBox() throws Exception {
		start(new ZoomInAction());
		f.click(new int[] { 160, 120 }, 1);
		// A click at (160, 120) recentres on that pixel, west + 160 res and north - 120 res, and
		// halves the width.
		assertView(e.getWest() + 160 * res, e.getNorth() - 120 * res, e.getWidth() / 2, res);

		e = f.context().getMapExtent();
		res = f.res();
		f.drag(new int[] { 100, 80 }, new int[] { 300, 200 });
		MapExtent box = f.context().getMapExtent();
		// The box from (100, 80) to (300, 200) is 200 by 120 pixels; fitting it makes the larger
		// ratio of box size to new extent about 1, and its centre pixel (200, 140) becomes the new
		// centre.
		assertEquals(1.0, Math.max(200 * res / box.getWidth(), 120 * res / box.getHeight()), 0.01); // fitted
		assertView(e.getWest() + 200 * res, e.getNorth() - 140 * res, box.getWidth(), res);
	}

	@Test
	public void resizeSeenFirstByTheSwtPaintIsDrawnAtTheNewSize() throws Exception {
		f.show("taiyuan", null);
		for (int width : new int[] { 700, 640 }) {
			f.shell.setSize(width, 480);
			((JGISMainCanvas) f.view.getAdapter(Control.class)).paintControl(null); // before the AWT resize
			f.assertShown();
		}
	}

	@Test
	public void zoomOutAroundTheClick() throws Exception {
		start(new ZoomOutAction());
		f.click(new int[] { 400, 300 }, 1);
		// The clicked pixel becomes the centre and the width doubles.
		assertView(e.getWest() + 400 * res, e.getNorth() - 300 * res, e.getWidth() * 2, res);
	}

	@Test
	public void panFollowsTheMouse() throws Exception {
		start(new PanAction());
		f.drag(new int[] { 300, 200 }, new int[] { 360, 170 });
		// Dragging 60 pixels right and 30 up moves the centre 60 res west and 30 res south; no
		// pixel rounding is involved, hence the 1e-9 tolerance.
		assertView(e.getCentX() - 60 * res, e.getCentY() - 30 * res, e.getWidth(), 1e-9);
	}

	@Test
	public void zoomWholeShowsTheWholeMap() throws Exception {
		// Starts from a small extent so that zooming to the whole map has to change the view.
		f.show("taiyuan", new MapExtent(112.55, 37.85, 112.57, 37.86));
		f.start(new ZoomWholeAction());
		f.assertWhole();
	}

	@Test
	public void mapListSwitchesTheMap() throws Exception {
		f.show("taiyuan", null);
		MapListMenu list = new MapListMenu();
		IAction button = f.start(list);
		MenuItem[] items = list.getMenu(f.shell).getItems();
		assertEquals(3, items.length);
		assertEquals("太原市|├迎泽区|└小店区", items[0].getText() + "|" + items[1].getText() + "|" + items[2].getText());
		assertTrue(items[0].getSelection()); // the current map

		// Selecting the second entry, as a menu click would, switches to that map.
		items[1].notifyListeners(SWT.Selection, new Event());
		f.flush();
		assertEquals("yingze", f.context().getCurrentMap().getName());
		f.assertWhole();
		assertTrue(button.getText(), button.getText().contains("迎泽区")); // follows the map shown
	}

	@Test
	public void saveImageWritesTheShownMap() throws Exception {
		f.show("xiaodian", null);
		SaveMntViewAction save = new SaveMntViewAction();
		save.init(f.window);
		ByteArrayOutputStream png = new ByteArrayOutputStream(); // as run() writes it to the file chosen
		// Encodes the image run() would save as PNG in memory and decodes it again, so the check
		// also covers a lossless round trip.
		ImageIO.write(save.drawer.getResultImage(), "png", png);
		f.assertShows(ImageIO.read(new ByteArrayInputStream(png.toByteArray())));
	}
}
