/*
 * Holds the rows of a query result in memory and lets a JDBC-style cursor move over them. Rows are
 * gathered with addRow and become visible only after resultCreated copies the row count and
 * creates the iterator. Subclasses may instead supply their own iterator and size through
 * setIteratorAndResultSize. The cursor position lives in m_currRowNo (0 before the first row,
 * 1..size on a row, size + 1 after the last) and in m_iter, which stands just past the current
 * row, so every move keeps both in step. Closing either clears the state here or hands the close
 * to the owning statement.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.common.ResultSetRowHandling;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseResultSet;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.sql.PrepStmtEmbeddedMinDB;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class ResultSetImpl extends ResultSetRowHandling implements DatabaseResultSet {

    private boolean		m_isClosed = false;
    private int			m_resultSize = 0;
    /**
     * getRow returns this value as is, so 0 before the first row and size + 1 after the last are
     * reported too.
     */
    private int			m_currRowNo = 0;
    private int			m_fetchSize = Integer.MAX_VALUE;
    private int		    m_maxNumericColNo;
    private int		    m_maxObjectColNo;
    /**
     * Null until resultCreated runs and null again after setLastRow; moves that need it go through
     * beforeFirst, which rebuilds it.
     */
    private Iterator 	m_iter = null;
    private LinkedList 	m_resultList = null;               // rows resulting from SELECT
    private PrepStmtEmbeddedMinDB m_stmtEmbeddedMinDB = null;

    /**
     * Negative rows count from the end: with 5 rows, -1 gives row 5 and -2 gives 5 - 2 + 1 = 4.
     * Targets below 1 or above the size park the cursor outside the rows and return false.
     */
    public boolean absolute(int row) throws SQLException {
	if (m_isClosed) super.throwClosedException();
	if (m_resultSize <= 0) return false;
	int wantedRowNo = row >= 0 ? row : (m_resultSize + row + 1);
	if (wantedRowNo < 1) {
	    beforeFirst();
	    return false;
	}
	if (wantedRowNo > m_resultSize) {
	    afterLast();
	    return false;
	}
	if (wantedRowNo == m_currRowNo) return true;
	if (wantedRowNo == 1) return first();
	if (wantedRowNo == m_resultSize) return last();
	// Backward moves walk a ListIterator in place. When the iterator is of another kind or
	// missing, or the cursor is after the last row, the cursor restarts before the first row and
	// the forward loop below reaches the target.
	if (wantedRowNo < m_currRowNo) {
	    if ((m_iter != null) && (m_iter instanceof ListIterator) && (m_currRowNo <= m_resultSize)) {
		ListIterator listIter = (ListIterator) m_iter;
		// The first previous() returns the current row again, because the last next() handed it
		// out. Example from row 4 to row 2: previous() gives row 4, the loop gives rows 3 and 2,
		// and next() gives row 2 back as the current row.
		listIter.previous(); // go beyond the current row  
		while (wantedRowNo < m_currRowNo) {
		    m_currRowNo--;
		    listIter.previous();
		}
		super.setCurrentRow((Row) m_iter.next());
		return true;
	    }
	    beforeFirst();
	}
	Row row0 = null;
	// One next() per step keeps the iterator and the row number in step.
	while (wantedRowNo > m_currRowNo) {
	    m_currRowNo++;
	    row0 = (Row) m_iter.next();
	}
	super.setCurrentRow(row0);
	return true;
    }

    public void afterLast() throws SQLException {
	if (m_isClosed) super.throwClosedException();
	m_currRowNo = m_resultSize + 1;
	super.resetCurrentRow();
    }

    public void beforeFirst() throws SQLException {
	if (m_isClosed) super.throwClosedException();
	if (m_resultSize <= 0) return;
	m_currRowNo = 0;
	m_iter = null;
	super.resetCurrentRow();
	// resultCreated can be overridden, so a subclass rebuilds its own iterator here.
	resultCreated();
    }

    public void close() throws SQLException {
	if (m_stmtEmbeddedMinDB == null) {
	    // without a statement the references are cleared directly
	    clearReferences();
	} else {
	    m_stmtEmbeddedMinDB.closeResultSet();
	}
    }

    public boolean first() throws SQLException {
	if (m_isClosed) super.throwClosedException();
	if (m_resultSize <= 0) return false;
	if (m_currRowNo != 0) beforeFirst();
	return next();
    }

    public int getConcurrency() throws SQLException {  
	if (m_isClosed) super.throwClosedException();
	return m_stmtEmbeddedMinDB == null ? ResultSet.CONCUR_READ_ONLY : m_stmtEmbeddedMinDB.getResultSetConcurrency();
    }

    public int getFetchSize() { return m_fetchSize; }

    public int getRow() { return m_currRowNo; }

    public Statement getStatement() throws SQLException {
	if (m_isClosed) super.throwClosedException();
	if (m_stmtEmbeddedMinDB == null) throw ErrorMsg.newSQLException("Undefined statement", ErrorMsg.RC_UNKNOWN_OBJECT);
	return m_stmtEmbeddedMinDB.getSourceStatement();
    }

    public int getType() throws SQLException {
	if (m_isClosed) super.throwClosedException();
	return m_stmtEmbeddedMinDB == null ? ResultSet.TYPE_SCROLL_INSENSITIVE : m_stmtEmbeddedMinDB.getResultSetType();
    }

    public boolean isAfterLast() throws SQLException {
	if (m_isClosed) super.throwClosedException();
	return (m_resultSize > 0) && (m_currRowNo > m_resultSize);
    }

    public boolean isBeforeFirst() throws SQLException {
	if (m_isClosed) super.throwClosedException();
	return (m_resultSize > 0) && (m_currRowNo == 0);
    }

    public boolean isFirst() throws SQLException {
	if (m_isClosed) super.throwClosedException();
	return (m_resultSize > 0) && (m_currRowNo == 1);
    }

    public boolean isLast() throws SQLException {
	if (m_isClosed) super.throwClosedException();
	return (m_resultSize > 0) && (m_currRowNo == m_resultSize);
    }

    /**
     * If the last row is the next one, a plain next() keeps the iterator valid; otherwise the last
     * row is set directly and the iterator is dropped.
     */
    public boolean last() throws SQLException {
	if (m_isClosed) super.throwClosedException();
	if (m_resultSize <= 0) return false;
	if ((m_currRowNo + 1) == m_resultSize) {
	    return next();
	} else {
	    setLastRow((Row) m_resultList.getLast());
	    return true;
	}
    }

    public boolean next() throws SQLException {
	if (m_isClosed) super.throwClosedException();
	// Once the cursor is after the last row it stays there; stepping past the end does not touch
	// the iterator.
	if ((m_resultSize <= 0) || (m_currRowNo > m_resultSize)) return false;
	m_currRowNo++;
	if (m_currRowNo > m_resultSize) {
	    super.resetCurrentRow();
	    return false;
	} else {
	    super.setCurrentRow((Row) m_iter.next());
	    return true;
	}
    }

    public boolean previous() throws SQLException {
	if (m_isClosed) super.throwClosedException();
	// From row 1 this asks for absolute(0), which moves before the first row and returns false.
	return (m_currRowNo > 0) ? absolute(m_currRowNo - 1) : false;
    }

    public boolean relative(int row) throws SQLException {
	if (m_isClosed) super.throwClosedException();
	int resultRow = m_currRowNo + row;
	// Clamped to 0 so a large negative offset lands before the first row instead of counting from
	// the end, as absolute does for negative rows.
	if (resultRow < 0) resultRow = 0;
	return absolute(resultRow);
    }

    public void setFetchSize(int rows) { m_fetchSize = rows; }

    public ResultSetImpl(int maxNumericColNo, int maxObjectColNo,
	    String[] schemaName, String[] tableName, ColumnDesc[] colDescs) {
	super();
	m_maxNumericColNo = maxNumericColNo;
	m_maxObjectColNo = maxObjectColNo;
	super.initMetaData(schemaName, tableName, colDescs);
    }

    public ResultSetImpl(DatabaseTable table) {
	super();
	m_maxNumericColNo = table.getMaxNumericColNo();
	m_maxObjectColNo = table.getMaxObjectColNo();
	String[] schema = new String[1]; String[] name = new String[1];
	schema[0] = table.getSchemaName();
	name[0] = table.getTableIdentifier();
	super.initMetaData(schema, name, table.getColumnDescList());
    }

    /**
     * Rows only enter m_resultList here; the count and iterator used for navigation change when
     * resultCreated runs. Returns the list size after the add.
     */
    public int addRow(DatabaseRow row) {
	if (m_resultList == null) m_resultList = new LinkedList();
	m_resultList.add(row);
	return m_resultList.size();
    }

    /**
     * Marks the result set closed, after which every navigation method throws.
     */
    public void clearReferences() {
	super.clear();
	m_resultSize = 0;
	m_currRowNo = 0;
	m_iter = null;
	m_resultList = null;
	m_stmtEmbeddedMinDB = null;
	m_isClosed = true;
    }
    
    public DatabaseRow getNewResultRow() {
	return new Row(m_maxNumericColNo, m_maxObjectColNo);
    }

    public int getResultSize() { return m_resultSize; }

    public void printContents(Console console, String text) {
	printContents(console, "ResultSet", text, 
		(m_resultList == null) ? null : m_resultList.listIterator());
    }
    
    /**
     * Shared with the subclass, which passes an iterator over its own storage.
     */
    void printContents(Console console, String resultSetType, String text, Iterator iter) {
	if (m_isClosed) {
	    console.writeLine(resultSetType + " is closed: " + text);
	    return;
	}
	console.writeLineFeedAndLine("   === " + resultSetType + " (" + m_resultSize + " rows, " + text + ") ===" + Console.LINE_SEP);
	super.printMetaData(console);
	if (iter != null) {
	    int rowCount = 0;
	    Row row;
	    while (iter.hasNext()) {
		rowCount++;
		row = (Row) iter.next();
		console.writeLineFeedAndLine("   ResultSet row " + rowCount);
		row.printContents(console);
	    }
	}
	console.writeLineFeedAndLine("   === end of " + resultSetType + " ===");
    }
    
    /**
     * Empties the row list but leaves m_resultSize and m_iter as they were until resultCreated
     * runs again.
     */
    public void reset() {
	if (m_resultList != null) m_resultList.clear();
    }

   public void resultCreated() {
	if (m_resultList == null) return;
	m_resultSize = m_resultList.size();
	m_iter = m_resultList.listIterator();
    }

    public void setIteratorAndResultSize(Iterator iter, int size) {
	m_iter = iter;
	m_resultSize = size;
    }

    public void triggerInitMetaData() {
    }

    /**
     * Puts the cursor on the last row without walking to it. The iterator is dropped because it no
     * longer matches the position.
     */
    void setLastRow(Row row) { // called by ResultSetOrderBy.last()
	m_currRowNo = m_resultSize;
	m_iter = null;
	super.setCurrentRow(row);
    }

    /**
     * The statement supplies the type, the concurrency and the source Statement, and takes over
     * close().
     */
    public void setStatement(PrepStmtEmbeddedMinDB stmtEmbeddedMinDB, int fetchSize) {
	m_stmtEmbeddedMinDB = stmtEmbeddedMinDB;
	m_fetchSize = fetchSize;
    }
}
