/*
 * Disposes the given SWT cursor when the widget it is registered on is disposed; a null or already
 * disposed cursor is skipped.
 */
package com.welriren.mgr.editors;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Cursor;

final class CursorDisposer implements DisposeListener {
	private final Cursor cursor;

	CursorDisposer(Cursor cursor) {
		this.cursor = cursor;
	}

	public void widgetDisposed(DisposeEvent event) {
		if (cursor != null && !cursor.isDisposed()) {
			cursor.dispose();
		}
	}
}
