/*
 * Mouse mode that deletes an existing feature picked by a left single click. init adds the map
 * context's Search, so super.init must run first to set mapContext. On release, the feature under
 * the pointer is looked up by screen position. A hit whose type value is 0 is published as a
 * DELETE_FEATURE wrapper through the selection provider. A miss, another type or a search failure
 * shows a warning dialog instead.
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

public class DeletePointFeatureAction extends AbstractMapAction {
	private DeletePointListener listener = new DeletePointListener();

	private Search search = null;

	public void init(IWorkbenchWindow window) {
		super.init(window);

		search = mapContext.getSearch();
	}

	protected IMouseActionListener getMapActionListener() {
		return this.listener;
	}

	private class DeletePointListener extends DefaultMapListener {

		public DeletePointListener() {
			super();
		}

		private Coord screenToCoord(int x, int y) {
			return CoordConverter.toCoord((short) x, (short) y, mapContext.getContext().getMapExtent(), mapContext
					.getContext().getImageExtent());
		}

		public void mouseUp(MouseEvent event) {
			if (isLeftMouseButton(event) && singleClick) {
				try {
					// The search takes screen pixels rather than map coordinates, and the
					// positions are narrowed to short.
					Feature feature = search.searchByCoord((short) event.getX(), (short) event.getY());
					if (feature != null && feature.getFeatureType().getValue() == 0) {
						EditFeatureWrapper editfeatureevent = new EditFeatureWrapper();
						editfeatureevent.action = EditFeatureWrapper.DELETE_FEATURE;
						editfeatureevent.feature = feature;
						selectionProvider.setSelection(new StructuredSelection(editfeatureevent));
					} else {
						// syncExec runs the dialog on the display's UI thread and blocks this
						// handler until the modal dialog is closed.
						workbenchWindow.getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								MessageDialog.openWarning(workbenchWindow.getShell(), "警告", "请选择要删除的点地物!");
							}
						});
					}
				} catch (JGISException e) {
					// After a search failure the stack trace is printed, and the user still gets a
					// warning dialog.
					e.printStackTrace();
					workbenchWindow.getWorkbench().getDisplay().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openWarning(workbenchWindow.getShell(), "警告", "删除点地物失败!");
						}
					});
				}
			} else {
				super.mouseUp(event);
			}
		}
	}

}
