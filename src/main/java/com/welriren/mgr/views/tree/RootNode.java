/*
 * Builds the management tree once from the data facades and returns the same root afterwards. The
 * root holds three children in a fixed order: the first company with its vehicle teams and their
 * vehicles, a users group node, and a system configuration node with no children. Each vehicle
 * object is loaded with its term and drivers while the tree is built, so the whole data set is
 * read on first access.
 */
package com.welriren.mgr.views.tree;

import com.welriren.MntException;
import com.welriren.facades.FacadeLocator;
import com.welriren.vo.Company;
import com.welriren.vo.User;
import com.welriren.vo.Vehicle;
import com.welriren.vo.VehicleDriver;
import com.welriren.vo.VehicleTeam;
import com.welriren.vo.VehicleTerm;

import java.sql.SQLException;

public class RootNode extends DefaultTreeNode {

  /**
   * Kept in a static array that getChildren returns, instead of in the inherited children field.
   */
  private static Object[] rootChildren = null;
  private static RootNode instance = null;

  public static RootNode getInstance() throws MntException {
    if (instance == null) {
      try {
        instance = new RootNode();
        FacadeLocator facade = FacadeLocator.getInstance();

        // Only the first company returned becomes part of the tree.
        Company company = facade.getCompanyMgr().getCompanys()[0];

        DefaultTreeNode companyNode = null;
        if (company != null) {
          VehicleTeam[] vehicleTeams = facade.getVehicleTeamMgr().getVehicleTeams(company.getCompanyNum());
          company.setVehicleTeam(vehicleTeams);
          if (vehicleTeams != null && vehicleTeams.length > 0) {
            DefaultTreeNode[] vehicleTeamNodes = new DefaultTreeNode[vehicleTeams.length];
            for (int i = 0; i < vehicleTeams.length; i++) {
              Vehicle[] vehicles = facade.getVehicleQuery().getVehicles(vehicleTeams[i].getVehicleTeamNum());
              vehicleTeams[i].setVehicles(vehicles);
              if (vehicles != null && vehicles.length > 0) {
                DefaultTreeNode[] vehicleNodes = new DefaultTreeNode[vehicles.length];
                for (int j = 0; j < vehicleNodes.length; j++) {
                  vehicleNodes[j] = new DefaultTreeNode(vehicles[j]);

                  //车辆账期表
                  VehicleTerm term = facade.getTermMgr().getTerm(vehicles[j].getVehicleNum());
                  vehicles[j].setTerm(term);

                  //车辆驾驶员表
                  VehicleDriver[] driver = facade.getVehicleDriverMgr().getDrivers(vehicles[j].getVehicleNum());
                  vehicles[j].setDrivers(driver);
                }
                // Parent links are set only after the parent node exists, because the node takes
                // its children array in its constructor.
                vehicleTeamNodes[i] = new DefaultTreeNode(vehicleTeams[i], vehicleNodes);
                for (int j = 0; j < vehicleNodes.length; j++) {
                  vehicleNodes[j].setParent(vehicleTeamNodes[i]);
                }
              } else {
                vehicleTeamNodes[i] = new DefaultTreeNode(vehicleTeams[i]);
              }
            }
            companyNode = new DefaultTreeNode(company, vehicleTeamNodes);
            for (int i = 0; i < vehicleTeamNodes.length; i++) {
              vehicleTeamNodes[i].setParent(companyNode);
            }
          } else {
            companyNode = new DefaultTreeNode(company);
          }
        }

        User[] users = facade.getUserMgr().getAllUsers();
        DefaultTreeNode[] userNodes = new DefaultTreeNode[users.length];
        for (int i = 0; i < userNodes.length; i++) {
          userNodes[i] = new DefaultTreeNode(users[i]);
        }
        // A virtual node labels the group with a fixed name, and OutlineView matches that name to
        // show the users.
        DefaultTreeNode usersNode = new VirtualTreeNode("用户管理", null, userNodes);
        for (int i = 0; i < userNodes.length; i++) {
          userNodes[i].setParent(usersNode);
        }

        DefaultTreeNode configNode = new VirtualTreeNode("系统配置", null, null);
        rootChildren = new Object[] { companyNode, usersNode, configNode };

      } catch (SQLException e) {
        e.printStackTrace();
        // Clearing the half-built instance lets a later call try the whole load again, and any
        // failure reaches callers as an MntException.
        instance = null;
        throw new MntException(e.getMessage(), e);
      } catch (Throwable e) {
        e.printStackTrace();
        instance = null;
        throw new MntException(e.getMessage(), e);
      }
    }
    return instance;
  }

  private RootNode() {

  }

  /**
   * Returns the static array, which is assigned only at the end of a successful build in
   * getInstance.
   */
  public Object[] getChildren() {
    return rootChildren;
  }

  public String getImageKey() {
    return null;
  }

}
