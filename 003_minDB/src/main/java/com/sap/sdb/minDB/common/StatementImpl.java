/*
 * Runs SQL through a JDBC Statement by building a fresh prepared statement from the connection on
 * every execute call and delegating to it. Fetch size, max rows, result type and concurrency are
 * kept locally and copied onto each new prepared statement. Once one exists, the getters report
 * its values, so a setFetchSize or setMaxRows made after an execute only shows up after the next
 * execute. Each execute closes the previous prepared statement, so only the latest result set
 * stays reachable.
 */
package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StatementImpl extends StatementDummy
{
    /** number of rows to fetch */
    private int m_fetchSize = Integer.MAX_VALUE;
    /** max number of rows to return */
    private int m_maxRows = Integer.MAX_VALUE;
    /** 1007 = ResultSet.CONCUR_READ_ONLY; 1008 = ResultSet.CONCUR_UPDATABLE */
    private int m_resultConcurrency = 1007;
    /**
     * 1003 = ResultSet.TYPE_FORWARD_ONLY; 1004 = ResultSet.TYPE_SCROLL_INSENSITIVE;
     * 1005 = ResultSet.TYPE_SCROLL_SENSITIVE
     */
    private int m_resultType = 1004;
    /** the prepared statement which actually executes the query */
    private PreparedStatementDummy m_prepStmt = null;
    /** the connection */
    private AnyConnectionImpl m_connection;
    
    public void close() throws SQLException
    {
        if( m_prepStmt != null )
        {
            m_prepStmt.close();
        }
    }

    public boolean execute( String sql ) throws SQLException        
    {
        createPreparedStmt( sql );

        return m_prepStmt.execute();
    }

    public ResultSet executeQuery( String sql ) throws SQLException
    {
        createPreparedStmt( sql );

        return m_prepStmt.executeQuery();
    }

    public int executeUpdate( String sql ) throws SQLException
    {
        createPreparedStmt( sql );

        return m_prepStmt.executeUpdate();
    }

    public Connection getConnection() throws SQLException
    {
        return m_connection;
    }

    public int getFetchSize() throws SQLException
    {
        // Before any execute this returns the local value, Integer.MAX_VALUE unless set;
        // afterwards it reads the current prepared statement.
        return ( m_prepStmt == null ) ? m_fetchSize : m_prepStmt.getFetchSize();
    }

    public int getMaxRows() throws SQLException
    {
        return ( m_prepStmt == null ) ? m_maxRows : m_prepStmt.getMaxRows();
    }

    public ResultSet getResultSet() throws SQLException
    {
        // No prepared statement exists before the first execute, so there is no result set to hand
        // back and an error is raised instead.
        if( m_prepStmt == null )
        {
            throw ErrorMsg.newSQLException( "Undefined result set", ErrorMsg.RC_UNKNOWN_OBJECT );
        }
        return m_prepStmt.getResultSet();
    }

    public int getResultSetConcurrency() throws SQLException
    {
        return ( m_prepStmt == null ) ? m_resultConcurrency
                : m_prepStmt.getResultSetConcurrency();
    }
	
	
    public int getResultSetType() throws SQLException
    {
        return ( m_prepStmt == null ) ? m_resultType : m_prepStmt.getResultSetType();
    }

    public int getUpdateCount() throws SQLException
    {
        // Reports 0 before any execute rather than raising an error.
        return ( m_prepStmt == null ) ? 0 : m_prepStmt.getUpdateCount();
    }

    public void setFetchSize( int m_fetchSize ) throws SQLException
    {
        this.m_fetchSize = m_fetchSize;
    }

    public void setMaxRows( int m_maxRows )
    {
        this.m_maxRows = m_maxRows;
    }
    
    
    public StatementImpl( AnyConnectionImpl connection )
    {
        m_connection = connection;
    }

    /**
     * The type and concurrency given here are used by every later execute; they decide which
     * prepareStatement overload createPreparedStmt calls.
     */
    public StatementImpl( AnyConnectionImpl connection, int resultSetType,
            int resultSetConcurrency )
    {
        m_connection = connection;
        m_resultType = resultSetType;
        m_resultConcurrency = resultSetConcurrency;
    }
	
    private void createPreparedStmt( String sql ) throws SQLException
    {
        // Closing the old prepared statement first means a result set from an earlier execute must
        // not be used after the next execute.
        if( m_prepStmt != null )
        {
            m_prepStmt.close();
        }
        // Only the default pair, scroll-insensitive and read-only, uses the one-argument
        // prepareStatement; any other pair is passed on explicitly.
        if( ( m_resultType == ResultSet.TYPE_SCROLL_INSENSITIVE )
                && ( ResultSet.CONCUR_READ_ONLY == m_resultConcurrency ) )
        {
            // The connection must return a PreparedStatementDummy here, or the cast fails with a
            // ClassCastException.
            m_prepStmt = ( PreparedStatementDummy )m_connection.prepareStatement( sql );
        }
        else
        {
            m_prepStmt = ( PreparedStatementDummy )m_connection.prepareStatement( sql,
                    m_resultType, m_resultConcurrency );
        }
        
        // Integer.MAX_VALUE marks "not set", so only explicitly chosen limits are forwarded;
        // explicitly setting Integer.MAX_VALUE is treated the same as never setting it.
        if( m_fetchSize != Integer.MAX_VALUE )
        {
            m_prepStmt.setFetchSize( m_fetchSize );
        }
        if( m_maxRows != Integer.MAX_VALUE )
        {
            m_prepStmt.setMaxRows( m_maxRows );
        }
        
        m_prepStmt.setSourceStatement( this );
    }
}
