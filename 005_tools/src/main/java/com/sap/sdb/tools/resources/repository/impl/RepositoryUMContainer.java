/*
 * A repository location in the user-management tree, together with the data needed to reach it: a
 * base URL and, for database locations, the server, database, connection key and schema. One
 * constructor wraps an existing UM_RepositoryLocation, taking the URL straight from an HTTP
 * location or generating a JDBC base URL from a database location. The other builds from separate
 * server, database, key and schema objects and keeps no location object. equals compares two
 * containers by URL, or by database name, host name and schema, and picks the fields by which
 * constructor each side came from. A connected container can be attached with
 * setConnectedRepository, and testAttribute reports whether one is set.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.IRepositoryUMContainer;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationHTTP;
import com.sap.sdb.tools.usermanagement.UM_Server;

import org.eclipse.ui.IActionFilter;

/**
 * This class represents a repository container in the user management tree.
 * In addition connected repository containers will be handled too (see "mConnectedContainer")
 */
public class RepositoryUMContainer extends Resource implements IRepositoryUMContainer, IActionFilter {

	/**
	 * Null when built by the second constructor; equals, getConnectionKey and isRepLocDB branch on
	 * this.
	 */
	private UM_RepositoryLocation mUmRepLoc;
	/**
	 * Null until setConnectedRepository is called; testAttribute reads it to report the connected
	 * state.
	 */
	private IResource mConnectedContainer;
	/**
	 * Set by the second constructor or setServer; the first constructor leaves it null. equals
	 * uses its name for containers without a location.
	 */
	private UM_Server mServer;
	/**
	 * Set by the second constructor or setDatabase; null after the first constructor.
	 */
	private UM_DatabaseMaxDB mDatabase;
	/**
	 * When null, getConnectionKey falls back to the key of a database location.
	 */
	private UM_ConnectionKey mConKey;
	private String mSchema;
	/**
	 * An empty string when the location is neither HTTP nor database, or when the location getters
	 * or URL generation throw UM_Exception.
	 */
	private String mBaseUrl;
	private String mContainerID;
	
	/**
	 * Constructor for the case of given Repository container from User Management Tree View.
	 * The base URL is already provided in the RepositoryLocationHTTP object. 
	 * For RepositoryLocationDB this object will generate a new base URL from the provided objects.
	 * @param umRepLoc
	 * @param id
	 * @throws JrsInternalException 
	 */
	public RepositoryUMContainer(UM_RepositoryLocation umRepLoc, String id) throws JrsInternalException {
		// umRepLoc must not be null, because its name is read before anything else.
		super(umRepLoc.getName());
		RepLog.getLogger().trace();

		this.mUmRepLoc = umRepLoc;
		this.mConnectedContainer = null;
		this.mServer = null;
		// mConKey is not assigned here and stays null, so getConnectionKey reads the key from the
		// location instead.
		this.mDatabase = null; 
		
		try
		{
			if (umRepLoc instanceof UM_RepositoryLocationHTTP)
			{
				UM_RepositoryLocationHTTP repositoryLocationHTTP = (UM_RepositoryLocationHTTP)umRepLoc;
				this.mBaseUrl = repositoryLocationHTTP.getURL();
			}
			else if(umRepLoc instanceof UM_RepositoryLocationDB)
			{
				UM_RepositoryLocationDB repositoryLocationDB = (UM_RepositoryLocationDB)umRepLoc;
				// A missing server or database is fatal: it logs and throws JrsInternalException
				// instead of falling back to an empty base URL.
				if (repositoryLocationDB.getServer() == null || repositoryLocationDB.getDatabase() == null)
				{
					RepLog.getLogger().error("Could not create container for '" + mBaseUrl + "'. (Server:" + repositoryLocationDB.getServer() + ";Database:" + repositoryLocationDB.getDatabase());
					throw new JrsInternalException("Creation of RepositoryUMContainer failed due to missing server or database entry. (Server=" + repositoryLocationDB.getServer() + ",Database=" + repositoryLocationDB.getDatabase() + ",Schema=" + repositoryLocationDB.getSchema() + ")");
				}
				this.mSchema = repositoryLocationDB.getSchema();
				// The JDBC URL is built from the database's node name, the database name, the core
				// user's name, the connection key's user name and the schema.
				this.mBaseUrl = JrsRepositoryFactory.getInstance().generateBaseUrlJdbc(repositoryLocationDB.getDatabase().getNodeName(), repositoryLocationDB.getDatabase().getName(), CorePlugin.getCoreUser().getUser().getName(), repositoryLocationDB.getConnectionKey().getUserName(), repositoryLocationDB.getSchema());
			}
			else
			{
				// Any other location type gets an empty base URL, so equals on HTTP pairs could
				// match two such containers.
				this.mBaseUrl = "";
			}		
		}
		catch (UM_Exception e) 
		{
			// A UM_Exception is logged and not passed on. The container is still created, with an
			// empty base URL.
			RepLog.getLogger().error("Could not create container for '" + mBaseUrl + "'.", e);
			this.mBaseUrl = "";
		}
		// The id is stored even when URL generation failed.
		this.mContainerID = id;
	}

