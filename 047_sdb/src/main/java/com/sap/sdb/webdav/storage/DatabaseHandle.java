/*
 * Stores a WebDAV resource tree in six tables reached through one non-autocommit JDBC connection.
 * A node table links each child ID to its parent ID and name. A content table splits file bytes
 * into a fixed-size short column and an unbounded long column. A property table is keyed by name
 * ID and node ID, with lookup tables for property names and namespaces. Live properties use fixed
 * IDs built once in the static initializer, so reading a resource is one join over its
 * live-property rows, decoded into a DatabaseResource. Writes sit between autoStart and autoCommit
 * or autoRollback, which either commit the connection or open and close a database subtransaction,
 * depending on the handle's commit-mode flag; when XDB mode is on (a library path is set), extra
 * columns and stored procedures handle XML documents.
 */
package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.DateUtils;
import com.sap.sdb.tools.util.database.JDBCHandle;
import com.sap.sdb.tools.util.io.IOUtils;
import com.sap.sdb.tools.util.io.UTF8Data;
import com.sap.sdb.tools.util.io.UTF8String;
import com.sap.sdb.webdav.util.Property;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.webdav.dom.QualifiedName;
import org.eclipse.webdav.internal.kernel.Status;
import org.eclipse.webdav.internal.kernel.WebDAVPropertyNames;

/**
* This class defines the interface to the database, which is used by the <it>DatabaseRepository</it> class.
* A JDBC-connection is used for the interface to the database.
* Additionally this connection MUST be autocommit=false.
* A <it>DatabaseHandle</it> instance is not synchronized so calling concurrent methods belongs to the responsibility of the caller.
*/
public class DatabaseHandle extends JDBCHandle
{

  // version and checksum of the current implementation
  public static final Version WEBDAV_VERSION =  new Version( 2, 0 );      
  /**
   * Unqualified table names; the constructor prefixes each with the quoted schema through
   * getFullTableName, while existsRepository and dropRepository test for them by these bare names.
   */
  public final static String WEBDAV_VERSION_TABLE = "WEBDAV_VERSION";
  public static final String NODE_TABLE = "WEBDAV_NODE";
  public static final String CONTENT_TABLE = "WEBDAV_CONTENT";
  public static final String PROPERTY_TABLE = "WEBDAV_PROPERTY";
  public static final String PROPERTY_NAME_TABLE =  "WEBDAV_PROPERTY_NAME";
  public static final String PROPERTY_NAMESPACE_TABLE = "WEBDAV_PROPERTY_NAMESPACE";
  
  /**
   * Database package that createExternalDBProcs registers from the library path in myXDBLibrary;
   * every external procedure is created inside this package.
   */
  public static final String XDB_PACKAGE_NAME = "XDBSRV";

  /**
   * Expected sum of the absolute hash codes of all create commands that createRepository passes to
   * executeCreate, taken after the schema name and library path are replaced by fixed
   * placeholders. Any change to the DDL text changes the sum, and createRepository then fails
   * unless XDB mode is on.
   */
  public final static long VERSION_CHECKSUM = 12587062083L ;

  /**
   * Column widths used both in the DDL of createTables and in the byte-length checks. Content and
   * property values longer than their short width spill into a long BYTE column; names and
   * namespaces longer than theirs are rejected.
   */
  public final static int SIZE_OF_RESOURCE_NAME = 499;
  public final static int SIZE_OF_SHORT_CONTENT = 8000;
  public final static int SIZE_OF_SHORT_NAMESPACE_VALUE = 499;
  public final static int SIZE_OF_SHORT_PROPNAME = 300;
  public final static int SIZE_OF_SHORT_PROPERTY_VALUE = 499;

  /**
   * Vendor error code put on the SQLException that is thrown when a node outside the trash has no
   * live-property rows, so callers can tell this corruption case apart from other SQL failures.
   */
  public static final int LIVE_PROPERTIES_MISSING_ERROR = 40001;  
  /**
   * Maps each live property's QualifiedName to its fixed name ID. It is filled once by
   * setWebDAVConstants and used for the batched live-property writes, the seed rows of
   * createRepository and the literal IDs embedded in the recursive queries.
   */
  private static Hashtable LIVE_PROPERTIES;
  /**
   * Fixed ID of the "DAV:" namespace row; the resource decoder selects only properties in this
   * namespace, and copyDeadProperties copies only those outside it.
   */
  private static DatabaseResourceGUID DAV_NAMESPACE_GUID;

  /**
   * Static, so it is shared by all handles; it supplies the new node, namespace and property-name
   * IDs and the GUID part of the initial ETags of root and Deleted Items.
   */
  private static final DatabaseResourceGUIDGenerator sGUIDGenerator = new DatabaseResourceGUIDGenerator();

  // the number of nodes deleted per batch
  private static final int DELETE_COUNT = 10;
  /**
   * One array per instance. deleteAllChildNodesInternal fills it lazily
   * and uses it to hold one batch of IDs.
   */
  private DatabaseResourceGUID sGUIDList[] = null;

  // this class is responsible for the database
  private DatabaseRepository myDatabaseRepository;
  // the schema name for the WebDAV tables
  private String mySchemaName;
  // the complete names of the tables used by WebDAV
  private String myWebDAVVersionTable;
  private String myNodeTable;
  private String myContentTable;
  private String myPropertyTable;
  private String myPropertyNameTable;
  private String myPropertyNamespaceTable;
  // to create transactions
  private Statement myStatement;
  // the prepared statement for changing the value of many live properties at once
  private PreparedStatement myLivePropertyInsertStatement = null;
  // the prepared statement for deleting the value of many live properties at once
  private PreparedStatement myLivePropertyDeleteStatement = null;
  // true, if every operation is committed at once; otherwise subtransactions are used
  private boolean myAutoCommitMode;
  // the root resource
  private DatabaseResource myRoot = null;
  // the "Deleted Items" collection
  private DatabaseResource myDeletedItems = null;
  // to check, if the version is consistent (calculated from all create commands)
  private long myRepositoryChecksum;
  
  /**
   * Path of the external library; null means XDB mode is off, and a non-null value changes the
   * node table DDL, the node queries and the stored procedure setup.
   */
  private String myXDBLibrary;

  /**
   * Set by setCollectionToBeDeleted. The next successful autoCommit clears it and then purges the
   * trash, while autoRollback clears it without purging.
   */
  private boolean myCollectionsToBeDeleted = false;
  
  /**
   * Prepared lazily by deleteAllChildNodesInternal and kept for later calls on this handle; each
   * batch adds one entry per ID to each of the three statements.
   */
  private PreparedStatement myDeleteNodesStatement = null;
  private PreparedStatement myDeletePropertiesStatement = null;
  private PreparedStatement myDeleteContentsStatement = null;
  
	static {
		// Runs once at class load, before any handle exists, so LIVE_PROPERTIES and
		// DAV_NAMESPACE_GUID are ready for createRepository and every query that embeds them.
		setWebDAVConstants();
	}
  
  /* Initializes a DatabaseHandle. */ 
  protected DatabaseHandle( DatabaseRepository databaseRepository, Connection connection, boolean autoCommitMode, String schemaName )
    throws SQLException
  {
    super(connection);
    myDatabaseRepository = databaseRepository;
    myAutoCommitMode = autoCommitMode;
    mySchemaName = schemaName;
    // With no schema given, the connection's user name becomes the schema, so all table names
    // below are qualified with that user.
    if ( schemaName == null ) 
    {
      mySchemaName = connection.getMetaData().getUserName();
    }
    // Qualified names take the form "schema".TABLE; for example schema APP and WEBDAV_NODE give
    // "APP".WEBDAV_NODE.
    myWebDAVVersionTable = getFullTableName( DatabaseHandle.WEBDAV_VERSION_TABLE );
    myNodeTable = getFullTableName( DatabaseHandle.NODE_TABLE );
    myContentTable = getFullTableName( DatabaseHandle.CONTENT_TABLE );
    myPropertyTable =  getFullTableName( DatabaseHandle.PROPERTY_TABLE );
    myPropertyNameTable =  getFullTableName( DatabaseHandle.PROPERTY_NAME_TABLE );
    myPropertyNamespaceTable = getFullTableName( DatabaseHandle.PROPERTY_NAMESPACE_TABLE );
    myXDBLibrary = null;
    // The connection must not be in autocommit mode, because autoStart, autoCommit and
    // autoRollback draw the transaction and subtransaction boundaries themselves.
    if( connection.getAutoCommit() )
    {
      throw new SQLException( "DatabaseHandle works only with a non-autocommit connection " );
    }
    // This shared statement issues the SUBTRANS BEGIN, END and ROLLBACK commands and the package
    // lookup during repository creation.
    myStatement = connection.createStatement();
    myLivePropertyInsertStatement = null;
    myLivePropertyDeleteStatement = null;
    myRoot = null;
    myDeletedItems = null;
  }

  public String getSchemaName()
  {
    return mySchemaName;
  }

  public void setXDBLibrary( String xdbLibrary )
  {
    myXDBLibrary = xdbLibrary;
  }

  /**
   * Both version getters return the same constant; createRepository writes its major and minor
   * numbers into the version table.
   */
  public Version getVersion()
  {
    return DatabaseHandle.WEBDAV_VERSION;
  }

  public Version getLatestVersion()
  {
    return DatabaseHandle.WEBDAV_VERSION;
  }

  /**
   * Changes only the flag that autoStart, autoCommit and autoRollback read; the JDBC connection
   * itself stays non-autocommit. True commits the connection per unit, false uses subtransactions
   * inside the caller's transaction.
   */
  public void setAutoCommit( boolean autoCommitMode )
  {
    myAutoCommitMode = autoCommitMode;
  }

  public boolean getAutoCommit()
  {
    return myAutoCommitMode;
  }

  public Logger getLogger()
  {
    return myDatabaseRepository.getLogger();
  }

  public int getDeleteOption()
  {
    return myDatabaseRepository.getDeleteOption();
  }

  public void enableSQLTrace( com.sap.sdb.webdav.sql.Logger logger )
  {
    // Replaces myConnection with a wrapper that logs through the given logger; myStatement was
    // created from the earlier connection object.
    myConnection = new com.sap.sdb.webdav.sql.Connection( myConnection, logger );
  }

	public void setCollectionToBeDeleted()
	{
		// Requests a trash purge that runs right after the next successful autoCommit.
		myCollectionsToBeDeleted = true;
	}
	
  /* Returns the root resource. If it does not exist, it will be created automatically.
     @precondition  - - - postcondition  - 
     @return  root resource 
 */
  public DatabaseResource getRoot()
    throws SQLException
  {
    // The first call builds the root object and looks up its row under itself, since the root is
    // stored with PID equal to its own CID and an empty name. If the row is missing, the node and
    // its live properties are written in one unit.
    if( myRoot == null )
    {
      myRoot = createRootResource();
      DatabaseResource storedRoot = getResource( myRoot, myRoot.getName(), false );
      if( storedRoot == null )
      {
        autoStart();
        try
        {
          // A fresh weak ETag, "W/" plus a new GUID, which setAllLiveProperties stores because
          // this resource is the root.
          myRoot.setETag("W/" + sGUIDGenerator.nextGUID().toString());
          createRootEntry();
          autoCommit();
        }
        catch( SQLException e )
        {
          autoRollback();
          throw e;
        }
      }
      else
      {
        // The stored row only contributes its last-modified time and ETag; setRootParameters
        // builds a new cached root around them.
        setRootParameters( storedRoot );
      }
    }
    return myRoot;
  }

  private void createRootEntry()
    throws SQLException
  {
    // The root is written as its own parent (PID = CID), then all of its live properties are
    // written in one batch.
    insertNode( myRoot.getGUID(), myRoot.getGUID(), myRoot.getName() );
    setAllLiveProperties(myRoot);
  }

  public void setRootParameters( DatabaseResource root )
  {
    // A new root object is built every time, and only the last-modified time and ETag are copied
    // from the given resource into it.
    myRoot = createRootResource();
    myRoot.setLastModified( root.getLastModified() );
    myRoot.setETag( root.getETag() );
  }

  /* Returns the "Deleted Items" collection. If it does not exist, it will be created automatically.
     @precondition  - - - postcondition  - 
     @return  "Deleted Items" collection (trash bin)
 */
  public DatabaseResource getDeletedItems()
    throws SQLException
  {
    if( myDeletedItems == null )
    {
      // Same create-or-load pattern as getRoot. The Deleted Items node is also stored as its own
      // parent, so the lookup passes the resource as its own parent.
      myDeletedItems = createDeletedItemsResource();
      DatabaseResource storedDeletedItems = getResource( myDeletedItems, myDeletedItems.getName(), false );
      if( storedDeletedItems == null )
      {
        autoStart();
        try
        {
          myDeletedItems.setETag("W/" + sGUIDGenerator.nextGUID().toString());
          createDeletedItemsEntry();
          autoCommit();
        }
        catch( SQLException e )
        {
          autoRollback();
          throw e;
        }
      }
      else
      {
        myDeletedItems.setLastModified( storedDeletedItems.getLastModified() );
        myDeletedItems.setETag( storedDeletedItems.getETag() );
      }
    }
    return myDeletedItems;
  }

  private void createDeletedItemsEntry()
    throws SQLException
  {
    // Like the root, this node is written with PID equal to its own CID.
    insertNode( myDeletedItems.getGUID(),  myDeletedItems.getGUID(), myDeletedItems.getName() );
    setAllLiveProperties(myDeletedItems);
  }

  public void setDeletedItemsParameters( DatabaseResource root )
  {
    myDeletedItems = createDeletedItemsResource();
    myDeletedItems.setLastModified( root.getLastModified() );
    myDeletedItems.setETag( root.getETag() );
  }

  /* Returns a fully qualified table name. */
  public String getFullTableName( String tableName )
  {
    // Only the schema part is quoted, which keeps its letter case; the table name stays unquoted.
    return "\"" + mySchemaName + "\"." + tableName;
  }

  /* Checks, if a table exists. */
  public boolean exists( String tableName )
  {
    // Delegates to the inherited two-argument exists, using this handle's schema and the bare
    // table name.
    return exists( mySchemaName, tableName );
  }

