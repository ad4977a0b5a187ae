package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.AnyDriverImpl;
import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCache;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCatalog;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseConnection;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseServer;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableObj;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;
import com.sap.sdb.minDB.util.Options;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * The Catalog is the center of the database.
 * Users, schemas, sequences and tables are managed here, as well as the
 * caches, the transaction list and the log file.
 */
public class Catalog implements DatabaseCatalog, Options
{
    // =====================  fields section  ======================
    //
    // public Error m_fatalError  -- if set, it is thrown by checkFatalError()
    // private boolean m_anySchemaUpdated -- schema map has changed and should be written to schema file
    // private boolean m_anySeqUpdated -- sequence map has changed and should be written to sequence file
    // private boolean m_checkOptionsFile -- options file should be checked (only with a database folder)
    // private boolean m_isAfterImageLogging -- flag to indicate if after image logging is activated
    // private boolean m_isCaching -- caching activated (only works persistent)
    // private boolean m_shutdown -- shutdown started
    // private int m_cacheType -- CACHE_SMALL, CACHE_MEDIUM or CACHE_LARGE
    // private int m_maxConnections -- highest number of connections at the same time
    // private File m_databaseFolder -- database folder, containing schema folders, cat file, seq file (null if not yet read)
    // private LogFile m_logFile -- the log file (null if not yet read)
    // private TableFileCache m_keyCache -- key cache (null if not yet read)
    // private TableFileCache m_rowCache -- row cache (null if not yet read)
    // private TableFileCache m_indexCache -- index cache (null if not yet read)
    // private LargeObjCache m_largeObjCache -- large object cache (null if not yet read)
    // private AnyDriverImpl m_driver -- to access getProductName(), getVersion(), clearCatalog()
    // private DatabaseServer m_server -- if set, the server has to stop when shutdown is called
    // private Console m_cons -- the console for trace output
    // private Console m_traceIO -- console for I/O traces, default is null
    // private HashMap m_connectedUsers -- reference to each open DatabaseConnection
    // private HashMap m_schemaMap -- map for user / schema entries
    // private HashMap m_sequenceMap -- map of sequence names to their current values
    // private TableCatalog m_tables -- the tables
    // private TransList m_transList -- transaction list with last used transaction ID
    // private boolean[] m_verbose -- active verbose options, indexed like LIST_VERBOSE
    //
    // constants private static final String SEQUENCE_FILENAME = "MinDB.seq" -- sequence file name within database directory
    // constants private static final String SCHEMA_FILENAME = "MinDB.cat" -- catalog file name within database directory
    // constants private static final String SEQUENCE_LARGE_OBJ_ID = "largeObjectID" -- internal sequence name
    // constants private static final String SEQUENCE_TABLE_VERS = "tableVersion" -- internal sequence name
    // constants private static final String SEQUENCE_TRANS_ID = "transID" --  internal sequence name

    //  ===================== caching section ====================== */

    private boolean m_isAfterImageLogging = false;
    private boolean m_isCaching = false;
    private int m_cacheType = CACHE_DEFAULT;
    private TableFileCache m_keyCache = null;
    private TableFileCache m_rowCache = null;
    private TableFileCache m_indexCache = null;
    private LargeObjCache m_largeObjCache = null;

    //  ===================== catalog section =====================*/

    // attributes
    private boolean m_anySchemaUpdated = false;
    private boolean m_anySeqUpdated = false;
    private boolean m_checkOptionsFile = true;
    private boolean m_shutdown = false;
    private int m_maxConnections = 0;
    private AnyDriverImpl m_driver = null;
    private boolean[] m_verbose;

    // objects
    private DatabaseServer m_server = null;
    private Console m_cons;
    private Console m_traceIO = null;
    private HashMap m_connectedUsers;
    private HashMap m_schemaMap;
    private HashMap m_sequenceMap;
    private TableCatalog m_tables;
    private TransList m_transList;
    private File m_databaseFolder = null;        // database folder representation (or null if not yet read)
    private LogFile m_logFile = null;        // the log file (or null if not yet read)
    // error
    public Error m_fatalError = null;

    // string
    static final String META_DATA_FILE_EXTENSION = ".cat";
    private static final String SEQUENCE_FILENAME = "MinDB.seq";
    private static final String SCHEMA_FILENAME = "MinDB.cat";

    private static final String SEQUENCE_LARGE_OBJ_ID = "largeObjectID";
    private static final String SEQUENCE_TABLE_VERS = "tableVersion";
    private static final String SEQUENCE_TRANS_ID = "transID";

    public static final String DEFAULT_DBA = "DBA";
    public static final String DEFAULT_DBA_PASSWORD = "DBA";

    // cache type constants
    public static final int CACHE_SMALL = 0;
    public static final int CACHE_MEDIUM = 1;
    public static final int CACHE_LARGE = 2;
    public static final int CACHE_DEFAULT = CACHE_MEDIUM;

    private static final int VERSION_BACKUP = 2108799489;
    private static final int VERSION_SCHEMA_FILE = 2108869121;
    private static final int VERSION_SEQUENCE = 2108873217;

    //====================================================================
    //  methods /* Catalog
    //====================================================================

    /**
     * Constructor for Catalog with driver instance and default schema.
     * It creates hash maps, transaction list, verbose defaults
     * and table catalog, registers the default administrator
     * and initializes the internal sequences.
     * @param driver is the driver, that created the catalog
     * @param cons is the Console trace stream
     */
    public Catalog(AnyDriverImpl driver, Console cons)
    {
        // init complex structures
        m_sequenceMap = new HashMap();
        m_schemaMap = new HashMap();
        m_connectedUsers = new HashMap();
        m_tables = new TableCatalog ( this );
        m_transList = new TransList();

        // init primitive members and static structures
        m_driver = driver;
        m_cons = cons;
        m_verbose = new boolean[ LIST_VERBOSE.length ];
        Arrays.fill( m_verbose, false );
        m_schemaMap.put( DEFAULT_DBA, new SchemaEntry( USER_DBA, DEFAULT_DBA ) );
        m_anySchemaUpdated = true;

        // assign sequences
        resetSequenceMap();
    }

    // =============== logging section ======================/*

    /**
     * Creates a new log file or resets the existing one and activates after image logging.
     * <pre>
     * CheckedExceptions    : IOException
     * DependentMethods     : LogFile createOrResetOutFile(Console, String)
     * </pre>
     * @throws IOException if the log file can´t be created or reset
     */
    private synchronized void activateNewLogging() throws IOException
    {
        m_logFile.createOrResetOutFile( m_traceIO, getProductInfo() );
        m_isAfterImageLogging = true;
    }

    // ==================== commit/rollback section ==============================/*

    /**
     * Add connection to list and update m_maxConnections (used as statistics)
     * <pre>
     * DependentMethods : void checkFatalError()
     * </pre>
     * @param connection is connection to add
     */
    synchronized void addConnection(DatabaseConnection connection)
    {
        checkFatalError();
        m_connectedUsers.put(connection, connection);
        if ( m_connectedUsers.size() > m_maxConnections )
            m_maxConnections = m_connectedUsers.size();
    }

    /**
     * Add table meta data to catalog.
     * Critical region is the schema map.
     * <pre>
     * CheckedExceptions : SQLException
     * DependentMethods  : boolean existsTable(DatabaseTableName)
     *                     SQLException getExceptionDuplicateTable()
     *                     void insertTable(DatabaseTableMetaData)
     * </pre>
     * @param data meta data object to add
     * @throws SQLException if the table name collides with a table already defined
     */
    public void addRemoteTableMetaData(DatabaseTableMetaData data) throws SQLException
    {
        synchronized (m_schemaMap)
        {
            if (m_tables.existsTable(data.getDatabaseTableName()))
                throw ((TableName)data.getDatabaseTableName()).getExceptionDuplicateTable();
            m_tables.insertTable(data);
        }
    }

    // =====================  register section  ======================/*

    /**
     * Create resource user.
     * <pre>
     * CheckedExceptions : SQLException
     * DependentMethods  : void addUser(String, String, int)
     * </pre>
     * @param name is the user name
     * @param password  is the user password
     * @throws SQLException if the given user name was already used by an existing schema
     */
    public void addResourceUser(String name, String password) throws SQLException
    {
        try
        {
            addUser(name, password, USER_RESOURCE);
        }
        catch (IOException ioe)
        {
            throw newSQLExceptionCausedByIO(ioe);
        }
    }

