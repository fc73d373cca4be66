/*
 * A form editor with one settings page, titled "系统配置", whose dirty state other code can force.
 * addPages creates the page. Saving asks the page to store its settings and then clears the flag.
 * isDirty is true while the flag is set and otherwise defers to the form pages.
 */
package com.welriren.mgr.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

public class SysConfigEditor extends FormEditor implements ICommEditor {
  private boolean dirty = false;
  private MntConfigPage sysConfigPage = null;
  private IWorkbenchPage workbenchPage = null;

  public void init(IEditorSite site, IEditorInput input)
      throws PartInitException {
    super.init(site, input);
    setPartName("系统配置");
    workbenchPage = site.getPage();
  }

  protected void addPages() {
    try {
      sysConfigPage = new MntConfigPage(this, "SysConfig4MntPage",
          "系统配置");
      addPage(sysConfigPage);
    } catch (PartInitException e) {
      // If page creation fails, the stack trace is printed and the editor opens without the page.
      e.printStackTrace();
    }
  }

  public void doSave(IProgressMonitor monitor) {
    // Uses the page made in addPages; the flag is cleared only after the page has saved.
    sysConfigPage.saveSettings();
    setDirty(false);
  }

  public void doSaveAs() {
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
    // Firing PROP_DIRTY tells the workbench to re-query isDirty and update its save state.
    firePropertyChange(IEditorPart.PROP_DIRTY);
  }

  public boolean isDirty() {
    if (dirty) {
      return true;
    }
    return super.isDirty();
  }

  public boolean isSaveAsAllowed() {
    return false;
  }

  public void setFocus() {
    super.setFocus();
  }
}
