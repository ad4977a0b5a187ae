package com.sap.sdb.minDB.client;

import com.sap.sdb.minDB.common.PreparedStatementDummy;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class implements a prepared statement.
 *
 */
public class PreparedStmtClient
	extends PreparedStatementDummy
{
    /** number of addBatch calls */
    private int m_addBatchCalls = 0;
    /** maximum parameter number */
    private int m_maxParam = 0;
    /** current update count */
    private int m_currUpdCount = 0;
    /** reference for this prepared statement */
	private long m_prepStmtRef = 0;
	/** sql string */
	private String m_sql = null;
	/** parameter row */
	private Row m_paramRow = null;
	/** result set */
	private ResultSetClient m_currResult = null;
	/**
	 * connection to database
	 */
	private ConnectionClient m_connection = null;

	/**
	 * <code>addBatch</code> adds a set of parameters to this Prepared
	 * Statement object's batch of commands.
	 *
	 */
	public void addBatch()
		throws SQLException
	{
		// Each parameter set is sent at once and nothing is read back. The counter only tells
		// executeBatch and clearBatch whether anything was added.
		synchronized (m_connection) {
            m_addBatchCalls++;
			checkClosed();
			m_connection.getSendStream().sendExecute( 16,
													  m_prepStmtRef, m_sql, m_paramRow);
		}
	}

	/**
	 * <code>clearBatch</code> empties this Statement object's current list
	 * of SQL commands.
 	 */
	public void clearBatch()
		throws SQLException
	{
		synchronized (m_connection) {
            // With nothing added, no request is sent.
            if ( m_addBatchCalls <= 0 ) {
                return;
            }
			checkClosed();
			m_connection.getSendStream().sendLong( 17, m_prepStmtRef);
            m_addBatchCalls = 0;
		}
	}

    /**
     * <code>clearParameters</code> allows to reuse a prepared statement by clearing
     * all parameters.
     */
    public void clearParameters()
        throws SQLException
    {
        // Values are cleared, but the row is kept for reuse. A statement without parameters has no
        // row.
        if ( m_paramRow != null ) {
            m_paramRow.clear();
        }
    }
            
	/** <code>close</code> closes the prepared statement */
	public void close()
		throws SQLException
	{
		// A reference of 0 marks a closed statement, so only local state is cleared and the server
		// is not contacted.
		if ( m_prepStmtRef == 0 ) {
			clearReferences();
			return;
		}
		synchronized (m_connection) {
			// The statement is deregistered before the close request, so it leaves the
			// connection's list even if sending fails.
			m_connection.removePrepStmt( this );
			try {
				m_connection.getSendStream().sendLong( 12, m_prepStmtRef );
			} catch ( SQLException e ) {
				// sending connection failed, tolerate this
			}
			clearReferences();
		}
	}

	/**
	 * <code>execute</code> runs the PreparedStmt and returns true, if data is returned.
	 * In this case, the result set is accessible with the method
	 * <code>getResultSet</code>.
	 *
	 * @return True, if a result set is retrieved.
	 */
	public boolean execute()
		throws SQLException
	{
		synchronized ( m_connection ) {
			checkClosed();
			m_connection.getSendStream().sendExecute( 13,
													  m_prepStmtRef, m_sql, m_paramRow);
            try {
                // An update count of -1 means the statement produced a result set, which is what
                // execute() reports as true.
                m_currUpdCount = m_connection.getReceiveStream().receiveInteger();
            } catch ( SQLException e ) {
                // the server drops the connection after a shutdown command
                if ( e.getErrorCode() == -8000
                    && m_sql != null && m_sql.equalsIgnoreCase("SHUTDOWN") ) {
                    // Error -8000 on a SHUTDOWN statement counts as success. The socket is closed
                    // without sending anything, and false is returned.
                    m_connection.closeAfterShutdown();
                    return false;
                } else {
                    throw e;
                }
            }
            return (m_currUpdCount == -1);
		}
	}

	/**
	 * <code>executeBatch</code> runs a set of parameters of this Prepared 
	 * Statement object's batch of commands and returns the array of the objects.
	 *
	 * @return a list of counts of the rows affected.
	 */
	public int[] executeBatch()
		throws SQLException
	{
		synchronized (m_connection) {
            if ( m_addBatchCalls <= 0 ) {
                // Without any addBatch call, an empty array is returned without a server round
                // trip.
                return new int[0];
            }
			checkClosed();
			m_connection.getSendStream().sendLong( 18,
												   m_prepStmtRef);
            int[] result = m_connection.getReceiveStream().receiveBatchResult();
            // The counter is reset only after the results arrive, so a failed receive leaves the
            // batch counted.
            m_addBatchCalls = 0;
            return result;
		}
	}

	/**
	 * <code>executeQuery</code> runs the PreparedStmt and returns a result set.
	 *
	 * @return The result set.
	 */
	public ResultSet executeQuery()
		throws SQLException
	{
		synchronized ( m_connection ) {
			checkClosed();
			// The previous result set is detached before the new query, so it can no longer reach
			// this statement.
			if (m_currResult != null) {
				m_currResult.clearReferences();
				m_currResult = null;
			}
			m_connection.getSendStream().sendExecute( 14,
													  m_prepStmtRef, m_sql, m_paramRow);
			m_currResult = new ResultSetClient( this, m_connection.getReceiveStream().receiveInteger() );
		}
		// After a query, getUpdateCount() reports -1, matching the JDBC rule for a result set.
		m_currUpdCount = -1;
		return m_currResult;
	}

	/**
	 * <code>executeUpdate</code> runs the PreparedStmt and returns the number
	 * of changed records.
	 *
	 * @return the update count received from the server.
	 */
	public int executeUpdate()
		throws SQLException
	{
		synchronized ( m_connection ) {
			checkClosed();
			m_connection.getSendStream().sendExecute( 15,
													  m_prepStmtRef, m_sql, m_paramRow);
			m_currUpdCount = m_connection.getReceiveStream().receiveInteger();
        }
        return m_currUpdCount;
	}

	/** <code>getConnection</code> returns the Connection to the database. */
	public Connection getConnection()
		throws SQLException
	{
		checkClosed();
		return m_connection;
	}

	/**
	 * <code>getResultSet</code> returns the current result set as a ResultSet.
	 *
	 * @return the current result set
	 */
	public ResultSet getResultSet()
		throws SQLException
	{
		synchronized ( m_connection ) {
			checkClosed();
			if (m_currResult != null) {
				m_currResult.clearReferences();
				m_currResult = null;
			}
			m_connection.getSendStream().sendLong( 20,
												   m_prepStmtRef);
			m_currResult = new ResultSetClient( this, m_connection.getReceiveStream().receiveInteger() );
			return m_currResult;
		}
	}

	/**
	 * <code>getUpdateCount</code> returns the current result as an update count;
	 * if the result is a ResultSet -1 is returned
	 *
	 * @return the current result as an update count; -1 if it is a 
	 * ResultSet
	 */
	public int getUpdateCount() 
	{
		return m_currUpdCount;
	}

    /** sets the binary parameter */
    public void setBytes(int parameterIndex, byte[]x )
    	throws SQLException
    {
		checkParamRow( parameterIndex );
		m_paramRow.setBinaryCol( parameterIndex, x);
    }

    /** sets the double parameter */
    public void setDouble ( int parameterIndex, double x )
    	throws SQLException
    {
        checkParamRow( parameterIndex );
		m_paramRow.setDoubleCol( parameterIndex, x );
    }

    /** sets the long parameter */
    public void setLong ( int parameterIndex, long x )
    	throws SQLException
    {
        checkParamRow( parameterIndex );
		m_paramRow.setNumericCol( parameterIndex, x );
    }

	/** sets the maximum number of rows. */
	public void setMaxRows ( int max )
		throws SQLException
	{
		synchronized (m_connection) {
			m_connection.getSendStream().sendStmtRefWithInteger( 19,
																 m_prepStmtRef, max);
		}
	}

	/** sets the null value for parameter */
	public void setNull( int parameterIndex, int sqlType ) 
		throws SQLException {
		checkParamRow( parameterIndex );
		// sqlType is not used; the parameter is only marked null.
		m_paramRow.setNull( parameterIndex );
	}
	
	/** sets the object parameter */
	public void setObject( int parameterIndex, Object x )
		throws SQLException {
		checkParamRow( parameterIndex );
		// null becomes SQL NULL. Other values must be Serializable to be stored.
		if ( x == null ) {
			m_paramRow.setNull( parameterIndex );
		} else if ( x instanceof Serializable ) {
			m_paramRow.setObjectCol( parameterIndex, x );
		} else {
			throw ErrorMsg.conversionError("Object not serializable");
		}
	}

	/** sets the string parameter */
	public void setString( int parameterIndex, String x )
		throws SQLException
	{
		checkParamRow( parameterIndex );
		if ( x == null ) {
			m_paramRow.setNull( parameterIndex );
		} else {
			m_paramRow.setCharCol( parameterIndex, x);
		}
	}

	/**
	 * constructs the client PreparedStatement instance for the given
	 * SQL statement.
	 */
	public PreparedStmtClient( ConnectionClient connection,
							   String sqlStmt )
		throws SQLException
	{
		m_connection = connection;
		m_sql = sqlStmt;
		synchronized ( m_connection ) {
			// The statement is prepared on the server at once. The reply gives its reference and
			// its number of parameters.
			m_connection.getSendStream().sendPrepareStmt( m_sql );
			m_prepStmtRef = m_connection.getReceiveStream().receivePreparedStmt();
			m_maxParam = m_connection.getReceiveStream().getPrepStmtParamCnt();
			// A row exists only when there are parameters. With 0 parameters, every setter fails
			// in checkParamRow.
			if ( m_maxParam > 0) {
				m_paramRow = new Row( m_maxParam, m_maxParam);
			}
		}
	}

	/**
	 * constructs a PreparedStatement instance from a ResultSet instance.
	 */
	PreparedStmtClient( ConnectionClient connection, long ref, ResultSetClient rs )
	{
		// Wraps an existing server reference without a prepare request. m_maxParam stays 0, so no
		// parameters can be set.
		m_connection = connection;
		m_prepStmtRef = ref;
		m_currResult = rs;
	}

	/**
	 * <code>checkClosed</code> checks if the statement is open and raises 
	 * an exception otherwise.
	 *
	 * @exception SQLException if the statement has been closed
	 */
	private void checkClosed()
		throws SQLException
	{
		if ( m_prepStmtRef == 0 ) {
			throw ErrorMsg.invalidStmt("Prepared statement is closed");
		}
	}

	/**
	 * <code>checkParamRow</code> checks whether the given parameter is allowed
	 * for this prepared stmt and throws an SQLException otherwise.
	 */
	private void checkParamRow( int parameterIndex ) 
		throws SQLException
	{
		// Parameter indices are 1-based and run up to the count the server reported.
		if ( parameterIndex < 1 || parameterIndex > m_maxParam ) {
			throw ErrorMsg.unknownColumn( "Invalid parameter: " + parameterIndex);
		}
	}

    /** <code>clearReferences</code> clears all references to other classes */
	public void clearReferences()
		throws SQLException
	{
		// Already cleared, so repeated calls do nothing.
		if ( m_prepStmtRef == 0 ) {
			return;
		}
		if ( m_currResult != null ) {
			m_currResult.clearReferences();
			m_currResult = null;
		}
        // Setting the reference to 0 is what makes checkClosed() reject later calls.
        m_prepStmtRef = 0;
		m_maxParam = 0;
		m_paramRow = null;
	}

	/**
	 * <code>closeResultSet</code> closes the current open result set if 
	 * one exists 
	 */
	public void closeResultSet()
		throws SQLException
	{
		synchronized ( m_connection ) {
			checkClosed();
			// A close request is sent only when a result set is open.
			if (m_currResult != null) {
				m_currResult.clearReferences();
				m_currResult = null;
				m_connection.getSendStream().sendLong( 21,
					m_prepStmtRef );
			}
		}
	}

	/**
	 * Retrieve rows from result set starting at the given row position.
	 */
	void fetchAbsoluteResultRows( int rowpos, Row[] rowList)
		throws SQLException
	{
		synchronized ( m_connection ) {
			checkClosed();
			m_connection.getSendStream().sendStmtRefWithInteger( 26,
																 m_prepStmtRef, rowpos);
			receiveRowsFromServer( rowList);
		}
	}
	/**
	 * Retrieve rows from result set. The fetch switch is the command sent to the server.
	 */
	void fetchResultRows( int fetchSwitch, Row[] rowList)
		throws SQLException
	{
		synchronized ( m_connection ) {
			checkClosed();
			m_connection.getSendStream().sendLong( fetchSwitch, m_prepStmtRef);
			receiveRowsFromServer( rowList);
		}
	}
	/**
	 * Receive and initialize result meta data for result set.
	 */
	void receiveAndInitResultMetaData(ResultSetClient result)
		throws SQLException
	{
		synchronized ( m_connection ) {
			checkClosed();
			m_connection.getSendStream().sendLong( 25,
												   m_prepStmtRef);
			m_connection.getReceiveStream().receiveResultMetaData( result);
		}
	}
	/**
	 * Receive actually prepared row list.
	 */
	void receiveRowsFromServer( Row[] rowList)
		throws SQLException
	{
		// There is no lock here. Callers invoke this while holding the connection lock, right
		// after their fetch request.
		m_connection.getReceiveStream().receiveRowList( rowList);
	}
} // PreparedStmtClient
