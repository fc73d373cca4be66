/*
 * Appends a new VehicleDriver to the Vehicle behind the selected tree node and shows it in that
 * vehicle's editor. run grows the vehicle's driver array by one, then reopens the editor on the
 * driver page and marks it dirty. Unlike the other add actions, it adds no tree node and refreshes
 * no view.
 */
package com.welriren.mgr.actions;

import app.ui.EditorHelper;
import com.welriren.mgr.editors.ICommEditor;
import com.welriren.mgr.editors.TreeNodeEditorInput;
import com.welriren.mgr.editors.VehicleDriverPage;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleDriver;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.forms.editor.FormEditor;

public class AddVehicleDriverAction implements IWorkbenchWindowActionDelegate {

	private ISelection selection = null;

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	public void run(IAction action) {
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		TreeNode vehicleNode = (TreeNode) structuredSelection
				.getFirstElement();
		Vehicle vehicle = (Vehicle) vehicleNode.getAdaptedObject();

		VehicleDriver newDriver = new VehicleDriver();
		newDriver.setVehicleNum(vehicle.getVehicleNum());
		newDriver.set("isNew", true);

		// 更新Tree Node的值
		VehicleDriver[] drivers = vehicle.getDrivers();
		// Arrays cannot grow, so a copy one slot longer replaces the old array. With 2 drivers,
		// indices 0 and 1 are copied and the new driver lands at index 2. A null array becomes a
		// one-element array instead.
		if (drivers != null) {
			VehicleDriver[] newDrivers = new VehicleDriver[drivers.length + 1];
			System.arraycopy(drivers, 0, newDrivers, 0, drivers.length);
			newDrivers[newDrivers.length - 1] = newDriver;
			vehicle.setDrivers(newDrivers);
		} else {
			VehicleDriver[] newDrivers = new VehicleDriver[] { newDriver };
			vehicle.setDrivers(newDrivers);
		}

		// The editor is closed and reopened so it is built again from the vehicle that now lists
		// the new driver.
		EditorHelper.closeNodeEditor(vehicleNode);
		EditorHelper.openEditor(vehicleNode);

		IEditorPart editorPart = EditorHelper
				.findEditor(new TreeNodeEditorInput(vehicleNode));
		((FormEditor) editorPart).setActivePage(VehicleDriverPage.pageId);
		((ICommEditor) editorPart).setDirty(true);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

}
