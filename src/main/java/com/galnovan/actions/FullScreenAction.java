/*
 * Toggles the main map view between maximized and restored inside its part stack, and keeps the
 * toggle's checked state in step with state messages published as selections. run reaches the
 * view's PartStack through internal workbench classes. It zooms in when the action is checked and
 * zooms out otherwise. selectionChanged watches for a string selection of the form
 * mapViewStat:<n>; it checks the action for 1, unchecks it for 2 and ignores other values.
 */
package com.galnovan.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.internal.PartStack;
import org.eclipse.ui.internal.WorkbenchPartReference;

public class FullScreenAction implements IWorkbenchWindowActionDelegate {

    // 1 = zoomed in, 2 = restored
    private int zoomState = 2;

    private IWorkbenchWindow window = null;

    public void dispose() {

    }

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    public void run(IAction action) {
        // The casts rely on internal workbench classes. The view reference must exist and sit in a
        // PartStack; otherwise a null pointer or cast exception follows.
        PartStack stack = (PartStack) ((WorkbenchPartReference) window.getActivePage().findViewReference("jgis.JGISMainView"))
                .getPane().getContainer();

        if (action.isChecked()) {
            stack.requestZoomIn();
            this.zoomState = 1;
        } else {
            stack.requestZoomOut();
            this.zoomState = 2;
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        if (!selection.isEmpty()) {
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structuredselection = (IStructuredSelection) selection;
                Object o = structuredselection.getFirstElement();
                // The class test is exact, so only String elements are considered.
                if (o.getClass() == String.class) {
                    String string = (String) o;
                    if (string.startsWith("mapViewStat:")) {
                        // Parses the text after the first colon, e.g. mapViewStat:1 gives 1; a
                        // non-numeric suffix throws NumberFormatException.
                        int state = Integer.parseInt(string.substring(string.indexOf(":") + 1));
                        if (state == 1) {
                            action.setChecked(true);
                        }

                        if (state == 2) {
                            action.setChecked(false);
                        }
                    }
                }
            }
        }
    }
}
