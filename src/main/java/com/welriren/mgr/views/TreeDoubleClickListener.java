/*
 * Opens an editor for the first selected element whenever a tree is double-clicked; both tree
 * views register it, and that element is cast to TreeNode.
 */
package com.welriren.mgr.views;

import app.ui.EditorHelper;
import com.welriren.mgr.views.tree.TreeNode;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class TreeDoubleClickListener implements IDoubleClickListener {

  public void doubleClick(DoubleClickEvent event) {
    ISelection selection = event.getSelection();
    if (!(selection instanceof IStructuredSelection)) {
      return;
    }

    IStructuredSelection ss = (IStructuredSelection) selection;
    TreeNode treeNode = (TreeNode) ss.getFirstElement();
    EditorHelper.openEditor(treeNode);

  }

}
