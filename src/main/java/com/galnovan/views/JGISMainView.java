/*
 * An Eclipse workbench view that hosts an embedded map canvas and connects it to the workbench's
 * selection, save and part-maximizing machinery. createPartControl builds the canvas from
 * preference values, then takes the canvas's adapters: the double-click manager, the selection
 * provider, the map adapter and the view drawer. Edit requests arrive as selections this view
 * publishes itself. The post-selection listener dispatches them to add, delete, update or move
 * features, tracks changed features and a dirty flag, and redraws the map image after each
 * request. getAdapter hands that listener out as the saveable part, so workbench saves run through
 * it.
 */
package com.galnovan.views;

import com.galnovan.IDbClkListener;
import com.galnovan.IDbClkListenerMgr;
import com.galnovan.IViewDrawer;
import com.galnovan.JGISConsts;
import com.galnovan.JGISException;
import com.galnovan.MapAdapter;
import com.galnovan.MapEdit;
import com.galnovan.MapView;
import com.galnovan.vo.EditFeatureWrapper;
import com.galnovan.vo.Feature;
import com.galnovan.vo.MapName;
import com.welriren.MntPluginActivator;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartStack;
import org.eclipse.ui.internal.WorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;
import org.jboss.logging.Logger;

public class JGISMainView extends ViewPart {
	private static Logger log = Logger.getLogger(JGISMainView.class);
	
	public static final String VIEW_ID = "jgis.JGISMainView";
	private JGISMainCanvas canvas = null;
	private IPreferenceStore preferenceStore = null;
	private Display display = null;
	private EditListener editListener = null;
	private IViewDrawer viewDrawer = null;
	private MapAdapter mapAdapter = null;
	private MapView mapView = null;

	/**
	 * Runs before createPartControl, so the preference store is ready there; the display is kept
	 * for the double-click handler's asyncExec.
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		Shell shell = site.getShell();
		display = shell.getDisplay();
		preferenceStore = MntPluginActivator.getDefault().getPreferenceStore();
	}
	
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		String startName = preferenceStore.getString(JGISConsts.START_MAP_NAME);
		
		canvas = new JGISMainCanvas(parent, 
				SWT.EMBEDDED | SWT.NO_BACKGROUND,
				startName, getViewSite().getActionBars().getStatusLineManager()); 
		
		boolean showEagleEye = preferenceStore.getBoolean(JGISConsts.SHOW_EE_KEY);
		boolean showLatiLong = preferenceStore.getBoolean(JGISConsts.SHOW_MOUSE_LL_KEY);
				
		canvas.setOverviewOptions(showEagleEye ,showLatiLong, true);
		
		IDbClkListenerMgr listenerMgr = (IDbClkListenerMgr) canvas.getAdapter(IDbClkListenerMgr.class);
		listenerMgr.addDbClkListener(new DoubleClickListener());
		
		ISelectionProvider selectProvider = (ISelectionProvider) canvas.getAdapter(ISelectionProvider.class);
		getSite().setSelectionProvider(selectProvider);
		
		// Must come after the canvas is built: the EditListener constructor calls this view's
		// getAdapter, which falls through to canvas.getAdapter for MapAdapter.
		editListener = new EditListener();
		ISelectionService selectionService = getSite().getWorkbenchWindow().getSelectionService();
		selectionService.addPostSelectionListener(editListener);
		
		mapAdapter = (MapAdapter) canvas.getAdapter(MapAdapter.class);
		mapView = mapAdapter.getMapView();
		viewDrawer = (IViewDrawer) canvas.getAdapter(IViewDrawer.class);
	}
	
	/**
	 * ISaveablePart always resolves to the edit listener, even before super is asked; any other
	 * type the base part cannot supply is looked up on the canvas.
	 */
	public Object getAdapter(Class adapter) {
		Object o = super.getAdapter(adapter);
		
		if (adapter == ISaveablePart.class)
			return editListener;
		else if (o == null) 
			return canvas.getAdapter(adapter);
		else
			return o;
	}

	private class EditListener implements ISaveablePart, ISelectionListener {
		/**
		 * dirty is the value reported to the workbench; savedMapName holds the description of the
		 * map with unsaved edits, or null when nothing is pending; changedFeatures lists features
		 * edited since the last successful save.
		 */
		private boolean dirty = false;
		private String savedMapName = null;
		private MapAdapter mapAdapter = null;
		private MapEdit mapEdit = null;
		private ArrayList changedFeatures = new ArrayList();
		
