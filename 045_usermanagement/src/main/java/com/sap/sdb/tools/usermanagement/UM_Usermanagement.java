package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.core.logging.SdbLoggingException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * <code>UM_Usermanagement</code> class encapsulates user specific
 * content.
 * 
 */
public class UM_Usermanagement {

	/**
	 * Component and plugin names under which the logger is obtained from SdbLogging.
	 */
	static String LOGGER_COMPONENT = "Usermanagement";

	static String LOGGER_PLUGIN = "com.sap.sdb.tools.usermanagement";

	// Logger
	private static SdbLogger m_Logger = null;

	// Storage
	private IUM_Storage m_Storage;

	// User Id
	private String m_Identity;

	// User Connected object
	private UM_UserConnected m_UserConnected;

	// Current Configuration
	private UM_Configuration m_CurrentConfiguration;

	// Cache of object type ids by object type name
	private HashMap<String, UM_GUID> m_ObjectTypeIds;

	// Default repository
	private UM_Repository m_DefaultRepository = null;

    // UM database management
    private UM_DBManagement m_UMDBManagement = null;

	// ------------------------

	/**
	 * Creates a new <code>UM_Usermanagement</code> object
	 */
	public UM_Usermanagement(SdbLogging logging, String umPropertiesFile) throws UM_Exception 
	{
		try {
			// m_Logger is static, so each new instance replaces the logger used by every instance.
			m_Logger = logging.getSdbLogger(LOGGER_COMPONENT, LOGGER_PLUGIN);
		} catch (SdbLoggingException e) {
			// A logger failure is reported as error 105 before any configuration is read.
			throw new UM_Exception(UM_Exception.ERR_UM_LOGGING_FAILED, e);
		}
		m_Logger.trace();
		// No connection is made here; the first operation that needs storage connects through
		// connectUser.
		m_CurrentConfiguration = new UM_Configuration(m_Logger, umPropertiesFile);
		InitUserManagement();
	}

	/**
	 * Creates a new <code>UM_Usermanagement</code> object
	 */
	public UM_Usermanagement(SdbLogging logging, String umNode, String umDatabase, String umUserName,
			String umUserPassword, int umMaxSessions, String umIdentity, String umLoginConfFileName) throws UM_Exception 
	{
		try {
			m_Logger = logging.getSdbLogger(LOGGER_COMPONENT, LOGGER_PLUGIN);
		} catch (SdbLoggingException e) {
			throw new UM_Exception(UM_Exception.ERR_UM_LOGGING_FAILED, e);
		}
		m_Logger.trace();
		m_CurrentConfiguration = new UM_Configuration(m_Logger, umNode, umDatabase, umUserName, umUserPassword,
				umMaxSessions, umIdentity, umLoginConfFileName, "");
		InitUserManagement();
	}

    /**
     * Retrieves the user management database management
     * @return the user management database management instance  
     * @throws UM_Exception
     */
    public UM_DBManagement getUMDBManagement() throws UM_Exception
    {
    	m_Logger.trace();
        // Created on the first request and kept, so later calls return the same instance.
        if (m_UMDBManagement == null)
        {
            m_UMDBManagement = new UM_DBManagement(m_Logger);
        }
        return m_UMDBManagement;
    }

	// ------------------------

	/**
	 * Returns current configuration
	 */
	public UM_Configuration getCurrentConfiguration() 
	{
		m_Logger.trace();
		// setCurrentConfiguration, not this getter, is the way to apply a configuration, since it
		// also resets the connection state.
		return m_CurrentConfiguration.clone();
	}

	/**
	 * Sets current configuration
	 */
	public void setCurrentConfiguration( UM_Configuration configuration ) 
	{
		m_Logger.trace();
		// Stored by reference, unlike the getter, which hands out clone().
		m_CurrentConfiguration = configuration;
		// Clears storage, connected user, identity and caches, so the next operation reconnects
		// under the new configuration.
		InitUserManagement();
	}

