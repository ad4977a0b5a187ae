/*
 * Runs one Consumer thread per inbound unit of the replication schema, held in a static singleton:
 * createInstance builds the consumers, startConsumption starts them and destroyInstance closes
 * their JMS connections. Each pass of a consumer waits for one JMS message, decodes the chain of
 * row messages in it and applies each row on one database connection, then commits the database
 * before the transacted JMS session. Applying a row first reads its version row, then classifies
 * any conflict; a conflicting row is audited when auditing is on and is otherwise dropped, while a
 * clean one is changed and its version row written. ReplicatedTable caches per table id the table
 * names and column lists and builds the SQL from them.
 */
package com.sap.sdb.syncMan.consumption;

import com.sap.sdb.syncMan.SyncManThread;
import com.sap.sdb.syncMan.SyncService;
import com.sap.sdb.syncMan.definition.ReplicationSchema;
import com.sap.sdb.syncMan.message.RowReceiveMessage;
import com.sap.sdb.syncMan.message.SyncManMessage;
import com.sap.sdb.syncMan.util.ConnectionPool;
import com.sap.sdb.syncMan.util.SQLBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.InitialContext;

/**
 * Consumes the inbound messages of the units: a master reads its queue, a client its durable
 * topic subscription (named by its unit id). Each JMS message is applied to the tables in one
 * database transaction with version checks; conflicts are written to the audit table of the
 * table instead of being applied.
 */
public class ConsumptionManager
{
	/**
	 * Conflict codes stored in the CONFLICT_TYPE column of the audit table; apply assigns at most
	 * one of them per row.
	 */
	public static final int BEFORE_IMAGE_MISMATCH = 1;
	public static final int ROW_VERSION_MISMATCH = 2;
	public static final int DUPLICATE_INSERT = 8;
	public static final int ROW_NOT_FOUND = 32;

	/**
	 * Read and written only inside the synchronized static methods below.
	 */
	private static ConsumptionManager s_instance = null;

	private Vector m_consumers = new Vector();
	private boolean m_auditTables;

	/**
	 * If any consumer fails to connect, the consumers created so far are closed before the
	 * exception is rethrown.
	 */
	private ConsumptionManager(ReplicationSchema schema, boolean auditTables) throws Exception
	{
		m_auditTables = auditTables;
		InitialContext jndi = new InitialContext(schema.getJndiProps());
		ReplicationSchema.Unit[] units = schema.getInUnits();
		try
		{
			for (int i = 0; i < units.length; i++)
				m_consumers.add(new Consumer(jndi, units[i]));
		}
		catch (Exception ex)
		{
			for (int i = 0; i < m_consumers.size(); i++)
				((Consumer) m_consumers.get(i)).close();
			throw ex;
		}
	}

	/**
	 * Auditing is switched on when either auditTables or conflictTables is true; a second call
	 * without destroyInstance throws.
	 */
	public static synchronized void createInstance(ReplicationSchema schema, int updateHandlers, boolean auditTables,
		boolean conflictTables) throws Exception
	{
		if (s_instance != null)
			throw new Exception("consumption manager already working");
		s_instance = new ConsumptionManager(schema, auditTables || conflictTables);
	}

	/**
	 * Must follow createInstance, since it dereferences s_instance.
	 */
	public static synchronized void startConsumption()
	{
		for (int i = 0; i < s_instance.m_consumers.size(); i++)
			((Consumer) s_instance.m_consumers.get(i)).start();
	}

	/**
	 * Returns at once when no instance exists, so repeated calls do nothing; afterwards
	 * createInstance may be called again.
	 */
	public static synchronized void destroyInstance()
	{
		if (s_instance == null)
			return;
		for (int i = 0; i < s_instance.m_consumers.size(); i++)
			((Consumer) s_instance.m_consumers.get(i)).close();
		s_instance = null;
	}

	private class Consumer extends SyncManThread
	{
		private long m_unitID;
		private javax.jms.Connection m_jmsConnection;
		private Session m_session;
		private MessageConsumer m_consumer;
		/**
		 * Cache of ReplicatedTable objects keyed by Long table id, filled lazily by getTable and
		 * owned by this consumer thread.
		 */
		private HashMap m_tables = new HashMap();

