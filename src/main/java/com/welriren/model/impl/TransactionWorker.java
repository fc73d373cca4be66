package com.welriren.model.impl;

import java.sql.SQLException;

interface TransactionWorker{
    public void run() throws SQLException;
}