	/**
	 * Constructor for the case of own created Repository container e.g. by CommandCreateRepository 
	 * The base URL is always generated in this case.
	 * So when the UM objects are changed the baseUrl is re-generated too. 
	 * @param name
	 * @param server
	 * @param database
	 * @param conKey
	 * @param schema
	 * @param id
	 * @throws UM_Exception 
	 */
	public RepositoryUMContainer(String name, UM_Server server, UM_DatabaseMaxDB database, UM_ConnectionKey conKey, String schema, String id) throws UM_Exception {
		super(name);
		RepLog.getLogger().trace();

		this.mUmRepLoc = null;
		this.mConnectedContainer = null;
		this.mServer = server;
		this.mDatabase = database;
		this.mConKey = conKey;
		this.mSchema = schema;
		// Unlike the first constructor, a UM_Exception here reaches the caller. The server name is
		// passed where the first constructor passes the database's node name.
		this.mBaseUrl = JrsRepositoryFactory.getInstance().generateBaseUrlJdbc(server.getName(), database.getName(), CorePlugin.getCoreUser().getUser().getName(), conKey.getUserName(), schema);
		this.mContainerID = id;
	}
	
	/**
	 * An overload, not an override of Object.equals(Object), so collections and other code that
	 * calls equals(Object) do not use it. A null argument, or an HTTP location paired with a
	 * database or null location, gives false. A null location counts as database-like. Example:
	 * one container from a location with database "DB1", node "host1" and schema "S", and one
	 * built from server "host1", database "DB1" and schema "S", compare equal through the mixed
	 * branch.
	 */
	public boolean equals(RepositoryUMContainer con)
	{
		RepLog.getLogger().trace();
		
		if (con != null)
		{
			// in case of con is of type UM_RepositoryLocationDB and database is of type UM_RepositoryLocationHTTP or vice versa
			// then it cannot be equals
			if (( ((con.mUmRepLoc instanceof UM_RepositoryLocationDB || con.mUmRepLoc == null) && (this.mUmRepLoc instanceof UM_RepositoryLocationDB || this.mUmRepLoc == null)))||
				(con.mUmRepLoc instanceof UM_RepositoryLocationHTTP && this.mUmRepLoc instanceof UM_RepositoryLocationHTTP))
			{
				try {
					// Four cases follow, by which side holds a location object. A side without one
					// is compared through its server, database and schema fields.
					if (con.getUMRepository() != null)
					{
						if (this.getUMRepository() != null)
						{
							// repository location is considered without connection key
							if (this.mUmRepLoc instanceof UM_RepositoryLocationHTTP)
							{
								return (((UM_RepositoryLocationHTTP)this.mUmRepLoc).getURL().equals(((UM_RepositoryLocationHTTP)con.mUmRepLoc).getURL()));
							}
							else
							{
								// Both sides hold database locations, which are compared by
								// database name, node name and schema.
								UM_RepositoryLocationDB thisRepositoryLocationDB = (UM_RepositoryLocationDB)this.mUmRepLoc;
								UM_RepositoryLocationDB conRepositoryLocationDB = (UM_RepositoryLocationDB)con.mUmRepLoc;
								
								if (thisRepositoryLocationDB.getDatabase().getName().equals(conRepositoryLocationDB.getDatabase().getName()) &&
									thisRepositoryLocationDB.getDatabase().getNodeName().equals(conRepositoryLocationDB.getDatabase().getNodeName()) &&
									thisRepositoryLocationDB.getSchema().equals(conRepositoryLocationDB.getSchema()))
								{
									return true;
								}
								return false;
							}
						}
						else
						{
							if (this.mUmRepLoc instanceof UM_RepositoryLocationHTTP)
							{
								return (this.mBaseUrl.equals(((UM_RepositoryLocationHTTP)con.mUmRepLoc).getURL()));
							}
							else
							{
								// This side was built from parts and the other from a location.
								// This side's server name is matched against the other's database
								// node name.
								UM_RepositoryLocationDB conRepositoryLocationDB = (UM_RepositoryLocationDB)con.mUmRepLoc;

								if (this.mDatabase.getName().equals(conRepositoryLocationDB.getDatabase().getName()) &&
									this.mServer.getName().equals(conRepositoryLocationDB.getDatabase().getNodeName()) &&
									this.mSchema.equals(conRepositoryLocationDB.getSchema()))
								{
									return true;
								}
								return false;
							}
						}
					}
					else
					{
						if (this.getUMRepository() != null)
						{
							if (this.mUmRepLoc instanceof UM_RepositoryLocationHTTP)
							{
								return (((UM_RepositoryLocationHTTP)this.mUmRepLoc).getURL().equals(con.mBaseUrl));
							}
							else
							{
								UM_RepositoryLocationDB thisRepositoryLocationDB = (UM_RepositoryLocationDB)this.mUmRepLoc;
								
								// The mirror of the case above: the location's node name is
								// matched against the other container's server name.
								if (thisRepositoryLocationDB.getDatabase().getName().equals(con.mDatabase.getName()) &&
									thisRepositoryLocationDB.getDatabase().getNodeName().equals(con.mServer.getName()) &&
									thisRepositoryLocationDB.getSchema().equals(con.mSchema))
								{
									return true;
								}
								return false;
							}
						}
						else
						{
							if (this.mUmRepLoc instanceof UM_RepositoryLocationHTTP)
							{
								return this.mBaseUrl.equals(con.mBaseUrl);	
							}
							else 
							{
								// Both sides were built from parts, so all three names come from
								// the fields.
								if (this.mDatabase.getName().equals(con.mDatabase.getName()) &&
									this.mServer.getName().equals(con.mServer.getName()) &&
									this.mSchema.equals(con.mSchema))
								{
									return true;
								}
								return false;
							}
						}
					}
				} catch (UM_Exception e) {
					// A UM_Exception from a location getter is logged and treated as not equal.
					RepLog.getLogger().error("Could not check equality for '" + mBaseUrl + "'.", e);
					return false;
				}
			}
		}	
		// A null argument or incompatible location types ends here.
		return false;
	}
	
