/*
 * Runs plain SQL text by preparing it on the owning connection and delegating to that prepared
 * statement, the only per-execution state. Each execute method first closes the previously held
 * one, so result sets and update counts come from the latest call.
 */
package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StatementImpl extends StatementDummy {
  
  public void close() throws SQLException {
    if (m_prepStmt != null) {
      m_prepStmt.close();
    }
  }

  public boolean execute(String sql) throws SQLException {
    if (m_prepStmt != null) {
      m_prepStmt.close();
    }
    m_prepStmt = m_connection.prepareStatement(sql);
    return m_prepStmt.execute();
  }

  public ResultSet executeQuery(String sql) throws SQLException {
    if (m_prepStmt != null) {
      m_prepStmt.close();
    }
    m_prepStmt = m_connection.prepareStatement(sql);
    // A limit of zero or less is not forwarded, and only executeQuery applies the limit at all.
    if (m_maxRows > 0) {
      m_prepStmt.setMaxRows(m_maxRows);
    }
    return m_prepStmt.executeQuery();
  }

  public int executeUpdate(String sql) throws SQLException {
    if (m_prepStmt != null) {
      m_prepStmt.close();
    }
    m_prepStmt = m_connection.prepareStatement(sql);
    return m_prepStmt.executeUpdate();
  }

  public Connection getConnection() throws SQLException {
    return m_connection; 
  }

  public ResultSet getResultSet() throws SQLException {
    if (m_prepStmt == null) {
      // Before any execute call there is nothing to ask, so this raises an error instead of
      // returning null.
      throw ErrorMsg.newSQLException("Undefined result set", -4001);
    }
    return m_prepStmt.getResultSet();
  }

  public int getUpdateCount() throws SQLException {
    // Reports 0 rather than an error when nothing has run yet.
    return (m_prepStmt == null) ? 0 : m_prepStmt.getUpdateCount();
    
  }

  public void setMaxRows(int maxRows) {
    m_maxRows = maxRows;
  }

  //
  // Own attributes
  //

  private int m_maxRows = 0;

  //
  // Constructors
  //

  public StatementImpl(AnyConnectionImpl connection) {
    m_maxRows = 0;
    m_connection = connection;
    m_prepStmt = null;
  }

  //
  // Own attributes
  //

  private AnyConnectionImpl m_connection;

  private PreparedStatement m_prepStmt;

}
