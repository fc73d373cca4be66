package com.welriren.mgr.editors;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Cursor;

final class VehicleTermPageClosure2 implements DisposeListener {
	final VehicleTermPage page;
	private final Cursor cursor;

	VehicleTermPageClosure2(VehicleTermPage page, Cursor cursor) {
		this.page = page;
		this.cursor = cursor;
	}

	public void widgetDisposed(DisposeEvent event) {
		if (cursor != null && !cursor.isDisposed()) {
			cursor.dispose();
		}
	}
}