	/**
	 * Checks if user is connected
	 * 
	 * @return true if the user is connected
	 */
	public boolean isConnected() 
	{
		m_Logger.trace();
		// Connected means a user object is held; an open storage connection alone does not count.
		return (m_UserConnected != null);
	}

	// ------------------------

	/**
	 * Retrieves the default repository 
	 * 
	 * @return the default repository  
	 * @throws UM_Exception
	 */
	public UM_Repository getDefaultRepository() throws UM_Exception 
	{
		m_Logger.trace();
		// Every public operation connects first. connectUser returns at once when a user is
		// already held.
		connectUser();
		// Cached until InitUserManagement runs again or a connect replaces the storage, so repeated
		// calls return the same repository object.
		if( m_DefaultRepository == null )
		{
			m_DefaultRepository = m_Storage.getDefaultRepository();
		}
		return m_DefaultRepository;
	}

	// ------------------------

	/**
	 * Create new role and add it
	 * 
	 * @param name
	 *            new role name
	 * @param description
	 *            new role description
	 * @return A added role object
	 * @throws UM_Exception
	 */
	public UM_Role addRole( String name, String description ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.addRole(new UM_Value(name), new UM_Value(description));
	}

	/**
	 * Create new role and add it
	 * 
	 * @param name
	 *            new role name
	 * @return A added role object
	 * @throws UM_Exception
	 */
	public UM_Role addRole( String name ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		// Without a description the role is stored with an empty description string.
		return m_Storage.addRole(new UM_Value(name), new UM_Value(""));
	}

