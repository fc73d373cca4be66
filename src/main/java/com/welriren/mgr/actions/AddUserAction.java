/*
 * Adds a new User beneath the selected tree node and opens it for editing. selectionChanged keeps
 * the latest selection, and run casts its first element to the parent TreeNode. run then links a
 * node for a fresh User under that parent, refreshes the management tree view and marks the new
 * editor dirty.
 */
package com.welriren.mgr.actions;

import app.ui.EditorHelper;
import app.ui.ViewHelper;
import com.welriren.mgr.editors.ICommEditor;
import com.welriren.mgr.editors.TreeNodeEditorInput;
import com.welriren.mgr.views.tree.DefaultTreeNode;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.User;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AddUserAction implements IWorkbenchWindowActionDelegate {

	private ISelection selection = null;
	
	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	public void run(IAction action) {
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		TreeNode vehicleTeamNode = (TreeNode) structuredSelection.getFirstElement();

		User newUser = new User();
		newUser.setName("某某");
		// Sets the same isNew attribute that each add action puts on the object it creates.
		newUser.set("isNew",true);

		TreeNode userNode = new DefaultTreeNode(newUser);
		
		vehicleTeamNode.addChild(userNode);
		// Both links are set, so the child sits in the parent's list and also knows its parent.
		userNode.setParent(vehicleTeamNode);

		// 刷新视图
		IViewPart mgrTreeView = ViewHelper.findView("mntapp.mgr.MgrTreeView");
		ViewHelper.refreshView(mgrTreeView);

		EditorHelper.openEditor(userNode);
		// The editor is found again through an input wrapping the same node, then marked dirty so
		// the new User shows as unsaved.
		IEditorPart editorPart = EditorHelper.findEditor(new TreeNodeEditorInput(userNode));
		((ICommEditor)editorPart).setDirty(true);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

}
