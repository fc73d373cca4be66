/*
 * Deletes the vehicle team, vehicle or user at the first node of the current tree selection,
 * picking the branch by the exact class of the node's adapted object. An item whose "isNew" entry
 * is true is only dropped from the tree. Any other item is first deleted through the matching
 * facade manager, and the tree changes only if that call does not throw SQLException. Removal
 * closes the node's editor, detaches the node from its parent and refreshes the manager tree view.
 */
package com.welriren.mgr.actions;

import app.ui.EditorHelper;
import app.ui.ViewHelper;
import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IUserMgr;
import com.welriren.facades.IVehicleMgr;
import com.welriren.facades.IVehicleTeamMgr;
import com.welriren.mgr.editors.TreeNodeEditorInput;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.User;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleTeam;

import java.sql.SQLException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class DeleteItemAction implements IViewActionDelegate {

	/**
	 * Last selection passed to selectionChanged; run treats it as a structured selection and uses
	 * only its first element, which must be a TreeNode.
	 */
	private ISelection selection = null;
	
	public void init(IViewPart view) {

	}

	public void run(IAction action) {
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		TreeNode node = (TreeNode) structuredSelection.getFirstElement();
		
		Object adaptedObject = node.getAdaptedObject();
		TreeNode parent = node.getParent(); 
		// 如果是车队
		if (adaptedObject != null && adaptedObject.getClass() == VehicleTeam.class) {
			VehicleTeam team = (VehicleTeam)adaptedObject;
			boolean notPersisted = false;
			boolean persisted = false;
			
			// A missing or false "isNew" entry means the team is treated as stored and must be
			// removed from the database first.
			Boolean value = (Boolean)team.get("isNew");
			if (value != null && value == true)
				notPersisted = true;
			
			// 是否从数据库删除车队信息
			if (!notPersisted) {
				IVehicleTeamMgr teamMgr = FacadeLocator.getInstance().getVehicleTeamMgr();
				try {
					// Teams are deleted by number; on SQLException persisted stays false, so the
					// node and its editor stay in place.
					teamMgr.deleteVehicleTeam(team.getVehicleTeamNum());
					persisted = true;
				} catch (SQLException e) {
					e.printStackTrace();
					MessageDialog.openWarning(null, "警告", "删除车队失败!");
				}
			}


			// 删除
			if (notPersisted || persisted) {
				// The editor is found by an input wrapping this same node, and the node is then
				// detached and the view refreshed to show the removal.
				IEditorPart editorPart = EditorHelper.findEditor(new TreeNodeEditorInput(node));
				EditorHelper.closeEditor(editorPart);
				parent.deleteChild(node);
				IViewPart mgrTreeView = ViewHelper.findView("mntapp.mgr.MgrTreeView");
				ViewHelper.refreshView(mgrTreeView);
			}
		}
		// 如果是车辆
		else if (adaptedObject != null && adaptedObject.getClass() == Vehicle.class) {
			Vehicle vehicle = (Vehicle)adaptedObject;
			boolean notPersisted = false;
			boolean persisted = false;
			
			Boolean value = (Boolean)vehicle.get("isNew");
			if (value != null && value == true)
				notPersisted = true;
			
			// 是否从数据库删除车辆信息
			if (!notPersisted) {
				IVehicleMgr vehicleMgr = FacadeLocator.getInstance().getVehicleMgr();
				try {
					vehicleMgr.deleteVehicle(vehicle);
					persisted = true;
				} catch (SQLException e) {
					e.printStackTrace();
					MessageDialog.openWarning(null, "警告", "删除车辆失败!");
				}
			}


			// 删除
			if (notPersisted || persisted) {
				IEditorPart editorPart = EditorHelper.findEditor(new TreeNodeEditorInput(node));
				EditorHelper.closeEditor(editorPart);
				parent.deleteChild(node);
				IViewPart mgrTreeView = ViewHelper.findView("mntapp.mgr.MgrTreeView");
				ViewHelper.refreshView(mgrTreeView);
			}
		}
		// 如果是用户
		else if (adaptedObject != null && adaptedObject.getClass() == User.class) {
			boolean persisted = false;
			boolean notPersisted = false;
			User user = (User)adaptedObject;
				
			// 如果删除的是管理员，则必须要保证至少有一个管理员
			boolean isAdmin = false;
			// Counts every sibling under the parent, this user included, whose admin status is "Y"
			// in any case; with two such siblings the count is 2 and deletion proceeds, with only
			// this user it is 1 and nothing is deleted.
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
				
			Boolean isNew = (Boolean)user.get("isNew");
			if (isNew != null && isNew) {
				notPersisted = true;
			}
			
			// 是否从数据库删除用户信息
			if (!notPersisted) {
				IUserMgr userMgr = FacadeLocator.getInstance().getUserMgr();
				try {
					userMgr.deleteUser(user);
					persisted = true;
				} catch (SQLException e) {
					e.printStackTrace();
					MessageDialog.openWarning(null, "警告", "删除用户失败!");
				}
			}
				
			if (notPersisted || persisted) {
				IEditorPart editorPart = EditorHelper.findEditor(new TreeNodeEditorInput(node));
				EditorHelper.closeEditor(editorPart);
				parent.deleteChild(node);
				IViewPart mgrTreeView = ViewHelper.findView("mntapp.mgr.MgrTreeView");
				ViewHelper.refreshView(mgrTreeView);
			}
				
		} else {
			// Any other adapted object, or none, changes nothing.
			MessageDialog.openWarning(null, "警告", "选择\"车队\"，\"车辆\"，\"用户\"予以删除!");
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}
	
}
