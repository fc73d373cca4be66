/*
 * Hands out one eagerly created instance of each data manager through a single static locator, so
 * every caller shares the same manager objects. Some managers are exposed under more than one
 * interface. The vehicle manager is returned both as the vehicle query and as the vehicle manager.
 * The message manager is returned both as the message query and as the message remover.
 */
package com.welriren.facades;

import com.welriren.model.impl.CompanyMgrImpl;
import com.welriren.model.impl.TermMgrImpl;
import com.welriren.model.impl.UserMgrImpl;
import com.welriren.model.impl.VehicleDriverMgrImpl;
import com.welriren.model.impl.VehicleMgrImpl;
import com.welriren.model.impl.VehicleMsgMgrImpl;
import com.welriren.model.impl.VehicleTeamMgrImpl;

/**
 * 门面定位器, 提供各数据门面
 */
public class FacadeLocator {

	/**
	 * Built when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static FacadeLocator instance = new FacadeLocator();

	private IUserMgr userMgr = new UserMgrImpl();
	private IVehicleMgr vehicleMgr = new VehicleMgrImpl();
	private IVehicleTeamMgr vehicleTeamMgr = new VehicleTeamMgrImpl();
	private ICompanyMgr companyMgr = new CompanyMgrImpl();
	private ITermMgr termMgr = new TermMgrImpl();
	private IVehicleDriverMgr vehicleDriverMgr = new VehicleDriverMgrImpl();
	/**
	 * Typed as the implementation because the same object must satisfy both the message query and
	 * the remover getters.
	 */
	private VehicleMsgMgrImpl vehicleMsgMgr = new VehicleMsgMgrImpl();

	public static FacadeLocator getInstance() {
		return instance;
	}

	public IUserMgr getUserMgr() {
		return userMgr;
	}

	public IVehicleQuery getVehicleQuery() {
		return vehicleMgr;
	}

	public IVehicleMgr getVehicleMgr() {
		return vehicleMgr;
	}

	public IVehicleTeamMgr getVehicleTeamMgr() {
		return vehicleTeamMgr;
	}

	public ICompanyMgr getCompanyMgr() {
		return companyMgr;
	}

	public ITermMgr getTermMgr() {
		return termMgr;
	}

	public IVehicleDriverMgr getVehicleDriverMgr() {
		return vehicleDriverMgr;
	}

	public IVehicleMsgQuery getVehicleMsgQuery() {
		return vehicleMsgMgr;
	}

	public IVehicleMsgRemover getMsgRemover() {
		return vehicleMsgMgr;
	}
}
