/*
 * Provides the abstract base for form pages that edit a vehicle's terminal, with a map on which an
 * alarm region can be picked. The constructor reads the vehicle, its terminal and its tree node
 * from the editor input, and looks up the shared services. Subclasses call createFormContent to
 * lay out the body and make sure a terminal object exists, then the section builders, which read
 * that terminal. The map section embeds a map canvas with a toolbar of AWT-driven tools. The
 * region tool copies the selected bounds into protected text fields that this class never creates,
 * and a drawable paints the stored region and the vehicle's last known position.
 */
package com.welriren.mgr.editors;

import com.jcomm.CommFactory;
import com.jcomm.termmgr.TermController;
import com.galnovan.Context;
import com.galnovan.IDrawable;
import com.galnovan.IMouseActionListener;
import com.galnovan.IMouseActionMgr;
import com.galnovan.IViewDrawer;
import com.galnovan.JGISException;
import com.galnovan.MapContext;
import com.galnovan.MapView;
import com.galnovan.views.JGISMainCanvas;
import com.galnovan.util.CoordConverter;
import com.galnovan.util.GeoUtil;
import com.galnovan.vo.Coord;
import com.galnovan.vo.ImageExtent;
import com.galnovan.vo.MapExtent;
import com.welriren.MntPluginActivator;
import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IVehicleQuery;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleStatus;
import com.welriren.vo.VehicleTerm;

import java.awt.AlphaComposite;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Holds the editing state shared by the section builders and the inner map tools: the vehicle, its
 * terminal, the map canvas, and the coordinate and distance text fields. The inner tool classes
 * read these fields through the enclosing instance.
 */
public abstract class VehicleTermPage extends FormPage {
	/**
	 * 页面ID
	 */
	public static String PAGE_ID = "VehicleTermPage";
	/**
	 * 当前选中的车辆
	 */
	protected Vehicle vehicle = null;
	/**
	 * 车辆设备
	 */
	protected VehicleTerm term = null;
	/**
	 * 车辆展开树节点
	 */
	protected TreeNode treeNode = null;
	/**
	 * 表单编辑器
	 */
	protected FormEditor editor = null;
	/**
	 * Display实例
	 */
	protected Display display = null;
	/**
	 * 设备管理器
	 */
	protected TermController termController = null;
	/**
	 * 地图Canvas
	 */
	protected JGISMainCanvas mapCanvas = null;
	/**
	 * 地图Canvas
	 */
	protected Canvas canvas = null;
	/**
	 * 结束经度文本框
	 */
	protected Text endLonText = null;
	/**
	 * 起始经度文本框
	 */
	protected Text startLonText = null;
	/**
	 * 结束纬度文本框
	 */
	protected Text endLatText = null;
	/**
	 * 起始纬度文本框
	 */
	protected Text startLatText = null;
	/**
	 * 东西距离文本框
	 */
	protected Text eastWestDistanceText = null;
	/**
	 * 南北距离文本框
	 */
	protected Text northSouthDistanceText = null;
	/**
	 * The plugin's preference store; createMapSection reads the "startMapName" key from it to pick
	 * the map the canvas opens.
	 */
	protected IPreferenceStore preferenceStore = null;
	protected ImageRegistry imageRegistry = null;
	/**
	 * The query facade used once, in createMapSection, to fetch the vehicle's latest status so its
	 * position can be drawn.
	 */
	protected IVehicleQuery vehicleQuery = null;
	/**
	 * Formats a date as a four-digit year and two-digit month; createMapSection passes the current
	 * month in this form, with the vehicle number, to the status query.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
	/**
	 * Flag codes stored on the terminal. Their positions line up with alarmStateLabels and
	 * alarmEventLabels, so the index returned by indexOfFlag selects the matching label in either
	 * array.
	 */
	protected static String[] flagValues = new String[] { "0", "1" };
	protected static String[] alarmStateLabels = new String[] { "禁止", "允许" };
	protected static String[] alarmEventLabels = new String[] { "进入报警",
			"离开报警" };

