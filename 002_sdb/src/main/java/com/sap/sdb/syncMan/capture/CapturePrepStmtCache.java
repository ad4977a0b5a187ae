/*
 * Builds and caches the SQL statements the capture uses to read and delete, one slot per index
 * constant, against tables in the schema given at construction. getPrepStmt is the only entry
 * point. It empties every slot when called with a connection other than the one used for the last
 * prepare. For an empty slot it builds the SQL with one private builder method and prepares it.
 * For three statements it also appends a unit-name condition and binds the unit names at once.
 * Callers then set the remaining leading parameters and execute, and the unit-name parameters stay
 * bound unless a caller clears them.
 */
package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.util.SQLNames;
import com.sap.sdb.syncMan.util.TableName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

/**
 *
 * Cache for the prepared select and delete statements of the capture.
 * Dependent on replication unit restrictions
 * (all units or specified subset of units).
 * All statements are created lazily when they are needed.
 *
 */
class CapturePrepStmtCache implements SQLNames {
    // note: entries must start with 0 and be consecutive
    final static int DELETE_TRANS = 0;
    final static int SELECT_ALL_TABLES = 1;
    final static int SELECT_AUX_TABLE_NAMES = 2;
    final static int SELECT_COLUMNS = 3;
    final static int SELECT_CONSTRAINTS = 4;
    final static int SELECT_CONSTRAINTS_BY_ID = 5;
    final static int SELECT_MAX_SEQ = 6;
    final static int SELECT_PASSWORD = 7;
    final static int SELECT_TABLES = 8;
    final static int SELECT_TRANS_IDS = 9;
    final static int SELECT_UNITS = 10;
    final static int SELECT_MAX_SEQ_WITH_TRANS = 11;
    final static int SELECT_LABEL_TRANS_ID = 12;
    /**
     * Each index is also the statement's slot in m_prepStmt, so this count must stay one above the
     * highest index whenever a statement is added.
     */
    final static int MAX_STATEMENTS = 13;       // per connection

    /**
     * Appended as the last clause of the max-sequence, transaction-ID and label selects, after any
     * WHERE condition.
     */
    final static String LOCK_IGNORE_OPTION = " WITH LOCK (IGNORE)";

    /**
     * Restricts REPLICATION_UNITS rows to unit types 0 and 2 for the all-tables, password and
     * units selects; the parentheses keep the OR grouped when the condition is joined with AND.
     */
    final private static String IS_ANY_OUT_UNIT =
        "(REPLICATION_UNITS.UNIT_TYPE = 0 OR REPLICATION_UNITS.UNIT_TYPE = 2)";

    /**
     * Joins the two tables named in the FROM clauses of the all-tables and units selects; without
     * it those selects would pair every table row with every unit row.
     */
    final private static String UNIT_ID_JOIN =
        "REPLICATION_TABLES.UNIT_ID = REPLICATION_UNITS.UNIT_ID";

    // number of statement parameters preceding the unit name parameters:
    final private static int PARAM_CNT_SELECT_ALL_TABLES = 0;
    /**
     * Each count equals the number of ? markers in the matching base statement: none for all
     * tables, one (IS_MASTER) for password, and two (schema and table name) for units. The first
     * unit name is bound at count + 1 because JDBC parameters are 1-based.
     */
    final private static int PARAM_CNT_SELECT_PASSWORD = 1;
    final private static int PARAM_CNT_SELECT_UNITS = 2;

    // all cached statements belong to the connection used for the last prepare
    private Connection m_connectionLastPrepare = null;
    /**
     * One slot per statement index; null means not yet prepared for the current connection, and
     * slots are filled only inside getPrepStmt.
     */
    private PreparedStatement[] m_prepStmt = new PreparedStatement[MAX_STATEMENTS];

    private String m_schema;
    /**
     * Null when no unit names were given; otherwise the trailing condition from getUnitConstraint.
     * It is set together with m_unitnames, so a non-null constraint means m_unitnames is non-null
     * and non-empty.
     */
    private String m_unitConstraint;
    private String[] m_unitnames;

