/*
 * Holds the message server's SQL text, built once by initSQL: CREATE TABLE statements indexed like
 * TABLES, and numbered statements that callers fetch with get. initSQL must run before get,
 * getCreateTable or any statement preparation, because until then every slot is null and table
 * names carry no schema. Statements are grouped by table in blocks of ten. The send order
 * statements encode the STATE values 0, 1 and 2, and CONSUMERID -1 for a queue message that no
 * receiver holds.
 */
package com.sap.sdb.msgServer.database;

/**
 * The SQL statements of the message server, by number. initSQL puts the schema in front of the
 * table names.
 */
public class SqlCmd {

	/**
	 * The position of each name is the table number used by getTableName and getCreateTable, e.g.
	 * 5 for the send orders.
	 */
	public static final String[] TABLES = {"MSGSVR_VERSION", "MSGSVR_JNDI", "MSGSVR_DESTINATIONS",
			"MSGSVR_CONSUMERS", "MSGSVR_MESSAGES", "MSGSVR_SENDORDERS"};

	/**
	 * Slots 0 to 99 by statement number; numbers that initSQL never fills stay null, so get
	 * returns null for them.
	 */
	private static String[] s_sql = new String[100];
	private static String[] s_create = new String[TABLES.length];

	public static String get(int number) {
		return s_sql[number];
	}

	public static String getCreateTable(int table) {
		return s_create[table];
	}

	public static String getTableName(int table) {
		return s_prefix + TABLES[table];
	}

	/**
	 * Read by getTableName; stays empty until initSQL is called with a non-empty schema.
	 */
	private static String s_prefix = "";

