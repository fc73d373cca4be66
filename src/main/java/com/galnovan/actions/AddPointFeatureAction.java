/*
 * Mouse mode that creates a new point feature where the user single-clicks with the left button.
 * The click position is converted from screen pixels to map coordinates using the current map and
 * image extents. It is then wrapped in an EditFeatureWrapper marked ADD_FEATURE and published
 * through the map view's selection provider. Every other release falls back to the base listener.
 */
package com.galnovan.actions;

import com.galnovan.IMouseActionListener;
import com.galnovan.util.CoordConverter;
import com.galnovan.vo.Coord;
import com.galnovan.vo.EditFeatureWrapper;
import com.galnovan.vo.Feature;
import com.galnovan.vo.FeatureType;

import java.awt.event.MouseEvent;

import org.eclipse.jface.viewers.StructuredSelection;

public class AddPointFeatureAction extends AbstractMapAction {

	private AddPointListener listener = new AddPointListener();

	protected IMouseActionListener getMapActionListener() {
		return this.listener;
	}

	private class AddPointListener extends DefaultMapListener {
		/**
		 * Pixel positions are narrowed to short before conversion, so values outside -32768..32767
		 * wrap around.
		 */
		private Coord screenToCoord(int x, int y) {
			return CoordConverter.toCoord((short) x, (short) y, mapContext.getContext().getMapExtent(), mapContext
					.getContext().getImageExtent());
		}

		public void mouseUp(MouseEvent event) {
			if (isLeftMouseButton(event) && singleClick) {

				Coord coord = screenToCoord(event.getX(), event.getY());

				Feature featureVO = new Feature(-1L, "", (short) -1, 2210L, FeatureType.POINTFEATURE);
				featureVO.setMarkLoc(coord);
				EditFeatureWrapper editfeatureevent = new EditFeatureWrapper();
				editfeatureevent.action = EditFeatureWrapper.ADD_FEATURE;
				editfeatureevent.feature = featureVO;

				// Nothing is kept here; consumers of the selection get the wrapper as its only
				// element.
				selectionProvider.setSelection(new StructuredSelection(editfeatureevent));
			} else {
				super.mouseUp(event);
			}
		}
	}

}
