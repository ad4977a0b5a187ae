/*
 * A JDBC prepared statement whose state lives on the server and is addressed by a long reference;
 * zero in m_prepStmtRef means closed, and checkClosed rejects work then. The public constructor
 * has the server prepare the SQL and sizes a local parameter Row from the returned parameter
 * count. Setters fill only that Row, while the execute methods and addBatch send it with the
 * reference. At most one ResultSetClient is current; running again or closing the result clears
 * it, and package-private methods request its rows and metadata. Every server exchange holds the
 * connection's lock.
 */
package com.sap.sdb.minDB.client;

import com.sap.sdb.minDB.clientServer.ClientServerConst;
import com.sap.sdb.minDB.common.InputBinaryStream;
import com.sap.sdb.minDB.common.PreparedStatementDummy;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PreparedStmtClient extends PreparedStatementDummy {
   public void addBatch() throws SQLException {
      synchronized( m_connection ) {
         // Counts rows queued on the server so clearBatch and executeBatch can skip the round trip
         // when none were added.
         m_addBatchCalls++;
         checkClosed();
         // No reply is read, and the current values go out at once, so later setter calls don't
         // change rows already added.
         m_connection.getSendStream().sendExecute( ClientServerConst.ADD_BATCH, m_prepStmtRef, m_sql, m_paramRow );
      }
   }

   public void clearBatch() throws SQLException {
      synchronized( m_connection ) {
         if ( m_addBatchCalls <= 0 )
            return;
         checkClosed();
         m_connection.getSendStream().sendLong( ClientServerConst.CLEAR_BATCH, m_prepStmtRef );
         m_addBatchCalls = 0;
      }
   }

   public void clearParameters() throws SQLException  {
      // Local only; the Row is null for a statement without parameters or a closed one.
      if ( m_paramRow != null )
         m_paramRow.clear();
   }

   public void close() throws SQLException  {
      // For an already closed statement only the local references are cleared.
      if ( m_prepStmtRef == 0 ) { // Already closed?
         clearReferences();
         return;
      }
      synchronized( m_connection ) {
         m_connection.removePrepStmt( this );
         try {
            // A send failure, such as getSendStream throwing on a closed connection, is swallowed
            // so the local state is still cleared.
            m_connection.getSendStream().sendLong( ClientServerConst.PREPARED_STMT_CLOSE, m_prepStmtRef );
         } catch ( SQLException se ) {}
         clearReferences();
      }
   }

   public boolean execute() throws SQLException  {
      synchronized( m_connection ) {
         // Any current result is dropped locally before the new run.
         checkBeforeExecute();
         m_connection.getSendStream().sendExecute( ClientServerConst.EXECUTE_STMT, m_prepStmtRef, m_sql, m_paramRow );
         try {
            m_currUpdCount = m_connection.getReceiveStream().receiveInteger();
         } catch ( SQLException se ) {
            // For the SHUTDOWN statement a connection error while reading the reply means the
            // server has gone, so the connection is closed locally and false returned.
            if ( se.getErrorCode() == ErrorMsg.RC_CONNECTION_ERROR && m_sql != null && m_sql.equalsIgnoreCase( "SHUTDOWN" ) ) {
               m_connection.closeAfterShutdown();
               return false;
            }
            throw se;
         }
         // A reply of 3 returns false with update count 3; a reply of -1 returns true, and
         // getResultSet then asks the server.
         return ( m_currUpdCount == -1 ); // Do we have a ResultSet?
      }
   }

   public int[] executeBatch() throws SQLException {
      synchronized( m_connection ) {
         // With nothing queued an empty array is returned without a round trip.
         if ( m_addBatchCalls <= 0 )
            return new int[0];
         checkBeforeExecute();
         m_connection.getSendStream().sendLong( ClientServerConst.EXECUTE_BATCH, m_prepStmtRef );
         int[] updateCounts = m_connection.getReceiveStream().receiveBatchResult();
         // The counter is reset only after the counts arrive; if receiving throws it keeps its
         // value.
         m_addBatchCalls = 0;
         return updateCounts;
      }
   }

   public ResultSet executeQuery() throws SQLException  {
      synchronized( m_connection ) {
         checkBeforeExecute();
         m_connection.getSendStream().sendExecute( ClientServerConst.EXECUTE_QUERY, m_prepStmtRef, m_sql, m_paramRow );
         // For a query the reply is the column count of the new result.
         int numRSCols = m_connection.getReceiveStream().receiveInteger();
         m_currResult = new ResultSetClient( this, numRSCols );
      }
      // -1 makes getUpdateCount report no update count after a query.
      m_currUpdCount = -1;
      return m_currResult;
   }

   public int executeUpdate() throws SQLException  {
      int updCount;
      synchronized( m_connection ) {
         checkBeforeExecute();
         m_connection.getSendStream().sendExecute( ClientServerConst.EXECUTE_UPDATE, m_prepStmtRef, m_sql, m_paramRow );
         m_currUpdCount = m_connection.getReceiveStream().receiveInteger();
         updCount = m_currUpdCount;
      }
      return updCount;
   }

   public Connection 	getConnection() throws SQLException  {
      checkClosed();
      return m_connection;
   }

   public int getFetchSize() {
      // Stored only locally, with Integer.MAX_VALUE as the default.
      return m_fetchSize;
   }

   public int getMaxRows() {
      return m_maxRows;
   }

   public ResultSet getResultSet() throws SQLException  {
      synchronized( m_connection ) {
         checkClosed();
         // Asks the server only when no result is current; SIZE_UNDEF_RESULT leaves it null, which
         // is then returned.
         if ( m_currResult == null ) {
            m_connection.getSendStream().sendLong( ClientServerConst.GET_RESULT_SET, m_prepStmtRef );
            int numRSCols = m_connection.getReceiveStream().receiveInteger();
            if ( numRSCols != ClientServerConst.SIZE_UNDEF_RESULT ) // no result set?
               m_currResult = new ResultSetClient( this, numRSCols );
         }
      }
      return m_currResult;
   }

   public int getResultSetConcurrency() {
      return m_resultConcurrency;
   }

   public int getResultSetType() {
      return m_resultType;
   }

   public int getUpdateCount() {
      return m_currUpdCount;
   }

   public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException  {
      checkParamRow( parameterIndex );
      m_paramRow.setDecimalCol( parameterIndex, x );
   }

   public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException  {
      checkParamRow( parameterIndex );
      // A null stream becomes SQL NULL; otherwise the stream and length go to InputBinaryStream,
      // and an IOException becomes a file I/O error.
      if ( x == null )
         m_paramRow.setNull( parameterIndex );
      else {
         InputBinaryStream jbsStream = new InputBinaryStream( x, length );
         try {
            m_paramRow.setBinaryCol( parameterIndex, jbsStream.getBytes() );
         } catch ( IOException ie ) {
            throw ErrorMsg.errorFileIO( ie );
         }
      }
   }

   public void setBytes(int parameterIndex, byte[] x) throws SQLException  {
      checkParamRow( parameterIndex );
      m_paramRow.setBinaryCol( parameterIndex, x );
   }

   public void setDouble(int parameterIndex, double x) throws SQLException  {
      checkParamRow( parameterIndex );
      m_paramRow.setDoubleCol( parameterIndex, x );
   }

   public void setFetchSize(int rows) {
      m_fetchSize = rows;
   }

   public void setLong(int parameterIndex, long x) throws SQLException  {
      checkParamRow( parameterIndex );
      m_paramRow.setNumericCol( parameterIndex, x );
   }

   public void setMaxRows(int max) throws SQLException  {
      // Stored locally and sent to the server; no reply is read.
      m_maxRows = max;
      synchronized( m_connection ) {
         m_connection.getSendStream().sendStmtRefWithInteger( ClientServerConst.SET_MAX_ROWS, m_prepStmtRef, max );
      }
   }

   public void setNull(int paramIndex, int sqlType) throws SQLException  {
      checkParamRow( paramIndex );
      // sqlType is not used; the column is just marked null.
      m_paramRow.setNull( paramIndex );
   }

   public void setObject( int parameterIndex, Object x ) throws SQLException  {
      setObjectCommon( parameterIndex, x, m_paramRow, true );
   }

   public void setString(int parameterIndex, String x) throws SQLException  {
      checkParamRow( parameterIndex );
      if ( x == null )
         m_paramRow.setNull( parameterIndex );
      else
         m_paramRow.setCharCol( parameterIndex, x );
   }

   public PreparedStmtClient( ConnectionClient connection, String sql, int resultConcurrency, int resultType ) throws SQLException {
      m_connection = connection;
      m_sql = sql;
      m_resultConcurrency = resultConcurrency;
      m_resultType = resultType;
      synchronized( m_connection ) {
         // The prepare reply gives the server reference and then the parameter count.
         connection.getSendStream().sendPrepareStmt( sql );
         m_prepStmtRef = connection.getReceiveStream().receivePreparedStmt();
         m_maxParam = connection.getReceiveStream().getPrepStmtParamCnt();
         // Without parameters the Row stays null, and because m_maxParam is 0 checkParamRow
         // rejects every index before a setter touches it.
         if ( m_maxParam > 0 )
            m_paramRow = new Row( m_maxParam, m_maxParam );
      }
   }

   // Wraps an already prepared statement on the server, e.g. for meta data results
   PreparedStmtClient( ConnectionClient connection, long prepStmtRef, ResultSetClient currResult ) {
      m_connection = connection;
      // Wrapped statements have no SQL and no parameters, so every setter is rejected and the
      // SHUTDOWN check in execute never matches.
      m_sql = null;
      m_resultConcurrency = 1007; // ResultSet.CONCUR_READ_ONLY
      m_resultType = 1004; // ResultSet.TYPE_SCROLL_INSENSITIVE
      m_prepStmtRef = prepStmtRef;
      // The creating result is current from the start, so getResultSet returns it without a round
      // trip.
      m_currResult = currResult;
   }

   protected void finalize() {
      // A statement still open at garbage collection is closed, and its errors are ignored.
      if ( m_prepStmtRef != 0 ) {
         try {
            close();
         } catch ( SQLException se ) {}
      }
   }

   protected void checkParamRow( int colIndex ) throws SQLException {
      // Indexes are 1-based: with 3 parameters, 1 to 3 pass and 0 or 4 throw.
      if ( colIndex < 1 || colIndex > m_maxParam )
         throw ErrorMsg.unknownColumn("Invalid parameter: " + colIndex );
   }

   public void clearReferences() throws SQLException {
      // A repeated call does nothing, because the reference is already zero.
      if ( m_prepStmtRef == 0 )
         return; // Nothing to do
      if ( m_currResult != null ) {
         m_currResult.clearReferences();
         m_currResult = null;
      }
      m_prepStmtRef = 0; // Signal: prepared statement is closed
      m_maxParam = 0;
      m_paramRow = null;
   }

   public void closeResultSet() throws SQLException {
      synchronized( m_connection ) {
         checkClosed();
         if ( m_currResult != null ) {
            m_currResult.clearReferences();
            m_currResult = null;
            // RESULT_CLOSE is sent only when a result was current, and no reply is read.
            m_connection.getSendStream().sendLong( ClientServerConst.RESULT_CLOSE, m_prepStmtRef );
         }
      }
   }

   void fetchAbsoluteResultRows( int basePos, Row[] resultRows ) throws SQLException {
      synchronized( m_connection ) {
         checkClosed();
         // The base position goes with the reference, and the rows land in the caller's array.
         m_connection.getSendStream().sendStmtRefWithInteger( ClientServerConst.RESULT_ABSOLUTE, m_prepStmtRef, basePos );
         receiveRowsFromServer( resultRows );
      }
   }

   void fetchResultRows( int command, Row[] resultRows ) throws SQLException {
      synchronized( m_connection ) {
         checkClosed();
         // The command is the row-fetch code chosen by the caller.
         m_connection.getSendStream().sendLong( command, this.m_prepStmtRef );
         receiveRowsFromServer( resultRows );
      }
   }

   /**
      * Gets the source statement which created this prepared statement.
    */
   public Statement getSourceStatement() {
      return m_sourceStmt;
   }

   void receiveAndInitResultMetaData( ResultSetClient resultSet ) throws SQLException {
      synchronized( m_connection ) {
         checkClosed();
         m_connection.getSendStream().sendLong( ClientServerConst.RESULT_GET_META_DATA, m_prepStmtRef );
         m_connection.getReceiveStream().receiveResultMetaData( resultSet );
      }
   }

   void receiveRowsFromServer( Row[] resultRows ) throws SQLException {
     // Takes no lock itself; both callers here already hold the connection's lock.
     m_connection.getReceiveStream().receiveRowList( resultRows );
   }

   /**
      * @param sourceStmt The sourceStmt to set.
    */
   public void setSourceStatement( Statement sourceStmt ) {
      m_sourceStmt = sourceStmt;
   }

   private void checkClosed() throws SQLException {
      if ( m_prepStmtRef == 0 )
         throw ErrorMsg.invalidStmt( "Statement is closed" );
   }

   private void checkBeforeExecute() throws SQLException {
      checkClosed();
      // Only local references are cleared; no RESULT_CLOSE is sent.
      if ( m_currResult != null ) {
         m_currResult.clearReferences();
         m_currResult = null;
      }
   }

   private int m_addBatchCalls = 0;
   private ConnectionClient m_connection;
   private int m_maxParam = 0;
   private int m_currUpdCount = 0;
   private long m_prepStmtRef = 0;
   private Row m_paramRow = null;
   private ResultSetClient m_currResult = null;
   private String m_sql;
   private int m_resultConcurrency;
   private int m_resultType;
   /**
    * Defaults to this statement until setSourceStatement replaces it.
    */
   private Statement m_sourceStmt = this;
   private int m_fetchSize = Integer.MAX_VALUE;
   private int m_maxRows = Integer.MAX_VALUE;
}
// class PreparedStmtClient
