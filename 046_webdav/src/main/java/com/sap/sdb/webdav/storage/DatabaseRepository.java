/*
 * Backs a WebDAV repository with database tables, delegating its operations to a DatabaseHandle
 * and turning SQLExceptions into IOExceptions. Construction first settles which table layout is
 * physically present. With no version given, a temporary handle reads the version, falling back to
 * the handle's latest version when none is found, and then a handle built for that version
 * replaces it. getPhysicalVersion tells a 1.x layout (a WEBDAV_INODE table) from a later one (a
 * WEBDAV_VERSION table), and upgrade uses it to migrate a 1.x schema in place within one
 * transaction. A background delete thread can be started on its own connection.
 */
package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.Assert;
import com.sap.sdb.tools.util.database.JDBCHandle;
import com.sap.sdb.tools.util.io.UTF8Data;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DatabaseRepository extends Repository
{

	public static final String OWN_SCHEMA = "SYSREPOSITORYOWN";
	public static final String SHARED_SCHEMA = "SYSREPOSITORYSHARED";

	/**
	 * setDeleteOption accepts the range 0..2 inclusive, so its check relies on these three values
	 * being contiguous, with DELETE_IMMEDIATELY lowest and DELETE_TO_RECYCLE_BIN highest.
	 */
	public static final int DELETE_IMMEDIATELY   = 0;
	public static final int DELETE_DELAYED       = 1;
	public static final int DELETE_TO_RECYCLE_BIN= 2;
	
	/**
	 * Replaced once during construction when the version has to be probed first; every later
	 * repository call goes through whichever handle is left here.
	 */
	private DatabaseHandle myDatabaseHandle;
	/**
	 * Set only by setXDBLibrary; decides whether xQuery goes to the database or to the superclass.
	 */
	private boolean myIsXDBRepository= false;
	private int myDeleteOption = DELETE_IMMEDIATELY;

	// ------------------------------------
	// constructor DatabaseRepository
	
	public DatabaseRepository(Version physicalVersion, Connection connection, boolean isAutoCommit, String schemaName) throws IOException
	{
		// Checked first because both the temporary handle and the final handle are built on this
		// connection.
		Assert.isNotNull(connection);
		try
		{
			// A caller that already knows the version skips the probe; the temporary handle is
			// needed because getPhysicalVersion reads through myDatabaseHandle.
			if(physicalVersion==null)
			{
				// temporary DatabaseHandle to read the version
				myDatabaseHandle= new DatabaseHandle(this, connection, isAutoCommit, schemaName);
				// get version of repository (is it physically existing?)
				physicalVersion= getPhysicalVersion();
				// null comes back when no WEBDAV_INODE table exists and WEBDAV_VERSION yields no
				// row or cannot be read, so a new repository is assumed and the newest layout is
				// chosen.
				if(physicalVersion==null)
				{
					// no repository found: use the latest version
					physicalVersion= myDatabaseHandle.getLatestVersion();
				}
			}

			// create DatabaseHandle according to version
			myDatabaseHandle= createDatabaseHandle(physicalVersion, connection, isAutoCommit, schemaName);

			// is version correctly set?
			if(!physicalVersion.equals(myDatabaseHandle.getVersion()))
				throw new RuntimeException("Wrong DatabaseHandle ("+myDatabaseHandle.getVersion().toString()+") for repository version ("+physicalVersion.toString()+"");
		}
		catch(SQLException e)
		{
			// Only the message text of the SQLException is kept here, whereas create and drop also
			// chain the cause.
			throw new IOException("Unable to create DatabaseHandle: "+e.toString());
		}
	}

	// creates a new DatabaseHandle for a certain version
	private DatabaseHandle createDatabaseHandle(Version physicalVersion, Connection connection, boolean isAutoCommit, String schemaName) throws SQLException, IOException
	{
		// only one version at the moment!
		switch(physicalVersion.getMajor())
		{
			// Only major version 2 has a handle; any other major, including a 1.x layout reported
			// by getPhysicalVersion, is rejected in the default branch with an IOException.
			case 2:
				return new DatabaseHandle(this, connection, isAutoCommit, schemaName);
			default:
				throw new IOException("A repository of version "+physicalVersion.toString()+" cannot be accessed");
		}
	}

	public DatabaseRepository(Connection connection, boolean isAutoCommit, String schemaName) throws IOException
	{
		// Passing null makes the main constructor detect the version from the database.
		this(null, connection, isAutoCommit, schemaName);
	}	

	public DatabaseHandle getDatabaseHandle()
	{
		return myDatabaseHandle;
	}


	/**
	 * A non-null library name marks the repository as XDB, which routes xQuery to the database;
	 * passing null turns that off again.
	 */
	public void setXDBLibrary(String xdbLibrary)
		{
		myDatabaseHandle.setXDBLibrary(xdbLibrary);
		myIsXDBRepository = (xdbLibrary != null) ? true : false;
		}

	public String getSchemaName()
		{
		return myDatabaseHandle.getSchemaName();
		}
		
	// ------------------------------------
	// repository methods

	public boolean exists() throws IOException
	{
		try 
		{
			return myDatabaseHandle.existsRepository();
		} 
		catch (SQLException e)
		{
			throw new IOException("Unable to check existence of DatabaseRepository: "+e.toString());
		}
	}

	public boolean isXDBRepository()
	{
		return myIsXDBRepository;
	}

	public void create() throws IOException
	{
		// Any existing repository is dropped first, so create on an existing repository discards
		// its content; a failed drop throws before createRepository runs.
		drop();
		try 
		{
			myDatabaseHandle.createRepository();
		}
		catch (SQLException e)
		{
			IOException ex= new IOException("Unable to create a new repository: "+e.toString());
			// initCause chains the SQLException, since the IOException constructor used here takes
			// only a message.
			ex.initCause(e);
			throw ex;
		}
	}

	public void drop() throws IOException
	{
		try 
		{
			myDatabaseHandle.dropRepository();
		} 
		catch (SQLException e) 
		{
			IOException ex= new IOException("Unable to drop the repository: "+e.toString());
			ex.initCause(e);
			throw ex;
		}
	}


	/**
	 * Probes the schema and returns the layout version, or null when none can be read. A
	 * WEBDAV_INODE table means major 1, with minor 1 if its XDBDOCID column can be selected and
	 * minor 0 if that select throws. Otherwise the first row of WEBDAV_VERSION supplies major and
	 * minor; no row, or any SQLException outside the inner try, gives null.
	 */
	public final Version getPhysicalVersion()
	{
		ResultSet result;
		Version version= new Version();
		try
		{
			if(myDatabaseHandle.exists("WEBDAV_INODE"))	// WebDAV 1.0 repository found
			{
				version.setMajor(1);
				// check whether the table is a classic or XDB table!
				try // SELECT fails if still classic WebDAV
				{
					// The PID filter only narrows the rows; the result itself is never read, so
					// what counts is whether the statement succeeds, and the result set is closed
					// at once.
					result= myDatabaseHandle.getFirstResult("select XDBDOCID from "+myDatabaseHandle.getFullTableName("WEBDAV_INODE")+" where PID=11111", null);
					if(result!=null)
						JDBCHandle.closeResult(result);
					version.setMinor(1);
				} 
				catch (SQLException e1)
				{
					// Catching here keeps this expected failure from reaching the outer catch,
					// which would return null instead of version 1.0.
					version.setMinor(0);	// classic WebDAV
				}
			}
			else	// has versioning table?
			{
				result= myDatabaseHandle.getFirstResult("select MAJOR_VERSION, MINOR_VERSION from "+myDatabaseHandle.getFullTableName("WEBDAV_VERSION"), null);
				if(result!=null)
				{
					// Only the first row is read; for example, a row (2,0) yields version 2.0.
					version.setMajor(result.getInt(1));
					version.setMinor(result.getInt(2));
					JDBCHandle.closeResult(result);
				}
				else
				{
					return null;
				}
			}
			return version;
		}
		catch (SQLException e)
		{
			return null;
		}
	}

	public Version getVersion()
	{
		return myDatabaseHandle.getVersion();
	}

	// return /Root
	public Resource getRoot() throws IOException
	{
		try
		{
			return myDatabaseHandle.getRoot();
		}
		catch(SQLException e)
		{
			throw new IOException("'/Root' entry could not be loaded: "+e.toString());
		}
	}
	
	public void setRoot(String lastModified, String creationDate)
	{
		myDatabaseHandle.setRoot(lastModified, creationDate);
	}
	
	// return /Deleted Items
	public Resource getDeletedItems() throws IOException
	{
		try
		{
			return myDatabaseHandle.getDeletedItems();
		}
		catch(SQLException e)
		{
			throw new IOException("'/Deleted Items' could not be loaded: "+e.toString());
		}
	}
	
	public void setDeletedItems(String lastModified, String creationDate)
	{
		myDatabaseHandle.setDeletedItems(lastModified, creationDate);
	}

	public UTF8Data xQuery(InputStream query) throws IOException
	{
		// if XQuery is not supported in this repository it returns the aggregated properties

		if(!isXDBRepository())
			return super.xQuery(query);
		
		try
		{
			return myDatabaseHandle.xQuery(new Long(0), query);
		}
		catch(SQLException e)
		{
			throw new IOException("Failure while doing an XQuery for database repository: "+e.toString());
		}
	}

	public void upgrade() throws IOException
	{
		Version version= getPhysicalVersion();
		if(version==null)
			throw new IOException("Unable to read the version of the repository");

		// Only major version 1 triggers migration; any other version, including 2, leaves the
		// database untouched.
		switch(version.getMajor())
		{
			case 1:		// upgrade from version 1.0 (classic or XDB)
				upgradeFromClassicWebDAV();
		}
	}
	
	public Transaction getTransaction()
	{
		// Each call returns a new DatabaseTransaction wrapping the same shared handle.
		return new DatabaseTransaction(myDatabaseHandle);
	}
	
	
	// -----------------------------------------------
	// database specific methods
	
	public int getDeleteOption()
	{
		return myDeleteOption;
	}
	
	public void setDeleteOption(int deleteOption) throws IllegalArgumentException
	{
		// For example, 3 or -1 throw and leave the current option unchanged, while 1 selects
		// DELETE_DELAYED.
		if(deleteOption<DELETE_IMMEDIATELY || deleteOption>DELETE_TO_RECYCLE_BIN)
		{
			throw new IllegalArgumentException("Illegal delete option for DatabaseRepository");
		}
		myDeleteOption= deleteOption;
	}
	
	
	public void cleanupTrash() throws IOException
	{
		try
		{
			myDatabaseHandle.deleteTrash();
		} 
		catch (SQLException e)
		{
			throw new IOException("Error while cleaning trash: "+e.toString());
		}
	}
	
	public DeleteThread setUpDeleteThread(Connection connection, int loopCount, int timeInterval) throws IOException
	{
		DeleteThread deleteThread;
		
		// create a new database handle with a distinct connection
		DatabaseHandle deleteDatabaseHandle;
		try
		{
			// The second handle uses the same version and schema but the given connection in
			// autocommit mode, so the thread works apart from this repository's own connection and
			// transaction. The thread is already running when it is returned.
			deleteDatabaseHandle= createDatabaseHandle(myDatabaseHandle.getVersion(), connection, true, getSchemaName());
		}
		catch(SQLException e)
		{
			throw new IOException("Unable to create DatabaseHandle: "+e.toString());
		}
		
		deleteThread= new DeleteThread(deleteDatabaseHandle, loopCount, timeInterval);
		deleteThread.start();
		
		return deleteThread;
	}
		
	// repository needs a 'valid' connection
	private void upgradeFromClassicWebDAV() throws IOException
	{
		String schema;
		
		try
		{
			// autoStart opens the unit of work that autoCommit closes after the last statement,
			// and any SQLException along the way leads to autoRollback. The order matters: tables
			// are renamed first, so every later statement refers to the new names, such as
			// WEBDAV_NODE.
			myDatabaseHandle.autoStart();
			schema= myDatabaseHandle.getSchemaName();
			
			String command = "rename table " + schema + ".WEBDAV_INODE TO WEBDAV_NODE";
			myDatabaseHandle.execute(command);

			command = "rename table " + schema + ".WEBDAV_CONTAINER TO WEBDAV_CONTENT";
			myDatabaseHandle.execute(command);

			command = "rename table " + schema + ".WEBDAV_PROPERTY_MANAGEMENT TO WEBDAV_PROPERTY_NAME";
			myDatabaseHandle.execute(command);

			command = "rename table " + schema + ".WEBDAV_NAME_SPACE TO WEBDAV_PROPERTY_NAMESPACE";
			myDatabaseHandle.execute(command);

			// Recording 2.0 in the new WEBDAV_VERSION table is what lets getPhysicalVersion report
			// major 2 afterwards, because WEBDAV_INODE no longer exists once it is renamed.
			command = "create table " + schema + ".WEBDAV_VERSION ("
							+ "MAJOR_VERSION fixed(3),"
							+ "MINOR_VERSION fixed(3)"
							+ ")";
			myDatabaseHandle.execute(command);

			command = "insert into " + schema + ".WEBDAV_VERSION"
							+ " (MAJOR_VERSION, MINOR_VERSION) values (2,0)";
			myDatabaseHandle.execute(command);

			// modify WEBDAV_INODE table
			command = "alter table " + schema + ".WEBDAV_NODE drop column COMPRESSEDLENGTH";
			myDatabaseHandle.execute(command);
			command = "rename column " + schema + ".WEBDAV_NODE.XDBDOCID to XDB_DOC_ID";
			myDatabaseHandle.execute(command);
			command = "alter table " + schema + ".WEBDAV_NODE column CID not null";
			myDatabaseHandle.execute(command);
			
			// modify WEBDAV_CONTENT table
			command = "rename column " + schema + ".WEBDAV_CONTENT.CONTENT to LONG_CONTENT";
			myDatabaseHandle.execute(command);

			// modify WEBDAV_PROPERTY table
			command = "rename column " + schema + ".WEBDAV_PROPERTY.PROPERTY_ID to NAME_ID";
			myDatabaseHandle.execute(command);
			command = "rename column " + schema + ".WEBDAV_PROPERTY.PROPERTY_SHORT_VALUE to SHORT_VALUE";
			myDatabaseHandle.execute(command);
			command = "rename column " + schema + ".WEBDAV_PROPERTY.PROPERTY_LONG_VALUE to LONG_VALUE";
			myDatabaseHandle.execute(command);
			command = "alter table " + schema + ".WEBDAV_PROPERTY column SHORT_VALUE not null";
			myDatabaseHandle.execute(command);

			// modify WEBDAV_PROPERTY_NAME table (old WEBDAV_PROPERTY_MANAGEMENT)
			command = "rename column " + schema + ".WEBDAV_PROPERTY_NAME.NAME_PREFIX to SHORT_VALUE";
			myDatabaseHandle.execute(command);
			command = "alter table " + schema + ".WEBDAV_PROPERTY_NAME drop column NAME";
			myDatabaseHandle.execute(command);
			command = "alter table " + schema + ".WEBDAV_PROPERTY_NAME add (LONG_VALUE long byte)";
			myDatabaseHandle.execute(command);

			// modify WEBDAV_PROPERTY_NAMESPACE table (old WEBDAV_NAME_SPACE)
			command = "rename column " + schema + ".WEBDAV_PROPERTY_NAMESPACE.NAME_SPACE to SHORT_VALUE";
			myDatabaseHandle.execute(command);
			command = "alter table " + schema + ".WEBDAV_PROPERTY_NAMESPACE add (LONG_VALUE long byte)";
			myDatabaseHandle.execute(command);


			// modify indices
			command = "rename index WEBDAV_INODE_X on " + schema + ".WEBDAV_NODE to WEBDAV_NODE_X1";
			myDatabaseHandle.execute(command);
			command = "rename index WEBDAV_PROPERTY_X2 on " + schema + ".WEBDAV_PROPERTY to WEBDAV_PROPERTY_X1";
			myDatabaseHandle.execute(command);


			// The lockdiscovery rows are removed before the primary key is altered and the index
			// on (NAME_SPACE_ID, SHORT_VALUE) is built.
			command = "delete " + schema + ".WEBDAV_PROPERTY_NAME where SHORT_VALUE='lockdiscovery'";
			myDatabaseHandle.execute(command);

			command = "alter table " + schema + ".WEBDAV_PROPERTY_NAME alter primary key (ID)";
			myDatabaseHandle.execute(command);


			command = "create index WEBDAV_PROPERTY_NAME_X1 on " + schema + ".WEBDAV_PROPERTY_NAME (NAME_SPACE_ID, SHORT_VALUE)";
			myDatabaseHandle.execute(command);


			command = "alter table " + schema + ".WEBDAV_PROPERTY_NAMESPACE alter primary key (ID)";
			myDatabaseHandle.execute(command);


			command = "create index WEBDAV_PROPERTY_NAMESPACE_X1 on " + schema + ".WEBDAV_PROPERTY_NAMESPACE (SHORT_VALUE)";
			myDatabaseHandle.execute(command);

			
			// Each call prefixes the new name with internal_. For example, rows named lockid
			// become internal_locktoken, but only within the fixed namespace id used by
			// updateInternalPropertyName.
			updateInternalPropertyName(schema, "resourcetype", "resourcetype");
			updateInternalPropertyName(schema, "lockid", "locktoken");
			updateInternalPropertyName(schema, "lockowner", "lockowner");
			updateInternalPropertyName(schema, "locktype", "locktype");

			updateInternalPropertyName(schema, "lockscope", "lockscope");
			updateInternalPropertyName(schema, "locktimeout", "locktimeout");
			updateInternalPropertyName(schema, "lockdepth", "lockdepth");
			updateInternalPropertyName(schema, "docclassid", "docclassid");
			updateInternalPropertyName(schema, "parsestate", "parsestate");

			updateInternalPropertyName(schema, "originallocation", "originallocation");


			command = "insert into " + schema + ".WEBDAV_NODE "
							+ "(PID, CID, NAME) "
							+ "values (X'000000000000000000000000000000000000000000000000',"
								+ "X'00000000000000000000000000000000000000000000000','')";	// /Root


			myDatabaseHandle.getRoot();

			// Commits only after every statement above has run without an SQLException.
			myDatabaseHandle.autoCommit();
		}
		catch(SQLException e)
		{
			// Rolls back through the handle before the failure is reported as an IOException
			// carrying only the message text.
			myDatabaseHandle.autoRollback();
			throw new IOException("Unable to migrate the repository: "+e.toString());
		}
	}

	/**
	 * Renames property-name rows: those whose SHORT_VALUE equals oldpropname in the namespace with
	 * the fixed id below get SHORT_VALUE set to internal_ followed by newpropname. Both names are
	 * concatenated into the SQL text, and any SQLException goes to the caller's rollback.
	 */
	private void updateInternalPropertyName(String schema, String oldpropname, 
		String newpropname) throws SQLException
		{
		String command = "update " + schema + ".WEBDAV_PROPERTY_NAME "
			+ "set SHORT_VALUE='internal_" + newpropname + "' "
			+ "where SHORT_VALUE='" + oldpropname + "' and "
			+ "NAME_SPACE_ID=X'000000000000000000000000000000000000000000000001'";
		myDatabaseHandle.execute(command);
		}

}
