/*
 * Logs the user out of the workbench window by hiding its shell, then shows a fresh login dialog
 * unless automatic login is enabled for the current role. The role is inferred from the active
 * perspective, and its autologin flag is read from the plug-in's preference store.
 */
package com.welriren.actions;

import com.welriren.MntPluginActivator;
import com.welriren.views.LoginDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class LogOutAction implements IWorkbenchWindowActionDelegate{

    private Shell shell = null;
	private IWorkbenchWindow workbenchWindow = null;
	
	public void dispose() {
	}
	
	public void init(IWorkbenchWindow window) {
		this.workbenchWindow = window;
		this.shell = window.getShell();
	}

	public void run(IAction action) {
		IPerspectiveDescriptor currentPerspective = workbenchWindow.getActivePage().getPerspective();
		boolean isAdmin = false;
		// Only the management perspective id counts as admin; any other perspective is treated as
		// a normal monitoring user.
		if (currentPerspective.getId().equals("MntApp.mgr_perspective"))
			isAdmin = true;
		shell.setMinimized(true);
		shell.setVisible(false);
		IPreferenceStore pref = MntPluginActivator.getDefault().getPreferenceStore();
		// With autologin on for the role, the window stays hidden and no dialog is created.
		if(!isAdmin && pref.getBoolean("autoLoginMnt"))
			return;
		if(isAdmin && pref.getBoolean("autoLoginMgr"))
			return;
		String info = "请重新登录";
		if(isAdmin)
			info += ",输入管理帐号.";
		else
			info += ".";
		// The new dialog is kept in a static field on LoginDialog; for admins the prompt also asks
		// for the management account.
		LoginDialog.instance = new LoginDialog(shell, info, isAdmin, true);
	}
	
	public void selectionChanged(IAction action, ISelection sel) {
	}

}
