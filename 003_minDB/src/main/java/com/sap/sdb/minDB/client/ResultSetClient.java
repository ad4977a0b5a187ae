/*
 * Provides a client-side scrollable result set that keeps a window of rows in m_rowList. It asks
 * the owning prepared statement for another window from the server only when a cursor move falls
 * outside the current one. The window's start row and the cursor's index within it together locate
 * the current row. Each move hands the row to the ResultSetRowHandling base through setCurrentRow,
 * or clears it with resetCurrentRow. init must run before use; clearReferences drops the
 * statement, after which every method that calls checkClosed throws.
 */
package com.sap.sdb.minDB.client;

import com.sap.sdb.minDB.clientServer.ClientServerConst;
import com.sap.sdb.minDB.common.ResultSetRowHandling;
import com.sap.sdb.minDB.common.Row;

import java.sql.SQLException;
import java.sql.Statement;

public class ResultSetClient extends ResultSetRowHandling
{
    /**
     * 1-based number reported by getRow: 0 before the first row, and m_resultSize + 1 after next()
     * runs past the end.
     */
    private int m_currRowNo;
    /**
     * Index of the current row in m_rowList: -1 before the first row, and one past the last valid
     * index after the end.
     */
    private int m_currListRow;
    private int m_resultSize;
    /**
     * Row number held in m_rowList[0], so row n sits at index n - m_rowNoListFirst.
     */
    private int m_rowNoListFirst;
    /**
     * Buffer of MAX_ROW_LIST rows, refilled in place by the statement's fetch methods.
     */
    private Row[] m_rowList;
    /**
     * Owning statement, which performs all fetches; null marks this result set as closed.
     */
    private PreparedStmtClient m_prepStmt;


    // --------------------------------------------------------------------------------------- //
    // Interface ResultSet
    // --------------------------------------------------------------------------------------- //

    public boolean absolute(int row) throws SQLException
    {
        checkClosed();

        // empty result?
        if (m_resultSize <= 0)
            return false;

        // Negative rows count back from the end:
        int myRow = row >= 0 ? row : m_resultSize + row + 1;

        // point beyond limit?
        if (myRow < 1)
        {
            // A target below 1, for example absolute(0) or absolute(-51) with 50 rows, parks the
            // cursor before the first row.
            beforeFirst();
            return false;
        }

        // point beyond limit?
        if (myRow > m_resultSize)
        {
            afterLast();
            return false;
        }

        // Current row number always 1-based:
        m_currRowNo = myRow;

        // point into current row list?
        if (m_rowNoListFirst <= myRow  &&  myRow - m_rowNoListFirst < m_rowList.length)
        {
            // Hit in the window: with m_rowNoListFirst 31 and ten slots, rows 31 to 40 are held,
            // so absolute(35) uses index 4 without asking the server.
            m_currListRow = myRow - m_rowNoListFirst;
            super.setCurrentRow(m_rowList[m_currListRow]);
            return true;
        }

        // Otherwise the server refills the list starting at myRow, so the new window begins at the
        // requested row.
        m_prepStmt.fetchAbsoluteResultRows(myRow, m_rowList);

        m_currListRow = 0;
        m_rowNoListFirst = myRow;
        super.setCurrentRow(m_rowList[m_currListRow]);
        return true;
    }


    public void afterLast() throws SQLException
    {
        checkClosed();

        // last() always leaves the final row inside the window, so the following next() takes its
        // past-the-end branch.
        if (!isAfterLast())
        {
            last();
            next();
        }
    }


    public void beforeFirst() throws SQLException
    {
        checkClosed();

        // first() moves the window back to start at row 1, which isBeforeFirst requires, before
        // the index is backed off to -1.
        if (m_resultSize > 0)
            first();
        m_currListRow = -1;
        m_currRowNo = 0;

        // Don't retain reference to first row:
        super.resetCurrentRow();
    }


