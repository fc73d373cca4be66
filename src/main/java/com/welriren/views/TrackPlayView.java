/*
 * Provides an Eclipse view that queries one vehicle's GPS fixes for a time range, lists them in a
 * table and replays them on a map view it locates by id. init takes the map view's drawer, refresh
 * timer and MapContext adapters, and listens to workbench selection to fill in the vehicle number.
 * getAdapter(TrackPlayParams.class) copies the form into the shared queryContext.
 * TrackManager.queryVehicleTrack uses it to fill the shared tracks array, which the table
 * providers, the map fitting and TrackDrawable all read. During playback the drawable's run
 * advances one point per call while draw paints the path so far and the car icon.
 */
package com.welriren.views;

import com.galnovan.Context;
import com.galnovan.IDrawable;
import com.galnovan.IFreshTimer;
import com.galnovan.IViewDrawer;
import com.galnovan.JGISException;
import com.galnovan.MapContext;
import com.galnovan.MapView;
import com.galnovan.util.CoordConverter;
import com.galnovan.util.DistanceUtil;
import com.galnovan.util.ExtentUtil;
import com.galnovan.util.GeometryUtil;
import com.galnovan.vo.Coord;
import com.galnovan.vo.ImageExtent;
import com.galnovan.vo.MapExtent;
import com.galnovan.vo.MapInfo;
import com.welriren.MntPluginActivator;
import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IVehicleMsgQuery;
import com.welriren.vo.GPSStatus;
import com.welriren.vo.VehicleStatus;

import app.ui.CompassDirection;
import app.ui.ViewHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;

import javax.swing.ImageIcon;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.jboss.logging.Logger;

public class TrackPlayView extends ViewPart{
	/**
	 * Table of GPSStatus rows; during playback draw moves its selection to the car's current
	 * point.
	 */
	private TableViewer trackTable = null;

	private Text vehicleNumInput = null;

	private DateTime startDate = null;

	private DateTime startTime = null;

	private DateTime endDate = null;

	private DateTime endTime = null;

	/**
	 * Map view adapter that takes drawables, replacement map images and repaint requests.
	 */
	private IViewDrawer mapDrawer = null;

	/**
	 * Map view adapter that schedules frameDrawable and cancels it by the id schedule returns.
	 */
	private IFreshTimer freshTimer = null;
	
	/**
	 * A single parameter object reused by every query; its values are current only right after
	 * getAdapter(TrackPlayParams.class).
	 */
	private TrackPlayParams queryContext = null;
	
	private ITrackMgr trackMgr = null;

	/**
	 * Result of the last successful query, null until one succeeds; shared by the providers,
	 * TrackManager and both drawables.
	 */
	private GPSStatus[] tracks = null;

	/**
	 * Display used by draw to run table selection changes through syncExec.
	 */
	private Display display = null;

	/**
	 * Read once from the preference store in init, so later preference changes are not seen by
	 * this view.
	 */
	private boolean showVehicleNum = true;

	public static final String VIEW_ID = "mntapp.TrackPlayView";
	
	private MapContext mainContext = null;

	private Label distanceLabel = null;

	private Logger logger = Logger.getLogger(TrackPlayView.class);

	/**
	 * Kept so dispose removes the same listener instance that init registered.
	 */
	private ISelectionListener selectionListener = null;

	public TrackPlayView() {
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// Both map lookups below use the same view id; the view must be open, because its adapters
		// are used without a null check.
		display = site.getShell().getDisplay();
		queryContext = new TrackPlayParams(this);
		trackMgr = new TrackManager();
		IViewPart mapView = ViewHelper
				.findView("jgis.JGISMainView");
		mapDrawer = (IViewDrawer) mapView.getAdapter(IViewDrawer.class);
		freshTimer = (IFreshTimer) mapView.getAdapter(IFreshTimer.class);
		selectionListener = new VehicleSelectionListener();
		site.getPage().addSelectionListener(selectionListener);
		showVehicleNum = MntPluginActivator.getDefault().getPreferenceStore().getBoolean("showVehicleNum");
		mainContext = (MapContext) site.getPage().findView("jgis.JGISMainView").getAdapter(MapContext.class);
	}