    /**
     * Create schema with given name.
     * <pre>
     * CheckedExceptions : IOException, SQLException
     * DependentMethods  : void addUser(String, String, int)
     * </pre>
     * @param name is schema name (must not be null or empty)
     * @throws SQLException if the given schema name was already used by an existing schema or user
     */
    public void addSchema(String name) throws IOException, SQLException
    {
        addUser(name, null, SCHEMA);
    }

    /**
     * Add given sequence.
     * <pre>
     * CheckedExceptions    : IOException, SQLException
     * DependentMethods     : getSchemaEntry(String)
     *                        void setSequence(DatabaseTableName, long)
     *                        SQLException getExceptionDuplicateSequence()
     * </pre>
     * @param schemaName is the sequence schema (must not be null or empty)
     * @param sequenceName is the sequence name
     * @throws SQLException if the sequence already exists or the sequence schema name is unknown
     */
    public void addSequence(String schemaName, String sequenceName)
            throws IOException, SQLException
    {
        TableName tableName = new TableName(schemaName, sequenceName);

        // critical region: table schema
        synchronized (m_schemaMap)
        {
            // critical region: sequences
            synchronized (m_sequenceMap)
            {
                if (m_sequenceMap.get(tableName) != null)
                    throw tableName.getExceptionDuplicateSequence();
                getSchemaEntry(tableName.getSchema());
                m_anySeqUpdated = true;
                setSequence(tableName, 0);
            }
        }
    }


    // =====================  ddl table section  ======================/*

    /**
     * Add table to database and create files.
     * Critical region is the schema map. The schema must exist while the
     * new table is added and the table files are created. With after image
     * logging a CreateTableLogentry is written.
     * @param table is the table (DatabaseTable) to add
     * @throws SQLException when the table name already exists or the schema is unknown
     * @throws IOException if any I/O problems occur while creating the table files or writing the log
     */
    public void addTable(DatabaseTable table) throws IOException, SQLException
    {
        Table mdtable = (Table) table;
        long tableVersion = getNextSequence( "_MinDBinternal", Catalog.SEQUENCE_TABLE_VERS );
        TableImpl tableDef = mdtable.getTableImpl();
        tableDef.setTableVersion(tableVersion);

        // critical region: table schema
        synchronized (m_schemaMap)
        {
            if (m_tables.existsTable(mdtable.getTableName()))
                throw mdtable.getTableName().getExceptionDuplicateTable();
            getSchemaEntry(table.getSchemaName());
            m_tables.insertTableAndInitFiles( m_databaseFolder, mdtable, true );
            if (m_isAfterImageLogging)
                writeDataDefLogentry(new CreateTableLogentry(mdtable));
        }
    }


    // =====================  ddl schema section  ======================/*

    /**
     * Add user/schema to database.
     * Critical region is the schema map. Its check for existing schema and insert are wrapped.
     * An existing schema folder of that name is dropped.
     * @param name is the user or schema name (must not be null or empty)
     * @param password  is the user password
     * @param type is 4 (administrator), 3 (resource user), 2 (standard user) or 1 (schema)
     * @throws SQLException if the given user/schema name was already used by an existing schema (or name is invalid)
     * @throws IOException if any I/O problems occur while deleting an existing schema folder
     */
    public void addUser(String name, String password, int type) throws IOException, SQLException
    {
        if (name.equals("_MinDBinternal"))
            throw ErrorMsg.newSQLException( "Duplicate internal schema name: " + name, ErrorMsg.RC_DUPLICATE_NAME );
        checkNameNotEmpty( name, "Unknown user name/password combination" );
        if ( type != SCHEMA )
            checkNameNotEmpty( password, "Unknown user name/password combination" );
        synchronized (m_schemaMap)
        {
            if ( existsSchema(name) )
                throw ErrorMsg.newSQLException( "Duplicate user/schema name: " + name, ErrorMsg.RC_DUPLICATE_NAME );
            insertSchemaEntryDropFolder(name, password, type);
            if (m_isAfterImageLogging)
                writeDataDefLogentry(DropCreateLogentry.newCreateSchemaLogentry(name,
                        password, type));
        }
    }

    /* ==============  printing section  ===========================*/

    /**
     * Add the given verbose setting.
     * "verbose" activates a default set, "verboseAll" activates all options,
     * "verboseOff" deactivates all options, every other name of LIST_VERBOSE
     * activates that option together with its dependent options.
     * @param line is the given verbosity
     * @return true if the given verbosity was recognized, false else
     */
    public synchronized boolean addVerboseOption(String line)
    {
        if (!line.toLowerCase().startsWith("verbose"))
        {
            return false;
        }
        else
        {
            // check LIST_VERBOSE
            boolean found = false;
            if (line.equalsIgnoreCase("verbose"))
            {
                m_verbose[VERBOSE_CONNECT] = true;
                m_verbose[VERBOSE_EXCEPTION] = true;
                m_verbose[VERBOSE_IO_EXCEPTION] = true;
                m_verbose[VERBOSE_IO_STACK_TRACE] = true;
                m_verbose[VERBOSE_STACK_TRACE] = true;
                found = true;
            }
            else if (line.equalsIgnoreCase("verboseAll"))
            {
                java.util.Arrays.fill(m_verbose, true);
                m_traceIO = m_cons;
                found = true;
            }
            else if (line.equalsIgnoreCase("verboseOff"))
            {
                java.util.Arrays.fill(m_verbose, false);
                m_traceIO = null;
                found = true;
            }
            else
            {
                for (int i = 0; !found && i < LIST_VERBOSE.length; i++)
                {
                    if (line.equalsIgnoreCase(LIST_VERBOSE[i]))
                    {
                        m_verbose[i] = true;
                        found = true;

                        // activate additional options for given verbose settings
                        switch (i)
                        {
                            case VERBOSE_IO:
                                m_traceIO = m_cons;

                            case VERBOSE_IO_EXCEPTION:
                                m_verbose[VERBOSE_EXCEPTION] = true;
                                break;

                            case VERBOSE_IO_STACK_TRACE:
                                m_verbose[VERBOSE_EXCEPTION] = true;
                                m_verbose[VERBOSE_IO_EXCEPTION] = true;
                                m_verbose[VERBOSE_STACK_TRACE] = true;
                                break;

                            case VERBOSE_SQL:
                                m_verbose[VERBOSE_EXCEPTION] = true;
                                m_verbose[VERBOSE_IO_EXCEPTION] = true;
                                m_verbose[VERBOSE_SQL_EXCEPTION] = true;
                                break;

                            case VERBOSE_SQL_EXCEPTION:
                                m_verbose[VERBOSE_EXCEPTION] = true;
                                m_verbose[VERBOSE_IO_EXCEPTION] = true;
                                break;

                            case VERBOSE_SQL_STACK_TRACE:
                                m_verbose[VERBOSE_EXCEPTION] = true;
                                m_verbose[VERBOSE_IO_EXCEPTION] = true;
                                m_verbose[VERBOSE_SQL_EXCEPTION] = true;
                                m_verbose[VERBOSE_IO_STACK_TRACE] = true;
                                m_verbose[VERBOSE_STACK_TRACE] = true;
                                break;

                            case VERBOSE_STACK_TRACE:
                                m_verbose[VERBOSE_EXCEPTION] = true;
                                break;

                            case VERBOSE_USER:
                                m_verbose[VERBOSE_CONNECT] = true;
                                m_verbose[VERBOSE_EXCEPTION] = true;
                                m_verbose[VERBOSE_IO_EXCEPTION] = true;
                                m_verbose[VERBOSE_IO_STACK_TRACE] = true;
                                m_verbose[VERBOSE_LOCK] = true;
                                m_verbose[VERBOSE_SQL_EXCEPTION] = true;
                                m_verbose[VERBOSE_STACK_TRACE] = true;
                                break;
                        }
                    }
                }
            }
            return found;
        }
    }

    /* ==============  user section ===========================*/

