/*
 * Starts the history cleanup from the clear button by running a HistoryCleanupRunnable through the
 * editor's workbench window.
 */
package com.welriren.mgr.editors;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Clear up the historical data kept in the database.
 * 
 */
final class ClearHistoryListener implements SelectionListener {
	ClearHistoryListener(MntConfigPage page) {
		this.page = page;
	}

	final MntConfigPage page;

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		IWorkbenchWindow window = page.editor.getEditorSite()
				.getWorkbenchWindow();

		try {
			// Forked (true) off the UI thread and not cancelable (false); a database failure
			// inside the runnable arrives wrapped in InvocationTargetException and is reported
			// below.
			window.run(true, false, new HistoryCleanupRunnable(this));

		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
			MessageDialog.openWarning(null, "警告", "清除数据失败!");
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

}
