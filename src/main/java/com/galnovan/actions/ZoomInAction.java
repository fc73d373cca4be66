/*
 * Zoom-in tool: a left press starts a red outline that follows the drag. The left release either
 * zooms to the dragged rectangle or, for a short drag, zooms in around the midpoint of the press
 * and release points. The map view returns new image bytes, which replace the drawer's image
 * before the repaint.
 */
package com.galnovan.actions;

import com.galnovan.IDrawable;
import com.galnovan.IMouseActionListener;
import com.galnovan.JGISException;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class ZoomInAction extends AbstractMapAction {
	
	private ZoomInListener listener = new ZoomInListener() ;

	@Override
	protected IMouseActionListener getMapActionListener() {
		return listener;
	}
	
	private class ZoomInListener extends DefaultMapListener{
		
		//当前是否处于框选放大状态,如果为真,则绘制矩形线框
		private boolean active = false;
		
		//放大选择的矩形框起点坐标
		private int startX=0,startY=0;
		//放大选择的矩形框终点坐标
		private int endX = 0,endY = 0;
		
		private IDrawable drawable = null;
		public ZoomInListener(){
			drawable = new ZoomRectDrawer();
		}

		public void mouseUp(MouseEvent e) {
			super.mouseUp(e);
			//无论是否实现框选放大,都必须要把框选矩形线框擦除
			viewDrawer.removeDrawable(drawable);
			if(isLeftMouseButton(e) && singleClick){
			byte[] bytes = null;
			// The drag size is the larger of the horizontal and vertical moves. Press (100,100)
			// and release (104,130) give 30, so the rectangle is used; release (103,102) gives 3,
			// so the zoom centres on (101,101).
			int dragDistance = Math.max(Math.abs(e.getX() - startX),
					Math.abs(e.getY() - startY));
			int curX = e.getX();
			int curY = e.getY();
			
			if(dragDistance>5){ //按下鼠标与松开鼠标时点的距离超过5,则认为是画框选放大线框
				//取得框选放大线框的左右上下边界
				int left = startX >= curX ? curX : startX;
				int right = startX >= curX ? startX : curX;
				int top = startY >= curY ? curY : startY;
				int buttom = startY >= curY ? startY : curY;				
					
				try {
					// The corners are ordered first, so a drag in any direction gives a valid box.
					// The values are cast to short for the view call.
					bytes = mapView.zoomInByRect((short)left, (short)right,(short) top,(short) buttom);
				} catch (JGISException e1) {
					e1.printStackTrace();
				}
			} else{
				int x = (startX+curX)/2;
				int y = (startY + curY)/2;
				//以按下与松开两点的中点(x,y)为中心进行放大
				try {
					bytes = mapView.zoomIn((short)x, (short)y);
				} catch (JGISException e1) {
					e1.printStackTrace();
				}
			}	
			
			// If the zoom call threw, bytes is still null, and that value is what the drawer
			// receives.
			viewDrawer.setImgBytes(bytes);
			viewDrawer.repaint();	
			}
		
			// Cleared for every button, so drags do not move the outline until the next left
			// press.
			active = false;
		}

		public void mouseDown(MouseEvent e) {
			super.mouseDown(e);
			if(isLeftMouseButton(e)){			
				startX = e.getX();
				startY = e.getY();
				active = true;	
				
				viewDrawer.addDrawable(drawable);
			}
		}

		public void mouseDragged(MouseEvent e) {
			if(!active || !singleClick) return;
			endX = e.getX();
			endY = e.getY();
			//画线矩形
			viewDrawer.repaint();
		}

		public Cursor getMouseActionCursor() {
			// The custom cursor is built once from the bundled icon, with its hotspot at pixel
			// (7,6), and is then reused from mapCursor.
			if(mapCursor == null){
				ImageIcon icon = new ImageIcon(AbstractMapAction.class.getResource
						("/icons/cursor/zoomInCursor.gif"));
				mapCursor = canvas.getToolkit().createCustomCursor(icon.getImage(), 
						new Point(7,6),"");
			}
			return mapCursor;
		}
		
		private class ZoomRectDrawer implements IDrawable{

			public boolean draw(Graphics2D g2d) {
				//设置矩形线框的颜色
				g2d.setColor(Color.red);
				g2d.drawLine(startX, startY, endX, startY);
				g2d.drawLine(startX, startY, startX, endY);
				g2d.drawLine(startX, endY, endX, endY);
				g2d.drawLine(endX, startY, endX, endY);
				// Always returns false, so the outline stays until mouseUp removes the drawer
				// explicitly.
				return false;
			}
			
		}
	}

	
}
