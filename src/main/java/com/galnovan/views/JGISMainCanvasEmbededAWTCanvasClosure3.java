/*
 * Runnable that switches the outer canvas to the arrow cursor when run.
 */
package com.galnovan.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

final class JGISMainCanvasEmbededAWTCanvasClosure3 implements Runnable {
	JGISMainCanvasEmbededAWTCanvasClosure3(JGISMainCanvas.EmbededAWTCanvas embededAWTCanvas) {
		canvas = embededAWTCanvas;
	}

	public void run() {
		// A system cursor belongs to SWT, so it is not disposed here.
		final Cursor cursor = JGISMainCanvas._access$8(canvas.outer).getSystemCursor(SWT.CURSOR_ARROW);
		canvas.outer.setCursor(cursor);
	}

	final JGISMainCanvas.EmbededAWTCanvas canvas;
}