    /**
     * Alter the password of an existing user.
     * <pre>
     * CheckedException    : IOException, SQLException
     * DependentMethods    : void checkNameNotEmpty(String, String)
     *                       boolean isUser()
     *                       IF isAfterImageLogging is TRUE THEN void writeDataDefLogentry(Logentry) END
     * </pre>
     * @param name is user schema name (must not be null or empty)
     * @param password  is the new user password (must not be null or empty)
     * @throws SQLException if the given new password is empty, the given user name was unknown or writing the log failed
     */
    public void alterPassword(String name, String password)
            throws IOException, SQLException
    {
        checkNameNotEmpty(password, "Unknown user name/password combination");

        // critical region: schema map
        synchronized (m_schemaMap)
        {
            SchemaEntry newDBA = (SchemaEntry) m_schemaMap.get(name);
            if ((newDBA == null) || !newDBA.isUser())
                throw ErrorMsg.newSQLException(
                        "Unknown user/schema name: " + name, ErrorMsg.RC_UNKNOWN_USER_SCHEMA_NAME);
            m_anySchemaUpdated = true;
            newDBA.m_password = password;

            // logging only necessary for permanent databases
            if (m_isAfterImageLogging)
            {
                Logentry entry = DropCreateLogentry.newAlterPasswordLogentry(
                        name, password);
                try
                {
                    writeDataDefLogentry(entry);
                }
                catch (IOException ex2)
                {
                    throw newSQLExceptionCausedByIO(ex2);
                }
            }
        }
    }

    /** Writes schemas, tables and sequences into the given backup file. */
    public synchronized void backup(String fileName)
            throws IOException, SQLException
    {
        checkFatalError();
        checkOnlyOneConnection();
        DatabaseOutputStream out = DatabaseOutputStream.openBackupStream(new File(
                fileName), m_traceIO);
        try
        {
            out.writeInt(VERSION_BACKUP);

            // critical region: tables and schema entries
            synchronized (m_schemaMap)
            {
                synchronized (m_tables)
                {
                    writeSchemaMapToStream(out);
                    m_tables.writeBackup(out);
                }
            }
            refreshTransIDSequence();
            writeSequenceMapToStream(out);
            out.writeInt(VERSION_BACKUP);
        }
        finally
        {
            out.close();
        }
    }

    public void checkFatalError()
    {
        if (m_fatalError != null)
            throw m_fatalError;
    }

    private void checkNameNotEmpty(String name, String message)
            throws SQLException
    {
        if ((name == null) || name.equals(""))
            throw ErrorMsg.invalidStmt(message);
    }

    private void checkOnlyOneConnection() throws SQLException
    {
        if (m_connectedUsers.size() > 1)
        {
            throw ErrorMsg.newSQLException("Lock collision: "
                    + (m_connectedUsers.size() - 1) + " other users are working", ErrorMsg.RC_LOCK_COLLISION);
        }
    }

    /**
     * Closes the log file and all table files, errors are ignored.
     */
    public void closeAllFilesForShutdown()
    {
        try
        {
            if (m_logFile != null)
            {
                m_logFile.closeFile(m_traceIO);
            }
            m_tables.closeAndClearAllTableFiles();
        }
        catch (Exception ex)
        {
            // ignored
        }
    }

    /**
     * create large object file and put the object into the large object cache
     * @throws SQLException if the file could not be created
     */
    LargeObjFile createLargeObjFile(TableImpl table, byte fileType,
            long version, Object newObj) throws SQLException
    {
        long nextLargeObjID = getNextSequence("_MinDBinternal",
                SEQUENCE_LARGE_OBJ_ID);
        LargeObjFile newFile = new LargeObjFile(table, fileType,
                nextLargeObjID);
        try
        {
            newFile.createFile(newObj, version);
        }
        catch (IOException ex2)
        {
            throw newSQLExceptionCausedByIO(ex2);
        }
        m_largeObjCache.insertLargeObj(newFile, newObj);
        return newFile;
    }

    /*============== drop section ==========================*/

    /**
     * Drop given schema or user
     * <pre>
     * CheckedExceptions    : IOException, SQLException
     * DependentMethods     : SchemaEntry getSchemaEntry(String)
     *                        boolean isDBA()
     *                        IF isAfterImageLogging is TRUE THEN void writeDataDefLogentry(Logentry) END
     *                        void removeSchemaAndDependencies(String)
     * </pre>
     * @param dropName is user/schema name to drop (must not be connectedUser)
     * @param connectedUser is current user name
     * @throws SQLException if the connected user or the last administrator has to be dropped, or the name is unknown
     * @throws IOException if any I/O problems occur while writing the log or dropping files
     */
    public void dropSchema(String dropName, String connectedUser)
            throws IOException, SQLException
    {
        /* check can't drop connection user */
        if (dropName.equals(connectedUser))
            throw ErrorMsg.newSQLException("Cannot drop connected user: "
                    + dropName, ErrorMsg.RC_MISSING_PRIVILEGE);

        /* critical region: everything what needs to be changed and wrote */
        synchronized (m_schemaMap)
        {
            synchronized (m_sequenceMap)
            {
                synchronized (m_tables)
                {
                    SchemaEntry entry = getSchemaEntry(dropName);
                    /* check can't drop last administrator */
                    if (entry.isDBA())
                    {
                        Iterator it = m_schemaMap.values().iterator();
                        boolean anyOtherDBAfound = false;
                        while ( !anyOtherDBAfound && it.hasNext() )
                        {
                            SchemaEntry e2 = (SchemaEntry)it.next();
                            anyOtherDBAfound = (entry != e2) && e2.isDBA();
                        }
                        if (!anyOtherDBAfound)
                            throw ErrorMsg.newSQLException("Cannot drop the only one administrator: " + dropName, ErrorMsg.RC_MISSING_PRIVILEGE);
                    }
                    // logging only necessary for permanent databases
                    if (m_isAfterImageLogging)
                        writeDataDefLogentry(DropCreateLogentry.newDropSchemaLogentry(dropName));

                    removeSchemaAndDependencies( dropName );
                }
            }
        }
    }


    /* ==============  other access methods ===========================*/

    /**
     * True if given schema exists.
     * @param name is the user schema name
     * @return TRUE if name was mapped to a schema entry, false else
     */
    public boolean existsSchema(String name)
    {
        boolean result;
        synchronized (m_schemaMap)
        {
            result = name == null ? false : m_schemaMap.containsKey(name);
        }
        return result;
    }

    /**
     * Update schema file, flush all tables and update sequence file,
     * in order to flush data from cache to disk.
     *
     * <pre>
     * CheckedExceptions : IOException
     * DependentMethods  : IF anySchemaUpdated THEN void writeSchemaFile() END
     *                     refreshTransIDSequence()
     *                     IF anySeqUpdated THEN void writeSequenceFile() END
     * </pre>
     * @param closeFiles  passed to the table flush, true closes the table files
     * @param forceIntoLogFile  passed to the table flush
     * @throws IOException if any I/O problems occur while writing over the cat, seq and data files
     */
    private synchronized void flushDatabaseFolder(boolean closeFiles,
            boolean forceIntoLogFile) throws IOException
    {
        if (m_verbose[VERBOSE_IO])
            m_traceIO.writeThreadAndLine("Catalog.flushDatabaseFolder");

        // protect database folder
        checkFatalError();
        synchronized (m_schemaMap)
        {
            synchronized (m_tables)
            {
                if (m_anySchemaUpdated)
                {
                    writeSchemaFile();
                    m_anySchemaUpdated = false;
                }
                m_tables.flushAllTables(closeFiles, forceIntoLogFile);
            }
        }

        refreshTransIDSequence();
        synchronized (m_sequenceMap)
        {
            if (m_anySeqUpdated)
            {
                writeSequenceFile();
            }
        }
        if (m_verbose[VERBOSE_IO])
            m_traceIO.flush();
    }

    /**
     * get the cache for the given name
     * @param cacheName is the DatabaseCache name
     * @return DatabaseCache with same name, or null if unknown or
     * caches are not initialized
     */
    public DatabaseCache getCache(String cacheName)
    {
        DatabaseCache[] caches = getCacheList();
        for (int i = 0; i < caches.length; i++)
        {
            if (caches[i].getCacheName().equals(cacheName))
                return caches[i];
        }
        return null;
    }

    /**
     * Get array of caches in order RowCache, KeyCache, IndexCache and LargeObjCache.
     * @return array [size = 4, or size = 0 if caches are not initialized] of DatabaseCache
     * array index 0 is RowCache
     * array index 1 is KeyCache
     * array index 2 is IndexCache
     * array index 3 is LargeObjCache
     */
    DatabaseCache[] getCacheList()
    {
        DatabaseCache[] caches;
        if (m_rowCache == null)
        {
            // caches not yet initialized
            caches = new DatabaseCache[0];
        }
        else
        {
            caches = new DatabaseCache[4];
            caches[0] = m_rowCache;
            caches[1] = m_keyCache;
            caches[2] = m_indexCache;
            caches[3] = m_largeObjCache;
        }
        return caches;
    }

