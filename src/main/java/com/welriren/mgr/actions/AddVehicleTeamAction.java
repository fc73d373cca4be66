/*
 * Adds a new VehicleTeam under the selected company node and opens it for editing. run takes the
 * first element of the selection stored by selectionChanged as the company node, numbers the team
 * from the clock and copies the company number onto it. It then links a node for the team into the
 * tree, refreshes the management tree view and marks the opened editor dirty.
 */
package com.welriren.mgr.actions;

import app.ui.EditorHelper;
import app.ui.ViewHelper;
import com.welriren.mgr.editors.ICommEditor;
import com.welriren.mgr.editors.TreeNodeEditorInput;
import com.welriren.mgr.views.tree.DefaultTreeNode;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Company;
import com.welriren.vo.VehicleTeam;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AddVehicleTeamAction implements IWorkbenchWindowActionDelegate {

	private ISelection selection = null;

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	public void run(IAction action) {
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		TreeNode companyNode = (TreeNode) structuredSelection.getFirstElement();

		VehicleTeam newVehicleTeam = new VehicleTeam();
		// The team number is the current time in milliseconds as text, so a reading of
		// 1234567890123 becomes "1234567890123". Two runs within the same millisecond give equal
		// numbers.
		newVehicleTeam.setVehicleTeamNum(String.valueOf(System
				.currentTimeMillis()));
		newVehicleTeam.setName("某车队");
		newVehicleTeam.set("isNew", true);

		// 获得公司ID
		Company company = (Company) companyNode.getAdaptedObject();
		// The selected node must adapt to a Company, or this cast throws.
		newVehicleTeam.setCompanyNum(company.getCompanyNum());

		TreeNode vehicleTeamNode = new DefaultTreeNode(newVehicleTeam);

		companyNode.addChild(vehicleTeamNode);
		vehicleTeamNode.setParent(companyNode);

		// 刷新视图
		IViewPart mgrTreeView = ViewHelper.findView("mntapp.mgr.MgrTreeView");
		ViewHelper.refreshView(mgrTreeView);

		EditorHelper.openEditor(vehicleTeamNode);
		// The editor is found through an input wrapping the same node and marked dirty, so the new
		// team shows as unsaved.
		IEditorPart editorPart = EditorHelper.findEditor(new TreeNodeEditorInput(vehicleTeamNode));
		((ICommEditor)editorPart).setDirty(true);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

}