    public void close() throws SQLException
    {
        // Only delegates to the statement; the fields of this object are left as they are.
        if (m_prepStmt != null)
            m_prepStmt.closeResultSet();
    }


    public boolean first() throws SQLException
    {
        checkClosed();

        // empty result?
        if (m_resultSize < 1)
            return false;

        m_currRowNo = 1;   // row number always 1-based for first()

        // point to first row already then?
        if (m_rowNoListFirst == 1)
        {
            // The window already starts at row 1, so no fetch is needed.
            m_currListRow = 0;
            super.setCurrentRow(m_rowList[m_currListRow]);
            return true;
        }

        // Get first row list from server:
        m_prepStmt.fetchResultRows(ClientServerConst.RESULT_FIRST, m_rowList);

        m_currListRow = 0;
        m_rowNoListFirst = 1;
        super.setCurrentRow(m_rowList[m_currListRow]);
        return true;
    }


    public int getConcurrency() throws SQLException
    {
        checkClosed();
        return m_prepStmt.getResultSetConcurrency();
    }


    public int getFetchSize() throws SQLException
    {
        checkClosed();
        return m_prepStmt.getFetchSize();
    }


    public int getRow()
    {
        return m_currRowNo;
    }


    public Statement getStatement() throws SQLException
    {
        checkClosed();
        return m_prepStmt.getSourceStatement();
    }


    public int getType() throws SQLException
    {
        checkClosed();
        return m_prepStmt.getResultSetType();
    }


    public boolean isAfterLast() throws SQLException
    {
        checkClosed();

        // empty result?
        if (m_resultSize < 1)
            return false;

        // point beyond last row?
        if (m_rowNoListFirst + m_rowList.length > m_resultSize)
        {
            // Only when the window reaches the final row can the index pass it. For example, with
            // 50 rows and a window from 41, index 9 is row 50 and index 10 means after last.
            if (m_currListRow > m_resultSize - m_rowNoListFirst)
                return true;
        }
        return false;
    }


    public boolean isBeforeFirst() throws SQLException
    {
        checkClosed();

        // empty result?
        if (m_resultSize < 1)
            return false;

        // point before first row?
        if (m_currListRow == -1  &&  m_rowNoListFirst == 1)
            return true;

        return false;
    }


    public boolean isFirst() throws SQLException
    {
        checkClosed();

        // empty result?
        if (m_resultSize < 1)
            return false;

        // point to first row?
        if (m_currListRow == 0  &&  m_rowNoListFirst == 1)
            return true;

        return false;
    }


    public boolean isLast() throws SQLException
    {
        checkClosed();

        // empty result?
        if (m_resultSize < 1)
            return false;

        // appropriate information in memory?
        if (m_rowNoListFirst + m_rowList.length > m_resultSize)
        {
            // point to last row?
            if (m_currListRow == m_resultSize - m_rowNoListFirst)
                return true;
        }

        return false;
    }


    public boolean last() throws SQLException
    {
        checkClosed();

        // empty result?
        if (m_resultSize < 1)
            return false;

        m_currRowNo = m_resultSize;

        // point to last row already?
        if (m_rowNoListFirst + m_rowList.length > m_resultSize)
        {
            // The final row is in the window. For example, with 50 rows and a window from 41 it
            // sits at index 9.
            m_currListRow = m_resultSize - m_rowNoListFirst;
            super.setCurrentRow(m_rowList[m_currListRow]);
            return true;
        }

        // Get last row list from server:
        m_prepStmt.fetchResultRows(ClientServerConst.RESULT_LAST, m_rowList);

        // After a RESULT_LAST fetch, slot 0 holds the final row, so the window is taken to start
        // at row m_resultSize.
        m_currListRow = 0;
        m_rowNoListFirst = m_resultSize;
        super.setCurrentRow(m_rowList[m_currListRow]);
        return true;
    }


