/*
 * Checks the organisation side of the model against the fixture database: the navigation tree
 * built by RootNode, a company read back after edits, and adding, updating and deleting vehicle
 * teams. The tests call the FacadeLocator managers directly. Values such as the company name, team
 * 车队A and vehicle 晋A88886 must exist in the data that MntDBBuilder loads through
 * GisDbFixture.build().
 */
package com.welriren.model.impl;

import static org.junit.Assert.*;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.ICompanyMgr;
import com.welriren.facades.IVehicleTeamMgr;
import com.welriren.mgr.editors.MethodLookup;
import com.welriren.mgr.views.tree.RootNode;
import com.welriren.mgr.views.tree.TreeNode;
import com.welriren.vo.Company;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleTeam;

import org.junit.BeforeClass;
import org.junit.Test;

public class OrganisationTest {

	/**
	 * Static setup builds the database before any FacadeLocator call; GisDbFixture throws if Derby
	 * has already started.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		GisDbFixture.build();
	}

	/**
	 * Finds a direct child by its exact name. fail() throws an AssertionError, so the trailing
	 * return null is never reached.
	 */
	private static TreeNode child(TreeNode node, String name) {
		Object[] children = node.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (((TreeNode) children[i]).getName().equals(name)) {
				return (TreeNode) children[i];
			}
		}
		fail(name + " not under " + node.getName());
		return null;
	}

	@Test
	public void rootNodeBuildsTreeFromDatabase() throws Exception {
		Object[] nodes = RootNode.getInstance().getChildren();
		// The root has exactly three children, in this order: the company, user management and
		// system configuration.
		assertEquals(3, nodes.length);
		TreeNode company = (TreeNode) nodes[0];
		assertEquals("某运输公司", company.getName());
		TreeNode vehicleNode = child(child(company, "车队A"), "晋A88886");
		// The vehicle node adapts a Vehicle that comes with its team name, terminal, SIM and
		// drivers already loaded.
		Vehicle vehicle = (Vehicle) vehicleNode.getAdaptedObject();
		assertEquals("车队A", vehicle.getVehicleTeamName());
		assertEquals("WDAVLS50A", vehicle.getTerm().getTermType());
		assertEquals("13900000000", vehicle.getSimNum());
		assertEquals("老张", vehicle.getDrivers()[0].getDriverName());
		assertEquals("用户管理", ((TreeNode) nodes[1]).getName());
		assertEquals("admin", child((TreeNode) nodes[1], "admin").getName());
		assertEquals("系统配置", ((TreeNode) nodes[2]).getName());
	}

	@Test
	public void companyUpdateIsReadBack() throws Exception {
		ICompanyMgr mgr = FacadeLocator.getInstance().getCompanyMgr();
		Company company = mgr.getCompanys()[0];
		// 如CompanyFormPage的文本绑定
		String[][] edits = { { "setManager", "王经理" }, { "setEmail", "info@example.com" }, { "setAddress", "太原市某路1号" } };
		// Each pair gives a setter name and a value; the setter is found through MethodLookup and
		// invoked by reflection, as the form's text bindings do.
		for (int i = 0; i < edits.length; i++) {
			MethodLookup.findMethod(Company.class, edits[i][0], new Class[] { String.class }).invoke(company, edits[i][1]);
		}
		mgr.updateCompany(company);
		// The name and telephone are not edited, so they must read back unchanged after the
		// update.
		Company read = mgr.getCompanys()[0];
		assertEquals("某运输公司", read.getName());
		assertEquals("王经理", read.getManager());
		assertEquals("info@example.com", read.getEmail());
		assertEquals("太原市某路1号", read.getAddress());
		assertEquals("020-88888888", read.getTel());
	}

	@Test
	public void teamAddUpdateDelete() throws Exception {
		IVehicleTeamMgr mgr = FacadeLocator.getInstance().getVehicleTeamMgr();
		int before = mgr.getVehicleTeams(GisDbFixture.SEED_TEAM).length;
		// Using the current time in milliseconds as the team number avoids clashing with the seed
		// data or with an earlier run.
		String num = String.valueOf(System.currentTimeMillis());
		VehicleTeam team = new VehicleTeam();
		team.setVehicleTeamNum(num);
		team.setName("某车队");
		team.setCompanyNum(GisDbFixture.SEED_TEAM);
		mgr.addVehicleTeam(team);
		// The second team has the same name as the first, so the count growing by two shows that a
		// duplicate name is accepted.
		VehicleTeam second = new VehicleTeam();
		second.setVehicleTeamNum(num + "1");
		second.setName("某车队");
		second.setCompanyNum(GisDbFixture.SEED_TEAM);
		mgr.addVehicleTeam(second);
		assertEquals(before + 2, mgr.getVehicleTeams(GisDbFixture.SEED_TEAM).length);

		team.setName("车队B");
		team.setFax("0351-7654321");
		mgr.updateVehicleTeam(team);
		VehicleTeam read = mgr.getVehicleTeam(num);
		assertEquals("车队B", read.getName());
		assertEquals("0351-7654321", read.getFax());
		// The email was never set; it reads back as an empty string, not null.
		assertEquals("", read.getEmail());

		// 删除车队时先删除它的车辆
		GisDbFixture.addVehicle(num, "晋T0001", "13900000010");
		mgr.deleteVehicleTeam(num);
		mgr.deleteVehicleTeam(num + "1");
		// After both deletions, the team, its vehicle and the vehicle's vm_ table are gone, and
		// the team count is back to its starting value.
		assertNull(mgr.getVehicleTeam(num));
		assertNull(FacadeLocator.getInstance().getVehicleQuery().getVehicle("晋T0001"));
		assertFalse(GisDbFixture.tableExists("vm_晋T0001"));
		assertEquals(before, mgr.getVehicleTeams(GisDbFixture.SEED_TEAM).length);
	}
}
