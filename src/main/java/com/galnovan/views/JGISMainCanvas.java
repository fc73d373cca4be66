/*
 * Shows a map inside an SWT composite by embedding an AWT canvas. The map image comes from a
 * MapView bound to a shared MapContext. Each frame is composed in an offscreen BGR image: the map,
 * an optional mini-map with a box for the current view, registered drawables, and a toggle button.
 * That image is then copied to the canvas through a single-buffer strategy. The first paintControl
 * (or the first non-empty resize) must run before any repaint, since it sets clientBounds,
 * mapImage, the offscreen graphics and the buffer strategy. Mouse events go to the overview, the
 * toggle button, double-click listeners or the current map action, and other components reach the
 * managers through getAdapter.
 */
package com.galnovan.views;

import com.galnovan.Context;
import com.galnovan.IDbClkListener;
import com.galnovan.IDbClkListenerMgr;
import com.galnovan.IDrawable;
import com.galnovan.IFreshTimer;
import com.galnovan.IMouseActionListener;
import com.galnovan.IMouseActionMgr;
import com.galnovan.IViewDrawer;
import com.galnovan.JGISException;
import com.galnovan.MapContext;
import com.galnovan.MapView;
import com.galnovan.util.CoordConverter;
import com.galnovan.vo.Coord;
import com.galnovan.vo.ImageExtent;
import com.galnovan.vo.MapExtent;
import com.galnovan.vo.MapName;

import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartPane;
import org.eclipse.ui.internal.PartStack;
import org.eclipse.ui.internal.WorkbenchPartReference;
import org.jboss.logging.Logger;

/**
 * Acts as an SWT PaintListener on itself and answers IAdaptable lookups for its managers, sessions
 * and canvases.
 */
