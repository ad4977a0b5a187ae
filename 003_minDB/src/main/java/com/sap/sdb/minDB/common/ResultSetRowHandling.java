/*
 * Provides JDBC-style column access over a single current Row, together with lazily loaded column
 * metadata that subclasses supply through triggerInitMetaData and initMetaData. The caller
 * installs a row with setCurrentRow. Each typed getter records the requested column, checks the
 * closed flag, the row and the column range, and then delegates to the Row's conversion accessors.
 * wasNull reuses the column recorded by the last getter. Metadata arrays are indexed from 1, with
 * slot 0 unused, and findColumn turns them into a name lookup that is built once and cached.
 */
package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

// Implements a JDBC like ResultSet which handles rows directly.

public abstract class ResultSetRowHandling extends ResultSetDummy {

    // result fields
    private Row m_currRow;
    /**
     * Column number from the last getter call; wasNull reads it and checkResultRow validates it,
     * so 0 means no column has been read yet.
     */
    private int m_currColNo;
    private boolean m_isClosed;

    // meta data fields
    private String[]   m_schemaList;
    private String[]   m_tabIdentifierList;
    private ColumnDesc[] m_colDescList;
    private HashMap    m_colNameMap;

    // Instance constructor
    public ResultSetRowHandling () {

        this.clear();
        // clear() marks the object closed, so the constructor has to reopen it after resetting the
        // fields.
        m_isClosed = false;
    }
    
    /*------------------------------------------------------------------------*/

    // implement methods of ResultSet interface

    public int findColumn (String columnLabel) throws SQLException {

        if (m_isClosed)
            this.throwClosedException();

        // The name map is built only on the first lookup and is dropped again only by clear().
        if (m_colNameMap == null) {
            if (m_colDescList == null)
                this.triggerInitMetaData();

            m_colNameMap = new HashMap();

            // Starts at 1 because descriptor slot 0 is unused. Example: identifiers ["T"] and
            // column "ID" at index 1 give the keys "ID" and "T.ID", both mapping to 1.
            for (int i = 1; i < m_colDescList.length; i++) {
                Integer colNo = new Integer(i);
                // A list with a single entry acts as a shared qualifier for all columns; otherwise
                // it is indexed per column.
                String schema = m_tabIdentifierList.length > 1
                                  ? m_tabIdentifierList[i]
                                  : m_tabIdentifierList[0];
                String colName = m_colDescList[i].getColumnName();

                // Each column is found by its bare name and by "qualifier.name". Lookup is an
                // exact, case-sensitive match. When two columns share a bare name, the first one
                // is kept in the map.
                m_colNameMap.putIfAbsent(colName,colNo);
                m_colNameMap.putIfAbsent(schema + "." + colName,colNo);
            }
        }

        Object colNo = m_colNameMap.get(columnLabel);

        if (colNo == null)
            throw ErrorMsg.unknownColumn(
                    "Unknown result column name: " + columnLabel);

        // Returns a 1-based column number that can be passed straight to the index-based getters.
        return ((Integer)colNo).intValue();
    }

    public BigDecimal getBigDecimal (int columnIndex) throws SQLException {

        // The column must be recorded before checkResultRow, which validates it, and it is kept
        // for a later wasNull call.
        m_currColNo = columnIndex;
        this.checkResultRow();

        return m_currRow.getDecimalCol(columnIndex);
    }

    public InputStream getBinaryStream (int columnIndex) throws SQLException {

        // Routing through getBytes reuses its closed, row and column checks and updates the column
        // that wasNull will report.
        byte[] byteArray = this.getBytes(columnIndex);

        if (byteArray == null)
            return null;

        return new ByteArrayInputStream(byteArray);
    }

    public Blob getBlob (int columnIndex) throws SQLException {

        m_currColNo = columnIndex;
        this.checkResultRow();

        // column state 6 holds an arbitrary Java object
        if (m_currRow.getColumnState(columnIndex) == ColumnType.IS_OBJECT) {
            Object obj = m_currRow.getObjectCol(columnIndex);
            if (obj != null && obj instanceof Blob)
                return (Blob)obj;
        }

        // Object columns that do not hold a Blob also fall through to here, to the row's binary
        // conversion.
        byte[] byteArray = m_currRow.getBinaryCol(columnIndex);

        return byteArray == null ? null : new BlobImpl(byteArray);
    }

    public byte[] getBytes (int columnIndex) throws SQLException {

        m_currColNo = columnIndex;
        this.checkResultRow();

        return m_currRow.getBinaryCol(columnIndex);
    }

    public Reader getCharacterStream (int columnIndex) throws SQLException {

        // Going through getString gives the same checks and wasNull tracking as the string getter.
        String colString = this.getString(columnIndex);

        if (colString == null)
            return null;

        return new StringReader(colString);
    }

    public Clob getClob (int columnIndex) throws SQLException {

        m_currColNo = columnIndex;
        this.checkResultRow();

        // column state 6 holds an arbitrary Java object
        if (m_currRow.getColumnState(columnIndex) == ColumnType.IS_OBJECT) {
            Object obj = m_currRow.getObjectCol(columnIndex);
            if (obj != null && obj instanceof Clob)
                return (Clob)obj;
        }

        // Object columns that do not hold a Clob are converted through the row's string accessor.
        String recordLineString = m_currRow.getCharCol(columnIndex);

        return recordLineString == null ? null : new ClobImpl(recordLineString);
    }

