package com.welriren.mgr.editors;

import com.welriren.MntPluginActivator;
import com.welriren.mgr.views.tree.TreeNode;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * 编辑器输入基本实现.
 */
public class TreeNodeEditorInput implements IEditorInput {

	protected TreeNode treeNode = null;

	/**
	 * constructor.
	 * 
	 * @param treeNode
	 */
	public TreeNodeEditorInput(TreeNode treeNode) {
		this.treeNode = treeNode;
	}

	/**
	 * Returns whether this editor input exists; always false.
	 * @return java.lang.boolean
	 */
	public boolean exists() {
		return false;
	}

	/**
	 * Returns the image descriptor for this input, looked up in the plugin's
	 * image registry by the tree node's image key.
	 * 
	 * @return the image descriptor, or null if no image is associated with the object
	 */
	public ImageDescriptor getImageDescriptor() {
		return MntPluginActivator.getDefault().getImageRegistry().getDescriptor(
				treeNode.getImageKey());
	}

	/**
	 * Returns the name of this editor input for display purposes.
	 * @return java.lang.String
	 */
	public String getName() {
		return treeNode.getName();
	}

	/**
	 * Returns an object which is an instance of the given class associated with
	 * this object. Returns null if no such object can be found.
	 */
	public Object getAdapter(@SuppressWarnings("rawtypes") java.lang.Class c) {
		// The adapted object is returned only when the requested class is its exact runtime class,
		// not a supertype or interface of it. A request for the node's own class or any supertype
		// of it returns the node. Anything else yields null.
		if( treeNode.getAdaptedObject() != null && 
				c == treeNode.getAdaptedObject().getClass() ){
			return this.treeNode.getAdaptedObject();
		}else if( c == treeNode.getClass() ){
			return treeNode;
		}else if( c.isAssignableFrom(treeNode.getClass()) ){
			return treeNode;
		}
		return null;
	}

	/**
	 * Returns the IPersistableElement that can be used to store and recreate this 
	 * editor input across workbench sessions, or null if this editor input cannot be persisted.
	 * @return org.eclipse.ui.IPersistableElement
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	/**
	 * Returns the name of this editor input for tooltip purposes.
	 * @return java.lang.String
	 */
	public String getToolTipText() {
		return treeNode.getName();
	}
	
	public boolean equals(Object obj) {
		if( obj == null ) 
			return false;
		// The classes must match exactly, so an instance of a subclass is never equal to a
		// base-class input.
		if( obj.getClass() != this.getClass() )
			return false;
		if( obj == this ) 
			return true;
		
		TreeNodeEditorInput another = (TreeNodeEditorInput)obj;
		// Nodes with adapted objects compare by identity of those objects, and nodes without them
		// compare by name. A mixed pair falls to Object.equals, which is false here because
		// identity was already ruled out.
		if( this.treeNode.getAdaptedObject() == null && 
				another.treeNode.getAdaptedObject() == null ){
			return this.treeNode.getName().equals( another.treeNode.getName() );
		}else if( this.treeNode.getAdaptedObject() != null && 
				another.treeNode.getAdaptedObject() != null ){
			if( this.treeNode.getAdaptedObject() == another.treeNode.getAdaptedObject() ){
				return true;
			}else{
				return false;
			}
		}
		return super.equals(obj);
	}

	public int hashCode() {
		// This mirrors equals, using an identity hash for an adapted object and a name hash
		// otherwise.
		return treeNode.getAdaptedObject() == null ? treeNode.getName().hashCode()
				: System.identityHashCode(treeNode.getAdaptedObject());
	}
}
