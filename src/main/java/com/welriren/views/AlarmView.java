/*
 * Shows alarm messages from vehicle terminals in a table, newest first and capped at 100, and on
 * double-click moves the map to the alarmed vehicle and highlights it. init registers a listener
 * with the dispatcher, which calls it on the dispatcher's thread. That listener grows a shared
 * list and hands it to the table through syncExec on the UI display. init also reads the sound and
 * plate-label preferences and takes the map drawer and map context from the main map view, which
 * the double-click handler and the highlight drawing depend on.
 */
package com.welriren.views;

import app.ui.ViewHelper;
import com.jcomm.msg.TermMsg;
import com.galnovan.Context;
import com.galnovan.IDrawable;
import com.galnovan.IViewDrawer;
import com.galnovan.JGISException;
import com.galnovan.MapContext;
import com.galnovan.MapView;
import com.galnovan.util.CoordConverter;
import com.galnovan.util.ExtentUtil;
import com.galnovan.vo.Coord;
import com.galnovan.vo.MapExtent;
import com.galnovan.vo.MapInfo;
import com.welriren.MntPluginActivator;
import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IVehicleQuery;
import com.welriren.msg.MsgDispatcher;
import com.welriren.msg.MsgListener;
import com.welriren.vo.VehicleStatus;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ImageIcon;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * 报警视图，本类负责接收终端回送的报警信息
 * 
 */
public class AlarmView extends ViewPart {

	/**
	 * 此视图的唯一ID
	 */
	public static final String VIEW_ID = "mntapp.AlarmView";
	/**
	 * 用来显示报警信息的表格查看器，本类主要就是维护此对象
	 */
	private TableViewer tableViewer = null;
	/**
	 * UI线程，收到终端消息后需要在此线程中显示消息
	 */
	private Display display = null;
	/**
	 * 是否在地图上显示车辆编号
	 */
	private boolean showVehicleNum = true;
	/**
	 * 报警声音是否打开
	 */
	private boolean alarmOn = false;
	/**
	 * 报警声音片段
	 */
	private Clip alarmClip = null;	
	/**
	 * 地图显示部件的代理
	 */
	private IViewDrawer viewDrawer = null;
	/**
	 * 地图环境
	 */
	private MapContext mapContext = null;
	/**
	 * 接收终端消息的监听
	 */
	private MsgListener msgListener = null;
	

	/**
	 * 初始化本视图
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);

		// Kept because onMessage runs on the dispatcher thread and needs this display to reach the
		// UI thread.
		display = site.getShell().getDisplay();
		//为MsgDispatcher类添加上用来接收终端消息的监听
		msgListener = new AlarmMsgListener();
		MsgDispatcher.getInstance().addListener(msgListener);
		//获取首选项设置，看报警声音是否打开
		IPreferenceStore store = MntPluginActivator.getDefault().getPreferenceStore();
		alarmOn = store.getBoolean("setAlarmOn");
		// The sound preference is read only here, so changing it takes effect only when the view
		// is initialised again.
		if (alarmOn) {
			// Each failure below is printed and leaves alarmClip null, and onMessage then skips
			// the sound.
			try {
				AudioInputStream input = AudioSystem.getAudioInputStream(AlarmView.class.getResource("/alarmAudio.wav"));
				AudioFormat format = input.getFormat();
				DataLine.Info info = new DataLine.Info(Clip.class, format);
				 
				alarmClip = (Clip) AudioSystem.getLine(info);
				alarmClip.open(input);
			}
			catch (UnsupportedAudioFileException e) {
				e.printStackTrace();
			}
			catch( IOException e) {
				 e.printStackTrace();
			}
			catch (LineUnavailableException e) {
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) { // 没有声音设备
				e.printStackTrace();
			}
		}
		// 获取地图显示主view
		IViewPart mapview = ViewHelper.findView("jgis.JGISMainView");
		// Both adapters come from the main map view and are used later by VehicleLocator and
		// HighlightDrawable.
		viewDrawer = (IViewDrawer)mapview.getAdapter(IViewDrawer.class);
		mapContext = (MapContext)mapview.getAdapter(MapContext.class);
		
		//是否显示车牌号
		showVehicleNum = store.getBoolean("showVehicleNum");
	}

	/**
	 * 关闭本视图，注销消息监听
	 */
	public void dispose() {
		// After removal, the dispatcher no longer calls this view's listener for new messages.
		MsgDispatcher.getInstance().removeListener(msgListener);
		super.dispose();
	}
	
