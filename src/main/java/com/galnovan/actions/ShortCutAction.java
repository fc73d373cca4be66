/*
 * Shortest-path tool: each left press records a key point in map coordinates, and a right release
 * adds a final point and asks the analysis service for the shortest route through all of them.
 * Because the points are stored in map coordinates, they are converted back to screen pixels with
 * the current extents, both for the analysis call and for every draw, so they follow pans and
 * zooms. The analysis runs in the workbench window's progress runner. It stores the path segments,
 * publishes their summed length as a selection string and repaints. One drawer marks the numbered
 * points and draws each segment's real lines solid and its dashed lines dashed, until the tool has
 * been idle for 15 seconds.
 */
package com.galnovan.actions;

import com.galnovan.Analyse;
import com.galnovan.IDrawable;
import com.galnovan.IMouseActionListener;
import com.galnovan.JGISException;
import com.galnovan.util.CoordConverter;
import com.galnovan.vo.Coord;
import com.galnovan.vo.ImageExtent;
import com.galnovan.vo.MapExtent;
import com.galnovan.vo.ShortPath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.jboss.logging.Logger;

public class ShortCutAction extends AbstractMapAction {
	private static Logger LOG = Logger
			.getLogger(ShortCutAction.class);
	
	private ShortCutListener listener = new ShortCutListener();

	private Analyse analyse = null;
	

	@Override
	public void init(IWorkbenchWindow window) {
		super.init(window);
		analyse = mapContext.getAnalyse();
	}

	@Override
	protected IMouseActionListener getMapActionListener() {
		return listener;
	}

	
	private class ShortCutListener extends DefaultMapListener {
		
		/**
		 * True from the first left press until the right release that starts the analysis. The
		 * drawer can only time out while this is false.
		 */
		private boolean active = false;
		// 存放所有关键点(地图坐标)
		private ArrayList points = new ArrayList();

		// 关键点和路径的绘制器
		private IDrawable drawable = null;
		
		// 当前是否正在选点(左键按下时此值为true,右键松开为false)
		private boolean drawing = false;

		// 鼠标当前位置
		private int curX, curY;

		//当前地图的地图范围信息
		private MapExtent mapExtent = null;
		
		//当前地图的屏幕范围信息
		private ImageExtent imageExtent = null;
		
		/**
		 * Segments of the last successful analysis. It is null until then, and it is reset when a
		 * new point set starts, which hides the old route.
		 */
		private ShortPath[] shortPaths = null;
		
		//最后一次选中时间,间隔大于15s,移除选中的
		private long lastTime;
		
		public ShortCutListener() {
			super();
			drawable = new ShortCutDrawer();
		}

		/**
		 * Screen pixels are cast to short and mapped to map coordinates through the context's
		 * current map and image extents.
		 */
		private Coord toCoord(int x, int y) {
			return CoordConverter.toCoord((short) x, (short) y, mapContext.getContext()
					.getMapExtent(),
					mapContext.getContext().getImageExtent());
		}

		public void mouseDown(MouseEvent e) {
			if (isLeftMouseButton(e)) {
				active = true;
				// 开始新的一次选点时,清除上一次的结果和关键点列表
				if (!drawing) {
					//清除上次的路径结果
					shortPaths = null;
					// 清除关键点列表
					points.clear();
					
					// 把绘制对象加入到绘制器中
					viewDrawer.addDrawable(drawable);

					// drawing marks an open point set. The first left press after an analysis
					// clears the old points and paths and registers the drawer again; later
					// presses only append.
					drawing = true;
				}
				// 记录关键点
				points.add(toCoord(e.getX(), e.getY()));
			}
		}
	
		public Cursor getMouseActionCursor() {
			return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		}

