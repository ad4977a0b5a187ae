package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Every public method follows one pattern: borrow a connection, call the overload that takes that
 * connection, commit, and return the connection in finally. Any exception is passed through
 * ExceptionHandler, so callers see only UM_Exception. Several steps on one connection are
 * committed together or not at all.
 */
public class UM_StorageSecure implements IUM_Storage {
	static final private String sqlInsertObjectType = 
			"insert into um_object_types " + 
			  "  (id, name, description) values " +
			  "  (?, ?, ?)";

	/**
	 * Only relations with ref_type 0 count as children here.
	 */
	static final private String sqlSelectChilds =
			"select T1.ref_id from um_relations T1 where " +
			  "  T1.id = ? and " +
			  "  T1.ref_type = 0";	

	/**
	 * rowno <= 2 caps the count at 2, which is enough to tell zero, one or several rows apart.
	 */
	static final private String sqlParentsCount = 
			"select count(*) " +
			"from um_objects where " +
			  "id = ? and " +
			  "rowno <=2";	

	static final private String sqlDeleteObjectLink =
			"delete um_objects where " +
			"  pid = ? and " +
			"id = ?";
	
	static final private String sqlDeleteRelationWithParentId = 
			"delete um_objects where pid = ?";
	
	static final private String sqlDeleteRelationWithChildId =
			"delete um_objects where id = ?";

	static final private String sqlDeleteParentChildRelation = 
			"delete um_objects where pid = ? and id = ?";
	
	/**
	 * This marks the row with a delete_id instead of removing it.
	 */
	static final private String sqlDeleteObject =
			"update um_objects set delete_id = ?" +
			"where " +
			  "  id = ?";
	
	static final private String sqlDeleteObjectRelation = 
			"delete um_relations where " +
			  "  id = ? and ref_id = ?";
	
	/**
	 * This removes ref_type 0 relations pointing at the given object.
	 */
	static final private String sqlDeleteObjectBasisRelation = 
			"delete um_relations where " +
			  "  ref_id = ? and ref_type = 0";

	// OBJECT_TYPE
	static final private String sqlAddObjectType =
			"insert into um_object_types " +
			  "  (id, name, description) values " +
			  "  (?,?,?)";
	
	static final private String sqlSelectObjectTypes =
			"select id, name, description from " +
			  "  um_object_types where " +
			  " toBeDeleted is null order by name";
	
	// sqlSelectObjectTypesByName: Get object types whose name matches the pattern and that are not marked for deletion
	static final private String sqlSelectObjectTypesByName = 
			"select id, name, description from " +
			  "  um_object_types where " +
			  "  name like ? and " +
			  "  toBeDeleted is null order by name";
	
	static final private String sqlSelectObjectTypeByTypeId =
			"select name, description from " +
			  "  um_object_types where " +
			  "  id = ? and " +
			  "  toBeDeleted is null order by name";

	/**
	 * A recursive walk over um_relations starts at the first parameter and follows id to ref_id.
	 * It returns a row only if some reached object has the type given as the second parameter and
	 * that type is not marked toBeDeleted.
	 */
	static final private String sqlSelectUsedObjectTypeByTypeId = 
			"DECLARE C CURSOR FOR " +
			"WITH RECURSIVE " +
			"Tree(treeuser) AS ( " +
			"    SELECT distinct ref_id" +
			"    FROM um_relations" +
		    "    WHERE" +
		    "       id = ?" +
			" UNION ALL" +
			"    SELECT ref_id" +
			"    FROM um_relations, Tree" +
			"    WHERE id = treeuser " +
		    ") " +
			"select distinct 1 from " +
			  "  Tree, um_objects t2, um_object_types t3 where " +
			  "  treeuser = t2.id and " +
			  "  t3.id = ? and " +
			  "  t2.type_id = t3.id and " +
			  "  t3.toBeDeleted is null";

	/**
	 * This is the same walk as the previous query, but the type is matched by name.
	 */
	static final private String sqlSelectUsedObjectTypesByName = 
			"DECLARE C CURSOR FOR " +
			"WITH RECURSIVE " +
			"Tree(treeuser) AS ( " +
			"    SELECT distinct ref_id" +
			"    FROM um_relations" +
		    "    WHERE" +
		    "       id = ?" +
			" UNION ALL" +
			"    SELECT ref_id" +
			"    FROM um_relations, Tree" +
			"    WHERE id = treeuser " +
		    ") " +
			"select distinct 1 from " +
			  "  Tree, um_objects t2, um_object_types t3 where " +
			  "  treeuser = t2.id and " +
			  "  t3.name = ? and " +
			  "  t2.type_id = t3.id and " +
			  "  t3.toBeDeleted is null";

