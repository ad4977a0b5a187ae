/*
 * Serves a read-only proxy table whose rows come from a remote database, reached through the
 * DatabaseRemoteSource registered under the table's catalog name. Metadata calls delegate to the
 * local DatabaseTableMetaData; write, index and trigger operations either throw or do nothing.
 * Rows are read by selectRow (equality on the key columns) or getIteratorGreaterEqual (first key
 * column >= start). Both build SQL from the DatabaseSelectDesc, cache the SQL text and one
 * PreparedStatement, bind key and qualification parameters, and copy each result column into a
 * TableRow according to its local column type. setSelectDesc must be called before either read,
 * since both dereference the description.
 */
package com.sap.sdb.minDB.dataAccess.remote;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccess.MultiColKey;
import com.sap.sdb.minDB.dataAccess.TableRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseConnection;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIterator;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseLogentry;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseRemoteSource;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseSelectDesc;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTrigger;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * This class handles a proxy table; a real row data is received from a remote server (currently via JDBC only have be supported).
 * Creating a remote table include a remote connection
 * (a DatabaseRemoteSource object ).
 * 
 */
public class RemoteTable implements DatabaseTable {
    /**
     * Column list and WHERE qualification for the remote SELECT; null until setSelectDesc is
     * called.
     */
    private DatabaseSelectDesc m_selectDesc = null;
    private DatabaseTableMetaData m_metaData;
    /**
     * True when the select description produced a non-empty qualification, so qualification
     * parameters follow the key parameters.
     */
    private boolean            m_isQualification = false;
    /**
     * Records whether the cached SQL contains the "key >= ?" start-key parameter, so a later call
     * with the other form can be detected.
     */
    private boolean            m_startKeyUsed;
    /**
     * Cached SQL text, used by both read paths and paired with m_remotePrepStmt.
     */
    private String             m_remoteSQL       = null;
    private DatabaseRemoteSource m_remoteDatasource;
    /**
     * Connection taken from the datasource on first use and cleared by closeRemoteConnection.
     */
    private Connection         m_nativeConnection = null;

    /**
     * Trace console from the catalog; when it is null, every trace line is skipped.
     */
    private Console m_trace;

    /**
     * Fails at once with a connection error when no remote source is registered for the table's
     * catalog name. No remote connection is opened here.
     */
    public RemoteTable (DatabaseConnection _db, DatabaseTableMetaData _md)
        throws SQLException {
        m_trace = _db.getDatabaseCatalog().getDQETrace();
        m_metaData = _md;

        // lookup the bound remote system of this table
        DatabaseTableName _tn = m_metaData.getDatabaseTableName ();
        m_remoteDatasource = _db.getRemoteDataSource (_tn.getCatalogName());
        if (m_remoteDatasource == null)
            throw ErrorMsg
                .newSQLException(
                                 "Could not find a remote datasource for "
                                 + _tn.getCatalogName(),
                                 ErrorMsg.RC_CONNECTION_ERROR);
    }

    // Destructs this object; closes the remote connection.
    protected void finalize () throws Throwable {
        // The datasource owns the native connection, so releasing it through the datasource closes
        // what getConnection handed out.
        if (m_remoteDatasource != null)
            m_remoteDatasource.releaseConnection ();
        super.finalize ();
    }

    /**
     * Triggers, inserts, updates and index changes are not supported on a remote table and throw.
     * The file and load hooks in this class do nothing.
     */
    public void addTrigger (DatabaseTrigger _t) throws SQLException {
        throw ErrorMsg.notSupported ("RemoteTable.addTrigger");
    }

    public DatabaseLogentry afterImageRowLogging (DatabaseConnection _db,
                                                  DatabaseTableRow _row) {
        return null;
    }

    public void checkLoaded () throws SQLException {
    }

    /**
     * Closes the cached statement before releasing the connection it was prepared on. The SQL text
     * is kept, so the next read prepares it again on a fresh connection.
     */
    public void closeRemoteConnection() {
        if (m_nativeConnection != null) {
            try {
                if (m_remotePrepStmt != null) {
                    m_remotePrepStmt.close();
                    m_remotePrepStmt = null;
                }
                m_remoteDatasource.releaseConnection(); 
            } catch (SQLException _sql_e) {
                // ignore exceptions from remote system during close
            }
            // Cleared even when closing failed, so the next getConnection asks the datasource
            // again.
            m_nativeConnection = null;
        }
    }

