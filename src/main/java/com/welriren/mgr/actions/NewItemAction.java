/*
 * Adds a new child record under the tree node picked in a view, choosing its kind from the node. A
 * node named "用户管理" gets a User, a Company gets a VehicleTeam and a VehicleTeam gets a Vehicle.
 * Each new record is wrapped in a DefaultTreeNode and linked to its parent. The tree view is then
 * refreshed and the record's editor is opened and marked dirty. A Vehicle instead gets a
 * VehicleDriver added to its driver array, and its own editor is reopened on the driver page. run
 * reads the selection that selectionChanged last stored.
 */
package com.welriren.mgr.actions;

import app.ui.EditorHelper;
import app.ui.ViewHelper;
import com.welriren.mgr.editors.ICommEditor;
import com.welriren.mgr.editors.TreeNodeEditorInput;
import com.welriren.mgr.editors.VehicleDriverPage;
import com.welriren.mgr.views.tree.DefaultTreeNode;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Company;
import com.welriren.vo.User;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleDriver;
import com.welriren.vo.VehicleTeam;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.forms.editor.FormEditor;

public class NewItemAction implements IViewActionDelegate {

  /**
   * Written by selectionChanged; run uses only its first element.
   */
  private ISelection selection = null;

  public void init(IViewPart viewPart) {
  }

  public void run(IAction action) {

    TreeNode treeNode = (TreeNode) ((IStructuredSelection) selection).getFirstElement();
    // With nothing selected, the user is warned and nothing is added.
    if (treeNode == null) {
      MessageDialog.openWarning(null, "警告", "选择\"公司\"，\"车队\"，\"用户管理\"增加下级节点!");
      return;
    }

    // The name check comes before the type checks, so this node gets a User whatever object it
    // adapts.
    if (treeNode.getName().equals("用户管理")) {
      User user = new User();
      user.setName("某某");
      // Every record created here carries the "isNew" flag.
      user.set("isNew", true);
      TreeNode tUser = new DefaultTreeNode(user);
      treeNode.addChild(tUser);
      tUser.setParent(treeNode);
      // The tree view is refreshed so the added child shows before its editor opens.
      ViewHelper.refreshView(ViewHelper.findView("mntapp.mgr.MgrTreeView"));
      EditorHelper.openEditor(tUser);
      // The editor is found through an input built from the same node, then marked dirty so the
      // unsaved record can be saved.
      ICommEditor editor = (ICommEditor) EditorHelper.findEditor(new TreeNodeEditorInput(tUser));
      editor.setDirty(true);
      return;
    }

    Object o = treeNode.getAdaptedObject();
    Class objClass = o.getClass();
    if (objClass == Company.class) {
      VehicleTeam vt = new VehicleTeam();
      // The team number is the current time in milliseconds as text, so a clock value of 12345
      // gives "12345".
      vt.setVehicleTeamNum(String.valueOf(System.currentTimeMillis()));
      vt.setName("某车队");
      vt.set("isNew", true);
      Company company = (Company) treeNode.getAdaptedObject();
      // Ties the team to its parent company by company number.
      vt.setCompanyNum(company.getCompanyNum());
      TreeNode team = new DefaultTreeNode(vt);
      treeNode.addChild(team);
      team.setParent(treeNode);
      ViewHelper.refreshView(ViewHelper.findView("mntapp.mgr.MgrTreeView"));
      EditorHelper.openEditor(team);
      ICommEditor editor = (ICommEditor) EditorHelper.findEditor(new TreeNodeEditorInput(team));
      editor.setDirty(true);
      return;
    } else if (objClass == VehicleTeam.class) {
      Vehicle vehicle = new Vehicle();
      vehicle.setVehicleNum("某车号");
      vehicle.set("isNew", true);
      VehicleTeam vt = (VehicleTeam) treeNode.getAdaptedObject();
      // The vehicle copies both the number and the name of its parent team.
      vehicle.setVehicleTeamNum(vt.getVehicleTeamNum());
      vehicle.setVehicleTeamName(vt.getName());
      TreeNode tNode = new DefaultTreeNode(vehicle);
      treeNode.addChild(tNode);
      tNode.setParent(treeNode);
      ViewHelper.refreshView(ViewHelper.findView("mntapp.mgr.MgrTreeView"));
      EditorHelper.openEditor(tNode);
      ICommEditor editor = (ICommEditor) EditorHelper.findEditor(new TreeNodeEditorInput(tNode));
      editor.setDirty(true);
      return;
    } else if (objClass == Vehicle.class) {
      // A driver gets no tree node; it is stored in the vehicle's own driver array.
      Vehicle vehicle = (Vehicle) treeNode.getAdaptedObject();
      VehicleDriver driver = new VehicleDriver();
      driver.setVehicleNum(vehicle.getVehicleNum());
      driver.set("isNew", true);
      VehicleDriver[] drivers = vehicle.getDrivers();
      if (drivers != null) {
        // Grows the array by one: a vehicle with 2 drivers gets a 3-slot copy with the new driver
        // at index 2.
        VehicleDriver[] temp = new VehicleDriver[drivers.length + 1];
        System.arraycopy(drivers, 0, temp, 0, drivers.length);
        temp[temp.length - 1] = driver;
        vehicle.setDrivers(temp);
      } else {
        // With no array yet, a new one holds only this driver.
        vehicle.setDrivers(new VehicleDriver[]{driver});
      }
      // Closing before reopening means the editor is opened again on the vehicle that now holds
      // the new driver.
      EditorHelper.closeNodeEditor(treeNode);
      EditorHelper.openEditor(treeNode);
      IEditorPart editor = EditorHelper.findEditor(new TreeNodeEditorInput(treeNode));
      ((FormEditor) editor).setActivePage(VehicleDriverPage.pageId);
      ((ICommEditor) editor).setDirty(true);
      return;
    }
  }

  /**
   * The workbench calls this on each selection change.
   */
  public void selectionChanged(IAction action, ISelection selection) {
    this.selection = selection;
  }

}
