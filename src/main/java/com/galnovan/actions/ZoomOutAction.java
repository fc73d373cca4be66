/*
 * Map tool that zooms out around a left single click: the listener asks mapView for a new image
 * centred on the clicked point, hands the bytes to viewDrawer and repaints, and supplies its own
 * cached cursor.
 */
package com.galnovan.actions;

import com.galnovan.IMouseActionListener;
import com.galnovan.JGISException;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class ZoomOutAction extends AbstractMapAction {
	
	private ZoomOutListener listener = new ZoomOutListener();
	
	protected IMouseActionListener getMapActionListener() {
		return listener;
	}

	private class ZoomOutListener extends DefaultMapListener{
		public void mouseUp(MouseEvent e) {
			super.mouseUp(e);
			// singleClick is read only after super.mouseUp has run; other buttons and non-single
			// clicks are ignored.
			if(!isLeftMouseButton(e) || !singleClick) return;
				try {
					byte[] imgByte = null;
						//以鼠标点击的点为中心缩小
						imgByte = mapView.zoomOut((short)e.getX(), (short)e.getY());					
					viewDrawer.setImgBytes(imgByte);
					viewDrawer.repaint();
				} catch (JGISException e1) {
					e1.printStackTrace();
				}

		}

		public Cursor getMouseActionCursor() {
			// The cursor is built once and cached in mapCursor; the hotspot (7,6) is the image
			// pixel that marks the click point.
			if(mapCursor == null){
				ImageIcon icon = new ImageIcon(AbstractMapAction.class.getResource
						("/icons/cursor/zoomOutCursor.gif"));
				mapCursor = canvas.getToolkit().createCustomCursor(icon.getImage(), 
						new Point(7,6),"");
			}
			return mapCursor;
		}
		
	}
	
}