    public void closeAndClearTreeFiles () {
    }

    public boolean containsColumn (String _colName)
    {
        return m_metaData.containsColumn (_colName);
    }

    /**
     * Retrieve one column from the JDBC driver.
     * 
     * @param _rs JDBC ResultSet object
     * @param _rsIdx Current ResultSet column index
     * @param _tabColType Coumn type (numeric, object, ...)
     * @param _row DatabaseRow object to be filled
     * @throws SQLException
     */
    private void copyResultColIntoRow(ResultSet _rs, int _rsIdx, byte _tabColType, DatabaseRow _row, int _rowColIdx)
        throws SQLException
    {
        // The local column type decides which getter is used, not the remote column type. wasNull
        // is checked after each getter because primitive getters return 0 for SQL NULL.
        switch (_tabColType) {
        case ColumnType.IS_BINARY:
            byte[] _bval = _rs.getBytes (_rsIdx);
            if (_rs.wasNull() || _bval == null)
                _row.setNull (_rowColIdx);    // for NULL columns or NULL values, only the _null flag is set.
            else
                _row.setBinaryCol (_rowColIdx, _bval);
            break;
        case ColumnType.IS_CHAR:
            String _sval = _rs.getString (_rsIdx);
            if (_rs.wasNull() || _sval == null)
                _row.setNull (_rowColIdx);    // for NULL columns or NULL values, only the _null flag is set.
            else
                _row.setCharCol (_rowColIdx, _sval);
            break;
        case ColumnType.IS_DECIMAL:
            BigDecimal _dval = _rs.getBigDecimal (_rsIdx);
            if (_rs.wasNull ())
                _row.setNull (_rowColIdx);    // for NULL columns or NULL values, only the _null flag is set.
            else
                _row.setDecimalCol (_rowColIdx, _dval);
            break;
        case ColumnType.IS_DOUBLE:
            double _dbl = _rs.getDouble (_rsIdx);
            if (_rs.wasNull())
                _row.setNull (_rowColIdx);    // for NULL columns or NULL values, only the _null flag is set.
            else
                _row.setDoubleCol (_rowColIdx, _dbl);
            break;
        case ColumnType.IS_NUMERIC:
            long _lval = _rs.getLong (_rsIdx);
            if (_rs.wasNull())
                _row.setNull (_rowColIdx);    // for NULL columns or NULL values, only the _null flag is set.
            else
                _row.setNumericCol (_rowColIdx, _lval);
            break;
        case ColumnType.IS_OBJECT:
            Object _oval = _rs.getObject (_rsIdx);
            if (_rs.wasNull() || _oval == null)
                _row.setNull (_rowColIdx);    // for NULL columns or NULL values, only the _null flag is set.
            else
                _row.setObjectCol (_rowColIdx, _oval);
            break;
        case ColumnType.IS_CLOB:
            Clob _clob = _rs.getClob(_rsIdx);
            if (_rs.wasNull() || _clob == null)
                _row.setNull (_rowColIdx);    // for NULL columns or NULL values, only the _null flag is set.
            else {
                long _clobLen = _clob.length();
                // A CLOB longer than 32767 characters is rejected. For example, a 40000-character
                // CLOB throws a not-supported SQLException instead of being truncated.
                if (_clobLen > Short.MAX_VALUE) {
                    throw ErrorMsg.notSupported ("Clob (length > 32767)");
                }
                // JDBC LOB positions are 1-based
                _row.setCharCol (_rowColIdx, _clob.getSubString (1, (int) _clobLen));
            }
            break;
        case ColumnType.IS_BLOB:
            Blob _blob = _rs.getBlob(_rsIdx);
            if (_rs.wasNull() || _blob == null)
                _row.setNull (_rowColIdx);    // for NULL columns or NULL values, only the _null flag is set.
            else {
                long _blobLen = _blob.length();
                // A BLOB is limited by the int length that getBytes and Java arrays accept. The
                // whole value is read in one call starting at position 1.
                if (_blobLen > Integer.MAX_VALUE) {
                    throw ErrorMsg.notSupported ("Blob (length > 2147483647)");
                }
                _row.setBinaryCol (_rowColIdx, _blob.getBytes (1, (int) _blobLen));
            }
            break;
            default:
                // Any type code not handled above yields NULL rather than an error.
                _row.setNull (_rowColIdx);    // unknown data type
        }
    }