		Consumer(InitialContext jndi, ReplicationSchema.Unit unit) throws Exception
		{
			super("Consumer");
			m_unitID = unit.getUnitID();
			String password = SQLBuilder.makeMsgSvrPassword(unit.getInPass(), unit.getInDest());
			try
			{
				if (unit.isMaster())
				{
					QueueConnection con = ((QueueConnectionFactory) jndi.lookup("jms.QueueConnectionFactory"))
						.createQueueConnection("", password);
					m_jmsConnection = con;
					// The session is transacted, so JMS ignores the acknowledge mode and a message
					// counts as consumed only at m_session.commit.
					m_session = con.createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
					m_consumer = m_session.createConsumer((javax.jms.Queue) jndi.lookup("jms.queue." + unit.getInDest()));
				}
				else
				{
					TopicConnection con = ((TopicConnectionFactory) jndi.lookup("jms.TopicConnectionFactory"))
						.createTopicConnection("", password);
					m_jmsConnection = con;
					TopicSession session = con.createTopicSession(true, Session.AUTO_ACKNOWLEDGE);
					m_session = session;
					// The durable subscription is named by the unit id and filtered by a selector
					// built from it; noLocal is false.
					m_consumer = session.createDurableSubscriber((javax.jms.Topic) jndi.lookup("jms.topic." + unit.getInDest()),
						String.valueOf(m_unitID), SyncManMessage.createMessageSelectorString(m_unitID), false);
				}
				// Without starting the connection, receive would deliver no messages.
				m_jmsConnection.start();
			}
			catch (Exception ex)
			{
				// Only a connection that was created can be closed; errors from close are
				// swallowed there.
				if (m_jmsConnection != null)
					close();
				throw ex;
			}
		}

		void close()
		{
			try
			{
				m_jmsConnection.close();
			}
			catch (JMSException ex)
			{
			}
		}

		public void doWork() throws Exception
		{
			super.setActionMsg("receiving");
			Message jmsMsg;
			try
			{
				// Returns null after one second without a message; doWork then returns without
				// taking a database connection.
				jmsMsg = m_consumer.receive(1000);
			}
			catch (JMSException ex)
			{
				// a stop request interrupts the receive
				if (super.isStopWanted())
					return;
				throw ex;
			}
			super.resetActionMsg();
			if (jmsMsg == null)
				return;
			Connection con = ConnectionPool.getConnection();
			try
			{
				// One JMS message can carry several rows chained by getNextReceivedMsg; all are
				// applied on the same connection and commit together.
				for (RowReceiveMessage msg = SyncManMessage.createFromJMSMessage(jmsMsg); msg != null; msg = msg.getNextReceivedMsg())
					apply(con, msg);
				// The rows are committed to the database before the session commit consumes the
				// message.
				con.commit();
				m_session.commit();
				SyncService.keepAlive();
			}
			catch (Exception ex)
			{
				// Rolling back the transacted session returns the message for redelivery, together
				// with the undone database changes.
				con.rollback();
				m_session.rollback();
				throw ex;
			}
			finally
			{
				ConnectionPool.freeConnection(con);
			}
		}

		/**
		 * Applies one row; own changes coming back are skipped.
		 */
		private void apply(Connection con, RowReceiveMessage msg) throws SQLException
		{
			int action = msg.getActionType();
			// Action 0 is handled as insert, 1 as update and 2 as delete; other types, and rows
			// whose updater id is this unit's own, are skipped.
			if ((action != 0 && action != 1 && action != 2) || msg.getUpdaterId() == m_unitID)
				return;
			ReplicatedTable table = getTable(con, msg.getTableId());
			Map data = msg.getData();
			long[] version = table.selectVersion(con, data);
			int conflict = 0;
			// Example: an update whose version row holds creator 5 and version 3 while the message
			// carries version 4 gives ROW_VERSION_MISMATCH, and the table stays unchanged.
			if (action == 0)
			{
				// An insert conflicts when a version row already exists or the insert hits a
				// duplicate key.
				if (version != null || !table.insert(con, data))
					conflict = DUPLICATE_INSERT;
			}
			else if (version == null)
				conflict = ROW_NOT_FOUND;
			else if (version[0] != msg.getRowCreatorID() || version[1] != msg.getRowVersion())
				conflict = ROW_VERSION_MISMATCH;
			else if (action == 1 && !table.matchesBeforeImage(con, data, msg.getBeforeImageData()))
				conflict = BEFORE_IMAGE_MISMATCH;
			else if (!table.updateOrDelete(con, data, action == 2))
				conflict = ROW_NOT_FOUND;
			// A conflicting row writes no version row; without auditing it is dropped silently.
			if (conflict != 0)
			{
				if (m_auditTables)
					table.audit(con, data, msg, conflict);
				return;
			}
			// The version row is written only after the row change succeeded.
			table.writeVersion(con, data, msg, action);
		}

