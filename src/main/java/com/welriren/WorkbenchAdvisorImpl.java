/*
 * Drives the workbench as a whole. It gives each window a WindowAdvisor and opens
 * MntApp.perspective first. In postStartup it adds a PerspectiveListener to the active window.
 * Unless the autoLoginMnt preference is true, it then queues a login dialog, and cancelling that
 * dialog ends the process.
 */
package com.welriren;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import com.welriren.views.LoginDialog;

public class WorkbenchAdvisorImpl extends WorkbenchAdvisor {

	private static final String PERSPECTIVE_ID = "MntApp.perspective";
	/**
	 * Set in postStartup and read later by the queued login runnable, which runs after postStartup
	 * has returned.
	 */
	private IWorkbenchWindow window = null;

	public WorkbenchAdvisorImpl() {
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		return new WindowAdvisor(configurer);
	}
	
    public String getInitialWindowPerspectiveId() {
        return PERSPECTIVE_ID;
    }
    
    public void postStartup(){
    	IPreferenceStore ps = MntPluginActivator.getDefault().getPreferenceStore();
        // The window active at startup becomes the parent shell of the login dialog.
        window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IPerspectiveListener listener = new PerspectiveListener();
        window.addPerspectiveListener(listener);
        
    	// An unset boolean preference reads as false, so the login dialog appears unless
    	// autoLoginMnt has been explicitly enabled.
    	if (!ps.getBoolean("autoLoginMnt")){
    		//登陆
    		Display.getCurrent().asyncExec(new Runnable(){
    			public void run() {
					int ret = new LoginDialog(window.getShell(), "请输入用户名、密码", false, false).open();
					if (ret == Window.CANCEL) {
						//以退出系统
						System.exit(1);
					}
    			}
    			
    		});
    	}  
    	
    	//做一次GC
    	Runtime.getRuntime().gc();
    }
    
    public void initialize(IWorkbenchConfigurer configurer) {
        super.initialize(configurer);
        
    }
}
