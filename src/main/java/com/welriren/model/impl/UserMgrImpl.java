/*
 * Maps the AUTH table to User objects, keyed by user name. getUser matches name and password
 * together, and only against rows whose ISVALID is 'Y'. updateUser and deleteUser find the row by
 * name alone, so updateUser cannot rename a user.
 */
package com.welriren.model.impl;

import com.welriren.facades.IUserMgr;
import com.welriren.vo.User;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 用户管理(表AUTH)
 */
public class UserMgrImpl extends BaseMgr implements IUserMgr {

	public void addUser(User user) throws SQLException {
		// USERNAME is the third column, so user.getName() sits third in the values.
		update("INSERT INTO AUTH (USERDESC,PASSWORD,USERNAME,ISVALID,ISADMIN,ACCEPTALARM,ACCEPTMSG,SIM) VALUES (?,?,?,?,?,?,?,?)",
				new Object[] { user.getUserDesc(), user.getPassword(), user.getName(), user.getValidStatus(),
						user.getAdminStatus(), user.getAcceptAlarm(), user.getAcceptMsg(), user.getSimNum() });
	}

	public void deleteUser(User user) throws SQLException {
		update("DELETE FROM AUTH WHERE USERNAME=?", new Object[] { user.getName() });
	}

	public void updateUser(User user) throws SQLException {
		// The name is the last value and binds the WHERE clause; it is absent from SET.
		update("UPDATE AUTH SET USERDESC=?,PASSWORD=?,ISVALID=?,ISADMIN=?,ACCEPTALARM=?,ACCEPTMSG=?,SIM=? WHERE USERNAME=?",
				new Object[] { user.getUserDesc(), user.getPassword(), user.getValidStatus(), user.getAdminStatus(),
						user.getAcceptAlarm(), user.getAcceptMsg(), user.getSimNum(), user.getName() });
	}

	/**
	 * 按用户名和密码查有效用户, 没有时返回null
	 */
	public User getUser(User user) throws SQLException {
		User[] users = toUsers(query("SELECT * FROM AUTH WHERE USERNAME=? AND PASSWORD=? AND ISVALID='Y'",
				new Object[] { user.getName(), user.getPassword() }));
		// An inactive user or a wrong password yields null, just like an unknown name.
		return users.length == 0 ? null : users[0];
	}

	public User[] getAllUsers() throws SQLException {
		// Sorted by user name.
		return toUsers(query("SELECT * FROM AUTH ORDER BY USERNAME", new Object[0]));
	}

	private User[] toUsers(List rows) {
		User[] users = new User[rows.size()];
		for (int i = 0; i < users.length; i++) {
			Map row = (Map) rows.get(i);
			users[i] = new User();
			// Missing or NULL columns come back as "".
			users[i].setName(str(row, "USERNAME"));
			users[i].setUserDesc(str(row, "USERDESC"));
			users[i].setPassword(str(row, "PASSWORD"));
			users[i].setValidStatus(str(row, "ISVALID"));
			users[i].setAdminStatus(str(row, "ISADMIN"));
			users[i].setAcceptAlarm(str(row, "ACCEPTALARM"));
			users[i].setAcceptMsg(str(row, "ACCEPTMSG"));
			users[i].setSimNum(str(row, "SIM"));
		}
		return users;
	}
}
