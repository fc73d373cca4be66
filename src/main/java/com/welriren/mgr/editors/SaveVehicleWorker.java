/*
 * Runs, as a TransactionWorker, the full save of a VehicleEditor's vehicle in three steps. First
 * the vehicle is added or updated, then each driver is written, then the terminal record. A new
 * vehicle is also appended to the vehicles array of the parent team, taken from the editor's tree
 * node. Driver and terminal handling follow the editor's hasDrivers and hasTerm flags.
 */
package com.welriren.mgr.editors;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.ITermMgr;
import com.welriren.facades.IVehicleDriverMgr;
import com.welriren.facades.IVehicleMgr;
import com.welriren.model.impl.TransactionWorker;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleDriver;
import com.welriren.vo.VehicleTeam;
import com.welriren.vo.VehicleTerm;

import java.sql.SQLException;

final class SaveVehicleWorker implements TransactionWorker {
	final VehicleEditor editor;
	SaveVehicleWorker(VehicleEditor editor) {
		this.editor = editor;
	}
	public void run() throws SQLException {
		IVehicleMgr vehicleMgr = FacadeLocator.getInstance().getVehicleMgr();
		if(editor.creating){
			//save vehicle
			vehicleMgr.addVehicle(editor.vehicle);
			
			//add the new vehicle to the parent team's list
			VehicleTeam teamInfo = (VehicleTeam)editor.treeNode.getParent().getAdaptedObject();
			Vehicle[] vehicles = teamInfo.getVehicles();
			if(vehicles == null || vehicles.length == 0){
				teamInfo.setVehicles(new Vehicle[]{editor.vehicle});
			}else{
				// Same grow-by-one copy as for teams: 2 vehicles become a 3-slot array with the
				// new vehicle last.
				Vehicle[] tmp = new Vehicle[vehicles.length + 1];
				System.arraycopy(vehicles, 0, tmp, 0, vehicles.length);
				tmp[tmp.length-1] = editor.vehicle;
				teamInfo.setVehicles(tmp);						
			}
			
		}else{
			// update vehicle
			vehicleMgr.updateVehicle(editor.vehicle);
		}

		IVehicleDriverMgr vehicleDriverMgr = FacadeLocator.getInstance()
				.getVehicleDriverMgr();
		// drivers is only indexed when hasDrivers is true, which init sets only for a non-null,
		// non-empty driver array.
		VehicleDriver[] drivers = editor.vehicle.getDrivers();
		if (editor.hasDrivers) {
			for (int i = 0; i < drivers.length; i++) {
				VehicleDriver _driver = drivers[i];
				// Each driver carries its own isNew marker. Marked drivers are inserted under the
				// vehicle number, and any other driver, including one with no marker, is updated.
				Boolean bool = (Boolean) _driver.get("isNew");
				if (bool != null && bool.booleanValue()) {
					vehicleDriverMgr.addDriver(editor.vehicle.getVehicleNum(), _driver);
				} else {
					vehicleDriverMgr.updateDriver(_driver);
				}
			}
		}

		// save vehicle term
		ITermMgr termMgr = FacadeLocator.getInstance().getTermMgr();
		VehicleTerm term = editor.vehicle.getTerm();
		// hasTerm chooses update versus insert for the terminal record.
		if (editor.hasTerm) {
			termMgr.updateTerm(term);
		} else {
			// The term is tied to the vehicle by number before it is inserted.
			term.setVehicleNum(editor.vehicle.getVehicleNum());
			termMgr.addTerm(term);
			// Setting the flag after the insert makes a later save through the same editor update
			// the terminal rather than insert it again.
			editor.hasTerm = true;
		}
	}
}