		private ReplicatedTable getTable(Connection con, long tableID) throws SQLException
		{
			Long key = new Long(tableID);
			ReplicatedTable table = (ReplicatedTable) m_tables.get(key);
			if (table == null)
			{
				// Reading the table description runs on the caller's connection, inside the
				// current message's transaction.
				table = new ReplicatedTable(con, m_unitID, tableID);
				m_tables.put(key, table);
			}
			return table;
		}
	}

	/**
	 * A replicated table of a unit with its columns (by column id), version and audit table.
	 */
	private static class ReplicatedTable
	{
		private String m_table;
		private String m_versionTable;
		private String m_auditTable;
		private Vector m_colIDs = new Vector();
		private Vector m_colNames = new Vector();
		private Vector m_keyIDs = new Vector();
		private Vector m_keyNames = new Vector();

		/**
		 * Throws SQLException when the table is not installed for the unit. Columns come ordered
		 * by KEY_POS, then COLUMN_ID: rows with KEY_POS above 0 become key columns, in key
		 * position order; all others are data columns in column id order.
		 */
		ReplicatedTable(Connection con, long unitID, long tableID) throws SQLException
		{
			String schema = "\"" + ConnectionPool.getSchema() + "\".";
			PreparedStatement stmt = con.prepareStatement("SELECT TABLE_SCHEMA, TABLE_NAME, VERSION_TABLE_NAME, AUDIT_TABLE_NAME FROM "
				+ schema + "REPLICATION_TABLES WHERE UNIT_ID = ? AND TABLE_ID = ?");
			stmt.setLong(1, unitID);
			stmt.setLong(2, tableID);
			ResultSet result = stmt.executeQuery();
			if (!result.next())
			{
				result.close();
				stmt.close();
				throw new SQLException("table " + tableID + " not installed for unit " + unitID);
			}
			// The table name is quoted from its own schema, while the version and audit tables lie
			// in the replication schema.
			m_table = "\"" + result.getString(1).trim() + "\".\"" + result.getString(2).trim() + "\"";
			m_versionTable = schema + "\"" + result.getString(3).trim() + "\"";
			m_auditTable = schema + "\"" + result.getString(4).trim() + "\"";
			result.close();
			stmt.close();
			stmt = con.prepareStatement("SELECT COLUMN_ID, COLUMN_NAME, KEY_POS FROM " + schema
				+ "REPLICATION_TABLE_COLUMNS WHERE UNIT_ID = ? AND TABLE_ID = ? ORDER BY KEY_POS, COLUMN_ID");
			stmt.setLong(1, unitID);
			stmt.setLong(2, tableID);
			result = stmt.executeQuery();
			while (result.next())
			{
				Long id = new Long(result.getLong(1));
				String name = result.getString(2).trim();
				if (result.getInt(3) > 0)
				{
					m_keyIDs.add(id);
					m_keyNames.add(name);
				}
				else
				{
					m_colIDs.add(id);
					m_colNames.add(name);
				}
			}
			result.close();
			stmt.close();
		}

		/**
		 * Example: key columns A and B with prefix "_" give WHERE "_A" = ? AND "_B" = ?; the
		 * version and audit tables name their key columns with that prefix.
		 */
		private String keyClause(String prefix)
		{
			StringBuffer sql = new StringBuffer(" WHERE ");
			for (int i = 0; i < m_keyNames.size(); i++)
				sql.append((i > 0) ? " AND \"" : "\"").append(prefix).append(m_keyNames.get(i)).append("\" = ?");
			return sql.toString();
		}

