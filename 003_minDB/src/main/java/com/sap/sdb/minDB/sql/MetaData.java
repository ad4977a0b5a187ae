package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseMetaDataImpl;
import com.sap.sdb.minDB.dataAccess.TableMetaData;

import java.sql.SQLException;

/**
 * Database meta data.
 */

public class MetaData extends DatabaseMetaDataImpl {

  /** the connection */
  private ConnectionHandle m_connection;

  /** dummy table name for schema information */
  final static String TABLENAME_SCHEMAS = "SCHEMAS";

  /** dummy table name for information about dictionary tables */
  final static String TABLENAME_SYSTEM  = "SYSTEM";

  /** dummy table name for table list information */
  final static String TABLENAME_TABLES  = "TABLES";

  /**
   * Create the database meta data.
   *
   * @param connHandle  the JDBC connection.
   */
  public MetaData(ConnectionHandle connHandle) {
    // The connection is kept as a ConnectionHandle because the TableMetaData builders need it
    // rather than the plain JDBC type.
    super(connHandle);
    m_connection = connHandle;
  }

  /**
   * Deliver the catalogs.
   */
  public java.sql.ResultSet getCatalogs() throws SQLException {
    // All result sets here are built by TableMetaData from this connection; the arguments are
    // passed on unchanged.
    return TableMetaData.getCatalogsResultSet(m_connection);
  }

  /**
   * Retrieve the columns of a table.
   *
   * @param       catalog catalog of the relevant table.
   * @param       schemaPattern schema of the relevant table.
   * @param       tableNamePattern name of the table.
   * @param       columnNamePattern pattern for the column name to be matched.
   */
  public java.sql.ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    return TableMetaData.getColumnsResultSet(m_connection, catalog, schemaPattern, tableNamePattern, columnNamePattern);
  }

  /**
   * Retrieve ResultSet of all index columns.
   *
   * @param       catalog      catalog of the relevant table.
   * @param       schema       schema of the relevant table.
   * @param       tableName    name of the table the index belongs to.
   */
  public java.sql.ResultSet getIndexInfo(String catalog, String schema, String tableName, boolean unique, boolean approximate) throws SQLException {
    // unique and approximate are only forwarded; their handling is decided by TableMetaData.
    return TableMetaData.getIndexResultSet(m_connection, catalog, schema, tableName, unique, approximate);
  }

  /**
   * Retrieve ResultSet of all primary key columns.
   *
   * @param       catalog      catalog of the relevant table.
   * @param       schema       schema of the relevant table.
   * @param       tableName    name of the table being examined.
   */
  public java.sql.ResultSet getPrimaryKeys(String catalog, String schema, String tableName) throws SQLException {
    return TableMetaData.getPrimaryKeysResultSet(m_connection, catalog, schema, tableName);
  }

  /**
   * deliver the schemas.
   */
  public java.sql.ResultSet getSchemas() throws SQLException {
    return TableMetaData.getSchemasResultSet(m_connection);
  }

  /**
   * get ResultSet of all tables in a catalog.
   *
   * @param catalog   the catalog name.
   * @param schemaPattern the schema name.
   * @param tableNamePattern the table name.
   * @param types         the types of the tables.
   */
  public java.sql.ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String types[]) throws SQLException {
    return TableMetaData.getTablesResultSet(m_connection, catalog, schemaPattern, tableNamePattern, types);
  }

  /**
   * @return true if files are used by the database.
   */
  public boolean usesLocalFiles() {
    // A catalog without a folder name means the database is not backed by local files.
    return m_connection.getDatabaseCatalog().getDatabaseFolderName() != null;
  }
}
