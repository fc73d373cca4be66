/*
 * Selects every element of the view's viewer input, which it casts to an Object[] array, and
 * scrolls the viewer to the selection.
 */
package com.welriren.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class SelectAllItemsAction implements IViewActionDelegate {
	private IViewPart viewPart=null;
	private Viewer viewer=null;

	public void init(IViewPart view) {
		viewPart=view;
		viewer=(Viewer)viewPart.getAdapter(Viewer.class);
	}

	public void run(IAction action) {
		Object input=viewer.getInput();
		// With no input there is nothing to select; a non-array input would fail the cast below.
		if(input==null) return;
		StructuredSelection sel=new StructuredSelection((Object[])input);
		viewer.setSelection(sel, true);
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
