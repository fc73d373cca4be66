/*
 * Shows the vehicles being monitored in a sortable table and ties that table to a map view, which
 * it looks up by id in init. From the map view's adapters it takes the map context, the drawer,
 * the double-click manager, the selection provider and the refresh timer. Position messages from
 * MsgDispatcher update the VehicleStatus objects in place through the manager's index by vehicle
 * number. A two-second timer marks silent vehicles offline and refreshes the table. Tracked
 * vehicles are drawn on the map, and the map is zoomed so they fit. Double-clicks work both ways:
 * a table row centres and highlights its vehicle on the map, and a map click selects the nearby
 * vehicles in the table.
 */
package com.welriren.views;

import com.jcomm.msg.TermMsg;
import com.galnovan.Context;
import com.galnovan.IDbClkListener;
import com.galnovan.IDbClkListenerMgr;
import com.galnovan.IDrawable;
import com.galnovan.IFreshTimer;
import com.galnovan.IViewDrawer;
import com.galnovan.JGISException;
import com.galnovan.MapContext;
import com.galnovan.MapView;
import com.galnovan.QueryMap;
import com.galnovan.util.CoordConverter;
import com.galnovan.util.ExtentUtil;
import com.galnovan.util.GeometryUtil;
import com.galnovan.vo.Coord;
import com.galnovan.vo.ImageExtent;
import com.galnovan.vo.MapExtent;
import com.galnovan.vo.MapInfo;
import com.welriren.MntPluginActivator;
import com.welriren.msg.MsgDispatcher;
import com.welriren.msg.MsgListener;
import com.welriren.vo.GPSStatus;
import com.welriren.vo.VehicleStatus;

import app.ui.CompassDirection;
import app.ui.ViewHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.jboss.logging.Logger;

/**
 * GPS目标视图.
 */
public class MntTargetView extends ViewPart
{
	private static Logger logger = Logger.getLogger(MntTargetView.class);

	public static final String VIEW_ID = "mntapp.MntTargetView";
	private TableViewer tableViewer = null;
	/**
	 * Created in init as a VehicleTargetManager; dispose casts it back to that class to reach its
	 * timer and listener, so it must stay that type.
	 */
	private IMntTargetMgr targetMgr = null; 
	private IViewDrawer drawer = null;
	private IFreshTimer freshTimer = null;
	/**
	 * Kept so that code running off the UI thread, such as the java.util.Timer thread of the
	 * offline check, can hand table updates to asyncExec.
	 */
	private Display display = null;
	/**
	 * Read once from the plugin preference store in init, so a later change to the preference only
	 * takes effect when the view is initialised again.
	 */
	private boolean showVehicleNum = true;
	/**
	 * Used by the message listener to parse both the stored last time and the message's GPS time
	 * into Date values, so both strings must use this pattern.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	//排序时使用的排序器
	private ViewerSorter teamNameSorter = new VehicleSorter(VehicleSorter.TEAM_NAME_KEY);
	/**
	 * Each reverse sorter gets the negated key; VehicleSorter.compare has a case for each negative
	 * key that swaps the operands, and each column's click handler switches between the two
	 * sorters of its pair.
	 */
	private ViewerSorter teamNameReverseSorter = new VehicleSorter(-VehicleSorter.TEAM_NAME_KEY);

	private ViewerSorter plateSorter = new VehicleSorter(VehicleSorter.PLATE_KEY);
	private ViewerSorter plateReverseSorter = new VehicleSorter(-VehicleSorter.PLATE_KEY);

	private ViewerSorter locationSorter = new VehicleSorter(VehicleSorter.LOCATION_KEY);
	private ViewerSorter locationReverseSorter = new VehicleSorter(-VehicleSorter.LOCATION_KEY);

	private ViewerSorter speedSorter = new VehicleSorter(VehicleSorter.SPEED_KEY);
	private ViewerSorter speedReverseSorter = new VehicleSorter(-VehicleSorter.SPEED_KEY);

	private ViewerSorter directionSorter = new VehicleSorter(VehicleSorter.DIRECTION_KEY);
	private ViewerSorter directionReverseSorter = new VehicleSorter(-VehicleSorter.DIRECTION_KEY);

	private ViewerSorter lastTimeSorter = new VehicleSorter(VehicleSorter.LAST_TIME_KEY);
	private ViewerSorter lastTimeReverseSorter = new VehicleSorter(-VehicleSorter.LAST_TIME_KEY);

	private ViewerSorter intervalSorter = new VehicleSorter(VehicleSorter.INTERVAL_KEY);
	private ViewerSorter intervalReverseSorter = new VehicleSorter(-VehicleSorter.INTERVAL_KEY);

	private ViewerSorter statusSorter = new VehicleSorter(VehicleSorter.STATUS_KEY);
	private ViewerSorter statusReverseSorter = new VehicleSorter(-VehicleSorter.STATUS_KEY);

	private ViewerSorter longitudeSorter = new VehicleSorter(VehicleSorter.LONGITUDE_KEY);
	private ViewerSorter longitudeReverseSorter = new VehicleSorter(-VehicleSorter.LONGITUDE_KEY);

	private ViewerSorter latitudeSorter = new VehicleSorter(VehicleSorter.LATITUDE_KEY);
	private ViewerSorter latitudeReverseSorter = new VehicleSorter(-VehicleSorter.LATITUDE_KEY);

	private ViewerSorter simSorter = new VehicleSorter(VehicleSorter.SIM_NUM_KEY);
	private ViewerSorter simReverseSorter = new VehicleSorter(-VehicleSorter.SIM_NUM_KEY);

	private ViewerSorter msgCountSorter = new VehicleSorter(VehicleSorter.MSG_COUNT_KEY);
	private ViewerSorter msgCountReverseSorter = new VehicleSorter(-VehicleSorter.MSG_COUNT_KEY);

	private ViewerSorter gpsTypeSorter = new VehicleSorter(VehicleSorter.GPS_TYPE_KEY);
	private ViewerSorter gpsTypeReverseSorter = new VehicleSorter(-VehicleSorter.GPS_TYPE_KEY);
	
	/**
	 * 地图上下文对象. 用于获取数据演示范围等对象.
	 */
	private MapContext context = null;
	
	/**
	 * 地图双击管理器.
	 */
	private IDbClkListenerMgr dbClkListenerMgr = null;
	
	/**
	 * 车辆视图的选择发生类. 当地图双击时需要设置选择内容. 
	 */
	private ISelectionProvider selectionProvider = null;
	
