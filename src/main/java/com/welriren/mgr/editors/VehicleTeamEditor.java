/*
 * Single-page form editor for one vehicle team. init takes the VehicleTeam and its TreeNode from
 * the editor input and marks the editor as creating when the team's isNew marker is true. doSave
 * adds or updates the team in a non-cancelable progress runnable, appending a new team to the
 * parent company's array. Afterwards it reopens the editor when the team is new or renamed, and it
 * always refreshes the management tree.
 */
package com.welriren.mgr.editors;

import com.welriren.facades.FacadeLocator;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Company;
import com.welriren.vo.VehicleTeam;

import app.ui.EditorHelper;
import app.ui.ViewHelper;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;

public class VehicleTeamEditor extends FormEditor implements ICommEditor{

	private boolean dirty = false;
	
	/**
	 * Team under edit, adapted from the editor input and written by doSave.
	 */
	VehicleTeam team = null;
	
	/**
	 * True while the team is not yet stored; cleared after a successful first save.
	 */
	boolean creating = false;
	
	/**
	 * Tree node of this team; its parent adapts to the owning Company.
	 */
	TreeNode treeNode = null;
	
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		super.init(site, input);
		team = (VehicleTeam)input.getAdapter(VehicleTeam.class);
		treeNode = (TreeNode)input.getAdapter(TreeNode.class);
		// Only a Boolean true under isNew marks the team as new.
		Boolean b = (Boolean)team.get("isNew");
		if (b != null && b.booleanValue()) {
			creating = true;
		}
		setPartName(team.getName());
	}

	protected void addPages(){
		try {
			addPage(new VehicleTeamPage(this, VehicleTeamPage.pageId, "车队信息"));
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		final IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		try {
			window.run(true, false, new IRunnableWithProgress(){
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					boolean operationOk = false;
					try{
						if (creating) {
							FacadeLocator.getInstance().getVehicleTeamMgr()
									.addVehicleTeam(team);
							// add the new team to the parent company's list
							Company company = (Company) treeNode.getParent()
									.getAdaptedObject();
							VehicleTeam[] vteams = company.getVehicleTeam();
							if (vteams == null || vteams.length == 0) {
								company.setVehicleTeam(new VehicleTeam[] { team });
							} else {
								// Grow-by-one copy: 4 teams become a 5-slot array with the new
								// team at index 4.
								VehicleTeam[] tmp = new VehicleTeam[vteams.length + 1];
								System.arraycopy(vteams, 0, tmp, 0,
										vteams.length);
								tmp[tmp.length - 1] = team;
								company.setVehicleTeam(tmp);
							}
						} else {
							FacadeLocator.getInstance().getVehicleTeamMgr()
									.updateVehicleTeam(team);
						}
						
						operationOk = true;
					}catch(SQLException e){
						e.printStackTrace();
						// The wrapped exception reaches the outer catch, which warns and returns
						// before any reopen, refresh or clearing of the dirty flag.
						throw new InvocationTargetException(e);
					}
					
					if(operationOk){
						// isNew is cleared only when the add or update succeeded.
						team.set("isNew", false);
					}
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			MessageDialog.openWarning(null, "警告", "保存失败!");
			return;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// The part name still holds the name set in init, so a different team name means a rename;
		// in that case, as on creation, the editor is closed and reopened from the tree node.
		if (creating || !getPartName().equals(team.getName())) {
			EditorHelper.closeEditor(this);
			EditorHelper.openEditor(treeNode);

			creating = false;
		}
		// Unlike VehicleEditor, the tree view is refreshed after every save that gets past the
		// catch blocks, not only on creation.
		IViewPart view = ViewHelper.findView("mntapp.mgr.MgrTreeView");
		ViewHelper.refreshView(view);
		
		this.setDirty(false);
	}

	public void doSaveAs() {
		// Do nothing
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		super.firePropertyChange(PROP_DIRTY);
	}
	
	@Override
	public boolean isDirty() {
		if(dirty){
			return true;
		}else{
			return super.isDirty();
		}
	}  
}
