/*
 * A JDBC prepared statement for an embedded database that hands execution to a PrepStmtHandler
 * built from the SQL text, while keeping parameter values in one Row sized to the handler's
 * parameter count. Setters check the 1-based index and write into that Row. The execute methods
 * pass the Row to the handler, and addBatch queues a new Row built from it. Most operations first
 * check that the handler is still set, since close and clearReferences null it. Failures go
 * through handleAndThrowException, which always ends in a SQLException and may log through the
 * connection.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.InputBinaryStream;
import com.sap.sdb.minDB.common.PreparedStatementDummy;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.dataAccess.ResultSetImpl;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCatalog;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PrepStmtEmbeddedMinDB extends PreparedStatementDummy {
  /**
   * Number of parameter markers; while it is 0, checkParamRow rejects every index and no parameter
   * Row exists.
   */
  private int m_maxParam = 0;
  /**
   * Integer.MAX_VALUE means no limit until setFetchSize or setMaxRows is called.
   */
  private int m_fetchSize = Integer.MAX_VALUE;
  private int m_maxRows = Integer.MAX_VALUE;
  private int m_resultConcurrency;
  private int m_resultType;
  /**
   * Shared parameter values. Stays null for statements without markers and after close.
   */
  private Row m_paramRow  = null;

  private ConnectionHandle m_connection;
  private PrepStmtHandler m_prepStmt;
  /**
   * Defaults to this statement; setSourceStatement can replace it with another Statement.
   */
  private Statement m_sourceStmt = this;

  public void addBatch() throws SQLException {
    checkClosed();
    // Queues a new Row made from the current parameters rather than the shared Row itself.
    m_prepStmt.addBatch(new Row(m_paramRow));
  }

  public void clearBatch() throws SQLException {
    checkClosed();
    m_prepStmt.clearBatch();
  }

  public void clearParameters() {
    // Has no closed check; on a statement without parameters or a closed one the Row is null and
    // nothing happens.
    if (m_paramRow != null) {
      m_paramRow.clear();
    }
  }

  public void close() throws SQLException {
    // Deregisters first, because clearReferences nulls m_connection afterwards.
    if (m_connection != null)
      m_connection.removePrepStmt(this);
    clearReferences();
  }

  public boolean execute() throws SQLException {
    checkClosed();
    try {
      return m_prepStmt.execute(m_paramRow);
    } catch (Exception e) {
      // handleAndThrowException throws on every path, so the return below only satisfies the
      // compiler.
      handleAndThrowException(e);
    }
    return false;
  }

  public int[] executeBatch() throws SQLException {
    checkClosed();
    try {
      return m_prepStmt.executeBatch();
    } catch (Exception e) {
      handleAndThrowException(e);
    }
    return null;
  }

  public ResultSet executeQuery() throws SQLException {
    checkClosed();
    try {
      ResultSetImpl rs = m_prepStmt.executeQuery(m_paramRow);
      // Binds the result set to this statement with the current fetch size.
      rs.setStatement(this, m_fetchSize);
      return rs;
     } catch (Exception e) {
      handleAndThrowException(e);
    }
    return null;
  }

  public int executeUpdate() throws SQLException {
    checkClosed();
    try {
      return m_prepStmt.executeUpdate(m_paramRow);
    } catch (Exception e) {
      handleAndThrowException(e);
    }
    return 0;
  }

  public Connection getConnection() throws SQLException {
    checkClosed();
    return m_prepStmt.getConnection();
  }


  public ResultSet getResultSet() throws SQLException {
    checkClosed();
    try {
      // A null result is returned as is; only a non-null set is bound to this statement.
      ResultSetImpl rs = m_prepStmt.getCurrentResultSet();
      if (rs != null) {
        rs.setStatement(this, m_fetchSize);
      }
      return rs;
    } catch (Exception e) {
      handleAndThrowException(e);
    }
    return null;
  }

  public int getUpdateCount() throws SQLException {
    checkClosed();
    return m_prepStmt.getCurrentUpdateCount();
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    checkParamRow(parameterIndex);
    m_paramRow.setDecimalCol(parameterIndex, x);
  }

  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
    checkParamRow(parameterIndex);
    // A null stream is stored as SQL NULL; otherwise the stream is wrapped together with its
    // declared length.
    if (x == null) {
      m_paramRow.setNull(parameterIndex);
    } else {
      InputBinaryStream stream = new InputBinaryStream(x, length);
      m_paramRow.setBinaryStreamCol(parameterIndex, stream);
    }
  }

  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    checkParamRow(parameterIndex);
    m_paramRow.setBinaryCol(parameterIndex, x);
  }

  public void setDouble(int parameterIndex, double x) throws SQLException {
    checkParamRow(parameterIndex);
    m_paramRow.setDoubleCol(parameterIndex, x);
  }

  public void setFetchSize(int rows) {
    // Only stored here; it takes effect when executeQuery or getResultSet binds a result set.
    m_fetchSize = rows;
  }

  public void setMaxRows(int max) {
    m_maxRows = max;
    // Kept locally as well as forwarded, so getMaxRows still answers after the handler is gone.
    if (m_prepStmt != null)
      m_prepStmt.setMaxRows(max);
  }

  public void setLong(int parameterIndex, long x) throws SQLException {
    checkParamRow(parameterIndex);
    m_paramRow.setNumericCol(parameterIndex, x);
  }

  /**
   * sqlType is ignored; the parameter is marked null whatever its type.
   */
  public void setNull(int paramIndex, int sqlType) throws SQLException {
    checkParamRow(paramIndex);
    m_paramRow.setNull(paramIndex);
  }

  public void setObject(int parameterIndex, Object x) throws SQLException {
    setObjectCommon(parameterIndex, x, m_paramRow, false);
  }

  public void setString(int paramIndex, String x) throws SQLException {
    checkParamRow(paramIndex);
    if (x == null) {
      m_paramRow.setNull(paramIndex);
    } else {
      m_paramRow.setCharCol(paramIndex, x);
    }
  }

  public PrepStmtEmbeddedMinDB(ConnectionHandle connection, String cmd, int resultType, int resultConcurrency) throws SQLException {
    m_connection = connection;
    m_resultConcurrency = resultConcurrency;
    m_resultType = resultType;
    try {
      m_prepStmt = new PrepStmtHandler(m_connection, cmd, cmd);
    } catch (Exception e) {
      // This throws, so getMaxParam below never runs on a handler that failed to build.
      handleAndThrowException(e);
    }
    m_maxParam = m_prepStmt.getMaxParam();
    // Statements with no markers leave m_paramRow null; with 3 markers, indices 1 to 3 are
    // accepted.
    if (m_maxParam > 0) {
      m_paramRow = new Row(m_maxParam, m_maxParam);
    }
  }

  protected void finalize() {
    try {
      // Closing from the finalizer swallows SQLException, since there is no caller to report it
      // to.
      close();
    } catch (SQLException e) {
    }
  }

  private void checkClosed() throws SQLException {
    if (m_prepStmt == null) {
      handleAndThrowException(ErrorMsg.invalidStmt("Statement is closed"));
    }
  }

  protected void checkParamRow(int paramIndex) throws SQLException {
    checkClosed();
    // With m_maxParam 3, indices 0 and 4 both fail here.
    if (paramIndex < 1 || paramIndex > m_maxParam) {
      handleAndThrowException(ErrorMsg.unknownColumn("Invalid parameter number: "+paramIndex));
    }
  }

  public void clearReferences() throws SQLException {
    // Each step either guards against null or only assigns null, so close can run repeatedly.
    // After this, checkClosed fails.
    if (m_prepStmt != null)
      m_prepStmt.close();
    m_maxParam = 0;
    m_paramRow = null;
    m_prepStmt = null;
    m_connection = null;
  }

  public void closeResultSet() throws SQLException {
    if (m_prepStmt != null)
      m_prepStmt.closeResultSet();
  }

  public int getFetchSize() {
    return m_fetchSize;
  }

  public int getMaxRows() {
    return m_maxRows;
  }

  public int getResultSetConcurrency() {
    return m_resultConcurrency;
  }

  public int getResultSetType() {
    return m_resultType;
  }

  public Statement getSourceStatement( ) {
    return m_sourceStmt;
  }


  private void handleAndThrowException(Exception sqlEx) throws SQLException {
    SQLException se;
    // The catalog is null once the connection reference is cleared; then nothing is logged and I/O
    // errors go through ErrorMsg.errorFileIO.
    DatabaseCatalog m_catalog = m_connection == null ? null : m_connection.getDatabaseCatalog();
    if (sqlEx instanceof SQLException) {
      // A SQLException is rethrown unchanged and is only logged when verbose SQL exceptions are
      // on.
      if (m_catalog != null && m_connection.isVerboseSQLException()) {
        se = (SQLException) sqlEx;
        m_connection.println("*** " + se.getErrorCode() + ": " + sqlEx.getMessage());
        if (m_catalog != null && m_catalog.isVerboseSQLStackTrace())
          m_connection.printStackTrace(se);
      }
      throw (SQLException) sqlEx;
    } else if (sqlEx instanceof IOException) {
      if (m_catalog != null)
        throw m_catalog.newSQLExceptionCausedByIO((IOException) sqlEx);
      throw ErrorMsg.errorFileIO(sqlEx);
    } else {
      if (m_catalog != null) {
        if (m_catalog.isVerboseException()) {
          m_connection.println("*** " + sqlEx.toString());
          if (m_catalog.isVerboseStackTrace())
            m_connection.printStackTrace(sqlEx);
        }
      }
      // Any other exception is wrapped with the system error code.
      throw ErrorMsg.newSQLException(sqlEx, ErrorMsg.RC_SYSTEM_ERROR);
    }
  }

  public void setSourceStatement(Statement stmt) {
    m_sourceStmt = stmt;
  }

}