    public void createIndex (String _colName, boolean _isUnique, LinkedList _keyColList, LinkedList _columnDescs)
        throws SQLException
    {
       throw ErrorMsg.notSupported ("RemoteTable.createIndex");
    }

    public void deleteFiles (boolean _txndel) {
    }

    public void dropIndex (String _colName) throws SQLException {
       throw ErrorMsg.notSupported ("RemoteTable.dropIndex");
    }

    public void dropTrigger (int _no) throws SQLException {
       throw ErrorMsg.notSupported ("RemoteTable.dropTrigger");
    }

    public void ensureTableIsLoaded () {
    }

    public boolean existsIndex ()
    {
        return m_metaData.existsIndex ();
    }

    public DatabaseTableRow findRow (DatabaseKey _key) throws IOException {
       throw new IOException ("RemoteTable.findRow");
    }

    public ColumnDesc getColumnDesc (int colNo) throws SQLException {
        return m_metaData.getColumnDesc (colNo);
    }

    public ColumnDesc[] getColumnDescList ()
    {
        return m_metaData.getColumnDescList ();
    }

    public int getColumnNo (String colName) throws SQLException
    {
        return m_metaData.getColumnNo (colName);
    }

    /**
     * Reuses the connection fetched earlier. The datasource caches it too, so both levels hand out
     * the same object until it is released.
     */
    private Connection getConnection () throws SQLException {
        if (m_nativeConnection != null)
            return m_nativeConnection;
        // get connection to remote system
        m_nativeConnection = m_remoteDatasource.getConnection ();
        return m_nativeConnection;
    }

    public DatabaseTableMetaData getDatabaseTableMetaData() {
        return this;
    }

    public DatabaseTableName getDatabaseTableName () {
        return m_metaData.getDatabaseTableName ();
    }

    public DatabaseTrigger getDeleteTrigger () {
        return null;
    }

    public String getIndexName (int indexNo)
    {
        return m_metaData.getIndexName (indexNo);
    }

    public Enumeration getIndexTableIterator () {
        return m_metaData.getIndexTableIterator ();
    }

    public DatabaseTrigger getInsertTrigger () {
        return null;
    }

    public DatabaseIterator getIteratorGreaterEqual (DatabaseKey _key, DatabaseRow[] _qualParm)
        throws SQLException
    {
        PreparedStatement _stmt;

        // The cached statement is reused only when it was built for the same start-key form. For
        // example, if it was cached with a key and is now called with a null key, the statement is
        // closed and the SQL is rebuilt without the "key >= ?" term.
        if (m_remoteSQL != null
        &&  ((m_startKeyUsed && _key == null) || (!m_startKeyUsed && _key != null))) {
            if (m_remotePrepStmt != null)
                m_remotePrepStmt.close();   // close prepared statement handle
            m_remotePrepStmt = null;
            m_remoteSQL = null;         // force the rebuild of the remote SQL statement
        }
        // Example: with a key whose first key column is ID and the qualification "NAME = ?", the
        // text becomes "SELECT <cols> FROM <table> WHERE ID >= ? AND NAME = ?".
        if (m_remoteSQL == null) {
            m_remoteSQL = this.getSelectWithoutWhere();   // SELECT-Part; FROM-Part
            String _str = m_selectDesc.getQualification (m_metaData);
            m_isQualification = _str.length() > 0;
            // remember whether the statement contains the start key parameter
            m_startKeyUsed = _key != null;
            // now we have to add the WHERE part of the statement
            if (_key != null || m_isQualification)
                m_remoteSQL += " WHERE ";
            if (_key != null) {
                // Only key column list entry 1 bounds the scan, and setKeyColValue binds the key
                // value at that same index.
                m_remoteSQL += getColumnDesc (m_metaData.getKeyColumnNo (1)).getColumnName() + " >= ?";
                if (m_isQualification)
                    m_remoteSQL += " AND ";
            }
            if (m_isQualification)
                m_remoteSQL += _str;
        }
        // The statement is prepared once per SQL text and then re-executed with new parameter
        // values.
        if (m_remotePrepStmt == null) {
            if (m_trace != null)
                m_trace.writeLineFeedAndLine ("prepare/executeQuery: " + m_remoteSQL);
            _stmt = getConnection().prepareStatement (m_remoteSQL);
            m_remotePrepStmt = _stmt;
        }
        else {
            if (m_trace != null)
                m_trace.writeLineFeedAndLine ("   executeQuery: " + m_remoteSQL);
            _stmt = m_remotePrepStmt;
        }
        // _pno counts the positions already taken: 1 with a start key and 0 without. That count is
        // passed on to the qualification binder.
        int _pno = 0;
        if (_key != null) {
            ++_pno;
            setKeyColValue ((MultiColKey) _key, _stmt, _pno);
        }
        // now fill in the parameters from qualification, if any
        if (m_isQualification)
            m_selectDesc.setQualificationParameters (_stmt, _qualParm, _pno, m_trace);
        // and finally execute ...
        ResultSet _rs = _stmt.executeQuery ();
        // The iterator owns the ResultSet and closes it when the rows run out. The prepared
        // statement stays open for reuse.
        return new RemoteTableIterator (_rs);
    }

