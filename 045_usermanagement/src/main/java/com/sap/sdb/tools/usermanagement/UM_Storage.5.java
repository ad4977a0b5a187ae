package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class UM_Storage implements IUM_Storage {
	private UM_UserConnected m_User;
	private SdbLogger m_Logger;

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
			throw ExceptionHandler(96, e);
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
			likeCheck.setString(1, likeValue);
			likeCheck.setString(2, likePattern);
			ResultSet rsLikeCheck = likeCheck.executeQuery();
			// A match is one returned row. An empty result means no match.
			if (rsLikeCheck != null &&
					rsLikeCheck.next()) {
				return true;
			}
			return false;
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
				execStmt = con.prepareStatement("select pid from SYSUM.Objects " +
						"where   id = ? and " +
						"  id != x'000000000000000000000000000000000000000000000000'");
				execStmt.setBytes(1, currentId.getBytes());
			}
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

			return connectionKeys;
		} catch (Exception e) {
			// Any failure here, including a failed DROP other than -4004, is reported under code
			// 37. No commit is done here; the caller commits.
			throw ExceptionHandler(37, e);
		}
	}

}
