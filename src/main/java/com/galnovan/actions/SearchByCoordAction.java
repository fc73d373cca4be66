/*
 * Identifies the feature under a left single click. The release point goes to the search service.
 * A hit is wrapped in a one-element list that replaces the previous result in the shared context
 * and becomes the workbench selection; a miss publishes a placeholder selection. The map image is
 * then repainted, and a highlighter removes the result from the context once 15 seconds have
 * passed since the click.
 */
package com.galnovan.actions;

import com.galnovan.IDrawable;
import com.galnovan.IMouseActionListener;
import com.galnovan.JGISException;
import com.galnovan.Search;
import com.galnovan.util.CoordConverter;
import com.galnovan.vo.Coord;
import com.galnovan.vo.Feature;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * 获取特定坐标点对应的基本信息
 */
public class SearchByCoordAction extends AbstractMapAction
{
    /**
     * 鼠标事件监听器
     */
    private CoordSearchListener listener = new CoordSearchListener();
    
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
        
        // search is read from the map context in init and stays null before it.
        this.search = mapContext.getSearch();
    }

    /**
     * 监听器
     */
    private class CoordSearchListener extends DefaultMapListener
    {
        /**
         * 特征加亮工具
         */
        private IDrawable highlighter = null;
        
        /**
         * 具体查找到的地物
         */
        private Feature feature = null;
        
        /**
         * 定位地物的时间戳
         */
        private long searchTime;
        
        public CoordSearchListener()
        {
            super();
            // A single highlighter per listener is reused across clicks.
            this.highlighter = new CoordHighlighter();
        }
        
        /**
         * 将设计器上鼠标点击的位置转换为地图中的实际坐标
         * @param mouseX 鼠标横坐标
         * @param mouseY 鼠标纵坐标
         * @return 地图坐标
         */
        private Coord toMapCoord(int mouseX, int mouseY)
        {
            // Converts screen pixels to map coordinates using the current map and image extents,
            // after casting both pixel values to short.
            return CoordConverter.toCoord((short)mouseX, (short)mouseY, mapContext.getContext().getMapExtent(), mapContext.getContext().getImageExtent());
        }
        
        @Override
        public void mouseUp(MouseEvent event)
        {            
            // 仅处理鼠标左键单击消息，其它情况交给父类处理
            if (!isLeftMouseButton(event) || !singleClick)
            {
                // Other releases go to the superclass. A handled left single click does not call
                // super.mouseUp at all.
                super.mouseUp(event);
                return;
            }

            try
            {
                // 清除上次查询结果在前端Container中的特征
                mapContext.getContext().removeFeatures(lastResults);

                // 查询地物
                feature = search.searchByCoord((short)event.getX(), (short)event.getY());

                // The previous results were removed before searching, so a miss also clears the
                // old highlight.
                if (feature != null)
                {
                    // 更新 选中列表
                    ArrayList list = new ArrayList();
                    list.add(feature);
                    // lastResults now holds only the new hit, which the highlighter and the next
                    // click remove.
                    lastResults = list;

                    // 清除前端上一次操作的特征记录,显示新的特征
                    mapContext.getContext().addFeatures(list);

                    // 选中特征
                    StructuredSelection selection = new StructuredSelection(new Feature[] { feature });
                    selectionProvider.setSelection(selection);

                    // 加载绘图工具: 加亮地物
                    viewDrawer.addDrawable(highlighter);
                }
                else
                {
                    // 选中特征
                    StructuredSelection selection = new StructuredSelection("jgis.searchResult=\u6ca1\u6709\u641c\u7d22\u5230\u5339\u914d\u7684\u5730\u7269");
                    selectionProvider.setSelection(selection);
                }

                // This is set for hits and misses alike, restarting the 15-second window.
                searchTime = System.currentTimeMillis();

                // 重绘地图
                byte[] imgBytes = mapView.repaint();
                viewDrawer.setImgBytes(imgBytes);

                // 重绘设计器
                viewDrawer.repaint();
            }
            catch (JGISException je)
            {
                je.printStackTrace();
                // The warning is shown through syncExec on the workbench display, so it runs on
                // the UI thread and blocks until the dialog closes.
                workbenchWindow.getWorkbench().getDisplay().syncExec(new Runnable()
                {
                    public void run()
                    {
                        MessageDialog.openWarning(workbenchWindow.getShell(), "警告", "点查询失败!");
                    }
                });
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
        private class CoordHighlighter implements IDrawable
        {
            @Override
            public boolean draw(Graphics2D g2d)
            {
                // 清除查询结果
                if (System.currentTimeMillis() - searchTime > 15000)
                {
                    // 清除前端Container中的特征加亮显示
                    mapContext.getContext().removeFeatures(lastResults);

                    // This removes whatever lastResults holds at draw time, so after a newer click
                    // it clears that newer result.
                    return true;
                }

                return false;
            }
        }
    }
}
