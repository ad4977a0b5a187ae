package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.DateUtils;
import com.sap.sdb.tools.util.database.JDBCHandle;
import com.sap.sdb.tools.util.io.IOUtils;
import com.sap.sdb.tools.util.io.UTF8Data;
import com.sap.sdb.tools.util.io.UTF8String;
import com.sap.sdb.webdav.util.Property;
import com.sap.sdb.webdav.util.WebDAVPropertyNames;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.webdav.dom.QualifiedName;
import org.eclipse.webdav.internal.kernel.Status;

/**
 * DatabaseHandle provides basic services to access the database.
 */
public class DatabaseHandle extends JDBCHandle {
    
    /** The version of the WebDAV repository. */
    public static final Version WEBDAV_VERSION = new Version(2, 0);
    
    /** The name of the version table. */
    public static final String  WEBDAV_VERSION_TABLE        = "WEBDAV_VERSION";
    
    /** The name of the node table. */
    public static final String  NODE_TABLE                  = "WEBDAV_NODE";
    
    /** The name of the content table. */
    public static final String  CONTENT_TABLE               = "WEBDAV_CONTENT";
    
    /** The name of the property table. */
    public static final String  PROPERTY_TABLE              = "WEBDAV_PROPERTY";

    /** The name of the property name table. */
    public static final String  PROPERTY_NAME_TABLE         = "WEBDAV_PROPERTY_NAME";

    /** The name of the property namespace table. */
    public static final String  PROPERTY_NAMESPACE_TABLE    = "WEBDAV_PROPERTY_NAMESPACE";

    /** The package name used for XML data. */
    public static final String XDB_PACKAGE_NAME = "XDBSRV";
    
    /**
     * The checksum used and checked after creation of the repository. It is
     * computed from the text of the CREATE statements and detects
     * alterations of the create statements.
     */
    public static final long VERSION_CHECKSUM = 12587062083L;

    /** The size of resource name is 499. */
    public static final int SIZE_OF_RESOURCE_NAME = 499;

    /** The maximum size in bytes saved in the column SHORT_CONTENT. */
    public static final int SIZE_OF_SHORT_CONTENT = 8000;

    /** The maximum size in bytes of property namespace stored in a short column value. */
    public static final int SIZE_OF_SHORT_NAMESPACE_VALUE = 499;

    /** The maximum size in bytes of property names stored in a short column value. */
    public static final int SIZE_OF_SHORT_PROPNAME = 300;

    /** The maximum size in bytes of property values stored in a short column value. */
    public static final int SIZE_OF_SHORT_PROPERTY_VALUE = 499;

    /** The error code for a missing live property. */
    public static final int LIVE_PROPERTIES_MISSING_ERROR = 40001;

    /**
     * setWebDAVConstants fills this map with the live property names and their fixed IDs.
     */
    private static Hashtable LIVE_PROPERTIES;
    private static DatabaseResourceGUID DAV_NAMESPACE_GUID;
 
    /**
     * Shared by all handles for new node, namespace and property name IDs and for ETags.
     */
    private static final DatabaseResourceGUIDGenerator sGUIDGenerator
    = new DatabaseResourceGUIDGenerator();

