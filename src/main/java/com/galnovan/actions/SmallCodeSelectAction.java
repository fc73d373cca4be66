/*
 * Workbench-window action that opens an InfoDialog over the window's shell when run, unless one is
 * already open.
 */
package com.galnovan.actions;

import com.galnovan.views.InfoDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SmallCodeSelectAction implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window = null;

	public void dispose() {

	}

	/**
	 * init must run before run, because run takes its parent shell from the window stored here.
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		// The static open check stops repeated runs from stacking a second dialog.
		if(!InfoDialog.isOpen()){
			InfoDialog dlg = new InfoDialog(window.getShell());
			dlg.open();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

}
