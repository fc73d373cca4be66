/*
 * Runnable that shows a StringBuffer's text in the outer canvas's status line.
 */
package com.galnovan.views;

final class JGISMainCanvasEmbededAWTCanvasClosure4 implements Runnable {
	final JGISMainCanvas.EmbededAWTCanvas canvas;
	/**
	 * Read only when run, so appends made before then are shown.
	 */
	private final StringBuffer message;
	
	JGISMainCanvasEmbededAWTCanvasClosure4(JGISMainCanvas.EmbededAWTCanvas embededAWTCanvas, StringBuffer buffer) {
		canvas = embededAWTCanvas;
		message = buffer;
	}

	public void run() {
		canvas.outer.statusLine.setMessage(message.toString());
	}
}
