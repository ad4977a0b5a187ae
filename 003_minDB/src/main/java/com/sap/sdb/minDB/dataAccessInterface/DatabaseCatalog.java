/*
 * Declares the catalog that holds a database's schemas, users, tables, remote table metadata,
 * sequences, caches and trace consoles, plus lifecycle steps such as opening a database folder,
 * recovery, backup and shutdown. Many changing methods declare IOException besides SQLException,
 * and newSQLExceptionCausedByIO turns an IOException into an SQLException for callers that may
 * only throw the latter.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public interface DatabaseCatalog {
  /**
   * Fixed schema names shared by every implementation of this interface.
   */
  public static final String SCHEMA_SYSTEM = "_MinDBinternal";
  public static final String SCHEMA_DOMAIN = "DOMAIN";
  /**
   * Distinct int codes 0 to 4 for schema and user kinds; getUserType returns an int, and addUser
   * takes an int userType.
   */
  public static final int UNDEF_SCHEMA = 0;
  public static final int SCHEMA = 1;
  public static final int USER_STANDARD = 2;
  public static final int USER_RESOURCE = 3;
  public static final int USER_DBA = 4;

  String[] getSchemaList();
  DatabaseTableName[] getSequenceList();

  int getUserType(String schema, String user) throws SQLException;

  /**
   * The two overloads take either a table-name object or a schema plus sequence name, and both
   * return the next value as a long.
   */
  long getNextSequence(DatabaseTableName sname) throws SQLException;
  long getNextSequence(String schema, String sname) throws SQLException;

  DatabaseCache getCache(String name);
  /**
   * The statement handler passed here can later be detached with DatabaseTable.removeStmtHandler.
   */
  DatabaseTable getTable(DatabaseTableName tname, DatabaseStmtHandler stmtHandler) throws IOException;
  DatabaseTableMetaData getTableMetaData(DatabaseTableName tname) throws SQLException;
  DatabaseTableObj getTableObj(DatabaseTableName tname);

  String getProductInfo();
  String getDatabaseFolderName();
  String getSchemaTypeName(String schema) throws SQLException;

  void checkFatalError();
  
  /**
   * Takes the folder, an encryption key, and flags for whether the data is encrypted and whether
   * the database is to be created.
   */
  void readDatabaseFolder(String databaseFolder, String encryptionKey,
    boolean isEncrypted, boolean createDatabase) throws SQLException;

  void recover(String encryptionKey)
    throws IOException, SQLException;

  void backup(String outputFolder)
    throws IOException, SQLException;

  void shutdown(Connection conn) throws SQLException;

  boolean addVerboseOption(String submitOpt);
  
  void alterPassword(String user, String password) 
    throws IOException, SQLException;
  void addUser(String user, String password, int userType) 
    throws IOException, SQLException;
  void addResourceUser(String user, String password) 
    throws SQLException;
  void addSchema(String schema) throws IOException, SQLException;
  void dropSchema(String schema, String cascadeOpt) throws IOException, SQLException;

  boolean existsSchema(String schema);
  void addTable(DatabaseTable tableObj) throws IOException, SQLException;
  boolean removeTable(DatabaseTableName tname) throws IOException, SQLException;
  void renameTable(String schema, String oldTable, String newTable)
    throws IOException, SQLException;

  /**
   * Remote tables are registered by their metadata alone, such as a RemoteTableMetadata snapshot;
   * removal returns a boolean result.
   */
  void addRemoteTableMetaData(DatabaseTableMetaData tableMetaData)
    throws SQLException;
  boolean removeRemoteTableMetaData(DatabaseTableName tname);

  void addSequence(String schema, String sname) throws IOException, SQLException;
  void removeSequence(String schema, String sname) throws IOException, SQLException;

  SQLException newSQLExceptionCausedByIO(IOException e);

  void releaseUnusedTables() throws SQLException;

  void unloadTable(DatabaseTableObj tableObj) throws IOException;

  /**
   * Verbosity flags for trace output; setVerboseEmbeddedJDBC is the one setter among them.
   */
  boolean isVerboseUser();
  boolean isVerboseSQL();
  boolean isVerboseSQLStackTrace();
  boolean isVerboseResult();
  boolean isVerboseSQLException();
  boolean isVerboseException();
  boolean isVerboseStackTrace();
  boolean isVerboseMemory();
  boolean isVerboseTrigger();
  boolean isVerboseConnect();
  boolean isVerboseServer();
  void setVerboseEmbeddedJDBC();

  boolean isCheckOptionsFile();
  void setCheckOptionsFile(boolean checkOptionsFile);

  boolean setCacheType(String cacheType);
  
  Console getCons();
  Console getDQETrace();
  Console getSelectTrace();
  Console getWhereClauseTrace();
}
