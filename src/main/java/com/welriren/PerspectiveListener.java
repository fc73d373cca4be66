/*
 * Ties login state to the active perspective. Entering the management perspective asks for an
 * administrator login unless auto-login is set or the current user is already an admin. If that
 * prompt is not confirmed, the previous user is restored and the monitoring perspective is
 * reopened. Entering the monitoring perspective shows the info dialog's shell and may offer to
 * restore the backed-up operator, and leaving that perspective hides the shell again.
 */
package com.welriren;

import com.galnovan.views.InfoDialog;
import com.welriren.views.LoginDialog;
import com.welriren.vo.User;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;

public class PerspectiveListener extends PerspectiveAdapter{
	
	private IPerspectiveDescriptor defaultPerspective = null;
	private IPerspectiveDescriptor mgrPerspective = null;
	
	public PerspectiveListener(){
    	// Both descriptors are looked up once; the callbacks compare them by reference with the
    	// activated descriptor.
    	IPerspectiveRegistry reg = PlatformUI.getWorkbench().getPerspectiveRegistry();
    	mgrPerspective = reg.findPerspectiveWithId("MntApp.mgr_perspective");
    	defaultPerspective = reg.findPerspectiveWithId("MntApp.perspective");
	}

	public void perspectiveActivated(final IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		if (mgrPerspective == perspective) {
			//管理配置视角 
			IPreferenceStore ps = MntPluginActivator.getDefault().getPreferenceStore();
		    if(ps.getBoolean("autoLoginMgr")) return;
			// An admin who is already logged in skips the prompt.
			if(User.loginUser != null && User.loginUser.getAdminStatus().equalsIgnoreCase("Y")) return;
			
			// The short sleep runs off the UI thread, then asyncExec opens the dialog on the UI
			// thread after this activation callback returns.
			new Thread(
					new Runnable(){
						public void run(){
							// 稍作延迟后再弹出管理员登录框
							try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace(); }
					    	page.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
					    		public void run() {
				    		        // Saves the current user so that a cancelled admin login can
				    		        // put it back.
				    		        LoginDialog.backupLoginUser();

				    		        int ret = new LoginDialog(null, "请输入管理员帐号用户名、密码", true, false).open();
									if (ret != Window.OK) {
										LoginDialog.restoreLoginUser();
										IPerspectiveRegistry reg = PlatformUI.getWorkbench().getPerspectiveRegistry();
										IPerspectiveDescriptor desc = reg.findPerspectiveWithId("MntApp.perspective");
										page.setPerspective(desc);
									}
					    		}
					    	});
						}	    	
					}
			).start();

		} else if (defaultPerspective == perspective) { // 监控视角

			// 显示监控窗口
			Dialog dlg = InfoDialog.getDialog();
			if (dlg != null) {
				Shell shell = dlg.getShell();
				shell.setMinimized(false);
				shell.setVisible(true);
			}
			// Only a missing user or an admin user goes on; a non-admin user stays as is.
			if(User.loginUser != null && !User.loginUser.getAdminStatus().equalsIgnoreCase("Y")) return; 
			
			IPreferenceStore ps = MntPluginActivator.getDefault().getPreferenceStore();
			if(ps.getBoolean("autoLoginMnt")){
				// With monitoring auto-login set, the user is cleared instead of offering a
				// restore.
				User.loginUser = null;
				return;
			}
			
			if(User.backOperatorUser != null && !User.backOperatorUser.getAdminStatus().equalsIgnoreCase("Y")){
				MessageDialog dialog = new MessageDialog(null, 
						"警告", null, "是否切换回原监控帐号!", MessageDialog.WARNING, 
						new String[] { "确定", "取消", }, 0);
				int result = dialog.open();			
				// 0 is the index of the first (confirm) button.
				if (result == 0) {
					//还原登陆用户
					LoginDialog.restoreLoginUser();
				}
			}	
		}
	}

	public void perspectiveDeactivated(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		if (defaultPerspective == perspective) {
			// 最小化监控窗口
			Dialog dlg = InfoDialog.getDialog();
			if (dlg != null) {
				Shell shell = dlg.getShell();
				shell.setMinimized(true);
				shell.setVisible(false);
			}
		}
	}
}
