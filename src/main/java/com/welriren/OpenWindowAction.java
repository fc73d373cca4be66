/*
 * An action with a fixed label that restores the workbench window's hidden shell and brings it to
 * front. It then reopens the shared login dialog, and cancelling that dialog exits the process.
 */
package com.welriren;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

import com.welriren.views.LoginDialog;

public class OpenWindowAction extends Action {

	private IWorkbenchWindow window = null;
	public OpenWindowAction(IWorkbenchWindow window) {
		this.window = window;
	}

	public String getText() {
		return "打开";
	}

	public void run() {
		Shell shell = window.getShell();
		// Does nothing when the shell is already visible, so a visible window is never re-prompted
		// for login.
		if (shell != null && !shell.isVisible()){
			shell.setMinimized(false);
			shell.setVisible(true);
			shell.forceActive();
			// 以退出系统
			if (LoginDialog.instance != null && Window.CANCEL == LoginDialog.instance.open()) {
				System.exit(1);
			}
		}
	}
}