    /**
     * Derives the fixed IDs of the DAV: namespace and of every live property name.
     * createRepository writes these IDs into the namespace and property name tables, and every
     * later read or write of a live property uses them directly. This derivation must therefore
     * give the same bytes in every run. Changing it, or the order of the entries, cuts existing
     * repositories off from their stored live properties.
     */
    private static void setWebDAVConstants() {
        byte cnt;

        DAV_NAMESPACE_GUID = new DatabaseResourceGUID();

        LIVE_PROPERTIES = new Hashtable(10);

        /* the namespace and live property GUIDs are fixed: the bytes of a
         * fresh GUID with a running counter in the last byte
         */
        DatabaseResourceGUID tempGUID = new DatabaseResourceGUID();
        byte [] guidBytes = tempGUID.getBytes();
        guidBytes[guidBytes.length-1] = cnt = 1;
        DAV_NAMESPACE_GUID.setBytes(guidBytes);

        tempGUID = new DatabaseResourceGUID();
        // The map keeps a reference to tempGUID, so the bytes set two lines below are the ones a
        // later lookup returns.
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_DISPLAY_NAME, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);

        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);

        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_GET_CONTENT_TYPE, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);

        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);

        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_GET_LAST_MODIFIED, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);

        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);

        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);

        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_INTERNAL_LOCKTYPE, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);

        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_INTERNAL_LOCKSCOPE, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);

        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_INTERNAL_LOCKTIMEOUT, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);

        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);

        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_SUPPORTED_LOCK, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);
        
        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_INTERNAL_DOC_CLASS_ID, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);
        
        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_INTERNAL_PARSE_STATE, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);
        
        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_INTERNAL_ORIGINAL_LOCATION, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);
        
        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_CREATION_DATE, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);
        
        tempGUID = new DatabaseResourceGUID();
        LIVE_PROPERTIES.put(WebDAVPropertyNames.DAV_INTERNAL_ETAG, tempGUID);
        guidBytes[guidBytes.length-1] = cnt++;
        tempGUID.setBytes(guidBytes);
    }

    /** 
     * Defines the statics at the first initialization of this class.
     */
    static {
        // Static fields declared below this block with an initializer are assigned only after
        // the block has run. setWebDAVConstants must use only the fields
        // declared above it.
        setWebDAVConstants();
    }

    /**
     * Maximum number of guids deleted at once.
     */
    private static final int DELETE_COUNT = 10;

    /** The repository for this handle. */
    private DatabaseRepository myDatabaseRepository;

    /**
     * The name of the version table including
     * the schema prefix.
     */
    private String myWebDAVVersionTable;

    /**
     * The name of the node table including
     * the schema prefix.
     */
    private String myNodeTable;

    /**
     * The name of the content table including
     * the schema prefix.
     */
    private String myContentTable;

    /**
     * The name of the property table including
     * the schema prefix.
     */
    private String myPropertyTable;

    /**
     * The name of the property name table including
     * the schema prefix.
     */
    private String myPropertyNameTable;
    
    /**
     * The name of the property namespace table including
     * the schema prefix.
     */
    private String myPropertyNamespaceTable;

     /** The statement used for transaction and synchronisation handling. */
    private Statement myStatement;

    /** A batch-prepared statement to (update|insert) live properties. */
    private PreparedStatement myLivePropertyInsertStatement = null;
    
    /**
     * Statement for scheduled live property deletes, prepared on first use and reused.
     */
    private PreparedStatement myLivePropertyDeleteStatement = null;

    /** Is this session in auto-commit mode? */
    private boolean myAutoCommitMode;

    /** The root resource. */
    private DatabaseResource myRoot = null;

    /** The Deleted Items resource. */
    private DatabaseResource myDeletedItems = null;

    /** The checksum of the tables, property namespaces and property names. */
    private long myRepositoryChecksum;

    /**
     * The external schema name.
     */
    private String mySchemaName;
    
    /**
     * The external library loaded into the repository schema.
     */
    private String myXDBLibrary;
    
    /** Are collections to be deleted after finishing the next COMMIT operation. */
    private boolean myCollectionsToBeDeleted = false;
    
    /**
     * Prepared on first use by deleteAllChildNodesInternal and reused by later calls.
     */
    private PreparedStatement myDeleteNodesStatement = null;
    
    private PreparedStatement myDeletePropertiesStatement = null;
    
    private PreparedStatement myDeleteContentsStatement = null;

    /**
     * Creation and initialisation of this instance.
     * 
     * @param repository the repository created the handle, needed to enter 
     * into correct log statements.
     * @param con the JDBC connection.
     * @param autocommit the flag if this session shall work in auto-commit
     * mode (ON) or not.
     * @param schemaName the name of the external schema.
     * @exception SQLException If an error occurs.
     */
    protected DatabaseHandle(DatabaseRepository repository,
    Connection con, boolean autocommit, String schemaName)
    throws SQLException {
        super(con);
        myDatabaseRepository = repository;
        myAutoCommitMode = autocommit;
        mySchemaName = schemaName;
        if (schemaName == null) {
            // Without an explicit schema, the connection's user name is used as the schema name.
            mySchemaName = con.getMetaData().getUserName();
        }
        
        /*
        all tables are fully qualified, that is the schemaName
        appears in the table
        */
        myWebDAVVersionTable = getFullTableName(WEBDAV_VERSION_TABLE);
        myNodeTable = getFullTableName(NODE_TABLE);
        myContentTable = getFullTableName(CONTENT_TABLE);
        myPropertyTable = getFullTableName(PROPERTY_TABLE);
        myPropertyNameTable = getFullTableName(PROPERTY_NAME_TABLE);
        myPropertyNamespaceTable = getFullTableName(PROPERTY_NAMESPACE_TABLE);
        myXDBLibrary = null;
        
        /* do not set myRepositoryChecksum here!
         * It is computed only in createRepository().
         */

        if (con.getAutoCommit()) {
            // The handle sets transaction boundaries itself with commit and SUBTRANS statements,
            // so the connection must not commit on its own. myAutoCommitMode is this handle's own
            // mode and independent of the connection's setting.
            throw new SQLException("DatabaseHandle works only with a non-autocommit connection ");
        }
        // myStatement runs the SUBTRANS commands. It is created from con, before any call to
        // enableSQLTrace.
        myStatement = con.createStatement();
        myLivePropertyInsertStatement = null;
        myLivePropertyDeleteStatement = null;
        myRoot = null;
        myDeletedItems = null;
    }
    
    public String getSchemaName() {
        return mySchemaName;
    }
    /**
    * Sets the external XDB library; a non-null library enables XDB.
    * @param libName            the name of the XDB library
    */
    public void setXDBLibrary(String libName) {
        myXDBLibrary = libName;
    }

    /**
    * Allows to read the version of the installed repository
    * @return                   the version of the installed repository
    */
    public Version getVersion() {
        // Both methods return the compiled-in WEBDAV_VERSION; nothing is read from the version
        // table.
        return WEBDAV_VERSION;
    }

    /**
    * Allows to read the latest version which is possible to be installed
    * @return                   the  latest version which is possible to be installed
    */
    public Version getLatestVersion() {
        return WEBDAV_VERSION;
    }

    /**
     * Controls if the relation DatabaseHandle to transactions
     * is 1:1 or not
     * @param autocommit The new auto-commit mode (ON or OFF)
     */
    public void setAutoCommit(boolean autocommit) {
        myAutoCommitMode = autocommit;
    }

    /**
     * Flag whether all statements executed on this database handle are
     * assigned to a transaction of its own.
     * @return If auto-commit mode is active (ON) or not.
     */
    public boolean getAutoCommit() {
        return myAutoCommitMode;
    }
    
    /**
     * @return the logger
     */
    public Logger getLogger() {
        return myDatabaseRepository.getLogger();
    }
    
    /**
     * Specifies the delete option of this database repository.
     * @return the database repository's delete handling
     */
    public int getDeleteOption() {
        return myDatabaseRepository.getDeleteOption();
    }
    
    /**
     * Enables SQL trace.
     * @param logger where statements shall go to
     */
    public void enableSQLTrace(com.sap.sdb.webdav.sql.Logger logger) {
        // Only statements created after this call go through the tracing wrapper. myStatement
        // keeps using the connection given to the constructor.
        myConnection = new com.sap.sdb.webdav.sql.Connection(myConnection, logger);
    }
    
    /**
     * Trigger deletion of the Trash collection, when the next commit has
     * happened successfully.
     */
    public void setCollectionToBeDeleted() {
        myCollectionsToBeDeleted = true;
    }

    /**
    * Allows to read the root resource.
    * If it does not exist then automatically a root is created
    * which corresponds to "/".
    * @return                the root resource
    * @exception SQLException If there is no data for the root resource.
    */
    public DatabaseResource getRoot()
    throws SQLException {
        if (myRoot == null) {
            myRoot = createRootResource();
            /*
            if the root resource does not exist then it is created
            */
            DatabaseResource storedRoot = getResource(myRoot, myRoot.getName(), false);
            if (storedRoot == null) {
                autoStart();
                try {
                    // Only the root stores its ETag as a live property, because
                    // setAllLiveProperties writes internal_etag only for the root. The ETag must
                    // therefore be set before that call.
                    myRoot.setETag("W/" + sGUIDGenerator.nextGUID().toString());
                    // The root is inserted as its own parent, with PID equal to CID. Queries that
                    // collect children therefore exclude the parent itself: ChildEnumeration, the
                    // root branch of moveNodeToTrash and selectNestedLocks.
                    insertNode(myRoot.getGUID(), myRoot.getGUID(), myRoot.getName());
                    setAllLiveProperties(myRoot);
                    autoCommit();
                }
                catch(SQLException ex) {
                    autoRollback();
                    throw ex;
                }
            }
            else {
                myRoot.setLastModified(storedRoot.getLastModified());
                myRoot.setETag(storedRoot.getETag());
                myRoot.setOwnsLock(storedRoot.ownsLock());
                myRoot.setLockToken(storedRoot.getLockToken());
                myRoot.setLockOwner(storedRoot.getLockOwner());
                myRoot.setLockDepth(storedRoot.getLockDepth());
            }
        }
        else {
            // The root is cached per handle. Later calls re-read only its lock properties, so the
            // cached ETag and last-modified date are not refreshed.
            updateRootLock();
        }

        return myRoot;
    }

    /**
     * Allows to set last modified date and ETag of the root
     * (mainly for testing performance with unset values).
     * This method is only useful before the repository is createRepository
     * in order to insert a root with unset values.
     * @param lastModified The date of the last modification.
     * @param eTag         The enity tag of the resource.
     */
    public void setRoot(String lastModified, String eTag) {
        // Replaces the cached root, after which getRoot only refreshes its lock fields and neither
        // reads nor inserts the row. createRepository clears this cache before it inserts the
        // root.
        myRoot = createRootResource();
        myRoot.setLastModified(lastModified);
        myRoot.setETag(eTag);
    }

    /**
     * Allows to read the Deleted Items resource.
     * If it does not exist then automatically a Deleted Items folder is created
     * which corresponds to "/Deleted Items". The database entry is
     * created lazily, i.e. only when it is accessed for the first time.
     * @return                the Deleted Items resource
     * @exception SQLException If there is no data for the Deleted Items resource.
     */
    public DatabaseResource getDeletedItems()
    throws SQLException {
        if (myDeletedItems == null) {
            myDeletedItems = createDeletedItemsResource();
            /*
            if the Deleted Items resource does not exist then it is created
            */
            DatabaseResource storedDeletedItems = getResource(myDeletedItems, myDeletedItems.getName(), false);
            // Only the node row and its live properties are written. No ETag property is stored,
            // so later reads derive the ETag from the GUID.
            if (storedDeletedItems == null) {
                autoStart();
                try {
                    myDeletedItems.setETag("W/" + sGUIDGenerator.nextGUID().toString());
                    createDeletedItemsEntry();
                    autoCommit();
                }
                catch(SQLException ex) {
                    autoRollback();
                    throw ex;
                }
            }
            else {
                myDeletedItems.setLastModified(storedDeletedItems.getLastModified());
                myDeletedItems.setETag(storedDeletedItems.getETag());
            }
        }
        
        return myDeletedItems;
    }

    /**
     * Inserts the entry for the Deleted Items resource into the repository.
     * @exception SQLException If the operation fails.
     */
    private void createDeletedItemsEntry()
    throws SQLException {
        // Like the root, Deleted Items is inserted as its own parent, so
        // getResource(myDeletedItems, name) finds it under its own GUID.
        insertNode(myDeletedItems.getGUID(), myDeletedItems.getGUID(), myDeletedItems.getName());
        setAllLiveProperties(myDeletedItems);
    }
    
    /**
     * Allows to set last modified date and ETag of the Deleted Items resource
     * (mainly for testing performance with unset values)
     * @param lastModified the last modified date, String usually 24 characters long
     * @param eTag the enity tag of the resource, String usually 24 characters long
     */
    public void setDeletedItems(String lastModified, String eTag) {
        myDeletedItems = createDeletedItemsResource();
        myDeletedItems.setLastModified(lastModified);
        myDeletedItems.setETag(eTag);
    }
    
    public String getFullTableName(String tableName) {
        // Only the schema is quoted, which keeps its case. For example, schema WEBDAV gives
        // "WEBDAV".WEBDAV_NODE.
        return "\"" + mySchemaName + "\"." + tableName;
    }
    
    /**
     * Flag whether a table exists in the schema of this handle or not
     * @param tableName                  The name of the table without the schema prefix.
     * @return                           True if the table exists.
     */
    public boolean exists(String tableName) {
        return exists(mySchemaName, tableName);
    }

    /**
     * Flag whether the repository exists already or not
     * @return True if the repository exists or false if not.
     * @exception SQLException If only some of the WebDAV tables exist.
     */
    public boolean existsRepository()
    throws SQLException {
        boolean oneTableExists = false;
        boolean allTablesExist = true;

        if (exists(NODE_TABLE)) {
            oneTableExists = true;
        }
        else {
            allTablesExist = false;
        }
        
        if (exists(CONTENT_TABLE)) {
            oneTableExists = true;
        }
        else {
            allTablesExist = false;
        }
        
        if (exists(PROPERTY_TABLE)) {
            oneTableExists = true;
        }
        else {
            allTablesExist = false;
        }
        
        if (exists(PROPERTY_NAME_TABLE)) {
            oneTableExists = true;
        }
        else {
            allTablesExist = false;
        }
        
        if (exists(PROPERTY_NAMESPACE_TABLE)) {
            oneTableExists = true;
        }
        else {
            allTablesExist = false;
        }
        
        if (exists(WEBDAV_VERSION_TABLE)) {
            oneTableExists = true;
        }
        else {
            allTablesExist = false;
        }
        
        // A partial set of tables is an error rather than a missing repository, so
        // createRepository is not run on top of leftovers.
        if (oneTableExists && !allTablesExist) {
            throw new SQLException("Only some WebDAV tables are present");
        }

        return allTablesExist;
    }

    /**
    * Creates the repository: the version table, node table, content table,
    * the property tables, the live property names and, if XDB is enabled,
    * the dbprocs in the current schema.
    *
    * @exception SQLException  If an error occurs.
    */
    public void createRepository()
    throws SQLException {
        String insertCommand;
        PreparedStatement statement = null;

        try {
            autoStart();
            
            // Reset because executeCreate only ever adds to the sum. A second createRepository on
            // the same handle would otherwise compare an accumulated total.
            myRepositoryChecksum = 0;
            createTables();

            /*
            the version table can only be created if there
            was no exception
            */
            /*
            If version table has been created then also the version is
            inserted.
            */
            insertCommand = "insert into " + myWebDAVVersionTable + " (MAJOR_VERSION, MINOR_VERSION) values (?,?)";
            statement = prepareStatement(insertCommand);
            statement.setInt(1, getVersion().getMajor());
            statement.setInt(2, getVersion().getMinor());
            statement.execute();
            statement.close();
            statement = null;

            // The DAV: namespace row gets its fixed ID, which getResource, updateRootLock and
            // copyDeadProperties compare against.
            insertCommand = "insert into " + myPropertyNamespaceTable + " (ID, SHORT_VALUE) values (?,?)";
            statement = prepareStatement(insertCommand);
            statement.setBytes(1, DAV_NAMESPACE_GUID.getBytes());
            statement.setString(2, "DAV:");
            statement.execute();
            statement.close();
            statement = null;

            insertCommand = "insert into " + myPropertyNameTable + " (ID, NAME_SPACE_ID, SHORT_VALUE) values (?,?,?)";
            statement = prepareStatement(insertCommand);
            // Writes one name row per live property, using the fixed ID from LIVE_PROPERTIES.
            for (Enumeration e = LIVE_PROPERTIES.keys(); e.hasMoreElements();) {
                QualifiedName prop = (QualifiedName) e.nextElement();
                DatabaseResourceGUID gProp = (DatabaseResourceGUID) LIVE_PROPERTIES.get(prop);
                statement.setBytes(1, gProp.getBytes());
                statement.setBytes(2, DAV_NAMESPACE_GUID.getBytes());
                statement.setString(3, prop.getLocalName());
                statement.execute();
            }
            statement.close();
            statement = null;

            createDBProcs();
            
            // Every CREATE text passed through executeCreate has been added to
            // myRepositoryChecksum. Any change to a table definition, a SIZE_OF_ constant or a
            // table name changes the sum and fails here, so VERSION_CHECKSUM has to change along
            // with it. With XDB enabled the dbproc texts are counted too, and the comparison is
            // not made.
            if (!isXDBEnabled() && myRepositoryChecksum != VERSION_CHECKSUM) {
                throw new SQLException("Inconsistent version checksum! There were changes in the commands for creating the repository");
            }

            autoCommit();
            
            // The cached resources are dropped so that getRoot and getDeletedItems look them up in
            // the new tables and insert their rows. This runs after the commit above, in separate
            // subtransactions.
            myRoot = null;
            myDeletedItems = null;
            getRoot();
            getDeletedItems();
        }
        catch(SQLException ex) {
            autoRollback();
            throw ex;
        }
        finally {
            if (statement != null) {
                try {
                    statement.close();
                }
                catch(SQLException ex) {
                    /* ignore close failure in case of failure anyway ;-)
                     */
                }
            }
        }
    }
    
    /**
    * Drops the repository tables that exist in the current schema
    * and the dbprocs SplitUri and ResolveUri.
    *
    * @exception SQLException  If an error occurs.
    */
    public void dropRepository()
    throws SQLException {
        String dropCommand;

        try {
            autoStart();

            dropCommand = "drop table ";
            if (exists(NODE_TABLE)) {
                execute(dropCommand + myNodeTable);
            }
            
            if (exists(CONTENT_TABLE)) {
                execute(dropCommand + myContentTable);
            }
            
            if (exists(PROPERTY_TABLE)) {
                execute(dropCommand + myPropertyTable);
            }
            
            if (exists(PROPERTY_NAME_TABLE)) {
                execute(dropCommand + myPropertyNameTable);
            }
            
            if (exists(PROPERTY_NAMESPACE_TABLE)) {
                execute(dropCommand + myPropertyNamespaceTable);
            }
            
            if (exists(WEBDAV_VERSION_TABLE)) {
                execute(dropCommand + myWebDAVVersionTable);
            }
            
            // The dbproc drops are attempted even without XDB, and their errors are ignored. The
            // XDB package and the external dbprocs are not dropped here.
            dropCommand = "drop dbproc SplitUri";
            try {
                execute(dropCommand);
            } catch (SQLException e) {
                // ignore - the dbproc may not exist
            }
            
            dropCommand = "drop dbproc ResolveUri";
            try {
                execute(dropCommand);
            } catch (SQLException e) {
                // ignore - the dbproc may not exist
            }

            autoCommit();
        }
        catch(SQLException ex) {
            autoRollback();
            throw ex;
        }
    }

    /**
     * Inserts a new node with its parent.
     * 
     * @param parentGUID
     *            The id of the parent node.
     * @param nodeGUID
     *            The id of the new node.
     * @param name
     *            The encoded name of the resource
     * @throws SQLException
     *             the insert failed
     */
    public void insertNode(DatabaseResourceGUID parentGUID,
            DatabaseResourceGUID nodeGUID, String name) throws SQLException {
        String insertCommand;
        PreparedStatement statement = null;

        // Both GUIDs are bound directly, with no parent check. This is used for the self-parented
        // root and Deleted Items rows. The name is stored as given, whereas insertNewNode encodes
        // it.
        insertCommand = "insert into " + myNodeTable
                + " (PID, CID, NAME) values (?,?,?)";
        statement = prepareStatement(insertCommand);
        statement.setBytes(1, parentGUID.getBytes());
        statement.setBytes(2, nodeGUID.getBytes());
        statement.setString(3, name);
        statement.execute();
        statement.close();
    }

    /**
     * Inserts a new row for a node in the repository. Generates a new ID and
     * inserts the node below its parent.
     * 
     * @param parentGUID
     *            The id of the parent node.
     * @param name
     *            The encoded name of the resource
     * @return the GUID of newly created resource.
     * @throws SQLException
     *             the insert failed
     */
    public DatabaseResourceGUID insertNewNode(DatabaseResourceGUID parentGUID, String name)
    throws SQLException {
        return insertNewNode(parentGUID, name, null);
    }

    /**
     * Inserts a new row for a node in the repository. Generates a new ID and
     * inserts the node below its parent.
     * 
     * @param parentGUID
     *            The id of the parent node.
     * @param name
     *            The encoded name of the resource
     * @param xdbDocID
     *            The xdb document id (null for no xml content)
     * @return the GUID of newly created resource.
     * @throws SQLException
     *             the insert failed
     */
    public DatabaseResourceGUID insertNewNode(DatabaseResourceGUID parentGUID, String name, Long xdbDocID)
    throws SQLException {
        DatabaseResourceGUID newGUID;

        newGUID = sGUIDGenerator.nextDatabaseResourceGUID();

        String insertCommand;
        if (isXDBEnabled()) {
            // PID is read from the node table rather than bound directly. A parent GUID without a
            // row yields NULL, which the primary key on (PID, NAME) does not accept, so no node
            // can be inserted under a missing parent. XDB_DOC_ID is only named when XDB is
            // enabled, because the column exists only in tables created with XDB.
            insertCommand = "insert into " + myNodeTable
                    + " (PID, CID, NAME, XDB_DOC_ID) values" +
                    " ((select CID from " + myNodeTable + " where CID=?),?,?,?)";
        }
        else {
            insertCommand = "insert into " + myNodeTable
                    + " (PID, CID, NAME) values" +
                    " ((select CID from " + myNodeTable + " where CID=?),?,?)";
        }

        PreparedStatement statement = prepareStatement(insertCommand);
        statement.setBytes(1, parentGUID.getBytes());
        statement.setBytes(2, newGUID.getBytes());
        /*
         * The name is stored in its UTF-8 encoded form in the ASCII column.
         */
        statement.setString(3, new UTF8String(new UTF8Data(name)).getString());
        if (isXDBEnabled() && xdbDocID != null) {
            statement.setLong(4, xdbDocID.longValue());
        }
        else if (isXDBEnabled()) {
            statement.setNull(4, Types.DECIMAL);
        }

        statement.execute();
        statement.close();

        return newGUID;
    }

    /**
    * Deletes a node without deletion of content and property data.
    * If the <code>DatabaseResource</code> is the root resource
    * as indicated by the corresponding <code>resourceGUID</code>
    * then the root resource in the data handler is deleted, too.
    *
    * @param guid              The guid of the node to delete.
    * @return                  true if the delete succeeded, false if not.
    * @exception SQLException  If an error occurs.
    */
    public boolean deleteNode(DatabaseResourceGUID guid)
    throws SQLException {
        String deleteCommand;
        PreparedStatement statement = null;

        deleteCommand = "delete from " + myNodeTable + " where CID=?";
        statement = prepareStatement(deleteCommand);
        statement.setBytes(1, guid.getBytes());
        statement.execute();
        // The count is 0 when no row with this CID exists.
        int updateCount = statement.getUpdateCount();
        statement.close();

        // Clearing the cached root makes the next getRoot look it up again and insert its row if
        // it is missing.
        if (guid.equals(DatabaseResourceGUID.ROOT_GUID)) {
            myRoot = null;
        }

        return (updateCount == 1);
    }
    
    /**
     * Moves a node to the Trash collection.
     * If the <code>DatabaseResource</code> is the root
     * resource all its children are moved to the
     * Trash collection, but not the root resource itself.
     *
     * @param guid the guid of the node to move
     * @param isRoot information if the resource is the root
     * @return                  true if the move succeeded, false if not.
     * @exception SQLException  If an error occurs.
     */
    public boolean moveNodeToTrash(DatabaseResourceGUID guid, boolean isRoot)
    throws SQLException {
        String updateCommand;
        PreparedStatement statement = null;
        boolean deleted = false;
        
        /*
         * The name of the moved node is the ascii representation of its own
         * GUID. By this, name collisions are avoided.
         */
        if (isRoot) {
            // The root row has PID equal to its own CID, and CID<>? keeps it from moving itself
            // into the trash. Its children move in one statement, and the call reports success
            // even when there were none.
            updateCommand = "update " + myNodeTable
            + " set PID=?, NAME=ascii(CID) where PID=? and CID<>?";
            statement = prepareStatement(updateCommand);
            statement.setBytes(1, DatabaseResourceGUID.TRASH_GUID.getBytes());
            statement.setBytes(2, guid.getBytes());
            statement.setBytes(3, guid.getBytes());
            statement.execute();
            statement.close();
            deleted = true;
        }
        else {
            // Only this node row moves. Its subtree still points to it and so ends up below the
            // trash as well, and content and properties stay until the trash is emptied.
            updateCommand = "update " + myNodeTable
            + " set PID=?, NAME=ascii(CID) where CID=?";
            statement = prepareStatement(updateCommand);
            statement.setBytes(1, DatabaseResourceGUID.TRASH_GUID.getBytes());
            statement.setBytes(2, guid.getBytes());
            statement.execute();
            int updateCount = statement.getUpdateCount();
            statement.close();
            deleted = (updateCount == 1);
        }

        return deleted;
    }

    /**
     * Moves a node to a new position in this handler.
     *
     * @param resource the resource to be moved.
     * @param destinationParent the resource for the new parent node.
     * @param destinationName the name of the new resource (last part of the
     *            new path).
     * @throws SQLException the move failed.
     */
    public void moveNode  (DatabaseResource resource,
        DatabaseResource destinationParent, String destinationName)
    throws SQLException {
        String updateCommand;
        PreparedStatement statement = null;

        // (PID, NAME) is the primary key of the node table, so this update fails when the
        // destination parent already has a child with the same encoded name.
        updateCommand = "update " + myNodeTable
            + " set PID=?, NAME=? where CID=?";
        statement = prepareStatement(updateCommand);
        statement.setBytes(1, destinationParent.getGUID().getBytes());
        statement.setString(2, new UTF8String(new UTF8Data(destinationName)).getString());
        statement.setBytes(3, resource.getGUID().getBytes());
        statement.execute();
        statement.close();
    }

    /**
    * Deletes the content of a node.
    *
    * @param guid              The guid of the node whose content is deleted.
    * @exception SQLException  If an error occurs.
    */
    public void deleteContent(DatabaseResourceGUID guid)
    throws SQLException {
        String deleteCommand;
        PreparedStatement statement = null;

        deleteCommand = "delete from " + myContentTable + " where CID=?";
        statement = prepareStatement(deleteCommand);
        statement.setBytes(1, guid.getBytes());
        statement.execute();
        statement.close();
    }

    /**
    * Deletes the properties of a node.
    *
    * @param guid              The guid of the node whose properties are deleted.
    * @exception SQLException  If an error occurs.
    */
    public void deleteProperties(DatabaseResourceGUID guid)
    throws SQLException {
        String deleteCommand;
        PreparedStatement statement = null;

        deleteCommand = "delete from " + myPropertyTable + " where CID=?";
        statement = prepareStatement(deleteCommand);
        statement.setBytes(1, guid.getBytes());
        statement.execute();
        statement.close();
    }

    /**
    * Determines if a node exists in the node table or not.
    * 
    * @param guid the id of the resource to find
    * @return if such resource exists
    * @throws SQLException   If an error occurs.
    */
    public boolean existsNode(DatabaseResourceGUID guid) throws SQLException {
        String selectCommand;
        ResultSet result;
        boolean returnValue;

        selectCommand = "select CID from " + myNodeTable + " where CID=?";
        Object [] parameter = { guid.getBytes() };
        // A non-null result means a row with this CID exists.
        result = getFirstResult(selectCommand, parameter);
        returnValue = (result != null);
        if (result != null) {
            closeResult(result);
        }
        
        return returnValue;
    }

    /**
    * Gets the node of a given resource. Only the properties needed for the list
    * of all children are set.
    *
    * @param parentResource   the parent resource
    * @param resourceName     the name of the resource to read
    * @param forUpdate        false if the handle is only used for select,
    *                         true if the handle is used for inserts or updates, too
    * @return                 the node of the resource, null in case of failure
    * @exception SQLException the result set retrieval failed with an SQL error.
    */
    public DatabaseResource getResource(DatabaseResource parentResource,
            String resourceName, boolean forUpdate) throws SQLException {
        String selectCommand;
        ResultSet result;
        DatabaseResourceGUID guid;
        Long xdbDocID = null;

        String selectList;
        // XDB_DOC_ID exists only in tables created while XDB was enabled. A handle must use the
        // same XDB setting as the one that created the repository.
        if (isXDBEnabled()) {
            selectList = "CID, XDB_DOC_ID";
        }
        else {
            selectList = "CID";
        }
        
        selectCommand = "select " + selectList + " from " + myNodeTable + " where PID=? and NAME=?";
        // The selected node row is locked for updating.
        if (forUpdate) {
            selectCommand += " for update";
        }

        /*
        to prevent problems when resourceName contains a special character
        e.g. a single quote
        the use of PreparedStatements is necessary
        */
        String utf8ResourceName = new UTF8String(new UTF8Data(resourceName)).getString();
        // Names are compared in their UTF-8 encoded form, which is the form insertNewNode and
        // moveNode store. (PID, NAME) is the primary key, so at most one row matches.
        Object [] parameter = { parentResource.getGUID().getBytes(), utf8ResourceName };
        result = getFirstResult(selectCommand, parameter);
        if (result != null) {
            guid = new DatabaseResourceGUID();
            guid.setBytes(result.getBytes(1));
            if (isXDBEnabled() && result.getObject(2) != null) {
                xdbDocID = new Long(result.getLong(2));
            }
            closeResult(result);
        }
        else {
            return null;
        }

        return getResource(parentResource, resourceName, guid, xdbDocID);
    }

    /**
     * Gets the node of a given resource. Only the properties needed for the
     * list of all children are set.
     * 
     * @param parentResource
     *            the parent resource
     * @param resourceName
     *            the name of the resource to read
     * @param guid
     *            the resource guid
     * @param xdbDocID
     *            the optional XDB_DOC_ID
     * @return the node of the resource, null in case of failure
     * @throws SQLException
     *             the result set retrieval failed with an SQL error.
     */
    private DatabaseResource getResource(DatabaseResource parentResource,
            String resourceName, DatabaseResourceGUID guid, Long xdbDocID)
            throws SQLException {
        ResultSet result;

        // The null column keeps the name at position 3 and the short and long values at 4 and 5.
        // The row loop of the builder and updateRootLock read that layout.
        String selectCommand = "select PROP.NAME_ID ID, null, " +
                "NAME.SHORT_VALUE NAME, PROP.SHORT_VALUE VAL_SHORT, " +
                "PROP.LONG_VALUE VAL_LONG from " + myPropertyTable + " PROP," +
                myPropertyNameTable + " NAME" + " where PROP.NAME_ID=NAME.ID and PROP.CID=? and NAME.NAME_SPACE_ID=?";
        Object[] parameter = { guid.getBytes(), DAV_NAMESPACE_GUID.getBytes() };
        result = getFirstResult(selectCommand, parameter);
        // No row in the DAV: namespace means either that the node does not exist or that it has no
        // live properties. A node in the trash counts as missing. Any other node raises
        // LIVE_PROPERTIES_MISSING_ERROR, so callers can tell it apart from a missing resource.
        if (result == null) {
            // we check whether the Resource exists in database.
            // if not null is returned
            result = getFirstResult(myNodeTable, "CID",
                    "CID=? and PID<>?",
                    new Object[] { guid.getBytes(), DatabaseResourceGUID.TRASH_GUID.getBytes() });
            if (result != null) {
                closeResult(result);
                throw new SQLException("Missing live properties for resource '"
                    + resourceName + "'", "", LIVE_PROPERTIES_MISSING_ERROR);
            }
            return null;
        }
        return getResource(parentResource, resourceName, guid, xdbDocID, result);
    }
    
    
    /**
     * Builds a database resource out of the <code>resultSet</code>.
     * @param   parentResource the parent resource
     * @param   resourceName     the name of the resource to read
     * @param   resourceGUID     the guid of the resource
     * @param xdbDocID the xdb document id
     * @param result     the result set to read from
     * @return  Returns the resource.
     * @exception SQLException  If an error occurs.
     */
    private DatabaseResource getResource(DatabaseResource parentResource,
            String resourceName, DatabaseResourceGUID resourceGUID,
            Long xdbDocID, ResultSet result) throws SQLException {
        int type = Resource.FILE_TYPE;
        String resourceType = null;
        String size = null;
        String contentType = null;
        String lastModified = null;
        String lockToken = null;
        String lockOwner = null;
        int lockDepth = 0;
        boolean ownsLock = false;
        // This default weak ETag is used unless an internal_etag row overrides it;
        // setAllLiveProperties writes that row only for the root.
        String eTag = "W/" + resourceGUID.toString();
        
        // lock depth 2 means infinity
        if (parentResource.getLockDepth() == 2) {
            // A depth-infinity lock on the parent is inherited: the child shows the parent's token
            // and owner but does not own the lock.
            lockToken = parentResource.getLockToken();
            lockOwner = parentResource.getLockOwner();
            lockDepth = 2;
            ownsLock = false;
        }
            
        do {
            String name = result.getString(3);
            String value = getPropertyValue(result, 4, 5);
            
            if (name.equals(WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE.getLocalName())) {
                resourceType = value; 
            }
            else if (name.equals(WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH.getLocalName())) {
                size = value; 
            }
            else if (name.equals(WebDAVPropertyNames.DAV_GET_CONTENT_TYPE.getLocalName())) {
                contentType = value;
            }
            else if (name.equals(WebDAVPropertyNames.DAV_GET_LAST_MODIFIED.getLocalName())) {
                lastModified = value;
            }
            else if (name.equals(WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN.getLocalName())) {
                // A child below a depth-infinity lock must not carry a token of its own, and
                // finding one is reported as an error.
                if (lockToken != null) {
                    throw new SQLException("A child of a collection that was " +
                        "locked with depth Infinity has a write lock");
                }

                ownsLock = true;
                // Lock tokens are stored without angle brackets and get them here; a stored "abc"
                // becomes "<abc>".
                lockToken = new StringBuilder().append('<')
                        .append(value)
                        .append('>').toString();
            }
            else if (name.equals(WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH.getLocalName())) {
                // Only "infinity" is recognised. Any other stored depth leaves lockDepth at 0.
                if (value.equals("infinity")) {
                    lockDepth = 2;
                }
            }
            else if (name.equals(WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER.getLocalName())) {
                lockOwner = value;
            }
            else if (name.equals(WebDAVPropertyNames.DAV_INTERNAL_ETAG.getLocalName())) {
                eTag = value;
            }
        }
        while (result.next());
        closeResult(result);

        // resourcetype is mandatory. A value that matches none of the known tag names leaves the
        // type at FILE_TYPE.
        if (resourceType == null) {
            throw new SQLException("Live property 'resourcetype' is missing for " +
                                "resource '" + resourceName + "'");
        }
        else if (resourceType.equals(Resource.COLLECTION_RESOURCE_TAGNAME)) {
            type = Resource.FOLDER_TYPE;
            // Collections report size 0 whether or not getcontentlength is stored, so the check
            // below applies only to other types.
            size = "0";
        }
        else if (resourceType.equals(Resource.XDB_RESOURCE_TAGNAME)) {
            type = Resource.XDB_FILE_TYPE;
        }
        else if (resourceType.equals(Resource.NULL_RESOURCE_TAGNAME)) {
            type = Resource.NULL_RESOURCE_TYPE;
        }

        if (type != Resource.FOLDER_TYPE && size == null) {
            throw new SQLException("Live property 'getcontentlength' is missing for " +
                              "resource '" + resourceName + "'");
        }

        DatabaseResource resource = new DatabaseResource(parentResource,
                                            resourceGUID, 
                                            xdbDocID, 
                                            resourceName,
                                            type, 
                                            contentType, 
                                            Long.parseLong(size));
        
        resource.setLastModified(lastModified);
        resource.setETag(eTag);
        resource.setOwnsLock(ownsLock);
        resource.setLockToken(lockToken);
        resource.setLockOwner(lockOwner);
        resource.setLockDepth(lockDepth);
        
        return resource;
    }
    
    /**
     * Updates the lock of the root resource.
     * @throws SQLException
     */
    private void updateRootLock() throws SQLException {
        // Lock properties are selected by the internal_lock name prefix, so only lock properties
        // whose local names start with it are seen here.
        String selectCommand = "select PROP.NAME_ID ID, null, " +
            "NAME.SHORT_VALUE NAME, PROP.SHORT_VALUE VAL_SHORT, " +
            "PROP.LONG_VALUE VAL_LONG from " + myPropertyTable + " PROP," +
            myPropertyNameTable + " NAME" +
            " where PROP.NAME_ID=NAME.ID and PROP.CID=? and " +
            " NAME.SHORT_VALUE like 'internal_lock%' and NAME.NAME_SPACE_ID=?";

        Object [] parameter = { myRoot.getGUID().getBytes(), DAV_NAMESPACE_GUID.getBytes() };
        ResultSet result = getFirstResult(selectCommand, parameter);
        
        String lockToken = null;
        String lockOwner = null;
        int lockDepth = 0;
        boolean ownsLock = false;
            
        if (result != null) {
            do {
                String name = result.getString(3);
                String value = getPropertyValue(result, 4, 5);
                
                if (name.equals(WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN.getLocalName())) {
                    /* the lock token is enclosed in angle brackets */
                    lockToken = new StringBuilder().append('<')
                            .append(value)
                            .append('>').toString();
                    ownsLock = true;
                }
                else if (name.equals(WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH.getLocalName())) {
                    if (value.equals("infinity")) {
                        lockDepth = 2;
                    }
                }
                else if (name.equals(WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER.getLocalName())) {
                    lockOwner = value;
                }
            }
            while (result.next());
            closeResult(result);
        }
        
        // The fields are reset when no lock row exists, so an unlocked root drops any lock it had
        // cached.
        myRoot.setOwnsLock(ownsLock);
        myRoot.setLockToken(lockToken);
        myRoot.setLockOwner(lockOwner);
        myRoot.setLockDepth(lockDepth);
    }

    /**
     * Rebuilds a property value as the short column's bytes followed by the long column. The bytes
     * are decoded as UTF-8 only after joining, so a character split by
     * insertPropertyShortAndLongValue comes back whole. Callers pass the column positions of the
     * short and long values.
     */
    private String getPropertyValue(ResultSet result, int shortValuePos,
            int longValuePos) throws SQLException {
        byte[] shortValue = getBytesFromCharAsciiColumn(result, shortValuePos);
        InputStream longValue = result.getBinaryStream(longValuePos);

        String value = null;
        try {
            ConcatenatedStream stream = new ConcatenatedStream(shortValue,
                    shortValue.length, longValue, 0, -1);
            value = new UTF8Data(IOUtils.readContentAsBytes(
                    stream)).getString();
        }
        catch (IOException ex) {
            throw new SQLException("Property value could not be read: "
                    + ex.toString());
        }
        catch (NullPointerException ex) {
        	ex.printStackTrace();
        }

        return value;
    }

     /**
    * Inserts new content and returns the length.
    * The InputStream <code>in</code> is not closed.
    * In case of an exception throws SQLException.
    *
    * @param guid the guid of the resource to be written.
    * @param in the content to store in the resource.
    * @param contentLength the length in bytes; -1 if unknown.
    * @return length of the content in bytes
    * @exception SQLException if JDBC request fails.
    */
    public long insertContent(DatabaseResourceGUID guid, 
                              InputStream in, long contentLength)
    throws SQLException {
        String insertCommand;
        PreparedStatement statement = null;

        in = new LongContentStream(in);
        // The wrapping stream created just above supplies the byte count that is returned and
        // checked against contentLength.
        ConcatenatedStream stream = transformContent(in, contentLength);

        insertCommand = "insert into " + myContentTable + " (CID, SHORT_CONTENT, LONG_CONTENT) values " +
        " (?,?,?)";
        statement = prepareStatement(insertCommand);
        statement.setBytes(1, guid.getBytes());
        statement.setBytes(2, stream.getShortValue());
        // Content that fits exactly into the short part stores NULL in LONG_CONTENT. A length of
        // -1 never matches, so in that case the long stream is always bound.
        if (contentLength == stream.getShortSize()) {
            statement.setNull(3, Types.BLOB);
        }
        else {
            statement.setBinaryStream(3, stream.getLongValue(), -1);
        }
        statement.execute();
        statement.close();

        // The count is checked only after the row has been written. On a mismatch, the exception
        // is thrown with the insert still inside the current transaction.
        long bytesReceived = ((LongContentStream) in).getBytesRead();
        if (contentLength >= 0 && bytesReceived != contentLength) {
            throw new SQLException("Byte count in input stream (" + bytesReceived + ") " +
                "does not match the given length (" + contentLength + ")");
        }

        return bytesReceived;
    }

     /**
    * Updates new content and returns the length.
    * The InputStream <code>in</code> is not closed.
    * Returns -1 if there is no content row for the resource.
    *
    * @param guid the guid of the resource to be written.
    * @param in the content to store in the resource.
    * @param contentLength the length in bytes; -1 if unknown
    * @return length of the content in bytes
    * @exception SQLException if JDBC request fails.
    */
    public long updateContent(DatabaseResourceGUID guid, 
                              InputStream in, long contentLength)
    throws SQLException {
        String updateCommand;
        PreparedStatement statement = null;

        in = new LongContentStream(in);
        ConcatenatedStream stream = transformContent(in, contentLength);

        updateCommand = "update " + myContentTable + " set SHORT_CONTENT=?, LONG_CONTENT=?" +
                        " where CID=?";
        statement = prepareStatement(updateCommand);
        statement.setBytes(1, stream.getShortValue());
        if (contentLength == stream.getShortSize()) {
            statement.setNull(2, Types.BLOB);
        }
        else {
            statement.setBinaryStream(2, stream.getLongValue(), -1);
        }
        statement.setBytes(3, guid.getBytes());
        statement.execute();
        int updateCount = statement.getUpdateCount();
        statement.close();
        // Without a content row, -1 is returned before the byte count is checked, even though
        // transformContent may already have read part of the stream.
        if (updateCount == 0) {
            return -1;
        }

        long bytesReceived = ((LongContentStream) in).getBytesRead();
        if (contentLength >= 0 && bytesReceived != contentLength) {
            throw new SQLException("Byte count in input stream (" + bytesReceived + ") " +
                "does not match the given length (" + contentLength + ")");
        }

        return bytesReceived;
    }

    /**
     * Inserts new content for a destination resource as a copy of the
     * <code>source</code> content.
     * In case of an exception (e.g. constraint violation) throws SQLException.
     *
     * @param guid         the guid of the destination resource to be written
     * @param source       the source resource from which content is copied
     * @return             true if copying succeeded, false if not
     * @exception SQLException If an error occurs.
     */
    public boolean copyContent(DatabaseResourceGUID guid, DatabaseResource source)
    throws SQLException {
        String insertCommand;
        PreparedStatement statement = null;

        insertCommand = "insert " + myContentTable + " (CID, SHORT_CONTENT, LONG_CONTENT)" +
                        " select ?, SHORT_CONTENT, LONG_CONTENT from " + myContentTable +
                        " where CID=?";
        statement = prepareStatement(insertCommand);
        statement.setBytes(1, guid.getBytes());
        statement.setBytes(2, source.getGUID().getBytes());
        statement.execute();
        int updateCount = statement.getUpdateCount();
        statement.close();
        // Returns false, with zero rows, when the source has no content row. A destination that
        // already has content breaks the primary key on CID and throws instead of returning false.
        if (updateCount != 1) {
            return false;
        }

        return true;
    }
    
    /**
    * Gets the content of a resource in an input stream.
    * @param guid               The guid of the resource.
    * @param length             The content length of the resource.
    * @param range              Range object computed from request info.
    * @return                   The concatenated stream.
    * @exception SQLException   If the JDBC request fails.
    * @exception IOException    If reading from the short value doesn't work.
    */
    public InputStream getContent(DatabaseResourceGUID guid, long length, Range range)
    throws SQLException, IOException {
        ResultSet result;

        Object [] parameter = { guid.getBytes() };
        // A resource without a content row fails with "No results".
        result = getFirstResult(myContentTable, "SHORT_CONTENT, LONG_CONTENT", "CID=?", parameter);
        if (result != null) {
            return new ResourceStream(result, length, range);
        }
        else {
            throw new SQLException("No results");
        }
    }
    
    /**
     * Gets the content of a resource as XML in an input stream.
     * @param guid               The guid of the resource.
     * @param xdbDocID           The xml document id
     * @return                   The xml document
     * @exception SQLException   If an error occurs.
     */
     public InputStream getXMLContent(DatabaseResourceGUID guid, 
             Long xdbDocID) throws SQLException {
         CallableStatement proc = null;
         boolean error;
         try {
             // XDB_GET returns the document in parameter 2 and an error flag in parameter 3. When
             // the flag is set, this throws even though the content has already been read.
             proc = prepareCall("call XDB_GET(?,?,?)");
             proc.setLong(1, xdbDocID.longValue());
             proc.registerOutParameter(2, Types.OTHER);
             proc.execute();
             byte[] content = proc.getBytes(2);
             InputStream xmlDoc = new ByteArrayInputStream(content);
             error = proc.getBoolean(3);
             if (error) {
                 throw new SQLException("An error occured while calling XDB_GET");
             }
             return xmlDoc;
         }
         finally {
             if (proc != null) {
                 proc.close();
             }
         }
     }

    /**
    * Inserts a named property value or replaces it, if it already exists.
    * @param guid                  The guid of the resource to which the property belongs
    * @param property              The property to be inserted or replaced.
    * @exception SQLException      If the operation fails.
    * @exception IOException       If a wrong formatted property value is found.
    */
    public void setProperty(DatabaseResourceGUID guid, Property property)
    throws SQLException, IOException {
        PreparedStatement statement;
        ResultSet result;

        UTF8Data value = new UTF8Data(property.getXMLText());
        UTF8String localName = new UTF8String(new UTF8Data(property.getLocalName()));
        UTF8String qualifier = new UTF8String(new UTF8Data(property.getQualifier()));

        // The limits apply to the encoded strings the columns hold. getProperty applies the same
        // limits.
        if (localName.getString().length() > SIZE_OF_SHORT_PROPNAME) {
            throw new NameTooLongException("property name");
        }
        if (qualifier.getString().length() > SIZE_OF_SHORT_NAMESPACE_VALUE) {
            throw new NameTooLongException("property namespace");
        }

        // A null value deletes the stored property. Deleting a property that is not stored is not
        // an error.
        if (property.hasNullValue()) {
            String deleteCommand = "delete " + myPropertyTable + " where CID=?" +
                " and NAME_ID=" +
                "   (select N.ID " +
                "    from " + myPropertyNameTable + " N," + myPropertyNamespaceTable + " NS" +
                "    where N.NAME_SPACE_ID=NS.ID and N.SHORT_VALUE=? and NS.SHORT_VALUE=?)";
            statement = prepareStatement(deleteCommand);
            statement.setBytes(1, guid.getBytes());
            statement.setString(2, localName.getString());
            statement.setString(3, qualifier.getString());
            statement.execute();
            statement.close();
            statement = null;
        }
        else {
            byte[] propertyID;
            
            String testCommand = "select PROPNAME.ID from " + myPropertyNameTable + " PROPNAME, " +
                              myPropertyNamespaceTable + " NS" + " where " +
                              "PROPNAME.NAME_SPACE_ID=NS.ID and" +
                              "       PROPNAME.SHORT_VALUE=? and " +
                              "NS.SHORT_VALUE=?";
            // The name ID is looked up by local name and namespace text. A new name, and a new
            // namespace when needed, is created on first use.
            result = getFirstResult(testCommand, new Object [] { localName.getString(), qualifier.getString() });
            if (result != null) {
                propertyID = result.getBytes(1);
                closeResult(result);
            }
            else {
                propertyID = createProperty(qualifier, localName);
            }

            // The same subselect applies to CID: no property can be stored for a node without a
            // row. "update duplicates" turns the insert into an update when (NAME_ID, CID), the
            // primary key, already exists, so each property keeps one value per resource.
            String command = "insert " + myPropertyTable + " (CID, NAME_ID, SHORT_VALUE, LONG_VALUE)" +
                " values ((select CID from " + myNodeTable + " where CID=?),?,?,?)" +
                " update duplicates";
            statement = prepareStatement(command);
            statement.setBytes(1, guid.getBytes());
            statement.setBytes(2, propertyID);
            insertPropertyShortAndLongValue(statement, value, 3, 4);

            try {
                statement.execute();
                statement.close();
                statement = null;
            }
            finally {
                if (statement != null) {
                    statement.close(); 
                }
            }
        }
    }

    /**
     * Schedules insertion or update of a live property during the next
     * executeLivePropertyUpdates().
     * @param guid       the guid of the resource to which the property belongs
     * @param liveProperty   the name and qualifier of the live property
     * @param newValue       the string representing the new value of the live property
     * @exception SQLException   If the operation fails.
     */
    public void scheduleLivePropertyUpdate(DatabaseResourceGUID guid, QualifiedName liveProperty, String newValue)
    throws SQLException {
        if (myLivePropertyInsertStatement == null) {
            // Unlike setProperty, there is no CID subselect, so the batch writes whatever GUID it
            // is given. The statement is prepared once per handle and reused, and rows stay queued
            // until executeLivePropertyUpdates runs.
            String insertCommand = "insert " + myPropertyTable + " (CID, NAME_ID, SHORT_VALUE, LONG_VALUE)" +
                                   " values (?,?,?,?)" + " update duplicates";
            myLivePropertyInsertStatement = prepareStatement(insertCommand);
        }
        // Only names in LIVE_PROPERTIES have fixed IDs. Any other name is rejected before a row is
        // added to the batch.
        DatabaseResourceGUID livePropertyGUID = (DatabaseResourceGUID) LIVE_PROPERTIES.get(liveProperty);
        if (livePropertyGUID == null) {
            throw new SQLException("Unknown live property: " + liveProperty.getLocalName());
        }
        UTF8Data utf8Value = new UTF8Data(newValue);

        myLivePropertyInsertStatement.setBytes(1, guid.getBytes());
        myLivePropertyInsertStatement.setBytes(2, livePropertyGUID.getBytes());
        insertPropertyShortAndLongValue(myLivePropertyInsertStatement, utf8Value, 3, 4);
        myLivePropertyInsertStatement.addBatch();
    }

    /**
     * Schedules deletion of a live property during the next
     * executeLivePropertyDeletes().
     * @param guid       the guid of the resource to which the property belongs
     * @param liveProperty   the name and qualifier of the live property
     * @exception SQLException   If the operation fails.
     */
    public void scheduleLivePropertyDelete(DatabaseResourceGUID guid, QualifiedName liveProperty)
    throws SQLException {
        if (myLivePropertyDeleteStatement == null) {
            String deleteCommand = "delete " + myPropertyTable + " where CID=?" +
                                    " and NAME_ID=?";
            myLivePropertyDeleteStatement = prepareStatement(deleteCommand);
        }
        DatabaseResourceGUID livePropertyGUID = (DatabaseResourceGUID) LIVE_PROPERTIES.get(liveProperty);
        if (livePropertyGUID == null) {
            throw new SQLException("Unknown live property: " + liveProperty.getLocalName());
        }

        myLivePropertyDeleteStatement.setBytes(1, guid.getBytes());
        myLivePropertyDeleteStatement.setBytes(2, livePropertyGUID.getBytes());
        myLivePropertyDeleteStatement.addBatch();
    }

    /**
    * Updates one or more live properties.
    * @exception SQLException   If the operation fails.
    */
    public void executeLivePropertyUpdates()
    throws SQLException {
        if (myLivePropertyInsertStatement != null) {
            try {
                myLivePropertyInsertStatement.executeBatch();
            }
            finally {
                /* clear batch even when an error occurs */
                myLivePropertyInsertStatement.clearBatch();
            }
        }
    }

    /**
    * Deletes one or more live properties.
    * @exception SQLException   If the operation fails.
    */
    public void executeLivePropertyDeletes()
    throws SQLException {
        if (myLivePropertyDeleteStatement != null) {
            try {
                myLivePropertyDeleteStatement.executeBatch();
            }
            finally {
                /* clear batch even when an error occurs */
                myLivePropertyDeleteStatement.clearBatch();
            }
        }
    }


    /**
    * Sets all live properties of a new resource or of a copied resource.
    * For the root resource the ETag must be set before.
    * @param resource              The new or the copied resource.
    * @exception SQLException      If the operation fails.
    */
    public void setAllLiveProperties(DatabaseResource resource)
    throws SQLException {
        String dateString;
        DatabaseResourceGUID guid = resource.getGUID();

        scheduleLivePropertyUpdate(guid, WebDAVPropertyNames.DAV_GET_CONTENT_TYPE,
            resource.getContentType());
        scheduleLivePropertyUpdate(guid, WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH,
            Long.toString(resource.getSize()));
        scheduleLivePropertyUpdate(guid, WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE,
            resource.getResourceType());

        // The creation date is the same string as the new last-modified value.
        dateString = setLastModified(resource);
        scheduleLivePropertyUpdate(guid, WebDAVPropertyNames.DAV_CREATION_DATE,
            dateString);

        if (resource.isRoot()) {
            // The root's name is "", so its display name is "/".
            scheduleLivePropertyUpdate(guid, WebDAVPropertyNames.DAV_DISPLAY_NAME,
                "/" + resource.getName());
        }
        else {
            scheduleLivePropertyUpdate(guid, WebDAVPropertyNames.DAV_DISPLAY_NAME,
                    resource.getName());
        }
        
        // Only the root stores its ETag. Other resources get "W/" plus their GUID when read.
        if (resource.isRoot()) {
            scheduleLivePropertyUpdate(guid, WebDAVPropertyNames.DAV_INTERNAL_ETAG,
                resource.getETag());
        }
        // Executes the whole batch, including updates scheduled earlier on this handle.
        executeLivePropertyUpdates();
    }

    /**
     * Schedules the new last-modified value without executing it, so the caller has to run
     * executeLivePropertyUpdates. The resource object is updated before the row is written.
     */
    String setLastModified(DatabaseResource resource)
    throws SQLException {
        String dateString = DateUtils.toMaxDBISODateString(Calendar.getInstance().getTime());
        scheduleLivePropertyUpdate(resource.getGUID(), WebDAVPropertyNames.DAV_GET_LAST_MODIFIED, dateString);
        resource.setLastModified(dateString);
        
        return dateString;
    }

    /**
    * Gets the value of a named property.
    * @param guid                      The guid of the resource to which the property belongs.
    * @param property                  The property to be read.
    * @return                          The value of the property if it exists
    *                                  or null if the property does not exist.
    * @exception SQLException          If the operation fails.
    * @exception IOException           If the value is corrupt.
    * @exception NameTooLongException  If the property name length is wrong.
    */
    public String getProperty(DatabaseResourceGUID guid, QualifiedName property)
    throws SQLException, IOException {
        ResultSet result;
        UTF8Data localName = new UTF8Data(property.getLocalName());
        UTF8Data qualifier = new UTF8Data(property.getQualifier());

        // The check is made on encoded bytes before any query. For example, 200 two-byte
        // characters are 400 bytes, which exceeds the limit of 300.
        if (localName.byteLength() > SIZE_OF_SHORT_PROPNAME) {
            throw new NameTooLongException("property name");
        }
        if (qualifier.byteLength() > SIZE_OF_SHORT_NAMESPACE_VALUE) {
            throw new NameTooLongException("property namespace");
        }

        Object [] parameter = { guid.getBytes(), new UTF8String(localName).getString(),
            new UTF8String(qualifier).getString() };
        result = getFirstResult(myPropertyTable + " PROP," + myPropertyNameTable + " NAMES," +
                myPropertyNamespaceTable + " NS",
                "NAMES.ID, PROP.SHORT_VALUE, PROP.LONG_VALUE",
                "PROP.NAME_ID=NAMES.ID and NAMES.NAME_SPACE_ID=NS.ID and PROP.CID=? and NAMES.SHORT_VALUE=? and NS.SHORT_VALUE=?",
                parameter);
        // Only the first matching row is read.
        if (result != null) {
            String value = getPropertyValue(result, 2, 3);
            closeResult(result);
            return value;
        }

        return null;
    }

    /**
     * Gets the enumeration of the property names and their values (after
     * decoding) .
     * 
     * @param resource
     *            The resource whose properties shall be enumerated
     * @return Enumeration of the properties of a node.
     * @throws SQLException
     *             the operation failed.
     */
    public Enumeration getAllProperties(DatabaseResource resource)
    throws SQLException {
        ResultSet result;

        Object [] parameter = { resource.getGUID().getBytes() };
        // The cursor stays open until PropertyEnumeration reaches its end.
        result = getResultSet(myPropertyTable + " PROP," +
            myPropertyNameTable + " NAMES," +
            myPropertyNamespaceTable + " NS",
            "NS.SHORT_VALUE NAMESPACE, NAMES.SHORT_VALUE NAME, PROP.SHORT_VALUE VAL, PROP.LONG_VALUE",
            "PROP.NAME_ID=NAMES.ID and NAMES.NAME_SPACE_ID=NS.ID and PROP.CID=?",
            parameter);

        return new PropertyEnumeration(resource, result);
    }


    /**
     * Copies all dead properties from the <code>source</code> resource to the
     * destination resource (in case of COPY).
     * 
     * @param source
     *            the source resource which is copied
     * @param dest
     *            the destination resource
     * @throws SQLException
     *             an error occurred.
     */
    public void copyDeadProperties(DatabaseResource source, DatabaseResource dest) 
    throws SQLException {
        String insertCommand = 
            "insert " + myPropertyTable + " (CID, NAME_ID, SHORT_VALUE, LONG_VALUE) " +
            " select ?, P.NAME_ID, P.SHORT_VALUE, P.LONG_VALUE" +
            " from " + myPropertyTable + " P, " + myPropertyNameTable + " N" +
            " where P.CID = ? and P.NAME_ID = N.ID" +
            " and N.NAME_SPACE_ID <> ?";
        PreparedStatement statement = prepareStatement(insertCommand);
        statement.setBytes(1, dest.getGUID().getBytes());
        statement.setBytes(2, source.getGUID().getBytes());
        // Everything in the DAV: namespace is skipped, live properties included; those are written
        // for the destination separately. This is a plain insert, and (NAME_ID, CID) is the
        // primary key, so the destination must not already hold any of these properties.
        statement.setBytes(3, DAV_NAMESPACE_GUID.getBytes());
        statement.execute();
        statement.close();
    }
    
    /**
     * Deletes recursively all children but not the resource itself, but the
     * complete subtree from database.
     * 
     * @param parent
     *            The resource describing the base path under which all children
     *            are deleted.
     * @throws SQLException
     *             the retrieval or the removal of the children failed.
     */
	public void deleteAllChildNodes(DatabaseResource parent) throws SQLException {
		deleteAllChildNodesInternal(parent.getGUID(), parent.getName(), false);
	}
	
	/**
	 * Deletes the content of the Trash collection, deepest resources first.
	 * 
	 * @throws SQLException
	 *             the retrieval or the removal of the children failed.
	 */
	public void deleteTrash() throws SQLException {
	    // "T R A S H" only appears in the error message.
	    deleteAllChildNodesInternal(DatabaseResourceGUID.TRASH_GUID, "T R A S H", true);
	}
	
	/**
	 * Deletes recursively all children through a prepared statement.
	 * 
     * @param parentGUID
     *            the guid of the base resource under which all children are
     *            deleted.
     * @param parentName
     *            the name of the base resource
     * @param reverseOrder
     *            flag whether the resources are deleted starting with the most nested ones
	 * @throws SQLException
	 *             the retrieval or the removal of the children failed.
	 */
    private void deleteAllChildNodesInternal(DatabaseResourceGUID parentGUID,
            String parentName, boolean reverseOrder)
    throws SQLException {
        String listChildNodes;
        ResultSet guidListResult = null;
        // A trash deletion pending on entry is held back until the cursor below is closed.
        boolean trashPending = myCollectionsToBeDeleted;
        myCollectionsToBeDeleted = false;
        
        try {
            DatabaseResourceGUID[] guidList = new DatabaseResourceGUID[DELETE_COUNT];
            for (int i = 0; i < DELETE_COUNT; i++) {
                guidList[i] = new DatabaseResourceGUID();
            }
            
            // The three delete statements are prepared once per handle and reused by later calls.
            if (myDeleteNodesStatement == null) {
                String deleteCommand = "delete from " + myNodeTable + " where CID=?";
                myDeleteNodesStatement = prepareStatement(deleteCommand);
            }
            if (myDeletePropertiesStatement == null) {
                String deleteCommand = "delete from " + myPropertyTable + " where CID=?";
                myDeletePropertiesStatement = prepareStatement(deleteCommand);
            }
            if (myDeleteContentsStatement == null) {
                String deleteCommand = "delete from " + myContentTable + " where CID=?";
                myDeleteContentsStatement = prepareStatement(deleteCommand);
            }

            /*
             * The cursor name contains the thread id.
             */
            LogRecord record = new LogRecord(java.util.logging.Level.INFO, "");
            listChildNodes = null;

            // In reverse order the deepest nodes come first, so no node is deleted before its
            // descendants. The other order starts with the direct children.
            if (reverseOrder) {
                /*
                 * list all nodes of the subtree, the most nested ones first
                 */
                listChildNodes = "DECLARE \"Delete-" + record.getThreadID() +
                    "\" CURSOR FOR" +
                    " WITH RECURSIVE LIST (DEPTH,ID) AS" +
                    " (SELECT 0,CID FROM " + myNodeTable + " WHERE PID=?" +
                    "  UNION ALL" +
                    "  SELECT LIST.DEPTH+1,CID FROM " + myNodeTable +
                    ", LIST WHERE PID=LIST.ID)" +
                    " SELECT ID,DEPTH FROM LIST ORDER BY DEPTH DESC";
            }
            else {
                listChildNodes = "DECLARE \"Delete-" + record.getThreadID() +
                    "\" CURSOR FOR" +
                    " WITH RECURSIVE LIST (ID) AS" +
                    " (SELECT CID FROM " + myNodeTable + " WHERE PID=?" +
                    "  UNION ALL" +
                    "  SELECT CID FROM " + myNodeTable + ", LIST WHERE PID=LIST.ID)" +
                    " SELECT ID FROM LIST";
            }
                                
            // Retries for as long as the select fails with error code 600, with no limit and no
            // delay. Any other error ends the deletion.
            boolean recursiveSelectExecuted = false;
            while (!recursiveSelectExecuted) {
                try {
                    guidListResult = getFirstResult(listChildNodes,
                            new Object[] { parentGUID.getBytes() });
                    recursiveSelectExecuted = true;
                }
                catch (SQLException ex) {
                    if (ex.getErrorCode() == 600) {
                        /* retry the select
                         */
                    }
                    else {
                        throw ex;
                    }
                }
            }

            boolean endOfGUIDList = (guidListResult == null);
            while (!endOfGUIDList) {
                int count;
                // Copies up to DELETE_COUNT GUIDs from the cursor. When the last row has been
                // copied, count is incremented before the break, so count is always the number of
                // filled slots. For example, 23 rows give batches of 10, 10 and 3, and 20 rows
                // give 10 and 10.
                for (count = 0; count < DELETE_COUNT; count++) {
                    guidList[count].setBytes(guidListResult.getBytes(1));
                    if (!guidListResult.next()) {
                        endOfGUIDList = true;
                        count++;
                        break;
                    }
                }   /* searching for guids */

                // Each batch runs in its own subtransaction or transaction. Batches already
                // committed stay deleted if a later one fails.
                autoStart();

                // The batches are cleared first, so entries left by a failed earlier round are not
                // executed again.
                myDeleteNodesStatement.clearBatch();
                myDeletePropertiesStatement.clearBatch();
                myDeleteContentsStatement.clearBatch();
                for (int i = 0; i < count; i++) {
                    myDeleteNodesStatement.setBytes(1, guidList[i].getBytes());
                    myDeleteNodesStatement.addBatch();
                    myDeletePropertiesStatement.setBytes(1, guidList[i].getBytes());
                    myDeletePropertiesStatement.addBatch();
                    myDeleteContentsStatement.setBytes(1, guidList[i].getBytes());
                    myDeleteContentsStatement.addBatch();
                }               /* cycle over all guids up to count */
                
                // Node rows, properties and contents are deleted per GUID. A GUID without content
                // or properties simply matches no rows.
                myDeleteNodesStatement.executeBatch();
                myDeletePropertiesStatement.executeBatch();
                myDeleteContentsStatement.executeBatch();

                // A trash deletion pending on entry was held back above, so autoCommit does not
                // start it while the cursor is open.
                autoCommit();
            }           /* cycle over all guids  */
            
            if (guidListResult != null) {
                closeResult(guidListResult);
            }
        }   /* try */
        catch(SQLException ex) {
            autoRollback();
            if (guidListResult != null) {
                closeResult(guidListResult);
            }
            // The original exception is chained, so its error code remains available to the
            // caller.
            SQLException ex2 =
                new SQLException("Error while deleting the children of '"
                + parentName + "': " + ex.toString());
            ex2.setNextException(ex);
            throw ex2;
        }                
        if (trashPending) {
            if (guidListResult != null) {
                deleteTrash();
            }
            else {
                myCollectionsToBeDeleted = true;
            }
        }
    }
    
    /**
     * Deletes all resources which belong to the Trash collection from
     * database, but only deletes small blocks of resources at one execution
     * (DELETE_COUNT).
     * 
     * @throws SQLException an error occurred.
     */
    public void deleteTreeAsynchronously()
    throws SQLException {
        String deleteCommand;
        PreparedStatement deleteNodesStatement = null;
        PreparedStatement deletePropertiesStatement = null;
        PreparedStatement deleteContentsStatement = null;
        ResultSet guidListResult = null;
       
        try {
            DatabaseResourceGUID[] guidList;
            // Like deleteAllChildNodesInternal, this method uses its own GUID array, but it
            // prepares its statements on every call.
            guidList = new DatabaseResourceGUID[DELETE_COUNT];
            for (int i = 0; i < DELETE_COUNT; i++) {
                guidList[i] = new DatabaseResourceGUID();
            }
            
            deleteCommand = "delete from " + myNodeTable +
                            " where CID=?";
            deleteNodesStatement = prepareStatement(deleteCommand);
            deleteCommand = "delete from " + myPropertyTable +
                            " where CID=?";
            deletePropertiesStatement = prepareStatement(deleteCommand);
            deleteCommand = "delete from " + myContentTable +
                            " where CID=?";
            deleteContentsStatement = prepareStatement(deleteCommand);
            
            String listChildNodes;
            LogRecord record = new LogRecord(java.util.logging.Level.INFO, "");

            /*
             * list all nodes of the subtree, the most nested ones first
             */
            listChildNodes = "DECLARE \"Delete-" + record.getThreadID() +
                    "\" CURSOR FOR" +
                    " WITH RECURSIVE LIST (DEPTH,ID) AS" +
                    " (SELECT 0,CID FROM " + myNodeTable + " WHERE PID=?" +
                    "  UNION ALL" +
                    "  SELECT LIST.DEPTH+1,CID FROM " + myNodeTable +
                    ", LIST WHERE PID=LIST.ID)" +
                    " SELECT ID,DEPTH FROM LIST ORDER BY DEPTH DESCENDING";

            boolean recursiveSelectExecuted = false;
            while (!recursiveSelectExecuted) {
                try {
                    guidListResult = getFirstResult(listChildNodes,
                        new Object [] { DatabaseResourceGUID.TRASH_GUID.getBytes() });
                    recursiveSelectExecuted = true;
                }
                catch (SQLException ex) {
                    if (ex.getErrorCode() == 600) {
                        /* retry the select */
                    }
                    else {
                        throw ex;
                    }
                }
            }

            boolean endOfGUIDList = (guidListResult == null);
            while (!endOfGUIDList) {
                int count;
                for (count = 0; count < DELETE_COUNT; count++) {
                    guidList[count].setBytes(guidListResult.getBytes(1));
                    if (!guidListResult.next()) {
                        closeResult(guidListResult);
                        guidListResult = null;
                        endOfGUIDList = true;
                        count++;
                        break;
                    }
                }   /* searching for guids */
        
                autoStart();

                deleteNodesStatement.clearBatch();
                deletePropertiesStatement.clearBatch();
                deleteContentsStatement.clearBatch();
                for (int i = 0; i < count; i++) {
                    deleteNodesStatement.setBytes(1, guidList[i].getBytes());
                    deleteNodesStatement.addBatch();
                    deletePropertiesStatement.setBytes(1, guidList[i].getBytes());
                    deletePropertiesStatement.addBatch();
                    deleteContentsStatement.setBytes(1, guidList[i].getBytes());
                    deleteContentsStatement.addBatch();
                }               /* cycle over all guids up to count */
                
                deleteNodesStatement.executeBatch();
                deletePropertiesStatement.executeBatch();
                deleteContentsStatement.executeBatch();

                autoCommit();
            }           /* cycle over all guids  */
        }   /* try */
        catch(SQLException ex) {
            autoRollback();
            throw new SQLException("Error while deleting zombies: " +
                                    ex.toString());
        }
        finally {
            if (guidListResult != null) {
                closeResult(guidListResult);
            }
            if (deleteNodesStatement != null) {
                deleteNodesStatement.close();
            }
            if (deletePropertiesStatement != null) {
                deletePropertiesStatement.close();
            }
            if (deleteContentsStatement != null) {
                deleteContentsStatement.close();
            }
        }
    }

    /**
     * Gets the nested locks in infinite depth at a base path. The property
     * contains the lock token without angles.
     * 
     * @param guid
     *            the guid of the base resource under which the locks are
     *            searched.
     * @param basePath the base path
     * @return the hashtable of keys path name and values string arrays with
     *         lock token and resource type.
     * @throws SQLException
     *             the retrieval of the locks failed.
     */
    public Hashtable getAllNestedLocks(DatabaseResourceGUID guid, String basePath)
    throws SQLException {
        Hashtable map = null;
        DatabaseResourceGUID childGUID;

        ResultSet result = selectNestedLocks(guid);

        map = new Hashtable();
        // This loop form handles a null result, meaning no nested locks, without touching it.
        for (boolean next = (result != null); next ; next = result.next()) {
            childGUID = new DatabaseResourceGUID();
            childGUID.setBytes(result.getBytes(1));
            // getPath overwrites the GUID it is given, which is why a new object is created for
            // every row.
            String path = getPath(guid, basePath, childGUID);
            String lockToken = new StringBuilder().append('<')
                    .append(getStringFromCharAsciiColumn(result, 2))
                    .append('>').toString();
            String resourceType = getStringFromCharAsciiColumn(result, 3);
            // The key is the path. The value holds the lock token with angle brackets and the
            // stored resource type.
            map.put(path, new String [] { lockToken, resourceType });
        }

        if (result != null) {
            closeResult(result);
        }

        return map;
    }

    /**
     * Removes all nested locks below a resource.
     * 
     * @param guid
     *            the guid of the base resource under which all locks are
     *            removed.
     * @throws SQLException
     *             the retrieval or the removal of the locks failed.
     */
     public void removeAllNestedLocks(DatabaseResourceGUID guid)
     throws SQLException {
        DatabaseResourceGUID childGUID;

        ResultSet result = selectNestedLocks(guid);

        for (boolean next = (result != null); next; next = result.next()) {
            childGUID = new DatabaseResourceGUID();
            childGUID.setBytes(result.getBytes(1));
            unlockResource(childGUID);
        }

        if (result != null) {
            closeResult(result);
        }
    }

    /**
     * Unlocks one resource.
     * 
     * @param guid
     *            the guid of the resource to unlock.
     * @throws SQLException
     *             the deletion failed.
     */
    void unlockResource(DatabaseResourceGUID guid)
    throws SQLException {
        /* delete the three lock properties */
        scheduleLivePropertyDelete(guid, WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN);
        scheduleLivePropertyDelete(guid, WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH);
        scheduleLivePropertyDelete(guid, WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER);
        // Executing the batch also runs any other deletes scheduled on this handle.
        executeLivePropertyDeletes();
    }

    /**
     * Returns the file path which corresponds to a GUID.
     * 
     * @param baseGUID
     *            the starting resource GUID
     * @param basePath
     *            the base path
     * @param childGUID
     *            the resource (child of baseGUID)
     * @return the path of a resource.
     * @throws SQLException
     *             retrieve of the ancestors failed.
     */
    private String getPath(DatabaseResourceGUID baseGUID, String basePath,
            DatabaseResourceGUID childGUID)
    throws SQLException {
        String path = "";
        ResultSet result;

        // Walks up one parent per query until baseGUID is reached, prepending each stored name and
        // overwriting childGUID with the parent. Returns null when a node on the way has no row.
        // For example, c below b below the base gives "b/c".
        while (!childGUID.equals(baseGUID)) {
            result = getFirstResult(myNodeTable, "PID, NAME",
                    "CID=?",
                    new Object [] { childGUID.getBytes() });
            if (result != null) {
                if (path.length() == 0)  {
                    path = result.getString(2);
                }
                else {
                    path = new StringBuilder().append(result.getString(2))
                            .append('/')
                            .append(path).toString();
                }
                childGUID.setBytes(result.getBytes(1));
                closeResult(result);
            }
            else {
                return null;
            }
        }

        // The names are stored encoded and are decoded once for the whole joined path. basePath is
        // prepended as it is, with no separator added: "/a/" plus "b/c" gives "/a/b/c".
        return basePath + new UTF8Data(new UTF8String(path)).getString();
    }

    /**
    * Transforms content into ConcatenatedStream.
    * The <code>content</code> is not closed.
    * @param content           The content to transform.
    * @param contentLength     The content length.
    * @return                  The ConcatenatedStream representing the content.
    * @exception SQLException The input/output streams do not work.
    */
    public ConcatenatedStream transformContent(InputStream content, long contentLength)
    throws SQLException {
        // Reads at most SIZE_OF_SHORT_CONTENT bytes up front for SHORT_CONTENT and leaves the rest
        // of content for LONG_CONTENT. With length 5000, all 5000 bytes go to the short part and
        // there is no long part. With length 20000, 8000 bytes go to the short part and the stream
        // continues for the other 12000. With length -1, reading stops at 8000 bytes or at end of
        // stream, and the stream is continued only if 8000 bytes were read. With length 0, nothing
        // is read.
        int byteCountForShortContent;

        try {
            if (contentLength <= SIZE_OF_SHORT_CONTENT && contentLength >= 0) {
                byteCountForShortContent = (int) contentLength;
            }
            else {
                byteCountForShortContent = SIZE_OF_SHORT_CONTENT;
            }
            int packageSize;
            int bytesRead = 0;
            byte [] buffer = new byte [SIZE_OF_SHORT_CONTENT];

            while (bytesRead < byteCountForShortContent) {
                int bytesToBeRead = byteCountForShortContent - bytesRead;
                packageSize = content.read(buffer, bytesRead, bytesToBeRead);
                // A stream that ends before the given length stops the loop early. Callers detect
                // this through the byte count they compare with contentLength.
                if (packageSize == -1) break;
                bytesRead += packageSize;
            }

            // Fewer than 8000 bytes means everything fits in the short part, whatever length was
            // given.
            if (bytesRead == SIZE_OF_SHORT_CONTENT) {
                if (contentLength < 0) {
                    return new ConcatenatedStream(buffer, bytesRead, content, 0, -1);
                }
                else if (bytesRead == contentLength) {
                    return new ConcatenatedStream(buffer, bytesRead, null, 0, bytesRead);
                }
                else {
                    return new ConcatenatedStream(buffer, bytesRead, content, 0, (int) contentLength);
                }
            }
            else {
                return new ConcatenatedStream(buffer, bytesRead, null, 0, bytesRead);
            }
        }
        catch(IOException ex) {
            throw new SQLException("IOException occured: \n" + ex.toString());
        }
    }

    /* -------------------------------------------------------------------- *
    COMMIT and ROLLBACK
    * -------------------------------------------------------------------- */
    /** starts a subtransaction if auto-commit mode is off. */
    public void autoStart()
    throws SQLException {
        // With auto-commit mode off, work runs in a subtransaction of the caller's transaction,
        // and autoCommit only ends it. With the mode on, nothing is started here, and autoCommit
        // commits the connection's transaction.
        if (!myAutoCommitMode) {
            startSubtrans();
        }
    }

    /** starts a subtransaction. */
    public void startSubtrans()
    throws SQLException {
        myStatement.execute("SUBTRANS BEGIN");
    }

    /** committs or ends a subtransaction regarding current auto-commit mode. */
    public void autoCommit()
    throws SQLException {
        if (myAutoCommitMode) {
            commit();
        }
        else {
            endSubtrans();
        }
        
        // The trash is emptied only after the commit or the subtransaction end has succeeded. The
        // flag is cleared first, so the autoCommit calls made during deleteTrash do not start it
        // again.
        if (myCollectionsToBeDeleted) {
            myCollectionsToBeDeleted = false;
            deleteTrash();
        }
    }

    /** ends a subtransaction. */
    public void endSubtrans()
    throws SQLException {
        myStatement.execute("SUBTRANS END");
    }

    /** rollbacks or cancels a subtransaction regarding current auto-commit mode. */
    public void autoRollback() {
        // A rollback cancels a pending trash deletion. Failures of the rollback itself are
        // swallowed, so the caller's original exception is the one that propagates.
        myCollectionsToBeDeleted = false;
        try {
            if (myAutoCommitMode) {
                rollback();
            }
            else {
                rollbackSubtrans();
            }
        }
        catch(SQLException ex) {
            /* ignore nested exceptions */
        }
    }

    /** rollbacks a subtransaction. */
    public void rollbackSubtrans() {
        try {
            myStatement.execute("SUBTRANS ROLLBACK");
        }
        catch(SQLException ex) {
            /* ignore nested exceptions */
        }
    }

    /**
     * Gets all children of a given resource.
     * Only the properties needed for the list of all members are set.
     * @param   parent         The parent resource.
     * @return  Returns the enumerated resources if no DatabaseException occurred, throws exception otherwise.
     * @exception SQLException If the result set retrieval failed with an SQL error.
     */
    public Enumeration getChildren(DatabaseResource parent)
    throws SQLException {
        return new ChildEnumeration(this, parent);
    }
    
    /**
     * Enumeration for all resources of a collection.
     */
    public class ChildEnumeration extends DynamicEnumeration {
        /** The result set enumerated by this enumeration. */
        private ResultSet myResultSet;

        /** The handle linked for this enumeration. */
        private DatabaseHandle myHandle;

        /** The parent resource of all resources enumerated by this enumeration. */
        private DatabaseResource myParent;

        /**
        * Constructor for ChildEnumeration.
        * @param   handle the handle linked for this enumeration.
        * @param parent the parent resource of all resources contained in this enumeration.
        * @exception SQLException If an error occurs.
        */
        public ChildEnumeration(DatabaseHandle handle, DatabaseResource parent)
        throws SQLException {
            myHandle = handle;
            myParent = parent;
            
            String selectList;
            if (isXDBEnabled()) {
                selectList = "CID, NAME, XDB_DOC_ID";
            }
            else {
                // The null column keeps three columns in both modes, so getNextObject can always
                // read column 3.
                selectList = "CID, NAME, null";
            }
            
            // The root is its own parent row, and CID!=? keeps it out of its own children; myRoot
            // must already be loaded. Children are ordered by their stored, encoded name.
            myResultSet = myHandle.getResultSet(myNodeTable, selectList,
                    "PID=? and CID!=? order by NAME",
                    new Object[] { myParent.getGUID().getBytes(),
                                   myRoot.getGUID().getBytes() });
        }

        /**
        * Checks if there are more objects to be enumerated.
        * @return True if this enumeration contains more elements; false otherwise.
        */
        protected boolean hasMoreObjects() {
            boolean returnValue;
            try {
                returnValue = myResultSet.next();
            }
            catch(SQLException ex) {
                // An SQL error ends the enumeration instead of being reported.
                returnValue = false;
            }

            if (!returnValue) {
                closeResult(myResultSet);
            }

            return returnValue;
        }

        /**
        * Gets the next object in this enumeration.
        * @return  The next object in this enumeration, null if it could not be read.
        */
        protected Object getNextObject() {
            try {
                DatabaseResourceGUID guid = new DatabaseResourceGUID();
                guid.setBytes(myResultSet.getBytes(1));
                String name = getStringFromCharAsciiColumn(myResultSet, 2);
                Long xdbDocID = null;
                if (myResultSet.getObject(3) != null) {
                    xdbDocID = new Long(myResultSet.getLong(3));
                }
                
                DatabaseResource resource = null;
                resource = myHandle.getResource(myParent, name, guid, xdbDocID);
                
                return resource;
            }
            catch(Exception ex) {
                // Any failure, including missing live properties, gives null for this element
                // instead of an exception.
                return null;
            }
        }
    }
    
    /**
     * Gets all children of a given resource down to the given depth.
     * @param   parent          The parent resource.
     * @param depth    the maximum level of nesting, INFINITY is allowed.
     * @return                  The enumerated resources if no IOException occurred,
     *                          throws IOException otherwise.
     * @exception IOException   If the enumeration could not be created.
     */
    public Enumeration getAllResources(DatabaseResource parent, int depth)
    throws IOException {
        return new ResourceEnumeration(this, parent, depth);
    }

    /**
    * Class for enumerating the resources of a recursive get on a collection.
    */
    public class ResourceEnumeration extends DepthResourceEnumeration {
        /** The database handle linked for this enumeration. */
        DatabaseHandle myHandle;

        /**
        * Constructor for ResourceEnumeration.
        * @param handle the database handle linked for this enumeration.
        * @param root the root resource of all resources enumerated by this enumeration.
        * @param depth the maximum level of nesting, INFINITY is allowed.
        * @exception IOException If an error occurs.
        */
        public ResourceEnumeration(DatabaseHandle handle, DatabaseResource root, int depth)
        throws IOException {
            myHandle = handle;
            init(root, depth);
        }
        
        /**
         * Gets the enumeration of all children for a collection.
         * @param parent the parent resource to which the children belong
         * @return Returns the list of children of the collection.
         * @exception IOException If an error occurs.
         */
         public Enumeration getChildEnumeration(Resource parent)
         throws IOException {
             try {
                 return new ChildEnumeration(myHandle, (DatabaseResource) parent);
             }
             catch(SQLException ex) {
                 throw new IOException("Failure in getChildEnumeration():\n" + ex.toString());
             }
         }
    }
    
    /**
    * Class for enumerating the property names and values (after decoding) of one node / resource.
    */
    public class PropertyEnumeration extends DynamicEnumeration {
        private boolean supportedLockReturned = false;
        private boolean lockDiscoveryReturned = false;
        private boolean eTagReturned = false;
        
        /** The parent resource of the enumerated properties. */
        private DatabaseResource myResource;

        /** The result set used for the enumeration. */ 
        private ResultSet myResult;

        /**
        * Constructor for PropertyEnumeration.
        * @param resource the parent resource of all properties contained in this enumeration.
        * @param result the result to enumerate.
        */
        public PropertyEnumeration(DatabaseResource resource, ResultSet result) {
            myResource = resource;
            myResult = result;
        }
        
        /**
        * Gets the next object in this enumeration.
        * @return  The next object in this enumeration.
        * @exception RuntimeException If an exception occurred but could not be thrown using the standard enumeration API.
        */
        protected Object getNextObject() {
            Property property = null;
            String namespace = null;
            String propname = null;
            String value = null;
            
            // Three computed properties come first: supportedlock, lockdiscovery and getetag.
            // Stored rows are read only after them. When the resource is not locked, the
            // lockdiscovery step leaves propname null and this call returns null.
            if (!supportedLockReturned) {
                // first read out supportedlock dynamic property
                namespace = WebDAVPropertyNames.DAV_SUPPORTED_LOCK.getQualifier();
                propname = WebDAVPropertyNames.DAV_SUPPORTED_LOCK.getLocalName();
                value = myResource.getSupportedLock();
                supportedLockReturned = true;
            }
            else if (!lockDiscoveryReturned) {
                // then read out lockdiscovery dynamic property
               if (myResource.isLocked()) {
                    namespace = WebDAVPropertyNames.DAV_LOCK_DISCOVERY.getQualifier();
                    propname = WebDAVPropertyNames.DAV_LOCK_DISCOVERY.getLocalName();
                    value = myResource.getActiveLockValue();
                }
               lockDiscoveryReturned = true;
            }
            else if (!eTagReturned) {
                // after that read out etag dynamic property
                namespace = WebDAVPropertyNames.DAV_GET_E_TAG.getQualifier();
                propname = WebDAVPropertyNames.DAV_GET_E_TAG.getLocalName();
                value = myResource.getETag();
                eTagReturned = true;
            }
            else {
                // read namespace, name and value of the stored property
                try {
                    namespace = getStringFromCharAsciiColumn(myResult, 1);
                    propname = getStringFromCharAsciiColumn(myResult, 2);
                    value = getPropertyValue(myResult, 3, 4);
                }
                catch(SQLException ex) {
                    throw new RuntimeException("Bad format of result set: " + ex.toString());
                }

                // Filter out live properties that must not be listed
                if (propname.startsWith("internal_")) {
                    // the internal resource type is sent as resourcetype
                    if (propname.equals(WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE.getLocalName())) {
                        // internal_ names are hidden from clients, except the internal resource
                        // type, which is reported as DAV: resourcetype. A stored "collection"
                        // becomes <collection xmlns="DAV:"/>, and an empty stored value gives an
                        // empty resourcetype.
                        propname = WebDAVPropertyNames.DAV_RESOURCE_TYPE.getLocalName();
                        if (value.length() > 0) {
                            value = "<" + value + " xmlns=\"DAV:\"/>";
                        }
                    }
                    else {
                        propname = null;
                    }
                }
            }
            // from here on we work only with the filled variables namespace, propname and value
            if (propname != null) {
                try {
	                property = new Property(namespace, propname);
	                if (property.equals(WebDAVPropertyNames.DAV_DISPLAY_NAME)) {
	                    // The display name is wrapped in CDATA, so characters such as & or < in a
	                    // name are not parsed as XML.
	                    value = "<![CDATA[" + value + "]]>";
	                }
	                property.setText(value);
	                property.setStatus(Status.OK);
                }
	            catch(IOException ex) {
			        // A value that Property rejects is reported with status 500 and logged instead
			        // of ending the enumeration.
			        property.setStatus(new Status(500, "Corrupt property value"));
                    getLogger().warning("Resource '" + myResource.getPath() + 
	                         "' has a corrupt property value: (" + namespace + " " + propname + ") = " + value);
	            }
            }
            return property;
        }

        /**
        * Checks if there are more objects to be enumerated.
        * @return True if this enumeration contains more elements; false otherwise.
        */
        protected boolean hasMoreObjects() {            
            boolean returnValue = false;

            // Returns true three times before the result set is moved. The first next() positions
            // it on the first stored row.
            if (supportedLockReturned && lockDiscoveryReturned && eTagReturned) {
                // only then the stored properties are read
                try {
                    returnValue = myResult.next();

                }
                catch(SQLException ex) {
                    returnValue = false;
                }

                if (!returnValue) {
                    closeResult(myResult);
                }
            }
            else {
                // not all dynamic properties are processed so this should be the next item
                returnValue = true;
            }
            
            return returnValue;
        }
    }
    
    /**
     * Input stream of the content of a resource.
     */
    public class ResourceStream extends InputStream {
        
        /** The concatenated stream represented. */
        private ConcatenatedStream myStream;

        /** The result set whose long value myStream reads, kept open until close. */
        private ResultSet myResult;
        
        /**
         * @param result the result set with the short and long values.
         * @param contentLength the length of all data counted in bytes.
         * @param range Range object computed from request info.
         * @throws IOException
         * @throws SQLException
         */
        public ResourceStream(ResultSet result, 
                              long contentLength,
                              Range range)
        throws IOException, SQLException {
            // Content longer than SIZE_OF_SHORT_CONTENT keeps its first 8000 bytes in
            // SHORT_CONTENT and the rest in LONG_CONTENT. Shorter content lives only in the short
            // column, so contentLength must equal the stored length. The range indexes are
            // narrowed to int.
            if (contentLength > SIZE_OF_SHORT_CONTENT) {
                myStream = new ConcatenatedStream(result.getBytes(1),
                                                  SIZE_OF_SHORT_CONTENT,
                                                  result.getBinaryStream(2), 
                                                  (int) range.getFromIndex(), 
                                                  (int) range.getToIndex());
                myResult = result;
            }
            else {
                myStream = new ConcatenatedStream(result.getBytes(1), 
                                                  (int) contentLength, 
                                                  null, 
                                                  (int) range.getFromIndex(), 
                                                  (int) range.getToIndex());
                closeResult(result);
            }
        }

        /**
         * @see java.io.InputStream#available()
         */
        public int available() throws IOException {
            return myStream.available();
        }

        /**
         * @see java.io.InputStream#close()
         */
        public void close() throws IOException {
            if (myStream != null) {
                myStream.close();
                myStream = null;
            }
            if (myResult != null) {
                closeResult(myResult);
                myResult = null;
            }
        }
        
        /**
        * Compares the underlying concatenated stream with <code>obj</code>.
        */
        public boolean equals(Object obj) {
            return obj == this || myStream.equals(obj);
        }
        
        /**
         * @see java.io.InputStream#read()
         */
        public int read() throws IOException {
            return myStream.read();
        }
        
        /**
         * @see java.io.InputStream#read(byte[], int, int)
         */
        public int read(byte[] b, int off, int len) throws IOException {
            return myStream.read(b, off, len);
        }
        
        /**
         * @see java.io.InputStream#read(byte[])
         */
        public int read(byte[] b) throws IOException {
            return myStream.read(b);
        }

        /**
         * @see java.io.InputStream#reset()
         */
        public void reset() throws IOException {
            myStream.reset();
        }

        /**
         * @see java.io.InputStream#skip(long)
         */
        public long skip(long n) throws IOException {
            return myStream.skip(n);
        }

        /**
         * Returns the string representation of this input stream.
         */ 
        public String toString() {
            return myStream.toString();
        }
    }

    /**
     * Checks whether Xpress is enabled for this repository.
     * @return true if xdb has been enabled.
     */
    public boolean isXDBEnabled() {
        // setXDBLibrary controls this. A non-null library name switches on XDB_DOC_ID handling and
        // the dbprocs.
        return myXDBLibrary != null;
    }
    
    /**
     * Imports xml data into XDB and returns a handle to the resource
     * @param in the input stream containing the xml document
     * @param contentLength the length of the xml document in bytes
     * @return the id (long) of the document in the xdb
     * @throws SQLException if the procedure call fails
     */
    public Long insertXMLContent(InputStream in, 
                                 long contentLength)
    throws SQLException {
        CallableStatement proc = null;
        long docID;
        boolean error;
        
        try {
            proc = prepareCall("call XDB_PUT(?,?,?)");
            proc.setBinaryStream(1, in, (int) contentLength);
            proc.execute();
            docID = proc.getLong(2);
            error = proc.getBoolean(3);
            if (error) {
                // throwError always throws, so the return below runs only when XDB_PUT reported no
                // error.
                throwError("XDB_PUT");
            }
            proc.close();
            return new Long(docID);
        }
        finally {
            if (proc != null) {
                proc.close();
            }
        }
    }

    /**
     * Deletes one xml document identified by the xdb document id.
     * @param xdbDocID the xml document id
     * @throws SQLException if the xml document cannot be found
     */
    public void deleteXMLContent(Long xdbDocID) 
    throws SQLException {
        CallableStatement proc = null;
        boolean error;
        
        try {
            proc = prepareCall("call XDB_DELETE(?,?)");
            proc.setLong(1, xdbDocID.longValue());
            proc.execute();
            error = proc.getBoolean(2);
            if (error) {
                throwError("XDB_DELETE");
            }
            proc.close();
        }
        finally {
            if (proc != null) {
                proc.close();
            }
        }
    }

   /**
     * Updates the XDB_DOC_ID for an existing WebDAV resource (named by its guid)
     * @param guid the id of the WebDAV resource
     * @param xdbDocID the xdb document id
     * @throws SQLException if the update fails
     */
    public void updateXDBDocID(DatabaseResourceGUID guid, Long xdbDocID) 
    throws SQLException {
        PreparedStatement statement;
        
        String updateCommand = "update " + myNodeTable +
          " (XDB_DOC_ID) values (?)" +
          " where CID=?";
                
        statement = prepareStatement(updateCommand);
        statement.setLong(1,xdbDocID);
        statement.setBytes(2, guid.getBytes());
        statement.execute();
        statement.close();
    }

  /**
     * Returns the document id belonging to a path
     * @param path the path of the document
     * @return a long object containing the id (null if not existing)
     * @throws SQLException if the procedure call fails (not existing is no error)
     */
    public Long getXDBDocID(String path) 
    throws SQLException {
        CallableStatement proc = null;
        
        try {
            proc = prepareCall("call ResolveUri(?)");
            proc.setBytes(1, path.getBytes());
            proc.execute();
            ResultSet result = proc.getResultSet();
            Long docID = null;
            // Only the first row of the cursor is used. An empty cursor gives null rather than an
            // error.
            if (result.next()) {
                docID = new Long(result.getLong(1));
            }
            result.close();
            proc.close();
            return docID;
        }
        finally {
            if (proc != null) {
                proc.close();
            }
        }
    }

    /**
     * Executes an xquery and returns the result as string
     * @param xdbDocID the xml document id
     * @param in the input stream containing the xquery
     * @return the result of the xquery
     * @throws SQLException if the procedure call fails
     */
    public UTF8Data xQuery(Long xdbDocID, InputStream in) 
    throws SQLException {
        CallableStatement proc = null;
        boolean error;
        
        try {
            proc = prepareCall("call XDB_XQUERY(?,?,?,?)");
            proc.setBinaryStream(1, in, -1);
            proc.setLong(2, xdbDocID.longValue());
            proc.registerOutParameter(3, Types.OTHER);
            proc.execute();
            error = proc.getBoolean(4);
            if (error) {
                throwError("XDB_XQUERY");
            }
            return new UTF8Data(proc.getBytes(3));
        }
        finally {
            if (proc != null) {
                proc.close();
            }
        }
    }

    /**
     * Executes an xupdate
     * @param xdbDocID the xml document id
     * @param in the input stream containing the xupdate
     * @throws SQLException if the procedure call fails
     */
    public void xUpdate(Long xdbDocID, InputStream in) 
    throws SQLException {
        CallableStatement proc = null;
        boolean error;
        
        try {
            proc = prepareCall("call XDB_XUPDATE(?,?,?)");
            proc.setBinaryStream(1, in, -1);
            proc.setLong(2, xdbDocID.longValue());
            proc.execute();
            error = proc.getBoolean(3);
            if (error) {
                throwError("XDB_XUPDATE");
            }
       }
       finally {
           if (proc != null) {
               proc.close();
           }
      }
    }
    
    /**
     * Returns the string value of a character column using charset ASCII
     * @param result the result set positioned on a row.
     * @param colIndex the column index (first).
     * @return the column value as string object.
     * @exception SQLException An access using an index out of range fails.
     */
    protected String getStringFromCharAsciiColumn(ResultSet result, int colIndex) 
    throws SQLException {
        UTF8Data utf8Data = new UTF8Data(getBytesFromCharAsciiColumn(result, colIndex));
        
        // The bytes are decoded as UTF-8, reversing the encoding applied on insert.
        return utf8Data.getString();
    }
    
    /**
     * Returns the bytes of a character column using charset ASCII
     * @param result the result set positioned on a row.
     * @param colIndex the column index (first).
     * @return the column value as byte array.
     * @exception SQLException An access using an index out of range fails.
     */
    protected byte[] getBytesFromCharAsciiColumn(ResultSet result, int colIndex)
    throws SQLException {
        // The ASCII column is read as a string and turned back into the stored bytes.
        UTF8Data utf8Data = new UTF8Data(new UTF8String(result.getString(colIndex)));
        
        return utf8Data.getBytes();
    }
    
    private DatabaseResource createRootResource() {
        return new DatabaseResource(myDatabaseRepository, 
            "", DatabaseResourceGUID.ROOT_GUID, null);
    }

    private DatabaseResource createDeletedItemsResource() {
        return new DatabaseResource(myDatabaseRepository, 
                "Deleted Items", DatabaseResourceGUID.DELETED_ITEMS_GUID, null);
    }
    
    /**
    * Inserts a long property using two columns.
    * If the string does not fit in the short_value column it is truncated at this column
    * and the rest of the data is inserted in the long_value column.
    *
    * @param statement         The prepared statement to be used.
    * @param value             The string value to extract.
    * @param shortPosition     The position of the short value.
    * @param longPosition      The position of the long value.
    * @exception SQLException  If the JDBC request fails or the encoding fails.
    */
    private void insertPropertyShortAndLongValue(PreparedStatement statement, UTF8Data value, int shortPosition, int longPosition)
    throws SQLException {
        // The encoded value is split at SIZE_OF_SHORT_PROPERTY_VALUE bytes. For example, a
        // 1200-byte value puts bytes 0 to 498 in the short column and the remaining 701 bytes in
        // the long column. A value of 499 bytes or less stays in the short column, and the long
        // column is set to NULL. The split can fall inside a multi-byte character;
        // getPropertyValue joins the bytes again before decoding.
        if (value.byteLength() > SIZE_OF_SHORT_PROPERTY_VALUE) {
            String shortValue = (new UTF8String(value.getBytes(), 0, SIZE_OF_SHORT_PROPERTY_VALUE)).getString();
            statement.setString(shortPosition, shortValue);
            int longSize = value.byteLength() - SIZE_OF_SHORT_PROPERTY_VALUE;
            InputStream longValue = value.getInputStream(SIZE_OF_SHORT_PROPERTY_VALUE, longSize);
            statement.setBinaryStream(longPosition, longValue, longSize);
        }
        else {
            statement.setString(shortPosition, (new UTF8String(value)).getString());
            statement.setNull(longPosition, Types.BLOB);
        }
    }

    /**
     * Determines all nested locks at a given path, i.e. with a PID UNDER the
     * given resource.
     * 
     * @param guid
     *            the guid of the resource under which the locks are searched.
     * @return the result set with resource id, lock token without the angles
     *         and resource type, or null if there is none.
     * @throws SQLException
     *             the selection failed.
     */
    private ResultSet selectNestedLocks(DatabaseResourceGUID guid)
    throws SQLException {
        ResultSet result;

        LogRecord record = new LogRecord(java.util.logging.Level.INFO, "");
        // The cursor name includes the thread ID, so concurrent threads use different names. The
        // GUIDs are inlined as x'...' literals from their toString form rather than bound as
        // parameters. PID<>CID keeps a self-parented start node such as the root out of its own
        // child list. Only nodes that have both a lock token row and a resource type row are
        // returned.
        String listLocksCommand = "DECLARE \"Locks-T" + record.getThreadID() +
            "\" CURSOR FOR" +
            " WITH RECURSIVE LIST (RESID, PARENTID) AS" +
            " (SELECT CID, PID FROM " + myNodeTable + " WHERE PID=x'" + guid.toString() +
            "' AND PID<>CID" +
            "  UNION ALL" +
            "  SELECT CID, PID FROM " + myNodeTable +
            ", LIST " +
            "  WHERE PID=LIST.RESID" +
            " )" +
            " SELECT LIST.RESID, P1.SHORT_VALUE, P2.SHORT_VALUE" +
            " FROM LIST," +
            myPropertyTable + " P1," + myPropertyTable + " P2" +
            " WHERE LIST.RESID=P1.CID and LIST.RESID=P2.CID " +
            " and P1.NAME_ID=x'" + ((DatabaseResourceGUID) LIVE_PROPERTIES.get(WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN)).toString() + "'" +
            " and P2.NAME_ID=x'" + ((DatabaseResourceGUID) LIVE_PROPERTIES.get(WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE)).toString() + "'";

        result = null;
        
        boolean recursiveSelectExecuted = false;
        // Retried for as long as error code 600 is returned, just as in
        // deleteAllChildNodesInternal.
        while (!recursiveSelectExecuted) {
            try {
                result = getFirstResult(listLocksCommand, null);
                recursiveSelectExecuted = true;
            }
            catch (SQLException ex) {
                if (ex.getErrorCode() == 600) {
                    /* retry the select
                     */
                }
                else {
                    throw ex;
                }
            }
        }

        return result;
    }

    /**
     * Creates a new property name and if necessary also a new namespace.
     * The property name <code>localName</code> is checked before calling
     * this method.
     * @param qualifier         The qualifier (may be empty string).
     * @param localName         The name of the property.
     * @return                  The ID of the new property name.
     * @exception SQLException  If an error occurs.
     */
    private byte [] createProperty(UTF8String qualifier, UTF8String localName)
    throws SQLException {
        PreparedStatement statement;
        ResultSet result;
        byte [] propGUID;

        String insertCommand;
        byte [] nsGUID;
        // An existing namespace row is reused, while the property name row is always inserted
        // anew.
        result = getFirstResult(myPropertyNamespaceTable, "ID", "SHORT_VALUE=?", new Object [] { qualifier.getString() });
        if (result == null) {
            DatabaseResourceGUID guid = sGUIDGenerator.nextDatabaseResourceGUID();
            insertCommand = "insert into " + myPropertyNamespaceTable + " (ID, SHORT_VALUE)" +
                            " values (?,?)";
            statement = prepareStatement(insertCommand);
            statement.setBytes(1, guid.getBytes());
            statement.setString(2, qualifier.getString());
            statement.execute();
            statement.close();
            nsGUID = guid.getBytes();
        }
        else {
            nsGUID = result.getBytes(1);
            closeResult(result);
        }

        DatabaseResourceGUID propertyGUID = sGUIDGenerator.nextDatabaseResourceGUID();
        propGUID = propertyGUID.getBytes();
        insertCommand = "insert into " + myPropertyNameTable + " (ID, NAME_SPACE_ID, SHORT_VALUE)" +
                        " values (?,?,?)";
        statement = prepareStatement(insertCommand);
        statement.setBytes(1, propGUID);
        statement.setBytes(2, nsGUID);
        statement.setString(3, localName.getString());
        statement.execute();
        statement.close();

        return propGUID;
    }

    /**
     * Creates the schema, if needed, and all resource depending tables (node
     * table, content table, property table, property name table, namespace
     * table) and the version table.
     * @exception SQLException  If an error occurs.
     */
    private void createTables()
    throws SQLException {
        String sysIDType;
        String sysLongValueType;
        String sysResourceNameType;
        String sysShortPropertyValueType;
        String sysShortNamespaceValueType;
        String sysShortPropnameValueType;
        String createCommand;
        ResultSet result;

        /*
         create the schema if it does not exist already
         */
        result = getFirstResult("select owner from schemas where schemaname=?",
            new Object[] { mySchemaName });
        boolean exists = (result != null);
        if (result != null) {
            closeResult(result);
        }
        // The schema statement enters the checksum even when the schema already exists and is not
        // created.
        executeCreate("create schema \"" + mySchemaName + "\"", !exists);

        // IDs are stored as 24-byte binary values. Names and short values go into ASCII char
        // columns sized from the SIZE_OF_ constants, which therefore limit encoded bytes. Changing
        // a constant changes the CREATE text and with it the checksum.
        sysIDType = "char(24) BYTE";
        sysLongValueType = "long BYTE";
        sysResourceNameType = "char(" + SIZE_OF_RESOURCE_NAME + ") ASCII";
        sysShortPropertyValueType = "char(" + SIZE_OF_SHORT_PROPERTY_VALUE + ") ASCII";
        sysShortNamespaceValueType = "char(" + SIZE_OF_SHORT_NAMESPACE_VALUE + ") ASCII";
        sysShortPropnameValueType = "char(" + SIZE_OF_SHORT_PROPNAME + ") ASCII";
            
        // XDB_DOC_ID is created only when XDB is enabled. Queries that read the column check
        // isXDBEnabled first.
        createCommand = "create table " + myNodeTable + " (" +
            "PID "         + sysIDType         + "," +
            "CID "         + sysIDType         + " not null," +
            "NAME "        + sysResourceNameType      + "," +
            (isXDBEnabled() ? "XDB_DOC_ID fixed(20) default null," : "") +
            "STATE fixed(2) default 0," +
            // primary key makes unique combination of PARENTID, NAME
            // constraint makes ID unique
            "primary key (PID, NAME)," +
            "constraint " + indexName(NODE_TABLE, 1) + " unique(CID)" +
            ")";
        executeCreate(createCommand, true);

        createCommand = "create table " + myContentTable + " (" +
            "CID "                      + sysIDType                     + "," +
            "SHORT_CONTENT char("       + SIZE_OF_SHORT_CONTENT + ") byte," +
            "LONG_CONTENT "             + sysLongValueType              + "," +
            "primary key (CID)" +
            ")";
        executeCreate(createCommand, true);
            
        // The primary key (NAME_ID, CID) allows one row per property and resource, which "update
        // duplicates" relies on. The extra index on CID serves lookups and deletes per resource.
        createCommand = "create table " + myPropertyTable + " (" +
            "CID "                      + sysIDType                     + "," +
            "NAME_ID "                  + sysIDType                     + "," +
            "SHORT_VALUE "              + sysShortPropertyValueType              + " not null," +
            "LONG_VALUE "               + sysLongValueType              + " default null," +
            "primary key (NAME_ID, CID)" +
            ")";
        executeCreate(createCommand, true);
    
        createCommand = "create index " + indexName(PROPERTY_TABLE, 1) + " on " + myPropertyTable + " (CID)";
        executeCreate(createCommand, true);

        createCommand = "create table " + myPropertyNameTable + " (" +
            "ID "                      + sysIDType                     + "," +
            "NAME_SPACE_ID "           + sysIDType                     + " not null," +
            "SHORT_VALUE "             + sysShortPropnameValueType     + " not null," +
            "LONG_VALUE "              + sysLongValueType              + " default null," +
            "primary key (ID)" +
            ")";
        executeCreate(createCommand, true);

        // This index backs the lookup of a name ID by namespace and local name in setProperty and
        // getProperty.
        createCommand = "create index " + indexName(PROPERTY_NAME_TABLE, 1) + " on " + myPropertyNameTable +
                                          " (NAME_SPACE_ID, SHORT_VALUE)";
        executeCreate(createCommand, true);
            
        createCommand = "create table " + myPropertyNamespaceTable + " (" +
            "ID "                      + sysIDType                     + "," +
            "SHORT_VALUE "             + sysShortNamespaceValueType    + " not null," +
            "LONG_VALUE "              + sysLongValueType              + " default null," +
            "primary key (ID)" +
            ")";
        executeCreate(createCommand, true);

        createCommand = "create index " + indexName(PROPERTY_NAMESPACE_TABLE, 1) + " on " + 
          myPropertyNamespaceTable + " (SHORT_VALUE)";
        executeCreate(createCommand, true);

        createCommand = "create table " + myWebDAVVersionTable + " (" +
            "MAJOR_VERSION fixed(3)," +
            "MINOR_VERSION fixed(3)" +
            ")";
        executeCreate(createCommand, true);
    }

    private String indexName(String tableName, int serialNo) {
        return tableName + "_X" + serialNo;
    }
    
    /**
     * The dbprocs are created only with XDB enabled. Each is created only when missing, and its
     * text enters the checksum either way.
     */
    private void createDBProcs() 
    throws SQLException {
       if (isXDBEnabled()) {
           Set existingDBProcNames = getInstalledDBProcNames();
           createExternalDBProcs(existingDBProcNames);
           createInternalDBProcs(existingDBProcNames);
       }
    }

    private void createExternalDBProcs(Set existingDBProcNames)
    throws SQLException {
        boolean exist;
        boolean doexecute;
        
        // check for the package existence
        ResultSet rs = myStatement.executeQuery("Select 1 from packages where package = '" + XDB_PACKAGE_NAME + "'");
        exist = rs.next();
        rs.close();
        // createDBProcs calls this only with XDB enabled, so the condition comes down to the
        // package being absent.
        doexecute = !exist && isXDBEnabled();
        executeCreate("create package " + XDB_PACKAGE_NAME + " file '" + myXDBLibrary + "'",
                      doexecute);
        createExternalDBProc(existingDBProcNames, "XDB_ADMIN_SET_LOG_WITH_TIMESTAMP");
        createExternalDBProc(existingDBProcNames, "XDB_ADMIN_SET_LOG_FILE");
        createExternalDBProc(existingDBProcNames, "XDB_ADMIN_SET_LOG_LEVEL_FOR_COMP");
        createExternalDBProc(existingDBProcNames, "XDB_ADMIN_SET_LOG_LEVEL_FOR_ALL");
        createExternalDBProc(existingDBProcNames, "XDB_ADMIN_SET_AUTO_FLUSH_LOG");
        createExternalDBProc(existingDBProcNames, "XDB_ADMIN_FLUSH_LOG_FILE");
        createExternalDBProc(existingDBProcNames, "XDB_ADMIN_DROP_ALL_INSTANCES");
        createExternalDBProc(existingDBProcNames, "XDB_LOG_GET_LAST");
        createExternalDBProc(existingDBProcNames, "XDB_LOG_GET_PREVIOUS");
        createExternalDBProc(existingDBProcNames, "XDB_LOG_GET_FIRST");
        createExternalDBProc(existingDBProcNames, "XDB_LOG_GET_NEXT");
        createExternalDBProc(existingDBProcNames, "XDB_PUT");
        createExternalDBProc(existingDBProcNames, "XDB_GET");
        createExternalDBProc(existingDBProcNames, "XDB_DELETE");
        createExternalDBProc(existingDBProcNames, "XDB_XQUERY");
        createExternalDBProc(existingDBProcNames, "XDB_XUPDATE");
    }

    private void createExternalDBProc(Set existingDBProcNames, String dbProcName) 
    throws SQLException {
        boolean exist;
        boolean doExecute;
        exist = existingDBProcNames.contains(dbProcName);
        doExecute = !exist && isXDBEnabled();
        executeCreate("create dbprocedure " + dbProcName + " in " + XDB_PACKAGE_NAME + " execute inproc",
                      doExecute);
    }
    
    /*
     * Creates the internal WebDAV dbprocs that are not installed yet.
     */
    private void createInternalDBProcs(Set existingDBProcNames) 
    throws SQLException {
        String splitURIProc = "CREATE DBPROC SplitUri " +
          "(IN uri CHAR(1000), OUT parent CHAR(1000), OUT name CHAR(1000)) AS " +
          "VAR " +
          "currChar CHAR(1);" +
          "    i        INTEGER;" +
          "TRY " +
          " IF LENGTH(uri) < 1 THEN " +
          " BEGIN " +
          "   parent = '';" +
          "    name = '';" +
          "    RETURN;" +
          "  END;" +
          "  SET i = 1;" +
          "  SET currChar = SUBSTR(uri, i, 1);" +
          "  WHILE currChar != '/' AND LENGTH(uri) >= i DO BEGIN" +
          "    Set i = i + 1;" +
          "    currChar = SUBSTR(uri, i, 1);" +
          "  END;" +
          "  IF currChar = '/' THEN" +
          "  BEGIN" +
          "    IF i = 1 THEN" +
          "      parent = '/'" +
          "    ELSE" +
          "      parent = SUBSTR(uri, 1, i-1);" +
          "      name = SUBSTR(uri, i+1, LENGTH(uri) - i);" +
          "    END" +
          "  ELSE" +
          "  BEGIN" +
          "    parent = uri;" +
          "    name = '';" +
          "  END;" +
          "CATCH" +
          "  STOP ($rc, 'unexpected error');";
        createInternalDBProc(existingDBProcNames, "SPLITURI", splitURIProc);

        String resolveURIProc = "CREATE DBPROC ResolveUri (IN uri CHAR(1000)) RETURNS CURSOR AS " +
          "VAR parent CHAR(1000); path CHAR(1000); pid CHAR(24) BYTE; " +
          "   docid CHAR(24) BYTE; lastDir CHAR(1000); " +
          "TRY " +
          " $CURSOR = 'WDV_Resolve_Uri';" +
          "  SET pid = x'000000000000000000000000000000000000000000000000';" +
          "  CALL SplitUri(:uri, :parent, :path);" +
          "  CALL SplitUri(:path, :parent, :path);" +
          "  WHILE parent != ''" +
          "  DO BEGIN" +
          "    SELECT CID FROM " + myNodeTable + " WHERE PID = :pid AND Name = :parent;" + 
          "    IF $rc != 0 THEN" +
          "      STOP(1, 'Cannot split uri')" +
          "    ELSE" +
          "      FETCH INTO :pid;" +
          "    CALL SplitUri(:path, :parent, :path);" +
          "  END;" +
          "  DECLARE :$CURSOR CURSOR FOR WITH RECURSIVE InodesInURI(InodeInURI, XDBDocId) AS " +
          "  (" +
          "    SELECT CID, XDB_DOC_ID" +
          "    FROM " + myNodeTable +
          "    WHERE (CId = :pid AND PID != CID) OR" +
          "          (:pid = x'000000000000000000000000000000000000000000000000' AND" +
          "           PId = x'000000000000000000000000000000000000000000000000' AND PId != CId)" +
          "    UNION ALL" +
          "    SELECT CID, XDB_DOC_ID" +
          "    FROM " + myNodeTable + ", InodesInURI" +
          "    WHERE PId = InodeInURI" +
          "  )" +
          "  SELECT XDBDocId" +
          "  FROM InodesInURI T0," +
          "       " + myPropertyTable + " T1" +
          "  WHERE InodeInURI = T1.CID AND " +
          "        T1.NAME_ID = x'" + ((DatabaseResourceGUID) LIVE_PROPERTIES.get(WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE)).toString() + "' AND" + 
          "        T1.Short_Value != 'collection' AND" + 
          "        XDBDocId IS NOT NULL;" + 
          " " +
          "CATCH" +
          "  STOP ($rc, 'unexpected error');";
        createInternalDBProc(existingDBProcNames, "RESOLVEURI", resolveURIProc);
    }
    
    private void createInternalDBProc(Set existingDBProcNames, 
                                      String dbProcName, 
                                      String code)
    throws SQLException {
        boolean exist;
        exist = existingDBProcNames.contains(dbProcName);
        // An internal dbproc is created only if its name is not in the set. Its text counts toward
        // the checksum either way.
        executeCreate(code, !exist);
    }
    
    /**
     * Executes a CREATE statement on the database if doExecution is true
     * and adds the statement to the repository checksum.
     * @param command the CREATE statement
     * @param doExecute flag whether the statement shall be executed, or not
     * @throws SQLException
     */
    private void executeCreate(String command, boolean doExecute)
    throws SQLException {
        if (doExecute) {
            execute(command);
        }
        command = command.replace("\"" + mySchemaName + "\"", "\"Schema\"");
        command = command.replace("'" + myXDBLibrary + "'", "'DLL'");
        // The schema name and the library name are replaced by fixed placeholders before hashing,
        // so the checksum depends only on the statement text and not on the installation. For
        // example, create schema "ADMIN" is hashed as create schema "Schema". A statement that is
        // skipped because its object already exists is still counted.
        myRepositoryChecksum += Math.abs(command.hashCode());
    }
        
    /**
     * Gets the names of all installed dbprocs in the current schema.
     * @return a Set with all installed WebDAV LCO procedure names.
     * @throws SQLException
     */
    private Set getInstalledDBProcNames()
    throws SQLException {
        Set names = new HashSet();
        ResultSet result;
        result = getFirstResult("select dbprocname from dbprocedures where schemaname=user", null);
        if (result == null) {
            return names;
        }
        else do {
            names.add(result.getString(1));
            if (!result.next()) {
                closeResult(result);
                result = null;
            }
        }
        while (result != null);
        return names;
    }
    
    /**
     * Throws an XDB exception with concatenated error text
     * @param method the XDB library method called
     * @throws SQLException the thrown exception
     */
    private void throwError(String method)
    throws SQLException {
        CallableStatement proc = null;
        int errorCode;
        String errorText;
        
        try {
            errorCode = 0;
            errorText = "";
            
            // Reads the newest XDB log entry, then walks back through earlier entries until one
            // returns code 0, appending each message. It always ends with an SQLException.
            proc = prepareCall("call \"XDB_LOG_GET_LAST\"(?,?,?,?)");
            proc.registerOutParameter(4, Types.OTHER);
            proc.execute();
            errorCode = proc.getInt(3);
            errorText = new String(proc.getBytes(4));
            proc.close();
            
            proc = prepareCall("call \"XDB_LOG_GET_PREVIOUS\"(?,?,?,?)");
            proc.registerOutParameter(4, Types.OTHER);
            do {
                proc.execute();
                errorCode = proc.getInt(3);
                if (errorCode != 0) {
                    errorText += ", Reason: " + new String(proc.getBytes(4));
                }
            }
            while (errorCode != 0);

            throw new SQLException("Error in " + method + ": " + errorText);
        }
        finally {
            if (proc != null) {
                proc.close();
            }
        }
    }
    
    /**
     * Check for open result sets 
     */
    public void checkForOpenResultSets() {
        
        try {
            Statement stm = createStatement();
            // The cursor is named so that its own result table can be left out of the list.
            stm.setCursorName("CheckForOpenResults");
            // Every other result table of the session is logged as a warning. Errors are ignored.
            ResultSet rs = stm.executeQuery("select tablename from domain.tables where tabletype = 'RESULT' and tablename <> 'CheckForOpenResults'");
            while (rs.next()) {
                getLogger().warning("ResultSet not closed: " + rs.getString(1));
            }
            rs.close();
            stm.close();
        }
        catch (SQLException ex) {
            // ignore exception
        }
    }
}