    /**
     * Constructor for cache.
     * @param schemaName the schema name
     * @param unitnames  null or unit names of outbound repsets (ANY_OUT or OUT)
     */
    CapturePrepStmtCache(String schemaName, String[] unitnames) {
        m_schema = schemaName;
        m_unitConstraint = null;
        m_unitnames = null;

        // A null or empty array leaves both fields null, so no statement gets a unit condition and
        // the selects cover all units of type 0 or 2.
        if ((unitnames != null) &&
            (unitnames.length > 0)) {
            // m_unitnames must be assigned before getUnitConstraint runs, because that method
            // sizes the placeholder list from its length.
            m_unitnames = unitnames;
            // note: unit names are added as parameters only
            m_unitConstraint = getUnitConstraint();
        }
    }

    /**
     * Get prepared statement from cache.
     * @param con         needed for statement creation
     * @param stmtIndex   statement identifier
     * @return prepared statement for index and current database connection
     */
    synchronized PreparedStatement getPrepStmt(Connection con, int stmtIndex)
        throws SQLException {

        // a different connection invalidates all cached statements
        if (m_connectionLastPrepare != con) {
            // Cached statements belong to the old connection and are not reused on the new one.
            // The reference is cleared so that, if prepareStatement fails below, the next call
            // empties the slots again.
            Arrays.fill(m_prepStmt, null);
            m_connectionLastPrepare = null;
        }

        // prep stmt already present -->
        if (m_prepStmt[stmtIndex] != null) {
            return m_prepStmt[stmtIndex];
        }

        // otherwise we create it now
        String sql = null;
        // -1 means no unit-name parameters; it is set to the first unit-name position only when a
        // unit condition is appended.
        int paramOffset = -1;

        // statement creation - incl. unit constraints where applicable
        switch (stmtIndex) {

        case DELETE_TRANS: sql = getStmtDeleteTrans(); break;

        // Example: with unit names {"A","B"} this becomes the base select plus " AND
        // REPLICATION_UNITS.UNIT_NAME IN (?, ?)" and paramOffset 1, so A is bound at position 1
        // and B at position 2.
        case SELECT_ALL_TABLES:
            if (m_unitConstraint == null) {
                sql = getStmtSelectAllTables();
            }
            else {
                sql = getStmtSelectAllTables() + m_unitConstraint;
                paramOffset = PARAM_CNT_SELECT_ALL_TABLES + 1;
            }
            break;

        case SELECT_AUX_TABLE_NAMES: sql = getStmtSelectAuxTableNames(); break;
        case SELECT_COLUMNS: sql = getStmtSelectColumns(); break;
        case SELECT_CONSTRAINTS: sql = getStmtSelectConstraints(); break;
        case SELECT_CONSTRAINTS_BY_ID: sql = getStmtSelectConstraintsByID(); break;
        case SELECT_MAX_SEQ: sql = getStmtSelectMaxSeq(); break;

        // The unit names follow the IS_MASTER marker; with one name the condition is "= ?" at
        // position 2, which leaves position 1 for the caller.
        case SELECT_PASSWORD:
            if (m_unitConstraint == null) {
                sql = getStmtSelectPassword();
            }
            else {
                sql = getStmtSelectPassword() + m_unitConstraint;
                paramOffset = PARAM_CNT_SELECT_PASSWORD + 1;
            }
            break;

        case SELECT_TABLES : sql = getStmtSelectTables(); break;
        case SELECT_TRANS_IDS : sql = getStmtSelectTransIDs(); break;

        // With three unit names, positions 1 and 2 stay free for schema and table name and the
        // names are bound at 3, 4 and 5.
        case SELECT_UNITS:
            if (m_unitConstraint == null) {
                sql = getStmtSelectUnits();
            }
            else {
                sql = getStmtSelectUnits() + m_unitConstraint;
                paramOffset = PARAM_CNT_SELECT_UNITS + 1;
            }
            break;

        case SELECT_MAX_SEQ_WITH_TRANS : sql = getStmtSelectMaxSeqWithTrans(); break;
        case SELECT_LABEL_TRANS_ID : sql = getStmtLabelTransID(); break;

        default: throw new SQLException("illegal prepared statement index " + stmtIndex);
        }

        // If prepareStatement throws, the slot stays empty and m_connectionLastPrepare is not set
        // to this connection, so a later call simply tries again.
        m_prepStmt[stmtIndex] = con.prepareStatement(sql);

        // Binding once here is enough because a PreparedStatement keeps its parameter values
        // across executions until they are set again or cleared.
        if (paramOffset > 0) {
            for (int i = 0; i < m_unitnames.length; i++) {
                // unit name parameters follow the statement's own parameters
                m_prepStmt[stmtIndex].setString(paramOffset + i, m_unitnames[i]);
            }
        }

        // Recorded only after a successful prepare; from here on the filled slots belong to this
        // connection.
        m_connectionLastPrepare = con;

        return m_prepStmt[stmtIndex];
    }

