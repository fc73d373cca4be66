/*
 * Toggles whether tracked vehicles are shown, passing the action's checked state straight to the
 * view's IMntTargetMgr adapter.
 */
package com.welriren.actions;

import com.welriren.views.IMntTargetMgr;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ShowTrackTargetsInViewAction implements IViewActionDelegate {
	private IViewPart viewPart=null;	
	private IMntTargetMgr mntTargetMgr=null;
	public void init(IViewPart view) {
		viewPart=view;
		mntTargetMgr=(IMntTargetMgr)view.getAdapter(IMntTargetMgr.class);
	}

	public void run(IAction action) {
		if(!action.isChecked()){
			mntTargetMgr.showTrackedVssInView(false);
		}else{
			mntTargetMgr.showTrackedVssInView(true);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