		public EditListener() {
			mapAdapter = (MapAdapter) getAdapter(MapAdapter.class);
			mapEdit = (MapEdit) mapAdapter.getAdapter(MapEdit.class);
		}
		
		/**
		 * On a save failure it warns and returns early, leaving dirty, savedMapName and
		 * changedFeatures untouched so the edits stay pending. Only after success are the edit
		 * markers dropped and PROP_DIRTY fired, so the workbench refreshes its save state.
		 */
		public void doSave(IProgressMonitor monitor) {
			try {
				saveMap();
			} catch (JGISException e) {
				e.printStackTrace();
				MessageDialog.openWarning(getSite().getShell(), "警告", "保存编辑的地图失败!");
				return;
			}
			mapAdapter.getFeatureEditor().removeEditedFeatures(changedFeatures);
			changedFeatures.clear();
			dirty = false;
			firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
			try {
				byte[] imgBytes = mapView.repaint();
				viewDrawer.setImgBytes(imgBytes);
			} catch (JGISException e) {
				e.printStackTrace();
			}
			// Runs even when rendering new image bytes failed.
			viewDrawer.repaint();
		}

		public void doSaveAs() {}
		
		public boolean isDirty() {
			return dirty;
		}

		public boolean isSaveAsAllowed() {
			return false;
		}

		public boolean isSaveOnCloseNeeded() {
			return true;
		}
		
		public void addFeature(Feature feature) {
			if (!isMapSaved()) {
				MessageDialog.openWarning(getSite().getShell(), "警告", "请先保存编辑的地图" + savedMapName + "!");
				return;
			}
			
			// The true flag opens the dialog for a new feature; cancelling leaves the map and
			// tracking unchanged.
			FeatureDialog featureDialog = new FeatureDialog(getSite().getShell(), feature, true);
			int rc = featureDialog.open();
			if (rc != Window.OK)
				return;
			Feature newFeature = null;
			try {
				newFeature = mapEdit.addFeature(feature);
			} catch (JGISException e) {
				e.printStackTrace();
				MessageDialog.openWarning(getSite().getShell(), "警告", "添加地物失败!");
				return;
			}
			// Tracks the feature returned by mapEdit rather than the argument passed in.
			changedFeatures.add(newFeature);
			mapAdapter.getFeatureEditor().addEditedFeature(newFeature);
			markDirty(newFeature);
		}
		
		public void deleteFeature(Feature feature) {
			if (!isMapSaved()) {
				MessageDialog.openWarning(getSite().getShell(), "警告", "请先保存编辑的地图" + savedMapName + "!");
				return;
			}
			
			try {
				mapEdit.deleteFeature(feature);
			} catch (JGISException e) {
				e.printStackTrace();
				return;
			}
			// Drops the feature from tracking, yet still marks the map dirty because the deletion
			// itself is unsaved.
			changedFeatures.remove(feature);
			mapAdapter.getFeatureEditor().removeEditedFeature(feature);
			markDirty(feature);
		}
		
		public void saveMap() throws JGISException {
			mapEdit.saveMap();
			// Fires no PROP_DIRTY itself; doSave does that after cleanup.
			dirty = false;
			savedMapName = null;
		}
		
		public void updateFeature(Feature feature, boolean isPositionChanged) {
			if (!isMapSaved()) {
				MessageDialog.openWarning(getSite().getShell(), "警告", "请先保存编辑的地图" + savedMapName + "!");
				return;
			}
			// Untracks first so a successful update re-adds the feature exactly once; a cancelled
			// dialog restores the earlier tracking. isPositionChanged true skips the dialog
			// entirely.
			changedFeatures.remove(feature);
			mapAdapter.getFeatureEditor().removeEditedFeature(feature);
			if (!isPositionChanged) {
				FeatureDialog featureDialog = new FeatureDialog(getSite().getShell(), feature, false);
				int rc = featureDialog.open();
				if (rc != Window.OK) {
					changedFeatures.add(feature);
					mapAdapter.getFeatureEditor().addEditedFeature(feature);
					return;
				}
			}
			
			try {
				mapEdit.updateFeature(feature);
			} catch (JGISException e) {
				e.printStackTrace();
				return;
			}
			changedFeatures.add(feature);
			mapAdapter.getFeatureEditor().addEditedFeature(feature);
			markDirty(feature);
		}
		
