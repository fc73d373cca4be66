/*
 * Shows a query form (vehicle number, message type, start and end date and time) next to a table
 * of vehicle messages. createPartControl lays out a two-column grid, with the form group on the
 * left and the table taking the remaining space. The table shows whatever VehicleMsg array is set
 * as its input. Asking getAdapter for MsgQueryParams copies the current widget values into the one
 * helper created in init and returns it, so that request works only after createPartControl has
 * built the widgets. A page-wide selection listener, added in init and removed in dispose, copies
 * the number of a selected VehicleStatus into the form.
 */
package com.welriren.views;

import com.welriren.vo.VehicleMsg;
import com.welriren.vo.VehicleStatus;

import java.util.Calendar;
import java.util.Formatter;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * 车辆消息查询视图. 包含两大组件: 查询结果表格以及查询参数选择的表单.
 * <p />
 * 查询参数: 车号 类型 开始时间 结束时间
 */
public class MsgQueryView extends ViewPart {
	
	public final static String VIEW_ID = "mntapp.MsgQueryView";

	private TableViewer viewer = null;
	
	private Text vehicleNumText = null;
	
	private Combo typeCombo = null;
	
	private DateTime startDate = null , startTime = null;
	
	private DateTime endDate = null, endTime = null;
	
	/**
	 * Created once in init and reused: each MsgQueryParams adapter request overwrites its fields
	 * and returns this same object.
	 */
	private MsgQueryParams queryHelper = null;
	
	/**
	 * Kept in a field so dispose can remove exactly the instance that init registered.
	 */
	private ISelectionListener selectionHandler = null;
	

    /**
     * <p/>注册监听器
     */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		
		// 参数帮助类
		queryHelper = new MsgQueryParams(this);
		
