/*
 * Form editor for one Company taken from the editor input, along with the tree node it was opened
 * from. Saving runs the company update on a forked progress thread and shows a warning dialog on
 * SQL failure. On success it refreshes the manager tree view, then closes this editor and opens a
 * new one for the same node. Dirty state combines a local flag, set through setDirty, with the
 * form pages' own state.
 */
package com.welriren.mgr.editors;

import app.ui.EditorHelper;
import app.ui.ViewHelper;
import com.welriren.facades.FacadeLocator;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Company;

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

public class CompanyEditor extends FormEditor implements ICommEditor {

  /**
   * Package-visible so UpdateCompanyWorker can read the company being edited.
   */
  Company company = null;
  private TreeNode treeNode = null;

  private boolean dirty = false;

  public CompanyEditor() {
  }

  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    super.init(site, input);
    // The input must adapt to Company, since the company name becomes the editor's part name.
    this.company = (Company) input.getAdapter(Company.class);
    this.treeNode = (TreeNode) input.getAdapter(TreeNode.class);
    setPartName(company.getName());
  }

  protected void addPages() {
    try {
      addPage(new CompanyFormPage(this, CompanyFormPage.pageId, "公司信息"));
    } catch (PartInitException e) {
      e.printStackTrace();
    }
  }

  public void doSave(IProgressMonitor monitor) {
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    try {
      // Forked, so the database update runs off the UI thread, and not cancelable.
      window.run(true, false, new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          try {
            FacadeLocator.getInstance().getCompanyMgr().updateCompany(company);
          } catch (SQLException e) {
            e.printStackTrace();
            // Wrapping the SQLException is how a progress runnable reports failure; the outer
            // catch turns it into the warning and returns before the refresh.
            throw new InvocationTargetException(e);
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
    ViewHelper.refreshView(ViewHelper.findView("mntapp.mgr.MgrTreeView"));

    // The editor is replaced from its tree node rather than having its dirty flag cleared.
    EditorHelper.closeEditor(this);
    EditorHelper.openEditor(treeNode);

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
    // The local flag takes precedence; otherwise FormEditor reports the pages' dirty state.
    if (dirty) {
      return true;
    }
    return super.isDirty();
  }

}
