/*
 * Base for workbench toolbar actions that switch the map view's mouse handling to an
 * action-specific listener. init finds the main map view by its id and gets the mouse-action
 * manager, drawer, selection provider and map context from it as adapters, so init must run before
 * run or any listener callback. run installs the subclass listener when the action is checked and
 * sets the canvas cursor. The shared DefaultMapListener tracks single versus multiple clicks and
 * leaves the mode on a right-button release.
 */
package com.galnovan.actions;

import com.galnovan.IMouseActionListener;
import com.galnovan.IMouseActionMgr;
import com.galnovan.IViewDrawer;
import com.galnovan.MapContext;
import com.galnovan.MapView;

import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.jboss.logging.Logger;

public abstract class AbstractMapAction implements IWorkbenchWindowActionDelegate {

	protected Logger logger = null;

	protected IWorkbenchWindow workbenchWindow = null;

	protected IAction action = null;

	protected IViewPart viewPart = null;

	protected IMouseActionMgr mapActionMgr = null;

	protected IViewDrawer viewDrawer = null;

	protected ISelectionProvider selectionProvider = null;

	protected MapContext mapContext = null;

	protected MapView mapView = null;

	protected Cursor mapCursor = null;

	protected Display display = null;

	protected Canvas canvas = null;

	protected ArrayList lastResults = null;

	public void dispose() {

	}

	/**
	 * Needs the view with id jgis.JGISMainView to be open on the active page; if findView returns
	 * null, the adapter lookups below throw.
	 */
	public void init(IWorkbenchWindow window) {
		workbenchWindow = window;

		logger = Logger.getLogger(this.getClass());
		viewPart = window.getActivePage().findView("jgis.JGISMainView");
		mapActionMgr = (IMouseActionMgr) viewPart.getAdapter(IMouseActionMgr.class);
		viewDrawer = (IViewDrawer) viewPart.getAdapter(IViewDrawer.class);
		selectionProvider = (ISelectionProvider) viewPart.getAdapter(ISelectionProvider.class);
		mapContext = (MapContext) viewPart.getAdapter(MapContext.class);
		mapView = mapContext.getMapView();
		display = window.getShell().getDisplay();
	}

	protected abstract IMouseActionListener getMapActionListener();

	/**
	 * The canvas is fetched on the first run and reused afterwards. The cursor is set on every
	 * run, whether or not the listener was installed.
	 */
	public void run(IAction action) {
		if (canvas == null) {
			canvas = (Canvas) viewPart.getAdapter(Canvas.class);
		}

		IMouseActionListener l = getMapActionListener();

		if (action.isChecked()) {
			this.mapActionMgr.changeMapAction(l);
		}

		canvas.setCursor(l.getMouseActionCursor());
	}

	/**
	 * Keeps only the first IAction passed in, so DefaultMapListener can uncheck it later; later
	 * calls do not replace it.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (this.action == null) {
			this.action = action;
		}
	}

	/**
	 * Base listener for the subclasses: it records whether the latest press was a single click and
	 * handles the right-button release that ends the mode.
	 */
	public class DefaultMapListener implements IMouseActionListener {
		protected boolean singleClick = true;

		/**
		 * singleClick is reset on every press and cleared when the click count exceeds 1. For
		 * example, the second press of a double click has count 2, so subclasses that test
		 * singleClick ignore its release.
		 */
		public void mouseDown(MouseEvent event) {
			this.singleClick = true;

			if (event.getClickCount() > 1) {
				this.singleClick = false;
			}
		}

		public void mouseMove(MouseEvent event) {

		}

		/**
		 * The action is unchecked and the manager's listener cleared only once selectionChanged
		 * has captured an action; the cursor goes back to the default either way.
		 */
		public void mouseUp(MouseEvent event) {
			if (isRightMouseButton(event)) {
				if (action != null) {
					action.setChecked(false);
					mapActionMgr.changeMapAction(null);
				}
			
				canvas.setCursor(Cursor.getDefaultCursor());
			}
		}

		public void mouseDoubleClick(MouseEvent event) {

		}

		public void mouseDragged(MouseEvent event) {

		}

		public Cursor getMouseActionCursor() {
			return Cursor.getDefaultCursor();
		}

	}

	/**
	 * Any nonzero result from masking the modifiers with BUTTON1_MASK counts as the left button.
	 */
	public static boolean isLeftMouseButton(MouseEvent event) {
		if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The right button counts as pressed only when every bit of BUTTON3_MASK is set in the
	 * modifiers.
	 */
	public static boolean isRightMouseButton(MouseEvent event) {
		if ((event.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
			return true;
		} else {
			return false;
		}
	}
}
