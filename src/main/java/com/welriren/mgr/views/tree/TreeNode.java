package com.welriren.mgr.views.tree;

/**
 * Node contract shared by the tree views. In DefaultTreeNode getChildren returns null for a leaf,
 * which hasChildren treats as empty, and addChild and deleteChild leave parent links to the
 * caller.
 */
public interface TreeNode {

  /**
   * 
   * @return             树节点对外显示的名称
   */
  public String getName();

  /**
   * 
   * @return             树节点是否有子节点
   */
  public boolean hasChildren();

  /**
   * 
   * @return             树节点图标的注册键
   */
  public String getImageKey();

  /**
   * 
   * @return                 树节点的子节点
   */
  public Object[] getChildren();

  /**
   * 
   * @return                  树节点所适配的对象
   */
  public Object getAdaptedObject();

  /**
   * 
   * @return                    树节点是否发生改变
   */
  public boolean isNodeChanged();

  /**
   * 
   * 将树节点标记为已改变
   */
  public void setNodeChanged();

  /**
   * 
   * @return                     获取定义的树节点的父节点
   */
  public TreeNode getParent();

  /**
   * 
   * @param node                设置当前节点的父节点
   */
  public void setParent(TreeNode node);

  /**
   * 
   * @param node                树节点增加一个子节点
   */
  public void addChild(TreeNode node);

  /**
   * 
   * @param node                树节点删除一个子节点
   */
  public void deleteChild(TreeNode node);

}