	public void createPartControl(Composite parent) {
		// The parent grid has two columns: the query group goes top-left, the table on the right
		// spans two rows, and distanceLabel falls into the free cell below the group.
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);

		GridData gridData = null;

		Group panel = new Group(parent,SWT.NONE);
		// gridData is still null here, so the group gets the layout's default cell data.
		panel.setLayoutData(gridData);
		panel.setText("查询条件");

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		gridData.verticalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		trackTable = new TableViewer(parent,SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
				| SWT.FULL_SELECTION);
		Table table = trackTable.getTable();
		table.setLayoutData(gridData);		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);		
		// Each ColumnWeightData applies to the next TableColumn created, by order; weight and
		// minimum width are equal, for example weight 48 with at least 48 pixels.
		tableLayout.addColumnData(new ColumnWeightData(48,48));
		new TableColumn(table, SWT.NONE).setText("序号");
		tableLayout.addColumnData(new ColumnWeightData(144,144));
		new TableColumn(table, SWT.NONE).setText("GPS时间");
		tableLayout.addColumnData(new ColumnWeightData(48,48));
		new TableColumn(table, SWT.NONE).setText("速度");
		tableLayout.addColumnData(new ColumnWeightData(75,75));
		new TableColumn(table, SWT.NONE).setText("方向");
		tableLayout.addColumnData(new ColumnWeightData(80,80));
		new TableColumn(table, SWT.NONE).setText("经度");
		tableLayout.addColumnData(new ColumnWeightData(80,80));
		new TableColumn(table, SWT.NONE).setText("纬度");

		// Both providers read the tracks field directly rather than the viewer input.
		trackTable.setContentProvider(new TrackContentProvider());
		trackTable.setLabelProvider(new TrackLabelProvider());
		trackTable.addDoubleClickListener(new DoubleClickHandler());

		// Three columns inside the group: a label, a date and a time per row; the vehicle number
		// field spans two columns to fill the row after its label.
		layout = new GridLayout();
		layout.numColumns = 3;
		panel.setLayout(layout);

		Label label = new Label(panel,SWT.NONE);
		label.setText("车号:");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;		
		vehicleNumInput = new Text(panel,SWT.BORDER);
		vehicleNumInput.setLayoutData(gridData);

		label = new Label(panel,SWT.NONE);
		label.setText("始自:");		
		startDate = new DateTime(panel,SWT.DATE | SWT.LONG);
		startTime = new DateTime(panel,SWT.TIME | SWT.SHORT);

		label = new Label(panel,SWT.NONE);
		label.setText("终止:");		
		endDate = new DateTime(panel,SWT.DATE | SWT.LONG);
		endTime = new DateTime(panel,SWT.TIME | SWT.SHORT);
		
		distanceLabel  = new Label(parent,SWT.NONE);
		distanceLabel.setText("                                 ");
		// Must run after the four DateTime controls exist, since it writes into them.
		initDefaultTimeRange();

	}	

	/**
	 * End is set to now and start to two days earlier at the same hour and minute; Calendar.MONTH
	 * and SWT DateTime months are both zero-based, so the value is copied without adjustment.
	 */
	private void initDefaultTimeRange(){
		trackTable.getControl().setFocus();
		Calendar now = Calendar.getInstance();
		endDate.setYear(now.get(Calendar.YEAR));
		endDate.setMonth(now.get(Calendar.MONTH));
		endDate.setDay(now.get(Calendar.DATE));
		endTime.setHours(now.get(Calendar.HOUR_OF_DAY));
		endTime.setMinutes(now.get(Calendar.MINUTE));

		// Adding -2 to DAY_OF_YEAR lets Calendar carry across month and year boundaries.
		now.add(Calendar.DAY_OF_YEAR, -2);
		startDate.setYear(now.get(Calendar.YEAR));
		startDate.setMonth(now.get(Calendar.MONTH));
		startDate.setDay(now.get(Calendar.DATE));			
		startTime.setHours(now.get(Calendar.HOUR_OF_DAY));
		startTime.setMinutes(now.get(Calendar.MINUTE));		
	}

	public void setFocus() {

	}

	public void dispose() {
		// Removed before super.dispose so the page never calls back into a disposed view.
		getSite().getPage().removeSelectionListener(selectionListener);
		super.dispose();
	}

	@Override
	@SuppressWarnings({ "cast", "unchecked" })
	public Object getAdapter(Class adapter) {
		// Other code gets the table viewer, refreshed query parameters or the track manager
		// through these adapter types.
		if (adapter == Viewer.class)
			return trackTable;
		else if (adapter == TrackPlayParams.class) {
			queryContext.setVehicleNum(vehicleNumInput.getText());
			int year = startDate.getYear();
			int month = startDate.getMonth();
			int day = startDate.getDay();
			int hour = startTime.getHours();
			int minute = startTime.getMinutes();
			StringBuffer buf = new StringBuffer();
			Formatter f = new Formatter(buf);
			// month + 1 converts DateTime's zero-based month; month 0, day 5 and 9:07 format as
			// YYYY-01-05 09:07:00, with seconds always 00.
			f.format("%4d-%02d-%02d %02d:%02d:00", year, month + 1, day, hour, minute);
			f.flush();
			queryContext.setBeginTime(buf.toString());

			year = endDate.getYear();
			month = endDate.getMonth();
			day = endDate.getDay();
			hour = endTime.getHours();
			minute = endTime.getMinutes();
			buf = new StringBuffer();
			f = new Formatter(buf);
			f.format("%4d-%02d-%02d %02d:%02d:00", year, month + 1, day, hour, minute);
			f.flush();
			queryContext.setEndTime(buf.toString());
			return queryContext;
		}else if(adapter == ITrackMgr.class){
			return trackMgr;
		}else			
			return super.getAdapter(adapter);
	}

	public Text getVehicleNumText() {
		return vehicleNumInput;
	}
	
	/**
	 * Controls one track at a time; running is true while frameDrawable is on the map, and timerId
	 * stays -1 whenever no timer was scheduled.
	 */
	private class TrackManager implements ITrackMgr{
		private TrackDrawable frameDrawable = null;

		private boolean running = false;

		private int timerId = -1;

		/**
		 * Set by draw on the first frame at the last point; startMillis records when that happened
		 * for the end pause.
		 */
		private boolean reachedEnd = false;

		private long startMillis;
		
		public TrackManager() {
			frameDrawable = new TrackDrawable();
		}
		
		/**
		 * Builds the tracks' bounding box, pads it, and zooms the map only when the current extent
		 * does not already hold the padded box.
		 */
		private void fitMapToTracks() {
			if (tracks == null)
				return;
			MapExtent trackExt = new MapExtent();
			// Sentinels that the first point replaces on all four sides, so any non-empty track
			// yields a real box.
			trackExt.setWest(Double.MAX_VALUE);
			trackExt.setSouth(Double.MAX_VALUE);
			trackExt.setEast(-Double.MAX_VALUE);
			trackExt.setNorth(-Double.MAX_VALUE);
			for (int i = 0; i < tracks.length; i++) {
				double lon = tracks[i].getLongitude();
				double lat = tracks[i].getLatitude();
				// Points whose whole-degree part of longitude or latitude is 0 are only logged and
				// still widen the box.
				if (((int) lon) == 0 || ((int) lat) == 0) {
					logger.info("find 0 ll " + lon + ":" + lat);
				}
				if (lon > trackExt.getEast())
					trackExt.setEast(lon);
				if (lon < trackExt.getWest())
					trackExt.setWest(lon);
				if (lat > trackExt.getNorth())
					trackExt.setNorth(lat);
				if (lat < trackExt.getSouth())
					trackExt.setSouth(lat);
			}
			
			// 拓展地图视野
			ImageRegistry imageRegistry = MntPluginActivator.getDefault()
					.getImageRegistry();
			// The image registry must hold a car image; only its width is used, to size the
			// margin.
			org.eclipse.swt.graphics.Image image = imageRegistry.get("car");
			int cs = image.getBounds().width;
			MapExtent mapExtent = mainContext.getContext().getMapExtent();
			ImageExtent imageExtent = mainContext.getContext()
					.getImageExtent();
			// With an image 1000 pixels wide this gives 3.0, the resolution passed to GeometryUtil
			// for the span around the box centre.
			double mapResolution = 3.0 * imageExtent.getWidth() / 1000.0;
			Coord center = new Coord((float) trackExt.getCentX(), (float) trackExt
					.getCentY());
			double ww = GeometryUtil.toLongitudeSpan(center, mapResolution);
			// Half of the gap between that span and the box width; the margin used is the larger
			// of this and the map length of two car icon widths.
			double expand = (ww - trackExt.getWidth()) / 2.0;
			double edge = CoordConverter.toMapLength(2 * cs, mapExtent,
					imageExtent);
			if (expand > edge)
				edge = expand;
			trackExt.expand(edge, edge);

			if (!ExtentUtil
					.contains(mapExtent, trackExt)) {
				// 设置只具有一辆轨迹车辆的画面为适合
				try {
					byte[] imageBytes = mainContext.getMapView()
							.zoom(trackExt);
					mapDrawer.setImgBytes(imageBytes);
					mapDrawer.repaint();
				} catch (JGISException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Fits the map first, then starts animated playback unless a track is already on the map;
		 * after drawTrack, running stays true until clearTrack.
		 */
		public void playBackTrack() {
			if (tracks == null || tracks.length == 0)
				return;	
			this.fitMapToTracks();

			reachedEnd = false;
			if (running)
				return;
			timerId = -1;// free timer id
			startMillis = 0;
			mapDrawer.addFrist(frameDrawable);
			// Starts at two points so the first frame already draws a segment; draw needs an index
			// of at least 1.
			frameDrawable.setIndex(2);
			// The drawable's run, as scheduled here, advances index one point per call.
			timerId = freshTimer.schedule(frameDrawable, 500);
			running = true;
		}

		@SuppressWarnings("unchecked")
		public void queryVehicleTrack() {
			// Called for its side effect of refreshing queryContext from the form; the return
			// value is not needed.
			getAdapter(TrackPlayParams.class);
			if (queryContext.getVehicleNum() == null
					|| queryContext.getVehicleNum().equals("")) {
				MessageDialog.openWarning(null, "警告", "请设定轨迹查询车辆号!");
				return;
			}
			try {
				// fork is true, so the query runs off the UI thread with a progress dialog and
				// cannot be cancelled; tracks is read only after run returns.
				getViewSite().getWorkbenchWindow().run(true, false,
						new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException {
								IVehicleMsgQuery vmq = FacadeLocator
										.getInstance().getVehicleMsgQuery();
								try {
									tracks = vmq.getVehicleLocs(queryContext.getVehicleNum(),
											queryContext.getBeginTime(), queryContext.getEndTime());
								} catch (SQLException e) {
									e.printStackTrace();
									// Wrapping the SQLException makes it reach the catch below,
									// which warns and returns, leaving the previous tracks in
									// place.
									throw new InvocationTargetException(e);
								}
							}
						});
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				MessageDialog.openWarning(null, "警告", "轨迹查询失败!");
				return;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}				
			// 新的轨迹: 清除地图上的旧轨迹, 屏幕点重新计算
			clearTrack();
			frameDrawable.lastMapExtent = null;
			// calculate vehicle distance
			List points = new ArrayList();
			for(int i=0;i<tracks.length;i++){
				GPSStatus track = tracks[i];
				// The row position is stored as "ind" so the table's first column can show it.
				track.set("ind", i);
				Coord coord = new Coord((float)track.getLongitude(),(float)track.getLatitude());
				points.add(coord);
			}
			double dis = DistanceUtil.pathLength(points);
			// Adding 0.005 and then cutting the text two digits after the point rounds half up:
			// 12.3456 becomes 12.3506 and shows as 12.35, while 12.344 becomes 12.349 and shows as
			// 12.34.
			dis = dis + 0.005;
			String disStr = dis+"";
			int index = disStr.indexOf(".");
			if(index != -1){
				disStr = disStr.substring(0,index+3);
			}
			distanceLabel.setText("里程:"+disStr+"公里");
			// Set after tracks is replaced, because the content provider returns the field, not
			// this argument.
			trackTable.setInput(tracks);	
		}

		/**
		 * Cancels the timer only if one was scheduled, so clearing a static drawTrack result only
		 * removes the drawable and repaints.
		 */
		public void clearTrack() {
			mapDrawer.removeDrawable(frameDrawable);
			mapDrawer.repaint();
			if(timerId != -1)
				freshTimer.cancel(timerId);
			running=false;
		}

		/**
		 * Shows the whole path at once: index equals the point count and no timer is scheduled, so
		 * draw takes the end branch on every paint.
		 */
		public void drawTrack() {
			if (tracks == null || tracks.length == 0)
				return;	
			this.fitMapToTracks();

			reachedEnd = false;
			if (running)
				return;
			timerId = -1;// free timer id
			startMillis = 0;
			frameDrawable.setIndex(tracks.length);
			mapDrawer.addFrist(frameDrawable);
			running = true;
			mapDrawer.repaint();
		}
		
		/**
		 * Serves two roles: as an IDrawable it paints the path and car, and as a Runnable it
		 * advances index, the number of points drawn.
		 */
		private class TrackDrawable implements IDrawable, Runnable {
			private int[] xs = null;

			private int[] ys = null;

			private int index = 0;

			/**
			 * The extents the cached xs and ys were computed for; null forces a recompute.
			 */
			private MapExtent lastMapExtent = null;

			private ImageExtent lastImageExtent = null;

			private long durationMs = 15000;// car stays 15 seconds at end

			private Image carImage = null;

			/**
			 * Converts every fix to screen pixels, but only when the map or image extent differs
			 * from the cached pair, so repeated frames reuse xs and ys.
			 */
			public void updatePoints() {
				if (tracks == null || tracks.length == 0)
					return;
				Context context = mainContext
						.getContext();
				MapExtent mapExtent = context.getMapExtent();
				ImageExtent imageExtent = context.getImageExtent();
				if (lastMapExtent == null || lastImageExtent == null
						|| !mapExtent.equals(lastMapExtent)
						|| !imageExtent.equals(lastImageExtent)) {
					xs = new int[tracks.length];
					ys = new int[tracks.length];
					int[] pos = null;
					for (int i = 0; i < tracks.length; i++) {
						pos = CoordConverter.mapToScreen(tracks[i].getLongitude(),
								tracks[i].getLatitude(), context.getMapExtent(),
								context.getImageExtent());
						xs[i] = pos[0];
						ys[i] = pos[1];
					}
					lastMapExtent = context.getMapExtent();
					lastImageExtent = context.getImageExtent();
				}
			}

			public boolean draw(Graphics2D g) {
				updatePoints();
				if (tracks == null || tracks.length < 2)
					return false;
				if (xs.length < 2)
					return false;
				int carx = 0;
				int cary = 0;

				// At the last point the car stays there; otherwise it sits on the newest drawn
				// point, index - 1.
				if (index == xs.length) {
					carx = xs[xs.length - 1];
					cary = ys[ys.length - 1];
					// startMillis is taken only on the first frame that reaches the end, so the
					// pause is measured from arrival.
					if (!reachedEnd) {
						startMillis = System.currentTimeMillis();
					}
					reachedEnd = true;
				} else {
					carx = xs[index - 1];
					cary = ys[index - 1];
				}

				if (carImage == null) {

					URL url = getClass().getResource("/icons/car.gif");
					ImageIcon icon = new ImageIcon(url);
					this.carImage = icon.getImage();
				}
				g.setColor(Color.red);
				BasicStroke stroke = new BasicStroke(2.0f);
				// The previous stroke is restored so drawables painted after this one are not
				// drawn two pixels wide.
				Stroke oldStroke = g.getStroke();
				g.setStroke(stroke);
				g.drawPolyline(xs, ys, index);
				g.setStroke(oldStroke);
				int width2 = this.carImage.getWidth(null) / 2;
				int height2 = this.carImage.getHeight(null) / 2;

				// The icon is centred on the point; the vehicle number is drawn just right of it,
				// with its baseline at the icon's bottom.
				g.drawImage(this.carImage, carx - width2, cary - height2, null);
				if (showVehicleNum) {
					g.drawString(queryContext.getVehicleNum(),
							carx + width2 + 1, cary + height2);
				}

				final StructuredSelection selection = new StructuredSelection(
						tracks[index - 1]);
				// setSelection must run on the display's thread; syncExec runs it there and waits,
				// and true scrolls the row into view.
				display.syncExec(new Runnable() {
					public void run() {
						trackTable.setSelection(selection, true);
					}
				});

				if (reachedEnd) {
					// stay a while at the last point, then stop the timer
					if (System.currentTimeMillis() - startMillis > durationMs) {
						if (timerId != -1)
							freshTimer.cancel(timerId);
						running = false;
						return true;
					}
				}

				return false;
			}

			/**
			 * Does nothing before updatePoints has filled xs, and stops at xs.length so draw never
			 * reads past the arrays.
			 */
			public void run() {
				if (xs == null)
					return;// ignore
				if (index < xs.length)
					index++;// advance new point
			}

			public int getIndex() {
				return index;
			}

			/**
			 * draw requires a value from 1 to the number of fixes.
			 */
			public void setIndex(int index) {
				this.index = index;
			}
		}
		
	}

	/**
	 * Reacts to selections anywhere in the workbench; only an element whose class is exactly
	 * VehicleStatus fills the vehicle number field, and no query is started.
	 */
	private class VehicleSelectionListener implements ISelectionListener {
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			IStructuredSelection ss = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : null;
			if (ss == null || ss.isEmpty())
				return;

			Object first = ss.getFirstElement();
			if (first.getClass() == VehicleStatus.class) {
				VehicleStatus vs = (VehicleStatus) first;
				vehicleNumInput.setText(vs.getVehicleNum());
			}
		}
	}

	private class DoubleClickHandler implements IDoubleClickListener {
		private Image highlightImage = null;

		/**
		 * Shared by every HighlightDrawable, so a new double-click also moves the highlights
		 * already on the map.
		 */
		private GPSStatus selectedStatus = null;

		/**
		 * Brings the chosen fix into view if it is off screen, then adds a highlight icon for it.
		 */
		public void doubleClick(DoubleClickEvent event) {
			IStructuredSelection ss = (IStructuredSelection) event
					.getSelection();
			if (ss == null || ss.isEmpty())
				return;

			if (highlightImage == null) {
				URL url = this.getClass().getResource(
						"/icons/highlightCar.gif");
				ImageIcon icon = new ImageIcon(url);
				highlightImage = icon.getImage();
			}
			selectedStatus = (GPSStatus) ss.getFirstElement();
			double lon = selectedStatus.getLongitude();
			double lat = selectedStatus.getLatitude();

			// Rejects fixes whose longitude or latitude has a whole-degree part of 0 before
			// touching the map.
			if (((int) lon) == 0 || ((int) lat) == 0) {
				MessageDialog.openWarning(null, "警告", "无效经纬度!");
				return;
			}
			// recenter map to make point's center
			Context context = mainContext.getContext();
			MapView mapView = mainContext.getMapView();
			MapExtent mapExtent = context.getMapExtent();

			Coord coord = new Coord((float) lon, (float) lat);
			if (!ExtentUtil.contains(coord, mapExtent)) {
				try {
					MapInfo map = null;
					byte[] imageBytes = null;
					// Inside the current map's data, the map pans by the offset from the extent
					// centre to the fix; otherwise the map containing the fix is loaded at its
					// full data extent.
					if (ExtentUtil.contains(coord,
							context.getCurrentMap().getDataExtent())) {
						imageBytes = mapView.pan(lon
								- (mapExtent.getCentX()), lat
								- (mapExtent.getCentY()));
					} else {
						map = mainContext.getQueryMap()
								.findMapByCoord(coord);
						context.setMapName(
								map.getName());
						context.setMapExtent(map.getDataExtent());
						// recenter due to extent changed
						imageBytes = mapView.repaint();
					}
					mapDrawer.setImgBytes(imageBytes);
				} catch (JGISException e) {
					e.printStackTrace();
				}
			}
			// highlight selected car
			HighlightDrawable drawable = new HighlightDrawable();
			mapDrawer.addDrawable(drawable);
			mapDrawer.repaint();
		}

		/**
		 * Returns true, ending its own display, once lifetimeMs has passed or when the fix is on
		 * or outside the extent's edges; otherwise it draws the icon centred on the fix.
		 */
		private class HighlightDrawable implements IDrawable {
			long lifetimeMs = 15000;

			long createdAt = System.currentTimeMillis();

			public boolean draw(Graphics2D g) {
				if (System.currentTimeMillis() - createdAt > lifetimeMs) {
					return true;
				}
				double lon = selectedStatus.getLongitude();
				double lat = selectedStatus.getLatitude();
				MapExtent extent = mainContext.getContext().getMapExtent();
				if (lon >= extent.getEast() || lon <= extent.getWest()
						|| lat >= extent.getNorth() || lat <= extent.getSouth()) {
					return true;
				}
				int[] pixel = CoordConverter.mapToScreen(lon, lat, extent,
						mainContext.getContext().getImageExtent());
				int width2 = highlightImage.getWidth(null) / 2;
				int height2 = highlightImage.getHeight(null) / 2;
				int x = pixel[0] - width2;
				int y = pixel[1] - height2;
				g.drawImage(highlightImage, x, y, null);
				if (showVehicleNum) {
					g.setColor(Color.red);
					g.drawString(queryContext.getVehicleNum(),
							pixel[0] + width2 + 1, pixel[1] + height2);
				}
				return false;
			}
		}

	}

	/**
	 * Ignores the viewer input and always returns the shared tracks, or an empty array before any
	 * query.
	 */
	private class TrackContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			if (tracks != null)
				return tracks;
			else
				return new Object[0];
		}

		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}
	}

	/**
	 * Column order matches the headers created in createPartControl.
	 */
	private static class TrackLabelProvider implements ITableLabelProvider {
		public org.eclipse.swt.graphics.Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			GPSStatus gs = (GPSStatus) element;
			switch (columnIndex) {
			case 0:
				// Reads the "ind" value stored by queryVehicleTrack, so only rows from that method
				// can be labelled.
				return gs.get("ind").toString();
			case 1:
				// Keeps the first 19 characters, e.g. a value like yyyy-MM-dd HH:mm:ss.SSS loses
				// its fraction; the text must have at least 19 characters.
				return gs.getLastTime().substring(0, 19);
			case 2:
				return gs.getSpeed() + "";
			case 3:
				return CompassDirection.directionFor(gs.getDirection());
			case 4:
				return gs.getLongitude() + "";
			case 5:
				return gs.getLatitude() + "";
			default:
				return "";
			}
		}

		public void addListener(ILabelProviderListener listener) {

		}

		public void dispose() {

		}

		/**
		 * Always false, so property changes never cause rows to be relabelled.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {

		}
	}

}
