package com.sap.sdb.websql.state;

import com.sap.sdb.websql.WebSqlConstants;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Holds the result of an SQL statement together with the paging
 * and zoom state used to display it.
 */
public class ResultState implements WebSqlConstants {

    /**
     * Codes accepted by setResultNavigationAction; any other value leaves the position unchanged
     * but still recalculates the button states.
     */
    public static final int NAVIGATION_ACTION_FIRST = 0;
    public static final int NAVIGATION_ACTION_NEXT = 1;
    public static final int NAVIGATION_ACTION_PREVIOUS = 2;
    public static final int NAVIGATION_ACTION_LAST = 3;

    private final int m_queryResultType;
    private final ResultSet m_resultSet;
    private final Integer m_updateCount;
    private final SQLException m_sqlError;

    private int m_resultRowsPerPageNum;
    private int m_currentResultSetPos;
    private boolean m_resultNavButtonFirstEnabled;
    private boolean m_resultNavButtonNextEnabled;
    private boolean m_resultNavButtonPreviousEnabled;
    private boolean m_resultNavButtonLastEnabled;

    /**
     * row index for column description and value zoom
     */
    private int m_zoomRowIndex;
    /**
     * column index for column description and value zoom
     */
    private int m_zoomColIndex;
    /**
     * offset for column description and value zoom
     */
    private int m_zoomOffset;
    /**
     * representation for column description and value zoom
     */
    private int m_zoomRepresentation;
    /**
     * truncation for column description and value zoom
     */
    private int m_zoomTruncation;


    /**
     * Kind of the wrapped query result, fixed in the constructor; exactly one of the three result
     * fields is non-null, or none for RESULT_TYPE_UNKNOWN.
     */
    private static final int RESULT_TYPE_UNKNOWN     = -1;
    private static final int RESULT_TYPE_RESULTSET   =  0;
    private static final int RESULT_TYPE_UPDATECOUNT =  1;
    private static final int RESULT_TYPE_SQLERROR    =  2;

    /**
     * Creates a new instance of the resultState.
     */
    public ResultState(Object queryResult) throws Exception {
        if (queryResult instanceof ResultSet) {
            m_queryResultType = RESULT_TYPE_RESULTSET;
            m_resultSet       = (ResultSet)   queryResult;
            m_updateCount     = null;
            m_sqlError        = null;
        }
        else if (queryResult instanceof Integer) {
            m_queryResultType = RESULT_TYPE_UPDATECOUNT;
            m_updateCount     = (Integer)     queryResult;
            m_resultSet       = null;
            m_sqlError        = null;
        }
        else if (queryResult instanceof SQLException) {
            m_queryResultType = RESULT_TYPE_SQLERROR;
            m_sqlError        = (SQLException)queryResult;
            m_resultSet       = null;
            m_updateCount     = null;
        }
        else {
            // unknown result type
            m_queryResultType = RESULT_TYPE_UNKNOWN;
            m_resultSet       = null;
            m_updateCount     = null;
            m_sqlError        = null;
        }

        // Positions are 1-based JDBC row numbers, and the first page starts at row 1; a page size
        // of 0 means show all rows.
        m_resultRowsPerPageNum = 30;
        m_currentResultSetPos = 1;
        m_resultNavButtonFirstEnabled= false;
        m_resultNavButtonNextEnabled = false;
        m_resultNavButtonPreviousEnabled = false;
        m_resultNavButtonLastEnabled = false;
        // Must run after the result fields are assigned, because for a result set it probes the
        // cursor with absolute().
        enableResultNavButtons();

        m_zoomRowIndex = 0;
        m_zoomColIndex = 0;
        m_zoomOffset = 0;
        // Same defaults as resetZoomWindow uses for binary columns; keep both in sync.
        m_zoomRepresentation = 2;
        m_zoomTruncation = 8192;

    }

    /**
     * Called when the rowsperpage select box is changed (paging mode).
     *
     * <p>If it recieves the value 0 (show all mode), the stateobject
     *    defines to put out all rows.
     */
    public void setResultRowsPerPage(int resultRowsPerPage) throws Exception{

        // Changing the page size restarts at row 1, so the position is always the start of a page.
        m_resultRowsPerPageNum = resultRowsPerPage;
        m_currentResultSetPos  = 1;

        // recalculate button states
        enableResultNavButtons();
    }

