/*
 * Mouse mode that drags an existing feature to a new place. A left single-click press looks up the
 * feature under the pointer and keeps it in dragFeature if its type value is 0; otherwise it shows
 * a warning. While the pointer is dragged, each event sets the feature's mark location and
 * publishes a MOVE_FEATURE wrapper. The left release publishes a final UPDATE_FEATURE_LOC wrapper
 * and drops the reference. Each wrapper refers to the same feature object, which is changed in
 * place.
 */
package com.galnovan.actions;

import com.galnovan.IMouseActionListener;
import com.galnovan.JGISException;
import com.galnovan.Search;
import com.galnovan.util.CoordConverter;
import com.galnovan.vo.Coord;
import com.galnovan.vo.EditFeatureWrapper;
import com.galnovan.vo.Feature;

import java.awt.event.MouseEvent;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

public class MovePointFeatureAction extends AbstractMapAction {

	private MovePointListener listener = new MovePointListener();

	private Search search = null;

	public void init(IWorkbenchWindow window) {
		super.init(window);
		this.search = mapContext.getSearch();
	}

	protected IMouseActionListener getMapActionListener() {
		return this.listener;
	}

	private class MovePointListener extends DefaultMapListener {

		private Feature dragFeature = null;

		private Coord screenToCoord(int x, int y) {
			return CoordConverter.toCoord((short) x, (short) y, mapContext.getContext().getMapExtent(), mapContext
					.getContext().getImageExtent());
		}

		public void mouseDown(MouseEvent event) {
			// super.mouseDown must run first so that singleClick reflects this press before it is
			// tested.
			super.mouseDown(event);

			if (isLeftMouseButton(event) && singleClick) {
				try {
					dragFeature = search.searchByCoord((short) event.getX(), (short) event.getY());
					// A miss or a type value other than 0 clears dragFeature, so later drag events
					// and the release do nothing.
					if (dragFeature == null || dragFeature.getFeatureType().getValue() != 0) {
						dragFeature = null;
						workbenchWindow.getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								MessageDialog.openWarning(workbenchWindow.getShell(), "警告", "请选择要移动的点地物!");
							}
						});
					}
				} catch (JGISException e) {
					// A search failure is only printed, and dragFeature stays as it was before the
					// call.
					e.printStackTrace();
				}
			}
		}

		/**
		 * Each drag event publishes a new wrapper carrying the feature at the pointer's current
		 * map position.
		 */
		public void mouseDragged(MouseEvent event) {
			updateDraggedFeature(event);
		}

		private void updateDraggedFeature(MouseEvent event) {
			if (dragFeature != null) {
				Coord coord = screenToCoord(event.getX(), event.getY());

				dragFeature.setMarkLoc(coord);

				EditFeatureWrapper editfeatureevent = new EditFeatureWrapper();
				editfeatureevent.action = EditFeatureWrapper.MOVE_FEATURE;
				editfeatureevent.feature = dragFeature;

				selectionProvider.setSelection(new StructuredSelection(editfeatureevent));
			}
		}

		/**
		 * A left single-click release publishes UPDATE_FEATURE_LOC at the release point and clears
		 * dragFeature, ending the drag. Any other release, including a right one, goes to the base
		 * handler.
		 */
		public void mouseUp(MouseEvent event) {
			if (isLeftMouseButton(event) && singleClick) {
				if (dragFeature != null) {
					Coord coord = screenToCoord(event.getX(), event.getY());

					dragFeature.setMarkLoc(coord);
					EditFeatureWrapper editfeatureevent = new EditFeatureWrapper();
					editfeatureevent.action = EditFeatureWrapper.UPDATE_FEATURE_LOC;
					editfeatureevent.feature = dragFeature;

					selectionProvider.setSelection(new StructuredSelection(editfeatureevent));
					dragFeature = null;
				}
			} else {
				super.mouseUp(event);
			}
		}
	}
}
