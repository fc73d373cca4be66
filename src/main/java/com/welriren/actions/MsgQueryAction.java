/*
 * Queries stored messages for one vehicle over a time range and shows them in the view's viewer.
 * init resolves the viewer and the query facade once. run reads fresh parameters from the view,
 * rejects an empty vehicle number, and runs the query in a background thread under the workbench
 * progress service. The result then goes to the viewer on the UI thread.
 */
package com.welriren.actions;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IVehicleMsgQuery;
import com.welriren.views.MsgQueryParams;
import com.welriren.vo.VehicleMsg;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class MsgQueryAction implements IViewActionDelegate{

	private Viewer viewer = null;
	private MsgQueryParams queryParams = null;
	private IVehicleMsgQuery queryFacade = null;
	private IViewPart viewPart = null;
	/**
	 * These fields copy the query parameters so the anonymous runnable can read them; msgs carries
	 * the result back out of it.
	 */
	String beginTime = null;
	String endTime = null;
	String msgType = null;
	String vehicleNum = null;
	VehicleMsg[] msgs = null;
	public void init(IViewPart viewPart) {
		this.viewPart = viewPart;
		viewer = (Viewer)viewPart.getAdapter(Viewer.class);
		queryFacade = FacadeLocator.getInstance().getVehicleMsgQuery();
	}

	public void run(IAction action) {
		try {
			// Parameters are re-read on every run, so edits made in the view since the last query
			// take effect.
			queryParams = (MsgQueryParams)viewPart.getAdapter(MsgQueryParams.class);
			beginTime = queryParams.getBeginTime();
			endTime = queryParams.getEndTime();
			msgType = queryParams.getMsgType();
			vehicleNum = queryParams.getVehicleNum();
			if (null == vehicleNum || vehicleNum.equals("")){
				MessageDialog.openWarning(null, "警告", "请设定消息查询车辆号!");
				return;
			}
			// Forks the query off the UI thread without a cancel option; the call blocks until the
			// runnable ends, so msgs is assigned before setInput below.
			viewPart.getViewSite().getWorkbenchWindow().run(true, false,
					   new IRunnableWithProgress(){
				    	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					         try {
								 // This literal selects the facade call that ignores message type;
								 // any other value is passed through as a type filter.
								 if (msgType.equals("全部"))
					                 msgs = queryFacade.getVehicleAllMsgs(vehicleNum, beginTime, endTime);
					             else
						             msgs = queryFacade.getVehicleMsgs(vehicleNum, msgType, beginTime, endTime);
							} catch (SQLException e) {
								e.printStackTrace();
								// Wrapping is needed because the runnable may only throw these two
								// exceptions; the wrapped error reaches the warning dialog below.
								throw new InvocationTargetException(e);
							}}});
			
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			MessageDialog.openWarning(null, "警告", "消息查询失败!");
			return;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Runs on the UI thread once the blocking call has returned.
		viewer.setInput(msgs);		
	}

	public void selectionChanged(IAction action, ISelection sel) {}

}
