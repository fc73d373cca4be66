/*
 * Checks login and user maintenance against the fixture database. login() repeats the login
 * dialog's check: getUser matches the name and password, and when adminOnly is set a user whose
 * admin status is not "Y" counts as refused. The tests add, update and delete users through
 * IUserMgr and read them back only through login.
 */
package com.welriren.model.impl;

import static org.junit.Assert.*;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IUserMgr;
import com.welriren.vo.User;

import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

public class UserMgrTest {

	@BeforeClass
	public static void setUp() throws Exception {
		GisDbFixture.build();
	}

	/** 登录, 如LoginDialog.okPressed */
	private static User login(String name, String password, boolean adminOnly) throws SQLException {
		User user = new User();
		user.setName(name);
		user.setPassword(password);
		User result = FacadeLocator.getInstance().getUserMgr().getUser(user);
		// For example, driver1 has status "N", so it logs in with adminOnly false but gets null
		// with adminOnly true.
		if (result != null && adminOnly && !result.getAdminStatus().equals("Y")) {
			return null;
		}
		return result;
	}

	@Test
	public void loginChecksPasswordAndAdministrator() throws Exception {
		User admin = login("admin", "admin", true);
		assertEquals("Y", admin.getAdminStatus());
		assertEquals("default admin user", admin.getUserDesc());
		// A wrong password and an unknown name both return null rather than throwing.
		assertNull(login("admin", "wrong", false));
		assertNull(login("nobody", "admin", false));

		User user = new User();
		user.setName("driver1");
		user.setPassword("pw1");
		user.setAdminStatus("N");
		FacadeLocator.getInstance().getUserMgr().addUser(user);
		assertNotNull(login("driver1", "pw1", false));
		assertNull(login("driver1", "pw1", true));
	}

	@Test
	public void userAddUpdateDelete() throws Exception {
		IUserMgr mgr = FacadeLocator.getInstance().getUserMgr();
		User user = new User();
		user.setName("operator1");
		user.setPassword("secret");
		user.setAdminStatus("Y");
		user.setAcceptAlarm("Y");
		user.setSimNum("13900000009");
		mgr.addUser(user);
		User read = login("operator1", "secret", true);
		assertEquals("Y", read.getAcceptAlarm());
		// AcceptMsg was never set, yet it reads back as "N".
		assertEquals("N", read.getAcceptMsg());
		assertEquals("13900000009", read.getSimNum());

		user.setPassword("secret2");
		user.setUserDesc("值班员");
		mgr.updateUser(user);
		// After the update, the old password no longer matches.
		assertNull(login("operator1", "secret", false));
		assertEquals("值班员", login("operator1", "secret2", false).getUserDesc());

		mgr.deleteUser(user);
		assertNull(login("operator1", "secret2", false));
		User[] users = mgr.getAllUsers();
		// Besides login failing, the deleted name must not appear anywhere in getAllUsers.
		for (int i = 0; i < users.length; i++) {
			assertFalse(users[i].getName().equals("operator1"));
		}
	}
}
