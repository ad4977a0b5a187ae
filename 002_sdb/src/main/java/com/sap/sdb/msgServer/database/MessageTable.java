/*
 * Writes, reads and deletes message rows through a UserConnection's prepared statements, in the
 * transient or persistent store chosen by the caller. A row holds the ID, destination name, queue
 * flag, class type, contents size, expiration, serialized header fields and contents bytes.
 * MessageCache.get calls read on a miss, and deleteIfUnused drops the cached copy. Cleanup methods
 * run once per store, with one pass only when the connection is a single store.
 */
package com.sap.sdb.msgServer.database;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.client.MessageImpl;
import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.SendStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.jms.JMSException;

/**
 * The stored messages: contents as sent by the client, with the header fields.
 */
public class MessageTable {

	private static final int[] STORES = {UserConnection.TRANSIENT, UserConnection.PERSISTENT};

	public static void insert(UserConnection connection, int store, MessageImpl msg, String destName,
			boolean isQueue) throws SQLException {
		try {
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			SendStream out = new SendStream(header);
			// Header fields are serialized into a byte array and flushed before toByteArray, so
			// bytes still held in the stream reach the array.
			msg.getHeaderFields().writeToStream(out);
			out.flush();
			DeliveryPreparedStmt stmt = connection.getPreparedStmt(store, 30);
			stmt.setLong(1, msg.getMessageID());
			stmt.setString(2, destName);
			stmt.setInt(3, isQueue ? 1 : 0);
			stmt.setInt(4, msg.getClassType());
			stmt.setInt(5, msg.getMessageContentsSize());
			stmt.setLong(6, msg.getJMSExpiration());
			stmt.setBytes(7, header.toByteArray());
			stmt.setBytes(8, msg.getMessageContentsBytes());
			stmt.executeUpdate();
		} catch (IOException ex) {
			throw new SQLException(ex.toString());
		} catch (JMSException ex) {
			throw new SQLException(ex.toString());
		}
	}

	/**
	 * @return the message, or null if it is not stored (any more)
	 */
	public static MessageImpl read(UserConnection connection, int store, long msgID) throws SQLException {
		DeliveryPreparedStmt stmt = connection.getPreparedStmt(store, 31);
		stmt.setLong(1, msgID);
		ResultSet result = stmt.executeQuery();
		try {
			if (!result.next())
				return null;
			// Columns 1 and 2 give the class type and contents size, column 4 the contents, and
			// column 5 a flag compared with 1. The header fields are then read back from column 3.
			MessageImpl msg = MessageImpl.newMessageUsingSqlColumns(msgID, result.getInt(5) == 1, result.getInt(1),
					result.getInt(2), result.getBytes(4));
			msg.getHeaderFields().readFromStream(new ReceiveStream(new ByteArrayInputStream(result.getBytes(3))));
			return msg;
		} catch (IOException ex) {
			throw new SQLException(ex.toString());
		} catch (JMSException ex) {
			throw new SQLException(ex.toString());
		} finally {
			// Closed on every path, including the null return.
			result.close();
		}
	}

	/**
	 * @return the ID of the first message of the destination after lastMsgID that is still to be
	 *         delivered, -1 if there is none
	 */
	public static long getNextMessageID(UserConnection connection, int store, String destName, boolean isQueue,
			long lastMsgID) throws SQLException {
		DeliveryPreparedStmt stmt = connection.getPreparedStmt(store, 33);
		stmt.setString(1, destName);
		stmt.setInt(2, isQueue ? 1 : 0);
		stmt.setLong(3, lastMsgID);
		ResultSet result = stmt.executeQuery();
		try {
			// -1 marks that there is none, so callers must check for it before using the ID.
			return result.next() ? result.getLong(1) : -1;
		} finally {
			result.close();
		}
	}

	/**
	 * Deletes the message if no send order refers to it any more.
	 */
	public static void deleteIfUnused(UserConnection connection, int store, long msgID) throws SQLException {
		DeliveryPreparedStmt stmt = connection.getPreparedStmt(store, 36);
		stmt.setLong(1, msgID);
		// The statement takes the ID in two places. The cached copy is dropped only when a row was
		// actually deleted.
		stmt.setLong(2, msgID);
		if (stmt.executeUpdate() > 0)
			MessageCache.remove(msgID);
	}

	public static void deleteAllMessagesWithoutSendOrder(UserConnection connection) throws SQLException {
		// Nothing is committed here; the caller commits.
		for (int i = 0; i < stores(connection); i++)
			connection.getPreparedStmt(STORES[i], 32).executeUpdate();
	}

	public static void deleteExpiredMessages(UserConnection connection, long now) throws SQLException {
		for (int i = 0; i < stores(connection); i++) {
			DeliveryPreparedStmt stmt = connection.getPreparedStmt(STORES[i], 34);
			stmt.setLong(1, now);
			stmt.executeUpdate();
		}
	}

	/**
	 * One pass for a single store, otherwise two, in the order of STORES with transient first.
	 */
	static int stores(UserConnection connection) {
		return connection.isSingleStore() ? 1 : 2;
	}

	static int store(UserConnection connection, int i) {
		// For a single store every index maps to the persistent store.
		return connection.isSingleStore() ? UserConnection.PERSISTENT : STORES[i];
	}

	public static String printMemoryUsedSpace() {
		String status = "";
		UserConnection connection = null;
		try {
			connection = DBConnectionPool.useConnection();
			for (int i = 0; i < stores(connection); i++) {
				ResultSet result = connection.getPreparedStmt(store(connection, i), 35).executeQuery();
				// Column 2 is printed as the message count and column 1 as bytes.
				if (result.next())
					status += "    Stored messages:    " + result.getLong(2) + " (" + result.getLong(1) + " bytes)" + Server.lineSep;
				result.close();
			}
		} catch (SQLException ex) {
			// Failures end up in the status text instead of being thrown; returnConnection ignores
			// the null connection left when useConnection fails.
			status += "    Stored messages:    " + ex + Server.lineSep;
		} finally {
			DBConnectionPool.returnConnection(connection);
		}
		return status;
	}
}