    public int[] getKeyColumnList () {
        return m_metaData.getKeyColumnList ();
    }

    public int getKeyColumnNo (int i) {
        return m_metaData.getKeyColumnNo (i);
    }

    public int getMaxColNo () {
        return m_metaData.getMaxColNo ();
    }

    public int getMaxKeyColumns () {
        return m_metaData.getMaxKeyColumns ();
    }

    public int getMaxNumericColNo () {
        return m_metaData.getMaxNumericColNo ();
    }

    public int getMaxObjectColNo () {
        return m_metaData.getMaxObjectColNo ();
    }

    public DatabaseKey getNewKey () {
        return new MultiColKey (getMaxKeyColumns ());
    }

    /**
     * The row is sized from the metadata's numeric and object column counts and carries a fresh
     * key sized to the key column count.
     */
    public DatabaseTableRow getNewRow () {
        return new TableRow (m_metaData.getMaxNumericColNo (), m_metaData.getMaxObjectColNo (), getNewKey ());
    }

    public DatabaseTableRow getNewRowCopyParam (DatabaseConnection _db, DatabaseRow _p)
        throws SQLException
    {
        throw ErrorMsg.notSupported ("RemoteTable.getNewRowCopyParam");
    }

    public String getRemarks () {
        return m_metaData.getRemarks ();
    }

    /**
     * Result column i (1-based) is mapped to table column getTabColNo(i), which indexes the
     * ColumnDesc array directly. For example, if getTabColNo(1) returns 2, result column 1 is
     * converted using _cdl[2]'s type and stored in row column 2.
     */
    private DatabaseTableRow getResultRow (ResultSet _rs, int _rsColCount)
        throws SQLException
    {
        DatabaseTableRow _row = getNewRow ();
        ColumnDesc[] _cdl = m_metaData.getColumnDescList ();
        for (int i = 1; i <= _rsColCount; ++i) {
            int tabIdx = m_selectDesc.getTabColNo (i);   // i is the current 1-based JDBC ResultSet coumn index
            // tabIdx is the ColumnDesc list index (0-based) of _cdl
            copyResultColIntoRow (_rs, i, _cdl[tabIdx].getColumnType(), _row, tabIdx);
        }
        if (m_trace != null)
            _row.printContents (m_trace, "ResultSet row of " + m_metaData.getDatabaseTableName ().toString());
        return _row;
    }

    public int getRowCount () {
        // Integer.MAX_VALUE stands for an unknown count, and no remote count query is issued.
        return Integer.MAX_VALUE;   // no (useful) information available
    }

    public String getSchemaName ()
    {
        return m_metaData.getSchemaName ();
    }

    private String getSelectWithoutWhere ()
        throws SQLException
    {
        // Produces "SELECT <column list> FROM <SQL table name>"; the callers append any WHERE
        // part.
        return new String ("SELECT " + m_selectDesc.getColumnList (m_metaData) + " FROM " + m_metaData.getDatabaseTableName ().getSQLTableName ());
    }

    public Object getSyncObj () {
        return this;
    }

    public String getTableIdentifier ()
    {
        return m_metaData.getTableIdentifier ();
    }

    public DatabaseTrigger getUpdateTrigger () {
        return null;
    }