  /* Returns true, if the tables WEBDAV_NODE, WEBDAV_PROPERTY, WEBDAV_... exist. */
  public boolean existsRepository()
    throws SQLException
  {
    // Tracks two facts over the six tables: whether at least one exists and whether all do. A
    // partial set throws, so callers get true for a complete repository, false for none at all, or
    // an exception.
    boolean oneTableExists = false;
    boolean allTablesExist = true;
        
    if( exists( DatabaseHandle.NODE_TABLE ) )
      oneTableExists = true; 
    else allTablesExist = false;
    if( exists( DatabaseHandle.CONTENT_TABLE ) )
      oneTableExists = true; 
    else allTablesExist = false;
    if( exists( DatabaseHandle.PROPERTY_TABLE ) )
      oneTableExists = true; 
    else allTablesExist = false;
    if( exists( DatabaseHandle.PROPERTY_NAME_TABLE ) )
      oneTableExists = true; 
    else allTablesExist = false;
    if( exists( DatabaseHandle.PROPERTY_NAMESPACE_TABLE ) )
      oneTableExists = true; 
    else allTablesExist = false;    
    if( exists( DatabaseHandle.WEBDAV_VERSION_TABLE ) )
      oneTableExists = true; 
    else allTablesExist = false;    
    if ( oneTableExists && !allTablesExist )
    {
      throw new SQLException( "Only some WebDAV tables are present" );
    }
    return allTablesExist;
    
  }

  /* The database will be initialized to begin working with the DatabaseRepository.
     It means, that the Tables WEBDAV_NODE, WEBDAV_CONTENT, WEBDAV_PROPERTY, WEBDAV_PROPERTY_NAME and 
     WEBDAV_PROPERTY_NAMESPACE are created.
     The table WEBDAV_PROPERTY_NAMESPACE will be filled with the WEBDAV namespace, 
     WEBDAV_PROPERTY_NAME will be filled with all live properties.
     At the end root and Deleted Items will be created.
  */

  public void createRepository()
    throws SQLException
  {
    PreparedStatement statement = null;
    try
    {
      // Everything from schema creation to the seed rows runs in one unit, and any SQLException
      // rolls it back and is rethrown. The checksum restarts at zero so that executeCreate sums
      // only this run's DDL.
      autoStart();
      myRepositoryChecksum = 0;
			createTables();
			// One version row records the major and minor number of the table layout.
			String insertCommand = "insert into " + myWebDAVVersionTable + " (MAJOR_VERSION, MINOR_VERSION) values (?,?)";
			statement = prepareStatement( insertCommand );
			statement.setInt( 1, getVersion().getMajor() );
			statement.setInt( 2, getVersion().getMinor() );
			statement.execute();
			statement.close();			
			statement = null;
			// Seeds the namespace table with the single "DAV:" row under the fixed namespace ID.
			insertCommand = "insert into " + myPropertyNamespaceTable + " (ID, SHORT_VALUE) values (?,?)";
			statement = prepareStatement( insertCommand );
			statement.setBytes( 1, DAV_NAMESPACE_GUID.getBytes() ); 
			statement.setString( 2, "DAV:" ); 
			statement.execute();
			statement.close();			
    	statement = null;    	
    	insertCommand = "insert into " + myPropertyNameTable + " (ID, NAME_SPACE_ID, SHORT_VALUE) values (?,?,?)";
    	statement = prepareStatement( insertCommand );
    	// One name row per live property, all in the DAV namespace, each with its fixed ID from
    	// LIVE_PROPERTIES so that rows written later by ID match these names.
    	for ( Enumeration liveProperties = DatabaseHandle.LIVE_PROPERTIES.keys(); liveProperties.hasMoreElements();  )
    	{
				QualifiedName property = (QualifiedName) liveProperties.nextElement();
				DatabaseResourceGUID propertyGUID = (DatabaseResourceGUID) DatabaseHandle.LIVE_PROPERTIES.get( property );				
	      statement.setBytes( 1, propertyGUID.getBytes() );
	      statement.setBytes( 2, DAV_NAMESPACE_GUID.getBytes() );
	      statement.setString( 3, property.getLocalName() );
	      statement.execute();
    	}
    	statement.close();
    	statement = null;
      createDBProcs();
    	// In XDB mode the procedure DDL is also summed into the checksum, so the comparison is
    	// made only when XDB mode is off.
    	if( !isXDBEnabled() && ( myRepositoryChecksum != DatabaseHandle.VERSION_CHECKSUM ) )
    	{
    		throw new SQLException( "Inconsistent version checksum! There were changes in the commands for creating the repository" );
    	}
    	autoCommit();
      // The caches are cleared after the commit, so getRoot and getDeletedItems find no rows and
      // create both special nodes in their own units against the new tables.
      myRoot = null;
      myDeletedItems = null;
			getRoot();
			getDeletedItems();
    }
    catch ( SQLException e )
    {
      autoRollback();
      throw e;
    }
    finally
    {
      // The statement is still non-null here only if an exception struck between prepare and
      // close; errors from this close are ignored so the original exception propagates.
      if ( statement != null )
      {
        try
        {
          statement.close();
        }
        catch( SQLException e )
        {
          
        }
      }
    }
  }

  /* Drops the WebDAV repository, which means dropping all WebDAV tables.
     @precondition  - - - postcondition  - 
  */
  public void dropRepository()
    throws SQLException
  {
    try
    {
      // Each table is dropped only if it exists, so a partly present repository can still be
      // removed. Dropping the two stored procedures fails when they were never created, and those
      // errors are swallowed.
      autoStart();
      String dropCommand = "drop table ";
      if ( exists( DatabaseHandle.NODE_TABLE ) )
        execute( dropCommand + myNodeTable );
      if ( exists( DatabaseHandle.CONTENT_TABLE ) )
        execute( dropCommand + myContentTable );
      if ( exists( DatabaseHandle.PROPERTY_TABLE ) )
        execute( dropCommand + myPropertyTable );
      if ( exists( DatabaseHandle.PROPERTY_NAME_TABLE ) )
        execute( dropCommand + myPropertyNameTable );
      if ( exists( DatabaseHandle.PROPERTY_NAMESPACE_TABLE ) )
        execute( dropCommand + myPropertyNamespaceTable );
      if ( exists( DatabaseHandle.WEBDAV_VERSION_TABLE ) )
        execute( dropCommand + myWebDAVVersionTable );
      // drop the database procedures
      String dropDBProc = "drop dbproc SplitUri";
      try
      {
        execute( dropDBProc );
      }
      catch( SQLException e ) 
      {
      }     
      dropDBProc = "drop dbproc ResolveUri";
      try
      {
        execute( dropDBProc );
      }
      catch( SQLException e )
      {
      }     
      autoCommit();
    }
    catch ( SQLException e )
    {
      autoRollback();
      throw e;
    }
  }
  
  /* Inserts a node with the information of the given parent, child, and name into the WEBDAV_NODE-table.
     @precondition  - 
     @postcondition [the entry in WEBDAV_NODE is ...] myNodeTable.PID = parentGUID && myNodeTable.CID = childGUID && myNodeTable.NAME = name
  */
  public void insertNode( DatabaseResourceGUID parentGUID, DatabaseResourceGUID nodeGUID, String name )
    throws SQLException
  {
    // Binds the name as given, without the UTF-8 conversion that insertNewNode applies; it is used
    // for the self-parented root and Deleted Items rows.
    String insertCommand = "insert into " + myNodeTable + " (PID, CID, NAME) values (?,?,?)";
    PreparedStatement statement = prepareStatement( insertCommand );
    statement.setBytes( 1, parentGUID.getBytes() );
    statement.setBytes( 2, nodeGUID.getBytes() );
    statement.setString( 3, name );
    statement.execute();
    statement.close();
  }

  /* Creates a new DatabaseResource entry with a new GUID under the given parent node in the WEBDAV_NODE-table.
     @precondition  - - - postcondition  - 
     @return  GUID
*/
  public DatabaseResourceGUID insertNewNode( DatabaseResourceGUID parentGUID, String name )
    throws SQLException
  {
  		return insertNewNode( parentGUID, name, null );
  }
  
  public DatabaseResourceGUID insertNewNode( DatabaseResourceGUID parentGUID, String name, Long xdbDocID )
    throws SQLException
  {
  	// The new ID comes from the shared generator and is returned to the caller. PID is taken from
  	// a subselect on the parent's own row, so it is filled only when that parent node exists.
  	DatabaseResourceGUID newGUID = sGUIDGenerator.nextDatabaseResourceGUID();
    String insertCommand;
    // XDB mode adds the XDB_DOC_ID column, bound to the given document ID or, when that is null,
    // to SQL NULL.
    if ( isXDBEnabled() )
    {
      insertCommand = "insert into " + myNodeTable + " (PID, CID, NAME, XDB_DOC_ID)" +
                      " values" +
                      " ((select CID from " + myNodeTable + " where CID=?),?,?,?)";
    }
    else
    {
      insertCommand = "insert into " + myNodeTable + " (PID, CID, NAME)" +
                      " values" +
                      " ((select CID from " + myNodeTable + " where CID=?),?,?)";
    }                  
    PreparedStatement statement = prepareStatement( insertCommand );
    statement.setBytes( 1, parentGUID.getBytes() );
    statement.setBytes( 2, newGUID.getBytes() );
    // The name goes through UTF8Data and UTF8String before binding, the same conversion that
    // getResource and moveNode apply, so stored names and lookup names compare equal.
    statement.setString( 3,  new UTF8Data(name).getUTF8String().getString() );
    if ( isXDBEnabled() && ( xdbDocID != null ) )
    {
    	statement.setLong( 4, xdbDocID.longValue() );
    }
    else if ( isXDBEnabled() )
    {
    	statement.setNull( 4, java.sql.Types.DECIMAL );
    }
    statement.execute();
    statement.close();
    return newGUID;
  }

  /* Deletes the WEBDAV_NODE-entry with the given GUID. 
     @precondition  [the entry in WEBDAV_NODE with CID=guid is ...] myNodeTable.CID = guid
     @return  true, if exactly one row was deleted; otherwise false
  */
  public boolean deleteNode( DatabaseResourceGUID guid )
    throws SQLException
  {
    // Removes only the node row; content and property rows with the same CID stay. Deleting the
    // root also clears the cached root, so the next getRoot call creates it again.
    String deleteCommand = "delete from " + myNodeTable + " where CID=?"; 
    PreparedStatement statement = prepareStatement( deleteCommand );
    statement.setBytes( 1, guid.getBytes() );
    statement.execute();
    int updateCount = statement.getUpdateCount();
    statement.close();
    if ( guid.equals(DatabaseResourceGUID.ROOT_GUID)) 
    {
      myRoot = null;
    }
    return updateCount == 1;
  }

  /* Updates the parent ID of the entry with the given GUID with TRASH_GUID.
     For the root, all its children are moved to the trash instead.
     @precondition  [the entry in WEBDAV_NODE with CID=guid is ...] myNodeTable.CID = guid
     @postcondition [the entry in WEBDAV_NODE with CID=guid is ...] myNodeTable.PID = TRASH_GUID
     @return  true for the root or if exactly one row was updated; otherwise false
  */
  public boolean moveNodeToTrash( DatabaseResourceGUID guid, boolean isRoot )
    throws SQLException
  {
    boolean deleted = false;
    
    if( isRoot )
		{
    	// For the root, every child (PID = root, excluding the root's own self-parented row) moves
    	// to the trash. NAME is rebuilt from each node's own unique ID, so equal names from
    	// different folders cannot clash on the (PID, NAME) key inside the trash.
    	String updateCommand = "update " + myNodeTable + " set PID=?, NAME=ascii(CID) where PID=? and CID<>?";
	    PreparedStatement statement = prepareStatement( updateCommand );
	    statement.setBytes( 1, DatabaseResourceGUID.TRASH_GUID.getBytes() );
	    statement.setBytes( 2, guid.getBytes() );
	    statement.setBytes( 3, guid.getBytes() );
	    statement.execute();
	    statement.close();
	    // The root branch reports success even when the root had no children to move.
	    deleted = true;		
		}
    else
		{
	    String updateCommand = "update " + myNodeTable + " set PID=?, NAME=ascii(CID) where CID=?";
	    PreparedStatement statement = prepareStatement( updateCommand );
	    statement.setBytes( 1, DatabaseResourceGUID.TRASH_GUID.getBytes() );
	    statement.setBytes( 2, guid.getBytes() );
	    statement.execute();
	    int updateCount = statement.getUpdateCount();
	    statement.close();
	    // True only when exactly one row with this CID was updated; false when the node does not
	    // exist.
	    deleted = updateCount == 1;
		}    
	return deleted;
  }

  /* Updates the parent ID and the name of the node.
     @precondition  [the entry in WEBDAV_NODE with CID=resource.getGUID() is ...] myNodeTable.CID = resource.getGUID()
     @postcondition [the entry in WEBDAV_NODE with CID=resource.getGUID() is ...] myNodeTable.PID = destinationParent.getGUID() &&
                                                                                   myNodeTable.Name = destinationName
  */
  public void moveNode( DatabaseResource resource, DatabaseResource destinationParent, String destinationName )
    throws SQLException
  {
    // Moves and renames in one update, using the same UTF-8 conversion as insertNewNode for the
    // name. An existing sibling with the destination name violates the (PID, NAME) primary key and
    // makes execute throw.
    String updateCommand = "update " + myNodeTable + " set PID=?, NAME=? where CID=?";
    PreparedStatement statement = prepareStatement( updateCommand );
    statement.setBytes( 1, destinationParent.getGUID().getBytes() );
    statement.setString( 2, new UTF8Data(destinationName).getUTF8String().getString() );
    statement.setBytes( 3, resource.getGUID().getBytes() );
    statement.execute();
    statement.close();
  }

  /* Deletes the WEBDAV_CONTENT-entry with the given GUID. 
     @precondition  [the entry in WEBDAV_CONTENT with CID=guid is ...] myContentTable.CID = guid
  */
  public void deleteContent( DatabaseResourceGUID guid )
    throws SQLException
  {
    String deleteCommand = "delete from " + myContentTable + " where CID=?"; 
    PreparedStatement statement = prepareStatement( deleteCommand );
    statement.setBytes( 1, guid.getBytes() );
    statement.execute();
    statement.close();
  }