		public void mouseUp(MouseEvent e) {
			// A left release only repaints, to show the point just added.
			if (active && isLeftMouseButton(e)) {
				viewDrawer.repaint();
			}
		
			// 当前是右键松开,选点结束,计算最短路径:
			if (active && isRightMouseButton(e)) {
				// The right-click position becomes the last key point, so the route always ends
				// where the right button was released.
				this.points.add(toCoord(e.getX(), e.getY()));			
				if (drawing) {
					viewDrawer.repaint();
					drawing = false;
				}
				// 进入非激活状态
				lastTime = System.currentTimeMillis();
				active = false;
				// syncExec runs the block on the UI thread and waits for it.
				// workbenchWindow.run(true, false, ...) then runs the analysis in a forked thread,
				// without cancel, under the window's progress indicator.
				workbenchWindow.getWorkbench().getDisplay().syncExec(
						new Runnable(){
							public void run() {
								try {
									workbenchWindow.run(true, false, 
										new IRunnableWithProgress(){
											public void run(IProgressMonitor monitor)
													throws InvocationTargetException,
													InterruptedException {
												// Points are converted to screen pixels with the
												// extents current at this moment, because shortCut
												// takes short screen coordinate arrays.
												short[] xAry = new short[points.size()];
												short[] yAry = new short[points.size()];
												int[] xy = null;
												
												MapExtent mapExtent = mapContext.getContext().getMapExtent();
												ImageExtent imageExtent = mapContext.getContext().getImageExtent();
												
												for(int i=0;i<points.size();i++){
													//把关键点的地图坐标转换为屏幕坐标
													xy = CoordConverter.mapToScreen(((Coord)points.get(i)).getX(), 
															((Coord)points.get(i)).getY(),mapExtent,imageExtent);
													xAry[i] = (short)xy[0];
													yAry[i] = (short)xy[1];
												}
												try {
													shortPaths = analyse.shortCut(xAry, yAry);
													//计算各段路径的总长度,然后放到选择器中
													double totalDist=0.0;
													// The distance is a plain sum of the segment
													// lengths. For example, segments of 120.5 and 80.0
													// give "jgis.dist=200.5".
													for(int i=0;i<shortPaths.length;i++){
														totalDist+=shortPaths[i].getLength();
													}
													// The timestamp is reset after the analysis, so the
													// 15-second display period counts from when the
													// route is ready rather than from the click.
													lastTime = System.currentTimeMillis();
													String result = "jgis.dist=" + totalDist;
													StructuredSelection selection = 
														new StructuredSelection(new String[]{result});
													selectionProvider.setSelection(selection);
													viewDrawer.repaint();
												} catch (JGISException e1) {
													e1.printStackTrace();
													// Wrapping the error in InvocationTargetException
													// lets the outer catch show the warning dialog.
													throw new InvocationTargetException(e1);
												}
											}
											
									});
								} catch (InvocationTargetException e) {
									e.printStackTrace();
									MessageDialog.openWarning(workbenchWindow.getShell(), "警告", "最短路径分析失败!");
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}						
						});
			} else {
				// Every release that does not finish a point set reaches the base handler,
				// including a left release after its repaint.
				super.mouseUp(e);
			}
		}
		
		private class ShortCutDrawer implements IDrawable {

			public boolean draw(Graphics2D g2d) {				
				//非激活状态且超过15秒后,移除此绘制器
				if(!active && (System.currentTimeMillis()-lastTime>1000*15)){
					return true;
				}
				
			
				
				if(points.size()==0) return false;				
			
				g2d.setColor(Color.red);
				// The caller's stroke is saved and restored in finally because path drawing
				// switches to wider and dashed strokes.
				Stroke s = g2d.getStroke();
				try{
					int[] xy = null;
					
					//把地图坐标转换为屏幕坐标后再绘制
					MapExtent mapExtent = mapContext.getContext().getMapExtent();
					ImageExtent imageExtent = mapContext.getContext().getImageExtent();
					
					for (int i = 0; i < points.size(); i++) {
						xy = CoordConverter.mapToScreen(((Coord) points.get(i)).getX(), ((Coord) points.get(i)).getY(), 
								mapExtent, imageExtent);

						// Each point is a 4-pixel dot shifted up and left, labelled with its
						// 1-based index.
						g2d.fillOval(xy[0] - 3, xy[1] - 3, 4, 4);
						g2d.drawString((i + 1) + "", xy[0] + 1, xy[1] + 3);
					}

					if (shortPaths != null) {
						g2d.setStroke(new BasicStroke(2.0f));
						for(int i=0;i<shortPaths.length;i++){
							Coord[][] realline = shortPaths[i].getRealline();
							// Segments without real-line parts are skipped; each inner coordinate
							// array is drawn as its own polyline.
							if(realline ==null || realline.length == 0) continue;
							for (int j=0;j<realline.length;j++){
								Coord[] linepath = realline[j]; 
								int xAry[] = new int[linepath.length];
								int yAry[] = new int[linepath.length];
								int[] xy2 = null;
								for (int k=0;k<linepath.length;k++){
									xy2 = CoordConverter.mapToScreen(linepath[k].getX(), linepath[k].getY(), 
											mapExtent, imageExtent);		
									xAry[k] = xy2[0];
									yAry[k] = xy2[1];
								}
								g2d.drawPolyline(xAry, yAry, xAry.length);
							}
						}
						
						// The dashed stroke is 2 px wide with round caps, alternating 4 px drawn
						// and 4 px gap.
						g2d.setStroke(new BasicStroke(2.0f,BasicStroke.CAP_ROUND,
								BasicStroke.JOIN_MITER,8,new float[]{4},0));
						for(int i=0;i<shortPaths.length;i++){
							Coord[][] dashedline = shortPaths[i].getDashedline();
							if(dashedline ==null || dashedline.length == 0) continue;
							for (int j=0;j<dashedline.length;j++){
								Coord[] linepath = dashedline[j]; 
								int xAry[] = new int[linepath.length];
								int yAry[] = new int[linepath.length];
								int[] xy2 = null;
								for (int k=0;k<linepath.length;k++){
									xy2 = CoordConverter.mapToScreen(linepath[k].getX(), linepath[k].getY(), 
											mapExtent, imageExtent);		
									xAry[k] = xy2[0];
									yAry[k] = xy2[1];
								}
								g2d.drawPolyline(xAry, yAry, xAry.length);
							}
						}
					}
				}finally{
					g2d.setStroke(s);
				}
				return false;
			}
		}			
	}

}
