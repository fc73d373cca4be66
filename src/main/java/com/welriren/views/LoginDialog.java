/*
 * A JFace login dialog that reads a user name and password, asks the user manager facade for a
 * matching user, and on success stores it in the static User.loginUser before closing with OK.
 * When adminOnly is set, a match whose admin status is not "Y" is rejected with a message and the
 * dialog stays open. Cancel either closes the dialog normally or, with minimizeOnCancel, minimizes
 * and hides the active workbench window without closing the dialog. The static backup and restore
 * methods move the logged-in user into and back out of User.backOperatorUser.
 */
package com.welriren.views;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IUserMgr;
import com.welriren.vo.User;

import java.sql.SQLException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * 登录操作类
 */
public class LoginDialog extends Dialog {
	
	private Text userNameText = null;
	private Text passwordText = null;
	private Label messageLabel = null;
	
	// 提示信息
	private String message = null;
	// 是否只允许管理员登录
	private boolean adminOnly;

    /**
     * When true, Cancel hides the workbench window instead of closing this dialog.
     */
    private boolean minimizeOnCancel = false;
	
	public static LoginDialog instance = null;
	
	public LoginDialog(Shell parentShell, String message, boolean admin,
            boolean minimizeOnCancel) {
		super(parentShell);
		this.message = message;
		this.adminOnly = admin;
        this.minimizeOnCancel = minimizeOnCancel;
	}
	
	/**
	 * Parks the current login user in backOperatorUser and clears loginUser; restoreLoginUser
	 * reverses this, so the two calls are meant to be paired.
	 */
	public static void backupLoginUser() {
		User.backOperatorUser = User.loginUser;
		User.loginUser = null;
	}
	
	public static void restoreLoginUser() {
		User.loginUser = User.backOperatorUser;
		User.backOperatorUser = null;
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("系统登录");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		area.setLayout(layout);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label label = new Label(area, SWT.NONE);
		label.setText("用户名:");
		userNameText = new Text(area, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		userNameText.setLayoutData(gd);
		
		label = new Label(area, SWT.NONE);
		label.setText("密码:");
		passwordText = new Text(area, SWT.BORDER);
		passwordText.setEchoChar('*');
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		passwordText.setLayoutData(gd);
		
		messageLabel = new Label(area, SWT.NONE);
		messageLabel.setText("");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		messageLabel.setLayoutData(gd);
		// The constructor's message is shown in a row spanning both columns, below the two input
		// fields.
		messageLabel.setText(message);
		
		return area;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		String userName = userNameText.getText();
		String password = passwordText.getText();
		// The typed name and password go into a probe User, and getUser returns the matching
		// record or null.
		IUserMgr mgr = FacadeLocator.getInstance().getUserMgr();
		User user = new User();
		user.setName(userName);
		user.setPassword(password);
		User result = null;
		try {
			result = mgr.getUser(user);
		} catch (SQLException e) {
			// The exception is only printed, so result stays null and the user sees the
			// wrong-credentials message.
			e.printStackTrace();
		}
		if( result != null ) {
			if ( adminOnly) {
				// Only an admin status of exactly "Y" passes; returning here keeps the dialog open
				// with an admin-specific message.
				if (!result.getAdminStatus().equals("Y")) {
					messageLabel.setText("管理员帐号用户名或密码错误!");
					return ;
				}
			}
			// loginUser is set before super.okPressed() closes the dialog, so code running after
			// open() returns already sees the new user.
			User.loginUser = result;
			super.okPressed();
			instance = null;
		} else {
			messageLabel.setText("输入用户名或密码错误!");
		}
	}
	
	protected void cancelPressed() {
		if(minimizeOnCancel) {
			IWorkbenchWindow workbenchWindow = 
	            PlatformUI.getWorkbench()
	            .getActiveWorkbenchWindow();
			Shell shell = workbenchWindow.getShell();
			// super.cancelPressed() is not called on this path, so the dialog neither closes nor
			// sets a cancel return code.
			shell.setMinimized(true);
			shell.setVisible(false);
		} else {
			super.cancelPressed();
		}
	}
	
}