  /* Deletes all properties of the given resource. 
     @precondition  [the entry in WEBDAV_PROPERTY with CID=guid is ...] myPropertyTable.CID = guid
  */
  public void deleteProperties( DatabaseResourceGUID guid )
    throws SQLException
  {
    String deleteCommand = "delete from " + myPropertyTable + " where CID=?"; 
    PreparedStatement statement = prepareStatement( deleteCommand );
    statement.setBytes( 1, guid.getBytes() );
    statement.execute();
    statement.close();
  }

  /* Checks, if a WEBDAV_NODE-entry with the given GUID exists.
     @precondition  - 
     @return  true, if the WEBDAV_NODE-entry exists; otherwise false
*/
  public boolean existsNode( DatabaseResourceGUID guid )
    throws SQLException
  {
    // A non-null result means at least one row matched; it is closed before the method returns.
    String selectCommand = "select CID from " + myNodeTable + " where CID=?";
    Object[] parameter = { guid.getBytes() };
    ResultSet result = getFirstResult( selectCommand, parameter );
    boolean returnValue = result != null;
    if ( result != null )
    {
      closeResult( result );
    }
    return returnValue;
  }

  /* Returns the resource with the given name from the list of the parent resource.
     @param     parentResource is the parent resource
     @param     resourceName is tha name of requested resource
     @param     forUpdate is true, when the selected row should be locked for update
     @precondition  - - - postcondition  - 
     @return   the requested resource; null otherwise
  */
  public DatabaseResource getResource( DatabaseResource parentResource, String resourceName, boolean forUpdate )
    throws SQLException
  {
    // First finds the child ID by parent ID and converted name, optionally locking the row with
    // FOR UPDATE. It then delegates to the private overload, which reads the live properties. It
    // returns null when no child row matches.
    String selectList;
    if ( isXDBEnabled() )
      selectList = "CID, XDB_DOC_ID";
    else 
      selectList = "CID";
    String selectCommand = "select " + selectList + " from " + myNodeTable + " where PID=? and NAME=?";
    if ( forUpdate ) 
    { 
      selectCommand = selectCommand + " for update";
    }
    String utf8ResourceName = new UTF8Data(resourceName).getUTF8String().getString();
    Object[] parameter = { parentResource.getGUID().getBytes(), utf8ResourceName };
    ResultSet result = getFirstResult( selectCommand, parameter );
    if ( result != null )
    {
      DatabaseResourceGUID guid = new DatabaseResourceGUID(); 
      Long xdbDocID = null;
      guid.setBytes( result.getBytes(1) );
      if ( isXDBEnabled() )
      {
        // getObject is checked first, because getLong would turn a NULL document ID into 0.
        if ( result.getObject(2) != null )
        {
          xdbDocID = new Long( result.getLong(2) );
        }
      }
      // The lookup cursor is closed before the property query opens another one.
      closeResult( result );
      return getResource( parentResource, resourceName, guid, xdbDocID );
    }
    return null;
  }


  private DatabaseResource getResource( DatabaseResource parentResource, String resourceName, DatabaseResourceGUID guid, Long xdbDocID )
    throws SQLException
  {
    // Selects only live properties, those whose name row lies in the fixed DAV namespace. Column 2
    // is a constant null so that name and value columns sit at positions 3, 4 and 5, where the row
    // decoder reads them.
    String selectCommand = "select PROP.NAME_ID ID, null, NAME.SHORT_VALUE NAME, PROP.SHORT_VALUE VAL_SHORT, PROP.LONG_VALUE VAL_LONG" +
       " from " + myPropertyTable + " PROP," + myPropertyNameTable + " NAME" +
       " where PROP.NAME_ID=NAME.ID and PROP.CID=? and NAME.NAME_SPACE_ID=?";
    Object [] parameter = { guid.getBytes(), DatabaseHandle.DAV_NAMESPACE_GUID.getBytes() };
    ResultSet result = getFirstResult( selectCommand, parameter );
    if ( result == null ) 
    {
      // no live properties: an error only if the node exists outside the trash
      result = getFirstResult( myNodeTable, "CID",
                               "CID=? and PID<>?",
                               new Object[] { guid.getBytes(), DatabaseResourceGUID.TRASH_GUID.getBytes() });
      if ( result != null )
      {     
        closeResult( result );
        throw new SQLException( "Missing live properties for resource '" + resourceName + "'", "", DatabaseHandle.LIVE_PROPERTIES_MISSING_ERROR );
      }
      return null;
    }
    else
    {
      // The open result already sits on its first row, which the decoder reads first in its
      // do-while loop.
      return getResource( parentResource, resourceName, guid, xdbDocID, result );
    }
  }

  private DatabaseResource getResource( DatabaseResource parentResource, String resourceName, DatabaseResourceGUID guid, Long xdbDocID, ResultSet result)
    throws SQLException
  {
    // Walks every live-property row of the node and keeps the values it recognises, ignoring any
    // other names. The defaults are file type, no lock and an ETag of "W/" plus the node ID; a
    // stored ETag row replaces that ETag.
    int type = Resource.FILE_TYPE;
    String resourceType = null;
    String size = null;
    String contentType = null;
    String lastModified = null;
    String lockToken = null;
    String lockOwner = null;
    int lockDepth = 0;
    boolean ownsLock = false;
    String eTag = "W/" + guid.toString();

    // a lock of depth infinity on the parent is inherited
    if( parentResource.getLockDepth() == 2 )
    {
      // Lock depth 2 is the value this decoder assigns to "infinity". The child inherits token and
      // owner but not ownership, so ownsLock stays false unless the child has its own token row.
      lockToken = parentResource.getLockToken();
      lockOwner = parentResource.getLockOwner();
      lockDepth = 2;
      ownsLock = false;
    }

    do
    {
      String property = result.getString( 3 );
      String value = getPropertyValue( result, 4, 5 );
      if ( property.equals( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE.getLocalName() ) )
      {
        resourceType = value;
      }
      else if( property.equals( WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH.getLocalName() ) )
      {
        size = value;
      }
      else if( property.equals( WebDAVPropertyNames.DAV_GET_CONTENT_TYPE.getLocalName() ) )
      {
        contentType = value;
      }
      else if( property.equals( WebDAVPropertyNames.DAV_GET_LAST_MODIFIED.getLocalName() ) )
      {
        lastModified = value;
      }
      else if( property.equals( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN.getLocalName() ) )
      {
        // Under the (NAME_ID, CID) key a node has at most one token row, so lockToken is already
        // set here only when it was inherited from a parent locked with depth infinity.
        if( lockToken != null )
        {
          throw new SQLException( "A child of a collection that was locked with depth Infinity has a write lock" );
        }
        ownsLock = true;
        // add brackets to build the lock token form <opaquelocktoken:....>
        lockToken = "<" + value + ">";
      }
      else if( property.equals( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH.getLocalName() ) )
      {
        // Any depth value other than the exact string "infinity" leaves lockDepth at 0.
        if( value.equals( "infinity" ) )
        {
          lockDepth = 2;
        }
      }
      else if( property.equals( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER.getLocalName() ) )
      {
        lockOwner = value;
      }
      else if( property.equals( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_ETAG.getLocalName() ) )
      {
        eTag =  value;
      }
   } while( result.next() );
    closeResult( result );
    // resourcetype is mandatory and decides the type. "collection" gives a folder with its size
    // forced to "0", the XDB and null-resource tag names map to their own types, and any other
    // value stays a plain file.
    if( resourceType == null )
    {
      throw new SQLException( "Live property 'resourcetype' is missing for resource '" + resourceName + "'" );
    }
    if( resourceType.equals( Resource.COLLECTION_RESOURCE_TAGNAME ) )
    {
      type = Resource.FOLDER_TYPE;
      size = "0";
    }
    else if ( resourceType.equals( Resource.XDB_RESOURCE_TAGNAME ) )
    {
      type = Resource.XDB_FILE_TYPE;
    }
    else if ( resourceType.equals( Resource.NULL_RESOURCE_TAGNAME ) )
    {
      type = Resource.NULL_RESOURCE_TYPE;
    }
    // Every non-folder needs a stored content length. For example, a file whose getcontentlength
    // is "1234" gets size 1234 through Long.parseLong below, while a folder always gets 0.
    if( ( type != Resource.FOLDER_TYPE ) && ( size == null ) )
    {
      throw new SQLException( "Live property 'getcontentlength' is missing for resource '" + resourceName + "'" );
    }
    DatabaseResource resource = new DatabaseResource( parentResource, guid, xdbDocID, resourceName, type, contentType, Long.parseLong( size ) );
    resource.setLastModified( lastModified );
    resource.setETag( eTag );
    resource.setOwnsLock( ownsLock );
    resource.setLockToken( lockToken );
    resource.setLockOwner( lockOwner );
    resource.setLockDepth( lockDepth );
    return resource;
  }

  private String getPropertyValue( ResultSet result, int shortColumn, int longColumn )
    throws SQLException
  {
    // Rebuilds a value split across a short CHAR column and a long BYTE column: the short bytes
    // come first, then the long stream, and both are read fully and decoded as UTF-8. For example,
    // a 600-byte value stored as 499 short bytes plus 101 long bytes reads back as one 600-byte
    // string.
    byte[] shortValue = getBytesFromCharAsciiColumn( result, shortColumn );
    InputStream longValue = result.getBinaryStream( longColumn );
    String value = null;
    try
    {
      ConcatenatedStream stream = new ConcatenatedStream( shortValue, shortValue.length, longValue, 0, -1 );
      value = new UTF8Data(IOUtils.readContentAsBytes( stream ) ).getString();
    }
    catch( IOException e )
    {
      throw new SQLException( "Property value could not be read: " + e.toString() );
    }
    catch ( NullPointerException e )
    {
      e.printStackTrace();
    }
    return value;
  }

  /* Inserts a WEBDAV_CONTENT-entry with the given GUID and contents. The contents is a byte stream of size length. 
     Content up to SIZE_OF_SHORT_CONTENT bytes is inserted as short content. For bigger content the first
     SIZE_OF_SHORT_CONTENT bytes are inserted as short content and the rest as long content.
     @precondition   --- 
     @postcondition  [the entry in WEBDAV_CONTENT with CID=guid is ...] 
               myContentTable.CID == guid && myContentTable.SHORT_CONTENT == inputStream.read[0,8000-1] && myContentTable.LONG_CONTENT == inputStream.read[8000,length]
     @return  the number of bytes received
  */
  public long insertContent( DatabaseResourceGUID guid, InputStream input, long length )
    throws SQLException
  {
    // The wrapper counts the bytes consumed from the caller's stream, both the short prefix that
    // transformContent reads and the tail read while the insert executes, so the total can be
    // checked afterwards.
    input = new LongContentStream( input );
    ConcatenatedStream content = transformContent( input, length );
    String insertCommand = "insert into " + myContentTable + " (CID, SHORT_CONTENT, LONG_CONTENT)" +
                           " values " +
                           " (?,?,?)";
    PreparedStatement statement = prepareStatement( insertCommand );
    statement.setBytes( 1, guid.getBytes() );
    statement.setBytes( 2, content.getShortValue() );
    
    // When a known length fits entirely in the short part, LONG_CONTENT is NULL. For example,
    // length 5000 stores 5000 short bytes and no BLOB, while length 20000 stores 8000 short bytes
    // and streams the other 12000. A negative (unknown) length never equals the short size, so the
    // stream is always bound.
    if( length == content.getShortSize() )
    {
      statement.setNull( 3, java.sql.Types.BLOB );
    }
    else
    {
      statement.setBinaryStream( 3, content.getLongValue(), -1 );
    }
    statement.execute();
    statement.close();
    long bytesReceived = ((LongContentStream)input).getBytesRead();
    // The check runs after execute, so a mismatch throws after the row has been written, and the
    // enclosing unit's rollback has to undo it. A negative length skips the check, and the counted
    // bytes are returned.
    if(( length >= 0) && ( bytesReceived != length ))
    {
      throw new SQLException( "Byte count in input stream (" + bytesReceived + ") " +
                              "does not match the given length (" + length + ")" );
    }
    return bytesReceived;
  }

  /* Updates the WEBDAV_CONTENT-entry with the given guid. 
     @precondition  [the entry in WEBDAV_CONTENT with CID=guid is ...] myContentTable.CID = guid
     @return  the number of bytes received, or -1 if no entry was updated
  */
  public long updateContent( DatabaseResourceGUID guid, InputStream input, long length )
    throws SQLException
  {
    // Splits the content the same way as insertContent, but updates the existing row. When no row
    // has this CID, -1 is returned before the byte-count check, after up to 8000 bytes have
    // already been read from the input.
    input = new LongContentStream( input );
    ConcatenatedStream content = transformContent( input, length );
    String updateCommand = "update " + myContentTable + " set SHORT_CONTENT=?, LONG_CONTENT=?" +
                           " where CID=?";
    PreparedStatement statement = prepareStatement( updateCommand );
    statement.setBytes( 1, content.getShortValue() );
    if( length == content.getShortSize() )
    {
      statement.setNull( 2, java.sql.Types.BLOB );
    }
    else
    {
      statement.setBinaryStream( 2, content.getLongValue(), -1 );
    }
    statement.setBytes( 3, guid.getBytes() );
    statement.execute();
    int updateCount = statement.getUpdateCount();
    statement.close();
    if ( updateCount == 0 ) 
    {
      return -1;
    }
    else 
    {
      long bytesReceived = ((LongContentStream)input).getBytesRead();
      if(( length >= 0) && ( bytesReceived !=length ))
      {
        throw new SQLException( "Byte count in input stream (" + bytesReceived + ") " +
                                "does not match the given length (" + length + ")" );
      }
      return bytesReceived;
    }
  }

