/*
 * Workbench view action that asks the view's target manager to fetch every monitored target when
 * run; selection changes are ignored.
 */
package com.welriren.actions;

import com.welriren.views.IMntTargetMgr;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class AllTargetsAction implements IViewActionDelegate{

	/**
	 * Looked up through the view's adapter in init, so init must run before run.
	 */
	private IMntTargetMgr targetMgr = null;
	public void init(IViewPart view) {
		targetMgr = (IMntTargetMgr)view.getAdapter(IMntTargetMgr.class);
	}

	public void run(IAction action) {
		targetMgr.getAllMntTargets();
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
