/*
 * Builds the window's menu bar, cool bar and tray context menu from one shared set of actions.
 * makeActions runs first and creates the save, save all, quit, edit action sets, preferences and
 * about actions for the window, plus an OpenWindowAction; the fill methods only add those fields.
 * This means they depend on makeActions having already run. fillContextMenu is not a workbench
 * callback: WindowAdvisor calls it each time the tray icon asks for a menu.
 */
package com.welriren;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ActionBarAdvisorImpl extends ActionBarAdvisor {
	
	/**
	 * These stay null until makeActions assigns them, and the fill methods add them without null
	 * checks.
	 */
	private IWorkbenchAction exitAction = null;
	private IWorkbenchAction saveAction = null;
	private IWorkbenchAction saveAllAction = null;
	private IWorkbenchAction editActionSetsAction = null;
	private IContributionItem contributionItem = null;
	private IWorkbenchAction aboutAction = null;
	private IWorkbenchAction preferencesAction = null;
	private OpenWindowAction openAction = null;
	
	public ActionBarAdvisorImpl(
			IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(IWorkbenchWindow window) {
		
		saveAction = ActionFactory.SAVE.create(window);
        saveAction.setText("存盘");
        // register lets the advisor dispose the action with the window and hooks it into the key
        // binding service.
        register(saveAction);
		
		saveAllAction = ActionFactory.SAVE_ALL.create(window);
        saveAllAction.setText("全存");
        register(saveAllAction);
        

        // Unlike the factory actions, this one is not registered, and it appears only in the tray
        // context menu.
        openAction = new OpenWindowAction(window);
        
		exitAction = ActionFactory.QUIT.create(window);
        exitAction.setText("退出");
        register(exitAction);
        
        editActionSetsAction = ActionFactory.EDIT_ACTION_SETS.create(window);
        register(editActionSetsAction);
        
        preferencesAction = ActionFactory.PREFERENCES.create(window);
        register(preferencesAction);
        
        
        aboutAction = ActionFactory.ABOUT.create(window);
        aboutAction.setText("关于...");
        register(aboutAction); 
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		// The second argument is the menu id, which is separate from the visible Chinese label.
		MenuManager fileMenu=new MenuManager("文件", "myFileMenu");
		menuBar.add(fileMenu);
		
		fileMenu.add(saveAction);
		fileMenu.add(saveAllAction);
		fileMenu.add(exitAction);   
		
		MenuManager helpMenu=new MenuManager("帮助", "myHelpMenu");
		menuBar.add(helpMenu);
		
		helpMenu.add(aboutAction);
	}

	protected void fillCoolBar(ICoolBarManager coolBar) {
        IToolBarManager toolbar = new ToolBarManager(SWT.FLAT
                | SWT.RIGHT);
        // The toolbar is placed in the cool bar under the id "additions" before the save actions
        // are added to its manager.
        coolBar.add(new ToolBarContributionItem(toolbar, "additions"));
        toolbar.add(saveAction);
        toolbar.add(saveAllAction);
        super.fillCoolBar(coolBar);
	}
	
	protected void fillContextMenu(IMenuManager menuBar) {
		// WindowAdvisor passes a fresh MenuManager on every tray right-click, so these three items
		// are added to an empty menu each time.
		menuBar.add(aboutAction);
		menuBar.add(openAction);
		menuBar.add(exitAction);   
	}
}