    /**
     * Deletes the transaction-list rows of one transaction; the single parameter is REP_TRANSID.
     */
    private String getStmtDeleteTrans() {
        TableName transTab = new TableName(m_schema, "REPLICATION_TRANSACTION_LIST");

        StringBuffer stmtDeleteDirtyTrans = new StringBuffer(100);
        stmtDeleteDirtyTrans.append("DELETE FROM ").append(transTab.getSQLTableName());
        stmtDeleteDirtyTrans.append(" WHERE ").append("REP_TRANSID");
        stmtDeleteDirtyTrans.append(" = ?");

        return stmtDeleteDirtyTrans.toString();
    }

    /**
     * Distinct schema and table names of tables in units of type 0 or 2; it has no parameters of
     * its own, so any unit names start at position 1.
     */
    private String getStmtSelectAllTables() {
        TableName repTab = new TableName(m_schema, "REPLICATION_TABLES");
        TableName unitTab = new TableName(m_schema, "REPLICATION_UNITS");

        StringBuffer allTabs = new StringBuffer(150);
        allTabs.append("SELECT DISTINCT ").append("TABLE_SCHEMA").append(", ").append("TABLE_NAME");
        allTabs.append(" FROM ").append(repTab.getSQLTableName()).append(", ").append(unitTab.getSQLTableName()) ;
        allTabs.append(" WHERE ").append(IS_ANY_OUT_UNIT);
        allTabs.append(" AND ").append(UNIT_ID_JOIN);

        return allTabs.toString();
    }

    /**
     * Shadow and version table names of one replicated table; the parameters are schema, then
     * table name.
     */
    private String getStmtSelectAuxTableNames() {
        TableName repTab = new TableName(m_schema, "REPLICATION_TABLES");

        StringBuffer shadowTabs = new StringBuffer(100);
        shadowTabs.append("SELECT ").append("SHADOW_TABLE_NAME").append(", ");
        shadowTabs.append("VERSION_TABLE_NAME").append(" FROM ").append(repTab.getSQLTableName());
        shadowTabs.append(" WHERE ").append("TABLE_SCHEMA");
        shadowTabs.append(" = ?").append(" AND ").append("TABLE_NAME").append(" = ?");

        return shadowTabs.toString();
    }

    /**
     * Column metadata of one table within one unit; the parameters are UNIT_ID, then TABLE_ID.
     */
    private String getStmtSelectColumns() {
        TableName repColTab = new TableName(m_schema, "REPLICATION_TABLE_COLUMNS");

        StringBuffer stmtSelectColumns = new StringBuffer(250);
        stmtSelectColumns.append("SELECT ").append("COLUMN_NAME").append(", ").append("COLUMN_ID").append(", ");
        stmtSelectColumns.append("COLUMN_GROUP_ID").append(", ").append("SQL_TYPE").append(", ");
        stmtSelectColumns.append("COLUMN_GROUP_VERSIONED").append(", ").append("KEY_POS");
        stmtSelectColumns.append(" FROM ").append(repColTab.getSQLTableName());
        stmtSelectColumns.append(" WHERE ").append("UNIT_ID");
        stmtSelectColumns.append(" = ?").append(" AND ").append("TABLE_ID").append(" = ?");

        return stmtSelectColumns.toString();
    }

