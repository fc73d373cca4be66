/*
 * Delegates the toolbar action to the view's ITrackMgr adapter, which init fetches and run asks to
 * query the vehicle track.
 */
package com.welriren.actions;

import com.welriren.views.ITrackMgr;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class TrackQueryAction implements IViewActionDelegate {
	private ITrackMgr trackMgr=null;
	private IViewPart viewPart=null;
	public void init(IViewPart view) {
		viewPart=view;
		trackMgr=(ITrackMgr)viewPart.getAdapter(ITrackMgr.class);
	}

	public void run(IAction action) {
		trackMgr.queryVehicleTrack();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
