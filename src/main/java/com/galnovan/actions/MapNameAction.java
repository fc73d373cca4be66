/*
 * A radio-style action that switches the shared map context to one named map, then zooms the view
 * out to the whole extent and hands the returned image bytes to the drawer for repainting. The
 * alias is only the visible label; the name is what the context receives.
 */
package com.galnovan.actions;

import com.galnovan.IViewDrawer;
import com.galnovan.JGISException;
import com.galnovan.MapContext;
import com.galnovan.MapView;
import com.galnovan.vo.MapName;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.jboss.logging.Logger;

public class MapNameAction extends Action {
	private static Logger LOG = Logger.getLogger(MapNameAction.class);

	private MapName mapName = null;

	protected IViewDrawer viewDrawer = null; 
	
	protected ISelectionProvider selectionProvider = null;
	
	protected MapContext mapHolder = null;

	public MapNameAction(MapName mapName,MapContext mapHolder
			,IViewDrawer viewDrawer,ISelectionProvider selectionProvider) {
		// AS_RADIO_BUTTON gives the action radio style, and the alias becomes its label, so
		// mapName must not be null here.
		super(mapName.getAlias(),AS_RADIO_BUTTON);	
		this.mapName = mapName;
		this.mapHolder = mapHolder;
		this.viewDrawer = viewDrawer;
		this.selectionProvider = selectionProvider;
	
	}

	public void run() {
		MapView mapView = mapHolder.getMapView();
		try {
			// The name is set before zoomWhole so that the zoom renders the newly chosen map. On
			// JGISException the drawer keeps its old image and is not repainted.
			mapHolder.getContext().setMapName(mapName.getName());
			byte[] imgByte = mapView.zoomWhole();
			viewDrawer.setImgBytes(imgByte);
			viewDrawer.repaint();
			
		} catch (JGISException e) {
			e.printStackTrace();
		}
	}

}
