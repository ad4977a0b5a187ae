/*
 * Provides a client-side scrollable cursor over a server result, keeping a window of up to 10 rows
 * fetched through the PreparedStmtClient. m_currRowNo is the 1-based row position,
 * m_rowNoListFirst is the row number held in slot 0, and m_currListRow is the index within the
 * window. Navigation methods check whether the target row lies in the window; if not, they ask the
 * statement to refetch, then pass the chosen row to the superclass as the current row. init must
 * run, directly or through the two-argument constructor, before any navigation, because it
 * allocates the window and loads the first rows.
 */
package com.sap.sdb.minDB.client;

import com.sap.sdb.minDB.common.ResultSetRowHandling;
import com.sap.sdb.minDB.common.Row;

import java.sql.SQLException;
import java.sql.Statement;

public class ResultSetClient extends ResultSetRowHandling
{
    // ---------------------------
    // members
    // ---------------------------
    private int m_currRowNo;
    /**
     * Index into m_rowList; -1 marks the position before the first row.
     */
    private int m_currListRow;
    /**
     * Row number held in slot 0. With 10 slots and a value of 11, the window covers rows 11 to 20.
     */
    private int m_rowNoListFirst;
    /**
     * Total row count. A value of zero or less means an empty result, and navigation then returns
     * false.
     */
    private int m_resultSize;
    private Row[] m_rowList;
    private PreparedStmtClient m_prepStmt;

    // ================= ResultSetClient init ================================================

    ResultSetClient()
    {
    }

    ResultSetClient(PreparedStmtClient prepStmt, int resultSize) throws SQLException
    {
        init(prepStmt, resultSize);
    }

    @Override
    public void clearReferences()
    {
        super.clearReferences();
        m_resultSize = 0;
        m_currRowNo = 0;
        m_currListRow = -1;
        m_rowList = null;
        m_prepStmt = null;        
    }
    
    void init(PreparedStmtClient prepStmt, int resultSize) throws SQLException
    {
        m_currRowNo = 0;
        m_currListRow = -1;
        m_rowNoListFirst = 1;
        m_resultSize = resultSize;
        m_prepStmt = prepStmt;            
        // The window size is fixed at 10 here; all window arithmetic uses m_rowList.length.
        m_rowList = new Row[10];
        if (m_resultSize > 0)
        {
            // The first rows are loaded only when the result is non-empty, matching
            // m_rowNoListFirst of 1.
            m_prepStmt.receiveRowsFromServer(m_rowList);
        }
    }
    
    public void triggerInitMetaData() throws SQLException
    {
        m_prepStmt.receiveAndInitResultMetaData(this);
    }
    
    // ================= ResultSetClient implementation ================================================

    public boolean absolute(int row) throws SQLException
    {
        if (m_resultSize <= 0) return false;
        // negative positions count back from the last row
        int rowNo = (row >= 0) ? row : m_resultSize + row + 1;
        if (rowNo < 1)
        {
            beforeFirst();
            return false;            
        }
        if (rowNo > m_resultSize)
        {
            afterLast();
            return false;            
        }
        m_currRowNo = rowNo;
        // The row is in the window when its offset is 0 to length-1. For example, with a window
        // start of 11, row 15 is index 4.
        if ((m_rowNoListFirst <= rowNo) && (rowNo - m_rowNoListFirst < m_rowList.length))
        {
            m_currListRow = rowNo - m_rowNoListFirst;
            super.setCurrentRow(m_rowList[m_currListRow]);
            return true;
        }
        
        // Otherwise the rows are refetched starting at rowNo, so the target row becomes slot 0.
        m_prepStmt.fetchAbsoluteResultRows(rowNo, m_rowList);
        m_currListRow = 0;
        m_rowNoListFirst = rowNo;
        super.setCurrentRow(m_rowList[m_currListRow]);
        return true;            
    }

    public void afterLast() throws SQLException
    {
        // Moving to the last row and stepping once more lets next set the after-last markers that
        // isAfterLast checks.
        if (isAfterLast() == false)
        {
            last();
            next();
        }
    }

    public void beforeFirst() throws SQLException
    {
        // Going through first() resets the window to start at row 1, refetching if needed, so that
        // isBeforeFirst holds afterwards.
        if (m_resultSize > 0) first();
        m_currListRow = -1;
        m_currRowNo = 0;
        super.resetCurrentRow();
    }

    public void close() throws SQLException
    {
        if (m_prepStmt != null) m_prepStmt.closeResultSet();
    }