    /**
     * Client constraints of one table column; the parameters are TABLE_ID, then COLUMN_ID.
     */
    private String getStmtSelectConstraints() {
        TableName constrTab = new TableName(m_schema, "REPLICATION_CLIENT_CONSTRAINT");

        StringBuffer stmtConstraints = new StringBuffer(200);
        stmtConstraints.append("SELECT ").append("CLIENT_ID").append(", ").append("CONSTRAINT_TYPE").append(", ");
        stmtConstraints.append("CONSTRAINT_VALUE1").append(", ").append("CONSTRAINT_VALUE2");
        stmtConstraints.append(" FROM ").append(constrTab.getSQLTableName());
        stmtConstraints.append(" WHERE ").append("TABLE_ID");
        stmtConstraints.append(" = ?").append(" AND ").append("COLUMN_ID").append(" = ?");

        return stmtConstraints.toString();
    }

    /**
     * Same select as getStmtSelectConstraints, with a third parameter that narrows the result to
     * one CLIENT_ID.
     */
    private String getStmtSelectConstraintsByID() {
        TableName constrTab = new TableName(m_schema, "REPLICATION_CLIENT_CONSTRAINT");

        StringBuffer stmtConstraints = new StringBuffer(250);
        stmtConstraints.append("SELECT ").append("CLIENT_ID").append(", ").append("CONSTRAINT_TYPE").append(", ");
        stmtConstraints.append("CONSTRAINT_VALUE1").append(", ").append("CONSTRAINT_VALUE2");
        stmtConstraints.append(" FROM ").append(constrTab.getSQLTableName());
        stmtConstraints.append(" WHERE ").append("TABLE_ID");
        stmtConstraints.append(" = ?").append(" AND ").append("COLUMN_ID").append(" = ?");
        stmtConstraints.append(" AND ").append("CLIENT_ID").append(" = ?");

        return stmtConstraints.toString();
    }

    /**
     * Highest REP_SEQ among entries whose REP_TRANSID is at most the parameter; MAX yields SQL
     * NULL when no row qualifies.
     */
    private String getStmtSelectMaxSeqWithTrans() {
        TableName transTab = new TableName(m_schema, "REPLICATION_TRANSACTION_LIST");

        StringBuffer stSelMaxSeq = new StringBuffer(200);
        stSelMaxSeq.append("SELECT MAX(").append("REP_SEQ").append(") FROM ").append(transTab.getSQLTableName());
        stSelMaxSeq.append(" WHERE ").append("REP_TRANSID").append(" <= ?").append(LOCK_IGNORE_OPTION);

        return stSelMaxSeq.toString();
    }

    /**
     * Highest REP_SEQ over the whole transaction list, with no parameters; it yields SQL NULL when
     * the list is empty.
     */
    private String getStmtSelectMaxSeq() {
        TableName transTab = new TableName(m_schema, "REPLICATION_TRANSACTION_LIST");

        StringBuffer stSelMaxSeq = new StringBuffer(200);
        stSelMaxSeq.append("SELECT MAX(").append("REP_SEQ").append(") FROM ").append(transTab.getSQLTableName());
        stSelMaxSeq.append(LOCK_IGNORE_OPTION);

        return stSelMaxSeq.toString();
    }

    /**
     * Outbound destination password of units with the given IS_MASTER value; any unit condition is
     * appended after the type restriction.
     */
    private String getStmtSelectPassword() {
        TableName unitTab = new TableName(m_schema, "REPLICATION_UNITS");

        StringBuffer stSelPassword = new StringBuffer(200);
        stSelPassword.append("SELECT ").append("UNIT_OUTBOUND_DEST_PASS").append(" FROM ").append(unitTab.getSQLTableName());
        stSelPassword.append(" WHERE ").append("IS_MASTER");
        stSelPassword.append(" = ?").append(" AND ").append(IS_ANY_OUT_UNIT);

        return stSelPassword.toString();
    }

    /**
     * Schema, table name and sequence of every entry of one transaction; the parameter is
     * REP_TRANSID.
     */
    private String getStmtSelectTables() {
        TableName transTab = new TableName(m_schema, "REPLICATION_TRANSACTION_LIST");

        StringBuffer stSelTables = new StringBuffer(200);
        stSelTables.append("SELECT ").append("TABLE_SCHEMA").append(", ").append("TABLE_NAME").append(", ").append("REP_SEQ");
        stSelTables.append(" FROM ").append(transTab.getSQLTableName());
        stSelTables.append(" WHERE ").append("REP_TRANSID").append(" = ?");

        return stSelTables.toString();
    }