    /** Returns the Console if commit tracing is active, else null. */
    public Console getCommitTrace()
    {
        return m_verbose[VERBOSE_COMMIT] ? m_cons : null;
    }

    /** Returns the Console of the catalog. */
    public Console getCons()
    {
        return m_cons;
    }

    /** Returns the database folder (or null if not yet read). */
    File getDatabaseFolder()
    {
        return m_databaseFolder;
    }

    /** Returns the absolute path of the database folder (or null if not yet read). */
    public synchronized String getDatabaseFolderName()
    {
        checkFatalError();
        return m_databaseFolder == null ? null : m_databaseFolder.getAbsolutePath();
    }

    /** Returns the Console if DQE tracing is active, else null. */
    public Console getDQETrace()
    {
        return m_verbose[VERBOSE_DQE] ? m_cons : null;
    }

    /** Returns the index cache. */
    TableFileCache getIndexCache()
    {
        return m_indexCache;
    }

    /** Returns the Console if I/O tracing is active, else null. */
    public Console getIOTrace()
    {
        return m_verbose[VERBOSE_IO] ? m_cons : null;
    }

    /** Returns m_keyCache for key file construction. */
    TableFileCache getKeyCache()
    {
        return m_keyCache;
    }

    /**
     * get large object through the large object cache.
     *
     * @return the large object
     * @throws IOException if any I/O problems occur while reading the large objects
     */
    Object getLargeObj(Object largeObjFile, boolean inRollback)
            throws IOException
    {
        return m_largeObjCache.getLargeObj((LargeObjFile) largeObjFile,
                inRollback, m_traceIO);
    }

    /** Returns the Console if lock tracing is active, else null. */
    Console getLockTrace()
    {
        return m_verbose[VERBOSE_LOCK] ? m_cons : null;
    }

    /** Returns the log file (or null if not yet read). */
    LogFile getLogFile()
    {
        return m_logFile;
    }

    /** Returns the highest number of connections at the same time. */
    int getMaxConnections()
    {
        return m_maxConnections;
    }

    /**
     * get next sequence with given name
     * <pre>
     * CheckedExceptions: SQLException
     * DependentMethods: SQLException getExceptionUnknownSequence()
     * </pre>
     * @param schema is the sequence's schema name
     * @param sequenceName is the name of the sequence object
     * @return next long sequence number
     * @throws SQLException if the given sequence was unknown
     */
    public long getNextSequence(String schema, String sequenceName)
            throws SQLException
    {
        return getNextSequence( new TableName( schema, sequenceName) );
    }
    
    /**
     * get next sequence with given name
     * <pre>
     * CheckedExceptions: SQLException
     * DependentMethods: SQLException getExceptionUnknownSequence()
     * </pre>
     * @param tableName is the given DatabaseTableName object
     * @return next long sequence number
     * @throws SQLException if the given sequence was unknown
     */
    public long getNextSequence( DatabaseTableName tableName)
            throws SQLException
    {
        long seq;
        synchronized (m_sequenceMap)
        {
            Long lseq = (Long) m_sequenceMap.get(tableName);
            if (lseq == null)
                throw tableName.getExceptionUnknownSequence();
            seq = lseq.longValue() + 1;
            setSequence(tableName, seq);
        }
        return seq;
    }

    /** Returns product name and version of the driver. */
    public String getProductInfo()
    {
        return m_driver.getProductName()+ " " + m_driver.getVersion();
    }

    /**
     * Get the qualified table list from the table catalog.
     *
     * @param includeSystemTables = true to include system tables
     * @param includeTempTables = true to include temp tables
     * @param schemaName is the schema name used as filter condition
     * @param tableFilter is the table name filter
     */
    LinkedList getQualifiedTableList(boolean includeSystemTables,
            boolean includeTempTables, String schemaName, String tableFilter)
    {
        return m_tables.getQualifiedTableList(includeSystemTables,
                includeTempTables, schemaName, tableFilter);
    }

    /** Returns the Console if rollback tracing is active, else null. */
    Console getRollbackTrace()
    {
        return m_verbose[VERBOSE_ROLLBACK] ? m_cons : null;
    }

    /** Returns the row cache. */
    TableFileCache getRowCache()
    {
        return m_rowCache;
    }

    /**
     * Get schema, throw if NULL or unknown key.
     * Critical region is schema map
     *
     * @param schema is the user schema name, that is the key to the schema map
     * @return founded schema entry (not null)
     * @throws SQLException if an empty schema was passed or if there was no entry
     */
    private SchemaEntry getSchemaEntry(String schema) throws SQLException
    {
        SchemaEntry entry;
        synchronized (m_schemaMap)
        {
            entry = schema == null ? null : (SchemaEntry) m_schemaMap
                    .get(schema);
            if (entry == null)
                throw ErrorMsg.newSQLException(
                        "Unknown user/schema name: " + schema, ErrorMsg.RC_UNKNOWN_USER_SCHEMA_NAME);
        }
        return entry;
    }

    /**
     * get schema and user names
     * @return array of schema names (NULL if empty)
     */
    public String[] getSchemaList()
    {
        synchronized (m_schemaMap)
        {
            String[] names = null;
            if (m_schemaMap.size() >= 1)
            {
                names = new String[m_schemaMap.size()];
                Iterator it = m_schemaMap.keySet().iterator();
                for (int i = 0; i < names.length; i++)
                    names[i] = (String)it.next();                
            }
            return names;
        }
    }

    /**
     * Get schema type.
     * @param schemaName is the schema name to get the type name for
     * @throws SQLException if schemaName was unknown
     * @return type name like "resource user"
     */
    public String getSchemaTypeName(String schemaName) throws SQLException
    {
        return getSchemaEntry(schemaName).getTypeName();
    }

    /** Returns the Console if select tracing is active, else null. */
    public Console getSelectTrace()
    {
        return m_verbose[VERBOSE_SELECT] ? m_cons : null;
    }

    /** @return given sequence number. Method is synchronized to sequence map. */
    Long getSequence( DatabaseTableName tableName)
    {
        Long result;
        synchronized (m_sequenceMap)
        {
            result = (Long) m_sequenceMap.get( tableName );
        }
        return result;
    }

    /** @return DatabaseTableName. Method is synchronized to sequence map. */
    public DatabaseTableName[] getSequenceList()
    {
        synchronized (m_sequenceMap)
        {
            DatabaseTableName[] sequenceList = null;
            if (m_sequenceMap == null)
                sequenceList = new TableName[0];
            else
            {
                sequenceList = new TableName[m_sequenceMap.size()];
                Iterator it = m_sequenceMap.keySet().iterator();
                for (int i = 0; i < sequenceList.length; i++)
                {
                    sequenceList[i] = (DatabaseTableName) it.next();
                }
            }
            return sequenceList;
        }
    }

    /** try to get table from catalog without locking statement handler */
    DatabaseTable getTable(DatabaseTableName tableName) throws IOException
    {
        return getTable(tableName, null);
    }

    /**
     * try to get table from catalog with the given locking statement handler.
     *
     * @throws IOException if any I/O problems occur while reading the table
     */
    public DatabaseTable getTable(DatabaseTableName tableName,
            DatabaseStmtHandler lockingStmtHandler) throws IOException
    {
        checkFatalError();
        return m_tables.getTable(tableName, lockingStmtHandler);
    }

    /** Get meta data for existing table. */
    public DatabaseTableMetaData getTableMetaData( final DatabaseTableName name )
            throws SQLException
    {
        checkFatalError();
        return m_tables.getTableMetaData(name);
    }

    /** Get DatabaseTableObj for database table. */
    public DatabaseTableObj getTableObj(DatabaseTableName tableName)
    {
        checkFatalError();
        return m_tables.getTableObj(tableName);
    }

    /** Returns the transaction list. */
    TransList getTransList()
    {
        return m_transList;
    }

    /**
     * Check that user entry exists, is a user and the password matches.
     * <pre>
     * CheckedExceptions    : SQLException
     * DependentMethods     : SQLException newSQLException(String, int)
     * </pre>
     * @param name is user name
     * @param password  is the user password
     * @return the user type
     * @throws SQLException if shutdown started or user name/password combination is unknown
     */
    public synchronized int getUserType(String name, String password)
            throws SQLException
    {
        checkFatalError();
        int entryType;
        synchronized (m_schemaMap)
        {
            if (m_shutdown)
            {
                // Error code -8000: shutdown
                throw ErrorMsg.newSQLException("Database not accessible (shutdown)",
                        ErrorMsg.RC_CONNECTION_ERROR);
            }
            SchemaEntry entry = (SchemaEntry) m_schemaMap.get(name);
            if ((entry == null) || !entry.isUser() || !entry.m_password.equals(password))
            {
                //      Error code: -4008 Unknown user name/password combination
                throw ErrorMsg.newSQLException(
                        "Unknown user name/password combination", ErrorMsg.RC_UNKNOWN_USER_CONNECTION);
            }
            entryType = entry.m_type;
        }
        return entryType;
    }