	/**
	 * rowno < 3 returns at most two ids.
	 */
	static final private String sqlSelectCountOfChildsById = 
			"select id from " +
			  "  um_objects where " +
			  "  pid = ? and " +
			  "  type_id = ? and " +
			  "  rowno < 3";

	static final private String sqlUpdateObjectValue = 
			"update um_objects " +
			"  (val) values " +
			"(?) where " +
			"  pid = ? and " +
			"id = ?";
	
	// ROLE
	static final private String sqlUpdateRoleName =
			"update um_role " +
			"  (name, description) values " + 
			"(?, ?) where " +
			"  role_id = ?";
	
	// PERMISSION
	static final private String sqlUpdatePermissionNameAndDescription =
			"update um_permission " +
			"  (name, description) values " + 
			"(?, ?) where " +
			"  permission_id = ?";

	// OBJECT_TYPE
	static final private String sqlUpdateObjectTypeNameAndDescription =
			"update um_object_types " +
			"  (name, description) values " + 
			"(?, ?) where " +
			"  id = ?";
	
	private static HashMap m_ObjectTypeIds;
	private static UM_SessionPool m_ConnectionsSQL;
	private static UM_SessionPool m_ConnectionsDBM;
	private UM_UserConnected m_User;
	private LinkedList m_FreeConnectionList;
	private LinkedList m_UsedConnectionList;
	private String m_UMNode;
	private String m_UMDatabase;
	private String m_UMUser;
	private String m_UMPassword;
	private int m_UMMaxSessions;
	private String m_UMSQLTraceFile;
	private final String m_LogJDBC;
	private SdbLogger m_Logger;
	
	private String m_SapNiCSNUser = null;
	private String m_SapNiCSNPassword = null;

	UM_StorageSecure(SdbLogger logger, String sapNiCSNUser, String sapNiCSNPassword, String umNode, String umDatabase, String umUser, String umPassword, int umMaxSessions, String umSQLTraceFile) throws UM_Exception {
		m_Logger = logger;
		m_Logger.trace();
		
		// These fields are static but are reassigned here, so each new instance replaces the
		// type-id cache and both session pools for every existing instance.
		m_ObjectTypeIds = new HashMap();
		m_ConnectionsSQL = new UM_SessionPool(m_Logger, 1);
		m_ConnectionsDBM = new UM_SessionPool(m_Logger, 2);
		m_FreeConnectionList = new LinkedList();
		m_UsedConnectionList = new LinkedList();
		
		m_SapNiCSNUser = sapNiCSNUser;
		m_SapNiCSNPassword = sapNiCSNPassword;
		m_User = null;
		
		// "localhost" in any letter case is replaced by the full local node name, so the server
		// object and node-name property created later store the real host name.
		if (umNode.equalsIgnoreCase("localhost")) {
			m_UMNode = UM_Session.getLocalNodeNameFull();
		}
		else {
			m_UMNode = umNode;
		}
		m_UMDatabase = umDatabase;
		m_UMUser = umUser;
		m_UMPassword = umPassword;
		m_UMMaxSessions = umMaxSessions;
		m_UMSQLTraceFile = umSQLTraceFile;
		
		// The trace file name must not be null, because length() is called on it. An empty name
		// gives an empty suffix; "x.trc" gives "&trace=x.trc". The field is final, so both
		// branches must assign it.
		if (m_UMSQLTraceFile.length() > 0) {
			m_LogJDBC = "&trace=" + m_UMSQLTraceFile;
		}
		else {
			m_LogJDBC = "";
		}
	}

	public boolean existsZombies() throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;

		try {
			con = getConnectionUM();
			boolean rc = existsZombies(con);
			// The commit also ends read-only transactions before the connection goes back to the
			// pool.
			con.commit();
			
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public boolean isUserConnected() {
		m_Logger.trace();
		
		return m_User != null;
	}

	public UM_Repository getDefaultRepository() throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;

		try {
			con = getConnectionUM();
			UM_Repository repository = getDefaultRepository(con);
			con.commit();
			
			return repository;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	private UM_Repository getDefaultRepository(Connection con) throws UM_Exception {
		m_Logger.trace();
		
		// The default repository is the first repository-type child of NULL_GUID. If there is
		// none, it is created on this same connection, so the caller's commit covers both the
		// lookup and the creation.
		ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_REPOSITORY, null);
		UM_Repository repository = (UM_Repository) getNextChild(con, rs);
		if (repository == null) {
			repository = createDefaultRepository(con);
		}
		
		return repository;
	}
	
	/**
	 * This builds repository, then server (named by node), then database (named by database name),
	 * then a node-name property on the database. None of it is committed here.
	 */
	private UM_Repository createDefaultRepository(Connection con) throws UM_Exception {
		UM_Repository repository = null;
		
		UM_GUID repositoryId = addChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_REPOSITORY, new UM_Value("UM Default Repository"));
		// The in-memory repository uses NULL_GUID as owner and parent, matching the parent it was
		// inserted under.
		repository = new UM_Repository(this, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, repositoryId, new UM_Value("UM Default Repository"), UM_RepositoryType.REPOSITORY(), false);
		
		UM_GUID serverId = addChild(con, repository.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, new UM_Value(m_UMNode));
		UM_GUID databaseId = addChild(con, serverId, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, new UM_Value(m_UMDatabase));
		setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_NODE_NAME, new UM_Value(m_UMNode));
		