	/**
	 * Implementation of the Interface IActionFilter to check the properties
	 */
	public boolean testAttribute(Object target, String name, String value) 
	{
		RepLog.getLogger().trace();
		
		// Only RepositoryConnected is answered. Value "true" matches when a connected container is
		// set, and "false" matches when none is. For example, with no connected container, "false"
		// gives true and "true" gives false.
		if (name.equals("com.sap.sdb.tools.ui.repository.RepositoryConnected"))
		{
			try
			{
				if (this.mConnectedContainer == null && value.equals("false"))
				{
					return true;
				}
				else if (this.mConnectedContainer != null && value.equals("true"))
				{
					return true;
				}
			}
			catch(Exception ex)
			{
				// A null value makes value.equals throw, and this catch turns that into true.
				return true;
			}
			return false;
		}
		
		return false;
	}

	/** (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.Resource#finalize()
	 */
	protected void finalize() throws Throwable {
		// Only adds a trace entry before the superclass finalizer runs.
		RepLog.getLogger().trace();
		
		super.finalize();
	}
	
	/** (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IResource#getIcon()
	 */
	public String getIcon()
	{
		RepLog.getLogger().trace();		
		return "res://obj16/rep_remote";
	}
	
	/** (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IResource#getCategory()
	 */
	public int getCategory() {
		// A fixed category of 1100, lower than the 1200 of the shared-objects container.
		return 1100;
	}

