/*
 * Represents a grouping node with no database entity behind it: its name and image key are stored
 * on the node instead of being read from a wrapped object, whose reference starts null. Adding and
 * removing children work the same way as in DefaultTreeNode, growing or shrinking the array by
 * one.
 */
package com.welriren.mgr.views.tree;

/**
 * 
 * 非真实数据库实体的树节点
 * 
 */
public class VirtualTreeNode extends DefaultTreeNode {

  private String name = null;
  private String imageKey = null;

  public VirtualTreeNode(String name, String imageKey, TreeNode[] children) {
    this.name = name;
    this.imageKey = imageKey;
    this.children = children;
  }

  public String getImageKey() {
    return this.imageKey;
  }

  /**
   * Returning the stored name also lets the inherited name action filter match virtual nodes.
   */
  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void addChild(TreeNode child) {
    if (this.children != null) {
      TreeNode[] children = this.children;
      this.children = new TreeNode[this.children.length + 1];
      System.arraycopy(children, 0, this.children, 0, children.length);
      this.children[children.length] = child;
    } else {
      this.children = new TreeNode[1];
      this.children[0] = child;
    }
  }

  public void deleteChild(TreeNode child) {
    int i = 0;
    for (i = 0; i < this.children.length; i++) {
      if (this.children[i] == child) {
        break;
      }
    }
    TreeNode[] children = this.children;
    this.children = new TreeNode[this.children.length - 1];
    System.arraycopy(children, 0, this.children, 0, i);
    System.arraycopy(children, i + 1, this.children, i, children.length - i - 1);
  }

}