    public boolean first() throws SQLException
    {
        if (m_resultSize < 1) return false;

        m_currRowNo = 1;
        if (m_rowNoListFirst == 1)
        {
            m_currListRow = 0;
            super.setCurrentRow(m_rowList[m_currListRow]);
            return true;
        }
        
        // The window is elsewhere, so rows are refetched and the window is then taken to start at
        // row 1.
        m_prepStmt.fetchResultRows(22, m_rowList);
        m_currListRow = 0;
        m_rowNoListFirst = 1;
        super.setCurrentRow(m_rowList[m_currListRow]);
        return true;
    }

    public int getRow()
    {
        return m_currRowNo;
    }

    public Statement getStatement()
    {
        return m_prepStmt;
    }

    public boolean isAfterLast() throws SQLException
    {
        // Requires the window to hold the final row with the index past it. With 25 rows and a
        // start of 21, the last row is index 4 and after-last is index 5.
        return (m_resultSize > 0) && (m_rowNoListFirst + m_rowList.length > m_resultSize) && 
               (m_currListRow > m_resultSize - m_rowNoListFirst);            
    }

    public boolean isBeforeFirst() throws SQLException
    {
        return (m_resultSize > 0) && (m_currListRow == -1) && (m_rowNoListFirst == 1);
    }

    public boolean isFirst() throws SQLException
    {
        return (m_resultSize > 0) && (m_currListRow == 0) && (m_rowNoListFirst == 1);
    }

    public boolean isLast() throws SQLException
    {
        return (m_resultSize > 0) && (m_rowNoListFirst + m_rowList.length > m_resultSize) && 
               (m_currListRow == m_resultSize - m_rowNoListFirst);
    }

    public boolean last() throws SQLException
    {
        if (m_resultSize < 1) return false;
        
        m_currRowNo = m_resultSize;
        // The window holds the final row when start + length > size. For example, 21 + 10 > 25
        // gives index 4.
        if (m_rowNoListFirst + m_rowList.length > m_resultSize)
        {
            m_currListRow = m_resultSize - m_rowNoListFirst;
            super.setCurrentRow(m_rowList[m_currListRow]);
            return true;
        }
        
        // After this refetch the window is treated as starting at the last row, so slot 0 holds
        // that row.
        m_prepStmt.fetchResultRows(23, m_rowList);
        m_currListRow = 0;
        m_rowNoListFirst = m_resultSize;
        super.setCurrentRow(m_rowList[m_currListRow]);
        return true;
    }

    public boolean next() throws SQLException
    {
        if (m_resultSize < 1) return false;

        ++m_currRowNo;
        // This branch runs when the window already holds the final row, so no further fetch is
        // needed.
        if (m_rowNoListFirst + m_rowList.length > m_resultSize)
        {
            ++m_currListRow;
            if (m_currListRow > m_resultSize - m_rowNoListFirst)
            {
                // Stepping past the end leaves the cursor one after the last row: row size+1 and
                // index size - start + 1, the state isAfterLast recognizes.
                m_currRowNo = m_resultSize + 1;
                m_currListRow = m_resultSize - m_rowNoListFirst + 1;
                super.resetCurrentRow();
                return false;
            }
            super.setCurrentRow(m_rowList[m_currListRow]);
            return true;
        }
        
        ++m_currListRow;
        // Outside the final window, the cursor advances within the window while slots remain.
        if (m_currListRow < m_rowList.length)
        {
            super.setCurrentRow(m_rowList[m_currListRow]);
            return true;
        }
        
        // When the window is used up, the next block is fetched and the start moves by the window
        // length, for example from 1 to 11.
        m_prepStmt.fetchResultRows(24, m_rowList);
        m_currListRow = 0;
        m_rowNoListFirst += m_rowList.length;
        super.setCurrentRow(m_rowList[m_currListRow]);

        return true;
    }

    public boolean previous() throws SQLException
    {
        // Delegates to absolute, so stepping back from row 1 reaches row 0, which gives
        // beforeFirst and false.
        return (m_currRowNo > 0) ? absolute(m_currRowNo - 1) : false;
    }

    public boolean relative(int row) throws SQLException
    {
        int rowNo = m_currRowNo + row;
        // Clamping at 0 keeps a large backward jump before the first row; absolute would otherwise
        // count a negative value from the end.
        if (rowNo < 0) rowNo = 0;
        return absolute(rowNo);
    }
}
