/*
 * View action that deletes all monitored targets through the view's target manager and then
 * empties the view's viewer. init gets both helpers from the view's adapter.
 */
package com.welriren.actions;

import com.welriren.views.IMntTargetMgr;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class DeleteAllItemsAction implements IViewActionDelegate{

    private IViewPart viewPart = null;
	private IMntTargetMgr targetMgr = null;
	private Viewer viewer = null;
	
	public void init(IViewPart viewpart) {
		this.viewPart = viewpart;
		targetMgr = (IMntTargetMgr)viewpart.getAdapter(IMntTargetMgr.class);
		viewer = (Viewer)viewpart.getAdapter(Viewer.class);
	}

	/**
	 * The viewer's input is set to null even when no target manager was adapted, so the display is
	 * cleared either way.
	 */
	public void run(IAction action) {
		if (null != targetMgr)
			targetMgr.deleteAllMntTargets();
		viewer.setInput(null);
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