    /** Get a list of all active output verbose options. */
    String[] getVerboseList()
    {
        int count = 0;
        for (int i = 0; i < m_verbose.length; i++)
        {
            if (m_verbose[i])
                count++;
        }
        String[] verboseList = new String[count];
        if (count > 0)
        {
            int n = 0;
            for (int count2 = 0; count2 < m_verbose.length; count2++)
            {
                if (m_verbose[count2])
                {
                    verboseList[n] = LIST_VERBOSE[count2];
                    n++;
                }
            }
        }
        return verboseList;
    }

    /** Returns the Console if where clause tracing is active, else null. */
    public Console getWhereClauseTrace()
    {
        return m_verbose[VERBOSE_WHERE] ? m_cons : null;
    }

    /**
     * Set server and driver. If the given DBA name or password differ from the
     * defaults, the default administrator is replaced by a new administrator
     * with the given name and password (only if the default administrator still exists).
     * Null or empty name and password are replaced by the defaults.
     *
     * @param newName overwrites DBA name, null or the empty String means DEFAULT_DBA
     * @param newPassword overwrites DBA password, null or the empty String means DEFAULT_DBA_PASSWORD
     */
    public void init(DatabaseServer server, AnyDriverImpl driver, String newName, String newPassword)
    {
        this.m_server = server;
        this.m_driver = driver;

        // check new DBA and password for empty string
        if (newName == null || newName.equals(""))
        {
            newName = DEFAULT_DBA;
        }
        if (newPassword == null || newPassword.equals(""))
        {
            newPassword = DEFAULT_DBA_PASSWORD;
        }

        // create new user, but only if something was overwritten
        if (! ( newName.equals(DEFAULT_DBA) && newPassword.equals(DEFAULT_DBA_PASSWORD) ) )
        {
            synchronized (m_schemaMap)
            {
                SchemaEntry entry = (SchemaEntry) m_schemaMap.get(DEFAULT_DBA);

                // only if DEFAULT_DBA exists as DBA
                if (entry != null && entry.isDBA() )
                {
                    m_schemaMap.remove(DEFAULT_DBA);
                    insertSchemaEntryIntoMap(newName, newPassword, USER_DBA);
                    // insertSchemaEntryDropFolder would drop the schema folder
                    m_anySchemaUpdated = true;
                }
            }
        }
    }

    /**
     * Create new caches for the current cache type.
     */
    private void initResetCaches()
    {
        m_largeObjCache = new LargeObjCache(this, m_cacheType);
        m_keyCache = KeyFile.newKeyCache(this, m_cacheType);
        m_rowCache = RowFile.newRowCache(this, m_cacheType);
        m_indexCache = IndexFile.newIndexCache(this, m_cacheType);
    }

    /**
     * Try to drop schema folder if databaseFolder exists and insert the schema entry.
     *
     * <pre>
     * CheckedExceptions : IOException
     * DependentMethods  : void insertSchemaEntryIntoMap(String, String, int)
     * </pre>
     * @param name is user schema name (must not be NULL or empty)
     * @param password  is the user password
     * @param type is 4 (administrator), 3 (resource user), 2 (standard user) or 1 (schema)
     * @throws IOException if any I/O problems occur while deleting an existing schema folder
     */
    void insertSchemaEntryDropFolder(String name, String password, int type) throws IOException
    {
        if (m_databaseFolder != null)
            DataFile.dropSchemaFolder(m_databaseFolder, name, m_traceIO);
        insertSchemaEntryIntoMap(name, password, type);
    }

    /**
     * Put one SchemaEntry(type, password) into map with the given name as key.
     *
     * <pre>
     * DependentMethods  : SchemaEntry SchemaEntry(int, String)
     * constants         : boolean anySchemaUpdated = TRUE
     * </pre>
     * @param name is user schema name (must not be NULL or empty)
     * @param password  is the user password
     * @param type is 4 (administrator), 3 (resource user), 2 (standard user) or 1 (schema)
     */
    void insertSchemaEntryIntoMap(String name, String password,
            int type)
    {
        synchronized (m_schemaMap)
        {
            m_anySchemaUpdated = true;
            m_schemaMap.put( name, new SchemaEntry(type, password) );
        }
    }

    /** Returns TRUE if after image logging is active. */
    boolean isAfterImageLogging()
    {
        return m_isAfterImageLogging;
    }

    boolean isCaching()
    {
        return m_isCaching && m_databaseFolder != null;
    }

    /**
     * isCheckOptionsFile
     * @return m_checkOptionsFile, if a database folder exists
     */
    public boolean isCheckOptionsFile()
    {
        return m_checkOptionsFile && m_databaseFolder != null;
    }

    /** Returns m_databaseFolder != NULL. */
    boolean isPersistent()
    {
        return m_databaseFolder != null;
    }

    /** boolean isVerboseCommit */
    boolean isVerboseCommit()
    {
        return m_verbose[VERBOSE_COMMIT];
    }

    /** isVerboseConnect returns TRUE if connection infos are traced. */
    public boolean isVerboseConnect()
    {
        return m_verbose[VERBOSE_CONNECT];
    }

    /** isVerboseException returns TRUE if exceptions are traced. */
    public boolean isVerboseException()
    {
        return m_verbose[VERBOSE_EXCEPTION];
    }

    /** isVerboseMemory returns TRUE if memory is traced. */
    public boolean isVerboseMemory()
    {
        return m_verbose[VERBOSE_MEMORY];
    }

    /** isVerboseResult returns TRUE if results are traced. */
    public boolean isVerboseResult()
    {
        return m_verbose[VERBOSE_RESULT];
    }

    /** isVerboseServer returns TRUE if connect or SQL is traced. */
    public boolean isVerboseServer()
    {
        return m_verbose[VERBOSE_CONNECT] || m_verbose[VERBOSE_SQL];
    }

    /** boolean isVerboseSQL. */
    public boolean isVerboseSQL()
    {
        return m_verbose[VERBOSE_SQL];
    }

    /** isVerboseSQLException returns TRUE if SQLExceptions are traced. */
    public boolean isVerboseSQLException()
    {
        return m_verbose[VERBOSE_SQL_EXCEPTION];
    }

    /** isVerboseSQLStackTrace returns TRUE if SQL stack traces are traced. */
    public boolean isVerboseSQLStackTrace()
    {
        return m_verbose[VERBOSE_SQL_STACK_TRACE];
    }

    /** isVerboseStackTrace returns TRUE if stack traces are traced. */
    public boolean isVerboseStackTrace()
    {
        return m_verbose[VERBOSE_STACK_TRACE];
    }

    /** boolean isVerboseTrigger */
    public boolean isVerboseTrigger()
    {
        return m_verbose[VERBOSE_TRIGGER];
    }

    /** boolean isVerboseUser */
    public boolean isVerboseUser()
    {
        return m_verbose[VERBOSE_USER];
    }

    /** Traces the given IOException if requested and wraps it into an SQLException. */
    public SQLException newSQLExceptionCausedByIO(IOException ex2)
    {
        if (m_verbose[VERBOSE_IO_EXCEPTION] && !m_verbose[VERBOSE_SQL_EXCEPTION])
            m_cons.writeLine("*** " + ex2.toString());
        if (m_verbose[VERBOSE_IO_STACK_TRACE])
            m_cons.writeStackTrace(ex2);
        return ErrorMsg.errorFileIO(ex2);
    }

    /*==================== read section ============================*/

