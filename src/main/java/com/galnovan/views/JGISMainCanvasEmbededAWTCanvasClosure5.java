/*
 * Runnable that acts only when the outer canvas's client area differs in width or height from the
 * size held by _access$4. It passes the new area to _access$24, renders fresh map bytes at that
 * size through _access$25, rebuilds the off-screen BufferedImage and the double-buffered drawing
 * graphics, then repaints.
 */
package com.galnovan.views;

import com.webgis.MapException;
import com.webgis.vo.ImageExtent;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.Rectangle;

final class JGISMainCanvasEmbededAWTCanvasClosure5 implements Runnable {
	final JGISMainCanvas.EmbededAWTCanvas canvas;
	
	JGISMainCanvasEmbededAWTCanvasClosure5(JGISMainCanvas.EmbededAWTCanvas embededAWTCanvas) {
		canvas = embededAWTCanvas;
	}

	public void run() {
		Rectangle clientArea = canvas.outer.getClientArea();
		
		// rebuild the map image and the drawing buffers when the size changed
		if (clientArea.width != JGISMainCanvas._access$4(canvas.outer).width
				|| clientArea.height != JGISMainCanvas._access$4(canvas.outer).height) {
			JGISMainCanvas._access$24(canvas.outer, clientArea);
			
			ImageExtent imgExt = new ImageExtent(
					(short) JGISMainCanvas._access$4(canvas.outer).width, 
					(short) JGISMainCanvas._access$4(canvas.outer).height
					);
			
			JGISMainCanvas._access$22(canvas.outer).setImageExtent(imgExt);
			// If rendering throws MapException, the trace is printed and setImgBytes is skipped,
			// but the buffers below are still rebuilt.
			try {
				byte[] imgBytes = JGISMainCanvas._access$25(canvas.outer).repaint();
				JGISMainCanvas._access$10(canvas.outer).setImgBytes(imgBytes);
			} catch (MapException e) {
				e.printStackTrace();
			}
			
			JGISMainCanvas._access$26(canvas.outer, new BufferedImage(
					JGISMainCanvas._access$4(canvas.outer).width, 
					JGISMainCanvas._access$4(canvas.outer).height,
					BufferedImage.TYPE_3BYTE_BGR
					));
			
			// The graphics from _access$27 is disposed, if present, before new graphics are taken
			// from the new image.
			if (JGISMainCanvas._access$27(canvas.outer) != null)
				JGISMainCanvas._access$27(canvas.outer).dispose();
			
			JGISMainCanvas._access$28(canvas.outer, (Graphics2D) JGISMainCanvas._access$1(canvas.outer).getGraphics());
            
			// Two buffers give double buffering. The strategy exists only after creation, so it is
			// fetched next and its draw graphics taken from it.
			JGISMainCanvas._access$29(canvas.outer).createBufferStrategy(2);
			canvas.outer.bufferStrategy = JGISMainCanvas._access$29(canvas.outer).getBufferStrategy();
			JGISMainCanvas._access$30(canvas.outer, (Graphics2D) canvas.outer.bufferStrategy.getDrawGraphics());
			canvas.outer.repaintCanvas();
		} 			
	}

}