    /**
     * Selects transactions with an entry at or below the first parameter and none above the
     * second. Example: with both parameters 100, a transaction with entries at sequences 90 and
     * 110 is excluded, while one with entries at 80 and 95 is returned.
     */
    private String getStmtSelectTransIDs() {
        TableName transTab = new TableName(m_schema, "REPLICATION_TRANSACTION_LIST");

        StringBuffer stSelNoClientTrans = new StringBuffer(200);
        stSelNoClientTrans.append("SELECT DISTINCT ").append("REP_TRANSID").append(" FROM ").append(transTab.getSQLTableName());
        stSelNoClientTrans.append(" WHERE ").append("REP_SEQ").append(" <= ?");
        stSelNoClientTrans.append(" AND ").append("REP_TRANSID");
        stSelNoClientTrans.append(" NOT IN").append(" (SELECT ").append("REP_TRANSID");
        stSelNoClientTrans.append(" FROM ").append(transTab.getSQLTableName());
        stSelNoClientTrans.append(" WHERE ").append("REP_SEQ").append(" > ?)");
        stSelNoClientTrans.append(LOCK_IGNORE_OPTION);

        return stSelNoClientTrans.toString();
    }

    /**
     * Transaction ID recorded for one capture label; the parameter is the label.
     */
    private String getStmtLabelTransID() {
        TableName transTab = new TableName(m_schema, "REPLICATION_CAPTURE_TRANS_LABEL");

        StringBuffer stmtLabel = new StringBuffer(200);
        stmtLabel.append("SELECT ").append("CAPTURE_LABEL_TRANS_ID").append(" FROM ").append(transTab.getSQLTableName());
        stmtLabel.append(" WHERE ").append("CAPTURE_LABEL").append(" = ?").append(LOCK_IGNORE_OPTION);

        return stmtLabel.toString();
    }

    /**
     * Unit, master flag, destination and client data for each type 0 or 2 unit that holds the
     * given table; the parameters are schema and table name, and any unit names follow at position
     * 3.
     */
    private String getStmtSelectUnits() {
        TableName repTab = new TableName(m_schema, "REPLICATION_TABLES");
        TableName unitTab = new TableName(m_schema, "REPLICATION_UNITS");

        StringBuffer stSelUnits = new StringBuffer(250);
        stSelUnits.append("SELECT REPLICATION_TABLES.UNIT_ID, REPLICATION_TABLES.TABLE_ID");
        stSelUnits.append(", REPLICATION_UNITS.IS_MASTER, REPLICATION_UNITS.OUTBOUND_DEST_ID");
        stSelUnits.append(", REPLICATION_UNITS.INSTALLED_CLIENTS");
        stSelUnits.append(" FROM ").append(repTab.getSQLTableName()).append(", ").append(unitTab.getSQLTableName());
        stSelUnits.append(" WHERE ").append("REPLICATION_TABLES").append('.').append("TABLE_SCHEMA");
        stSelUnits.append(" = ?").append(" AND ").append("REPLICATION_TABLES").append('.').append("TABLE_NAME").append(" = ?");
        stSelUnits.append(" AND ").append(UNIT_ID_JOIN);
        stSelUnits.append(" AND ").append(IS_ANY_OUT_UNIT);

        return stSelUnits.toString();
    }

    /**
     * Construct unit restriction part of SQL statement.
     * @return condition with one parameter per unit name
     */
    private String getUnitConstraint() {
        StringBuffer condition = new StringBuffer(100);
        condition.append(" AND ").append("REPLICATION_UNITS");
        condition.append('.').append("UNIT_NAME").append(' ');

        // A single name gives " AND REPLICATION_UNITS.UNIT_NAME = ?"; several names give an IN
        // list with one marker per name.
        if (m_unitnames.length == 1) {
            condition.append("= ?");
        }
        else {
            condition.append("IN (?");

            // Starts at 1 because the first marker is already written; three names give "IN (?, ?,
            // ?)".
            for (int i = 1; i < m_unitnames.length; i++) {
                condition.append(", ?");
            }

            condition.append(')');
        }

        return condition.toString();
    }
}
