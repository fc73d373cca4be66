/*
 * Finds features inside a polygon drawn with the mouse. Each left press adds a vertex to two
 * parallel lists and starts drawing mode, and mouse movement updates a floating last vertex and
 * repaints. A right single-click release closes the polygon, using its own position as the final
 * vertex. The pixel vertices are sent as short arrays to the search service. Results replace the
 * shared feature list and become the workbench selection, or a placeholder selection is set when
 * nothing matched. A highlighter draws the red outline while drawing and clears the results from
 * the context 15 seconds after the search.
 */
package com.galnovan.actions;

import com.galnovan.IDrawable;
import com.galnovan.IMouseActionListener;
import com.galnovan.JGISException;
import com.galnovan.Search;
import com.galnovan.vo.Feature;
import com.galnovan.views.InfoDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * 多边形范围选择
 */
public class SearchByPolygonAction extends AbstractSearchAction
{
    /**
     * 鼠标动作监听器
     */
    private PolygonSearchListener listener = new PolygonSearchListener();
    
    /**
     * 搜索工具
     */
    private Search search = null;
    
    @Override
    protected IMouseActionListener getMapActionListener()
    {
        return listener;
    }

    @Override
    public void init(IWorkbenchWindow window)
    {
        super.init(window);
        
        // search stays null until init has run.
        this.search = mapContext.getSearch();
    }

    /**
     * 鼠标事件监听器
     */
    private class PolygonSearchListener extends DefaultMapListener
    {
        /**
         * 是否正在绘制多边形
         */
        private boolean drawing = false;
        
        /**
         * 绘制工具是否已加载
         */
        private boolean drawableAdded = false;
        
        /**
         * 起点坐标
         */
        private int startX = 0;
        private int startY = 0;
        
        /**
         * 当前鼠标的位置
         */
        private int currentX = 0;
        private int currentY = 0;
        
        /**
         * 定义多边形的坐标
         */
        private ArrayList xs = new ArrayList();
        /**
         * xs and ys keep equal length, because each left press appends an Integer pixel value to
         * both.
         */
        private ArrayList ys = new ArrayList();

        /**
         * 特征加亮工具
         */
        private IDrawable highlighter = null;
        
        /**
         * 查找到地物时的时间戳
         */
        private long searchTime;
        
        /**
         * 查找到的特征结果集
         */
        private ArrayList results = null;
        
        public PolygonSearchListener()
        {
            super();
            highlighter = new PolygonHighlighter();
        }        
        
        @Override
        public void mouseUp(MouseEvent event)
        {     
            // 如果不是处于结束多边形绘制状态，执行缺省动作
            if (!(drawing && isRightMouseButton(event) && singleClick))
            {
                // Anything other than a right single click during drawing, including left releases
                // between vertices, goes to the default handling.
                super.mouseUp(event);
                return;
            }
            
            mapContext.getContext().removeFeatures(lastResults);
            
            // Leaving drawing mode stops the outline and makes the highlighter start checking the
            // timeout.
            drawing = false;
            
            if (drawableAdded)
            {
                // Resetting the flag lets the next polygon's first press add the highlighter
                // again.
                drawableAdded = false;
            }
            
            // 鼠标当前的坐标
            int currentX = event.getX();
            // These locals shadow the fields set in mouseMove; the release point itself becomes
            // the last vertex.
            int currentY = event.getY();            
            
            try
            {
                // 多边形顶点坐标，最后一个顶点为当前鼠标位置
                short[] xs = new short[this.xs.size()+1];
                // The arrays are one longer than the recorded vertices. For example, presses at
                // (10, 10) and (50, 10) plus a release at (30, 40) give xs {10, 50, 30} and ys
                // {10, 10, 40}.
                short[] ys = new short[this.ys.size()+1];
                for (int i=0; i<this.xs.size(); i++)
                {
                    xs[i] = (short)((Integer)this.xs.get(i)).intValue();
                    ys[i] = (short)((Integer)this.ys.get(i)).intValue();
                }
                xs[xs.length-1] = (short)currentX;
                ys[ys.length-1] = (short)currentY;
                this.xs.clear();
                // The vertex lists are cleared before searching, so the next polygon starts empty
                // even if the search throws.
                this.ys.clear();

                // 配置查询地物对应的图层和对应的表
                ArrayList featureLayerList = InfoDialog.toFeatureLayerList(mapContext.getContext().getLayerSettings());
                
                // 搜素
                results = search.searchByPolygon(xs, ys, featureLayerList);
                
                // 记下本次的查询结果
                lastResults = results;

                // lastResults keeps this list so the next search removes it first.
                if (results.size() > 0)
                {
                    // 清除前端特征,以便显示本次搜索到的特征
                    mapContext.getContext().setFeatures(results);
                    
                    // 转换地物列表为数组
                    Feature[] _features = new Feature[results.size()];
                    results.toArray(_features);
                    
                    // 选中特征
                    StructuredSelection selection = new StructuredSelection(_features);
                    // Matches replace the context's whole feature list through setFeatures and
                    // become the selection. The highlighter is not added again at this point.
                    selectionProvider.setSelection(selection);
                    
                }
                else
                {
                    // 选中特征
                    StructuredSelection selection = new StructuredSelection("jgis.searchResult=\u6ca1\u6709\u641c\u7d22\u5230\u5339\u914d\u7684\u5730\u7269");
                    // An empty result publishes a string selection with the jgis.searchResult key.
                    selectionProvider.setSelection(selection);
                }
                
                // 重绘地图(高亮显示查找到的特征)
                byte[] imgBytes = mapView.repaint();
                viewDrawer.setImgBytes(imgBytes);
            }
            catch (JGISException e)
            {
                e.printStackTrace();
                // The failure warning runs through syncExec on the workbench display, so it is
                // shown on the UI thread.
                workbenchWindow.getWorkbench().getDisplay().syncExec(new Runnable()
                {
                    public void run()
                    {
                        MessageDialog.openWarning(workbenchWindow.getShell(), "警告", "多边形查询失败!");
                    }
                });
            }

            // 更新查询时间戳
            searchTime = System.currentTimeMillis();
            
            // 重绘设计器
            viewDrawer.repaint();            
        }
        
