/*
 * View action that deletes the currently selected monitored targets. selectionChanged caches the
 * latest selection, and run turns it into a VehicleStatus array that it hands to the target
 * manager obtained in init.
 */
package com.welriren.actions;

import com.welriren.views.IMntTargetMgr;
import com.welriren.vo.VehicleStatus;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class DeleteItemsAction implements IViewActionDelegate{

    private IViewPart viewPart = null;
    private ISelection selection = null;
    private IMntTargetMgr targetMgr = null;
	
	public void init(IViewPart viewpart) {
		this.viewPart = viewpart;
		targetMgr = (IMntTargetMgr)viewpart.getAdapter(IMntTargetMgr.class);
	}

	public void run(IAction action) {
		// The cached selection is assumed to be structured; it stays null until the first
		// selectionChanged call, which the check below covers.
		IStructuredSelection sels = (IStructuredSelection)selection;
		
        if (null == sels || sels.isEmpty())
        	return;	
		Iterator it = sels.iterator();
		ArrayList targetlist = new ArrayList();
		// Every element must be a VehicleStatus: any other object ends run with nothing deleted,
		// so two vehicles plus one other item deletes none.
		while(it.hasNext()) {
			Object obj = it.next();				
			if (obj instanceof VehicleStatus)
			    targetlist.add(obj);
			else return;
		}	
		
		if (targetlist.size() > 0) {
			VehicleStatus[] mntTargets = new VehicleStatus[targetlist.size()];
			targetlist.toArray(mntTargets);
			targetMgr.deleteMntTargets(mntTargets);
		}
	}
	
	public void selectionChanged(IAction action, ISelection sel) {
		selection = sel;
	}

}
