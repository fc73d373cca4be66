/*
 * Labels tree nodes in a JFace viewer: the text is the node's name, and the image is the activator
 * registry's entry for its image key, or none when the key is null.
 */
package com.welriren.mgr.views;

import com.welriren.MntPluginActivator;
import com.welriren.mgr.views.tree.TreeNode;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 树节点的显示: 节点名称, 以及节点图标注册键对应的图标
 */
public class TreeLabelProvider extends LabelProvider {

	public String getText(Object element) {
		return ((TreeNode) element).getName();
	}

	public Image getImage(Object element) {
		String key = ((TreeNode) element).getImageKey();
		return key == null ? null : MntPluginActivator.getDefault().getImageRegistry().get(key);
	}
}
