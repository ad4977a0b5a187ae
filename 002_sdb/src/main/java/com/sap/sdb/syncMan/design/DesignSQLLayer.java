/*
 * Reads and writes the replication design (participants, their configurations, design tables,
 * column groups, columns and destination passwords) in the RD_* repository tables. It also
 * installs or removes replication units by writing REPLICATION_* rows on a target database and
 * marking tables through SQLBuilder. Every method is static and takes a ConDataBase that supplies
 * the connection, the schema qualifier, the crypt object and the database kind. Design tables keep
 * their column groups under participant id -1, while participant copies carry the participant's
 * id, and the group and column deletes treat -1 as "no filter". Message-server destinations are
 * built from the stored passwords for installed participants.
 */
package com.sap.sdb.syncMan.design;

import com.sap.sdb.programmargs.Convert;
import com.sap.sdb.programmargs.Crypt;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.syncMan.tool.ConMessageServer;
import com.sap.sdb.syncMan.tool.Resources;
import com.sap.sdb.syncMan.util.ColumnDesc;
import com.sap.sdb.syncMan.util.GenUID;
import com.sap.sdb.syncMan.util.SQLBuilder;
import com.sap.sdb.syncMan.util.SQLNames;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/**
 * Holds no state of its own: each method receives the connection wrapper it works on, so the
 * caller decides which database each call touches, whether the design repository, the source or
 * the target.
 */
public class DesignSQLLayer implements SQLNames {

	/**
	 * Appended after each message written to the log buffers in createOneDestination and
	 * createDurableSubscriptions, so log lines follow the platform's line separator.
	 */
	private static final String LINE_SEP = System.getProperty("line.separator");

    /**
     * The private constructor keeps the class from being instantiated; it only groups static
     * methods.
     */
    private DesignSQLLayer() {}

