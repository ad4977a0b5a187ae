package com.sap.sdb.syncMan.triggerMinDB;

import com.sap.sdb.minDB.triggerInterface.Trigger;
import com.sap.sdb.minDB.triggerInterface.TriggerConnection;
import com.sap.sdb.minDB.triggerInterface.TriggerImageSet;
import com.sap.sdb.minDB.triggerInterface.TriggerParamSet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Shared part of the minDB client triggers (SQLBuilder.buildCreateMinDB*Trigger): the table and
 * column names their parameters give, and the shadow, version and transaction list rows they
 * write, as the client triggers on the database server do.
 */
abstract class ClientTrigger implements Trigger
{
	static String table(TriggerParamSet params, String name) throws SQLException
	{
		return "\"" + params.getString("SYNCMAN_SCHEMA") + "\".\"" + name + "\"";
	}

	/** The names given as prefix1 .. prefixN, N the count parameter. */
	static String[] names(TriggerParamSet params, String prefix, String count) throws SQLException
	{
		String[] names = new String[params.getInt(count)];
		for (int i = 0; i < names.length; i++)
			names[i] = params.getString(prefix + (i + 1));
		return names;
	}

	static Long nextVal(TriggerConnection con, TriggerParamSet params) throws SQLException
	{
		return new Long(con.getSequenceNextval(params.getString("SEQUENCE_NAME"), params.getString("SYNCMAN_SCHEMA")));
	}

	/** The transaction id as the 6 bytes of REP_TRANSID. */
	static byte[] transaction(TriggerConnection con)
	{
		long id = con.getTransactionID();
		byte[] bytes = new byte[6];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (id >>> (8 * (5 - i)));
		return bytes;
	}

	/** The values of the named columns in the old or new image. */
	static Object[] values(TriggerImageSet images, String[] columns, boolean old) throws SQLException
	{
		Object[] values = new Object[columns.length];
		for (int i = 0; i < columns.length; i++)
			values[i] = old ? images.getOldObject(images.findColumn(columns[i])) : images.getNewObject(images.findColumn(columns[i]));
		return values;
	}

	static String keyClause(String[] keys)
	{
		String where = " WHERE ";
		for (int i = 0; i < keys.length; i++)
			where += (i == 0 ? "" : " AND ") + "\"_" + keys[i] + "\" = ?";
		return where;
	}

	static Object[] join(Object[] first, Object[] second)
	{
		Object[] all = new Object[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	static int execute(TriggerConnection con, String sql, Object[] values) throws SQLException
	{
		PreparedStatement stmt = con.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++) {
				if (values[i] == null)
					stmt.setNull(i + 1, Types.VARCHAR);
				else
					stmt.setObject(i + 1, values[i]);
			}
			return stmt.executeUpdate();
		}
		finally {
			stmt.close();
		}
	}

	/**
	 * ROW_CREATOR, ROW_VERSION and COL_GROUP_VERSION of the row's version entry (found by its old
	 * key), or the defaults given when there is none.
	 */
	static Object[] version(TriggerConnection con, TriggerParamSet params, TriggerImageSet images, String[] keys, Object[] defaults) throws SQLException
	{
		PreparedStatement stmt = con.prepareStatement("SELECT ROW_CREATOR, ROW_VERSION, COL_GROUP_VERSION FROM "
			+ table(params, params.getString("VERSION_TABLE")) + keyClause(keys));
		try {
			Object[] key = values(images, keys, true);
			for (int i = 0; i < key.length; i++)
				stmt.setObject(i + 1, key[i]);
			ResultSet result = stmt.executeQuery();
			if (result.next())
				return new Object[] {new Long(result.getLong(1)), new Long(result.getLong(2)), new Long(result.getLong(3))};
			return defaults;
		}
		finally {
			stmt.close();
		}
	}

	/**
	 * A shadow row: the columns' values, then REP_TRANSID, REP_COUNTER, REP_TYPE, REP_CHANGE,
	 * ROW_CREATOR, ROW_VERSION, UPDATER_ID, COL_GROUP_VERSION.
	 */
	static void shadow(TriggerConnection con, TriggerParamSet params, String[] columns, Object[] values) throws SQLException
	{
		String names = "";
		String marks = "";
		for (int i = 0; i < columns.length; i++) {
			names += "\"_" + columns[i] + "\", ";
			marks += "?, ";
		}
		execute(con, "INSERT INTO " + table(params, params.getString("SHADOW_TABLE")) + " (" + names
			+ "REP_TRANSID, REP_COUNTER, REP_TYPE, REP_CHANGE, ROW_CREATOR, ROW_VERSION, UPDATER_ID, COL_GROUP_VERSION) VALUES ("
			+ marks + "?, ?, ?, ?, ?, ?, ?, ?)", values);
	}

	/** The transaction's entry in the transaction list, with a new sequence value. */
	static void listTransaction(TriggerConnection con, TriggerParamSet params, TriggerImageSet images, byte[] trans) throws SQLException
	{
		execute(con, "INSERT INTO " + table(params, "REPLICATION_TRANSACTION_LIST") + " VALUES (?, ?, ?, ?) UPDATE DUPLICATES",
			new Object[] {trans, images.getSchemaName(), images.getTableName(), nextVal(con, params)});
	}
}
