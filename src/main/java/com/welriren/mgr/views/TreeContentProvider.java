/*
 * Feeds a JFace tree viewer by casting each element to TreeNode and asking it for children; the
 * input node itself is hidden, so its children form the top-level rows.
 */
package com.welriren.mgr.views;

import com.welriren.mgr.views.tree.TreeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeContentProvider implements ITreeContentProvider {

  public Object[] getChildren(Object parentElement) {
    // Any element that is not a TreeNode fails here with a ClassCastException.
    TreeNode node = (TreeNode) parentElement;
    return node.getChildren();
  }

  public Object getParent(Object element) {
    // With null parents, the viewer cannot walk upward from an element.
    return null;
  }

  public boolean hasChildren(Object element) {
    TreeNode node = (TreeNode) element;
    return node.hasChildren();
  }

  public Object[] getElements(Object inputElement) {
    // A null input, such as a cleared viewer, shows no rows.
    if (inputElement == null) {
      return new Object[0];
    }
    TreeNode root = (TreeNode) inputElement;
    return root.getChildren();
  }

  public void dispose() {
  }

  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
  }
}
