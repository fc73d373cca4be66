/*
 * Sets the vehicles the view tracks from the current selection when the toggle is checked, and
 * clears tracking when it is unchecked. The selection comes from selectionChanged, and the
 * IMntTargetMgr adapter comes from init.
 */
package com.welriren.actions;

import com.welriren.views.IMntTargetMgr;
import com.welriren.vo.VehicleStatus;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class TrackMntTargetAction implements IViewActionDelegate {
	private IViewPart viewPart=null;
	private ISelection selection=null;
	private IMntTargetMgr mntTargetMgr=null;
	public void init(IViewPart view) {
		viewPart=view;
		mntTargetMgr=(IMntTargetMgr)viewPart.getAdapter(IMntTargetMgr.class);
	}

	public void run(IAction action) {
		if(!action.isChecked()){
			// Passing null is how tracking is cleared.
			mntTargetMgr.setTrackedVss(null);
			return;
		}
		IStructuredSelection selections=(IStructuredSelection)selection;
		if(selections==null || selections.isEmpty()){
			MessageDialog.openInformation(null,"警告", "请从车辆列表中选择要跟踪的车辆!");
			// Unchecks the toggle so its state matches the fact that nothing is tracked.
			action.setChecked(false);
			return;
		}
		Iterator iter=selections.iterator();
		ArrayList trackVss=new ArrayList();
		while(iter.hasNext()){
			Object obj=iter.next();
			// A single element that is not a VehicleStatus aborts the whole run, leaving the
			// tracked set unchanged while the action stays checked.
			if(!(obj instanceof VehicleStatus)) return;
			trackVss.add(obj);
		}
		VehicleStatus[] vss=new VehicleStatus[trackVss.size()];
		trackVss.toArray(vss);
		mntTargetMgr.setTrackedVss(vss);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection=selection;
	}

}
