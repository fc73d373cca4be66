/*
 * View action that clears the track held by the view's track manager, which init looks up through
 * the view's adapter before any run call.
 */
package com.welriren.actions;

import com.welriren.views.ITrackMgr;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ClearTrackAction implements IViewActionDelegate{
   
	private ITrackMgr trackMgr = null;
	
	public void init(IViewPart view) {
		trackMgr = (ITrackMgr)view.getAdapter(ITrackMgr.class);
	}

	public void run(IAction action) {
		trackMgr.clearTrack();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
