/*
 * Transaction worker that writes the CompanyEditor's current company through the company manager
 * facade, letting SQLException propagate to the code running the transaction.
 */
package com.welriren.mgr.editors;

import com.welriren.facades.FacadeLocator;
import com.welriren.model.impl.TransactionWorker;

import java.sql.SQLException;

final class UpdateCompanyWorker implements TransactionWorker {
  final CompanyEditor editor;

  UpdateCompanyWorker(CompanyEditor editor) {
    this.editor = editor;
  }

  public void run() throws SQLException {
    FacadeLocator.getInstance().getCompanyMgr().updateCompany(editor.company);
  }
}
