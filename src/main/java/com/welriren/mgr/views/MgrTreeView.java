/*
 * Shows the whole management tree in a single-selection tree viewer, fed from the RootNode
 * singleton through the shared content and label providers, and opens an editor on double click.
 * The viewer is published as the site's selection provider, so other views such as the outline can
 * follow its selection. Its context menu is registered with the site so that contributions can
 * fill it. On creation the last root child is opened in an editor, and if the tree data cannot be
 * loaded a warning dialog is shown instead.
 */
package com.welriren.mgr.views;

import app.ui.EditorHelper;
import com.welriren.MntException;
import com.welriren.mgr.views.tree.RootNode;
import com.welriren.mgr.views.tree.TreeNode;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.part.ViewPart;

public class MgrTreeView extends ViewPart {

  private TreeViewer treeViewer = null;

  public static final String VIEW_ID = "mntapp.mgr.MgrTreeView";

  @Override
  public void setFocus() {

  }

  @Override
  public void createPartControl(Composite parent) {

    treeViewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
    treeViewer.setContentProvider(new TreeContentProvider());
    treeViewer.setLabelProvider(new TreeLabelProvider());
    treeViewer.addDoubleClickListener(new TreeDoubleClickListener());

    // This must run before createContextMenu, which registers the menu against the site's
    // selection provider.
    getSite().setSelectionProvider(treeViewer);
    createContextMenu();

    try {
      treeViewer.setInput(RootNode.getInstance());
      // With RootNode's fixed order of company, users and configuration children, the last element
      // is the configuration node.
      Object[] objs = RootNode.getInstance().getChildren();
      EditorHelper.openEditor((TreeNode) objs[objs.length - 1]);
    } catch (MntException ex) {
      ex.printStackTrace();
      MessageDialog.openWarning(null, "警告", "读取管理数据失败!");
    }
  }

  @Override
  public Object getAdapter(Class adapter) {
    if (adapter == Viewer.class) {
      return treeViewer;
    }
    return super.getAdapter(adapter);
  }

  private void createContextMenu() {
    MenuManager menuMgr = new MenuManager();

    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager menuMgr) {
        fillContextMenu(menuMgr);
      }
    });

    Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
    treeViewer.getControl().setMenu(menu);

    getSite().registerContextMenu(menuMgr, getSite().getSelectionProvider());
  }

  private void fillContextMenu(IMenuManager manager) {
    manager.add(new Separator("additions"));
    manager.add(new Separator("additionsend"));
  }

}