  /* Copies the content (short content and long content) from source to a new entry with guid.
     @precondition  [the entry in WEBDAV_CONTENT with CID=source is ...] myContentTable.CID = source.getGUID()
  */
  public boolean copyContent( DatabaseResourceGUID guid, DatabaseResource source )
    throws SQLException
  {
    // Copies both content columns row to row inside the database without reading them into Java.
    // It returns false when the source has no content row, because then no row is inserted.
    String insertCommand = "insert " + myContentTable + " (CID, SHORT_CONTENT, LONG_CONTENT)" +
                           " select ?, SHORT_CONTENT, LONG_CONTENT from " + myContentTable + " where CID=?";
    PreparedStatement statement = prepareStatement( insertCommand );
    statement.setBytes( 1, guid.getBytes() );
    statement.setBytes( 2, source.getGUID().getBytes() );
    statement.execute();
    int updateCount = statement.getUpdateCount();
    statement.close();
    if ( updateCount != 1 ) 
    {
      return false;
    }
    return true;
  }

  /* Creates a stream with all content of the resource with the given guid.
     @precondition - 
     @postcondition - 
     @return  input stream
  */
  public InputStream getContent( DatabaseResourceGUID guid, long length, Range range )
    throws SQLException, IOException
  {
    // The open cursor is handed to ResourceStream, which owns it from then on; for content above
    // 8000 bytes it stays open until that stream is closed. A missing content row throws instead
    // of returning an empty stream.
    Object [] parameter = { guid.getBytes() };
    ResultSet result = getFirstResult( myContentTable, "SHORT_CONTENT, LONG_CONTENT", "CID=?", parameter );
    if( result != null )
    {
      return new ResourceStream( this, result, length, range );
    }
    else
    {
      throw new SQLException( "No results" );
    }
  }

  public InputStream getXMLContent( DatabaseResourceGUID guid, Long xdbDocID )
    throws SQLException
  {
    CallableStatement proc = null;
    try
    {
      // Calls the external get procedure with the document ID. Parameter 2 returns the document
      // bytes, which are wrapped in a memory stream before the error flag in parameter 3 is
      // checked.
      proc = prepareCall( "call XDB_GET(?,?,?)" );
      proc.setLong( 1, xdbDocID.longValue() );
      proc.registerOutParameter( 2, java.sql.Types.OTHER );    
      proc.execute();
      byte[] content = proc.getBytes( 2 );
      InputStream xmlDoc = new ByteArrayInputStream( content );
      boolean error = proc.getBoolean( 3 );
      if ( error )
      {
        throw new SQLException( "An error occured while calling XDB_PUT" );
      }
      return xmlDoc;
    }
    finally
    {
      if ( proc != null )
      {
        proc.close();
      }
    }
  }

  /* Sets / inserts a new property into the DatabaseRepository. Therefore several database inserts are required.
     Also it is possible to delete a property by setting its value to null.
     @param  guid identifies the resource, the property belongs to
     @param  property is the property, which has to be set or modified
     @precondition  - - - postcondition  - 
  */
  public void setProperty( DatabaseResourceGUID guid, Property property )
    throws SQLException, IOException
  {
    // Names and values are measured in UTF-8 bytes, so the limits of 300 for names and 499 for
    // namespaces count bytes, not characters. For example, a 200-character name made of 2-byte
    // characters (400 bytes) is rejected.
    UTF8Data value = new UTF8Data(property.getText());
    UTF8Data localName = new UTF8Data(property.getLocalName());
    UTF8Data qualifier = new UTF8Data(property.getQualifier());

    if( localName.byteLength() > DatabaseHandle.SIZE_OF_SHORT_PROPNAME )
    {
      throw new NameTooLongException( "property name" );
    }
    if( qualifier.byteLength() > DatabaseHandle.SIZE_OF_SHORT_NAMESPACE_VALUE )
    {
      throw new NameTooLongException( "property namespace" );
    }

    // A null value deletes the row found through the name and namespace strings; when nothing
    // matches, nothing is deleted and no error is raised.
    if ( property.hasNullValue() )
    {
      String deleteCommand = "delete " + myPropertyTable +
        " where CID=?" + 
        " and NAME_ID=" +
        "   (select N.ID " +
        "    from " + myPropertyNameTable + " N," + myPropertyNamespaceTable + " NS" +
        "    where N.NAME_SPACE_ID=NS.ID and N.SHORT_VALUE=? and NS.SHORT_VALUE=?)";
      
      PreparedStatement statement = prepareStatement( deleteCommand );
      statement.setBytes( 1, guid.getBytes() );
      statement.setString( 2, localName.getUTF8String().getString() );
      statement.setString( 3, qualifier.getUTF8String().getString() );
      statement.execute();
      statement.close();
    }
    else
    {
      // The name ID is looked up by local name within its namespace. If the pair is new,
      // createProperty first adds the namespace row when needed, then the name row.
      byte[] propertyID;
      // look up the ID of the property name within its namespace
      String testCommand = "select PROPNAME.ID from " + myPropertyNameTable + " PROPNAME, " + myPropertyNamespaceTable +" NS" +
        " where PROPNAME.NAME_SPACE_ID=NS.ID and" +
        "       PROPNAME.SHORT_VALUE=? and NS.SHORT_VALUE=?";
      ResultSet result = getFirstResult( testCommand,
                                         new Object[] { localName.getUTF8String().getString(), qualifier.getUTF8String().getString()} );

      if( result != null )
      {        
        propertyID = result.getBytes(1);
        closeResult( result );
      }
      else
      {
        propertyID = createProperty( qualifier, localName );
      }
      // The update duplicates clause overwrites an existing (NAME_ID, CID) row, so one statement
      // serves both creating and changing a value. CID again comes from a subselect on the node
      // table, so it is filled only when the node exists.
      String command = "insert " + myPropertyTable +
        " (CID, NAME_ID, SHORT_VALUE, LONG_VALUE)" +
        " values ((select CID from " + myNodeTable + " where CID=?),?,?,?)" +
        " update duplicates";
      PreparedStatement statement = prepareStatement( command );
      statement.setBytes( 1, guid.getBytes() );
      statement.setBytes( 2, propertyID );
      insertPropertyShortAndLongValue( statement, value, 3, 4 );
      // The finally block closes the statement only when execute threw, because the normal path
      // has already closed it and set it to null.
      try
      {
        statement.execute();
        statement.close();
        statement = null;
      }
      finally
      {
        if( statement != null )
        {
          statement.close();
        }
      }
    }
  }

  /* Prepares an update of the value of a live property: Cahnges scheduled but not yet made by executeLivePropertyUpdates!
     @param  guid identifies the resource, the live property belongs to
     @param  liveProperty is the live property, which has to be changed
     @param  newValue is the new value of the property
     @precondition  - - - postcondition  - 
  */
  public void scheduleLivePropertyUpdate( DatabaseResourceGUID guid, QualifiedName liveProperty, String newValue )
    throws SQLException
  {
    // build standard update command, if necessary
    if( myLivePropertyInsertStatement == null )
    {
      // Prepared once per handle and reused. Each call binds one row and adds it to the batch,
      // which stays pending until executeLivePropertyUpdates runs. Unlike setProperty, the CID is
      // bound directly, without a subselect on the node table.
      String insertCommand = "insert " + myPropertyTable +
        " (CID, NAME_ID, SHORT_VALUE, LONG_VALUE) values (?,?,?,?)" +
        " update duplicates";
      myLivePropertyInsertStatement = prepareStatement( insertCommand );
    }
    // determine ID of property name
    DatabaseResourceGUID livePropertyGUID = (DatabaseResourceGUID)DatabaseHandle.LIVE_PROPERTIES.get(liveProperty);
    // Only names registered in setWebDAVConstants are accepted, since only their IDs match the
    // name rows seeded by createRepository.
    if ( livePropertyGUID == null )
    {
      throw new SQLException( "Unknown live property: " + liveProperty.getLocalName() );
    }
    UTF8Data utf8Value = new UTF8Data( newValue );
    // and enqueue the statement for later execution
    myLivePropertyInsertStatement.setBytes( 1, guid.getBytes() );
    myLivePropertyInsertStatement.setBytes( 2, livePropertyGUID.getBytes() );
    insertPropertyShortAndLongValue( myLivePropertyInsertStatement, utf8Value, 3, 4 );
    myLivePropertyInsertStatement.addBatch();
  }

  /* Prepares the deletion of the value of a live property: Ecevution is scheduled but not yet done by executeLivePropertyDeletes!
     @param  guid identifies the resource, the live property belongs to
     @param  liveProperty is the live property, which has to be changed
     @precondition  - - - postcondition  - 
  */
  public void scheduleLivePropertyDelete( DatabaseResourceGUID guid, QualifiedName liveProperty )
    throws SQLException
  {
    // build standard delete command, if necessary
    if( myLivePropertyDeleteStatement == null )
    {
      // Same lazy, reused prepared statement as the update path; rows that match no existing
      // property simply delete nothing when the batch runs.
      String deleteCommand = "delete " + myPropertyTable + " where CID=? and NAME_ID=?";
      myLivePropertyDeleteStatement = prepareStatement( deleteCommand );
    }
    // determine ID of property name
    DatabaseResourceGUID livePropertyGUID = (DatabaseResourceGUID)DatabaseHandle.LIVE_PROPERTIES.get(liveProperty);
    if ( livePropertyGUID == null )
    {
      throw new SQLException( "Unknown live property: " + liveProperty.getLocalName() );
    }
    // and enqueue the statement for later execution
    myLivePropertyDeleteStatement.setBytes( 1, guid.getBytes() );
    myLivePropertyDeleteStatement.setBytes( 2, livePropertyGUID.getBytes() );
    myLivePropertyDeleteStatement.addBatch();
  }

  /** Executes updates to live properties previously scheduled by scheduleLivePropertyUpdate. */
  public void executeLivePropertyUpdates()
    throws SQLException
  {
    // Does nothing if no update was ever scheduled. clearBatch runs even when executeBatch throws,
    // so a failed batch is not replayed by the next call.
    if( myLivePropertyInsertStatement != null )
    {
      try
      {
      		myLivePropertyInsertStatement.executeBatch();
      }
      finally
      {
          // reset command (desregister old values)
          myLivePropertyInsertStatement.clearBatch();
      }
    }
  }

  /** Executes deletions of live properties previously scheduled by scheduleLivePropertyDelete. */
  public void executeLivePropertyDeletes()
    throws SQLException
  {
    // Same pattern as executeLivePropertyUpdates: a no-op before the first schedule, and the batch
    // is always cleared afterwards.
    if( myLivePropertyDeleteStatement != null )
    {
      try
      {
      		myLivePropertyDeleteStatement.executeBatch();
      }
      finally
      {
          // reset command (desregister old values)
          myLivePropertyDeleteStatement.clearBatch();
      }
    }
  }

  /** Updates all live properties of the given resource. */
  public void setAllLiveProperties( DatabaseResource resource )
    throws SQLException
  {
    // Schedules content type, length, resource type, last-modified, creation date and display
    // name, plus the ETag for the root only, then writes them all in one batch. The root's display
    // name gets a leading "/", so its empty name becomes "/".
    DatabaseResourceGUID guid = resource.getGUID();
    scheduleLivePropertyUpdate( guid , WebDAVPropertyNames.DAV_GET_CONTENT_TYPE, resource.getContentType() );
    scheduleLivePropertyUpdate( guid , WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH, Long.toString(resource.getSize()) );
    scheduleLivePropertyUpdate( guid , com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE, resource.getResourceType());
    // Creation date and last-modified receive the same timestamp string, so on a new resource both
    // properties agree exactly.
    String dateString = setLastModified( resource );
    scheduleLivePropertyUpdate( guid , WebDAVPropertyNames.DAV_CREATION_DATE, dateString );
    if ( resource.isRoot() )
    {
      scheduleLivePropertyUpdate( guid, WebDAVPropertyNames.DAV_DISPLAY_NAME, "/" + resource.getName() );
    }
    else
    {
      scheduleLivePropertyUpdate( guid , WebDAVPropertyNames.DAV_DISPLAY_NAME, resource.getName());      
    }
    if( resource.isRoot() )
    {
      scheduleLivePropertyUpdate( guid , com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_ETAG, resource.getETag());
    }
    executeLivePropertyUpdates();
  }

  String setLastModified( DatabaseResource resource )
    throws SQLException
  {
    // Schedules the update without executing it and sets the in-memory value at once; the caller
    // must run executeLivePropertyUpdates before the value reaches the table.
    String dateString = DateUtils.toMaxDBISODateString(Calendar.getInstance().getTime());    
    scheduleLivePropertyUpdate( resource.getGUID(),  WebDAVPropertyNames.DAV_GET_LAST_MODIFIED, dateString );
    resource.setLastModified( dateString );
    return dateString;
  }

  /* Returns value of a property.
     @precondition  - - - postcondition  - 
     @return: the value of the property
  */
  public String getProperty( DatabaseResourceGUID guid, QualifiedName property )
    throws SQLException, IOException
  {
    UTF8Data localName = new UTF8Data(property.getLocalName());
    UTF8Data qualifier = new UTF8Data(property.getQualifier());

    // Same byte-length limits as setProperty, checked before any query runs.
    if( localName.byteLength() > DatabaseHandle.SIZE_OF_SHORT_PROPNAME )
    {
      throw new NameTooLongException( "property name" );
    }
    if( qualifier.byteLength() > DatabaseHandle.SIZE_OF_SHORT_NAMESPACE_VALUE )
    {
      throw new NameTooLongException( "property namespace" );
    }
    Object[] parameter = { guid.getBytes(), localName.getBytes(), qualifier.getBytes() };      
    // Returns the first matching row's value, rebuilt from its short and long parts, or null when
    // the property is not set on this node.
    ResultSet result = getFirstResult( myPropertyTable + " PROP," + myPropertyNameTable + " NAMES," + myPropertyNamespaceTable + " NS",
                                       "NAMES.ID, PROP.SHORT_VALUE, PROP.LONG_VALUE",
                                       "PROP.NAME_ID=NAMES.ID and NAMES.NAME_SPACE_ID=NS.ID and " + 
                                       "PROP.CID=? and NAMES.SHORT_VALUE=? and NS.SHORT_VALUE=?",
                                       parameter );
    if ( result != null )
    {
      String value = getPropertyValue( result, 2, 3 );
      closeResult( result );
      return value;
    }
    return null;
  }

