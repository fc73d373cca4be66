/*
 * Multi-page form editor for one vehicle picked from the management tree. init takes the Vehicle
 * and its TreeNode from the editor input and derives the creating, hasDrivers and hasTerm flags.
 * addPages builds the pages from those flags and the terminal type, and doSave writes vehicle,
 * drivers and terminal inside a non-cancelable progress runnable. After a successful save, an
 * existing vehicle's live status is refreshed, while a new one triggers a tree refresh and a
 * reopen of the editor. The package-private fields are read by other classes here that take the
 * editor, such as SaveVehicleWorker.
 */
package com.welriren.mgr.editors;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.ITermMgr;
import com.welriren.facades.IVehicleDriverMgr;
import com.welriren.facades.IVehicleMgr;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.views.IMntTargetMgr;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleDriver;
import com.welriren.vo.VehicleStatus;
import com.welriren.vo.VehicleTeam;
import com.welriren.vo.VehicleTerm;

import app.ui.EditorHelper;
import app.ui.ViewHelper;

import java.lang.reflect.Constructor;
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
import org.jboss.logging.Logger;

public class VehicleEditor extends FormEditor implements ICommEditor {
	
	/**
	 * Local dirty flag set through setDirty; isDirty combines it with the pages' own dirty state.
	 */
	private boolean dirty = false;
	
	/**
	 * Vehicle under edit, adapted from the editor input in init and read by the save steps.
	 */
	Vehicle vehicle = null;
	
	/**
	 * True when the vehicle had at least one driver at init; decides whether the driver page is
	 * added.
	 */
	boolean hasDrivers = false;
	
	/**
	 * True when a terminal record existed at init, so saving updates instead of inserting; set
	 * after the first insert.
	 */
	boolean hasTerm = false;
	
	/**
	 * True while the vehicle is not yet stored, from its isNew marker; cleared after a successful
	 * first save.
	 */
	boolean creating = false;
	
	/**
	 * Tree node of this vehicle; its parent adapts to the VehicleTeam that receives a newly
	 * created vehicle.
	 */
	TreeNode treeNode = null;
	
