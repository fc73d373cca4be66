/*
 * Wraps one user deletion as a TransactionWorker, keeping the manager and user from construction
 * and passing the user to deleteUser when run.
 */
package com.welriren.mgr.actions;

import com.welriren.facades.IUserMgr;
import com.welriren.model.impl.TransactionWorker;
import com.welriren.vo.User;

import java.sql.SQLException;

final class DeleteUserWorker
 implements TransactionWorker {

	DeleteUserWorker(final IUserMgr mgr, final User user) {
		this.mgr = mgr;
		this.user = user;
	}

	private final IUserMgr mgr;
	private final User user;

	public void run() throws SQLException {
		mgr.deleteUser(user);
	}
}