  /**
     Returns an enumeration of all properties of a resource. The elements of the enumeration are instances of
     com.sap.sdb.webdav.util.Property.
     @precondition  - - - postcondition  - 
  */
  public Enumeration getAllProperties( DatabaseResource resource )
    throws SQLException
  {
    Object[] parameter = { resource.getGUID().getBytes() };
    // Joins property, name and namespace rows for the resource. The open cursor is owned by the
    // returned enumeration, which closes it once the rows run out.
    ResultSet result = getResultSet( myPropertyTable + " PROP," + myPropertyNameTable + " NAMES," + myPropertyNamespaceTable +" NS",
                                     "NS.SHORT_VALUE NAMESPACE, NAMES.SHORT_VALUE NAME, PROP.SHORT_VALUE VAL, PROP.LONG_VALUE",
                                     "PROP.NAME_ID=NAMES.ID and NAMES.NAME_SPACE_ID=NS.ID and PROP.CID=?", parameter );
    return new DatabaseHandle.PropertyEnumeration( resource, result );
  }

  /* Copies all dead properties from the source resource to the destination resource. 
     @precondition  [the source entry in WEBDAV_PROPERTY with GUID=source is ...] myPropertyTable.CID = source.getGUID()
     @precondition  [the source entry in WEBDAV_PROPERTY_NAME with GUID=source is ...] myPropertyNameTable.NAME_SPACE_ID <> DatabaseHandle.DAV_NAMESPACE_GUID
     @postcondition [{the live properties of the destination resource are unchanged} U
                     {for all source properties exists a property with the same NAME_ID, SHORT_VALUE and LONG_VALUE}]
  */
  public void copyDeadProperties( DatabaseResource source, DatabaseResource dest )
    throws SQLException
  {
		// One insert-select copies every property whose name lies outside the DAV namespace to
		// dest, keeping both value columns, and leaves dest's live properties alone. Dest must not
		// already hold any of these names, or the (NAME_ID, CID) key is violated.
		String insertCommand = "insert " + myPropertyTable + " (CID, NAME_ID, SHORT_VALUE, LONG_VALUE) " +
													 " select ?, P.NAME_ID, P.SHORT_VALUE, P.LONG_VALUE" +
		                       " from " + myPropertyTable + " P, " + myPropertyNameTable + " N" +
		                       " where P.CID = ? and P.NAME_ID = N.ID and N.NAME_SPACE_ID <> ?";
		PreparedStatement statement = prepareStatement( insertCommand );
		statement.setBytes( 1, dest.getGUID().getBytes() );
		statement.setBytes( 2, source.getGUID().getBytes() );
		statement.setBytes( 3, DatabaseHandle.DAV_NAMESPACE_GUID.getBytes() );
		statement.execute();
		statement.close();
  }

	/* Deletes all children of the given node.
	   @param    parent is the parent resource
	   @precondition  [the entries in WEBDAV_NODE with PID=resource.GUID are...] myNodeTable.PID = resource.getGUID()
	                   [the nodes are deleted in batches, each in its own transaction]
	   @postcondition [no entry in WEBDAV_NODE with PID=resource.GUID exists] !exists( myNodeTable.PID = resource.getGUID())  
	*/
  public void deleteAllChildNodes( DatabaseResource parent ) throws SQLException 
	{
    // Deletes the whole subtree below parent without ordering rows by depth.
    deleteAllChildNodesInternal( parent.getGUID(), parent.getName(), false);
	}

  public void deleteTrash()
        throws SQLException
  {
     // The trash is purged deepest level first; the placeholder name appears only in error
     // messages.
     deleteAllChildNodesInternal( DatabaseResourceGUID.TRASH_GUID, "T R A S H", true);
  }

  private void deleteAllChildNodesInternal( DatabaseResourceGUID parentGUID, String parentName, boolean reverseOrder ) throws SQLException 
	{
		ResultSet guidListResult = null;
		try 
		{
			// The ID buffer and the three delete statements are created once and reused by later
			// calls on this handle.
			if( sGUIDList == null )
			{
				sGUIDList = new DatabaseResourceGUID[ DatabaseHandle.DELETE_COUNT ];
				for (int i=0; i< DatabaseHandle.DELETE_COUNT; i++)
				{
					sGUIDList[i] = new DatabaseResourceGUID();
				}
			} 			
			if( myDeleteNodesStatement == null )
			{
				String deleteCommand = "delete from " + myNodeTable + " where CID=?";
				myDeleteNodesStatement = prepareStatement(deleteCommand);
			}
			if( myDeletePropertiesStatement == null )
			{
				String deleteCommand = "delete from " + myPropertyTable + " where CID=?";
				myDeletePropertiesStatement = prepareStatement(deleteCommand);
			}
			if( myDeleteContentsStatement == null )
			{
				String deleteCommand = "delete from " + myContentTable + " where CID=?";
				myDeleteContentsStatement = prepareStatement(deleteCommand);
			}		
            // The LogRecord is created only to read the current thread ID, which makes the cursor
            // name unique per thread, for example "Delete-12".
            LogRecord record = new LogRecord(Level.INFO, "");            
			// now get a cursor on all the Guids of all nodes below this parent.       
			String listChildNodes = null;
			// The recursive query walks down from the parent: level 0 holds the direct children
			// and each further level their children. With reverseOrder the rows arrive deepest
			// first, so a node is never deleted in a batch later than its parent's; without it the
			// order is left to the database.
			if( reverseOrder )
			{
				listChildNodes = "DECLARE \"Delete-" + record.getThreadID() + "\" CURSOR FOR WITH RECURSIVE LIST (DEPTH,ID) AS" +
							" (SELECT 0,CID FROM " + myNodeTable +
							" WHERE PID=?" +
							"  UNION ALL" +
							"  SELECT LIST.DEPTH+1,CID FROM " + myNodeTable + ", LIST WHERE PID=LIST.ID)" +         
							" SELECT ID,DEPTH FROM LIST ORDER BY DEPTH DESC";
			}
			else
			{
				listChildNodes = "DECLARE \"Delete-" + record.getThreadID() + "\" CURSOR FOR WITH RECURSIVE LIST (ID) AS" +
									" (SELECT CID FROM " + myNodeTable + 
									" WHERE PID=?" + 
									"  UNION ALL" +
									"  SELECT CID FROM " + myNodeTable + ", LIST WHERE PID=LIST.ID)" +         
									" SELECT ID FROM LIST";
			}
			boolean recursiveSelectExecuted = false;
			// The query is retried, with no limit, for as long as it fails with error code 600;
			// any other error ends the method through the catch below.
			while( !recursiveSelectExecuted )
			{
				try 
				{
					guidListResult = getFirstResult( listChildNodes, new Object[] { parentGUID.getBytes() } );
					recursiveSelectExecuted = true;
				}
				catch( SQLException e )
				{
					// retry on error 600
					if( e.getErrorCode() == 600 )
						{
							continue;
						}
					else
						{
							throw e;
						}
				}
			}
			// A null result means there are no descendants, so nothing is deleted and no
			// subtransaction is started.
			boolean endOfGUIDList = (guidListResult == null);
			while ( !endOfGUIDList )
			{
				// delete DELETE_COUNT entries
				int count;
				// Collects up to DELETE_COUNT (10) IDs. On the last row, count is raised by one
				// because the break skips the loop's own increment. For example, 23 descendants
				// give batches of 10, 10 and 3, and exactly 10 give one batch of 10.
				for( count = 0; count < DatabaseHandle.DELETE_COUNT; count++) 
				{
					sGUIDList[count].setBytes( guidListResult.getBytes(1) );
					if ( !guidListResult.next() ) 
					{
						endOfGUIDList = true;
						count++;
						break;
					}
				}
				// Each batch is its own unit: node, property and content rows of the same IDs are
				// deleted and committed together. An error rolls back only the current batch, so
				// earlier batches stay deleted.
				autoStart();
				myDeleteNodesStatement.clearBatch();
				myDeletePropertiesStatement.clearBatch();
				myDeleteContentsStatement.clearBatch();
				for (int i=0;i<count;i++) {
								
					myDeleteNodesStatement.setBytes( 1, sGUIDList[i].getBytes() );
					myDeleteNodesStatement.addBatch();
					myDeletePropertiesStatement.setBytes( 1, sGUIDList[i].getBytes() );
					myDeletePropertiesStatement.addBatch();
					myDeleteContentsStatement.setBytes( 1, sGUIDList[i].getBytes() );
					myDeleteContentsStatement.addBatch();
				}
				myDeleteNodesStatement.executeBatch();
				myDeletePropertiesStatement.executeBatch();
				myDeleteContentsStatement.executeBatch();
				autoCommit();
			}
			if( guidListResult != null )
			{
				closeResult( guidListResult );
			}
		}
		catch ( SQLException e )
		{
			autoRollback();
			if( guidListResult != null )
			{
				closeResult( guidListResult );
			}
			// The new exception chains the original one, so its vendor error code stays reachable
			// through getNextException.
			SQLException ex = new SQLException( "Error while deleting the children of '" + parentName + "': " + e.toString() );
			ex.setNextException(e);
			throw ex;
		}
	}

	public void deleteTreeAsynchronously()
		throws SQLException
	{
		PreparedStatement deleteNodesStatement = null;
		PreparedStatement deletePropertiesStatement = null;
		PreparedStatement deleteContentsStatement = null;
		try
		{			
			// Same batched, deepest-first purge of the trash, but with a local ID buffer and local
			// statements, which the finally block closes whatever the outcome. The handle's cached
			// delete statements are not touched.
			DatabaseResourceGUID guidList[] = new DatabaseResourceGUID[ DatabaseHandle.DELETE_COUNT ];
			for (int i=0; i< DatabaseHandle.DELETE_COUNT; i++)
			{
				guidList[i] = new DatabaseResourceGUID();
			} 			
			String deleteCommand = "delete from " + myNodeTable + " where CID=?";
			deleteNodesStatement = prepareStatement(deleteCommand);
			deleteCommand = "delete from " + myPropertyTable + " where CID=?";
			deletePropertiesStatement = prepareStatement(deleteCommand);
			deleteCommand = "delete from " + myContentTable + " where CID=?";
			deleteContentsStatement = prepareStatement(deleteCommand);
			// now get a cursor on all nodes below the trash, deepest first
            LogRecord record = new LogRecord(Level.INFO, "");
           
			String listChildNodes = "DECLARE \"Delete-" + record.getThreadID() + "\" CURSOR FOR WITH RECURSIVE LIST (DEPTH,ID) AS" +
				  " (SELECT 0,CID FROM " + myNodeTable +
				      " WHERE PID=?" +
				  "  UNION ALL" +
				  "  SELECT LIST.DEPTH+1,CID FROM " + myNodeTable + ", LIST WHERE PID=LIST.ID)" +         
				  " SELECT ID,DEPTH FROM LIST ORDER BY DEPTH DESC";
	    ResultSet guidListResult = null;
	    boolean recursiveSelectExecuted = false;
	    while( !recursiveSelectExecuted )
	    {
		    try 
		    {
					guidListResult = getFirstResult( listChildNodes, new Object[] { DatabaseResourceGUID.TRASH_GUID.getBytes() } );        
					recursiveSelectExecuted = true;
		    }
		    catch( SQLException e )
		    {
					// retry on error 600
					if( e.getErrorCode() == 600 )
			    {   
			    	continue;
			    }
					else
			    {                    
				    throw e;
			    }
		    }
	    }
			boolean endOfGUIDList = (guidListResult == null);
			while ( !endOfGUIDList )
			{
				// delete DELETE_COUNT entries
				int count;
				for( count = 0; count < DatabaseHandle.DELETE_COUNT; count++) 
				{
					guidList[count].setBytes( guidListResult.getBytes(1) );
					if ( !guidListResult.next() ) 
					{
						// The cursor is closed as soon as its last row has been read, before the
						// final batch runs.
						closeResult( guidListResult );				
						endOfGUIDList = true;
						count++;
						break;
					}
				}
				autoStart();
				deleteNodesStatement.clearBatch();
				deletePropertiesStatement.clearBatch();
				deleteContentsStatement.clearBatch();
				for (int i=0; i<count; i++) 
				{
					deleteNodesStatement.setBytes( 1, guidList[i].getBytes() );
					deleteNodesStatement.addBatch();
					deletePropertiesStatement.setBytes( 1, guidList[i].getBytes() );
					deletePropertiesStatement.addBatch();
					deleteContentsStatement.setBytes( 1, guidList[i].getBytes() );
					deleteContentsStatement.addBatch();
				}
				deleteNodesStatement.executeBatch();
				deletePropertiesStatement.executeBatch();
				deleteContentsStatement.executeBatch();
				autoCommit();
			}
		}
		catch ( SQLException e )
		{
			autoRollback();
			// Unlike deleteAllChildNodesInternal, the original exception is kept only as text in
			// the message and is not chained.
			throw new SQLException( "Error while deleting zombies: " + e.toString() );
		}
		finally
		{
			closeDeleteStatement( deleteNodesStatement );
			closeDeleteStatement( deletePropertiesStatement );
			closeDeleteStatement( deleteContentsStatement );
		}
	}

	private static void closeDeleteStatement( Statement statement )
	{
		// Close errors are swallowed, so one failing close in the finally block does not skip the
		// remaining ones.
		if( statement != null )
		{
			try
			{
				statement.close();
			}
			catch( SQLException e )
			{
			}
		}
	}

  /*
   * Finds all nested locks of a resource in one single
   * database command.
   * @return Hashtable hashtable with the paths of
   * the nested locks and together with the lock values.
   */
  public Hashtable getAllNestedLocks( DatabaseResourceGUID guid, String basePath ) throws SQLException
  {
    // Maps the path of each locked descendant to a pair of strings: the lock token in angle
    // brackets and the raw resource type. When the result is null, the loop body never runs and an
    // empty map is returned.
    ResultSet result = selectNestedLocks( guid );
    Hashtable map = new Hashtable();
    for( boolean next = ( result != null ); next; next = result.next())
    {
      DatabaseResourceGUID childGUID = new DatabaseResourceGUID();
      childGUID.setBytes( result.getBytes(1) );
      // Each path costs one lookup per level between the descendant and the base node.
      String path = getPath( guid, basePath, childGUID );
      String lockToken = "<" + getStringFromCharAsciiColumn( result, 2 ) + ">";
      String resourceType = getStringFromCharAsciiColumn( result, 3 );
      map.put( path, new String[]{ lockToken, resourceType });
    }
    if( result != null )
    {
      closeResult( result );
    }
    return map;
  }