	/**
	 * 构造器
	 * 
	 * @param editor
	 * @param id
	 * @param title
	 */
	public VehicleTermPage(FormEditor editor, String id, String title) {
		// Display.getCurrent returns null off the SWT UI thread, and the region tool later calls
		// syncExec on this display, so pages must be constructed on the UI thread.
		super(editor, id, title);
		this.editor = editor;
		this.display = Display.getCurrent();
		IEditorInput input = editor.getEditorInput();
		// The vehicle comes from the editor input's adapter. Its terminal may still be null here;
		// createFormContent replaces a null terminal with a new one.
		vehicle = (Vehicle) input.getAdapter(Vehicle.class);
		term = vehicle.getTerm();
		treeNode = (TreeNode) input.getAdapter(TreeNode.class);
		termController = CommFactory.getInstance().getTermController();
		preferenceStore = MntPluginActivator.getDefault().getPreferenceStore();
		imageRegistry = MntPluginActivator.getDefault().getImageRegistry();
		vehicleQuery = FacadeLocator.getInstance().getVehicleQuery();
	}

	/**
	 * 返回标志值在flagValues中的下标，未找到时返回-1
	 */
	protected int indexOfFlag(String flagValue) {
		// A null or empty flag counts as not found and is checked before equals, so no lookup is
		// attempted. Examples: "1" returns 1, "0" returns 0, "2" and null both return -1.
		if (flagValue == null || flagValue.equals("")) {
			return -1;
		}
		for (int i = 0; i < flagValues.length; i++) {
			if (flagValue.equals(flagValues[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sets up the two-column, equal-width wrap layout for the page body and guarantees a non-null
	 * terminal. It must run before createMapSection and createBasicInfoSection, because both
	 * dereference term without a null check.
	 */
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		FormColors colors = managedForm.getToolkit().getColors();
		form.getForm().setSeparatorColor(
				colors.getColor(IFormColors.TB_BORDER));
		colors.initializeSectionToolBarColors();
		Composite body = managedForm.getForm().getBody();
		TableWrapLayout tableWrapLayout = new TableWrapLayout();
		tableWrapLayout.bottomMargin = 10;
		tableWrapLayout.topMargin = 5;
		tableWrapLayout.leftMargin = 10;
		tableWrapLayout.rightMargin = 10;
		tableWrapLayout.numColumns = 2;
		tableWrapLayout.makeColumnsEqualWidth = true;
		tableWrapLayout.verticalSpacing = 15;
		tableWrapLayout.horizontalSpacing = 10;
		body.setLayout(tableWrapLayout);
		// A vehicle without a terminal gets a new empty one. The new terminal carries the vehicle
		// number and is attached to the vehicle, so edits made in the sections land on the vehicle
		// object.
		if (term == null) {
			term = new VehicleTerm();
			term.setVehicleNum(vehicle.getVehicleNum());
			vehicle.setTerm(term);
		}
	}

	/**
	 * Builds a one-column composite holding the toolbar above the map canvas. mapCanvas must be
	 * assigned before the tool actions are created, because every action constructor reads
	 * adapters from it.
	 */
	protected void createMapSection(FormToolkit toolkit, Composite client) {
		Composite comp = toolkit.createComposite(client, SWT.NONE);
		GridLayout oneRowGridLayout = new GridLayout();
		oneRowGridLayout.numColumns = 1;
		comp.setLayout(oneRowGridLayout);
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
		ToolBar toolBar = toolBarManager.createControl(comp);
		// An SWT Cursor holds a native resource, so the dispose listener below frees it when the
		// toolbar goes away.
		final Cursor cursor = new Cursor(Display.getCurrent(), SWT.CURSOR_HAND);
		toolBar.setCursor(cursor);
		toolBar.setBackground(Display.getCurrent()
				.getSystemColor(SWT.COLOR_WHITE));
		toolBar.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent event) {
				if (cursor != null && !cursor.isDisposed())
					cursor.dispose();
			}

		});
		String mapName = preferenceStore.getString("startMapName");
		mapCanvas = new JGISMainCanvas(comp, SWT.EMBEDDED, mapName, null);

		// If the status query throws, the trace is printed and status stays null. The position
		// then remains 0,0, and HighlightCarDrawable skips drawing the vehicle for a zero
		// position.
		String todayDateStr = dateFormat.format(new Date());
		VehicleStatus status = null;
		try {
			status = vehicleQuery.getVehicleStatus(term.getVehicleNum(),
					todayDateStr);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		double lon = 0.0;
		double lat = 0.0;
		if (status != null) {
			lon = status.getLongitude();
			lat = status.getLatitude();
		}
		IViewDrawer mapDrawer = (IViewDrawer) mapCanvas
				.getAdapter(IViewDrawer.class);
		// The drawable is added before any tool runs, so every repaint draws the alarm region and
		// vehicle marker over the map image.
		HighlightCarDrawable drawable = new HighlightCarDrawable(lon, lat);
		mapDrawer.addDrawable(drawable);
		mapCanvas.setOverviewOptions(false, false, false);
		
		GridData mapCanvasLayout = new GridData(GridData.FILL_BOTH);
		mapCanvasLayout.grabExcessHorizontalSpace = true;
		mapCanvasLayout.grabExcessVerticalSpace = true;
		mapCanvas.setLayoutData(mapCanvasLayout);
		// Whole-map sits outside the "mapOper" group, and the four mouse tools are appended to the
		// group in toolbar order. update(true) forces the toolbar widgets to be built from the
		// added actions.
		toolBarManager.add(new ZoomWholeAction());
		toolBarManager.add(new GroupMarker("mapOper"));
		toolBarManager.appendToGroup("mapOper", new ZoomInAction());
		toolBarManager.appendToGroup("mapOper", new ZoomOutAction());
		toolBarManager.appendToGroup("mapOper", new PanAction());
		toolBarManager.appendToGroup("mapOper", new RegionSelectAction());
		toolBarManager.update(true);

		// The map composite spans two rows of the two-column body and asks for a height of 300
		// pixels.
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL);
		layoutData.grabHorizontal = true;
		layoutData.grabVertical = true;
		layoutData.rowspan = 2;
		layoutData.heightHint = 300;
		comp.setLayoutData(layoutData);
	}

	/**
	 * Builds a titled section with a four-column grid of label and text pairs that spans both body
	 * columns. The terminal number and SIM fields are editable and bound to setters on term;
	 * terminal type and communication style are shown read-only.
	 */
	protected void createBasicInfoSection(FormToolkit toolkit, Composite client) {
		Section section = toolkit.createSection(client,
				ExpandableComposite.TITLE_BAR);
		section.clientVerticalSpacing = 4;
		section.setText("基本信息");

		Composite section1Composite = toolkit.createComposite(section);
		GridLayout section1GridLayout = new GridLayout();
		// The side margins are 0 when the toolkit draws its own borders and 2 otherwise.
		section1GridLayout.marginLeft = section1GridLayout.marginRight = toolkit
				.getBorderStyle() != SWT.NULL ? 0 : 2;
		section1GridLayout.numColumns = 4;
		section1Composite.setLayout(section1GridLayout);
		Label label = toolkit.createLabel(section1Composite, "设备号*:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));

		// Concatenating with "" turns the terminal number into text for the field; a null value
		// would show as the text "null".
		Text termNumberText = toolkit.createText(section1Composite,
				term.getTermNum() + "", SWT.NONE);
		GridData textLayout = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		textLayout.grabExcessHorizontalSpace = true;
		termNumberText.setLayoutData(textLayout);
		// The setter is resolved once by name and String parameter, then handed to the listener
		// with the tree node, terminal and editor, so typing in the field can update the terminal.
		Method setNumMethod = MethodLookup.findMethod(VehicleTerm.class, "setTermNum", String.class);
		termNumberText.addModifyListener(new TextBindingListener(treeNode, term, setNumMethod, (ICommEditor) editor, true, 30));
		label = toolkit.createLabel(section1Composite, "SIM卡*:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));

		Text simNumberText = toolkit.createText(section1Composite,
				term.getSimNum(), SWT.NONE);
		textLayout = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		textLayout.grabExcessHorizontalSpace = true;
		simNumberText.setLayoutData(textLayout);
		Method setSimNumMethod = MethodLookup.findMethod(VehicleTerm.class, "setSimNum", String.class);
		simNumberText.addModifyListener(new TextBindingListener(treeNode, term, setSimNumMethod, (ICommEditor) editor, true, 11)); 

		label = toolkit.createLabel(section1Composite, "终端类型:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));

		Text termTypeText = toolkit.createText(section1Composite,
				term.getTermType() + "", SWT.NONE);
		textLayout = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		textLayout.grabExcessHorizontalSpace = true;
		termTypeText.setLayoutData(textLayout);
		termTypeText.setEditable(false);

		label = toolkit.createLabel(section1Composite, "通讯方式:", SWT.NONE);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));

		Text termStyleTypeText = toolkit.createText(section1Composite,
				term.getTermStyle() + "", SWT.NONE);
		textLayout = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		textLayout.grabExcessHorizontalSpace = true;
		termStyleTypeText.setLayoutData(textLayout);
		termStyleTypeText.setEditable(false); 

		toolkit.paintBordersFor(section1Composite);

		section.setClient(section1Composite);
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB);
		layoutData.colspan = 2;
		section.setLayoutData(layoutData);
	}

	/**
	 * Resets the map to its full extent. It caches the drawer and map view from mapCanvas when
	 * constructed, so it must be created after the canvas.
	 */
	private class ZoomWholeAction extends Action {
		protected IViewDrawer drawer = null;
		protected MapContext canvasAdapter = null;
		protected MapView mapView = null;

		public ZoomWholeAction() {
			super("全图", IAction.AS_UNSPECIFIED);
			setId("zoomWhole");
			setDescription("全图");
			setImageDescriptor(MntPluginActivator
					.getImageDescriptor("/icons/zoomWhole.gif"));
			drawer = (IViewDrawer) mapCanvas.getAdapter(IViewDrawer.class);
			canvasAdapter = (MapContext) mapCanvas
					.getAdapter(MapContext.class);
			mapView = canvasAdapter.getMapView();
		}

		public void run() {
			try {
				// The map view returns the rendered image as bytes. The drawer is given those
				// bytes and repainted; on failure the trace is printed and the current image
				// stays.
				byte[] imgData = mapView.zoomWhole();
				drawer.setImgBytes(imgData);
				drawer.repaint();
			} catch (JGISException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Base for the radio-style map tools. Each subclass returns one listener instance from
	 * createMouseListener, so drag state and cursors persist between activations. The cursor field
	 * is built lazily by the listener and cached per tool.
	 */
	private abstract class MapToolAction extends Action {
		protected IMouseActionMgr mouseActionMgr = null;
		protected IViewDrawer drawer = null;
		protected ISelectionProvider selectionProvider = null;
		protected MapContext canvasAdapter = null;
		protected MapView mapView = null;
		protected java.awt.Cursor cursor = null;

		public MapToolAction(String text, int style) {
			super(text, style);
			mouseActionMgr = (IMouseActionMgr) mapCanvas
					.getAdapter(IMouseActionMgr.class);
			drawer = (IViewDrawer) mapCanvas.getAdapter(IViewDrawer.class);
			canvasAdapter = (MapContext) mapCanvas
					.getAdapter(MapContext.class);
			mapView = canvasAdapter.getMapView();
		}

		/**
		 * The AWT canvas is fetched on first use and shared with the whole page. The listener is
		 * installed only while this radio action is checked, but the cursor is set on every run.
		 */
		public void run() {
			if (VehicleTermPage.this.canvas == null) {
				VehicleTermPage.this.canvas = (Canvas) mapCanvas
						.getAdapter(Canvas.class);
			}
			IMouseActionListener mouseActionListener = createMouseListener();
			if (isChecked()) {
				mouseActionMgr.changeMapAction(mouseActionListener);
			}
			VehicleTermPage.this.canvas.setCursor(mouseActionListener
					.getMouseActionCursor());
		}

		protected abstract IMouseActionListener createMouseListener();

		/**
		 * Shared mouse behaviour for the tools: it tracks whether the current press is a single
		 * click and ends the tool on a right-button release.
		 */
		public class MapToolMouseListener implements IMouseActionListener {
			protected boolean singleClick = true;

			public void mouseDown(MouseEvent event) {
				// The flag is reset on every press. A press with a click count above 1 clears it,
				// so subclasses ignore the second press of a double click.
				singleClick = true;
				if (event.getClickCount() > 1)
					singleClick = false;
			}

			public void mouseMove(MouseEvent event) {
			}

			public void mouseUp(MouseEvent event) {
				// 右键结束当前地图工具
				if (isRightButton(event)) {
					// Unchecking the action and clearing the map action detaches this listener, so
					// later mouse events no longer reach the tool.
					if (isChecked()) {
						MapToolAction.this.setChecked(false);
						mouseActionMgr.changeMapAction(null);
					}
					VehicleTermPage.this.canvas
							.setCursor(java.awt.Cursor.getDefaultCursor());
				}
			}

			public void mouseDoubleClick(MouseEvent event) {
			}

			public void mouseDragged(MouseEvent event) {
			}

			public java.awt.Cursor getMouseActionCursor() {
				return java.awt.Cursor.getDefaultCursor();
			}
		}

		/**
		 * True when the left-button bit is set in the event modifiers, even if other buttons are
		 * also held.
		 */
		public boolean isLeftButton(MouseEvent e) {
			if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
				return true;
			} else
				return false;
		}

		/**
		 * Compares the masked modifiers with the whole button-3 mask; since the mask is a single
		 * bit, this is the same as testing that bit.
		 */
		public boolean isRightButton(MouseEvent e) {
			if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {

				return true;
			} else
				return false;
		}

	}

	/**
	 * Zooms in either on a dragged rectangle or around a clicked point, and draws a red
	 * rubber-band box while the user drags.
	 */
	private class ZoomInAction extends MapToolAction {
		private ZoomInMouseListener listener = new ZoomInMouseListener();

		public ZoomInAction() {
			super("放大", IAction.AS_RADIO_BUTTON);
			setToolTipText("放大");
			setId("alarmZoomIn");
			setImageDescriptor(MntPluginActivator
					.getImageDescriptor("/icons/zoomIn.gif"));
		}

		protected IMouseActionListener createMouseListener() {
			return listener;
		}

		/**
		 * startX and startY are set on press; currentX and currentY are set during the drag and
		 * read by the box drawable. The box is added to the drawer on press and removed on
		 * release.
		 */
		private class ZoomInMouseListener extends MapToolMouseListener {
			private boolean dragging = false;
			private int startX = 0;
			private int startY = 0;
			private int currentX = 0;
			private int currentY = 0;
			private IDrawable boxDrawable = null;

			public ZoomInMouseListener() {
				super();
				boxDrawable = new ZoomBoxDrawable();
			}

			@Override
			public void mouseUp(MouseEvent event) {
				// The box is removed before zooming, so the repaint after the zoom shows the new
				// image without the rubber band.
				super.mouseUp(event);
				drawer.removeDrawable(boxDrawable);
				if (isLeftButton(event) && singleClick) {
					byte[] imgData = null;
					// The larger of the two drag distances decides the mode. For a press at
					// (100,50) released at (160,40): delta is 60, so the rectangle is x 100..160,
					// y 40..50. For a release at (103,52): delta is 3, so zoomIn is called at
					// ((100+103)/2, (50+52)/2) = (101,51).
					int deltaX = Math.abs(event.getX() - startX);
					int deltaY = Math.abs(event.getY() - startY);
					int delta = Math.max(deltaX, deltaY);
					int endX = event.getX();
					int endY = event.getY();
					// 拖动超过5像素时按矩形放大，否则按点放大
					if (delta > 5) {
						// The rectangle corners are normalised so the first value of each pair is
						// the smaller, whichever direction the user dragged. Coordinates are
						// narrowed to short for the map view.
						int startRectX = (startX >= endX) ? endX : startX;
						int endRectX = (startX >= endX) ? startX : endX;
						int startRectY = (startY >= endY) ? endY : startY;
						int endRectY = (startY >= endY) ? startY : endY;
						try {
							imgData = mapView.zoomInByRect((short) startRectX,
									(short) endRectX, (short) startRectY,
									(short) endRectY);
						} catch (JGISException e) {
							e.printStackTrace();
						}
					} else {
						try {
							imgData = mapView.zoomIn((short) ((startX + endX) / 2),
									(short) ((startY + endY) / 2));
						} catch (JGISException e) {
							e.printStackTrace();
						}
					}
					// If the zoom call threw, imgData is still null when it reaches setImgBytes.
					drawer.setImgBytes(imgData);
					drawer.repaint();
				}
				dragging = false;
			}

			@Override
			public void mouseDown(MouseEvent event) {
				super.mouseDown(event);
				if (isLeftButton(event)) {
					startX = event.getX();
					startY = event.getY();
					dragging = true;
					drawer.addDrawable(boxDrawable);
				}
			}

			@Override
			public void mouseDragged(MouseEvent event) {
				// Only drags that started with a left press and are not part of a double click
				// update the box end; each update triggers a repaint that redraws the box.
				if (dragging && singleClick) {
					currentX = event.getX();
					currentY = event.getY();
					drawer.repaint();
				}
			}

			@Override
			public java.awt.Cursor getMouseActionCursor() {
				// The zoom-in cursor image is loaded once and cached in the tool's cursor field,
				// with its hot spot at pixel (7,6) of the image.
				if (cursor == null) {
					ImageIcon img = new ImageIcon(MapToolAction.class
							.getResource("/icons/cursor/zoomInCursor.gif"));
					cursor = canvas.getToolkit().createCustomCursor(
							img.getImage(), new Point(7, 6), "");
				}
				return cursor;
			}

			/**
			 * Draws the four edges between the press point and the current drag point in red, so
			 * the box follows the mouse in any direction.
			 */
			private class ZoomBoxDrawable implements IDrawable {
				public boolean draw(Graphics2D g2d) {
					g2d.setColor(Color.red);
					g2d.drawLine(startX, startY, currentX, startY);
					g2d.drawLine(startX, startY, startX, currentY);
					g2d.drawLine(startX, currentY, currentX, currentY);
					g2d.drawLine(currentX, startY, currentX, currentY);
					return false;
				}
			}
		}

	}

	/**
	 * Zooms out around the clicked point on each single left click.
	 */
	private class ZoomOutAction extends MapToolAction {

		private ZoomOutMouseListener listener = new ZoomOutMouseListener();

		public ZoomOutAction() {
			super("缩小", IAction.AS_RADIO_BUTTON);
			setId("alarmZoomOut");
			setImageDescriptor(MntPluginActivator
					.getImageDescriptor("/icons/zoomOut.gif"));
		}

		protected IMouseActionListener createMouseListener() {
			return listener;
		}

		private class ZoomOutMouseListener extends MapToolMouseListener {

			@Override
			public void mouseUp(MouseEvent event) {
				super.mouseUp(event);
				if (isLeftButton(event) && singleClick) {
					try {
						byte[] imgData = null;
						// The click position is passed as the zoom centre, narrowed to short.
						imgData = mapView.zoomOut((short) event.getX(),
								(short) event.getY());
						drawer.setImgBytes(imgData);
						drawer.repaint();
					} catch (JGISException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public java.awt.Cursor getMouseActionCursor() {
				// Loaded once and cached like the zoom-in cursor, with the same hot spot.
				if (cursor == null) {
					ImageIcon imgTemp = new ImageIcon(MapToolAction.class
							.getResource("/icons/cursor/zoomOutCursor.gif"));
					cursor = canvas.getToolkit().createCustomCursor(
							imgTemp.getImage(), new Point(7, 6), "");
				}
				return cursor;
			}

		}

	}

	/**
	 * Drags the map. A hand cursor shows while the tool is idle, and a separate pan cursor shows
	 * while the button is held.
	 */
	private class PanAction extends MapToolAction {
		private PanMouseListener listener = new PanMouseListener();

		public PanAction() {
			super("平移", IAction.AS_RADIO_BUTTON);
			setId("alarmPan");
			setImageDescriptor(MntPluginActivator
					.getImageDescriptor("/icons/pan.gif"));
		}

		protected IMouseActionListener createMouseListener() {
			return listener;
		}

		private class PanMouseListener extends MapToolMouseListener {
			private boolean dragging = false;
			private int lastX;
			private int lastY;
			private long spareLongA;
			private long spareLongB;
			private java.awt.Cursor panCursor = null;

			/**
			 * Both cursors are created together on the first call, and panCursor is only assigned
			 * here. The tool's run calls this method when it is selected, which happens before any
			 * press can use panCursor.
			 */
			public java.awt.Cursor getMouseActionCursor() {
				if (cursor == null) {
					ImageIcon img = new ImageIcon(MapToolAction.class
							.getResource("/icons/cursor/handCursor.gif"));
					Toolkit toolkit = canvas.getToolkit();
					cursor = toolkit.createCustomCursor(img.getImage(),
							new Point(13, 14), "");
					img = new ImageIcon(MapToolAction.class
							.getResource("/icons/cursor/panCursor.gif"));
					panCursor = toolkit.createCustomCursor(img.getImage(),
							new Point(13, 14), "");
				}
				return cursor;
			}

			@Override
			public void mouseDown(MouseEvent event) {
				super.mouseDown(event);
				if (isLeftButton(event)) {
					// Recording the press point gives pan its first reference position.
					lastX = event.getX();
					lastY = event.getY();
					canvas.setCursor(panCursor);
				}
			}

			@Override
			public void mouseDragged(MouseEvent event) {
				// Each drag event pans by the movement since the previous event, so the map
				// follows the mouse step by step instead of jumping at release.
				pan(event);
			}

			@Override
			public void mouseUp(MouseEvent event) {
				// The release pans any movement left since the last drag event, then restores the
				// idle hand cursor.
				super.mouseUp(event);
				if (isLeftButton(event) && singleClick) {
					pan(event);
					canvas.setCursor(cursor);
				}
			}

			private void pan(MouseEvent event) {
				byte[] imgData = null;
				// The offset is measured from the previous event, and the reference is then moved
				// to this event. Example: last (100,100), event at (110,95) gives dx 10, dy -5,
				// and the next offset is measured from (110,95).
				int dx = event.getX() - lastX;
				int dy = event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
				try {
					imgData = mapView.pan((short) dx, (short) dy);
					drawer.setImgBytes(imgData);
					drawer.repaint();
				} catch (JGISException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Lets the user drag a rectangle on the map and writes its geographic corners into the page's
	 * coordinate fields.
	 */
	private class RegionSelectAction extends MapToolAction {
		private RegionSelectMouseListener listener = new RegionSelectMouseListener();

		public RegionSelectAction() {
			super("选择报警区域", IAction.AS_RADIO_BUTTON);
			setToolTipText("选择报警区域");
			setId("alarmRegion");
			setImageDescriptor(MntPluginActivator
					.getImageDescriptor("/icons/alarmRegSelect.gif"));
		}

		protected IMouseActionListener createMouseListener() {
			return listener;
		}

		/**
		 * Tracks the drag the same way as the zoom-in listener: the press sets the start, each
		 * drag sets the current point, and the red box is drawn between them.
		 */
		private class RegionSelectMouseListener extends MapToolMouseListener {
			private boolean dragging = false;
			private int startX = 0;
			private int startY = 0;
			private int currentX = 0;
			private int currentY = 0;
			private IDrawable boxDrawable = null;

			public RegionSelectMouseListener() {
				super();
				boxDrawable = new RegionBoxDrawable();
			}

			@Override
			public void mouseUp(MouseEvent event) {
				super.mouseUp(event);
				drawer.removeDrawable(boxDrawable);
				if (isLeftButton(event) && singleClick) {
					int endX = event.getX();
					int endY = event.getY();
					// The screen corners are normalised to top-left and bottom-right, then
					// converted to map coordinates using the map and image extents in force at
					// release time.
					short startRectX = (startX >= endX) ? (short) endX
							: (short) startX;
					short startRectY = (startY >= endY) ? (short) endY
							: (short) startY;
					MapExtent extent = canvasAdapter.getContext().getMapExtent();
					ImageExtent imgExtent = canvasAdapter.getContext().getImageExtent();
					final Coord startCoord = CoordConverter.toCoord(startRectX,
							startRectY, extent, imgExtent);
					final Coord endCoord = CoordConverter.toCoord(
							(startX >= endX) ? (short) startX : (short) endX,
							(startY >= endY) ? (short) startY : (short) endY,
							extent, imgExtent);
					// Mouse events arrive on the AWT thread of the embedded canvas, while SWT
					// widgets may only be changed on the display thread. syncExec runs the updates
					// there and blocks until they finish.
					display.syncExec(new Runnable() {
						public void run() {
							// Each coordinate's Double.toString text is cut to its first 12
							// characters before display.
							startLonText.setText(Double.toString(
									startCoord.getX()).substring(0, 12));
							startLatText.setText(Double.toString(
									startCoord.getY()).substring(0, 12));
							endLonText.setText(Double.toString(endCoord.getX())
									.substring(0, 12));
							endLatText.setText(Double.toString(endCoord.getY())
									.substring(0, 12));
							// The three points are the north-west, north-east and south-east
							// corners of the terminal's stored bounds. East-west distance is
							// measured along the north edge, and north-south distance along the
							// east edge.
							Coord northTerm = new Coord(
									(float) term.getWest(), (float) term.getNorth());
							Coord northStartCoord = new Coord(
									(float) term.getEast(), (float) term.getNorth());
							Coord southStartCoord = new Coord(
									(float) term.getEast(), (float) term.getSouth());
							// 加0.005后截取到小数点后两位
							double distanceEastWest = GeoUtil.distance(
									northTerm, northStartCoord) + 0.005;
							// Adding 0.005 and then cutting the text two digits after the point
							// rounds to hundredths. Example: 3.14659 + 0.005 = 3.15159, which
							// becomes "3.15"; 3.144 + 0.005 = 3.149, which becomes "3.14".
							String distanceEastWestStr = distanceEastWest + "";
							int indexOfPoint = distanceEastWestStr
									.indexOf(".");
							if (indexOfPoint != -1) {
								distanceEastWestStr = distanceEastWestStr
										.substring(0, indexOfPoint + 3);
							}
							// Both distance fields start null in this class, so they are written
							// only if a subclass has assigned them.
							if (eastWestDistanceText != null)
								eastWestDistanceText
										.setText(distanceEastWestStr + "公里");
							double distanceNorthSouth = GeoUtil.distance(
									northStartCoord, southStartCoord) + 0.005;
							String distanceNorthSouthStr = distanceNorthSouth
									+ "";
							indexOfPoint = distanceNorthSouthStr.indexOf(".");
							if (indexOfPoint != -1) {
								distanceNorthSouthStr = distanceNorthSouthStr
										.substring(0, indexOfPoint + 3);
							}
							if (northSouthDistanceText != null)
								northSouthDistanceText
										.setText(distanceNorthSouthStr
												+ "公里");
						}
					});
				}
				dragging = false;
				// The repaint runs for every release, so the removed box disappears even when no
				// region was selected.
				drawer.repaint();
			}

			@Override
			public void mouseDown(MouseEvent event) {
				super.mouseDown(event);
				if (isLeftButton(event)) {
					startX = event.getX();
					startY = event.getY();
					dragging = true;
					drawer.addDrawable(boxDrawable);
				}
			}

			@Override
			public void mouseDragged(MouseEvent event) {
				if (dragging && singleClick) {
					currentX = event.getX();
					currentY = event.getY();
					drawer.repaint();
				}
			}

			@Override
			public java.awt.Cursor getMouseActionCursor() {
				// Region selection uses the standard hand cursor and needs no image resource.
				if (cursor == null) {
					cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR);
				}
				return cursor;
			}

			/**
			 * Draws the selection box with the same four-edge method as the zoom box, using this
			 * listener's own points.
			 */
			private class RegionBoxDrawable implements IDrawable {
				public boolean draw(Graphics2D g2d) {
					g2d.setColor(Color.red);
					g2d.drawLine(startX, startY, currentX, startY);
					g2d.drawLine(startX, startY, startX, currentY);
					g2d.drawLine(startX, currentY, currentX, currentY);
					g2d.drawLine(currentX, startY, currentX, currentY);
					return false;
				}
			}
		}

	}
	/**
	 * Paints, on each map repaint, the terminal's stored alarm region as a lightly shaded
	 * rectangle, and the vehicle icon centred on the position captured at construction.
	 */
	private class HighlightCarDrawable implements IDrawable {
		private double longitude = 0;
		private double latitude = 0;
		private Image carImage = null;

		public HighlightCarDrawable(double longitude, double latitude) {
			this.longitude = longitude;
			this.latitude = latitude;
			// The icon is loaded once per drawable, from the classpath root.
			URL imgIcon = getClass().getResource(
					"/icons/highlightCar.gif");
			carImage = new ImageIcon(imgIcon).getImage();
		}

		public boolean draw(Graphics2D g2d) {
			// The bounds are read from term on every draw, so changes to the terminal show on the
			// next repaint without re-creating this drawable.
			double endLon = term.getEast();
			double startLon = term.getWest();
			double endLat = term.getSouth();
			double startLat = term.getNorth();
			Context context = ((MapContext) mapCanvas
					.getAdapter(MapContext.class)).getContext();
			// Extents are fetched fresh on each draw, so the region and marker stay aligned with
			// the map after zooming or panning.
			ImageExtent ie = context.getImageExtent();
			MapExtent me = context.getMapExtent();
			// 已设置报警区域时绘制半透明区域框
			if ((int) endLon != 0 && (int) startLon != 0 && (int) endLat != 0
					&& (int) startLat != 0) {
				// The rectangle runs from the north-west corner to the south-east corner in screen
				// space. A bound whose integer part is 0, such as 0.7, counts as unset and
				// suppresses the region.
				Rectangle rect = new Rectangle(0, 0, 0, 0);
				int[] startPoint = CoordConverter.mapToScreen(startLon, startLat,
						me, ie);
				rect.x = startPoint[0];
				rect.y = startPoint[1];
				int[] endPoint = CoordConverter.mapToScreen(endLon, endLat, me, ie);
				rect.width = endPoint[0] - rect.x;
				rect.height = endPoint[1] - rect.y;
				g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
				// The fill uses 10% opacity over the map, and the previous composite is restored
				// so later drawing is not made transparent.
				java.awt.Composite composite = g2d.getComposite();
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 0.1f));
				g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
				g2d.setComposite(composite);
			}
			// A position whose longitude or latitude truncates to 0, including the default when no
			// status was found, draws no vehicle.
			if ((int) longitude != 0 && (int) latitude != 0) {
				int[] mapPoint = CoordConverter.mapToScreen(longitude, latitude, me,
						ie);
				// Half the icon's width and height are subtracted so the image is centred on the
				// position. Example: a 16x16 icon at screen (200,120) is drawn from (192,112).
				int widthHalf = carImage.getWidth(null) / 2;
				int heightHalf = carImage.getHeight(null) / 2;
				g2d.drawImage(carImage, mapPoint[0] - widthHalf, mapPoint[1]
						- heightHalf, null);
			}
			return false;
		}

	}

}
