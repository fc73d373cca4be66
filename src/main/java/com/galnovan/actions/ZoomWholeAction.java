/*
 * Map tool that, when its action is checked, replaces the drawn image with mapView's whole-extent
 * view; mouse handling uses the default listener.
 */
package com.galnovan.actions;

import com.galnovan.IMouseActionListener;
import com.galnovan.JGISException;

import org.eclipse.jface.action.IAction;

public class ZoomWholeAction extends AbstractMapAction {

	IMouseActionListener mapListener = new DefaultMapListener();
	
	@Override
	protected IMouseActionListener getMapActionListener() {
		return mapListener;
	}

	public void run(IAction action) {
		super.run(action);
		// The zoom runs only when the action is checked after super.run.
		if(action.isChecked()){
			try {
				byte[] imgByte = mapView.zoomWhole();
				viewDrawer.setImgBytes(imgByte);
				viewDrawer.repaint();
			} catch (JGISException e) {
				e.printStackTrace();
			}
		}
	}

}
