package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Each public operation here follows one pattern: take a pooled connection, call the private
 * overload that takes the Connection, commit, pass any exception through ExceptionHandler, and
 * hand the connection back in finally.
 */
class UM_Storage implements IUM_Storage {
	/**
	 * The four typeIds are fixed literals in the SQL, so this query is not affected by
	 * m_ObjectTypeIds. Both sides are wrapped in UPPER, so the LIKE match ignores case, and rows
	 * come back ordered by val.
	 */
	private static final String sqlSelectDatabasesAllTypesByFilterCaseInSensitive = 
						"select "
					+	"ownerId, "
					+	"pid, "
					+	"id, "
					+	"typeId, "
					+	"val, "
					+	"isLink, "
					+	"integrityType "
					+	"from   SYSUM.Objects "
					+	"where   pid = ? "
					+	"and   typeId in (" 
					+	"x'000000000000000000000000000000000000000000000006', "
					+	"x'000000000000000000000000000000000000000000000021', "
					+	"x'000000000000000000000000000000000000000000000022', "
					+	"x'000000000000000000000000000000000000000000000023') "
					+	"and   UPPER(val) like UPPER(?) "
					+	"order by val";
	
	private static final String sqlSelectObjectsByTypeId = 
					"select "
					+	"ownerId, "
					+	"pid, "
					+	"id, "
					+	"typeId, "
					+	"val, "
					+	"isLink, "
					+	"integrityType "
					+	"from   SYSUM.Objects "
					+	"where   pid = ? "
					+	"and   typeId = ? "
					+	"order by val";
	
	private static final String sqlSelectObjectWithTypeId = 
					"select "
					+	"t1.id "
					+	"from   SYSUM.Objects t1 "
					+	"where   t1.typeId = ?";
	
	private static final String sqlSelectObjectsByTypeIdAndFilter = 
					"select "
					+	"ownerId, "
					+	"pid, "
					+	"id, "
					+	"typeId, "
					+	"val, "
					+	"isLink, "
					+	"integrityType "
					+	"from   SYSUM.Objects "
					+	"where   pid = ? "
					+	"and   typeId = ? "
					+	"and   val like ? "
					+	"order by val";
	
	private static final String sqlSelectObjectsByTypeIdAndFilterCaseInSensitive = 
					"select "
					+	"ownerId, "
					+	"pid, "
					+	"id, "
					+	"typeId, "
					+	"val, "
					+	"isLink, "
					+	"integrityType "
					+	"from   SYSUM.Objects "
					+	"where   pid = ? "
					+	"and   typeId = ? "
					+	"and   UPPER(val) like UPPER(?) "
					+	"order by val";
	
	/**
	 * Types that have toBeDeleted set are excluded here, just as in the ObjectType listing queries
	 * below.
	 */
	private static final String sqlSelectTypeId = 
					"select "
					+	"id "
					+	"from   SYSUM.ObjectType "
					+	"where   name = ? "
					+	"and   toBeDeleted is null";
	
	private static final String sqlInsertObjectType = 
					"insert into SYSUM.ObjectType   "
					+	"(id, name, description) "
					+	"values   "
					+	"(?, ?, ?)";
	
	private static final String sqlSelectChilds = 
					"select T1.refId from um_relations T1 where "
					+	"  T1.id = ? and "
					+	"  T1.ref_type = 0";
	
	/**
	 * The rowno condition caps the count at 2, so the result only tells apart zero, one, or more
	 * than one row for the id.
	 */
	private static final String sqlParentsCount = 
					"select count(*) from SYSUM.Objects where id = ? and rowno <=2";
	
