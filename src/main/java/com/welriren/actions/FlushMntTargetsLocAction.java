/*
 * View action that asks the view's target manager, found through the view's adapter in init, to
 * refresh the tracked vehicle states; the selection is stored but run does not read it.
 */
package com.welriren.actions;

import com.welriren.views.IMntTargetMgr;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class FlushMntTargetsLocAction implements IViewActionDelegate{

	private IViewPart viewPart = null;
	private ISelection selection = null;
	private IMntTargetMgr targetMgr = null;
	
	public void init(IViewPart viewPart) {
		this.viewPart = viewPart;
		targetMgr = (IMntTargetMgr)viewPart.getAdapter(IMntTargetMgr.class);
	}

	public void run(IAction action) {
		targetMgr.refreshTrackedVss();
	}

	public void selectionChanged(IAction action, ISelection sel) {
		selection = sel;
	}
	
}
