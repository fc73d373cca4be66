/*
 * Shows a sub-tree of the management data that follows the selection made in other workbench
 * parts, using the same content, label and double-click handling as the main tree. It listens on
 * the page from creation until disposal and replaces its input according to the first selected
 * tree node.
 */
package com.welriren.mgr.views;

import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Company;
import com.welriren.vo.VehicleTeam;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class OutlineView extends ViewPart implements ISelectionListener {

  private TreeViewer treeViewer = null;

  public static final String VIEW_ID = "mntapp.mgr.OutlineView";

  @Override
  public void setFocus() {
    treeViewer.getControl().setFocus();
  }

  @Override
  public void createPartControl(Composite parent) {
    treeViewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
    treeViewer.setContentProvider(new TreeContentProvider());
    treeViewer.setLabelProvider(new TreeLabelProvider());
    treeViewer.addDoubleClickListener(new TreeDoubleClickListener());

    getViewSite().getPage().addSelectionListener(this);
  }

  @Override
  public void dispose() {
    getViewSite().getPage().removeSelectionListener(this);
    super.dispose();
  }

  @Override
  public Object getAdapter(Class adapter) {
    if (adapter == Viewer.class) {
      return treeViewer;
    }
    return super.getAdapter(adapter);
  }

  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    if (treeViewer == null) {
      return;
    }

    if (!(selection instanceof IStructuredSelection)) {
      return;
    }

    Object obj = ((IStructuredSelection) selection).getFirstElement();
    if (!(obj instanceof TreeNode)) {
      return;
    }

    TreeNode treeNode = (TreeNode) obj;

    if (treeNode == null) {
      return;
    }

    Object node = treeNode.getAdaptedObject();
    // Selections made inside this view are ignored, so browsing the outline does not replace its
    // own input.
    if (this != part) {
      // A node that is neither a company nor a vehicle team clears the outline, except the users
      // group node, which shows its users; for example, selecting a vehicle node sets the input to
      // null.
      if (node == null || !(node instanceof Company) && !(node instanceof VehicleTeam)) {
        if (treeNode.getName().equals("用户管理")) {
          treeViewer.setInput(treeNode);
        } else {
          treeViewer.setInput(null);
        }
        return;
      } else {
        // A company or team without children keeps the previous input instead of showing an empty
        // tree.
        if (!treeNode.hasChildren()) {
          return;
        }
      }

      treeViewer.setInput(treeNode);
    }

  }

}