    /**
     * Read the database folder or create it if it does not exist.
     * An existing folder is optionally copied from sourceFolder, its schema,
     * sequence and table files are read and the log is redone. Afterwards
     * the folder is flushed and a new log file is activated.
     *
     * <pre>
     * CheckedExceptions : SQLException
     * DependentMethods  : void flushDatabaseFolder(boolean, boolean)
     *                     void createFolder(File)
     *                     void copyDatabaseFolder(File, String)
     *                     void replaceContents(InStreamWithLargeObj)
     *                     SQLException newSQLException(String, int)
     * constants         : boolean verboseServer = isVerboseServer()
     * </pre>
     * @param root is the folder containing cat, seq and all schema folders
     * @param sourceFolder is the folder to copy from, or null
     * @param caching is TRUE to activate caching
     * @param fileLogging  is passed to the log file
     * @throws SQLException if another folder is used, root is a file, tables are already loaded, or an I/O problem occurred
     */
    public synchronized void readDatabaseFolder(String root, String sourceFolder,
            boolean caching, boolean fileLogging) throws SQLException
    {
        boolean initializing = false;
        boolean verboseServer = isVerboseServer();

        if (root == null)
            return;
        File t = new File(root);

        // protect database folder
        if (m_databaseFolder != null)
        {
            if (t.getAbsolutePath().equals(m_databaseFolder.getAbsolutePath()))
            {
                // same folder is already loaded
                return;
            }
            else
            {
                throw ErrorMsg.newSQLException(
                    "Duplicate database folder: " + m_databaseFolder.getAbsolutePath(), ErrorMsg.RC_FILE_IO_ERROR );
            }
        }
        m_isCaching = caching;
        m_isAfterImageLogging = false;
        m_logFile = new LogFile(t, fileLogging);
        initResetCaches();
        try
        {
            if (!t.exists())
            {
                if (verboseServer)
                {
                    m_cons.writeLine("Database folder: " + t.getAbsolutePath());
                }
                DataFile.createFolder(t);
                m_databaseFolder = t;
            }
            else if (t.isDirectory())
            {
                if (m_tables.getTableCount() > 0)
                    throw ErrorMsg.newSQLException("Database folder already loaded, database folder ignored", ErrorMsg.RC_FILE_IO_ERROR);
                initializing = true;
                m_databaseFolder = t;
                if (verboseServer)
                {
                    m_cons.writeLine(m_cons.getTime() + " Loading "
                            + t.getAbsolutePath());
                }
                if ( sourceFolder != null )
                    DataFile.copyDatabaseFolder(t, sourceFolder);
                replaceContents(null);
                new RedoHandler( this ).redoLog();
                initializing = false;
            }
            else // found a file, but expected a folder
            {
                throw ErrorMsg.newSQLException(
                    "Invalid database folder: '" + t.getAbsolutePath() + "'", ErrorMsg.RC_FILE_IO_ERROR );
            }
            flushDatabaseFolder(true, true);
            activateNewLogging();
            initResetCaches();
        }
        catch (IOException ex2)
        {
            throw newSQLExceptionCausedByIO(ex2);
        }
        finally
        {
            if (initializing)
                m_databaseFolder = null;
        }
    }

