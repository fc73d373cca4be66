/*
 * Transaction worker that saves the UserEditor's user through the user manager facade, adding it
 * when the editor's isNew flag is set and updating it otherwise; SQLException propagates to the
 * caller.
 */
package com.welriren.mgr.editors;

import com.welriren.facades.FacadeLocator;
import com.welriren.facades.IUserMgr;
import com.welriren.model.impl.TransactionWorker;

import java.sql.SQLException;

final class SaveUserWorker implements TransactionWorker {
  final UserEditor editor;

  SaveUserWorker(UserEditor editor) {
    this.editor = editor;
  }

  public void run() throws SQLException {
    IUserMgr userMgr = FacadeLocator.getInstance().getUserMgr();
    if (editor.isNew) {
      userMgr.addUser(editor.user);
    } else {
      userMgr.updateUser(editor.user);
    }
  }
}
