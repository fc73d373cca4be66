/*
 * Adds a new Vehicle under the selected vehicle-team node and opens it for editing. run takes the
 * first element of the selection last stored by selectionChanged as the team node and copies the
 * team's number and name onto the Vehicle. It then links a node for the Vehicle into the tree,
 * refreshes the management tree view and marks the opened editor dirty.
 */
package com.welriren.mgr.actions;

import app.ui.EditorHelper;
import app.ui.ViewHelper;
import com.welriren.mgr.editors.ICommEditor;
import com.welriren.mgr.editors.TreeNodeEditorInput;
import com.welriren.mgr.views.tree.DefaultTreeNode;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleTeam;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AddVehicleAction implements IWorkbenchWindowActionDelegate {

	private ISelection selection = null;
	
	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	public void run(IAction action) {
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		TreeNode vehicleTeamNode = (TreeNode) structuredSelection.getFirstElement();

		Vehicle newVehicle = new Vehicle();
		newVehicle.setVehicleNum("某车号");
		newVehicle.set("isNew",true);
		// The selected node must adapt to a VehicleTeam, or this cast throws.
		VehicleTeam vehicleTeam = (VehicleTeam)vehicleTeamNode.getAdaptedObject();
		
		newVehicle.setVehicleTeamNum(vehicleTeam.getVehicleTeamNum());
		newVehicle.setVehicleTeamName(vehicleTeam.getName());

		TreeNode vehicleNode = new DefaultTreeNode(newVehicle);
		
		vehicleTeamNode.addChild(vehicleNode);
		vehicleNode.setParent(vehicleTeamNode);

		// 刷新视图
		IViewPart mgrTreeView = ViewHelper.findView("mntapp.mgr.MgrTreeView");
		ViewHelper.refreshView(mgrTreeView);

		// The editor is opened, then found again through an input wrapping the same node, so that
		// it can be set dirty and the new vehicle shows as unsaved.
		EditorHelper.openEditor(vehicleNode);
		IEditorPart editorPart = EditorHelper.findEditor(new TreeNodeEditorInput(vehicleNode));
		((ICommEditor)editorPart).setDirty(true);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

}
