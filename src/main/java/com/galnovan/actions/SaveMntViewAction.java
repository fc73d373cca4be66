/*
 * Saves the rendered map as a PNG file. init records the window shell and finds the main map
 * view's drawing adapter. run asks for a target path in a save dialog, then writes the drawer's
 * result image there. A cancelled dialog returns without writing; write errors are printed and
 * reported in a warning dialog.
 */
package com.galnovan.actions;

import com.galnovan.IViewDrawer;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.jboss.logging.Logger;

/**
 * 保存当前的地图为图片
 */
public class SaveMntViewAction implements IWorkbenchWindowActionDelegate
{
    /**
     * 日志记录
     */
    private static Logger LOGGER = Logger.getLogger(SaveMntViewAction.class);
    
    /**
     * 对应的动作类别 
     */
    protected IAction action = null;
    
    /**
     * 对应的设计器视图
     */
    protected IViewPart view = null;
    
    /**
     * 可以绘制图片的对象（设计器视图）
     */
    protected IViewDrawer drawer = null;
    
    /**
     * 保存图片时弹出的对话框时的Shell环境
     */
    protected Shell shell = null;

    @Override
    public void dispose()
    {
    }

    @Override
    public void init(IWorkbenchWindow window)
    {
        // 获取Shell
        shell = window.getShell();
        
        // 查找对应的地图设计视图
        view = window.getActivePage().findView("jgis.JGISMainView");
        
        // 获取对应的图形绘制接口
        drawer = (IViewDrawer)(view.getAdapter(IViewDrawer.class));
    }

    @Override
    public void run(IAction action)
    {
        // The image is read before the dialog opens, so the file gets the picture shown when the
        // action started.
        BufferedImage img = drawer.getResultImage();
        
        // 文件保存对话框
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        
        // 设置保存的图片格式
        dialog.setFilterExtensions(new String[]{"*.png"});
        
        // 获取保存路径
        String path = dialog.open();
        
        // 如果保存路径非法，退出
        if (path == null || path.length()==0)
        {
            // A null path means the save dialog was cancelled; nothing is written in that case.
            return;
        }
        
        // try-with-resources closes the stream on every path, including a write that throws an
        // IOException.
        try (FileOutputStream out = new FileOutputStream(path))
        {
            // 写图形到文件
            ImageIO.write(img, "png", out);
            
            // 关闭输出流
            out.flush();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            MessageDialog.openWarning(shell, "警告", "保存地图失败!");
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
    }
}