		// 监听选择变化
		selectionHandler = new SelectionHandler();
		// Registered on the page rather than on one part, so a selection made in any view on the
		// page reaches the handler.
		site.getPage().addSelectionListener(selectionHandler);
	}

	/**
	 * <p/>注销监听器
	 */
	public void dispose() {
		// Without this removal the page would keep calling the handler after the view's widgets
		// are disposed.
		getSite().getPage().removeSelectionListener(selectionHandler);
		super.dispose();
	}

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
	public void createPartControl(Composite parent) {
		{
		    GridLayout gridLayout = new GridLayout();
		    gridLayout.numColumns = 2;
		    parent.setLayout(gridLayout);
		}
		  
		final Group group;
		{
		    GridData gridData = null;
            group = new Group(parent,SWT.NONE);
            // Null layout data gives the group default cell sizing with no grabbing, so the table
            // gets all excess space.
            group.setLayoutData(gridData);
            group.setText("查询条件");
		}
		
		{
			// Fill and grab in both directions so the table takes whatever width and height the
			// form group leaves.
			GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		    gridData.grabExcessHorizontalSpace = true;
		    gridData.grabExcessVerticalSpace = true;
		    
			viewer = new TableViewer(parent,SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
			Table table = viewer.getTable();
			table.setLayoutData(gridData);
			table.setHeaderVisible(true);
	        table.setLinesVisible(true);

	        // 消息列表的表头
	        {
	            // ColumnWeightData(weight, minimumWidth) splits the width in the ratio
	            // 170:144:144:50:50 with those pixel minimums; TableLayout pairs column data with
	            // columns by position, so each addColumnData must stay directly before its
	            // TableColumn.
	            TableLayout layout = new TableLayout();
	            table.setLayout(layout);
	            
	            layout.addColumnData(new ColumnWeightData(170,170));  
	            TableColumn col = new TableColumn(table,SWT.NONE);
	            col.setText("消息内容");
	            
	            layout.addColumnData(new ColumnWeightData(144,144));
	            col = new TableColumn(table,SWT.NONE);
	            col.setText("GPS发送时间");
	            
	            layout.addColumnData(new ColumnWeightData(144,144));
	            col = new TableColumn(table,SWT.NONE);
	            col.setText("系统接收时间");
	            
	            layout.addColumnData(new ColumnWeightData(50,50));
	            col = new TableColumn(table,SWT.NONE);
	            col.setText("类型");
	            
	            layout.addColumnData(new ColumnWeightData(50,50));
	            col = new TableColumn(table,SWT.NONE);
	            col.setText("收/发");
	        }
	        
	        viewer.setContentProvider(new VehicleContentProvider());
	        viewer.setLabelProvider(new VehicleLabelProvider());
		}
		
		{
		    GridLayout gridLayout = new GridLayout();
		    // Three columns inside the group: a label plus a field spanning two cells, or a label
		    // plus a date and a time widget.
		    gridLayout.numColumns = 3;
		    group.setLayout(gridLayout);
		}
		
		{
			Label label = new Label(group,SWT.NONE);
			label.setText("车号:");
			
			GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gridData.horizontalSpan = 2;
			gridData.grabExcessHorizontalSpace = true;
			vehicleNumText = new Text(group,SWT.BORDER);
			vehicleNumText.setLayoutData(gridData);
		}
		
        {
            Label label = new Label(group,SWT.NONE);
            label.setText("类型:");
            
            GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            gridData.horizontalSpan = 2;
            gridData.grabExcessHorizontalSpace = true;
            typeCombo = new Combo(group,SWT.READ_ONLY);
            // getAdapter passes the selected item's text, not its index, as the message type, so
            // these strings are the values sent with the query.
            typeCombo.add("全部");
            typeCombo.add("短信");
            typeCombo.add("报警");
            // Preselecting the first item keeps the read-only combo from starting with no
            // selection.
            typeCombo.select(0);
            typeCombo.setLayoutData(gridData);
        }
        
        {
            Label label = new Label(group,SWT.NONE);
            label.setText("始自:");
            
            startDate = new DateTime(group,SWT.DATE | SWT.LONG);
            startTime = new DateTime(group, SWT.TIME | SWT.SHORT );
        }
        
        {
            Label label = new Label(group,SWT.NONE);
            label.setText("终止:");
            
            endDate = new DateTime(group,SWT.DATE | SWT.LONG);
            endTime = new DateTime(group, SWT.TIME | SWT.SHORT );
        }
        
        viewer.getControl().setFocus();
        
        // Runs after all four DateTime widgets exist, since it writes to each of them.
        initDateTimes();
	}
	
	/**
	 * 日期选择控件初始化
	 */
	private void initDateTimes() {
	    viewer.getControl().setFocus();
        
        // Calendar.MONTH is zero-based, as is DateTime.setMonth, so it is copied without
        // adjustment; getAdapter adds one when formatting.
        Calendar cal = Calendar.getInstance();
        endDate.setYear(cal.get(Calendar.YEAR));
        endDate.setMonth(cal.get(Calendar.MONTH));
        endDate.setDay(cal.get(Calendar.DAY_OF_MONTH));
        endTime.setHours(cal.get(Calendar.HOUR_OF_DAY));
        endTime.setMinutes(cal.get(Calendar.MINUTE));
        
		// The same calendar is moved back five days, crossing month or year boundaries as needed,
		// so the start keeps the current hour and minute.
		cal.add(Calendar.DAY_OF_YEAR,-5);
        startDate.setYear(cal.get(Calendar.YEAR));
        startDate.setMonth(cal.get(Calendar.MONTH));
        startDate.setDay(cal.get(Calendar.DAY_OF_MONTH));
        startTime.setHours(cal.get(Calendar.HOUR_OF_DAY));
        startTime.setMinutes(cal.get(Calendar.MINUTE));
	}


	public void setFocus() {
	}
	
	/**
	 * Viewer returns the table viewer; MsgQueryParams refreshes the shared helper from the widgets
	 * on every call; anything else goes to the superclass.
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if(adapter == Viewer.class) {
			return viewer;
		}
		else if(adapter == MsgQueryParams.class) {
			queryHelper.setVehicleNum(vehicleNumText.getText());			
			
			int selInd = typeCombo.getSelectionIndex();
			// With no selection (-1) the helper keeps whatever message type it held before.
			if(selInd != -1) {
				String selName = typeCombo.getItem(selInd);
				queryHelper.setMsgType(selName);
			}
			
			{
				int year = startDate.getYear();
				// DateTime months run 0 to 11, so 1 is added for the text form.
				int month = startDate.getMonth() + 1; // start from 0
				int day = startDate.getDay();
				int hour = startTime.getHours();
				int minute = startTime.getMinutes();
				StringBuffer buff = new StringBuffer();
				Formatter fmtr = new Formatter(buff);
				// Seconds are fixed at 00 and the year is space-padded rather than zero-padded;
				// month 3, day 5, hour 9, minute 7 give "-03-05 09:07:00" after the year.
				fmtr.format("%4d-%02d-%02d %02d:%02d:00",year,month,day,hour,minute);
				fmtr.flush();
				queryHelper.setBeginTime(buff.toString());
			}
			{
				int year = endDate.getYear();
				int month = endDate.getMonth() + 1;
				int day = endDate.getDay();
				int hour = endTime.getHours();
				int minute = endTime.getMinutes();
				StringBuffer buff = new StringBuffer();
				Formatter fmtr = new Formatter(buff);
				fmtr.format("%4d-%02d-%02d %02d:%02d:00",year,month,day,hour,minute);
				fmtr.flush();
				queryHelper.setEndTime(buff.toString());
			}
			
			return queryHelper;
		}
		return super.getAdapter(adapter);
	}

	
	/**
	 * Null until createPartControl has run.
	 */
	public Text getVehicleNumText() {
		return vehicleNumText;
	}



    /**
     * 查询消息表格内容的提供者
     */
    private static class VehicleContentProvider implements IStructuredContentProvider {
        /**
         * The input must be a VehicleMsg array; null gives an empty table and any other type fails
         * the cast.
         */
        public Object[] getElements(Object inputElement) {
            if(inputElement != null) {
                return (VehicleMsg[]) inputElement;
            }
            return new Object[0];
        }
    
        public void dispose() {
        }
    
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * 查询消息表格内容的标签提供者
     */
    private static class VehicleLabelProvider implements ITableLabelProvider {
    
        public Image getColumnImage(Object element, int columnIndex) {
            return null; // don't use images
        }
    
        /**
         * Indices follow the header order built in createPartControl; the direction column always
         * shows the fixed "接收" (received) label.
         */
        public String getColumnText(Object element, int columnIndex) {
            VehicleMsg msg = (VehicleMsg)element;
            switch(columnIndex) {
            case 0:
                return msg.getMsgText();
            case 1:
                return msg.getGpsTime();
            case 2:
                return msg.getSysTime();
            case 3:
                return msg.getMsgType();
            case 4:
                return "接收";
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
     * 选中车辆状态时把车号填入查询表单
     */
    private class SelectionHandler implements ISelectionListener {

        public void selectionChanged(IWorkbenchPart part, ISelection selection) {
            // Non-structured or empty selections are ignored.
            IStructuredSelection ssel = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : null;
            if(ssel != null && !ssel.isEmpty()) {
                Object selection0 = ssel.getFirstElement();
                // Exact class comparison, so subclasses of VehicleStatus are ignored, unlike an
                // instanceof test.
                if(selection0.getClass() == VehicleStatus.class) {
                    VehicleStatus vehicle0 = (VehicleStatus)selection0;
                    // Replaces whatever the user had typed in the field.
                    vehicleNumText.setText(vehicle0.getVehicleNum());
                }
            }
        }
    }

}