    public DatabaseLogentry insertRowWithLogging (DatabaseConnection _db, DatabaseTableRow _row)
        throws SQLException
    {
        throw ErrorMsg.notSupported ("RemoteTable.insertRowWithLogging");
    }

    public boolean isCachedTable () {
        return true;
    }

    public boolean isReadOnly () {
        return true;    // remote tables are 'read-only'
    }

    public boolean isRemote ()
    {
        return true;    // this table object maps a remote table
    }

    public boolean isTemporary ()
    {
        return false;   // a remote table is never temporary
    }

    public void lockInsert (DatabaseConnection _db, boolean _f) throws SQLException {
        throw ErrorMsg.notSupported ("RemoteTable.lockInsert");
    }

    public void lockTable (DatabaseConnection _db, boolean _f) throws SQLException {
        // The remote connection receives an exclusive LOCK TABLE. The statement is closed in
        // finally even when execution fails.
        Statement _lockStmt = getConnection ().createStatement ();
        try {
            _lockStmt.execute ("LOCK TABLE " + m_metaData.getDatabaseTableName ().getSQLTableName () + " IN EXCLUSIVE MODE");
        }
        finally {
            _lockStmt.close ();
        }
    }

    public DatabaseLogentry markRowDeletedWithLogging(DatabaseConnection _db, DatabaseTableRow _row)
        throws IOException {
        throw new IOException ("RemoteTabe.markRowDeletedWithLogging not supported");
    }

    public void markTableUpdated () {
    }

    public boolean prepareRowForInsert (DatabaseConnection _db, DatabaseTableRow _row)
        throws SQLException
    {
        throw ErrorMsg.notSupported ("RemoteTable.prepareRowForInsert");
    }

    public void printTableContents (Console _cons) {
        _cons.writeLine (m_metaData.getDatabaseTableName () + " is a remote table");
    }

    public void removeGarbageIndexRows (int _indexNo, LinkedList _deletedRows) {
    }

    public DatabaseTableRow removeRow (DatabaseKey _key, boolean _withLock) {
       return null;
    }

    public void removeStmtHandler (DatabaseStmtHandler _h) {
    }

    public void replacePersistentRow (DatabaseTableRow _row, DatabaseLogentry _log)
        throws IOException {
       throw new IOException ("RemoteTable.replacePersistentRow not supported");
    }

    /**
     * Matches every key column listed from entry 1 of the key column list onward; entry 0 is
     * skipped by both loops. With a list of length 3, entries 1 and 2 give two "=  ?" terms joined
     * by AND, followed by " AND " and the qualification when there is one.
     */
    public DatabaseTableRow selectRow (DatabaseKey _key, DatabaseRow[] _qualParm)
        throws SQLException
    {
        PreparedStatement _stmt;
        int[] _col = m_metaData.getKeyColumnList ();
        // build the SELECT-Statement if not already done
        if (m_remoteSQL == null) {
            // a SELECT Statement for a primary key always returns max. 1 row
            String _str = m_selectDesc.getQualification (m_metaData);
            m_isQualification = _str.length () > 0;
            m_remoteSQL = this.getSelectWithoutWhere() + " WHERE ";     // SELECT-Part; FROM-Part
            // now we have to add the WHERE keyCol1 = value1 AND keyCol2 = value2 part of the statement
            for (int i = 1; i < _col.length; ++i) {
                m_remoteSQL += getColumnDesc (_col[i]).getColumnName() + " =  ?";
                if (i + 1 < _col.length || m_isQualification)
                    m_remoteSQL += " AND ";
            }
            if (m_isQualification)
                m_remoteSQL += _str;
        }
        if (m_remotePrepStmt == null) {
            if (m_trace != null)
                m_trace.writeLineFeedAndLine ("prepare/executeQuery: " + m_remoteSQL);
            _stmt = getConnection().prepareStatement (m_remoteSQL);
            m_remotePrepStmt = _stmt;
        }
        else {
            if (m_trace != null)
                m_trace.writeLineFeedAndLine ("   executeQuery: " + m_remoteSQL);
            _stmt = m_remotePrepStmt;
        }
        // Key value i is bound at parameter position i, so positions 1 to length-1 hold the key.
        // Qualification parameters come after those _col.length-1 positions.
        for (int i = 1; i < _col.length; ++i) {
            setKeyColValue ((MultiColKey) _key, _stmt, i);
        }
        // now fill in the parameters from qualification, if any
        if (m_isQualification)
            m_selectDesc.setQualificationParameters (_stmt, _qualParm, _col.length-1, m_trace);
        // and finally execute ...
        DatabaseTableRow _row = null;
        ResultSet _rs = _stmt.executeQuery ();
        // Only the first result row is used; an empty result returns null.
        if (_rs.next())
            _row = getResultRow (_rs, _rs.getMetaData().getColumnCount());
        else {
            if (m_trace != null)
                m_trace.writeLine ("   --- empty ResultSet (" + m_metaData.getDatabaseTableName ().toString() + ") ---");
        }
        // Closed here because no iterator takes ownership of this result set.
        _rs.close ();
        return _row;
    }