	private static Logger logger = Logger.getLogger(VehicleEditor.class);

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		super.init(site, input);
		vehicle = (Vehicle) input.getAdapter(Vehicle.class);
		treeNode = (TreeNode) input.getAdapter(TreeNode.class);
		// Only a Boolean true under isNew counts as new; a missing value leaves creating false.
		Boolean b = (Boolean) vehicle.get("isNew");
		if (b != null && b.booleanValue()) {
			creating = true;
		}
		VehicleDriver[] drivers = vehicle.getDrivers();
		if (drivers != null && drivers.length > 0) {
			hasDrivers = true;
		}
		if (vehicle.getVehicleTerm() != null) {
			hasTerm = true;
		} else {
			// With no terminal record, a blank VehicleTerm tied to the vehicle number is attached,
			// so addPages and doSave find a term to read.
			VehicleTerm term = new VehicleTerm();
			term.setVehicleNum(vehicle.getVehicleNum());
			this.vehicle.setTerm(term);
		}
		this.setPartName(vehicle.getName());
	}

	protected void addPages() {
		try {
			addPage(new VehiclePage(this, VehiclePage.pageId, "车辆信息"));
			// The terminal page class is found by name. A term type X yields
			// com.welriren.mgr.editors.XTermPage, which needs a (FormEditor, String, String)
			// constructor and must be a VehicleTermPage.
			String className = new StringBuilder("com.welriren.mgr.editors.").append(
					vehicle.getTerm().getTermType()).append("TermPage")
					.toString();

			// Each reflection failure is only printed, so the editor still opens without the
			// terminal page.
			try {
				Constructor constructor = Class.forName(className)
						.getConstructor(
								new Class[] { FormEditor.class, String.class,
										String.class });
				VehicleTermPage p = (VehicleTermPage) constructor.newInstance(
						new Object[] { this, VehicleTermPage.PAGE_ID, "车载终端信息" });
				addPage(p);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			if (hasDrivers) {
				addPage(new VehicleDriverPage(this, VehicleDriverPage.pageId,
						"司机信息"));
			}
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		try {
			// With fork true and cancelable false, the save runs in a separate thread while this
			// call blocks until it ends.
			window.run(true, false, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					boolean operationOk = false;
					try {
						IVehicleMgr vehicleMgr = FacadeLocator.getInstance()
								.getVehicleMgr();
						if (creating) {
							// save vehicle
							vehicleMgr.addVehicle(vehicle);

							// add the new vehicle to the parent team's list
							VehicleTeam teamInfo = (VehicleTeam) treeNode
									.getParent().getAdaptedObject();
							Vehicle[] vehicles = teamInfo.getVehicles();
							if (vehicles == null || vehicles.length == 0) {
								teamInfo.setVehicles(new Vehicle[] { vehicle });
							} else {
								Vehicle[] tmp = new Vehicle[vehicles.length + 1];
								System.arraycopy(vehicles, 0, tmp, 0,
										vehicles.length);
								tmp[tmp.length - 1] = vehicle;
								teamInfo.setVehicles(tmp);
							}

						} else {
							// update vehicle
							vehicleMgr.updateVehicle(vehicle);
						}

						IVehicleDriverMgr vehicleDriverMgr = FacadeLocator
								.getInstance().getVehicleDriverMgr();
						VehicleDriver[] drivers = vehicle.getDrivers();
						// Drivers are re-read from the vehicle here rather than taken from the
						// hasDrivers flag.
						if (drivers != null && drivers.length > 0) {
							for (int i = 0; i < drivers.length; i++) {
								VehicleDriver _driver = drivers[i];
								Boolean bool = (Boolean) _driver.get("isNew");
								if (bool != null && bool.booleanValue()) {
									vehicleDriverMgr.addDriver(vehicle
											.getVehicleNum(), _driver);
								} else {
									vehicleDriverMgr.updateDriver(_driver);
								}
							}
						}

						// save vehicle term
						ITermMgr termMgr = FacadeLocator.getInstance()
								.getTermMgr();
						VehicleTerm term = vehicle.getTerm();
						if (hasTerm) {
							termMgr.updateTerm(term);
						} else {
							term.setVehicleNum(vehicle.getVehicleNum());
							termMgr.addTerm(term);
							hasTerm = true;
						}

						operationOk = true;
					} catch (SQLException e) {
						e.printStackTrace();
						// Wrapping the SQLException makes window.run throw
						// InvocationTargetException. The outer catch then shows a warning and
						// returns with the editor still dirty.
						throw new InvocationTargetException(e);
					}
					

					// isNew is cleared only after vehicle, drivers and terminal were all written.
					if (operationOk) {
						vehicle.set("isNew", false);
					}
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			MessageDialog.openWarning(null, "警告", "保存失败!");
			return;
		} catch (InterruptedException e) {
			// An interruption is printed and the post-save steps below still run.
			e.printStackTrace();
		}
		
		// For an existing vehicle, the terminal, SIM and type values are pushed into the live
		// status held by the monitoring view.
		if(!creating){  //update vehicle status
			updateVehicleStatus();
		}

		// For a newly stored vehicle, the tree is refreshed, and then this editor is closed and
		// reopened from the same tree node.
		if (creating) {
			IViewPart view = ViewHelper.findView("mntapp.mgr.MgrTreeView");
			ViewHelper.refreshView(view);
			EditorHelper.closeEditor(this);
			EditorHelper.openEditor(treeNode);

			creating = false;
		}
		this.setDirty(false);
	}
	
	/**
	 * Copies terminal fields into the VehicleStatus held for this vehicle number by the monitoring
	 * view's IMntTargetMgr adapter. It returns quietly when that view is not open or the vehicle
	 * has no term.
	 */
	private void updateVehicleStatus(){
		IViewPart view = ViewHelper.findView("mntapp.MntTargetView");
		if(view == null){
			return;
		}
		IMntTargetMgr mgr = (IMntTargetMgr)view.getAdapter(IMntTargetMgr.class);
		VehicleStatus vs = mgr.getVehicleStatus(vehicle.getVehicleNum());
		VehicleTerm vt = vehicle.getTerm();
		if(vt == null){
			return;
		}
		vs.setTermNum(vt.getTermNum());
		vs.setSimNum(vt.getSimNum());
		vs.setGpsTermType(vt.getTermType());		
	}

	public void doSaveAs() {
		// Do nothing
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
	
	/**
	 * Firing PROP_DIRTY makes the workbench re-query isDirty and update the save state.
	 */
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
