package com.sap.sdb.tools.usermanagement;
import com.sap.dbtech.rte.comm.NiCommunication;
import com.sap.dbtech.rte.comm.RTEException;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Properties;

public class UM_StorageSecure  implements IUM_Storage
{
	/*
	 *   Some guidelines for working with connections:
	 *
	 *   - make sure that you return all connections taken from Pool
	 *   - take connection from pool only once in the method and use this connection in
	 *     all subsequent methods and also return it only once in the finally branch
	 *   - always return database connections taken from Pool in finally branch to ensure that all 
	 *     database connections are returned even if exception occur
	 */

	
	private static HashMap		    m_ObjectTypeIds;

	private SdbLogger				m_Logger;
	private String                  m_SapNiCSNUser = null;
	private String                  m_SapNiCSNPassword = null;
	
	

 
	private void determineSessionPrivileges(UM_SessionSQL session, String dbUser) throws UM_Exception {

		this.m_Logger.trace();

		/* 
		 * The session type may already be stored in the connection key
		 */
		if (session.getConnectionKey().m_SessionType != null) {
			// The privileges are looked up once per connection key. Later sessions on the same key
			// reuse the stored session type and skip both queries.
			session.m_SessionType = session.getConnectionKey().m_SessionType;
		} else {

			//
			// SYSDBA
			//
			try {

				Connection con = session.getConnection();
				PreparedStatement stmt = null;
				ResultSet rs;
				stmt = con.prepareStatement("select true from domain.users where username = ? and usermode = 'SYSDBA'");
				stmt.setString(1, dbUser);
				rs = stmt.executeQuery();

				// No matching row leaves the session without the SYSDBA flag. It is never an
				// error.
				if (rs.next() && rs.getBoolean(1)) {
					session.getSessionType().setIsSYSDBA();
				}

				// The replication flag is queried only when the database reports replication.
				// Otherwise the session never gets it.
				if (hasReplication(con)) {
					stmt = con.prepareStatement("select true from domain.users where username = ? and isreplicationuser = 'YES'");
					stmt.setString(1, dbUser);
					rs = stmt.executeQuery();

					if (rs.next() && rs.getBoolean(1)) {
						session.getSessionType().setIsReplication();
					}
				}

				// save the session type to the connection key
				session.getConnectionKey().m_SessionType = session.m_SessionType;

			} catch (SQLException e) {
				m_Logger.debug("Can not determine user privileges", e);
				// Any SQL failure during the lookup ends in error 93, and no session type is
				// stored on the key.
				throw ExceptionHandler(93, e); // Can not determine the user privileges
			}

		}

	}

	

	private class SessionDescriptor {

		SessionDescriptor(Connection con, UM_ConnectionKey conKey, UM_DatabaseCommon database) throws UM_Exception {
			userName = getConnectionKeyUserName(con, conKey);
			// The password and node name properties are read unconditionally, so both must exist
			// for the key and the database.
			userPassword = getProperty(con, conKey, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_PASSWORD).m_Value.toString();
			nodeName = getProperty(con, database, UM_ObjectType.TYPE_ID_UM_NODE_NAME).m_Value.toString();
			databaseName = database.m_Value.toString();
			UM_Object parentObject = getObjectById(con, database.m_ParentId);
			// The server stays null unless the database's parent object is a UM_Server.
			if (parentObject instanceof UM_Server) {
				this.server = (UM_Server)parentObject;
			}			
		}
		public String userName;
		public String userPassword;
		public String nodeName;
		public String databaseName;
		public UM_Server server = null;

		
		public String toString () {
			// The parts are joined with no separator. Node "h", database "DB" and user "U" give
			// "hDBU".
			return nodeName + databaseName + userName;
		}

	}


	private boolean isDQE(Connection con, UM_DatabaseMinDB database) throws UM_Exception {
		this.m_Logger.trace();

		UM_Object isDQE = getProperty(con, database, UM_ObjectType.TYPE_ID_UM_MINDB_IS_DQE);
		if (isDQE == null) {
			return false;
		}

		// Only a stored name of exactly "1" counts as DQE. A missing property means false.
		return isDQE.getName().equals("1");
	}


