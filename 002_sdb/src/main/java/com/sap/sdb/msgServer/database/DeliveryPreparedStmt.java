/*
 * Thin wrapper that forwards parameter setting and execution to a JDBC PreparedStatement; only
 * code in this package can create or close it.
 */
package com.sap.sdb.msgServer.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A prepared statement of a UserConnection, kept for reuse.
 */
public class DeliveryPreparedStmt {

	private PreparedStatement myStatement;

	DeliveryPreparedStmt(PreparedStatement statement) {
		myStatement = statement;
	}

	/**
	 * Indexes start at 1, as in JDBC, and values stay set until changed, so a reused statement
	 * must have every parameter set again.
	 */
	public void setString(int index, String value) throws SQLException {
		myStatement.setString(index, value);
	}

	public void setLong(int index, long value) throws SQLException {
		myStatement.setLong(index, value);
	}

	public void setInt(int index, int value) throws SQLException {
		myStatement.setInt(index, value);
	}

	public void setBytes(int index, byte[] value) throws SQLException {
		myStatement.setBytes(index, value);
	}

	public void setObject(int index, Object value) throws SQLException {
		myStatement.setObject(index, value);
	}

	public ResultSet executeQuery() throws SQLException {
		return myStatement.executeQuery();
	}

	public int executeUpdate() throws SQLException {
		return myStatement.executeUpdate();
	}

	void close() throws SQLException {
		myStatement.close();
	}
}
