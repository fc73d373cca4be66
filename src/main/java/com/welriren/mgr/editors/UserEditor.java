/*
 * Form editor for one User from the editor input, with a single UserPage whose controls write into
 * that user. Saving first requires the two password fields to match exactly. It then adds or
 * updates the user on a forked progress thread and clears the user's isNew attribute only after
 * the database call returns. For a new user it also refreshes the tree, closes this editor and
 * reopens one from its tree node. In every successful case it ends by clearing the dirty flag.
 */
package com.welriren.mgr.editors;

import app.ui.EditorHelper;
import app.ui.ViewHelper;
import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IUserMgr;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.User;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;

public class UserEditor extends FormEditor implements ICommEditor {

  private boolean dirty = false;
  User user = null;
  /**
   * Taken from the user's isNew attribute in init and read by SaveUserWorker; it selects add
   * versus update.
   */
  boolean isNew = false;
  private UserPage userPage = null;
  private TreeNode treeNode = null;

  public UserEditor() {
    super();
  }

  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    super.init(site, input);
    this.user = (User) input.getAdapter(User.class);
    this.treeNode = (TreeNode) input.getAdapter(TreeNode.class);
    // A missing attribute counts as an existing user.
    Boolean b = (Boolean) user.get("isNew");
    if (b != null && b.booleanValue()) {
      isNew = true;
    }
    setPartName("用户-" + user.getName());
  }

  protected void addPages() {
    try {
      userPage = new UserPage(this, UserPage.PAGE_ID, "用户信息");
      addPage(userPage);
    } catch (PartInitException e) {
      e.printStackTrace();
    }
  }

  public void doSave(IProgressMonitor monitor) {
    // userPage is set in addPages; a mismatch warns and leaves the editor dirty without touching
    // the database.
    if (!userPage.passwordCheck()) {
      MessageDialog.openWarning(null, "警告", "密码不一致!");
      return;
    }
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    try {
      window.run(true, false, new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          // Stays false when add or update throws, so the isNew attribute is cleared only after a
          // successful call.
          boolean saved = false;
          try {
            IUserMgr userMgr = FacadeLocator.getInstance().getUserMgr();
            if (isNew) {
              userMgr.addUser(user);
            } else {
              userMgr.updateUser(user);
            }
            saved = true;
          } catch (SQLException e) {
            e.printStackTrace();
            throw new InvocationTargetException(e);
          }
          if (saved) {
            user.set("isNew", false);
          }
        }
      });
    } catch (InvocationTargetException e) {
      e.printStackTrace();
      MessageDialog.openWarning(null, "警告", "保存失败!");
      return;
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // 新增用户保存后刷新树并重新打开编辑器
    if (isNew) {
      ViewHelper.refreshView(ViewHelper.findView("mntapp.mgr.MgrTreeView"));
      EditorHelper.closeEditor(this);
      EditorHelper.openEditor(treeNode);
      // Cleared after the reopen so any later save through this instance takes the update path.
      isNew = false;
    }

    setDirty(false);
  }

  public void doSaveAs() {
  }

  public boolean isSaveAsAllowed() {
    return false;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
    firePropertyChange(IEditorPart.PROP_DIRTY);
  }

  public boolean isDirty() {
    if (dirty) {
      return true;
    }
    return super.isDirty();
  }
}
