/*
 * Lists the latest short and system messages from terminals, newest first, and on double-click
 * highlights the sending vehicle on the map shown by another view. init registers a listener with
 * the MsgDispatcher singleton and takes the map drawer and map context from the view with id
 * "jgis.JGISMainView"; dispose removes the listener. Each accepted message is prepended to a
 * LinkedList capped at 100 entries, which serves as the table's input, and the table is then
 * refreshed on the UI thread. A double-click looks up the vehicle's current status, moves the map
 * so the vehicle is visible if needed, adds a marker drawn for 15 seconds, and passes the vehicle
 * number to a target-view adapter. The table is also published as the site's selection provider.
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
import java.net.URL;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.swing.ImageIcon;

import org.eclipse.jface.dialogs.MessageDialog;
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
 * 最新消息视图.<br />
 * 显示最新的短信与系统消息
 */
public class MsgView extends ViewPart {
	
	public final static String VIEW_ID = "mntapp.MsgView";

	private TableViewer viewer = null;
	
	/**
	 * Captured in init so onMessage can hand the table update to the UI thread through syncExec.
	 */
	private Display display = null;
	
	/**
	 * Read once in init, so a change to the preference applies only to views opened afterwards.
	 */
	private boolean showVehicleNum = true;
	
	private IViewDrawer mapDrawer = null;
	
	private MapContext jgisContext = null;
	
	private MsgListener msgListener = null;
	
	
	/**
	 * 创建视图 注册 消息 监听器
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		
		this.display = site.getShell().getDisplay();
		
		// 注册一个监听器
		msgListener = new MsgListenerImpl();
		MsgDispatcher.getInstance().addListener(msgListener);
		
		// 取出地图显示窗口,消息闪烁时将用到
		IViewPart vpart = ViewHelper.findView("jgis.JGISMainView");
		// Both adapters come from the same map view part; VehicleMarker later draws through
		// mapDrawer using extents read from jgisContext.
		mapDrawer = (IViewDrawer) vpart.getAdapter(IViewDrawer.class);
		jgisContext = (MapContext) vpart.getAdapter(MapContext.class);
		
		// 加载用户设置 是否显示车号
		showVehicleNum = MntPluginActivator.getDefault().getPreferenceStore().getBoolean("showVehicleNum");
	}

	/**
	 * 关闭视图 注销 消息 监听器
	 */
	public void dispose() {
		// Stops the dispatcher from delivering messages to a listener whose table is disposed.
		MsgDispatcher.getInstance().removeListener(msgListener);
		super.dispose();
	}

	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent,SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
        table.setLinesVisible(true);
		
        // 新消息表格的表头
		{
			TableLayout layout = new TableLayout();
			table.setLayout(layout);
			
			// Weights 80:90:170:144 with the same pixel minimums; columns are paired with this
			// data by position and must match the indices in MsgLabelProvider.
			layout.addColumnData(new ColumnWeightData(80,80));
			TableColumn col = new TableColumn(table,SWT.NONE);
			col.setText("车牌号");
			
			layout.addColumnData(new ColumnWeightData(170,170));
			col = new TableColumn(table,SWT.NONE);
			col.setText("消息内容");
			
			layout.addColumnData(new ColumnWeightData(90,90));
			col = new TableColumn(table,SWT.NONE);
			col.setText("车队名称");
			
			layout.addColumnData(new ColumnWeightData(144,144));
			col = new TableColumn(table,SWT.NONE);
			col.setText("时间");
		}
		
		viewer.setContentProvider(new MsgContentProvider());
		viewer.setLabelProvider(new MsgLabelProvider());
		
		// Publishes the selected TermMsg rows to the page; MsgQueryView's handler reacts only to
		// VehicleStatus, so these selections leave its form unchanged.
		getSite().setSelectionProvider(viewer);
		