    /**
     * Shared by both read paths. It is closed and nulled when the start-key form changes or the
     * remote connection is closed.
     */
    private PreparedStatement m_remotePrepStmt = null;  // PreparedStatement for remote table

    // fill in the i-th column of the primary key MultiColKey object into the PreparedStatement
    private void setKeyColValue (MultiColKey _key, PreparedStatement _stmt, int _index)
        throws SQLException
    {
        // The same _index selects the key column's type, the key value and the parameter position.
        // Binary key columns are bound as bytes; every other type is bound as a string and left to
        // the remote driver to convert.
        if (m_metaData.getColumnDesc (m_metaData.getKeyColumnList ()[_index]).getColumnType() == ColumnType.IS_BINARY) {
            _stmt.setBytes (_index, _key.getBytes(_index));  // use 1-base index!
            if (m_trace != null)
                m_trace.writeLine ("   RemoteTable key: setBytes(" + _index + ", <bytes>)");
        }
        else {
            String _val = _key.getString(_index);
            _stmt.setString (_index, _val);  // use 1-base index!
            if (m_trace != null)
                m_trace.writeLine ("   RemoteTable key: setString(" + _index + ", '" + _val + "')");
        }
    }

    public void setReadOnly (boolean _f) {
        // ignored; remote tables are per definition 'read-only'
    }

    /** Cache the SELECT-Statement settings for later use */
    public void setSelectDesc (DatabaseSelectDesc _sel) {
        // Only stores the description. Any cached SQL text and prepared statement stay in place;
        // both are built from the description on the first read.
        m_selectDesc  = _sel;
    }

    public void updateRowIndexEntries (DatabaseConnection _db, DatabaseTableRow _row)
        throws SQLException
    {
        throw ErrorMsg.notSupported ("RemoteTable.updateRowIndexEntries");
    }

    /**
     * TableIterator handles a stream of rows coming from a JDBC ResultSet (returned by a remote system).
     *
     */
    private class RemoteTableIterator implements DatabaseIterator {

        private ResultSet m_result;
        private int m_resultColCount = 0;
        private boolean m_hasNext;

        /**
         * The constructor already advances to the first row, so hasNext is exact before next is
         * ever called. An empty result is closed at once.
         */
        RemoteTableIterator (ResultSet _result) throws SQLException {
            m_result = _result;
            m_hasNext = _result.next();
            if (m_hasNext) {
                // The column count is read once and reused for every row.
                m_resultColCount = _result.getMetaData().getColumnCount();
            }
            else {
                close ();
                if (m_trace != null)
                    m_trace.writeLine ("   empty ResultSet");
            }
        }

        public boolean hasNext () {
            return m_hasNext;
        }

        /**
         * Returns the current row and then advances. After the last row the ResultSet is closed,
         * and any further call returns null.
         */
        public DatabaseTableRow next () throws IOException {
            if (m_result == null)
                return null;
            try {
                DatabaseTableRow _row = getResultRow (m_result, m_resultColCount);
                m_hasNext = m_result.next();
                if (!m_hasNext) {
                    close ();
                }
                return _row;
            }
            catch (SQLException _sql_e) {
                // Only the SQLException's text becomes the IOException message; the exception
                // itself is not attached as the cause.
                throw new IOException (_sql_e.toString());
            }
        }

        /**
         * Nulling the field makes later close calls do nothing and makes next return null.
         */
        public void close () {
            if (m_result != null) {
                try {
                    m_result.close ();
                }
                catch (SQLException _sql_e) {
                    // ignore exceptions during close
                }
                m_result = null;
            }
	}
    }
}
