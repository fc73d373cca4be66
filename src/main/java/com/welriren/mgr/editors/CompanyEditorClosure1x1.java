package com.welriren.mgr.editors;

import com.welriren.facades.FacadeLocator;
import com.welriren.model.impl.TransactionWorker;

import java.sql.SQLException;

final class CompanyEditorClosure1x1 implements TransactionWorker {
  final CompanyEditor editor;

  CompanyEditorClosure1x1(CompanyEditor editor) {
    this.editor = editor;
  }

  public void run() throws SQLException {
    FacadeLocator.getInstance().getCompanyMgr().updateCompany(editor.company);
  }
}
