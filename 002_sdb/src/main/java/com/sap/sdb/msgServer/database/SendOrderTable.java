package com.sap.sdb.msgServer.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The send orders: one row per message and consumer. A queue message waits with consumer -1
 * until it is given to a receiver. State 0 is ready, 1 sent and not yet acknowledged, 2 sent in
 * a transaction that is not committed yet.
 */
public class SendOrderTable {

	public static final int READY = 0;
	public static final int SENT = 1;
	public static final int IN_TRANSACTION = 2;
	public static final long NO_CONSUMER = -1;

	public static void insert(UserConnection connection, int store, long msgID, long consumerID, String destName,
			boolean isQueue, int state, long transID, int priority) throws SQLException {
		DeliveryPreparedStmt stmt = connection.getPreparedStmt(store, 40);
		stmt.setLong(1, msgID);
		stmt.setLong(2, consumerID);
		stmt.setString(3, destName);
		stmt.setInt(4, isQueue ? 1 : 0);
		stmt.setInt(5, state);
		stmt.setLong(6, transID);
		stmt.setInt(7, priority);
		stmt.executeUpdate();
	}

	/**
	 * @return up to max triples of message ID, redelivered flag (1 or 0) and consumer ID, ready for the
	 *         consumer, or for any receiver of the queue destName if consumerID is NO_CONSUMER
	 */
	public static Vector selectReady(UserConnection connection, int store, long consumerID, String destName, int max)
			throws SQLException {
		DeliveryPreparedStmt stmt;
		if (consumerID == NO_CONSUMER) {
			stmt = connection.getPreparedStmt(store, 42);
			stmt.setString(1, destName);
		} else {
			stmt = connection.getPreparedStmt(store, 41);
			stmt.setLong(1, consumerID);
		}
		Vector orders = new Vector();
		ResultSet result = stmt.executeQuery();
		while (orders.size() < max && result.next())
			orders.add(new long[] {result.getLong(1), result.getLong(2), consumerID});
		result.close();
		return orders;
	}

	/**
	 * Marks a ready send order as sent to consumerID.
	 *
	 * @return false if another thread took it first
	 */
	public static boolean markSent(UserConnection connection, int store, long msgID, long fromConsumerID,
			long consumerID) throws SQLException {
		DeliveryPreparedStmt stmt = connection.getPreparedStmt(store, 43);
		stmt.setLong(1, consumerID);
		stmt.setLong(2, msgID);
		stmt.setLong(3, fromConsumerID);
		return stmt.executeUpdate() == 1;
	}

	public static void delete(UserConnection connection, int store, long msgID, long consumerID) throws SQLException {
		DeliveryPreparedStmt stmt = connection.getPreparedStmt(store, 44);
		stmt.setLong(1, msgID);
		stmt.setLong(2, consumerID);
		stmt.executeUpdate();
		MessageTable.deleteIfUnused(connection, store, msgID);
	}

	/**
	 * Makes a sent send order ready again, marked as redelivered; a queue message may then go to
	 * any receiver.
	 */
	public static void reset(UserConnection connection, int store, long msgID, long consumerID, boolean isQueue)
			throws SQLException {
		DeliveryPreparedStmt stmt = connection.getPreparedStmt(store, isQueue ? 46 : 45);
		stmt.setLong(1, msgID);
		stmt.setLong(2, consumerID);
		stmt.executeUpdate();
	}

	public static void endTransaction(UserConnection connection, int store, long transID, boolean commit)
			throws SQLException {
		DeliveryPreparedStmt stmt = connection.getPreparedStmt(store, commit ? 47 : 48);
		stmt.setLong(1, transID);
		stmt.executeUpdate();
	}

	/**
	 * Deletes (remove) or resets the send orders of a consumer in every store.
	 */
	public static void releaseConsumer(UserConnection connection, long consumerID, boolean remove) throws SQLException {
		for (int i = 0; i < MessageTable.stores(connection); i++) {
			int store = MessageTable.store(connection, i);
			int[] numbers = remove ? new int[] {49, 51} : new int[] {50, 51};
			for (int n = 0; n < numbers.length; n++) {
				DeliveryPreparedStmt stmt = connection.getPreparedStmt(store, numbers[n]);
				stmt.setLong(1, consumerID);
				stmt.executeUpdate();
			}
		}
	}

	public static void deleteForDestination(UserConnection connection, String destName, boolean isQueue)
			throws SQLException {
		for (int i = 0; i < MessageTable.stores(connection); i++) {
			DeliveryPreparedStmt stmt = connection.getPreparedStmt(MessageTable.store(connection, i), 54);
			stmt.setString(1, destName);
			stmt.setInt(2, isQueue ? 1 : 0);
			stmt.executeUpdate();
		}
	}

	/**
	 * @return one line per store: total and sent send orders of the destination
	 */
	public static Vector count(UserConnection connection, String destName, boolean isQueue) throws SQLException {
		Vector lines = new Vector();
		for (int i = 0; i < MessageTable.stores(connection); i++) {
			int store = MessageTable.store(connection, i);
			DeliveryPreparedStmt stmt = connection.getPreparedStmt(store, 53);
			stmt.setString(1, destName);
			stmt.setInt(2, isQueue ? 1 : 0);
			ResultSet result = stmt.executeQuery();
			result.next();
			lines.add((connection.isSingleStore() ? "" : (store == UserConnection.PERSISTENT ? "persistent " : "transient "))
					+ "sendorders=" + result.getLong(1));
			result.close();
		}
		return lines;
	}

	/**
	 * After a restart: uncommitted send orders are dropped, sent ones made ready again, and
	 * those of topic consumers that are gone deleted.
	 */
	public static void recover(UserConnection connection, int store) throws SQLException {
		connection.getPreparedStmt(store, 52).executeUpdate();
		connection.getPreparedStmt(store, 56).executeUpdate();
		connection.getPreparedStmt(store, 57).executeUpdate();
		ResultSet result = connection.getPreparedStmt(store, 55).executeQuery();
		Vector gone = new Vector();
		while (result.next()) {
			if (ConsumerList.getConsumer(result.getLong(1)) == null)
				gone.add(new Long(result.getLong(1)));
		}
		result.close();
		for (int i = 0; i < gone.size(); i++) {
			DeliveryPreparedStmt stmt = connection.getPreparedStmt(store, 49);
			stmt.setLong(1, ((Long) gone.get(i)).longValue());
			stmt.executeUpdate();
		}
	}
}
