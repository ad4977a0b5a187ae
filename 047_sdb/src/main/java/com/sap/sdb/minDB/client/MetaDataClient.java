package com.sap.sdb.minDB.client;

import com.sap.sdb.minDB.common.DatabaseMetaDataImpl;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <code>MetaDataClient</code> provides meta data for the MinDB client implementation of the jdbc driver.
 *
 */
public class MetaDataClient
    extends DatabaseMetaDataImpl
{
    /** connection to database */
    private ConnectionClient m_connection;
    /**
     * <code>MetaDataClient</code> creates the object for the database meta data of the client driver.
     * @param conn The connection for obtaining the meta data
     */
    MetaDataClient( ConnectionClient conn)
    {
        // The connection is kept so each request here can use its send and receive streams.
        super(conn);
        m_connection = conn;
    }
    /**
     * <code>getCatalogs</code> retrieves the catalog names available in this
     * database.
     * @return a result set with the catalog names
     */
    public ResultSet getCatalogs()
        throws SQLException
    {
        // Locking the connection keeps this request and its reply from interleaving with another
        // thread's exchange on the same streams.
        synchronized ( m_connection ) {
            m_connection.getSendStream().send( 40);
            return getMetaDataResult();
        }
    }
    /**
     * <code>getColumns</code> retrieves a description of table columns.
     * @param catalog a catalog name, not used
     * @param schemaPattern a schema name pattern
     * @param tableNamePattern a table name pattern
     * @param columnNamePattern a column name pattern
     * @return a result set with description of columns
     */
    public ResultSet getColumns(String catalog, String schemaPattern,
                                String tableNamePattern, String columnNamePattern )
        throws SQLException
    {
        synchronized ( m_connection ) {
            // The catalog argument is not sent; only the three patterns reach the server.
            m_connection.getSendStream().sendGetMetaDataColumns( schemaPattern,
                                                               tableNamePattern,
                                                               columnNamePattern);
            return getMetaDataResult();
        }
    }
    /**
     * <code>getIndexInfo</code> retrieves the index information for a table.
     * @param catalog a catalog name, not used
     * @param schema a schema name pattern
     * @param table a table name pattern
     * @param unique flag, if only unique indices shall be retrieved
     * @param approximate not used
     * @return a result set with index info
     */
    public ResultSet getIndexInfo(String catalog, String schema, String table,
                                  boolean unique, boolean approximate)
        throws SQLException
    {
        synchronized ( m_connection ) {
            // Only schema, table and the unique flag are sent; approximate is not used.
            m_connection.getSendStream().sendGetMetaDataIndex( schema,
                                                             table,
                                                             unique);
            return getMetaDataResult();
        }
    }
    /**
     * <code>getPrimaryKeys</code> tells which columns build up the primary key.
     * @param catalog a catalog name, not used
     * @param schema a schema name pattern
     * @param table a table name
     * @return a result set with primary key info.
     */
    public ResultSet getPrimaryKeys(String catalog, String schema, String table)
        throws SQLException
    {
        synchronized ( m_connection ) {
            m_connection.getSendStream().sendGetMetaData( 43,
                                                          schema, table);
            return getMetaDataResult();
        }
    }
    /**
     * <code>getSchemas</code> retrieves a description of the schema names
     * available in the database.
     * @return a result set with the schema names
     */
    public ResultSet getSchemas()
        throws SQLException
    {
        synchronized ( m_connection ) {
            m_connection.getSendStream().send( 44);
            return getMetaDataResult();
        }
    }
    /**
     * <code>getTables</code> retrieves the tables for the specified patterns.
     * @param catalog a catalog name, not used
     * @param schemaPattern a schema name pattern
     * @param tableNamePattern a table name pattern
     * @param types table types, not used
     * @return a result set with description of tables
     */
    public ResultSet getTables(String catalog, String schemaPattern,
                               String tableNamePattern, String[] types)
        throws SQLException
    {
        synchronized ( m_connection ) {
            // The catalog and types arguments are not sent to the server.
            m_connection.getSendStream().sendGetMetaData( 45,
                                                          schemaPattern, tableNamePattern);
            return getMetaDataResult();
        }
    }
    /**
     * <code>getMetaDataResult</code> returns the meta data result set.
     * @return the meta data result set
     */
    private MetaDataResultSet getMetaDataResult()
        throws SQLException
    {
        // This must run while the caller holds the connection lock, straight after its request.
        // The reply is read as a statement reference followed by its parameter count, and the
        // result set is built on that reference.
        long ref = m_connection.getReceiveStream().receivePreparedStmt();
        int paramCnt = m_connection.getReceiveStream().getPrepStmtParamCnt();
        MetaDataResultSet result = new MetaDataResultSet( m_connection, ref, paramCnt );
        return result;
    }
    /**
     * <code>usesLocalFiles</code> tells whether the server uses local files.
     * @return true, if local files are used otherwise false
     * @throws SQLException Exception, if the communication fails
     */
    public boolean usesLocalFiles()
        throws SQLException
    {
        synchronized ( m_connection ) {
            m_connection.getSendStream().send( 46);
            return m_connection.getReceiveStream().receiveBoolean();
        }
    }
} // MetaDataClient
