/*
 * Point-feature edit tool: a left single click looks up the feature under the cursor. When that
 * feature is a point feature, it is published through the selection provider, wrapped as an update
 * request. A miss or any other feature type shows a warning dialog on the UI thread instead.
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

public class UpdatePointFeatureAction extends AbstractMapAction{
	private PointEditListener listener = new PointEditListener();
	
	private Search search = null;
	
	
	@Override
	public void init(IWorkbenchWindow window) {
		super.init(window);
		search = mapContext.getSearch();
	}

	protected IMouseActionListener getMapActionListener() {
		return listener;
	}

	private class PointEditListener extends DefaultMapListener{
		public PointEditListener(){
		}
		private Coord toCoord(int x,int y){
			return CoordConverter.toCoord((short)x,(short) y,mapContext.getContext().getMapExtent(), 
					mapContext.getContext().getImageExtent());
		}

		public void mouseUp(MouseEvent e) {
			// Other buttons and non-single clicks go to the base handler, and nothing else
			// happens.
			if(!isLeftMouseButton(e) || !singleClick){
				super.mouseUp(e);
				return;
			}
		try {
			// The click is passed as short screen coordinates. A null result is handled like a hit
			// on a non-point feature.
			Feature f = search.searchByCoord((short)e.getX(), (short)e.getY());
			// 类型值0表示点地物
			if(f != null && 
					f.getFeatureType().getValue() == 0){
				// Selection listeners receive the feature together with the UPDATE_FEATURE action
				// code.
				EditFeatureWrapper wrapper = new EditFeatureWrapper();
				wrapper.action = EditFeatureWrapper.UPDATE_FEATURE;
				wrapper.feature = f;
				selectionProvider.setSelection(new StructuredSelection(wrapper));	
			}else{//如果没有选中地物或选中的地物不是点地物
				workbenchWindow.getWorkbench().getDisplay().syncExec(new Runnable(){
					public void run() {
						MessageDialog.openWarning(
								workbenchWindow.getShell(), 
								"警告", "请选择要编辑的点地物!");	
					}
				});
			}
			
		} catch (JGISException e1) {
			// A failed search only prints the stack trace; no dialog is shown.
			e1.printStackTrace();
		}
		}

		
	}

}
