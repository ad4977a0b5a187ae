package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Storage backed by the UM database. Each public method takes a UM connection, commits on success,
 * turns any exception into the result of ExceptionHandler and hands the connection back in
 * finally, even when getting it failed and con is still null.
 */
public class UM_StorageSecure implements IUM_Storage{

	/**
	 * The connected user; set by connectUser and addUserAndConnect and used as the owner of
	 * objects built here.
	 */
	private UM_UserConnected m_User;

	private SdbLogger m_Logger;

	public UM_DatabaseMaxDB addDatabase(UM_Server server, UM_Value nodeName,
			UM_Value databaseName) throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_GUID databaseId = addChild(con, server.m_Id,
										  UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB,
										  databaseName);
			// The node name is stored as a property of the new database; the in-memory object
			// below mirrors that row under the same ids.
			UM_GUID nodeNameId = setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_NODE_NAME, nodeName);
			UM_Object newNodeName = new UM_Object(this, m_User.m_Id, databaseId,
 					     nodeNameId,
 					     UM_ObjectType.TYPE_ID_UM_NODE_NAME,
 					     nodeName, false);
			UM_DatabaseMaxDB newDatabase = new UM_DatabaseMaxDB(this, m_User.m_Id,
														   server.m_Id,
														   databaseId,
														   newNodeName,
														   databaseName,
														   false);
			// - close the connection with COMMIT
			con.commit();
			// - return result
			return newDatabase;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_DatabaseMinDB addDatabaseMinDB(UM_Server server, UM_Value nodeName,
			UM_Value databaseName, UM_Value port, boolean isDQE)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_GUID databaseId = addChild(con, server.m_Id,
										  UM_ObjectType.TYPE_ID_UM_DATABASE_MINDB,
										  databaseName);
			UM_GUID nodeNameId = setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_NODE_NAME, nodeName);
			// The DQE flag is stored as the text "1" or "0", and the port as its string form.
			UM_Object objIsDQE = setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_MINDB_IS_DQE, (isDQE ? "1" : "0"));
			UM_Object objPort = setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_MINDB_PORT, port.toString());
			UM_Object newNodeName = new UM_Object(this, m_User.m_Id, databaseId,
 					     nodeNameId,
 					     UM_ObjectType.TYPE_ID_UM_NODE_NAME,
 					     nodeName, false);
			UM_DatabaseMinDB newDatabase = new UM_DatabaseMinDB(this, m_User.m_Id,
														   server.m_Id,
														   databaseId,
														   newNodeName,
														   databaseName,
														   objPort,
														   objIsDQE,
														   false);
			// - close the connection with COMMIT
			con.commit();
			// - return result
			return newDatabase;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Permissions getUserPermissions(UM_User user)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Permissions permissions = new UM_Permissions(this, null);
			ResultSet rs = getUserPermissions(con, user.m_Id);
			UM_Permission newPermission = null;
			UM_GUID permissionId = null;
			while (rs.next()) {
				// Columns: 1 permission id bytes, 2 and 3 the two permission values.
				permissionId = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission(this, permissionId,
												  new UM_Value(rs.getString(2)),
												  new UM_Value(rs.getString(3)));
				permissions.addToList(newPermission);
			}

			// - close the connection with COMMIT
			// - return result
			con.commit();
			return permissions;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Permissions getUsergroupPermissions(UM_Usergroup usergroup)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Permissions permissions = new UM_Permissions(this, null);
			ResultSet rs = getUsergroupPermissions(con, usergroup.m_Id);
			UM_Permission newPermission = null;
			UM_GUID permissionId = null;
			while (rs.next()) {
				permissionId = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission(this, permissionId,
												  new UM_Value(rs.getString(2)),
												  new UM_Value(rs.getString(3)));
				permissions.addToList(newPermission);
			}

			// - close the connection with COMMIT
			// - return result
			con.commit();
			return permissions;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Permissions getUserAllPermissions(UM_User user)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Permissions permissions = new UM_Permissions(this, null);
			ResultSet rs = getUserAllPermissions(con, user.m_Id);
			UM_Permission newPermission = null;
			UM_GUID permissionId = null;
			while (rs.next()) {
				permissionId = new UM_GUID(rs.getBytes(1));
				// The "all" queries return two more columns: 4 an integer and 5 a further value.
				newPermission = new UM_Permission(this, permissionId,
												  new UM_Value(rs.getString(2)),
												  new UM_Value(rs.getString(3)),
												  rs.getInt(4),
												  new UM_Value(rs.getString(5)));
				permissions.addToList(newPermission);
			}

			// - close the connection with COMMIT
			// - return result
			con.commit();
			return permissions;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Permissions getUsergroupAllPermissions(UM_Usergroup usergroup)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Permissions permissions = new UM_Permissions(this, null);
			ResultSet rs = getUsergroupAllPermissions(con, usergroup.m_Id);
			UM_Permission newPermission = null;
			UM_GUID permissionId = null;
			while (rs.next()) {
				permissionId = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission(this, permissionId,
												  new UM_Value(rs.getString(2)),
												  new UM_Value(rs.getString(3)),
												  rs.getInt(4),
												  new UM_Value(rs.getString(5)));
				permissions.addToList(newPermission);
			}

			// - close the connection with COMMIT
			// - return result
			con.commit();
			return permissions;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_User addUser(UM_Value userName) throws UM_Exception{
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_GUID userId = addUser(con, userName);
			UM_User newUser = new UM_User(this, userId, userName);
			// - close the connection with COMMIT
			con.commit();
			// - return result
			return newUser;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Usergroup addUsergroup(UM_Value usergroupName) throws UM_Exception{
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			// Usergroups, like users, sit at the top level under NULL_GUID.
			UM_GUID usergroupId = addChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, usergroupName);
			UM_Usergroup newUsergroup = new UM_Usergroup(this, usergroupId, usergroupName);
			// - close the connection with COMMIT
			con.commit();
			// - return result
			return newUsergroup;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public void addUser(UM_Usergroup usergroup, UM_User user) throws UM_Exception{
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			// The user is linked into the group under the user's own name, not copied.
			addChildLink(con, usergroup.m_Id, user.m_Id, user.m_Value);
			// - close the connection with COMMIT
			con.commit();
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_UserConnected addUserAndConnect(UM_Value userName)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			// - add the new user
			UM_GUID userId = addUser(con, userName);
			// - connect the new user
			UM_UserConnected newUser = new UM_UserConnected(this, userId, userName);
			// - assign pointer to connected user
			m_User = newUser;
			// - set the default repository, own location and shared
			// location only if it is not already set
			UM_RepositoryMy repositoryMy = getRepositoryMy(con, newUser);
			setDefaultRepositoryLocationOwn(con, repositoryMy);
			setDefaultRepositoryLocationShared(con, repositoryMy);
			// - close the connection with COMMIT
			// - return result
			con.commit();
			return newUser;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Creates the user at the top level together with its "My Repository" and "My Landscape"
	 * children, all on the caller's connection, so the caller's commit stores them together.
	 */
	private UM_GUID addUser(Connection con, UM_Value userName)
			throws UM_Exception {
		// - trace
		m_Logger.trace();
		UM_GUID userId = addChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, userName);
		addChild(con, userId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY, new UM_Value("My Repository"));
		addChild(con, userId, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, new UM_Value("My Landscape"));
		return userId;
	}

	private UM_RepositoryLocationDB setDefaultRepositoryLocationOwn(Connection con, UM_RepositoryMy repositoryMy)
		throws UM_Exception{
		// - trace
		m_Logger.trace();

		UM_RepositoryLocationDB locationOwn = null;

		// - load default repository
		UM_Repository repository = getDefaultRepository(con);

		UM_ConnectionKey newConnectionKey = null;

		// The own location is looked up under the user's repositoryMy; a new one is created only
		// when none exists yet, so repeated calls reuse the first.
		ResultSet rs = getFirstChild(con, repositoryMy.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null);

		locationOwn = (UM_RepositoryLocationDB)getNextChild(con, rs);

		if(locationOwn == null){
			// - create own location for user
			// - load server
			rs = getFirstChild(con, repository.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, null);
			// Takes the first server of the default repository and the first MaxDB database under
			// that server; the casts assume those children have these types.
			UM_Server server = (UM_Server)getNextChild(con, rs);
			// - load database
			rs = getFirstChild(con, server.m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, null);
			UM_DatabaseMaxDB database = (UM_DatabaseMaxDB)getNextChild(con, rs);
			// - make own location
			UM_GUID repositoryLocationId = addChild(con, repositoryMy.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, m_User.m_Value);
			// - add a link to server
			addChildLink(con, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// - add a link to database
			addChildLink(con, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// - add schema name
			UM_GUID newSchemaId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYOWN"), UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// The in-memory schema carries the same cascade delete type as the stored child.
			UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYOWN"), false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// - create a connection key to own location with user name
			UM_GUID connectionKeyId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, m_User.m_Value);
			// - - add description
			UM_GUID connectionKeyDescriptionId = setProperty(con, connectionKeyId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, new UM_Value("Auto generated connection key"));
			// - - add key type
            UM_GUID connectionKeyTypeId = setProperty(con, connectionKeyId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, new UM_Value(0));
            UM_Object newConnectionKeyDescription = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyDescriptionId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, new UM_Value("Auto generated connection key"), false);
            UM_Object newConnectionKeyType = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyTypeId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, new UM_Value(0), false);
            newConnectionKey = new UM_ConnectionKey(this, m_User.m_Id, repositoryLocationId, connectionKeyId, m_User.m_Value, newConnectionKeyType, newConnectionKeyDescription, false);
			// - add connection parameters
            setConnectionParameter(con, newConnectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");
            locationOwn = new UM_RepositoryLocationDB(this,
            		                                  m_User.m_Id,
 					     repositoryMy.m_Id,
 					     repositoryLocationId,
 					     m_User.m_Value,
 					     server,
 					     database,
 					     newConnectionKey,
 					     newSchema);
		}
		else{
			// - get the connection key
			rs = getFirstChild(con, locationOwn.m_Id, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, new UM_ValueFilter(m_User.m_Value.toString()));
			newConnectionKey = (UM_ConnectionKey)getNextChild(con, rs);
			// An existing location without a key for this user gets one, with the same connection
			// parameters as in the creation branch.
			if(newConnectionKey == null){
				// - add connection to user
				newConnectionKey = addConnectionKey(con, locationOwn, new UM_Value(m_User.m_Value.toString()), new UM_Value("Auto generated connection key"));
				setConnectionParameter(con, newConnectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");
			}
		}

		// - ensure database connection
		UM_SessionAttributesSQL sessionAttributes = new UM_SessionAttributesSQL();
    	// - set default values for session attributes
    	sessionAttributes.setAutocommit("OFF");

    	// If the test session fails, UM_Exception(1) leaves this method before the caller's
    	// commit, so the caller never commits the locations and keys created above.
    	if(!testSessionRepository(con, locationOwn.m_Database, newConnectionKey, sessionAttributes)){
    		m_Logger.debug("Repository own location not available", "Used database "+locationOwn.m_Database+
					"\nUsed user: "+m_User);
			throw new UM_Exception(1);
    	}

		return locationOwn;
	}

	private UM_RepositoryLocationDB setDefaultRepositoryLocationShared(Connection con, UM_RepositoryMy repositoryMy)
		throws UM_Exception{
		// - trace
		m_Logger.trace();
		UM_Repository repository = getDefaultRepository(con);
		// - get children, repository location type shared
		ResultSet rs = getFirstChild(con, repository.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null);
		UM_RepositoryLocationDB locationShared = (UM_RepositoryLocationDB)getNextChild(con, rs);
		if(locationShared == null){
			// - create shared location for user
			// - load server
			rs = getFirstChild(con, repository.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, null);
			UM_Server server = (UM_Server)getNextChild(con, rs);
			rs = getFirstChild(con, server.m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, null);
			UM_DatabaseMaxDB database = (UM_DatabaseMaxDB)getNextChild(con, rs);
			// - make shared location
			UM_GUID repositoryLocationId = addChild(con, repositoryMy.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, m_User.m_Value);
			// - add a link to server
			addChildLink(con, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// - add a link to database
			addChildLink(con, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// - add schema name
			UM_GUID newSchemaId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYSHARED"), UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYSHARED"), false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// - create a connection key to shared location with user name
			UM_GUID connectionKeyId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, m_User.m_Value);
			// - - add description
			UM_GUID connectionKeyDescriptionId = setProperty(con, connectionKeyId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, new UM_Value("Auto generated connection key"));
			// - - add key type
            UM_GUID connectionKeyTypeId = setProperty(con, connectionKeyId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, new UM_Value(0));
            UM_Object newConnectionKeyDescription = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyDescriptionId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, new UM_Value("Auto generated connection key"), false);
            UM_Object newConnectionKeyType = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyTypeId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, new UM_Value(0), false);
            UM_ConnectionKey newConnectionKey = new UM_ConnectionKey(this, m_User.m_Id, repositoryLocationId, connectionKeyId, m_User.m_Value, newConnectionKeyType, newConnectionKeyDescription, false);
			// - add connection parameters
            setConnectionParameter(con, newConnectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");
            locationShared = new UM_RepositoryLocationDB(this,
            		                                  m_User.m_Id,
 					     repositoryMy.m_Id,
 					     repositoryLocationId,
 					     m_User.m_Value,
 					     server,
 					     database,
 					     newConnectionKey,
 					     newSchema);
		}
		else{
			rs = getFirstChild(con, locationShared.m_Id, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, new UM_ValueFilter(m_User.m_Value.toString()));
			UM_ConnectionKey connectionKey = (UM_ConnectionKey)getNextChild(con, rs);
			if(connectionKey==null){
				// - add connection to user
				connectionKey = addConnectionKey(con, locationShared, new UM_Value(m_User.m_Value.toString()), new UM_Value("Auto generated login"));
				setConnectionParameter(con, connectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");
			}
		}
		return locationShared;
	}

	public UM_UserConnected connectUser(UM_Value userName) throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			// - get user
			ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER_CONNECTED, new UM_ValueFilter(userName.toString()));
			if(!rs.next()){
				throw new UM_Exception(2);
			}
			// m_User is replaced only after a matching row exists; when no user matches,
			// UM_Exception(2) is thrown and the previously connected user stays in place.
			m_User = new UM_UserConnected(this);
			// Columns are read by position: 1 owner, 2 parent, 3 id, 4 type, 5 value, 6 reference
			// id, 7 integrity type.
			m_User.m_OwnerId.setBytes(rs.getBytes(1));
			m_User.m_ParentId.setBytes(rs.getBytes(2));
			m_User.m_Id.setBytes(rs.getBytes(3));
			m_User.m_TypeId.setBytes(rs.getBytes(4));
			m_User.m_Value = new UM_Value(rs.getString(5));
			// A null reference id in column 6 is stored as NULL_GUID rather than as empty bytes.
			if(rs.getBytes(6) != null){
				m_User.m_RefId.setBytes(rs.getBytes(6));
			}else{
				m_User.m_RefId = UM_GUID.NULL_GUID;
			}
			m_User.m_IntegrityType = rs.getInt(7);
			// - close the connection with COMMIT
			con.commit();
			// - return result
			return m_User;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_User getUser(UM_Value userName) throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			// - get user
			ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, new UM_ValueFilter(userName.toString()));
			// Only the first matching row is read; null comes back when no user has this name.
			UM_User newUser = (UM_User)getNextChild(con, rs);
			// - close the connection with COMMIT
			// - return result
			con.commit();
			return newUser;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Usergroup getUsergroup(UM_Value usergroupName) throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			// - get usergroup
			ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, new UM_ValueFilter(usergroupName.toString()));
			// Only the first matching row is read; null comes back when no group has this name.
			UM_Usergroup newUsergroup = (UM_Usergroup)getNextChild(con, rs);
			// - close the connection with COMMIT
			// - return result
			con.commit();
			return newUsergroup;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Users getUsers() throws UM_Exception {
		// - trace
		m_Logger.trace();
		// - open a connection
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Users users = new UM_Users(this, (UM_ValueFilter)null);
			// - get users
			ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, null);
			UM_User newUser = (UM_User)getNextChild(con, rs);
			// getNextChild yields null once the rows run out, which ends the loop; with no users
			// an empty list comes back.
			for(;newUser!=null;newUser = (UM_User)getNextChild(con, rs)){
				users.addToList(newUser);
			}
			// - close the connection with COMMIT
			// - return result
			con.commit();
			return users;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

}