    /**
     * Read schema file.
     *
     * <pre>
     * CheckedExceptions : IOException
     * DependentMethods  : File getAuxFileOrNormalFile(File, String, Console)
     *                     void replaceSchemaMapFromStream(DatabaseInputStream)
     * constants         : File file = getAuxFileOrNormalFile(databaseFolder, SCHEMA_FILENAME, m_traceIO)
     * </pre>
     * @return TRUE is schema was read, FALSE else
     * @throws IOException if schema file is wrong (invalid version or file is corrupted)
     */
    private boolean readSchemaFile() throws IOException
    {
        File file = DataFile.getAuxFileOrNormalFile(m_databaseFolder, SCHEMA_FILENAME, m_traceIO);
        if (!file.exists())
            return false;
        DatabaseInputStream in;
        in = DatabaseInputStream.openStream(file);

        try
        {
            DataFile.getVersionFromStream(in, VERSION_SCHEMA_FILE, "schema", file);
            replaceSchemaMapFromStream(in);
            DataFile.getVersionFromStream(in, VERSION_SCHEMA_FILE, "end schema", file);
            return true;
        }
        catch (EOFException ex3)
        {
            // schema file was incomplete
            return false;
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Read sequences or init.
     * <pre>
     * CheckedExceptions : IOException
     * DependentMethods  : File getAuxFileOrNormalFile(File, String, Console)
     *                     void replaceSequenceMapFromStream(DatabaseInputStream, File)
     * constants         : File file = getAuxFileOrNormalFile(databaseFolder, SEQUENCE_FILENAME, m_traceIO)
     * </pre>
     * @throws IOException if sequence file is wrong (invalid version or corrupted)
     */
    private void readSequenceFile() throws IOException
    {
        File file = DataFile.getAuxFileOrNormalFile(m_databaseFolder, SEQUENCE_FILENAME, m_traceIO);
        if (!file.exists())
            return; // first time sequence values are 1
        DatabaseInputStream in;
        in = DatabaseInputStream.openStream(file);
        try
        {
            // replaceSequenceMapFromStream will set m_anySeqUpdated to TRUE
            replaceSequenceMapFromStream(in, file);
            m_anySeqUpdated = false;
        }
        catch (EOFException ex3)
        {
            resetSequenceMap();
            return;
        }
        finally
        {
            in.close();
        }
    }


    /** try to recover database from backup stream*/
    public synchronized void recover(String fileName)
            throws IOException, SQLException
    {
        if (m_connectedUsers.size() > 1)
        {
            throw ErrorMsg.newSQLException("Lock collision: "
                    + m_connectedUsers.size() + " users connected", ErrorMsg.RC_LOCK_COLLISION);
        }
        File f = new File(fileName);
        InStreamWithLargeObj in = InStreamWithLargeObj.openFileStream(f);

        try
        {
            // OK, if version doesn't match, no database contents were changed
            DataFile.getVersionFromStream(in, VERSION_BACKUP, "backup", f);

            // now we are going to change the database completely
            if (m_databaseFolder != null)
            {
                m_logFile.closeFile(m_traceIO);
                m_tables.closeAndClearAllTableFiles();
                initResetCaches();
                m_isAfterImageLogging = false;
                DataFile.deleteFolderContents(m_databaseFolder, "OPTIONS.txt", m_traceIO);
            }
            replaceContents(in);
        }
        finally
        {
            in.close();
        }
        if (m_databaseFolder != null)
        {
            // following steps are identical to reading a database folder
            flushDatabaseFolder(true, true);
            activateNewLogging();
            initResetCaches();
        }
    }

    /**
     * redo create table
     * @throws IOException
     */
    void redoCreateTable(Table table, Console traceIO) throws IOException
    {
        /* Schema already existing check. */
        synchronized (m_schemaMap)
        {
            if (!m_schemaMap.containsKey(table.getSchemaName()))
            {
                if (traceIO != null)
                {
                    traceIO.writeLine("redo create table: schema not found");
                }
            }
            else
            {
                m_tables.insertTableAndInitFiles(m_databaseFolder, table, false);
            }
        }
    }

    private void refreshTransIDSequence()
    {
        synchronized (m_sequenceMap)
        {
            TableName keyName = new TableName("_MinDBinternal",
                    SEQUENCE_TRANS_ID);
            Long transID = (Long) m_sequenceMap.get(keyName);
            long prevTrans = m_transList.getLastTransID();
            if ((transID != null) && (prevTrans != transID.longValue()))
            {
                m_anySeqUpdated = true;
                Long newTransID = new Long(prevTrans);
                m_sequenceMap.put(keyName, newTransID);
            }
        }
    }

    /**
     * Remove connection from list.
     * If no user is connected any more and there is a database folder the
     * database folder is flushed and a new log file is activated.
     *
     * <pre>
     * DependentMethods : void flushDatabaseFolder(boolean, boolean)
     *                    void checkFatalError()
     * </pre>
     * @param connection is connection to remove
     * @throws SQLException if an IOException occurred while flushing (newSQLExceptionCausedByIO)
     */
    synchronized void releaseConnection(DatabaseConnection connection)
            throws SQLException
    {
        checkFatalError();

        if (m_connectedUsers.remove(connection) != null
                && m_connectedUsers.isEmpty()
                && (m_databaseFolder != null))
        {
            try
            {
                /* flush after connection has been closed */
                flushDatabaseFolder(false, true);
                activateNewLogging();
            }
            catch (IOException ex2)
            {
                throw newSQLExceptionCausedByIO(ex2);
            }
        }
        if (m_cons != null)
            m_cons.flush();
    }

    /**
     * removes large object from cache
     * @param largeObjID id of the large object
     */
    void removeLargeObjFromCache(Long largeObjID)
    {
        m_largeObjCache.removeLargeObj(largeObjID);
    }

    /**
     * Remove table meta data from catalog.
     * <pre>
     * DependentMethods     : boolean removeRemoteTable(DatabaseTableName)
     * </pre>
     * @param obj is the name of the table to remove
     * @return result of the table catalog
     */
    public boolean removeRemoteTableMetaData( DatabaseTableName obj )
    {
        return m_tables.removeRemoteTable( obj );
    }

    /** delete schema and all dependent sequences, tables and files. May throw I/O exception. */
    void removeSchemaAndDependencies(String name) throws IOException
    {
        // critical region: schema entries and every related map
        synchronized (m_schemaMap)
        {
            synchronized (m_sequenceMap)
            {
                synchronized (m_tables)
                {
                    // remove schema
                    SchemaEntry oldVal = (SchemaEntry) m_schemaMap.remove(name);
                    if (oldVal != null)
                        m_anySchemaUpdated = true;

                    removeSchemaDependentSequences(name);
                    m_tables.removeSchemaDependentTables(name);

                    // remove schema folder
                    if ( m_databaseFolder != null )
                        DataFile.dropSchemaFolder( m_databaseFolder, name, m_traceIO );
                }
            }
        }
    }

    
    /**
     * Drop dependent sequences.
     * @param name is the schema name
     */
    private void removeSchemaDependentSequences(String name)
    {
        if (!m_sequenceMap.isEmpty())
        {
            // collect dependent sequences
            LinkedList temp = null;
            Iterator it = m_sequenceMap.keySet().iterator();
            while (it.hasNext())
            {
                DatabaseTableName tableName = (DatabaseTableName) it.next();
                if (tableName.getSchema().equals(name))
                {
                    if (temp == null)
                        temp = new LinkedList();
                    temp.add(tableName);
                }
            }
            if (temp != null)
            {
                // remove dependent sequences
                m_anySeqUpdated = true;
                it = temp.iterator();
                while (it.hasNext())
                {
                    m_sequenceMap.remove(it.next());
                }
            }
        }
    }

    /**
     * remove sequence
     *
     * Remove sequence object and log it, if after image logging is active
     * <pre>
     * CheckedExceptions    : IOException, SQLException
     * DependentMethods     : SQLException getExceptionUnknownSequence()
     *                        IF isAfterImageLogging is TRUE THEN void writeDataDefLogentry(Logentry) END
     * </pre>
     * @param schemaName is the sequence schema
     * @param sequenceName is the sequence name
     * @throws SQLException if the sequence is unknown
     * @throws IOException if any I/O problems occur while writing logentries
     */
    public void removeSequence(String schemaName, String sequenceName)
            throws IOException, SQLException
    {
        TableName seqName = new TableName(schemaName, sequenceName);
        synchronized (m_sequenceMap)
        {
            if (m_sequenceMap.remove(seqName) == null)
                throw seqName.getExceptionUnknownSequence();
            m_anySeqUpdated = true;
            if (m_isAfterImageLogging)
                writeDataDefLogentry(DropCreateLogentry.newDropSequenceLogentry(seqName));
        }
    }

    /**
     * remove table and its files
     * @return result of the table catalog
     * @throws IOException
     */
    public boolean removeTable( final DatabaseTableName name ) throws IOException
    {
        return m_tables.removeTableAndFiles( name );
    }

    /**
     * Rename a table within the database folder.
     *
     * @param name is the schema name of the table to rename
     * @param oldName is the table name to rename
     * @param newName is the new table name
     */
    public void renameTable(String name, String oldName, String newName) throws IOException, SQLException
    {
        m_tables.renameTable(m_databaseFolder, name, oldName, newName);
    }

    /**
     * Replace schemas, tables and sequences from backup stream or database folder.
     * If nothing could be read from the database folder, or an I/O problem occurs,
     * the previous schema map is kept.
     *
     * <pre>
     * CheckedExceptions : IOException
     * DependentMethods  : void replaceSchemaMapFromStream(DatabaseInputStream)
     *                     void replaceSequenceMapFromStream(DatabaseInputStream, File)
     *                     void recoverTablesFromBackup(File, InStreamWithLargeObj)
     *                     boolean readSchemaFile()
     *                     void resetSequenceMap()
     *                     void readSequenceFile()
     *                     void readSchemaTableFiles(File, String)
     * </pre>
     * @param intoBackupStream  if not null replace from this backup stream (else from database folder)
     * @throws IOException if any I/O problems occur while reading
     */
    private void replaceContents(InStreamWithLargeObj intoBackupStream)
            throws IOException
    {
        HashMap oldHashMap = m_schemaMap;
        HashMap newHashMap = new HashMap();

        // begin critical region
        synchronized (oldHashMap)
        {
            synchronized (newHashMap)
            {
                synchronized (m_sequenceMap)
                {
                    synchronized (m_tables)
                    {
                        m_schemaMap = newHashMap;
                        try
                        {
                            if (intoBackupStream != null)
                            {
                                replaceSchemaMapFromStream(intoBackupStream);
                                m_anySchemaUpdated = true;
                                m_tables.recoverTablesFromBackup(m_databaseFolder, intoBackupStream);
                                replaceSequenceMapFromStream(intoBackupStream, null);
                                m_anySeqUpdated = true;
                                DataFile.getVersionFromStream(intoBackupStream,
                                        VERSION_BACKUP, "end backup", null);
                            }
                            else
                            {
                                boolean isCatalogFileReadCorrectly = readSchemaFile();
                                if (isCatalogFileReadCorrectly)
                                {
                                    m_anySchemaUpdated = false;
                                    readSequenceFile();
                                    Iterator it = m_schemaMap.keySet().iterator();
                                    while ( it.hasNext() )
                                    {
                                        String key = (String)it.next();
                                        m_tables.readSchemaTableFiles( m_databaseFolder, key );
                                    }
                                }
                                else
                                {
                                    m_schemaMap = oldHashMap;
                                }
                            }
                        }
                        catch (IOException ex)
                        {
                            m_schemaMap = oldHashMap;
                            resetSequenceMap();
                            m_tables.clear();
                            throw ex;
                        }
                    }
                }
            }
        }
    }

    private void replaceSchemaMapFromStream(DatabaseInputStream in) throws IOException
    {
        synchronized (m_schemaMap)
        {
            m_schemaMap.clear();

            int count = in.readInt();
            for (int i = 0; i < count; i++)
            {
                String name = in.readString();
                String password = in.readString();
                int type = in.readInt();
                insertSchemaEntryIntoMap(name, password, type);
            }
        }
    }

    /**
     * @param in is the input stream
     * @param file is the file object or null for backup recovery
     */
    private void replaceSequenceMapFromStream(DatabaseInputStream in, File file) throws IOException
    {
        DataFile.getVersionFromStream(in, VERSION_SEQUENCE, "sequence", file);
        synchronized (m_sequenceMap)
        {
            resetSequenceMap();
            // read number of sequences and all sequence values
            int size = in.readInt();
            for (int i = 0; i < size; i++)
            {
                // read tableName
                TableName sequenceTableName = TableName.createFromStream(in);

                // read long value
                Long seq = new Long(in.readLong());
                m_sequenceMap.put(sequenceTableName, seq);
            }
            TableName begName = new TableName("_MinDBinternal",
                    SEQUENCE_TRANS_ID);
            Long transID = (Long) m_sequenceMap.get(begName);
            if (transID != null)
            {
                m_transList.setInitialTransID(transID);
            }
        }
        DataFile.getVersionFromStream(in, VERSION_SEQUENCE, "end sequence", file);
    }

    private void resetSequenceMap()
    {
        synchronized (m_sequenceMap)
        {
            m_sequenceMap.clear();
            try
            {
                setSequence(new TableName("_MinDBinternal",
                        SEQUENCE_TABLE_VERS), 1);
                setSequence(new TableName("_MinDBinternal",
                        SEQUENCE_TRANS_ID), 1);
                setSequence(new TableName("_MinDBinternal",
                        SEQUENCE_LARGE_OBJ_ID), 1);
            }
            catch (SQLException e)
            {
                // ignored
            }
        }
    }

    /** setCacheType maps given cache type name to its index in CACHE_TYPE, returns false if unknown. */
    public boolean setCacheType(String type)
    {
        for (int i = 0; i < CACHE_TYPE.length; i++)
        {
            if (type.equalsIgnoreCase(CACHE_TYPE[i]))
            {
                m_cacheType = i;
                return true;
            }
        }
        return false;
    }

    /**
     * setCheckOptionsFile
     * @param checkOptionsFile
     */
    public void setCheckOptionsFile(boolean checkOptionsFile)
    {
        this.m_checkOptionsFile = checkOptionsFile;
    }

    /**
     * Add/update a single sequence and log it, if after image logging is active.
     *
     * <pre>
     * CheckedExceptions : SQLException
     * DependentMethods  : SQLException newSQLExceptionCausedByIO(IOException)
     *                     IF isAfterImageLogging is TRUE THEN void writeDataDefLogentry(Logentry) END
     * </pre>
     * @param tableName is the sequence name
     * @param sequence is the value to set as long
     * @throws SQLException if writing the log failed
     */
    void setSequence(DatabaseTableName tableName, long sequence) throws SQLException
    {
        // critical region: the sequence map
        synchronized (m_sequenceMap)
        {
            m_anySeqUpdated = true;
            m_sequenceMap.put( tableName, new Long(sequence));

            if (m_isAfterImageLogging)
            {
                try
                {
                    Logentry entry = DropCreateLogentry.newCreateSequenceLogentry( tableName, sequence);
                    writeDataDefLogentry(entry);
                }
                catch (IOException ex2)
                {
                    throw newSQLExceptionCausedByIO(ex2);
                }
            }
        }
    }

    /** Activates the verbose options used for the embedded JDBC driver. */
    public synchronized void setVerboseEmbeddedJDBC()
    {
        m_verbose[VERBOSE_EXCEPTION] = true;
        m_verbose[VERBOSE_IO_EXCEPTION] = true;
        m_verbose[VERBOSE_IO_STACK_TRACE] = true;

        m_verbose[VERBOSE_RESULT] = true;
        m_verbose[VERBOSE_SQL] = true;
        m_verbose[VERBOSE_SQL_EXCEPTION] = true;
        m_verbose[VERBOSE_STACK_TRACE] = true;
    }

    /**
     * Closes the given connection and starts the shutdown once.
     * Without a server the driver's catalog is cleared, all files and the
     * console are closed. With a server the server is shut down.
     *
     * <pre>
     * CheckedExceptions    : SQLException
     * DependentMethods     : void close()
     *                        void clearCatalog()
     *                        void closeAllFilesForShutdown()
     *                        void shutdown(String)
     * </pre>
     * @param connection is connection, which will gets closed
     * @throws SQLException if closing the connection fails
     */
    public void shutdown(Connection connection) throws SQLException
    {
        connection.close();

        synchronized (m_schemaMap)
        {
            if ( m_shutdown )
                return;
            m_shutdown = true;
        }
        if ( m_server == null )
        {
            // close database for embedded driver context
            m_driver.clearCatalog();
            closeAllFilesForShutdown();
            m_cons.close();
        }
        else // try to stop server
            m_server.shutdown(null);
    }

    /**
     * Shuts down the server with the given message, if there is a server
     * and the shutdown has not yet started.
     *
     * @param errorMessage is passed to the server shutdown
     */
    void stopServer(String errorMessage)
    {
        if (m_server != null )
        {
            synchronized (m_schemaMap)
            {
                if ( m_shutdown )
                    return;
                m_shutdown = true;
            }
            m_server.shutdown(errorMessage);
        }
    }

    /**
     * releaseUnusedTables
     */
    public void releaseUnusedTables() throws SQLException
    {
        try
        {
            m_tables.tryReleaseTables();
        }
        catch (IOException ex2)
        {
            throw newSQLExceptionCausedByIO(ex2);
        }
    }

    /**
     * unload table, or all tables if obj is null
     */
    public void unloadTable(DatabaseTableObj obj) throws IOException
    {
        if (obj == null)
        {
           m_tables.flushAllTables(true, false);
        }
        else if (obj instanceof TableObj)
        {
            ((TableObj)obj).flushTable(true,false); 
        }
    }

    void writeDataDefLogentry(Logentry entry) throws IOException
    {
        if (!m_isAfterImageLogging)
            return;
        Console cons = getCommitTrace();
        m_logFile.writeLogentry(entry, cons);
        m_logFile.flushFile(m_traceIO);
    }

    /*================== write section ============================*/

    /**
     * Write schema file, keeping the previous file as auxiliary file until writing is done.
     *
     * <pre>
     * CheckedExceptions    : IOException
     * DependentMethods     : File renameIntoAuxFileAndGetNewFile(File, String, Console)
     *                        void writeSchemaMapToStream(DatabaseOutputStream)
     *                        void checkFatalError()
     *                        void dropAuxFile(File, String, Console)
     * constants            : File fl = renameIntoAuxFileAndGetNewFile(databaseFolder, SCHEMA_FILENAME, m_traceIO)
     * </pre>
     * @throws IOException if failure as renaming file, writing stream or dropping file
     */
    private void writeSchemaFile() throws IOException
    {
        File newFile;
        File fl = DataFile
                .renameIntoAuxFileAndGetNewFile(m_databaseFolder,
                        SCHEMA_FILENAME, m_traceIO);
        DatabaseOutputStream out;
        newFile = fl;
        out = DatabaseOutputStream.openStream(newFile, m_traceIO);
        try
        {
            out.writeInt(VERSION_SCHEMA_FILE);
            writeSchemaMapToStream(out);
            out.writeInt(VERSION_SCHEMA_FILE);
        }
        finally
        {
            out.close();
        }
        checkFatalError();
        DataFile.dropAuxFile(m_databaseFolder, SCHEMA_FILENAME, m_traceIO);
    }

    private void writeSchemaMapToStream(DatabaseOutputStream out) throws IOException
    {
        out.writeInt(m_schemaMap.size());
        Iterator it = m_schemaMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry e = (Map.Entry) it.next();
            String key = (String)e.getKey();
            SchemaEntry value = (SchemaEntry)e.getValue();
            out.writeString(key);
            out.writeString(value.m_password);
            out.writeInt(value.m_type);
        }
    }

    /**
     * Write seq file.
     *
     * <pre>
     * CheckedExceptions    : IOException
     * DependentMethods     : File renameIntoAuxFileAndGetNewFile(File, String, Console)
     *                        void writeSequenceMapToStream(DatabaseOutputStream)
     *                        void checkFatalError()
     *                        void dropAuxFile(File, String, Console)
     * constants            : File fl = renameIntoAuxFileAndGetNewFile(databaseFolder, SEQUENCE_FILENAME, m_traceIO)
     *                        boolean anySeqUpdated = FALSE
     * </pre>
     *
     * @throws IOException if failure as renaming file, writing stream or dropping file
     */
    private void writeSequenceFile() throws IOException
    {
        File newFile;
        File fl = DataFile.renameIntoAuxFileAndGetNewFile(m_databaseFolder,
                SEQUENCE_FILENAME, m_traceIO);

        DatabaseOutputStream out;
        newFile = fl;
        out = DatabaseOutputStream.openStream(newFile, m_traceIO);
        try
        {
            writeSequenceMapToStream(out);
        }
        finally
        {
            out.close();
        }
        checkFatalError();
        DataFile.dropAuxFile(m_databaseFolder, SEQUENCE_FILENAME, m_traceIO);
        m_anySeqUpdated = false;
    }

    /** critical region is sequence map */
    private void writeSequenceMapToStream(DatabaseOutputStream out) throws IOException
    {
        synchronized (m_sequenceMap)
        {
            out.writeInt(VERSION_SEQUENCE);
            out.writeInt(m_sequenceMap.size());
            Iterator it = m_sequenceMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry e = (Map.Entry) it.next();
                TableName key = (TableName)e.getKey();
                Long value = (Long)e.getValue();
                key.writeToStream( out );
                out.writeLong(value.longValue());
            }
            out.writeInt(VERSION_SEQUENCE);
        }
    }

    //  =================== inner classes catalog section ===================

    // SchemaEntry: type 4 = administrator, 3 = resource user, 2 = standard user, 1 = schema

    private class SchemaEntry
    {
        int m_type;
        String m_password;

        SchemaEntry(int type, String password)
        {
            m_type = type;
            m_password = password;
        }

        String getTypeName()
        {
            switch (m_type)
            {
            case USER_DBA:
                return "database administrator";
            case USER_STANDARD:
                return "standard user";
            case USER_RESOURCE:
                return "resource user";
            case SCHEMA:
                return "schema";
            default:
                return "undefined";
            }
        }

        boolean isDBA()
        {
            return m_type == USER_DBA;
        }

        boolean isUser()
        {
            return m_type == USER_DBA
                   || m_type == USER_STANDARD
                   || m_type == USER_RESOURCE;
        }
    }
}
