/*
 * Answers JDBC metadata calls by sending one request per call over the owning connection. Calls
 * that return result sets read back a server-side prepared statement reference and a column count,
 * and wrap them in a MetaDataResultSet. The version getters read columns of a header row that
 * getVersionRow fetches fresh each time. Each exchange holds the connection's monitor, the same
 * lock its synchronized methods use, so a request and its reply are never split by another thread.
 */
package com.sap.sdb.minDB.client;

import com.sap.sdb.minDB.clientServer.ClientServerConst;
import com.sap.sdb.minDB.common.DatabaseMetaDataImpl;
import com.sap.sdb.minDB.common.Row;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MetaDataClient extends DatabaseMetaDataImpl {
   public ResultSet getCatalogs() throws SQLException {
      // The lock is held across the send and the reply read in getMetaDataResult, which takes no
      // lock of its own.
      synchronized( m_connection ) {
         m_connection.getSendStream().send( ClientServerConst.META_DATA_GET_CATALOGS );
         return getMetaDataResult();
      }
   }

   public ResultSet getColumns( String catalog,
                                String schemaPattern,
                                String tableNamePattern,
                                String columnNamePattern
                                ) throws SQLException {
      synchronized( m_connection ) {
         m_connection.getSendStream().sendGetMetaDataColumns( catalog, schemaPattern, tableNamePattern, columnNamePattern );
         return getMetaDataResult();
      }
   }

   public int getDatabaseMajorVersion()
      throws SQLException {
      // Each version getter does its own round trip; the row is not cached.
      Row versionRow = getVersionRow();
      // The cast narrows the numeric column value to int.
      return (int)versionRow.getNumericCol( ClientServerConst.COLUMN_MAJOR_VERSION );
   }

   public int getDatabaseMinorVersion()
      throws SQLException {
      Row versionRow = getVersionRow();
      return (int)versionRow.getNumericCol( ClientServerConst.COLUMN_MINOR_VERSION );
   }

   public String getDatabaseProductName()
      throws SQLException {
      Row versionRow = getVersionRow();
      return versionRow.getCharCol( ClientServerConst.COLUMN_PRODUCT_NAME );
   }

   public String getDatabaseProductVersion()
      throws SQLException {
      Row versionRow = getVersionRow();
      return versionRow.getCharCol( ClientServerConst.COLUMN_PRODUCT_VERSION );
   }

   public ResultSet getIndexInfo( String catalog,
                                  String schemaPattern,
                                  String tableNamePattern,
                                  boolean unique,
                                  boolean approximate
                                  ) throws SQLException {
      synchronized( m_connection ) {
         m_connection.getSendStream().sendGetMetaDataIndex( catalog, schemaPattern, tableNamePattern, unique, approximate );
         return getMetaDataResult();
      }
   }

   public ResultSet getPrimaryKeys( String catalog,
                                    String schema,
                                    String tableName
                                    ) throws SQLException {
      synchronized( m_connection ) {
         m_connection.getSendStream().sendGetMetaDataPrimaryKeys( catalog, schema, tableName );
         return getMetaDataResult();
      }
   }

   public ResultSet getSchemas() throws SQLException {
      synchronized( m_connection ) {
         m_connection.getSendStream().send( ClientServerConst.META_DATA_GET_SCHEMAS );
         return getMetaDataResult();
      }
   }

   public ResultSet getTables( String catalog,
                               String schemaPattern,
                               String tableNamePattern,
                               String[] types
                               ) throws SQLException {
      synchronized( m_connection ) {
         m_connection.getSendStream().sendGetMetaDataTables( catalog, schemaPattern, tableNamePattern, types );
         return getMetaDataResult();
      }
   }

   public boolean usesLocalFiles()
      throws SQLException {
      synchronized( m_connection ) {
         m_connection.getSendStream().send( ClientServerConst.META_DATA_USES_FILES );
         // The reply is a single boolean, not a result set.
         return m_connection.getReceiveStream().receiveBoolean();
      }
   }

   MetaDataClient( ConnectionClient connection ) {
      super( connection );
      // The ConnectionClient-typed reference gives access to the package-private stream accessors.
      m_connection = connection;
   }

  /**
     * Receives the internal prepared stmt holding the result. Callers synchronize on the connection.
   */
   private MetaDataResultSet getMetaDataResult() throws SQLException {
      // getPrepStmtParamCnt is read right after receivePreparedStmt, as in the PreparedStmtClient
      // constructor; here it serves as the result's column count.
      long prepStmtRef = m_connection.getReceiveStream().receivePreparedStmt();
      int numRSCols = m_connection.getReceiveStream().getPrepStmtParamCnt();
      return new MetaDataResultSet( m_connection, prepStmtRef, numRSCols );
   }

   public Row getVersionRow() throws SQLException {
      // A two-slot array goes to receiveRowList; only slot 0, the header row, is returned, and it
      // is null if nothing was stored there.
      Row[] header = { null, null };
      synchronized( m_connection ) {
         m_connection.getSendStream().send( ClientServerConst.META_DATA_GET_VERSION );
         m_connection.getReceiveStream().receiveRowList( header );      
      }
      return header[0];  // Header data
   }

   private ConnectionClient m_connection;
}
