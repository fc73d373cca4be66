/*
 * Deletes the user at the first node of the current tree selection, after refusing to remove the
 * only admin among that node's siblings. A user marked "isNew" is only removed from the tree; any
 * other user is deleted through the user manager first. The tree is updated only when one of those
 * two paths succeeds.
 */
package com.welriren.mgr.actions;

import app.ui.EditorHelper;
import app.ui.ViewHelper;
import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IUserMgr;
import com.welriren.mgr.editors.TreeNodeEditorInput;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.User;

import java.sql.SQLException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class DeleteUserAction implements IWorkbenchWindowActionDelegate {

	private ISelection selection = null;
	/**
	 * Reset at the start of each run and set only when deleteUser returns without SQLException.
	 */
	private boolean deleted = false;
	
	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	public void run(IAction action) {
		deleted = false;
		
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		TreeNode currentNode = (TreeNode) structuredSelection.getFirstElement();
		
		TreeNode parent = currentNode.getParent(); 
		// The first selected node must adapt a User, or this cast fails.
		User user = (User)currentNode.getAdaptedObject();
		// 如果删除的是管理员，则必须要保证至少有一个管理员
		boolean isAdmin = false;
		// Siblings with admin status "Y" in any case are counted, this user included: two admins
		// give 2 and deletion continues, a lone admin gives 1 and the method returns with a
		// warning.
		if (user.getAdminStatus().equalsIgnoreCase("Y")) {
			Object[] children = parent.getChildren();
			int adminCount = 0;
			for (int i=0; i<children.length; i++) {
				User theUser = (User)((TreeNode)children[i]).getAdaptedObject();
				if (theUser.getAdminStatus().equalsIgnoreCase("Y"))
					adminCount++;
			}
			if (adminCount == 1) {
				isAdmin = true;
			}
		}
		if (isAdmin) { // 是管理员帐号，必须保证系统中至少有一个管理员帐号
			MessageDialog.openWarning(null,"警告","系统中至少需要保留一个管理员帐号!");
			return;
		}
		
		boolean notPersisted = false;
		Boolean isNew = (Boolean)user.get("isNew");
		if (isNew != null && isNew)
			notPersisted = true;
		
		// 是否从数据库删除用户信息
		if (!notPersisted) {
			IUserMgr userMgr = FacadeLocator.getInstance().getUserMgr();
			try {
				userMgr.deleteUser(user);
				deleted = true;
			} catch (SQLException e) {
				e.printStackTrace();
				MessageDialog.openWarning(null, "警告", "删除用户失败!");
			}
		}
		
		// A failed database delete leaves both flags false, so the editor and tree node are kept.
		if (notPersisted || deleted) {
			EditorHelper.closeEditor(EditorHelper.findEditor(new TreeNodeEditorInput(currentNode)));
			parent.deleteChild(currentNode);
			IViewPart mgrTreeView = ViewHelper.findView("mntapp.mgr.MgrTreeView");
			ViewHelper.refreshView(mgrTreeView);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

}
