package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ListIterator;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.util.Locale;
import java.util.Properties;
import com.sap.dbtech.powertoys.DBM;
import com.sap.dbtech.rte.comm.NiCommunication;
import com.sap.dbtech.rte.comm.RTEException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;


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
	private static Map m_ObjectTypeIds;
	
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
		
		m_ObjectTypeIds = Collections.synchronizedMap(new HashMap());
		
		m_ConnectionsSQL = new UM_SessionPool(m_Logger, UM_SessionPool.TYPE_SQL);
		m_ConnectionsDBM = new UM_SessionPool(m_Logger, UM_SessionPool.TYPE_DBM);
		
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
				throw new UM_Exception(UM_Exception.ERR_UM_UNKNWON_USER);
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
					throw new UM_Exception(UM_Exception.ERR_UM_UMDB_ACCESS_TO_OWN_REPOSITORY_FAILED);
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
						throw new UM_Exception(UM_Exception.ERR_UM_UMDB_ACCESS_TO_SHARED_REPOSITORY_FAILED);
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

	/**
	 * Every public method takes its own UM connection and commits before returning, even when it only
	 * reads. It gives the connection back through putConnectionUM in finally and routes failures
	 * through ExceptionHandler.
	 */
	/**
	 * Its id is stored as the first id on every child, link and object created here.
	 */
	
	public UM_RepositoryLocationHTTP addRepositoryLocationHTTP(UM_Object parent, UM_Value name, UM_Value url)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
	  	try
	  	{
	  		con = getConnectionUM();
	  		// The location and its URL child are added on one connection. The commit runs only
	  		// after both rows exist and the objects are built, so any failure skips the commit.
	  		UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, parent.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP, name);
	  		// The URL child is added as delete-on-cascade under the new location.
	  		UM_GUID newURLId = addChild(con, m_User.m_Id, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, url,UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
	  		// The in-memory URL object repeats the id, parent, type, value and integrity type just
	  		// stored, so it matches the stored row.
	  		UM_Object newURL = new UM_Object(this,m_User.m_Id,repositoryLocationId,newURLId,UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL,url,false,UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
	  		UM_RepositoryLocationHTTP newRepositoryLocation = new UM_RepositoryLocationHTTP(this,m_User.m_Id,parent.getId(),repositoryLocationId,name,newURL);
	  		con.commit();
	  		return newRepositoryLocation;
	  	}
	  	catch (Exception e)
	  	{
	  		throw ExceptionHandler(e);
	  	}
	  	finally
	  	{
	  		putConnectionUM(con);
	  	}
	}
	
    public UM_RepositoryLocationDB addRepositoryLocationOwn(UM_Object parent, UM_Value name, UM_Server server, UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_Value schema)
    throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_RepositoryLocationDB newRepositoryLocation = addRepositoryLocationOwn(con, parent, name, server, database, connectionKey, schema);
            con.commit();
            return newRepositoryLocation;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    /**
     * Works on the caller's connection and never commits. The public overload commits once all
     * children are in place.
     */
    private UM_RepositoryLocationDB addRepositoryLocationOwn(Connection con, UM_Object parent, UM_Value name, UM_Server server, UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_Value schema)
    throws UM_Exception
    {
        m_Logger.trace();
        UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, parent.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, name);
        addChildLink(con, m_User.m_Id, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        addChildLink(con, m_User.m_Id, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        // The server and database links are delete-on-cascade, but the connection key link uses
        // REFERENTIAL_INTEGRATIY_TYPE_NONE.
        addChildLink(con, m_User.m_Id, repositoryLocationId, connectionKey, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
        UM_GUID newSchemaId = addChild(con, m_User.m_Id, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_RepositoryLocationDB newRepositoryLocation = new UM_RepositoryLocationDB(this, m_User.m_Id, parent.getId(), repositoryLocationId, name, server, database, connectionKey, newSchema);
        return newRepositoryLocation;
    }
    
    public UM_RepositoryLocationDB addRepositoryLocationShared(UM_Object parent, UM_Value name, UM_Server server, UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_Value schema)
    throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            UM_RepositoryLocationDB newRepositoryLocation = addRepositoryLocationShared(con, parent, name, server, database, connectionKey, schema);
            con.commit();
            return newRepositoryLocation;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }

    /**
     * Same steps as addRepositoryLocationOwn, differing only in the type id of the location node.
     */
    private UM_RepositoryLocationDB addRepositoryLocationShared(Connection con, UM_Object parent, UM_Value name, UM_Server server, UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_Value schema)
    throws UM_Exception
    {
        m_Logger.trace();
        UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, parent.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, name);
        addChildLink(con, m_User.m_Id, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        addChildLink(con, m_User.m_Id, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        addChildLink(con, m_User.m_Id, repositoryLocationId, connectionKey, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
        UM_GUID newSchemaId = addChild(con, m_User.m_Id, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_RepositoryLocationDB newRepositoryLocation = new UM_RepositoryLocationDB(this, m_User.m_Id, parent.getId(), repositoryLocationId, name, server, database, connectionKey, newSchema);
        return newRepositoryLocation;
    }
    
    public UM_RepositoryLocationHTTP addRepositoryLocationShared(UM_Object parent, UM_Value name, UM_Value url)
    throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            // Differs from addRepositoryLocationHTTP only in the type id of the location node.
            UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, parent.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, name);
            UM_GUID newURLId = addChild(con, m_User.m_Id, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, url,UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            UM_Object newURL = new UM_Object(this,m_User.m_Id,repositoryLocationId,newURLId,UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL,url,false,UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            UM_RepositoryLocationHTTP newRepositoryLocation = new UM_RepositoryLocationHTTP(this,m_User.m_Id,parent.getId(),repositoryLocationId,name,newURL);
            con.commit();
            return newRepositoryLocation;
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }
    
    public void updateConnectionKey(UM_ConnectionKey connectionKey, UM_Value alias, UM_Value description)
    throws UM_Exception
    {
        m_Logger.trace();
        Connection con = null;
        try
        {
            con = getConnectionUM();
            updateConnectionKey(con, connectionKey, alias, description);
            // The cached alias and description change only after the stored update returns. The
            // description is set only if the key already holds a description object.
            connectionKey.m_Value = alias;
            if (connectionKey.m_Description != null)
            {
                connectionKey.m_Description.m_Value = description;
            }
            con.commit();
        }
        catch (Exception e)
        {
            throw ExceptionHandler(e);
        }
        finally
        {
            putConnectionUM(con);
        }
    }
    
  	public UM_SessionSQL getSessionSQL(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributesSQL)
	throws UM_Exception
	{
	  	m_Logger.trace();
	  	Connection con = null;
	  	try
	  	{
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            // Uses the same last argument, 5, as isSessionTypeSQL.
            newSession = (UM_SessionSQL) getSessionSQLWithConnectionKey(con,database,connectionKey,sessionAttributesSQL,5);
            con.commit();
            return newSession;
	  	}
	  	catch (Exception e)
	  	{
	  		throw ExceptionHandler(e);
	  	}
	  	finally
	  	{
            putConnectionUM(con);
        }
	}
	
	public UM_SessionSQL getSessionSQL(UM_DatabaseMinDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributesSQL)
	throws UM_Exception
	{
	  	m_Logger.trace();
	  	Connection con = null;
	  	try
	  	{
			UM_SessionSQL newSession = null;
			con = getConnectionUM();
			newSession = (UM_SessionSQL) getSessionSQLMinDB(con,database,connectionKey,sessionAttributesSQL);
			con.commit();
			return newSession;
	  	}
	  	catch (Exception e)
	  	{
	  		throw ExceptionHandler(e);
	  	}
	  	finally
	  	{
	  		putConnectionUM(con);
	  	}
	}
	
	public boolean isSessionTypeReplication(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			UM_SessionReplication newSession = null;
			con = getConnectionUM();
			// Only a UM_Exception from opening the session is swallowed and reported as false. A
			// failed cast of the returned session is not a UM_Exception, so it reaches the outer
			// catch and ExceptionHandler.
			try
			{
				// The session is released in finally whether or not its type matches. A null
				// session also gives false.
				newSession = (UM_SessionReplication) getSessionSQLWithConnectionKey(con,database,connectionKey,sessionAttributes,3);
				if (newSession != null)
				{
					try
					{	
						if (newSession.getSessionType().isReplication()) 
						{
							putConnection(newSession);
							con.commit();
							return true;
						}
					}
					finally
					{
						putConnection(newSession);
					}
				}
			}
			catch (UM_Exception e)
			{
				// a failed login means the session is not of this type
			}
			con.commit();
			return false;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public boolean isSessionTypeSQL(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            try
            {
                // Uses the same last argument, 5, as getSessionSQL.
                newSession = (UM_SessionSQL) getSessionSQLWithConnectionKey(con,database,connectionKey,sessionAttributes,5);
                if (newSession != null)
                {
                    try
                    {	
                    	if (newSession.getSessionType().isSQL()) 
                        {
                            putConnection(newSession);
                            con.commit();
                            return true;
                        }
                    }
                    finally
                    {
                        putConnection(newSession);
                    }
                }
            }
            catch (UM_Exception e)
            {
                // a failed login means the session is not of this type
            }
            con.commit();
            return false;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
            putConnectionUM(con);
        }
	}
	
	public boolean isSessionTypeSYSDBA(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			UM_SessionSQL newSession = null;
			con = getConnectionUM();
			try
			{
				// Uses the same last argument, 2, as getConnectionKeySYSDBA.
				newSession = (UM_SessionSQL) getSessionSQLWithConnectionKey(con,database,connectionKey,sessionAttributes,2);
				if (newSession != null)
				{
					try
					{	
						if (newSession.getSessionType().isSYSDBA()) 
						{
							putConnection(newSession);
							con.commit();
							return true;
						}
					}
					finally
					{
						putConnection(newSession);
					}
				}
			}
			catch (UM_Exception e)
			{
				// a failed login means the session is not of this type
			}
			con.commit();
			return false;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public UM_SessionReplication getSessionReplication(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			UM_SessionReplication newSession = null;
			con = getConnectionUM();
			newSession = (UM_SessionReplication) getSessionSQLWithConnectionKey(con,database,connectionKey,sessionAttributes,3);
			// A session of another type has its connection released before UM_Exception(2) is
			// thrown. The commit still runs first, and the exception is then passed through
			// ExceptionHandler by the outer catch.
			if (!newSession.getSessionType().isReplication())
			{
				newSession.putConnection();
				newSession = null;
				con.commit();
				m_Logger.debug("No session available", "Login (" + connectionKey.getBasicName() + ") does not describe a replication user");
				throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
			}
			con.commit();
			return newSession;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public boolean isSessionTypeDBM(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesDBM sessionAttributesDBM)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			UM_SessionDBM newSession = null;
			con = getConnectionUM();
			try
			{
				// Any DBM session that opens counts as true, and so does a null session. Unlike
				// getConnectionKeyDBM, the session type is never checked here.
				newSession = getSessionDBM(con,database,connectionKey,sessionAttributesDBM);
				if (newSession != null) putConnection(newSession);
			}
			catch (UM_Exception e)
			{
				con.commit();
				return false;
			}
			con.commit();
			return true;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public UM_SessionDBM getSessionDBM(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesDBM sessionAttributesDBM)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
	  		UM_SessionDBM newSession = null;
	  		con = getConnectionUM();
			// The returned session stays open, and the caller is responsible for it.
			newSession = getSessionDBM(con,database,connectionKey,sessionAttributesDBM);
	  		con.commit();
	  		return newSession;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
		
	public UM_SessionDBM getSessionDBM(UM_Server server, UM_SessionAttributesDBM sessionAttributesDBM)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
	  		UM_SessionDBM newSession = null;
	  		con = getConnectionUM();
			newSession = getSessionDBM(con,server,sessionAttributesDBM);
	  		con.commit();
	  		return newSession;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	public UM_SessionRepository getSessionRepository(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			UM_SessionRepository newSession = null;
			con = getConnectionUM();
			newSession = (UM_SessionRepository) getSessionSQLWithConnectionKey(con,database,connectionKey,sessionAttributes, 6);
			// Only a repository session is handed out. Any other session is released and the call
			// fails with UM_Exception(2) after the commit.
			if (!newSession.getSessionType().isRepository())
			{
				newSession.putConnection();
				newSession = null;
				con.commit();
				m_Logger.debug("No session available","Used login: " + connectionKey.m_Value.toString());
				throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
			}
			con.commit();
			return newSession;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
	  		putConnectionUM(con);
		}
	}
	
	public UM_ConnectionKey getConnectionKeySYSDBA(UM_DatabaseMaxDB database)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			UM_SessionSQL newSession = null;
			con = getConnectionUM();
			UM_ConnectionKey conKey = null;
			// Probes each assigned key in iterator order with null session attributes. The first
			// key whose session is SYSDBA wins. An empty key list, or no matching key, returns
			// null.
			UM_ConnectionKeys conKeys = getConnectionKeysAssignedWithCon(con,database,null);
			UM_Iterator iter = conKeys.iterator();
			while (iter.hasNext()) 
			{
				conKey = (UM_ConnectionKey)iter.next();
				try
				{
					// A key that fails to log in is skipped, and each probe session is released
					// whether or not it matched.
					newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con,database,conKey,null,2);
					if (newSession != null) 
					{
						if (newSession.getSessionType().isSYSDBA())
						{
							putConnection(newSession);
							con.commit();
							return conKey;
						}
						putConnection(newSession);
					}
				}
				catch (UM_Exception e)
				{
					// try the next connection key
				}
			}
			con.commit();
			return null;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public UM_ConnectionKey getConnectionKeyReplication(UM_DatabaseMaxDB database)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			UM_SessionReplication newSession = null;
			con = getConnectionUM();
			UM_ConnectionKey conKey = null;
			UM_ConnectionKeys conKeys = getConnectionKeysAssignedWithCon(con,database,null);
			UM_Iterator iter = conKeys.iterator();
			while (iter.hasNext()) 
			{
				conKey = (UM_ConnectionKey)iter.next();
				try
				{
					// Same probing as getConnectionKeySYSDBA, but with argument 3 and a
					// replication type check.
					newSession = (UM_SessionReplication) getSessionSQLWithConnectionKey(con,database,conKey,null,3);
					if (newSession != null) 
					{
						if (newSession.getSessionType().isReplication())
						{
							putConnection(newSession);
							con.commit();
							return conKey;
						}
						putConnection(newSession);
					}
				}
				catch (UM_Exception e)
				{
					// try the next connection key
				}
			}
			con.commit();
			return null;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
    private boolean getReplaceWithDatabaseName(Connection con,UM_GUID conKeyId)
    throws UM_Exception
    {
        m_Logger.trace();
        UM_Object umFlag = getProperty(con, conKeyId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_REPLACE_WITH_DATABASE_NAME);
        if (umFlag != null)
        {
            // The flag is true only when the property exists and its name is exactly "1". A
            // missing property means false.
            return umFlag.getName().equals("1");
        }
        return false;
    }
	
	public String getConnectionKeyName(UM_ConnectionKey conKey)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
            // The key's own value is used as the name, with the database placeholder replaced
            // before conversion.
            String nameToBeReplaced = conKey.m_Value.toString();
            nameToBeReplaced = replaceConnectionKeyWithDatabaseName(con,conKey,nameToBeReplaced);
	        con.commit();
	        return UM_Utils.toString(nameToBeReplaced);
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	public String getConnectionKeyUserName(UM_ConnectionKey conKey)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			String nameToBeReplaced = getConnectionKeyUserName(con, conKey);
			con.commit();
			return nameToBeReplaced;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
	
	private String getConnectionKeyUserName(Connection con,UM_ConnectionKey conKey)
	throws UM_Exception
	{
		m_Logger.trace();
		UM_Object umUserName = getProperty(con, conKey, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_NAME);
		// A key without a user-name property yields null. The null passes through the placeholder
		// replacement and is handed to UM_Utils.toString.
		String nameToBeReplaced = (umUserName != null)?umUserName.toString():null; 
		nameToBeReplaced = replaceConnectionKeyWithDatabaseName(con, conKey, nameToBeReplaced);
		return UM_Utils.toString(nameToBeReplaced);
	}
	
    // replaces a <DBNAME> placeholder in the name with the name of the database using the key
    private String replaceConnectionKeyWithDatabaseName(Connection con, UM_ConnectionKey conKey, String name)
    throws UM_Exception
    {
        String replacedName = name;
        // The placeholder is replaced only when the name is non-null, the key is flagged, and the
        // key is used by a UM_DatabaseCommon. Otherwise the name comes back unchanged, and a null
        // name stays null.
        if (name != null && conKey.m_ReplaceWithDatabaseName && (conKey.m_UsedBy != null) && conKey.m_UsedBy instanceof UM_DatabaseCommon)
        {
            // Each letter is matched in either case, and only the first occurrence is replaced.
            // For example, "adm_<dbName>" used by database "PROD" becomes "adm_PROD". The database
            // name is the replacement string of replaceFirst, so a '$' or '\' in it is interpreted
            // by the regex engine.
            replacedName = name.replaceFirst("<[D,d][B,b][N,n][A,a][M,m][E,e]>", conKey.m_UsedBy.m_Value.toString());
        }
        return replacedName;
    }
    
    private String replaceConnectionKeyWithDatabaseName(Connection con, UM_DatabaseCommon database, UM_ConnectionKey conKey, String name)
    throws UM_Exception
    {
        String replacedName = name;
        // Unlike the other overload, this one does not check name for null. The name must be
        // non-null whenever the flag is set and a database is given.
        if (conKey.m_ReplaceWithDatabaseName && (database != null))
        {
            replacedName = name.replaceFirst("<[D,d][B,b][N,n][A,a][M,m][E,e]>", database.m_Value.toString());
        }
        return replacedName;
    }
	
	public UM_ConnectionKey getConnectionKeyDBM(UM_DatabaseMaxDB database)
	throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			UM_SessionDBM newSession = null;
			con = getConnectionUM();
			UM_ConnectionKey conKey = null;
			UM_ConnectionKeys conKeys = getConnectionKeysAssignedWithCon(con,database,null);
			UM_Iterator iter = conKeys.iterator();
			while (iter.hasNext()) 
			{
				conKey = (UM_ConnectionKey)iter.next();
				try
				{
					// Unlike isSessionTypeDBM, a DBM session only counts when its type reports
					// isDBM.
					newSession = getSessionDBM(con,database,conKey,null);
					if (newSession != null) 
					{
						if (newSession.getSessionType().isDBM())
						{
							putConnection(newSession);
							con.commit();
							return conKey;
						}
						putConnection(newSession);
					}
				}
				catch (UM_Exception e)
				{
					// try the next connection key
				}
			}
            con.commit();
            return null;
		}
		catch (Exception e)
		{
			throw ExceptionHandler(e);
		}
		finally 
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Every public method follows one pattern. It takes a connection from getConnectionUM, does all
	 * work on it, commits only after the last write and object construction, and returns the
	 * connection with putConnectionUM in finally. Any exception skips the commit and goes through
	 * ExceptionHandler, including a UM_Exception thrown inside the try.
	 */

    /**
     * Set by connectUser and addUserAndConnect. The add and link methods dereference it as owner
     * id, so one of those two must have succeeded first.
     */
    //------------------------------------------------------------------------------
    public UM_SessionSQL getSessionSYSDBA(UM_DatabaseMaxDB database, 
                                          UM_ConnectionKey connectionKey) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            // The cast assumes an SQL session comes back.
            newSession = (UM_SessionSQL)
                getSessionSQLWithConnectionKey(con, database, connectionKey, null, 2);
            // A login that is not SYSDBA is rejected. The session's connection is handed back and
            // the read committed before UM_Exception(2) is thrown. The throw lands in the catch
            // below like any other error.
            if (newSession.getSessionType().isSYSDBA() == false) {
                newSession.putConnection();
                newSession = null;
                con.commit();
                m_Logger.debug("No session available",
                        "Login (" + connectionKey.getBasicName() + ") does not describe a SYSDBA");
                throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
            }
            con.commit();
            return newSession;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Server addServer(UM_Landscape landscape, 
                               UM_Value serverName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            // The server is owned by the connected user and parented to the landscape.
            UM_GUID serverId = addChild(con, m_User.m_Id, landscape.m_Id, 
                                        UM_ObjectType.TYPE_ID_UM_SERVER, serverName);
                                        
            UM_Server newServer = new UM_Server(this, m_User.m_Id, landscape.m_Id, serverId, serverName, false);

            con.commit();

            return newServer;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_DatabaseMaxDB addDatabase(UM_Server server, UM_Value nodeName, UM_Value databaseName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            UM_GUID databaseId = addChild(con, m_User.m_Id, server.m_Id, 
                                        UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, databaseName);
                                        
            // The node name is stored as a property of the database row, so the database id must
            // exist first.
            UM_GUID nodeNameId = setProperty(con, m_User.m_Id, databaseId, UM_ObjectType.TYPE_ID_UM_NODE_NAME, nodeName);
            
            UM_Object newNodeName = new UM_Object(this, m_User.m_Id, databaseId, nodeNameId,
                UM_ObjectType.TYPE_ID_UM_NODE_NAME, nodeName, false);
            
            UM_DatabaseMaxDB newDatabase = new UM_DatabaseMaxDB(this, m_User.m_Id, server.m_Id, databaseId, 
                newNodeName, databaseName, false);

            // The commit comes after the objects are built, so a failing constructor leaves
            // nothing stored.
            con.commit();

            return newDatabase;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_DatabaseMinDB addDatabaseMinDB(UM_Server server, UM_Value nodeName, UM_Value databaseName, 
                                        UM_Value port, boolean isDQE) throws UM_Exception
    {
        m_Logger.trace();

        Connection con = null;
        try {
            con = getConnectionUM();

            UM_GUID databaseId = addChild(con, m_User.m_Id, server.m_Id, 
                                        UM_ObjectType.TYPE_ID_UM_DATABASE_MINDB, databaseName);
                                        
            UM_GUID nodeNameId = setProperty(con, m_User.m_Id, databaseId, UM_ObjectType.TYPE_ID_UM_NODE_NAME, nodeName);
            // The DQE flag is stored as the string "1" or "0" and the port as its string form.
            // Readers must use the same encoding.
            UM_Object objIsDQE = setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_MINDB_IS_DQE, isDQE ? "1" : "0");
            UM_Object objPort = setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_MINDB_PORT, port.toString());

            UM_Object newNodeName = new UM_Object(this, m_User.m_Id, databaseId, nodeNameId,
                UM_ObjectType.TYPE_ID_UM_NODE_NAME, nodeName, false);
            
            UM_DatabaseMinDB newDatabase = new UM_DatabaseMinDB(this, m_User.m_Id, server.m_Id, databaseId, 
                newNodeName, databaseName, objPort, objIsDQE, false);

            con.commit();

            return newDatabase;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Permissions getUserPermissions(UM_User user) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_Permissions permissions = new UM_Permissions(this, null);

            // Rows carry the permission id bytes in column 1 and two values in columns 2 and 3. No
            // rows gives an empty list, not an error.
            ResultSet rs = getUserPermissions(con, user.getId());
            
            UM_Permission newPermission = null;
            UM_GUID permissionId = null;
            
            while (rs.next()) {
                permissionId = new UM_GUID(rs.getBytes(1));
                newPermission = new UM_Permission(this, permissionId,  
                    new UM_Value (rs.getString(2)),  
                    new UM_Value (rs.getString(3)));
                permissions.addToList(newPermission);
            }
            // The commit ends the read transaction, though nothing was written.
            con.commit();

            return permissions;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Permissions getUsergroupPermissions(UM_Usergroup usergroup) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_Permissions permissions = new UM_Permissions(this, null);

            ResultSet rs = getUsergroupPermissions(con, usergroup.getId());
            
            UM_Permission newPermission = null;
            UM_GUID permissionId = null;
            
            while (rs.next()) {
                permissionId = new UM_GUID(rs.getBytes(1));
                newPermission = new UM_Permission(this, permissionId,  
                    new UM_Value (rs.getString(2)),  
                    new UM_Value (rs.getString(3)));
                permissions.addToList(newPermission);
            }
            con.commit();

            return permissions;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Permissions getUserAllPermissions(UM_User user) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_Permissions permissions = new UM_Permissions(this, null);

            ResultSet rs = getUserAllPermissions(con, user.getId());
            
            UM_Permission newPermission = null;
            UM_GUID permissionId = null;
            
            // Rows here add an int in column 4 and a fifth value column. The order must match the
            // query behind getUserAllPermissions.
            while (rs.next()) {
                permissionId = new UM_GUID(rs.getBytes(1));
                newPermission = new UM_Permission(this, permissionId,  
                    new UM_Value (rs.getString(2)),  
                    new UM_Value (rs.getString(3)),
                    rs.getInt(4),
                    new UM_Value (rs.getString(5)));
                permissions.addToList(newPermission);
            }
            con.commit();

            return permissions;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Permissions getUsergroupAllPermissions(UM_Usergroup usergroup) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_Permissions permissions = new UM_Permissions(this, null);

            ResultSet rs = getUsergroupAllPermissions(con, usergroup.getId());
            
            UM_Permission newPermission = null;
            UM_GUID permissionId = null;
            
            // Same five-column layout as getUserAllPermissions.
            while (rs.next()) {
                permissionId = new UM_GUID(rs.getBytes(1));
                newPermission = new UM_Permission(this, permissionId,  
                    new UM_Value (rs.getString(2)),  
                    new UM_Value (rs.getString(3)),
                    rs.getInt(4),
                    new UM_Value (rs.getString(5)));
                permissions.addToList(newPermission);
            }
            con.commit();

            return permissions;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_User addUser(UM_Value userName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            UM_GUID userId = addUser(con, userName);
            
            UM_User newUser = new UM_User(this, userId, userName);

            con.commit();

            return newUser;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Usergroup addUsergroup(UM_Value usergroupName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            // Usergroups are root objects like users, with no owner, so getUsergroup can find them
            // by name at root.
            UM_GUID usergroupId = addChild(con, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, 
                                           UM_ObjectType.TYPE_ID_UM_USERGROUP, usergroupName);
                                        
            UM_Usergroup newUsergroup = new UM_Usergroup(this, usergroupId, usergroupName);

            con.commit();

            return newUsergroup;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public void addUser(UM_Usergroup usergroup, UM_User user) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            // This adds a link, not a copy. The group gets a child entry pointing at the user's id
            // and carrying the user's type and value, owned by the connected user.
            addChildLink(con, m_User.m_Id, usergroup.m_Id, user.m_Id, user.m_TypeId, user.m_Value);
                      
            con.commit();

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_UserConnected addUserAndConnect(UM_Value userName) throws UM_Exception
    {
        UM_UserConnected previousUser = m_User;
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            UM_GUID userId = addUser(con, userName);
            
            // Unlike addUser, the result is a connected user that becomes the owner for later add
            // calls.
            UM_UserConnected newUser = new UM_UserConnected(this, userId, userName);
            // m_User must point at the new user before the helpers below run, because they read
            // m_User.m_Id as owner and m_User.m_Value as location and key name.
            m_User = newUser;
            
            UM_RepositoryMy repositoryMy = getRepositoryMy(con, newUser);
            // The own location is set first because its session test throws UM_Exception(1) on
            // failure. That skips the shared location and the commit below, so nothing of the new
            // user is stored.
            setDefaultRepositoryLocationOwn(con, repositoryMy);
            setDefaultRepositoryLocationShared(con, repositoryMy);

            con.commit();

            return newUser;

        } catch (Exception e) {
            m_User = previousUser;
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    private UM_GUID addUser(Connection con, UM_Value userName) throws UM_Exception
    {
        m_Logger.trace();

        // Users are root objects with NULL_GUID owner and parent, which is what the root-level
        // searches in getUser and connectUser rely on. Each user gets a "My Repository" and a "My
        // Landscape" child, owned by and parented to the user itself.
        UM_GUID userId = addChild(con, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, 
                                   UM_ObjectType.TYPE_ID_UM_USER, userName);
        addChild(con, userId, userId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY, new UM_Value("My Repository"));
        addChild(con, userId, userId, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, new UM_Value("My Landscape"));
        
        return userId;
    }
    //------------------------------------------------------------------------------
    private UM_RepositoryLocationDB setDefaultRepositoryLocationOwn(Connection con, 
                                                        UM_RepositoryMy repositoryMy) throws UM_Exception
    {
        m_Logger.trace();

        UM_RepositoryLocationDB locationOwn = null;
        UM_Repository repository = getDefaultRepository(con);
        UM_ConnectionKey newConnectionKey = null;
            
        // Get Own Repository Location
        ResultSet rs = getFirstChild(con, repositoryMy.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null);
        // Is there already an own location defined?
        locationOwn = (UM_RepositoryLocationDB)getNextChild(con, rs);
        // An existing own location is reused as is, and only this user's connection key under it
        // is ensured. Otherwise a full location is built: links to server and database, schema,
        // connection key and its properties, all owned by the connected user.
        if (locationOwn == null) {
            
            // Create Own Location on the server and database of the default repository
            // - Server
            rs = getFirstChild(con, repository.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, null);
            // This assumes the default repository holds at least one server and that server at
            // least one MaxDB database. A missing server fails at server.m_Id.
            UM_Server server = (UM_Server)getNextChild(con, rs);
            
            // - Database
            rs = getFirstChild(con, server.m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, null);
            UM_DatabaseMaxDB database = (UM_DatabaseMaxDB)getNextChild(con, rs);

            // - Location
            UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, repositoryMy.m_Id,
              UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, m_User.m_Value);
            
            // - Link to Server
            addChildLink(con, m_User.m_Id, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            // - Link to Database
            addChildLink(con, m_User.m_Id, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            
            // - Schema
            UM_GUID newSchemaId = addChild(con, m_User.m_Id, repositoryLocationId, 
                                            UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYOWN"),
                                            UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);

            // The in-memory objects built here must carry the same values as the rows just
            // written: schema name, key description and key type 0. Otherwise the returned
            // location disagrees with storage.
            UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId,
                                    UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYOWN"), false,
                                    UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);

            // - Connection Key
            UM_GUID connectionKeyId = addChild(con, m_User.m_Id, repositoryLocationId, 
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, m_User.m_Value);
            
            // - Connection Key Description
            UM_GUID connectionKeyDescriptionId = setProperty(con, m_User.m_Id, connectionKeyId, 
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION,
                new UM_Value("Auto generated connection key"));
            
            // - Connection Key Type
            UM_GUID connectionKeyTypeId = setProperty(con, m_User.m_Id, connectionKeyId, 
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE,
                new UM_Value(0));

            UM_Object newConnectionKeyDescription = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyDescriptionId,
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, new UM_Value("Auto generated connection key"), false);
            
            UM_Object newConnectionKeyType = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyTypeId,
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, new UM_Value(0), false);

            // The key is named after the user, and the later lookup filters on exactly this value.
            newConnectionKey = new UM_ConnectionKey(this, m_User.m_Id, repositoryLocationId, connectionKeyId,
                m_User.m_Value, newConnectionKeyType, newConnectionKeyDescription, false);
                
            // - Connection Key Parameter UserName
            setConnectionParameter(con, newConnectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");

            locationOwn = new UM_RepositoryLocationDB(this, m_User.m_Id, repositoryMy.m_Id, repositoryLocationId,
                m_User.m_Value, server, database, newConnectionKey, newSchema);

        } else {
            // Get Connection Key from Repository Location
            rs = getFirstChild(con, locationOwn.getId(), UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, 
                                                new UM_ValueFilter(m_User.m_Value.toString()));
            // The key is found by the user's name under the existing location. If it is missing,
            // one is added with its connection parameters, so repeated logins never add a second
            // key.
            newConnectionKey = (UM_ConnectionKey)getNextChild(con, rs);
            if (newConnectionKey == null) {
                newConnectionKey = addConnectionKey(con, locationOwn, new UM_Value(m_User.m_Value.toString()),
                    new UM_Value("Auto generated connection key") );
                setConnectionParameter(con, newConnectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");
            }
        }
        
        // The repository session is tested with autocommit OFF. A false result aborts with
        // UM_Exception(1), and the caller's commit never runs.
        UM_SessionAttributesSQL sessionAttributes = new UM_SessionAttributesSQL();
        sessionAttributes.setAutocommit ("OFF");
        boolean resultRepositoryUserTest = testSessionRepository(con, locationOwn.m_Database, newConnectionKey, sessionAttributes);

        if (resultRepositoryUserTest == false) {
            m_Logger.debug("Repository own location not available","Used database " + locationOwn.m_Database + "\nUsed user: " + m_User);
            throw new UM_Exception(UM_Exception.ERR_UM_NOT_AVAILABLE);
        }
        
        return locationOwn;
    }
    //------------------------------------------------------------------------------
    private UM_RepositoryLocationDB setDefaultRepositoryLocationShared(Connection con, 
                                                        UM_RepositoryMy repositoryMy) throws UM_Exception
    {
        m_Logger.trace();

        UM_Repository repository = getDefaultRepository(con);

        ResultSet rs = getFirstChild(con, repositoryMy.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null);
        UM_RepositoryLocationDB locationShared = (UM_RepositoryLocationDB)getNextChild(con, rs);
        // The shared location is searched under the user's repositoryMy, where it is created. An
        // existing one is only checked for this user's connection key.
        if (locationShared == null) {
            // Create Shared Location on the server and database of the default repository
            // - Server
            rs = getFirstChild(con, repository.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, null);
            UM_Server server = (UM_Server)getNextChild(con, rs);
            
            // - Database
            rs = getFirstChild(con, server.m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, null);
            UM_DatabaseMaxDB database = (UM_DatabaseMaxDB)getNextChild(con, rs);

            // - Location
            UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, repositoryMy.m_Id,
              UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, m_User.m_Value);
            
            // - Link to Server
            addChildLink(con, m_User.m_Id, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            // - Link to Database
            addChildLink(con, m_User.m_Id, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            
            // - Schema
            UM_GUID newSchemaId = addChild(con, m_User.m_Id, repositoryLocationId, 
                                            UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYSHARED"),
                                            UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);

            UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId,
                                    UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYSHARED"), false,
                                    UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);

            // - Connection Key
            UM_GUID connectionKeyId = addChild(con, m_User.m_Id, repositoryLocationId, 
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, m_User.m_Value);
            
            // - Connection Key Description
            UM_GUID connectionKeyDescriptionId = setProperty(con, m_User.m_Id, connectionKeyId, 
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION,
                new UM_Value("Auto generated connection key"));
            
            // - Connection Key Type
            UM_GUID connectionKeyTypeId = setProperty(con, m_User.m_Id, connectionKeyId, 
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE,
                new UM_Value(0));

            UM_Object newConnectionKeyDescription = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyDescriptionId,
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, new UM_Value("Auto generated connection key"), false);
            
            UM_Object newConnectionKeyType = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyTypeId,
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, new UM_Value(0), false);

            UM_ConnectionKey newConnectionKey = new UM_ConnectionKey(this, m_User.m_Id, repositoryLocationId, connectionKeyId,
                m_User.m_Value, newConnectionKeyType, newConnectionKeyDescription, false);
                
            // - Connection Key Paremeter UserName
            setConnectionParameter(con, newConnectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");

            locationShared = new UM_RepositoryLocationDB(this, m_User.m_Id, repositoryMy.m_Id, repositoryLocationId,
                m_User.m_Value, server, database, newConnectionKey, newSchema);

        } else {
            // Get Connection Key from Repository Location
            rs = getFirstChild(con, locationShared.getId(), UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, 
                                                    new UM_ValueFilter(m_User.m_Value.toString()));
            UM_ConnectionKey connectionKey = (UM_ConnectionKey)getNextChild(con, rs);
            if (connectionKey == null) {
                connectionKey = addConnectionKey(con, locationShared, new UM_Value(m_User.m_Value.toString()),
                    new UM_Value("Auto generated login") );
                setConnectionParameter(con, connectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");
            }
        }
        return locationShared;
    }
    //------------------------------------------------------------------------------
    public UM_UserConnected connectUser(UM_Value userName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER_CONNECTED,
                                    new UM_ValueFilter(userName.toString()));

            // Only the first matching row is used. Columns 1 to 7 are owner, parent, id, type,
            // value, link flag and integrity type, in that order, and must match the query behind
            // getFirstChild.
            if (rs.next()) {
                m_User = new UM_UserConnected (this);

                m_User.m_OwnerId.setBytes(rs.getBytes(1));
                m_User.m_ParentId.setBytes(rs.getBytes(2));
                m_User.m_Id.setBytes(rs.getBytes(3));
                m_User.m_TypeId.setBytes(rs.getBytes(4));
                m_User.m_Value = new UM_Value(rs.getString(5));
                m_User.m_IsLink = rs.getBoolean(6);
                m_User.m_IntegrityType = rs.getInt(7);
            } else {
                // No match leaves m_User unchanged and reports UM_Exception(18).
                throw new UM_Exception(UM_Exception.ERR_UM_UNKNWON_USER);
            }
            con.commit();

            return m_User;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_User getUser(UM_Value userName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER,
                                    new UM_ValueFilter(userName.toString()));

            // Returns whatever getNextChild yields for the first root-level match. This class
            // treats a null from getNextChild as no match, so callers should expect null.
            UM_User newUser = (UM_User)getNextChild(con, rs);

            con.commit();

            return newUser;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Usergroup getUsergroup(UM_Value usergroupName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP,
                                    new UM_ValueFilter(usergroupName.toString()));

            // As in getUser, the result may be null when no group has this name.
            UM_Usergroup newUsergroup = (UM_Usergroup)getNextChild(con, rs);

            con.commit();

            return newUsergroup;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------

	// Public storage operations for users, usergroups, roles and permissions. Each operation runs on
	// its own connection, commits on success and translates errors into UM_Exception.
	/**
	 * Every public operation traces on entry before it opens a connection.
	 */
	/**
	 * The connected user. Its id is always excluded when users are deleted, and
	 * connectedUserHasPermission checks against it.
	 */
	
//	Users			
	/**
	 * Retrieves all existing {@link IUM_User users}.
	 */
	public UM_Users getUsers() throws UM_Exception
	{
		m_Logger.trace();
		Connection      con = null;
		UM_Users        users;
		UM_User         newUser;
		ResultSet       rs;
		try
		{
			// The connection stays null if getConnectionUM throws, and the finally block then
			// passes that null to putConnectionUM. Every method here that opens a connection
			// follows the same order: acquire, work, commit, release.
			con   = getConnectionUM();
			// The cast selects the constructor that takes a filter. UM_Users also has a
			// constructor taking a role, which getUsersUsingRole uses.
			users = new UM_Users(this, (UM_ValueFilter)null);
			// UM_GUID.NULL_GUID as the parent means the query is not scoped to any usergroup.
			// Compare getUsers(UM_Usergroup), which passes the group's id.
			rs    = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, null);
			// getNextChild signals the end with null. Each non-null child is cast to UM_User, so
			// the query must return only user objects.
			for( newUser = (UM_User)getNextChild(con, rs); newUser != null; newUser = (UM_User)getNextChild(con, rs) ) {
				users.addToList(newUser);
			}
			// Read-only operations commit too, so the transaction on this connection ends before
			// it is handed back. On failure the commit is never reached, and the exception goes
			// through ExceptionHandler instead.
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return users;
	}

	/**
	 * Retrieves all existing {@link IUM_Usergroup usergroups}.
	 */
	public UM_Usergroups getUsergroups() throws UM_Exception
	{
		m_Logger.trace();
		Connection             con = null;
		UM_Usergroups          usergroups;
		UM_Usergroup           newUsergroup;
		ResultSet              rs;
		try
		{
			con        = getConnectionUM();
			usergroups = new UM_Usergroups(this, (UM_ValueFilter)null);
			rs  = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, null);
			// getNextChild ends the loop with null. Each child is cast to UM_Usergroup, which
			// matches the type id passed to getFirstChild.
			for( newUsergroup = (UM_Usergroup)getNextChild(con, rs); newUsergroup != null; newUsergroup = (UM_Usergroup)getNextChild(con, rs) )
			{
				usergroups.addToList(newUsergroup);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return usergroups;
	}

	/**
	 * Retrieves all {@link IUM_User users} belonging to a {@link IUM_Usergroup usergroup}.
	 */
	public UM_Users getUsers( UM_Usergroup usergroup ) throws UM_Exception
	{
		m_Logger.trace();
		Connection      con = null;
		UM_Users        users;
		UM_User         newUser;
		ResultSet       rs;
		try
		{
			con   = getConnectionUM();
			users = new UM_Users(this, (UM_ValueFilter)null);
			// The parent is the usergroup's id rather than UM_GUID.NULL_GUID, so the child query
			// is scoped to that group.
			rs    = getFirstChild(con, usergroup.m_Id, UM_ObjectType.TYPE_ID_UM_USER, null);
			for( newUser = (UM_User)getNextChild(con, rs); newUser != null; newUser = (UM_User)getNextChild(con, rs) ) {
				users.addToList(newUser);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return users;
	}
	
	/**
	 * Retrieves all {@link IUM_User users} subject to a {@link IUM_ValueFilter value filter}.
	 */
	public UM_Users getUsers( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection              con = null;
		UM_Users    users;
		UM_User                 newUser;
		ResultSet               rs;
		try
		{
			con    = getConnectionUM();
			users = new UM_Users(this, filter);
			// The same filter is passed to the query and stored in the set, so a later
			// refreshUsers reads with it again.
			rs  = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, filter);
			for( newUser = (UM_User)getNextChild(con, rs); newUser != null; newUser = (UM_User)getNextChild(con, rs) ) {
				users.addToList(newUser);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return users;
	}

	/**
	 * Retrieves all {@link IUM_Usergroup usergroups} subject to a {@link IUM_ValueFilter value filter}.
	 */
	public UM_Usergroups getUsergroups( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection             con = null;
		UM_Usergroups usergroups;
		UM_Usergroup           newUsergroup;
		ResultSet              rs;
		try
		{
			con        = getConnectionUM();
			usergroups = new UM_Usergroups(this, filter);
			rs  = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, filter);
			for( newUsergroup = (UM_Usergroup)getNextChild(con, rs); newUsergroup != null; newUsergroup = (UM_Usergroup)getNextChild(con, rs) )
			{
				usergroups.addToList(newUsergroup);
			}
			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return usergroups;
	}

	/**
	 * Assigns a {@link IUM_Role role} to several {@link IUM_User users}.
	 */
	public void setUsersUsingRole( UM_User[] users, UM_Role role ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			// All assignments share one connection and a single commit, so a failure on any user
			// skips the commit for the whole batch. An empty array makes no assignments and only
			// commits.
			for( int i = 0; i < users.length; i++ ) {
				addRoleToUser(con, users[i].getId(), role.getId());
			}
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Assigns a {@link IUM_Permission permission} to several {@link IUM_User users}.
	 */
	public void setUsersUsingPermission( UM_User[] users, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			for( int i = 0; i < users.length; i++ ) {
				addPermissionToUser    (con, users[i].getId(), permission.getId());
			}
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Assigns a {@link IUM_Permission permission} to several {@link IUM_Role roles}.
	 */
	public void setRolesUsingPermission( UM_Role[] roles, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			for( int i = 0; i < roles.length; i++ ) {
				addPermissionToRole(con, roles[i].getId(), permission.getId());
			}
			con.commit();
		} catch( Exception e ) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Deletes a {@link IUM_User user}.
	 */
	public int deleteUser( UM_Value userName ) throws UM_Exception
	{
		m_Logger.trace();
		Connection  con = null;
		int         rc;
		LinkedList       excludeList;

		try
		{
			con = getConnectionUM();
			excludeList = new LinkedList();
			// The connected user's id goes on the exclude list. A name that matches the caller's
			// own account therefore never removes that account.
			excludeList.add(m_User.m_Id);
			// The name is turned into a UM_ValueFilter, and the result is whatever count
			// deleteChilds returns for it. A null name fails on toString inside the try and is
			// converted like any other error.
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, new UM_ValueFilter(userName.toString()), excludeList);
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
	
	/**
	 * Deletes a {@link IUM_Usergroup usergroup}.
	 */
	public int deleteUsergroup( UM_Value usergroupName ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		int        rc;
		try
		{
			con = getConnectionUM();
			// No exclude list is given, so every usergroup that matches the name is passed to
			// deleteChilds.
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, new UM_ValueFilter(usergroupName.toString()), null);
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

	/**
	 * Delete all {@link IUM_User users}, except for the {@link IUM_UserConnected connected user}.
	 */
	public int deleteUsers() throws UM_Exception
	{
		m_Logger.trace();
		Connection  con = null;
		int         rc;
		LinkedList       excludeList;
		try
		{
			con = getConnectionUM();
			excludeList = new LinkedList();
			excludeList.add(m_User.m_Id);
			// A null filter combined with the exclude list targets every user except the connected
			// one.
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, null, excludeList);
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
	
	/**
	 * Delete {@link IUM_User users} subject to a {@link IUM_ValueFilter filter}. The {@link IUM_UserConnected connected user} will not be deleted.
	 */
	public int deleteUsers( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection  con = null;
		int         rc;
		LinkedList       excludeList;
		try
		{
			con = getConnectionUM();
			excludeList = new LinkedList();
			excludeList.add(m_User.m_Id);
			// The caller's filter is combined with the exclude list, so the connected user
			// survives even when the filter matches it.
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, filter, excludeList);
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
	
	/**
	 * Delete {@link IUM_Usergroup usergroups} subject to a {@link IUM_ValueFilter filter}.
	 */
	public int deleteUsergroups( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection  con = null;
		int         rc;
		try
		{
			con = getConnectionUM();
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, filter, null);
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
	
	/**
	 * Refreshes all {@link IUM_User users} included in a {@link IUM_Users users set}.
	 */
	public void refreshUsers(UM_Users users) throws UM_Exception
	{
		m_Logger.trace();
		Connection      con = null;
		UM_User         newUser;
		ResultSet       rs;
		try
		{
			con = getConnectionUM();
			// The list is cleared before the query runs. If the query or a row fails, the set is
			// left empty or partly filled, not holding its old contents.
			users.clearList();
			rs  = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER, users.getFilter());
			for( newUser = (UM_User)getNextChild(con, rs); newUser != null; newUser = (UM_User)getNextChild(con, rs) ) {
				users.addToList(newUser);
			}
			con.commit();
		}
		catch(Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Refreshes all {@link IUM_Usergroup usergroups} included in a {@link IUM_Usergroups usergroup set}.
	 */
	public void refreshUsergroups(UM_Usergroups usergroups) throws UM_Exception
	{
		m_Logger.trace();
		Connection             con = null;
		UM_Usergroup           newUsergroup;
		ResultSet              rs;
		try
		{
			con = getConnectionUM();
			usergroups.clearList();
			// The usergroup set keeps its own filter, and the same filter is reapplied on every
			// refresh.
			rs  = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP, usergroups.getFilter());
			for( newUsergroup = (UM_Usergroup)getNextChild(con, rs); newUsergroup != null; newUsergroup = (UM_Usergroup)getNextChild(con, rs) )
			{
				usergroups.addToList(newUsergroup);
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
	
//	Roles
	/**
	 * Checks if a user has a certain role.
	 */
	public boolean hasUserRole( UM_User user, UM_Role role ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		boolean rc;
		try
		{
			con = getConnectionUM();
			rc  = hasUserRole(con, user.getId(), role.getId());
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

	/**
	 * Adds a {@link IUM_Role role} to the system.
	 */
	public UM_Role addRole( UM_Value name, UM_Value description ) throws UM_Exception
	{
		m_Logger.trace();
		UM_Role newRole;
		Connection con = null;
		UM_GUID roleId;
		try
		{
			con     = getConnectionUM();
			roleId  = addRole(con, name, description);
			// The role object is built before the commit. If the commit throws, the object is
			// dropped and only the exception reaches the caller.
			newRole = new UM_Role( this, roleId, name, description );
			con.commit();
			return newRole;
		 }
		 catch( Exception e ) {
		 	throw ExceptionHandler(e);
		 }
		 finally {
		 	putConnectionUM(con);
		 }
	}
	
	/**
	 * Deletes a {@link IUM_Role role} from the system.
	 */
	public int deleteRole( UM_Value roleName ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		int        rc;
		try
		{
			con = getConnectionUM();
			// The role name becomes a filter with no exclusions, and the count from deleteChilds
			// is returned.
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_ROLE, new UM_ValueFilter(roleName.toString()), null);
			con.commit();
			return rc;
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Delete all {@link IUM_Role roles} subject to a {@link IUM_ValueFilter filter}.
	 */
	public int deleteRoles( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		int        rc;
		try
		{
			con = getConnectionUM();
			// Role deletion by filter uses its own helper instead of deleteChilds. The connection
			// and commit handling match the other deletes.
			rc  = deleteRoles(con, filter);
			con.commit();
			return rc;
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Retrieves all available {@link IUM_Role roles}.
	 */
	public UM_Roles getRoles() throws UM_Exception
	{
		m_Logger.trace();
		// This delegates with a null filter, meaning no filtering, and the entry trace is logged
		// twice.
		return getRoles(null);
	}

	/**
	 * Retrieves all {@link IUM_Role roles} subject to a {@link IUM_ValueFilter filter}.
	 */
	public UM_Roles getRoles( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		UM_Roles   roles;
		ResultSet  rs;
		UM_Role    newRole;
		UM_GUID    roleId;
		try
		{
			con   = getConnectionUM();
			roles = new UM_Roles(this, filter);
			rs    = getRoles(con, filter);
			newRole = null;
			roleId  = null;
			while (rs.next())
			{
				// Column 1 holds the id bytes, column 2 the name and column 3 the description, in
				// the order the UM_Role constructor takes them.
				roleId        = new UM_GUID(rs.getBytes(1));
				newRole  = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				roles.addToList(newRole);
			}
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return roles;
	}

	/**
	 * Retrieves all {@link IUM_Role roles} assigned to a {@link IUM_User user}.
	 */
	public UM_Roles getUserRoles(UM_User user) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		UM_Roles   roles;
		ResultSet  rs;
		UM_Role    newRole;
		UM_GUID    roleId;
		try
		{
			con   = getConnectionUM();
			roles = new UM_Roles( this, (UM_ValueFilter)null);
			rs    = getUserRoles(con, user.getId());
			newRole = null;
			roleId  = null;
			while (rs.next())
			{
				roleId        = new UM_GUID(rs.getBytes(1));
				newRole  = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				roles.addToList(newRole);
			}
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return roles;
	}

	/**
	 * Retrieves all {@link IUM_Role roles} assigned to a {@link IUM_Usergroup usergroup}.
	 */
	public UM_Roles getUsergroupRoles(UM_Usergroup usergroup) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		UM_Roles   roles;
		ResultSet  rs;
		UM_Role    newRole;
		UM_GUID    roleId;
		try
		{
			con   = getConnectionUM();
			roles = new UM_Roles(this, (UM_ValueFilter)null);
			rs    = getUsergroupRoles(con, usergroup.getId());
			newRole = null;
			roleId  = null;
			while (rs.next())
			{
				roleId        = new UM_GUID(rs.getBytes(1));
				newRole  = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				roles.addToList(newRole);
			}
			con.commit();
		}
		catch(Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return roles;
	}

	/**
	 * Refreshes a {@link IUM_Roles roles set}.
	 */
	public void refreshRoles(UM_Roles roles) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		ResultSet   rs;
		UM_Role     newRole;
		UM_GUID     roleId;
		try
		{
			con = getConnectionUM();
			roles.clearList();
			// The query reuses the filter stored in the set, so the refreshed set keeps the same
			// selection.
			rs  = getRoles(con, roles.getFilter());
			newRole  = null;
			roleId        = null;
			while (rs.next())
			{
				roleId        = new UM_GUID(rs.getBytes(1));
				newRole  = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				roles.addToList(newRole);
			}
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
//	Permissions
	/**
	 * Checks if the {@link IUM_UserConnected connected user} has a certain {@link IUM_Permission permission}.
	 */
	public boolean connectedUserHasPermission( UM_Permission permission ) throws UM_Exception {
		// This delegates to the public overload, which does the tracing and the null-permission
		// check.
		return hasUserPermission(m_User, permission);
	}

	/**
	 * Checks if a {@link IUM_User user} has a certain {@link IUM_Permission permission}.
	 */
	public boolean hasUserPermission( UM_User user, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		boolean    rc;
		// A null permission answers false without opening a connection. A null user is not checked
		// here; it fails on getId inside the try and reaches the caller through ExceptionHandler.
		if (permission == null) {
			return false;
		}
		try
		{
			con = getConnectionUM();
			rc  = hasUserPermission(con, user.getId(), permission.getId());
			con.commit();
			return rc;
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
    
	/**
	 * Adds a {@link IUM_Permission permission} to the system.
	 */
	public UM_Permission addPermission( UM_Value name, UM_Value description ) throws UM_Exception
	{
		m_Logger.trace();
		UM_Permission  newPermission;
		Connection     con = null;
		UM_GUID        permissionId;
		try
		{
			con           = getConnectionUM();
			permissionId  = addPermission(con, name, description);
			// The permission object is created before the commit, so a failed commit returns
			// nothing and the id from addPermission is not exposed.
			newPermission = new UM_Permission(this, permissionId, name, description);
			con.commit();
			return newPermission;
		}
		catch( Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Assigns a {@link IUM_Permission permission} to a {@link IUM_User user}.
	 */
	public void addPermissionToUser(UM_User user, UM_Permission permission) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			addPermissionToUser(con, user.getId(), permission.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Assigns a {@link IUM_Permission permission} to a {@link IUM_Usergroup usergroup}.
	 */
	public void addPermissionToUsergroup(UM_Usergroup usergroup, UM_Permission permission) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			addPermissionToUsergroup(con, usergroup.getId(), permission.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Assigns a {@link IUM_Role role} to a {@link IUM_User user}.
	 */
	public void addRoleToUser( UM_User user, UM_Role role ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			addRoleToUser(con, user.getId(), role.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Assigns a {@link IUM_Role role} to a {@link IUM_Usergroup usergroup}.
	 */
	public void addRoleToUsergroup( UM_Usergroup usergroup, UM_Role role ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			addRoleToUsergroup(con, usergroup.getId(), role.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Assigns a {@link IUM_Permission permission} to a {@link IUM_Role role}.
	 */
	public void addPermissionToRole( UM_Role role, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			addPermissionToRole(con, role.getId(), permission.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Deletes a {@link IUM_Permission permission}.
	 */
	public int deletePermission( UM_Value permissionName ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		int        rc;
		try
		{
			con = getConnectionUM();
			// The permission name becomes a filter with no exclusions, just as for roles and
			// usergroups.
			rc  = deleteChilds(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_PERMISSION, new UM_ValueFilter(permissionName.toString()), null);
			con.commit();
			return rc;
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Deletes a {@link IUM_Permission permission} from a {@link IUM_User user}.
	 */
	public void deletePermissionFromUser( UM_User user, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			deletePermissionFromUser(con, user.getId(), permission.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Deletes a {@link IUM_Permission permission} from a {@link IUM_Usergroup usergroup}.
	 */
	public void deletePermissionFromUsergroup( UM_Usergroup usergroup, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			deletePermissionFromUsergroup(con, usergroup.getId(), permission.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Removes the assignment of a {@link IUM_Role role} to a {@link IUM_User user}.
	 */
	public void deleteRoleFromUser( UM_User user, UM_Role role ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			deleteRoleFromUser(con, user.getId(), role.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Removes the assignment of a {@link IUM_Role role} to a {@link IUM_Usergroup usergroup}.
	 */
	public void deleteRoleFromUsergroup(UM_Usergroup usergroup, UM_Role role) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			deleteRoleFromUsergroup(con, usergroup.getId(), role.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Removes the assignment of a {@link IUM_Permission permission} from a {@link IUM_Role role}.
	 */
	public void deletePermissionFromRole( UM_Role role, UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			deletePermissionFromRole(con, role.getId(), permission.getId());
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Delete {@link IUM_Permission permissions} subject to a {@link IUM_ValueFilter filter}.
	 */
	public int deletePermissions( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		int        rc;
		try
		{
			con = getConnectionUM();
			rc  = deletePermissions(con, filter);
			con.commit();
			return rc;
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}
	
	/**
	 * Retrieves all {@link IUM_Permission permissions}.
	 */
	public UM_Permissions getPermissions() throws UM_Exception
	{
		m_Logger.trace();
		// A null filter selects all permissions, and the overload does the connection handling.
		return getPermissions(null);
	}
	
	/**
	 * Retrieves all {@link IUM_Permission permissions} subject to a {@link IUM_ValueFilter filter}.
	 */
	public UM_Permissions getPermissions(UM_ValueFilter filter) throws UM_Exception
	{
		m_Logger.trace();
		Connection     con = null;
		UM_Permissions permissions;
		ResultSet      rs;  
		UM_Permission  newPermission;
		UM_GUID        permissionId;
		try
		{
			con         = getConnectionUM();
			permissions = new UM_Permissions(this, filter);
			rs          = getPermissions(con, filter);
			newPermission  = null;
			permissionId   = null;
			while (rs.next())
			{
				// The rows use the same layout as the role queries: id bytes, then name, then
				// description.
				permissionId          = new UM_GUID(rs.getBytes(1));
				newPermission         = new UM_Permission(this, permissionId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				permissions.addToList(newPermission);
			}
			con.commit();
			// The return sits inside the try, so the finally block still releases the connection
			// before the caller gets the set.
			return permissions;
		}
		catch( Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
     * Retrieves all permissions assigned to a {@link IUM_Role role}.
     */
	public UM_Permissions getRolePermissions(UM_Role role) throws UM_Exception
	{
		m_Logger.trace();
		Connection     con = null;
		UM_Permissions permissions;
		ResultSet      rs;
		UM_Permission  newPermission;
		UM_GUID        permissionId;
		try
		{
			con          = getConnectionUM();
			permissions  = new UM_Permissions(this,null);
			rs           = getRolePermissions(con, role.m_RoleId);
			newPermission   = null;
			permissionId    = null;
			while (rs.next())
			{
				permissionId  = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission( this, permissionId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				permissions.addToList(newPermission);
			}
			con.commit();
			return permissions;
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}		
	}

	/**
	 * Retrieves all {@link IUM_User users} which have a certain {@link IUM_Role role}.
	 */
	public UM_Users getUsersUsingRole(UM_Role role) throws UM_Exception
	{
		m_Logger.trace();
		Connection con = null;
		UM_Users   users;
		ResultSet  rs;
		UM_User    newUser;
		UM_GUID    userId;
		try
		{
			con   = getConnectionUM();
			// The set is tied to the role rather than to a value filter.
			users = new UM_Users(this, role);
			rs    = getUsersUsingRole(con, role.m_RoleId);
			newUser    = null;
			userId  = null;
			while (rs.next())
			{
				// In this result, column 2 is the user name. Users are built from their id and
				// name only.
				userId    = new UM_GUID(rs.getBytes(1));
				newUser = new UM_User(this, userId, new UM_Value(rs.getString(2)));
				users.addToList(newUser);
			}
			con.commit();
		}
		catch( Exception e ) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
		return users;
	}
	

	/**
	 * Each public method takes a pooled connection, commits even after read-only work, and returns
	 * the connection in finally. Any exception is converted by ExceptionHandler.
	 */
	public UM_Usergroups getUsergroupsUsingRole(UM_Role role)
										throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Usergroups usergroups = new UM_Usergroups(this, role);
			ResultSet rs = getUsergroupsUsingRole(con, role.m_RoleId);
			UM_Usergroup newUsergroup = null;
			UM_GUID usergroupId = null;
			// Column 1 holds the id bytes and column 2 the name. An empty result yields an empty
			// collection.
			while (rs.next()) {
				usergroupId = new UM_GUID(rs.getBytes(1));
				newUsergroup = new UM_Usergroup(this, usergroupId, new UM_Value(rs.getString(2)));
				usergroups.addToList(newUsergroup);
			}
			con.commit();
			return usergroups;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			// Runs on both success and failure. con is still null if getConnectionUM itself threw.
			putConnectionUM(con);
		}
	}

	public UM_Users getUsersUsingPermission(UM_Permission permission)
										throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Users users = new UM_Users(this, permission);
			ResultSet rs = getUsersUsingPermission(con, permission.m_PermissionId);
			UM_User newUser = null;
			UM_GUID userId = null;
			while (rs.next()) {
				userId = new UM_GUID(rs.getBytes(1));
				newUser = new UM_User(this, userId, new UM_Value(rs.getString(2)));
				users.addToList(newUser);
			}
			con.commit();
			return users;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Usergroups getUsergroupsUsingPermission(UM_Permission permission)
										throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Usergroups usergroups = new UM_Usergroups(this, permission);
			ResultSet rs = getUsergroupsUsingPermission(con, permission.m_PermissionId);
			UM_Usergroup newUsergroup = null;
			UM_GUID usergroupId = null;
			while (rs.next()) {
				usergroupId = new UM_GUID(rs.getBytes(1));
				newUsergroup = new UM_Usergroup(this, usergroupId, new UM_Value(rs.getString(2)));
				usergroups.addToList(newUsergroup);
			}
			con.commit();
			return usergroups;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Roles getRolesUsingPermission(UM_Permission permission)
										throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Roles roles = new UM_Roles(this, permission);
			ResultSet rs = getRolesUsingPermission(con, permission.m_PermissionId);
			UM_Role newRole = null;
			UM_GUID roleId = null;
			while (rs.next()) {
				roleId = new UM_GUID(rs.getBytes(1));
				// Roles read a third column as a second value.
				newRole = new UM_Role(this, roleId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				roles.addToList(newRole);
			}
			con.commit();
			return roles;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public void refreshPermissions(UM_Permissions permissions)
									throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// The list is cleared before the query runs, so on failure the caller is left with an
			// empty list, not the old contents.
			permissions.clearList();
			ResultSet rs = getPermissions(con, permissions.getFilter());
			UM_Permission newPermission = null;
			UM_GUID aceId = null;
			while (rs.next()) {
				aceId = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission(this, aceId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				permissions.addToList(newPermission);
			}
			con.commit();
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Landscape addLandscape(UM_Object parentObject,
								     UM_Value landscapeName)
											throws UM_Exception {

		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_GUID landscapeId;
			// The new child is created under parentObject and owned by the current user. The
			// returned object mirrors what was written, without reloading it.
			landscapeId = addChild(con,
				 		 	       m_User.m_Id,
								   parentObject.getId(),
								   UM_ObjectType.TYPE_ID_UM_LANDSCAPE,
								   landscapeName);
			UM_Landscape newLandscape = new UM_Landscape(this, m_User.m_Id, parentObject.getId(), landscapeId, landscapeName, false);
			con.commit();
			return newLandscape;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public void assignConnectionKey(UM_DatabaseCommon database,
									UM_ConnectionKey connectionKey)
													throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			assignConnectionKey(con,
								database,
								connectionKey);
			con.commit();
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_ConnectionKey addTestConnectionKey(UM_Object parentObject,
								   		         UM_Value name,
								   		         UM_Value description)
													throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_ConnectionKey newConnectionKey = addTestConnectionKey(con,
															parentObject,
															name,
															description);
			con.commit();
			return newConnectionKey;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Runs on the caller's connection and does not commit. The child and both properties are
	 * written in the caller's single transaction.
	 */
	private UM_ConnectionKey addTestConnectionKey(Connection con,
								   		  	      UM_Object parentObject,
								   		  	      UM_Value name,
								   		  	      UM_Value description)
															throws UM_Exception {
		m_Logger.trace();
		try {
			UM_Value conKeyType = new UM_Value(0);
			// The key must be created first, because the description and type properties are
			// attached to its new id.
			UM_GUID connectionKeyId = addChild(con,
										  	   m_User.m_Id,
										  	   parentObject.getId(),
										  	   UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TEST,
										  	   name);
			UM_GUID connectionKeyDescriptionId = setProperty(con,
													  	 	 m_User.m_Id,
													  	 	 connectionKeyId,
													  	 	 UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION,
													  	 	 description);
			// The key type is stored as the value 0.
			UM_GUID connectionKeyTypeId = setProperty(con,
													  m_User.m_Id,
													  connectionKeyId,
													  UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE,
													  conKeyType);
			UM_Object newConnectionKeyDescription = new UM_Object(this,
																  m_User.m_Id,
																  connectionKeyId,
																  connectionKeyDescriptionId,
																  UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION,
																  description,
																  false);
			UM_Object newConnectionKeyType = new UM_Object(this,
										   			  	   m_User.m_Id,
										   			  	   connectionKeyId,
										   			  	   connectionKeyTypeId,
										   			  	   UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE,
										   			  	   conKeyType,
										   			  	   false);
			UM_ConnectionKey newConnectionKey = new UM_ConnectionKey(this,
															  	 	 m_User.m_Id,
															  	 	 parentObject.getId(),
															  	 	 connectionKeyId,
															  	 	 name,
															  	 	 newConnectionKeyType,
															  	 	 newConnectionKeyDescription,
															  	 	 false);
			return newConnectionKey;
		} catch (Exception e) {
			// Failures are reported under code 96, and the caller's connection is left for the
			// caller to close.
			throw ExceptionHandler(UM_Exception.ERR_UM_ADD_CONNECTION_KEY_FAILED, e);
		}
	}

	public UM_ConnectionKey addConnectionKey(UM_Object parentObject,
								   		     UM_Value name,
								   		     UM_Value description)
											 	throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_ConnectionKey newConnectionKey = addConnectionKey(con,
																 parentObject,
																 name,
																 description);
			con.commit();
			return newConnectionKey;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Same steps as addTestConnectionKey but under the plain connection-key type. Exceptions pass
	 * to the caller unconverted.
	 */
	private UM_ConnectionKey addConnectionKey(Connection con,
								   		      UM_Object parentObject,
								   		      UM_Value name,
								   		      UM_Value description)
											 	throws UM_Exception {
		m_Logger.trace();
		UM_Value conKeyType = new UM_Value(0);
		UM_GUID connectionKeyId = addChild(con,
									  	   m_User.m_Id,
									  	   parentObject.getId(),
									  	   UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY,
									  	   name);
		UM_GUID connectionKeyDescriptionId = setProperty(con,
												  	 	m_User.m_Id,
												  	 	connectionKeyId,
												  	 	UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION,
												  	 	description);
		UM_GUID connectionKeyTypeId = setProperty(con,
												  m_User.m_Id,
												  connectionKeyId,
												  UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE,
												  conKeyType);
		UM_Object newConnectionKeyDescription = new UM_Object(this,
															  m_User.m_Id,
															  connectionKeyId,
															  connectionKeyDescriptionId,
															  UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION,
															  description,
															  false);
		UM_Object newConnectionKeyType = new UM_Object(this,
									   			  	   m_User.m_Id,
									   			  	   connectionKeyId,
									   			  	   connectionKeyTypeId,
									   			  	   UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE,
									   			  	   conKeyType,
									   			  	   false);
		UM_ConnectionKey newConnectionKey = new UM_ConnectionKey(this,
														  	 	 m_User.m_Id,
														  	 	 parentObject.getId(),
														  	 	 connectionKeyId,
														  	 	 name,
														  	 	 newConnectionKeyType,
														  	 	 newConnectionKeyDescription,
														  	 	 false);
		return newConnectionKey;
	}

	private void assignConnectionKey(Connection con,
									 UM_DatabaseCommon database,
									 UM_ConnectionKey connectionKey)
											throws UM_Exception {
		m_Logger.trace();
		// The stored link value may differ from the key's own name:
		// replaceConnectionKeyWithDatabaseName decides the name written for this database.
		String nameToBeReplaced = connectionKey.m_Value.toString();
		nameToBeReplaced = replaceConnectionKeyWithDatabaseName(con,
																database,
																connectionKey,
																nameToBeReplaced);
		// The database gets a link to the existing key, carrying the key's id and type, not a
		// copy.
		addChildLink(con,
				  	 m_User.m_Id,
				  	 database.m_Id,
				  	 connectionKey.m_Id,
				  	 connectionKey.m_TypeId,
				  	 new UM_Value(nameToBeReplaced));
	}

	private void updateConnectionKey(Connection con,
									 UM_ConnectionKey connectionKey,
								     UM_Value name,
								     UM_Value description)
								   	  		throws UM_Exception {
		m_Logger.trace();
		// The name is updated under the key's parent, while the description is written with the
		// key's owner as owner.
		updateValue(con, connectionKey.m_ParentId, connectionKey.m_Id, name);
		setProperty(con,
				connectionKey.m_OwnerId,
				connectionKey.m_Id,
				UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION,
				description);
	}

	public UM_Landscapes getLandscapes(UM_Object parent)
											throws UM_Exception {
		m_Logger.trace();
		// Delegates with a null filter.
		return getLandscapes(parent, null);
	}

	public UM_Databases getDatabases(UM_Server parent)
											throws UM_Exception {
		m_Logger.trace();
		return getDatabases(parent, null);
	}

	public UM_Servers getServers(UM_Landscape parent)
											throws UM_Exception {
		m_Logger.trace();
		return getServers(parent, null);
	}

	public UM_ConnectionKeys getConnectionKeys(UM_Object parent)
											throws UM_Exception {
		m_Logger.trace();
		return getConnectionKeys(parent, null);
	}

	public UM_Landscapes getLandscapes(UM_Object parent, UM_ValueFilter filter)
											throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Landscapes landscapes = new UM_Landscapes(this, parent, filter);
			ResultSet rs = getFirstChild(con,
									 	 parent.getId(),
									 	 UM_ObjectType.TYPE_ID_UM_LANDSCAPE,
									 	 filter);
			// getNextChild returns null once the rows are exhausted. A child of another class
			// makes the cast throw, which fails the whole call.
			for (UM_Landscape newLandscape = (UM_Landscape)getNextChild(con, rs);
					 newLandscape != null;
					 newLandscape = (UM_Landscape)getNextChild(con, rs)) {
				landscapes.addToList(newLandscape);
			}
			con.commit();
			return landscapes;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_ConnectionKeys getConnectionKeysNotAssigned(UM_Object parent)
		throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_ConnectionKeys connectionKeys = getConnectionKeysNotAssignedWithCon(con,
																				   parent);
			con.commit();
			return connectionKeys;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_ConnectionKeys getConnectionKeysAssigned(UM_Object parent)
			throws UM_Exception {
			m_Logger.trace();
			return getConnectionKeysAssigned(parent,
											 null);
	}

	public UM_ConnectionKeys getConnectionKeysAssigned(UM_Object parent, UM_ValueFilter filter)
			throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_ConnectionKeys connectionKeys = getConnectionKeysAssignedWithCon(con,
																				parent,
																				filter);
			con.commit();
			return connectionKeys;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_ConnectionKeys getConnectionKeys(UM_Object parent, UM_ValueFilter filter)
			throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_ConnectionKeys connectionKeys = getConnectionKeysWithCon(con,
																		parent,
																		filter);
			con.commit();
			return connectionKeys;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Databases getDatabases(UM_Object parent, UM_ValueFilter filter)
											throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Databases databases = new UM_Databases(this, parent, filter);
			ResultSet rs = getFirstChild(con,
									 	 parent.getId(),
									 	 UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB,
									 	 filter);
			// Only MaxDB children are read, so the cast is to that class.
			for (UM_DatabaseMaxDB newDatabase = (UM_DatabaseMaxDB)getNextChild(con, rs);
					 newDatabase != null;
					 newDatabase = (UM_DatabaseMaxDB)getNextChild(con, rs)) {
				databases.addToList(newDatabase);
			}
			con.commit();
			return databases;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Databases getDatabasesAllTypes(UM_Object parent, UM_ValueFilter filter)
        throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_Databases databases = new UM_Databases(this, parent, filter);
            ResultSet rs = getDatabasesAllTypes(con,
                                                parent.getId(),
                                                filter);
            // Children of any database type are accepted, so the cast is to the common base class.
            for (UM_DatabaseCommon newDatabase = (UM_DatabaseCommon)getNextChild(con, rs);
                         newDatabase != null;
                         newDatabase = (UM_DatabaseCommon)getNextChild(con, rs)) {
                databases.addToList(newDatabase);
            }
            con.commit();
            return databases;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }

	public UM_Databases getDatabasesMinDB(UM_Object parent, UM_ValueFilter filter)
											throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Databases databases = new UM_Databases(this, parent, filter);
			ResultSet rs = getFirstChild(con,
									 	 parent.getId(),
									 	 UM_ObjectType.TYPE_ID_UM_DATABASE_MINDB,
									 	 filter);
			// Only MinDB children are read.
			for (UM_DatabaseMinDB newDatabase = (UM_DatabaseMinDB)getNextChild(con, rs);
					 newDatabase != null;
					 newDatabase = (UM_DatabaseMinDB)getNextChild(con, rs)) {
				databases.addToList(newDatabase);
			}
			con.commit();
			return databases;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Servers getServers(UM_Object parent, UM_ValueFilter filter)
									throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Servers servers = new UM_Servers(this, parent, filter);
			ResultSet rs = getFirstChild(con,
									 	 parent.getId(),
									 	 UM_ObjectType.TYPE_ID_UM_SERVER,
									 	 filter);
			for (UM_Server newServer = (UM_Server)getNextChild(con, rs);
					 newServer != null;
						 newServer = (UM_Server)getNextChild(con, rs)) {
				servers.addToList(newServer);
			}
			con.commit();
			return servers;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	// Matches the (possibly database-name replaced) key name against the filter using the database's LIKE.
	private boolean equalsConnectionKeyFilter(Connection con,
											  UM_ConnectionKey connectionKey,
											  UM_ValueFilter filter,
											  UM_GUID parentId,
											  boolean replace,
											  String replaceName)
												throws SQLException, UM_Exception {
		// A null filter matches every key.
		if (filter != null) {
			UM_Object parentObject = getObjectById(con, parentId);
			// The database name replaces the key name only when the key's parent is a database
			// object.
			if (replace &&
					parentObject instanceof UM_DatabaseCommon) {
				replaceName = replaceConnectionKeyWithDatabaseName(con,
																   connectionKey,
																   replaceName);
			}
			String likeValue = replaceName;
			String likePattern = filter.toString();
			PreparedStatement likeCheck; String stmt = "";
			// The pattern is evaluated by the database's LIKE, so % and _ act as wildcards.
			// Case-insensitive matching upper-cases both sides.
			if (filter.isCaseSensitive()) {
				stmt = "SELECT 1 FROM DUAL WHERE ? LIKE ?";
			} else {
				stmt = "SELECT 1 FROM DUAL WHERE UPPER(?) LIKE UPPER(?)";
			}
			likeCheck = con.prepareStatement(stmt);
			try {
				likeCheck.setString(1, likeValue);
				likeCheck.setString(2, likePattern);
				ResultSet rsLikeCheck = likeCheck.executeQuery();
				// A match is one returned row. An empty result means no match.
				if (rsLikeCheck != null &&
						rsLikeCheck.next()) {
					return true;
				}
				return false;
			} finally {
				likeCheck.close();
			}
		}
		return true;
	}

	private UM_ConnectionKeys getConnectionKeysWithCon(Connection con, UM_Object parent, UM_ValueFilter filter)
													     throws UM_Exception {
		m_Logger.trace();
		// With 0, the keys are searched without a login-type condition.
		int connectionKeyType = 0;
		// Logs the literal "null" when no filter is given.
		m_Logger.debug("Filter         : " + (filter != null ? filter.toString() : "null"));
		try {
			UM_ConnectionKeys connectionKeys = new UM_ConnectionKeys(this, parent, filter);
			PreparedStatement execStmt;
			// The scratch table is rebuilt on every call, so any table left by an earlier call is
			// dropped first. Error code -4004 is the one accepted as "table does not exist"; every
			// other SQL error still aborts the search.
			execStmt = con.prepareStatement("drop table TEMP.ConnectionKeys");
			try {
				execStmt.execute();
			} catch (SQLException e) {
				// a missing table ConnectionKeys is ignored
				if (e.getErrorCode() != -4004) {
					throw e;
				}
			}
			execStmt.close();
			if (connectionKeyType != 0) {
				m_Logger.debug("Search login with login type");
				execStmt = con.prepareStatement("create table TEMP.ConnectionKeys as select " +
												"T1.pid ParentId, T1.id, T1.val, T1.isLink, SYSUM.ConnectionKey.nextval MYID " +
												"from   SYSUM.Objects T1, SYSUM.Objects T2 " +
												"where    T1.pid = ? and " +
												"  T1.typeId = ? and " +
												"  T1.id = T2.pid and " +
												"  T2.val = ?");
				execStmt.setInt(3, connectionKeyType);
			}
			else {
				// Copies the keys defined directly under the parent. MYID takes a fresh sequence
				// number per row, and the final ordering uses it.
				m_Logger.debug("Search login *");
				execStmt = con.prepareStatement("create table TEMP.ConnectionKeys as select " +
						"pid ParentId, id, val, isLink, SYSUM.ConnectionKey.nextval MYID " +
						"from   SYSUM.Objects " +
						"where    pid = ? and " +
						"  typeId = ?");
			}
			execStmt.setBytes(1, parent.getId().getBytes());
			execStmt.setBytes(2, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
			execStmt.execute();
			execStmt.close();
			// walk up the parent chain and add the inherited connection keys as links
			UM_GUID currentId = new UM_GUID();
			execStmt = con.prepareStatement("select pid from SYSUM.Objects " +
											"where   id = ? and " +
											"  id != x'000000000000000000000000000000000000000000000000'");
			execStmt.setBytes(1, parent.getId().getBytes());
			// The update clause re-executes execStmt. That works only because the end of the loop
			// body reassigns execStmt to the pid lookup for currentId. Any statement assigned
			// after that would be executed in its place.
			for (ResultSet rs = execStmt.executeQuery();
					 rs != null &&
					 rs.next();
					 rs = execStmt.executeQuery()) {
				currentId.setBytes(rs.getBytes(1));
				execStmt.close();
				if (connectionKeyType != 0) {
					m_Logger.debug("Search login with login type");
					execStmt = con.prepareStatement("insert TEMP.ConnectionKeys (parentId, id, val, isLink, myid) select " +
													"T1.pid ParentId, T1.id, T1.val, true, SYSUM.ConnectionKey.nextval " +
													"from   SYSUM.Objects T1, SYSUM.Objects T2 " +
													"where    T1.pid = ? and " +
													"  T1.typeId = ? and " +
													"  T1.val not in (select val from TEMP.ConnectionKeys) and " +
													"  T1.id = T2.pid and " +
													"  T2.val = ?");
					execStmt.setInt(3, connectionKeyType);
				}
				else {
					m_Logger.debug("Search login *");
					// An ancestor key is skipped when its name is already in the scratch table or
					// is defined directly under the parent. The nearest definition of a name
					// therefore wins, and farther ones with the same name never appear.
					execStmt = con.prepareStatement("insert TEMP.ConnectionKeys (parentId, id, val, isLink, myid) select " +
							"pid ParentId, id, val, true, SYSUM.ConnectionKey.nextval " +
							"from   SYSUM.Objects " +
							"where    pid = ? and " +
							"  typeId = ? and " +
							"  val not in (select val from TEMP.ConnectionKeys) and " +
							"val not in (select val from SYSUM.Objects " +
							"where pid = ? and typeId = ?)");
					execStmt.setBytes(3, parent.m_Id.getBytes());
					execStmt.setBytes(4, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());				}
				execStmt.setBytes(1, currentId.getBytes());
				execStmt.setBytes(2, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
				execStmt.execute();
				execStmt.close();
				execStmt = con.prepareStatement("select pid from SYSUM.Objects " +
						"where   id = ? and " +
						"  id != x'000000000000000000000000000000000000000000000000'");
				execStmt.setBytes(1, currentId.getBytes());
			}
			execStmt.close();
			// Sorts by name, and equal names by the newest sequence number first.
			execStmt = con.prepareStatement("select parentId, id, val, isLink from TEMP.ConnectionKeys order by val asc, myid desc");
			ResultSet rs = execStmt.executeQuery();
			UM_ConnectionKey newConnectionKey = null;

			while (rs != null && rs.next()) {
 				UM_GUID newConnectionKeyId = new UM_GUID(rs.getBytes(2));
				boolean replaceWithDatabaseName = getReplaceWithDatabaseName(con,
																		 	 newConnectionKeyId);
				newConnectionKey = new UM_ConnectionKey(this,
											   			new UM_GUID(rs.getBytes(1)),
											   			parent,
											   			replaceWithDatabaseName);
				newConnectionKey.m_Id = newConnectionKeyId;
				// Every row gets the plain connection-key type, including rows copied from
				// ancestors. isLink is what tells inherited keys apart.
				newConnectionKey.m_TypeId.setBytes(UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY.getBytes());
				newConnectionKey.m_Value = new UM_Value(rs.getString(3));
				newConnectionKey.m_IsLink = rs.getBoolean(4);
				// Only keys whose name passes the filter are returned. Whether the name is first
				// replaced by the database name depends on the key's own setting.
				if (equalsConnectionKeyFilter(con,
														newConnectionKey,
														filter,
														new UM_GUID(rs.getBytes(1)),
														replaceWithDatabaseName,
														rs.getString(3))) {
					connectionKeys.addToList(newConnectionKey);
				}
			}
			execStmt.close();

			return connectionKeys;
		} catch (Exception e) {
			// Any failure here, including a failed DROP other than -4004, is reported under code
			// 37. No commit is done here; the caller commits.
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_CONNECTION_KEYS, e);
		}
	}


	/**
	 * Storage layer for user-management objects. Every public method takes a connection from
	 * getConnectionUM, commits only after all reads or writes have succeeded, and returns the
	 * connection in a finally block. Any exception, including a failed cast, is wrapped by
	 * ExceptionHandler.
	 */
	/**
	 * Its m_Id is stored as the owner when repositories are created.
	 */

	// Private methods for storage handling

	private UM_ConnectionKeys getConnectionKeysAssignedWithCon(Connection con, UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		int connectionKeyType = 0;
		PreparedStatement execStmt = null;

		m_Logger
				.debug("Filter         : " + (filter != null ? filter.toString() : "null"));
		try {
			UM_ConnectionKeys connectionKeys = new UM_ConnectionKeys(this, parent, filter);

			// The scratch table is dropped and rebuilt by the create-as-select below. Stale rows
			// from an earlier call therefore cannot leak into this result.
			execStmt = con.prepareStatement("drop table TEMP.ConnectionKeys");
			try {
				execStmt.execute();
			} catch (SQLException e) {
				// Only error code -4004 is tolerated on the drop. Any other failure propagates and
				// aborts the lookup.
				if (e.getErrorCode() != -4004) {
					throw e;
				}
			}

			if (connectionKeyType != 0) {
				m_Logger.debug("Search login with login type");
				execStmt = con
						.prepareStatement("create table TEMP.ConnectionKeys "
								+ "as "
								+ "select T1.pid ParentId, T1.id, T1.val, T1.isLink, SYSUM.ConnectionKey.nextval MYID "
								+ "from   SYSUM.Objects T1, SYSUM.Objects T2 "
								+ "where    T1.pid = ? "
								+ "and   T1.typeId = ? "
								+ "and   T1.id = T2.pid "
								+ "and   T2.val = ?");
				execStmt.setInt(3, connectionKeyType);
			} else {
				m_Logger.debug("Search login *");
				execStmt = con
						.prepareStatement("create table TEMP.ConnectionKeys "
								+ "as "
								+ "select pid ParentId, id, val, isLink, SYSUM.ConnectionKey.nextval MYID "
								+ "from   SYSUM.Objects " + "where    pid = ? "
								+ "and   typeId = ?");
			}
			// Parameter 1 is the parent id and parameter 2 is the connection-key type id. Both
			// branches above bind these same positions.
			execStmt.setBytes(1, parent.getId().getBytes());
			execStmt.setBytes(2, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY
					.getBytes());
			execStmt.execute();

			execStmt = con
					.prepareStatement("select parentId, id, val, isLink "
							+ "from TEMP.ConnectionKeys " + "order by val asc, myid desc");
			ResultSet rs = execStmt.executeQuery();

			UM_ConnectionKey newConnectionKey = null;

			while ((rs != null) && (rs.next())) {
				UM_GUID newConnectionKeyId = new UM_GUID(rs.getBytes(2));

				// This is one extra database call per row, so cost grows with the number of keys.
				boolean replaceWithDatabaseName = getReplaceWithDatabaseName(con,
						newConnectionKeyId);

				newConnectionKey = new UM_ConnectionKey(this, new UM_GUID(
						rs.getBytes(1)), parent, replaceWithDatabaseName);
				newConnectionKey.m_Id = newConnectionKeyId;
				newConnectionKey.m_TypeId
						.setBytes(UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY
								.getBytes());
				newConnectionKey.m_Value = new UM_Value(rs.getString(3));
				newConnectionKey.m_IsLink = rs.getBoolean(4);
				// The row columns are passed again so the filter can compare against the stored
				// parent id and value.
				if (equalsConnectionKeyFilter(con, newConnectionKey, filter,
						new UM_GUID(rs.getBytes(1)), replaceWithDatabaseName,
						rs.getString(3))) {
					connectionKeys.addToList(newConnectionKey);
				}
			}

			return connectionKeys;

		} catch (Exception e) {
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_CONNECTION_KEYS, e);
		}
	}

	/**
	 * Collects the connection keys inherited from parent's ancestors, walking upward one level at
	 * a time. Every row is added with isLink set to true. No filter is applied.
	 */
	private UM_ConnectionKeys getConnectionKeysNotAssignedWithCon(Connection con,
			UM_Object parent) throws UM_Exception {
		m_Logger.trace();

		// Create temp table if it does not exist
		PreparedStatement execStmt = null;
		try {

			UM_ConnectionKeys connectionKeys = new UM_ConnectionKeys(this, parent, null);

			try {
				// Unlike the method above, this keeps the table and only empties it. The insert
				// below appends to it once per ancestor level.
				execStmt = con.prepareStatement("delete TEMP.ConnectionKeys");
				execStmt.execute();
				execStmt.close();
			} catch (SQLException e) {
				// On error code -4004 the table is created with the five columns the insert fills.
				// Any other error is rethrown.
				if (e.getErrorCode() == -4004) {
					execStmt = con
							.prepareStatement("create table TEMP.ConnectionKeys (parentId char(24) byte, id char(24) byte, val char(512), isLink boolean, myid int)");
					execStmt.execute();
					execStmt.close();
				} else
					throw e;
			}

			// This single instance is overwritten with each ancestor id as the walk moves up.
			UM_GUID currentId = new UM_GUID();
			// The first lookup yields parent's own parent. Each later lookup at the end of the
			// loop yields the next level up.
			execStmt = con
					.prepareStatement("select pid from SYSUM.Objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
			execStmt.setBytes(1, parent.getId().getBytes());
			ResultSet rs = execStmt.executeQuery();

			// Walk up the parent chain and collect the inherited connection keys
			while ((rs != null) && (rs.next())) {
				currentId.setBytes(rs.getBytes(1));
				execStmt.close();
				m_Logger.debug("Search login *");
				// The first "not in" keeps a value already collected from a nearer ancestor, so
				// the closest definition wins. The second skips values that parent itself defines
				// directly.
				execStmt = con
						.prepareStatement("insert TEMP.ConnectionKeys (parentId, id, val, isLink, myid) "
								+ "select pid ParentId, id, val, true, SYSUM.ConnectionKey.nextval "
								+ "from   SYSUM.Objects "
								+ "where    pid = ? "
								+ "and   typeId = ? "
								+ "and   val not in (select val from TEMP.ConnectionKeys) "
								+ "and val not in (select val from SYSUM.Objects where pid = ? and typeId = ?)");
				execStmt.setBytes(1, currentId.getBytes());
				execStmt.setBytes(2, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY
						.getBytes());
				execStmt.setBytes(3, parent.m_Id.getBytes());
				execStmt.setBytes(4, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY
						.getBytes());
				execStmt.execute();
				execStmt.close();
				execStmt = con
						.prepareStatement("select pid from SYSUM.Objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
				execStmt.setBytes(1, currentId.getBytes());
				rs = execStmt.executeQuery();
			}
			execStmt.close();

			execStmt = con
					.prepareStatement("select parentId, id, val, isLink "
							+ "from TEMP.ConnectionKeys " + "order by val asc, myid desc");
			// Same ordering as in the assigned variant: value ascending, then sequence number
			// descending.
			rs = execStmt.executeQuery();

			UM_ConnectionKey newConnectionKey = null;
			while ((rs != null) && (rs.next())) {
				UM_GUID newConnectionKeyId = new UM_GUID(rs.getBytes(2));
				boolean replaceWithDatabaseName = getReplaceWithDatabaseName(con,
						newConnectionKeyId);

				newConnectionKey = new UM_ConnectionKey(this, new UM_GUID(
						rs.getBytes(1)), parent, replaceWithDatabaseName);
				newConnectionKey.m_Id = newConnectionKeyId;
				newConnectionKey.m_TypeId
						.setBytes(UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY
								.getBytes());
				newConnectionKey.m_Value = new UM_Value(rs.getString(3));

				newConnectionKey.m_IsLink = rs.getBoolean(4);

				connectionKeys.addToList(newConnectionKey);
			}
			execStmt.close();

			return connectionKeys;

		} catch (Exception e) {
			throw ExceptionHandler(UM_Exception.ERR_UM_GET_CONNECTION_KEYS, e);
		}
	}

	// Landscapes related

	public void refreshLandscapes(UM_Landscapes landscapes) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();

			// The list is cleared before reading. If the read fails, the caller is left with an
			// empty or partial list.
			landscapes.clearList();

			ResultSet rs = getFirstChild(con, landscapes.getParent().getId(),
					UM_ObjectType.TYPE_ID_UM_LANDSCAPE, landscapes.getFilter());
			UM_Landscape newLandscape = (UM_Landscape) getNextChild(con, rs);

			while (newLandscape != null) {
				landscapes.addToList(newLandscape);
				newLandscape = (UM_Landscape) getNextChild(con, rs);
			}
			// The commit only ends the read transaction. Nothing was written.
			con.commit();

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	// Servers related

	public void refreshServers(UM_Servers servers) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();

			servers.clearList();

			ResultSet rs = getFirstChild(con, servers.getParent().getId(),
					UM_ObjectType.TYPE_ID_UM_SERVER, servers.getFilter());
			UM_Server newServer = (UM_Server) getNextChild(con, rs);

			while (newServer != null) {
				servers.addToList(newServer);
				newServer = (UM_Server) getNextChild(con, rs);
			}
			con.commit();

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	// ConnectionKeys related

	public void refreshConnectionKeys(UM_ConnectionKeys connectionKeys)
			throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			connectionKeys.clearList();

			ResultSet rs = getFirstChild(con, connectionKeys.getParent().getId(),
					UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, connectionKeys
							.getFilter());
			UM_ConnectionKey newConnectionKey = (UM_ConnectionKey) getNextChild(con,
					rs);

			while (newConnectionKey != null) {
				connectionKeys.addToList(newConnectionKey);
				newConnectionKey = (UM_ConnectionKey) getNextChild(con, rs);
			}
			con.commit();

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	// Databases related

	public void refreshDatabases(UM_Databases databases) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();

			databases.clearList();

			ResultSet rs = getFirstChild(con, databases.getParent().getId(),
					UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, databases.getFilter());
			UM_DatabaseCommon newDatabase = (UM_DatabaseCommon) getNextChild(con, rs);

			while (newDatabase != null) {
				databases.addToList(newDatabase);
				newDatabase = (UM_DatabaseCommon) getNextChild(con, rs);
			}
			con.commit();

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	// Repository related
	public UM_Repository setRepository(UM_Object parent) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;

		try {
			con = getConnectionUM();
			// The new object is stored with the value "Repository", and the same value is used to
			// build the returned instance.
			UM_GUID newRepositoryId = setProperty(con, m_User.m_Id, parent.getId(),
					UM_ObjectType.TYPE_ID_UM_REPOSITORY, new UM_Value("Repository"));
			UM_Repository newRepository = new UM_Repository(this, m_User.m_Id, parent
					.getId(), newRepositoryId, new UM_Value("Repository"),
					UM_RepositoryType.REPOSITORY(), false);
			// The commit comes after the in-memory object is built. If anything above throws, the
			// connection is returned without committing.
			con.commit();
			return newRepository;

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_RepositoryMy setRepositoryMy(UM_Object parent) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;

		try {
			con = getConnectionUM();
			UM_GUID newRepositoryId = setProperty(con, m_User.m_Id, parent.getId(),
					UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY, new UM_Value(
							"My repository"));
			UM_RepositoryMy newRepository = new UM_RepositoryMy(this, m_User.m_Id,
					parent.getId(), newRepositoryId);
			con.commit();
			return newRepository;

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_Repository getRepository(UM_Object parent) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			// Only the first matching child is read. Any further repository children under parent
			// are ignored.
			ResultSet rs = getFirstChild(con, parent.m_Id,
					UM_ObjectType.TYPE_ID_UM_REPOSITORY, null);
			UM_Object newObject = getNextChild(con, rs);
			con.commit();
			if (newObject == null) {
				return null;
			} else {
				return (UM_Repository) newObject;
			}

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_RepositoryMy getRepositoryMy(UM_Object parent) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_Object newObject = getRepositoryMy(con, parent);
			con.commit();
			if (newObject == null) {
				return null;
			} else {
				return (UM_RepositoryMy) newObject;
			}

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * This helper has no commit of its own and runs inside the caller's transaction on the
	 * caller's connection.
	 */
	private UM_RepositoryMy getRepositoryMy(Connection con, UM_Object parent)
			throws UM_Exception {
		m_Logger.trace();
		ResultSet rs = getFirstChild(con, parent.m_Id,
				UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY, null);
		UM_Object newObject = getNextChild(con, rs);
		if (newObject != null) {
			return (UM_RepositoryMy) newObject;
		} else {

			return null;
		}
	}

	/**
	 * DB locations are added before HTTP locations. Both are read through one connection and one
	 * commit.
	 */
	public UM_RepositoryLocations getRepositoryLocations(UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_RepositoryLocations repositoryLocations = new UM_RepositoryLocations(
					this, parent, filter);
			getRepositoryLocationsDB(con, repositoryLocations, parent, filter);
			getRepositoryLocationsHTTP(con, repositoryLocations, parent, filter);
			con.commit();
			return repositoryLocations;

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_RepositoryLocations getRepositoryLocationsDB(UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_RepositoryLocations repositoryLocations = new UM_RepositoryLocations(
					this, parent, filter);
			getRepositoryLocationsDB(con, repositoryLocations, parent, filter);
			con.commit();
			return repositoryLocations;

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_RepositoryLocations getRepositoryLocationsHTTP(UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_RepositoryLocations repositoryLocations = new UM_RepositoryLocations(
					this, parent, filter);
			getRepositoryLocationsHTTP(con, repositoryLocations, parent, filter);
			con.commit();
			return repositoryLocations;

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * This helper has no commit. The caller's connection and transaction are used.
	 */
	private void getRepositoryLocationsDB(Connection con,
			UM_RepositoryLocations repositoryLocations, UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		ResultSet rs = getFirstChild(con, parent.m_Id,
				UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB, filter);
		UM_RepositoryLocationDB newObject = (UM_RepositoryLocationDB) getNextChild(
				con, rs);
		while (newObject != null) {
			repositoryLocations.addToList(newObject);
			newObject = (UM_RepositoryLocationDB) getNextChild(con, rs);
		}
	}

	private void getRepositoryLocationsHTTP(Connection con,
			UM_RepositoryLocations repositoryLocations, UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		ResultSet rs = getFirstChild(con, parent.m_Id,
				UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP, filter);
		UM_RepositoryLocationHTTP newObject = (UM_RepositoryLocationHTTP) getNextChild(
				con, rs);
		while (newObject != null) {
			repositoryLocations.addToList(newObject);
			newObject = (UM_RepositoryLocationHTTP) getNextChild(con, rs);
		}
	}

	/**
	 * Every child of the own-location type is cast to UM_RepositoryLocationDB.
	 */
	public UM_RepositoryLocations getRepositoryLocationsOwn(UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_RepositoryLocations repositoryLocations = new UM_RepositoryLocations(
					this, parent, filter);
			ResultSet rs = getFirstChild(con, parent.m_Id,
					UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, filter);
			UM_RepositoryLocationDB newObject = (UM_RepositoryLocationDB) getNextChild(
					con, rs);
			while (newObject != null) {
				repositoryLocations.addToList(newObject);
				newObject = (UM_RepositoryLocationDB) getNextChild(con, rs);
			}

			con.commit();
			return repositoryLocations;

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_RepositoryLocations getRepositoryLocationsShared(UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_RepositoryLocations repositoryLocations = new UM_RepositoryLocations(
					this, parent, filter);
			getRepositoryLocationsSharedDB(con, repositoryLocations, parent, filter);

			getRepositoryLocationsSharedHTTP(con, repositoryLocations, parent, filter);
			con.commit();

			return repositoryLocations;

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_RepositoryLocations getRepositoryLocationsSharedDB(UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_RepositoryLocations repositoryLocations = new UM_RepositoryLocations(
					this, parent, filter);
			getRepositoryLocationsSharedDB(con, repositoryLocations, parent, filter);
			con.commit();
			return repositoryLocations;

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public UM_RepositoryLocations getRepositoryLocationsSharedHTTP(UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			UM_RepositoryLocations repositoryLocations = new UM_RepositoryLocations(
					this, parent, filter);
			getRepositoryLocationsSharedHTTP(con, repositoryLocations, parent,
					filter);
			con.commit();
			return repositoryLocations;

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	private void getRepositoryLocationsSharedDB(Connection con,
			UM_RepositoryLocations repositoryLocations, UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		ResultSet rs = getFirstChild(con, parent.m_Id,
				UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, filter);
		UM_RepositoryLocationDB newObject = (UM_RepositoryLocationDB) getNextChild(
				con, rs);
		while (newObject != null) {
			repositoryLocations.addToList(newObject);
			newObject = (UM_RepositoryLocationDB) getNextChild(con, rs);
		}
	}

	private void getRepositoryLocationsSharedHTTP(Connection con,
			UM_RepositoryLocations repositoryLocations, UM_Object parent,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		ResultSet rs = getFirstChild(con, parent.m_Id,
				UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, filter);
		UM_RepositoryLocationHTTP newObject = (UM_RepositoryLocationHTTP) getNextChild(
				con, rs);
		while (newObject != null) {
			repositoryLocations.addToList(newObject);
			newObject = (UM_RepositoryLocationHTTP) getNextChild(con, rs);
		}
	}

	public int deleteRepositoryLocationsOwn(UM_Object parent) throws UM_Exception {
		m_Logger.trace();
		return deleteRepositoryLocations(parent,
				UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null);
	}

	/**
	 * The two deletes each get their own connection and commit. If the second delete fails, the
	 * first one stays committed. The return value is the sum of both counts.
	 */
	public int deleteRepositoryLocationsShared(UM_Object parent) throws UM_Exception {
		m_Logger.trace();
		int delCount = deleteRepositoryLocations(parent,
				UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null);
		return delCount
				+ deleteRepositoryLocations(parent,
						UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, null);

	}

	/**
	 * The two deletes are committed separately, as in deleteRepositoryLocationsShared.
	 */
	public int deleteRepositoryLocationsDBAndHTTP(UM_Object parent)
			throws UM_Exception {
		m_Logger.trace();
		int delCount = deleteRepositoryLocations(parent,
				UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB, null);
		return delCount
				+ deleteRepositoryLocations(parent,
						UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP, null);

	}

	/**
	 * A null filter is passed on to deleteChilds unchanged. The return value is the count that
	 * deleteChilds reports.
	 */
	public int deleteRepositoryLocations(UM_Object parent, UM_GUID typeId,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();
			int deleteCount = deleteChilds(con, parent.getId(), typeId, filter, null);
			con.commit();
			return deleteCount;
		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public void refreshRepositoryLocations(UM_RepositoryLocations repositoryLocations)
			throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();

			repositoryLocations.clearList();

			// With a null type id the query covers every child type. The instanceof check below
			// keeps only DB and HTTP locations.
			ResultSet rs = getFirstChild(con, repositoryLocations.getParent().getId(),
					null, repositoryLocations.getFilter());
			UM_Object newObject = getNextChild(con, rs);

			while (newObject != null) {
				if ((newObject instanceof UM_RepositoryLocationDB)
						|| (newObject instanceof UM_RepositoryLocationHTTP)) {
					repositoryLocations.addToList(newObject);
				}
				newObject = getNextChild(con, rs);
			}
			con.commit();

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	public boolean objectExists(UM_Object parent, UM_ValueFilter filter,
			String typeName) throws UM_Exception {
		m_Logger.trace();
		Connection con = null;
		try {
			con = getConnectionUM();

			UM_GUID typeId = null;
			// A null typeName leaves typeId null, and that null is passed on to the lookup.
			if (typeName != null) {
				typeId = getObjectTypeId(con, typeName, false);
			}

			boolean exists = objectExists(con, parent.getId(), filter, typeId);
			con.commit();
			return exists;

		} catch (Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * This overload defaults to REFERENTIAL_INTEGRATIY_TYPE_NONE.
	 */
	public UM_Object addObject(UM_Object parent, UM_GUID typeId, UM_Value value)
			throws UM_Exception {
		m_Logger.trace();
		return addObject(parent, typeId, value,
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}


	/**
	 * Each public method takes a connection from getConnectionUM, does its work, commits, and hands
	 * the connection back to putConnectionUM in finally. Commit is reached only when every step
	 * succeeded; on failure the connection goes back without a commit. Private helpers that take a
	 * Connection never commit, so their caller owns the transaction.
	 */


	public UM_Object addObject(UM_Object parent, UM_GUID typeId, UM_Value value,
			int referentialIntegrity) throws UM_Exception {
		m_Logger.trace();

		// con stays null if getConnectionUM throws, and putConnectionUM is then called with null
		// from finally.
		Connection con = null;

		try {
			con = getConnectionUM();

			UM_GUID objectId = addChild(con, m_User.m_Id, parent.getId(), typeId, value, referentialIntegrity);
			UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.getId(),
					objectId, typeId, value, false);

			con.commit();
			return newObject;
		}
		catch (Exception e) {
			// UM_Exception thrown by the helpers is also caught here and passed through
			// ExceptionHandler again.
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_Object addObject(UM_Object parent, String typeName, UM_Value value)
			throws UM_Exception {
		m_Logger.trace();

		// Without an explicit rule, the new object gets no referential integrity.
		return addObject(parent, typeName, value,
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	public UM_Object addObject(UM_Object parent, String typeName, UM_Value value,
			int referentialIntegrity) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// The type lookup and the insert share one connection, so both fall under the single
			// commit below.
			UM_GUID typeId = getObjectTypeId(con, typeName, false);
			UM_GUID objectId = addChild(con, m_User.m_Id, parent.getId(), typeId,
					value, referentialIntegrity);
			// createObject builds the instance for the resolved type. Its fields are then set
			// directly from the inserted row, instead of being read back from storage.
			UM_Object newObject = createObject(con, typeId);

			newObject.m_OwnerId = m_User.m_Id;
			// The parent id is taken through cloneId here, while the other add and set paths pass
			// parent.getId() as it is.
			newObject.m_ParentId = parent.getId().cloneId();
			newObject.m_Id = objectId;
			newObject.m_Value = value;
			newObject.m_IsLink = false;

			con.commit();
			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public void refreshObjects(UM_Objects objects)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// The list is emptied before the query runs. If the query or a later read throws, the
			// caller is left with an empty list, not the old contents.
			objects.clearList();
			// Only children of the landscape type that match the list's own filter are reloaded,
			// whatever the list held before.
			ResultSet rs = getFirstChild(con, objects.getParent().getId(),
					UM_ObjectType.TYPE_ID_UM_LANDSCAPE, objects.getFilter());
			UM_Object newObject = getNextChild(con, rs);
			while (newObject != null) {
				objects.addToList(newObject);
				newObject = getNextChild(con, rs);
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

	public UM_Objects getObjects(UM_Object parent, UM_GUID typeId, UM_ValueFilter filter)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_Objects rc = getObjectsByTypeId(con, parent, typeId, filter);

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

	public UM_Objects getObjectsByName(UM_Object parent, String typeName,
			UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_GUID typeId = getObjectTypeId(con, typeName, false);
			UM_Objects rc = getObjectsByTypeId(con, parent, typeId, filter);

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

	public UM_Object getObjectById(UM_GUID id) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_Object object = getObjectById(con, id);

			con.commit();
			return object;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public void delete(UM_Object objectToDelete) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// The link flag and integrity type are passed along so that links and integrity rules
			// are handled on delete.
			deleteObject(con, objectToDelete.getParentId(), objectToDelete.getId(),
					objectToDelete.isLink(), objectToDelete.integrityType());

			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public int deleteObjects(UM_Object parent, String typeName) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_GUID typeId = getObjectTypeId(con, typeName, false);
			int rc = deleteChilds(con, parent.getId(), typeId, null, null);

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

	public int deleteObjects(UM_Object parent, UM_GUID typeId) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			int rc = deleteChilds(con, parent.getId(), typeId, null, null);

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

	public int deleteObjects(UM_Object parent, UM_GUID typeId, UM_ValueFilter filter)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			int rc = deleteChilds(con, parent.getId(), typeId, filter, null);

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

	public int deleteObjects(UM_Object parent) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			int rc = deleteChilds(con, parent.getId(), null, null, null);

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

	public UM_Object getProperty(UM_Object parent, UM_GUID typeId) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// Only the first child of the given type is read and any further children of that type
			// are ignored. The result is null when the parent has no such child, because
			// getNextChild signals the end with null.
			ResultSet rs = getFirstChild(con, parent.getId(), typeId, null);
			UM_Object newObject = getNextChild(con, rs);

			con.commit();
			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	private UM_Object getProperty(Connection con, UM_GUID parentId, UM_GUID typeId)
			throws UM_Exception {
		m_Logger.trace();

		try {
			ResultSet rs = getFirstChild(con, parentId, typeId, null);
			UM_Object newObject = getNextChild(con, rs);

			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
	}

	private UM_Object getProperty(Connection con, UM_Object parent, UM_GUID typeId)
			throws UM_Exception {
		m_Logger.trace();

		try {
			ResultSet rs = getFirstChild(con, parent.getId(), typeId, null);
			UM_Object newObject = getNextChild(con, rs);

			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
	}

	private UM_DatabaseMaxDB getPropertyDatabase(Connection con, UM_Object parent)
			throws UM_Exception {
		m_Logger.trace();

		try {
			ResultSet rs = getFirstChild(con, parent.getId(),
					UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, null);
			// The first database child is cast to UM_DatabaseMaxDB. A child built as another class
			// raises ClassCastException, which ExceptionHandler then wraps.
			UM_DatabaseMaxDB newObject = (UM_DatabaseMaxDB) getNextChild(con, rs);

			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
	}

	private UM_Server getPropertyServer(Connection con, UM_Object parent)
			throws UM_Exception {
		m_Logger.trace();

		try {
			ResultSet rs = getFirstChild(con, parent.getId(),
					UM_ObjectType.TYPE_ID_UM_SERVER, null);
			UM_Server newObject = (UM_Server) getNextChild(con, rs);

			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
	}

	/**
	 * The type id is resolved in one connection and committed before the property is read in a
	 * second one, so the two steps are separate transactions.
	 */
	public UM_Object getProperty(UM_Object parent, String typeName) throws UM_Exception {
		m_Logger.trace();

		// Goes through the public lookup, which opens its own connection for the type name.
		UM_GUID typeId = getObjectTypeId(typeName);

		return getProperty(parent, typeId);
	}

	public UM_Object setProperty(UM_Object parent, UM_GUID typeId, UM_Value value)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_Object newObject = setProperty(con, parent, typeId, value);

			con.commit();
			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	/**
	 * The caller owns con and must commit. The returned object is built from the arguments and the
	 * id returned by the store, not reread.
	 */
	public UM_Object setProperty(Connection con, UM_Object parent, UM_GUID typeId,
			UM_Value value) throws UM_Exception {
		m_Logger.trace();

		// The property row is owned by the current user.
		UM_GUID objectId = setProperty(con, m_User.m_Id, parent.getId(), typeId, value);
		UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.getId(), objectId,
				typeId, value, false);
		return newObject;
	}

	public UM_Object setProperty(UM_Object parent, String typeName, String value)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// The plain string is wrapped as a UM_Value before it is stored.
			UM_Value objectValue = new UM_Value(value);
			UM_GUID objectTypeId = getObjectTypeId(con, typeName, false);
			UM_GUID objectId = setProperty(con, m_User.m_Id, parent.getId(),
					objectTypeId, objectValue);
			UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.getId(),
					objectId, objectTypeId, objectValue, false);

			con.commit();
			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_Object setProperty(UM_Object parent, UM_GUID typeId, String value)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_Value objectValue = new UM_Value(value);
			UM_GUID objectId = setProperty(con, m_User.m_Id, parent.getId(), typeId,
					objectValue);
			UM_Object newObject = new UM_Object(this, m_User.m_Id, parent.getId(),
					objectId, typeId, objectValue, false);

			con.commit();
			return newObject;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	private UM_Object setProperty(Connection con, UM_Object parent, UM_GUID typeId,
			String value) throws UM_Exception {
		m_Logger.trace();

		return setProperty(con, parent.m_Id, typeId, value);
	}

	private UM_Object setProperty(Connection con, UM_GUID parentId, UM_GUID typeId,
			String value) throws UM_Exception {
		m_Logger.trace();

		UM_Value objectValue = new UM_Value(value);
		UM_GUID objectId = setProperty(con, m_User.m_Id, parentId, typeId, objectValue);
		UM_Object newObject = new UM_Object(this, m_User.m_Id, parentId, objectId,
				typeId, objectValue, false);
		return newObject;
	}

	public void addObjectLink(UM_Object parentObject, UM_Object childObject)
			throws UM_Exception {
		m_Logger.trace();

		// Without a name, the link takes the child's type and the child's current value as its
		// name.
		addObjectLink(parentObject, childObject, childObject.m_TypeId,
				childObject.m_Value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	public void addObjectLink(UM_Object parentObject, UM_Object childObject,
			UM_Value name) throws UM_Exception {
		m_Logger.trace();

		addObjectLink(parentObject, childObject, childObject.m_TypeId, name,
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	public void addObjectLink(UM_Object parentObject, UM_Object childObject,
			UM_Value name, int referentialIntegrity) throws UM_Exception {
		m_Logger.trace();

		addObjectLink(parentObject, childObject, childObject.m_TypeId, name,
				referentialIntegrity);
	}

	public void addObjectLink(UM_Object parentObject, UM_Object childObject,
			UM_GUID typeId, UM_Value name) throws UM_Exception {
		m_Logger.trace();

		addObjectLink(parentObject, childObject, typeId, name,
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	public void addObjectLink(UM_Object parentObject, UM_Object childObject,
			UM_GUID typeId, UM_Value name, int referentialIntegrity)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			// The link row is owned by the current user and points at the existing child id; the
			// child itself is not copied.
			addChildLink(con, m_User.m_Id, parentObject.getId(), childObject.getId(),
					typeId, name, referentialIntegrity);

			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public void deleteObjectLink(UM_Object parentObject, UM_Object childObject)
			throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			deleteChildLink(con, parentObject.getId(), childObject.getId());

			con.commit();
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public int deleteConnectionKeys(UM_DatabaseCommon database, UM_ValueFilter filter)
			throws UM_Exception {
		m_Logger.trace();

		// Connections for every matching key are closed before the keys are deleted. The delete
		// below commits in its own transaction, so if it fails, keys already closed stay closed.
		UM_ConnectionKeys connectionKeys = getConnectionKeys(database, filter);

		UM_Iterator iter = connectionKeys.iterator();
		while (iter.hasNext()) {
			UM_ConnectionKey conKey = (UM_ConnectionKey) iter.next();

			closeConnections(database, conKey);
		}

		// The same filter that selected the keys to close also selects the rows to delete.
		return deleteObjects(database, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, filter);
	}

	public UM_ObjectType addObjectType(UM_Value objectTypeName,
			UM_Value objectTypeDescription) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_GUID objectTypeId = addObjectTypeToStorage(con, objectTypeName,
					objectTypeDescription);
			UM_ObjectType newObjectType = new UM_ObjectType(this, objectTypeId,
					objectTypeName, objectTypeDescription, false);

			con.commit();
			return newObjectType;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_ObjectType getObjectType(UM_Value objectTypeName) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			ResultSet rs = getFirstObjectType(con,
					new UM_ValueFilter(objectTypeName.toString()));
			// Only the first matching type is read. The method returns null when no type matches
			// the name.
			UM_ObjectType newObjectType = new UM_ObjectType(this);

			if (!getNextObjectType(rs, newObjectType)) {
				newObjectType = null;
			}

			con.commit();
			return newObjectType;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public UM_ObjectType getObjectType(UM_GUID objectTypeId) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_ObjectType newObjectType = new UM_ObjectType(this);

			if (!getObjectTypeById(con, objectTypeId, newObjectType)) {
				newObjectType = null;
			}

			con.commit();
			return newObjectType;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public int deleteObjectType(UM_Value objectTypeName) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			int rc = deleteObjectTypesFromStorage(con,
					new UM_ValueFilter(objectTypeName.toString()));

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

	public int deleteObjectTypes(UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			int rc = deleteObjectTypesFromStorage(con, filter);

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

	public int isInUseObjectType(UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			int rc = isObjectTypesInUse(con, filter);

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

	public UM_ObjectTypes getObjectTypes() throws UM_Exception {
		m_Logger.trace();
		return getObjectTypes(null);
	}

	public UM_ObjectTypes getObjectTypes(UM_ValueFilter filter) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_ObjectTypes objectTypes = new UM_ObjectTypes(this, filter);
			ResultSet rs = getFirstObjectType(con, filter);
			// getNextObjectType fills the instance it is given, so a fresh instance is made after
			// each add. Otherwise every list entry would be the same object holding the last row.
			UM_ObjectType newObjectType = new UM_ObjectType(this);
			while (getNextObjectType(rs, newObjectType)) {
				objectTypes.addToList(newObjectType);

				newObjectType = new UM_ObjectType(this);
			}

			con.commit();
			return objectTypes;
		}
		catch (Exception e) {
			throw ExceptionHandler(e);
		}
		finally {
			putConnectionUM(con);
		}
	}

	public void refreshObjectTypes(UM_ObjectTypes objectTypes) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			objectTypes.clearList();
			ResultSet rs = getFirstObjectType(con, objectTypes.getFilter());
			UM_ObjectType newObjectType = new UM_ObjectType(this);
			while (getNextObjectType(rs, newObjectType)) {
				objectTypes.addToList(newObjectType);

				newObjectType = new UM_ObjectType(this);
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

	public UM_GUID getObjectTypeId(String objectTypeName) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			UM_GUID rc = getObjectTypeId(con, objectTypeName, false);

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

	public boolean isObjectTypeUsed(UM_GUID objectTypeId) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			boolean rc = isObjectTypeUsedByUser(con, objectTypeId);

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

	public boolean isObjectTypeUsed(UM_Value objectTypeName) throws UM_Exception {
		m_Logger.trace();

		Connection con = null;

		try {
			con = getConnectionUM();

			boolean rc = isObjectTypeUsedByUser(con, objectTypeName);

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

	/**
	 * Only checks whether at least one row matches, so the order by has no effect on the result. A
	 * null typeId drops the type condition and a null filter drops the value condition, which
	 * gives four query variants.
	 */
	private boolean objectExists(Connection con, UM_GUID parentId,
			UM_ValueFilter filter, UM_GUID typeId) throws UM_Exception {
		m_Logger.trace();

		try {
			PreparedStatement select = null;
			boolean exists = false;

			if (typeId == null) {
				if (filter == null) {
					select = con
							.prepareStatement("select ownerId, pid, id, typeId, val, isLink, integrityType from  "
									+ " SYSUM.Objects where  "
									+ " pid = ? order by val");
					select.setBytes(1, parentId.getBytes());
				}
				else {
					select = con
							.prepareStatement("select ownerId, pid, id, typeId, val, isLink, integrityType from  "
									+ " SYSUM.Objects where  "
									+ " pid = ? and  "
									+ " val like ? order by val");
					select.setBytes(1, parentId.getBytes());
					select.setString(2, filter.toString());
				}
			}
			else {
				if (filter == null) {
					select = con
							.prepareStatement("select ownerId, pid, id, typeId, val, isLink, integrityType from  "
									+ " SYSUM.Objects where  "
									+ " pid = ? and  "
									+ " typeId = ? order by val");
					select.setBytes(1, parentId.getBytes());
					select.setBytes(2, typeId.getBytes());
				}
				else {
					select = con
							.prepareStatement("select ownerId, pid, id, typeId, val, isLink, integrityType from  "
									+ " SYSUM.Objects where  "
									+ " pid = ? and  "
									+ " typeId = ? and  "
									+ " val like ? order by val");
					select.setBytes(1, parentId.getBytes());
					select.setBytes(2, typeId.getBytes());
					select.setString(3, filter.toString());
				}
			}
			ResultSet rs = select.executeQuery();

			if (rs.next()) {
				exists = true;
			}
			else {
				exists = false;
			}

			rs.close();
			select.close();

			return exists;
		}
		catch (Exception e) {
			// Read failures are reported under code 38.
			throw ExceptionHandler(UM_Exception.ERR_UM_OBJECT_EXISTS, e);
		}
	}

	private UM_GUID addChild(Connection con, UM_GUID ownerId, UM_GUID parentId,
			UM_GUID typeId, UM_Value value) throws UM_Exception {
		m_Logger.trace();

		return addChild(con, ownerId, parentId, typeId, value,
				UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
	}

	/**
	 * The id is generated here before the insert, not by the database. A new row is never a link.
	 * Nothing is committed here.
	 */
	private UM_GUID addChild(Connection con, UM_GUID ownerId, UM_GUID parentId,
			UM_GUID typeId, UM_Value value, int referentialIntegrity)
			throws UM_Exception {
		m_Logger.trace();

		try {
			UM_GUID newId = UM_GUID.getNew();

			PreparedStatement stmt = con
					.prepareStatement("insert into SYSUM.Objects  "
							+ " (ownerId, pid, id, typeId, val, isLink, integrityType) values  "
							+ " (?, ?, ?, ?, ?, ?, ?)");
			stmt.setBytes(1, ownerId.getBytes());
			stmt.setBytes(2, parentId.getBytes());
			stmt.setBytes(3, newId.getBytes());
			stmt.setBytes(4, typeId.getBytes());
			// The value is stored in its string form. That is the form the LIKE filters in
			// objectExists compare against.
			stmt.setString(5, value.toString());
			stmt.setBoolean(6, false);
			stmt.setInt(7, referentialIntegrity);
			stmt.execute();
			stmt.close();

			return newId;
		}
		catch (Exception e) {
			// Insert failures are reported under code 23.
			throw ExceptionHandler(UM_Exception.ERR_UM_ADD_CHILD, e);
		}
	}


	/**
	 * Storage layer for the SYSUM user-management tables. Every method runs its SQL on the caller's
	 * connection and opens no transaction of its own, so multi-statement methods are only atomic if
	 * the caller's connection makes them so.
	 */

          /**
           * Shared by all instances because it is static. Maps an object type name to its id, and
           * is filled only by addObjectTypeToStorage after a successful insert.
           */

          /**
           * Inserts a BasicPermission row under a fresh id and returns that id. The id is made
           * here, never by the database, so the caller can use it right away.
           */
          private UM_GUID addACE(Connection con,
                              UM_Value name,
                                  UM_Value description)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  UM_GUID newId = UM_GUID.getNew();

                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.BasicPermission " +
                                              "  (id, name, description) values " +
                                              "  (?, ?, ?)"
                                            );

                                  stmt.setBytes(1, newId.getBytes());
                                  stmt.setString(2, name.toString());
                                  stmt.setString(3, description.toString());

                                  stmt.execute();

                                  return newId;
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              // The add methods all handle a failed insert the same way: SQL error
                              // code 250 is reported as handler code 46, and any other SQL error
                              // as the method's own code (47 here).
                              if (eSQL.getErrorCode() == 250)
                                          throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
                              else
                                          throw ExceptionHandler(UM_Exception.ERR_UM_ADD_ACE, eSQL);
                      }
                      catch (Exception e)
                      {
                                  // Non-SQL failures also end up as 47. For example, a null name
                                  // or description fails on toString() before the insert runs.
                                  throw ExceptionHandler(UM_Exception.ERR_UM_ADD_ACE, e);
                      }
          
          }

          /**
           * Links an ACE to an object type in OT_ACE_Rel. hasACE reads this link on the owner
           * path.
           */
          private void addObjectTypeACE (Connection con,
                                     UM_GUID objectTypeId,
                                             UM_GUID aceId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.OT_ACE_Rel (objectTypeId, aceId) values (?,?)" );

                                  stmt.setBytes(1, objectTypeId.getBytes());
                                  stmt.setBytes(2, aceId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                      throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
                              else
                                      throw ExceptionHandler(UM_Exception.ERR_UM_ADD_OT_ACE, eSQL);
                      }
                      catch (Exception e)
                      {
                              throw ExceptionHandler(UM_Exception.ERR_UM_ADD_OT_ACE, e);
                      }
          
          }

          /**
           * Unlinks an ACE from an object type, then removes the Principal and ACL rows that
           * granted it on objects of that type. Every failure is reported as 66, and error code
           * 250 gets no separate handling here.
           */
          private void deleteObjectTypeACE (Connection con,
                                        UM_GUID objectTypeId,
                                                UM_GUID aceId)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                            ( "delete SYSUM.OT_ACE_Rel where objectTypeId = ? and aceId = ?" );

                                  stmt.setBytes(1, objectTypeId.getBytes());
                                  stmt.setBytes(2, aceId.getBytes());

                                  // The relation row is deleted first. This is safe because the
                                  // ACL lookup below joins Objects, Principal and ACL and never
                                  // reads OT_ACE_Rel.
                                  stmt.execute();
                                  stmt.close();

                      
                      // Delete all ACLs, that have been created for this ace
                      stmt = con.prepareStatement
                              ( "select T3.aclId " +
                      "from SYSUM.Objects T1, SYSUM.Principal T2, SYSUM.ACL T3 " +
                      "where " +
                      "  T1.typeId = ? and " +
                      "  T1.id = T2.objectId and " +
                      "  T2.aclId = T3.aclId and " +
                      "  T3.aceId = ?");
                      
                      stmt.setBytes(1, objectTypeId.getBytes());
                      stmt.setBytes(2, aceId.getBytes());         
                      
                      ResultSet rs = stmt.executeQuery();
                      PreparedStatement select = stmt;
                      
                      // All Principal and ACL rows sharing a matched aclId are deleted, including
                      // entries for other ACEs in that same ACL. Principal rows go before the ACL
                      // rows they point to.
                      while (rs.next())
                      {
                        stmt = con.prepareStatement("delete SYSUM.Principal where aclId = ?");
                        stmt.setBytes(1, rs.getBytes(1));
                        stmt.execute(); 
                        stmt.close();
                        
                        stmt = con.prepareStatement("delete SYSUM.ACL where aclId = ?");
                        stmt.setBytes(1, rs.getBytes(1));                   
                        stmt.execute();                     
                        stmt.close();
                        
                      }                      
                      rs.close();
                      select.close();
                      
                      
                      }
                      catch (Exception e)
                      {
                              throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_OT_ACE, e);
                      }

          
          }

          /**
           * True when at least one User_Role_Rel row links the user to the role. Roles reached
           * through user groups are not checked.
           */
          private boolean hasUserRole( Connection con,
                                   UM_GUID userId,
                                           UM_GUID roleId)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                          "select 1 from SYSUM.User_Role_Rel where " +
                          "userId = ? and " +
                          "roleId = ?"
                                  );

                                  stmt.setBytes(1, userId.getBytes());
                                  stmt.setBytes(2, roleId.getBytes());

                                  return hasRow(stmt);
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_HAS_USER_ROLE, e);
                      }
          
          }

          /**
           * True when the statement's query gives one or more rows. isBeforeFirst() is true only
           * then, so the cursor is never moved. The result set and the statement are closed.
           */
          private static boolean hasRow(PreparedStatement stmt) throws SQLException
          {
                      ResultSet rs = stmt.executeQuery();
                      boolean found = rs.isBeforeFirst();
                      rs.close();
                      stmt.close();
                      return found;
          }

          /**
           * True when the user holds the permission either directly or through one of their roles.
           * Group relations are not consulted.
           */
          private boolean hasUserPermission(Connection con,
                                        UM_GUID userId,
                                            UM_GUID permissionId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                          "select 1 from SYSUM.User_Permission_Rel where " +
                          "userId = ? and " +
                          "permissionId = ?"
                                  );

                                  stmt.setBytes(1, userId.getBytes());
                                  stmt.setBytes(2, permissionId.getBytes());

                                  // The direct grant is checked first and returns at once, so the
                                  // role join only runs when there is no direct row.
                                  if (hasRow(stmt))
                          return true;

                      // Because of the join through SYSUM.Role, a User_Role_Rel row whose role no
                      // longer exists in Role does not count.
                      stmt = con.prepareStatement
                      (
                      "select 1 from SYSUM.User_Role_Rel T1, SYSUM.Role T2, SYSUM.Role_permission_rel T3 where " +
                      "  T1.userId = ? and " +
                      "  T1.roleId = T2.roleId and " +
                      "  T2.roleId = T3.roleId and " +
                      "  T3.permissionId = ?"
                      );
                      
                      stmt.setBytes(1, userId.getBytes());
                      stmt.setBytes(2, permissionId.getBytes());
                      
                      return hasRow(stmt);
                      
                      
                      
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_HAS_USER_PERMISSION, e);
                      }
          
          }

          /**
           * Inserts a Permission row under a fresh id and returns it. SQL error 250 maps to 46,
           * and every other failure maps to 8.
           */
          private UM_GUID addPermission(Connection con,
                                    UM_Value name,
                                        UM_Value description)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {


                                  UM_GUID newId = UM_GUID.getNew();

                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.Permission " +
                                              "  (permissionId, name, description) values " +
                                              "  (?, ?, ?)"
                                            );

                                  stmt.setBytes(1, newId.getBytes());
                                  stmt.setString(2, name.toString());
                                  stmt.setString(3, description.toString());

                                  stmt.execute();

                                  return newId;
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                          throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
                              else
                                          throw ExceptionHandler(UM_Exception.ERR_UM_ADD_PERMISSION, eSQL);
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_ADD_PERMISSION, e);
                      }
          
          }

          /**
           * Inserts a Role row under a fresh id and returns it. SQL error 250 maps to 46, and
           * every other failure maps to 58.
           */
          private UM_GUID addRole(  Connection con,
                                UM_Value name,
                                    UM_Value description)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {


                                  UM_GUID newId = UM_GUID.getNew();

                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.Role " +
                                              "  (roleId, name, description) values " +
                                              "  (?, ?, ?)"
                                            );

                                  stmt.setBytes(1, newId.getBytes());
                                  stmt.setString(2, name.toString());
                                  stmt.setString(3, description.toString());

                                  stmt.execute();

                                  return newId;
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                      throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
                              else                      
                    throw ExceptionHandler(UM_Exception.ERR_UM_ADD_ROLE, eSQL);
                      
                      }
                      catch (Exception e)
                      {
            throw ExceptionHandler(UM_Exception.ERR_UM_ADD_ROLE, e);
                      }
          
          }

          /**
           * Deletes every permission whose name matches the filter as a SQL LIKE pattern, together
           * with its user and role assignments. Usergroup_Permission_Rel rows are not touched.
           */
          private int deletePermissions(Connection con,
                                    UM_ValueFilter filter)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {

                                  // Order matters. Both relation deletes find their rows through a
                                  // subquery on Permission, so Permission must still hold the
                                  // matching rows. If Permission were deleted first, the
                                  // subqueries would match nothing and the relation rows would
                                  // stay.
                                  PreparedStatement stmt = con.prepareStatement
                                            ( "delete SYSUM.User_Permission_Rel " +
                      "  where permissionId in (select permissionId from SYSUM.Permission " +
                      "where name like ?)"
                                            );

                                  stmt.setString(1, filter.toString());

                                  stmt.execute();

                      stmt = con.prepareStatement
                      ( "delete SYSUM.Role_permission_rel " +
                      "  where permissionId in (select permissionId from SYSUM.Permission " +
                      "where name like ?)"
                      );

                      stmt.setString(1, filter.toString());

                      stmt.execute();

                                  stmt = con.prepareStatement
                                            ( "delete SYSUM.Permission " +
                      "  where name like ?"
                                            );

                                  stmt.setString(1, filter.toString());

                                  stmt.execute();

                                  // Only the last statement's count is returned. For example, if
                                  // "adm%" matches 3 permissions held by 5 users and 2 roles, the
                                  // result is 3, not 10.
                                  return stmt.getUpdateCount();
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_PERMISSIONS, e);
                      }
          
          }

          /**
           * Deletes every role whose name matches the filter as a LIKE pattern. User and
           * permission links go first, for the same subquery reason as in deletePermissions.
           * Usergroup_Role_Rel is not touched.
           */
          private int deleteRoles(Connection con,
                              UM_ValueFilter filter)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                            (
                     "delete SYSUM.User_Role_Rel " +
                     "  where roleId in (select roleId from SYSUM.Role " +
                     "where name like ?)"
                                            );

                                  stmt.setString(1, filter.toString());

                                  stmt.execute();

                                  stmt = con.prepareStatement
                                            ( "delete SYSUM.Role_permission_rel " +
                                        "  where roleId in (select roleId from SYSUM.Role " +
                                        "where name like ?)"
                                            );

                                  stmt.setString(1, filter.toString());

                                  stmt.execute();

                      stmt = con.prepareStatement
                      (
                      "delete SYSUM.Role " +
                      "  where name like ?"
                      );

                      stmt.setString(1, filter.toString());

                      stmt.execute();

                                  // This is the number of Role rows removed. The relation rows
                                  // deleted before it are not counted.
                                  return stmt.getUpdateCount();
                      
                      }
                      catch (Exception e)
                      {
                    throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_ROLES, e);
                      }
          
          }

          /**
           * UPDATE DUPLICATES makes granting the same permission to the same user twice succeed
           * instead of failing. The other add*To* methods use plain inserts, where a repeat
           * reaches the SQLException branch.
           */
          private void addPermissionToUser(Connection con,
                                       UM_GUID userId,
                                               UM_GUID permissionId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.User_Permission_Rel " +
                                              "  SET userId = ?, permissionId = ? UPDATE DUPLICATES"
                                            );

                                  stmt.setBytes(1, userId.getBytes());
                                  stmt.setBytes(2, permissionId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                          throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
                              else
                                          throw ExceptionHandler(UM_Exception.ERR_UM_ADD_PERMISSION_TO_USER, eSQL);
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_ADD_PERMISSION_TO_USER, e);
                      }
          
          }

          /**
           * Plain insert, so an existing usergroup/permission pair fails and is reported as 46 or
           * 81 depending on the SQL error code.
           */
          private void addPermissionToUsergroup(Connection con,
                        UM_GUID usergroupId,
                              UM_GUID permissionId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  ( "insert into SYSUM.Usergroup_Permission_Rel " +
                    "  (usergroupId, permissionId) values " +
                    "  (?, ?)"
                                  );
            
            stmt.setBytes(1, usergroupId.getBytes());
            stmt.setBytes(2, permissionId.getBytes());

                                    stmt.execute();
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                      throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
                              else
                                          throw ExceptionHandler(UM_Exception.ERR_UM_ADD_PERMISSION_TO_USERGROUP, eSQL);
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_ADD_PERMISSION_TO_USERGROUP, e);
                      }
          
          }
          
          /**
           * Plain insert into Role_permission_rel. A failure maps to 46 when the SQL error code is
           * 250, otherwise to 50.
           */
          private void addPermissionToRole(Connection con,
                                   UM_GUID roleId,
                                           UM_GUID permissionId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.Role_permission_rel " +
                                              "  (roleId, permissionId) values " +
                                              "  (?, ?)"
                                            );

                                  stmt.setBytes(1, roleId.getBytes());
                                  stmt.setBytes(2, permissionId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                          throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
                              else
                                          throw ExceptionHandler(UM_Exception.ERR_UM_ADD_PERMISSION_TO_ROLE, eSQL);
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_ADD_PERMISSION_TO_ROLE, e);
                      }
          
          }

          /**
           * Plain insert into User_Role_Rel. A failure maps to 46 when the SQL error code is 250,
           * otherwise to 57.
           */
          private void addRoleToUser(Connection con,
                               UM_GUID userId,
                                       UM_GUID roleId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                            ( "insert into SYSUM.User_Role_Rel " +
                                              "  (userId, roleId) values " +
                                              "  (?, ?)"
                                            );

                                  stmt.setBytes(1, userId.getBytes());
                                  stmt.setBytes(2, roleId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (SQLException eSQL)
                      {
                      
                              if (eSQL.getErrorCode() == 250)
                                      throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
                              else
                                          throw ExceptionHandler(UM_Exception.ERR_UM_ADD_ROLE_TO_USER, eSQL);
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_ADD_ROLE_TO_USER, e);
                      }
          
          }

    /**
     * Plain insert into Usergroup_Role_Rel. A failure maps to 46 when the SQL error code is 250,
     * otherwise to 79.
     */
    private void addRoleToUsergroup(Connection con,
                        UM_GUID usergroupId,
                              UM_GUID roleId)
    throws UM_Exception
    {

        m_Logger.trace();


        try {


                  PreparedStatement stmt = con.prepareStatement
                  ( "insert into SYSUM.Usergroup_Role_Rel " +
            "  (usergroupId, roleId) values " +
            "  (?, ?)"
                  );
            
            stmt.setBytes(1, usergroupId.getBytes());
            stmt.setBytes(2, roleId.getBytes());

                    stmt.execute();
          
          }
          catch (SQLException eSQL)
          {
              
                  if (eSQL.getErrorCode() == 250)
                          throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE, eSQL);
                  else
                              throw ExceptionHandler(UM_Exception.ERR_UM_ADD_ROLE_TO_USERGROUP, eSQL);
          }
          catch (Exception e)
          {
                      throw ExceptionHandler(UM_Exception.ERR_UM_ADD_ROLE_TO_USERGROUP, e);
          }
      
    }

          /**
           * Removes only the direct user grant, so the user may still hold the permission through
           * a role. Deleting a pair that does not exist is not an error.
           */
          private void deletePermissionFromUser(Connection con,
                                            UM_GUID userId,
                                                UM_GUID permissionId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                              (
                              "delete SYSUM.User_Permission_Rel where " +
                              "  userId = ? and permissionId = ?"
                              );

                                  stmt.setBytes(1, userId.getBytes());
                                  stmt.setBytes(2, permissionId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_PERMISSION_FROM_USER, e);
                      }
          
          }

    /**
     * Deleting a pair that does not exist is not an error. Every failure is reported as 82.
     */
    private void deletePermissionFromUsergroup(Connection con,
                                            UM_GUID usergroupId,
                                                UM_GUID permissionId)
    throws UM_Exception
    {
        m_Logger.trace();


        try {


                  PreparedStatement stmt = con.prepareStatement
                ("delete SYSUM.Usergroup_Permission_Rel where " +
                "  usergroupId = ? and permissionId = ?"
                );
            
            stmt.setBytes(1, usergroupId.getBytes());
            stmt.setBytes(2, permissionId.getBytes());

                    stmt.execute();
          
          }
          catch (Exception e)
          {
                    throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_PERMISSION_FROM_USERGROUP, e);
          }
      
    }

          /**
           * Deleting a pair that does not exist is not an error. Every failure is reported as 67.
           */
          private void deleteRoleFromUser(Connection con,
                                    UM_GUID userId,
                                            UM_GUID roleId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                                  "delete SYSUM.User_Role_Rel where " +
                                  "  userId = ? and roleId = ?"
                                  );

                                  stmt.setBytes(1, userId.getBytes());
                                  stmt.setBytes(2, roleId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_ROLE_FROM_USER, e);
                      }
          
          }

    /**
     * Deleting a pair that does not exist is not an error. Every failure is reported as 80.
     */
    private void deleteRoleFromUsergroup(Connection con,
                                    UM_GUID usergroupId,
                                            UM_GUID roleId)
    throws UM_Exception
    {

        m_Logger.trace();


        try {


                  PreparedStatement stmt = con.prepareStatement
                  (
                  "delete SYSUM.Usergroup_Role_Rel where " +
                  "  usergroupId = ? and roleId = ?"
                  );
            
            stmt.setBytes(1, usergroupId.getBytes());
            stmt.setBytes(2, roleId.getBytes());

                    stmt.execute();
          
          }
          catch (Exception e)
          {
                    throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_ROLE_FROM_USERGROUP, e);
          }
      
    }

          /**
           * Deleting a pair that does not exist is not an error. Every failure is reported as 52.
           */
          private void deletePermissionFromRole(Connection con,
                                      UM_GUID roleId,
                                              UM_GUID permissionId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                                  "delete SYSUM.Role_permission_rel where " +
                                  "  roleId = ? and permissionId = ?"
                                  );

                                  stmt.setBytes(1, roleId.getBytes());
                                  stmt.setBytes(2, permissionId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_PERMISSION_FROM_ROLE, e);
                      }
          
          }

          /**
           * Deletes BasicPermission rows whose name matches the LIKE pattern and returns how many
           * were removed. OT_ACE_Rel and ACL rows that refer to them are left as they are.
           */
          private int deleteACEs(Connection con,
                               UM_ValueFilter filter)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                                  "delete SYSUM.BasicPermission where name like ?"
                                  );

                                  stmt.setString(1, filter.toString());

                                  stmt.execute();

                                  return stmt.getUpdateCount();
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_ADD_ACE, e);
                      }
          
          }

          /**
           * Tells whether userId holds aceId. A null ownerId throws on equals() and is reported as
           * 64.
           */
          private boolean hasACE(Connection con,
                         UM_GUID ownerId,
                                      UM_GUID userId,
                                              UM_GUID objectId,
                                                  UM_GUID objectTypeId,
                                                      UM_GUID aceId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = null;

                      // The owner is granted any ACE that the object type allows. In this branch
                      // only objectTypeId and aceId are queried, and objectId is not used.
                      if (ownerId.equals(userId))
                      {
                              stmt = con.prepareStatement(
                          "select 1 from SYSUM.OT_ACE_Rel where " +
                          "    objectTypeId = ? and " +
                          "    aceId = ?");

                      stmt.setBytes(1, objectTypeId.getBytes());
                      stmt.setBytes(2, aceId.getBytes());

                      return hasRow(stmt);
                      
                      }
                      else
                      {
                        // For anyone else, an explicit ACL entry is needed on this exact object.
                        // The object type is not consulted in this branch.
                        stmt = con.prepareStatement(
                      "select 1 from SYSUM.Principal T1, SYSUM.ACL T2 where " +
                      "    T1.objectId = ? and " +
                      "    T1.principalId = ? and " +
                      "    T1.aclId = T2.aclId and " +
                      "    T2.aceId = ?");

                      stmt.setBytes(1, objectId.getBytes());
                      stmt.setBytes(2, userId.getBytes());
                      stmt.setBytes(3, aceId.getBytes());

                      return hasRow(stmt);
                      }
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_HAS_PERMISSION, e);
                      }
          
          }

          /**
           * Grants aceId to userId on objectId. With WITH_INHERITANCE it also grants it on every
           * descendant. Any other inheritance value grants it on the object alone.
           */
          private void grantPermission(Connection con,
                       UM_GUID objectParentId,
                           UM_GUID objectId,
                           UM_GUID objectTypeId,
                               UM_Value objectValue,
                               UM_GUID userId,
                                   UM_GUID aceId,
                                       int inheritance)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {
                      
                            // grant permission to the object
                      grantPermissionToObject(con, objectId, userId, aceId);
                      
                      // The object itself has already been granted at this point, so a failure
                      // while walking the children leaves that grant in place.
                      if (inheritance == UM_ACE.WITH_INHERITANCE)
                      {
                      
                              // The recursive query collects all descendants through pid, at any
                              // depth, starting from objectId. Because of UNION ALL, an object
                              // reachable along more than one path, such as through a link row, is
                              // listed once per path.
                              PreparedStatement stmt = con.prepareStatement
                              (
                              "DECLARE C CURSOR FOR " +
                          "WITH RECURSIVE child_list(objectId) AS ( " +
                          "     SELECT id " +
                          "   FROM SYSUM.Objects " +
                          "   WHERE " +
                          "       pid = ? UNION ALL " +
                          "    SELECT id " +
                          "     FROM SYSUM.Objects, child_list " +
                          "   WHERE pid = objectId " +
                          ") " +
                          " select objectId from " +
                          "   child_list"
                              );
                              
                              stmt.setBytes(1, objectId.getBytes());
                      
                              ResultSet rs = stmt.executeQuery();
                      
                              UM_GUID childId = null;
                      
                              // Repeated child ids are harmless. grantPermissionToObject reuses
                              // the existing aclId and the ACL insert updates duplicates.
                              while (rs.next())
                              {
                                      childId = new UM_GUID(rs.getBytes(1));
                                      grantPermissionToObject(con, childId, userId, aceId);
                              }
                      }
                      }
                      catch (Exception e)
                      {
                              throw ExceptionHandler(UM_Exception.ERR_UM_GRANT_PERMISSION, e);
                      }
          }

          /**
           * Makes sure that a Principal row for (objectId, userId) exists, then adds aceId to its
           * ACL as TYPE_ALLOW. SQLException is not wrapped here and passes through to the caller's
           * handler.
           */
          private void grantPermissionToObject(Connection con,
                           UM_GUID objectId,
                               UM_GUID userId,
                                   UM_GUID aceId)
          throws SQLException, UM_Exception
          {

                      m_Logger.trace();


                      PreparedStatement stmt = con.prepareStatement(
                  "select aclId from SYSUM.Principal " +
                  "where objectId = ? and principalId = ?");

                      stmt.setBytes(1, objectId.getBytes());
                      stmt.setBytes(2, userId.getBytes());

                      ResultSet rs = stmt.executeQuery();

                      UM_GUID aclId = null;
                      
                      // If several Principal rows match, only the first aclId is used.
                      if (rs.next())
                      {
                          aclId = new UM_GUID(rs.getBytes(1));
                      }
                      rs.close();
                      stmt.close();

                      // This is the first grant for this principal on this object, so a new ACL id
                      // is created and bound to the pair through a Principal row.
                      if (aclId == null)
                      {

                      aclId = UM_GUID.getNew();
                      
                              stmt = con.prepareStatement
                              ("insert into SYSUM.Principal (objectId, principalId, aclId) " +
                              "values (?,?,?)");
                
                      stmt.setBytes(1, objectId.getBytes());
                      stmt.setBytes(2, userId.getBytes());
                      stmt.setBytes(3, aclId.getBytes());
                      
                              stmt.execute(); 
                              stmt.close();
                      }
                      
              // "update duplicates" lets the same ACE be granted twice without an error. permType
              // is always TYPE_ALLOW, so an existing entry for this aclId and aceId ends up as
              // allow.
              stmt = con.prepareStatement
              ("insert into SYSUM.ACL (aclId, aceId, permType) " +
              "values (?,?,?) update duplicates");
                
          stmt.setBytes(1, aclId.getBytes());
          stmt.setBytes(2, aceId.getBytes());
          stmt.setInt(3, UM_ACE.TYPE_ALLOW);
          
                  stmt.execute(); 
                  stmt.close();

          }

          /**
           * All addChildLink overloads lead to the seven-argument version. Those without an
           * integrity argument use REFERENTIAL_INTEGRATIY_TYPE_NONE.
           */
          private void addChildLink(Connection con,
                                UM_GUID ownerId,
                                    UM_Object parent,
                                    UM_Object object)
          throws UM_Exception
          {
                      m_Logger.trace();

                      addChildLink(con, ownerId, parent.getId(), object.getId(), object.m_TypeId,
                                   object.m_Value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
          }

          private void addChildLink(Connection con,
                                UM_GUID ownerId,
                                    UM_GUID parentId,
                                    UM_Object object,
                                        int integrity)
          throws UM_Exception
          {
                      m_Logger.trace();

                      addChildLink(con, ownerId, parentId, object.getId(), object.m_TypeId,
                                   object.m_Value, integrity);
          }
          
          private void addChildLink(Connection con,
                                UM_GUID ownerId,
                                    UM_Object parent,
                                    UM_Object object,
                                        int integrity)
          throws UM_Exception
          {
                      m_Logger.trace();

                      addChildLink(con, ownerId, parent.getId(), object.getId(), object.m_TypeId,
                                   object.m_Value, integrity);
          }
          
          private void addChildLink(Connection con,
                                UM_GUID ownerId,
                                    UM_GUID parentId,
                                    UM_Object object)
          throws UM_Exception
          {
                      m_Logger.trace();

                      addChildLink(con, ownerId, parentId, object.getId(), object.m_TypeId,
                                   object.m_Value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
          }

          private void addChildLink(Connection con,
                                UM_GUID ownerId,
                                    UM_GUID parentId,
                                    UM_GUID childId,
                                UM_GUID typeId,
                                    UM_Value value)
          throws UM_Exception
          {
                      m_Logger.trace();


                      addChildLink(con, ownerId, parentId, childId, typeId, value,
                              UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
          }

          /**
           * Inserts a second Objects row for an existing child under another parent. The row has
           * the same id as the original but is marked as a link.
           */
          private void addChildLink(Connection con,
                                UM_GUID ownerId,
                                    UM_GUID parentId,
                                    UM_GUID childId,
                                UM_GUID typeId,
                                    UM_Value value,
                                    int referentialIntegrity)
          throws UM_Exception
          {
                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                                  "insert into SYSUM.Objects " +
                                  "  (ownerId, pid, id, typeId, val, isLink, integrityType) values " +
                                  "  (?, ?, ?, ?, ?, ?, ?)"
                                  );

                                  stmt.setBytes(1, ownerId.getBytes());
                                  stmt.setBytes(2, parentId.getBytes());
                                  stmt.setBytes(3, childId.getBytes());
                                  stmt.setBytes(4, typeId.getBytes());
                                  stmt.setString(5, value.toString());
                      // isLink = true is what deleteChildLink filters on. It keeps that delete
                      // from removing the object's own, non-link row.
                      stmt.setBoolean(6, true);
                      stmt.setInt(7, referentialIntegrity);
                      
                                  stmt.execute();
                                  stmt.close();
                      
                      }
                      catch (Exception e)
                      {
                              throw ExceptionHandler(UM_Exception.ERR_UM_ADD_LINK_FAILED, e);
                      }
          
          }

          /**
           * Removes only the link row of childId under parentId. The object's own row and any
           * other links to it stay.
           */
          private void deleteChildLink(Connection con,
                                    UM_GUID parentId,
                                        UM_GUID childId)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  PreparedStatement stmt = con.prepareStatement
                                  (
                                  "delete SYSUM.Objects " +
                                  "where  " +
                                  "  pid = ? and " +
                                  "  id = ? and " +
                                  "  isLink = true"
                                  );

                                  stmt.setBytes(1, parentId.getBytes());
                                  stmt.setBytes(2, childId.getBytes());

                                  stmt.execute();
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_REMOVE_LINK_FAILED, e);
                      }
          
          }



          /**
           * Creates an object type and returns its id. If the insert fails with SQL error code
           * 200, the id of the type already stored under that name is returned instead, so
           * repeated calls with one name give one id.
           */
          private UM_GUID addObjectTypeToStorage(Connection con,
                                             UM_Value objectTypeName,
                                                 UM_Value objectTypeDescription)
          throws UM_Exception
          {

                      m_Logger.trace();


                      try {


                                  UM_GUID newObjectTypeId = UM_GUID.getNew();

                                  PreparedStatement stmt = con.prepareStatement
                        ( "insert into SYSUM.ObjectType " +
                  "  (id, name, description) values " +
                  "  (?,?,?)"
                                  );

                                  stmt.setBytes(1, newObjectTypeId.getBytes());
                                  stmt.setString(2, objectTypeName.toString());
                                  stmt.setString(3, objectTypeDescription.toString());

                                  try
                                  {
                                          stmt.execute();
                                  }
                                  catch (SQLException e)
                                  {
                                          // The existing-type path returns before the cache put
                                          // below, so m_ObjectTypeIds is not changed on this path.
                                          if (e.getErrorCode() == 200)
                                          {
                                                  newObjectTypeId = getObjectTypeId(con, objectTypeName.toString(), false);
                                                  return newObjectTypeId;
                                          }
                                          else
                                                  throw e;
                                  }

                      // Reached only after a successful insert. The key is the type name as given.
                      m_ObjectTypeIds.put(objectTypeName.toString(), newObjectTypeId);
                      
                      return newObjectTypeId;
                      
                      }
                      catch (Exception e)
                      {
                                  throw ExceptionHandler(UM_Exception.ERR_UM_ADD_OBJECT_TYPE, e);
                      }
          
          }


	/**
	 * Storage of user-management data in the SYSUM tables over JDBC. Every value reaches SQL through
	 * bound parameters. Filter text is passed to LIKE as it stands, so any % or _ in it act as
	 * wildcards. Object types whose toBeDeleted column is set are hidden from the type lookups.
	 * Methods that return a ResultSet leave it open for the caller.
	 */


   /**
    * Fills the name and description of objectType in place and leaves its id untouched. Returns
    * false, and leaves objectType unchanged, when no live type has this id.
    */
   private boolean getObjectTypeById(Connection con, UM_GUID objectTypeId, UM_ObjectType objectType) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         boolean        rc = true;
         PreparedStatement    select = con.prepareStatement("select name, description from" //$NON-NLS-1$
                                                            + "   " + "SYSUM." + "ObjectType where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                            + "   id = ? and" //$NON-NLS-1$
                                                            + "   toBeDeleted is null order by name"); //$NON-NLS-1$

         select.setBytes(1, objectTypeId.getBytes());

         ResultSet      rs = select.executeQuery();

         if (rs.next())
         {
            objectType.m_Value = new UM_Value(rs.getString(1));
            objectType.m_ObjectTypeDescription = new UM_Value(rs.getString(2));
         }
         else
            rc = false;
         rs.close();

         return rc;
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);
      }
   }

   /**
    * Opens a cursor over live object types, sorted by name, to be read with getNextObjectType. A
    * null filter selects all live types.
    */
   private ResultSet getFirstObjectType(Connection con, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement select = null;

         // The column order id, name, description must stay in step with the indexes read in
         // getNextObjectType.
         if (filter == null)
            select = con.prepareStatement("select id, name, description from" //$NON-NLS-1$
                                          + "   " + "SYSUM." + "ObjectType where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                          + "  toBeDeleted is null order by name"); //$NON-NLS-1$
         else
         {
            select = con.prepareStatement("select id, name, description from" //$NON-NLS-1$
                                          + "   " + "SYSUM." + "ObjectType where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                          + "   name like ? and" //$NON-NLS-1$
                                          + "   toBeDeleted is null order by name"); //$NON-NLS-1$
            select.setString(1, filter.toString());
         }

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_FIRST_OBJECT_TYPE, e);
      }
   }

   /**
    * Returns false once the cursor is exhausted. Otherwise it overwrites the id, name and
    * description of the passed objectType, so a caller reusing one instance sees only the current
    * row.
    */
   private boolean getNextObjectType(ResultSet rs, UM_ObjectType objectType) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         if (!rs.next())
            return false;

         objectType.m_Id.setBytes(rs.getBytes(1));
         objectType.m_Value = new UM_Value(rs.getString(2));
         objectType.m_ObjectTypeDescription = new UM_Value(rs.getString(3));

         return true;
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_NEXT_OBJECT_TYPE, e);
      }
   }

   /**
    * Returns 1 when at least one object uses a live type whose name matches the pattern, otherwise
    * 0. The query selects the constant 1, so no other value can come back. A null filter fails on
    * filter.toString() and is reported through ExceptionHandler with code 43.
    */
   private int isObjectTypesInUse(Connection con, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         int            rc = 0;
         PreparedStatement    sql = con.prepareStatement(
         // check if type is in use in the whole system
         "select 1 from " + "SYSUM." + "Objects T1, " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
               + "SYSUM." + "ObjectType T2 " //$NON-NLS-1$ //$NON-NLS-2$
               + "  where T1.typeId = T2.id" //$NON-NLS-1$
                                                             + " and T2.name like ?" //$NON-NLS-1$
                                                             + " and t2.toBeDeleted is null"); //$NON-NLS-1$
         sql.setString(1, filter.toString());

         ResultSet      rs = sql.executeQuery();

         if (rs.next())
            rc = rs.getInt(1);
         rs.close();
         sql.close();

         return rc;
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_OBJECT_TYPE_IS_IN_USE, e);
      }
   }

   /**
    * Deletes every object type whose name matches the LIKE pattern in filter, together with all
    * objects of those types, and returns the number of type rows removed (not the number of
    * objects). The work runs in three steps tied together by one fresh GUID, so only rows marked
    * in this call are touched by the later steps.
    */
   private int deleteObjectTypesFromStorage(Connection con, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         int            deletedCount = 0;
         String         stmt = ""; //$NON-NLS-1$

         UM_GUID        deleteTransactionId = UM_GUID.getNew();

         // first needs to set toBeDeleted values
         stmt = "update " + "SYSUM." + "ObjectType set toBeDeleted = ? where name like ? and name not like 'UM_%'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

         PreparedStatement    sql = con.prepareStatement(stmt);
         sql.setBytes(1, deleteTransactionId.getBytes());
         sql.setString(2, filter.toString());
         sql.execute();

         // now delete all objects from the type
         sql = con.prepareStatement("select id from " //$NON-NLS-1$
                                          + "SYSUM." + "ObjectType where toBeDeleted = ?"); //$NON-NLS-1$ //$NON-NLS-2$
         sql.setBytes(1, deleteTransactionId.getBytes());
         ResultSet      rs = sql.executeQuery();

         UM_GUID        typeId = new UM_GUID();
         // One UM_GUID instance is reused for all marked types, and setBytes overwrites it on each
         // row.
         while (rs.next())
         {
            typeId.setBytes(rs.getBytes(1));

            PreparedStatement    select = con.prepareStatement("select t1.id from" //$NON-NLS-1$
                                                               + "   " + "SYSUM." + "Objects t1 where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                               + "   t1.typeId = ?"); //$NON-NLS-1$
            select.setBytes(1, typeId.getBytes());
            ResultSet objectsToBeDeleted = select.executeQuery();

            UM_GUID        objectId = new UM_GUID();
            // Each object id of the marked type is handed to delete3 before the type row itself is
            // deleted in the last step.
            while (objectsToBeDeleted.next())
            {
               objectId.setBytes(objectsToBeDeleted.getBytes(1));

               delete3(con, objectId);
            }
            objectsToBeDeleted.close();
            select.close();
         }
         rs.close();
         sql.close();

         // now we can delete type
         sql = con.prepareStatement("delete " + "SYSUM." + "ObjectType where toBeDeleted = ?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         sql.setBytes(1, deleteTransactionId.getBytes());
         sql.execute();
         m_ObjectTypeIds.clear();

         // The update count of the final delete is the number of type rows removed. When the
         // pattern matches nothing it is 0.
         deletedCount = sql.getUpdateCount();

         return deletedCount;
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_OBJECT_TYPE, e);
      }
   }

   /**
    * True when some object reachable from the connected user through SYSUM.Objects has the given
    * live object type. The recursive part starts at the user's id (parameter 1) and follows pid to
    * id, level by level.
    */
   private boolean isObjectTypeUsedByUser(Connection con, UM_GUID objectTypeId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         boolean        rc = false;
         PreparedStatement    select = con.prepareStatement(
         // look up object type usage recursively
         "DECLARE C CURSOR FOR WITH RECURSIVE Tree(treeuser) AS (" //$NON-NLS-1$
               + "     SELECT distinct id" //$NON-NLS-1$
               + "    FROM SYSUM.Objects" //$NON-NLS-1$
               + "    WHERE" //$NON-NLS-1$
               + "       pid = ? " //$NON-NLS-1$
               + "UNION ALL" //$NON-NLS-1$
               + "    SELECT id" //$NON-NLS-1$
               + "    FROM SYSUM.Objects, Tree" //$NON-NLS-1$
               + "    WHERE pid = treeuser" //$NON-NLS-1$
               + " ) " //$NON-NLS-1$
               + "select distinct 1 from" //$NON-NLS-1$
               + "   Tree, " + "SYSUM." + "Objects t2, " + "SYSUM." + "ObjectType t3 where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
               + "   treeuser = t2.id and" //$NON-NLS-1$
               + "   t3.id = ? and" //$NON-NLS-1$
               + "   t2.typeId = t3.id and" //$NON-NLS-1$
               + "   t3.toBeDeleted is null"); //$NON-NLS-1$

         // The parameter order must match the query text: the user id goes into the recursion
         // seed, and the type id goes into the outer filter.
         select.setBytes(1, m_User.getId().getBytes());
         select.setBytes(2, objectTypeId.getBytes());

         ResultSet      rs = select.executeQuery();

         if (rs.next())
            rc = true;
         rs.close();
         select.close();

         return rc;
      }
      catch (Exception e)
      {
         // Code 4 is shared with getObjectTypeById and the other overload, so the code alone does
         // not identify the failing query.
         throw ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);
      }
   }

   /**
    * Same recursive lookup as the overload above, but it matches the type by exact name (=, not
    * LIKE) instead of by id.
    */
   private boolean isObjectTypeUsedByUser(Connection con, UM_Value objectTypeName) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         boolean        rc = false;
         PreparedStatement    select = con.prepareStatement(
         // look up object type usage recursively
         "DECLARE C CURSOR FOR WITH RECURSIVE Tree(treeuser) AS (" //$NON-NLS-1$
               + "     SELECT distinct id" //$NON-NLS-1$
               + "    FROM SYSUM.Objects" //$NON-NLS-1$
               + "    WHERE" //$NON-NLS-1$
               + "       pid = ? " //$NON-NLS-1$
               + "UNION ALL" //$NON-NLS-1$
               + "    SELECT id" //$NON-NLS-1$
               + "    FROM SYSUM.Objects, Tree" //$NON-NLS-1$
               + "    WHERE pid = treeuser" //$NON-NLS-1$
               + " ) " //$NON-NLS-1$
               + "select distinct 1 from" //$NON-NLS-1$
               + "   Tree, " + "SYSUM." + "Objects t2, " + "SYSUM." + "ObjectType t3 where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
               + "   treeuser = t2.id and" //$NON-NLS-1$
               + "   t3.name = ? and" //$NON-NLS-1$
               + "   t2.typeId = t3.id and" //$NON-NLS-1$
               + "   t3.toBeDeleted is null"); //$NON-NLS-1$

         select.setBytes(1, m_User.getId().getBytes());
         select.setString(2, objectTypeName.toString());

         ResultSet      rs = select.executeQuery();

         if (rs.next())
            rc = true;
         rs.close();
         select.close();

         return rc;
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);
      }
   }

   /**
    * Collects all children of parent, optionally limited to typeId and filtered by value, into a
    * UM_Objects bound to this storage. getNextChild returning null ends the loop.
    */
   private UM_Objects getObjectsByTypeId(Connection con, UM_Object parent, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         UM_Objects     objects = new UM_Objects(this, parent, filter);
         ResultSet      rs = getFirstChild(con, parent.getId(), typeId, filter);

         UM_Object      newObject = getNextChild(con, rs);
         while (newObject != null)
         {
            objects.addToList(newObject);
            newObject = getNextChild(con, rs);
         }

         return objects;
      }
      catch (Exception e)
      {
         // Rethrown without a code, unlike the other methods.
         throw ExceptionHandler(e);
      }
   }

   /**
    * Children of parentId limited to a fixed set of four type ids, sorted by val. A null filter
    * returns all of them. A filter that is not case-sensitive compares UPPER on both sides.
    */
   private ResultSet getDatabasesAllTypes(Connection con, UM_GUID parentId, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         m_Logger.debug("Type id is given"); //$NON-NLS-1$
         if (filter == null)
         {
            m_Logger.debug("No filter is given"); //$NON-NLS-1$
            select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                  + " val, isLink, integrityType from" //$NON-NLS-1$
                  + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                  + "   pid = ? and" //$NON-NLS-1$
                  + "   typeId in (x'000000000000000000000000000000000000000000000006', x'000000000000000000000000000000000000000000000021', x'000000000000000000000000000000000000000000000022', x'000000000000000000000000000000000000000000000023')" //$NON-NLS-1$
                  + " order by val"); //$NON-NLS-1$
            select.setBytes(1, parentId.getBytes());
         }
         else
         {
            m_Logger.debug("Filter is given"); //$NON-NLS-1$
            if (filter.isCaseSensitive())
               select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                     + " val, isLink, integrityType from" //$NON-NLS-1$
                     + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                     + "   pid = ? and" //$NON-NLS-1$
                     + "   typeId in (x'000000000000000000000000000000000000000000000006', x'000000000000000000000000000000000000000000000021', x'000000000000000000000000000000000000000000000022', x'000000000000000000000000000000000000000000000023')" //$NON-NLS-1$
                     + " and" //$NON-NLS-1$
                     + "   val like ? order by val"); //$NON-NLS-1$
            else
               select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                     + " val, isLink, integrityType from" //$NON-NLS-1$
                     + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                     + "   pid = ? and" //$NON-NLS-1$
                     + "   typeId in (x'000000000000000000000000000000000000000000000006', x'000000000000000000000000000000000000000000000021', x'000000000000000000000000000000000000000000000022', x'000000000000000000000000000000000000000000000023')" //$NON-NLS-1$
                     + " and" //$NON-NLS-1$
                     + "   UPPER(val) like UPPER(?) order by val"); //$NON-NLS-1$
            select.setBytes(1, parentId.getBytes());
            select.setString(2, filter.toString());
         }
         if (m_Logger.isDebug())
         {
            m_Logger.debug("Parent: " + UM_Utils.toString(parentId));//$NON-NLS-1$
            m_Logger.debug("Filter: " + UM_Utils.toString(filter));//$NON-NLS-1$
         }
         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_FIRST_CHILD, e);
      }
   }

   /**
    * Opens a cursor over the children of parentId, sorted by val, to be read with getNextChild. A
    * null typeId means any type, and a null filter means any value. Every branch selects the same
    * seven columns in the same order so that one reader handles all of them.
    */
   private ResultSet getFirstChild(Connection con, UM_GUID parentId, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         if (typeId == null)
         {
            m_Logger.debug("No type id is given"); //$NON-NLS-1$
            if (filter == null)
            {
               m_Logger.debug("No filter is given"); //$NON-NLS-1$
               select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                     + " val, isLink, integrityType from" //$NON-NLS-1$
                     + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                     + "   pid = ?" //$NON-NLS-1$
                     + " order by val"); //$NON-NLS-1$
               select.setBytes(1, parentId.getBytes());
            }
            else
            {
               m_Logger.debug("Filter is given"); //$NON-NLS-1$
               // Case-insensitive matching applies UPPER to both the column and the pattern. Both
               // branches bind the same two parameters.
               if (filter.isCaseSensitive())
                  select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                        + " val, isLink, integrityType from" //$NON-NLS-1$
                        + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + "   pid = ? and" //$NON-NLS-1$
                        + "   val like ? order by val"); //$NON-NLS-1$
               else
                  select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                        + " val, isLink, integrityType from" //$NON-NLS-1$
                        + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + "   pid = ? and" //$NON-NLS-1$
                        + "   UPPER(val) like UPPER(?) order by val"); //$NON-NLS-1$
               select.setBytes(1, parentId.getBytes());
               select.setString(2, filter.toString());
            }
         }
         else
         {
            m_Logger.debug("Type id is given"); //$NON-NLS-1$
            if (filter == null)
            {
               m_Logger.debug("No filter is given"); //$NON-NLS-1$
               select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                     + " val, isLink, integrityType from" //$NON-NLS-1$
                     + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                     + "   pid = ? and" //$NON-NLS-1$
                     + "   typeId = ? order by val"); //$NON-NLS-1$
               select.setBytes(1, parentId.getBytes());
               select.setBytes(2, typeId.getBytes());
            }
            else
            {
               m_Logger.debug("Filter is given"); //$NON-NLS-1$
               // Here the parameter order is parent, type, pattern. It must follow the
               // placeholders in the query text.
               if (filter.isCaseSensitive())
                  select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                        + " val, isLink, integrityType from" //$NON-NLS-1$
                        + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + "   pid = ? and" //$NON-NLS-1$
                        + "   typeId = ? and" //$NON-NLS-1$
                        + "   val like ? order by val"); //$NON-NLS-1$
               else
                  select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                        + " val, isLink, integrityType from" //$NON-NLS-1$
                        + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + "   pid = ? and" //$NON-NLS-1$
                        + "   typeId = ? and" //$NON-NLS-1$
                        + "   UPPER(val) like UPPER(?) order by val"); //$NON-NLS-1$
               select.setBytes(1, parentId.getBytes());
               select.setBytes(2, typeId.getBytes());
               select.setString(3, filter.toString());
            }
         }
         if (m_Logger.isDebug())
         {
            m_Logger.debug("Parent: " + UM_Utils.toString(parentId));//$NON-NLS-1$
            m_Logger.debug("Filter: " + UM_Utils.toString(filter));//$NON-NLS-1$
            m_Logger.debug("Type: " + UM_Utils.toString(typeId));//$NON-NLS-1$
            m_Logger.debug("Case Sensitive: "//$NON-NLS-1$
                  + ((filter != null) ? (filter.isCaseSensitive() ? "true" : "false") : "no filter"));//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         }
         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_FIRST_CHILD, e);
      }
   }

   /**
    * Objects of typeId that are linked to principalId through the Principal table and whose ACL
    * holds one fixed aceId. typeId must not be null. The filter is applied with plain LIKE
    * whatever isCaseSensitive says, and the result has no ORDER BY.
    */
   private ResultSet getFirstSharedChild(Connection con, UM_GUID principalId, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement        select = null;

         if (filter == null)
         {
            select = con.prepareStatement("select T1.ownerId, T1.pid, T1.id, T1.typeId," //$NON-NLS-1$
                  + " T1.val, T1.isLink, T1.integrityType from " + "SYSUM." + "Objects T1," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                  + " " + "SYSUM." + "Principal T2, " + "SYSUM." + "ACL T3" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                  + " where" //$NON-NLS-1$
                  + "   T2.principalId = ? and" //$NON-NLS-1$
                  + "   T1.typeId = ? and" //$NON-NLS-1$
                  + "   T1.id = T2.objectId and" //$NON-NLS-1$
                  + "   T2.aclId = T3.aclId and" //$NON-NLS-1$
                  + "   T3.aceId = x'000000000000000000000000000000000000000000000003'"); //$NON-NLS-1$
            select.setBytes(1, principalId.getBytes());
            select.setBytes(2, typeId.getBytes());
         }
         else
         {
            select = con.prepareStatement("select T1.ownerId, T1.pid, T1.id, T1.typeId," //$NON-NLS-1$
                  + " T1.val, T1.isLink, T1.integrityType from " + "SYSUM." + "Objects T1," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                  + " " + "SYSUM." + "Principal T2, " + "SYSUM." + "ACL T3" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                  + " where" //$NON-NLS-1$
                  + "   T2.principalId = ? and" //$NON-NLS-1$
                  + "   T1.typeId = ? and" //$NON-NLS-1$
                  + "   T1.val like ? and" //$NON-NLS-1$
                  + "   T1.id = T2.objectId and" //$NON-NLS-1$
                  + "   T2.aclId = T3.aclId and" //$NON-NLS-1$
                  + "   T3.aceId = x'000000000000000000000000000000000000000000000003'"); //$NON-NLS-1$

            select.setBytes(1, principalId.getBytes());
            select.setBytes(2, typeId.getBytes());
            select.setString(3, filter.toString());
         }

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_FIRST_CHILD, e);
      }
   }

   /**
    * Reads BasicPermission rows by name pattern. The filter is required here: a null filter fails
    * on toString and is reported with code 48.
    */
   private ResultSet getACEs(Connection con, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         select = con.prepareStatement("select id, name, description from " + "SYSUM." + "BasicPermission where name like ? order by name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         select.setString(1, filter.toString());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_ACEs, e);
      }
   }

   /**
    * All permissions sorted by name, or only those whose name matches the filter.
    */
   private ResultSet getPermissions(Connection con, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement                        select = null;

         if (filter == null)
            select = con.prepareStatement("select permissionId, name, description from " + "SYSUM." + "Permission order by name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         else
         {
            select = con.prepareStatement("select permissionId, name, description from " + "SYSUM." + "Permission where name like ? order by name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            select.setString(1, filter.toString());
         }

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_PERMISSIONS, e);
      }
   }

   /**
    * Permissions attached to roleId through Role_permission_rel, sorted by permission name.
    */
   private ResultSet getRolePermissions(Connection con, UM_GUID roleId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         select = con.prepareStatement("select T1.permissionId, T1.name, T1.description from " + "SYSUM." + "Permission T1, " + "SYSUM." + "Role_permission_rel T2 where T2.roleId = ? and T2.permissionId = T1.permissionId order by T1.name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
         select.setBytes(1, roleId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_ROLE_PERMISSIONS, e);
      }
   }

   /**
    * Users linked to roleId, as (id, val) rows sorted by val.
    */
   private ResultSet getUsersUsingRole(Connection con, UM_GUID roleId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         select = con.prepareStatement("select id, val from " + "SYSUM." + "User_Role_Rel, " + "SYSUM." + "Objects where roleId = ? and userId = id order by val"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

         select.setBytes(1, roleId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         m_Logger.debug("Select users using following role failed: x'" + roleId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERS_USING_ROLE, e);
      }
   }

   /**
    * Usergroups linked to roleId, as (id, val) rows sorted by val.
    */
   private ResultSet getUsergroupsUsingRole(Connection con, UM_GUID roleId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         select = con.prepareStatement("select id, val from " + "SYSUM." + "Usergroup_Role_Rel, " + "SYSUM." + "Objects where roleId = ? and usergroupId = id order by val"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

         select.setBytes(1, roleId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         m_Logger.debug("Select usergroups using following role failed: x'" + roleId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERGROUPS_USING_ROLE, e);
      }
   }

   private ResultSet getUsersUsingPermission(Connection con, UM_GUID permissionId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         // Users holding the permission directly, plus users holding it through a role. UNION
         // drops duplicate (id, val) pairs, so a user with both kinds of grant is listed once.
         // "order by 2" sorts by val.
         select = con.prepareStatement("select id, val from " //$NON-NLS-1$
               + "SYSUM." + "User_Permission_Rel, " + "SYSUM." + "Objects" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
               + " where permissionId = ?" //$NON-NLS-1$
               + " and userId = id" //$NON-NLS-1$
               + " union" //$NON-NLS-1$
               + " select id, val from " //$NON-NLS-1$
               + "SYSUM." + "Role_permission_rel T1, " //$NON-NLS-1$ //$NON-NLS-2$
               + "SYSUM." + "Role T2, " //$NON-NLS-1$ //$NON-NLS-2$
               + "SYSUM." + "User_Role_Rel T3, " //$NON-NLS-1$ //$NON-NLS-2$
               + "SYSUM." + "Objects T4" //$NON-NLS-1$ //$NON-NLS-2$
               + " where T1.permissionId = ?" //$NON-NLS-1$
               + " and T1.roleId = T2.roleId" //$NON-NLS-1$
               + " and T2.roleId = T3.roleId" //$NON-NLS-1$
               + " and T3.userId = T4.id order by 2"); //$NON-NLS-1$

         // The permission id is bound twice because each half of the UNION has its own
         // placeholder.
         select.setBytes(1, permissionId.getBytes());
         select.setBytes(2, permissionId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         m_Logger.debug("Select users using following permission failed: x'" + permissionId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERS_USING_PERMISSION, e);
      }
   }

   private ResultSet getUsergroupsUsingPermission(Connection con, UM_GUID permissionId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         // Usergroup counterpart of getUsersUsingPermission. Direct grants and role grants are
         // merged without duplicates and sorted by val.
         select = con.prepareStatement("select id, val from " //$NON-NLS-1$
               + "SYSUM." + "Usergroup_Permission_Rel, " + "SYSUM." + "Objects" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
               + " where permissionId = ?" //$NON-NLS-1$
               + " and usergroupId = id" //$NON-NLS-1$
               + " union" //$NON-NLS-1$
               + " select id, val from " //$NON-NLS-1$
               + "SYSUM." + "Role_permission_rel T1, " //$NON-NLS-1$ //$NON-NLS-2$
               + "SYSUM." + "Role T2, " //$NON-NLS-1$ //$NON-NLS-2$
               + "SYSUM." + "Usergroup_Role_Rel T3, " //$NON-NLS-1$ //$NON-NLS-2$
               + "SYSUM." + "Objects T4" //$NON-NLS-1$ //$NON-NLS-2$
               + " where T1.permissionId = ?" //$NON-NLS-1$
               + " and T1.roleId = T2.roleId" //$NON-NLS-1$
               + " and T2.roleId = T3.roleId" //$NON-NLS-1$
               + " and T3.usergroupId = T4.id order by 2"); //$NON-NLS-1$

         select.setBytes(1, permissionId.getBytes());
         select.setBytes(2, permissionId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         m_Logger.debug("Select usergroups using following permission failed: x'" + permissionId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERGROUPS_USING_PERMISSION, e);
      }
   }

   /**
    * Roles that contain permissionId, sorted by role name.
    */
   private ResultSet getRolesUsingPermission(Connection con, UM_GUID permissionId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         select = con.prepareStatement("select T2.roleId, T2.name, T2.description from " + "SYSUM." + "Role_permission_rel T1, " + "SYSUM." + "Role T2 where T1.permissionId = ? and T1.roleId = T2.roleId order by T2.name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
         select.setBytes(1, permissionId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         m_Logger.debug("Select roles using following permission failed: x'" + permissionId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_ROLES_USING_PERMISSION, e);
      }
   }

   /**
    * All roles sorted by name, or only those whose name matches the filter.
    */
   private ResultSet getRoles(Connection con, UM_ValueFilter filter) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement    select = null;

         if (filter == null)
            select = con.prepareStatement("select roleId, name, description from " + "SYSUM." + "Role order by name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         else
         {
            select = con.prepareStatement("select roleId, name, description from " + "SYSUM." + "Role where name like ? order by name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            select.setString(1, filter.toString());
         }

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_ROLES, e);
      }
   }

   /**
    * Reads a single object by id through getNextChild. When no row matches, getNextChild yields
    * null, which is how getObjectsByTypeId detects the end, so an unknown id gives null.
    */
   private UM_Object getObjectById(Connection con, UM_GUID id) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement select = null;

         select = con.prepareStatement("select ownerId, pid, id, typeId," //$NON-NLS-1$
                                                            + " val, isLink, integrityType from" //$NON-NLS-1$
                                                            + "   " + "SYSUM." + "Objects where" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                            + "   id = ? and id != x'000000000000000000000000000000000000000000000000'"); //$NON-NLS-1$
         select.setBytes(1, id.getBytes());

         ResultSet      rs = select.executeQuery();

         return getNextChild(con, rs);
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_OBJECT_BY_ID, e);
      }
   }

   /**
    * Permissions granted directly to userId; grants through roles are not included. "order by 2"
    * sorts by name.
    */
   private ResultSet getUserPermissions(Connection con, UM_GUID userId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement select = null;

         select = con.prepareStatement("select T1.permissionId, T1.name, T1.description from " //$NON-NLS-1$
                                                            + "SYSUM." + "Permission T1, " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "User_Permission_Rel T2" //$NON-NLS-1$ //$NON-NLS-2$
                                                            + " where T2.userId = ? and T2.permissionId = T1.permissionId" //$NON-NLS-1$
                                                            + " order by 2"); //$NON-NLS-1$
         select.setBytes(1, userId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_USER_PERMISSIONS, e);
      }
   }

   /**
    * Permissions granted directly to usergroupId, sorted by name. Grants through roles are not
    * included.
    */
   private ResultSet getUsergroupPermissions(Connection con, UM_GUID usergroupId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement select = null;

         select = con.prepareStatement("select T1.permissionId, T1.name, T1.description from " //$NON-NLS-1$
                                                            + "SYSUM." + "Permission T1, " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "Usergroup_Permission_Rel T2" //$NON-NLS-1$ //$NON-NLS-2$
                                                            + " where T2.usergroupId = ? and T2.permissionId = T1.permissionId" //$NON-NLS-1$
                                                            + " order by 2"); //$NON-NLS-1$
         select.setBytes(1, usergroupId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERGROUP_PERMISSIONS, e);
      }
   }

   private ResultSet getUserAllPermissions(Connection con, UM_GUID userId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement select = null;

         // The fourth column tells where a row comes from: 0 means granted directly, 1 means
         // granted through a role. The fifth column is '' for direct grants and the role's name
         // otherwise. UNION removes only whole duplicate rows. A permission granted both directly
         // and through a role therefore appears twice, and one granted through two roles appears
         // once per role.
         select = con.prepareStatement("select T1.permissionId, T1.name, T1.description, 0, '' as ROLE_NAME from " //$NON-NLS-1$
                                                            + "SYSUM." + "Permission T1, " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "User_Permission_Rel T2" //$NON-NLS-1$ //$NON-NLS-2$
                                                            + " where T2.userId = ? and T2.permissionId = T1.permissionId" //$NON-NLS-1$
                                                            + " union" //$NON-NLS-1$
                                                            + " select T1.permissionId, \t"//$NON-NLS-1$
                                                            + " T1.name, \t" //$NON-NLS-1$
                                                            + " T1.description, \t" //$NON-NLS-1$
                                                            + " 1, " //$NON-NLS-1$
                                                            + "    T4.name from " //$NON-NLS-1$
                                                            + "SYSUM." + "Permission T1, \t " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "Role_permission_rel T2, \t " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "User_Role_Rel T3, " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "    " + "SYSUM." + "Role T4" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                            + " where T3.userId = ? and T2.permissionId = T1.permissionId " //$NON-NLS-1$
                                                            + " and T2.roleId = T3.roleId and T3.roleId = T4.roleId" //$NON-NLS-1$
                                                            + " order by 2"); //$NON-NLS-1$

         // The same user id is bound twice, once for each half of the UNION.
         select.setBytes(1, userId.getBytes());
         select.setBytes(2, userId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_USER_All_PERMISSIONS, e);
      }
   }

   private ResultSet getUsergroupAllPermissions(Connection con, UM_GUID usergroupId) throws UM_Exception
   {
      m_Logger.trace();

      try
      {
         PreparedStatement select = null;

         // Same layout as getUserAllPermissions, except that role-derived rows carry 2 in the
         // fourth column, not 1. The fifth column again holds '' for direct grants and the role's
         // name otherwise. Callers that tell sources apart depend on these numbers.
         select = con.prepareStatement("select T1.permissionId, T1.name, T1.description, 0, '' as USERGROUP_NAME from " //$NON-NLS-1$
                                                            + "SYSUM." + "Permission T1, " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "Usergroup_Permission_Rel T2" //$NON-NLS-1$ //$NON-NLS-2$
                                                            + " where T2.usergroupId = ? and T2.permissionId = T1.permissionId" //$NON-NLS-1$
                                                            + " union" //$NON-NLS-1$
                                                            + " select T1.permissionId, \t"//$NON-NLS-1$
                                                            + " T1.name, \t" //$NON-NLS-1$
                                                            + " T1.description, \t" //$NON-NLS-1$
                                                            + " 2, " //$NON-NLS-1$
                                                            + "    T4.name from " //$NON-NLS-1$
                                                            + "SYSUM." + "Permission T1, \t " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "Role_permission_rel T2, \t " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "SYSUM." + "Usergroup_Role_Rel T3, " //$NON-NLS-1$ //$NON-NLS-2$
                                                            + "    " + "SYSUM." + "Role T4" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                            + " where T3.usergroupId = ? and T2.permissionId = T1.permissionId " //$NON-NLS-1$
                                                            + " and T2.roleId = T3.roleId and T3.roleId = T4.roleId" //$NON-NLS-1$
                                                            + " order by 2"); //$NON-NLS-1$

         select.setBytes(1, usergroupId.getBytes());
         select.setBytes(2, usergroupId.getBytes());

         return select.executeQuery();
      }
      catch (Exception e)
      {
         throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERGROUP_All_PERMISSIONS, e);
      }
   }


	/**
	 * Stores user-management objects in the SYSUM tables. Each public method takes its own connection
	 * from getConnectionUM, commits on success and always hands the connection back through
	 * putConnectionUM in finally.
	 */
  
  /**
   * The open result set belongs to the caller, who must read and close it while this connection is
   * still held. Roles come ordered by name.
   */
  private ResultSet getUserRoles(Connection con, UM_GUID userId) throws UM_Exception {
	    m_Logger.trace(); 
	    try {
	      PreparedStatement select = null;
	      select = con.prepareStatement("select T1.roleId, T1.name, T1.description from SYSUM.Role T1, SYSUM.User_Role_Rel T2 where T2.userId = ? and T2.roleId = T1.roleId order by T1.name");
	      select.setBytes(1,userId.getBytes());
	      return select.executeQuery();
	    } catch (Exception e){
	      throw ExceptionHandler(UM_Exception.ERR_UM_GET_USER_ROLES, e);
	    } 
	  }
  
  private ResultSet getUsergroupRoles(Connection con, UM_GUID usergroupId) throws UM_Exception {
	    m_Logger.trace();
	    try {
	      PreparedStatement select = null;
	      select = con.prepareStatement("select T1.roleId, T1.name, T1.description from SYSUM.Role T1, SYSUM.Usergroup_Role_Rel T2 where T2.usergroupId = ? and T2.roleId = T1.roleId order by T1.name");
	      select.setBytes(1,usergroupId.getBytes());
	      return select.executeQuery();
	    } catch (Exception e){
	      throw ExceptionHandler(UM_Exception.ERR_UM_GET_USERGROUP_ROLES, e);
	    } 
	  } 
  /**
   * A null URL removes all URL objects under the location and returns null; otherwise the property
   * is written and the in-memory location gets the new object.
   */
  public UM_Object setRepositoryLocationURL(UM_RepositoryLocationHTTP repositoryLocation, UM_Value newURL) throws UM_Exception {
	    m_Logger.trace();
	    UM_Object    newURLObject = null;
	    UM_GUID    urlId = null;    
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      if(newURL != null) {
	        urlId = setProperty(con,m_User.m_Id,repositoryLocation.getId(),UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, newURL);
	        newURLObject = new UM_Object(this,m_User.m_Id,repositoryLocation.getId(),urlId,UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL,newURL,false);
	        repositoryLocation.m_URL = newURLObject;
	      } else {
	        deleteChilds(con, repositoryLocation.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, null, null);
	      }
	      con.commit();
	      return newURLObject;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  }
  public UM_Object setRepositoryLocationSchema(UM_RepositoryLocationDB repository, UM_Value newSchema) throws UM_Exception {
	    m_Logger.trace();
	    UM_Object    newSchemaObject = null;
	    UM_GUID    schemaId = null;    
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      if(newSchema != null) {
	        schemaId = setProperty(con,m_User.m_Id,repository.getId(),UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA,newSchema);
	        newSchemaObject = new UM_Object(this,m_User.m_Id,repository.getId(),schemaId,UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA,newSchema,false);
	        repository.m_Schema = newSchemaObject;
	      } else {
	        deleteChilds(con, repository.getId(), UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, null, null);
	      }
	      con.commit();
	      return newSchemaObject;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  /**
   * The old database link is removed first, so the location keeps at most one database link. A
   * null database only unlinks.
   */
  public UM_DatabaseMaxDB setRepositoryLocationDatabase(UM_RepositoryLocationDB repositoryLocation, UM_DatabaseMaxDB newDatabase) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      if(repositoryLocation.m_Database != null) {
	        deleteChildLink(con,repositoryLocation.m_Id,repositoryLocation.m_Database.m_Id);
	      }
	      if(newDatabase!= null) {
	        addChildLink(con,m_User.m_Id,repositoryLocation,newDatabase);
	        repositoryLocation.m_Database = newDatabase;
	      }
	      con.commit();
	      return newDatabase;      
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  /**
   * The old key link is removed first, so the location keeps at most one connection-key link. A
   * null key only unlinks.
   */
  public UM_ConnectionKey setRepositoryLocationConnectionKey(UM_RepositoryLocationDB repositoryLocation, UM_ConnectionKey newConnectionKey) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      if(repositoryLocation.m_ConnectionKey != null) {
	        deleteChildLink(con,repositoryLocation.m_Id,repositoryLocation.m_ConnectionKey.m_Id);
	      }
	      if(newConnectionKey != null) {
	        addChildLink(con,m_User.m_Id,repositoryLocation,newConnectionKey);
	        repositoryLocation.m_ConnectionKey = newConnectionKey;
	      }
	      con.commit();
	      return newConnectionKey;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  }
  public UM_Server setRepositoryLocationServer(UM_RepositoryLocationDB repository, UM_Server newServer) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      if(newServer != null) {
	        deleteChildLink(con, repository.m_Id, repository.m_Server.m_Id);
	        addChildLink(con,m_User.m_Id,repository,newServer);
	        repository.m_Server = newServer;
	      } else {
	        deleteChildLink(con, repository.m_Id, repository.m_Server.m_Id);
	      }
	      con.commit();
	      return newServer;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public UM_Server getRepositoryLocationServer(UM_RepositoryLocationDB repository) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      // Only the first child of this type is returned, or null when there is none.
	      ResultSet rs = getFirstChild(con,repository.getId(),UM_ObjectType.TYPE_ID_UM_SERVER,null);
	      UM_Server server = (UM_Server) getNextChild(con, rs);
	      rs.close();
	      // The commit ends the read transaction before putConnectionUM gets the connection back.
	      con.commit();
	      return server;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public UM_DatabaseMaxDB getRepositoryLocationDatabase(UM_RepositoryLocationDB repository) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      ResultSet rs = getFirstChild(con,repository.getId(),UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB,null);
	      UM_DatabaseMaxDB database = (UM_DatabaseMaxDB) getNextChild(con, rs);
	      rs.getStatement().close();
	      con.commit();
	      return database;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public UM_ConnectionKey getRepositoryLocationConnectionKey(UM_RepositoryLocationDB repository) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      ResultSet rs = getFirstChild(con,repository.getId(),UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY,null);
	      UM_ConnectionKey connectionKey = (UM_ConnectionKey) getNextChild(con, rs);
	      con.commit();
	      return connectionKey;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public UM_Object getRepositoryLocationSchema(UM_RepositoryLocationDB repository) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      ResultSet rs = getFirstChild(con,repository.getId(),UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA,null);
	      UM_Object schema = getNextChild(con, rs);
	      rs.getStatement().close();
	      con.commit();
	      return schema;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public UM_Object getRepositoryLocationURL(UM_RepositoryLocationHTTP repository) throws UM_Exception {
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      ResultSet rs = getFirstChild(con,repository.getId(),UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL,null);
	      UM_Object url = getNextChild(con, rs);
	      rs.getStatement().close();
	      con.commit();
	      return url;
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public void updateValue(UM_Object object, UM_Value newValue) throws UM_Exception{
	    m_Logger.trace();
	    Connection con = null;
	    try {
	      con = getConnectionUM();
	      updateValue(con,object.getParentId(),object.getId(),newValue);
	      con.commit();
	    } catch (Exception e){
	      throw ExceptionHandler(e);
	    } finally {
	      putConnectionUM(con);
	    } 
	  } 
  public void updateRoleName(UM_Role role, 
          UM_Value newName, UM_Value newDescription) throws UM_Exception {
		  m_Logger.trace();
		  Connection con = null;
		  try {
		    con = getConnectionUM();
		    updateRoleName(con,role.m_RoleId,newName,newDescription);
		    con.commit();    
		  } catch (Exception e){
		    throw ExceptionHandler(e);
		  } finally {
		    putConnectionUM(con);
		  } 
	  }  
  public void updatePermissionNameAndDescription(UM_Permission permission, 
          UM_Value newName, UM_Value newDescription) throws UM_Exception {
		  m_Logger.trace();
		  Connection con = null;
		  try {
		    con = getConnectionUM();
		    updatePermissionNameAndDescription(con,permission.m_PermissionId,newName,newDescription);
		    con.commit();    
		  } catch (Exception e){
		    throw ExceptionHandler(e);
		  } finally {
		    putConnectionUM(con);
		  } 
	  }  
  public void updateObjectTypeNameAndDescription(UM_ObjectType objectType, 
          UM_Value newName, UM_Value newDescription) throws UM_Exception {
		  m_Logger.trace();
		  Connection con = null;
		  try {
		    con = getConnectionUM();
		    updateObjectTypeNameAndDescription(con,objectType.m_Id,newName,newDescription);
		    con.commit();    
		  } catch (Exception e){
		    throw ExceptionHandler(e);
		  } finally {
		    putConnectionUM(con);
		  } 
	  }  
  private void updateValue(Connection con, UM_GUID parentId, UM_GUID objectId,UM_Value newValue) throws UM_Exception {
	    m_Logger.trace();
	    try {
	      PreparedStatement stmt = null;
	      // This exception is thrown inside the try, so it reaches the caller through
	      // ExceptionHandler(42, ...).
	      if(objectId == null)
	        throw new UM_Exception(UM_Exception.ERR_UM_OBJECT_NOT_FOUND);
	      stmt = con.prepareStatement("update SYSUM.Objects " +
	        "  (val) values (?) where " +
	        "  pid = ? and id = ?");
	      // A null value fails in toString and is reported as error 42.
	      stmt.setString(1,newValue.toString());
	      stmt.setBytes(2, parentId.getBytes());
	      stmt.setBytes(3, objectId.getBytes());
	      stmt.execute();
	    } catch (Exception e){
	      throw ExceptionHandler(UM_Exception.ERR_UM_UPDATE_OBJECT_VALUE_FAILED,e);
	    } 	                            
	  }
  private void updateRoleName(Connection con, UM_GUID roleId, UM_Value newName, UM_Value newDescription) throws UM_Exception {
	    m_Logger.trace();
	    try {
	      PreparedStatement stmt = null;
	      if(roleId == null)
	        throw new UM_Exception(UM_Exception.ERR_UM_ROLE_NOT_FOUND);
	      stmt = con.prepareStatement("update SYSUM.Role " +
	        "  (name, description) values (?, ?) where " +
	        "  roleId = ?");
	      // A null name or description fails in toString and is reported as error 70.
	      stmt.setString(1,newName.toString());
	      stmt.setString(2,newDescription.toString());
	      stmt.setBytes(3, roleId.getBytes());
	      stmt.execute();
	    } catch (SQLException eSQL) {
	    	// SQL error 250: the role name is already in use
	    	if(eSQL.getErrorCode() == 250)
	    		throw ExceptionHandler(UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE,eSQL);
	    	else
	    		throw ExceptionHandler(UM_Exception.ERR_UM_UPDATE_ROLE_NAME_FAILED,eSQL);
	    } catch (Exception e){
	      throw ExceptionHandler(UM_Exception.ERR_UM_UPDATE_ROLE_NAME_FAILED,e);
	    } 	                            
	  }
  private void updatePermissionNameAndDescription(Connection con, UM_GUID permissionId, UM_Value newName, UM_Value newDescription) throws UM_Exception {
	    m_Logger.trace();
	    try {
	      PreparedStatement stmt = null;
	      if(permissionId == null)
	        throw new UM_Exception(UM_Exception.ERR_UM_PERMISSION_NOT_FOUND);
	      stmt = con.prepareStatement("update SYSUM.Permission " +
	        "  (name, description) values (?, ?) where " +
	        "  permissionId = ?");
	      // A null name or description fails in toString and is reported as error 71.
	      stmt.setString(1,newName.toString());
	      stmt.setString(2,newDescription.toString());
	      stmt.setBytes(3, permissionId.getBytes());
	      stmt.execute();
	    } catch (Exception e){
	      throw ExceptionHandler(UM_Exception.ERR_UM_UPDATE_PERMISSION_NAME_DESCRIPTION_FAILED,e);
	    } 	                            
	  }
  private void updateObjectTypeNameAndDescription(Connection con, UM_GUID objectTypeId, UM_Value newName, UM_Value newDescription) throws UM_Exception {
	    m_Logger.trace();
	    try {
	      PreparedStatement stmt = null;
	      if(objectTypeId == null)
	        throw new UM_Exception(UM_Exception.ERR_UM_OBJECT_TYPE_NOT_FOUND);
	      stmt = con.prepareStatement("update SYSUM.ObjectType " +
	        "  (name, description) values (?, ?) where " +
	        "  id = ?");
	      // A null name or description fails in toString and is reported as error 73.
	      stmt.setString(1,newName.toString());
	      stmt.setString(2,newDescription.toString());
	      stmt.setBytes(3, objectTypeId.getBytes());
	      stmt.execute();
	    } catch (Exception e){
	      throw ExceptionHandler(UM_Exception.ERR_UM_UPDATE_OBJECT_TYPE_NAME_DESCRIPTION_FAILED,e);
	    } 	                            
	  }  
  /**
   * Each call advances the result set by one row and returns null when rs is null or no rows are
   * left. Columns must be owner, parent, id, type, value, isLink, integrity.
   */
  private UM_Object getNextChild(Connection con, ResultSet rs) throws UM_Exception {
	    m_Logger.trace();
	    try {
	      if(rs == null)
	        return null;
	      if(!rs.next())
	        return null;
	      // The type is read before anything else because createObject needs it to build the
	      // matching object class.
	      UM_GUID typeId = new UM_GUID(rs.getBytes(4));
	      UM_Object newObject = createObject(con,typeId);
	      newObject.m_OwnerId.setBytes(rs.getBytes(1));
	      newObject.m_ParentId.setBytes(rs.getBytes(2));
	      newObject.m_Id.setBytes(rs.getBytes(3));
	      newObject.m_TypeId.setBytes(rs.getBytes(4));
	      newObject.m_Value = new UM_Value(rs.getString(5));
	      newObject.m_IsLink = rs.getBoolean(6);
	      newObject.m_IntegrityType = rs.getInt(7);
	      
	      if(m_Logger.isDebug()) {
	        String debugStr =  "Object owner id  : " + UM_Utils.toString(newObject.m_OwnerId)+"\n" +
	                                      "Object parent id : " + UM_Utils.toString(newObject.m_ParentId)+ "\n" +
	                                      "Object id        : " + UM_Utils.toString(newObject.m_Id)+ "\n" +
	                                      "Object type id   : " + UM_Utils.toString(newObject.m_TypeId)+ "\n"  +
	                                      "Object value     : " + UM_Utils.toString(newObject.m_Value)+ "\n" +
	                                      "Object is link   : " + newObject.m_IsLink+ "\n" +
	                                      "Object integrity : " + newObject.m_IntegrityType;
	                                      
	        m_Logger.debug("Fetched object...",debugStr);                                      
	      }
	      return newObject;
	    } catch (Exception e){
	      throw ExceptionHandler(UM_Exception.ERR_UM_GET_NEXT_CHILD, e);
	    } 
	  }
  private int deleteChilds(Connection con, UM_GUID parentId, UM_GUID typeId, UM_ValueFilter filter, LinkedList excludeObjectList) throws UM_Exception
  {
	  m_Logger.trace();
	  try {
	    int                deletedCount=0;        
	    // The same GUID instance is refilled for every row; deleteObject uses it only during its
	    // own call.
	    ResultSet     rs = getChildsToDelete(con,parentId,typeId,filter,excludeObjectList);
	    UM_GUID     idToDelete = new UM_GUID();
	    boolean        isLink = false;
	    int          integrity = UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE;

	    while(rs.next())
	    {
	      idToDelete.setBytes(rs.getBytes(1));	                          
	      isLink   = rs.getBoolean(2);
	      integrity= rs.getInt    (3);
	                    
	      deleteObject(con,parentId,idToDelete,isLink,integrity);
	      deletedCount++;
	    }
	    return deletedCount;
	  } catch (Exception e){
	    throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_CHILDS, e);
	  }
  }
  private void deleteObject(Connection con,UM_GUID    parentId,UM_GUID objectId,boolean isLink,int integrity) throws UM_Exception,SQLException 
  {
	  m_Logger.trace();

	  // A link only loses its row under this parent. A non-link with integrity NONE is deleted
	  // everywhere. A non-link with any other integrity type than DELETE_ON_CASCADE is left in
	  // place.
	  if(!isLink && ( integrity==UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE ) )
	     delete3(con,objectId);
	  else if(isLink)
	     deleteLink(con,parentId,objectId);
	  else if(integrity==UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE )
	  {
	     PreparedStatement sql=null;
	        
	     // On cascade the row under this parent goes first, then the object and the parent itself
	     // are deleted with all their dependants.
	     sql = con.prepareStatement("delete SYSUM.Objects where pid = ? and id = ?");
	     sql.setBytes(1,parentId.getBytes());
	     sql.setBytes(2,objectId.getBytes());
	     sql.execute();
	     delete3(con,objectId);delete3(con,parentId);
	  }
  }
  private int deleteLinks(Connection con, UM_GUID parentId, UM_GUID typeId, UM_ValueFilter filter, LinkedList excludeObjectList) throws UM_Exception
  {
	  m_Logger.trace();
	  try {
	    PreparedStatement sqlExec    = null;
	    String            stmt       = "delete SYSUM.Objects where " +
	                                   "  isLink = true and " +
	                                   "  pid = x'" + parentId.toString() +"'";                           
	    // With no type, filter or exclude list, every link under the parent is deleted. Otherwise
	    // the subquery narrows the ids to the ones matching all given conditions.
	    if(typeId != null || filter != null || excludeObjectList != null){
	      stmt += "  and id in ( " +
	              "select id " +
	              "from SYSUM.Objects " +
	              "where " +
	              "  isLink = true and " +
	              "  pid = x'" + parentId.toString() +"'";
	      if(typeId != null) 
	        stmt += " and typeId = x'" +typeId.toString() + "'";      
	      if(filter != null){
	        // quotes in the filter value are doubled so it stays one string literal
	        if(filter.isCaseSensitive()) {
	          stmt += " and val like '" + filter.toString().replace("'", "''") + "'";
	        } else {
	          stmt +=" and UPPER(val) like UPPER('" + filter.toString().replace("'", "''") + "')";  
	        }
	      }
	      // List with object ids which are not to be deleted
	      if(excludeObjectList != null) {
	        ListIterator iter = excludeObjectList.listIterator();
	            // An empty exclude list adds no clause, so it behaves like no list at all.
	            // Example: ids A and B give "and id not in (x'A' ,x'B')".
	            if (iter.hasNext()) {
	              stmt += " and id not in (x'" + iter.next().toString() + "'";
	              while (iter.hasNext()) {
	                stmt += " ,x'" + iter.next().toString() + "'";
	              }
	              stmt += ")";
	            }
	          }
	        stmt += ")";
	      }      
	      sqlExec = con.prepareStatement(stmt);
	      sqlExec.execute();
	      // Number of link rows removed; non-link children under the same parent are never touched
	      // here.
	      return sqlExec.getUpdateCount();
	    } catch (Exception e){
	      throw ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);
	    } 
	  }
  /**
   * Returns an open result set with columns id, isLink, integrityType, in that order, as
   * deleteChilds reads them.
   */
  private ResultSet getChildsToDelete(Connection con, UM_GUID parentId, UM_GUID typeId, UM_ValueFilter filter,LinkedList excludeObjectList) throws UM_Exception {
	  m_Logger.trace();
	  try {
	    PreparedStatement     select = null;
	    String       stmt = "select id, isLink, integrityType "+
	                        "from SYSUM.Objects " +
	                        "where " +
	                        "  pid = x'" + parentId.toString() + "'";
	                                       
	      if(typeId != null) 
	        stmt += " and typeId = x'" +typeId.toString() + "'";
	      if(filter != null)
	        // quotes in the filter value are doubled so it stays one string literal
	        if(filter.isCaseSensitive()) {
	          stmt += " and val like '" + filter.toString().replace("'", "''") + "'";
	        } else {
	          stmt +=" and UPPER(val) like UPPER('" + filter.toString().replace("'", "''") + "')";  
	        }
	      // List with object ids which are not to be deleted
	      if(excludeObjectList != null) {
	        ListIterator iter = excludeObjectList.listIterator();
	        
	            if (iter.hasNext()) {
	              stmt += " and id not in (x'" + iter.next().toString() + "'";
	              while (iter.hasNext()) {
	                stmt += " ,x'" + iter.next().toString() + "'";
	              }
	              stmt += ")";
	            }
	          }
	      select = con.prepareStatement(stmt);
	      return select.executeQuery();
	    } catch (Exception e){
	      throw ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);
	    } 	      
	  }                   
  private long parentsCount(Connection con, UM_GUID objectId) throws Exception {
	  m_Logger.trace();
	  PreparedStatement    sql=null;
	  ResultSet            rs =null;
	  
	  // The rowno limit stops counting after two rows, so the result is only 0, 1 or 2: enough to
	  // tell one parent from several.
	  sql=con.prepareStatement("select count(*) from SYSUM.Objects "+
	                             "where id = ? and rowno <=2");
	  sql.setBytes(1,objectId.getBytes());
	  rs=sql.executeQuery();
	  rs.next();
	  return rs.getLong(1);
  }                
  private void deleteLink (Connection con, UM_GUID parentId, UM_GUID idToDelete) throws UM_Exception
  {                
	  m_Logger.trace();
	  try {
	  PreparedStatement sql=null;
	  
	  sql = con.prepareStatement("delete SYSUM.Objects where   pid = ? and id = ?");
	  sql.setBytes(1,parentId.getBytes());
	  sql.setBytes(2,idToDelete.getBytes());
	  sql.execute();
	  } catch (Exception e){
	    throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_OBJECT, e);
	  }  
	}
  private void delete3(Connection con, UM_GUID idToDelete) throws UM_Exception{
	  m_Logger.trace();
	  try {
	    UM_GUID  nextIdToDelete = new UM_GUID();
	    ResultSet           rs  =null;
	    PreparedStatement  sql  =null;
	    // For every row holding this id with integrity type 1, the row linking this id to that
	    // row's pid is removed, and that pid is then deleted recursively before this object's own
	    // rows.
	    PreparedStatement  select = con.prepareStatement("select pid from SYSUM.Objects where   id = ? and   integrityType = 1");
	    select.setBytes(1,idToDelete.getBytes());
	    rs=select.executeQuery();
	    
	    
	    while(rs.next()) {
	      nextIdToDelete.setBytes(rs.getBytes(1));
	            
	      sql = con.prepareStatement("delete SYSUM.Objects where pid = ? and id = ?");
	      sql.setBytes(1,nextIdToDelete.getBytes());
	      sql.setBytes(2,idToDelete.getBytes());
	      sql.execute();
	      delete3(con, nextIdToDelete);
	    }
	    // With no type, filter or exclude list, every child of this object is removed, each
	    // through deleteObject, so links and cascading children follow their own rules.
	    deleteChilds(con, idToDelete, null, null, null);
	
	    // Rows are removed by id first, then every row that still names this object as parent, so
	    // nothing is left pointing at it.
	    sql = con.prepareStatement("delete SYSUM.Objects where id = ?");
	    sql.setBytes(1,idToDelete.getBytes());
	    sql.execute();
	
	    sql = con.prepareStatement("delete SYSUM.Objects where pid = ?");
	    sql.setBytes(1,idToDelete.getBytes());
	    sql.execute();
	  } catch (Exception e) {
	    throw ExceptionHandler(UM_Exception.ERR_UM_DELETE_OBJECT, e);
	  } 
  }
  private boolean existsZombies(Connection con)  throws UM_Exception
  {
	  m_Logger.trace();
	  try {
	    // True as soon as one row has a pid that matches no id in the table.
	    PreparedStatement select = con.prepareStatement("select distinct id from SYSUM.Objects t2 where t2.pid not in (select id from SYSUM.Objects)");
	    ResultSet rs = select.executeQuery();
	    if(!rs.next())
	        return false;
	    else
	        return true;
	  }catch (Exception e){
	    throw ExceptionHandler(UM_Exception.ERR_UM_CHECK_ZOMBIES, e);
	  } 
  }
  /**
   * Shorthand for the three-argument lookup with false as its last argument.
   */
  UM_GUID getObjectTypeId(Connection con, String objectTypeName) throws UM_Exception
  {
	  return getObjectTypeId(con, objectTypeName, false);
  }	

	/**
	 * Keeps a bounded pool of connections to the UM database in two lists, both guarded by this
	 * object's monitor. A connection is in the used list from getConnectionUM until putConnectionUM,
	 * and in the free list otherwise.
	 */




    // obtains unique typeId for given name
    //   case 1: the name is already cached or a row exists in type table and the given name matches
    //   case 2: type table is empty or does not contain the name
    //           a row in type table will be created if addObjectType == true
    //           else an exception will be thrown

    private UM_GUID getObjectTypeId(Connection con, String objectTypeName, boolean addObjectType) throws UM_Exception {
        m_Logger.trace();
        PreparedStatement select = null;
        try {
            // check cache first

            UM_GUID objectTypeId = (UM_GUID)m_ObjectTypeIds.get(objectTypeName);
            if (objectTypeId != null) {
                return objectTypeId;
            }

            // check storage
            //
            select = con.prepareStatement("select id from "
                + "  SYSUM.ObjectType where "
                + "  name = ? and "
                + "  toBeDeleted is null");
            select.setString(1, objectTypeName);

            ResultSet rs = select.executeQuery();
            if(rs.next()) {
                objectTypeId = new UM_GUID(rs.getBytes(1));


                rs.close();

                // Cached under the name, so later lookups for this name no longer read the table.
                m_ObjectTypeIds.put(objectTypeName, objectTypeId);

                return objectTypeId;
            }

            // object type name does not exist in storage, try to add a new type

            if(!addObjectType) {
                UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_MISSING_OBJECT_TYPE, objectTypeName);
                throw umException;
            }

            PreparedStatement stmt = con.prepareStatement("insert into SYSUM.ObjectType "
                   + "  (id, name, description) "
                   + "values "
                   + "  (?, ?, ?)");

            objectTypeId = UM_GUID.getNew();
            stmt.setBytes(1, objectTypeId.getBytes());
            stmt.setString(2, objectTypeName);
            stmt.setString(3, "Created automatically");

            stmt.execute();

            // Cached before the caller commits the insert.
            m_ObjectTypeIds.put(objectTypeName, objectTypeId);

            return objectTypeId;
        } catch (Exception e) {
            // This catch also wraps the UM_Exception with code 24 raised above, so callers see
            // code 4 with that exception as its cause.
            throw ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);
        }
    }


    // sets property (typeId) of object (pid) to value

    // if property does not exist a new property row will be inserted into table
    // if the property already exists, only the value will be changed
    // if the same property exists more than one time an exception will be thrown

    // all values will be inserted as strings

    private UM_GUID setProperty(Connection con, UM_GUID ownerId, UM_GUID parentId, UM_GUID typeId
                                    , UM_Value value) throws UM_Exception {
        m_Logger.trace();
        return setProperty(con, ownerId, parentId, typeId, value, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
    }

    private UM_GUID setProperty(Connection con, UM_GUID ownerId, UM_GUID parentId, UM_GUID typeId
                                    , UM_Value value, int referentialIntegrity) throws UM_Exception {
        m_Logger.trace();
        try {
           //
           // check if property exists
           // max rows to fetch = 3 (max one row allowed)
           //

           PreparedStatement stmt = con.prepareStatement("select id from "
                   + "  SYSUM.Objects where "
                   + "  pid = ? and "
                   + "  typeId = ? and "
                   + "  rowno < 3");

           stmt.setBytes(1, parentId.getBytes());
           stmt.setBytes(2, typeId.getBytes());


           ResultSet rs = stmt.executeQuery();
           int count = 0;
           // The limit rowno < 3 fetches at most two rows. That is enough to tell none, one and
           // duplicates apart: 0 inserts, 1 updates, 2 fails with code 7.
           UM_GUID objectId = null;
           if (rs.next()) {
               count++;
               objectId = new UM_GUID(rs.getBytes(1));
               if(rs.next()) {
                   count++;
               }
           }
           rs.close();
           stmt.close();

           if (count > 1) {
               UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_OBJECT_PROPERTY_CONFLICT);
               throw umException;
           }

           // An update changes only val. ownerId and typeId of the existing row stay as they are.
           if (count == 1) {

               stmt = con.prepareStatement("update SYSUM.Objects "
                       +   "  (val) "
                       +   "values (?) "
                       +   "where "
                       +   "  pid = ? and id = ?" );

                 stmt.setString(1, value.toString());
                 stmt.setBytes(2, parentId.getBytes());
                 stmt.setBytes(3, objectId.getBytes());

               stmt.execute();
               stmt.close();

           } else {

                 objectId = UM_GUID.getNew();

                 stmt = con.prepareStatement("insert into SYSUM.Objects "
                       +   "  (ownerId, pid, id, typeId, val, integrityType) "
                       +   "values "
                       +   "  (?, ?, ?, ?, ?, ?)");
                 stmt.setBytes(1, ownerId.getBytes());
                 stmt.setBytes(2, parentId.getBytes());
                 stmt.setBytes(3, objectId.getBytes());
                 stmt.setBytes(4, typeId.getBytes());
                 stmt.setString(5, value.toString());
                 stmt.setInt(6, referentialIntegrity);

                 stmt.execute();
                 stmt.close();
           }

           // Returns the id of the updated row or of the newly inserted one.
           return objectId;

        } catch (Exception e) {
           // The code 7 raised above is also wrapped here, as code 32.
           throw ExceptionHandler(UM_Exception.ERR_UM_SET_PROPERTY, e);
        }
    }

    /**
     * Returns rather than throws, so callers write "throw ExceptionHandler(e)". An existing
     * UM_Exception passes through with its own code, and any other exception becomes code 4.
     */
    private UM_Exception ExceptionHandler(Exception e) throws UM_Exception {
        m_Logger.trace();
        if (e instanceof UM_Exception) {
           return (UM_Exception)e;
        } else {
           return ExceptionHandler(UM_Exception.ERR_UM_INTERNAL_ERROR, e);
        }
    }

    private UM_Exception ExceptionHandler(int umErrorCode, Exception e) throws UM_Exception {
        m_Logger.trace();
        return new UM_Exception(umErrorCode, e);
    }

    // gets the next free connection from interconnection list
    private synchronized Connection getConnectionUM() throws UM_Exception {
        m_Logger.trace();
        Connection rc = null;

        // if already connections in free connections list take first one

        if(m_FreeConnectionList.size() > 0) {
            rc = (Connection)m_FreeConnectionList.removeFirst();

        } else {

            // if used number of connections less than maximum number of used connections
            // get a new connection

            if(m_UsedConnectionList.size() < m_UMMaxSessions) {
                String databaseURL = "";
                try {
                    Class.forName("com.sap.dbtech.jdbc.DriverSapDB");

                    databaseURL = "jdbc:sapdb://"
                            +                 m_UMNode
                            + "/"           + m_UMDatabase
                            +  "?timeout=0&autocommit=off"
                            +  m_LogJDBC;

                    rc = DriverManager.getConnection(
                                                    databaseURL
                                                  ,  m_UMUser
                                                  ,  m_UMPassword
                                                  );
                } catch (Exception e) {
                    m_Logger.debug("Connect to UM failed", e,
                                                      "Node: "   + m_UMNode     + "\n"
                                                    + "DB  : "   + m_UMDatabase + "\n"
                                                    + "User: "   + m_UMUser     );

                    // Connection failures reach callers as code 2; the password is left out of the
                    // log.
                    throw ExceptionHandler(UM_Exception.ERR_UM_CONNECT, e);
                }

            } else {    // if used connections equals maximum number of used connections

                //
                // wait until a connection is released
                //

                while(m_FreeConnectionList.size() < 1 && m_UsedConnectionList.size() >= m_UMMaxSessions) {

                    try {
                        m_Logger.warning("Waiting for free UM session", "Used sessions: " + m_UsedConnectionList.size());
                        wait();
                    } catch (InterruptedException e) {
                        m_Logger.debug("Connect to UM failed", e);

                        throw new UM_Exception(UM_Exception.ERR_UM_CONNECT, e);
                    }
                }
                // A connection dropped by putConnectionUM leaves room for a new one.
                if(m_FreeConnectionList.size() < 1) {
                    return getConnectionUM();
                }
                rc = (Connection)m_FreeConnectionList.removeFirst();
            }
        }
        // Every connection handed out is recorded as used. Callers must pass it back to
        // putConnectionUM in a finally block, or the pool stays one session short for good.
        m_UsedConnectionList.add(rc);

        return rc;
    }


    // releases one connection of interconnection list
    private synchronized void putConnectionUM(Connection connection) {
        m_Logger.trace();
        if(connection != null){
           try {
              // UM connections run with autocommit off, so the rollback drops any uncommitted work
              // before the next borrower gets the connection. A connection whose rollback fails is
              // closed and leaves the pool.
              connection.rollback();
           } catch (SQLException ex) {
              m_Logger.debug("Rollback on UM connection failed", ex);
              if (m_UsedConnectionList.remove(connection)) {
                 try {
                    connection.close();
                 } catch (SQLException exClose) {
                 }
              }
              this.notifyAll();
              return;
           }
           // Only a connection taken from this pool returns to the free list. Putting the same
           // connection back twice does not list it twice.
           if (m_UsedConnectionList.remove(connection)) {
              m_FreeConnectionList.add(connection);
           }
           // Wakes the threads blocked in getConnectionUM; notify() could wake a single thread
           // that then finds nothing.
           this.notifyAll();

        }
    }


    // Tests whether a repository session can be created, taking the connection
    // from the session pool if available, otherwise connecting anew.

    private synchronized boolean testSessionRepository(Connection con,   UM_DatabaseMaxDB databaseMaxDB
                                                    , UM_ConnectionKey login
                                                    , UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        m_Logger.trace();
        UM_SessionRepository sessionRepository = null;

        // ...........................................................................
        // define default values for session attributes in UM_SessionAttributesSQL
        //
        // ...........................................................................
        if(sessionAttributes == null) {
            sessionAttributes = new UM_SessionAttributesSQL();
        }

        // create Connection for get Session
        //
        SessionDescriptor sdRep = new SessionDescriptor(con, login, databaseMaxDB);
        Connection rc = null;


        // try to get a connection for a session from session pool map
        // connection  gotten from pool will be removed from pool map
        //
        UM_SessionPoolItem item = m_ConnectionsSQL.getSession(null, databaseMaxDB.m_Id
                                                           , login.m_Id, sessionAttributes);

        if(item != null) {
            rc = (Connection)item.getConnection();

            // The pooled entry is removed first, so no other caller can get the same connection
            // while this session uses it.
            m_ConnectionsSQL.removeSession(null, databaseMaxDB.m_Id
                                        , login.m_Id, sessionAttributes);

            // if found in pool create a UM_Session object

            sessionRepository = (UM_SessionRepository) createSession(6
                                                            ,  databaseMaxDB, login, sessionAttributes
                                                            , rc, sdRep.userName);

            if(sessionRepository != null) {
                // A successful test puts the connection back into the session pool for later use.
                sessionRepository.putConnection();

                return true;
            }
            return false;

        } else {


            // not found in pool, establish a new connection
            //
            String databaseURL = null;
            try {
                Class.forName("com.sap.dbtech.jdbc.DriverSapDB");

                databaseURL =  sessionAttributes != null ? sessionAttributes.toString() : "";

                if(databaseURL.length() > 0) {
                    databaseURL     =  "jdbc:sapdb://"
                            +  sdRep.nodeName
                            +  "/"           + sdRep.databaseName
                            +  "?"
                            +  databaseURL;
                } else {
                    databaseURL     =  "jdbc:sapdb://"
                            +  sdRep.nodeName
                            +  "/"           + sdRep.databaseName;
                }
                rc = DriverManager.getConnection(
                                                databaseURL
                                              ,  sdRep.userName
                                              ,  sdRep.userPassword
                                              );

            } catch (Exception e) {
              // if we get an sql exception -4008, the user doesnt exists
              // we try to create the user with the stored password
              //
              if (!(e instanceof SQLException) || ((SQLException)e).getErrorCode() != -4008) {
                 m_Logger.debug("Get session failed", e);
                 throw ExceptionHandler(UM_Exception.ERR_UM_CONNECT, e);
              }
              // attempt to create the user
              try {
               // Names cannot be bound as statement parameters, so the user name and password are
               // put into the text as delimited identifiers.
               String sql = "create user " + toQuotedIdentifier(sdRep.userName)
                          + " password " + toQuotedIdentifier(sdRep.userPassword) + " standard not exclusive";
                PreparedStatement stmt = con.prepareStatement(sql);
                stmt.execute();
                stmt.close();
                // The user is committed on the UM connection before the new logon, which runs in a
                // separate session.
                con.commit();
                // Reuses the URL built before the first logon failed.
                rc = DriverManager.getConnection(
                           databaseURL
                         ,  sdRep.userName
                         ,  sdRep.userPassword
                         );
               } catch (SQLException sqlEx1) {
                m_Logger.debug("Create user for repository access failed", sqlEx1);
                throw ExceptionHandler(UM_Exception.ERR_UM_CONNECT, sqlEx1);
               }
            }


            // create a UM_SessionSQL object
            //
            sessionRepository = (UM_SessionRepository)createSession(6,  databaseMaxDB
                                                            , login, sessionAttributes, rc
                                                            , sdRep.userName);

            // put the connection made by the session creation into pool
            //
            if(sessionRepository != null) {
               sessionRepository.putConnection();
               return true;
            }

        }
        return false;


    }

   // renders a name as a delimited identifier; a plain name is converted to upper case
   // as the database does for undelimited identifiers, a name already given in
   // double quotes is kept as it is
   private static String toQuotedIdentifier(String name) {
      if (name == null) {
         name = "";
      }
      // Kept as given only when the sole inner quote is the closing one. A name with a quote
      // inside is upper-cased and re-quoted instead.
      if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")
            && name.indexOf('"', 1) == name.length() - 1) {
         return name;
      }
      return "\"" + name.toUpperCase(Locale.ENGLISH).replace("\"", "\"\"") + "\"";
   }

   private boolean hasReplication(Connection con) {
      m_Logger.trace();
      // will work only if DB is greater than 7.5
      return isDatabaseNewerThan75(con);
   }

   private boolean hasSchema(Connection con) {
      m_Logger.trace();
      // will work only if DB is greater than 7.5
      return isDatabaseNewerThan75(con);
   }

   private boolean isDatabaseNewerThan75(Connection con) {
      m_Logger.trace();
      boolean newerThan75 = false;
      try {
         DatabaseMetaData meta = con.getMetaData();
         int major = meta.getDatabaseMajorVersion();
         int minor = meta.getDatabaseMinorVersion();
         // Strictly newer than 7.5: 7.5 gives false, while 7.6 and 8.0 give true. A failure to
         // read the metadata also gives false.
         if (major>7 ||
            (major==7 && minor>5) ){
            newerThan75 = true;
         }
      } catch (SQLException ex) {
         //if we cannot get meta data info, we assume <7.5
      }
      return newerThan75;
   }

   private void setCurrentSchemaToUser(Connection con, String defaultSchema) {
      m_Logger.trace();
      if (con==null) {
         return;
      }
      // The schema is delimited, so its case is kept exactly, with embedded quotes doubled; null
      // becomes an empty identifier. Unlike toQuotedIdentifier, the name is not upper-cased.
      String sql = "set current_schema =\""+(defaultSchema == null ? "" : defaultSchema.replace("\"", "\"\""))+"\"";
      PreparedStatement stmt = null;
      try {
         stmt = con.prepareStatement(sql);
         stmt.execute();
         stmt.close();
      } catch (SQLException ex) {
         //if this fails, ok, whatever. it is just a helper method for some commands
      }

   }

   public void closeConnections(UM_DatabaseCommon database) throws UM_Exception {
      m_Logger.trace();
      m_ConnectionsSQL.closeConnections(database);
      m_ConnectionsDBM.closeConnections(database);
   }

   public void closeConnections(UM_DatabaseCommon database, UM_ConnectionKey connectionKey) throws UM_Exception {
      m_Logger.trace();
      m_ConnectionsSQL.closeConnections(database, connectionKey);
      m_ConnectionsDBM.closeConnections(database, connectionKey);
   }

   private synchronized UM_Session getSessionSQLWithConnectionKey(
                                   Connection con
                                 , UM_DatabaseMaxDB database
                                 , UM_ConnectionKey connectionKey
                                 , UM_SessionAttributesSQL sessionAttributesSQL
                                 , int sessionType) throws UM_Exception {
         m_Logger.trace();
        // ...........................................................................
        // put default values into UM_SessionAttributesSQL

        // ...........................................................................

        SessionDescriptor sd = null;
        if (sessionAttributesSQL == null) {
            sessionAttributesSQL = new UM_SessionAttributesSQL();
        }
        Connection connection = null;

        UM_SessionPoolItem item = m_ConnectionsSQL.getSession(null, database.m_Id,
                                  connectionKey.m_Id, sessionAttributesSQL);

        if (item != null) {
           connection = (Connection)item.getConnection();

           m_ConnectionsSQL.removeSession(null, database.m_Id,
                                                connectionKey.m_Id, sessionAttributesSQL);

           m_Logger.debug("Found SQL connection in pool:" + UM_SessionPoolItem.getKey(null,
                                                   database, connectionKey, sessionAttributesSQL));
           // set default user schema
           sd = new SessionDescriptor(con, connectionKey,database);
           // Only pooled connections get the current schema reset to the user name, and only on
           // databases newer than 7.5.
           if (hasSchema(connection)) {
              setCurrentSchemaToUser(connection, sd.userName);
           }
           return createSession(sessionType,
                               database, connectionKey,
                               sessionAttributesSQL, connection,sd.userName);
        } else {

           m_Logger.debug("Establish new SQL connection:" + UM_SessionPoolItem.getKey(null,
                                                   database, connectionKey, sessionAttributesSQL));
           sd = new SessionDescriptor(con, connectionKey,database);

           String databaseURL = "";
           try {
              Class.forName("com.sap.dbtech.jdbc.DriverSapDB");

              databaseURL = "jdbc:sapdb://";
              boolean niEnabled = false;
              UM_Object umSapNiKey=null;
              if (sd.server!=null) {
                 umSapNiKey = getProperty(con, sd.server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY);
              }
              // A server with an NI key must also have a router string, or the call fails with
              // code 112. setNiParameter stores the two together for this reason.
              if (umSapNiKey!=null) {
                 String newRouterString = null;
                 UM_Object umSapNiRouterString = getProperty(con, sd.server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING);
                 if (umSapNiRouterString!=null) {
                    newRouterString = umSapNiRouterString.getName();
                 } else {
                    throw new UM_Exception(UM_Exception.ERR_UM_MISSING_SAP_NI_ROUTER_STRING);
                 }
                 databaseURL +="sapni:"+newRouterString+":inpas/" + sd.databaseName + "?ni_sap_key="+umSapNiKey.getName();
                 databaseURL +="&ni_sap_logon_user="+ m_SapNiCSNUser;
                 databaseURL +="&ni_sap_logon_auth="+ m_SapNiCSNPassword;
                 databaseURL +="&ni_sap_logon_host=" + "nilogon.example";
                 niEnabled=true;
              } else {
                 databaseURL += sd.nodeName + "/" + sd.databaseName;
              }
              // Always true, since the attributes are replaced above. The NI URL already has a
              // query string, so it is extended with "&" instead of "?".
              if (sessionAttributesSQL != null) {
                  if (niEnabled) {
                     databaseURL += "&" + sessionAttributesSQL.toString();
                  } else {
                     databaseURL += "?" + sessionAttributesSQL.toString();
                  }
              }
              connection = DriverManager.getConnection(databaseURL, sd.userName, sd.userPassword);
           } catch (Exception e) {

              m_Logger.debug("Create new SQL connection failed: ", e);
              // the logon password is masked in the logged URL
              m_Logger.debug("Create new SQL connection failed: ", "Node      : "   + sd.nodeName     + "\n"
                                                  + "Database: "   + sd.databaseName + "\n"
                                                  + "User    : "   + sd.userName     + "\n"
                                                  + "URL     : "   + databaseURL.replaceAll("ni_sap_logon_auth=[^&]*", "ni_sap_logon_auth=***") );

              UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_CONNECT);
              // Only an SQLException cause is attached; any other cause is dropped from the thrown
              // exception.
              if (e instanceof SQLException) {
                 umException.setSQLException((SQLException)e);
              }

              throw umException;
           }
        }

        return createSession(sessionType, database, connectionKey, sessionAttributesSQL, connection, sd.userName);
    }


   private synchronized UM_Session getSessionSQLMinDB(Connection con,
                                                      UM_DatabaseMinDB m_DatabaseMinDB,
                                                      UM_ConnectionKey connectionKey,
                                                      UM_SessionAttributesSQL sessionAttributesSQL) throws UM_Exception {
      m_Logger.trace();
      if (sessionAttributesSQL == null) {
         sessionAttributesSQL = new UM_SessionAttributesSQL();
      }
      SessionDescriptor sd = new SessionDescriptor(con, connectionKey,m_DatabaseMinDB);

      // Without a folder property the folder is empty, and the embedded URL gets no minDB
      // parameter.
      UM_Object umDatabaseFolder = getProperty(con, connectionKey, UM_ObjectType.TYPE_ID_UM_MINDB_DATABASE_FOLDER);

      String s_DatabaseFolder = umDatabaseFolder!=null ? umDatabaseFolder.m_Value.toString() : "";


      m_Logger.debug("Establish new MinDB SQL connection: <" + sd.nodeName + ">, <" +
                                                               sd.databaseName + ">, <" +
                                                               sd.userName + ">, <" +
                                                               s_DatabaseFolder + ">");

      Connection connection = null;
      try {
        String databaseURL = "";
        // The node name "<Embedded>" selects an in-process driver: DQE when isDQE holds, embedded
        // MinDB otherwise. Any other node name connects over the network to the MinDB port.
        if (isDQE(con, m_DatabaseMinDB) && sd.nodeName.equals("<Embedded>")) {
          Class.forName("com.sap.sdb.minDB.DriverDQE");
          databaseURL = "jdbc:DQE://";

          Properties connectProps = getDQEConnectProperties(con, connectionKey, sd.userName, sd.userPassword);
          connection = DriverManager.getConnection(databaseURL,connectProps);

        }else if (sd.nodeName.equals("<Embedded>")) {

          Class.forName("com.sap.sdb.minDB.DriverEmbeddedMinDB");

          if(s_DatabaseFolder.length() > 0) {
            databaseURL = "jdbc:embeddedMinDB://?minDB=" + s_DatabaseFolder;
          } else {
            databaseURL = "jdbc:embeddedMinDB://";
          }
          connection = DriverManager.getConnection(databaseURL, sd.userName, sd.userPassword);
        } else {

          Class.forName("com.sap.sdb.minDB.DriverMinDB");
          databaseURL = "jdbc:MinDB://" + sd.nodeName + ":" + getMinDBPort(con, m_DatabaseMinDB);

          Properties connectProps = getDQEConnectProperties(con, connectionKey, sd.userName, sd.userPassword);
          connection = DriverManager.getConnection(databaseURL,connectProps);

        }
        // Only the exact text "OFF" turns autocommit off; any other value turns it on.
        if (sessionAttributesSQL.getAutocommit().equals("OFF")) {
          connection.setAutoCommit(false);
        } else {
          connection.setAutoCommit(true);
        }

        // An isolation text matching none of these leaves the driver's default level.
        if(sessionAttributesSQL.getIsolation().equals("TRANSACTION_READ_COMMITTED")) {
          connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        } else if(sessionAttributesSQL.getIsolation().equals("TRANSACTION_REPEATABLE_READ")) {
          connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
        } else if(sessionAttributesSQL.getIsolation().equals("TRANSACTION_SERIALIZABLE")) {
          connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        } else if(sessionAttributesSQL.getIsolation().equals("TRANSACTION_READ_UNCOMMITTED")) {
          connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        }

     } catch (Exception e) {
       m_Logger.debug("Create new MinDB SQL connection failed: ", e);
       m_Logger.debug("Create new MinDB SQL connection failed: ",  "Node: "   + sd.nodeName     + "\n"
             + "Database: "   + sd.databaseName + "\n"
             + "Database Folder: "   + s_DatabaseFolder + "\n"
             + "User: "   + sd.userName     + "\n"
             + "Autocommit: " + sessionAttributesSQL.getAutocommit() + "\n"
             + "Isolation Level: " + sessionAttributesSQL.getIsolation());

       throw ExceptionHandler(UM_Exception.ERR_UM_CONNECT, e);
      }

      // MinDB sessions are built directly and never taken from or put into the SQL session pool.
      return new UM_SessionSQL(this, m_DatabaseMinDB, connectionKey, sessionAttributesSQL, connection);
   }

   public void setConnectionParameter(UM_ConnectionKey connectionKey,
                                      String userName,
                                      String userPassword,
                                      String description) throws UM_Exception {
      m_Logger.trace();
      Connection con = null;
      try {
        // Taken inside the try, so the finally may get null, which putConnectionUM ignores.
        con = getConnectionUM();
        setConnectionParameter(con, connectionKey,userName, userPassword, description);

        // All three properties are committed together. On failure nothing is committed, and
        // putConnectionUM rolls the work back.
        con.commit();
      } catch (Exception e) {
          throw  ExceptionHandler(e);
      } finally {
          putConnectionUM(con);
      }

   }

   private void setConnectionParameter(Connection con,
                                       UM_ConnectionKey connectionKey,
                                       String userName,
                                       String userPassword,
                                       String description) throws UM_Exception {


      UM_Object umUserName = setProperty(con,
                                connectionKey,
                                UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_NAME,
                                userName);
      connectionKey.m_UserName = umUserName!=null ? umUserName.toString() : null;


      // A missing password is stored as an empty string.
      if (userPassword==null) {
         //concept allows only an empty string. null is equal to no entry (=no password)
         userPassword="";
      }
      connectionKey.m_UserPassword   =  setProperty(con,
                                                    connectionKey,
                                                    UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_PASSWORD,
                                                    userPassword);

      connectionKey.m_ConnectionDescription   =  setProperty(con,
                                                 connectionKey,
                                                 UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_DESCRIPTION,
                                                 description);

      // Pooled SQL and DBM connections for this key are closed, so no later session reuses a
      // connection opened with the old parameters.
      m_ConnectionsSQL.closeConnections(connectionKey);
      m_ConnectionsDBM.closeConnections(connectionKey);

   }

   public void setNiParameter(UM_Server server,
                              String sapNiKey,
                              String sapNiRouterString) throws UM_Exception {
      m_Logger.trace();
      Connection con = null;
      try {
        con = getConnectionUM();
        setNiParameter(con, server, sapNiKey, sapNiRouterString);

        con.commit();
      } catch (Exception e) {
          throw  ExceptionHandler(e);
      } finally {
          putConnectionUM(con);
      }
   }

   private void setNiParameter(Connection con,
                               UM_Server server,
                               String sapNiKey,
                               String sapNiRouterString) throws UM_Exception {


      // Both values must be given. Otherwise nothing is stored, and an existing key or router
      // string stays unchanged.
      if (sapNiKey==null || sapNiRouterString==null) {
         //do not do anything if one parameter is null
         return;
      }

      server.m_SapNiKey    =  setProperty(con,
                                          server,
                                          UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY,
                                          sapNiKey);

      server.m_SapNiRouterString    =  setProperty(con,
                                                server,
                                                UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING,
                                                sapNiRouterString);
   }

    /**
     * Static, so the type id cache and both session pools are shared by every UM_Storage instance.
     */

  /**
   * Static, so both pools are shared by every UM_Storage instance.
   */


  /**********************************************************************************************
   * Session stuff
   **********************************************************************************************/
  private synchronized UM_SessionDBM getSessionDBM(Connection con, 
                                                   UM_DatabaseMaxDB database,
                                                   UM_ConnectionKey connectionKey, 
                                                   UM_SessionAttributesDBM sessionAttributesDBM) 
      throws UM_Exception {
    SessionDescriptor   sd                = null;
    DBM                 connection        = null; 

    UM_SessionPoolItem  item              = m_ConnectionsDBM.getSession(null,
                                                                        database.m_Id,
                                                                        connectionKey.m_Id,
                                                                        sessionAttributesDBM);

    
    if (item != null) {
      connection = (DBM)item.getConnection();
      // The pooled item is removed as it is taken, so one DBM connection is never handed to two
      // sessions at once.
      m_ConnectionsDBM.removeSession(null,
                                     database.m_Id,
                                     connectionKey.m_Id,
                                     sessionAttributesDBM);

      m_Logger.debug("Found DBM connection in pool:"+
                     UM_SessionPoolItem.getKey(null,
                                               database,
                                               connectionKey,
                                               sessionAttributesDBM));
      
      return new UM_SessionDBM(this,
                               database,
                               connectionKey,
                               sessionAttributesDBM,
                               connection);
    }

    m_Logger.debug("Establish new DBM connection:"+
                   UM_SessionPoolItem.getKey(null,
                                             database,
                                             connectionKey,
                                             sessionAttributesDBM));

    UM_SessionDBM newSession = null;
    
    sd = new SessionDescriptor(con, connectionKey, database);

    try {
      connection = openSessionDBM(con, sd.server, sd.nodeName, sd.databaseName, sessionAttributesDBM);
      newSession = new UM_SessionDBM(this, database, connectionKey, sessionAttributesDBM, connection);
      
      // Logon is sent only when both a user name and a password are stored; otherwise the session
      // stays unauthenticated.
      if ((sd.userName != null) && (sd.userPassword != null)) {
        newSession.execute("user_logon " + sd.userName + "," + sd.userPassword);
      }

      return newSession;
    }
    catch (UM_Exception e) {
      if (connection != null) {
        try {
          connection.release();
        } catch (RTEException eRelease) {
        }
      }
      if (m_Logger.isInfo()) {
        m_Logger.info("Create new DBM connection failed: ", e);
        m_Logger.info("Create new DBM connection failed: ",
                      "\nNode    : "+sd.nodeName+
                      "\nDatabase: "+sd.databaseName+
                      "\nUser    : "+sd.userName);
      }
      
      // A UM_Exception keeps its own code; any other failure below surfaces as error 2, and its
      // details reach only the info log.
      throw e;
    }
    catch (Exception e) { 
      if (m_Logger.isInfo()) {
        m_Logger.info("Create new DBM connection failed: ", e);
        m_Logger.info("Create new DBM connection failed: ",
                      "\nNode    : "+sd.nodeName+
                      "\nDatabase: "+sd.databaseName+
                      "\nUser    : "+sd.userName);
      }
      
      UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_CONNECT);
      
      throw umException;
    }
  }

  
  private synchronized UM_SessionDBM getSessionDBM(Connection con, 
                                                   UM_Server server, 
                                                   UM_SessionAttributesDBM sessionAttributesDBM) 
      throws UM_Exception {
    DBM                 connection        = null; 
    
    
    // Server-level DBM sessions are pooled under the server id with no database or login id, so
    // they never match database sessions.
    UM_SessionPoolItem  item              = m_ConnectionsDBM.getSession(server.m_Id,
                                                                        null,
                                                                        null,
                                                                        sessionAttributesDBM);

    if (item != null) {
      connection = (DBM)item.getConnection();
      m_ConnectionsDBM.removeSession(server.m_Id,
                                     null,
                                     null,
                                     sessionAttributesDBM);

      m_Logger.debug("Found DBM connection in pool:"+
                     UM_SessionPoolItem.getKey(server,
                                               null,
                                               null,
                                               sessionAttributesDBM));
      
      return new UM_SessionDBM(this,
                               server,
                               sessionAttributesDBM,
                               connection);
    }

    m_Logger.debug("Establish new DBM connection:"+
                   UM_SessionPoolItem.getKey(server,
                                             null,
                                             null,
                                             sessionAttributesDBM));
    
    UM_SessionDBM newSession = null;
    
    try {
      // The server name serves as the node and no database name is passed; no user logon follows.
      connection = openSessionDBM(con, server, server.getName(), null, sessionAttributesDBM);
      newSession = new UM_SessionDBM(this, server, sessionAttributesDBM, connection);
      
      return newSession;
    }
    catch (UM_Exception e) {
      if (m_Logger.isInfo()) {
        m_Logger.info("Create new DBM connection failed: ", e);
        m_Logger.info("Create new DBM connection failed: ",
                      "Node    : "+server.getName());
      }
      
      throw e;
    }
    catch (Exception e) { 
      if (m_Logger.isInfo()) {
        m_Logger.info("Create new DBM connection failed: ", e);
        m_Logger.info("Create new DBM connection failed: ",
                      "Node    : "+server.getName());
      }
      
      UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_CONNECT);
      
      throw umException;
    }
  }


  private synchronized DBM openSessionDBM(Connection con, 
                                          UM_Server server,
                                          String nodeName, 
                                          String databaseName, 
                                          UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception {
    DBM         connection          = null;
    Properties  oProps              = new Properties();
    boolean     niEnabled           = false;
    
    String      extendedNodeName    = nodeName;

    UM_Object   umSapNiKey          = null;
    
    if (server != null) {    
      umSapNiKey = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY);

      if (umSapNiKey != null) {
        UM_Object umSapNiRouterString = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING);

        // An NI key without a router string is a configuration error (112), not a fallback to a
        // direct connection.
        if (umSapNiRouterString == null)
          throw new UM_Exception(UM_Exception.ERR_UM_MISSING_SAP_NI_ROUTER_STRING);

        String newRouterString = umSapNiRouterString.getName();

        // With an NI key the host becomes the NI route built from the stored router string, e.g.
        // router "R" gives "sapni:R:inpas/".
        extendedNodeName = "sapni"+":"+newRouterString+":"+"inpas"+"/";
        
        niEnabled = true; 
      }
    }
    
    // A "<Local>" node, matched ignoring case, gets an empty host, so none of the NI logon
    // properties are set even when the server has an NI key.
    if (nodeName.compareToIgnoreCase("<Local>") == 0) {
      oProps.setProperty("host",""); 
    }
    else {
      oProps.setProperty("host",extendedNodeName);

      if (niEnabled) {
        // These come from setSapNiCSNConnectParameter, which must run before any NI-routed
        // connection is opened.
        oProps.setProperty("ni_sap_logon_user", m_SapNiCSNUser);
        oProps.setProperty("ni_sap_logon_auth", m_SapNiCSNPassword);
        oProps.setProperty("ni_sap_logon_host", "logon-server.example");
        oProps.setProperty("ni_sap_key", umSapNiKey.getName());

      }
    }
    
    if (databaseName != null) {
      oProps.setProperty("dbname",databaseName);
    }

    // dbroot is only set when an installation path is given, so the DBM default applies otherwise.
    if ((sessionAttributesDBM != null) && (sessionAttributesDBM.getInstallationPath() != null))
      oProps.setProperty("dbroot", sessionAttributesDBM.getInstallationPath());

    try {
      connection = new DBM(oProps);

      return connection;
    } 
    catch (RTEException e) {
      throw new UM_Exception(e);
    }
  }
  
  
  /**********************************************************************************************
   * SQL Session stuff
   **********************************************************************************************/


  public synchronized void putConnection(UM_Session session) {
    m_Logger.trace();

    // A session without a database is never pooled, but the finally block still cleans it up.
    try {
      if (session.m_Database == null)
        return;

      if (session.getSessionType().isSQL()) {    
        UM_SessionSQL        sessionSQL           = (UM_SessionSQL)session;
        Connection           con                  = null;
        UM_ConnectionKey     connectionKey        = null;
        UM_SessionAttributesSQL sessionAttributes = null;
        
        con = sessionSQL.getConnection();
        connectionKey = sessionSQL.getConnectionKey();
        
        try {
          if ((con == null) || con.isClosed()) {
            sessionSQL.cleanUp();
            m_Logger.info("Session already closed or invalid");
            return;
          }           
          // Rolling back before pooling ensures the next borrower never inherits an open
          // transaction.
          con.rollback();
        }
        catch (SQLException e) {
          // A connection whose rollback fails is dropped rather than pooled.
          sessionSQL.cleanUp();
          m_Logger.debug("Put session into free list failed", e);
          return;
        }

        sessionAttributes = sessionSQL.getSessionAttributes();

        // Default attributes are used so the pool item has a key comparable to later lookups.
        if (sessionAttributes == null)
          sessionAttributes = new UM_SessionAttributesSQL();

        UM_SessionPoolItem item = 
          new UM_SessionPoolItem(m_Logger,
                                 null,
                                 session.m_Database.m_Id,
                                 connectionKey.m_Id,
                                 sessionAttributes,
                                 con);
        
        m_ConnectionsSQL.addSession(item);

        m_Logger.debug("Insert SQL connection into pool:"+ item.toString() );
        
        sessionSQL.cleanUp();

        return;

      } // non-SQL Session
      else if (session.getSessionType().isDBM()) {
        UM_SessionDBM       sessionDBM           = (UM_SessionDBM)session;
        DBM                 con                  = null;
        
        con = sessionDBM.getConnection();

        if (con == null) {
          sessionDBM.cleanUp();
          m_Logger.info("Session already closed or invalid");
          return;
        }

        // Missing server, database or login yields a null id; this matches the two getSessionDBM
        // lookups, which key either by database and login or by server alone.
        UM_GUID serverId          = (sessionDBM.m_Server               != null) ? sessionDBM.m_Server.m_Id               : null;
        UM_GUID databaseId        = (sessionDBM.m_Database             != null) ? sessionDBM.m_Database.m_Id             : null;
        UM_GUID loginId           = (sessionDBM.m_ConnectionKey        != null) ? sessionDBM.m_ConnectionKey.m_Id        : null;
        UM_SessionPoolItem item   =
          new UM_SessionPoolItem(m_Logger,
                                 serverId,
                                 databaseId, 
                                 loginId,
                                 sessionDBM.m_SessionAttributesDBM,
                                 con);

        m_ConnectionsDBM.addSession(item);

        m_Logger.debug("Insert DBM connection into pool:"+ item.toString());

        sessionDBM.cleanUp();
      }
    } // try
    catch (Exception e) {
      m_Logger.debug("Put session into free list failed", e);
    } // catch
    finally {
      // cleanUp runs here on every path, including after the branches above already called it, so
      // it must tolerate repeated calls.
      if (session != null)
        session.cleanUp();

    }
  } // putConnection


  /**
   * Closes the underlying connection instead of pooling it; the session is cleaned up on every
   * path, even when closing fails.
   */
  public synchronized void disconnectConnection(UM_Session session) {
    m_Logger.trace();

    if (session.getSessionType().isSQL()) {
      UM_SessionSQL        sessionSQL           = (UM_SessionSQL)session;
      Connection           con                  = null;

      con = sessionSQL.getConnection();

      try {
        if ( (con != null) && (!con.isClosed()) ) {
          // Open work is rolled back before closing so nothing is committed implicitly.
          con.rollback();
          con.close();
        }
      }
      catch (SQLException e) {
        sessionSQL.cleanUp();

        m_Logger.debug("Disconnect failed", e);
        
        return;
      }
      
      sessionSQL.cleanUp();
    }
    else if (session.getSessionType().isDBM()) {
      UM_SessionDBM        sessionDBM           = (UM_SessionDBM)session;
      DBM                  con                  = null;
      
      try {
        con = sessionDBM.getConnection();

        if (con != null) {
          con.release();
        }
      }
      catch (RTEException e) {
        sessionDBM.cleanUp();
        m_Logger.debug("Disconnect failed", e);
        
        return;
      }

      sessionDBM.cleanUp();
    }
  } // disconnectConnection
  

  /**
   * The key is node, database and user concatenated, plus the attribute string when attributes are
   * present.
   */
  String getSessionKey(SessionDescriptor sd, UM_SessionAttributesSQL sessionAttributesSQL) {
    String key = sd.toString();

    if (sessionAttributesSQL != null)
      key = key + sessionAttributesSQL.toString();
    
    return key;
  }

  
  private String getSessionKeyDBM(SessionDescriptor sd, UM_SessionAttributesDBM sessionAttributesDBM) {
    String key = sd.toString();

    if (sessionAttributesDBM != null)
      key = key + sessionAttributesDBM.toString();
    
    return key;
  }

  
  /**********************************************************************************************
   * Object Creation
   **********************************************************************************************/

  private UM_Object createObject(Connection con, UM_GUID typeId) throws UM_Exception {
    m_Logger.trace();

    UM_Object    newObject  = null;

    // Type ids with no entry here fall back to a plain UM_Object; TYPE_ID_UM_DATABASE is treated
    // like TYPE_ID_UM_DATABASE_MAXDB.
    if (typeId.equals(UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY))
      newObject = new UM_ConnectionKey(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE))
      newObject = new UM_DatabaseMaxDB(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE_OTHER))
      newObject = new UM_DatabaseCommon(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB))
      newObject = new UM_DatabaseMaxDB(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_DATABASE_MINDB))
      newObject = new UM_DatabaseMinDB(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_LANDSCAPE))
      newObject = new UM_Landscape(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY))
      newObject = new UM_RepositoryMy(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY))
      newObject = new UM_Repository(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN))
      newObject = new UM_RepositoryLocationDB(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB))
      newObject = new UM_RepositoryLocationDB(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP))
      newObject = new UM_RepositoryLocationHTTP(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB))
      newObject = new UM_RepositoryLocationDB(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP))
      newObject = new UM_RepositoryLocationHTTP(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_ROOT))
      newObject = new UM_Root(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_SERVER))
      newObject = new UM_Server(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_USER))
      newObject = new UM_User(this);
    else if (typeId.equals(UM_ObjectType.TYPE_ID_UM_USERGROUP))
      newObject = new UM_Usergroup(this);
    else
      newObject = new UM_Object(this);
      
    // The requested type id is stamped after construction, so the object carries the id it was
    // asked for, not one set by its class.
    newObject.m_TypeId = typeId;

    return (newObject);
  } // createObject
  
  
  private UM_SessionSQL createSession(int sessionType,
                                      UM_DatabaseMaxDB database,
                                      UM_ConnectionKey connectionKey,
                                      UM_SessionAttributesSQL sessionAttributesSQL,
                                      Connection connection,
                                      String dbUser) throws UM_Exception {
    m_Logger.trace();

    UM_SessionSQL  newSession = null;

    // Codes 2, 4 and 5 give a plain SQL session, 3 a replication session and 6 a repository
    // session.
    if (sessionType == 4) {
      newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
    }
    else if (sessionType == 3) {
      newSession = new UM_SessionReplication(this, database, connectionKey, sessionAttributesSQL, connection);
    }
    else if (sessionType == 5) {
      newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
    }
    else if (sessionType == 2) {
      newSession = new UM_SessionSQL(this, database, connectionKey, sessionAttributesSQL, connection);
    }
    else if (sessionType == 6) {
      newSession = new UM_SessionRepository(this, database, connectionKey, sessionAttributesSQL, connection);
    }

    determineSessionPrivileges(newSession, dbUser);

    return (newSession);
  } // createSession
  
  
  private void determineSessionPrivileges(UM_SessionSQL session, String dbUser) throws UM_Exception
    
  {
    m_Logger.trace();
    
    // Privileges are cached on the connection key; only the first session for a key queries the
    // database, and later sessions copy the result.
    if (session.getConnectionKey().m_SessionType != null) {
      session.m_SessionType = session.getConnectionKey().m_SessionType;
    }
    else {
      try  {
        Connection con = session.getConnection();

        PreparedStatement sql = null;
        ResultSet         rs  = null;

        sql = con.prepareStatement("select 1 from domain.users where username = ? and usermode = 'SYSDBA'");
          
        sql.setString(1, dbUser);
          
        rs = sql.executeQuery();
          
        // SYSDBA is set only when the user row exists with usermode 'SYSDBA'.
        if (rs.next()  && (rs.getInt(1) == 1)) {
          session.getSessionType().setIsSYSDBA();
        }
        sql.close();

        // The replication flag is only queried when the database supports replication.
        if (hasReplication(con)) {
          sql = con.prepareStatement("select 1 from domain.users where username = ? and isreplicationuser = 'YES'");
          sql.setString(1, dbUser);
            
          rs = sql.executeQuery();
            
          if (rs.next()  && (rs.getInt(1) == 1)) {
            session.getSessionType().setIsReplication();
          }
          sql.close();
        }

        session.getConnectionKey().m_SessionType = session.m_SessionType;
      } // try
      catch (SQLException e) {
        m_Logger.debug("Can not determine user privileges", e);
        
        // Any SQL failure while reading privileges becomes error 93.
        throw ExceptionHandler(UM_Exception.ERR_UM_DETERMINE_USER_PRIVILEGES_FAILED, e);
      } // catch
    }
  } // determineSessionPrivileges
  
  private class SessionDescriptor {
    public String userName;
    public String userPassword;
    public String nodeName;
    public String databaseName;
    public UM_Server server = null;

    /**
     * Password and node name are read from stored properties; the database name is the database
     * object's value.
     */
    SessionDescriptor(Connection con, UM_ConnectionKey conKey, UM_DatabaseCommon database) throws UM_Exception {
      userName = getConnectionKeyUserName(con, conKey);
      userPassword = getProperty(con, conKey, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_PASSWORD).m_Value.toString();
     
      nodeName = getProperty(con, database, UM_ObjectType.TYPE_ID_UM_NODE_NAME).m_Value.toString();
      databaseName = database.m_Value.toString();

      UM_Object parentObject = getObjectById(con, database.m_ParentId);

      // server stays null unless the database's parent object is a server.
      if (parentObject instanceof UM_Server) {
        server = (UM_Server)parentObject;
      }
    }
    
    /**
     * Used as a session key, so node, database and user name must together identify the session.
     */
    public String toString() {
      return nodeName+databaseName+userName;
    }
  } // SessionDescriptor

  
  /**********************************************************************************************
   * MinDB specific stuff
   **********************************************************************************************/

  private boolean isDQE(Connection con, UM_DatabaseMinDB database) throws UM_Exception {
    m_Logger.trace();

    UM_Object isDQE       = getProperty(con, database, UM_ObjectType.TYPE_ID_UM_MINDB_IS_DQE);

    if (isDQE == null)
      return false;

    // Only the exact value "1" enables DQE; a missing property means no DQE.
    return isDQE.getName().equals("1");
  } // isDQE

  
  private String getMinDBPort(Connection con, UM_DatabaseMinDB database) throws UM_Exception {
    m_Logger.trace();

    UM_Object port    = getProperty(con, database, UM_ObjectType.TYPE_ID_UM_MINDB_PORT);
    
    // A missing port property yields an empty string rather than null.
    if (port == null)
        return "";
    
    return port.getName();
  } // getMinDBPort

  
  private Properties getDQEConnectProperties(Connection con, UM_ConnectionKey login, 
                                             String user, String password) 
    throws UM_Exception {
    m_Logger.trace();

    Properties      connectProps            = new Properties();
    connectProps.put("user", user);
    connectProps.put("password", password);

    UM_Objects linkedCatalogs = getObjectsByTypeId(con, login, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG, null);
    
    UM_Iterator iterator = linkedCatalogs.iterator();
    
    // Numbering starts at 2 because the unsuffixed user and password form the primary entry; two
    // linked catalogs give catalog2/url2 and catalog3/url3.
    int catalogCount = 2;
    
    while(iterator.hasNext())
      { 
        UM_Object linkedCatalog            = iterator.next();
        String linkedCatalogUser           = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_USER).getName();
        String linkedCatalogPassword       = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_PASSWORD).getName();
        String linkedCatalogDriver         = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_DRIVER).getName();
        String linkedCatalogURL            = getProperty(con, linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_URL).getName();

        connectProps.put("catalog"+catalogCount, linkedCatalog.getName());
        connectProps.put("driver"+catalogCount, linkedCatalogDriver);
        connectProps.put("url"+catalogCount, linkedCatalogURL);
        connectProps.put("user"+catalogCount, linkedCatalogUser);
        connectProps.put("password"+catalogCount, linkedCatalogPassword);
        catalogCount++;
      }
    
    return connectProps;
  } // getDQEConnectProperties

  public com.sap.sdb.tools.core.logging.SdbLogger getLogger() {
    return (m_Logger);
  }

  private String getNewRouterString(String sapNiKey, String sapNiRouterString) {
    String router = null;
    
    String[] passwordList = getPasswordListFromRouterString(sapNiRouterString);

    JCO.Client client =JCO.createClient("001","RFC_USER","<PASSWORD>","en","message-server.example","CSN","PUBLIC");

    client.connect();
    JCO.Repository repository = new JCO.Repository("MYRepository", client);
    IFunctionTemplate template = repository.getFunctionTemplate("/SPN/SCN_DBCON_NEXT_RSTR");
    JCO.Function function = new JCO.Function (template);
                    
    JCO.ParameterList input = function.getImportParameterList();
    input.setValue(sapNiKey,"IV_DBKEY");

    // Null slots are skipped, so only the passwords found in the router string are passed as
    // IV_PW1 to IV_PW3.
    for (int i = 0; i < passwordList.length; ++i) {
      if (passwordList[i] != null)
        input.setValue(passwordList[i],"IV_PW"+(i+1));
    }

    client.execute(function);

    JCO.ParameterList output = function.getExportParameterList();
    
    // Obtain the returned values
    router                 = output.getString ("EV_RSTRING");

    client.disconnect();

    return router;
  }

  /**
   * Collects up to three values that follow "/P/" in a router string; further ones are ignored and
   * unused slots stay null.
   */
  private String[] getPasswordListFromRouterString(String rstr) {
    String[] passwordList = new String[3];
    int pos1 = 0;
    int pos2 = 0;
    int pos3 = 0;
    
    for (int i = 0; i < passwordList.length; ++i) {
      // For "/H/a/P/x/H/b/P/y" this yields ["x", "y", null].
      pos2 = rstr.indexOf("/P/",pos1);

      if (pos2 < 0)
        break;

      pos2 += "/P/".length();

      pos3 = rstr.indexOf("/",pos2);
              
      // A password at the very end has no closing slash and runs to the end of the string.
      if (pos3 < 0) {
        passwordList[i] = rstr.substring(pos2);
        break;
      }

      passwordList[i] = rstr.substring(pos2,pos3);

      // The search resumes after the closing slash of the password just read.
      pos1 = pos3+1;
    }

    return passwordList;
  }


  public void setSapNiCSNConnectParameter(String csnUser, String csnPassword) {
    m_SapNiCSNUser = csnUser;
    m_SapNiCSNPassword = csnPassword;
  }

  /**
   * Uses a connection of its own and commits before returning it; the connection is returned to
   * the pool even on failure.
   */
  public String getNewSapNiRouterString(UM_Server server) throws UM_Exception {
    m_Logger.trace();

    Connection con             = null;
    
    try {
      con = getConnectionUM();

      String newRouterString = getNewSapNiRouterString(con, server);
            
      con.commit();

      return newRouterString;
    }
    catch (Exception e) {
      throw ExceptionHandler(e);
    }
    finally {
      putConnectionUM(con);
    }
  }

  private String getNewSapNiRouterString(Connection con, UM_Server server) throws UM_Exception, RTEException {
    Properties        props                = new Properties();
    String            newRouterString      = "";

    // Returns an empty string when there is no server or the server has no NI key.
    if (server != null) {
      UM_Object umSapNiKey = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY);

      if (umSapNiKey != null) {
        UM_Object umSapNiRouterString = getProperty(con, server, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING);

        // As in openSessionDBM, a key without a router string is error 112.
        if (umSapNiRouterString == null)
          throw new UM_Exception(UM_Exception.ERR_UM_MISSING_SAP_NI_ROUTER_STRING);

        props.put("ni_sap_key",umSapNiKey.getName());
        props.put("ni_init_router_string",umSapNiRouterString.getName());

        props.put("ni_sap_logon_user", m_SapNiCSNUser);
        props.put("ni_sap_logon_auth", m_SapNiCSNPassword);

        NiCommunication niHandle = new NiCommunication(props);
        
        newRouterString = niHandle.getNewRouterString();
      }
    }
    return newRouterString;
  }

}
