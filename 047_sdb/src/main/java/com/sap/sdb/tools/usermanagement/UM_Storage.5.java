/*
 * Loads and stores user-management objects kept in the um_objects table: child lists of servers,
 * landscapes, connection keys, databases and repository locations, plus the repository objects of
 * a parent. Package-level methods take a pooled connection with getConnectionUM, do their reads or
 * writes, commit, and always return the connection with putConnectionUM in a finally block;
 * failures are wrapped by ExceptionHandler. Private helpers that take a connection work in the
 * caller's transaction and never commit. The connection-key helpers merge keys from a parent's
 * ancestor chain in a scratch table, TEMP.ConnectionKeys, before turning its rows into
 * UM_ConnectionKey objects.
 */
package com.sap.sdb.tools.usermanagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;


//######################################################################################################################
// Class UM_Storage
//######################################################################################################################
class UM_Storage {

	/**
	 * Current user; its m_Id is written as the owner id when setRepository and setRepositoryMy
	 * create repository entries.
	 */
	private UM_User m_User;

	/**
	 * Collects the connection keys visible from parent: its own keys plus those inherited from
	 * each ancestor, where a key value found nearer to parent hides the same value further up.
	 * When filter is non-null, its string form is applied as a LIKE pattern on val at every level.
	 * Works in the caller's connection and does not commit.
	 */
	private UM_ConnectionKeys getConnectionKeysWithCon(Connection con, UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		UM_ConnectionKeys connectionKeys = null;
		PreparedStatement execStmt = null;
		ResultSet rs = null;
		int connectionKeyType = 0;
		UM_Log.getLogger().debug("Filter         : " + (filter != null ? filter.toString() : "null"));
		try {
			connectionKeys = new UM_ConnectionKeys(this, parent, filter);
			// The scratch table is dropped first because the next step recreates it with CREATE
			// TABLE ... AS SELECT, which fails if the table already exists.
			execStmt = con.prepareStatement("drop table TEMP.ConnectionKeys");
			try {
				execStmt.execute();
			} catch(SQLException e) {
				// Only this one error code is ignored; any other SQL error is rethrown and ends up
				// in ExceptionHandler.
				if(e.getErrorCode() == -4004)
					// table does not exist
				;
				else
					throw e;
			}
			// Each branch fills the scratch table with parent's direct connection keys, and every
			// row gets a fresh ConnectionKeysSeq number in MYID, which later sets the output
			// order. Placeholders 1 and 2 are bound after the branches, so every variant must keep
			// pid and type_id as its first two parameters.
			if(filter != null) {
				if(connectionKeyType != 0) {
					UM_Log.getLogger().debug("Search connection key with connection type and filter");
					execStmt = con.prepareStatement(
							"create table TEMP.ConnectionKeys as select T1.pid ParentId, T1.id, T1.val, ConnectionKeysSeq.nextval MYID from   um_objects T1, um_objects T2 where    T1.pid = ? and   T1.type_id = ? and   T1.val like ? and   T1.id = T2.pid and   T2.val = ?");
					// The filter's string form goes straight into LIKE, so wildcards in it act as
					// SQL pattern characters.
					execStmt.setString(3, filter.toString());
					execStmt.setInt(4, connectionKeyType);
				}
				else {
					UM_Log.getLogger().debug("Search connection key with filter");
					execStmt = con.prepareStatement(
							"create table TEMP.ConnectionKeys as select pid ParentId, id, val, ConnectionKeysSeq.nextval MYID from   um_objects where    pid = ? and   type_id = ? and   val like ?");
					execStmt.setString(3, filter.toString());
				}
			}
			else {
				if(connectionKeyType != 0) {
					UM_Log.getLogger().debug("Search connection key with connection type");
					execStmt = con.prepareStatement(
							"create table TEMP.ConnectionKeys as select T1.pid ParentId, T1.id, T1.val, ConnectionKeysSeq.nextval MYID from   um_objects T1, um_Objects T2 where    T1.pid = ? and   T1.type_id = ? and   T1.id = T2.pid and   T2.val = ?");
					execStmt.setInt(3, connectionKeyType);
				}
				else {
					UM_Log.getLogger().debug("Search connection key *");
					execStmt = con.prepareStatement(
							"create table TEMP.ConnectionKeys as select pid ParentId, id, val, ConnectionKeysSeq.nextval MYID from   um_objects where    pid = ? and   type_id = ?");
				}
			}
			// Parameters shared by every variant: the parent's id bytes and the type id for
			// connection keys.
			execStmt.setBytes(1, parent.getId().getBytes());
			execStmt.setBytes(2, UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY").getBytes());
			execStmt.execute();
			// Reused holder for the ancestor currently visited; its bytes are overwritten on each
			// step of the walk.
			UM_GUID currentId = new UM_GUID();
			// Looks up parent's own pid; if this returns no row, the walk below is skipped and
			// only parent's keys are returned.
			execStmt = con.prepareStatement(
					"select pid from um_objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
			execStmt.setBytes(1, parent.getId().getBytes());
			rs = execStmt.executeQuery();
			// walk up the parent chain and collect the inherited connection keys
			while(rs != null && rs.next()) {
				// Only the first row of each lookup is used; rs and execStmt are closed here
				// because both variables are reassigned for the insert and for the next lookup.
				currentId.setBytes(rs.getBytes(1));
				closeQuietly(rs, execStmt);
				// Same variants as above but as INSERT ... SELECT, with val not in the scratch
				// table, so an ancestor key whose value is already present is skipped. Example:
				// parent holds key A, its parent holds A and B; the table ends with parent's A and
				// the ancestor's B.
				if(filter != null) {
					if(connectionKeyType != 0) {
						UM_Log.getLogger().debug("Search connection key with connection type and filter");
						execStmt = con.prepareStatement(
								"insert TEMP.ConnectionKeys (parentId, id, val, myid) select T1.pid ParentId, T1.id, T1.val, ConnectionKeysSeq.nextval from   um_objects T1, um_objects T2 where    T1.pid = ? and   T1.type_id = ? and   T1.val not in (select val from TEMP.ConnectionKeys) and   T1.val like ? and   T1.id = T2.pid and   T2.val = ?");
						execStmt.setString(3, filter.toString());
						execStmt.setInt(4, connectionKeyType);
					}
					else {
						UM_Log.getLogger().debug("Search connection key with filter");
						execStmt = con.prepareStatement(
								"insert TEMP.ConnectionKeys (parentId, id, val, myid) select pid ParentId, id, val, ConnectionKeysSeq.nextval from   um_objects where    pid = ? and   type_id = ? and   val not in (select val from TEMP.ConnectionKeys) and   val like ?");
						execStmt.setString(3, filter.toString());
					}
				}
				else {
					if(connectionKeyType != 0) {
						UM_Log.getLogger().debug("Search connection key with connection type");
						execStmt = con.prepareStatement(
								"insert TEMP.ConnectionKeys (parentId, id, val, myid) select T1.pid ParentId, T1.id, T1.val, ConnectionKeysSeq.nextval from   um_objects T1, um_objects T2 where    T1.pid = ? and   T1.type_id = ? and   T1.val not in (select val from TEMP.ConnectionKeys) and   T1.id = T2.pid and   T2.val = ?");
						execStmt.setInt(3, connectionKeyType);
					}
					else {
						UM_Log.getLogger().debug("Search connection key *");
						execStmt = con.prepareStatement(
								"insert TEMP.ConnectionKeys (parentId, id, val, myid) select pid ParentId, id, val, ConnectionKeysSeq.nextval from   um_objects where    pid = ? and   type_id = ? and   val not in (select val from TEMP.ConnectionKeys)");
					}
				}
				// Binds the ancestor being visited instead of parent.
				execStmt.setBytes(1, currentId.getBytes());
				execStmt.setBytes(2, UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY").getBytes());
				execStmt.execute();
				closeQuietly(null, execStmt);
				// Fetches the next ancestor; when this query returns no row, the while condition
				// ends the walk.
				execStmt = con.prepareStatement(
						"select pid from um_objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
				execStmt.setBytes(1, currentId.getBytes());
				rs = execStmt.executeQuery();
			}
			closeQuietly(rs, execStmt);
			// Reads rows in descending MYID order; with a rising sequence, keys found at the
			// farthest ancestor come first and parent's own keys last.
			execStmt = con.prepareStatement(
					"select parentId, id, val from TEMP.ConnectionKeys order by myid desc");
			rs = execStmt.executeQuery();
			UM_ConnectionKey newConnectionKey = null;
			while(rs != null && rs.next()) {
				// Each key gets as its parent the object that actually holds it, which may be an
				// ancestor rather than parent; the type id comes from the lookup, not from the
				// table.
				newConnectionKey = new UM_ConnectionKey(this, new UM_GUID(rs.getBytes(1)));
				newConnectionKey.m_Id.setBytes(rs.getBytes(2));
				newConnectionKey.m_TypeId.setBytes(UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY").getBytes());
				newConnectionKey.m_Value = new UM_Value(rs.getString(3));
				connectionKeys.addToList(newConnectionKey);
			}
		} catch(Exception e) {
			// Every failure, including SQL errors on the scratch table, is wrapped with code 37.
			throw ExceptionHandler(e, 37);
		} finally {
			// Closes whatever result set and statement are still open, also on error; earlier ones
			// were already closed inside the loop.
			closeQuietly(rs, execStmt);
		}
		return connectionKeys;
	}

	/**
	 * Returns only the connection keys stored directly under parent, filtered by LIKE when filter
	 * is non-null; no ancestors are visited. Uses the same drop-and-recreate scratch table and the
	 * same descending MYID order as getConnectionKeysWithCon, in the caller's connection without a
	 * commit.
	 */
	private UM_ConnectionKeys getConnectionKeysAssignedWithCon(Connection con, UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		UM_ConnectionKeys connectionKeys = null;
		PreparedStatement execStmt = null;
		ResultSet rs = null;
		int connectionKeyType = 0;
		UM_Log.getLogger().debug("Filter         : " + (filter != null ? filter.toString() : "null"));
		try {
			connectionKeys = new UM_ConnectionKeys(this, parent, filter);
			execStmt = con.prepareStatement("drop table TEMP.ConnectionKeys");
			try {
				execStmt.execute();
			} catch(SQLException e) {
				if(e.getErrorCode() == -4004)
					// table does not exist
				;
				else
					throw e;
			}
			if(filter != null) {
				if(connectionKeyType != 0) {
					UM_Log.getLogger().debug("Search connection key with connection type and filter");
					execStmt = con.prepareStatement(
							"create table TEMP.ConnectionKeys as select T1.pid ParentId, T1.id, T1.val, ConnectionKeysSeq.nextval MYID from   um_objects T1, um_objects T2 where    T1.pid = ? and   T1.type_id = ? and   T1.val like ? and   T1.id = T2.pid and   T2.val = ?");
					execStmt.setString(3, filter.toString());
					execStmt.setInt(4, connectionKeyType);
				}
				else {
					UM_Log.getLogger().debug("Search connection key with filter");
					execStmt = con.prepareStatement(
							"create table TEMP.ConnectionKeys as select pid ParentId, id, val, ConnectionKeysSeq.nextval MYID from   um_objects where    pid = ? and   type_id = ? and   val like ?");
					execStmt.setString(3, filter.toString());
				}
			}
			else {
				if(connectionKeyType != 0) {
					UM_Log.getLogger().debug("Search connection key with connection type");
					execStmt = con.prepareStatement(
							"create table TEMP.ConnectionKeys as select T1.pid ParentId, T1.id, T1.val, ConnectionKeysSeq.nextval MYID from   um_objects T1, um_Objects T2 where    T1.pid = ? and   T1.type_id = ? and   T1.id = T2.pid and   T2.val = ?");
					execStmt.setInt(3, connectionKeyType);
				}
				else {
					UM_Log.getLogger().debug("Search connection key *");
					execStmt = con.prepareStatement(
							"create table TEMP.ConnectionKeys as select pid ParentId, id, val, ConnectionKeysSeq.nextval MYID from   um_objects where    pid = ? and   type_id = ?");
				}
			}
			// Binds parent's id and the connection-key type id, the two parameters every variant
			// above starts with.
			execStmt.setBytes(1, parent.getId().getBytes());
			execStmt.setBytes(2,UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY").getBytes());
			execStmt.execute();
			execStmt = con.prepareStatement(
					"select parentId, id, val from TEMP.ConnectionKeys order by myid desc");
			// Same descending MYID order as the other key readers, so keys come out in reverse of
			// insertion.
			rs = execStmt.executeQuery();
			UM_ConnectionKey newConnectionKey = null;
			while(rs != null && rs.next()) {
				newConnectionKey  = new UM_ConnectionKey(this, new UM_GUID(rs.getBytes(1)));

				newConnectionKey.m_Id.setBytes(rs.getBytes(2));
				newConnectionKey.m_TypeId.setBytes(UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY").getBytes());
				newConnectionKey.m_Value = new UM_Value(rs.getString(3));
				connectionKeys.addToList(newConnectionKey);
			}
		} catch(Exception e) {
			throw ExceptionHandler(e, 37);
		}
		return connectionKeys;
	}

	/**
	 * Returns only inherited keys: the walk starts at parent's pid, so keys held by parent itself
	 * never enter the scratch table. A value found at a nearer ancestor hides the same value
	 * further up, and no filter is applied.
	 */
	private UM_ConnectionKeys getConnectionKeysNotAssignedWithCon(Connection con, UM_Object parent) throws UM_Exception {
		UM_Log.getLogger().trace();
		UM_ConnectionKeys connectionKeys = null;
		PreparedStatement execStmt = null;
		ResultSet rs = null;
		try {
			connectionKeys = new UM_ConnectionKeys(this, parent, null);
			execStmt = null;
			try {
				// Here the table is emptied rather than dropped, because all later rows come from
				// INSERT statements, which need the table to exist.
				execStmt = con.prepareStatement("delete TEMP.ConnectionKeys");
				execStmt.execute();
			} catch(SQLException e) {
				if(e.getErrorCode() == -4004) {
					// table does not exist
					execStmt = con.prepareStatement("create table TEMP.ConnectionKeys (parentId char(24) byte, id char(24) byte, val char(512), myid int)");
					execStmt.execute();
				}
				else
					throw e;
			}
			UM_GUID currentId = new UM_GUID();
			// Starts the walk from parent's pid; with no matching row the result stays empty.
			execStmt = con.prepareStatement(
					"select pid from um_objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
			execStmt.setBytes(1, parent.getId().getBytes());
			rs = execStmt.executeQuery();
			// walk up the parent chain and collect the inherited connection keys
			while(rs != null && rs.next()) {
				// The previous lookup is closed before its variables are reused for the insert and
				// the next lookup.
				currentId.setBytes(rs.getBytes(1));
				closeQuietly(rs, execStmt);
				UM_Log.getLogger().debug("Search connection key *");
				// Adds this ancestor's keys whose values are not yet in the table; the first
				// ancestor to hold a value wins.
				execStmt = con.prepareStatement(
						"insert TEMP.ConnectionKeys (parentId, id, val, myid) select pid ParentId, id, val, ConnectionKeysSeq.nextval from   um_objects where    pid = ? and   type_id = ? and   val not in (select val from TEMP.ConnectionKeys)");
				execStmt.setBytes(1, currentId.getBytes());
				execStmt.setBytes(2, UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY").getBytes());
				execStmt.execute();
				closeQuietly(null, execStmt);
				execStmt = con.prepareStatement(
						"select pid from um_objects where   id = ? and   id != x'000000000000000000000000000000000000000000000000'");
				execStmt.setBytes(1, currentId.getBytes());
				rs = execStmt.executeQuery();
			}
			closeQuietly(rs, execStmt);
			// Reads back in descending MYID order, so keys from farther ancestors come before
			// nearer ones.
			execStmt = con.prepareStatement(
					"select parentId, id, val from TEMP.ConnectionKeys order by myid desc");
			rs = execStmt.executeQuery();
			UM_ConnectionKey newConnectionKey = null;
			while(rs != null && rs.next()) {
				newConnectionKey = new UM_ConnectionKey(this, new UM_GUID(rs.getBytes(1)));
				newConnectionKey.m_Id.setBytes(rs.getBytes(2));
				newConnectionKey.m_TypeId.setBytes(UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY").getBytes());
				newConnectionKey.m_Value = new UM_Value(rs.getString(3));
				connectionKeys.addToList(newConnectionKey);
			}
		} catch(Exception e) {
			throw ExceptionHandler(e, 37);
		} finally {
			closeQuietly(rs, execStmt);
		}
		return connectionKeys;
	}

	/**
	 * Closes the result set, then the statement; either may be null. SQLExceptions on close are
	 * swallowed so cleanup in loops and finally blocks cannot replace an exception already being
	 * thrown.
	 */
	private static void closeQuietly(ResultSet rs, PreparedStatement stmt) {
		try {
			if(rs != null)
				rs.close();
		} catch(SQLException e) {
		}
		try {
			if(stmt != null)
				stmt.close();
		} catch(SQLException e) {
		}
	}

	/**
	 * Replaces the contents of servers with the current UM_SERVER children of its parent,
	 * restricted by the collection's own filter. getFirstChild opens the child query and
	 * getNextChild returns one object per call, null at the end; each result is cast to UM_Server,
	 * so a child of another class would raise ClassCastException, which ExceptionHandler wraps.
	 */
	void refreshServers(UM_Servers servers) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		ResultSet rs = null;
		try {
			con = getConnectionUM();
			// Cleared before querying, so on failure the list may be left empty or partly filled.
			servers.clearList();
			rs = getFirstChild(con, servers.getParent().getId(), UM_Usermanagement.getObjectTypeId("UM_SERVER"), servers.getFilter());
			UM_Server newServer = null;
			newServer = (UM_Server)getNextChild(rs);
			while(newServer != null) {
				servers.addToList(newServer);
				newServer = (UM_Server)getNextChild(rs);
			}
			// Commits only after all children were read; putConnectionUM runs in any case.
			con.commit();
		} catch(Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Same read loop as refreshServers, for UM_LANDSCAPE children under the collection's parent
	 * and filter.
	 */
	void refreshLandscapes(UM_Landscapes landscapes) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		ResultSet rs = null;
		try {
			con = getConnectionUM();
			landscapes.clearList();
			rs = getFirstChild(con, landscapes.getParent().getId(), UM_Usermanagement.getObjectTypeId("UM_LANDSCAPE"), landscapes.getFilter());
			UM_Landscape newLandscape = null;
			newLandscape = (UM_Landscape)getNextChild(rs);
			while(newLandscape != null) {
				landscapes.addToList(newLandscape);
				newLandscape = (UM_Landscape)getNextChild(rs);
			}
			con.commit();
		} catch(Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Same read loop as refreshServers, for the direct UM_CONNECTION_KEY children of the parent
	 * only; unlike getConnectionKeysWithCon, no ancestors are visited.
	 */
	void refreshConnectionKeys(UM_ConnectionKeys connectionKeys) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		ResultSet rs = null;
		try {
			con = getConnectionUM();
			connectionKeys.clearList();
			rs = getFirstChild(con, connectionKeys.getParent().getId(), UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY"), connectionKeys.getFilter());
			UM_ConnectionKey newConnectionKey = null;
			newConnectionKey = (UM_ConnectionKey)getNextChild(rs);
			while(newConnectionKey != null) {
				connectionKeys.addToList(newConnectionKey);
				newConnectionKey = (UM_ConnectionKey)getNextChild(rs);
			}
			con.commit();
		} catch(Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Same read loop as refreshServers, for UM_DATABASE children under the collection's parent and
	 * filter.
	 */
	void refreshDatabases(UM_Databases databases) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		ResultSet rs = null;
		try {
			con = getConnectionUM();
			databases.clearList();
			rs = getFirstChild(con, databases.getParent().getId(), UM_Usermanagement.getObjectTypeId("UM_DATABASE"), databases.getFilter());
			UM_Database newDatabase = null;
			newDatabase = (UM_Database)getNextChild(rs);
			while(newDatabase != null) {
				databases.addToList(newDatabase);
				newDatabase = (UM_Database)getNextChild(rs);
			}
			con.commit();
		} catch(Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
	}

	/**
	 * Writes a UM_REPOSITORY property under parent, owned by the current user and valued
	 * "Repository", and returns an in-memory UM_Repository built from the new id. The commit
	 * follows the object construction, so the write is committed only if both steps succeed.
	 */
	UM_Repository setRepository(UM_Object parent) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		UM_GUID newRepositoryId = null;
		UM_Repository newRepository = null;
		try {
			con = getConnectionUM();
			newRepositoryId = setProperty(con, m_User.m_Id, parent.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY"), new UM_Value("Repository"));
			newRepository = new UM_Repository(this, m_User.m_Id, parent.getId(), newRepositoryId, new UM_Value("Repository"), UM_RepositoryType.REPOSITORY());
			con.commit();
		} catch(Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
		return newRepository;
	}

	/**
	 * Writes a UM_REPOSITORY_MY property under parent, owned by the current user and valued "My
	 * repository", then builds the matching UM_RepositoryMy; the commit comes only after both
	 * steps.
	 */
	UM_RepositoryMy setRepositoryMy(UM_Object parent) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		UM_GUID newRepositoryId = null;
		UM_RepositoryMy newRepository = null;
		try {
			con = getConnectionUM();
			newRepositoryId = setProperty(con, m_User.m_Id, parent.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_MY"), new UM_Value("My repository"));
			newRepository = new UM_RepositoryMy(this, m_User.m_Id, parent.getId(), newRepositoryId);
			con.commit();
		} catch(Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
		return newRepository;
	}

	/**
	 * Returns the first UM_REPOSITORY child of parent, or null if there is none; any further
	 * children of that type are ignored.
	 */
	UM_Repository getRepository(UM_Object parent) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		UM_Object newObject = null;
		ResultSet rs = null;
		try {
			con = getConnectionUM();
			rs = getFirstChild(con, parent.m_Id, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY"), null);
			newObject = getNextChild(rs);
			con.commit();
		} catch(Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
		return newObject == null ? null : (UM_Repository)newObject;
	}

	/**
	 * Opens and commits its own transaction around the private overload below, which does the
	 * actual lookup.
	 */
	UM_RepositoryMy getRepositoryMy(UM_Object parent) throws UM_Exception {
		UM_Log.getLogger().trace();
		Connection con = null;
		UM_Object newObject = null;
		try {
			con = getConnectionUM();
			newObject = getRepositoryMy(con, parent);
			con.commit();
		} catch(Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
		return newObject == null ? null : (UM_RepositoryMy)newObject;
	}

	/**
	 * Uses the caller's connection and does not commit; returns the first UM_REPOSITORY_MY child
	 * of parent, or null.
	 */
	private UM_RepositoryMy getRepositoryMy(Connection con, UM_Object parent) throws UM_Exception {
		UM_Log.getLogger().trace();
		UM_Object newObject = null;
		ResultSet rs = null;
		rs = getFirstChild(con, parent.m_Id, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_MY"), null);
		newObject = getNextChild(rs);
		return newObject == null ? null : (UM_RepositoryMy)newObject;
	}

	/**
	 * Fills one collection with database locations first, then HTTP locations, both read with the
	 * same connection and filter and committed once.
	 */
	UM_RepositoryLocations getRepositoryLocations(UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		UM_RepositoryLocations repositoryLocations = null;
		Connection con = null;
		try {
			con = getConnectionUM();
			repositoryLocations = new UM_RepositoryLocations(this, parent, filter);
			getRepositoryLocationsDB(con, repositoryLocations, parent, filter);
			getRepositoryLocationsHTTP(con, repositoryLocations, parent, filter);
			con.commit();
		} catch(Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
		return repositoryLocations;
	}

	/**
	 * Same as getRepositoryLocations but only with UM_REPOSITORY_LOCATION_DB children.
	 */
	UM_RepositoryLocations getRepositoryLocationsDB(UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		UM_RepositoryLocations repositoryLocations = null;
		Connection con = null;
		try {
			con = getConnectionUM();
			repositoryLocations = new UM_RepositoryLocations(this, parent, filter);
			getRepositoryLocationsDB(con, repositoryLocations, parent, filter);
			con.commit();
		} catch(Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
		return repositoryLocations;
	}

	/**
	 * Same as getRepositoryLocations but only with UM_REPOSITORY_LOCATION_HTTP children.
	 */
	UM_RepositoryLocations getRepositoryLocationsHTTP(UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		UM_RepositoryLocations repositoryLocations = null;
		Connection con = null;
		try {
			con = getConnectionUM();
			repositoryLocations = new UM_RepositoryLocations(this, parent, filter);
			getRepositoryLocationsHTTP(con, repositoryLocations, parent, filter);
			con.commit();
		} catch(Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
		return repositoryLocations;
	}

	/**
	 * Appends every UM_REPOSITORY_LOCATION_DB child of parent to the given collection without
	 * clearing it; the caller owns the connection and the commit.
	 */
	private void getRepositoryLocationsDB(Connection con, UM_RepositoryLocations repositoryLocations, UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		UM_RepositoryLocationDB newObject = null;
		ResultSet rs = null;
		rs = getFirstChild(con, parent.m_Id, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB"), filter);
		newObject = (UM_RepositoryLocationDB)getNextChild(rs);
		while(newObject != null) {
			repositoryLocations.addToList(newObject);
			newObject = (UM_RepositoryLocationDB)getNextChild(rs);
		}
	}

	/**
	 * Appends every UM_REPOSITORY_LOCATION_HTTP child of parent to the given collection without
	 * clearing it; the caller owns the connection and the commit.
	 */
	private void getRepositoryLocationsHTTP(Connection con, UM_RepositoryLocations repositoryLocations, UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		UM_RepositoryLocationHTTP newObject = null;
		ResultSet rs = null;
		rs = getFirstChild(con, parent.m_Id, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP"), filter);
		newObject = (UM_RepositoryLocationHTTP)getNextChild(rs);
		while(newObject != null) {
			repositoryLocations.addToList(newObject);
			newObject = (UM_RepositoryLocationHTTP)getNextChild(rs);
		}
	}

	/**
	 * Collects the UM_REPOSITORY_LOCATION_OWN children of parent into a new collection, one object
	 * per getNextChild call until it returns null, and commits once at the end.
	 */
	UM_RepositoryLocations getRepositoryLocationsOwn(UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();
		UM_RepositoryLocations repositoryLocations = null;
		Connection con = null;
		try {
			con = getConnectionUM();
			repositoryLocations = new UM_RepositoryLocations(this, parent, filter);
			UM_RepositoryLocationDB newObject = null;
			ResultSet rs = null;
			rs = getFirstChild(con, parent.m_Id, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_OWN"), filter);
			newObject = (UM_RepositoryLocationDB)getNextChild(rs);
			while(newObject != null) {
				repositoryLocations.addToList(newObject);
				newObject = (UM_RepositoryLocationDB)getNextChild(rs);
			}
			con.commit();
		} catch(Exception e) {
			throw ExceptionHandler(e);
		} finally {
			putConnectionUM(con);
		}
		return repositoryLocations;
	}
}