	/**
	 * Returns true as soon as one master row with this exact name exists; the name is bound as a
	 * parameter. The statement is closed in the finally block even when the query throws.
	 */
	public static boolean existsMasterParticipantName(ConDataBase dbCon, String participantName) throws SQLException {
		boolean ret = false;
		String SQL = "select PARTICIPANT_ID from " + dbCon.buildTableQualifier("RD_PARTICIPANT") + " where IS_MASTER = 1 and PARTICIPANT_NAME=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		try {
			stmt.setString(1, participantName);
			ResultSet result = stmt.executeQuery();
			if (result.next()) {
				ret = true;
			}
			result.close();
		} finally {
			stmt.close();
		}
		return ret;
	}

	/**
	 * Writes one RD_PARTICIPANT_CONFIG row with the positional values host, database, SSL flag and
	 * driver class; no column list is given, so the table's column order must match this order.
	 * Nothing here checks for an existing row for the same host and database;
	 * insertParticipantConfigWithCheck does that.
	 */
	public static void insertParticipantConfig(ConDataBase dbCon, ParticipantConfig config) throws SQLException {
		String SQL = "insert into " + dbCon.buildTableQualifier("RD_PARTICIPANT_CONFIG") + " values (?,?,?,?)";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setString(1, config.getHost());
		stmt.setString(2, config.getDataBase());
		stmt.setBoolean(3, config.getUseSSL());
		stmt.setString(4, config.getJDBCDriver());
		stmt.execute();
	}

	/**
	 * Inserts only when selectParticipantConfig finds no row for the same host and database; an
	 * existing row keeps its SSL flag and driver, so changes to those go through
	 * alterParticipantConfig instead.
	 */
	public static void insertParticipantConfigWithCheck(ConDataBase dbCon, ParticipantConfig config) throws SQLException {
		ParticipantConfig test = selectParticipantConfig(dbCon, config.getHost(), config.getDataBase());
		if (test == null) {
			insertParticipantConfig(dbCon, config);
		}
	}

	/**
	 * Host and database form the key, and only the SSL flag and driver class change; when no row
	 * matches, nothing is created.
	 */
	public static void alterParticipantConfig(ConDataBase dbCon, ParticipantConfig config) throws SQLException {
		String SQL = "update " + dbCon.buildTableQualifier("RD_PARTICIPANT_CONFIG") + " set USE_SSL=?,JDBC_DRIVER=? " + "where SERVER_NODE=? and DATA_BASE=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setBoolean(1, config.getUseSSL());
		stmt.setString(2, config.getJDBCDriver());
		stmt.setString(3, config.getHost());
		stmt.setString(4, config.getDataBase());
		stmt.execute();
	}

	/**
	 * A config row is shared by every participant on the same server node and database, so it is
	 * removed only when existsUnitNode finds no RD_PARTICIPANT row left for that pair. Returns -1
	 * while the row is still in use, otherwise the number of deleted rows.
	 */
	public static int deleteParticipantConfig(ConDataBase dbCon, String server, String database) throws SQLException {
		boolean exists = DesignSQLLayer.existsUnitNode(dbCon, server, database);
		if (!exists) {
			String SQL = "delete from " + dbCon.buildTableQualifier("RD_PARTICIPANT_CONFIG") + "where SERVER_NODE=? and DATA_BASE=?";
			PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
			stmt.setString(1, server);
			stmt.setString(2, database);
			return stmt.executeUpdate();
		}
		return -1;
	}

	/**
	 * Looks up a replication design table by its four-part location. Only the id comes from the
	 * database; the other fields are copied from the arguments. Returns null when no row matches
	 * and uses the first row if several do.
	 */
	public static ReplicationDesignTable selectRepTable(ConDataBase dbCon, String server, String database, String schema, String table) throws SQLException {
		ReplicationDesignTable repTable = null;
		String SQL = "select REP_TABLE_ID from " + dbCon.buildTableQualifier("RD_REP_TABLE") + "where REP_TABLE_SERVER = ? and REP_TABLE_DATABASE =? and REP_TABLE_SCHEMA =?" + " and REP_TABLE_NAME = ?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setString(1, server);
		stmt.setString(2, database);
		stmt.setString(3, schema);
		stmt.setString(4, table);
		ResultSet result = stmt.executeQuery();
		if (result.next()) {
			long tableID = result.getLong(1);
			repTable = new ReplicationDesignTable(tableID, server, database, schema, table);
		}
		result.close();
		return repTable;
	}

	/**
	 * Builds the column groups of one participant's table in two passes, so the group with id -2
	 * lands first in the vector and the rest follow, sorted case-insensitively by name. Each group
	 * is filled at once through selectColumnsOfColumnGroup, which costs one extra query per group.
	 */
	public static Vector selectColumnGroupsOfTable(ConDataBase dbCon, long participantID, long tableID) throws Exception {
		Vector cgs = new Vector();
		// the blob column group (id -2) comes first, all other column groups follow
		String SQL = "select COLUMN_GROUP_ID,COLUMN_GROUP_NAME,HAS_KEYCOLS,IS_VERSIONED,FOR_REPLICATION from " + dbCon.buildTableQualifier("RD_TABLE_COLUMN_GROUP") + " where PARTICIPANT_ID=? " + " and TABLE_ID =?" + " and COLUMN_GROUP_ID ='-2'" + " order by UPPER(COLUMN_GROUP_NAME) asc ";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);

		setNumericParam(1, stmt, dbCon, participantID);
		setNumericParam(2, stmt, dbCon, tableID);

		ResultSet result = stmt.executeQuery();
		while (result.next()) {
			long columnGroupID = result.getLong(1);
			String columnGroupName = result.getString(2);
			boolean keyCols = result.getBoolean(3);
			boolean versioned = result.getBoolean(4);
			boolean forReplication = result.getBoolean(5);
			ColumnGroup cg = new ColumnGroup(columnGroupName, columnGroupID);
			cg.setForReplication(forReplication);
			cg.setVersioned(versioned);
			cg.setKeyCols(keyCols);
			cgs.add(cg);
			selectColumnsOfColumnGroup(dbCon, participantID, tableID, cg);
		}
		result.close();

		// Second pass: the same filter with id -2 excluded, so no group is added twice.
		SQL = "select COLUMN_GROUP_ID,COLUMN_GROUP_NAME,HAS_KEYCOLS,IS_VERSIONED,FOR_REPLICATION,COLUMN_GROUP_NAME from " + dbCon.buildTableQualifier("RD_TABLE_COLUMN_GROUP") + " where PARTICIPANT_ID=? " + " and TABLE_ID =?" + " and COLUMN_GROUP_ID !='-2'" + " order by UPPER(COLUMN_GROUP_NAME) asc ";
		stmt = dbCon.getConnection().prepareStatement(SQL);

		setNumericParam(1, stmt, dbCon, participantID);
		setNumericParam(2, stmt, dbCon, tableID);

		result = stmt.executeQuery();
		while (result.next()) {
			long columnGroupID = result.getLong(1);
			String columnGroupName = result.getString(2);
			boolean keyCols = result.getBoolean(3);
			boolean versioned = result.getBoolean(4);
			boolean forReplication = result.getBoolean(5);
			ColumnGroup cg = new ColumnGroup(columnGroupName, columnGroupID);
			cg.setForReplication(forReplication);
			cg.setVersioned(versioned);
			cg.setKeyCols(keyCols);
			cgs.add(cg);
			selectColumnsOfColumnGroup(dbCon, participantID, tableID, cg);
		}
		result.close();

		return cgs;
	}

	/**
	 * Binds a long to parameter i. For MySQL the server version decides: 4.0 or anything older
	 * gets the decimal string, so 42 becomes "42", while 4.1, 5.x and newer get setLong. Every
	 * other database gets setLong. Most id and count parameters in this class go through here, so
	 * the rule lives in one place.
	 */
	private static void setNumericParam(int i, PreparedStatement stmt, ConDataBase dbCon, long value) throws SQLException {
		if (dbCon.isMySQL()) {
			if (dbCon.getDatabaseMajorVersion() > 4 || (dbCon.getDatabaseMajorVersion() == 4 && dbCon.getDatabaseMinorVersion() > 0)) {
				stmt.setLong(i, value);
			} else { // older MySQL versions get numeric parameters as strings
				stmt.setString(i, Long.toString(value));
			}
		} else {
			stmt.setLong(i, value);
		}
	}

	/**
	 * Checks whether a column id also appears in a replicating column group of another table, one
	 * whose TABLE_ID differs from the unit table's replication table id. If so, it returns a
	 * descriptor built from the column with group id -1 and the versioned flag of the matching
	 * group row; otherwise it returns null.
	 */
	private static ColumnDesc isColumnForAnyReplication(ConDataBase dbCon, UnitDesignTable table, Column col) throws Exception {
		long columnGroupID = -1;
		boolean forReplication = false;
		boolean isVersioned = false;
		String SQL = "select for_replication,is_versioned from " + dbCon.buildTableQualifier("RD_TABLE_COLUMN_GROUP") + " where TABLE_ID <>?" + " and FOR_REPLICATION = '1'" + " and COLUMN_GROUP_ID in (" + "select COLUMN_GROUP_ID from " + dbCon.buildTableQualifier("RD_TABLE_COLUMN") + " where TABLE_ID <> ?" + " and COLUMN_ID =?)";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);

		setNumericParam(1, stmt, dbCon, table.getRepTableID());
		setNumericParam(2, stmt, dbCon, table.getRepTableID());
		setNumericParam(3, stmt, dbCon, col.getColumnID());

		ResultSet result = stmt.executeQuery();
		// The query already keeps only FOR_REPLICATION rows, so the first row normally ends the
		// loop, and the flags kept are those of that row.
		while (result.next()) {
			forReplication = result.getBoolean(1);
			isVersioned = result.getBoolean(2);
			if (forReplication) {
				break;
			}
		}
		result.close();
		if (forReplication) {
			return new ColumnDesc(col.getColumnName(), col.getColumnID(), columnGroupID, col.getSQLType(), col.getTypeName(), col.getPrecision(), col.getScale(), col.getPos(), col.getKeyPos(), isVersioned, col.getConstraintType(), col.getConstraintValue1(), col.getConstraintValue2());
		} else {
			return null;
		}
	}

	/**
	 * Appends to cg every column stored for this participant, this table and cg's own id, in POS
	 * order, so the group must already carry its id. Rows are read by position, so the select list
	 * must stay in the order the getters below expect.
	 */
	private static void selectColumnsOfColumnGroup(ConDataBase dbCon, long participantID, long tableID, ColumnGroup cg) throws Exception {
		String SQL = "select COLUMN_ID,COLUMN_NAME,SQL_TYPE,TYPE_NAME,COL_PRECISION,SCALE,POS,KEY_POS,CONSTRAINT_TYPE,CONSTRAINT_VALUE1,CONSTRAINT_VALUE2,USED_IN_CG,COLUMN_GROUP_ID from " + dbCon.buildTableQualifier("RD_TABLE_COLUMN") + " where PARTICIPANT_ID=? and TABLE_ID=? and COLUMN_GROUP_ID=? " + "order by POS,COLUMN_GROUP_ID asc ";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);

		setNumericParam(1, stmt, dbCon, participantID);
		setNumericParam(2, stmt, dbCon, tableID);
		setNumericParam(3, stmt, dbCon, cg.getColumnGroupID());

		ResultSet result = stmt.executeQuery();
		while (result.next()) {

			long columnID = result.getLong(1);
			String columnName = result.getString(2);
			int sqlType = result.getInt(3);
			String typeName = result.getString(4);
			int precision = result.getInt(5);
			int scale = result.getInt(6);
			int pos = result.getInt(7);
			int keyPos = result.getInt(8);
			int constraintType = result.getInt(9);
			String constraintValue1 = result.getString(10);
			String constraintValue2 = result.getString(11);
			boolean usedInColumngGroup = result.getBoolean(12);

			Column col = new Column(columnID, columnName, sqlType, typeName, precision, scale, pos, keyPos, constraintType, constraintValue1, constraintValue2, usedInColumngGroup);
			cg.addColumn(col);
		}
		result.close();
	}

	/**
	 * Writes the client count into the REPLICATION_UNITS row whose UNIT_ID equals the given id and
	 * whose IS_MASTER is 1; the callers pass the design id here. Zero matching rows are not
	 * reported.
	 */
	private static void alterClientCount(ConDataBase dbCon, long clientCount, long participantID) throws SQLException {
		String UPDATE_UNIT = "update " + dbCon.buildTableQualifier("REPLICATION_UNITS") + " set INSTALLED_CLIENTS=? " + "where UNIT_ID=? and IS_MASTER=1";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(UPDATE_UNIT);
		setNumericParam(1, stmt, dbCon, clientCount);
		setNumericParam(2, stmt, dbCon, participantID);

		stmt.executeUpdate();
	}

	/**
	 * Updates the editable attributes of one column, keyed by table and column id plus the
	 * participant id when it is positive. Placeholder positions shift with that choice: with
	 * participant 5 they are 6 = participant, 7 = table, 8 = column; with 0 or -1 they are 6 =
	 * table, 7 = column. Throws when no row changes.
	 */
	public static void alterColumn(ConDataBase dbCon, long participantID, long tableID, Column col) throws Exception {
		String SQL = "UPDATE " + dbCon.buildTableQualifier("RD_TABLE_COLUMN") + " set COLUMN_NAME=?,CONSTRAINT_TYPE=?,CONSTRAINT_VALUE1=?,CONSTRAINT_VALUE2=?,USED_IN_CG=?" + " where ";
		if (participantID > 0) {
			SQL += "PARTICIPANT_ID=? and ";
		}
		SQL += "TABLE_ID=?" + " and COLUMN_ID=?";

		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);

		stmt.setString(1, col.getColumnName());
		stmt.setInt(2, col.getConstraintType());
		stmt.setString(3, col.getConstraintValue1());
		stmt.setString(4, col.getConstraintValue2());
		stmt.setBoolean(5, col.getUsedInColGroup());

		int offset = 0;
		if (participantID > 0) {
			setNumericParam(6, stmt, dbCon, participantID);
			offset = 1;
		}
		setNumericParam(6 + offset, stmt, dbCon, tableID);
		setNumericParam(7 + offset, stmt, dbCon, col.getColumnID());

		int result = stmt.executeUpdate();
		if (result < 1) {
			throw new Exception(result + " column updated.");
		}
	}

	/**
	 * Returns the columns of one participant table whose column group has FOR_REPLICATION equal to
	 * the flag, sorted by POS. The flag goes into the SQL text as the literal 0 or 1, and the ids
	 * are bound twice because both joined tables are filtered.
	 */
	public static Vector selectColumnsOfUnitTable(ConDataBase dbCon, long participantID, long tableID, boolean forReplication) throws Exception {

		String temp = "0";
		if (forReplication) {
			temp = "1";
		}

		String SQL = "select COLUMN_ID,COLUMN_NAME,SQL_TYPE,TYPE_NAME,COL_PRECISION,SCALE,POS,KEY_POS,CONSTRAINT_TYPE,CONSTRAINT_VALUE1,CONSTRAINT_VALUE2,USED_IN_CG from " + dbCon.buildTableQualifier("RD_TABLE_COLUMN") + ", " + dbCon.buildTableQualifier("RD_TABLE_COLUMN_GROUP") + " " + " where RD_TABLE_COLUMN.PARTICIPANT_ID=? " + "AND " + dbCon.buildTableQualifier("RD_TABLE_COLUMN") + ".TABLE_ID=? " + "AND " + dbCon.buildTableQualifier("RD_TABLE_COLUMN_GROUP") + ".PARTICIPANT_ID=? " + "AND " + dbCon.buildTableQualifier("RD_TABLE_COLUMN_GROUP") + ".TABLE_ID=? " + "AND " + dbCon.buildTableQualifier("RD_TABLE_COLUMN") + ".COLUMN_GROUP_ID=" + dbCon.buildTableQualifier("RD_TABLE_COLUMN_GROUP") + ".COLUMN_GROUP_ID" + " AND " + dbCon.buildTableQualifier("RD_TABLE_COLUMN_GROUP") + ".FOR_REPLICATION=" + temp + " order by POS asc ";

		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);

		setNumericParam(1, stmt, dbCon, participantID);
		setNumericParam(2, stmt, dbCon, tableID);
		setNumericParam(3, stmt, dbCon, participantID);
		setNumericParam(4, stmt, dbCon, tableID);
		ResultSet result = stmt.executeQuery();

		Vector cols = new Vector();
		while (result.next()) {

			long columnID = result.getLong(1);
			String columnName = result.getString(2);
			int sqlType = result.getInt(3);
			String typeName = result.getString(4);
			int precision = result.getInt(5);
			int scale = result.getInt(6);
			int pos = result.getInt(7);
			int keyPos = result.getInt(8);
			int constraintType = result.getInt(9);
			String constraintValue1 = result.getString(10);
			String constraintValue2 = result.getString(11);
			boolean usedInColumngGroup = result.getBoolean(12);

			Column col = new Column(columnID, columnName, sqlType, typeName, precision, scale, pos, keyPos, constraintType, constraintValue1, constraintValue2, usedInColumngGroup);
			cols.add(col);
		}
		result.close();
		return cols;
	}

	/**
	 * Lists every stored participant configuration, sorted by server node and then database; an
	 * empty table gives an empty vector.
	 */
	public static Vector selectParticipantConfigs(ConDataBase dbCon) throws SQLException {
		String SQL = "select SERVER_NODE,DATA_BASE,USE_SSL,JDBC_DRIVER from " + dbCon.buildTableQualifier("RD_PARTICIPANT_CONFIG") + " order by SERVER_NODE,DATA_BASE asc ";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		ResultSet result = stmt.executeQuery();
		Vector participants = new Vector();
		while (result.next()) {
			String host = result.getString(1);
			String database = result.getString(2);
			boolean useSSL = result.getBoolean(3);
			String jdbcDriver = result.getString(4);
			ParticipantConfig part = new ParticipantConfig(host, database, useSSL, jdbcDriver);
			participants.add(part);
		}
		result.close();
		return participants;
	}

	/**
	 * True when any participant of any design, master or client, uses this server node and
	 * database; deleteParticipantConfig relies on it before removing a shared configuration.
	 */
	public static boolean existsUnitNode(ConDataBase dbCon, String server, String database) throws SQLException {
		String SQL = "select 1 from " + dbCon.buildTableQualifier("RD_PARTICIPANT") + " where SERVER_NODE=? and DATA_BASE=? ";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setString(1, server);
		stmt.setString(2, database);
		ResultSet result = stmt.executeQuery();
		if (result == null) {
			return false;
		}
		if (result.next()) {
			result.close();
			return true;
		}
		result.close();
		return false;
	}

	/**
	 * Counts every row of REPLICATION_UNITS in the connected database, masters included; -1 comes
	 * back only when the driver returns no result set.
	 */
	public static long selectClientUnitCount(ConDataBase dbCon) throws SQLException {
		long count = 0;
		String SQL = "select count(*) from " + dbCon.buildTableQualifier("REPLICATION_UNITS");
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		ResultSet result = stmt.executeQuery();
		if (result == null) {
			return -1;
		}
		if (result.next()) {
			count = result.getLong(1);
		}
		result.close();
		return count;
	}

	/**
	 * Counts the installed clients of one design (IS_MASTER 0, IS_INSTALLED 1).
	 * installReplicationUnit and unInstallReplicationUnit add or subtract one from this number
	 * before writing it through alterClientCount.
	 */
	public static long selectInstalledClientCount(ConDataBase dbCon, long designID) throws SQLException {
		long count = 0;
		String SQL = "select count(*) from " + dbCon.buildTableQualifier("RD_PARTICIPANT") + " where design_id =? and IS_MASTER = 0 and IS_INSTALLED=1";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, designID);
		ResultSet result = stmt.executeQuery();
		if (result == null) {
			return -1;
		}
		if (result.next()) {
			count = result.getLong(1);
		}
		result.close();
		return count;
	}

	// expects designID and returns read and write password
	public static String[] selectMsgDestPasswords(ConDataBase dbCon, long destID, boolean isQueueDest) throws SQLException {
		// isQueueDest chooses between the queue row (true) and the topic row (false) that
		// insertDestAuth writes for a design. The result is {read, write} from the first matching
		// row, or null when no row exists.
		String SQL = "select RD_DEST_READ_PASS,RD_DEST_WRITE_PASS from " + dbCon.buildTableQualifier("RD_PARTICIPANT_AUTH") + " where DESIGN_ID=? and RD_DEST_IS_QUEUE=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setLong(1, destID);
		stmt.setBoolean(2, isQueueDest);
		ResultSet result = stmt.executeQuery();
		if (result == null) {
			return null;
		}
		if (result.next()) {
			String[] ret = new String[2];
			ret[0] = result.getString(1);
			ret[1] = result.getString(2);
			result.close();
			return ret;
		}
		result.close();
		return null;
	}

	/**
	 * Returns the write password of whichever RD_PARTICIPANT_AUTH row comes first, or null when
	 * the table is empty. insertDestAuth reuses this value, so the rows it writes after the first
	 * share one write password.
	 */
	public static String selectTheOneAnyOnlyMsgDestWritePass(ConDataBase dbCon) throws SQLException { 
			 
			    String SQL = "select RD_DEST_WRITE_PASS from " + dbCon.buildTableQualifier("RD_PARTICIPANT_AUTH");
			    PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
			    ResultSet result = stmt.executeQuery();
			    if (result == null) {
			      return null;
			    }
			    if (result.next()) {
			      String ret = result.getString(1);
			      result.close(); 
			      return ret;
			    }
			    result.close();
			    return null;
	}
	/**
	 * Returns the configuration for one server node and database, or null when none is stored;
	 * host and database in the result are the arguments, not values read back.
	 */
	public static ParticipantConfig selectParticipantConfig(ConDataBase dbCon, String server, String database) throws SQLException {
		ParticipantConfig part = null;
		String SQL = "select USE_SSL,JDBC_DRIVER from " + dbCon.buildTableQualifier("RD_PARTICIPANT_CONFIG") + " where SERVER_NODE=? and DATA_BASE=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setString(1, server);
		stmt.setString(2, database);
		ResultSet result = stmt.executeQuery();
		if (result.next()) {
			boolean useSSL = result.getBoolean(1);
			String jdbcDriver = result.getString(2);
			part = new ParticipantConfig(server, database, useSSL, jdbcDriver);
		}
		result.close();
		return part;
	}

	/**
	 * Loads participants with decrypted user and password. A designID greater than zero restricts
	 * the result to one design, and the two flags choose masters only, clients only or both; both
	 * false is rejected. Masters sort first, then by name, node and database.
	 */
	public static Vector selectParticipants(ConDataBase dbCon, long designID, boolean master, boolean clients) throws SQLException {

		if (!master && !clients) {
			throw new SQLException("At least master or client unit has to be selected");
		}

		Vector parts = new Vector();
		String SQL = "select DESIGN_ID,PARTICIPANT_ID,PARTICIPANT_NAME,PARTICIPANT_TYPE,SERVER_NODE,DATA_BASE,REP_USER,REP_PASSWORD,IS_MASTER,IS_INSTALLED from " + dbCon.buildTableQualifier("RD_PARTICIPANT");
		if (designID > 0) {
			SQL += " where DESIGN_ID=? ";
		}
		// IS_MASTER is filtered only when exactly one flag is set. Its placeholder is number 2
		// after a design filter and number 1 without one, and the binding below mirrors that
		// choice. With both flags set, no IS_MASTER condition is added.
		if ((master && !clients) || (!master && clients)) {
			if (designID > 0) {
				SQL += "and";
			} else {
				SQL += " where";
			}
			SQL += " IS_MASTER=?";
		}

		SQL += " order by IS_MASTER desc, PARTICIPANT_NAME,SERVER_NODE,DATA_BASE asc ";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);

		if (designID > 0) {
			setNumericParam(1, stmt, dbCon, designID);
		}
		if ((master && !clients) || (!master && clients)) {
			if (designID > 0) {
				stmt.setBoolean(2, master);
			} else {
				stmt.setBoolean(1, master);
			}
		}

		ResultSet result = stmt.executeQuery();

		if (result == null) {
			return parts;
		}

		while (result.next()) {
			long newDesignID = result.getLong(1);
			long unitID = result.getLong(2);
			String unitName = result.getString(3);
			int unitType = result.getInt(4);
			String host = result.getString(5);
			String database = result.getString(6);
			String cRepUser = result.getString(7);
			String repUser = "";
			String cRepPassword = result.getString(8);
			String repPassword = "";
			// Both values are stored encrypted. A decryption failure is rethrown as an
			// SQLException carrying the original message, so callers handle a single exception
			// type.
			try {
				repPassword = dbCon.getCryptObject().decrypt(cRepPassword);
				repUser = dbCon.getCryptObject().decrypt(cRepUser);
			} catch (Exception ex) {
				throw new SQLException(ex.toString());
			}

			boolean isMaster = result.getBoolean(9);
			boolean isInstalled = result.getBoolean(10);
			Participant part = new Participant(newDesignID, unitID, unitName, unitType, host, database, repUser, repPassword, isMaster, isInstalled);
			parts.add(part);
		}
		result.close();
		return parts;
	}

	// returns null if no unit has been found
	public static Participant selectMasterParticipantByName(ConDataBase dbCon, Crypt crypt, String unitName) throws SQLException {

		// Searches by name among the masters of all designs. The master flag is set to true
		// without reading it back, since the filter guarantees it, and decryption uses the Crypt
		// passed in rather than the connection's own.
		String SQL = "select DESIGN_ID,PARTICIPANT_ID,PARTICIPANT_TYPE,SERVER_NODE,DATA_BASE,REP_USER,REP_PASSWORD,IS_INSTALLED from " + dbCon.buildTableQualifier("RD_PARTICIPANT") + " where IS_MASTER=1 " + "and PARTICIPANT_NAME = ?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setString(1, unitName);
		ResultSet result = stmt.executeQuery();

		if (result == null) {
			return null;
		}
		if (result.next()) {
			long newDesignID = result.getLong(1);
			long unitID = result.getLong(2);
			int unitType = result.getInt(3);
			String host = result.getString(4);
			String database = result.getString(5);
			String cRepUser = result.getString(6);
			String repUser = "";
			String cRepPassword = result.getString(7);
			String repPassword = "";
			try {
				repPassword = crypt.decrypt(cRepPassword);
				repUser = crypt.decrypt(cRepUser);
			} catch (Exception ex) {
				throw new SQLException(ex.toString());
			}
			boolean isInstalled = result.getBoolean(8);
			Participant part = new Participant(newDesignID, unitID, unitName, unitType, host, database, repUser, repPassword, true, isInstalled);
			result.close();
			return part;
		}
		result.close();
		return null;
	}

	/**
	 * Finds a client by name inside one design, since the same name may exist in other designs.
	 * Returns null when nothing matches.
	 */
	public static Participant selectClientParticipantByName(ConDataBase dbCon, Crypt crypt, String unitName, long designID) throws SQLException {

		String SQL = "select PARTICIPANT_ID,PARTICIPANT_TYPE,SERVER_NODE,DATA_BASE,REP_USER,REP_PASSWORD,IS_INSTALLED from " + dbCon.buildTableQualifier("RD_PARTICIPANT") + " where IS_MASTER=0 " + "and DESIGN_ID=? and PARTICIPANT_NAME = ?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setLong(1, designID);
		stmt.setString(2, unitName);
		ResultSet result = stmt.executeQuery();

		if (result == null) {
			return null;
		}
		if (result.next()) {
			long unitID = result.getLong(1);
			int unitType = result.getInt(2);
			String host = result.getString(3);
			String database = result.getString(4);
			String cRepUser = result.getString(5);
			String repUser = "";
			String cRepPassword = result.getString(6);
			String repPassword = "";
			try {
				repPassword = crypt.decrypt(cRepPassword);
				repUser = crypt.decrypt(cRepUser);
			} catch (Exception ex) {
				throw new SQLException(ex.toString());
			}
			boolean isInstalled = result.getBoolean(7);
			Participant part = new Participant(designID, unitID, unitName, unitType, host, database, repUser, repPassword, false, isInstalled);
			result.close();
			return part;
		}
		result.close();
		return null;
	}

	/**
	 * If several rows shared the id, the loop would keep the last one; null comes back when none
	 * matches.
	 */
	public static Participant selectParticipant(ConDataBase dbCon, Crypt crypt, long participantID) throws SQLException {
		Participant part = null;
		String SQL = "select DESIGN_ID,PARTICIPANT_NAME,PARTICIPANT_TYPE,SERVER_NODE,DATA_BASE,REP_USER,REP_PASSWORD,IS_MASTER,IS_INSTALLED from " + dbCon.buildTableQualifier("RD_PARTICIPANT") + " where PARTICIPANT_ID=? ";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, participantID);
		ResultSet result = stmt.executeQuery();
		if (result == null) {
			return part;
		}
		while (result.next()) {
			long designID = result.getLong(1);
			String unitName = result.getString(2);
			int unitType = result.getInt(3);
			String host = result.getString(4);
			String database = result.getString(5);
			String cRepUser = result.getString(6);
			String repUser = "";
			String cRepPassword = result.getString(7);
			String repPassword = "";
			try {
				repPassword = crypt.decrypt(cRepPassword);
				repUser = crypt.decrypt(cRepUser);
			} catch (Exception ex) {
				throw new SQLException(ex.toString());
			}
			boolean isMaster = result.getBoolean(8);
			boolean isInstalled = result.getBoolean(9);
			part = new Participant(designID, participantID, unitName, unitType, host, database, repUser, repPassword, isMaster, isInstalled);
		}
		result.close();
		return part;
	}

	/**
	 * Counts the installed participants of a design, masters and clients alike; -1 only when no
	 * result set is returned.
	 */
	public static long selectNumberOfInstalledParticipants(ConDataBase dbCon, long designID) throws SQLException {
		long count = -1;
		String SQL = "select count(*) from " + dbCon.buildTableQualifier("RD_PARTICIPANT") + " where DESIGN_ID=? and IS_INSTALLED=1";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, designID);
		ResultSet result = stmt.executeQuery();
		if (result == null) {
			return count;
		}
		if (result.next()) {
			count = result.getLong(1);
		}
		result.close();
		return count;
	}

	/**
	 * Returns all table assignments of one participant in one design, without their column groups;
	 * insertParticipant, for one, loads those later with loadColumnGroups.
	 */
	public static Vector selectUnitTables(ConDataBase dbCon, long designID, long participantID) throws SQLException {

		String SQL = "select REP_TABLE_ID,TABLE_ID,TABLE_SERVER,TABLE_DATABASE,TABLE_SCHEMA,TABLE_NAME,IS_MASTER_TABLE from " + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + " where DESIGN_ID=? and PARTICIPANT_ID=?";
		Vector tables = new Vector();
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, designID);
		setNumericParam(2, stmt, dbCon, participantID);
		ResultSet result = stmt.executeQuery();
		if (result == null) {
			return tables;
		}
		while (result.next()) {
			long repTableID = result.getLong(1);
			long tableID = result.getLong(2);
			String server = result.getString(3);
			String database = result.getString(4);
			String schema = result.getString(5);
			String name = result.getString(6);
			boolean isMasterTab = result.getBoolean(7);
			UnitDesignTable table = new UnitDesignTable(designID, participantID, repTableID, tableID, server, database, schema, name, isMasterTab);

			tables.add(table);
		}
		result.close();
		return tables;
	}

	/**
	 * Finds one participant table by schema and name and returns null when none matches.
	 */
	public static UnitDesignTable selectUnitTable(ConDataBase dbCon, long designID, long participantID, String schema, String table) throws SQLException {

		String SQL = "select REP_TABLE_ID,TABLE_ID,TABLE_SERVER,TABLE_DATABASE,IS_MASTER_TABLE from " + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + " where DESIGN_ID=? and PARTICIPANT_ID=? and TABLE_SCHEMA=? and TABLE_NAME=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, designID);
		setNumericParam(2, stmt, dbCon, participantID);
		stmt.setString(3, schema);
		stmt.setString(4, table);

		ResultSet result = stmt.executeQuery();
		if (result == null) {
			return null;
		}
		if (result.next()) {
			long repTableID = result.getLong(1);
			long tableID = result.getLong(2);
			String server = result.getString(3);
			String database = result.getString(4);
			boolean isMasterTab = result.getBoolean(5);

			UnitDesignTable unitTable = new UnitDesignTable(designID, participantID, repTableID, tableID, server, database, schema, table, isMasterTab);
			result.close();
			return unitTable;
		}
		result.close();
		return null;
	}

	/**
	 * Overload keyed by table id. The design id goes through setNumericParam, while the
	 * participant and table ids are bound as decimal strings on every database, so 17 is bound as
	 * "17".
	 */
	public static UnitDesignTable selectUnitTable(ConDataBase dbCon, long designID, long participantID, long tableID) throws SQLException {

		String SQL = "select REP_TABLE_ID,TABLE_SERVER,TABLE_DATABASE,TABLE_SCHEMA,TABLE_NAME,IS_MASTER_TABLE from " + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + " where DESIGN_ID=? and PARTICIPANT_ID=? and TABLE_ID=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, designID);
		stmt.setString(2, Long.toString(participantID));
		stmt.setString(3, Long.toString(tableID));

		ResultSet result = stmt.executeQuery();
		if (result == null) {
			return null;
		}
		if (result.next()) {
			long repTableID = result.getLong(1);
			String server = result.getString(2);
			String database = result.getString(3);
			String schema = result.getString(4);
			String table = result.getString(5);
			boolean isMasterTab = result.getBoolean(6);

			UnitDesignTable unitTable = new UnitDesignTable(designID, participantID, repTableID, tableID, server, database, schema, table, isMasterTab);
			result.close();
			return unitTable;
		}
		result.close();
		return null;
	}

	/**
	 * Counts REPLICATION_UNITS rows joined to REPLICATION_TABLES rows for this schema and table,
	 * leaving out units with UNIT_TYPE 1. Installing marks the table only when the count is below
	 * 1, and uninstalling unmarks it only when the count is below 2, because the unit being
	 * removed still counts then. Returns -1 when no row comes back.
	 */
	private static long tablesInstalled(ConDataBase dbCon, String schema, String name) throws SQLException {
		String SELECT_INSTALLED_TABLE_COUNT = "select count(*) from " + dbCon.buildTableQualifier("REPLICATION_UNITS") + ", " + dbCon.buildTableQualifier("REPLICATION_TABLES") + " where REPLICATION_TABLES.TABLE_SCHEMA = ? and REPLICATION_TABLES.TABLE_NAME = ? and REPLICATION_UNITS.UNIT_ID = REPLICATION_TABLES.UNIT_ID and REPLICATION_UNITS.UNIT_TYPE != 1";

		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SELECT_INSTALLED_TABLE_COUNT);
		stmt.setString(1, schema);
		stmt.setString(2, name);
		stmt.execute();
		ResultSet result = stmt.executeQuery();

		long count = -1;
		if (result != null) {
			if (result.next()) {
				count = result.getLong(1);				
			}
		}

		if (result != null) {
			result.close();
		}
		return count;
	}

	/**
	 * Calls SQLBuilder to undo the marking of each table listed for this unit in
	 * REPLICATION_TABLES. It must run before those rows are deleted, because it reads them. Units
	 * whose type is neither 2 nor 0 are skipped row by row, matching installTableOfParticipant,
	 * which marks only those two types.
	 */
	private static void unmarkTablesOfPaticipantUnit(ConDataBase dbCon, Participant participant) throws SQLException {

		// When isMinDB holds, an extra UNIT_ID column is selected; the loop below reads only the
		// first five columns.
		String minDBUnit = dbCon.isMinDB() ? ", UNIT_ID" : "";
		String SQL = "select TABLE_SCHEMA, TABLE_NAME, SHADOW_TABLE_NAME, VERSION_TABLE_NAME, AUDIT_TABLE_NAME" + minDBUnit + " from " + dbCon.buildTableQualifier("REPLICATION_TABLES") + " where UNIT_ID = ?" + " order by UNIT_ID asc, TABLE_SCHEMA asc, TABLE_NAME asc";

		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, participant.getParticipantID());
		stmt.execute();
		ResultSet result = stmt.executeQuery();

		if (result == null) {
			return;
		}

		while (result.next()) {
			String schema = result.getString(1);
			String name = result.getString(2);
			String shadowTableName = result.getString(3);
			String versionTableName = result.getString(4);
			String auditTableName = result.getString(5);
			
			if (participant.getParticipantType() != 2 
					&& participant.getParticipantType() != 0) {
				continue;
			}

			// Clients always count as 1 and are unmarked. A master checks how many units of a type
			// other than 1 still list the same schema and table: with 1 (only itself) it unmarks,
			// with 2 or more another unit still needs the marking, so it is left. A -1 from
			// tablesInstalled also leads to unmarking.
			long installed = 1;
			if (participant.isMaster()) {
				installed = tablesInstalled(dbCon, schema, name);
			}

			if (installed < 2) {

				if (dbCon.isMinDB()) {
					SQLBuilder.unMarkMinTableForRep(dbCon.getConnection(), dbCon.getSyncSchema(), schema, name, shadowTableName, versionTableName, auditTableName);
				} else {
					SQLBuilder.unMarkMaxTableForRep(dbCon.getConnection(), dbCon.getSyncSchema(), schema, name, shadowTableName, versionTableName, auditTableName);
				}
			}
		}
		result.close();
	}

	/**
	 * Removes a whole design. The participants are read first because their RD_PARTICIPANT rows
	 * are deleted next and could not be found afterwards. Deleting those rows before
	 * deleteParticipantConfig runs lets existsUnitNode ignore this design when it decides whether
	 * a shared configuration may go.
	 */
	public static void deleteUnitNode(ConDataBase dbCon, long designID) throws Exception {

		Vector repPart = DesignSQLLayer.selectParticipants(dbCon, designID, true, true);
		String SQL = "delete from " + dbCon.buildTableQualifier("RD_PARTICIPANT") + " where DESIGN_ID=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, designID);
		stmt.execute();

		for (int i = 0; i < repPart.size(); i++) {
			Participant part = (Participant) repPart.get(i);

			// A table id of -1 means no table filter, so every column group and column stored for
			// this participant is removed.
			DesignSQLLayer.deleteColumnGroups(dbCon, part.getParticipantID(), -1);
			DesignSQLLayer.deleteColumns(dbCon, part.getParticipantID(), -1);
			DesignSQLLayer.deleteParticipantConfig(dbCon, part.getHost(), part.getDataBase());
			if (part.isMaster()) {
				deleteDestAuth(dbCon, part);
			}
		}
		DesignSQLLayer.deleteAllTablesOfDesignNode(dbCon, designID);
	}

	/**
	 * Deletes one participant and its table assignments. The RD_PARTICIPANT row goes first, so
	 * deleteParticipantConfig can drop the configuration when no other participant uses the same
	 * node and database.
	 */
	public static void deleteParticipant(ConDataBase dbCon, Participant part) throws SQLException {
		String SQL = "delete from " + dbCon.buildTableQualifier("RD_PARTICIPANT") + " where DESIGN_ID=? and PARTICIPANT_ID=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, part.getDesignID());
		setNumericParam(2, stmt, dbCon, part.getParticipantID());
		stmt.execute();
		DesignSQLLayer.deleteAllTablesOfParticipant(dbCon, part.getDesignID(), part.getParticipantID());
		DesignSQLLayer.deleteParticipantConfig(dbCon, part.getHost(), part.getDataBase());
	}

	/**
	 * Reverses installReplicationUnit on the target database and removes client constraints on
	 * both source and target. The unmark step comes first because unmarkTablesOfPaticipantUnit
	 * reads REPLICATION_TABLES and tablesInstalled counts REPLICATION_UNITS, and both are deleted
	 * right after it.
	 */
	public static void unInstallReplicationUnit(ConDataBase dbConSource, ConDataBase dbConTarget, Participant participant, boolean maintainClientCount) throws SQLException {

		unmarkTablesOfPaticipantUnit(dbConTarget, participant);

		String DELETE_UNIT = "delete from " + dbConTarget.buildTableQualifier("REPLICATION_UNITS") + " where UNIT_ID = ?";
		PreparedStatement stmt = dbConTarget.getConnection().prepareStatement(DELETE_UNIT);
		setNumericParam(1, stmt, dbConTarget, participant.getParticipantID());
		stmt.executeUpdate();

		String DELETE_TABLES = "delete from " + dbConTarget.buildTableQualifier("REPLICATION_TABLES") + " where UNIT_ID = ?";
		PreparedStatement stmt2 = dbConTarget.getConnection().prepareStatement(DELETE_TABLES);
		setNumericParam(1, stmt2, dbConTarget, participant.getParticipantID());
		stmt2.executeUpdate();

		String DELETE_COLS = "delete from " + dbConTarget.buildTableQualifier("REPLICATION_TABLE_COLUMNS") + " where UNIT_ID = ?";
		PreparedStatement stmt3 = dbConTarget.getConnection().prepareStatement(DELETE_COLS);
		setNumericParam(1, stmt3, dbConTarget, participant.getParticipantID());
		stmt3.executeUpdate();

		String DELETE_CONSTRAINTS = "delete from " + dbConSource.buildTableQualifier("REPLICATION_CLIENT_CONSTRAINT") + " where CLIENT_ID = ?";
		PreparedStatement stmt4 = dbConSource.getConnection().prepareStatement(DELETE_CONSTRAINTS);
		setNumericParam(1, stmt4, dbConTarget, participant.getParticipantID());
		stmt4.executeUpdate();

		DELETE_CONSTRAINTS = "delete from " + dbConTarget.buildTableQualifier("REPLICATION_CLIENT_CONSTRAINT") + " where CLIENT_ID = ?";
		PreparedStatement stmt5 = dbConTarget.getConnection().prepareStatement(DELETE_CONSTRAINTS);
		setNumericParam(1, stmt5, dbConTarget, participant.getParticipantID());
		stmt5.executeUpdate();

  	  	// Only clients change the count, and only when maintainClientCount is set. For example,
  	  	// with 3 installed clients counted in the source, 2 is written to the master's
  	  	// REPLICATION_UNITS row.
  	  	if (!participant.isMaster() && maintainClientCount) {
			long installedClientCount = DesignSQLLayer.selectInstalledClientCount(dbConSource, participant.getDesignID());
			installedClientCount--;
			DesignSQLLayer.alterClientCount(dbConSource, installedClientCount, participant.getDesignID());
		}

	}

	/**
	 * Installs a participant on the target: it checks the name, writes the REPLICATION_UNITS row,
	 * updates the client count for clients and installs each of the participant's tables. The
	 * method does not undo rows it has already written when a later step throws.
	 */
	public static void installReplicationUnit(ConDataBase dbConSource, ConDataBase dbConTarget, Participant participant, int messageVersion) throws Exception {

		// Each character must be valid inside a Java identifier: "Unit_1" passes, while "Unit-1"
		// fails at the hyphen. An empty name passes this loop.
		for (int i = 0; i < participant.getParticipantName().length(); i++) {
		    if (!Character.isJavaIdentifierPart(participant.getParticipantName().charAt(i))) {
		    	throw new SQLException("Character '" + participant.getParticipantName().charAt(i) + "'" + " not allowed in unit name: " + participant.getParticipantName());
		    }
		}

		String INSERT_UNIT = "insert into " + dbConTarget.buildTableQualifier("REPLICATION_UNITS") + " VALUES (?,?,?,?,?,?,?,?,?,?)";

		// A master records the current installed-client count of its design; a client stores 0.
		long installedClientCount = 0;
		if (participant.isMaster()) {
			installedClientCount = DesignSQLLayer.selectInstalledClientCount(dbConSource, participant.getDesignID());
		}
		String[] pass = null;
		// Types 2 and 1 read the queue row for a master and the topic row for a client; type 0
		// reverses this and reads the topic row for a master and the queue row for a client. Any
		// other type leaves pass null, so both passwords are stored as NULL.
		if (participant.getParticipantType() == 2 || participant.getParticipantType() == 1) {
			pass = selectMsgDestPasswords(dbConSource, participant.getDesignID(), participant.isMaster()); 
		}
		if (participant.getParticipantType() == 0) {
			pass = selectMsgDestPasswords(dbConSource, participant.getDesignID(), !participant.isMaster()); 
		}
		
		PreparedStatement stmt = dbConTarget.getConnection().prepareStatement(INSERT_UNIT);
		setNumericParam(1, stmt, dbConTarget, participant.getParticipantID());
		stmt.setString(2, participant.getParticipantName());
		stmt.setInt(3, participant.getParticipantType());
		stmt.setBoolean(4, participant.isMaster());
		stmt.setString(5, participant.getInDest());
		
        // A password is stored only when the row and the value exist and the matching destination
        // is set; otherwise the column is bound as a VARCHAR NULL.
        if (pass != null && pass[0] != null && participant.getInDest() != null){ 
      	  stmt.setString(6, pass[0]); 
      	} else { 
      		stmt.setNull(6, java.sql.Types.VARCHAR); 
      	} 		 
		stmt.setString(7, participant.getOutDest());

        if (pass != null && pass[1] != null && participant.getOutDest() != null){ 
      	  stmt.setString(8, pass[1]); 
      	} else { 
      		stmt.setNull(8, java.sql.Types.VARCHAR); 
      	} 

		setNumericParam(9, stmt, dbConTarget, installedClientCount);
		stmt.setInt(10, messageVersion);
		stmt.execute();

		// A client raises its design's count by one after its unit row exists, so 2 counted
		// becomes 3.
		if (!participant.isMaster()) {
			installedClientCount = DesignSQLLayer.selectInstalledClientCount(dbConSource, participant.getDesignID());
			installedClientCount++;
			DesignSQLLayer.alterClientCount(dbConSource, installedClientCount, participant.getDesignID());
		}

		Vector tables = participant.getTables(dbConSource);
		for (int i = 0; i < tables.size(); i++) {
			UnitDesignTable table = (UnitDesignTable) tables.get(i);
			// A count above 1 means more than one participant on this node and database holds the
			// same schema and table as a non-master table, and installation stops before this
			// table. Tables handled earlier in this loop stay installed.
			long count = unitTableCount(dbConSource, participant, table);
			if (count > 1) {
				throw new Exception(table.getSchema() + "." + table.getName() + " usage count is " + count + " by the client " + participant.getHost() + "." + participant.getDataBase());
			}

			installTableOfParticipant(dbConSource, dbConTarget, participant, table);
		}
	}

	/**
	 * Builds a replication design table from the JDBC metadata of the connected database. Each
	 * column gets a new GenUID id and its primary-key position, and long binary and long character
	 * columns go into a blob column group. The result is stored through the other insertRepTable
	 * overload. Any failure, including one from that store step, is wrapped in a new Exception
	 * naming the table.
	 */
	public static void insertRepTable(ConDataBase dbCon, String schema, String name) throws Exception {
		int sqlType = Types.OTHER;
		int precision = -1;
		int scale = -1;
		int pos = -1;
		int keyPos = -1;
		String typeName = "";

		long repTableID = GenUID.getNext();
		ReplicationDesignTable newRepTable = new ReplicationDesignTable(repTableID, dbCon.getHost(), dbCon.getDataBase(), schema, name);

		String columnName = null;
		ResultSet result;
		ResultSet resultKey = null;
		Hashtable primKeys = new Hashtable();
		DatabaseMetaData dbMeta = dbCon.getConnection().getMetaData();
		result = dbMeta.getColumns(null, schema, name, null);
		resultKey = dbMeta.getPrimaryKeys(null, schema, name);
		// The blob group's id is the number of groups the new table already holds, so it comes
		// after any groups created with the table.
		long columnGroupID = newRepTable.getColumnGroups().size();
		ColumnGroup blobColumnGroup = new ColumnGroup("Blob Columns", columnGroupID);

		try {
			newRepTable.addColumnGroup(blobColumnGroup);
			
			// Maps each primary-key column name to its KEY_SEQ; a key over (A, B) gives A to 1 and
			// B to 2. Columns missing from the map get key position -1 below.
			while (resultKey.next()) {
				columnName = resultKey.getString("COLUMN_NAME");
				keyPos = resultKey.getInt("KEY_SEQ");
				primKeys.put(columnName, new Integer(keyPos));
			}

			while (result.next()) {

				columnName = result.getString("COLUMN_NAME");
				typeName = result.getString("TYPE_NAME");
				sqlType = result.getInt("DATA_TYPE");
				precision = result.getInt("COLUMN_SIZE");
				scale = result.getInt("DECIMAL_DIGITS");
				pos = result.getInt("ORDINAL_POSITION");
				
				Integer temp = (Integer) primKeys.get(columnName);
				if (temp != null) {
					keyPos = temp.intValue();
				} else {
					keyPos = -1;
				}

				// create the column and put long columns into the blob column group
				long columnID = GenUID.getNext();
				// New columns start with constraint type 0, empty constraint values and
				// usedInColGroup set to true.
				Column col = new Column(columnID, columnName, sqlType, typeName, precision, scale, pos, keyPos, 0, "", "", true);
				newRepTable.addColumn(col);

				// The first long column makes the blob group the versioned group unless the table
				// already has one; every long column is then moved into the blob group.
				if (col.getSQLType() == Types.LONGVARBINARY || col.getSQLType() == Types.LONGVARCHAR) {
					if (newRepTable.versionedColumnGroup() == null) {
						newRepTable.setVersionedColumnGroup(blobColumnGroup, true);
					}
					newRepTable.assignColumnToColumnGroup(blobColumnGroup, col);
				}
			}

			// Fails when the key, blob and single groups are all empty. An empty blob group is
			// dropped before storing, so no empty group row is written.
			if (newRepTable.keyColumnGroup().getColumnCount() < 1 && blobColumnGroup.getColumnCount() < 1 && newRepTable.singleColumnGroup().getColumnCount() < 1) {
				throw new Exception("No columns available for table " + schema + "." + name);
			}
			if (blobColumnGroup.getColumnCount() < 1) {
				newRepTable.removeColumnGroup(blobColumnGroup);
			}
			insertRepTable(dbCon, newRepTable);
			
		} catch (Exception ex) {
			throw new Exception("Addition of columns for table " + schema + "." + name + "  failed due to:" + ex.toString());
		}
		finally {
			// Both result sets are closed on every path, and close failures are swallowed so they
			// cannot replace the exception already in flight.
			try { if (result != null) result.close(); } catch (SQLException ex) {}
			try { if (resultKey != null) resultKey.close(); } catch (SQLException ex) {}
		}
	}

	/**
	 * Writes the RD_REP_TABLE row, then the single group, the key group and each further group,
	 * all with participant id -1, which ties them to the design table rather than to a
	 * participant. The five values go in by position, so the placeholders must follow the table's
	 * column order.
	 */
	public static void insertRepTable(ConDataBase dbCon, ReplicationDesignTable repTable) throws SQLException {

		String SQL = "insert into " + dbCon.buildTableQualifier("RD_REP_TABLE") + " VALUES (?,?,?,?,?)";
		long tableID = repTable.getTableID();
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setString(1, repTable.getHost());
		stmt.setString(2, repTable.getDataBase());
		stmt.setString(3, repTable.getSchema());
		stmt.setString(4, repTable.getName());
		setNumericParam(5, stmt, dbCon, tableID);
		stmt.execute();

		insertColumnGroup(dbCon, -1, repTable.getTableID(), repTable.singleColumnGroup());
		insertColumnGroup(dbCon, -1, repTable.getTableID(), repTable.keyColumnGroup());
		for (int cgs = 0; cgs < repTable.getColumnGroups().size(); cgs++) {
			ColumnGroup temp = (ColumnGroup) (repTable.getColumnGroups().get(cgs));
			insertColumnGroup(dbCon, -1, repTable.getTableID(), temp);			
		}
	}

	/**
	 * Writes one group row and then one RD_TABLE_COLUMN row for each column of that group, all
	 * under the same participant, table and group id.
	 */
	private static void insertColumnGroup(ConDataBase dbCon, long participantID, long tableID, ColumnGroup cg) throws SQLException {
		String SQL = "insert into " + dbCon.buildTableQualifier("RD_TABLE_COLUMN_GROUP") + " VALUES (?,?,?,?,?,?,?,?)";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, participantID);
		setNumericParam(2, stmt, dbCon, tableID);
		setNumericParam(3, stmt, dbCon, cg.getColumnGroupID());
		stmt.setString(4, cg.getColumnGroupName());
		stmt.setBoolean(5, cg.getKeyCols());
		stmt.setBoolean(6, cg.getVersioned());
		stmt.setBoolean(7, cg.getForReplication());
		stmt.setBoolean(8, cg.getContainsBlobColumn());
		stmt.execute();

		Enumeration enumCols = cg.getColumns();
		while (enumCols.hasMoreElements()) {
			Column col = (Column) enumCols.nextElement();
			DesignSQLLayer.insertColumnOfColumngGroup(dbCon, participantID, tableID, cg.getColumnGroupID(), col);
		}
	}

	/**
	 * Changes only FOR_REPLICATION. A positive participant id, table id or both filter the update,
	 * and it throws when both are negative. Bindings follow the same branches: participant 5 with
	 * table 9 gives 2 = 5, 3 = 9, 4 = group id, while a table alone gives 2 = table, 3 = group id.
	 * Throws when no row changes.
	 */
	public static void alterColumnGroup(ConDataBase dbCon, long participantID, long tableID, ColumnGroup cg) throws Exception {
		String SQL = "update " + dbCon.buildTableQualifier("RD_TABLE_COLUMN_GROUP") + " set FOR_REPLICATION=? where";
		if (participantID > 0) {
			SQL += " PARTICIPANT_ID=? ";
			if (tableID > 0) {
				SQL += "and ";
			}
		}
		if (tableID > 0) {
			SQL += " TABLE_ID=? ";
		}
		if ((tableID < 0) && (participantID < 0)) {
			throw new SQLException("Please specify at least a participantID or a tableID.");
		}

		SQL += " and COLUMN_GROUP_ID=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);

		stmt.setBoolean(1, cg.getForReplication());
		if (participantID > 0) {
			setNumericParam(2, stmt, dbCon, participantID);
			if (tableID > 0) {
				setNumericParam(3, stmt, dbCon, tableID);
				setNumericParam(4, stmt, dbCon, cg.getColumnGroupID());
			} else {
				setNumericParam(3, stmt, dbCon, cg.getColumnGroupID());
			}
		} else {
			setNumericParam(2, stmt, dbCon, tableID);
			setNumericParam(3, stmt, dbCon, cg.getColumnGroupID());
		}

		int result = stmt.executeUpdate();
		if (result < 1) {
			throw new Exception(result + " column groups updated.");
		}
	}

	/**
	 * Writes fifteen positional values per row, in the column order of RD_TABLE_COLUMN. A database
	 * error is rethrown with the table id added to the message.
	 */
	private static void insertColumnOfColumngGroup(ConDataBase dbCon, long participantID, long tableID, long columnGroupID, Column column) throws SQLException {
		 PreparedStatement stmt = null;
		 try {
			 String SQL = "insert into " + dbCon.buildTableQualifier("RD_TABLE_COLUMN") + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			 stmt = dbCon.getConnection().prepareStatement(SQL);
			 setNumericParam(1, stmt, dbCon, participantID);
			 setNumericParam(2, stmt, dbCon, tableID);
			 setNumericParam(3, stmt, dbCon, columnGroupID);
			 
			 setNumericParam(4, stmt, dbCon, column.getColumnID());
			 stmt.setString(5, column.getColumnName());
			 stmt.setInt(6, column.getSQLType());
			 stmt.setString(7, column.getTypeName());
			 stmt.setInt(8, column.getPrecision());
			 stmt.setInt(9, column.getScale());
			 stmt.setInt(10, column.getPos());
			 stmt.setInt(11, column.getKeyPos());
			 stmt.setInt(12, column.getConstraintType());
			 stmt.setString(13, column.getConstraintValue1());
			 stmt.setString(14, column.getConstraintValue2());
			 stmt.setBoolean(15, column.getUsedInColGroup());
			 stmt.execute();
		 }
		 catch (SQLException ex) {
			 throw new SQLException("Addition of columns for table id " + tableID + "  failed due to:" + ex.toString());
		 }
	}

	/**
	 * Sets the same schema on every table assignment of one participant, across all designs and
	 * whatever the table name.
	 */
	public static void setUnitTableSchemas(ConDataBase dbCon, long participantID, String schema) throws SQLException {

		String SQL = "update  " + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + " set TABLE_SCHEMA = ?" + " where PARTICIPANT_ID =?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setString(1, schema);
		setNumericParam(2, stmt, dbCon, participantID);
		stmt.execute();
	}

	/**
	 * Writes the assignment row and then each column group held by the object under the table's
	 * participant id, so the groups must be loaded before this call.
	 */
	public static void insertUnitTable(ConDataBase dbCon, UnitDesignTable table) throws SQLException {

		String SQL = "insert into " + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + " values (?,?,?,?,?,?,?,?,?)";

		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, table.getDesignID());
		setNumericParam(2, stmt, dbCon, table.getParticipantID());
		setNumericParam(3, stmt, dbCon, table.getRepTableID());
		setNumericParam(4, stmt, dbCon, table.getTableID());
		stmt.setString(5, table.getHost());
		stmt.setString(6, table.getDataBase());
		stmt.setString(7, table.getSchema());
		stmt.setString(8, table.getName());
		stmt.setBoolean(9, table.getIsMasterTable());
		stmt.execute();

		for (int i = 0; i < table.getColumnGroups().size(); i++) {
			ColumnGroup cg = (ColumnGroup) table.getColumnGroups().get(i);
			DesignSQLLayer.insertColumnGroup(dbCon, table.getParticipantID(), table.getTableID(), cg);
		}
	}

	/**
	 * Deletes the design table and then every column group and column row carrying its id,
	 * whatever the participant, because -1 turns the participant filter off.
	 */
	public static void deleteRepTable(ConDataBase dbCon, long tableID) throws SQLException {

		String SQL = "delete from " + dbCon.buildTableQualifier("RD_REP_TABLE") + " where REP_TABLE_ID=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, tableID);
		stmt.execute();

		deleteColumnGroups(dbCon, -1, tableID);
		deleteColumns(dbCon, -1, tableID);
	}

	/**
	 * Counts participants on the same server node and database as part that hold this schema and
	 * table as a non-master table; the check goes by name, not by id. Returns -1 when no row is
	 * returned.
	 */
	private static long unitTableCount(ConDataBase dbCon, Participant part, UnitDesignTable table) throws SQLException {
		long count = -1;

		String SQL = "select count(*) from " + dbCon.buildTableQualifier("RD_PARTICIPANT") + " where SERVER_NODE=? and DATA_BASE=? and PARTICIPANT_ID IN" + "(select PARTICIPANT_ID from " + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + " where TABLE_SCHEMA=? and TABLE_NAME=?" + " and IS_MASTER_TABLE=0)";

		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setString(1, part.getHost());
		stmt.setString(2, part.getDataBase());
		stmt.setString(3, table.getSchema());
		stmt.setString(4, table.getName());
		stmt.execute();

		ResultSet result = stmt.executeQuery();
		if (result.next()) {
			count = result.getLong(1);
		}
		result.close();
		return count;
	}

	/**
	 * Gives the number of participant table assignments that still point at a replication design
	 * table; 0 means no participant uses it.
	 */
	public static long selectTableUsageCount(ConDataBase dbCon, long repTableID) throws SQLException {
		long count = -1;

		String SQL = "select count(*) from " + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + " where REP_TABLE_ID=?";

		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, repTableID);
		stmt.execute();

		ResultSet result = stmt.executeQuery();
		if (result.next()) {
			count = result.getLong(1);
		}
		result.close();
		return count;
	}

	/**
	 * Drops one table from every participant of a design, then removes all column groups and
	 * columns with that table id.
	 */
	public static void deleteTablesOfDesignNode(ConDataBase dbCon, long designID, long tableID) throws SQLException {

		String SQL = "delete from " + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + " where DESIGN_ID=? and TABLE_ID=?";

		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, designID);
		setNumericParam(2, stmt, dbCon, tableID);
		stmt.execute();

		deleteColumnGroups(dbCon, -1, tableID);
		deleteColumns(dbCon, -1, tableID);
	}

	/**
	 * The participant's column groups and columns are deleted before the prepared delete of its
	 * table rows runs. All three steps filter on the participant, and the last also on the design.
	 */
	public static void deleteAllTablesOfParticipant(ConDataBase dbCon, long designID, long participantID) throws SQLException {

		String SQL = "delete from " + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + " WHERE DESIGN_ID=? and PARTICIPANT_ID=?";

		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, designID);
		setNumericParam(2, stmt, dbCon, participantID);
		DesignSQLLayer.deleteColumnGroups(dbCon, participantID, -1);
		DesignSQLLayer.deleteColumns(dbCon, participantID, -1);
		stmt.execute();
	}

	/**
	 * Removes only the table assignment rows of a design; deleteUnitNode deletes the column groups
	 * and columns separately for each participant.
	 */
	public static void deleteAllTablesOfDesignNode(ConDataBase dbCon, long designID) throws SQLException {

		String SQL = "delete from " + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + " where DESIGN_ID=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, designID);
		stmt.execute();
	}

	/**
	 * Shared delete for column groups: an id greater than zero adds a filter, -1 leaves it out,
	 * and two negative ids throw, so a call cannot clear every group. Parameter 1 is the
	 * participant when it is used, otherwise the table.
	 */
	private static void deleteColumnGroups(ConDataBase dbCon, long participantID, long tableID) throws SQLException {

		String SQL = "delete from " + dbCon.buildTableQualifier("RD_TABLE_COLUMN_GROUP") + " WHERE";
		if (participantID > 0) {
			SQL += " PARTICIPANT_ID=? ";
			if (tableID > 0) {
				SQL += "and ";
			}
		}
		if (tableID > 0) {
			SQL += " TABLE_ID=?";
		}

		if ((tableID < 0) && (participantID < 0)) {
			throw new SQLException("Please specify at least a participantID or a tableID.");
		}
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);

		if (participantID > 0) {
			setNumericParam(1, stmt, dbCon, participantID);
			if (tableID > 0) {
				setNumericParam(2, stmt, dbCon, tableID);
			}
		} else {
			setNumericParam(1, stmt, dbCon, tableID);
		}

		stmt.execute();
	}

	/**
	 * Applies the same filter and binding rules as deleteColumnGroups to RD_TABLE_COLUMN.
	 */
	private static void deleteColumns(ConDataBase dbCon, long participantID, long tableID) throws SQLException {

		String SQL = "delete from " + dbCon.buildTableQualifier("RD_TABLE_COLUMN") + " WHERE";

		if (participantID > 0) {
			SQL += " PARTICIPANT_ID=? ";
			if (tableID > 0) {
				SQL += "and ";
			}
		}
		if (tableID > 0) {
			SQL += " TABLE_ID=?";
		}
		if ((tableID < 0) && (participantID < 0)) {
			throw new SQLException("Please specify at least a participantID or a tableID.");
		}

		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		if (participantID > 0) {
			setNumericParam(1, stmt, dbCon, participantID);
			if (tableID > 0) {
				setNumericParam(2, stmt, dbCon, tableID);
			}
		} else {
			setNumericParam(1, stmt, dbCon, tableID);
		}

		stmt.execute();
	}

	/**
	 * Renames a participant table, both schema and name, found by design, participant and table
	 * id. Throws when nothing was updated, so any returned value is at least 1.
	 */
	public static int alterUnitTable(ConDataBase dbCon, UnitDesignTable table) throws Exception {
		String SQL = "update " + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + " set TABLE_SCHEMA=?,TABLE_NAME=?" + "where DESIGN_ID=? and PARTICIPANT_ID=? and TABLE_ID=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);

		stmt.setString(1, table.getSchema());
		stmt.setString(2, table.getName());
		setNumericParam(3, stmt, dbCon, table.getDesignID());
		setNumericParam(4, stmt, dbCon, table.getParticipantID());
		setNumericParam(5, stmt, dbCon, table.getTableID());

		int result = stmt.executeUpdate();
		if (result < 1) {
			throw new Exception(result + " table updated.");
		}
		return result;
	}

	/**
	 * Rewrites all editable fields of a participant. User and password are encrypted with the
	 * connection's crypt object before binding, matching the decryption in the select methods.
	 * Returns the number of rows changed, 0 when none matched.
	 */
	public static int alterParticipant(ConDataBase dbCon, Participant part) throws Exception {
		String SQL = "update " + dbCon.buildTableQualifier("RD_PARTICIPANT") + " set PARTICIPANT_NAME=?,PARTICIPANT_TYPE=?,SERVER_NODE=?,DATA_BASE=?," + "REP_USER=?,REP_PASSWORD=?,IS_INSTALLED=?" + "where DESIGN_ID=? and PARTICIPANT_ID=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setString(1, part.getParticipantName());
		stmt.setInt(2, part.getParticipantType());
		stmt.setString(3, part.getHost());
		stmt.setString(4, part.getDataBase());
		String cRepUser = "";
		cRepUser = dbCon.getCryptObject().crypt(part.getUser());
		stmt.setString(5, cRepUser);
		String cRepPassWord = "";
		cRepPassWord = dbCon.getCryptObject().crypt(part.getPassWord());
		stmt.setString(6, cRepPassWord);
		stmt.setBoolean(7, part.isInstalled());
		setNumericParam(8, stmt, dbCon, part.getDesignID());
		setNumericParam(9, stmt, dbCon, part.getParticipantID());

		return stmt.executeUpdate();
	}

	/**
	 * Changes only IS_INSTALLED and returns the number of rows changed.
	 */
	public static int alterInstalledFlagForParticipant(ConDataBase dbCon, Participant part) throws SQLException {
		String SQL = "update " + dbCon.buildTableQualifier("RD_PARTICIPANT") + " set IS_INSTALLED=?" + "where DESIGN_ID=? and PARTICIPANT_ID=?";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setBoolean(1, part.isInstalled());
		setNumericParam(2, stmt, dbCon, part.getDesignID());
		setNumericParam(3, stmt, dbCon, part.getParticipantID());
		return stmt.executeUpdate();
	}

	/**
	 * Replaces the stored groups of a design table. Every group and column row with this table id
	 * goes first; then the single group, the key group and the other groups are written again with
	 * participant id -1, in the same order insertRepTable uses.
	 */
	public static void alterRepTable(ConDataBase dbCon, ReplicationDesignTable table) throws SQLException {

		deleteColumnGroups(dbCon, -1, table.getTableID());
		deleteColumns(dbCon, -1, table.getTableID());

		insertColumnGroup(dbCon, -1, table.getTableID(), table.singleColumnGroup());
		insertColumnGroup(dbCon, -1, table.getTableID(), table.keyColumnGroup());
		for (int i = 0; i < table.getColumnGroups().size(); i++) {
			ColumnGroup cg = (ColumnGroup) table.getColumnGroups().get(i);
			DesignSQLLayer.insertColumnGroup(dbCon, -1, table.getTableID(), cg);
		}
	}

	/**
	 * Stores a participant row with encrypted credentials and the message version and can copy the
	 * master's tables to it. It then makes sure a configuration row exists and, for a master,
	 * creates the destination passwords.
	 */
	public static void insertParticipant(ConDataBase dbCon, Participant part, boolean copyTablesFromMaster, int messageVersion) throws Exception {

		String SQL = "insert into " + dbCon.buildTableQualifier("RD_PARTICIPANT") + " values (?,?,?,?,?,?,?,?,?,?,?)";

		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, part.getDesignID());
		setNumericParam(2, stmt, dbCon, part.getParticipantID());
		stmt.setString(3, part.getParticipantName());
		stmt.setInt(4, part.getParticipantType());
		stmt.setString(5, part.getHost());
		stmt.setString(6, part.getDataBase());
		String cRepUser = "";
		cRepUser = dbCon.getCryptObject().crypt(part.getUser());
		stmt.setString(7, cRepUser);
		String cRepPassWord = "";
		cRepPassWord = dbCon.getCryptObject().crypt(part.getPassWord());
		stmt.setString(8, cRepPassWord);

		stmt.setBoolean(9, part.isMaster());
		stmt.setBoolean(10, part.isInstalled());
		stmt.setInt(11, messageVersion);
		stmt.execute();

		// Copying throws when the design has more than one master. Each master table gets its
		// column groups loaded, is reassigned to the new participant as a non-master table, and is
		// inserted with those groups.
		if (copyTablesFromMaster) {
			Vector repPart = selectParticipants(dbCon, part.getDesignID(), true, false);
			if (repPart.size() > 1) {
				throw new Exception("More than one master participant <" + part.getDesignID() + ">");
			}
			Participant partMaster = (Participant) repPart.get(0);
			Vector tables = selectUnitTables(dbCon, partMaster.getDesignID(), partMaster.getParticipantID());
			for (int j = 0; j < tables.size(); j++) {
				UnitDesignTable table = (UnitDesignTable) tables.get(j);
				table.loadColumnGroups(dbCon);
				table.setParticipantID(part.getParticipantID());
				table.setIsMasterTable(false);
				insertUnitTable(dbCon, table);
			}
		}

		// A new node and database get a configuration with SSL off and a fixed default driver
		// class; an existing configuration is kept as it is.
		ParticipantConfig config = new ParticipantConfig(part.getHost(), part.getDataBase(), false, "com.sap.dbtech.jdbc.DriverSapDB");
		insertParticipantConfigWithCheck(dbCon, config);
        if (part.isMaster()) { 
      	  insertDestAuth(dbCon, part); 
        } 
	}
	
	/**
	 * Removes all destination passwords of the design; deleteUnitNode calls it only for master
	 * participants.
	 */
	private static void deleteDestAuth(ConDataBase dbConSource, Participant participant) throws SQLException { 
		 
	    String DELETE_DEST_AUTH = "delete from " + dbConSource.buildTableQualifier("RD_PARTICIPANT_AUTH") + " where DESIGN_ID=?"; 
	    PreparedStatement stmt = dbConSource.getConnection().prepareStatement(DELETE_DEST_AUTH); 
	    stmt.setLong(1, participant.getDesignID()); 
	    stmt.execute(); 	  
	  }
	
	/**
	 * Creates the passwords for a master's destinations: type 2 or 1 gets a queue row (flag true)
	 * and type 2 or 0 a topic row (flag false), so type 2 gets both. Each row gets its own read
	 * password, hex-encoded from 16 fresh SecureRandom bytes. The write password is the one
	 * already stored or, when there is none, a new random one.
	 */
	private static void insertDestAuth(ConDataBase dbConSource, Participant participant) throws Exception { 
		 
	    String INSERT_DEST_AUTH = "insert into " + dbConSource.buildTableQualifier("RD_PARTICIPANT_AUTH") + " VALUES (?,?,?,?)"; 
	    PreparedStatement stmt = dbConSource.getConnection().prepareStatement(INSERT_DEST_AUTH); 
	    byte[] pw = new byte[16]; 
	    
	    Random random = new SecureRandom(); 
	    String writePass = selectTheOneAnyOnlyMsgDestWritePass(dbConSource);
	    if (writePass == null) {
	      random.nextBytes(pw);
	      writePass = Convert.bytesToHexStr(pw);
	    } 
	    // The design id stays bound while the other parameters are rebound for each row written
	    // below.
	    stmt.setLong(1, participant.getDesignID()); 
	    if (participant.getParticipantType() == 2 || participant.getParticipantType() == 1) { 
	      random.nextBytes(pw);
	      stmt.setBoolean(2, true);
	      stmt.setString(3, Convert.bytesToHexStr(pw));
	      stmt.setString(4, writePass);
	      stmt.execute();
	    } 
	    if (participant.getParticipantType() == 2 || participant.getParticipantType() == 0) { 
	      random.nextBytes(pw);
	   	  stmt.setBoolean(2, false); 
	      stmt.setString(3, Convert.bytesToHexStr(pw));
	  	  stmt.setString(4, writePass);       
	      stmt.execute();
	    } 
	  } 
	
	/**
	 * Installs one participant table on the target, which must show the table through JDBC
	 * metadata. Replication columns come from the source design. For types 2 and 0 the table is
	 * marked through SQLBuilder and gets generated shadow, audit and version names. Then the
	 * REPLICATION_TABLES row, its column rows and, for clients, the constraint rows are written.
	 */
	private static void installTableOfParticipant(ConDataBase dbConSource, ConDataBase dbConTarget, Participant participant, UnitDesignTable table) throws Exception {

		DatabaseMetaData dbMeta = dbConTarget.getConnection().getMetaData();
		ResultSet result = dbMeta.getTables(null, table.getSchema(), table.getName(), null);
		if (!result.next()) {
			result.close();
			throw new Exception("Table " + table.getSchema() + "." + table.getName() + " not accessible on " + dbConTarget.getHost() + ":" + dbConTarget.getDataBase() + " for " + dbConTarget.getUser());
		}
		result.close();

		String dbTableID = "";
		String shadowTableName = "";
		String auditTableName = "";
		String versionTableName = "";
		Vector repColumns = null;
		Vector repAnyColumns = null;

		table.loadColumnGroups(dbConSource);
		repColumns = createReplicationColumns(table.getColumnGroups());

		// For a master table, repAnyColumns keeps only those replicating columns whose id also
		// sits in a replicating group of a table with a different id. A client table passes its
		// own replication columns unchanged.
		if (table.getIsMasterTable()) {
			Vector cols = selectColumnsOfUnitTable(dbConSource, table.getParticipantID(), table.getTableID(), true);
			repAnyColumns = new Vector();
			for (int i = 0; i < cols.size(); i++) {
				Column col = (Column) cols.get(i);
				ColumnDesc anyColDesc = isColumnForAnyReplication(dbConSource, table, col);
				if (anyColDesc != null) {
					repAnyColumns.add(anyColDesc);
				}
			}
		} else {
			repAnyColumns = repColumns;
		}

		if (participant.getParticipantType() == 2 || participant.getParticipantType() == 0) {

			// The name suffix is the catalog table id in hex when isMaxDB holds, or the design
			// table id when isMinDB holds. For example, table id 17 with isMinDB gives _R_17,
			// _R_A_17 and _R_V_17.
			if (dbConTarget.isMaxDB()) {
				dbTableID = selectTableID(dbConTarget, table.getSchema(), table.getName());
			}

			if (dbConTarget.isMinDB()) {
				dbTableID = Long.toString(table.getTableID());
			}
			shadowTableName = "_R_" + dbTableID;
			auditTableName = "_R_A_" + dbTableID;
			versionTableName = "_R_V_" + dbTableID;

			// Clients always mark the table. A master marks only when no unit of a type other than
			// 1 lists the table yet, so a table shared by several masters is marked once. A
			// database that is neither kind throws here.
			long isInstalled = 0;
			if (participant.isMaster()) {
				isInstalled = tablesInstalled(dbConTarget, table.getSchema(), table.getName());
			}

			if (isInstalled < 1) {
				if (dbConTarget.isMinDB()) {
					SQLBuilder.markMinDBTableForRep(dbConTarget.getConnection(), dbConTarget.getUser(), dbConTarget.getSyncSchema(), table.getSchema(), table.getName(), repAnyColumns, participant.getParticipantID(), participant.isMaster(), shadowTableName, versionTableName, auditTableName);
				} else if (dbConTarget.isMaxDB()) {
					SQLBuilder.markMaxDBTableForRep(dbConTarget.getConnection(), dbConTarget.getUser(), dbConTarget.getSyncSchema(), table.getSchema(), table.getName(), repAnyColumns, participant.getParticipantID(), participant.isMaster(), shadowTableName, versionTableName, auditTableName);
				} else {
					throw new SQLException("Invalid database type");
				}
			}
		}

		// For a participant of any type other than 2 or 0, the three generated names stay empty
		// strings, and selectRepSystemTables later skips such rows.
		String INSERT_TABLE = "insert into " + dbConTarget.buildTableQualifier("REPLICATION_TABLES") + "(UNIT_ID, TABLE_ID, TABLE_SCHEMA, TABLE_NAME, SHADOW_TABLE_NAME, VERSION_TABLE_NAME, AUDIT_TABLE_NAME)" + " values (?,?,?,?,?,?,?)";

		PreparedStatement stmt = dbConTarget.getConnection().prepareStatement(INSERT_TABLE);
		setNumericParam(1, stmt, dbConTarget, participant.getParticipantID());
		setNumericParam(2, stmt, dbConTarget, table.getTableID());
		stmt.setString(3, table.getSchema());
		stmt.setString(4, table.getName());
		stmt.setString(5, shadowTableName);
		stmt.setString(6, versionTableName);
		stmt.setString(7, auditTableName);
		stmt.execute();

		// Each replication column is checked against the target and recorded. For a client, each
		// column with a constraint type other than 0 is also written to the source, and to the
		// target too when the two JDBC URLs differ ignoring case, so one database never gets the
		// same constraint twice.
		for (int i = 0; i < repColumns.size(); i++) {
			ColumnDesc col = (ColumnDesc) repColumns.get(i);

			insertReplicationColumn(dbConTarget, table, col);
			if (!participant.isMaster() && col.getConstraintType() != 0) {
				insertClientColumnConstraint(dbConSource, table, col);

				if (!dbConSource.getConnection().getMetaData().getURL().equalsIgnoreCase(dbConTarget.getConnection().getMetaData().getURL())){
					insertClientColumnConstraint(dbConTarget, table, col);
				}
			}
		}

	}

	/**
	 * Records a client's column constraint keyed by the table's participant id, table id and
	 * column id; unInstallReplicationUnit deletes these rows by CLIENT_ID.
	 */
	private static void insertClientColumnConstraint(ConDataBase dbCon, UnitDesignTable table, ColumnDesc column) throws SQLException {
		String SQL = "insert into " + dbCon.buildTableQualifier("REPLICATION_CLIENT_CONSTRAINT") + "(CLIENT_ID, TABLE_ID, COLUMN_ID, CONSTRAINT_TYPE, CONSTRAINT_VALUE1, CONSTRAINT_VALUE2)" + " values (?,?,?,?,?,?)";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		setNumericParam(1, stmt, dbCon, table.getParticipantID());
		setNumericParam(2, stmt, dbCon, table.getTableID());
		setNumericParam(3, stmt, dbCon, column.getColumnID());
		stmt.setInt(4, column.getConstraintType());
		stmt.setString(5, column.getConstraintValue1());
		stmt.setString(6, column.getConstraintValue2());
		stmt.execute();
	}

	/**
	 * Throws, with the target URL in the message, when JDBC metadata cannot find the column.
	 * Otherwise it writes one REPLICATION_TABLE_COLUMNS row with the group id and versioned flag
	 * from the descriptor.
	 */
	private static void insertReplicationColumn(ConDataBase dbCon, UnitDesignTable table, ColumnDesc column) throws SQLException {
		DatabaseMetaData dbMeta = dbCon.getConnection().getMetaData();
		ResultSet result = dbMeta.getColumns(null, table.getSchema(), table.getName(), column.getColumnName());
		if (!result.next()) {
			result.close();
			throw new SQLException("Column " + column.getColumnName() + " of Table " + table.getSchema() + "." + table.getName() + " does not exist on " + dbMeta.getURL());
		}
		result.close();

		long tableID = table.getTableID();
		PreparedStatement stmt = null;

		try {
		  String SQL = "insert into " + dbCon.buildTableQualifier("REPLICATION_TABLE_COLUMNS") + "(UNIT_ID, TABLE_ID, COLUMN_ID, COLUMN_NAME, SQL_TYPE, COL_PRECISION, SCALE, KEY_POS, COLUMN_GROUP_ID, COLUMN_GROUP_VERSIONED)" + " values (?,?,?,?,?,?,?,?,?,?)";

		  stmt = dbCon.getConnection().prepareStatement(SQL);
		  setNumericParam(1, stmt, dbCon, table.getParticipantID());
		  setNumericParam(2, stmt, dbCon, tableID);
		  setNumericParam(3, stmt, dbCon, column.getColumnID());
		  stmt.setString(4, column.getColumnName());
		  stmt.setInt(5, column.getSQLType());
		  stmt.setInt(6, column.getPrecision());
		  stmt.setInt(7, column.getScale());
		  stmt.setInt(8, column.getKeyPos());
		  setNumericParam(9, stmt, dbCon, column.getColumnGroupID());
		  stmt.setBoolean(10, column.getVersioned());
		  stmt.execute();
		}
		catch (SQLException ex) {
	        throw new SQLException("Addition of columns for table id " + tableID + "  failed due to:" + ex.toString());
		}
	}

	/**
	 * Reads a table's internal id from the catalog view domain.tables and returns its bytes as a
	 * hex string. No row, a null value or a query error all end in an SQLException that names the
	 * table.
	 */
	public static String selectTableID(ConDataBase dbCon, String schema, String name) throws SQLException {
		String ret = null;
		ResultSet result = null;

		try{
			String cmd = "select tableid from domain.tables where schemaname =? and tablename =?";
			PreparedStatement stmt = dbCon.getConnection().prepareStatement(cmd);
			stmt.setString(1, schema);
			stmt.setString(2, name);
			stmt.execute();
		    result = stmt.getResultSet();
		    if (result.next()) {
		    	ret = Convert.bytesToHexStr(result.getBytes(1));
		    }
		}
		catch (SQLException ex) {
	        throw new SQLException("Table ID for table " + schema + "." + name + "  failed due to:" + ex.toString());
		}
	    finally{
			try { if (result != null) { result.close(); } } catch (SQLException ex) {}
		}
		
		if (ret == null) {
			throw new SQLException("Table ID for table " + schema + "." + name + "  failed due to NULL value");
		}

		return ret;
	}

	/**
	 * Reads the database's current timestamp from dual in parts and rebuilds it as Java time. The
	 * month is reduced by one because GregorianCalendar counts months from 0, and the last part,
	 * microseconds divided by 1000, is added as milliseconds. The calendar uses the JVM default
	 * time zone. Throws when no row comes back.
	 */
	public static long getTimeStamp(Connection dbCon) throws SQLException {
		long databaseTimeStamp = 0;
		String SQL = "SELECT year(timestamp), month(timestamp), day(timestamp), hour(timestamp), minute(timestamp), second(timestamp), microsecond(timestamp)/1000 FROM dual";

		PreparedStatement stmt = dbCon.prepareStatement(SQL);
		ResultSet result = stmt.executeQuery();

		if (result.next()) {
			Date d = new GregorianCalendar(result.getInt(1),
				      result.getInt(2) -1,
							          result.getInt(3),
								      result.getInt(4),
									       result.getInt(5),
										      result.getInt(6)
										            ).getTime();
			databaseTimeStamp = d.getTime() + result.getInt(7);
			result.close();
			return databaseTimeStamp;
		}

		if (result != null) {
			result.close();
		}
		throw new SQLException("No valid Result for Database Time.");
	}

	/**
	 * Flattens the replicating groups into ColumnDesc objects sorted by POS, using insertion sort:
	 * each column goes before the first entry with a larger position, so equal positions keep
	 * their arrival order. Entries at 1 and 3 plus a new 2 give 1, 2, 3. Only columns with
	 * usedInColGroup set are taken, and each carries its group id and the group's versioned flag.
	 */
	private static Vector createReplicationColumns(Vector getColumnGroups) {

		Vector cols = new Vector();
		for (int cgCount = 0; cgCount < getColumnGroups.size(); cgCount++) {
	
			ColumnGroup cg = (ColumnGroup) getColumnGroups.get(cgCount);
			if (cg.getForReplication()) {
				Enumeration enumCols = cg.getColumns();
				while (enumCols.hasMoreElements()) {
					Column col = (Column) enumCols.nextElement();
					if (col.getUsedInColGroup()) {
						int i = 0;
						for (i = 0; i < cols.size(); i++) {
							ColumnDesc colTest = (ColumnDesc) cols.get(i);
							if (colTest.getPos() > col.getPos()) {
								break;
							}
	
						}
						cols.add(i, new ColumnDesc(col.getColumnName(), col.getColumnID(), cg.getColumnGroupID(), col.getSQLType(), col.getTypeName(), col.getPrecision(), col.getScale(), col.getPos(), col.getKeyPos(), cg.getVersioned(), col.getConstraintType(), col.getConstraintValue1(), col.getConstraintValue2()));
					}
				}
			}
		}
		return cols;
	}

	/**
	 * User and password are upper-cased with the English locale, so the result does not depend on
	 * the default locale, and are then quoted as identifiers. DDL identifiers cannot be bound as
	 * parameters, so they are built into the statement text.
	 */
	public static void createRepUser(Connection dbCon, String user, String password) throws SQLException {
		String SQL = "create user " + quoteIdentifier(user.toUpperCase(Locale.ENGLISH)) + " password " + quoteIdentifier(password.toUpperCase(Locale.ENGLISH)) + " resource not exclusive replication";
		PreparedStatement stmt = dbCon.prepareStatement(SQL);
		stmt.execute();
	}

	/**
	 * The user name is quoted as given; unlike in createRepUser, it is not upper-cased.
	 */
	public static void dropRepUser(Connection dbCon, String user) throws SQLException {
		String SQL = "drop user " + quoteIdentifier(user);
		PreparedStatement stmt = dbCon.prepareStatement(SQL);
		stmt.execute();
	}

	/**
	 * Wraps a name in double quotes and doubles any quote inside it, so a"b becomes "a""b" and the
	 * name stays one identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Lists installed tables from REPLICATION_TABLES and skips any row where the audit, shadow or
	 * version name is null or empty.
	 */
	public static Vector selectRepSystemTables(ConDataBase dbCon) throws Exception {
	      Vector tables = new Vector();
	      String SQL = "select TABLE_SCHEMA,TABLE_NAME,AUDIT_TABLE_NAME,SHADOW_TABLE_NAME,VERSION_TABLE_NAME from " + dbCon.buildTableQualifier("REPLICATION_TABLES");
	      PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
	      ResultSet result = stmt.executeQuery();

	      if (result == null) {
	          return tables;
	      }

	      while (result.next()) {
	    	  String schema = result.getString(1);
	    	  String name = result.getString(2);
	    	  String audit = result.getString(3);
	    	  String shadow = result.getString(4);
	    	  String version = result.getString(5);
	    	  if ((audit != null && audit.length() > 0) && (shadow != null && shadow.length() > 0) && (version != null && version.length() > 0)) {
		          InstalledRepTable table = new InstalledRepTable(schema, name, shadow, version, audit);
		          tables.add(table);
	    	  }
      }
      result.close();
      return tables;
	}

	/**
	 * The name goes through buildTableQualifier, so it refers to a table in the qualified schema.
	 * Returns the count, or 0 when no row or no result set comes back.
	 */
	public static long selectTableCount(ConDataBase dbCon, String name) throws SQLException {

	  String SQL = "select count (*) from " + dbCon.buildTableQualifier(name);

	  PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
	  ResultSet result = stmt.executeQuery();
	    if (result == null) {
	      return 0;
	    }
	    
	    long shadowCount = 0;
	    while (result.next()) {
		  shadowCount = result.getLong(1);
	    }
	    
	    result.close();
	    return shadowCount;

	}
	
	/**
	 * Returns one Participant per distinct combination of node, database, encrypted credentials
	 * and master flag. Masters get the connection's own password instead of the stored one. Design
	 * id, participant id and type are -1 and the name is empty because those columns are not
	 * selected.
	 */
	public static Vector selectDistinctParticipants(ConDataBase dbCon, Crypt crypt) throws SQLException {
		Vector parts = new Vector();
		String SQL = "select distinct SERVER_NODE,DATA_BASE,REP_USER,REP_PASSWORD,IS_MASTER from " + dbCon.buildTableQualifier("RD_PARTICIPANT");

		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		ResultSet result = stmt.executeQuery();

		while (result.next()) {
			String host = result.getString(1);
			String database = result.getString(2);
			String cRepUser = result.getString(3);
			String cRepPassword = result.getString(4);
			boolean isMaster = result.getBoolean(5);

			String repUser = "";
			String repPassword = "";
			try {
				repUser = crypt.decrypt(cRepUser);
				if (isMaster) {
					repPassword = dbCon.getPassWord();
				} else {
					repPassword = crypt.decrypt(cRepPassword);
				}
			} catch (Exception ex) {
				throw new SQLException(ex.toString());
			}

			Participant part = new Participant(-1, -1, "", -1, host, database, repUser, repPassword, isMaster, false);
			parts.add(part);
		}
		result.close();
		return parts;
	}

	/**
	 * Joins participants with their table assignments on design and participant id and keeps those
	 * holding the given schema and table; a participant appears once for each matching assignment.
	 */
	public static Vector selectParticipantsOfTable(ConDataBase dbCon, Crypt crypt, String schema, String name) throws SQLException {
		Vector parts = new Vector();
		String SQL = "select " + dbCon.buildTableQualifier("RD_PARTICIPANT") + ".DESIGN_ID," + dbCon.buildTableQualifier("RD_PARTICIPANT") + ".PARTICIPANT_ID,PARTICIPANT_NAME,PARTICIPANT_TYPE," + "SERVER_NODE,DATA_BASE,REP_USER,REP_PASSWORD," + "IS_MASTER,IS_INSTALLED from " + dbCon.buildTableQualifier("RD_PARTICIPANT") + "," + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + " where " + dbCon.buildTableQualifier("RD_PARTICIPANT") + ".DESIGN_ID=" + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + ".DESIGN_ID" + " and " + dbCon.buildTableQualifier("RD_PARTICIPANT") + ".PARTICIPANT_ID=" + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + ".PARTICIPANT_ID" + " and " + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + ".table_schema=? " + " and " + dbCon.buildTableQualifier("RD_PARTICIPANT_TABLE") + ".table_name=? ";

		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		stmt.setString(1, schema);
		stmt.setString(2, name);
		ResultSet result = stmt.executeQuery();
		if (result == null) {
			return parts;
		}
		while (result.next()) {
			long designID = result.getLong(1);
			long participantID = result.getLong(2);
			String unitName = result.getString(3);
			int unitType = result.getInt(4);
			String host = result.getString(5);
			String database = result.getString(6);
			String cRepUser = result.getString(7);
			String repUser = "";
			String cRepPassword = result.getString(8);
			String repPassword = "";
			try {
				repPassword = crypt.decrypt(cRepPassword);
				repUser = crypt.decrypt(cRepUser);
			} catch (Exception ex) {
				throw new SQLException(ex.toString());
			}
			boolean isMaster = result.getBoolean(9);
			boolean isInstalled = result.getBoolean(10);
			Participant part = new Participant(designID, participantID, unitName, unitType, host, database, repUser, repPassword, isMaster, isInstalled);
			parts.add(part);
		}
		result.close();
		return parts;
	}

	/**
	 * Assigns a design table to every participant of a design. One UnitDesignTable object is
	 * reused: its participant id and master flag change before each insert, so each row takes the
	 * values set just before it.
	 */
	public static void tableForReplication(ConDataBase dbCon, long designID, ReplicationDesignTable repTable) throws Exception {

		Participant part = null;
		Vector repPart = DesignSQLLayer.selectParticipants(dbCon, designID, true, true);
		UnitDesignTable table = repTable.createUnitTable(designID, -1);

		// adds table to all participants of the design
		for (int i = 0; i < repPart.size(); i++) {
			part = (Participant) repPart.get(i);
			table.setParticipantID(part.getParticipantID());
			table.setIsMasterTable(part.isMaster());
			DesignSQLLayer.insertUnitTable(dbCon, table);			
		}
	}

	/**
	 * For each master of any design (designID -1 lifts the design filter), creates the
	 * destinations of every participant of that design. The first failure stops the whole run with
	 * an exception naming the participant, and destinations created until then remain.
	 */
	public static void createDestinations(ConDataBase dbCon, ConMessageServer msCon, StringBuffer log) throws Exception {

		Participant masterParticipant;
		Participant part;

		Vector masterParticipants = selectParticipants(dbCon, -1, true, false);		

	    for (int j = 0; j < masterParticipants.size(); j++) {
	    	masterParticipant = (Participant) masterParticipants.get(j);
	    
			Vector repPart = selectParticipants(dbCon, masterParticipant.getDesignID(), true, true);

			int i = 0;
			while (i < repPart.size()) {
				part = (Participant) repPart.get(i);
				try {
					createOneDestination(dbCon, msCon, part, log);
					i++;
				} catch (Exception ex) {
					throw new Exception("Could not create message destination for :'" + part.getParticipantName() + "' due to " + ex.toString());
				}
			}
		}
	}

    /**
     * Only installed participants get destinations. For type 2, a master creates its
     * in-destination as a queue and its out-destination as a topic, while a client gets a durable
     * subscription. For type 1, a master creates the queue and a client subscribes only when topic
     * passwords exist. For type 0, only a master creates the topic. Each command carries the read
     * password derived for the destination name and the write password derived with a fixed
     * string, joined by a comma.
     */
    public static void createOneDestination(ConDataBase dbCon, ConMessageServer msCon, Participant part, StringBuffer log) throws Exception {
		String[] pass = null;
		String msg = "";
		if (part.isInstalled()) {
			if (part.getParticipantType() == 2) {
				if (!part.isMaster()) {
					pass = selectMsgDestPasswords(dbCon, part.getDesignID(), false);
					createDurableSubscriptions(msCon, part, pass[0], log);
				} else {
					pass = selectMsgDestPasswords(dbCon, part.getDesignID(), true);
					msCon.send(Resources.getString("MessageServer.cmd_create_queue") + " " 
						+ part.getInDest() + " " 
						+ SQLBuilder.makeMsgSvrPassword(pass[0], part.getInDest()) 
						+ "," 
						+ SQLBuilder.makeMsgSvrPassword(pass[1], "com.sap.sdb.syncMan.util.0CAFFE"), true);
					msg = Resources.getString("MessageServer.cmd_create_queue") + part.getInDest()+ Resources.getString("MessageServer.on_message_server"); 
			    	log.append(msg + LINE_SEP);
					// The topic uses the topic row's passwords, not those of the queue row read
					// earlier.
					pass = selectMsgDestPasswords(dbCon, part.getDesignID(), false);
					msCon.send(Resources.getString("MessageServer.cmd_create_topic") + " " 
							+ part.getOutDest() + " " 
							+ SQLBuilder.makeMsgSvrPassword(pass[0], part.getOutDest()) 
							+ "," 
							+ SQLBuilder.makeMsgSvrPassword(pass[1], "com.sap.sdb.syncMan.util.0CAFFE"), true);
					msg = Resources.getString("MessageServer.cmd_create_topic") + part.getOutDest() + Resources.getString("MessageServer.on_message_server"); 
			    	log.append(msg + LINE_SEP);
				}
				
			} else if (part.getParticipantType() == 1) {
				if (part.isMaster()) {
					pass = selectMsgDestPasswords(dbCon, part.getDesignID(), true);
					msCon.send(Resources.getString("MessageServer.cmd_create_queue") + " " 
							+ part.getInDest() + " " 
							+ SQLBuilder.makeMsgSvrPassword(pass[0], part.getInDest()) 
							+ "," 
							+ SQLBuilder.makeMsgSvrPassword(pass[1], "com.sap.sdb.syncMan.util.0CAFFE"), true);
					msg = Resources.getString("MessageServer.cmd_create_queue") + part.getInDest() + Resources.getString("MessageServer.on_message_server"); 
			    	log.append(msg + LINE_SEP);
				} else {
					pass = selectMsgDestPasswords(dbCon, part.getDesignID(), false);
					if (pass != null) {
						createDurableSubscriptions(msCon, part, pass[0], log);
					}
				}
			} else if (part.getParticipantType() == 0 && part.isMaster()) {
				pass = selectMsgDestPasswords(dbCon, part.getDesignID(), false);
				msCon.send(Resources.getString("MessageServer.cmd_create_topic") + " " 
						+ part.getOutDest() + " " 
						+ SQLBuilder.makeMsgSvrPassword(pass[0], part.getOutDest())
						+ "," 
						+ SQLBuilder.makeMsgSvrPassword(pass[1], "com.sap.sdb.syncMan.util.0CAFFE"), true);
				msg = Resources.getString("MessageServer.cmd_create_topic") + part.getOutDest() + Resources.getString("MessageServer.on_message_server"); 
		    	log.append(msg + LINE_SEP);				
			}
		}
	}
	
    /**
     * The subscription is named after the participant id in decimal, so 42 gives "42". Only
     * clients of type 2 or 1 subscribe, each to its in-destination, and each subscription adds a
     * log line.
     */
    private static void createDurableSubscriptions(ConMessageServer msCon, Participant part, String msgReadPass, StringBuffer log) throws Exception {

		String subscription = String.valueOf(part.getParticipantID());
		if ((part.getParticipantType() == 2 || part.getParticipantType() == 1)
				&& !part.isMaster()) {
			msCon.createDurableTopicSubscriber(part.getInDest(), subscription, SQLBuilder.makeMsgSvrPassword(msgReadPass, part.getInDest()),
					part.getParticipantID());
			String msg = Resources.getString("MessageServer.create_durable_topic_subscriber") + subscription
					+ Resources.getString("MessageServer.on_message_server_for") + part.getParticipantName();
	    	log.append(msg + LINE_SEP);
		}
	}

    /**
     * Takes the digits after the last underscore, so "UNIT_42" gives 42. Returns -1 when there is
     * no underscore or it is the first character, as in "_42"; a non-numeric suffix makes
     * Long.parseLong throw NumberFormatException.
     */
    public static long parseDesignID(String name) {

		int temp = name.lastIndexOf("_");
		if (temp < 1) {
			return -1;
		}
		String unit = name.substring(temp + 1, name.length());
		return Long.parseLong(unit);
    }

    /**
     * Reports whether the participant has everything it needs to connect. A master's password is
     * first replaced by the connection's password. The configuration comes from the participant
     * or, failing that, from the database, and is then cached on the participant; with no
     * configuration at all the result is false. Host, user and password must be non-empty, and so
     * must the database name unless the driver class starts with the prefix tested below.
     */
    public static boolean checkParticipantParameters(ConDataBase dbCon, Participant part) throws SQLException {

    	if (part.isMaster()) {
    		part.setPassWord(dbCon.getPassWord());
    	}
		ParticipantConfig config = null;
	    config = part.getConfig();
	    if (config == null) {
	    	config = selectParticipantConfig(dbCon, part.getHost(), part.getDataBase());
	    	if (config == null) {
	    		return false;
	    	}
	    	part.setConfig(config);
		}
	    boolean needDB = true;
	    if (config.getJDBCDriver().startsWith("com.sap.sdb.minDB")) {
	    	needDB = false;
	    }
	
	    if (part.getHost().length() < 1 || (needDB && part.getDataBase().length() < 1) || 
	    	part.getUser().length() < 1 || 	part.getPassWord().length() < 1) {
	    	return false;
	    }
	    return true;
    }

    /**
     * The filter is used with LIKE, so the caller supplies any wildcards, such as "A%". Results
     * are sorted by name, and the schema stored in each object is the argument.
     */
    public static Vector selectRepTables(ConDataBase dbCon, String schema, String filter) throws SQLException {
	    
	    Vector tables = new Vector();
	    String SQL = "select REP_TABLE_SERVER,REP_TABLE_DATABASE,REP_TABLE_NAME,REP_TABLE_ID from " + dbCon.buildTableQualifier("RD_REP_TABLE") + "where REP_TABLE_SCHEMA =?" + " and REP_TABLE_NAME like ?" + " order by REP_TABLE_NAME asc ";
	    
	    PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
	    stmt.setString(1, schema.toString());
	    stmt.setString(2, filter);
	    ResultSet result = stmt.executeQuery();
	
	    while (result.next()) {
	      String server = result.getString(1);
	      String db = result.getString(2);
	      String name = result.getString(3);
		  long tableID = result.getLong(4);

	      ReplicationDesignTable table = new ReplicationDesignTable(tableID, server, db, schema, name);
	      tables.add(table);
	    } 
	
	    result.close();
	    return tables;
    }

    /**
     * Returns the distinct schemas of all design tables in ascending order.
     */
    public static Vector selectRepTableSchema(ConDataBase dbCon, String db) throws SQLException {
	
		Vector schemas = new Vector();
		String SQL = "select distinct REP_TABLE_SCHEMA from " + dbCon.buildTableQualifier("RD_REP_TABLE") + " order by REP_TABLE_SCHEMA asc";
		PreparedStatement stmt = dbCon.getConnection().prepareStatement(SQL);
		ResultSet result = stmt.executeQuery();
		
		while (result.next()) {
			String schema = result.getString(1);
			schemas.add(schema);
		} 

		result.close();
		return schemas;
    }
}