	private static final String sqlDeleteObjectLink =
                    "delete SYSUM.Objects where " 
                    +   "  pid = ? and id = ?";
	private static final String sqlDeleteRelationWithParentId = 
					"delete SYSUM.Objects where "
					+	"pid = ?";
	private static final String sqlDeleteRelationWithChildId = 
					"delete SYSUM.Objects where "
					+	"id = ?";	
	private static final String sqlDeleteParentChildRelation = 
					"delete SYSUM.Objects where "
                    +   "pid = ? "
					+	"and id = ?";
	/**
	 * This does not remove the row. It stores a deleteId on every row with the given id.
	 */
	private static final String sqlDeleteObject =
                    "update SYSUM.Objects set deleteId = ?" 
					+	"where   id = ?";
	private static final String sqlDeleteObjectRelation = 
					"delete um_relations where   id = ? and refId = ?";
	/**
	 * Only ref_type 0 relations are removed, which is the same kind that sqlSelectChilds reads.
	 */
	private static final String sqlDeleteObjectBasisRelation = 
					"delete um_relations where   refId = ? and ref_type = 0";					
	
	private static final String sqlAddObjectType = 
					"insert into SYSUM.ObjectType   "
					+	"(id, name, description) "
					+	"values   (?,?,?)";
	
	private static final String sqlSelectObjectTypes = 
					"select "
					+	"id, "
					+	"name, "
					+	"description "
					+	"from   SYSUM.ObjectType "
					+ 	"where  toBeDeleted is null " 
					+ 	"order by name";
	private static final String sqlSelectObjectTypesByName = 
					"select "
					+	"id, "
					+	"name, "
					+	"description "
					+	"from   SYSUM.ObjectType "
					+ 	"where   name like ? "
					+ 	"and   toBeDeleted is null " 
					+ 	"order by name";

	private static final String sqlSelectObjectTypeByTypeId =
			"select "
					+	"name, "
					+	"description "
					+	"from   SYSUM.ObjectType "
					+ 	"where   id = ? "
					+ 	"and   toBeDeleted is null "
					+ 	"order by name";

	/**
	 * Starting from the given id, this follows um_relations refId links recursively. It returns a
	 * row only if some reachable object has type t3.id and that type is not marked for deletion.
	 */
	private static final String sqlSelectUsedObjectTypeByTypeId =
			  "DECLARE C CURSOR FOR WITH RECURSIVE Tree(treeuser) AS ( " +
			"    SELECT distinct refId" +
            "    FROM um_relations" +
            "    WHERE" +
            "       id = ? UNION ALL" +
            "    SELECT refId" +
            "    FROM um_relations, Tree" +
            "    WHERE id = treeuser " +
            ") select distinct 1 from   Tree, SYSUM.Objects t2, SYSUM.ObjectType t3 where" +
            "   treeuser = t2.id and   t3.id = ? and   t2.typeId = t3.id and   t3.toBeDeleted is null";

	/**
	 * Same walk as the query above, but the type is matched by name instead of by id.
	 */
	private static final String sqlSelectUsedObjectTypesByName =
			"DECLARE C CURSOR FOR WITH RECURSIVE Tree(treeuser) AS ( " +
					"    SELECT distinct refId" +
					"    FROM um_relations" +
					"    WHERE" +
					"       id = ? UNION ALL" +
					"    SELECT refId" +
					"    FROM um_relations, Tree" +
					"    WHERE id = treeuser " +
					") select distinct 1 from   Tree, SYSUM.Objects t2, SYSUM.ObjectType t3 where" +
					"   treeuser = t2.id and   t3.name = ? and   t2.typeId = t3.id and   t3.toBeDeleted is null";

	/**
	 * Despite the name, this returns ids rather than a count. The rowno condition limits it to at
	 * most two rows.
	 */
	private static final String sqlSelectCountOfChildsById =
			"select "
					+	"id "
					+	"from   SYSUM.Objects "
					+ 	"where   pid = ? "
					+ 	"and   typeId = ? "
					+ 	"and   rowno < 3";
	
	private static final String sqlUpdateObjectValue =
						"update SYSUM.Objects   " 
					+   "(val) values (?) where " 
					+   "  pid = ? and id = ?";
	private static final String sqlUpdateRoleName =
						"update SYSUM.Role   " 
					+   "(name, description) values (?, ?) where " 
					+   "  roleId = ?";
	private static final String sqlUpdatePermissionNameAndDescription =
						"update SYSUM.Permission   " 
					+ 	"(name, description) values (?, ?) where " 
					+   "  permissionId = ?";
	private static final String sqlUpdateObjectTypeNameAndDescription =
						"update SYSUM.ObjectType   " 
					+ 	"(name, description) values (?, ?) where " 
					+   "  id = ?";
	
