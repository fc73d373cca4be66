/*
 * Lets the user drag the map with the left mouse button. Each drag event, and the final left
 * single-click release, sends the pixel offset since the last recorded point to the map view,
 * which returns a new image for the view drawer. The listener keeps the last mouse position
 * between events. It switches to the pan cursor on press and back to the hand cursor on a left
 * single-click release.
 */
package com.galnovan.actions;

import com.galnovan.IMouseActionListener;
import com.galnovan.JGISException;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

import org.jboss.logging.Logger;

public class PanAction extends AbstractMapAction
{
    /**
     * 日志记录
     */
    private static Logger LOGGER = Logger.getLogger(PanAction.class);
    
    /**
     * 鼠标动作监听器
     */
    private PanListener listener = new PanListener();

    @Override
    protected IMouseActionListener getMapActionListener()
    {
        return listener;
    }    
    
    /**
     * 鼠标动作监听器
     */
    private class PanListener extends DefaultMapListener
    {
        /**
         * 平移状态标志
         */
        private boolean panning = false;
        
        /**
         * 鼠标处于按下状态时最后一个点的位置
         */
        private int lastX, lastY;
        
        /**
         * 鼠标按下的时间戳
         */
        private long pressTime;
        
        /**
         * 鼠标放开的时间戳
         */
        private long releaseTime;
        
        /**
         * 鼠标移动地图时显示的光标
         */
        private Cursor panCursor = null;
        
        @Override
        public Cursor getMouseActionCursor()
        {
            // Both custom cursors are built on the first request, from the canvas toolkit with
            // hotspot (13, 14). panCursor is only created here, so it stays null until this method
            // has run once.
            if (mapCursor == null)
            {
                ImageIcon cursorImg = new ImageIcon(AbstractMapAction.class.getResource("/icons/cursor/handCursor.gif"));
                Toolkit tk = canvas.getToolkit();
                mapCursor = tk.createCustomCursor(cursorImg.getImage(), new Point(13, 14), "");
                panCursor = tk.createCustomCursor(new ImageIcon(AbstractMapAction.class.getResource("/icons/cursor/panCursor.gif")).getImage(), new Point(13, 14), "");
            }
            
            return mapCursor;
        }
        
        @Override
        public void mouseDown(MouseEvent event)
        {
            super.mouseDown(event);
            
            // 仅处理鼠标左键消息
            if (!isLeftMouseButton(event))
            {
                // Only a left press sets the reference point that the first offset is measured
                // from.
                return;
            }
            
            lastX = event.getX();
            lastY = event.getY();
            
            // 修改光标样式
            canvas.setCursor(panCursor);
        }

        @Override
        public void mouseDragged(MouseEvent event)
        {
            // Each drag event pans right away by its offset from the previous event, so the map
            // follows the cursor.
            panMap(event);
        }
        
        @Override
        public void mouseUp(MouseEvent event)
        {
            super.mouseUp(event);
            
            // 仅处理鼠标左键消息
            if (!isLeftMouseButton(event) || !singleClick)
            {
                // A release pans only for a left single click. Because drags have already moved
                // lastX and lastY, the remaining offset is the movement since the last drag event.
                return;
            }
            
            panMap(event);
            
            // 修改光标样式
            canvas.setCursor(mapCursor);
        }
        
        /**
         * 移动地图并刷新视图
         * @param event 鼠标事件
         */
        private void panMap(MouseEvent event)
        {
            // 与最后一次鼠标事件相比的移动偏移量
            int dx = event.getX() - lastX;
            // Example: last point (100, 80) and event at (110, 75) give dx = 10 and dy = -5.
            int dy = event.getY() - lastY;
            
            // 更换最后一次鼠标点坐标
            lastX = event.getX();
            // The reference point is updated before the call, so a failed pan still advances it
            // and the next offset is measured from here.
            lastY = event.getY();
            
            // 根据当前的鼠标位置计算对视图的偏移量
            try
            {
                // 移动视图
                byte[] imgBytes = mapView.pan((short)dx, (short)dy);
                
                // 更新地图到前端
                viewDrawer.setImgBytes(imgBytes);
                
                // 重绘前端
                viewDrawer.repaint();
            }
            catch (JGISException je)
            {
                // Offsets are cast to short for the map view. On failure the exception is printed
                // and the displayed image stays unchanged.
                je.printStackTrace();
            }
        }
    }
}
