/*
 * Supplies a pulldown that lists the maps from the map context's query, one MapNameAction per map,
 * and a main button that zooms the map view to its whole extent and repaints it. init must run
 * first, because it finds the main view and takes the view drawer, selection provider and map
 * context from it as adapters that the other methods use. Each successful rebuild disposes the
 * previous menu before creating a new one. selectionChanged relabels the button from the selected
 * map's alias.
 */
package com.galnovan.actions;

import com.galnovan.IViewDrawer;
import com.galnovan.JGISException;
import com.galnovan.MapContext;
import com.galnovan.MapView;
import com.galnovan.QueryMapInfo;
import com.galnovan.vo.MapName;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

@SuppressWarnings("unchecked")
public class MapListMenu implements IWorkbenchWindowPulldownDelegate2 {

    // Menu.
    private Menu mapMenu = null;

    /**
     * Remembered from the first selectionChanged call so later selections relabel the same action.
     */
    private IAction action = null;

    private MapName selectedMap = null;

    protected IWorkbenchWindow window = null;

    protected IViewPart viewPart = null;

    protected IViewDrawer viewDrawer = null;

    protected ISelectionProvider selectionProvider = null;

    protected MapContext mapContext = null;

    protected MapView mapView = null;

    /**
     * Builds the menu under a parent menu; unlike the Control variant, no entry is marked checked
     * here.
     */
    public Menu getMenu(Menu parent) {

        MapName[] mapnames = null;
        QueryMapInfo qmi = mapContext.getContext();

        // Get map list.
        try {
            mapnames = qmi.getMapList();

        } catch (JGISException e) {
            e.printStackTrace();
            // When the map list query fails, null is returned and the earlier menu is left as it
            // was.
            return null;
        }

        // If map list is not empty.
        if (mapnames != null) {

            // Is there a menu.
            if (mapMenu != null)
                mapMenu.dispose();

            // Create new.
            mapMenu = new Menu(parent);
            // Each map gets its own MapNameAction sharing this object's context, drawer and
            // selection provider; fill with -1 appends entries in list order.
            for (int i = 0; i < mapnames.length; i++) {
                MapNameAction mapnameAction = new MapNameAction(mapnames[i], mapContext, viewDrawer, selectionProvider);
                (new ActionContributionItem(mapnameAction)).fill(mapMenu, -1);
            }

        }

        // Return the menu.
        return mapMenu;
    }

    public Menu getMenu(Control parent) {
        MapName[] mapnames = null;
        QueryMapInfo qmi = mapContext.getContext();

        // Get the map list.
        try {
            mapnames = qmi.getMapList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // If there are map list.
        if (mapnames != null) {
            if (mapMenu != null)
                mapMenu.dispose();

            // Create new menu.
            mapMenu = new Menu(parent);

            for (int i = 0; i < mapnames.length; i++) {
                MapNameAction mapnameAction = new MapNameAction(mapnames[i], mapContext, viewDrawer, selectionProvider);

                // Matched by name rather than identity, so with current map "A" the entries named
                // "A" show as checked.
                if (mapContext.getContext().getCurrentMap().getName().equals(mapnames[i].getName())) {
                    mapnameAction.setChecked(true);
                }

                (new ActionContributionItem(mapnameAction)).fill(mapMenu, -1);
            }

        }

        // With a null map list no new menu is built, and the previous menu, or null, is returned.
        return mapMenu;
    }

    public void dispose() {

    }

    public void init(IWorkbenchWindow window) {
        this.window = window;

        // The view id must match the main map view, since every adapter below is taken from it.
        viewPart = window.getActivePage().findView("jgis.JGISMainView");

        viewDrawer = (IViewDrawer) viewPart.getAdapter(IViewDrawer.class);
        selectionProvider = (ISelectionProvider) viewPart.getAdapter(ISelectionProvider.class);
        mapContext = (MapContext) viewPart.getAdapter(MapContext.class);
        mapView = mapContext.getMapView();
    }

    public void run(IAction action) {
        try {
            // zoomWhole returns the rendered image as bytes; the drawer needs them before repaint
            // so it shows the new extent.
            byte[] imgBytes = mapView.zoomWhole();
            this.viewDrawer.setImgBytes(imgBytes);
            this.viewDrawer.repaint();
        } catch (JGISException e) {
            e.printStackTrace();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        if (this.action == null)
            this.action = action;

        if (!selection.isEmpty()) {
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structuredselection = (IStructuredSelection) selection;
                Object o = structuredselection.getFirstElement();

                // Exact class comparison, so subclasses of MapName are ignored.
                if (o.getClass() == MapName.class) {

                    // View dropdown text.
                    selectedMap = (MapName) o;
                    String s = selectedMap.getAlias();
                    // An alias may carry a tree prefix; text from the first ├, or else └, onward
                    // is kept, e.g. "  ├Roads" becomes "├Roads", and an alias without either is
                    // used whole.
                    int i = s.indexOf("├");

                    if (i == -1) {
                        i = s.indexOf("└");
                    }

                    if (i != -1) {
                        s = s.substring(i);
                    }

                    this.action.setText(s);
                }
            }
        }

    }

}