	/**
	 * Expects the LinkedList that AlarmMsgListener sets as the table input; a null input gives an
	 * empty table.
	 */
	private static class AlarmContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			if (inputElement != null)
				return ((LinkedList)inputElement).toArray();
			else
				return new Object[0];
		}
		public void dispose() {}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	}

	private static class AlarmLabelProvider implements ITableLabelProvider {
		public void addListener(ILabelProviderListener listener) {	}
		public void dispose() {}
		public boolean isLabelProperty(Object element, String property) {return false;}
		public void removeListener(ILabelProviderListener listener) {	}

		public org.eclipse.swt.graphics.Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Indexes follow the column order built in createPartControl: 0 plate number, 1 alarm
		 * text, 2 team name, 3 GPS time; any other index gives an empty string.
		 */
		public String getColumnText(Object element, int columnIndex) {
			TermMsg msg = (TermMsg)element;
			switch (columnIndex) {
			case 0 : return msg.getVehicleNum();
			case 1 : return msg.getMsg();
			case 2 : return msg.getVehicleTeamName();
			case 3 : return msg.getGpsTime();
			default : return "";
			}
		}
	}

	/**
	 * 创建界面菜单和其他内容，本类主要是创建TableViewer用来显示报警信息
	 */
	public void createPartControl(Composite parent) {
		tableViewer = new TableViewer(parent,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		TableLayout layout = new TableLayout();
		table.setLayout(layout);
		// Column data is added in the same order as the TableColumns, so each weight matches its
		// column; free width is shared in the ratio 80:110:90:144.
		layout.addColumnData(new ColumnWeightData(80, 80));
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText("车牌号");

		layout.addColumnData(new ColumnWeightData(110, 110));
		column = new TableColumn(table, SWT.NONE);
		column.setText("报警内容");

		layout.addColumnData(new ColumnWeightData(90, 90));
		column = new TableColumn(table, SWT.NONE);
		column.setText("车队名称");

		layout.addColumnData(new ColumnWeightData(144, 144));
		column = new TableColumn(table, SWT.NONE);
		column.setText("时间");

		tableViewer.setContentProvider(new AlarmContentProvider());
		tableViewer.setLabelProvider(new AlarmLabelProvider());

		// 设置为select provider
		getSite().setSelectionProvider(tableViewer);
		//添加双击事件监听
		tableViewer.addDoubleClickListener(new VehicleLocator());
	}

	/**
	 * 置焦点
	 */
	public void setFocus() {
		tableViewer.getControl().setFocus();
	}

	/**
	 * 程序可能通过此方法获取view的资源
	 */
	public Object getAdapter(Class adapter) {
		// Gives callers the TableViewer when they ask for a Viewer.
		if (adapter == Viewer.class)
			return tableViewer;
		return super.getAdapter(adapter);
	}

	// 监听报警信息
	private class AlarmMsgListener implements MsgListener {

		/**
		 * 收到终端消息后的处理方法
		 */
		public void onMessage(final TermMsg msg) {
			// Only messages whose data type equals the alarm string are shown. When sound is on,
			// loop(4) plays the clip once and then repeats it four more times.
			if (msg.getDataType().equals("报警")) {
				//获取报警表格查看器的输入
				Object input = tableViewer.getInput();
				//第一次到来时为null
				if (input == null)
					input = new LinkedList();
				// The list is the table's own input and is reused for the next message. With 100
				// entries, message 101 goes to the front and the oldest is dropped, leaving 100.
				final LinkedList list = (LinkedList)input;
				//添加到第一个元素，保证最新消息在最上面
				list.addFirst(msg);
				//最多保留100条警告
				if (list.size() > 100)
					list.removeLast();
				//在UI线程中显示(同步: 下一条消息要从表格取到这个列表)
				display.syncExec(new Runnable() {
					public void run() {
						// Passing the same list object again makes the table read its contents
						// anew.
						tableViewer.setInput(list);
					}
				});
				//是否要发出警告声音
				if (alarmOn && alarmClip != null)
					alarmClip.loop(4);
			}
		}
	}
	
	/**
	 * 对查看某辆车的具体位置实现
	 * 
	 */
	private class	VehicleLocator	implements IDoubleClickListener {

		/**
		 * Loaded on the first double-click on a non-empty selection and reused after that.
		 */
		private Image icon = null;
		
		// 收到的消息和查询到的车辆数据
		private TermMsg msg = null;
		/**
		 * Reset on each double-click; a HighlightDrawable copies its value when it is created.
		 */
		private VehicleStatus vs = null;
		
		public void doubleClick(DoubleClickEvent event) {
			// Cleared so that a failed query on this click cannot reuse the previous click's
			// vehicle.
			vs = null;
			IStructuredSelection selection = (IStructuredSelection)event.getSelection();
			
			if (selection != null && !selection.isEmpty()) {
				if (icon == null) {
					URL url = getClass().getResource("/icons/highlightCar.gif");
					icon = new ImageIcon(url).getImage();
				}
				// 获得选中的报警消息并查询车辆信息
				msg = (TermMsg)selection.getFirstElement();
				IVehicleQuery query = FacadeLocator.getInstance().getVehicleQuery();
				try {
					// On SQLException vs stays null, and the warning below is shown.
					vs = query.getVehicleStatus(msg.getVehicleNum(), null);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// 检查
				if (vs == null) {
					MessageDialog.openWarning(null, "警告", "无法获得车辆位置!");
					return;
				}
				// 获得车辆位置
				double x = vs.getLongitude();
				double y = vs.getLatitude();
				// The int cast truncates, so any coordinate whose absolute value is below 1, such
				// as 0.7, counts as invalid.
				if ((int)x == 0 || (int)y == 0) {
					MessageDialog.openWarning(null, "警告", "无效经纬度!");
					return;
				}
						
				// 如果不在当前屏幕范围，调整当前屏幕
				Context c = mapContext.getContext();
				MapView mv = mapContext.getMapView();
				MapExtent me = c.getMapExtent();
				Coord coord = new Coord((float)x, (float)y);
				if (!ExtentUtil.contains(coord, me)) {
					try {
						byte[] bytes = null;
						// Inside the current map's data extent the view pans by the offset from
						// its centre. For example, centre (116.0, 39.0) and vehicle (116.3, 39.2)
						// pan by (0.3, 0.2).
						if (ExtentUtil.contains(coord, c.getCurrentMap().getDataExtent()))
							bytes = mv.pan(x - me.getCentX(), y - me.getCentY());
						else {
							// 在地图索引中查询要更改到的地图
							MapInfo mapInfo = mapContext.getQueryMap().findMapByCoord(coord);
							// Outside it, the view switches to the map that holds the point, shows
							// that map's full data extent and redraws.
							c.setMapName(mapInfo.getName());
							c.setMapExtent(mapInfo.getDataExtent());
							bytes = mv.repaint();
						}
						// On JGISException the map image stays as it was, but the highlight below
						// is still added.
						viewDrawer.setImgBytes(bytes);
					} catch (JGISException e) {
						e.printStackTrace();
					}
				}
	
				// 画该车辆
				viewDrawer.addDrawable(new HighlightDrawable());
				// The repaint draws the newly added HighlightDrawable along with the rest.
				viewDrawer.repaint();
				
				// 设置该车辆到车辆跟踪视图中
				IViewPart mnt = ViewHelper.findView("mntapp.MntTargetView");
				// Tracking is set only when the target view supplies an IMntTargetMgr adapter; the
				// plate number comes from the queried status, not from the message.
				IMntTargetMgr mtm = (IMntTargetMgr)mnt.getAdapter(IMntTargetMgr.class);
				if (mtm != null)
					mtm.setMntTargetNums(new String[] {vs.getVehicleNum()});
			}
		}
		
		/**
		 * 在地图上高亮显示选中车辆的标志，超过生命周期后自动失效
		 */
		private class	HighlightDrawable	implements	IDrawable {
			
			/**
			 * The highlight lasts 15000 ms, counted from creation, which is the time of the
			 * double-click.
			 */
			long	lifetimeMs = 15000;	// 生命周期
			long	startTime = System.currentTimeMillis();
			/**
			 * Copied here so that a later double-click, which replaces the outer vs, does not move
			 * this highlight.
			 */
			VehicleStatus	vs = VehicleLocator.this.vs;	// 本次双击查到的车辆
			
			/**
			 * 绘图方法
			 */
			public boolean draw(Graphics2D g) {
				// 如果时间到，返回true以通知解除引用
				if (System.currentTimeMillis() - startTime > lifetimeMs)
					return true;
				
				// 检查是否在当前地图范围内，如果不在，返回true以通知解除引用
				double	x = vs.getLongitude();
				double	y = vs.getLatitude();
				MapExtent me = mapContext.getContext().getMapExtent();
				// The bounds are strict, so a vehicle lying exactly on an edge counts as outside.
				if (x >= me.getEast() || x <= me.getWest() || y >= me.getNorth() || y <= me.getSouth()) {
					return true;
				}
				
				// 计算车辆标志在屏幕上的坐标
				int[] point = CoordConverter.mapToScreen(x, y, me, mapContext.getContext().getImageExtent());
				
				// 画大图标
				int xOffset = icon.getWidth(null) / 2;
				int yOffset = icon.getHeight(null) / 2;
				// Half the icon size is subtracted so the icon is centred on the point. For
				// example, a 32x32 icon at screen point (200,150) is drawn from (184,134).
				int xPoint = point[0] - xOffset;
				int yPoint = point[1] - yOffset;
				g.drawImage(icon, xPoint, yPoint, null);
				
				// 画车牌号
				if (showVehicleNum) {
					// The label starts one pixel right of the icon's right edge and sits on its
					// bottom edge. In the same example it is drawn at (217,166).
					g.setColor(Color.red);
					// 在车标旁边画车牌号
					g.drawString(vs.getVehicleNum(), point[0] + xOffset + 1, point[1] + yOffset);
				}
				
				// Returning false keeps the drawable for the next repaint.
				return false;
			}
		}
	}	
}
