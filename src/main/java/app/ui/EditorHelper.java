/*
 * Finds, opens, brings forward and closes workbench editors for tree nodes in the active window's
 * active page. openEditor and closeNodeEditor wrap a node in a TreeNodeEditorInput and look it up
 * with findEditor, so a node whose editor is already open is brought to the front instead of
 * opened again. Each method reads the active window anew on each call.
 */
package app.ui;

import com.welriren.mgr.editors.TreeNodeEditorInput;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Company;
import com.welriren.vo.User;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleTeam;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * 编辑器的查找，打开，关闭
 */
public class EditorHelper {

	/**
	 * 查找编辑器
	 */
	public static IEditorPart findEditor(TreeNodeEditorInput editorInput) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			IEditorPart[] editors = page.getEditors();
			for (int i = 0; i < editors.length; i++) {
				// An open editor matches when its input equals the new one, as decided by
				// TreeNodeEditorInput.equals.
				if (editorInput.equals(editors[i].getEditorInput()))
					return editors[i];
			}
			return null;
		} else {
			// With no active window there are no editors to search, so this also reads as not
			// found.
			return null;
		}
	}

	/**
	 * 关闭树节点编辑器
	 */
	public static void closeNodeEditor(TreeNode node) {
		closeEditor(findEditor(new TreeNodeEditorInput(node)));
	}

	/**
	 * 关闭编辑器
	 */
	public static void closeEditor(IEditorPart editor) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		window.getActivePage().closeEditor(editor, false);
	}

	/**
	 * 打开编辑器
	 */
	public static void openEditor(TreeNode node) {
		Object adaptedObject = node.getAdaptedObject();

		TreeNodeEditorInput editorInput = new TreeNodeEditorInput(node);
		IEditorPart editor = findEditor(editorInput);

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage activePage = window.getActivePage();

		if (editor == null) {
			try {
				if (adaptedObject != null) {
					// The class is compared exactly, so a subclass of these types matches no
					// branch and nothing opens.
					if (adaptedObject.getClass() == Company.class) {
						activePage.openEditor(editorInput, "mnt.editors.CompanyEditor");
					} else if (adaptedObject.getClass() == VehicleTeam.class) {
						activePage.openEditor(editorInput, "mnt.editors.VehicleTeamEditor");
					} else if (adaptedObject.getClass() == Vehicle.class) {
						activePage.openEditor(editorInput, "mnt.editors.VehicleEditor");
					} else if (adaptedObject.getClass() == User.class) {
						activePage.openEditor(editorInput, "mnt.editors.UserEditor");
					}
				} else if (node.getName().equals("系统配置")) {
					activePage.openEditor(editorInput, "mnt.editors.SysConfigEditor");
				}
			} catch (PartInitException e) {
				e.printStackTrace();
				MessageDialog.openWarning(null, "警告", "打开编辑器失败!");
			}
		} else {
			// Existing editor is reused and brought to the top.
			showEditor(editor);
		}
	}

	/**
	 * 显示编辑器
	 */
	public static void showEditor(IEditorPart editor) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		window.getActivePage().bringToTop(editor);
	}
}