	/**
	 * 车辆消息监听器. 视图关闭时注销.
	 */
	private MsgListener msgListener = null;

	/**
	 * The order matters: VehicleTargetManager's constructor reads context and dbClkListenerMgr,
	 * and VehicleMsgListener's constructor reads context, so both must be created after the
	 * adapters are fetched from the map view.
	 */
	public void init(IViewSite site) throws PartInitException
	{
		super.init(site);
		this.display = site.getShell().getDisplay();
		IViewPart jgisView = ViewHelper.findView("jgis.JGISMainView");
		context = (MapContext)jgisView.getAdapter(MapContext.class);
		drawer = (IViewDrawer)jgisView.getAdapter(IViewDrawer.class);
		this.dbClkListenerMgr = (IDbClkListenerMgr)jgisView.getAdapter(IDbClkListenerMgr.class);
		this.selectionProvider = (ISelectionProvider)jgisView.getAdapter(ISelectionProvider.class);
		// The constructor starts the offline check timer and registers the map double-click
		// listener straight away, which is why dispose cancels and removes them.
		this.targetMgr = new VehicleTargetManager(this);
		this.freshTimer = (IFreshTimer)jgisView.getAdapter(IFreshTimer.class);
		this.msgListener = new VehicleMsgListener();
		// Registered with the shared dispatcher for the life of the view; dispose removes it
		// again.
		MsgDispatcher.getInstance().addListener(this.msgListener);
		this.showVehicleNum = MntPluginActivator.getDefault().getPreferenceStore().getBoolean("showVehicleNum");
	}

	/**
	 * Builds thirteen columns in a fixed order. That order must match the columnIndex cases 0 to
	 * 12 in VehicleLabelProvider.getColumnText, so a column added or moved here needs the matching
	 * case there.
	 */
	public void createPartControl(Composite parent)
	{
		tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		tableViewer.addDoubleClickListener(new VehicleDoubleClickListener());

		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);

		// ColumnWeightData(weight, minimumWidth); each column uses the same number for both, so
		// the minimum pixel width equals its share weight.
		tableLayout.addColumnData(new ColumnWeightData(90, 90));
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText("车队名称");
		column.addSelectionListener(new SelectionListener() {
			// Starts false, so the first click sets it to true and sorts ascending, and the next
			// click sorts in reverse. Each column keeps its own flag: after team name was sorted
			// ascending, sorting by plate and then clicking team name again sorts team name in
			// reverse.
			private boolean ascending;
			public void widgetDefaultSelected(SelectionEvent e) {	
			}
			public void widgetSelected(SelectionEvent e) {
				ascending = !ascending;
				tableViewer.setSorter(ascending ? teamNameSorter : teamNameReverseSorter);
			}
		});