	/**
	 * These fields are static but are reassigned in every constructor call. Creating another
	 * UM_Storage therefore replaces the type-id cache and both session pools for all instances.
	 */
	private static HashMap m_ObjectTypeIds;
	
	// Pool of Connections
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

	/**
	 * node and logFile must not be null, because equalsIgnoreCase and length are called on them.
	 * An empty logFile means no trace suffix. For example, "um.trc" gives "&trace=um.trc".
	 */
	UM_Storage(SdbLogger logger, String sapNiCSNUser, String sapNiCSNPassword, String node, String database, String user, String password, 
			int maxSessions, String logFile) throws UM_Exception {
		
		m_Logger = logger;
		m_Logger.trace();
		
		m_ObjectTypeIds = new HashMap();
		
		m_ConnectionsSQL = new UM_SessionPool(m_Logger, 1);
		m_ConnectionsDBM = new UM_SessionPool(m_Logger, 2);
		
		m_FreeConnectionList = new LinkedList();
		m_UsedConnectionList = new LinkedList();
		
		m_SapNiCSNUser = sapNiCSNUser;
		m_SapNiCSNPassword = sapNiCSNPassword;
		
		m_User = null;
		
		// "localhost" is replaced by the full local node name. That name is what gets stored as
		// the server value in createDefaultRepository.
		if(node.equalsIgnoreCase("localhost")) {
			m_UMNode = UM_Session.getLocalNodeNameFull();
		}else {
			m_UMNode = node;
		}
		m_UMDatabase = database;
		m_UMUser = user;
		m_UMPassword = password;
		m_UMMaxSessions = maxSessions;
		m_UMSQLTraceFile = logFile;
		if(m_UMSQLTraceFile.length() > 0) {
			m_LogJDBC = "&trace=" + m_UMSQLTraceFile;
		}else {
			m_LogJDBC = "";
		}
	}

	/**
	 * The commit ends the transaction even for pure reads, before the connection goes back to the
	 * pool.
	 */
	public boolean existsZombies() throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			
			boolean rc = existsZombies(con);
			
			con.commit();
			