	/** (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IResource#getDetailsValue(int)
     */
    public String getDetailsValue(int columnIndex) {
    	RepLog.getLogger().trace();
    	
    	if (columnIndex == 1) {
    		return "";
    	}
    	else if (columnIndex == 2) {
    		return "";
    	}
    	else if (columnIndex == 3)
    		return "";
    	
    	return "";
    }

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.Resource#getNamespace()
	 */
    public String getNamespace() {
		RepLog.getLogger().trace();
		return "com.sap.sdb.tools.resources.repository";
	}
    
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IResource#getDetailsHeaders()
	 */
	public String[] getDetailsHeaders() {
		RepLog.getLogger().trace();
		// No detail headers are offered, while getDetailsValue returns an empty string for any
		// index.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryContainer#setConnectedRepository()
	 */
	public void setConnectedRepository(IResource container) {
		RepLog.getLogger().trace();
		// Passing null makes testAttribute report the repository as not connected.
		this.mConnectedContainer = container;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryContainer#getConnectedContainer()
	 */
	public IResource getConnectedRepository() {
		RepLog.getLogger().trace();
		return this.mConnectedContainer;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryContainer#getUMRepository()
	 */
	public UM_RepositoryLocation getUMRepository() {
		RepLog.getLogger().trace();
		return this.mUmRepLoc;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryUMContainer#getConnectionKey()
	 */
	public UM_ConnectionKey getConnectionKey() {
		RepLog.getLogger().trace();
		
		// A key set explicitly wins. Without one, a database location's key is returned, and a
		// UM_Exception while reading it gives null. An HTTP location or no location gives null.
		if ((mConKey == null) && (this.mUmRepLoc instanceof UM_RepositoryLocationDB))
		{
			try {
				return ((UM_RepositoryLocationDB)this.mUmRepLoc).getConnectionKey();
			} catch (UM_Exception e) {
				return null;
			}
		}
		return mConKey;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryUMContainer#setConnectionKey(com.sap.sdb.tools.usermanagement.UM_ConnectionKey)
	 */
	public void setConnectionKey(UM_ConnectionKey conKey) {
		RepLog.getLogger().trace();
		this.mConKey = conKey;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryUMContainer#getBaseUrl()
	 */
	public String getBaseUrl() {
		RepLog.getLogger().trace();
		return this.mBaseUrl;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryUMContainer#setBaseUrl(java.lang.String)
	 */
	public void setBaseUrl(String baseUrl) {
		RepLog.getLogger().trace();
		// Stores the URL as given. This setter and setServer, setDatabase and setSchema do not
		// rebuild the base URL from the other fields.
		this.mBaseUrl = baseUrl;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryUMContainer#getSchema()
	 */
	public String getSchema() {
		RepLog.getLogger().trace();
		return this.mSchema;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryUMContainer#setSchema(java.lang.String)
	 */
	public void setSchema(String schema) {
		RepLog.getLogger().trace();
		this.mSchema = schema;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryUMContainer#getDatabase()
	 */
	public UM_DatabaseMaxDB getDatabase() {
		RepLog.getLogger().trace();
		return this.mDatabase;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryUMContainer#setDatabase(com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB)
	 */
	public void setDatabase(UM_DatabaseMaxDB database) {
		RepLog.getLogger().trace();
		this.mDatabase = database;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryUMContainer#getServer()
	 */
	public UM_Server getServer() {
		RepLog.getLogger().trace();
		return this.mServer;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.repository.IRepositoryUMContainer#setServer(com.sap.sdb.tools.usermanagement.UM_Server)
	 */
	public void setServer(UM_Server server) {
		RepLog.getLogger().trace();
		// Changing the server changes what equals compares for containers built from parts.
		this.mServer = server;
	}
	
	public String getContainerID() {
		RepLog.getLogger().trace();
		return this.mContainerID;
	}

	public void setContainerID(String containerID) {
		RepLog.getLogger().trace();
		this.mContainerID = containerID;
	}	

	public boolean canDelete() {
		RepLog.getLogger().trace();
		// Repository containers can always be deleted and renamed, unlike the server and database
		// nodes.
		return true;	
	}
	
	public boolean canRename() {
		RepLog.getLogger().trace();
		return true;	
	}
	
	public boolean isRepLocDB() {
		RepLog.getLogger().trace();
		
		// A container built from parts has no location object and gives false here, even though it
		// describes a database.
		if (this.mUmRepLoc instanceof UM_RepositoryLocationDB)
		{
			return true;
		}
		return false;
	}	

	
}
