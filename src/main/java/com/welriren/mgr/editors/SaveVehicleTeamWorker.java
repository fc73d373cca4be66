/*
 * Runs, as a TransactionWorker, the save step of a VehicleTeamEditor. A new team is added through
 * the vehicle team facade and appended to the parent company's team array. An existing team is
 * only updated. It reads the editor's creating, team and treeNode fields, so the editor must be
 * initialised first.
 */
package com.welriren.mgr.editors;

import com.welriren.facades.FacadeLocator;
import com.welriren.model.impl.TransactionWorker;
import com.welriren.vo.Company;
import com.welriren.vo.VehicleTeam;

import java.sql.SQLException;

final class SaveVehicleTeamWorker implements TransactionWorker {
	final VehicleTeamEditor editor;
	SaveVehicleTeamWorker(VehicleTeamEditor editor) {
		this.editor = editor;
	}
	public void run() throws SQLException {
		if(editor.creating){
			FacadeLocator.getInstance().getVehicleTeamMgr().addVehicleTeam(editor.team);
			//add the new team to the parent company's list
			Company company = (Company)editor.treeNode.getParent().getAdaptedObject();
			VehicleTeam[] vteams = company.getVehicleTeam();
			if(vteams == null || vteams.length == 0){
				company.setVehicleTeam(new VehicleTeam[]{editor.team});
			}else{
				// Arrays cannot grow, so a copy one slot longer is built: 3 existing teams become
				// a 4-slot array with the new team at index 3.
				VehicleTeam[] tmp = new VehicleTeam[vteams.length + 1];
				System.arraycopy(vteams, 0, tmp, 0, vteams.length);
				tmp[tmp.length-1] = editor.team;
				company.setVehicleTeam(tmp);
			}
		}else{
			FacadeLocator.getInstance().getVehicleTeamMgr().updateVehicleTeam(editor.team);						
		}	
	}
}
