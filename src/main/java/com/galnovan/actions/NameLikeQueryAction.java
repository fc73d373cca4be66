/*
 * Runs a fuzzy name search for map features. run asks for a keyword, gets the matches from the
 * query database, stores them in the shared context for highlighting and computes a bounding
 * extent over them. That extent is padded; if the current view already contains it, the view is
 * only repainted, otherwise the map is zoomed to it. The matches also become the workbench
 * selection. A drawable added to the view drawer clears the highlighted features 15 seconds after
 * the timestamp that run records.
 */
package com.galnovan.actions;

import com.galnovan.IDrawable;
import com.galnovan.IMouseActionListener;
import com.galnovan.JGISException;
import com.galnovan.QueryDB;
import com.galnovan.util.CoordConverter;
import com.galnovan.util.ExtentUtil;
import com.galnovan.util.GeometryUtil;
import com.galnovan.vo.Coord;
import com.galnovan.vo.Feature;
import com.galnovan.vo.ImageExtent;
import com.galnovan.vo.MapExtent;

import java.awt.Graphics2D;
import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.jboss.logging.Logger;

/**
 * 按地物名称进行模糊查询
 */
public class NameLikeQueryAction extends AbstractMapAction
{
    private static Logger LOGGER = Logger.getLogger(NameLikeQueryAction.class);
    
    /**
     * 数据库查询
     */
    private QueryDB queryDb = null;
    
    /**
     * 查找地物时使用的匹配关键字
     */
    private String keyword = null;
    
    /**
     * 开始搜索时的时间戳
     */
    private long searchStartTime;
    
    /**
     * 绘制工具：在指定的时间之后清除地物高亮显示
     */
    private IDrawable highlighter = null;

    @Override
    protected IMouseActionListener getMapActionListener()
    {
        // This action works through the dialog in run rather than through mouse events on the map.
        return null;
    }

    @Override
    public void init(IWorkbenchWindow window)
    {
        super.init(window);
        // init must run before run; queryDb and highlighter stay null until then. The same
        // highlighter instance is reused by every search.
        queryDb = mapContext.getQueryDB();
        highlighter = new NameLikeQueryHighlighter();
    }