		return repository;
	}
	
	public void shareWithUser(UM_Object object, UM_User user) throws UM_Exception {
		m_Logger.trace();
		
		// Sharing grants read access, inherited by the object's descendants.
		UM_ACE shareACE = new UM_ACE(null, UM_ACE.ACE_ID_READ, null, null);
		grantPermission(object, user, shareACE, UM_ACE.WITH_INHERITANCE);
	}
	
	public void mountObjects(UM_Object principal, UM_Objects objects, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;

		try {
			con = getConnectionUM();
			// The list is cleared before reading, so on failure it may be left empty or partly
			// filled.
			objects.clearList();
			ResultSet rs = getFirstSharedChild(con, principal.m_Id, typeId, filter);
			// getNextChild returns null when the result set is exhausted, which ends the loop.
			for (UM_Object newObject = getNextChild(con, rs); newObject != null; newObject = getNextChild(con, rs)) {
				objects.addToList(newObject);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public void grantPermission(UM_Object object, UM_User user, UM_ACE ace, int inheritance) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			grantPermission(con, object.m_ParentId, object.m_Id, object.m_TypeId, object.m_Value, user.m_Id, ace.m_Id, inheritance);
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public boolean hasACE(UM_Object object, UM_ACE ace) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			// The connected-user check comes before a connection is borrowed. m_User.m_Id below
			// depends on it.
			if (!isUserConnected()) {
				throw new UM_Exception(18);
			}
	
			con = getConnectionUM();
			boolean rc = hasACE(con, object.m_OwnerId, m_User.m_Id, object.m_Id, object.m_TypeId, ace.m_Id);
			con.commit();
			
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public int deleteACEs(UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			int rc = deleteACEs(con, filter);
			con.commit();
			
			return rc;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_ACEs getACEs() throws UM_Exception {
		m_Logger.trace();
		
		// "%" is the SQL LIKE wildcard, so every ACE matches.
		return getACEs(new UM_ValueFilter("%"));
	}

	public UM_ACEs getACEs(UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;

		try {
			con = getConnectionUM();
			UM_ACEs aceList = new UM_ACEs(this, filter);
			ResultSet rs = getACEs(con, filter);
			UM_ACE newACE;
			UM_GUID aceId;
			
			while (rs.next()) {
				// Column 1 holds the id bytes, column 2 the name and column 3 the description.
				aceId = new UM_GUID(rs.getBytes(1));
				newACE = new UM_ACE(this, aceId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				aceList.addToList(newACE);
			}
			con.commit();
			
			return aceList;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public UM_ACE addACE(UM_Value name, UM_Value description) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			UM_GUID newId = addACE(con, name, description);
			UM_ACE ace = new UM_ACE(this, newId, name, description);
			con.commit();
			
			return ace;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public void refreshACEs(UM_ACEs aceList) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;

		try {
			con = getConnectionUM();
			// The list is cleared and refilled with the list's own filter.
			aceList.clearList();
			ResultSet rs = getACEs(con, aceList.getFilter());
			UM_ACE newACE;
			UM_GUID aceId;
			
			while (rs.next()) {
				aceId = new UM_GUID(rs.getBytes(1));
				newACE = new UM_ACE(this, aceId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				aceList.addToList(newACE);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public void addObjectTypeACE(UM_ObjectType objectType, UM_ACE ace) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			addObjectTypeACE(con, objectType.m_Id, ace.m_Id);
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public void deleteObjectTypeACE(UM_ObjectType objectType, UM_ACE ace) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			deleteObjectTypeACE(con, objectType.m_Id, ace.m_Id);
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public void refreshACLs(UM_ACLs aclList) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		
		try {
			con = getConnectionUM();
			aclList.clearList();
			// The database is not read here. The list always ends up with one placeholder ACL: a
			// new GUID, empty name and description, and 0.
			UM_ACL acl = new UM_ACL(this, new UM_GUID(), new UM_Value(""), new UM_Value(""), 0);
			aclList.addToList(acl);
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public void setRepositoryLocationOwn(UM_Object parent, UM_RepositoryLocationDB repositoryLocation, UM_Value name) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			// Old own-location links are removed before the new link is added. A null location
			// only clears them, and both steps share one commit.
			deleteLinks(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null, null);
			if (repositoryLocation != null) {
				addChildLink(con, parent.m_Id, repositoryLocation.m_Id, name);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public void setRepositoryLocationShared(UM_Object parent, UM_RepositoryLocation repositoryLocation, UM_Value name) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			// Both shared link types are removed first, so at most one shared location remains. A
			// null location only clears the links.
			deleteLinks(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null, null);
			deleteLinks(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, null, null);
			if (repositoryLocation != null) {
				if (repositoryLocation instanceof UM_RepositoryLocationDB) {
					addChildLink(con, parent.m_Id, repositoryLocation.m_Id, name);
				}
				else {
					addChildLink(con, parent.m_Id, repositoryLocation.m_Id, name);
				}
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public UM_RepositoryLocationDB getRepositoryLocationOwn(UM_RepositoryMy myRepository) throws UM_Exception {
		m_Logger.trace();
				
		Connection con = null;
		
		try {
			con = getConnectionUM();
			// When no own location exists, a default is written and read back. If it still cannot
			// be read as a DB location, error 103 is raised.
			ResultSet rs = getFirstChild(con, myRepository.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null);
			UM_RepositoryLocationDB newRepositoryLocation = (UM_RepositoryLocationDB) getNextChild(con, rs);
			if (newRepositoryLocation == null) {
				// create a default own repository location
				if (!(newRepositoryLocation instanceof UM_RepositoryLocationDB)) {
					setDefaultRepositoryLocationOwn(con, myRepository);
					rs = getFirstChild(con, myRepository.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null);
					newRepositoryLocation = (UM_RepositoryLocationDB) getNextChild(con, rs);
					if ((newRepositoryLocation == null) || !(newRepositoryLocation instanceof UM_RepositoryLocationDB)) {
						m_Logger.debug("Can not get/set default own repository");
						throw new UM_Exception(103);
					}
				}
			}
			con.commit();
			
			return newRepositoryLocation;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public UM_RepositoryLocation getRepositoryLocationShared(UM_RepositoryMy myRepository) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			// The shared DB location is tried before the HTTP one. A default is created only when
			// neither exists, and the re-read must then yield a DB location, otherwise error 104
			// is raised.
			ResultSet rs = getFirstChild(con, myRepository.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null);
			UM_RepositoryLocation newRepositoryLocation = (UM_RepositoryLocation) getNextChild(con, rs);
			if (newRepositoryLocation == null) {
				rs = getFirstChild(con, myRepository.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, null);
				newRepositoryLocation = (UM_RepositoryLocation) getNextChild(con, rs);
				if (newRepositoryLocation == null) {
					// create a default shared repository location
					setDefaultRepositoryLocationShared(con, myRepository);
					rs = getFirstChild(con, myRepository.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null);
					newRepositoryLocation = (UM_RepositoryLocationDB) getNextChild(con, rs);
					if ((newRepositoryLocation == null) || !(newRepositoryLocation instanceof UM_RepositoryLocationDB)) {
						m_Logger.debug("Can not get/set default shared repository");
						throw new UM_Exception(104);
					}
				}
			}
			con.commit();
			
			return newRepositoryLocation;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public UM_RepositoryLocationDB addRepositoryLocationDB(UM_Object parent, UM_Value name, UM_Server server, UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_Value schema) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			UM_GUID repositoryLocationId = addChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB, name);
			// Server and database links use delete-on-cascade; the connection key link uses none.
			addChildLink(con, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			addChildLink(con, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			addChildLink(con, repositoryLocationId, connectionKey, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
			UM_GUID newSchemaId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			// The owner is the connected user, so m_User must be set. Without it this throws, and
			// the partial inserts are not committed.
			UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			UM_RepositoryLocationDB newRepositoryLocation = new UM_RepositoryLocationDB(this, m_User.m_Id, parent.m_Id, repositoryLocationId, name, server, database, connectionKey, newSchema);
			con.commit();
			
			return newRepositoryLocation;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public UM_RepositoryLocationHTTP addRepositoryLocationHTTP(UM_Object parent, UM_Value name, UM_Value url) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			UM_GUID repositoryLocationId = addChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP, name);
			UM_GUID newURLId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, url, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			UM_Object newURL = new UM_Object(this, m_User.m_Id, repositoryLocationId, newURLId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, url, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			UM_RepositoryLocationHTTP newRepositoryLocation = new UM_RepositoryLocationHTTP(this, m_User.m_Id, parent.m_Id, repositoryLocationId, name, newURL);
			con.commit();
			
			return newRepositoryLocation;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	public UM_RepositoryLocationDB addRepositoryLocationOwn(UM_Object parent, UM_Value name, UM_Server server, UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_Value schema) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;
		
		try {
			con = getConnectionUM();
			UM_RepositoryLocationDB newRepositoryLocation = addRepositoryLocationOwn(con, parent, name, server, database, connectionKey, schema);
			con.commit();
			
			return newRepositoryLocation;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
}
