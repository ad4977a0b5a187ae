/*
 * Reads the current time of the persistent store as milliseconds and throws SQLException when the
 * query returns no row; the result set is closed in every case.
 */
package com.sap.sdb.msgServer.database;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The clock of the persistent store.
 */
public class DataBaseTime {

	public static long getTimeStamp(UserConnection connection) throws SQLException {
		ResultSet result = connection.getPersistentPreparedStmt(84).executeQuery();
		try {
			if (result.next())
				return result.getTimestamp(1).getTime();
			throw new SQLException("No valid Result for Database Time.");
		} finally {
			result.close();
		}
	}
}
