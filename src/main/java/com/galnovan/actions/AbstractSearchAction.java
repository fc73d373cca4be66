/*
 * Guards a search action: when no feature layers are set for querying, it warns the user, opens
 * the layer dialog and unchecks the action; otherwise the base action runs normally.
 */
package com.galnovan.actions;

import com.galnovan.views.InfoDialog;

import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;

public abstract class AbstractSearchAction extends AbstractMapAction {
	public AbstractSearchAction() {
	}

	public void run(IAction action) {
		ArrayList infos = InfoDialog.toFeatureLayerList(mapContext.getContext().getLayerSettings());
		if( infos == null || infos.size()==0){
			MessageDialog.openInformation(workbenchWindow.getShell(), "警告", "请先设定查询的地物类别!");
			InfoDialog d = new InfoDialog(workbenchWindow.getShell());
			d.open();
			action.setChecked(false);
		}else{
			super.run(action);
		}
	}

}
