/*
 * Mouse mode that measures the length of a polyline the user clicks out on the map. Each left
 * press adds a vertex, stored in map coordinates and projected to the screen with the current
 * extents on every paint. The first press also registers a drawable that paints the path plus a
 * segment to the pointer. A right release adds the last vertex, removes the drawable and converts
 * all vertices back to screen pixels. It then asks Measure for the length, publishes it as the
 * string selection jgis.dist=<length> and clears the vertices.
 */
package com.galnovan.actions;

import com.galnovan.IDrawable;
import com.galnovan.IMouseActionListener;
import com.galnovan.JGISException;
import com.galnovan.Measure;
import com.galnovan.util.CoordConverter;
import com.galnovan.vo.Coord;
import com.galnovan.vo.ImageExtent;
import com.galnovan.vo.MapExtent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.jboss.logging.Logger;

public class MeasureDistAction extends AbstractMapAction {
	private static Logger measureLogger = Logger.getLogger(MeasureDistAction.class);

	private MeasureDistListener listener = new MeasureDistListener();

	private Measure measure = null;

	/**
	 * Measure comes from the map context, so super.init must run first.
	 */
	public void init(IWorkbenchWindow window) {
		super.init(window);

		this.measure = mapContext.getMeasure();
	}

	protected IMouseActionListener getMapActionListener() {
		return this.listener;
	}

	private class MeasureDistListener extends DefaultMapListener {

		/**
		 * True from the first left press until the right-button release that ends the line; only
		 * while it is true is the pointer tracked.
		 */
		private boolean drawing = false;

		private ArrayList coords = new ArrayList();

		private IDrawable drawable = null;

		private boolean drawableAdded = false;

		/**
		 * The latest pointer position in screen pixels, drawn as the open end of the line.
		 */
		private int currentX;

		private int currentY;

		private MapExtent mapExtent = null;

		private ImageExtent imageExtent = null;

		public MeasureDistListener() {
			super();
			this.drawable = new MeasureLineDrawable();
		}

		private class MeasureLineDrawable implements IDrawable {

			public boolean draw(Graphics2D g) {
				if (coords.size() == 0) {
					return false;
				}

				g.setColor(Color.red);

				// The arrays have one slot per vertex plus one for the pointer. For example, two
				// vertices give three points, which are drawn as two segments.
				int[] moveToXs = new int[coords.size() + 1];

				int[] moveToYs = new int[coords.size() + 1];

				int[] coord = null;

				MapExtent me = mapContext.getContext().getMapExtent();
				ImageExtent ie = mapContext.getContext().getImageExtent();

				for (int i = 0; i < coords.size(); i++) {

					coord = CoordConverter.mapToScreen(((Coord) coords.get(i)).getX(),
							((Coord) coords.get(i)).getY(), me, ie);

					moveToXs[i] = coord[0];
					moveToYs[i] = coord[1];

				}

				// The final slot takes the pointer position last recorded by mouseMove.
				moveToXs[moveToXs.length - 1] = currentX;
				moveToYs[moveToYs.length - 1] = currentY;

				g.drawPolyline(moveToXs, moveToYs, moveToYs.length);

				return false;
			}

		}

		private Coord screenToCoord(int x, int y) {
			return CoordConverter.toCoord((short) x, (short) y, mapContext.getContext().getMapExtent(), mapContext
					.getContext().getImageExtent());
		}

		/**
		 * Every left press adds a vertex, and drawableAdded ensures the drawable is registered
		 * with the view only once per line.
		 */
		public void mouseDown(MouseEvent event) {
			if (isLeftMouseButton(event)) {
				drawing = true;
				coords.add(screenToCoord(event.getX(), event.getY()));

				if (!drawableAdded) {
					viewDrawer.addDrawable(drawable);
					drawableAdded = true;
				}

			}
		}

		/**
		 * Only while a line is open does moving the pointer update the open end and repaint.
		 */
		public void mouseMove(MouseEvent event) {
			if (drawing) {
				currentX = event.getX();
				currentY = event.getY();
				viewDrawer.repaint();
			}
		}

		public void mouseUp(MouseEvent event) {
			// Ending a line needs both an open line and the right button; a right release with no
			// open line goes to the base handler, which leaves the mode.
			if (drawing && isRightMouseButton(event)) {
				if (drawableAdded) {
					viewDrawer.removeDrawable(drawable);
					viewDrawer.repaint();
					drawableAdded = false;
				}

				// The release point becomes the final vertex, so two left presses followed by the
				// right release give three vertices.
				coords.add(screenToCoord(event.getX(), event.getY()));

				drawing = false;

				// 测量距离
				short[] x, y;
				x = new short[coords.size()];
				y = new short[coords.size()];
				int[] coord = null;
				MapExtent mapExtent = mapContext.getContext().getMapExtent();
				ImageExtent imageExtent = mapContext.getContext().getImageExtent();

				// Vertices are converted back to screen pixels under the current extents and
				// narrowed to short, and measureLine receives these pixel arrays.
				for (int i = 0; i < coords.size(); i++) {
					coord = CoordConverter.mapToScreen(((Coord) coords.get(i)).getX(), ((Coord) coords.get(i)).getY(),
							mapExtent, imageExtent);
					x[i] = (short) coord[0];
					y[i] = (short) coord[1];
				}

				try {

					float len = measure.measureLine(x, y);

					String str = "jgis.dist=" + len;

					StructuredSelection selection = new StructuredSelection(new String[] { str });
					selectionProvider.setSelection(selection);

				} catch (JGISException e) {
					e.printStackTrace();
				}

				coords.clear();

			} else {
				super.mouseUp(event);
			}
		}

	}

}