    /**
     * Called when the user initiates a navigation action in the resultset
     * (paging mode).
     */
    public void setResultNavigationAction(int navigationAction) throws Exception{

        // Navigation is ignored in show-all mode and for results that are not result sets.
        if ((m_resultRowsPerPageNum != 0) && (m_queryResultType == RESULT_TYPE_RESULTSET)) {
            switch (navigationAction) {
            case NAVIGATION_ACTION_FIRST:
                m_currentResultSetPos = 1;
                break;

            case NAVIGATION_ACTION_NEXT:
                // absolute() returns true only if the target row exists, so Next advances only
                // when the next page has at least one row. It also moves the cursor, and JDBC
                // rejects it on forward-only result sets.
                if (m_resultSet.absolute(m_currentResultSetPos + m_resultRowsPerPageNum)) {
                    m_currentResultSetPos += m_resultRowsPerPageNum;
                }
                break;

            case NAVIGATION_ACTION_PREVIOUS:
                // Never goes below row 1, e.g. position 31 with 30 rows per page goes to 1, and
                // position 1 stays at 1.
                if (m_currentResultSetPos - m_resultRowsPerPageNum > 0) {
                    m_currentResultSetPos -= m_resultRowsPerPageNum;
                }
                break;

            case NAVIGATION_ACTION_LAST:
                // determine number of rows in resultSet
                boolean lst=m_resultSet.last();
                // last() returns false for an empty result set, in which case the row count is
                // taken as 0.
                int rownumb=lst?m_resultSet.getRow():0;
                // determine start position of last page
                int mod = (rownumb > 0 && (rownumb % m_resultRowsPerPageNum) == 0)?m_resultRowsPerPageNum:(rownumb % m_resultRowsPerPageNum);
                m_currentResultSetPos = rownumb - mod + 1;
                break;
            }
        }

        // recalculate button states
        enableResultNavButtons();
    }

    /**
     * Called when a  column description (extended view) is zoomed.
     *
     */
    public void setZoomRowIndex(int rowIdx)
    {
        // Values of 0 or below are ignored and keep the previous index; JDBC indexes start at 1.
        if (rowIdx>0) {
            this.m_zoomRowIndex = rowIdx;
        }
    }

    /**
     * Called when a column description (extended view) is zoomed.
     *
     * <p>Resets representation to ASCII if new column is not a binary column.
     */
    public void setZoomColIndex(int colIdx) throws Exception
    {
        if (colIdx>0) {
            this.m_zoomColIndex = colIdx;
            // The index is stored first because getIfZoomIsBinary reads it; a binary column keeps
            // its current representation.
            if (!getIfZoomIsBinary()) {
                m_zoomRepresentation = 0;
            }
        }
    }
    /**
     * Called when the user initiates a slide in the column value zoom window.
     *
     * @param offset current startposition in column; indizes of characters in the column start at 0
     */
    public void setZoomOffset(int offset)
    {
        // Negative offsets are ignored; 0 is valid.
        if (offset>=0) {
            m_zoomOffset = offset;
        }
    }
    /**
     * Called, when the user selects an other representation for binary data.
     *
     * @param repr constant representing the new value consisting ASCII or hex or ascii+hex ...
     */
    public void setZoomRepresentation(int repr)
    {
        if (repr>=0) {
            m_zoomRepresentation = repr;
        }
    }
    /**
     * Called, when the user selects an other truncation value.
     *
     * @param trunc length to which string should be truncated
     */
    public void setZoomTruncation(int trunc)
    {
        if (trunc>=0) {
            m_zoomTruncation = trunc;
        }
    }

    /**
     * Called when the user clicks to close the column value zoom window.
     *
     * <p>Resets zoom offset to 0, truncation to a default value
     *    and representation depending on whether the column is a binary column.
     */
    public void resetZoomWindow() throws Exception
    {
        m_zoomOffset = 0;
        if (!getIfZoomIsBinary()) {
            m_zoomRepresentation = 0;
        }
        else {
            m_zoomRepresentation = 2;
        }
        m_zoomTruncation = 8192;
    }

    public boolean getIsResultSet() {
        return m_queryResultType == RESULT_TYPE_RESULTSET;
    }

    public boolean getIsUpdateCount() {
        return m_queryResultType == RESULT_TYPE_UPDATECOUNT;
    }

    public boolean getIsSqlError() {
        return m_queryResultType == RESULT_TYPE_SQLERROR;
    }

    public ResultSet getCurrentResultSet() {
        return m_resultSet;
    }