    @Override
    public void run(IAction action)
    {
        // 弹出名称查询关键字输入对话框
        InputDialog dialog = new InputDialog(null, "\u5bf9\u8bdd\u6846", "\u8bf7\u8f93\u5165\u5730\u7269\u540d\u79f0", "", null);
        
        // 如果用户按下了对话框确定按钮
        if (dialog.open() == org.eclipse.jface.window.Window.OK)
        {
            // 获取输入的关键字
            keyword = dialog.getValue();
            
            // 非空判定
            if (keyword == null || keyword.length()<=0)
            {
                // A null or empty keyword, such as confirming the dialog with nothing typed, ends
                // the action before any query is made.
                return;
            }
            
            try
            {
                // 查询
                ArrayList list = queryDb.dimSearch(keyword);
                
                // 未搜索到指定的地物
                if (list.size()==0)
                {
                    // With no matches nothing changes: the previous context features, selection
                    // and view stay as they were.
                    return;
                }
                
                // 更新前端查看属性的特征
                mapContext.getContext().setFeatures(list);
                
                // 转换为数组，便于使用
                Feature[] _features = new Feature[list.size()];
                list.toArray(_features);
                
                // 定义最佳显示范围
                MapExtent maxExtent = new MapExtent();
                // The extent starts inverted, with west and south at the largest double and east
                // and north at the most negative one, so the first feature replaces all four
                // bounds. For example, a single point at (116.4, 39.9) yields west = east = 116.4
                // and south = north = 39.9.
                maxExtent.setWest(Double.MAX_VALUE);
                maxExtent.setSouth(Double.MAX_VALUE);
                maxExtent.setEast(-Double.MAX_VALUE);
                maxExtent.setNorth(-Double.MAX_VALUE);
                
                // 更新地图的最佳显示范围
                for (int i=0; i<_features.length; i++)
                {
                    Feature f = _features[i];
                    // Null entries are skipped. If every entry is null or of an unhandled type,
                    // the extent stays inverted.
                    if (f == null)
                    {
                        continue;
                    }
                    
                    // 按地物类型（点状、线状、面状）计算范围
                    switch (_features[i].getFeatureType().getValue())
                    {
                        // Type value 0 grows the extent with the feature's mark location, which is
                        // a single point.
                        case 0:
                            Coord coord = f.getMarkLoc();
                            if (coord.getX() > maxExtent.getEast())
                            {
                                maxExtent.setEast(coord.getX());
                            }
                            if (coord.getX() < maxExtent.getWest())
                            {
                                maxExtent.setWest(coord.getX());
                            }
                            if (coord.getY() > maxExtent.getNorth())
                            {
                                maxExtent.setNorth(coord.getY());
                            }
                            if (coord.getY() < maxExtent.getSouth())
                            {
                                maxExtent.setSouth(coord.getY());
                            }                            
                            break;
                        // Values 1 and 2 share the feature's bounding box. Any other type value
                        // changes nothing.
                        case 1:
                        case 2:
                            MapExtent box = f.getBox();
                            if (box.getEast() > maxExtent.getEast())
                            {
                                maxExtent.setEast(box.getEast());
                            }
                            if (box.getWest() < maxExtent.getWest())
                            {
                                maxExtent.setWest(box.getWest());
                            }
                            if (box.getNorth() > maxExtent.getNorth())
                            {
                                maxExtent.setNorth(box.getNorth());
                            }
                            if (box.getSouth() < maxExtent.getSouth())
                            {
                                maxExtent.setSouth(box.getSouth());
                            }
                            break;
                        default:
                            break;
                    }
                }
                
                // The current map extent is captured before any zoom so it can be compared with
                // the result extent below.
                MapExtent oldExtent = mapContext.getContext().getMapExtent();
                // The image width sizes the marker: MARK_PIXEL_X is 3/1000 of it, e.g. 3.0 for a
                // 1000-pixel-wide image. That pixel width is turned into a longitude span at the
                // result centre, and half of its excess over the result width becomes the padding.
                // 60 pixels converted to map length replaces the padding whenever it is larger.
                ImageExtent imgExtent = mapContext.getContext().getImageExtent();
                
                // 图标宽度
                double MARK_PIXEL_X = 3.0 * imgExtent.getWidth() / 1000.0;
                
                // 定义查询地物时默认的放大地图的最佳范围
                double zoomExtent = (GeometryUtil.toLongitudeSpan(new Coord((float)maxExtent.getCentX(), (float)maxExtent.getCentY()), MARK_PIXEL_X) - maxExtent.getWidth()) / 2;
                
                // 定义默认缩放范围(最边界的缺省显示范围)
                double maxZoomExtent = CoordConverter.toMapLength(60, maxExtent, imgExtent);
                
                // 取两者中较大的范围
                if (maxZoomExtent > zoomExtent)
                {
                    zoomExtent = maxZoomExtent;
                }
                
                // 扩展地图范围，以便将所有数据显示出来
                maxExtent.expand(zoomExtent, zoomExtent);
                
                // 选中特征
                StructuredSelection selection = new StructuredSelection(_features);
                // The matched features become the workbench selection, so listeners on the
                // selection provider receive them.
                selectionProvider.setSelection(selection);

                // 记录查询时间
                this.searchStartTime = System.currentTimeMillis();

                // 显示查询结果
                byte[] imgBytes = null;
                
                // 如果地图缩放范围能够容纳所有的结果
                if (ExtentUtil.contains(oldExtent, maxExtent))
                {
                    // 刷新地图显示
                    imgBytes = mapView.repaint();
                }
                // 如果无法全部容纳,则放大地图范围，使其恰好容纳所有的结果
                else
                {
                    // When the padded extent does not fit inside the old view, the map zooms to
                    // it. In either branch the returned image bytes go to the view drawer.
                    imgBytes = mapView.zoom(maxExtent);
                }
                
                // 更新底部图层
                viewDrawer.setImgBytes(imgBytes);
                
                // 更新图层
                viewDrawer.addDrawable(highlighter);
                // searchStartTime was set just above, so the highlighter's 15-second window counts
                // from this search.
                viewDrawer.repaint();
            }
            catch (JGISException e)
            {
                // A failing query or map call is only printed. Steps already completed before it,
                // such as setFeatures, are not undone.
                e.printStackTrace();
            }
        }
    }

    /**
     * 实现地物加亮显示的绘制工具
     */
    private class NameLikeQueryHighlighter implements IDrawable
    {
        @Override
        public boolean draw(Graphics2D d)
        {
            // Logs on every redraw while this drawable stays attached.
            LOGGER.info("Drawerable for namelikequery");
            // 如果距离本次查询的时间已经超过指定的时间
            // 则清除高亮的特征显示
            if (System.currentTimeMillis() - searchStartTime > 15000)
            {
                // After more than 15000 ms since the search, the context's features are cleared
                // and true is returned. Before that, it returns false and draws nothing itself.
                mapContext.getContext().setFeatures(null);
                return true;
            }

            return false;
        }
    }
}
