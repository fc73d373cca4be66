/*
 * Finds a view in the active workbench page by ID and refreshes it through the Viewer its part
 * adapts to.
 */
package app.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * 视图的查找和更新
 */
public class ViewHelper {

	/**
	 * 根据视图ID查找视图部件
	 */
	public static IViewPart findView(String viewId) {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(viewId);
	}

	/**
	 * 刷新视图
	 */
	public static void refreshView(IViewPart view) {
		// Skips a null part, which findView returns when no view matches.
		if (view == null) {
			return;
		}

		Viewer viewer = (Viewer) view.getAdapter(Viewer.class);

		// A part that offers no Viewer adapter is left unrefreshed.
		if (viewer != null) {
			viewer.refresh();
		}
	}
}