			return rc;
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
			// If getConnectionUM throws, con is still null here, so putConnectionUM is reached
			// with null.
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
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
			putConnectionUM(con);
		}
	}
	/**
	 * The default repository is the first repository-type child under NULL_GUID. When none exists
	 * it is created here, so even this lookup may write, which is why the caller commits.
	 */
	private UM_Repository getDefaultRepository(Connection con) throws UM_Exception {
		
		m_Logger.trace();
		
		ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_REPOSITORY, null);
		
		UM_Repository repository = (UM_Repository)getNextChild(con, rs);
		
		if(repository == null) {
			repository = createDefaultRepository(con);
		}
		
		return repository;
	}
	/**
	 * The order is fixed because each addChild needs the id returned by the previous one:
	 * repository, then server under it, then database under the server, then the node-name
	 * property on the database. All of them use NULL_GUID as owner.
	 */
	private UM_Repository createDefaultRepository(Connection con) throws UM_Exception {
		
		UM_Repository repository = null;
		
		UM_GUID repositoryId = addChild(con, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_REPOSITORY, new UM_Value("UM Default Repository"));
		repository = new UM_Repository(this, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, repositoryId, new UM_Value("UM Default Repository"), UM_RepositoryType.REPOSITORY(), false);
		UM_GUID serverId = addChild(con, UM_GUID.NULL_GUID, repository.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, new UM_Value(m_UMNode));
		UM_GUID databaseId = addChild(con, UM_GUID.NULL_GUID, serverId, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, new UM_Value(m_UMDatabase));
		setProperty(con, UM_GUID.NULL_GUID, databaseId, UM_ObjectType.TYPE_ID_UM_NODE_NAME, new UM_Value(m_UMNode));
		
		return repository;
	}
	
	public void shareWithUser(UM_Object object, UM_User user) throws UM_Exception {
		m_Logger.trace();
		
		// Sharing always grants the read ACE with inheritance. No other ACE is used here.
		UM_ACE shareACE = new UM_ACE(this, UM_ACE.ACE_ID_READ, null, null);
		grantPermission(object, user, shareACE, UM_ACE.WITH_INHERITANCE);
	}
	public void mountObjects(UM_Object principal, UM_Objects objects, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception {
		
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			// The list is cleared before querying. If the query then fails, the caller is left
			// with an empty or partly filled list.
			objects.clearList();
			ResultSet rs = getFirstSharedChild(con, principal.m_Id, typeId, filter);
			UM_Object newObject = getNextChild(con, rs);
			while(newObject != null) {
				objects.addToList(newObject);
				newObject = getNextChild(con, rs);
			}
			con.commit();
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
			putConnectionUM(con);
		}
	}
	public void grantPermission(UM_Object object, UM_User user, UM_ACE ace, int transit) throws UM_Exception {
		
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			grantPermission(con, object.m_ParentId, object.m_Id, object.m_TypeId, object.m_Value, user.m_Id, ace.m_Id, transit);
			con.commit();
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
			putConnectionUM(con);
		}
	}
	public boolean hasACE(UM_Object object, UM_ACE ace) throws UM_Exception {
		
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			// This check sits inside try, so the error goes through ExceptionHandler. No
			// connection is taken when no user is connected.
			if(isUserConnected() == false) {
				throw new UM_Exception(18);
			}

			con = getConnectionUM();
			boolean rc = hasACE(con, object.m_OwnerId, m_User.m_Id, object.m_Id, object.m_TypeId, ace.m_Id);
			con.commit();
			
			return rc;
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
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
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
			putConnectionUM(con);
		}
	}
	public UM_ACEs getACEs() throws UM_Exception {
		
		m_Logger.trace();
		
		// "%" as a LIKE pattern matches every name.
		return getACEs(new UM_ValueFilter("%"));
	}
	public UM_ACEs getACEs(UM_ValueFilter filter) throws UM_Exception {
		
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			UM_ACEs aceList = new UM_ACEs(this, filter);
			UM_ACE newACE = null;
			UM_GUID aceId = null;
			ResultSet rs = getACEs(con, filter);
			while(rs.next()) {
				aceId = new UM_GUID(rs.getBytes(1));
				newACE = new UM_ACE(this, aceId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				aceList.addToList(newACE);
			}
			con.commit();
			return aceList;
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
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
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
			putConnectionUM(con);
		}
	}
	public void refreshACEs(UM_ACEs aceList) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			aceList.clearList();
			UM_ACE newACE = null;
			UM_GUID aceId = null;
			// The list's own filter is reused, so a refresh returns the same selection the list
			// was built with.
			ResultSet rs = getACEs(con, aceList.getFilter());
			while(rs.next()) {
				aceId = new UM_GUID(rs.getBytes(1));
				newACE = new UM_ACE(this, aceId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				aceList.addToList(newACE);
			}
			con.commit();
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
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
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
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
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
			putConnectionUM(con);
		}
	}
	public void refreshACLs(UM_ACLs aclList) throws UM_Exception {
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			aclList.clearList();
			UM_ACL acl = new UM_ACL(this, new UM_GUID(), new UM_Value(""), new UM_Value(""), 0);
			aclList.addToList(acl);
			con.commit();
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
			putConnectionUM(con);
		}
	}
	public void setRepositoryLocationOwn(UM_Object parent, UM_RepositoryLocationDB repositoryLocation, UM_Value name) throws UM_Exception {

		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// delete bridge
			deleteLinks(con, parent.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null, null);

			// create new bridge
			if(repositoryLocation != null) {
				addChildLink(con, m_User.m_Id, parent.getId(), repositoryLocation.getId(), 
						UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, name);
			}
			
			con.commit();
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
			putConnectionUM(con);
		}
	}
	public void setRepositoryLocationShared(UM_Object parent, UM_RepositoryLocation repositoryLocation, UM_Value name) throws UM_Exception {

		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// delete bridge
			deleteLinks(con, parent.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null, null);
			deleteLinks(con, parent.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, null, null);
			
			// create new bridge
			if(repositoryLocation != null) {
				// DB and HTTP repository locations are linked with different types
				if(repositoryLocation instanceof UM_RepositoryLocationDB) {
					addChildLink(con, m_User.m_Id, parent.getId(), repositoryLocation.getId(), 
							UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, name);
				}else {
					addChildLink(con, m_User.m_Id, parent.getId(), repositoryLocation.getId(), 
							UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, name);
				}
			}
			
			con.commit();
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
			putConnectionUM(con);
		}
	}
	public UM_RepositoryLocationDB getRepositoryLocationOwn(UM_RepositoryMy myRepository) throws UM_Exception {
		
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			
			ResultSet rs = getFirstChild(con, myRepository.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null);
			UM_RepositoryLocationDB newRepositoryLocation = (UM_RepositoryLocationDB)getNextChild(con, rs);
			
			if(newRepositoryLocation == null || !(newRepositoryLocation instanceof UM_RepositoryLocationDB)) {
				// When no own location exists, a default is written and then read back. If the
				// read still fails, error 103 is raised and nothing is committed.
				setDefaultRepositoryLocationOwn(con, myRepository);
				
				rs = getFirstChild(con, myRepository.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null);
				newRepositoryLocation = (UM_RepositoryLocationDB)getNextChild(con, rs);
				
				if(newRepositoryLocation == null || !(newRepositoryLocation instanceof UM_RepositoryLocationDB)) {
					m_Logger.debug("Can not get/set default own repository");
					throw new UM_Exception(103);
				}
			}
			
			con.commit();
			
			return newRepositoryLocation;
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
			putConnectionUM(con);
		}
	}	
	public UM_RepositoryLocation getRepositoryLocationShared(UM_RepositoryMy myRepository) throws UM_Exception {
		
		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();
			
			// The lookup order is DB first, then HTTP. The default written when both are missing
			// is read back as a DB location, and error 104 is raised if that read fails.
			ResultSet rs = getFirstChild(con, myRepository.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null);
			UM_RepositoryLocation newRepositoryLocation = (UM_RepositoryLocation)getNextChild(con, rs);
			
			if(newRepositoryLocation == null) {
				rs = getFirstChild(con, myRepository.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, null);
				newRepositoryLocation = (UM_RepositoryLocation)getNextChild(con, rs);
				
				if(newRepositoryLocation == null) {
					setDefaultRepositoryLocationShared(con, myRepository);
					
					rs = getFirstChild(con, myRepository.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null);
					newRepositoryLocation = (UM_RepositoryLocationDB)getNextChild(con, rs);
					
					if(newRepositoryLocation == null || !(newRepositoryLocation instanceof UM_RepositoryLocationDB)) {
						m_Logger.debug("Can not get/set default shared repository");
						throw new UM_Exception(104);
					}
				}
			}

			con.commit();
			
			return newRepositoryLocation;
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
			putConnectionUM(con);
		}
	}
	
	public UM_RepositoryLocationDB addRepositoryLocationDB(UM_Object parent, UM_Value name, UM_Server server, UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_Value schema) throws UM_Exception {

		m_Logger.trace();
		
		Connection con = null;
		
		try {
			con = getConnectionUM();

			// 1. Repository Location
			UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, parent.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB, name);
			// Server and database links use delete-on-cascade. The connection key link uses none,
			// so the key has no delete-on-cascade link from this location.
			addChildLink(con, m_User.m_Id, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			addChildLink(con, m_User.m_Id, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			addChildLink(con, m_User.m_Id, repositoryLocationId, connectionKey, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);

			// 2. Create new schema
			UM_GUID newSchemaId = addChild(con, m_User.m_Id, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);

			// 3. Schema object
			UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
			
			// 4. Create new repositorylocation object
			UM_RepositoryLocationDB newRepositoryLocation = new UM_RepositoryLocationDB(this, m_User.m_Id, parent.getId(),	repositoryLocationId, name, server, database, connectionKey, newSchema);

			// The commit only happens after the location, its links and its schema have all been
			// written.
			con.commit();

			return newRepositoryLocation;
		}catch(Exception e) {
			throw ExceptionHandler(e);
		}finally {
			putConnectionUM(con);
		}
	}
}
