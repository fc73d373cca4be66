/*
 * Wraps a domain object as a tree node, keeping its children in an array and a link to its parent,
 * and takes its label from the wrapped object by reflection. It also answers workbench action
 * filters, so menu contributions can be shown only for nodes with a given name, wrapped class or
 * no children. Parent links are not set by the constructors or by addChild, so callers link each
 * child to its parent themselves.
 */
package com.welriren.mgr.views.tree;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.ui.IActionFilter;

/**
 * 
 * 树节点默认实现类
 * 
 */
public class DefaultTreeNode implements TreeNode, IActionFilter {

  protected TreeNode[] children = null;
  protected TreeNode parent = null;
  protected Object adaptedObject = null;
  protected boolean nodeChanged = false;

  public DefaultTreeNode() {
    super();
  }

  public DefaultTreeNode(Object adaptedObject) {
    this.adaptedObject = adaptedObject;
  }

  public DefaultTreeNode(Object adaptedObject, TreeNode[] children) {
    this.adaptedObject = adaptedObject;
    this.children = children;
  }

  public String getName() {
    // Calls the wrapped object's public getName() and, when there is none, its getDesc(); any
    // other reflection failure is printed and null is returned.
    Class adaptedClass = this.adaptedObject.getClass();
    try {
      Method getNameMethod = adaptedClass.getMethod("getName");
      return (String) getNameMethod.invoke(this.adaptedObject);
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      try {
        Method getNameMethod = adaptedClass.getMethod("getDesc");
        return (String) getNameMethod.invoke(this.adaptedObject);
      } catch (SecurityException e1) {
        e1.printStackTrace();
      } catch (NoSuchMethodException e1) {
        e1.printStackTrace();
      } catch (IllegalArgumentException e1) {
        e1.printStackTrace();
      } catch (IllegalAccessException e1) {
        e1.printStackTrace();
      } catch (InvocationTargetException e1) {
        e1.printStackTrace();
      }
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return null;
  }

  public Object[] getChildren() {
    return this.children;
  }

  public boolean hasChildren() {
    if (this.children == null) {
      return false;
    }
    return (this.children.length != 0);
  }

  public Object getAdaptedObject() {
    return this.adaptedObject;
  }

  public void setAdaptedObject(Object obj) {
    this.adaptedObject = obj;
  }

  public String getImageKey() {
    return null;
  }

  public boolean isNodeChanged() {
    return this.nodeChanged;
  }

  /**
   * Once set, the flag stays true, because no method here clears it.
   */
  public void setNodeChanged() {
    this.nodeChanged = true;
  }

  public TreeNode getParent() {
    return this.parent;
  }

  public void setParent(TreeNode parent) {
    this.parent = parent;
  }

  public void addChild(TreeNode child) {
    if (this.children != null) {
      TreeNode[] children = this.children;
      // Grows the array by one and appends, so adding c to [a, b] gives [a, b, c]; a null array
      // becomes a one-element array.
      this.children = new TreeNode[this.children.length + 1];
      System.arraycopy(children, 0, this.children, 0, children.length);
      this.children[children.length] = child;
    } else {
      this.children = new TreeNode[1];
      this.children[0] = child;
    }
  }

  public void deleteChild(TreeNode child) {
    // Children are matched by identity, and only the first match is removed.
    int i = 0;
    for (i = 0; i < this.children.length; i++) {
      if (this.children[i] == child) {
        break;
      }
    }
    TreeNode[] children = this.children;
    // Copies the elements before and after the match into an array one shorter; for example,
    // removing b from [a, b, c] copies a, then copies c into index 1.
    this.children = new TreeNode[this.children.length - 1];
    System.arraycopy(children, 0, this.children, 0, i);
    System.arraycopy(children, i + 1, this.children, i, children.length - i - 1);
  }

  @Override
  public boolean testAttribute(Object target, String name, String value) {
    if (target != this) {
      return false;
    }

    if (name != null && name.equals("name") && value != null && value.equals(getName())) {
      return true;
    }

    if (this.adaptedObject != null
        && name != null
        && name.equals("adaptedObjectClass")
        && value != null
        && value.equals(this.adaptedObject.getClass().getName())) {
      return true;
    }

    // The children attribute ignores the value and matches any node with no children, whether the
    // array is null or empty.
    if (name != null && name.equals("children") && (this.children == null || this.children.length == 0)) {
      return true;
    }

    return false;
  }

}
