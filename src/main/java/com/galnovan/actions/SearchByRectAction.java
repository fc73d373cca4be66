/*
 * Rectangle selection tool: a left press starts a drag, a red outline follows the mouse, and the
 * release orders the corners, searches the feature layers inside that screen box and highlights
 * the hits. Hits go both into the context's highlighted feature list and into the selection
 * provider, either as Feature objects or as one message string when nothing matched. The same
 * drawer that paints the outline later removes the highlights, once no drag is running and 15
 * seconds have passed since the last release.
 */
package com.galnovan.actions;

import com.galnovan.IDrawable;
import com.galnovan.IMouseActionListener;
import com.galnovan.JGISException;
import com.galnovan.Search;
import com.galnovan.views.InfoDialog;
import com.galnovan.vo.Feature;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

public class SearchByRectAction extends AbstractSearchAction {
	
	private RectSearchListener rectListener = new RectSearchListener();

	private Search search = null;
	
	@Override
	public void init(IWorkbenchWindow window) {
		super.init(window);
		search = mapContext.getSearch();
	}

	@Override
	protected IMouseActionListener getMapActionListener() {
		return rectListener;
	}
	
	
	
	private class RectSearchListener extends DefaultMapListener{
		
		//当前是否处于拖动状态,只有为真,才绘制矩形
		private boolean dragging = false;
		
		//矩形的左上角的起点,也是拖拉完毕的矩形终点
		private int startX=0,startY=0,endX=0,endY=0;
		
		//绘制矩形选择器的一个IDrawable 实例
		private IDrawable drawable = null;
		
		//最后一次选中的时间,当时间间隔大于15s,则移除选中的
		private long lastTime;
		
		private ArrayList results = null;
		
		public RectSearchListener(){
			drawable = new RectSearchDrawer();
		}
		
		public void mouseUp(MouseEvent e) {
			super.mouseUp(e);
			// Only a left single click finishes a search; other releases leave the current
			// highlights as they are.
			if(!isLeftMouseButton(e)||!singleClick) return;
			// The previous search's hits are un-highlighted first, so only the new result set
			// stays highlighted.
			mapContext.getContext().removeFeatures(lastResults);
			//结束拖动
			dragging = false;
			
			// The release point is the opposite corner, and the edges below are ordered so a drag
			// in any direction works. For example, start (120,80) and release (40,200) give left
			// 40, right 120, top 80, bottom 200.
			int curX = e.getX();
			int curY = e.getY();
			
			//得到查询矩形
			int left = startX >= curX ? curX : startX;
			int right = startX >= curX ? startX : curX;
			int top = startY >= curY ? curY : startY;
			int buttom = startY >= curY ? startY : curY;	
			try {
				ArrayList queryLayers = InfoDialog.toFeatureLayerList(mapContext.getContext().getLayerSettings());
				// Each edge is cast to short, so coordinates above 32767 wrap. The layers searched
				// come from the context's current layer settings.
				results = search.searchByRect((short)left, (short)right,(short) top,(short) buttom,queryLayers);
				// The hits are remembered so that the next mouseUp can un-highlight exactly these
				// features.
				lastResults = results;
				if(results.size()>0){ //有选中的地物
					//设置要突出显示的地物列表
					mapContext.getContext().addFeatures(results);
					//添加到选择器中
					Feature[] arrray = new Feature[results.size()];
					results.toArray(arrray);
					StructuredSelection selection = 
						new StructuredSelection(arrray);
					// The drawer is then added again so that, after the timeout, it clears these
					// highlights.
					selectionProvider.setSelection(selection);
					
					//重新加入矩形绘制器,超时后由它清除选中状态
					viewDrawer.addDrawable(drawable);
				}else{ //没有选择到地物,在选择器中放入提示信息
					StructuredSelection selection = new StructuredSelection(
							"jgis.searchResult=没有搜索到匹配的地物");
					selectionProvider.setSelection(selection);
				}
				// The map is re-rendered in both branches so the highlight change appears in the
				// image.
				byte[] imgByte = mapView.repaint();
				viewDrawer.setImgBytes(imgByte);
			} catch (JGISException e1) {
				e1.printStackTrace();
				workbenchWindow.getWorkbench().getDisplay().syncExec(new Runnable() {
					public void run() {
						MessageDialog.openWarning(workbenchWindow.getShell(), "警告", "矩形查询失败!");
					}
				});
			}
			// The 15-second timeout counts from here, even when the search failed.
			lastTime = System.currentTimeMillis();
			viewDrawer.repaint();
		}
	
		public void mouseDown(MouseEvent e) {
			super.mouseDown(e);
			if(isLeftMouseButton(e)){
				startX = e.getX();
				startY = e.getY();
				//开始拖动
				dragging = true;
				
				viewDrawer.addDrawable(drawable);
			}
		}
	
		public void mouseDragged(MouseEvent e) {
			if(!dragging||!singleClick) return;
			endX = e.getX();
			endY = e.getY();
			viewDrawer.repaint();
		}
	
		public Cursor getMouseActionCursor() {
			return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		}
	
		private class RectSearchDrawer implements IDrawable{
	
			public boolean draw(Graphics2D g2d) {			
				if(dragging){
					g2d.setColor(Color.red);
					g2d.drawLine(startX, startY, endX, startY);
					g2d.drawLine(startX, startY, startX, endY);
					g2d.drawLine(startX, endY, endX, endY);
					g2d.drawLine(endX, startY, endX, endY);
				}
				// During a drag only the outline is drawn. Once the drag has ended and more than
				// 15 seconds have passed, the results are un-highlighted and true is returned.
				if(!dragging && System.currentTimeMillis()-lastTime>1000*15){
					//从图层选中的链表中清掉
					mapContext.getContext().removeFeatures(results);
					return true;
				}
				return false;
			}		
		}
		
	}

	
}