  public void removeAllNestedLocks( DatabaseResourceGUID guid ) throws SQLException
  {
    // Removes lock token, depth and owner from every locked descendant, one delete batch per
    // descendant; the base node itself is not in the result and keeps its lock.
    ResultSet result = selectNestedLocks( guid );
    for( boolean next = ( result != null ); next; next = result.next() )
    {
      DatabaseResourceGUID childGUID = new DatabaseResourceGUID();
      childGUID.setBytes( result.getBytes( 1 ) );
      unlockResource( childGUID );
    }
    if( result != null )
    {
      closeResult( result );
    }
  }

  private String getPath( DatabaseResourceGUID baseGUID, String basePath, DatabaseResourceGUID childGUID ) throws SQLException
  {
	ResultSet result;
	String path = "";
    // Climbs from the child to the base through PID links, putting each NAME in front of the path.
    // For example, node c under b under the base gives "c" and then "b/c", so base path "/a/"
    // yields "/a/b/c". It returns null when a link is missing, and childGUID is changed in place.
    while( !childGUID.equals( baseGUID ))
    {
      result = getFirstResult( myNodeTable, "PID, NAME", "CID=?", new Object[] { childGUID.getBytes() });
      if( result != null )
      {
      	if ( path.length() == 0 )
      	{
      		path = result.getString( 2 );
      	}
      	else
      	{
	        	path = result.getString(2) + "/" + path;
      	}
       	childGUID.setBytes( result.getBytes( 1 ));
	    	closeResult( result );
      }
      else
      {
      	return null;
	  }

    }
    // The assembled path goes through UTF8String and UTF8Data, the same decoding
    // getStringFromCharAsciiColumn applies to names read elsewhere.
    return basePath + new UTF8Data( new UTF8String( path )).getString();
  }

  /* Reads all content from inputStream and breaks down content to the maximal possible short value (size: SIZE_OF_SHORT_CONTENT)
     and the remaining long value.
     @param    input is the input stream with the content
     @param    length is the number of bytes in InputStream
     @precondition - 
     @postcondition - 
     @return  object of type ConcatenatedStream, which contains the short value and a reference to the long value.
  */

  public ConcatenatedStream transformContent( InputStream input, long length )
    throws SQLException
  {
    try
    {
      int byteCountForShortContent;
      // A known length of at most 8000 limits the read to that length; an unknown (negative) or
      // larger length reads a full 8000 bytes into the short buffer.
      if(( length <= DatabaseHandle.SIZE_OF_SHORT_CONTENT ) && ( length >= 0))
      {
        byteCountForShortContent = (int) length;
      }
      else
      {
        byteCountForShortContent = DatabaseHandle.SIZE_OF_SHORT_CONTENT;
      }
      int bytesRead = 0;
      byte[] buffer = new byte[DatabaseHandle.SIZE_OF_SHORT_CONTENT];
      while( bytesRead < byteCountForShortContent )
      {
        int bytesToBeRead = byteCountForShortContent - bytesRead;
        int packageSize = input.read( buffer, bytesRead, bytesToBeRead );
        // End of input before the target stops the read early; a stream shorter than its declared
        // length is caught later by the byte-count check in insertContent or updateContent.
        if( packageSize == -1 )
        {
          break;
        }
        bytesRead = bytesRead + packageSize;
      }
      // Once the buffer is full there are three cases: an unknown length keeps the input as the
      // tail, a length of exactly 8000 has no tail, and a larger length keeps the input as the
      // tail with the total length as limit. For example, length 5000 reads 5000 bytes and takes
      // the else branch without a tail.
      if ( bytesRead == DatabaseHandle.SIZE_OF_SHORT_CONTENT )
      {
        if ( length < 0 )
        {
          return new ConcatenatedStream( buffer, bytesRead, input, 0, -1 );
        }
        if( bytesRead == length )
        {
          return new ConcatenatedStream( buffer, bytesRead, null, 0, bytesRead );
        }
        return new ConcatenatedStream( buffer, bytesRead, input, 0, (int) length );
      }
      else
      {
        return new ConcatenatedStream( buffer, bytesRead, null, 0, bytesRead );
      }
    }
    catch ( IOException e )
    {
      throw new SQLException( "IOException occured: \n" + e.toString() );
    }
  }
  
  /* Begins a subtransaction, if myAutoCommitMode equals to false. */
  public void autoStart()
    throws SQLException
  {
    // In commit mode nothing starts here, because autoCommit commits the whole connection;
    // otherwise a subtransaction opens, which autoCommit ends and autoRollback undoes.
    if( !myAutoCommitMode )
    {      
      startSubtrans();
    }    
  }

  /* Begins a subtransaction. */
  public void startSubtrans()
    throws SQLException
  {
    myStatement.execute( "SUBTRANS BEGIN" );    
  }

  /* Commits, if myAutoCommitMode equals to true; otherwise ends the subtransaction. */
  public void autoCommit()
    throws SQLException
  {
    if( myAutoCommitMode )
    {
      commit();
    }
    else
    {
      endSubtrans();
    }
		// A pending trash purge runs only after the current unit has been committed or ended, so
		// it works in its own batches. The flag is cleared first, so the purge's own autoCommit
		// calls do not start it again.
		if( myCollectionsToBeDeleted )
		{
			myCollectionsToBeDeleted = false;
			deleteTrash();
		}
  }

  /* Ends a subtransaction. */
  public void endSubtrans()
    throws SQLException
  {
    myStatement.execute( "SUBTRANS END" );
  }

  /* Rolls back, if myAutoCommitMode equals to true; otherwise rolls back the subtransaction. */
  public void autoRollback()
  {
	// The purge request is dropped together with the failed unit. Errors from the rollback itself
	// are swallowed, so the caller can rethrow the original exception.
	myCollectionsToBeDeleted = false;
    try
    {
      if ( myAutoCommitMode )
      {
        rollback();
      }
      else
      {
        rollbackSubtrans();
      }
    }
    catch( SQLException e )
    {
      // Nothing to be done
    }
  }

  /* Destructs a subtransaction. */
  public void rollbackSubtrans()
  {
    try
    {
      // Failures of the rollback command are ignored, which keeps autoRollback free of checked
      // exceptions.
      myStatement.execute( "SUBTRANS ROLLBACK" );
    }
    catch( SQLException e )
    {
      // Nothing to be done
    }
  }
  
  /** Gets an enumeration of the direct children of a resource. */
  public Enumeration getChildren( DatabaseResource parent )
    throws SQLException
  {
    // Children are read lazily from a cursor owned by the enumeration.
    return new DatabaseHandle.ChildEnumeration( this, parent );
  }

  public Enumeration getAllResources( DatabaseResource parent, int depth )
    throws IOException
  {
    // The depth walk itself is done by the enumeration's base class; this handle supplies each
    // child list through getChildEnumeration.
    return new DatabaseHandle.ResourceEnumeration( this, parent, depth );
  }

  public boolean isXDBEnabled()
  {
    return myXDBLibrary != null;
  }
    
  public Long insertXMLContent( InputStream input, long length )
    throws SQLException
  {
    CallableStatement proc = null;
    try
    {
      // The external put procedure reads the document from the stream and returns the new document
      // ID in parameter 2 and an error flag in parameter 3. On error, throwError collects the log
      // text and throws. The length is cast to int.
      proc = prepareCall( "call XDB_PUT(?,?,?)" );
      proc.setBinaryStream( 1, input, (int)length );
      proc.execute();
      long docID = proc.getLong( 2 );
      boolean error = proc.getBoolean( 3 );
      if ( error )
      {
        throwError( "XDB_PUT" );
      }
      proc.close();
      return new Long( docID ); 
    }
    finally
    {
      if ( proc != null )
      {
        proc.close();
      }
    }
  }

  public void deleteXMLContent( Long xdbDocID )
    throws SQLException
  {
    CallableStatement proc = null;
    try
    {
      // Deletes the stored document by ID; a set error flag in parameter 2 raises an exception
      // carrying the collected log text.
      proc = prepareCall( "call XDB_DELETE(?,?)" );
      proc.setLong( 1, xdbDocID.longValue() );
      proc.execute();
      boolean error = proc.getBoolean( 2 );
      if ( error )
      {
        throwError( "XDB_DELETE" );
      }
      proc.close();
    }
    finally
    {
      if ( proc != null )
      {
        proc.close();
      }
    }
  }

  public void updateXDBDocID( DatabaseResourceGUID guid, Long xdbDocID )
    throws SQLException
  {
    String updateCommand = "update " + myNodeTable + " (XDB_DOC_ID) values (?)" +
                           " where CID=?";
    PreparedStatement statement = prepareStatement( updateCommand );
    // xdbDocID is unboxed here, so it must not be null.
    statement.setLong( 1, xdbDocID );
    statement.setBytes( 2, guid.getBytes() );
    statement.execute();
    statement.close();
  }

  public Long getXDBDocID( String path )
    throws SQLException
  {
    CallableStatement proc = null;
    try
    {
      // Asks ResolveUri for the document IDs below the path. The path bytes use the platform
      // default charset, only the first row is read, and null is returned when the cursor is
      // empty.
      proc = prepareCall( "call ResolveUri(?)" );
      proc.setBytes( 1, path.getBytes() );
      proc.execute();
      ResultSet result = proc.getResultSet();
      Long docID = null;
      if (result.next())
      {
        docID = new Long(result.getLong( 1 ));
      }
      result.close();
      proc.close();
      return docID;
    }
    finally
    {
      if ( proc != null )
      {
        proc.close();
      }
    }

  }

  public UTF8Data xQuery( Long xdbDocID, InputStream query )
    throws SQLException
  {
    CallableStatement proc = null;
    try
    {
      // Parameter 3 carries the query result bytes, which are returned as UTF8Data after the error
      // flag in parameter 4 is checked.
      proc = prepareCall( "call XDB_XQUERY(?,?,?,?)" );    
      proc.setBinaryStream( 1, query, -1 );
      proc.setLong( 2, xdbDocID.longValue() );
      proc.registerOutParameter( 3, java.sql.Types.OTHER );
      proc.execute();
      boolean error = proc.getBoolean( 4 );
      if ( error )
      {
        throwError( "XDB_XQUERY" );
      }
      return new UTF8Data( proc.getBytes( 3 ) );
    }
    finally
    {
      if ( proc != null )
      {
        proc.close();
      }
    }
  }

  public void xUpdate( Long xdbDocID, InputStream update )
    throws SQLException
  {
    CallableStatement proc = null;
    try
    {
      // Applies the update to the stored document; a set error flag in parameter 3 raises an
      // exception carrying the collected log text.
      proc = prepareCall( "call XDB_XUPDATE(?,?,?)" );    
      proc.setBinaryStream( 1, update, -1 );
      proc.setLong( 2, xdbDocID.longValue() );
      proc.execute();
      boolean error = proc.getBoolean( 3 );
      if ( error )
      {
        throwError( "XDB_XUPDATE" );
      }
    }
    finally
    {
      if ( proc != null )
      {
        proc.close();
      }
    }
  }

  /**
   * Reads a CHAR ASCII column holding UTF-8 bytes and decodes it.
   */
  protected String getStringFromCharAsciiColumn( ResultSet result, int index )
    throws SQLException
  {
    UTF8Data utf8Data  = new UTF8Data(
        getBytesFromCharAsciiColumn(result, index));
    return utf8Data.getString();
  }
    
  protected byte[] getBytesFromCharAsciiColumn( ResultSet result, int index )
    throws SQLException
  {
    // The string is wrapped as UTF8String so that UTF8Data yields its byte form; getPropertyValue
    // needs these bytes to put the short part in front of the long stream.
    UTF8Data utf8Data = new UTF8Data(new UTF8String(result.getString( index ) ));
    return utf8Data.getBytes();	  
  }

  // private methods

  /* Returns a new instance of DatabaseResource for the root resource. */
  private DatabaseResource createRootResource()
  {
    // The root has an empty name and the fixed ROOT_GUID; its row is found under PID equal to its
    // own ID with NAME equal to the empty string.
    return new DatabaseResource( myDatabaseRepository, "", DatabaseResourceGUID.ROOT_GUID, null );
  }

  /* Returns a new instance of DatabaseResource for the Deleted Items resource. */
  private DatabaseResource createDeletedItemsResource()
  {
    // Deleted Items uses a fixed name and the fixed DELETED_ITEMS_GUID and is likewise stored as
    // its own parent.
    return new DatabaseResource( myDatabaseRepository, "Deleted Items", DatabaseResourceGUID.DELETED_ITEMS_GUID, null );
  }

  /* Inserts a split a value into the short and long value columns via statement. */
  private void insertPropertyShortAndLongValue( PreparedStatement statement, UTF8Data value, int shortPosition, int longPosition )
    throws SQLException
  {
    // Values over 499 UTF-8 bytes are split: the first 499 bytes go to the short column as a
    // string, and the remaining bytes go to the long column as a stream of exactly that size. For
    // example, a 1000-byte value stores 499 + 501 bytes, while a 499-byte value is stored entirely
    // short with a NULL long part.
    if( value.byteLength() > DatabaseHandle.SIZE_OF_SHORT_PROPERTY_VALUE )
    {
      // break down property value
      String shortValue = value.getUTF8String( 0, SIZE_OF_SHORT_PROPERTY_VALUE ).getString();
      statement.setString( shortPosition, shortValue );
      int longSize = value.byteLength() - DatabaseHandle.SIZE_OF_SHORT_PROPERTY_VALUE;
      InputStream longValue = value.getInputStream( SIZE_OF_SHORT_PROPERTY_VALUE, longSize );
      statement.setBinaryStream( longPosition, longValue, (int)longSize );
    }
    else
    {
      statement.setString( shortPosition, value.getUTF8String().getString() );
      statement.setNull( longPosition, java.sql.Types.BLOB );
    }
  }