		private boolean isMapSaved() {
			// Edits are allowed when none are pending or the editor shows the map that holds them.
			// Example: after editing map A, savedMapName is A; once the editor switches to B this
			// returns false until A is saved.
			if (savedMapName == null || savedMapName.equals(mapAdapter.getFeatureEditor().getMapName().getDesc()))
				return true;
			else
				return false;
		}
		
		private void markDirty(Feature feature) {
			
			// The first edit after a save pins the pending map to whichever map the editor
			// currently shows.
			if (savedMapName == null) {
				MapName mapName = mapAdapter.getFeatureEditor().getMapName();
				savedMapName = mapName.getDesc();
			}
			
			dirty = true;
			firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
		}
		
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			// Reacts only to selections published by this view's own provider; other parts are
			// ignored.
			if (part == JGISMainView.this) {
				if (selection.isEmpty())
					return;
				
				if (selection instanceof IStructuredSelection) {
					Object obj = ((IStructuredSelection) selection).getFirstElement();
					// Exact class comparison, so subclasses of MapName or EditFeatureWrapper are
					// not matched.
					if (obj.getClass() == MapName.class) {
						MapName mapName = (MapName) obj;
						// When the map holding unsaved edits becomes current again, its changed
						// features are re-marked in the feature editor.
						if (mapName.getDesc().equals(savedMapName))
							mapAdapter.getFeatureEditor().addEditedFeatures(changedFeatures);
					}
					else if (obj.getClass() == EditFeatureWrapper.class) {
						EditFeatureWrapper wrapper = (EditFeatureWrapper) obj;
						Feature feature = wrapper.feature;
						switch (wrapper.action) {
							case EditFeatureWrapper.ADD_FEATURE:
								addFeature(feature);
								break;
							case EditFeatureWrapper.DELETE_FEATURE:
								deleteFeature(feature);
								break;
							case EditFeatureWrapper.UPDATE_FEATURE:
								updateFeature(feature, false);
								break;
							case EditFeatureWrapper.MOVE_FEATURE:
								// A move only refreshes the feature's place in tracking and in the
								// editor; it neither calls mapEdit nor marks the map dirty.
								changedFeatures.remove(feature);
								changedFeatures.add(feature);
								mapAdapter.getFeatureEditor().removeEditedFeature(feature);
								mapAdapter.getFeatureEditor().addEditedFeature(feature);
								break;
							case EditFeatureWrapper.UPDATE_FEATURE_LOC:
								updateFeature(feature, true);
								break;
						}
						// Redraws after every wrapper request, including refused or failed ones
						// and unmatched action codes.
						try {
							byte[] imgBytes = mapView.repaint();
							viewDrawer.setImgBytes(imgBytes);
						} catch (JGISException e) {
							e.printStackTrace();
						}
						viewDrawer.repaint();
					}
				}
			}
		}
	}
	
	private class DoubleClickListener implements IDbClkListener {
		/**
		 * Starts at 2, so the first double click maximizes the view, the second restores it, and
		 * so on alternately.
		 */
		private int zoomState = 2;			// 1: Zoom In, 2: Zoom Out
		
		public boolean mouseDoubleClick(MouseEvent e) {
			// The MouseEvent comes from AWT inside the embedded canvas; asyncExec moves the
			// workbench calls onto the SWT UI thread.
			display.asyncExec(new Runnable() {
				public void run() {
					PartStack partStack = (PartStack) ((WorkbenchPartReference) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().findViewReference(JGISMainView.VIEW_ID)).getPane().getContainer();

					if (zoomState == 2) {
						// Zoom In
						partStack.requestZoomIn();
						zoomState = 1;
					}
					else {
						// Zoom Out
						partStack.requestZoomOut();
						zoomState = 2;
					}
					
					// Publishes the new state, for example mapViewStat:1 after maximizing, through
					// the canvas's selection provider. EditListener ignores it because the element
					// is a String.
					String message = "mapViewStat:" + zoomState;

					StructuredSelection structuredSelection = new StructuredSelection(
							message);
					ISelectionProvider selectionProvider = (ISelectionProvider) getAdapter(ISelectionProvider.class);
					selectionProvider.setSelection(structuredSelection);
				}
			});
			return true;
		}
	}
	
	public void dispose() {
		// Unregisters from the window's selection service before the part is torn down, so no
		// selection reaches a disposed view.
		getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(editListener);
		super.dispose();
	}
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		canvas.setFocus();
	}
}
