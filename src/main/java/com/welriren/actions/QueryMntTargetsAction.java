/*
 * Lets the user pick vehicles in a dialog and passes their numbers to whichever adapters the view
 * supplies. All numbers go to the monitoring-target manager, while the track playback and message
 * query parameters get only the first vehicle's number. An adapter the view returns as null is
 * skipped.
 */
package com.welriren.actions;

import com.welriren.views.IMntTargetMgr;
import com.welriren.views.VehicleSelectDialog;
import com.welriren.views.TrackPlayParams;
import com.welriren.views.MsgQueryParams;
import com.welriren.vo.Vehicle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class QueryMntTargetsAction implements IViewActionDelegate {
	private ISelection selection = null;
	private IViewPart viewPart=null;
	public void init(IViewPart view) {
		viewPart=view;
		
	}

	public void run(IAction action) {
		VehicleSelectDialog selectDlg=new VehicleSelectDialog(viewPart.getViewSite().getShell());
		if(selectDlg.open()==IDialogConstants.OK_ID){
			try{
			Vehicle[] vehicles=selectDlg.getSelectedVehicles();
			// A null or empty pick changes no adapter, and this guard keeps vehicles[0] below from
			// failing.
			if (vehicles==null || vehicles.length==0) return;
			IMntTargetMgr mntTargets=(IMntTargetMgr)viewPart.getAdapter(IMntTargetMgr.class);
			if (mntTargets!=null){
				// Numbers keep the dialog's order, so picking A then B sets {A, B}.
				String[] vehicleNums=new String[vehicles.length];
				for(int i=0;i<vehicles.length;i++){
					vehicleNums[i]=vehicles[i].getVehicleNum();
				}
				mntTargets.setMntTargetNums(vehicleNums);
			}
			TrackPlayParams tpp=(TrackPlayParams)viewPart.getAdapter(TrackPlayParams.class);
			if(tpp!=null){
				tpp.setVehicleNum(vehicles[0].getVehicleNum());
			}
			MsgQueryParams msgQp=(MsgQueryParams)viewPart.getAdapter(MsgQueryParams.class);
			if(msgQp!=null){
				msgQp.setVehicleNum(vehicles[0].getVehicleNum());
			}
			}catch(Throwable e){
				// Any failure, errors included, is printed and shown in a warning dialog with no
				// parent shell rather than escaping the action.
				e.printStackTrace();
				MessageDialog.openWarning(null, "警告", "设置监控车辆失败!");
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}
}
