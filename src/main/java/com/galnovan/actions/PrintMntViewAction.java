/*
 * Prints the rendered map. init looks up the main map view and its drawing adapter. run takes the
 * drawer's result image, encodes it as PNG bytes and sends them to the system's default print
 * service. When there is no printer, encoding fails or printing throws, run stops; a missing
 * printer and a print failure both show a warning dialog.
 */
package com.galnovan.actions;

import com.galnovan.IViewDrawer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.jboss.logging.Logger;

/**
 * 打印地图
 */
public class PrintMntViewAction implements IWorkbenchWindowActionDelegate
{
    /**
     * 日志记录
     */
    private static Logger LOGGER = Logger.getLogger(PrintMntViewAction.class);
    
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

    @Override
    public void dispose()
    {
    }

    /**
     * This requires the view with id jgis.JGISMainView to be open in the active page, because
     * findView returns null otherwise and the following adapter lookup is called on its result.
     */
    @Override
    public void init(IWorkbenchWindow window)
    {
        // 查找对应的地图设计视图
        view = window.getActivePage().findView("jgis.JGISMainView");
        
        // 获取对应的图形绘制接口
        drawer = (IViewDrawer)(view.getAdapter(IViewDrawer.class));
    }

    @Override
    public void run(IAction action)
    {
        // The image is fetched before the printer check, so it is the drawer's result at the
        // moment the action starts.
        BufferedImage img = drawer.getResultImage();
        
        // 定义打印图片格式
        DocFlavor flavor = DocFlavor.BYTE_ARRAY.PNG;
        
        // 定义打印请求属性
        HashPrintRequestAttributeSet pra = new HashPrintRequestAttributeSet();
        
        // 获得本系统的缺省打印机
        PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
        
        // 如果没有相应的打印机
        if (ps == null)
        {
            // Without a default printer the user is warned, and nothing is encoded or sent.
            MessageDialog.openWarning(null, "\u8b66\u544a", "\u6ca1\u6709\u53ef\u7528\u7684\u6253\u5370\u673a!");
            return;
        }
        
        // 将图片写入到byte数组中
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // 把图片写入到字节流中
        try
        {
            // PNG encoding matches the BYTE_ARRAY.PNG flavour chosen above. An encoding error is
            // printed and the action ends without a dialog.
            ImageIO.write(img, "png", baos);
        } 
        catch (IOException e)
        {
            e.printStackTrace();
            
            return;
        }
        
        // 将图像转换为字节数组
        byte[] imgData = baos.toByteArray();
        
        // 创建打印任务
        DocPrintJob job = ps.createPrintJob();
        
        // 创建打印文档属性
        HashDocAttributeSet das = new HashDocAttributeSet();
        
        // 待打印的文档
        SimpleDoc doc = new SimpleDoc(imgData, flavor, das);
        
        // 打印
        try
        {
            // Both attribute sets are empty, so the print service applies its own defaults. Any
            // exception from printing leads to a warning dialog.
            job.print(doc, pra);
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            MessageDialog.openWarning(null, "\u8b66\u544a", "\u6253\u5370\u5730\u56fe\u5931\u8d25!");
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
    }
}