	private String getMinDBPort(Connection con, UM_DatabaseMinDB database) throws UM_Exception {
		this.m_Logger.trace();

		UM_Object port = getProperty(con, database, UM_ObjectType.TYPE_ID_UM_MINDB_PORT);
		if (port == null) {
			// An empty string is returned when no port is stored.
			return "";
		}

		return port.getName();
	}


	
	private Properties getDQEConnectProperties(Connection con, UM_ConnectionKey login, String user, String password) throws UM_Exception {

		this.m_Logger.trace();

		Properties connectProps = new Properties();

		connectProps.put("user", user);
		connectProps.put("password", password);

		UM_Objects linkedCatalogs = this.getObjectsByTypeId(con, login, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG, null);
		UM_Iterator iterator = linkedCatalogs.iterator();
		// Numbering starts at 2 because the DQE's own login uses the unsuffixed "user" and
		// "password" keys. With two linked catalogs the keys are catalog2, driver2, url2, user2,
		// password2, then catalog3 through password3.
		int catalogCount = 2;

        // cycle through linked catalogs and fill Properties object
		while (iterator.hasNext()) {
			UM_Object linkedCatalog = (UM_Object)iterator.next();

			// Every linked catalog must carry all four properties, and none may have a null name,
			// because Properties rejects null values.
			String linkedCatalogUser = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_USER).getName();
			String linkedCatalogPassword = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_PASSWORD).getName();
			String linkedCatalogDriver = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_DRIVER).getName();
			String linkedCatalogURL = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_URL).getName();

			connectProps.put("catalog" + catalogCount, linkedCatalog.getName());
			connectProps.put("driver" + catalogCount, linkedCatalogDriver);
			connectProps.put("url" + catalogCount, linkedCatalogURL);
			connectProps.put("user" + catalogCount, linkedCatalogUser);
			connectProps.put("password" + catalogCount, linkedCatalogPassword);
			catalogCount++;
		}

		return connectProps;
	}





	/*
	 * Returns the children matching 
	 * - parentID
	 * - typeId
	 * - filter parameters
	 */
	private ResultSet getFirstChild(Connection con,
			UM_GUID parentId,
			UM_GUID typeId,
			UM_ValueFilter filter) throws UM_Exception		
	{
		m_Logger.trace();

		try
		{
			// execute select
			PreparedStatement select = null;

			select = con.prepareStatement("CALL UM.GetObjects(?, ?, ?)");
			select.setBytes(1, parentId.getBytes());
			if (typeId != null) {
				select.setBytes(2, typeId.getBytes());
			} else {
				select.setNull(2, Types.BINARY);
			}

			// A null filter is sent as "%", while a null type id is sent as SQL NULL.
			if (filter == null)
			{
				select.setString(3, "%");
			}
			else
			{
				select.setString(3,filter.toString());
			}

			if (m_Logger.isDebug())
			{
				m_Logger.debug("Parent: " + UM_Utils.toString(parentId));
				m_Logger.debug("Filter: " + UM_Utils.toString(filter));
				m_Logger.debug("Type: " + UM_Utils.toString(typeId));
				m_Logger.debug("Case Sensitive: " + (filter != null ? (filter.isCaseSensitive() ? "true" : "false") : "no filter"));
			}

			// The caller owns the returned result set and reads it through getNextChild.
			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(21, e);
		}
	}
 

	// Returns the next child from the result set of a getFirstChild call
	private UM_Object getNextChild(Connection con,ResultSet rs) throws UM_Exception
	{
		m_Logger.trace();
		try
		{
			// Returns null on a null or exhausted result set, so callers loop until null. Expected
			// columns: 1 owner, 2 parent, 3 id, 4 type, 5 value, 6 ref id, 7 integrity type.
			if (rs == null) return null;

			if (!rs.next()) return null;

			//create object
			UM_GUID typeId = new UM_GUID(rs.getBytes(4));
			// The type column is read before anything else because it picks the subclass that
			// createObject builds.
			UM_Object newObject = createObject(con,typeId);

			//copy values from result set
			newObject.m_OwnerId.setBytes(rs.getBytes(1));
			newObject.m_ParentId.setBytes(rs.getBytes(2));
			newObject.m_Id.setBytes(rs.getBytes(3));
			newObject.m_TypeId.setBytes(rs.getBytes(4));
			newObject.m_Value = new UM_Value(rs.getString(5));
			if (rs.getBytes(6) != null) {
				newObject.m_RefId.setBytes(rs.getBytes(6));
			} else {
				// A null ref id column is replaced by the shared NULL_GUID instead of leaving the
				// bytes unset.
				newObject.m_RefId = UM_GUID.NULL_GUID;
			} 
			newObject.m_IntegrityType = rs.getInt(7);
		
			if (m_Logger.isDebug())
			{
                StringBuilder debugStr =  new StringBuilder();
				debugStr.append(
						"Object owner id  : "+ UM_Utils.toString(newObject.m_OwnerId) + "\n" +
								"Object parent id : "+ UM_Utils.toString(newObject.m_ParentId) + "\n" +
								"Object id        : "+ UM_Utils.toString(newObject.m_Id)+ "\n" +
								"Object type id   : "+ UM_Utils.toString(newObject.m_TypeId)+ "\n" +
								"Object value     : "+ UM_Utils.toString(newObject.m_Value)+ "\n" +
								"Object ref id    : "+ newObject.m_RefId + "\n" +
								"Object integrity : "+ newObject.m_IntegrityType);

				m_Logger.debug("Fetched object...", debugStr.toString());
			}

			return newObject;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(22, e);   // Error during GetNextChild
		}
	}



	// Create a new object
	private UM_Object createObject(Connection con, UM_GUID typeId) throws UM_Exception
	{
		m_Logger.trace();
		UM_Object newObject = null;

		// create object
		if      (typeId.equals(UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY))						{ newObject = new UM_ConnectionKey(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE))							    { newObject = new UM_DatabaseMaxDB(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE_OTHER))						{ newObject = new UM_DatabaseCommon(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB))						{ newObject = new UM_DatabaseMaxDB(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE_MINDB))						{ newObject = new UM_DatabaseMinDB(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_LANDSCAPE))							    { newObject = new UM_Landscape(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY))							{ newObject = new UM_RepositoryMy(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY))							{ newObject = new UM_Repository(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN))               { newObject = new UM_RepositoryLocationDB(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB))         { newObject = new UM_RepositoryLocationDB(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP))       { newObject = new UM_RepositoryLocationHTTP(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB))			    { newObject = new UM_RepositoryLocationDB(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP))			    { newObject = new UM_RepositoryLocationHTTP(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_ROOT))									{ newObject = new UM_Root(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_SERVER))								{ newObject = new UM_Server(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_USER))                                  { newObject = new UM_User(this);}
		else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_USERGROUP))                             { newObject = new UM_Usergroup(this);}
		else																					{ newObject = new UM_Object(this);}

		// The type id is set after construction, so it is always the requested id whatever the
		// constructor sets.
		newObject.m_TypeId                                 = typeId;
 
		return newObject;
	}

	// Set object property
	private UM_GUID setProperty(Connection con,UM_GUID parentId,UM_GUID typeId, UM_Value value, int referentialIntegrity) throws UM_Exception
	{
		m_Logger.trace();
		try
		{
			CallableStatement stmt = con.prepareCall("CALL UM.UpdateObject(?, ?, ?, ?, ?)");

			stmt.setBytes(2, parentId.getBytes());
			stmt.setBytes(3, typeId.getBytes());
			stmt.setString(4, value.toString());
			stmt.setInt(5, referentialIntegrity);
			stmt.execute();

			// The id of the written object is read back from parameter 1 after execution.
			return new UM_GUID(stmt.getBytes(1));
		}
		catch (Exception e)
		{
			throw ExceptionHandler(32, e);    // Error during Set Property
		}
	}

	// Get the object type id for an object type identified by object name
	private UM_GUID getObjectTypeId(Connection con, String objectTypeName, boolean addObjectType) throws UM_Exception
	{
		// log function call
		m_Logger.trace();

		// initialize some variables
		PreparedStatement select = null;

		// try to find the object id in the hash
		try
		{
			UM_GUID objectTypeId = null;
				// The type id cache is static and shared by every instance, so a name resolved or
				// added once is never queried again for the life of the class.
				objectTypeId = (UM_GUID)m_ObjectTypeIds.get(objectTypeName);

			// if the object id is found, return it
			if (objectTypeId != null)
				return objectTypeId;

			// else execute the database call
			select = con.prepareStatement("CALL UM.GetObjectTypeId(?)");
			select.setString(1,objectTypeName);
			ResultSet rs = select.executeQuery();

			if (rs.next())
			{
				objectTypeId = new UM_GUID(rs.getBytes(1));		
				rs.close();

				m_ObjectTypeIds.put(objectTypeName,objectTypeId);
				return objectTypeId;
			}
			
			// if no entry is found
			else
			{
				// A missing type is created only when the caller allows it. The new row gets a
				// fresh GUID, is cached at once and is returned without a second lookup.
				if (addObjectType) {
					// if property type does not yet exist in the table (add it)
					PreparedStatement stmt = con.prepareStatement(
							"insert into um_object_types " +
							"  (id, name, description) " +
							"values " +
					"  (?, ?, ?)");

					// fill not null properties with default values
					objectTypeId = UM_GUID.getNew();
					stmt.setBytes(1,objectTypeId.getBytes());
					stmt.setString(2,objectTypeName);
					stmt.setString(3,"Created automatically");

					stmt.execute();

					m_ObjectTypeIds.put(objectTypeName,objectTypeId);
					return objectTypeId;

				} else {
					// throw a not found exception
					UM_Exception umException = new UM_Exception(24,objectTypeName);
					// This exception is caught by the catch below and passed to ExceptionHandler
					// with code 4, like any other failure here.
					throw umException;
				}
			}

		}
		catch (Exception e)
		{
			throw ExceptionHandler(4, e);    // Error during GetObjectTypeId
		}

	}
 


	// Create a new child object
	private UM_GUID addChild(Connection con,
			UM_GUID parentId,
			UM_GUID typeId,
			UM_Value value,
			int referentialIntegrity) throws UM_Exception
	{
		m_Logger.trace();
		try
		{
			// execute call
			CallableStatement stmt = con.prepareCall("CALL UM.AddObject(?,?,?,?,?)");
			stmt.setBytes(2, parentId.getBytes());
			stmt.setBytes(3, typeId.getBytes());
			stmt.setString(4, value.toString());
			stmt.setInt(5, referentialIntegrity);
			stmt.execute();

			// and return id of new object
			return new UM_GUID(stmt.getBytes(1));
		}
		catch (Exception e)
		{
			throw ExceptionHandler(23, e);    //Error During AddChild
		}
	}

    // Create a new child link
	private void addChildLink(Connection con,
			UM_GUID ownerId,
			UM_GUID parentId,
			UM_GUID childId,
			UM_GUID typeId,
			UM_Value value ) throws UM_Exception
	{
		m_Logger.trace();
		// This overload always links with no referential integrity and discards the id of the new
		// link.
		addChildLink(con,parentId,childId,typeId,value,UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	// Create a new child link
	private UM_GUID addChildLink(Connection con,
			UM_GUID parentId,
			UM_GUID originObjectId,
			UM_GUID typeId,
			UM_Value value,
			int referentialIntegrity) throws UM_Exception
	{
		m_Logger.trace();
		try
		{

			// execute call
			CallableStatement stmt = con.prepareCall("CALL UM.AddObjectLink(?,?,?,?,?,?)");
			stmt.setBytes(2, parentId.getBytes());
			stmt.setBytes(3, originObjectId.getBytes());

			// A null type id or value is sent as SQL NULL.
			if (typeId == null) {
				stmt.setNull(4, Types.BINARY);
			} else {
				stmt.setBytes(4, typeId.getBytes());
			}

			if (value == null) {
				stmt.setNull(5, Types.CHAR);
			} else {
				stmt.setString(5, value.toString());
			}

			stmt.setInt(6, referentialIntegrity);
			stmt.execute();

			// and return id of new object
			return new UM_GUID(stmt.getBytes(1));
		} catch (Exception e) {
			throw ExceptionHandler(15, e);
		}
	}


	private UM_ConnectionKeys getConnectionKeysAssignedWithCon(Connection con, UM_Object parent, UM_ValueFilter filter) throws UM_Exception {

		m_Logger.trace();
		m_Logger.debug("Filter         : " + (filter != null ? filter.toString() : "null"));

		try {
			UM_ConnectionKeys connectionKeys = new UM_ConnectionKeys(this, parent, filter);

			PreparedStatement execStmt = con.prepareStatement("CALL UM.GetLoginsAssigned(?,?)");
			execStmt.setBytes(1, parent.m_Id.getBytes());

			if (filter == null) {
				execStmt.setNull(2,java.sql.Types.CHAR);
			} else {
				execStmt.setString(2, filter.toString());
			}

			ResultSet rs = execStmt.executeQuery();

			UM_ConnectionKey newConnectionKey = null;
			while ( (rs != null) && (rs.next()) ) {
				UM_GUID newConnectionKeyId = new UM_GUID(rs.getBytes(2));
				// Each returned row costs one more lookup for its replace-with-database-name
				// setting.
				boolean replaceWithDatabaseName = getReplaceWithDatabaseName(con, newConnectionKeyId);
				
				newConnectionKey = new UM_ConnectionKey(this, new UM_GUID(rs.getBytes(1)), parent, replaceWithDatabaseName);
				newConnectionKey.m_Id                = newConnectionKeyId;
				newConnectionKey.m_TypeId.setBytes(UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
				newConnectionKey.m_Value             = new UM_Value(rs.getString(3));
				newConnectionKey.m_IsLink            = rs.getBoolean(4);

				// Rows from the procedure are checked against the filter again here, and only
				// matching keys are added.
				if (equalsConnectionKeyFilter(con, newConnectionKey, filter, new UM_GUID(rs.getBytes(1)), replaceWithDatabaseName, rs.getString(3))) {
					connectionKeys.addToList(newConnectionKey);
				}
			}

			return connectionKeys;
		}
		catch (Exception e) {
			throw ExceptionHandler(37, e); // Error during getting assigned SQL connection keys
		}
	}



	// delete all childs with parent id, type id, and value like some filter
	private int deleteChilds(Connection con,
			UM_GUID parentId,
			UM_GUID typeId,
			UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();
		try
		{
			CallableStatement execStmt = con.prepareCall("CALL UM.DeleteObjects(?,?,?,?)");
			execStmt.setBytes(2, parentId.getBytes());
			if (typeId == null) {
				execStmt.setNull(3, Types.BINARY);
			} else {
				execStmt.setString(3, typeId.toString());
			}
			if (filter == null) {
				execStmt.setNull(4, Types.CHAR);
			} else {
				execStmt.setString(4, filter.toString());
			}

			execStmt.execute();

			// Parameter 1 returns the number of deleted objects.
			return  execStmt.getInt(1);
		}
		catch (Exception e)
		{
			throw ExceptionHandler(25, e);  // Error during delete childs
		}
	}

	// delete one child identified by id
	private void deleteChild(Connection con,UM_GUID objectId) throws UM_Exception,SQLException
	{
		m_Logger.trace();
		try
		{
			// execute call
			PreparedStatement execStmt = con.prepareStatement("CALL UM.DeleteObject(?)");
			execStmt.setBytes(1, objectId.getBytes());
			execStmt.execute();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(26, e);
		}

	}


    private ResultSet getDatabasesAllTypes(Connection con, UM_GUID parentId, UM_ValueFilter filter) throws UM_Exception {

        m_Logger.trace();

		try
		{
            // execute select
            PreparedStatement select = null;

            select = con.prepareStatement("CALL UM.GetDatabasesAllTypes(?, ?, ?)");
            select.setBytes(1, parentId.getBytes());
			
            // Without a filter the name is sent as NULL and the match is case-insensitive.
            if (filter == null)
            {
                select.setNull(2,java.sql.Types.CHAR);
                select.setBoolean(3,false);
            }
            else
            {
                select.setString(2,filter.toString());
                select.setBoolean(3,filter.isCaseSensitive());
			}
			
            return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(21, e);
		}

    }


	private ResultSet getPermissions(Connection con,
			UM_ValueFilter filter) throws UM_Exception {

m_Logger.trace();

		try
		{
			// execute select
			PreparedStatement select = con.prepareStatement("CALL UM.GetPermissions(?)");

			// A null filter is sent as SQL NULL.
			if (filter == null)
			{
				select.setNull(1,java.sql.Types.CHAR);
			}
			else
			{
				select.setString(1,filter.toString());
			}

			return select.executeQuery();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(11, e);  // Error during GetPermissions
		}
	}

	private boolean hasUserPermission(Connection con, UM_GUID userId, UM_GUID permissionId) throws UM_Exception {

		m_Logger.trace();
		try
		{
			// execute select
			PreparedStatement stmt = con.prepareStatement("CALL UM.HasUserPermission(?, ?)");
			stmt.setBytes(1, userId.getBytes());
			stmt.setBytes(2, permissionId.getBytes());

			ResultSet rs = stmt.executeQuery();

			/* permission is granted if any row is returned */
			return rs.isBeforeFirst();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(54, e); // Error during HasUserPermission
		}
	}

	private boolean connectedUserHasPermission(Connection con, UM_GUID permissionId) throws UM_Exception {

		m_Logger.trace();
		try
		{
			// execute select
			PreparedStatement stmt = con.prepareStatement("CALL UM.ConnectedUserHasPermission(?)");
			stmt.setBytes(1, permissionId.getBytes());

			ResultSet rs = stmt.executeQuery();

			/* permission is granted if any row is returned */
			return rs.isBeforeFirst();
		}
		catch (Exception e)
		{
			throw ExceptionHandler(97, e); // Error during ConnectedUserHasPermission
		}
	}



	public SdbLogger getLogger() { 
		return m_Logger; 
	}



	public void setSapNiCSNConnectParameter(String csnUser, String csnPassword) {

		m_SapNiCSNUser = csnUser;
		m_SapNiCSNPassword = csnPassword;
	}

    public String getNewSapNiRouterString(UM_Server server) throws UM_Exception {

        m_Logger.trace();

        //initialize some variables
        Connection con = null;

        try
        {

            // get free connection from Pool
            con = getConnectionUM();

            // execute operation
            String newRouterString = getNewSapNiRouterString(con, server);

            // commit changes
            con.commit();
            return newRouterString;
        }
        catch (Exception e)
        {

            throw ExceptionHandler(e);
        }
        finally
        {
            // return connection to Pool
            putConnectionUM(con);
        }
    }


    private String getNewSapNiRouterString(Connection con, UM_Server server) throws UM_Exception, RTEException {

        Properties props = new Properties();
        String newRouterString = "";

        // A null server, or a server with no NI key, gives an empty string instead of an error.
        if (server != null) {

            // read sap ni key
            UM_Object umSapNiKey = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY);
            if (umSapNiKey != null) {

                // read init sap ni route string
                UM_Object umSapNiRouterString = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING);
                if (umSapNiRouterString == null) {
                    // A NI key without a router string ends in error 112.
                    throw new UM_Exception(112); // The sap ni router string was not set. 
                }

                props.put("ni_sap_key", umSapNiKey.getName());
                props.put("ni_init_router_string", umSapNiRouterString.getName());
                props.put("ni_sap_logon_user", m_SapNiCSNUser);
                // Properties is a Hashtable and throws NullPointerException on a null value, so
                // setSapNiCSNConnectParameter must have been called with non-null user and
                // password before a server with a NI key reaches this point.
                props.put("ni_sap_logon_auth", m_SapNiCSNPassword);

                NiCommunication niHandle = new NiCommunication(props);
                newRouterString = niHandle.getNewRouterString();
            }
        }

        return newRouterString;
    }

}
