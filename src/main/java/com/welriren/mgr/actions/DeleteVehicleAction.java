/*
 * Deletes the vehicle at the first node of the current tree selection. A vehicle marked "isNew" is
 * only removed from the tree; any other goes through the vehicle manager first, and on
 * SQLException a warning is shown and the tree is left unchanged.
 */
package com.welriren.mgr.actions;

import app.ui.EditorHelper;
import app.ui.ViewHelper;
import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IVehicleMgr;
import com.welriren.mgr.editors.TreeNodeEditorInput;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Vehicle;

import java.sql.SQLException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class DeleteVehicleAction implements IWorkbenchWindowActionDelegate {

	private ISelection selection = null;
	/**
	 * Cleared at the start of each run and set only after deleteVehicle returns normally.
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
		Vehicle vehicle = (Vehicle)currentNode.getAdaptedObject();
		boolean notPersisted = false;
		// A missing or false "isNew" entry means the vehicle is treated as stored in the database.
		Boolean value = (Boolean)vehicle.get("isNew");
		if (value != null && value == true)
			notPersisted = true;
		
		// 是否从数据库删除车辆信息
		if (!notPersisted) {
			IVehicleMgr vehicleMgr = FacadeLocator.getInstance().getVehicleMgr();
			try {
				vehicleMgr.deleteVehicle(vehicle);
				deleted = true;
			} catch (SQLException e) {
				e.printStackTrace();
				MessageDialog.openWarning(null, "警告", "删除车辆失败!");
			}
		}

		// 删除
		if (notPersisted || deleted) {
			// Closes the editor opened for this node before detaching it from its parent, then
			// refreshes the tree view.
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