		/**
		 * Binds the key values from data, looked up by column id, starting at index, and returns
		 * the next free index: two keys from 1 return 3.
		 */
		private int setKeys(PreparedStatement stmt, Map data, int index) throws SQLException
		{
			for (int i = 0; i < m_keyIDs.size(); i++)
				stmt.setObject(index++, data.get(m_keyIDs.get(i)));
			return index;
		}

		/**
		 * @return row creator and row version of the row, null without a version row
		 */
		long[] selectVersion(Connection con, Map data) throws SQLException
		{
			PreparedStatement stmt = con.prepareStatement("SELECT ROW_CREATOR, ROW_VERSION FROM " + m_versionTable + keyClause("_"));
			try
			{
				setKeys(stmt, data, 1);
				ResultSet result = stmt.executeQuery();
				// Only the first row is read; the statement is closed in the finally block even
				// when the query fails.
				long[] version = result.next() ? new long[] {result.getLong(1), result.getLong(2)} : null;
				result.close();
				return version;
			}
			finally
			{
				stmt.close();
			}
		}

		boolean insert(Connection con, Map data) throws SQLException
		{
			StringBuffer names = new StringBuffer();
			StringBuffer values = new StringBuffer();
			// Key columns are always inserted, with null for a key missing in data; data columns
			// only when data contains their id.
			Vector ids = new Vector(m_keyIDs);
			Vector cols = new Vector(m_keyNames);
			for (int i = 0; i < m_colIDs.size(); i++)
			{
				if (data.containsKey(m_colIDs.get(i)))
				{
					ids.add(m_colIDs.get(i));
					cols.add(m_colNames.get(i));
				}
			}
			for (int i = 0; i < cols.size(); i++)
			{
				names.append((i > 0) ? ", \"" : "\"").append(cols.get(i)).append('"');
				values.append((i > 0) ? ", ?" : "?");
			}
			PreparedStatement stmt = con.prepareStatement("INSERT INTO " + m_table + " (" + names + ") VALUES (" + values + ")");
			for (int i = 0; i < ids.size(); i++)
				stmt.setObject(i + 1, data.get(ids.get(i)));
			try
			{
				stmt.executeUpdate();
				return true;
			}
			catch (SQLException ex)
			{
				// A duplicate key returns false, which apply reports as DUPLICATE_INSERT; any
				// other SQL error propagates.
				if (!ConnectionPool.isDuplicateKey(ex))
					throw ex;
				return false;
			}
			finally
			{
				stmt.close();
			}
		}

		/**
		 * A missing or empty before image counts as a match. Otherwise the row must exist, and
		 * every column in the before image must equal the current value by string form, with null
		 * matching only null.
		 */
		boolean matchesBeforeImage(Connection con, Map data, Map beforeImage) throws SQLException
		{
			if (beforeImage == null || beforeImage.isEmpty())
				return true;
			PreparedStatement stmt = con.prepareStatement("SELECT * FROM " + m_table + keyClause(""));
			setKeys(stmt, data, 1);
			ResultSet result = stmt.executeQuery();
			boolean matches = result.next();
			for (int i = 0; matches && i < m_colIDs.size(); i++)
			{
				if (!beforeImage.containsKey(m_colIDs.get(i)))
					continue;
				Object before = beforeImage.get(m_colIDs.get(i));
				Object current = result.getObject((String) m_colNames.get(i));
				matches = (before == null) ? current == null : current != null && before.toString().equals(current.toString());
			}
			result.close();
			stmt.close();
			return matches;
		}

