/*
 * Shared JDBC helpers for the managers. The class loads the embedded Derby driver once, opens a
 * fresh connection to the local gisdb database per call, and binds parameters positionally. query
 * copies every row into a map keyed by column label; subclasses then build value objects with str
 * and num, which turn a missing or NULL value into "" and 0. update either opens and closes its
 * own connection or, in the overload that takes a connection, uses the caller's, so several
 * statements can share one execute transaction.
 */
package com.welriren.model.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门面实现的公共部分: 数据库连接(嵌入式Derby库gisdb, 每次调用一个连接), 执行SQL, 空值转换
 */
abstract class BaseMgr {

	static {
		// A missing driver is only printed; the first getConnection call then fails with
		// SQLException.
		try {
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	static Connection getConnection() throws SQLException {
		return DriverManager.getConnection("jdbc:derby:gisdb", "", "");
	}

	/**
	 * 查询, 每行一个Map(列名 → 值), 时间转成"yyyy-MM-dd HH:mm:ss"字符串
	 */
	static List query(String sql, Object[] params) throws SQLException {
		Connection con = getConnection();
		try {
			ResultSet rs = prepare(con, sql, params).executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			// Timestamp values are turned into text in this pattern, so callers read time columns
			// with str, not as dates.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			List rows = new ArrayList();
			while (rs.next()) {
				Map row = new HashMap();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					if (value instanceof Timestamp) {
						value = format.format(value);
					}
					// The column label is used, so an alias such as AS FLOW_COUNT becomes the map
					// key.
					row.put(md.getColumnLabel(i), value);
				}
				rows.add(row);
			}
			return rows;
		} finally {
			con.close();
		}
	}

	static int update(String sql, Object[] params) throws SQLException {
		Connection con = getConnection();
		try {
			return update(con, sql, params);
		} finally {
			con.close();
		}
	}

	static int update(Connection con, String sql, Object[] params) throws SQLException {
		PreparedStatement statement = prepare(con, sql, params);
		try {
			return statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	/**
	 * 在一个事务中执行worker(它使用con), 完成后关闭con
	 */
	static void execute(Connection con, TransactionWorker worker) throws SQLException {
		try {
			// With auto-commit off, every statement the worker runs on con is committed or rolled
			// back together.
			con.setAutoCommit(false);
			worker.run();
			con.commit();
		} catch (SQLException e) {
			// On an SQLException the whole unit is rolled back and the same exception is rethrown
			// to the caller.
			con.rollback();
			throw e;
		} finally {
			con.close();
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
		PreparedStatement statement = con.prepareStatement(sql);
		// JDBC parameters are 1-based, so params[0] binds the first ?. An empty array binds
		// nothing.
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	static String str(Map row, String column) {
		Object value = row.get(column);
		return value == null ? "" : value.toString();
	}

	static double num(Map row, String column) {
		Object value = row.get(column);
		// The column must hold a Number; NULL or an absent key becomes 0.
		return value == null ? 0 : ((Number) value).doubleValue();
	}
}