  private ResultSet selectNestedLocks( DatabaseResourceGUID guid ) throws SQLException
  {
    LogRecord record = new LogRecord(Level.INFO, "");
    // Finds every descendant (not the node itself, because of PID<>CID) that has both a lock-token
    // row and a resource-type row, and returns its ID, token and type. The IDs are embedded as
    // x'...' literals built from their toString form, so the statement takes no parameters.
    String listLocksCommand = "DECLARE \"Locks-T" + record.getThreadID() + "\" CURSOR FOR" +
    " WITH RECURSIVE LIST (RESID, PARENTID) AS" +
    " (SELECT CID, PID FROM " + myNodeTable + " WHERE PID=x'" + guid.toString() + "' AND PID<>CID" +
	        "  UNION ALL" +
	        "  SELECT CID, PID FROM " + myNodeTable + ", LIST " +
	        "  WHERE PID=LIST.RESID" +
        " )" +
        " SELECT LIST.RESID, P1.SHORT_VALUE, P2.SHORT_VALUE" +
        " FROM LIST," + myPropertyTable + " P1," + myPropertyTable + " P2" + 
        " WHERE LIST.RESID=P1.CID and LIST.RESID=P2.CID " +
        " and P1.NAME_ID=x'" + ((DatabaseResourceGUID)DatabaseHandle.LIVE_PROPERTIES.get(com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN)).toString() + "'" +
        " and P2.NAME_ID=x'" + ((DatabaseResourceGUID)DatabaseHandle.LIVE_PROPERTIES.get(com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE)).toString() + "'";
    ResultSet result = null;
    boolean recursiveSelectExecuted = false;
    // Retried without a limit on error code 600, like the delete cursors.
    while(! recursiveSelectExecuted )
    {
      try
      {
        result = getFirstResult( listLocksCommand, null );
        recursiveSelectExecuted = true;
      }
      catch( SQLException e )
      {
        // retry on error 600
        if( e.getErrorCode() == 600 )
        {
          continue;
        }
        else
        {
          throw e;
        }
      }
    }
    return result;
  }

  private byte[] createProperty( UTF8Data qualifier, UTF8Data localName )
    throws SQLException
  {
    byte [] nsGUID;
    // Reuses an existing namespace row with the same string or inserts one with a new ID. It then
    // always inserts a new name row under that namespace and returns the name ID for the caller's
    // property insert. setProperty calls it only after finding no name row for the pair.
    ResultSet result = getFirstResult( myPropertyNamespaceTable, "ID", "SHORT_VALUE=?", new Object[]{ qualifier.getUTF8String().getString() } );
    if( result == null )
    {
      // create a new namespace entry
      DatabaseResourceGUID guid = sGUIDGenerator.nextDatabaseResourceGUID();
      String insertCommand = "insert into " + myPropertyNamespaceTable + " (ID, SHORT_VALUE)" +
        " values (?,?)";
      PreparedStatement statement = prepareStatement( insertCommand );
      statement.setBytes( 1, guid.getBytes() );
      statement.setString( 2, qualifier.getUTF8String().getString() );
      statement.execute();
      statement.close();
      nsGUID = guid.getBytes();
    }
    else
    {
      nsGUID = result.getBytes( 1 );
      closeResult( result );
    }

    // create the new property name entry
    DatabaseResourceGUID propGUID = sGUIDGenerator.nextDatabaseResourceGUID();
    String insertCommand = "insert into " + myPropertyNameTable + " (ID, NAME_SPACE_ID, SHORT_VALUE)" +                         
      " values (?,?,?)";
    PreparedStatement statement = prepareStatement( insertCommand );
    statement.setBytes( 1, propGUID.getBytes() );
    statement.setBytes( 2, nsGUID );
    statement.setString( 3, localName.getUTF8String().getString() );
    statement.execute();
    statement.close();
    return propGUID.getBytes();
  }

  private void createTables()
    throws SQLException
  {
    // create the schema, if it does not exist yet
    ResultSet result = getFirstResult( "select owner from schemas where schemaname=?",
                                       new Object[]{ mySchemaName } );
    // The schema is created only when it is missing, but executeCreate still sums its command into
    // the checksum, so the total is the same whether or not the schema already existed.
    boolean exists = result != null;
    if( result != null )
    {
      closeResult( result );
    }
    executeCreate( "create schema \"" + mySchemaName + "\"", !exists );
    
    // define basic types
    String sysIDType = "char(24) BYTE";
    String sysLongValueType = "long BYTE";
    String sysResourceNameType = "char(" + DatabaseHandle.SIZE_OF_RESOURCE_NAME + ") ASCII";
    String sysShortPropertyValueType = "char(" + DatabaseHandle.SIZE_OF_SHORT_PROPERTY_VALUE + ") ASCII";
    String sysShortNamespaceValueType = "char(" + DatabaseHandle.SIZE_OF_SHORT_NAMESPACE_VALUE + ") ASCII";
    String sysShortPropnameValueType = "char(" + DatabaseHandle.SIZE_OF_SHORT_PROPNAME + ") ASCII";

    // *** table WEBDAV_NODE ***
    String createCommand = "create table " + myNodeTable + " (" +
      "PID " + sysIDType + "," +
      "CID " + sysIDType + " not null," +
      "NAME " + sysResourceNameType + "," +
      ( isXDBEnabled() ? "XDB_DOC_ID fixed(20) default null,":"" ) +
      "STATE fixed(2) default 0," + 
      "primary key (PID, NAME)," +
      "constraint " + indexName( DatabaseHandle.NODE_TABLE, 1 ) +
      " unique(CID)" +
      ")";
    // Primary key (PID, NAME) keeps sibling names unique, and CID is unique too, so each node has
    // exactly one parent row. The XDB_DOC_ID column appears only in XDB mode, which is one reason
    // that mode skips the checksum test.
    executeCreate( createCommand, true );

    // *** table WEBDAV_CONTENT ***
    createCommand = "create table " + myContentTable + " (" +
      "CID " + sysIDType + "," +
      "SHORT_CONTENT char(" + DatabaseHandle.SIZE_OF_SHORT_CONTENT + ") byte," +
      "LONG_CONTENT " + sysLongValueType + "," +
      "primary key (CID)" +
      ")";
    // Content rows are keyed by node ID, so a node has at most one content row.
    executeCreate( createCommand, true );
    
    // *** table WEBDAV_PROPERTY ***
    createCommand = "create table " + myPropertyTable + " (" +
      "CID " + sysIDType + "," +
      "NAME_ID " + sysIDType + "," +
      "SHORT_VALUE " + sysShortPropertyValueType + " not null," +
      "LONG_VALUE " + sysLongValueType + " default null," +
      "primary key (NAME_ID, CID)" +
      ")";
    // Key (NAME_ID, CID) allows one value per property per node; the extra CID index serves the
    // queries that read all properties of one node.
    executeCreate( createCommand, true );
    
    createCommand = "create index " + indexName( DatabaseHandle.PROPERTY_TABLE, 1 ) + " on " + myPropertyTable + " (CID)"; 
    executeCreate( createCommand, true );    

    // *** table WEBDAV_PROPERTY_NAME ***
    createCommand = "create table " + myPropertyNameTable + " (" +
      "ID " + sysIDType + "," +
      "NAME_SPACE_ID " + sysIDType + " not null," +
      "SHORT_VALUE " + sysShortPropnameValueType + " not null," +
      "LONG_VALUE " + sysLongValueType + " default null," +
      "primary key (ID)" +
      ")";
    executeCreate( createCommand, true );
    
    createCommand = "create index " + indexName( DatabaseHandle.PROPERTY_NAME_TABLE, 1 ) +
        " on " + myPropertyNameTable + " (NAME_SPACE_ID, SHORT_VALUE)"; 
    // The (NAME_SPACE_ID, SHORT_VALUE) index backs the name lookups that setProperty and
    // getProperty run.
    executeCreate( createCommand, true );

    // *** table WEBDAV_PROPERTY_NAMESPACE ***
    createCommand = "create table " + myPropertyNamespaceTable + " (" +
      "ID " + sysIDType + "," +
      "SHORT_VALUE " + sysShortNamespaceValueType + " not null," +
      "LONG_VALUE " + sysLongValueType + " default null," +
      "primary key (ID)" +
      ")";
    executeCreate( createCommand, true );
    
    createCommand = "create index " + indexName( DatabaseHandle.PROPERTY_NAMESPACE_TABLE, 1 ) +
        " on " + myPropertyNamespaceTable + " (SHORT_VALUE)"; 
    // The namespace string index backs createProperty's lookup of an existing namespace row.
    executeCreate( createCommand, true );

    // *** table WEBDAV_VERSION ***
    createCommand = "create table " + myWebDAVVersionTable + " (" + 
    	"MAJOR_VERSION fixed(3)," +
    	"MINOR_VERSION fixed(3)" +
    	")";
    executeCreate( createCommand, true );
  }

  private String indexName( String tableName, int i )
  {
    // For example, WEBDAV_NODE and 1 give WEBDAV_NODE_X1.
    return tableName + "_X" + i;
  }

  private void createDBProcs() throws SQLException
  {
    // Only in XDB mode: it registers the external package and procedures, then the two internal
    // procedures, skipping each one already installed while still summing its command into the
    // checksum.
    if ( isXDBEnabled() )
    {
      Set existingDBProcNames = getInstalledDBProcNames();
      createExternalDBProcs( existingDBProcNames );
      createInternalDBProcs( existingDBProcNames );
    }
  }

  private void createExternalDBProcs( Set existingDBProcNames ) throws SQLException
  {
    // The package is created only when the packages catalog has no row with its name.
    ResultSet rs = myStatement.executeQuery( "Select 1 from packages where package = " + "'" + XDB_PACKAGE_NAME + "'");
    boolean exists = rs.next();
    rs.close();
    boolean doexecute = !exists && isXDBEnabled();
    executeCreate( "create package " + XDB_PACKAGE_NAME + " file '" + myXDBLibrary + "'", doexecute );
    createExternalDBProc( existingDBProcNames, "XDB_ADMIN_SET_LOG_WITH_TIMESTAMP" );
    createExternalDBProc( existingDBProcNames, "XDB_ADMIN_SET_LOG_FILE" );
    createExternalDBProc( existingDBProcNames, "XDB_ADMIN_SET_LOG_LEVEL_FOR_COMP" );
    createExternalDBProc( existingDBProcNames, "XDB_ADMIN_SET_LOG_LEVEL_FOR_ALL" );
    createExternalDBProc( existingDBProcNames, "XDB_ADMIN_SET_AUTO_FLUSH_LOG" );
    createExternalDBProc( existingDBProcNames, "XDB_ADMIN_FLUSH_LOG_FILE" );
    createExternalDBProc( existingDBProcNames, "XDB_ADMIN_DROP_ALL_INSTANCES" );
    createExternalDBProc( existingDBProcNames, "XDB_LOG_GET_LAST" );
    createExternalDBProc( existingDBProcNames, "XDB_LOG_GET_PREVIOUS" );
    createExternalDBProc( existingDBProcNames, "XDB_LOG_GET_FIRST" );
    createExternalDBProc( existingDBProcNames, "XDB_LOG_GET_NEXT" );
    createExternalDBProc( existingDBProcNames, "XDB_PUT" );
    createExternalDBProc( existingDBProcNames, "XDB_GET" );
    createExternalDBProc( existingDBProcNames, "XDB_DELETE" );
    createExternalDBProc( existingDBProcNames, "XDB_XQUERY" );
    createExternalDBProc( existingDBProcNames, "XDB_XUPDATE" );
  }

  private void createExternalDBProc( Set existingDBProcNames, String dbProcName ) throws SQLException
  {
    boolean exist = existingDBProcNames.contains( dbProcName );
    boolean doExecute = !exist && isXDBEnabled();
    // The procedure is created in the package only when the installed set lacks its name and XDB
    // mode is on.
    executeCreate( "create dbprocedure " + dbProcName + " in " + XDB_PACKAGE_NAME + " execute inproc", doExecute );
  }

  private void createInternalDBProcs( Set existingDBProcNames ) throws SQLException
  {
    // Stored procedure that splits a path at its first "/" into the part before it and the rest.
    // An empty input gives two empty strings, and a path without "/" gives the whole path as
    // parent.
    String splitURIProc =
        "CREATE DBPROC SplitUri (IN uri CHAR(1000), OUT parent CHAR(1000), OUT name CHAR(1000))" +
        " AS" +
        " VAR" +
        " currChar CHAR(1);" +
        "    i        INTEGER;" +
        "TRY" +
        "  IF LENGTH(uri) < 1 THEN" +
        "  BEGIN" +
        "    parent = '';" +
        "    name = '';" +
        "    RETURN;" +
        "  END;" +
        "  SET i = 1;" +
        "  SET currChar = SUBSTR(uri, i, 1);" +
        "  WHILE currChar != '/' AND LENGTH(uri) >= i DO" +
        " BEGIN" +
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
    createInternalDBProc(existingDBProcNames, "SPLITURI", splitURIProc );
    // Follows the path from the top level, one name per level, to a node ID, then opens a cursor
    // over the document IDs of every non-collection node at or below it that has one. The
    // resource-type name ID is embedded as a literal.
    String resolveURIProc =
        "CREATE DBPROC ResolveUri (IN uri CHAR(1000)) RETURNS CURSOR" +
        " AS" +
        " VAR" +
        " parent CHAR(1000);" +
        " path CHAR(1000);" +
        " pid CHAR(24) BYTE;" +
        "    docid CHAR(24) BYTE;" +
        " lastDir CHAR(1000);" +
        " TRY" +
        "  $CURSOR = 'WDV_Resolve_Uri';" +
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
          "        T1.NAME_ID = x'" + ((DatabaseResourceGUID)DatabaseHandle.LIVE_PROPERTIES.get(com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE)).toString() + "' AND" +
          "        T1.Short_Value != 'collection' AND" +
          "        XDBDocId IS NOT NULL;" +
          " " +
        "CATCH" +
        "  STOP ($rc, 'unexpected error');";
    createInternalDBProc( existingDBProcNames, "RESOLVEURI", resolveURIProc );
  }

  private void createInternalDBProc( Set existingDBProcNames, String dbProcName, String code ) throws SQLException
  {
    boolean exist = existingDBProcNames.contains( dbProcName );
    // Internal procedures are looked up by their upper-case names in the set of installed names.
    executeCreate( code, !exist );
  }

