/*
 * Builds the management perspective: the editor area stays visible, and a folder docked to its
 * left holds the management tree view.
 */
package com.welriren;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * 仅提供管理配置功能
 * 
 */
public class MgrPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		
		
		layout.setEditorAreaVisible(true);
        
        // The 0.25f ratio sets how the editor area's space is split with this folder.
        IFolderLayout leftFolder = 
        	layout.createFolder("leftFolder", IPageLayout.LEFT, 0.25f, editorArea); 
        leftFolder.addView("mntapp.mgr.MgrTreeView");
	}

}
