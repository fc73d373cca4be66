/*
 * Lays out the monitoring perspective with the editor area hidden. A standalone map view fills the
 * left, with a target-list folder below it. The right side is a column of three stacked folders
 * for the alarm, message and text-result views. Each folder is placed relative to a part created
 * before it, so the calls must keep this order.
 */
package com.welriren;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * 车辆监控视角
 * 
 */
public class MntPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		
		String editorArea = layout.getEditorArea();
		
		//地图界面0.74,0.24,1
		layout.setEditorAreaVisible(false);
		// Passing false hides the standalone view's title bar.
		layout.addStandaloneView("jgis.JGISMainView", false, 
				IPageLayout.LEFT , 0.74f, editorArea);
		
		IFolderLayout bottomLeftFolder = 
        	layout.createFolder("bottomLeft", IPageLayout.BOTTOM, 0.724f, "jgis.JGISMainView"); 
        bottomLeftFolder.addView("mntapp.MntTargetView");
        
        IFolderLayout topRightFolder = 
        	layout.createFolder("topRight", IPageLayout.RIGHT, 0.24f, editorArea);
        
        topRightFolder.addView("mntapp.AlarmView");
        
        // Anchored to the "topRight" folder by id, so that folder must exist first.
        IFolderLayout middleRightFolder = 
        	layout.createFolder("middleRight", IPageLayout.BOTTOM, 0.36f, "topRight");
        middleRightFolder.addView("mntapp.MsgView");
          
        IFolderLayout bottomRightFolder = 
        	layout.createFolder("bottomRight", IPageLayout.BOTTOM, 0.5625f, "middleRight");
        bottomRightFolder.addView("jgis.JGISTextResultView");
        
	}

}
