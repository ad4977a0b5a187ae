/*
 * Installs and removes the replication metadata objects a sync manager needs in one database
 * schema. The constructor runs install, which picks a dialect from the JDBC driver class name,
 * fills the per-dialect column-type fragments, loads the driver and then calls createMetaTables.
 * createMetaTables creates the schema, the runtime tables with their version rows, a stored
 * procedure, a sequence and, optionally, the design tables, all on one Statement and committed
 * once at the end. The helpers createTable, createIndexEx and createSchema swallow the
 * duplicate-object error codes from SQLBuilder, so the install can be rerun. dropSchema reverses
 * the install using the dialect chosen at construction, then closes the connection.
 */
package com.sap.sdb.syncMan.util;

import com.sap.sdb.syncMan.SyncService;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class CreateSyncManTables
{
    /**
     * Dialect code set by install from the driver name and read by every dialect-specific branch;
     * it stays 0 when no driver prefix matches.
     */
    private int    m_database   = 0;
    /**
     * Fully qualified driver class name; its prefix selects the dialect, and install loads the
     * class by this name.
     */
    private String m_jdbcDriver;
    /**
     * Schema name, written in double quotes as the qualifier of every object for MAXDB and MINDB;
     * MYSQL statements leave it out.
     */
    private String m_schema;
    /**
     * When true, suppresses the echo of SQL text and of ignored errors; the "created ..." messages
     * and the drop banners print regardless.
     */
    private boolean m_noecho;
    /**
     * Numeric column keyword per dialect, FIXED or DECIMAL; each column spec follows it with a
     * precision such as " (20)".
     */
    private String m_numericType;
    /**
     * Code attribute appended to the destination and password CHAR columns; it is empty for MYSQL,
     * so those columns there are plain CHAR (100).
     */
    private String m_columnCodeTypeChar;
    /**
     * Attribute that follows CHAR (6) for the transaction id columns: BYTE on MAXDB and MINDB,
     * BINARY on MYSQL.
     */
    private String m_columnCodeTypeByte;
    /**
     * Not-null clause spliced after most columns; it is empty for MINDB, so the same specs produce
     * nullable columns there.
     */
    private String m_columnNotNull;

    /**
     * Connection supplied by the caller; dropSchema closes it, so this instance cannot use it
     * again after that call.
     */
    private Connection  m_connection   = null;

    /**
     * Dialect codes compared against m_database; install assigns the same literal values 1, 2 and
     * 3.
     */
    private static final int MAXDB = 1;
    private static final int MINDB = 2;
    private static final int MYSQL = 3;

    /**
     * Separator joined between the lines of the stored procedure text; falls back to CR LF when
     * the property is missing.
     */
    private static final String lineSep = System.getProperty("line.separator", "\r\n");

    // --------------------------------------------------------------------------------
    // public methods
    // --------------------------------------------------------------------------------

    public CreateSyncManTables(Connection con, String jdbcDriver, String schema, boolean noecho, boolean createDesignTables, boolean createRunTimeTables)
        throws ClassNotFoundException, SQLException
    {
        // The constructor performs the whole install, so an instance exists only after the schema
        // objects were created or an exception was thrown; dropSchema relies on the dialect fields
        // set here.
        m_connection  = con;
        m_noecho      = noecho;
        m_schema      = schema;
        m_jdbcDriver  = jdbcDriver;

        install(createDesignTables, createRunTimeTables);
    }
    
    /**
     * Drops every object the install can create, ignoring the failure of each individual drop (for
     * example a table that was never created), then commits. It reads m_database, already set by
     * the constructor, and runs with auto-commit off because createMetaTables turned it off during
     * construction. A failure that reaches the catch is rolled back and rethrown as a new
     * SQLException holding only the original text, so the vendor error code is lost; the
     * connection is closed in every case.
     */
    public void dropSchema() 
        throws SQLException
    {
        try
        {
            Statement stmt = m_connection.createStatement();

            // Only this blank line depends on the echo flag; the banner on the next line always
            // prints.
            if ( !m_noecho ) System.out.println();
            System.out.println("drop tables ...");
            
            // Each dropTable call swallows its own SQLException, so one missing table does not
            // stop the remaining drops.
            dropTable(stmt, "REPLICATION_CLIENT_CONSTRAINT");
            dropTable(stmt, "REPLICATION_TABLE_COLUMNS");
            dropTable(stmt, "REPLICATION_TABLES");
            dropTable(stmt, "REPLICATION_TRANSACTION_LIST");
            dropTable(stmt, "REPLICATION_UNITS");
            dropTable(stmt, "REPLICATION_IGNORE_LIST");
            dropTable(stmt, "REPLICATION_DROPPED_TRIGGERS");
            dropTable(stmt, "REPLICATION_TABLE_VERSIONS");
            dropTable(stmt, "REPLICATION_CAPTURE_TRANS_LABEL");

            // Design tables are created only for MAXDB, so only MAXDB drops them.
            if ( MAXDB == m_database )
            {
                dropTable(stmt, "RD_REP_TABLE");
                dropTable(stmt, "RD_PARTICIPANT");
                dropTable(stmt, "RD_PARTICIPANT_CONFIG");
                dropTable(stmt, "RD_PARTICIPANT_TABLE");
                dropTable(stmt, "RD_TABLE_COLUMN");
                dropTable(stmt, "RD_TABLE_COLUMN_GROUP");
                dropTable(stmt, "RD_PARTICIPANT_AUTH");
                dropTable(stmt, "RD_TABLE_VERSIONS");
            }
            
            // Mirrors creation: the procedure exists only on MAXDB and the sequence on MAXDB and
            // MINDB, while MYSQL has neither.
            if ( MAXDB == m_database || MINDB == m_database )
            {
                // Built for both dialects but executed only under MAXDB; the variable is then
                // reused for the sequence statement.
                String sql = "DROP dbproc \"" + m_schema + "\"." + "DROPPED_SYSTEM_TRIGGERS";
                if ( MAXDB == m_database )
                {
                    if ( !m_noecho ) System.out.println("   " + sql);
                    executeIgnoreError(stmt, sql);
                }

                sql = "DROP SEQUENCE \"" + m_schema + "\"." + "REPLICATION_ID";
                if ( !m_noecho ) System.out.println("   " + sql);
                executeIgnoreError(stmt, sql);
            }

            // Because every drop error is swallowed, createStatement and this commit are the calls
            // whose failure can reach the catch below.
            m_connection.commit();
            System.out.println("... tables dropped.");
        }
        catch ( SQLException ex )
        {
            m_connection.rollback();
            throw new SQLException(ex.toString());
        }
        finally 
        {
            // Closing in finally releases the connection even when the rollback itself throws.
            m_connection.close();
        }
    }

    // --------------------------------------------------------------------------------
    // private methods
    // --------------------------------------------------------------------------------
    
    private void createMetaTables(boolean createDesignTables, boolean createRunTimeTables)
        throws SQLException
    {
        // Runs the whole creation as one transaction: auto-commit is switched off, every step
        // shares one Statement, and a single commit at the end publishes the result. Any
        // SQLException that escapes a helper triggers a rollback and is rethrown with only its
        // text. Runtime objects are created only when createRunTimeTables is set, and design
        // tables only when createDesignTables is set and the dialect is MAXDB.
        try
        {
            Statement stmt = m_connection.createStatement();
            // Switched off before any statement runs so that the commit and rollback below control
            // everything executed here.
            m_connection.setAutoCommit(false);

            if ( !m_noecho ) System.out.println();
            if ( !m_noecho ) System.out.println("creating database objects ...");

            // The schema comes first because every later MAXDB or MINDB statement qualifies names
            // with it; for MYSQL the call does nothing.
            createSchema(stmt);

            // The brace opened here closes just before the design-table step, so the version rows,
            // the procedure and the sequence are also created only with this flag.
            if (createRunTimeTables) {
            // A column spec expands per dialect, e.g. UNIT_ID becomes "UNIT_ID FIXED (20) NOT
            // NULL, " on MAXDB, "UNIT_ID DECIMAL (20) NOT NULL, " on MYSQL and "UNIT_ID FIXED (20)
            // , " on MINDB. Passing true lets a rerun skip a table that already exists.
            createTable( stmt, "REPLICATION_UNITS",
                          "UNIT_ID" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "UNIT_NAME" + " CHAR (100) " + m_columnNotNull + ", "
                        + "UNIT_TYPE" + " " + m_numericType + "  (1) " + m_columnNotNull + ", "
                        + "IS_MASTER" + " " + m_numericType + "  (1) " + m_columnNotNull + ", "
                        + "INBOUND_DEST_ID" + " CHAR (100) " + m_columnCodeTypeChar + ", "
                        + "UNIT_INBOUND_DEST_PASS" + " CHAR (100) " + m_columnCodeTypeChar + ", "
                        + "OUTBOUND_DEST_ID" + " CHAR (100) " + m_columnCodeTypeChar + ", "
                        + "UNIT_OUTBOUND_DEST_PASS" + " CHAR (100) " + m_columnCodeTypeChar + ", "
                        + "INSTALLED_CLIENTS" + " " + m_numericType + " (10) , "
                        + "UNIT_PROT" + " INTEGER " + m_columnNotNull + ", "
                        + "PRIMARY KEY (" + "UNIT_ID" + ")", true );
            // Unique index named INDEX_REPLICATION_UNITS: a unit name can occur at most once per
            // IS_MASTER value.
            createIndex(stmt, "REPLICATION_UNITS", "UNIT_NAME" + ", " + "IS_MASTER" );

            createTable( stmt, "REPLICATION_TABLES",
                          "UNIT_ID" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "TABLE_ID" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "TABLE_SCHEMA" + " CHAR (100) " + m_columnNotNull + ", "
                        + "TABLE_NAME" + " CHAR (100) " + m_columnNotNull + ", "
                        + "SHADOW_TABLE_NAME" + " CHAR (100) , "
                        + "VERSION_TABLE_NAME" + " CHAR (100) , "
                        + "AUDIT_TABLE_NAME" + " CHAR (100) , "
                        + "PRIMARY KEY (" + "UNIT_ID" + ", " + "TABLE_ID" + ")", true );
            // Unique per unit on schema and table name, in addition to the numeric primary key.
            createIndex(stmt, "REPLICATION_TABLES", "UNIT_ID" + ", " + "TABLE_SCHEMA" + ", " + "TABLE_NAME");

            createTable( stmt, "REPLICATION_TABLE_COLUMNS",
                          "UNIT_ID" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "TABLE_ID" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "COLUMN_ID" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "COLUMN_NAME" + " CHAR (100) " + m_columnNotNull + ", "
                        + "SQL_TYPE" + " " + m_numericType + "  (5) " + m_columnNotNull + ", "
                        + "COL_PRECISION" + " " + m_numericType + "  (5) " + m_columnNotNull + ", "
                        + "SCALE" + " " + m_numericType + "  (5) " + m_columnNotNull + ", "
                        + "key_pos" + " " + m_numericType + "  (3) " + m_columnNotNull + ", "
                        + "column_group_id" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "column_group_versioned" + " " + m_numericType + "  (1) " + m_columnNotNull + ", "
                        + "PRIMARY KEY (" + "UNIT_ID" + ", " + "TABLE_ID" + ", " + "COLUMN_ID" + ")", true );
            // A column name can appear only once per table of a unit.
            createIndex(stmt, "REPLICATION_TABLE_COLUMNS", "UNIT_ID" + ", " + "TABLE_ID" + ", " + "COLUMN_NAME");

            createTable( stmt, "REPLICATION_CLIENT_CONSTRAINT",
                          "CLIENT_ID" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "TABLE_ID" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "COLUMN_ID" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "CONSTRAINT_TYPE" + " " + m_numericType + "  (3) " + m_columnNotNull + ", "
                        + "CONSTRAINT_VALUE1" + " CHAR (255) " + m_columnNotNull + ", "
                        + "CONSTRAINT_VALUE2" + " CHAR (255), "
                        + "PRIMARY KEY (" + "CLIENT_ID" + ", " + "TABLE_ID" + ", " + "COLUMN_ID" + ")", true);

            // The transaction id is six characters with the byte attribute, e.g. "CHAR   (6) BYTE
            // NOT NULL" on MAXDB and "CHAR   (6) BINARY NOT NULL" on MYSQL; it is part of the
            // primary key.
            createTable( stmt, "REPLICATION_TRANSACTION_LIST",
                          "REP_TRANSID" + " CHAR   (6) " + m_columnCodeTypeByte + " " + m_columnNotNull + ", "
                        + "TABLE_SCHEMA" + " CHAR (100) " + m_columnNotNull + ", "
                        + "TABLE_NAME" + " CHAR (100) " + m_columnNotNull + ", "
                        + "REP_SEQ" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "PRIMARY KEY (" + "REP_TRANSID" + ", " + "TABLE_SCHEMA" + ", " + "TABLE_NAME" + ")", true);

            createTable( stmt, "REPLICATION_IGNORE_LIST",
                          "UNIT_ID" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "LAST_UPDATER" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "ROW_CREATOR" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "ROW_VERSION" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "REF_COUNT" + " " + m_numericType + " (10) " + m_columnNotNull + ", "
                        + "PRIMARY KEY (" + "UNIT_ID" + ", " + "LAST_UPDATER" + ", " + "ROW_CREATOR" + ", " + "ROW_VERSION" + ")", true);

            // Has neither a primary key nor an index, so the same table can be recorded more than
            // once.
            createTable( stmt, "REPLICATION_DROPPED_TRIGGERS",
                          "DROP_TIME" + " Timestamp " + m_columnNotNull + ", "
                        + "TABLE_NAME" + " CHAR (100) " + m_columnNotNull + ", "
                        + "TABLE_SCHEMA" + " CHAR (100) " + m_columnNotNull, true );

            // One version string per table name, keyed by name, filled right after the tables
            // exist.
            createTable( stmt, "REPLICATION_TABLE_VERSIONS",
                          "TABLE_NAME" + " CHAR (128) , "
                        + "VERSION" + " CHAR (16) , "
                        + "PRIMARY KEY (" + "TABLE_NAME" + ")", true );
            
            createTable( stmt, "REPLICATION_CAPTURE_TRANS_LABEL",
                    "CAPTURE_LABEL" + " CHAR (128) , "
                  + "CAPTURE_LABEL_TRANS_ID" + " CHAR (6) " + m_columnCodeTypeByte + " " + m_columnNotNull + ", "
                  + "CAPTURE_LABEL_TIME_STAMP" + " TIMESTAMP , "
                  + "PRIMARY KEY (" + "CAPTURE_LABEL" + ")", true );
            
            // A single runtime version string is stamped on all nine runtime tables below.
            String version = SyncService.getRuntimeVersion();
            String versionTable = "REPLICATION_TABLE_VERSIONS";
            // Only non-MYSQL dialects get the quoted schema qualifier, matching how createTable
            // named the table.
            if ( MYSQL != m_database ) versionTable = "\"" + m_schema + "\"." + versionTable;

            // Runs through executeIgnoreError, so on a rerun the duplicate-key failure is only
            // printed (with echo on) and the existing row keeps its old version.
            executeIgnoreError(stmt, "INSERT INTO " + versionTable
                               + " VALUES ('" + "REPLICATION_CLIENT_CONSTRAINT" + "', '" + version + "')");
            executeIgnoreError(stmt, "INSERT INTO " + versionTable
                               + " VALUES ('" + "REPLICATION_TABLE_COLUMNS" + "', '" + version + "')");
            executeIgnoreError(stmt, "INSERT INTO " + versionTable
                               + " VALUES ('" + "REPLICATION_TABLES" + "', '" + version + "')");
            executeIgnoreError(stmt, "INSERT INTO " + versionTable
                               + " VALUES ('" + "REPLICATION_TRANSACTION_LIST" + "', '" + version + "')");
            executeIgnoreError(stmt, "INSERT INTO " + versionTable
                               + " VALUES ('" + "REPLICATION_UNITS" + "', '" + version + "')");
            executeIgnoreError(stmt, "INSERT INTO " + versionTable
                               + " VALUES ('" + "REPLICATION_IGNORE_LIST" + "', '" + version + "')");
            executeIgnoreError(stmt, "INSERT INTO " + versionTable
                               + " VALUES ('" + "REPLICATION_DROPPED_TRIGGERS" + "', '" + version + "')");
            executeIgnoreError(stmt, "INSERT INTO " + versionTable
                               + " VALUES ('" + "REPLICATION_TABLE_VERSIONS" + "', '" + version + "')");
            executeIgnoreError(stmt, "INSERT INTO " + versionTable
                    + " VALUES ('" + "REPLICATION_CAPTURE_TRANS_LABEL" + "', '" + version + "')");

            // The procedure takes a schema and a table name and inserts the current timestamp plus
            // both names into REPLICATION_DROPPED_TRIGGERS. The doubled single quotes build a
            // string literal around each argument when the statement runs; a nonzero $RC from
            // EXECUTE is passed back through STOP.
            if (MAXDB == m_database)
            {
                String sql = "create dbproc \"" + m_schema + "\"." + "DROPPED_SYSTEM_TRIGGERS" + lineSep +
                         " ( in schema    char(32), " + lineSep +
                           " in tablename char(32)) " + lineSep +
                           " as var " + lineSep +
                           " stmt     CHAR(256); " + lineSep +
                           " stmt = 'INSERT INTO \"" + m_schema + "\"." + "REPLICATION_DROPPED_TRIGGERS" + lineSep +
                               "    VALUES (TIMESTAMP, ''' || " + lineSep +
                               "    TABLENAME || ''',''' || SCHEMA || ''')';  " + lineSep +
                               " EXECUTE stmt; " + lineSep +
                           " IF $RC <> 0 " + lineSep +
                           " THEN " + lineSep +
                           "     STOP ($RC); ";
            
                if ( !m_noecho ) System.out.println("   " + sql);
                try
                {
                    stmt.execute(sql);
                    System.out.println("created dbproc " + "DROPPED_SYSTEM_TRIGGERS");
                }
                catch ( SQLException ex )
                {
                    // A duplicate name means an earlier run already created the procedure; any
                    // other error aborts the install and reaches the rollback.
                    if ( ex.getErrorCode() != SQLBuilder.MAXDB_SQL_ERROR_DUPLICATE_NAME ) throw ex;
                }
            }
            if ( MAXDB == m_database || MINDB == m_database )
            {
                String sql = "";
                // MAXDB gets explicit options: step 1, an upper bound equal to Long.MAX_VALUE, no
                // cycling and 1000 cached values; MINDB takes its defaults.
                if ( MAXDB == m_database ) sql = "create sequence \"" + m_schema + "\"." + "REPLICATION_ID" + " increment by 1 nominvalue maxvalue 9223372036854775807 nocycle cache 1000";
                if ( MINDB == m_database ) sql = "create sequence \"" + m_schema + "\"." + "REPLICATION_ID";
                if ( !m_noecho ) System.out.println("   " + sql);

                try
                {
                    stmt.execute(sql);
                    System.out.println("created sequence " + "REPLICATION_ID");
                }
                catch ( SQLException ex )
                {
                    // Either duplicate code counts as the sequence already existing; the empty
                    // statement is the ignore branch, and every other code propagates.
                    if ( (ex.getErrorCode() == SQLBuilder.MAXDB_SQL_ERROR_DUPLICATE_NAME) || (ex.getErrorCode() == SQLBuilder.MAXDB_SQL_ERROR_DUPLICATE_TABLE)) 
                        ;
                    else throw ex;
                }
            }
            }
            // Design tables share the same Statement and transaction, so they are committed or
            // rolled back together with the runtime objects.
            if ( (m_database == MAXDB) && createDesignTables)
            {
                createDesignTables(stmt);
            }

            m_connection.commit();
            if ( !m_noecho ) System.out.println("... all created.");
        }
        catch ( SQLException ex )
        {
            m_connection.rollback();
            // Rethrown with only the text, so the caller cannot read the original error code.
            throw new SQLException(ex.toString());
        }
    }
    
    /**
     * Creates the design-time tables and indexes and stamps their version rows. It is reached only
     * for MAXDB, which is why its error handling tests only MAXDB error codes. Every table but
     * RD_TABLE_COLUMN tolerates an existing copy; that one is created with ignoreDuplicate false
     * so an existing table can be detected and upgraded with the USED_IN_CG column.
     */
    private void createDesignTables(Statement stmt)
        throws SQLException
    {
        createTable( stmt, "RD_PARTICIPANT",
                      "design_id" + "        " + m_numericType + " (20) " + m_columnNotNull + ", "
                    + "participant_id" + "   " + m_numericType + " (20) " + m_columnNotNull + ", "
                    + "participant_name" + " CHAR (128) " + m_columnNotNull + ", "
                    + "participant_type" + " " + m_numericType + "  (1) " + m_columnNotNull + ", "
                    + "server_node" + "      CHAR (128) " + m_columnNotNull + ", "
                    + "data_base" + "        CHAR (128) " + m_columnNotNull + ", "
                    + "rep_user" + "         CHAR (128) " + m_columnNotNull + ", "
                    + "rep_password" + "     CHAR (128) " + m_columnNotNull + ", "
                    + "is_master" + "        " + m_numericType + "  (1) " + m_columnNotNull + ", "
                    + "is_installed" + "     " + m_numericType + "  (1) " + m_columnNotNull + ", "
                    + "PARTICPANT_PROT" + " INTEGER " + m_columnNotNull + ", "
                    + "PRIMARY KEY (" + "participant_id" + ")", true );
        // Explicit names are needed because this table gets two unique indexes, and createIndex
        // would give both the name INDEX_RD_PARTICIPANT.
        createIndexEx(stmt, "INDEX_RD_PARTICIPANT_1", "RD_PARTICIPANT", "participant_name" + ", " + "design_id");
        createIndexEx(stmt, "INDEX_RD_PARTICIPANT_2", "RD_PARTICIPANT", "participant_name" + ", " + "server_node" + ", " + "data_base");
        
        createTable( stmt, "RD_PARTICIPANT_TABLE",
                      "DESIGN_ID" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                    + "participant_id" + "  " + m_numericType + " (20) " + m_columnNotNull + ", "
                    + "rep_table_id" + "   " + m_numericType + " (20) " + m_columnNotNull + ", "
                    + "table_id" + "        " + m_numericType + " (20) " + m_columnNotNull + ", "
                    + "table_server" + "\t   CHAR (128) " + m_columnNotNull + ", "
                    + "table_database" + "  CHAR (128) " + m_columnNotNull + ", "
                    + "table_schema" + "    CHAR (64) " + m_columnNotNull + ", "
                    + "table_name" + "      CHAR (64) " + m_columnNotNull + ", "
                    + "is_master_table" + " " + m_numericType + "  (1) " + m_columnNotNull + ", "
                    + "PRIMARY KEY (" + "design_id" + ", " + "participant_id" + ", " + "table_id" + ")", true );
        // Unique on the physical table location plus participant, so one participant can map a
        // given table only once.
        createIndex(stmt, "RD_PARTICIPANT_TABLE", "table_server" + "," + "table_database" + "," + "table_schema" + ", " + "table_name" + ", " + "participant_id");
        
        createTable( stmt, "RD_PARTICIPANT_CONFIG",
                      "server_node" + " CHAR (128) " + m_columnNotNull + ", "
                    + "data_base" + "   CHAR (128) " + m_columnNotNull + ", "
                    + "use_ssl" + " " + m_numericType + "  (1) " + m_columnNotNull + ", "
                    + "jdbc_driver" + " CHAR (255) " + m_columnNotNull + ", "
                    + "PRIMARY KEY (" + "server_node" + ", " + "data_base" + ")", true );

        createTable( stmt, "RD_PARTICIPANT_AUTH",
                "DESIGN_ID" + " " + m_numericType + " (20) " + m_columnNotNull + ", "
                        + "RD_DEST_IS_QUEUE" + " " + m_numericType + "  (1) " + m_columnNotNull + ", "
                        + "RD_DEST_READ_PASS" + " CHAR (100) , "
                        + "RD_DEST_WRITE_PASS" + " CHAR (100) , "
                        + "PRIMARY KEY (" + "DESIGN_ID" + "," + "RD_DEST_IS_QUEUE" + ")", true);

        createTable( stmt, "RD_TABLE_VERSIONS",
                "TABLE_NAME" + " CHAR (128) , "
              + "VERSION" + " CHAR (16) , "
              + "PRIMARY KEY (" + "TABLE_NAME" + ")", true );

        createTable( stmt, "RD_REP_TABLE",
                "rep_table_server" + " CHAR (128) " + m_columnNotNull + ", "
              + "rep_table_database" + " CHAR (128) " + m_columnNotNull + ", "
              + "rep_table_schema" + " CHAR (64) " + m_columnNotNull + ", "
              + "rep_table_name" + "  CHAR (64) " + m_columnNotNull + ", "
              + "rep_table_id" + "    " + m_numericType + " (20) " + m_columnNotNull + ", "
              + "PRIMARY KEY (" + "rep_table_id" + ")", true );
        createIndex(stmt, "RD_REP_TABLE", "rep_table_server" + "," + "rep_table_database" + "," + "rep_table_schema" + ", " + "rep_table_name");
        
        createTable( stmt, "RD_TABLE_COLUMN_GROUP",
                "participant_id" + "    " + m_numericType + " (20) " + m_columnNotNull + ", "
              + "table_id" + "          " + m_numericType + " (20) " + m_columnNotNull + ", "
              + "column_group_id" + "   " + m_numericType + " (20) " + m_columnNotNull + ", "
              + "column_group_name" + " CHAR (128) " + m_columnNotNull + ", "
              + "has_keycols" + "       " + m_numericType + "  (1) " + m_columnNotNull + ", "
              + "is_versioned" + "      " + m_numericType + "  (1) " + m_columnNotNull + ", "
              + "for_replication" + "   " + m_numericType + "  (1) " + m_columnNotNull + ", "
              + "contains_blob" + "     " + m_numericType + "  (1) " + m_columnNotNull + ", "
              + "PRIMARY KEY (" + "participant_id" + "," + "table_id" + "," + "column_group_id" + ")", true);
        createIndex(stmt, "RD_TABLE_COLUMN_GROUP", "participant_id" + ", " + "table_id" + ", " + "column_group_name");

        try {
            // ignoreDuplicate is false, so a duplicate-table error reaches the catch below instead
            // of being swallowed inside createTable.
            createTable( stmt, "RD_TABLE_COLUMN",
                          "PARTICIPANT_ID" + "  " + m_numericType + "(20) " + m_columnNotNull + ", "
                        + "TABLE_ID" + "  " + m_numericType + "(20) " + m_columnNotNull + ", "
                        + "COLUMN_GROUP_ID" + "  " + m_numericType + "(20) " + m_columnNotNull + ", "
                        + "COLUMN_ID" + "  " + m_numericType + "(20) " + m_columnNotNull + ", "
                        + "COLUMN_NAME" + "  CHAR(128) " + m_columnNotNull + ", "
                        + "SQL_TYPE" + "  " + m_numericType + " (5) " + m_columnNotNull + ", "
                        + "TYPE_NAME" + "  CHAR (20) " + m_columnNotNull + ", "
                        + "COL_PRECISION" + "  " + m_numericType + " (5) " + m_columnNotNull + ", "
                        + "SCALE" + "  " + m_numericType + " (5) " + m_columnNotNull + ", "
                        + "POS" + "  " + m_numericType + " (3) " + m_columnNotNull + ", "
                        + "KEY_POS" + "  " + m_numericType + " (3) " + m_columnNotNull + ", "
                        + "CONSTRAINT_TYPE" + "  " + m_numericType + " (3) " + m_columnNotNull + ", "
                        + "CONSTRAINT_VALUE1" + "  CHAR(255) " + m_columnNotNull + ", "
                        + "CONSTRAINT_VALUE2" + "  CHAR(255), "
                        + "USED_IN_CG" + "  " + m_numericType + " (1) " + m_columnNotNull + ", "
                        + "PRIMARY KEY (" + "participant_id" + ", " + "table_id" +
                          "," + "column_group_id" + ", " + "column_id" + ")", false);
        } catch (SQLException ex) {
            boolean columnAlreadyExists = false;
            // Only an existing table leads to the upgrade path; every other creation error
            // propagates to createMetaTables.
            if (ex.getErrorCode() != SQLBuilder.MAXDB_SQL_ERROR_DUPLICATE_TABLE)
                throw ex;
            // table exists already: add the column that older versions lack
            try {
                // The column is added without NOT NULL, so existing rows receive NULL in it until
                // the backfill below.
                stmt.execute("ALTER TABLE \"" + m_schema + "\"." + "RD_TABLE_COLUMN" + 
                        " ADD ( " + "USED_IN_CG" + "  " + m_numericType + " (1))");
            } catch (SQLException exColumn) {
                // A duplicate column name means the table was already upgraded; then the backfill
                // and constraint steps are skipped.
                if (exColumn.getErrorCode() == SQLBuilder.MAXDB_SQL_ERROR_DUPLICATE_COLUMN_NAME)
                    columnAlreadyExists = true;
                else throw exColumn;
            }
            if (!columnAlreadyExists) {
                // Order matters: rows are set to 1 before the column becomes NOT NULL, which would
                // otherwise fail on the NULL values, and the default of 1 then covers later
                // inserts that omit the column. Each step ignores its own error.
                executeIgnoreError(stmt, "UPDATE \"" + m_schema + "\"." + "RD_TABLE_COLUMN" 
                        + " SET " + "USED_IN_CG" + "=1 WHERE " + "USED_IN_CG" + " IS NULL");
                executeIgnoreError(stmt, "ALTER TABLE \"" + m_schema + "\"." + "RD_TABLE_COLUMN" 
                        + " COLUMN " + "USED_IN_CG" + "  NOT NULL");
                executeIgnoreError(stmt, "ALTER TABLE \"" + m_schema + "\"." + "RD_TABLE_COLUMN"
                        + " COLUMN " + "USED_IN_CG" + "  ADD DEFAULT 1");
            }
        }
        // Runs on both paths, after the table is either new or upgraded; an existing index is
        // tolerated by createIndexEx.
        createIndex(stmt, "RD_TABLE_COLUMN", "PARTICIPANT_ID" + "," + "TABLE_ID" + "," + "COLUMN_NAME");

        if ( !m_noecho ) System.out.println("insert version values ...");
        // Design tables carry their own version string, separate from the runtime version.
        String version = SyncService.getDesignVersion();
        // The eight inserts run in order without error suppression, so the first failure ends the
        // sequence.
        try {
            stmt.execute("INSERT INTO \"" + m_schema + "\"." + "RD_TABLE_VERSIONS" 
                    + " VALUES ('" + "RD_REP_TABLE" + "', '" + version + "')");
            stmt.execute("INSERT INTO \"" + m_schema + "\"." + "RD_TABLE_VERSIONS" 
                    + " VALUES ('" + "RD_PARTICIPANT" + "', '" + version + "')");
            stmt.execute("INSERT INTO \"" + m_schema + "\"." + "RD_TABLE_VERSIONS" 
                    + " VALUES ('" + "RD_PARTICIPANT_CONFIG" + "', '" + version + "')");
            stmt.execute("INSERT INTO \"" + m_schema + "\"." + "RD_TABLE_VERSIONS" 
                    + " VALUES ('" + "RD_PARTICIPANT_TABLE" + "', '" + version + "')");
            stmt.execute("INSERT INTO \"" + m_schema + "\"." + "RD_TABLE_VERSIONS" 
                    + " VALUES ('" + "RD_TABLE_COLUMN" + "', '" + version + "')");
            stmt.execute("INSERT INTO \"" + m_schema + "\"." + "RD_TABLE_VERSIONS" 
                    + " VALUES ('" + "RD_TABLE_COLUMN_GROUP" + "', '" + version + "')");
            stmt.execute("INSERT INTO \"" + m_schema + "\"." + "RD_TABLE_VERSIONS"
                    + " VALUES ('" + "RD_PARTICIPANT_AUTH" + "', '" + version + "')");
            stmt.execute("INSERT INTO \"" + m_schema + "\"." + "RD_TABLE_VERSIONS"
                    + " VALUES ('" + "RD_TABLE_VERSIONS" + "', '" + version + "')");
        } catch (SQLException exVersion) {
            // On a duplicate key, e.g. a rerun where RD_REP_TABLE already has a row, the remaining
            // inserts are skipped and this UPDATE, which has no WHERE clause, sets VERSION on
            // every row of RD_TABLE_VERSIONS to the current design version. Any other error
            // propagates to the rollback in createMetaTables.
            if (exVersion.getErrorCode() == SQLBuilder.MAXDB_SQL_ERROR_DUPLICATE_KEY) {
                executeIgnoreError(stmt, "UPDATE \"" + m_schema + "\"." + "RD_TABLE_VERSIONS"
                        + " SET " + "VERSION" + "='" + version + "'");
            } else {
                throw exVersion;
            }
        }
        
    }


    /**
     * Creates the quoted schema for MAXDB and MINDB, treating a duplicate-name error as the schema
     * already being there; for MYSQL it returns without running any statement.
     */
    private void createSchema(Statement stmt)
        throws SQLException
    {
        if ( MYSQL == m_database ) return;

        String sql = "CREATE SCHEMA \"" + m_schema + "\"";
        if ( !m_noecho ) System.out.println("   " + sql);
        try
        {
            stmt.execute(sql);
        }
        catch ( SQLException ex )
        {
            if ( ( MAXDB == m_database || MINDB == m_database ) && (ex.getErrorCode() == SQLBuilder.MAXDB_SQL_ERROR_DUPLICATE_NAME) ) {}
            else throw ex;
        }
    }

    /**
     * Builds CREATE TABLE with an optional quoted schema prefix, e.g. schema REP and table T give
     * CREATE TABLE "REP".T(...) on MAXDB and CREATE TABLE T(...) on MYSQL. An existing table is
     * tolerated only when ignoreDuplicate is true and the code is the dialect's duplicate-table
     * code; otherwise the original exception, error code included, reaches the caller.
     */
    private void createTable( Statement stmt, String tabname, String colSpec, boolean ignoreDuplicate )
        throws SQLException
    {
        String sql = "CREATE TABLE ";
        if ( MYSQL != m_database ) sql += ("\"" + m_schema + "\"" + ".");
        sql += (tabname + "(" + colSpec + ")");
        if ( !m_noecho ) System.out.println("   " + sql);

        try
        {
            stmt.execute(sql);
            // Printed even when m_noecho is set.
            System.out.println("created table " + tabname);
        }
        catch ( SQLException ex )
        {
            // Both tolerated cases require ignoreDuplicate; MINDB errors are matched against the
            // MAXDB codes.
            if ( (MAXDB == m_database || MINDB == m_database) && ignoreDuplicate && (ex.getErrorCode() == SQLBuilder.MAXDB_SQL_ERROR_DUPLICATE_TABLE) ) {
                ;
            } else if ( MYSQL == m_database && ignoreDuplicate && (ex.getErrorCode() == SQLBuilder.MYSQL_SQL_ERROR_DUPLICATE_TABLE) ) {
                ;
            } else throw ex;
        }
    }

    /**
     * Derives the index name as INDEX_ plus the table name, so this helper can give each table
     * only one index.
     */
    private void createIndex( Statement stmt, String tabname, String colSpec )
        throws SQLException
    {
        createIndexEx(stmt, "INDEX_" + tabname, tabname, colSpec);
    }

    /**
     * Always creates a UNIQUE index. Duplicate-index errors, and for MAXDB and MINDB also the
     * duplicate-index-column error, are taken to mean an earlier run already created it.
     */
    private void createIndexEx( Statement stmt, String indexName, String tabname, String colSpec )
        throws SQLException
    {
        String sql = "CREATE UNIQUE INDEX " + indexName + " ON ";
        if ( MYSQL != m_database ) sql += ("\"" + m_schema + "\"" + ".");
        sql += (tabname + "(" + colSpec + ")");
        if ( !m_noecho ) System.out.println("   " + sql);
        try
        {
            stmt.execute(sql);
            System.out.println("created index INDEX_" + tabname);
        }
        catch ( SQLException ex )
        {
            if ( (MAXDB == m_database || MINDB == m_database) && ( (ex.getErrorCode() == SQLBuilder.MAXDB_SQL_ERROR_DUPLICATE_INDEX) || (ex.getErrorCode() == SQLBuilder.MAXDB_SQL_ERROR_DUPLICATE_INDEX_COL) ) ) {}
            else if ( MYSQL == m_database && ( ex.getErrorCode() == SQLBuilder.MYSQL_SQL_ERROR_DUPLICATE_INDEX ) ) {}
            else throw ex;
        }
    }

    /**
     * Qualifies the name the same way createTable does and never throws; a failed drop is echoed
     * at most.
     */
    private void dropTable( Statement stmt, String tabname )
    {
        String sql = "DROP TABLE ";
        if ( MYSQL != m_database ) sql += ("\"" + m_schema + "\"" + ".");
        sql += tabname;
        if ( !m_noecho ) System.out.println("   " + sql);
        executeIgnoreError(stmt, sql);
    }

    /**
     * Swallows every SQLException, not only expected ones; the text is printed only with echo on,
     * so in quiet mode these failures leave no trace.
     */
    private void executeIgnoreError( Statement stmt, String cmd )
    {
        try
        {
            stmt.execute(cmd);
        }
        catch ( SQLException e )
        {
            if ( !m_noecho ) { System.out.println(e.toString()); System.out.println(); }
        }
    }

    /**
     * Chooses the dialect and its type fragments, loads the driver, then creates the objects; the
     * fragments must be set before createMetaTables because every column spec concatenates them.
     */
    private void install(boolean createDesignTables, boolean createRunTimeTables)
        throws ClassNotFoundException, SQLException
    {
        if ( !m_noecho ) System.out.println();

        // Matched by class-name prefix in this order; the literal codes equal MAXDB, MINDB and
        // MYSQL.
        if ( m_jdbcDriver.startsWith("com.sap.dbtech") ) m_database =  1;
        else if (m_jdbcDriver.startsWith("com.sap.sdb.minDB") ) m_database = 2;
        else if (m_jdbcDriver.startsWith("com.mysql.jdbc.Driver") ) m_database = 3;

        // Each case sets all four type fragments used by the column specs.
        switch ( m_database )
        {
            case MAXDB :
            {
                if ( !m_noecho ) System.out.println("connecting to MaxDB ...");
                m_numericType = "FIXED";
                m_columnCodeTypeChar = "ASCII";
                m_columnCodeTypeByte = "BYTE";
                m_columnNotNull = "NOT NULL";
                break;
            }

            case MINDB :
            {
                if ( !m_noecho ) System.out.println("connecting to MinDB ...");
                m_numericType = "FIXED";
                m_columnCodeTypeChar = "ASCII";
                m_columnCodeTypeByte = "BYTE";
                // An empty clause leaves every MINDB column nullable, including key columns
                // written with m_columnNotNull.
                m_columnNotNull = "";
                break;
            }

            case MYSQL :
            {
                if ( !m_noecho ) System.out.println("connecting to MySQL ...");
                m_numericType = "DECIMAL";
                // No code attribute on MYSQL, so destination and password columns are plain CHAR.
                m_columnCodeTypeChar = "";
                m_columnCodeTypeByte = "BINARY";
                m_columnNotNull = "NOT NULL";
                break;
            }

        }

        // Loads the driver class by name after the dialect setup; a missing class throws
        // ClassNotFoundException before any table is created.
        Class.forName(m_jdbcDriver);

        createMetaTables(createDesignTables, createRunTimeTables);
    }

}