    public Integer getCurrentUpdateCount() {
        return m_updateCount;
    }

    public Exception getCurrentSqlError() {
        return m_sqlError;
    }

    public int getResultRowsPerPageNum() {
        return m_resultRowsPerPageNum;
    }

    public int getCurrentResultSetPos() {
        return m_currentResultSetPos;
    }

    public boolean getResultNavButtonFirstEnabled() {
        return m_resultNavButtonFirstEnabled;
    }

    public boolean getResultNavButtonNextEnabled() {
        return m_resultNavButtonNextEnabled;
    }

    public boolean getResultNavButtonPreviousEnabled() {
        return m_resultNavButtonPreviousEnabled;
    }

    public boolean getResultNavButtonLastEnabled() {
        return m_resultNavButtonLastEnabled;
    }
    public int getZoomColIndex() {
        return m_zoomColIndex;
    }

    public int getZoomRowIndex() {
        return m_zoomRowIndex;
    }

    public int getZoomOffset() {
        return m_zoomOffset;
    }

    public int getZoomRepresentation() {
        return m_zoomRepresentation;
    }

    public int getZoomTruncation() {
        return m_zoomTruncation;
    }


    /**
     * Determines whether column selected for zoom in column description table
     * is binary data column.
     *
     * @return true if column is of binary type (BINARY, VARBINARY, LONGVARBINARY, BLOB)
     *         or the result is no result set, false otherwise
     */
    public boolean getIfZoomIsBinary() throws Exception {
        // Results that are not result sets are treated as binary.
        boolean retval = true;
        if (m_queryResultType == RESULT_TYPE_RESULTSET) {
            ResultSetMetaData mdata = m_resultSet.getMetaData();
            int colType = mdata.getColumnType(m_zoomColIndex);
            switch (colType) {
                // Type codes as defined in java.sql.Types.
                case (2004):    // BLOB
                case (-3):      // VARBINARY
                case (-4):      // LONGVARBINARY
                case (-2):      // BINARY
                    retval=true;
                    break;
                default:
                    retval = false;
            }
        }
        return retval;
    }

    public void closeResult() throws Exception
    {
        if (m_queryResultType == RESULT_TYPE_RESULTSET) {
            // Only a result set holds a resource to close here.
            m_resultSet.close();
        }
    }

    private void enableResultNavButtons() throws Exception {
        switch (m_queryResultType) {
        case RESULT_TYPE_RESULTSET:
            if (m_resultRowsPerPageNum == 0) {
                // disable button navigation for "show all" mode
                m_resultNavButtonFirstEnabled = false;
                m_resultNavButtonNextEnabled = false;
                m_resultNavButtonLastEnabled = false;
                m_resultNavButtonPreviousEnabled = false;
            }
            else {
                // Everything is cleared first so no flag from an earlier page stays set; each pair
                // is then enabled together.
                m_resultNavButtonFirstEnabled = false;
                m_resultNavButtonNextEnabled = false;
                m_resultNavButtonLastEnabled = false;
                m_resultNavButtonPreviousEnabled = false;
                // enable buttons whenever more rows are available
                if (m_resultSet.absolute(m_currentResultSetPos + m_resultRowsPerPageNum)) {
                    m_resultNavButtonNextEnabled = true;
                    m_resultNavButtonLastEnabled = true;
                }
                // True on every page but the first, e.g. position 31 with 30 rows per page.
                if (m_currentResultSetPos - m_resultRowsPerPageNum > 0) {
                    m_resultNavButtonPreviousEnabled = true;
                    m_resultNavButtonFirstEnabled = true;
                }
            }
            break;
        case RESULT_TYPE_UPDATECOUNT:
            m_resultNavButtonFirstEnabled = false;
            m_resultNavButtonNextEnabled = false;
            m_resultNavButtonLastEnabled = false;
            m_resultNavButtonPreviousEnabled = false;
            break;
        case RESULT_TYPE_SQLERROR:
            m_resultNavButtonFirstEnabled = false;
            m_resultNavButtonNextEnabled = false;
            m_resultNavButtonLastEnabled = false;
            m_resultNavButtonPreviousEnabled = false;
            break;
        default:
            m_resultNavButtonFirstEnabled = false;
            m_resultNavButtonNextEnabled = false;
            m_resultNavButtonLastEnabled = false;
            m_resultNavButtonPreviousEnabled = false;
            break;
        }
    }
}
