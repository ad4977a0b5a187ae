/*
 * Turns one SQL text into a prepared statement object and runs it for a connection. The
 * constructor reads the leading keywords with a CommandTokenizer, picks a SQLStatement
 * implementation and lets it parse the rest. That parse code calls back here for table lookup,
 * table-name parsing and privilege checks. The execute methods lock the connection and then this
 * handler, check the catalog for a recorded fatal error, and route to the update, query or generic
 * path. Subquery, remote-table and result-set references are released by closeResultSet and close;
 * close then lets the catalog drop unused tables.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.dataAccess.Catalog;
import com.sap.sdb.minDB.dataAccess.ResultSetImpl;
import com.sap.sdb.minDB.dataAccess.Table;
import com.sap.sdb.minDB.dataAccess.TableName;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCatalog;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableObj;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;
import com.sap.sdb.minDB.util.Utilities;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

public class PrepStmtHandler implements DatabaseStmtHandler {

    /**
     * m_isQueryStmt is set for SELECT and EXPLAIN, m_isUpdateStmt for INSERT, UPDATE and DELETE;
     * when neither is set, execution goes through the generic executeSQL path.
     */
    private boolean m_isQueryStmt = false;
    private boolean m_isUpdateStmt = false;
    private boolean m_verboseMemory = false;

    /**
     * Parameter count as returned by the statement's parseSQL.
     */
    private int m_maxParam = 0;
    /**
     * Row limit handed to Select.executeQuery; it starts unlimited and only setMaxRows with a
     * positive value changes it.
     */
    private int m_maxRows = Integer.MAX_VALUE;

    // update count of the last execution, -1 if the last execution produced a result set
    private int m_currUpdCount = 0;

    /**
     * m_sqlTruncated is only handed out by getTruncatedSQL; traces and error texts use the full
     * m_sql.
     */
    private String m_sql, m_sqlTruncated;
    private ConnectionHandle m_connection;
    private DatabaseCatalog m_catalog;

    /**
     * Non-null only when the connection has verbose SQL enabled, so every writeTrace call is
     * guarded by a null check.
     */
    private Console m_sqlTrace;
    /**
     * Created lazily, so null means empty: parse code fills the subquery and remote-table lists
     * through addSubQuery and addRemoteTable, and addBatch fills the batch list.
     */
    private LinkedList m_subQueryList = null, m_remoteTabList = null, m_batchList = null;

    private ResultSetImpl m_currResult = null;
    private SQLStatement m_stmt = null;

    /**
     * Trace and result label, built once by getClassID.
     */
    private String m_classID = null;

    /**
     * Prepares the statement: picks a handler from the first keyword or two, then lets it parse
     * the remaining tokens.
     */
    public PrepStmtHandler(ConnectionHandle connection, String sql, String sqlTruncated) throws SQLException {
        m_connection = connection;
        m_catalog = m_connection.getDatabaseCatalog();

        m_sql = sql;
        m_sqlTruncated = sqlTruncated;
        m_verboseMemory = m_catalog.isVerboseMemory();
        m_sqlTrace = (m_connection.isVerboseSQL()) ? m_catalog.getCons() : null;

        // Refuses to prepare anything once the catalog has a fatal error recorded.
        m_catalog.checkFatalError();
        try {
            CommandTokenizer tokenizer = new CommandTokenizer(sql);
            if (m_sqlTrace != null)
                writeTrace("prepare:" + Console.LINE_SEP + sql);
            // Keywords are tested in this order and the first match wins, e.g. "CREATE UNIQUE ..."
            // ends in CreateIndex(true) and "EXPLAIN ..." in Select(true).
            if (tokenizer.tokenEquals("INSERT")) {
                m_isUpdateStmt = true;
                m_stmt = new InsertHandler(m_connection.isVerboseResult());
            } else if (tokenizer.tokenEquals("SELECT")) {
                m_isQueryStmt = true;
                m_stmt = new Select();
            } else if (tokenizer.tokenEquals("UPDATE")) {
                m_isUpdateStmt = true;
                m_stmt = new UpdateHandler(
                        m_connection.isVerboseResult(),
                        m_catalog.getSelectTrace());
            } else if (tokenizer.tokenEquals("DELETE")) {
                m_isUpdateStmt = true;
                m_stmt = new DeleteHandler(
                        m_connection.isVerboseResult(),
                        m_catalog.getSelectTrace());
            } 
            else if (tokenizer.tokenEquals("CREATE")) {
                if (tokenizer.tokenEquals("INDEX")) {
                    m_stmt = new CreateIndex(false);
                } else if (tokenizer.tokenEquals("UNIQUE")) {
                    m_stmt = new CreateIndex(true);
                } else if (tokenizer.tokenEquals("TABLE")) {
                    m_stmt = new CreateTable();
                } else if (tokenizer.tokenEquals("DATABASE")) {
                    m_stmt = new DatabaseLinkHandler();
                } else if (tokenizer.tokenEquals("SCHEMA")) {
                    m_stmt = new CreateDropSchema(true);
                } else if (tokenizer.tokenEquals("SEQUENCE")) {
                    m_stmt = new CreateDropSequence(true);
                } else if (tokenizer.tokenEquals("TRIGGER")) {
                    m_stmt = new TriggerHandler();
                } else if (tokenizer.tokenEquals("USER")) {
                    m_stmt = new CreateUser();
                }
            } else if (tokenizer.tokenEquals("DROP")) {
                if (tokenizer.tokenEquals("INDEX")) {
                    m_stmt = new DropIndex();
                } else if (tokenizer.tokenEquals("SCHEMA") || tokenizer.tokenEquals("USER")) {
                    // DROP USER is handled by the same handler as DROP SCHEMA.
                    m_stmt = new CreateDropSchema(false);
                } else if (tokenizer.tokenEquals("SEQUENCE")) {
                    m_stmt = new CreateDropSequence(false);
                } else if (tokenizer.tokenEquals("TABLE")) {
                    m_stmt = new DropTable();
                } else if (tokenizer.tokenEquals("TRIGGER")) {
                    m_stmt = new DropTrigger();
                }
            } else if (tokenizer.tokenEquals("ALTER")) {
                // Every ALTER statement goes to AlterPassword, whatever follows it.
                m_stmt = new AlterPassword();
            } else if (tokenizer.tokenEquals("BACKUP")) {
                m_stmt = new BackupRecover(true);
            } else if (tokenizer.tokenEquals("CLOSE")) {
                m_stmt = new UnloadTable();
            } else if (tokenizer.tokenEquals("EXPLAIN")) {
                m_isQueryStmt = true;
                m_stmt = new Select(true);
            } else if (tokenizer.tokenEquals("GRANT")) {
                m_stmt = new SetTableReadOnly(true);
            } else if (tokenizer.tokenEquals("LOCK")) {
                m_stmt = new LockTable();
            } else if (tokenizer.tokenEquals("RECOVER")) {
                m_stmt = new BackupRecover(false);
            } else if (tokenizer.tokenEquals("RENAME")) {
                m_stmt = new RenameTable();
            } else if (tokenizer.tokenEquals("REVOKE")) {
                m_stmt = new SetTableReadOnly(false);
            } else if (tokenizer.tokenEquals("SET")) {
                m_stmt = new SetSystemParameter();
            } else if (tokenizer.tokenEquals("SHUTDOWN")) {
                m_stmt = new Shutdown();
            }

            // Reached both for an unknown first keyword and for CREATE or DROP followed by an
            // unlisted object kind.
            if (m_stmt == null) {
                throw ErrorMsg.notSupported("SQL statement: " + sql);
            }
            // The parser's return value becomes the parameter count reported by getMaxParam.
            m_maxParam = m_stmt.parseSQL(this, tokenizer);
        } catch (SQLException e) {
            // release any references made to loaded tables
            resetTabReferences();
            // The same SQLException is rethrown after the cleanup.
            throw e;
        } catch (Error e) {
            ((Catalog) m_catalog).m_fatalError = e;
            // The Error is first stored on the catalog, whose checkFatalError runs at the start of
            // every prepare and execute path; then it is rethrown.
            throw e;
        }
    }

    /**
     * Wraps a result set that already exists. No statement is parsed, so m_stmt stays null and
     * both statement flags stay false.
     */
    public PrepStmtHandler(ConnectionHandle connection, ResultSetImpl resultSet, String sql) {
        m_connection = connection;
        m_catalog = m_connection.getDatabaseCatalog();
        m_currResult = resultSet;
        // -1 marks that the current outcome is a result set, not an update count.
        m_currUpdCount = -1;
        m_sql = sql;
        // m_connection must already be set here because getClassID reads its class ID.
        if (connection.isVerboseResult())
            m_currResult.printContents(m_catalog.getCons(), getClassID());
    }

    /**
     * Rows are queued in call order; executeBatch later consumes them from the front.
     */
    public synchronized void addBatch(Row row) throws SQLException {
        // Only query statements are rejected; any other statement kind may be batched.
        if (m_isQueryStmt)
            throw ErrorMsg.notSupported("PreparedStatement.addBatch for query statements");
        if (m_batchList == null)
            m_batchList = new LinkedList();
        m_batchList.addLast(row);
    }

    /**
     * Tables that are not remote are ignored; listed tables have their remote connection closed in
     * closeResultSet.
     */
    public void addRemoteTable(DatabaseTable table) {
        if (table.isRemote()) {
            if (m_remoteTabList == null)
                m_remoteTabList = new LinkedList();
            m_remoteTabList.add(table);
        }
    }

    void addSubQuery(ConditionSubQuery subQuery) {
        if (m_subQueryList == null)
            m_subQueryList = new LinkedList();
        m_subQueryList.add(subQuery);
    }

    /**
     * Called by statement parse code for administrator-only statements; fails with
     * RC_MISSING_PRIVILEGE.
     */
    void checkAdminPrivilege() throws SQLException {
        if (!m_connection.isAdministrator())
            throw ErrorMsg.newSQLException(
                    "Missing administrator privilege of user "
                            + m_connection.getUsername(),
                    ErrorMsg.RC_MISSING_PRIVILEGE);
    }

    /**
     * Same check for resource privilege; RenameTable.parseSQL calls it before reading any table
     * name.
     */
    void checkResourcePrivilege() throws SQLException {
        if (!m_connection.isResourceUser())
            throw ErrorMsg.newSQLException(
                    "Missing resource privilege of user "
                            + m_connection.getUsername(),
                    ErrorMsg.RC_MISSING_PRIVILEGE);
    }

    /**
     * Drops all queued batch rows at once.
     */
    public synchronized void clearBatch() {
        m_batchList = null;
    }

    public void close() throws SQLException {
        boolean release = false;
        synchronized (this) {
            // m_stmt doubles as the "still open" flag, so a second close, or a handler built from
            // a result set, releases nothing.
            if (m_stmt != null) {
                release = true;
                closeResultSet();
                resetTabReferences();
                m_connection = null;
                m_stmt = null;
            }
        }

        // Catalog cleanup runs outside the lock, and only after this handler's table references
        // were reset.
        if (release)
            m_catalog.releaseUnusedTables();
    }

    /**
     * Closes subqueries first, then remote-table connections, then clears the current result's
     * references. executeSelect calls it before every new query.
     */
    public void closeResultSet() throws SQLException {
        // close sub queries
        if (m_subQueryList != null)
            closeSubQueries();
        // The remote-table list is kept, so each later call closes the same remote connections
        // again.
        if (m_remoteTabList != null) {
            Iterator iter = m_remoteTabList.iterator();
            DatabaseTable table;
            while (iter.hasNext()) {
                table = (DatabaseTable) iter.next();
                table.closeRemoteConnection();
            }
        }
        if (m_currResult != null) {
            m_currResult.clearReferences();
            m_currResult = null;
        }
    }

    /**
     * Callers already test the list for null; the check here keeps direct calls harmless.
     */
    private void closeSubQueries() throws SQLException {
        if (m_subQueryList == null)
            return;
        Iterator iter = m_subQueryList.iterator();
        while (iter.hasNext())
            ((ConditionSubQuery) iter.next()).close();
    }

    /**
     * Returns true only for query statements; statements that are neither update nor query leave
     * m_currUpdCount unchanged.
     */
    public boolean execute(Row row) throws IOException, SQLException {
        boolean isQuery = false;
        // Locks the connection first and then this handler, the same order as executeBatch,
        // executeQuery and executeUpdate.
        synchronized (m_connection) {
            synchronized (this) {
                m_catalog.checkFatalError();
                try {
                    if (m_sqlTrace != null) {
                        writeTrace("execute:" + Console.LINE_SEP + m_sql);
                        if (row != null)
                            row.printContents(m_sqlTrace);
                    }
                    if (m_isUpdateStmt) {
                        executeDelInsUpd(row);
                    } else if (m_isQueryStmt) {
                        executeSelect(row);
                        isQuery = true;
                    } else {
                        // Generic statements such as CREATE or SET return a count that is not kept
                        // here.
                        m_stmt.executeSQL(m_connection, row);
                        if (m_verboseMemory)
                            m_catalog.getCons().writeLine(Utilities.getUsedMemory());
                    }
                } catch (Error e) {
                    ((Catalog) m_catalog).m_fatalError = e;
                    throw e;
                }
            }
        }
        return isQuery;
    }

    /**
     * Runs each queued row through executeUpdate and returns one count per row; with no queued
     * rows it returns an empty array.
     */
    public int[] executeBatch() throws SQLException {
        synchronized (m_connection) {
            synchronized (this) {
                m_catalog.checkFatalError();
                try {
                    // A null list means nothing was added since creation or the last clearBatch.
                    if (m_batchList == null)
                        return new int[0];
                    int[] updateCount = new int[m_batchList.size()];
                    try {
                        // removeFirst takes each row out before it runs. With three rows where the
                        // second fails, the first two are gone and only the third is still queued.
                        for (int i = 0; i < updateCount.length; i++)
                            updateCount[i] = executeUpdate((Row) m_batchList
                                    .removeFirst());
                    } catch (IOException e) {
                        // Reentering executeUpdate takes the same two locks again, which Java's
                        // reentrant monitors allow; its IOException is wrapped here.
                        throw m_catalog.newSQLExceptionCausedByIO(e);
                    }
                    return updateCount;
                } catch (Error e) {
                    ((Catalog) m_catalog).m_fatalError = e;
                    throw e;
                }
            }
        }
    }

    /**
     * Runs INSERT, UPDATE or DELETE and keeps its row count as the current update count.
     */
    private void executeDelInsUpd(Row row) throws IOException, SQLException {
        // Subqueries are closed both before and after the run; if executeSQL throws, the closing
        // afterwards is skipped.
        if (m_subQueryList != null)
            closeSubQueries();
        m_currUpdCount = m_stmt.executeSQL(m_connection, row);
        if (m_subQueryList != null)
            closeSubQueries();
        if (m_verboseMemory)
            m_catalog.getCons().writeLine(Utilities.getUsedMemory());
    }

    /**
     * Returns the new result set, which also becomes the current one; a statement that is not a
     * query fails inside executeSelect.
     */
    public ResultSetImpl executeQuery(Row row) throws IOException, SQLException {
        synchronized (m_connection) {
            synchronized (this) {
                m_catalog.checkFatalError();
                try {
                    if (m_sqlTrace != null) {
                        writeTrace("executeQuery:" + Console.LINE_SEP + m_sql);
                        if (row != null)
                            row.printContents(m_sqlTrace);
                    }

                    executeSelect(row);
                    return m_currResult;
                } catch (Error e) {
                    ((Catalog) m_catalog).m_fatalError = e;
                    throw e;
                }
            }
        }
    }

    private void executeSelect(Row row) throws IOException, SQLException {
        if (!m_isQueryStmt)
            throw ErrorMsg.notSupported("PreparedStatement.executeQuery: "
                    + m_sql);

        // The previous result, its subqueries and remote connections are released before the new
        // query opens.
        closeResultSet();
        m_currResult = (ResultSetImpl) ((Select) m_stmt).executeQuery(
                m_connection,
                row,
                m_maxRows);
        // Set only after a successful query, so a failed query leaves the old count unchanged.
        m_currUpdCount = -1;
        if (m_connection.isVerboseResult()) {
            m_currResult.printContents(m_catalog.getCons(), getClassID());
            m_catalog.getCons().flush();
        }
        if (m_verboseMemory)
            m_catalog.getCons().writeLine(Utilities.getUsedMemory());
    }

    /**
     * Update statements return their row count and queries are rejected. Any other statement goes
     * through execute, which writes a second "execute:" trace line, and then returns 0.
     */
    public int executeUpdate(Row row) throws IOException, SQLException {
        synchronized (m_connection) {
            synchronized (this) {
                m_catalog.checkFatalError();
                try {
                    if (m_sqlTrace != null) {
                        writeTrace("executeUpdate:" + Console.LINE_SEP + m_sql);
                        if (row != null)
                            row.printContents(m_sqlTrace);
                    }
                    if (m_isUpdateStmt) {
                        executeDelInsUpd(row);
                        return m_currUpdCount;
                    } else if (m_isQueryStmt)
                        throw ErrorMsg.notSupported("PreparedStatement.executeUpdate: "
                                + m_sql);
                    else
                        execute(row);

                    return 0;
                } catch (Error e) {
                    ((Catalog) m_catalog).m_fatalError = e;
                    throw e;
                }
            }
        }
    }

    DatabaseCatalog getCatalog() {
        return m_catalog;
    }

    private String getClassID() {
        // Built once from the connection's class ID and this object's hash code, e.g. "<connection
        // id>/STMT@1b6d3586"; m_connection must be non-null on the first call.
        if (m_classID == null)
            m_classID = m_connection.m_classID
                    + "/"
                    + "STMT@"
                    + Integer.toHexString(hashCode());
        return m_classID;
    }

    ConnectionHandle getConnection() {
        return m_connection;
    }

    public synchronized ResultSetImpl getCurrentResultSet() {
        return m_currResult;
    }

    public int getCurrentUpdateCount() {
        return m_currUpdCount;
    }

    public int getMaxParam() {
        return m_maxParam;
    }

    /**
     * Looks the table up in the catalog with this handler as the referencing statement. An unknown
     * name raises the table name's own exception; with loadTable true, the table is loaded first.
     */
    private DatabaseTable getTable(
            DatabaseTableName tableName,
            boolean loadTable)
            throws SQLException {
        DatabaseTable table = null;
        try {
            table = m_catalog.getTable(tableName, this);
            if (table == null)
                throw tableName.getExceptionUnknownTable();
            if (loadTable)
                table.ensureTableIsLoaded();
        } catch (IOException e) {
            throw m_catalog.newSQLExceptionCausedByIO(e);
        }
        return table;
    }

    /**
     * A writable table needs resource privilege, and so does an administrator writing to it. A
     * read-only table is open only to administrators; anyone else gets invalidStmt.
     */
    DatabaseTable getTableCheckWriteAccess(CommandTokenizer tokenizer)
            throws SQLException {
        DatabaseTable table = getTableEnsureLoaded(tokenizer);
        if (!table.isReadOnly()) {
            checkResourcePrivilege();
        } else if (!m_connection.isAdministrator()) {
            throw ErrorMsg.invalidStmt("Table is read only: "
                    + table.getDatabaseTableName().toString());
        }
        return table;
    }

    DatabaseTable getTableEnsureLoaded(CommandTokenizer tokenizer)
            throws SQLException {
        return getTable(getTableName(tokenizer), true);
    }

    DatabaseTable getTableMayBeUnloaded(CommandTokenizer tokenizer)
            throws SQLException {
        return getTable(getTableName(tokenizer), false);
    }

    /**
     * Reads a name of one to three dotted parts and fills in the connection's user name when no
     * owner is given.
     */
    DatabaseTableName getTableName(CommandTokenizer tokenizer)
            throws SQLException {
        String schema = null;
        String owner = null;
        String tabname = tokenizer.getTableIdentifier();
        // Tracing "s.a.t": tabname is s, the first dot moves s to owner and reads a, the second
        // dot shifts s to schema and a to owner, and reads t. So "t" alone gives owner = user name
        // and schema null.
        if (tokenizer.isDotSymbol()) {
            owner = tabname;
            tabname = tokenizer.getTableIdentifier();
            if (tokenizer.isDotSymbol()) {
                schema = owner;
                owner = tabname;
                tabname = tokenizer.getTableIdentifier();
            }
        }
        if (owner == null)
            owner = m_connection.getUsername();
        // Catches a missing identifier after the dots, which the tokenizer reports as null.
        if (tabname == null)
            throw ErrorMsg.newSQLException("Unknown table name: " + m_sql,
                    ErrorMsg.RC_UNKNOWN_TABLE_NAME);

        return new TableName(schema, owner, tabname);
    }

    /**
     * Looks up the catalog object for the name without loading it; an unknown name raises the
     * name's own exception.
     */
    DatabaseTableObj getTableObj(CommandTokenizer tokenizer)
            throws SQLException {
        DatabaseTableName tabname = getTableName(tokenizer);
        DatabaseTableObj table = m_catalog.getTableObj(tabname);
        if (table == null)
            throw tabname.getExceptionUnknownTable();
        return table;
    }

    DatabaseTable getTableOrRemoteTable(CommandTokenizer tokenizer)
            throws SQLException {
        return getTableOrRemoteTable(getTableName(tokenizer));
    }

    DatabaseTable getTableOrRemoteTable(DatabaseTableName tabname) throws SQLException {
        // Without DQE on the driver, only local tables are possible, and they are loaded.
        if (!m_connection.getDriver().isDQE())
            return getTable(tabname, true);
        DatabaseTableMetaData metaData = m_catalog.getTableMetaData(tabname);
        // Metadata missing from the catalog is created by the driver as remote metadata and
        // registered, so the next lookup finds it there.
        if (metaData == null) {
            // create table meta data
            metaData =
                    (DatabaseTableMetaData) m_connection.getDriver().createRemoteTableMetaData(
                                    m_connection,
                                    tabname);
            m_catalog.addRemoteTableMetaData(metaData);
        }
        // Metadata that is a local Table leads to the normal loaded table; otherwise the driver
        // builds a remote table object.
        return (metaData instanceof Table) ? getTable(tabname, true)
                : (DatabaseTable) m_connection.getDriver().createRemoteTable(m_connection, metaData);
    }

    // get array of synchronization objects of the given tables,
    // ordered by table name
    Object[] getTableSynchronization(DatabaseTable[] tables, int numberOfTables) {
        // A TreeMap without a comparator orders by the names' natural ordering, and a repeated
        // name keeps only its last sync object. For tables [A, B, A] the result has two entries,
        // not three.
        TreeMap tableNameMap = new TreeMap();
        DatabaseTable table;
        for (int i = 0; i < numberOfTables; i++) {
            table = tables[i];
            tableNameMap.put(table.getDatabaseTableName(), table.getSyncObj());
        }
        Object[] syncObjects = new Object[tableNameMap.size()];
        Iterator iter = tableNameMap.values().iterator();
        for (int i = 0; i < syncObjects.length; i++)
            syncObjects[i] = iter.next();
        return syncObjects;
    }

    public String getTruncatedSQL() {
        return m_sqlTruncated;
    }

    /**
     * Subqueries drop their table references first, then the statement drops its own via
     * resetTableRef.
     */
    private void resetTabReferences() {
        if (m_subQueryList != null) {
            Iterator iter = m_subQueryList.iterator();
            while (iter.hasNext())
                ((ConditionSubQuery) iter.next()).resetSubQueryTabRef();
        }
        if (m_stmt != null)
            m_stmt.resetTableRef(this);
    }

    public void setMaxRows(int maxRows) {
        // Zero or negative values are ignored and the previous limit stays.
        if (maxRows > 0)
            m_maxRows = maxRows;
    }

    /**
     * Prefixes the text with the thread name and this handler's class ID; callers must check
     * m_sqlTrace for null first.
     */
    private void writeTrace(String stmt) {
        m_sqlTrace.writeLineFeedAndLine(Thread.currentThread().getName()
                + " ("
                + getClassID()
                + ") "
                + stmt);
    }
}