		tableLayout.addColumnData(new ColumnWeightData(80, 80));
		column = new TableColumn(table, SWT.NONE);
		column.setText("车牌号");
		column.addSelectionListener(new SelectionListener(){
			private boolean ascending;
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				ascending = !ascending;
				tableViewer.setSorter(ascending ? plateSorter : plateReverseSorter);
			}
		});

		tableLayout.addColumnData(new ColumnWeightData(170, 170));
		column = new TableColumn(table, SWT.NONE);
		column.setText("位置");
		column.addSelectionListener(new SelectionListener(){
			private boolean ascending;
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				ascending = !ascending;
				tableViewer.setSorter(ascending ? locationSorter : locationReverseSorter);
			}
		});

		tableLayout.addColumnData(new ColumnWeightData(50, 50));
		column = new TableColumn(table, SWT.NONE);
		column.setText("速度");
		column.addSelectionListener(new SelectionListener(){
			private boolean ascending;
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				ascending = !ascending;
				tableViewer.setSorter(ascending ? speedSorter : speedReverseSorter);
			}
		});
		
		tableLayout.addColumnData(new ColumnWeightData(70, 70));
		column = new TableColumn(table, SWT.NONE);
		column.setText("方向");
		column.addSelectionListener(new SelectionListener(){
			private boolean ascending;
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				ascending = !ascending;
				tableViewer.setSorter(ascending ? directionSorter : directionReverseSorter);
			}
		});

		tableLayout.addColumnData(new ColumnWeightData(144, 144));
		column = new TableColumn(table, SWT.NONE);
		column.setText("更新时间");
		column.addSelectionListener(new SelectionListener(){
			private boolean ascending;
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				ascending = !ascending;
				tableViewer.setSorter(ascending ? lastTimeSorter : lastTimeReverseSorter);
			}
		});
		
		tableLayout.addColumnData(new ColumnWeightData(60, 60));
		column = new TableColumn(table, SWT.NONE);
		column.setText("间隔");
		column.addSelectionListener(new SelectionListener(){
			private boolean ascending;
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				ascending = !ascending;
				tableViewer.setSorter(ascending ? intervalSorter : intervalReverseSorter);
			}
		});

		tableLayout.addColumnData(new ColumnWeightData(60, 60));
		column = new TableColumn(table, SWT.NONE);
		column.setText("状态");
		column.addSelectionListener(new SelectionListener(){
			private boolean ascending;
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				ascending = !ascending;
				tableViewer.setSorter(ascending ? statusSorter : statusReverseSorter);
			}
		});

		tableLayout.addColumnData(new ColumnWeightData(85, 85));
		column = new TableColumn(table, SWT.NONE);
		column.setText("经度");
		column.addSelectionListener(new SelectionListener(){
			private boolean ascending;
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				ascending = !ascending;	
				tableViewer.setSorter(ascending ? longitudeSorter : longitudeReverseSorter);
			}
		});

		tableLayout.addColumnData(new ColumnWeightData(85, 85));
		column = new TableColumn(table, SWT.NONE);
		column.setText("纬度");	
		column.addSelectionListener(new SelectionListener(){
			private boolean ascending;
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				ascending = !ascending;	
				tableViewer.setSorter(ascending ? latitudeSorter : latitudeReverseSorter);
			}
		});

		tableLayout.addColumnData(new ColumnWeightData(80, 80));
		column = new TableColumn(table, SWT.NONE);
		column.setText("卡号");
		column.addSelectionListener(new SelectionListener(){
			private boolean ascending;
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				ascending = !ascending;	
				tableViewer.setSorter(ascending ? simSorter : simReverseSorter);
			}
		});

		tableLayout.addColumnData(new ColumnWeightData(130, 130));
		column = new TableColumn(table, SWT.NONE);
		column.setText("本月信息量");
		column.addSelectionListener(new SelectionListener(){
			private boolean ascending;
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				ascending = !ascending;	
				tableViewer.setSorter(ascending ? msgCountSorter : msgCountReverseSorter);
			}
		});

		tableLayout.addColumnData(new ColumnWeightData(120, 120));
		column = new TableColumn(table, SWT.NONE);
		column.setText("车台类型");
		column.addSelectionListener(new SelectionListener(){
			private boolean ascending;
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				ascending = !ascending;	
				tableViewer.setSorter(ascending ? gpsTypeSorter : gpsTypeReverseSorter);
			}
		});

		// The input is the VehicleStatus array that VehicleTargetManager sets through
		// getAdapter(Viewer.class).
		tableViewer.setContentProvider(new VehicleContentProvider());
		tableViewer.setLabelProvider(new VehicleLabelProvider());
		// Publishes the table's selection of VehicleStatus rows to the workbench, so other parts
		// can follow which vehicles are selected.
		this.getSite().setSelectionProvider(tableViewer);

		//查找信息查询视图和轨迹回放视图
		ViewHelper.findView("mntapp.MsgQueryView");
		ViewHelper.findView("mntapp.TrackPlayView");
	}

	public void setFocus()
	{
		tableViewer.getControl().setFocus();	
	}

	/**
	 * Undoes what init and the manager's constructor registered: the dispatcher listener, the
	 * offline timer thread and the map double-click listener.
	 */
	public void dispose()
	{
		VehicleTargetManager mgr = (VehicleTargetManager)targetMgr;
		MsgDispatcher.getInstance().removeListener(this.msgListener);
		mgr.offlineTimer.cancel();
		dbClkListenerMgr.removeDbClkListener(mgr.dbClkListener);
		super.dispose();
	}
	
	/**
	 * VehicleTargetManager reaches the table viewer through this method whenever it sets or reads
	 * the input.
	 */
	public Object getAdapter(Class clazz)
	{
		if (clazz == Viewer.class) {
			return tableViewer;
		} else if (clazz == IMntTargetMgr.class) {
			return targetMgr;
		} else {
			return super.getAdapter(clazz);
		}
	}
	
	/**
	 * Expects the viewer input to be an Object array (the manager's VehicleStatus array); the
	 * input is passed through unchanged.
	 */
	private class VehicleContentProvider implements IStructuredContentProvider
	{
		public Object[] getElements(Object root)
		{
			// deleteAllMntTargets sets a null input, which this turns into an empty table.
			if (root == null) {
				return new VehicleStatus[0];
			}
			
			return (Object[])root;
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}	
	
	private static class VehicleLabelProvider implements ITableLabelProvider
	{
		public org.eclipse.swt.graphics.Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		/**
		 * The column index follows the creation order in createPartControl; an index outside 0 to
		 * 12 gives an empty string.
		 */
		public String getColumnText(Object element, int columnIndex)
		{
			VehicleStatus vs = (VehicleStatus)element;
			String s = "";
			
			switch (columnIndex) 
			{
				case 0:
					return vs.getVehicleTeamName();
				case 1:
					return vs.getVehicleNum();
				case 2:
					return vs.getVehicleLoc();
				case 3:
					return vs.getSpeed() + "";
				case 4:
					return CompassDirection.directionFor(vs.getDirection());
				case 5:
					return vs.getLastTime();
				case 6:
					// A zero interval, which onMessage stores when there is no previous time or
					// parsing fails, is shown as a blank cell.
					if (vs.getResponseInterval() == 0) {
						return "";
					}
					return vs.getResponseInterval() + "";
				case 7:
					// Only an online value of 0 shows as offline; any other value shows as online.
					return vs.getOnline() == 0 ? "离线" : "在线";
				case 8:
					return vs.getLongitude() + "";
				case 9:
					return vs.getLatitude() + "";	
				case 10:
					return vs.getSimNum();
				case 11:
					// For this terminal type the count is shown as a number of items; for every
					// other type it is integer-divided by 1024 and shown in k, for example 5000
					// gives 4k.
					if (vs.getGpsTermType().equals("WDAVLS80B")) {
						return vs.getMsgCount() + "条";
					}
					return (vs.getMsgCount() / 1024) + "k";
				case 12:
					return vs.getGpsTermType();
			}

			return s;
		}

		public void addListener(ILabelProviderListener listener)
		{
			
		}

		public void dispose()
		{
			
		}

		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}

		public void removeListener(ILabelProviderListener listener)
		{
		}
	}	

	/**
	 * The sign of sortKey selects the direction: a positive key compares vs1 with vs2, the
	 * matching negative key compares vs2 with vs1, and an unknown key makes all rows equal.
	 */
	private static class VehicleSorter extends ViewerSorter
	{
		//车队名称
		public static final int TEAM_NAME_KEY = 1;
		//车牌号
		public static final int PLATE_KEY = 2;
		//位置
		public static final int LOCATION_KEY = 3;
		//速度
		public static final int SPEED_KEY = 4;
		//方向
		public static final int DIRECTION_KEY = 5;
		//更新时间
		public static final int LAST_TIME_KEY = 6;
		//间隔
		public static final int INTERVAL_KEY = 7;
		//状态
		public static final int STATUS_KEY = 8;
		//经度
		public static final int LONGITUDE_KEY = 9;
		//纬度
		public static final int LATITUDE_KEY = 10;
		//卡号
		public static final int SIM_NUM_KEY = 11;
		//信息量
		public static final int MSG_COUNT_KEY = 12;
		//GPS终端类型
		public static final int GPS_TYPE_KEY = 13;
		
		/**
		 * One of the thirteen keys or its negation, fixed at construction.
		 */
		private int sortKey;
		
		public VehicleSorter(int sortKey)
		{
			this.sortKey = sortKey;
		}
		
		public int compare(Viewer viewer, Object e1, Object e2)
		{
			VehicleStatus vs1 = (VehicleStatus)e1;
			VehicleStatus vs2 = (VehicleStatus)e2;
			
			switch (sortKey) 
			{
				case TEAM_NAME_KEY:
					return vs1.getVehicleTeamName().compareTo(vs2.getVehicleTeamName());
				case -TEAM_NAME_KEY:
					return vs2.getVehicleTeamName().compareTo(vs1.getVehicleTeamName());
				case PLATE_KEY:
					return vs1.getVehicleNum().compareTo(vs2.getVehicleNum());
				case -PLATE_KEY:
					return vs2.getVehicleNum().compareTo(vs1.getVehicleNum());
				case LOCATION_KEY:
					// Location is the only string key whose null values are compared as empty
					// strings, so vehicles without a location description sort first in ascending
					// order.
					String loc1 = (vs1.getVehicleLoc() == null) ? "" : vs1.getVehicleLoc();
					String loc2 = (vs2.getVehicleLoc() == null) ? "" : vs2.getVehicleLoc();
					return loc1.compareTo(loc2);
				case -LOCATION_KEY:
					String loc = (vs1.getVehicleLoc() == null) ? "" : vs1.getVehicleLoc();
					String loc3 = (vs2.getVehicleLoc() == null) ? "" : vs2.getVehicleLoc();
					return loc3.compareTo(loc);
				case SPEED_KEY:
					return new Double(vs1.getSpeed()).compareTo(new Double(vs2.getSpeed()));
				case -SPEED_KEY:
					return new Double(vs2.getSpeed()).compareTo(new Double(vs1.getSpeed()));
				case DIRECTION_KEY:
					return new Short(vs1.getDirection()).compareTo(new Short(vs2.getDirection()));
				case -DIRECTION_KEY:
					return new Short(vs2.getDirection()).compareTo(new Short(vs1.getDirection()));
				case LAST_TIME_KEY:
					//假定状态信息的时间都是正确的,直接用时间字符串的比较结果即可
					return vs1.getLastTime().compareTo(vs2.getLastTime());
				case -LAST_TIME_KEY:
					return vs2.getLastTime().compareTo(vs1.getLastTime());
				case INTERVAL_KEY:
					return new Integer(vs1.getResponseInterval()).compareTo(new Integer(vs2.getResponseInterval()));	
				case -INTERVAL_KEY:
					return new Integer(vs2.getResponseInterval()).compareTo(new Integer(vs1.getResponseInterval()));	
				case STATUS_KEY:
					return new Integer(vs1.getOnline()).compareTo(new Integer(vs2.getOnline()));
				case -STATUS_KEY:
					return new Integer(vs2.getOnline()).compareTo(new Integer(vs1.getOnline()));
				case LONGITUDE_KEY:
					return new Double(vs1.getLongitude()).compareTo(new Double(vs2.getLongitude()));
				case -LONGITUDE_KEY:
					return new Double(vs2.getLongitude()).compareTo(new Double(vs1.getLongitude()));
				case LATITUDE_KEY:
					return new Double(vs1.getLatitude()).compareTo(new Double(vs2.getLatitude()));
				case -LATITUDE_KEY:
					return new Double(vs2.getLatitude()).compareTo(new Double(vs1.getLatitude()));
				case SIM_NUM_KEY:
					return vs1.getSimNum().compareTo(vs2.getSimNum());
				case -SIM_NUM_KEY:
					return vs2.getSimNum().compareTo(vs1.getSimNum());
				case MSG_COUNT_KEY:
					return new Integer(vs1.getMsgCount()).compareTo(new Integer(vs2.getMsgCount()));
				case -MSG_COUNT_KEY:
					return new Integer(vs2.getMsgCount()).compareTo(new Integer(vs1.getMsgCount()));
				case GPS_TYPE_KEY:
					return vs1.getGpsTermType().compareTo(vs2.getGpsTermType());
				case -GPS_TYPE_KEY:
					return vs2.getGpsTermType().compareTo(vs1.getGpsTermType());
				default:
					return 0;
			}
		}	
	}	
	
	/**
	 * GPS信息消息处理者. 负责更新目标表里的车辆状态.
	 */
	private class VehicleMsgListener implements MsgListener
	{
		private QueryMap queryMap = null;
		
		public VehicleMsgListener()
		{
			this.queryMap = context.getQueryMap();
		}
		
		/**
		 * Runs for every message the dispatcher delivers. It changes the shared VehicleStatus
		 * object but does not refresh the table; the new values appear when OfflineCheckTask next
		 * refreshes the viewer, or when something else refreshes it first.
		 */
		public void onMessage(TermMsg refMsg)
		{
			// Only the two position data types are handled; every other message type is ignored.
			if (!(refMsg.getDataType().equals("定位") ||
					refMsg.getDataType().equals("补发"))) {
				return;
			}
			
			//更新目标表里该设备的位置、时间、方向、速度等信息
			VehicleStatus vs = targetMgr.getVehicleStatus(refMsg.getVehicleNum());
			// Messages from vehicles that are not in the target list are dropped.
			if (vs == null) {
				return;
			}
			
			//更新响应间隔时间
			int interval = 0;
			// The interval must be taken before setLastTime overwrites the stored time. A stored
			// time ending 10:00:00 and a message time ending 10:00:30 on the same day give 30
			// seconds; a resent message older than the stored time gives a negative value.
			String gpsDate = vs.getLastTime();
			if (gpsDate != null && !gpsDate.equals("")) {
				String date = refMsg.getGpsTime();
				try {
					Date gpsUpdate = timeFormat.parse(gpsDate);	
					Date msgDate = timeFormat.parse(date);	
					long gpsTime = gpsUpdate.getTime();
					interval = (int)((msgDate.getTime() - gpsTime) / 1000);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			// If parsing failed above, the interval stays 0, which the table shows as blank.
			vs.setResponseInterval(interval);
			vs.setSpeed(refMsg.getSpeed());
			vs.setDirection((short)refMsg.getDirection());
			vs.setLongitude(refMsg.getLongitude());
			vs.setLatitude(refMsg.getLatitude());
			vs.setLastTime(refMsg.getGpsTime());
			vs.setOnline(1);
			// A flow count that is not a decimal integer throws NumberFormatException out of
			// onMessage; the fields above are already updated by then, but the location
			// description below is not.
			vs.setMsgCount(Integer.parseInt(refMsg.getFlowCount()));
			
			//更新位置描述
			double x = vs.getLongitude();
			double y = vs.getLatitude();
			// The casts truncate toward zero, so any longitude or latitude between -1 and 1 counts
			// as no fix; for example 0.7 becomes 0. The previous location description is then
			// kept.
			if ((int)x == 0 || (int)y == 0) {
				return;
			}
			
			try {
				String loc = queryMap.getLocationDesc(new Coord((float)x, (float)y));
				vs.setVehicleLoc(loc);
			} catch (JGISException e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Owns the vehicle list and its index by vehicle number, the tracking state and the offline
	 * timer. The vehicles array is the same array that is set as the table input, so changes to
	 * its elements show in the table after a refresh.
	 */
	class VehicleTargetManager implements IMntTargetMgr
	{
		SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
		VehicleStatus[] vehicles = null;
		private VehicleStatus[] trackedVehicles = null;
		private Map vehiclesByNum = new HashMap();
		private MntTargetView owner = null;
		/**
		 * Only read here, after a status runnable returns; when it is true the number index is
		 * rebuilt and the table input is replaced.
		 */
		boolean dataLoaded = false;
		/** 目标追踪显示在JGIS视图还是专门地图窗口 */ 
		private boolean showInView = false;
		private CarDrawable drawable = null;
		/**
		 * Holds -1 until setTrackedVss schedules the refresher; the id is passed back to
		 * freshTimer.cancel when tracking stops.
		 */
		private int scheduleId = -1;
		/** 离线判断定时器 */
		private Timer offlineTimer = null;
		private QueryMap queryMap = null;
		private TrackRefresher refreshTask = null;
		private IDbClkListener dbClkListener = null;
		
		public VehicleTargetManager(MntTargetView owner)
		{
			this.owner = owner;
			this.queryMap = context.getQueryMap();
			this.drawable = new CarDrawable();
			this.offlineTimer = new Timer("Vehicle offline check timer");
			// The first check runs 2000 ms after construction and then every 2000 ms, on the
			// timer's own thread.
			this.offlineTimer.schedule(new OfflineCheckTask(), 2000, 2000);
			this.dbClkListener = new MapDoubleClickListener();
			// The listener is handed to the manager under its method name addFristDbClkListener;
			// dispose removes it with removeDbClkListener.
			dbClkListenerMgr.addFristDbClkListener(this.dbClkListener);
			this.refreshTask = new TrackRefresher();
		}
		
		/**
		 * 把指定终端号码组加入到目标列表中.
		 */
		public void setMntTargetNums(String[] numbers)
		{
			// Numbers already in the index are skipped. If every number is already present, the
			// method returns without loading anything or touching the table. Repeats inside the
			// numbers array itself are not filtered out.
			try {
				ArrayList list = null;
				if (vehiclesByNum != null) {
					list = new ArrayList();
					for (int i = 0; i < numbers.length; i++) {
						if (!vehiclesByNum.containsKey(numbers[i])) {
							list.add(numbers[i]);
						}
					}	
				}
				
				if (vehiclesByNum != null && (list == null || list.size() == 0)) {
					return;
				}
				
				String[] newNums = null;
				if (vehiclesByNum == null) {
					newNums = numbers;
				} else {
					newNums = new String[list.size()];
					list.toArray(newNums);
				}

				String[] nums = newNums;
				// This local array shadows the field; the runnable fills it in place with one
				// status per number.
				VehicleStatus[] vehicles = new VehicleStatus[nums.length];
				// IRunnableContext.run(fork=true, cancelable=false) runs the loader on another
				// thread and blocks until it finishes, with no way to cancel it.
				owner.getViewSite().getWorkbenchWindow().run(
						true,false,
						new VehicleStatusRunnable(this, nums, vehicles));
				
				// New statuses are appended to the existing ones; for example, 3 loaded vehicles
				// and 2 new numbers give an array of length 5.
				if (this.vehicles != null) {
					VehicleStatus[] tempVss = new VehicleStatus[this.vehicles.length + vehicles.length];
					System.arraycopy(this.vehicles, 0, tempVss, 0, this.vehicles.length);
					System.arraycopy(vehicles, 0, tempVss, this.vehicles.length, vehicles.length);
					this.vehicles = tempVss;
				} else {
					this.vehicles = vehicles;
				}
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The index and the location descriptions are rebuilt for every vehicle in the list,
			// not just the new ones, so each call queries the map once for each valid position.
			if (dataLoaded) {
				this.vehiclesByNum.clear();
				//更新位置信息
				for (int i = 0; i < this.vehicles.length; i++) {
					VehicleStatus vs = this.vehicles[i];
					double x = vs.getLongitude();
					double y = vs.getLatitude();
					if ((int)x == 0 || (int)y == 0) {
						vs.setVehicleLoc("未知.");
					} else
					try {
						String loc = queryMap.getLocationDesc(new Coord((float)x, (float)y));
						vs.setVehicleLoc(loc);
					} catch (JGISException e) {
						e.printStackTrace();
					}
					
					vehiclesByNum.put(vs.getVehicleNum(), vs);
				}
				
				((Viewer)owner.getAdapter(Viewer.class)).setInput(this.vehicles);
			}
		}
		
		/**
		 * 取得所有终端的最新信息.
		 */
		public void getAllMntTargets()
		{
			// The field is cleared before loading, so the offline check and the map listener see
			// no vehicles while the reload runs.
			try {
				vehicles = null;
				owner.getViewSite().getWorkbenchWindow().run(
						true,false,
						new AllVehicleStatusRunnable(this));
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// The loop needs vehicles to be non-null whenever dataLoaded is true after the
			// runnable returns.
			if (dataLoaded) {
				this.vehiclesByNum.clear();
				//更新位置信息
				for (int i = 0; i < vehicles.length; i++) {
					VehicleStatus vs = vehicles[i];
					double x = vs.getLongitude();
					double y = vs.getLatitude();
					try {
						if ((int)x == 0 || (int)y == 0) {
							vs.setVehicleLoc("未知.");
						} else {
							String loc = queryMap.getLocationDesc(new Coord((float)x, (float)y));
							vs.setVehicleLoc(loc);
						}
					} catch (JGISException e) {
						e.printStackTrace();
					}
					
					vehiclesByNum.put(vs.getVehicleNum(), vs);
				}
				
				((Viewer)owner.getAdapter(Viewer.class)).setInput(this.vehicles);
			}
		}

		/**
		 * Setting a null input empties the table through VehicleContentProvider.
		 */
		public void deleteAllMntTargets()
		{
			vehicles = null;
			this.vehiclesByNum.clear();
			((Viewer)owner.getAdapter(Viewer.class)).setInput(null);
		}

		/**
		 * Works on the viewer's current input and matches by object identity (==), so only the
		 * very VehicleStatus objects shown in the table are removed.
		 */
		public void deleteMntTargets(VehicleStatus[] vss)
		{
			Viewer viewer = (Viewer)owner.getAdapter(Viewer.class);
			Object input = viewer.getInput();
			if (input == null) {
				return;
			}
			
			// The cast requires the input to be a VehicleStatus array, as set by the other methods
			// of this manager.
			VehicleStatus[] vehs = (VehicleStatus[])input;
			
			if (vehs.length == 0) {
				return;
			}
			
			for (int i = 0; i < vss.length; i++) {
				for (int j = 0; j < vehs.length; j++) {
					// After a match, vehs is replaced by an array one element shorter while j
					// keeps counting, so the element moved into slot j is not compared against the
					// same vss[i].
					if (vss[i] == vehs[j]) {
						vehiclesByNum.remove(vehs[j].getVehicleNum());
						VehicleStatus[] tempVehs = new VehicleStatus[vehs.length - 1];	
						System.arraycopy(vehs, 0, tempVehs, 0, j);
						// For length 4 and a match at j = 1, element 0 is copied first, then
						// elements 2 and 3 move to 1 and 2. When the last element matches (j = 3,
						// new length 3), this copy is skipped.
						if (j < tempVehs.length) {
							System.arraycopy(vehs, j + 1, tempVehs, j, vehs.length - j - 1);
						}
						vehs = tempVehs;
					}
				}
			}
			
			// The field and the viewer input end up as the same array.
			vehicles = vehs;
			viewer.setInput(vehs);
			viewer.refresh();
		}
		
		public VehicleStatus getVehicleStatus(String vehicleNum)
		{
			return (VehicleStatus)vehiclesByNum.get(vehicleNum);
		}	
		
		public VehicleStatus[] getTrackedVss()
		{
			return this.trackedVehicles;
		}

		/**
		 * A non-null array starts tracking and a null array stops it. The drawable and the refresh
		 * schedule are added or removed together with this choice.
		 */
		public void setTrackedVss(VehicleStatus[] vss)
		{
			this.trackedVehicles = vss;
			
			if (vss != null) {
				// Any error while fitting the map is printed only, so the drawable and the refresh
				// schedule are still set up.
				try {
					this.fitViewToVehicles();
				} catch (Throwable t) {
					t.printStackTrace();
				}
				drawer.addDrawable(drawable);
				drawer.repaint();
				// The returned id is kept so that a later call with null can cancel this schedule.
				this.scheduleId = freshTimer.schedule(this.refreshTask, 2000);
			} else {
				drawer.removeDrawable(this.drawable);
				freshTimer.cancel(this.scheduleId);
			}
		}
		
		/**
		 * 按跟踪车辆的最新位置(由消息监听器更新)调整地图范围并重画.
		 */
		public void refreshTrackedVss()
		{
			fitViewToVehicles();
			drawer.repaint();
		}
		
		/**
		 * 设置跟踪目标是否在地图视图中跟随显示(由TrackRefresher读取).
		 */
		public void showTrackedVssInView(boolean onlyTracked)
		{
			this.showInView = onlyTracked;
		}
		
		/**
		 * Computes the bounding box of the tracked vehicles with valid positions, widens it, and
		 * zooms the map only when the current map extent does not already contain the widened box.
		 */
		private void fitViewToVehicles()
		{
			if (this.trackedVehicles == null) {
				return;
			}
			
			// The bounds start inverted, so the first valid vehicle sets all four edges. If no
			// vehicle is valid, the extent stays inverted.
			MapExtent mapExt = new MapExtent();
			mapExt.setWest(Double.MAX_VALUE);
			mapExt.setSouth(Double.MAX_VALUE);
			mapExt.setEast(-Double.MAX_VALUE);
			mapExt.setNorth(-Double.MAX_VALUE);
			for (int i = 0; i < trackedVehicles.length; i++) {
				double x = trackedVehicles[i].getLongitude();
				double y = trackedVehicles[i].getLatitude();
				// Vehicles with a longitude or latitude whose integer part is 0 are treated as
				// having no fix and are left out of the box.
				if ((int)x == 0 || (int)y == 0) {
					continue;
				}
				if (x > mapExt.getEast()) {
					mapExt.setEast(x);
				}
				if (x < mapExt.getWest()) {
					mapExt.setWest(x);
				}
				if (y > mapExt.getNorth()) {
					mapExt.setNorth(y);
				}
				if (y < mapExt.getSouth()) {
					mapExt.setSouth(y);
				}
			}

			// The icon width in pixels comes from the plugin's image registry entry, not from the
			// icon that CarDrawable loads.
			ImageExtent imgExt = context.getContext().getImageExtent();
			org.eclipse.swt.graphics.Image carIcon = MntPluginActivator.getDefault().getImageRegistry().get("car");
			int imgUnits = carIcon.getBounds().width;
			double maxWSunits = GeometryUtil.toLongitudeSpan(
					new Coord((float)mapExt.getCentX(), (float)mapExt.getCentY()),
					(double)imgExt.getWidth() * 3 / 1000);
			// The margin on each side is half of the difference between the minimum display span
			// and the box width. For example, a span of 0.02 and a box width of 0.01 give a margin
			// of 0.005.
			double minTrkDispWidth = maxWSunits - mapExt.getWidth();
			double minXedge = minTrkDispWidth / 2;//对地图图片中心来说,最小的保留距离再放大一点
			
			//取保留距离和两个车辆图标宽度中较大者作为扩展量
			double xEdge = CoordConverter.toMapLength(imgUnits * 2, mapExt, imgExt);
			// The larger of that margin and two icon widths converted to map length is used. With
			// the numbers above and two icon widths worth 0.003, xEdge becomes 0.005.
			if (minXedge > xEdge) {
				xEdge = minXedge;
			}
			// The same margin is passed for both axes, even though it was derived from widths
			// along the x axis.
			mapExt.expand(xEdge, xEdge);
			
			// If the widened box is already visible, nothing is zoomed, so the map stays still
			// while the tracked vehicles move inside the view.
			if (ExtentUtil.contains(context.getContext().getMapExtent(), mapExt)) {
				return;
			}
			
			try {
				// The zoom returns new map image bytes, which the drawer shows before it repaints.
				byte[] data = context.getMapView().zoom(mapExt);
				drawer.setImgBytes(data);
				drawer.repaint();
			} catch (JGISException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 检查车辆离线状态. 如果距离上次响应时间超过两倍的上报间隔,那么状态改为离线.
		 */
		private class OfflineCheckTask extends TimerTask
		{
			public OfflineCheckTask()
			{
			}

			/**
			 * Reads the field into a local once, so that a reload or delete that replaces or
			 * clears the field during the loop does not affect this pass.
			 */
			public void run()
			{
				VehicleStatus[] vehicles = VehicleTargetManager.this.vehicles; // 删除或重载目标时字段会被置空
				if (vehicles == null || vehicles.length == 0) {
					return;
				}

				long curTime = System.currentTimeMillis();
				for (int i = 0; i < vehicles.length; i++) {
					VehicleStatus vs = vehicles[i];
					String lastDateStr = vs.getLastTime();
					if (lastDateStr != null && !lastDateStr.equals("")) {
						// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form and throws
						// IllegalArgumentException otherwise; an exception thrown from run ends
						// this Timer's thread, and with it every later check.
						Timestamp lastDate = Timestamp.valueOf(lastDateStr);
						long timeInterval = (curTime - lastDate.getTime()) / 1000;
						// A vehicle with a report interval of 0 is never marked offline. With an
						// interval of 30 and a last report 61 seconds ago, 61 > 60, so the vehicle
						// is marked offline. Only onMessage sets it back to online.
						if ((int)vs.getInterval() != 0) {
							if ((timeInterval > (int)(vs.getInterval() * 2))) {
								vs.setOnline(0);
							}	
						}
					}
				}

				// The table may only be touched on the UI thread. This refresh also shows the
				// field changes that onMessage made since the last tick.
				display.asyncExec(new Runnable() {
					public void run()
					{
						tableViewer.refresh();
					}
				});
			}
		}	

		private class TrackRefresher implements Runnable
		{
			/**
			 * Runs on the refresh timer; it only moves the map when showTrackedVssInView has
			 * turned following on.
			 */
			public void run()
			{
				if (showInView) {
					fitViewToVehicles();
				}
			}
		}	
		
		/**
		 * 车辆跟踪时绘制车辆位置图形.
		 */
		private class CarDrawable implements IDrawable
		{
			private Logger logger = Logger.getLogger(CarDrawable.class);
			private Image carIcon = null;
			private Image disabledCarIcon;
			/**
			 * Loads both icons from the classpath on the first draw. For each tracked vehicle
			 * strictly inside the current map extent, it centres an icon on the vehicle's screen
			 * point: the offline icon when online is 0, the normal icon otherwise. Unlike
			 * HighlightDrawable it never returns true.
			 */
			public boolean draw(java.awt.Graphics2D gc)
			{
				MapExtent mapMrg = context.getContext().getMapExtent();
				
				//加载车辆图标
				if (carIcon == null) {
					// The first draw loads this icon and keeps it for every later draw.
					URL url = this.getClass().getResource("/icons/car.gif");
					ImageIcon icon = new ImageIcon(url);
					carIcon = icon.getImage();
				}

				//加载不在线的车辆的图标
				if (disabledCarIcon == null) {
					URL url = this.getClass().getResource("/icons/disableCar.gif");
					ImageIcon icon = new ImageIcon(url);
					disabledCarIcon = icon.getImage();
				}
				
				// Set once before the loop, so every plate label is drawn in red.
				gc.setColor(Color.red);

				//绘制车辆. 在车右边显示车牌
				for (int i = 0; i < trackedVehicles.length; i++) {
					double x = trackedVehicles[i].getLongitude();
					double y = trackedVehicles[i].getLatitude();
					// A vehicle on the extent's edge or outside it is skipped; this also skips
					// positions with no fix whenever 0 lies outside the visible extent.
					if (x >= mapMrg.getEast()) {
						continue;
					}
					if (x <= mapMrg.getWest()) {
						continue;
					}
					if (y >= mapMrg.getNorth()) {
						continue;
					}
					if (y <= mapMrg.getSouth()) {
						continue;
					}

					int[] coords = CoordConverter.mapToScreen(
							x, y, mapMrg, context.getContext().getImageExtent());
					// The half sizes place the icon's centre on the vehicle point; the plate
					// starts one pixel right of the icon, with its baseline at the icon's bottom
					// edge.
					int halfWidth = carIcon.getWidth(null) / 2;
					int halfHeight = carIcon.getHeight(null) / 2;
					//绘制车辆,如果不在线需要标识出来
					if (trackedVehicles[i].getOnline() == 0) {//离线	
						gc.drawImage(
								this.disabledCarIcon,
								coords[0] - halfWidth,
								coords[1] - halfHeight,
								null);					
					} else {//在线				
						gc.drawImage(
								this.carIcon,
								coords[0] - halfWidth,
								coords[1] - halfHeight,
								null);					
					}
					// Plate labels follow the preference read once in init.
					if (showVehicleNum) {
						gc.drawString(trackedVehicles[i].getVehicleNum(), 
								coords[0] + halfWidth + 1,
								coords[1] + halfHeight);
					}
				}
				
				
				// Stays in the drawer until setTrackedVss(null) removes it.
				return false;
			}
		}	

		/**
		 * 根据双击的地图位置,选择周围的车辆. 如果没有车辆则不做任何事情.
		 */
		private class MapDoubleClickListener implements IDbClkListener 
		{
			/**
			 * @param e 鼠标事件
			 */
			public boolean mouseDoubleClick(MouseEvent e)
			{
				// Returns false when no vehicles are loaded, and true after any click once a list
				// exists, even if no vehicle lies near the click.
				if (vehicles == null || vehicles.length == 0) {
					return false;
				}

				int x = e.getX();
				int y = e.getY();
				Context jgisContext = context.getContext();
				MapExtent mapMrg = jgisContext.getMapExtent();
				ImageExtent pMapExt = jgisContext.getImageExtent();
				// The pixel position is cast to short, so coordinates above 32767 wrap to negative
				// values.
				Coord coord = CoordConverter.toCoord((short)x, (short)y, mapMrg, pMapExt);	
				
				// The search box reaches 5 pixels of map length on each side of the click, so it
				// is 10 pixels wide at the current scale.
				double width = CoordConverter.toMapLength(5, mapMrg, pMapExt);
				double height = CoordConverter.toMapLength(5, mapMrg, pMapExt);
				final double minX = coord.getX() - width;
				final double maxX = coord.getX() + width;
				final double minY = coord.getY() - height;
				final double maxY = coord.getY() + height;
				VehicleStatus[] v = null;
				if (vehicles != null) {
					ArrayList list = new ArrayList();
					for (int i = 0; i < vehicles.length; i++) {
						VehicleStatus vs = vehicles[i];
						// Searches every loaded vehicle, not only the tracked ones, and the box's
						// edges themselves do not count as inside it.
						if (vs.getLongitude() > minX &&
								vs.getLongitude() < maxX &&
									vs.getLatitude() > minY &&
										vs.getLatitude() < maxY) {
							list.add(vs);
						}
					}
					v = new VehicleStatus[list.size()];
					list.toArray(v);
				}
				
				final VehicleStatus[] f = v;
				// Selection changes must happen on the UI thread; an empty result leaves the
				// current selection as it is.
				display.asyncExec(new Runnable() {
					public void run()
					{
						if (vehicles == null || f == null || f.length <= 0) {
							return;
						}
						
						//设置选择对象, 并使得车辆窗口发生相应的高亮
						setFocus();
						IStructuredSelection ss = new StructuredSelection(f);
						// The second argument reveals the first selected row, and the same
						// selection is then pushed to the map view's selection provider.
						tableViewer.setSelection(ss, true);		
						selectionProvider.setSelection(ss);
					}
				});
				
				return true;
			}
		}	
	}

	/**
	 * 当目标数据被双击时,地图把这些目标所在的位置显示出来.
	 */
	private class VehicleDoubleClickListener implements IDoubleClickListener
	{
		/**
		 * Loaded from the classpath on the first double-click and reused afterwards.
		 */
		private Image highlightIcon = null;
		/**
		 * Shared with every HighlightDrawable still in the drawer, so each live highlight draws
		 * the vehicle selected most recently.
		 */
		private GPSStatus selectedStatus = null;
		
		/**
		 * Only the first selected row is used. If its point lies outside the visible extent, the
		 * map is panned or switched before a new highlight is added and the drawer repaints.
		 */
		public void doubleClick(DoubleClickEvent evt)
		{
			IStructuredSelection ss = (IStructuredSelection)evt.getSelection();
			if (ss == null || ss.isEmpty()) {
				return;
			}
			
			if (this.highlightIcon == null) {
				URL url = this.getClass().getResource("/icons/highlightCar.gif");
				ImageIcon icon = new ImageIcon(url);
				this.highlightIcon = icon.getImage();
			}
			
			//移动地图到指定经纬点上. 如果不在当前数据演示范围内,需要切换数据演示范围.
			this.selectedStatus = (GPSStatus)ss.getFirstElement();
			// The row is read as a GPSStatus here, while HighlightDrawable casts the same object
			// to VehicleStatus to get the plate.
			double x = this.selectedStatus.getLongitude();
			double y = this.selectedStatus.getLatitude();
			
			int intX = (int)x;
			int intY = (int)y;
			// A longitude or latitude whose integer part is 0 counts as invalid; a warning dialog
			// is shown and the map is left unchanged.
			if (intX == 0 || intY == 0) {
				MessageDialog.openWarning(null, "警告", "无效经纬度!");
				return;
			}

			Context jgisContext = context.getContext();
			MapView mapView = context.getMapView();
			
			MapExtent mapMrg = jgisContext.getMapExtent();
			Coord pt = new Coord((float)x, (float)y);
			
			//判断该终端当前是否在地图可视范围之内.
			//如果不在则移动地图使图中心指向目标终端.
			if (!ExtentUtil.contains(pt, mapMrg)) {
				// The pan offsets are the point's distance from the map centre, so the vehicle
				// ends up in the middle of the view. For example, centre x 116.0 and a vehicle at
				// 116.3 give a pan of 0.3.
				try {					
					byte[] images = null;
					// Inside the current map's data extent a pan is enough; outside it, the map
					// found for the point replaces the current map name and extent, and the map is
					// redrawn.
					if (ExtentUtil.contains(pt, jgisContext.getCurrentMap().getDataExtent())) {//如果目标终端还在当前演示范围之内
						images = mapView.pan(
								x - (mapMrg.getCentX()),
								y - (mapMrg.getCentY()));
					} else {//如果目标终端已经超出当前演示范围,需要选择另外一个范围供演示
						// The lookup result is used without a check, so it is expected to be
						// non-null for any valid position.
						MapInfo mapInfo = context.getQueryMap().findMapByCoord(pt);
						jgisContext.setMapName(mapInfo.getName());
						jgisContext.setMapExtent(mapInfo.getDataExtent());
						images = mapView.repaint();
					}
				
					drawer.setImgBytes(images);
				} catch (JGISException e) {
					e.printStackTrace();
				}
			} 
			
			// Each double-click adds a new highlight, which stays in the drawer until its draw
			// returns true.
			drawer.addDrawable(new HighlightDrawable());
			drawer.repaint();
		}
		
		/**
		 * 数据终端的位置在JGIS地图中高亮.
		 */
		private class HighlightDrawable implements IDrawable
		{
			/**
			 * The highlight's life is 15000 ms, counted from construction, which happens at the
			 * double-click.
			 */
			long durationMs = 15000L;
			long startTime = System.currentTimeMillis();
			public boolean draw(Graphics2D gc) 
			{
				// Returns true once the time is up, or whenever the selected vehicle is on or
				// outside the visible extent; otherwise it draws the icon and returns false.
				if (System.currentTimeMillis() - startTime > this.durationMs) {
					return true;
				}
				
				//绘画目标高亮图形
				double x = selectedStatus.getLongitude();
				double y = selectedStatus.getLatitude();
				MapExtent mapMrg = context.getContext().getMapExtent();
				
				// A highlight whose point is outside the extent returns true, the same result as
				// an expired one.
				if (x >= mapMrg.getEast()) {
					return true;
				}
				if (x <= mapMrg.getWest()) {
					return true;
				}
				if (y >= mapMrg.getNorth()) {
					return true;
				}
				if (y <= mapMrg.getSouth()) {
					return true;
				}

				int[] coords = CoordConverter.mapToScreen(
						x, y, mapMrg, context.getContext().getImageExtent());
				// The icon is centred on the vehicle's screen point; the plate is drawn one pixel
				// right of the icon, with its baseline at the icon's bottom edge.
				int halfWidth = highlightIcon.getWidth(null) / 2;
				int halfHeight = highlightIcon.getHeight(null) / 2;
				int cX = coords[0] - halfWidth;
				int cY = coords[1] - halfHeight;
				gc.drawImage(highlightIcon, cX, cY, null);					
				
				if (showVehicleNum) {
					gc.setColor(Color.red);
					gc.drawString(((VehicleStatus)selectedStatus).getVehicleNum(), 
							coords[0] + halfWidth + 1,
							coords[1] + halfHeight);
				}
				
				// False is returned only after the icon has been drawn within its 15-second life.
				return false;
			}
		}
	}	
}
