/*
 * Declares adding, deleting, updating, fetching and listing users, each able to throw
 * SQLException.
 */
package com.welriren.facades;

import com.welriren.vo.User;

import java.sql.SQLException;

public interface IUserMgr {
	public void addUser(User user) throws SQLException;
	public void deleteUser(User user) throws SQLException;
	public void updateUser(User user) throws SQLException;
	/**
	 * The lookup takes a whole User instead of a separate key.
	 */
	public User getUser(User user) throws SQLException;
	public User[] getAllUsers() throws SQLException;
}