    public boolean next() throws SQLException
    {
        checkClosed();

        // empty result?
        if (m_resultSize < 1)
            return false;

        // Incremented before either path, so the past-the-end branch overwrites it afterwards.
        m_currRowNo++;

        // appropriate information in memory?
        if (m_rowNoListFirst + m_rowList.length > m_resultSize)
        {
            m_currListRow++;

            // point beyond last row?
            if (m_currListRow > m_resultSize - m_rowNoListFirst)
            {
                // point one beyond the end of the result set
                m_currRowNo = m_resultSize + 1;
                // For example, with 50 rows and a window from 41, this gives index 10 and row 51,
                // the values that isAfterLast tests.
                m_currListRow = m_resultSize - m_rowNoListFirst + 1;

                // Don't retain reference to last row:
                super.resetCurrentRow();

                return false;
            }
            super.setCurrentRow(m_rowList[m_currListRow]);

            return true;
        }

        // row list in memory then?
        m_currListRow++;
        // The window ends before the final row, so a step inside the buffer needs no fetch.
        if (m_currListRow < m_rowList.length)
        {
            super.setCurrentRow(m_rowList[m_currListRow]);
            return true;
        }

        // Get next row list from server:
        m_prepStmt.fetchResultRows(ClientServerConst.RESULT_NEXT, m_rowList);

        m_currListRow = 0;
        // The new window follows the old one directly: from row 11 with ten slots, the next window
        // starts at row 21.
        m_rowNoListFirst += m_rowList.length;
        super.setCurrentRow(m_rowList[m_currListRow]);

        return true;
    }


    public boolean previous() throws SQLException
    {
        checkClosed();
        // From row 0 it returns false without moving. From row 1 it calls absolute(0), which parks
        // the cursor before the first row and returns false.
        return m_currRowNo > 0 ? absolute(m_currRowNo-1) : false;
    }


    public boolean relative(int num) throws SQLException
    {
        checkClosed();
        int row = m_currRowNo + num;
        // A negative target is clamped to 0, so absolute treats it as "before first" instead of
        // counting back from the end.
        if (row < 0) row = 0;
        return absolute(row);
    }


    public void setFetchSize(int size) throws SQLException
    {
        checkClosed();
        m_prepStmt.setFetchSize(size);
    }



    // --------------------------------------------------------------------------------------- //
    // Local methods
    // --------------------------------------------------------------------------------------- //

    ResultSetClient()
    {
    }


    ResultSetClient(PreparedStmtClient prepStmt, int resultSetSize) throws SQLException
    {
        init(prepStmt, resultSetSize);
    }


    private void checkClosed() throws SQLException
    {
        // result set closed?
        if (m_prepStmt == null)
            super.throwClosedException();
    }


    /**
     * Leaves the object closed, because m_prepStmt is null; m_rowNoListFirst is not reset here.
     */
    public void clearReferences()
    {
        super.clear();
        m_resultSize = 0;
        m_currRowNo = 0;
        m_currListRow = -1;
        m_rowList = null;
        m_prepStmt = null;
    }


    /**
     * Resets the cursor to before the first row and allocates a fresh buffer. The first window is
     * fetched only when there are rows, so an empty result makes no server call.
     */
    void init(PreparedStmtClient prepStmt, int resultSetSize) throws SQLException
    {
        m_currRowNo = 0;
        m_currListRow = -1;
        m_rowNoListFirst = 1;
        m_resultSize = resultSetSize;
        m_prepStmt = prepStmt;
        m_rowList = new Row[ClientServerConst.MAX_ROW_LIST];
        if (resultSetSize > 0)
            prepStmt.receiveRowsFromServer(m_rowList);
    }


    public void triggerInitMetaData() throws SQLException
    {
        checkClosed();
        // The statement receives the metadata reply and initializes this object's base through
        // initMetaData.
        m_prepStmt.receiveAndInitResultMetaData(this);
    }

}
