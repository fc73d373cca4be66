/*
 * Declares one unit of work whose run may throw SQLException.
 */
package com.welriren.model.impl;

import java.sql.SQLException;

public interface TransactionWorker{
    public void run() throws SQLException;
}