  private void executeCreate( String command, boolean doExecute  ) throws SQLException
  {
    if ( doExecute ) 
    {
      // Only do it, if it is not already there...
      execute( command );
    }
    // The command is hashed even when it was skipped, after the schema name is replaced by
    // "Schema" and the library path by 'DLL'. The checksum therefore depends only on the DDL text
    // and not on the schema or library chosen. Math.abs of each hash is added.
    command = command.replaceAll( "\"" + mySchemaName + "\"", "\"Schema\"" );
    command = command.replaceAll( "\'" + myXDBLibrary + "\'", "\'DLL\'" );     
    myRepositoryChecksum = myRepositoryChecksum + Math.abs( command.hashCode() );
  }

  private Set getInstalledDBProcNames() throws SQLException
  {
    Set names = new HashSet();
    // Reads the procedure names in the current user's schema; an empty result gives an empty set.
    ResultSet result = getFirstResult("select dbprocname from dbprocedures where schemaname=user", null );
    if ( result == null )
    {
      return names;
    }
    while( true )
      {
        names.add( result.getString(1) );
        if( !result.next() )
        {
          closeResult( result );
          result = null;
          break;
        }
      }
    return names;
  }

  private void throwError( String method ) throws SQLException{
    CallableStatement proc = null;
    try
    {
      int errorCode = 0;
      String errorText = "";
      // Reads the latest external log entry, then keeps calling the previous-entry procedure,
      // appending each reason, until it reports code 0. It always ends by throwing an SQLException
      // with the collected text.
      proc = prepareCall( "call \"XDB_LOG_GET_LAST\"(?,?,?,?)" );
      proc.registerOutParameter( 4, java.sql.Types.OTHER );
      proc.execute();
      errorCode = proc.getInt( 3 );
      errorText = new String( proc.getBytes( 4 ) );
      proc.close();

      proc = prepareCall( "call \"XDB_LOG_GET_PREVIOUS\"(?,?,?,?)" );
      proc.registerOutParameter( 4, java.sql.Types.OTHER );
      do
      {
        proc.execute();
        errorCode = proc.getInt( 3 );
        if ( errorCode != 0 ) 
        {
          errorText = errorText + ", Reason: " + new String( proc.getBytes( 4 ));
        }
      }          
      while( errorCode != 0 );
      throw new SQLException( "Error in " + method + ": " + errorText );
    }
    finally
    {
      if ( proc != null )
      {
        proc.close();
      }
    }

  }
  
  /*package*/ void unlockResource( DatabaseResourceGUID guid )
      throws SQLException
  {
    // Deletes the three lock properties of one node in a single batch; properties that do not
    // exist are simply not deleted.
    scheduleLivePropertyDelete( guid, com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN );
    scheduleLivePropertyDelete( guid, com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH );
    scheduleLivePropertyDelete( guid, com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER );
    executeLivePropertyDeletes();
  }

  /* Logs a warning for every result set that is still open in the database. */
  public void checkForOpenResultSets()
  {
    try
    {
      Statement stm = createStatement();
      // The check names its own cursor so the catalog query can exclude it; every other open
      // result table of the session is logged as a warning, and any SQLException leaves the check
      // silent.
      stm.setCursorName( "CheckForOpenResults" );
      ResultSet rs = stm.executeQuery( "select tablename from domain.tables where tabletype = 'RESULT' and tablename <> 'CheckForOpenResults'" );
      while ( rs.next() )
      {
        getLogger().warning( "ResultSet not closed: " + rs.getString( 1 ) );
      }
      rs.close();
      stm.close();
    }
    catch( SQLException e )
    {
    }
  }

  private static void setWebDAVConstants(){
    // Builds each fixed ID by writing a counter value into the last byte of one template array,
    // taken from a fresh DatabaseResourceGUID, and passing that array to setBytes.
    DatabaseHandle.DAV_NAMESPACE_GUID = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES = new Hashtable( 10 );
    DatabaseResourceGUID guid = new DatabaseResourceGUID();
    byte[] guidBytes = guid.getBytes();
    byte nextByte = 1;
    guidBytes[guidBytes.length-1] = nextByte;
    DatabaseHandle.DAV_NAMESPACE_GUID.setBytes( guidBytes );

    guid = new DatabaseResourceGUID();
    // Each ID is stored in the map before its bytes are set; since the map holds the same object,
    // it sees the bytes set just after.
    DatabaseHandle.LIVE_PROPERTIES.put( WebDAVPropertyNames.DAV_DISPLAY_NAME, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );

    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );
    
    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( WebDAVPropertyNames.DAV_GET_CONTENT_TYPE, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );

    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );

    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( WebDAVPropertyNames.DAV_GET_LAST_MODIFIED, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );

    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );
    
    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );
    
    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKTYPE, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );

    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKSCOPE, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );

    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKTIMEOUT, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );

    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );

    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( WebDAVPropertyNames.DAV_SUPPORTED_LOCK, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );
    
    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_DOC_CLASS_ID, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );

    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_PARSE_STATE, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );
    
    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_ORIGINAL_LOCATION, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );    
    
    guid = new DatabaseResourceGUID();
    DatabaseHandle.LIVE_PROPERTIES.put( WebDAVPropertyNames.DAV_CREATION_DATE, guid );
    guidBytes[guidBytes.length-1] = nextByte++;
    guid.setBytes( guidBytes );
    
	guid = new DatabaseResourceGUID();
	DatabaseHandle.LIVE_PROPERTIES.put( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_ETAG, guid );
	guidBytes[guidBytes.length-1] = nextByte++;
	guid.setBytes( guidBytes );
 }
	
	/**
	 * Streams a resource's content from an open content row and applies a byte range. Above 8000
	 * bytes, the full short column is followed by the long BLOB stream and the cursor stays open
	 * until close. Otherwise only the short column is used and the cursor is closed at once.
	 */
	public static class  ResourceStream extends InputStream
	{
		private ResultSet myResult;
		private ConcatenatedStream myStream;
		private final DatabaseHandle handle;

  
		public ResourceStream( DatabaseHandle handle, ResultSet result, long length, Range range )
			throws IOException, SQLException

		{
			this.handle = handle;
			myResult = result;
			// The length decides the layout. For example, 5000 bytes uses 5000 short bytes and no
			// long stream, while 20000 uses all 8000 short bytes and then the long stream. The
			// range's from and to indexes are cast to int.
			if( length > SIZE_OF_SHORT_CONTENT )
			{
				myStream = new ConcatenatedStream( result.getBytes( 1 ),
				                                   DatabaseHandle.SIZE_OF_SHORT_CONTENT,
				                                   result.getBinaryStream( 2 ),
				                                   (int)range.getFromIndex(),
				                                   (int)range.getToIndex());
			}
			else
			{
				myStream = new ConcatenatedStream( result.getBytes( 1 ),
				                                   (int)length,
				                                   null,
				                                   (int)range.getFromIndex(),
				                                   (int)range.getToIndex() );
				closeResult( result );
			}
		}


		public int available() throws IOException
		{
			return myStream.available();
		}

		public void close() throws IOException
		{
			myStream.close();
			closeResult( myResult );
		}

		public boolean equals(Object obj)
		{
			return myStream.equals( obj );
		}

		public int read() throws IOException
		{
			return myStream.read();
		}

		public int read( byte[] b, int off, int len ) throws IOException
		{
			return myStream.read( b, off, len );
		}

		public int read( byte[] b ) throws IOException
		{
			return myStream.read(b);
		}

		public void reset() throws IOException
		{
			myStream.reset();
		}

		public long skip( long n ) throws IOException
		{
			return myStream.skip(n);
		}

		public String toString()
		{
			return myStream.toString();
		}
	} // class ResourceStream

	/**
	 * Yields supportedlock, then lockdiscovery (only when the resource is locked), then the ETag,
	 * all computed from the resource, followed by one Property per stored row. Internal rows are
	 * hidden, except resourcetype, which is renamed and wrapped as an XML element.
	 */
	public class PropertyEnumeration extends DynamicEnumeration
	{
		private boolean supportedLockReturned = false;
		private boolean lockDiscoveryReturned = false;
		private boolean eTagReturned = false;
		private DatabaseResource myResource;
		private ResultSet myResult;

		public PropertyEnumeration( DatabaseResource resource, ResultSet result )
		{
			myResource = resource;
			myResult = result;
		}

		protected Object getNextObject()
		{
			Property property = null;
			String namespace = null;
			String propname = null;
			String value = null;

			if( !supportedLockReturned )
			{
				namespace = WebDAVPropertyNames.DAV_SUPPORTED_LOCK.getQualifier();
				propname = WebDAVPropertyNames.DAV_SUPPORTED_LOCK.getLocalName();
				value = myResource.getSupportedLock();
				supportedLockReturned = true;
			}
			else if( !lockDiscoveryReturned )
			{
				// An unlocked resource yields null for this step, since propname stays null.
				if( myResource.isLocked() )
				{
					namespace = WebDAVPropertyNames.DAV_LOCK_DISCOVERY.getQualifier();
					propname = WebDAVPropertyNames.DAV_LOCK_DISCOVERY.getLocalName();
					value = myResource.getActiveLockValue();
				}
				lockDiscoveryReturned = true;
			}
			else if( !eTagReturned )
			{
				namespace = WebDAVPropertyNames.DAV_GET_E_TAG.getQualifier();
				propname = WebDAVPropertyNames.DAV_GET_E_TAG.getLocalName();
				value = myResource.getETag();
				eTagReturned = true;
			}
			else
			{
				try
				{
					namespace = getStringFromCharAsciiColumn( myResult, 1 );
					propname = getStringFromCharAsciiColumn( myResult, 2 );
					value = getPropertyValue( myResult, 3, 4 );
				}
				catch( SQLException e )
				{
					throw new RuntimeException( "Bad format of result set: " + e.toString() );
				}
				// Rows whose names start with "internal_" are hidden by clearing propname, which
				// makes this call return null; only the resource type is exposed, under the
				// standard resourcetype name.
				if( propname.startsWith( "internal_" ) )
				{
					if( propname.equals( com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE.getLocalName() ) )
					{
						propname = WebDAVPropertyNames.DAV_RESOURCE_TYPE.getLocalName();
						if( value.length() > 0 )
						{
							// For example, a stored value "collection" becomes <collection
							// xmlns="DAV:"/>, while an empty value stays empty.
							value = "<" + value + " xmlns=\"DAV:\"/>";
						}
					}
					else
					{
						propname = null;
					}
				}
			}
			if( propname != null )
			{
				try
				{

					property = new Property( namespace, propname );
					property.setText( value );
					property.setStatus( Status.OK );
				}
				catch( IOException e )
				{
					property.setStatus( new Status( 500, "Corrupt property value" ) );
					getLogger().warning( "Resource '" + myResource.getPath() + "' has a corrupt property value: (" + namespace + " " + propname + ") = " + value );
				}
			}
			return property;
		} 

		protected boolean hasMoreObjects()
		{
			boolean returnValue = false; 
			// Returns true without touching the cursor until the three computed properties are
			// out. After that, each call advances the cursor, so the first stored row is reached
			// by the first advance after the ETag. The cursor is closed when it runs out or fails.
			if( supportedLockReturned && lockDiscoveryReturned && eTagReturned ) 
			{ 
				try
				{
					returnValue = myResult.next();
				}
				catch( SQLException e )
				{
					returnValue = false;
				}

				if( !returnValue )
				{
					closeResult( myResult );
				}
			}
			else 
			{
				returnValue = true;
			}
			return returnValue;
		}
	}

	public class ChildEnumeration extends DynamicEnumeration
	{
		private ResultSet myResultSet;
		private DatabaseHandle myHandle;
		private DatabaseResource myParent;

		public ChildEnumeration( DatabaseHandle handle, DatabaseResource parent )
			throws SQLException
		{
			myHandle = handle;
			myParent = parent;
			String selectList;
			// myRoot must already be loaded through getRoot, because its ID is read below. Without
			// XDB mode, a constant null third column keeps the layout the same for getNextObject.
			if ( isXDBEnabled() )
			{
				selectList = "CID, NAME, XDB_DOC_ID";
			}
			else
			{
				selectList = "CID, NAME, null";
			}
			// Lists direct children by PID, sorted by name, and excludes the root's ID so the
			// root's self-parented row never shows up as its own child.
			myResultSet = myHandle.getResultSet( myNodeTable, selectList,
												"PID=? and CID!=? order by NAME",
												new Object[] { myParent.getGUID().getBytes(), myRoot.getGUID().getBytes() });
		}

		protected Object getNextObject()
		{
			// Each child is decoded through the live-property query; any failure, including
			// missing live properties, yields null instead of an exception, and so does a node
			// that decodes to nothing.
			try
			{
				DatabaseResourceGUID guid = new DatabaseResourceGUID();
				guid.setBytes( myResultSet.getBytes( 1 ));
				String name = getStringFromCharAsciiColumn( myResultSet, 2 );
				Long xdbDocID = null;
				if( myResultSet.getObject( 3 ) != null )
				{
					xdbDocID = new Long( myResultSet.getLong( 3 ) );
				}
				DatabaseResource resource = null;
				resource = myHandle.getResource( myParent, name, guid, xdbDocID );
				return resource;
			}
			catch( Exception e )
			{
				return null;
			}
		}

		protected boolean hasMoreObjects()
		{
			// Advances the cursor and closes it once the rows run out or the advance fails.
			boolean returnValue = false;
			try
			{
				returnValue = myResultSet.next();
			}
			catch( SQLException e )
			{
				returnValue = false;
			}
        
			if( !returnValue ) 
			{
				closeResult( myResultSet );
			}
			return returnValue;
		}
	}

	public class ResourceEnumeration extends DepthResourceEnumeration
	{
		DatabaseHandle myHandle;

		public ResourceEnumeration( DatabaseHandle handle, DatabaseResource parent, int depth )
			throws IOException
		{
			// init starts the depth walk from parent; each level's children come from
			// getChildEnumeration, which rewraps SQL errors as IOException, the only exception
			// that method declares.
			myHandle = handle;
			init( parent, depth );
		}

		public Enumeration getChildEnumeration( Resource resource )
			throws IOException
		{
			try
			{
				return new DatabaseHandle.ChildEnumeration( myHandle, (DatabaseResource)resource );
			}
			catch( SQLException e )
			{
				throw new IOException( "Failure in getChildEnumeration():\n" + e.toString() );
			}
		}
  }
}