    public double getDouble (int columnIndex) throws SQLException {

        m_currColNo = columnIndex;
        this.checkResultRow();

        return m_currRow.getDoubleCol(columnIndex);
    }

    public long getLong (int columnIndex) throws SQLException {

        m_currColNo = columnIndex;
        this.checkResultRow();

        return m_currRow.getNumericCol(columnIndex);
    }

    public ResultSetMetaData getMetaData () throws SQLException {

        if (m_isClosed)
            this.throwClosedException();

        if (m_colDescList == null)
            this.triggerInitMetaData();

        // Wraps this object itself, so the metadata view reads the descriptor arrays through this
        // instance.
        return new ResultSetMetaDataImpl(this);
    }

    public Object getObject (int columnIndex) throws SQLException {

        m_currColNo = columnIndex;
        this.checkResultRow();

        return m_currRow.getObjectCol(columnIndex);
    }

    public String getString (int columnIndex) throws SQLException {

        m_currColNo = columnIndex;
        this.checkResultRow();

        return m_currRow.getCharCol(columnIndex);
    }

    public boolean wasNull () throws SQLException {

        this.checkResultRow();

        // Reports on the column of the most recent getter. Right after setCurrentRow the column is
        // 0, so checkResultRow rejects the call until a getter has run.
        return m_currRow.isNull(m_currColNo);
    }


    /*------------------------------------------------------------------------*/

    // implementation details

    private void checkResultRow () throws SQLException {

        if (m_isClosed)
            this.throwClosedException();

        // Checks run in order: closed, then missing row, then column outside 1..getMaxColNo.
        if (m_currRow == null)
            throw ErrorMsg.newSQLException(
                    "Undefined result row",ErrorMsg.RC_UNKNOWN_OBJECT);
        if (m_currColNo < 1 || m_currColNo > m_currRow.getMaxColNo())
            throw ErrorMsg.unknownColumn(
                    "Invalid column number: " + m_currColNo);
    }

    public void clear () {

        m_currColNo = 0;
        m_currRow = null;

        m_schemaList = null;
        m_tabIdentifierList = null;
        m_colDescList = null;
        m_colNameMap = null;

        // Besides dropping the row and metadata, clear leaves the object closed, so every checked
        // accessor throws until the constructor path reopens it.
        m_isClosed = true;
    }

    int getColumnCount () {

        // Subtracts one for the unused slot 0, so a descriptor array of length 4 means 3 columns.
        // Without metadata it falls back to the current row's highest column number, and returns
        // -1 when neither is present.
        return m_colDescList != null
                 ? m_colDescList.length - 1
                 : (m_currRow != null ? m_currRow.getMaxColNo() : -1);
    }

    public void throwClosedException () throws SQLException {

        throw ErrorMsg.newSQLException("Result set is closed",
                                       ErrorMsg.RC_UNKNOWN_OBJECT);
    }

    public abstract void triggerInitMetaData () throws SQLException;


    /*------------------------------------------------------------------------*/

    // handling of meta data

    public ColumnDesc getColumnDesc (int columnIndex) throws SQLException {

        if (m_isClosed)
            this.throwClosedException();

        // Unlike getMetaData, this does not call triggerInitMetaData. Missing metadata is reported
        // as an invalid column number.
        if (m_colDescList == null || columnIndex < 1
                                  || columnIndex >= m_colDescList.length)
            throw ErrorMsg.unknownColumn(
                    "Invalid column number: " + columnIndex);

        return m_colDescList[columnIndex];
    }

    public ColumnDesc[] getColumnDescList () {
        return m_colDescList;
    }

    public Row getCurrentRow () {
        return m_currRow;
    }

    public String[] getSchemaList () {
        return m_schemaList;
    }

    public String[] getTabIdentifierList () {
        return m_tabIdentifierList;
    }

    /**
     * Stores the three arrays as given. They share the 1-based layout, and the first two may
     * instead hold a single entry for all columns.
     */
    public void initMetaData (String[] schemaList,
                              String[] tabIdentifierList,
                              ColumnDesc[] columnDescList) {

        m_schemaList        = schemaList;
        m_tabIdentifierList = tabIdentifierList;
        m_colDescList       = columnDescList;
    }

    public void printMetaData (Console console) {

        if (m_isClosed)
            console.writeLine("ResultSetRowHandling is closed");
        else if (m_colDescList == null)
            console.writeLine("ResultSetRowHandling has no meta data yet");
        else for (int i = 1; i < m_colDescList.length; i++) {
            // Per column, prints the index, schema.table, name, type name, size and decimal
            // digits, using the shared entry when a list has length 1.
            String schema = m_schemaList.length == 1 ? m_schemaList[0]
                                                     : m_schemaList[i];
            String tabName = m_tabIdentifierList.length == 1
                               ? m_tabIdentifierList[0]
                               : m_tabIdentifierList[i];

            console.writeLine("      " + i + " " + schema + "." + tabName
                    + ": " + m_colDescList[i].getColumnName()
                    + " (" + m_colDescList[i].getColumnTypeName()
                    + ", " + m_colDescList[i].getColumnSize()
                    + ", " + m_colDescList[i].getDecimalDigits() + ")");
        }
    }

    public void resetCurrentRow () {

        m_currRow  = null;
        // Resetting the column to 0 forces a fresh getter call before wasNull can succeed.
        m_currColNo = 0;
    }

    public void setCurrentRow (Row row) {

        m_currRow = row;
        // The row object is held by reference, not copied, and the column tracking starts over for
        // the new row.
        m_currColNo = 0;
    }
}
