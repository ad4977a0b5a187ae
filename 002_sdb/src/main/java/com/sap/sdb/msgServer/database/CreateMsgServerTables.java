/*
 * Creates each message server table that a store lacks, then records the table name and the server
 * version through a prepared insert. Each table and its row are committed before the next table is
 * checked.
 */
package com.sap.sdb.msgServer.database;

import com.sap.sdb.msgServer.Server;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates the tables of the message server in a store where they are missing, and records
 * their version.
 */
public class CreateMsgServerTables {

	public static void createTables(int store, String schema, boolean verbose) throws SQLException {
		UserConnection userConnection = DBConnectionPool.useConnection();
		try {
			Connection connection = userConnection.getConnection(store);
			for (int table = 0; table < SqlCmd.TABLES.length; table++) {
				if (exists(connection, SqlCmd.getTableName(table)))
					continue;
				Statement stmt = connection.createStatement();
				try {
					stmt.execute(SqlCmd.getCreateTable(table));
				} finally {
					stmt.close();
				}
				DeliveryPreparedStmt insert = userConnection.getPreparedStmt(store, 83);
				insert.setString(1, SqlCmd.TABLES[table]);
				insert.setString(2, Server.getVersion());
				insert.executeUpdate();
				userConnection.commit();
				if (verbose)
					Server.log("table " + SqlCmd.getTableName(table) + " created");
			}
			// Commits even when no table was created; the finally block returns the connection,
			// which rolls back anything left open.
			userConnection.commit();
		} finally {
			DBConnectionPool.returnConnection(userConnection);
		}
	}

	private static boolean exists(Connection connection, String table) throws SQLException {
		Statement stmt = connection.createStatement();
		try {
			// Any SQLException counts as a missing table. The rollback ends the failed statement's
			// transaction, since pool connections run without auto-commit.
			stmt.executeQuery("SELECT COUNT(*) FROM " + table).close();
			return true;
		} catch (SQLException ex) {
			connection.rollback();
			return false;
		} finally {
			stmt.close();
		}
	}
}