	public static void initSQL(String schema) {
		// A schema is double-quoted, so schema MSG gives names such as "MSG".MSGSVR_JNDI; a null
		// or empty schema gives the bare names.
		s_prefix = (schema == null || schema.length() == 0) ? "" : "\"" + schema + "\".";
		String version = getTableName(0), jndi = getTableName(1), dest = getTableName(2),
				cons = getTableName(3), msg = getTableName(4), so = getTableName(5);

		s_create[0] = "CREATE TABLE " + version + " (TABLENAME VARCHAR(64) NOT NULL PRIMARY KEY, VERSION VARCHAR(16))";
		s_create[1] = "CREATE TABLE " + jndi + " (NAME VARCHAR(512) NOT NULL PRIMARY KEY, OBJ BLOB)";
		s_create[2] = "CREATE TABLE " + dest + " (NAME VARCHAR(512) NOT NULL, ISQUEUE INTEGER NOT NULL, "
				+ "READPW VARCHAR(1024), WRITEPW VARCHAR(1024), PRIMARY KEY (NAME, ISQUEUE))";
		s_create[3] = "CREATE TABLE " + cons + " (CONSUMERID BIGINT NOT NULL PRIMARY KEY, DESTNAME VARCHAR(512), "
				+ "SUBSCRIPTION VARCHAR(512), SELECTOR VARCHAR(4000), NOLOCAL INTEGER)";
		s_create[4] = "CREATE TABLE " + msg + " (MSGID BIGINT NOT NULL PRIMARY KEY, DESTNAME VARCHAR(512), "
				+ "ISQUEUE INTEGER, CLASSTYPE INTEGER, MSGSIZE INTEGER, EXPIRATION BIGINT, HEADER BLOB, CONTENTS BLOB)";
		// The key (MSGID, CONSUMERID) allows one row per message and consumer, so a queue message
		// waiting for a receiver has a single row with CONSUMERID -1.
		s_create[5] = "CREATE TABLE " + so + " (MSGID BIGINT NOT NULL, CONSUMERID BIGINT NOT NULL, "
				+ "DESTNAME VARCHAR(512), ISQUEUE INTEGER, STATE INTEGER, REDELIVERED INTEGER, TRANSID BIGINT, "
				+ "PRIORITY INTEGER, PRIMARY KEY (MSGID, CONSUMERID))";

		// JNDI
		s_sql[0] = "INSERT INTO " + jndi + " (NAME, OBJ) VALUES (?, ?)";
		s_sql[1] = "UPDATE " + jndi + " SET OBJ = ? WHERE NAME = ?";
		s_sql[2] = "SELECT NAME, OBJ FROM " + jndi + " WHERE NAME = ?";
		s_sql[3] = "DELETE FROM " + jndi + " WHERE NAME = ?";
		// destinations
		s_sql[10] = "INSERT INTO " + dest + " (NAME, ISQUEUE, READPW, WRITEPW) VALUES (?, ?, ?, ?)";
		s_sql[11] = "DELETE FROM " + dest + " WHERE NAME = ? AND ISQUEUE = ?";
		s_sql[12] = "SELECT NAME, ISQUEUE, READPW, WRITEPW FROM " + dest;
		// durable consumers
		s_sql[20] = "INSERT INTO " + cons + " (CONSUMERID, DESTNAME, SUBSCRIPTION, SELECTOR, NOLOCAL) VALUES (?, ?, ?, ?, ?)";
		s_sql[21] = "DELETE FROM " + cons + " WHERE CONSUMERID = ?";
		s_sql[22] = "SELECT CONSUMERID, DESTNAME, SUBSCRIPTION, SELECTOR, NOLOCAL FROM " + cons;
		// messages
		s_sql[30] = "INSERT INTO " + msg + " (MSGID, DESTNAME, ISQUEUE, CLASSTYPE, MSGSIZE, EXPIRATION, HEADER, CONTENTS) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		s_sql[31] = "SELECT CLASSTYPE, MSGSIZE, HEADER, CONTENTS, ISQUEUE FROM " + msg + " WHERE MSGID = ?";
		// Removes every message that no send order refers to, whatever the state of the remaining
		// send orders.
		s_sql[32] = "DELETE FROM " + msg + " WHERE MSGID NOT IN (SELECT MSGID FROM " + so + ")";
		// Pages through a destination in MSGID order: the caller passes the last ID seen, and
		// messages whose send orders are all in state 2 are skipped.
		s_sql[33] = "SELECT MSGID FROM " + msg + " WHERE DESTNAME = ? AND ISQUEUE = ? AND MSGID > ? AND MSGID IN "
				+ "(SELECT MSGID FROM " + so + " WHERE STATE <> 2) ORDER BY MSGID";
		// An EXPIRATION of 0 means no expiry, and the parameter is the cutoff time; only send
		// orders are deleted, and the messages stay until statement 32 removes unreferenced ones.
		s_sql[34] = "DELETE FROM " + so + " WHERE MSGID IN (SELECT MSGID FROM " + msg + " WHERE EXPIRATION > 0 AND EXPIRATION < ?)";
		s_sql[35] = "SELECT SUM(MSGSIZE), COUNT(*) FROM " + msg;
		// Both parameters take the same message ID; the message is deleted only if no send order
		// for it remains.
		s_sql[36] = "DELETE FROM " + msg + " WHERE MSGID = ? AND MSGID NOT IN (SELECT MSGID FROM " + so + " WHERE MSGID = ?)";
		// send orders
		s_sql[40] = "INSERT INTO " + so + " (MSGID, CONSUMERID, DESTNAME, ISQUEUE, STATE, REDELIVERED, TRANSID, PRIORITY) "
				+ "VALUES (?, ?, ?, ?, ?, 0, ?, ?)";
		s_sql[41] = "SELECT MSGID, REDELIVERED FROM " + so + " WHERE STATE = 0 AND CONSUMERID = ? ORDER BY PRIORITY DESC, MSGID";
		s_sql[42] = "SELECT MSGID, REDELIVERED FROM " + so + " WHERE STATE = 0 AND CONSUMERID = -1 AND DESTNAME = ? "
				+ "AND ISQUEUE = 1 ORDER BY PRIORITY DESC, MSGID";
		// The STATE = 0 and CONSUMERID conditions make the claim conditional: once the row is
		// taken, another update with the same conditions finds no row and reports 0.
		s_sql[43] = "UPDATE " + so + " SET STATE = 1, CONSUMERID = ? WHERE MSGID = ? AND CONSUMERID = ? AND STATE = 0";
		s_sql[44] = "DELETE FROM " + so + " WHERE MSGID = ? AND CONSUMERID = ?";
		s_sql[45] = "UPDATE " + so + " SET STATE = 0, REDELIVERED = 1 WHERE MSGID = ? AND CONSUMERID = ? AND STATE = 1";
		// The queue variant also hands the message back to CONSUMERID -1, so any receiver may take
		// it next.
		s_sql[46] = "UPDATE " + so + " SET STATE = 0, REDELIVERED = 1, CONSUMERID = -1 WHERE MSGID = ? AND CONSUMERID = ? AND STATE = 1";
		// Commit turns a transaction's state 2 rows into ready rows; rollback, the next statement,
		// deletes them instead.
		s_sql[47] = "UPDATE " + so + " SET STATE = 0 WHERE TRANSID = ? AND STATE = 2";
		s_sql[48] = "DELETE FROM " + so + " WHERE TRANSID = ? AND STATE = 2";
		// For one consumer, 49 deletes its topic rows in every state, 50 makes its sent topic rows
		// ready again, and 51 returns its sent queue rows to CONSUMERID -1.
		s_sql[49] = "DELETE FROM " + so + " WHERE CONSUMERID = ? AND ISQUEUE = 0";
		s_sql[50] = "UPDATE " + so + " SET STATE = 0, REDELIVERED = 1 WHERE CONSUMERID = ? AND STATE = 1 AND ISQUEUE = 0";
		s_sql[51] = "UPDATE " + so + " SET STATE = 0, REDELIVERED = 1, CONSUMERID = -1 WHERE CONSUMERID = ? AND STATE = 1 AND ISQUEUE = 1";
		s_sql[52] = "DELETE FROM " + so + " WHERE STATE = 2";
		// Returns the row count and the sum of STATE over the destination's rows.
		s_sql[53] = "SELECT COUNT(*), SUM(STATE) FROM " + so + " WHERE DESTNAME = ? AND ISQUEUE = ?";
		s_sql[54] = "DELETE FROM " + so + " WHERE DESTNAME = ? AND ISQUEUE = ?";
		s_sql[55] = "SELECT DISTINCT CONSUMERID FROM " + so + " WHERE ISQUEUE = 0";
		// The same resets as 50 and 51, applied to all consumers at once.
		s_sql[56] = "UPDATE " + so + " SET STATE = 0, REDELIVERED = 1 WHERE STATE = 1 AND ISQUEUE = 0";
		s_sql[57] = "UPDATE " + so + " SET STATE = 0, REDELIVERED = 1, CONSUMERID = -1 WHERE STATE = 1 AND ISQUEUE = 1";
		// version
		s_sql[82] = "SELECT TABLENAME, VERSION FROM " + version;
		s_sql[83] = "INSERT INTO " + version + " (TABLENAME, VERSION) VALUES (?, ?)";
		s_sql[84] = "SELECT CURRENT_TIMESTAMP FROM DUAL";
	}
}