public class JGISMainCanvas extends Composite implements PaintListener,
		IAdaptable {
	private static Logger logger = Logger.getLogger(JGISMainCanvas.class);

	/**
	 * The mini-map is this fraction of the main image size; for example an 800x600 main image
	 * gives a 160x120 mini-map.
	 */
	private static double miniMapScale = 0.2;
	/**
	 * If non-empty, it picks the initial map. ZoomToggleListener also uses it as the id when
	 * looking up the view reference.
	 */
	private String startMapName = null;
	/**
	 * Main map raster decoded from renderer bytes at clientBounds size; it is drawn first on every
	 * frame as the background.
	 */
	private BufferedImage mapImage = null;
	private boolean showCoordinates = false;

	// SWT Statusline Manager
	IStatusLineManager statusLine = null;

	/**
	 * The three flags overButton, overOverview and defaultCursorSet record which cursor is
	 * applied, so mouseMoved calls setCursor only when the pointer moves between regions.
	 */
	private boolean overviewVisible = true;
	private boolean toggleButtonEnabled = true;
	private boolean overButton = false;
	private boolean overOverview = false;
	private boolean defaultCursorSet = false;

	/**
	 * Rendered mini-map; it is rebuilt only when its size or map name no longer matches the main
	 * context.
	 */
	private BufferedImage miniMap = null;

	/**
	 * Composed frame; its byte buffer is copied for screenshots and blitted to bufferStrategy.
	 */
	private BufferedImage offscreenImage = null;
	// Whether a screen shot is requested
	private boolean resultRequested = false;
	// Result image from the canvas
	private BufferedImage resultImage = null;

	/**
	 * Drawing surface of offscreenImage; it is disposed and replaced whenever offscreenImage is
	 * recreated on resize.
	 */
	private java.awt.Graphics2D offscreenGraphics = null;
	private java.awt.Graphics2D bufferGraphics = null;
	java.awt.image.BufferStrategy bufferStrategy = null;
	/**
	 * Stays null until the first paintControl, which uses the null to run one-time initialization;
	 * afterwards it holds the size the images were built for.
	 */
	private Rectangle clientBounds = null;
	/**
	 * Geographic extent covered by the mini-map image, set in updateMiniMap and used to convert
	 * between mini-map pixels and map coordinates.
	 */
	private MapExtent mapExtent = null;
	/**
	 * Top pixel row of the mini-map on the canvas, so mini-map clicks can be made relative to it;
	 * it is -1 until the first drawOverview.
	 */
	private int miniMapOffsetY = -1;
	/**
	 * Canvas-pixel box of the main view inside the mini-map, used for hit-testing drags; it stays
	 * null until the overview is first drawn.
	 */
	private Rectangle overviewRect = null;
	@SuppressWarnings("unused")
	private Rectangle spareRect = null;
	/**
	 * Set when button 1 is pressed inside the overview box; while set, drags and the release
	 * recenter the main map instead of reaching the map action.
	 */
	private boolean draggingOverview = false;
	/**
	 * True between press and release; it suppresses status-line coordinate updates while a button
	 * is held.
	 */
	private boolean buttonPressed = false;
	private Display display = null;

	/**
	 * No-op map action with the default cursor; it is used initially and whenever changeMapAction
	 * receives null.
	 */
	private IMouseActionListener defaultMouseListener = new IMouseActionListener() {
		private Cursor cursor = null;

		public void mouseDown(MouseEvent e) {
		}

		public void mouseMove(MouseEvent e) {
		}

		public void mouseUp(MouseEvent e) {
		}

		public void mouseDoubleClick(MouseEvent e) {
		}

		public void mouseDragged(MouseEvent e) {
		}

		public Cursor getMouseActionCursor() {
			// Created lazily once and then reused on every call.
			if (cursor == null) {
				cursor = new Cursor(Cursor.DEFAULT_CURSOR);
			}
			return cursor;
		}
	};
	/**
	 * Receives mouse events not taken by the toggle button or the overview drag.
	 */
	private IMouseActionListener currentMouseListener = defaultMouseListener;
	private CanvasViewDrawer viewDrawer = new CanvasViewDrawer();
	private RepaintScheduler freshTimer = new RepaintScheduler();
	private DbClkListenerManager dbClkListenerMgr = new DbClkListenerManager();
	private MouseActionManager mouseActionMgr = new MouseActionManager();
	private ISelectionProvider selectionProvider = new CanvasSelectionProvider();
	private MapContext mainSession = null;
	private MapContext miniMapSession = null;
	private Context context = null;

	// AWT图形相关对象
	private Frame awtFrame = null;
	private EmbededAWTCanvas awtCanvas = null;

	/**
	 * Overlays painted in list order after the overview. A drawable whose draw returns true is
	 * removed after that frame, so it is drawn once.
	 */
	private ArrayList drawables = new ArrayList(4);
	private MapView mainMapView = null;
	private MapView miniMapView = null;
	private String currentMapName = null;

	/**
	 * Only creates the sessions and listeners; no image or AWT object exists until the first paint
	 * or resize.
	 */
	public JGISMainCanvas(Composite parent, int style, String startMapName,
			IStatusLineManager statusLine) {
		super(parent, style);

		this.startMapName = startMapName;
		this.statusLine = statusLine;
		this.addPaintListener(this);
		// GTK下嵌入式(SWT.EMBEDDED)画布收不到绘制事件, 由首次尺寸变化触发初始化
		this.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Runs only before the AWT canvas exists and only for a non-empty area, so later
				// resizes don't re-enter initialization.
				if (awtCanvas == null && !getClientArea().isEmpty())
					paintControl(null);
			}
		});
		// new Context
		try {
			// Separate sessions keep the mini-map's image and map extents from changing the main
			// context.
			mainSession = MapContext.createInstance();
			miniMapSession = MapContext.createInstance();
		} catch (JGISException e) {
			e.printStackTrace();
		}
		// Main context shared by rendering, coordinate display and the adapters.
		this.context = mainSession.getContext();
		this.mainMapView = mainSession.getMapView();
		this.miniMapView = miniMapSession.getMapView();
		this.display = parent.getDisplay();

	}

	/**
	 * Values are read on the next repaint or mouse move, so a repaint is needed to see the change.
	 */
	public void setOverviewOptions(boolean visible, boolean showCoordinates,
			boolean toggleButtonEnabled) {
		this.overviewVisible = visible;
		this.showCoordinates = showCoordinates;
		this.toggleButtonEnabled = toggleButtonEnabled;
	}

	// AdapterFactory
	@SuppressWarnings({ "rawtypes" })
	public Object getAdapter(Class adapter) {
		// Canvas.class yields null until the first paint creates awtCanvas. Unknown types go to
		// the platform adapter manager.
		if (adapter == null) {
			return null;
		}
		if (adapter == IMouseActionMgr.class) {
			return mouseActionMgr;
		} else if (adapter == IViewDrawer.class) {
			return viewDrawer;
		} else if (adapter == ISelectionProvider.class) {
			return selectionProvider;
		} else if (adapter == IDbClkListenerMgr.class) {
			return dbClkListenerMgr;
		} else if (adapter == IFreshTimer.class) {
			return freshTimer;
		} else if (adapter == Control.class) {
			return this;
		} else if (adapter == Canvas.class) {
			return awtCanvas;
		} else if (adapter == MapContext.class || adapter == com.galnovan.MapAdapter.class) {
			return mainSession;
		} else if (adapter == Context.class) {
			return context;
		} else {
			return Platform.getAdapterManager().getAdapter(this, adapter);
		}
	}

	/**
	 * Calls updateMiniMap first so the mini-map and mapExtent match the current map. It then
	 * projects the main view extent into mini-map pixels. Example: mapExtent is 1000x750 with west
	 * 0 and north 750, the mini-map is 160x120, and the view is 250x187.5 centred at (500, 375).
	 * The scale is 0.25, so the box is 40x30 with leftPixel 60 and topPixel 45 plus the offset.
	 */
	private void drawOverview(Graphics2D g2d) {
		updateMiniMap();
		int imageHeight = mapImage.getHeight();
		int w = miniMap.getWidth();
		int h = miniMap.getHeight();
		// Anchors the mini-map to the bottom-left corner of the map image.
		miniMapOffsetY = imageHeight - h;

		g2d.drawImage(miniMap, 0, miniMapOffsetY, null);
		g2d.setColor(java.awt.Color.darkGray);
		// Dark border lines above and to the right of the mini-map.
		g2d.drawLine(0, miniMapOffsetY - 1, w, miniMapOffsetY - 1);
		g2d.drawLine(w + 1, miniMapOffsetY - 1, w + 1, imageHeight);

		// calc overview
		MapExtent cext = context.getMapExtent();
		// overview矩形
		double mapWorldScale = Math.max(cext.getWidth() / mapExtent.getWidth(),
				cext.getHeight() / mapExtent.getHeight());
		// The scale is the larger of the two width/height ratios, so the box keeps the mini-map's
		// proportions even when the view's aspect differs.
		int mapWidth = (int) (w * mapWorldScale);
		int mapHeight = (int) (h * mapWorldScale);

		// 主Map中map的中心点
		double geoXmap = cext.getCentX();
		double geoYmap = cext.getCentY();
		double leftGeo = geoXmap - mapWorldScale * mapExtent.getWidth() / 2.0;
		double topGeo = geoYmap + mapWorldScale * mapExtent.getHeight() / 2.0;
		int leftPixel = (int) ((leftGeo - mapExtent.getWest())
				/ mapExtent.getWidth() * w);
		int topPixel = (int) ((mapExtent.getNorth() - topGeo)
				/ mapExtent.getHeight() * h + miniMapOffsetY);

		overviewRect = new Rectangle(leftPixel, topPixel, mapWidth, mapHeight);
		g2d.setColor(java.awt.Color.blue);
		// When the box is smaller than 6 pixels both ways, a 9-pixel crosshair at its centre is
		// drawn instead so it stays visible.
		if (overviewRect.width < 6 && overviewRect.height < 6) {
			g2d.drawLine(overviewRect.x + overviewRect.width / 2, overviewRect.y
					+ overviewRect.height / 2 - 4, overviewRect.x
					+ overviewRect.width / 2, overviewRect.y
					+ overviewRect.height / 2 + 4);
			g2d.drawLine(overviewRect.x + overviewRect.width / 2 - 4,
					overviewRect.y + overviewRect.height / 2, overviewRect.x
							+ overviewRect.width / 2 + 4, overviewRect.y
							+ overviewRect.height / 2);
		} else {
			// If main map view is fully zoomed out, don't draw box.
			if (mapWidth != w || mapHeight != h) {
				g2d.drawRect(overviewRect.x, overviewRect.y, overviewRect.width,
						overviewRect.height);
			}

			// Fills the box at 10 percent opacity, then restores the previous composite so later
			// drawables paint opaque.
			java.awt.Composite store = g2d.getComposite();
			g2d.setComposite(java.awt.AlphaComposite.getInstance(
					java.awt.AlphaComposite.SRC_OVER, 0.1f));
			g2d.fillRect(overviewRect.x, overviewRect.y, overviewRect.width,
					overviewRect.height);
			g2d.setComposite(store);
		}
	}

	/**
	 * Composes one frame in a fixed order: map, overview, drawables, then either a screenshot or
	 * the toggle button and blit. It is called from the SWT paint, the AWT paint, the view drawer
	 * and the scheduler's async repaint. It relies on paintControl having created the offscreen
	 * graphics first.
	 */
	final void repaintCanvas() {
		// Rebuilds the one-buffer strategy if none exists yet or the platform reports its contents
		// lost.
		if ((bufferStrategy == null) || (bufferStrategy.contentsLost())) {
			// Create a back buffer:
			awtCanvas.createBufferStrategy(1);

			// Get the buffer strategy:
			bufferStrategy = awtCanvas.getBufferStrategy();
			bufferGraphics = (java.awt.Graphics2D) bufferStrategy
					.getDrawGraphics();
		}

		try {
			// Done before drawing so a map switch clears features and notifies selection listeners
			// first.
			syncMapName();
			// Paint background
			offscreenGraphics.drawImage(mapImage, 0, 0, null);

			// Paint overview
			if (overviewVisible) {
				drawOverview(offscreenGraphics);
			}

			// Paint Drawables
			Object[] objs = drawables.toArray();
			ArrayList removes = new ArrayList();
			for (int i = 0; i < objs.length; i++) {
				try {
					IDrawable drawable = (IDrawable) objs[i];
					if (drawable.draw(offscreenGraphics)) {
						removes.add(drawable);
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}

			// Screenshot path: the frame is captured after the drawables but before the toggle
			// button, so the button is not in the result. It returns early, so one-shot drawables
			// are kept for the next frame and the screen is not updated. The bytes are copied
			// because offscreenImage is overwritten by later frames.
			if (resultRequested) {
				resultRequested = false;
				byte[] buf = ((DataBufferByte) offscreenImage.getRaster()
						.getDataBuffer()).getData();
				byte[] dst = new byte[buf.length];
				System.arraycopy(buf, 0, dst, 0, buf.length);
				resultImage = toBufferedImage(dst, offscreenImage.getWidth(),
						offscreenImage.getHeight());
				return;
			}

			// Remove finished drawables
			for (int i = 0; i < removes.size(); i++) {
				drawables.remove(removes.get(i));
			}

			// Paint overview toggle button
			if (toggleButtonEnabled) {
				drawToggleButton(offscreenGraphics);
			}

			// Paint offscreen image to live graphics (单缓冲策略: 离屏图已是完整的后台缓冲,
			// 而X11的翻页缓冲在画布隐藏再显示后不再显示内容)
			bufferGraphics = (java.awt.Graphics2D) bufferStrategy.getDrawGraphics();
			bufferGraphics.drawImage(offscreenImage, 0, 0, null);
			bufferStrategy.show();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Draws a 14x14 button in the bottom-left corner whose arrow shows the overview state. The
	 * same x < 14 and y > height - 14 region is hit-tested in mouseReleased and mouseMoved.
	 */
	private void drawToggleButton(Graphics2D g2d) {
		int top = clientBounds.height - 14;

		g2d.setColor(java.awt.Color.GRAY);
		g2d.drawRect(0, top - 1, 14, 14);

		g2d.setColor(java.awt.Color.WHITE);
		g2d.fillRect(0, top, 14, 14);

		g2d.setColor(java.awt.Color.BLACK);
		if (overviewVisible) {
			// arrow pointing to the lower left
			g2d.drawLine(2, 5 + top, 2, 11 + top);
			g2d.drawLine(2, 11 + top, 8, 11 + top);
			g2d.drawLine(2, 11 + top, 9, 4 + top);
		} else {
			// arrow pointing to the upper right
			g2d.drawLine(5, 2 + top, 11, 2 + top);
			g2d.drawLine(11, 2 + top, 11, 8 + top);
			g2d.drawLine(11, 2 + top, 4, 9 + top);
		}
	}

	/**
	 * Detects a map switch by comparing names. The first call always fires because currentMapName
	 * starts null. On a switch it clears the context's features and publishes a MapName selection
	 * with the map's description.
	 */
	private void syncMapName() {
		if ((currentMapName == null)
				|| (!currentMapName.equals(context.getMapName()))) {
			currentMapName = context.getMapName();
			context.setFeatures(null);

			// fire mapchanged event
			StructuredSelection sel = new StructuredSelection(new MapName[] { new MapName(
					context.getMapName(), context.getCurrentMap().getDesc()) });
			selectionProvider.setSelection(sel);
		}
	}

	/**
	 * Size is the main image times miniMapScale, rounded; for example 801 wide gives 160.2 + 0.5
	 * and truncates to 160. It returns early when both size and map name still match, so mapExtent
	 * keeps its earlier value and no render happens.
	 */
	private void updateMiniMap() {
		ImageExtent mainExtent = context.getImageExtent();
		short w = (short) ((mainExtent.getWidth() * miniMapScale) + 0.5);
		short h = (short) ((mainExtent.getHeight() * miniMapScale) + 0.5);
		Context miniContext = miniMapSession.getContext();
		if (miniMap != null) {
			int w2 = miniMap.getWidth();
			int h2 = miniMap.getHeight();
			if ((w2 == w) && (h2 == h)) {
				String miniMapName = miniContext.getMapName();
				if ((miniMapName != null)
						&& (miniMapName.equals(context.getMapName()))) {
					return;
				}
			}
		}
		miniContext.setImageExtent(new ImageExtent(w, h));
		// Either branch copies the main map name, covering the first use and later map switches.
		if (miniContext.getMapName() == null) {
			try {
				miniContext.setMapName(context.getMapName());
			} catch (JGISException e) {
				e.printStackTrace();
			}
		}
		if (!miniContext.getMapName().equals(context.getMapName())) {
			try {
				miniContext.setMapName(context.getMapName());
			} catch (JGISException e) {
				e.printStackTrace();
			}
		}
		try {
			// The mini-map is rendered from the mini session's own extents, separate from the main
			// context.
			byte[] minimapBytes = miniMapView.drawMiniMap(miniContext.getMapName(),
					miniContext.getImageExtent(), miniContext.getMapExtent());
			miniMap = toBufferedImage(minimapBytes, miniContext.getImageExtent()
					.getWidth(), miniContext.getImageExtent().getHeight());
		} catch (JGISException e) {
			e.printStackTrace();
		}

		MapExtent mapInfoExt = null;
		try {
			mapInfoExt = mainSession.getContext().getCurrentMap().getDataExtent();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		ImageExtent mainDcExt = context.getImageExtent();
		// 图片缩放比例
		double mapWorldScale = Math.max(mapInfoExt.getWidth()
				/ mainDcExt.getWidth(), mapInfoExt.getHeight()
				/ mainDcExt.getHeight());

		double geoXmap = mapInfoExt.getCentX();
		double geoYmap = mapInfoExt.getCentY();
		double left = geoXmap - mapWorldScale * mainDcExt.getWidth() / 2.0;
		double right = geoXmap + mapWorldScale * mainDcExt.getWidth() / 2.0;
		double bottom = geoYmap - mapWorldScale * mainDcExt.getHeight() / 2.0;
		double top = geoYmap + mapWorldScale * mainDcExt.getHeight() / 2.0;
		mapExtent = new MapExtent(left, bottom, right, top);
	}

	/**
	 * Converts the pointer position, taken relative to the mini-map's top row, into a map
	 * coordinate using mapExtent. It then centres a main extent of unchanged width and height on
	 * that point, so the zoom level is kept. Finally it re-renders and repaints synchronously.
	 */
	public void recenterOnClick(MouseEvent e) {
		int w = miniMap.getWidth();
		int h = miniMap.getHeight();
		Coord pointPos = CoordConverter.toCoord((short) e.getX(),
				(short) (e.getY() - miniMapOffsetY), mapExtent,
				new ImageExtent((short) w, (short) h));
		MapExtent mainMapExt = context.getMapExtent();
		double width2 = mainMapExt.getWidth() / 2.0;
		double height2 = mainMapExt.getHeight() / 2.0;
		double left = pointPos.getX() - width2;
		double right = pointPos.getX() + width2;
		double bottom = pointPos.getY() - height2;
		double top = pointPos.getY() + height2;
		mainMapExt = new MapExtent(left, bottom, right, top);
		try {

			context.setMapExtent(mainMapExt);
			byte[] bytes = mainMapView.repaint();
			viewDrawer.setImgBytes(bytes);
			viewDrawer.repaint();
		} catch (JGISException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The first call initializes the image size and map (startMapName, or the first listed map)
	 * and renders the whole map. Later calls re-render and rebuild the offscreen image only when
	 * the client size changed. The AWT frame and canvas are created once, after the map image
	 * exists.
	 */
	@SuppressWarnings("unchecked")
	public void paintControl(PaintEvent e) {
		if (clientBounds == null) {
			// initialize
			clientBounds = this.getClientArea();
			try {
				MapName[] mapList = mainSession.getContext().getMapList();
				// With no maps listed nothing is rendered, so mapImage stays unset.
				if (mapList.length > 0) {
					ImageExtent imgSize = new ImageExtent(
							(short) clientBounds.width,
							(short) clientBounds.height);
					context.setImageExtent(imgSize);

					if ((startMapName == null) || (startMapName.equals(""))) {
						context.setMapName(mapList[0].getName());
					} else {
						context.setMapName(startMapName);
					}
					byte[] bytes = mainMapView.zoomWhole();
					viewDrawer.setImgBytes(bytes);
				}
			} catch (JGISException e1) {
				e1.printStackTrace();
			}
		} else {
			Rectangle newBounds = this.getClientArea();
			if ((newBounds.width != clientBounds.width)
					|| (newBounds.height != clientBounds.height)) {
				clientBounds = newBounds;
				ImageExtent imgSize = new ImageExtent(
						(short) clientBounds.width,
						(short) clientBounds.height);
				context.setImageExtent(imgSize);
				try {
					byte[] bytes = mainMapView.repaint();
					viewDrawer.setImgBytes(bytes);
				} catch (JGISException e1) {
					e1.printStackTrace();
				}
				// The offscreen image must match the new map image size; the old graphics is
				// disposed before being replaced.
				offscreenImage = new BufferedImage(clientBounds.width,
						clientBounds.height, BufferedImage.TYPE_3BYTE_BGR);
				offscreenGraphics.dispose();
				offscreenGraphics = (Graphics2D) offscreenImage.getGraphics();

			}
		}

		this.getParent().getBounds();
		if (awtCanvas == null) {
			// Sized from the first rendered map image, which was decoded at clientBounds size.
			offscreenImage = new BufferedImage(mapImage.getWidth(),
					mapImage.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
			offscreenGraphics = (Graphics2D) offscreenImage.getGraphics();

			// SWT_AWT.new_Frame needs this composite to have been created with the SWT.EMBEDDED
			// style.
			awtFrame = SWT_AWT.new_Frame(this);
			awtFrame.setVisible(true);

			awtCanvas = new EmbededAWTCanvas();
			awtFrame.add(awtCanvas);

			awtFrame.validate();

			awtCanvas.setVisible(true);
			// Create a back buffer:
			awtCanvas.createBufferStrategy(1);

			// Get the buffer strategy:
			bufferStrategy = awtCanvas.getBufferStrategy();
			bufferGraphics = (java.awt.Graphics2D) bufferStrategy
					.getDrawGraphics();
		}
		repaintCanvas();
	}

	/**
	 * Opaque 8-bit-per-channel sRGB model shared by every image built in toBufferedImage.
	 */
	private static ColorModel colorModel = null;
	static {
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		int[] bits = new int[] { 8, 8, 8 };
		colorModel = new ComponentColorModel(cs, bits, false, false,
				Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
	}

	/**
	 * 转换成 BufferedImage 24BPP (BGR)
	 */
	public static final BufferedImage toBufferedImage(byte[] data, int width,
			int height) {
		// Wraps the array without copying it: pixel stride 3, row stride 3 * width, and band
		// offsets {2, 1, 0} place red at byte 2 and blue at byte 0, giving BGR order. An 800x600
		// image needs at least 1,440,000 bytes.
		DataBuffer db = new DataBufferByte(data, data.length);
		int[] bandOffset = new int[] { 2, 1, 0 };
		WritableRaster wr = Raster.createWritableRaster(
				new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width,
						height, 3, 3 * width, bandOffset), db, null);
		return new BufferedImage(colorModel, wr, false, null);
	}

	/**
	 * Simple MouseListener/MouseMover Manager
	 * 
	 */
	private class MouseActionManager implements IMouseActionMgr {
		/**
		 * Null restores the default action. The previous action is returned so a caller can put it
		 * back.
		 */
		public IMouseActionListener changeMapAction(IMouseActionListener newMapAction) {
			if (newMapAction == null) {
				newMapAction = defaultMouseListener;
			}
			IMouseActionListener old = currentMouseListener;
			currentMouseListener = newMapAction;
			return old;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private class DbClkListenerManager implements IDbClkListenerMgr {
		private ArrayList listeners = new ArrayList(2);

		public void addDbClkListener(IDbClkListener listener) {
			listeners.add(listener);
		}

		public void addFristDbClkListener(IDbClkListener listener) {
			listeners.add(0, listener);
		}

		public void removeDbClkListener(IDbClkListener listener) {
			listeners.remove(listener);
		}

		public void fireDoubleClick(MouseEvent evt) {
			Iterator itr = listeners.iterator();
			while (itr.hasNext()) {
				IDbClkListener listener = (IDbClkListener) itr.next();
				if (listener.mouseDoubleClick(evt)) {
					break;
				}
			}
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private class ZoomToggleListener implements IDbClkListener {
		// 2 means the next double-click zooms in; 1 means it zooms out.
		private int zoomInNext = 2;

		public boolean mouseDoubleClick(MouseEvent e) {
			display.asyncExec(new Runnable() {
				public void run() {
					IWorkbenchPage page = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getActivePage();
					IViewReference viewRef = page.findViewReference(startMapName);
					PartPane part = ((WorkbenchPartReference) viewRef)
							.getPane();
					PartStack container = (PartStack) part.getContainer();
					if (zoomInNext == 2) {
						container.requestZoomIn();
						zoomInNext = 1;
					} else {
						container.requestZoomOut();
						zoomInNext = 2;
					}
				}
			});
			return true;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private class CanvasSelectionProvider implements ISelectionProvider {
		private ISelection selection = null;
		private List listeners = new ArrayList();
		private ISafeRunnable notifier = new SafeRunnable() {
			public void run() throws Exception {
				fireSelectionChanged();
			}
		};

		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.add(listener);
		}

		public ISelection getSelection() {
			return selection;
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.remove(listener);
		}

		private void fireSelectionChanged() {
			display.asyncExec(new Runnable() {
				public void run() {
					for (ISelectionChangedListener listener : (List<ISelectionChangedListener>) listeners) {
						// The selection is read when the runnable runs, so listeners see the
						// latest one if several changes are queued.
						listener.selectionChanged(new SelectionChangedEvent(
								CanvasSelectionProvider.this, selection));
					}
				}
			});
		}

		public void setSelection(ISelection selection) {
			this.selection = selection;
			Platform.run(notifier);
		}
	}

	/**
	 * Holds jobs by id and runs one Timer at the shortest period among them. Each tick runs every
	 * job and then queues a repaint, so jobs of 100 ms and 500 ms both run every 100 ms.
	 */
	private class RepaintScheduler implements IFreshTimer {
		private class ScheduledJob {
			public Runnable runnable;
			public long period;

			public ScheduledJob(Runnable task, long period) {
				this.runnable = task;
				this.period = period;
			}
		}

		private class ScheduleTask extends TimerTask {
			public void run() {
				for (Iterator jobItr = jobs.keySet().iterator(); jobItr
						.hasNext();) {
					ScheduledJob job = (ScheduledJob) jobs.get(jobItr.next());
					if (job.runnable != null) {
						job.runnable.run();
					}
				}
				repaintOnDisplay();
			}
		}

		@SuppressWarnings({ "unused", "rawtypes" })
		private Logger logger = Logger.getLogger(RepaintScheduler.class);
		@SuppressWarnings({ "unchecked", "rawtypes" })
		private ArrayList jobList = new ArrayList();
		private Timer timer = null;
		private boolean timerRunning = false;
		private AtomicInteger idCounter = new AtomicInteger();
		private ConcurrentHashMap jobs = new ConcurrentHashMap();
		private ScheduledJob nextJob = null;
		@SuppressWarnings("unused")
		private ScheduleTask nextTask = null;

		public RepaintScheduler() {
		}

		/**
		 * Cancelling a job slower than the current shortest leaves the timer running. Otherwise
		 * the timer is stopped and either one final repaint is queued, if no jobs are left, or a
		 * new timer starts at the new minimum period.
		 */
		public synchronized void cancel(int id) {
			ScheduledJob job = (ScheduledJob) jobs.remove(id);
			if (job == null) {
				return;
			}
			if (job.period > nextJob.period) {
				return;
			}

			timer.cancel();
			timerRunning = false;
			// else need to find the next job
			if (jobs.size() == 0) {
				nextJob = null;
				repaintOnDisplay();
				return;
			}
			long min = Long.MAX_VALUE;
			for (Iterator jobItr = jobs.keySet().iterator(); jobItr.hasNext();) {
				ScheduledJob temp = (ScheduledJob) jobs.get(jobItr.next());
				if (temp.period < min) {
					min = temp.period;
					nextJob = temp;
				}
			}
			if (!timerRunning) {
				timer = new Timer();
				timerRunning = true;
			}
			nextTask = new ScheduleTask();
			// A delay of 0 makes the first tick run at once.
			timer.schedule(nextTask, 0, nextJob.period);
		}

		/**
		 * @param period
		 *            ms
		 */
		public synchronized int schedule(Runnable job, long period) {
			// Ids come from a counter starting at 0, so each call returns a distinct id for
			// cancel.
			int id = idCounter.getAndIncrement();
			ScheduledJob j = new ScheduledJob(job, period);
			jobs.put(id, j);
			// The first job starts the timer.
			if (nextJob == null) {
				nextJob = j;
				if (!timerRunning) {
					timer = new Timer();
					timerRunning = true;
				}
				nextTask = new ScheduleTask();
				timer.schedule(nextTask, 0, nextJob.period);
			} else {
				// A java.util.Timer cannot change a task's period, so a faster job replaces the
				// whole timer.
				if (nextJob.period > j.period) {
					nextJob = j;
					timer.cancel();
					timer = new Timer();
					nextTask = new ScheduleTask();
					timer.schedule(nextTask, 0, nextJob.period);
				}
			}
			return id;
		}

		/**
		 * Ticks run on the timer thread, so the repaint is handed to the SWT thread.
		 */
		public void repaintOnDisplay() {
			display.asyncExec(new Runnable() {
				public void run() {
					viewDrawer.repaint();
				}
			});
		}
	}

	/**
	 * IViewDrawer facade over the drawables list and map image that are shared with the canvas.
	 */
	class CanvasViewDrawer implements IViewDrawer {
		@SuppressWarnings("unchecked")
		public void addDrawable(IDrawable drawr) {
			drawables.add(drawr);
		}

		public void addFrist(IDrawable drawr) {
			drawables.add(0, drawr);
		}

		public void removeDrawable(IDrawable drawr) {
			drawables.remove(drawr);
		}

		/**
		 * Repaints synchronously in the caller's thread with the screenshot flag set, then returns
		 * the captured image. If the repaint fails before capture, the earlier result (or null) is
		 * returned.
		 */
		public BufferedImage getResultImage() {
			resultRequested = true;
			repaintCanvas();
			return resultImage;
		}

		public void setMapImage(BufferedImage img) {
			mapImage = img;
		}

		public void repaint() {
			repaintCanvas();
		}

		/**
		 * Bytes must be a BGR image exactly clientBounds in size, so clientBounds must be set
		 * before the first call.
		 */
		public void setImgBytes(byte[] bytes) {

			mapImage = toBufferedImage(bytes, clientBounds.width,
					clientBounds.height);
		}
	}

	/**
	 * Receives AWT mouse and component events on the AWT thread and routes them to the overview,
	 * the toggle button or the map action.
	 */
	class EmbededAWTCanvas extends Canvas implements java.awt.event.MouseListener,
			java.awt.event.MouseMotionListener, java.awt.event.ComponentListener {

		public EmbededAWTCanvas() {
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
			this.addComponentListener(this);
		}

		public boolean isButton1Down(java.awt.event.MouseEvent e) {
			if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
				return true;
			}
			return false;
		}

		/**
		 * Ignores the supplied Graphics and draws through the buffer strategy instead.
		 */
		public void paint(Graphics g) {
			repaintCanvas();
		}

		public void mouseClicked(java.awt.event.MouseEvent e) {
		}

		public void mouseEntered(java.awt.event.MouseEvent e) {
		}

		public void mouseExited(java.awt.event.MouseEvent e) {
		}

		/**
		 * Hits inside the box, or within 5 pixels (squared distance below 25) of the crosshair
		 * centre when the box is drawn as a crosshair.
		 */
		private boolean isOverOverview(java.awt.event.MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			if (overviewRect != null) {

				if (overviewRect.contains(x, y)) {
					return true;
				}

				if (overviewRect.width < 6 && overviewRect.height < 6) {
					int midx = overviewRect.x + overviewRect.width / 2;
					int midy = overviewRect.y + overviewRect.height / 2;

					if ((midx - x) * (midx - x) + (midy - y) * (midy - y) < 25) {
						return true;
					}
				}
			}
			return false;
		}

		public void mousePressed(java.awt.event.MouseEvent e) {
			// if over toggle button, perform no action
			if (overButton) {
				return;
			}

			// Set before the overview check so coordinate updates pause during any drag.
			buttonPressed = true;

			// start panning
			if (isButton1Down(e) && isOverOverview(e)) {
				draggingOverview = true;
				return;
			}

			try {
				currentMouseListener.mouseDown(e);
			} catch (Throwable t) {
				t.printStackTrace();
			}

			// DOUBLE CLICK
			try {
				// mouseDown has already been sent. The double-click listeners run first, and the
				// current action gets mouseDoubleClick even if a listener consumed the event.
				if (e.getClickCount() == 2) {
					dbClkListenerMgr.fireDoubleClick(e);
					currentMouseListener.mouseDoubleClick(e);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		public void mouseReleased(java.awt.event.MouseEvent e) {
			buttonPressed = false;

			int x = e.getX();
			int y = e.getY();
			// Checked before the drag state, so a release over the button toggles the overview
			// even if the press started elsewhere.
			if (toggleButtonEnabled && x < 14 && y > clientBounds.height - 14) {
				overviewVisible = !overviewVisible;
				viewDrawer.repaint();
				return;
			}

			if (draggingOverview) {
				// The final recenter uses the release point, then drag mode ends.
				recenterOnClick(e);
				draggingOverview = false;
				return;
			}

			try {
				currentMouseListener.mouseUp(e);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		public void mouseDragged(java.awt.event.MouseEvent e) {
			// if over toggle button, perform no action
			if (overButton) {
				return;
			}

			// Each drag event recenters, so the main map follows the pointer live.
			if (draggingOverview) {
				recenterOnClick(e);
				return;
			}

			try {
				currentMouseListener.mouseDragged(e);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		public void mouseMoved(java.awt.event.MouseEvent e) {
			// 状态栏更新坐标
			if ((showCoordinates) && (!buttonPressed)) {
				if (statusLine != null) {
					Coord coord = CoordConverter.toCoord((short) e.getX(),
							(short) e.getY(), context.getMapExtent(), context.getImageExtent());
					final StringBuffer text = new StringBuffer();
					text.append("经度:").append(coord.getX());
					text.append("\t纬度:").append(coord.getY());
					display.asyncExec(new Runnable() {
						public void run() {
							statusLine.setMessage(text.toString());
						}
					});
				}
			}

			// The cursor changes only when entering the button, the overview or the default
			// region; the flags stop repeated setCursor calls.
			if ((toggleButtonEnabled) && (e.getX() < 14)
					&& (e.getY() > clientBounds.height - 14)) {
				if (!overButton) {
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					overButton = true;
					overOverview = false;
					defaultCursorSet = false;
				}
			} else if ((overviewVisible) && (isOverOverview(e))) {
				if (!overOverview) {
					setCursor(Cursor
							.getPredefinedCursor(Cursor.MOVE_CURSOR));
					overOverview = true;
					overButton = false;
					defaultCursorSet = false;
				}
			} else if (!defaultCursorSet) {
				setCursor(currentMouseListener.getMouseActionCursor());
				overOverview = false;
				overButton = false;
				defaultCursorSet = true;
			}

			// Moves over the button are not passed to the map action.
			if (overButton) {
				return;
			}

			try {
				currentMouseListener.mouseMove(e);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		public void componentHidden(java.awt.event.ComponentEvent e) {
		}

		public void componentMoved(java.awt.event.ComponentEvent e) {
		}

		/**
		 * Blocks the AWT thread until the SWT thread has rebuilt the image, the offscreen buffer
		 * and the buffer strategy at the new size. Whichever of this and paintControl sees the
		 * size change first updates clientBounds, so the other skips the rebuild.
		 */
		public void componentResized(java.awt.event.ComponentEvent e) {
			display.syncExec(new Runnable() {
				public void run() {
					Rectangle newBounds = getClientArea();
					if ((newBounds.width != clientBounds.width)
							|| (newBounds.height != clientBounds.height)) {
						clientBounds = newBounds;
						ImageExtent imgSize = new ImageExtent(
								(short) clientBounds.width,
								(short) clientBounds.height);
						context.setImageExtent(imgSize);
						try {
							byte[] bytes = mainMapView.repaint();
							viewDrawer.setImgBytes(bytes);
						} catch (JGISException e1) {
							e1.printStackTrace();
						}

						offscreenImage = new BufferedImage(
								clientBounds.width, clientBounds.height,
								BufferedImage.TYPE_3BYTE_BGR);
						// Checked for null because this can fire before paintControl has created
						// the offscreen graphics.
						if (offscreenGraphics != null) {
							offscreenGraphics.dispose();
						}
						offscreenGraphics = (Graphics2D) offscreenImage
								.getGraphics();

						awtCanvas.createBufferStrategy(1);

						bufferStrategy = awtCanvas.getBufferStrategy();
						bufferGraphics = (java.awt.Graphics2D) bufferStrategy
								.getDrawGraphics();
						repaintCanvas();
					}
				}
			});
		}

		public void componentShown(java.awt.event.ComponentEvent e) {
		}
	}
}