		/**
		 * An update sets only the columns present in data and returns true without any SQL when
		 * there are none; a delete uses only the keys. Set values take the first parameters and
		 * keys follow at ids.size() + 1. Returns false when no row was affected, which apply
		 * reports as ROW_NOT_FOUND.
		 */
		boolean updateOrDelete(Connection con, Map data, boolean delete) throws SQLException
		{
			StringBuffer sql = new StringBuffer(delete ? "DELETE FROM " : "UPDATE ").append(m_table);
			Vector ids = new Vector();
			for (int i = 0; !delete && i < m_colIDs.size(); i++)
			{
				if (data.containsKey(m_colIDs.get(i)))
				{
					sql.append(ids.isEmpty() ? " SET \"" : ", \"").append(m_colNames.get(i)).append("\" = ?");
					ids.add(m_colIDs.get(i));
				}
			}
			if (!delete && ids.isEmpty())
				return true;
			PreparedStatement stmt = con.prepareStatement(sql.append(keyClause("")).toString());
			for (int i = 0; i < ids.size(); i++)
				stmt.setObject(i + 1, data.get(ids.get(i)));
			setKeys(stmt, data, ids.size() + 1);
			int count = stmt.executeUpdate();
			stmt.close();
			return count > 0;
		}

		/**
		 * Delete removes the version row; update changes only LAST_UPDATER and COL_GROUP_VERSION,
		 * keeping creator and version; insert writes the keys with all four version fields from
		 * the message.
		 */
		void writeVersion(Connection con, Map data, RowReceiveMessage msg, int action) throws SQLException
		{
			PreparedStatement stmt;
			if (action == 2)
			{
				stmt = con.prepareStatement("DELETE FROM " + m_versionTable + keyClause("_"));
				setKeys(stmt, data, 1);
			}
			else if (action == 1)
			{
				stmt = con.prepareStatement("UPDATE " + m_versionTable + " SET LAST_UPDATER = ?, COL_GROUP_VERSION = ?" + keyClause("_"));
				stmt.setLong(1, msg.getUpdaterId());
				stmt.setLong(2, msg.getColGroupVersion());
				setKeys(stmt, data, 3);
			}
			else
			{
				StringBuffer names = new StringBuffer();
				for (int i = 0; i < m_keyNames.size(); i++)
					names.append("\"_").append(m_keyNames.get(i)).append("\", ");
				StringBuffer values = new StringBuffer();
				for (int i = 0; i < m_keyNames.size(); i++)
					values.append("?, ");
				stmt = con.prepareStatement("INSERT INTO " + m_versionTable + " (" + names
					+ "ROW_CREATOR, ROW_VERSION, LAST_UPDATER, COL_GROUP_VERSION) VALUES (" + values + "?, ?, ?, ?)");
				int index = setKeys(stmt, data, 1);
				stmt.setLong(index, msg.getRowCreatorID());
				stmt.setLong(index + 1, msg.getRowVersion());
				stmt.setLong(index + 2, msg.getUpdaterId());
				stmt.setLong(index + 3, msg.getColGroupVersion());
			}
			stmt.executeUpdate();
			stmt.close();
		}

		/**
		 * Writes one audit row: the key values, the message's updater, the current time, the
		 * conflict code, the row creator and version, and the action type as REP_TYPE.
		 */
		void audit(Connection con, Map data, RowReceiveMessage msg, int conflictType) throws SQLException
		{
			StringBuffer names = new StringBuffer();
			StringBuffer values = new StringBuffer();
			for (int i = 0; i < m_keyNames.size(); i++)
			{
				names.append("\"_").append(m_keyNames.get(i)).append("\", ");
				values.append("?, ");
			}
			PreparedStatement stmt = con.prepareStatement("INSERT INTO " + m_auditTable + " (" + names
				+ "LAST_UPDATER, AUDIT_TIME, CONFLICT_TYPE, ROW_CREATOR, ROW_VERSION, REP_TYPE) VALUES (" + values
				+ "?, ?, ?, ?, ?, ?)");
			int index = setKeys(stmt, data, 1);
			stmt.setLong(index, msg.getUpdaterId());
			stmt.setTimestamp(index + 1, new Timestamp(System.currentTimeMillis()));
			stmt.setInt(index + 2, conflictType);
			stmt.setLong(index + 3, msg.getRowCreatorID());
			stmt.setLong(index + 4, msg.getRowVersion());
			stmt.setInt(index + 5, msg.getActionType());
			stmt.executeUpdate();
			stmt.close();
		}
	}
}