        @Override
        public void mouseDown(MouseEvent event)
        {
            super.mouseDown(event);
            
            // 如果不是鼠标左键消息，退出
            if (!isLeftMouseButton(event))
            {
                return;
            }

            // 记录多边形的顶点坐标
            xs.add(Integer.valueOf(event.getX()));
            // Each left press appends one vertex to both lists, keeping them parallel.
            ys.add(Integer.valueOf(event.getY()));
            
            // 进入绘制状态
            drawing = true;
            
            // 加载图层绘制工具
            if (!this.drawableAdded)
            {
                viewDrawer.addDrawable(highlighter);
                // Only the first press of a polygon adds the highlighter; later presses only
                // append vertices.
                this.drawableAdded = true;
            }
        }

        @Override
        public void mouseMove(MouseEvent event)
        {
            // 绘制多边形时记录鼠标位置并重绘
            if (drawing)
            {
                // 记录当前的鼠标坐标
                this.currentX = event.getX();
                this.currentY = event.getY();

                // Movement matters only while drawing. The repaint draws the polygon with the
                // cursor as its floating vertex.
                viewDrawer.repaint();
            }
        }
        
        @Override
        public Cursor getMouseActionCursor()
        {
            return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        }
        
        /**
         * 特征加亮显示插件
         */
        private class PolygonHighlighter implements IDrawable
        {
            @Override
            public boolean draw(Graphics2D g2d)
            {
                // 如果处于绘制状态，则绘图显示选择的范围
                if (drawing)
                {
                    // 设置绘制颜色
                    g2d.setColor(Color.red);
                    
                    // 多边形顶点，最后一个顶点为当前鼠标位置
                    int[] xPos = new int[xs.size()+1];
                    int[] yPos = new int[ys.size()+1];
                    for (int i=0; i<xs.size(); i++)
                    {
                        xPos[i] = ((Integer)xs.get(i)).intValue();
                        yPos[i] = ((Integer)ys.get(i)).intValue();
                    }
                    xPos[xPos.length-1] = currentX;
                    yPos[yPos.length-1] = currentY;
                    // drawPolygon closes the shape back to the first vertex. With a single press
                    // it draws a line from that vertex to the cursor.
                    g2d.drawPolygon(xPos, yPos, xPos.length);
                }
                
                // 如果已经进入选择结果加亮阶段，判定时间，如果时间足够，则退出加亮阶段
                if (!drawing)
                {
                    // 当查询到地物之后的时间超过15秒，清除特征加亮的效果
                    if (System.currentTimeMillis() - searchTime > 15000)
                    {
                        // 清除前端Container中的特征加亮显示
                        mapContext.getContext().removeFeatures(results);

                        // Once drawing has ended and more than 15000 ms have passed, the results
                        // are removed from the context and true is returned. While drawing it
                        // returns false.
                        return true;
                    }
                }

                return false;
            }
        }
    }
}
