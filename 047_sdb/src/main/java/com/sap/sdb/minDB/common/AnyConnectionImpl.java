package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

/**
 * General driver connection implementation. Maintains the set of pending
 * prepared statements, whose references are cleared on close.
 */
public abstract class AnyConnectionImpl extends ConnectionDummy {
  
  /** related driver implementation, is null after close */
  private AnyDriverImpl m_driver;
  /** JDBC URL */
  private String m_url;
  /** user name */
  private String m_username;

  /**
   * Maintain a map as set of all pending prepared statements. Values are
   * unused (always null).
   */
  private HashMap m_prepStmtMap;

  /**
   * Clear the references of all prepared statements and all internal
   * references.
   * 
   * @throws SQLException
   *           if called statement methods throw an exception.
   * @see com.sap.sdb.minDB.common.ConnectionDummy#close()
   */
  public void close() throws SQLException {
    // A null map marks a closed connection, so a second close only clears the driver again.
    if (m_prepStmtMap != null) {
      Iterator it = getPrepStmtIterator();
      while (it.hasNext()) {
        // Every registered statement must be a PreparedStatementDummy. Otherwise this cast throws
        // ClassCastException and close stops before clearing the driver.
        PreparedStatementDummy toBeClosed = (PreparedStatementDummy) it.next();
        toBeClosed.clearReferences();
      }
      m_prepStmtMap = null;
    }
    m_driver = null;
  }

  /**
   * Create a new statement.
   * 
   * @return new {@link StatementImpl} statement.
   */
  public Statement createStatement() throws SQLException {
    return new StatementImpl(this);
  }

  /**
   * @return false
   * @see java.sql.Connection#isReadOnly()
   */
  public boolean isReadOnly() throws SQLException {
    return false;
  }

  /**
   * Prepare a new sql statement through the driver.
   * 
   * @param sql
   *          SQL query to be prepared.
   * @return new prepared statement, added to {@link #m_prepStmtMap}.
   * @throws SQLException
   *           if an error occurs.
   */
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    if (sql == null) {
      throw ErrorMsg.invalidStmt("Undefined statement");
    }
    // Needs an open connection, because after close both m_driver and m_prepStmtMap are null.
    PreparedStatement prepStmt = m_driver.newPreparedStatement(this, sql);
    // Keys follow the statement's equals and hashCode, so adding the same statement twice keeps
    // one entry.
    m_prepStmtMap.put(prepStmt, null);
    return prepStmt;
  }

  /**
   * Create a new connection for the driver which may be used for usual SQL
   * statements and transaction management.
   * 
   * @param driver
   *          related driver implementation.
   * @param url JDBC URL
   * @param username
   *          user name for database log in.
   */
  protected AnyConnectionImpl(AnyDriverImpl driver, String url, String username) {
    m_driver = driver;
    m_url = url;
    m_username = username;
    // Created here so that statements can be registered from construction until close.
    m_prepStmtMap = new HashMap();
  }

  /**
   * Add a prepared statement to the set of pending statements.
   * 
   * @param prepStmt
   *          statement to be added to the set.
   */
  public void addPrepStmt(PreparedStatement prepStmt) {
    m_prepStmtMap.put(prepStmt, null);
  }

  /**
   * @return related driver, null after close.
   */
  public AnyDriverImpl getDriver() {
    return m_driver;
  }

  /**
   * Used by {@link #close()}.
   * 
   * @return the internal map iterator.
   */
  protected Iterator getPrepStmtIterator() {
    return m_prepStmtMap.keySet().iterator();
  }

  /**
   * @return user name
   */
  public String getUsername() {
    return m_username;
  }

  /**
   * @return JDBC URL.
   */
  String getURL() {
    return m_url;
  }

  /**
   * Remove a prepared statement from the set of pending statements.
   * 
   * @param prepStmt
   *          statement to be removed from the set.
   */
  public void removePrepStmt(PreparedStatement prepStmt) {
    // Removing a statement that is not registered leaves the map unchanged.
    m_prepStmtMap.remove(prepStmt);
  }

  /**
   * @return false
   */
  public boolean supportsBatchUpdates() {
    return false;
  }

}