	/**
	 * Get all available roles
	 * 
	 * @return A roles object
	 * @throws UM_Exception
	 */
	public UM_Roles getRoles() throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.getRoles();
	}

	/**
	 * Get roles using a given role name as a filter criteria
	 * 
	 * @param filter
	 *            is a role name
	 * @return A roles object
	 * @throws UM_Exception
	 */
	public UM_Roles getRoles( String filter ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.getRoles(new UM_ValueFilter(filter));
	}

	/**
	 * Delete a role by a given role name
	 * 
	 * @param roleName
	 *            role name to be used for deletion
	 * @return Count of deleted roles
	 * @throws UM_Exception
	 */
	public int deleteRole( String roleName ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		// Uses the same filter-based deleteRoles as deleteRoles(String), unlike deleteUser, which
		// passes an exact UM_Value.
		return m_Storage.deleteRoles(new UM_ValueFilter(roleName));
	}

	/**
	 * Delete roles by a given role name filter
	 * 
	 * @param filter
	 *            an role name filter
	 * @return count of delete roles
	 * @throws UM_Exception
	 */
	public int deleteRoles( String filter ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.deleteRoles(new UM_ValueFilter(filter));
	}

	// ------------------------

	/**
	 * Add user to user management
	 * 
	 * @param name
	 *            user name to be added
	 * @return User Object
	 * @throws UM_Exception
	 */
	public UM_User addUser( String name ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		UM_User newUser;
		newUser = m_Storage.addUser(new UM_Value(name));
		return newUser;
	}

	/**
	 * Add usergroup to user management
	 * 
	 * @param name
	 *            name of the usergroup to be added
	 * @return Usergroup Object
	 * @throws UM_Exception
	 */
	public UM_Usergroup addUsergroup( String name ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		UM_Usergroup newUsergroup;
		newUsergroup = m_Storage.addUsergroup(new UM_Value(name));
		return newUsergroup;
	}

	/**
	 * Get User by an user name from user management
	 * 
	 * @param userName
	 *            user name
	 * @return User Object
	 * @throws UM_Exception
	 */
	public UM_User getUser( UM_Value userName ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.getUser(userName);
	}

	/**
	 * Get a usergroup by a usergroup name from user management
	 * 
	 * @param usergroupName
	 * @return usergroup object
	 * @throws UM_Exception
	 */
	public UM_Usergroup getUsergroup( String usergroupName ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.getUsergroup(new UM_Value(usergroupName));
	}

	/**
	 * Get all users from user management
	 * 
	 * @return all users
	 * @throws UM_Exception
	 */
	public UM_Users getUsers() throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.getUsers();
	}

	/**
	 * Get all usergroups from user management
	 * 
	 * @return users from user gruop
	 * @throws UM_Exception
	 */
	public UM_Usergroups getUsergroups() throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.getUsergroups();
	}

	/**
	 * Get all users from user management by a given filter
	 * 
	 * @param filter
	 *            an user filter
	 * @return users from user gruop
	 * @throws UM_Exception
	 */
	public UM_Users getUsers( String filter ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.getUsers(new UM_ValueFilter(filter));
	}

	/**
	 * Get all usergroups from user management by a given filter
	 * 
	 * @param filter
	 *            an usergroup filter
	 * @return usergroups object
	 * @throws UM_Exception
	 */
	public UM_Usergroups getUsergroups( String filter ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.getUsergroups(new UM_ValueFilter(filter));
	}

	/**
	 * Delete a user by a given user name
	 * 
	 * @param userName
	 *            user name to use for deletion
	 * @return count of deleted users
	 * @throws UM_Exception
	 */
	public int deleteUser( String userName ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.deleteUser(new UM_Value(userName));
	}

	/**
	 * Delete a usergroup by a usergroup name
	 * 
	 * @param usergroupName
	 * @return count of deleted usergroups
	 * @throws UM_Exception
	 */
	public int deleteUsergroup( String usergroupName ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.deleteUsergroup(new UM_Value(usergroupName));
	}

	/**
	 * Delete users by a given filter
	 * 
	 * @param filter
	 *            a filter for user deletion
	 * @return count of deleted users
	 * @throws UM_Exception
	 */
	public int deleteUsers( String filter ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.deleteUsers(new UM_ValueFilter(filter));
	}

	/**
	 * Delete usergroups by a usergroup filter
	 * 
	 * @param filter
	 *            an usergroup filter
	 * @return count of deleted usergroups
	 * @throws UM_Exception
	 */
	public int deleteUsergroups( String filter ) throws UM_Exception 
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.deleteUsergroups(new UM_ValueFilter(filter));
	}

	/**
	 * Delete ACEs by a given filter
	 * 
	 * @param filter
	 * @return count of deleted ACEs
	 * @throws UM_Exception
	 */
	public int deleteACEs( String filter ) throws UM_Exception
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.deleteACEs(new UM_ValueFilter(filter));
	}

	/**
	 * Get all ACEs from user management
	 * @return ACEs object from user management
	 * @throws UM_Exception
	 */
	public UM_ACEs getACEs() throws UM_Exception
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.getACEs();
	}

	/**
	 * Get all ACEs from user management by a given filter
	 * @param filter an ACE filter
	 * @return ACEs object
	 * @throws UM_Exception
	 */
	public UM_ACEs getACEs(String filter) throws UM_Exception
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.getACEs(new UM_ValueFilter(filter));
	}

	/**
	 * Add an ACE to user management
	 * @param name the ACE name  
	 * @param description an ACE description
	 * @return an ACE object
	 * @throws UM_Exception
	 */
	public UM_ACE addACE(String name, String description) throws UM_Exception
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.addACE(new UM_Value(name), new UM_Value(description));
	}

	/**
	 * Add a permission to user management
	 * @param name permission name
	 * @param description permission description
	 * @return permission object
	 * @throws UM_Exception
	 */
	public UM_Permission addPermission( String name, String description ) throws UM_Exception
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.addPermission(new UM_Value(name), new UM_Value(description));
	}

	/**
	 * Get all permissions from user management
	 * @return a permission object
	 * @throws UM_Exception
	 */
	public UM_Permissions getPermissions() throws UM_Exception
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.getPermissions();
	}

	/**
	 * Get permissions by a given filter
	 * @param filter a permission filter
	 * @return a permission object
	 * @throws UM_Exception
	 */
	public UM_Permissions getPermissions( String filter ) throws UM_Exception
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.getPermissions(new UM_ValueFilter(filter));
	}

	/**
	 * Delete a permission by a given filter
	 * @param filter permission filter
	 * @return count of deleted permissions
	 * @throws UM_Exception
	 */
	public int deletePermissions( String filter ) throws UM_Exception
	{
		m_Logger.trace();
		connectUser();
		return m_Storage.deletePermissions(new UM_ValueFilter(filter));
	}

	// ----- Object Types -----

	/**
	 * Add an object type
	 * @param objectTypeName an object type name
	 * @param objectTypeDescription an object type description
	 * @return an object type object
	 * @throws UM_Exception
	 */
   	public UM_ObjectType addObjectType(UM_Value objectTypeName, UM_Value objectTypeDescription) throws UM_Exception
   	{
		m_Logger.trace();
   		connectUser();
   		return m_Storage.addObjectType(objectTypeName, objectTypeDescription);
   	}

	/**
	 * Get an object type by an object type name
	 * @param objectTypeName an object type name
	 * @return an object type object
	 * @throws UM_Exception
	 */
   	public UM_ObjectType getObjectType(UM_Value objectTypeName) throws UM_Exception
   	{
		m_Logger.trace();
   		connectUser();
   		return m_Storage.getObjectType(objectTypeName);
   	}

	/**
	 * Get an object types by an object type id
	 * @param objectTypeId an object type id
	 * @return an object type object
	 * @throws UM_Exception
	 * @see com.sap.sdb.tools.usermanagement.IUM_Storage#getObjectType(UM_GUID)
	 */
   	public UM_ObjectType getObjectType(UM_GUID objectTypeId) throws UM_Exception
   	{
		m_Logger.trace();
   		connectUser();
   		return m_Storage.getObjectType(objectTypeId);
   	}

	/**
	 * Get all object types
	 * @return an object types object containing all object types currently in the user management database
	 * @throws UM_Exception
	 * @see com.sap.sdb.tools.usermanagement.IUM_Storage#getObjectTypes()
	 */
   	public UM_ObjectTypes getObjectTypes() throws UM_Exception
   	{
		m_Logger.trace();
   		connectUser();
   		return m_Storage.getObjectTypes();
   	}

	/**
	 * Get object types by an object type filter
	 * @param objectTypeFilter an object type filter
	 * @return an object types object
	 * @throws UM_Exception
	 * @see com.sap.sdb.tools.usermanagement.IUM_Storage#getObjectTypes(UM_ValueFilter)
	 */
   	public UM_ObjectTypes getObjectTypes(UM_ValueFilter objectTypeFilter) throws UM_Exception
   	{
		m_Logger.trace();
   		connectUser();
   		return m_Storage.getObjectTypes(objectTypeFilter);
   	}

	/**
	 * Delete an object type by an object type name
	 * @param objectTypeName an object type name
	 * @return count of deleted object types
	 * @throws UM_Exception
	 * @see com.sap.sdb.tools.usermanagement.IUM_Storage#deleteObjectType(UM_Value)
	 */
   	public int deleteObjectType(UM_Value objectTypeName) throws UM_Exception
   	{
		m_Logger.trace();
   		connectUser();
   		int count = m_Storage.deleteObjectType(objectTypeName);
   		m_ObjectTypeIds.clear();
   		return count;
   	}

	/**
	 * Delete object types by an object type filter
	 * @param objectTypeFilter an object type filter
	 * @return count of deleted object types
	 * @throws UM_Exception
	 * @see com.sap.sdb.tools.usermanagement.IUM_Storage#deleteObjectTypes(UM_ValueFilter)
	 */
   	public int deleteObjectTypes(UM_ValueFilter objectTypeFilter) throws UM_Exception
   	{
		m_Logger.trace();
   		connectUser();
   		int count = m_Storage.deleteObjectTypes(objectTypeFilter);
   		m_ObjectTypeIds.clear();
   		return count;
   	}

	/**
	 * Get an object type ID for an object type name
	 * @param objectTypeName an object type name
	 * @return an object type id
	 * @throws UM_Exception
	 * @see com.sap.sdb.tools.usermanagement.IUM_Storage#getObjectTypeId(String)
	 */
   	public UM_GUID getObjectTypeId(String objectTypeName) throws UM_Exception
   	{
		m_Logger.trace();
   		connectUser();

		// Rejected up front, because a null key would pass HashMap.get and reach the storage
		// query.
		if( objectTypeName == null )
		{
			UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_MISSING_OBJECT_TYPE, "null");
			m_Logger.debug("Object type id requested on null object type name", umException);
			throw umException;
		}

		// Entries stay until InitUserManagement replaces the map or object types are deleted.
		UM_GUID objectTypeId = m_ObjectTypeIds.get(objectTypeName);
		if( objectTypeId != null )
		{
			m_Logger.debug("Requested object type id found in cache");
			return objectTypeId;
		}

		m_Logger.debug("Requested object type id has not been found in cache");

		objectTypeId = m_Storage.getObjectTypeId(objectTypeName);
		m_Logger.debug("Requested object type id has been retrieved from databases");

		// Only ids that are found get cached. An unknown name queries storage again on every call
		// and throws error 24 carrying that name.
		if( objectTypeId != null )
		{
			m_ObjectTypeIds.put(objectTypeName, objectTypeId);
			m_Logger.debug("Retrieved object type id has been inserted into cache");
		}
		else
		{
			UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_MISSING_OBJECT_TYPE, objectTypeName);
			m_Logger.debug("Requested object type id has not been found", umException);
			throw umException;
		}

   		return objectTypeId;
   	}
   	
   	/**
   	 * Check if a object type is in use
   	 * @param objectTypeFilter
   	 * @return Count of object types which are used with this the given filter
   	 * @throws UM_Exception
   	 */
    public int isInUseObjectType(UM_ValueFilter objectTypeFilter) throws UM_Exception
    {
    	m_Logger.trace();
    	connectUser();
    	return m_Storage.isInUseObjectType(objectTypeFilter);
    }
    
    /**
     * Retrieves information if zombies exists. 
     * @return true if zombies exists
     * @throws UM_Exception in case of underlined database errors
     */
    public boolean existsZombies() throws UM_Exception
    {
    	m_Logger.trace();
    	connectUser();
        return m_Storage.existsZombies();
    }
    
	// ------------------------

	/**
	 * Initialisation of the usernamagement
	 */
	private void InitUserManagement() 
	{
		m_Logger.trace();
		// Leaves isConnected false, so the next operation runs the full connect sequence again.
		m_Storage = null;
		m_UserConnected = null;
		m_Identity = null;
		m_ObjectTypeIds = new HashMap<String, UM_GUID>();
		m_DefaultRepository = null;
	}

	/**
	 * Try to get connected user - if not connect
	 * @return an connected user
	 * @throws UM_Exception
	 */
	public UM_UserConnected getConnectedUser() throws UM_Exception
	{
		if( !isConnected() ) {
			connectUser();
		}
		return m_UserConnected;
	}
	
	/**
	 * Connect user using OS User and process
	 * 
	 * @return a connected user object
	 * @throws UM_Exception
	 */
	public UM_UserConnected connectUser() throws UM_Exception 
	{
		m_Logger.trace();
		if (isConnected())
		{
			return m_UserConnected;
		}

		// Null credentials select authentication through the login configuration and node instead
		// of a given name and password.
		return connectUser(null, null);
	}

	/**
	 * Connect user using credentials
	 * 
	 * @param osUserName
	 *            OS user name
	 * @param osUserPassword
	 *            OS user password
	 * @return a connected user object
	 * @throws UM_Exception
	 */
	public UM_UserConnected connectUser( String osUserName, String osUserPassword ) throws UM_Exception 
	{
		// The connect is skipped only when already connected as the same identity. Otherwise the
		// whole sequence runs again and replaces storage and user.
		m_Logger.trace();
		// check if user is still connected to storage
		if (isConnected() && osUserName != null && osUserName.equals(m_Identity)) 
		{
			return m_UserConnected;
		}

		try 
		{
			// check properties
			if( !m_CurrentConfiguration.isComplete() ) 
			{
				m_Logger.debug("Missing user management properties");
				// Thrown inside the try, so the caller receives it wrapped as error 2.
				throw new UM_Exception( UM_Exception.ERR_UM_MISSING_PROPERTIES );
			}

			// get identity
			if (m_CurrentConfiguration.getIdentity().length() < 1) 
			{
				// An empty configured identity means authenticating first. A configured identity
				// is used as it is, with no authentication step.
				m_Logger.debug("No identity is given");
				if (osUserName == null) 
				{
					m_Logger.debug("Try to authenticate CORP.EXAMPLE user");
					// The identity becomes the GSS client principal name with its realm part
					// removed.
					m_Identity = this
							.authenticate(m_CurrentConfiguration.getLoginConfFileName(), m_CurrentConfiguration.getNode());
				}
				else 
				{
					m_Logger.debug("Try to authenticate with connect as...");
					this.authenticateAs(osUserName, osUserPassword,
							m_CurrentConfiguration.getLoginConfFileName());
					// The given name becomes the identity only after authenticateAs returns
					// without throwing.
					m_Identity = osUserName;
				}
			} 
			else 
			{
				if (m_Logger.isInfo()) {
					m_Logger.info("Identity is given and will be used:" + m_CurrentConfiguration.getIdentity());					
				}
				m_Identity = m_CurrentConfiguration.getIdentity();
			}
			m_Logger.debug("Authentication successfull");

			// get storage access
			m_Storage = UM_StorageFactory.createStorage(m_Logger, m_CurrentConfiguration
					.getStorageType(), 
					m_CurrentConfiguration.getSapNiCSNUser(),
					m_CurrentConfiguration.getSapNiCSNPassword(),
					m_CurrentConfiguration.getNode(), m_CurrentConfiguration
					.getDatabaseName(), m_CurrentConfiguration.getUserName(), m_CurrentConfiguration
					.getUserPassword(), m_CurrentConfiguration.getMaxSessions(), m_CurrentConfiguration.getSQLTraceFileName());
			m_DefaultRepository = null;
			m_Logger.debug("Storage access has been established");

			m_Logger.debug("Root access has been established");

			// get user access
			try
			{
				// Only error code 18 leads to adding the user; any other code is rethrown as error
				// 2.
				m_UserConnected = m_Storage.connectUser(new UM_Value(m_Identity));
			}
			catch (UM_Exception umEx)
			{
				// Check if the usage of an unknown user in the source system
				// results in a no target key error...
				if( umEx.errorCode() != UM_Exception.ERR_UM_UNKNWON_USER )
				{
	                m_Logger.debug("Login " + m_Identity + " on user management failed");
					throw new UM_Exception(UM_Exception.ERR_UM_CONNECT, umEx);
				}

				// since the user could not be found and probably is not stored in the
				// user management database, we add it!
				m_Logger.debug("User access could not be established, trying to add user...");

				// add user to user managment first if it was not already created there
				m_Storage.addUserAndConnect(new UM_Value(m_Identity));
				// Second connect attempt after adding the user; a failure here goes to the outer
				// catch.
				m_UserConnected = m_Storage.connectUser(new UM_Value(m_Identity));
			}

			// A null user is treated the same as a failed login.
			if (m_UserConnected == null)
			{
                m_Logger.debug("Login " + m_Identity + " on user management failed");
				throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
			}

			// successfully logged on
			m_Logger.debug("User access has been established");
		} 
		catch (Exception e) 
		{
			// Every failure, including the UM_Exceptions thrown above, is wrapped once more as
			// error 2, so the cause chain can hold error 2 twice. Identity and storage keep
			// whatever was set before the failure; only the user object is cleared.
			m_UserConnected = null;
            m_Logger.debug("Login " + m_Identity + " on user management failed", e);
			throw new UM_Exception(UM_Exception.ERR_UM_CONNECT, e);
		}
		return m_UserConnected;
	}

	/**
	 * Authentication
	 * 
	 * @param loginConf
	 *            login configuration file
	 * @param umHost
	 *            user management host
	 * @return user login
	 * @throws UM_Exception
	 */
	private String authenticate( String loginConf, String umHost ) throws UM_Exception 
	{
		m_Logger.trace();
		String userLogin = "";
		Socket socket = null;
		GSSContext context = null;
		
		try 
		{
			
			// These are JVM-wide system properties and affect every JAAS and GSS use in the
			// process. With useSubjectCredsOnly false, JGSS may obtain credentials without a JAAS
			// Subject.
			System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
			System.setProperty("java.security.auth.login.config", loginConf);
			
	        DataInputStream inStream;
	        DataOutputStream outStream;
	        Oid krb5Oid;
	        GSSManager manager;
	        GSSName serverName;
	        GSSCredential clientCredential;

	        String server;
	        String hostName = umHost;
	        int port = 7654;
	        byte[] token;

	        // Service principal in the form host/<node>@realm.
	        server = "host/" + umHost  + "@CORP.EXAMPLE";

	        // Opening connection to the ClientService on the host 'hostName' and port '7654'
	        socket = new Socket(hostName, port);

	        inStream = new DataInputStream(socket.getInputStream());
	        outStream = new DataOutputStream(socket.getOutputStream());

	        // Oid for Kerberos V5
	        krb5Oid = new Oid("1.2.840.113554.1.2.2");

	        // GSS manager obtained
	        manager = GSSManager.getInstance();

	        // Server principal name
	        serverName = manager.createName(server, null);

	        // User domain account credential.
	        clientCredential = manager.createCredential(GSSCredential.INITIATE_ONLY);

	        // Generating context using the mechanism above
	        context = manager.createContext(serverName, krb5Oid, null, GSSContext.DEFAULT_LIFETIME);

	        // These are only requests; context establishment may grant fewer of these services.
	        context.requestMutualAuth(true);
	        context.requestConf(true);
	        context.requestInteg(true);

	        // The first initSecContext call takes an empty input token. Each round sends the
	        // produced token with an int length prefix and reads the reply in the same format
	        // through readToken.
	        token = new byte[0];
	        while (!context.isEstablished()) 
	        {
                // A null result means there is nothing to send this round.
                token = context.initSecContext(token, 0, token.length);

	            // Send a token to the peer if one was generated by initSecContext
	            if (token != null) 
	            {
	                outStream.writeInt(token.length);
	                outStream.write(token);
	                outStream.flush();
	            }

	            // If the client has not finished with the context establishment,
	            // there are more tokens to read in
	            if (!context.isEstablished()) 
	            {
	                token = readToken(inStream);
	            }
	        }

	        // We need only some part of user login
	        userLogin = clientCredential.getName().toString();
	        
			// Strips the realm, e.g. "user@REALM" becomes "user". An index of 0 or -1 leaves the
			// name unchanged.
			int userLoginAtIndex = userLogin.indexOf('@');
			if ( userLoginAtIndex > 0 ) 
			{
				userLogin = userLogin.substring(0, userLoginAtIndex);
			}

		} 
		catch (Exception e) 
		{
			// This is an exact class comparison, so subclasses of UM_Exception are also replaced
			// by error 33, and the cause is dropped.
			if (e.getClass() != UM_Exception.class) 
			{
				UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_AUTHENTICATION_FAILED);
				throw umException;
			} 
			else
				throw (UM_Exception) e;
		}
		finally
		{
			if (context != null)
			{
				try { context.dispose(); } catch (GSSException e) { }
			}
			if (socket != null)
			{
				try { socket.close(); } catch (IOException e) { }
			}
		}
		return userLogin;
	}

	/**
	 * Reads a length-prefixed token, growing the buffer only as data arrives
	 */
	private static byte[] readToken( DataInputStream in ) throws IOException
	{
		// Four-byte big-endian length, matching writeInt on the sending side.
		int length = in.readInt();
		if (length < 0)
		{
			throw new IOException("Invalid token length: " + length);
		}
		// Memory grows only as bytes actually arrive, so a huge announced length is not allocated
		// up front. For example, a length of 20000 is read as 8192, 8192 and 3616 bytes.
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, chunk.length));
		int remaining = length;
		while (remaining > 0)
		{
			int read = in.read(chunk, 0, Math.min(chunk.length, remaining));
			// If the stream ends before the announced length is reached, EOFException is thrown
			// and no partial token is returned.
			if (read < 0)
			{
				throw new EOFException();
			}
			buffer.write(chunk, 0, read);
			remaining -= read;
		}
		return buffer.toByteArray();
	}

	/**
	 * Authentication
	 * 
	 * @param userLogin
	 * @param password
	 * @param loginConf
	 * @throws UM_Exception
	 */
	private void authenticateAs( String userLogin, String password,
			String loginConf ) throws UM_Exception
	{
		m_Logger.trace();
		LoginContext lc = null;
		try 
		{
			System.setProperty("java.security.auth.login.config", loginConf);
			CallbackHandler cb = new MyCallbackHandler(userLogin, password);
			// The entry name is looked up in the login configuration file set just above.
			lc = new LoginContext("com.sap.sdb.tools.login", cb);
		} 
		catch (LoginException e) 
		{
			// Setup and login failures all map to error 33, and the original cause is dropped.
			UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_AUTHENTICATION_FAILED);
			throw umException;
		} 
		catch (SecurityException e) 
		{
			UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_AUTHENTICATION_FAILED);
			throw umException;
		}

		try 
		{
			lc.login();
		} 
		catch (LoginException e) 
		{
			UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_AUTHENTICATION_FAILED);
			throw umException;
			
		}

	}

	private class MyCallbackHandler implements CallbackHandler 
	{

		/**
		 * Shadows the outer m_Identity; the handler holds only the name it was given.
		 */
		private String m_Identity;

		private String m_Password;

		MyCallbackHandler(String identity, String password) 
		{
			m_Identity = identity;
			m_Password = password;
		}

		public void handle( Callback[] callbacks ) throws IOException,
				UnsupportedCallbackException 
		{
			for( int i = 0; i < callbacks.length; i++ ) 
			{
				// Informational messages are skipped so they do not fail the login.
				if( callbacks[i] instanceof TextOutputCallback ) continue;

				if( callbacks[i] instanceof NameCallback ) 
				{
					NameCallback nc = (NameCallback) callbacks[i];
					nc.setName(m_Identity);
				} 
				else if( callbacks[i] instanceof PasswordCallback ) 
				{
					PasswordCallback pc = (PasswordCallback) callbacks[i];
					pc.setPassword(m_Password.toCharArray());
				} 
				else 
				{
					// Any other callback type fails the login, which authenticateAs reports as
					// error 33.
					throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
				}
			}
		}
	}

	SdbLogger getLogger() 
	{
		return m_Logger;
	}
	
    /**
     * Creates a new <code>UM_DatabaseSession</code> object.
     * @param database the database object wrapping the native connection object
     * @param connectionKey the connection key
     * @return new session object
     */
    public UM_DatabaseSession getDatabaseSession(UM_DatabaseCommon database, UM_ConnectionKey connectionKey)
    {
    	m_Logger.trace();
    	// A new session is created on every call; nothing is cached.
    	return new UM_DatabaseSession(m_Logger, database, connectionKey);
    }

	public void setSapNiCSNConnectParameter(String csnUser, String csnPassword) 
	{
		// Precondition: a connect must already have run, because m_Storage is set only by
		// connectUser.
		m_CurrentConfiguration.setSapNiCSNConnectParameter(csnUser, csnPassword);
		m_Storage.setSapNiCSNConnectParameter(csnUser, csnPassword);
	}

}
