package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Storage layer for user-management objects. Every public method takes a connection from
 * getConnectionUM, commits only after all reads or writes have succeeded, and returns the
 * connection in a finally block. Any exception, including a failed cast, is wrapped by
 * ExceptionHandler.
 */
class UM_Storage implements IUM_Storage
{
	/**
	 * Its m_Id is stored as the owner when repositories are created.
	 */
	private UM_UserConnected m_User;
	private SdbLogger m_Logger;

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
			throw ExceptionHandler(37, e);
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
			} catch (SQLException e) {
				// On error code -4004 the table is created with the five columns the insert fills.
				// Any other error is rethrown.
				if (e.getErrorCode() == -4004) {
					execStmt = con
							.prepareStatement("create table TEMP.ConnectionKeys (parentId char(24) byte, id char(24) byte, val char(512), isLink boolean, myid int)");
					execStmt.execute();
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
				execStmt = con
						.prepareStatement("select pid from SYSUM.Objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
				execStmt.setBytes(1, currentId.getBytes());
				rs = execStmt.executeQuery();
			}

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

			return connectionKeys;

		} catch (Exception e) {
			throw ExceptionHandler(37, e);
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

}