		viewer.addDoubleClickListener(new DoubleClickHandler());
	}


	public void setFocus() {
		viewer.getControl().setFocus();
	}
	
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if(adapter == Viewer.class) {
			return viewer;
		}
		return super.getAdapter(adapter);
	}
	
    /**
     * 消息表格的内容提供者
     */
	private static class MsgContentProvider implements IStructuredContentProvider {
		/**
		 * The input must be a LinkedList of TermMsg; toArray returns its elements in list order,
		 * newest first.
		 */
		public Object[] getElements(Object inputElement) {
			if(inputElement != null) {
			    LinkedList<TermMsg> lst = (LinkedList<TermMsg>)inputElement;
			    return lst.toArray();
			}
			return new Object[0];
		}
	
		public void dispose() {
		}
	
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * 消息表格的标签提供者
	 */
    private static class MsgLabelProvider implements ITableLabelProvider {
    
        public org.eclipse.swt.graphics.Image getColumnImage(Object element, int columnIndex) {
            return null; // don't use images
        }
    
        /**
         * Indices follow the header order: vehicle number, message text, team name, GPS time.
         */
        public String getColumnText(Object element, int columnIndex) {
            TermMsg msg = (TermMsg)element;
            switch(columnIndex) {
            case 0:
                return msg.getVehicleNum();
            case 1:
                return msg.getMsg();
            case 2:
                return msg.getVehicleTeamName();
            case 3:
                return msg.getGpsTime();
            default:
                return "";
            }
        }
    
        public void addListener(ILabelProviderListener listener) {
        }
    
        public void dispose() {
        }
    
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }
    
        public void removeListener(ILabelProviderListener listener) {
        }
    }
    
    /**
     * 消息监听器
     */
	private class MsgListenerImpl implements MsgListener {
	    
		public void onMessage(TermMsg msg) {
		    // Only data types "短信" (short message) and "系统消息" (system message) are shown; every
		    // other message is ignored.
		    if(msg.getDataType().equals("短信") || msg.getDataType().equals("系统消息")) {
			    // The list already set as input is changed in place, so the new input is the same
			    // object and setInput makes the viewer refresh from it.
			    Object input = viewer.getInput();
	            if(input == null) {
	                input = new LinkedList<TermMsg>();
	            }
	            final LinkedList<TermMsg> lst = (LinkedList<TermMsg>)input ;
	            lst.addFirst(msg);
	            // Each addition beyond 100 drops the oldest entry at the tail, so the 101st
	            // message leaves exactly 100.
	            if(lst.size() > 100) {
	                lst.removeLast();
	            }
	            
	            // syncExec blocks the calling thread until the UI thread has run setInput.
	            display.syncExec(new Runnable() {
	                public void run() {
	                    viewer.setInput(lst);
	                }
	            });
		    }
		}
	}

    /**
     * 双击事件的监听器.<br />
     * 双击后高亮 对应对象实时位置.
     */
    private class DoubleClickHandler implements IDoubleClickListener {
        
        /**
         * Loaded on the first double-click and reused for every later marker.
         */
        private Image icon = null ;
        
        private TermMsg selectedMsg = null ;
        
        /**
         * Overwritten on each double-click; each VehicleMarker copies the value when it is built,
         * so older markers keep their own vehicle.
         */
        private VehicleStatus vehicleStatus = null;
        
        /**
         * 该对象车辆的标志绘图.
         */
        private class VehicleMarker implements  IDrawable {
            
            /**
             * 15000 ms, so each marker draws for 15 seconds from its creation.
             */
            long lifetimeMs = 15000 ;
            long createdAt  = System.currentTimeMillis();
            VehicleStatus vehicleStatus = DoubleClickHandler.this.vehicleStatus; // 本次双击查到的车辆
            
            /**
             * Returns true once the marker should no longer be drawn, and false after drawing it.
             */
            public boolean draw(Graphics2D g2d) {
                long dt = System.currentTimeMillis() - createdAt ; // 当前时间 - 创建时间 差值
                if(dt > lifetimeMs) {                  // 是否过了15秒
                    return true ;                      // 过了15秒则不再绘制
                }
                else {
                    double lon = vehicleStatus.getLongitude(); // 经度
                    double lat = vehicleStatus.getLatitude();  // 纬度
                    MapExtent extent = jgisContext.getContext().getMapExtent();
                    // Strict bounds: a vehicle exactly on an edge counts as outside, and the
                    // method returns true just as it does when the lifetime has expired.
                    if(lon >= extent.getEast() || lon <= extent.getWest() || lat >= extent.getNorth() || lat <= extent.getSouth()) {
                        return true;
                    }
                    
                    int[] coord = CoordConverter.mapToScreen(lon,lat,extent,jgisContext.getContext().getImageExtent());
                    // Centers the icon on the point: a 20x16 icon at screen (100,50) is drawn from
                    // (90,42), and the number label starts at (111,58), right of the icon with its
                    // baseline on the icon's bottom edge.
                    int ow = icon.getWidth(null) / 2;
                    int oh = icon.getHeight(null) / 2;
                    int x = coord[0] - ow;
                    int y = coord[1] - oh;
                    g2d.drawImage(icon, x, y, null); // 绘制车辆的标志.(屏幕坐标系)
                    
                    if(showVehicleNum == true) {
                        g2d.setColor(Color.red);
                        g2d.drawString(vehicleStatus.getVehicleNum(), coord[0] + ow + 1 , coord[1] + oh);
                    }
                }
                return false;
            }
        }

        /**
         * 双击事件响应方法 <br />
         * 在地图上高亮对应的对象 15秒.
         */
        public void doubleClick(DoubleClickEvent event) {
            IStructuredSelection sel = (IStructuredSelection) event.getSelection();
            if(sel == null || sel.isEmpty()) {
                return;
            }

            if(icon == null) {
                // The path is taken from the classpath root.
                URL url = this.getClass().getResource("/icons/highlightCar.gif");
                icon = new ImageIcon(url).getImage();
            }

            selectedMsg = (TermMsg) sel.getFirstElement();
            
            // 查询该车辆的实时状态,接着主要是获取坐标这一信息.
            IVehicleQuery vehicleQuery = FacadeLocator.getInstance().getVehicleQuery();
            try {
                vehicleStatus = vehicleQuery.getVehicleStatus(selectedMsg.getVehicleNum(), null);
            }
            catch (SQLException e) {
                e.printStackTrace();
                // A query failure is handled the same way as an unknown vehicle: a warning and no
                // marker.
                vehicleStatus = null;
            }
            
            // 无法获得车辆状态时给出警告
            if(vehicleStatus == null) {
                MessageDialog.openWarning(null, "警告", "无法获得车辆位置!");
                return;
            }

            double vlon = vehicleStatus.getLongitude(); // 车辆当前所在经度
            double vlat = vehicleStatus.getLatitude(); // 车辆当前所在纬度
            
            // The casts truncate, so any coordinate between -1 and 1, such as 0.7, is rejected
            // along with 0; 116.4 passes.
            if((int)vlon == 0 || (int)vlat == 0) {      // 无效经纬度
                MessageDialog.openWarning(null, "警告", "无效经纬度!");
                return ;
            }
            
            Context ctx = jgisContext.getContext();        // JGIS上下文
            MapView mapView = jgisContext.getMapView();    // 取出地图显示API
            MapExtent viewExtent = ctx.getMapExtent();  // 当前地图范围
            Coord vcoord = new Coord((float)vlon , (float)vlat);

            // 将地图范围平移到车辆当前位置
            if(!ExtentUtil.contains(vcoord, viewExtent)) {

                try {
                    byte[] imageBytes = null ;
                    /** 判断车辆当前坐标 是否在当前地图内 */
                    if(ExtentUtil.contains(vcoord, ctx.getCurrentMap().getDataExtent())) {
                        double dx = vlon - viewExtent.getCentX();
                        double dy = vlat - viewExtent.getCentY();
                        imageBytes = mapView.pan(dx, dy);
                    }
                    else {
                        /** 根据车辆位置坐标.取地图 */
                        MapInfo mapInfo = jgisContext.getQueryMap().findMapByCoord(vcoord);
                        ctx.setMapName(mapInfo.getName());
                        ctx.setMapExtent(mapInfo.getDataExtent());
                        imageBytes = mapView.repaint();
                    }
                    
                    // If JGIS throws, the image is left as it was, but the marker is still added
                    // below.
                    mapDrawer.setImgBytes(imageBytes);
                }
                catch(JGISException e) {
                    e.printStackTrace();
                }
            }

            // 在车辆坐标处绘制标志
            mapDrawer.addDrawable(new VehicleMarker());
            
            // 重绘地图以显示高亮图标
            mapDrawer.repaint();
            
            // 把该车设为目标监护对象
            IViewPart view = ViewHelper.findView("mntapp.MntTargetView") ;
            // Only this vehicle's number is passed, and only when the target view supplies an
            // IMntTargetMgr adapter.
            IMntTargetMgr mgr = (IMntTargetMgr) view.getAdapter(IMntTargetMgr.class);
            if(mgr != null) {
                String[] vehicleNums = new String[] { vehicleStatus.getVehicleNum() };
                mgr.setMntTargetNums(vehicleNums);
			}
            
        }
    }

}
