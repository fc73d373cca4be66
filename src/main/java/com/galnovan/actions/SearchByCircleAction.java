/*
 * Finds features inside a circle drawn by dragging. mouseDown fixes the centre, and mouseDragged
 * tracks the rim and repaints so the highlighter draws a red circle. A left single-click release
 * turns the pixel distance into a radius for the search service. Results replace the previous ones
 * in the shared context and become the workbench selection; a placeholder selection is set when
 * nothing matched. The map image is then repainted, and the highlighter removes the features from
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
 * 范围选择
 */
public class SearchByCircleAction extends AbstractSearchAction
{
    /**
     * 鼠标动作监听器
     */
    private CircleSearchListener listener = new CircleSearchListener();
    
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
        
        // The search service comes from the map context and stays null until init has run.
        this.search = mapContext.getSearch();
    }

    /**
     * 鼠标事件监听器
     */
    private class CircleSearchListener extends DefaultMapListener
    {
        /**
         * 鼠标是否在拖动中
         */
        private boolean dragging = false;
        
        /**
         * 搜索圆的中心坐标
         */
        private int startX = 0;
        private int startY = 0;
        
        /**
         * 当前鼠标的拖动位置
         */
        private int currentX = 0;
        private int currentY = 0;
        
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
        
        public CircleSearchListener()
        {
            // One highlighter is created per listener and reused for every drag and search.
            super();
            highlighter = new CircleHighlighter();
        }
        
        @Override
        public void mouseUp(MouseEvent event)
        {
            super.mouseUp(event);
            
            // 仅处理鼠标左键单击消息
            if (!isLeftMouseButton(event) || !singleClick)
            {
                // Releases that are not a left single click return here, leaving dragging
                // unchanged.
                return;
            }
            
            // Clearing dragging first stops the outline on the next draw and moves the highlighter
            // into its timeout phase.
            this.dragging = false;

            // 清除前端Container中的特征
            mapContext.getContext().removeFeatures(lastResults);
            
            // 鼠标当前的坐标
            int currentX = event.getX();
            // These locals shadow the fields set in mouseDragged, so the radius uses the release
            // point itself.
            int currentY = event.getY();
            
            try
            {
                // 配置查询地物对应的图层和对应的表
                ArrayList featureLayerList = InfoDialog.toFeatureLayerList(mapContext.getContext().getLayerSettings());

                // 计算搜素的缓冲区半径
                int dx = currentX - startX;
                int dy = currentY - startY;
                // The radius is the pixel distance from the centre, truncated to int. For example,
                // centre (100, 100) and release (130, 140) give dx = 30, dy = 40 and a radius of
                // 50.
                int radius = (int)Math.sqrt(dx*dx + dy*dy);

                // 搜索
                results = search.searchByCircle((short)startX, 
                                                            (short)startY,                                                             
                                                            (short)radius, 
                                                            featureLayerList);
                
                // 记下本次的查询结果
                lastResults = results;
                
                // lastResults holds this search's list so that the next release removes it from
                // the context first.
                if (results.size() > 0)
                {
                    // 清除前端特征,以便显示本次搜索到的特征
                    mapContext.getContext().addFeatures(results);
                    
                    // 转换地物列表为数组
                    Feature[] _features = new Feature[results.size()];
                    results.toArray(_features);
                    
                    // 选中特征
                    StructuredSelection selection = new StructuredSelection(_features);
                    // Matches are added to the context, not set on it. The highlighter is
                    // registered with the drawer again here.
                    selectionProvider.setSelection(selection);
                    
                    // 加载绘图工具: 加亮地物
                    viewDrawer.addDrawable(highlighter);
                }
                else
                {
                    // 选中特征
                    StructuredSelection selection = new StructuredSelection("jgis.searchResult=\u6ca1\u6709\u641c\u7d22\u5230\u5339\u914d\u7684\u5730\u7269");
                    // An empty result publishes a single string selection with the
                    // jgis.searchResult key instead of features.
                    selectionProvider.setSelection(selection);
                }
                
                // The timestamp is set on both outcomes, so the 15-second window starts at this
                // release.
                searchTime = System.currentTimeMillis();
                
                // 重绘地图
                byte[] imgBytes = mapView.repaint();
                viewDrawer.setImgBytes(imgBytes);
            }
            catch (JGISException je)
            {
                je.printStackTrace();
                // The warning runs through syncExec on the workbench display, which runs it on the
                // UI thread and waits until the modal dialog is closed.
                workbenchWindow.getWorkbench().getDisplay().syncExec(new Runnable()
                {
                    public void run()
                    {
                        MessageDialog.openWarning(workbenchWindow.getShell(), "警告", "圆形查询失败!");
                    }
                });
            }
            
            // 在设计器上绘制搜索圆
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
            
            // 记录搜索圆的中心
            this.startX = event.getX();
            this.startY = event.getY();
            // A left press starts dragging. The highlighter is added here on every press, as well
            // as after each non-empty search.
            this.dragging = true;
            
            // 加载图层绘制工具
            viewDrawer.addDrawable(highlighter);
        }

        @Override
        public void mouseDragged(MouseEvent event)
        {
            // 当发生拖动操作时绘制搜索圆的区域
            if (dragging && singleClick)
            {
                // 记录当前的鼠标坐标
                this.currentX = event.getX();
                this.currentY = event.getY();
                
                // Only single-click drags with dragging set repaint, and each redraw uses the
                // latest rim point.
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
        private class CircleHighlighter implements IDrawable
        {
            @Override
            public boolean draw(Graphics2D g2d)
            {
                // 如果处于鼠标拖动绘制状态，则绘图显示选择的范围
                if (dragging)
                {
                    // 设置绘制颜色
                    g2d.setColor(Color.red);
                    
                    // 计算搜素的缓冲区半径
                    int dx = currentX - startX;
                    int dy = currentY - startY;
                    int buffer = (int)Math.sqrt(dx*dx + dy*dy);
                    // A full 360-degree arc inside a square of side 2*buffer centred on the start
                    // point draws the circle.
                    g2d.drawArc(startX-buffer, startY-buffer, 2*buffer, 2*buffer, 0, 360);
                }
                
                // 如果已经进入选择结果加亮阶段，判定时间，如果时间足够，则退出加亮阶段
                if (!dragging)
                {
                    // 当查询到地物之后的时间超过15秒，清除特征加亮的效果
                    if (System.currentTimeMillis() - searchTime > 15000)
                    {
                        // 清除前端Container中的特征加亮显示
                        mapContext.getContext().removeFeatures(results);

                        // Outside a drag, after more than 15000 ms, the results are removed from
                        // the context and true is returned. During a drag it always returns false.
                        return true;
                    }
                }

                return false;
            }
        }
    }
}
