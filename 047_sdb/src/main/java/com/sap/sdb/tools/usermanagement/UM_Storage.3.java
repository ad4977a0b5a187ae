/*
 * Reads and writes the user-management object tree (users, servers, databases, permissions,
 * connection keys) and opens sessions of several kinds against a database. Nearly every method
 * runs the same transaction frame: take a connection from getConnectionUM, work through overloads
 * that take that connection, commit, pass any exception through ExceptionHandler and rethrow its
 * result, and always hand the connection to putConnectionUM in finally. The connected user is kept
 * in m_User, which only connectUser and addUserAndConnect assign, so one of them must run before
 * the methods that read it. Session probes open a session only to test its type and then release
 * it through putConnection.
 */
package com.sap.sdb.tools.usermanagement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.LinkedList;

class UM_Storage
{
	/**
	 * Only connectUser and addUserAndConnect assign this. addServer and addDatabase use its id as
	 * owner, the three delete methods exclude its id, and getSessionRepository uses it for the two
	 * reserved schema names. While it is null those methods throw NullPointerException inside
	 * their try, so it reaches ExceptionHandler.
	 */
	private UM_User m_User;

	/**
	 * The in-memory key gets the new alias and description only after the connection overload
	 * returns without throwing. The commit still follows, so a failing commit leaves the object
	 * already updated while the exception propagates.
	 */
	void updateConnectionKey(UM_ConnectionKey connectionKey, UM_Value alias, UM_Value description) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			updateConnectionKey(con, connectionKey, alias, description);
			connectionKey.m_Value = alias;
			connectionKey.m_Description.m_Value = description;

			con.commit();
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Passes selector 5 and casts the result to UM_SessionSQL. Unlike getSessionSYSDBA, it does
	 * not check the session type, and a null result from the helper is returned as is.
	 */
	UM_SessionSQL getSessionSQL(UM_Database database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributesSQL) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			UM_SessionSQL newSession = null;
			con = getConnectionUM();

			newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributesSQL, 5);

			con.commit();
			return newSession;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * UM_Exception with code 2 (the code these methods throw after logging "No session available")
	 * is swallowed and yields false. Any other code is committed and rethrown, then passes through
	 * the outer catch into ExceptionHandler. A session of the wrong type is released and also
	 * yields false.
	 */
	boolean isSessionTypeReplication(UM_Database database, UM_ConnectionKey connectionKey) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			UM_SessionReplication newSession = null;
			con = getConnectionUM();

			try
			{
				newSession = (UM_SessionReplication)getSessionSQLWithConnectionKey(con, database, connectionKey, null, 3);
				if (newSession != null)
				{
					if (newSession.getSessionType().isReplication())
					{
						// Releasing before returning matters because the session was opened only
						// to read its type. The same applies in the else branch.
						putConnection(newSession);
						con.commit();
						return true;
					}
					else
					{
						putConnection(newSession);
					}
				}
			}
			catch (UM_Exception e)
			{
				// For example, errorCode 2 falls through to the final commit and returns false,
				// while errorCode 7 is rethrown.
				if (e.errorCode() != 2)
				{
					con.commit();
					throw e;
				}
			}

			con.commit();
			return false;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Mirrors isSessionTypeReplication, but uses selector 2 and tests isSYSDBA; getSessionSYSDBA
	 * uses the same selector.
	 */
	boolean isSessionTypeSYSDBA(UM_Database database, UM_ConnectionKey connectionKey) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			UM_SessionSQL newSession = null;
			con = getConnectionUM();

			try
			{
				newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, connectionKey, null, 2);
				if (newSession != null)
				{
					if (newSession.getSessionType().isSYSDBA())
					{
						putConnection(newSession);
						con.commit();
						return true;
					}
					else
					{
						putConnection(newSession);
					}
				}
			}
			catch (UM_Exception e)
			{
				if (e.errorCode() != 2)
				{
					con.commit();
					throw e;
				}
			}

			con.commit();
			return false;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Turns a session of the wrong type into an error instead of a boolean. The session is
	 * released, the transaction committed, the reason logged with the key's name, and
	 * UM_Exception(2) thrown. A null result from the helper is not checked, so getSessionType is
	 * called on it directly.
	 */
	UM_SessionReplication getSessionReplication(UM_Database database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			UM_SessionReplication newSession = null;
			con = getConnectionUM();

			newSession = (UM_SessionReplication)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributes, 3);
			if (!newSession.getSessionType().isReplication())
			{
				newSession.putConnection();
				newSession = null;
				con.commit();

				// This throw happens inside the try, so the UM_Exception(2) still goes through the
				// catch below and ExceptionHandler before it reaches the caller.
				UM_Log.getLogger().error("No session available", new StringBuffer().append("Connection key (").append(connectionKey.getName()).append(")does not describe a replication user").toString());
				throw new UM_Exception(2);
			}

			con.commit();
			return newSession;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Unlike the other probes, this one never inspects the session type. Any return from
	 * getSessionDBM, including null, counts as true, and only error code 2 maps to false.
	 */
	boolean isSessionTypeDBM(UM_Database database, UM_ConnectionKey connectionKey, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			UM_SessionDBM newSession = null;
			con = getConnectionUM();

			try
			{
				newSession = getSessionDBM(con, database, connectionKey, sessionAttributesDBM);
				if (newSession != null)
				{
					// The probe session is released at once; only whether it could be opened
					// matters.
					putConnection(newSession);
				}
			}
			catch (UM_Exception e)
			{
				if (e.errorCode() != 2)
				{
					con.commit();
					throw e;
				}
				else
				{
					con.commit();
					return false;
				}
			}

			con.commit();
			return true;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Wraps the connection overload of getSessionDBM in a single committed transaction and returns
	 * its session unchanged.
	 */
	UM_SessionDBM getSessionDBM(UM_Database database, UM_ConnectionKey connectionKey, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			UM_SessionDBM newSession = null;
			con = getConnectionUM();

			newSession = getSessionDBM(con, database, connectionKey, sessionAttributesDBM);

			con.commit();
			return newSession;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Server-level variant: no database or connection key is involved, only the server and the
	 * attributes.
	 */
	UM_SessionDBM getSessionDBM(UM_Server server, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			UM_SessionDBM newSession = null;
			con = getConnectionUM();

			newSession = getSessionDBM(con, server, sessionAttributesDBM);

			con.commit();
			return newSession;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * The two reserved names, compared case-sensitively, open the repository session for the
	 * connected user. Any other name opens it for that schema. For example, "SYSREPOSITORYOWN"
	 * takes the m_User branch, but "sysrepositoryown" or "SALES" take the schema branch. A null
	 * name throws at the first equals. A non-repository session is released and reported as error
	 * 2, as in getSessionReplication.
	 */
	UM_SessionRepository getSessionRepository(UM_Database database, String repositorySchemaName) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			UM_SessionRepository newSession = null;
			con = getConnectionUM();

			if (repositorySchemaName.equals("SYSREPOSITORYOWN") || repositorySchemaName.equals("SYSREPOSITORYSHARED"))
			{
				newSession = getSessionRepository(con, database, m_User);
				if (!newSession.getSessionType().isRepository())
				{
					newSession.putConnection();
					newSession = null;
					con.commit();

					UM_Log.getLogger().error("No session available", new StringBuffer().append("Used user: ").append(m_User.getName()).toString());
					throw new UM_Exception(2);
				}
			}
			else
			{
				newSession = getSessionRepository(con, database, repositorySchemaName);
				if (!newSession.getSessionType().isRepository())
				{
					newSession.putConnection();
					newSession = null;
					con.commit();

					UM_Log.getLogger().error("No session available", new StringBuffer().append("Used schema/user: ").append(repositorySchemaName).toString());
					throw new UM_Exception(2);
				}
			}

			con.commit();
			return newSession;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Tries every key assigned to the database (no filter) with selector 2 and returns the first
	 * whose session is SYSDBA. Each UM_Exception from one key is ignored, so a failing key does
	 * not stop the search. No keys, or no match, gives null after a commit.
	 */
	UM_ConnectionKey getConnectionKeySYSDBA(UM_Database database) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			UM_SessionSQL newSession = null;
			con = getConnectionUM();

			UM_ConnectionKey conKey = null;
			UM_ConnectionKeys conKeys = getConnectionKeysAssignedWithCon(con, database, null);
			for (UM_Iterator iter = conKeys.iterator(); iter.hasNext();)
			{
				conKey = (UM_ConnectionKey)iter.next();
				try
				{
					// The same transaction connection serves every attempt; only the probe session
					// is released per key.
					newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, conKey, null, 2);
					if (newSession != null)
					{
						if (newSession.getSessionType().isSYSDBA())
						{
							putConnection(newSession);
							con.commit();
							return conKey;
						}
						else
						{
							putConnection(newSession);
						}
					}
				}
				catch (UM_Exception ignored)
				{
					// key not usable, try the next one
				}
			}

			con.commit();
			return null;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Same search as getConnectionKeySYSDBA, but with selector 3 and the replication test.
	 */
	UM_ConnectionKey getConnectionKeyReplication(UM_Database database) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			UM_SessionReplication newSession = null;
			con = getConnectionUM();

			UM_ConnectionKey conKey = null;
			UM_ConnectionKeys conKeys = getConnectionKeysAssignedWithCon(con, database, null);
			for (UM_Iterator iter = conKeys.iterator(); iter.hasNext();)
			{
				conKey = (UM_ConnectionKey)iter.next();
				try
				{
					newSession = (UM_SessionReplication)getSessionSQLWithConnectionKey(con, database, conKey, null, 3);
					if (newSession != null)
					{
						if (newSession.getSessionType().isReplication())
						{
							putConnection(newSession);
							con.commit();
							return conKey;
						}
						else
						{
							putConnection(newSession);
						}
					}
				}
				catch (UM_Exception ignored)
				{
					// key not usable, try the next one
				}
			}

			con.commit();
			return null;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Same search, but with getSessionDBM, null attributes and the isDBM test. Unlike
	 * isSessionTypeDBM, a key only counts here when its session reports the DBM type.
	 */
	UM_ConnectionKey getConnectionKeyDBM(UM_Database database) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			UM_SessionDBM newSession = null;
			con = getConnectionUM();

			UM_ConnectionKey conKey = null;
			UM_ConnectionKeys conKeys = getConnectionKeysAssignedWithCon(con, database, null);
			for (UM_Iterator iter = conKeys.iterator(); iter.hasNext();)
			{
				conKey = (UM_ConnectionKey)iter.next();
				try
				{
					newSession = getSessionDBM(con, database, conKey, null);
					if (newSession != null)
					{
						if (newSession.getSessionType().isDBM())
						{
							putConnection(newSession);
							con.commit();
							return conKey;
						}
						else
						{
							putConnection(newSession);
						}
					}
				}
				catch (UM_Exception ignored)
				{
					// key not usable, try the next one
				}
			}

			con.commit();
			return null;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Strict form of isSessionTypeSYSDBA: a session of another type is released and reported as
	 * UM_Exception(2) with the key's name logged, instead of returning false.
	 */
	UM_SessionSQL getSessionSYSDBA(UM_Database database, UM_ConnectionKey connectionKey) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			UM_SessionSQL newSession = null;
			con = getConnectionUM();

			newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, connectionKey, null, 2);
			if (!newSession.getSessionType().isSYSDBA())
			{
				newSession.putConnection();
				newSession = null;
				con.commit();

				UM_Log.getLogger().error("No session available", new StringBuffer().append("Connection key (").append(connectionKey.getName()).append(")does not describe a SYSDBA").toString());
				throw new UM_Exception(2);
			}

			con.commit();
			return newSession;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * The server row is stored under the landscape with m_User as owner. The returned object is
	 * built from the id that addChild generated, before the commit.
	 */
	UM_Server addServer(UM_Landscape landscape, UM_Value serverName) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			UM_GUID serverId = addChild(con, m_User.m_Id, landscape.m_Id, UM_Usermanagement.getObjectTypeId("UM_SERVER"), serverName);
			UM_Server newServer = new UM_Server(this, m_User.m_Id, landscape.m_Id, serverId, serverName);

			con.commit();
			return newServer;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Only databaseName is written by addChild; nodeName goes into the returned object alone.
	 */
	UM_Database addDatabase(UM_Server server, UM_Value nodeName, UM_Value databaseName) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			UM_GUID databaseId = addChild(con, m_User.m_Id, server.m_Id, UM_Usermanagement.getObjectTypeId("UM_DATABASE"), databaseName);
			UM_Database newDatabase = new UM_Database(this, m_User.m_Id, server.m_Id, databaseId, nodeName, databaseName);

			con.commit();
			return newDatabase;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Each row supplies the permission id as bytes in column 1 and two strings in columns 2 and 3,
	 * in that order. No rows gives an empty UM_Permissions.
	 */
	UM_Permissions getUserPermissions(UM_User user) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			UM_Permissions permissions = new UM_Permissions(this, null);
			ResultSet rs = getUserPermissions(con, user.getId());
			UM_Permission newPermission = null;
			UM_GUID permissionId = null;

			while (rs.next())
			{
				permissionId = new UM_GUID(rs.getBytes(1));
				newPermission = new UM_Permission(this, permissionId, new UM_Value(rs.getString(2)), new UM_Value(rs.getString(3)));
				permissions.addToList(newPermission);
			}

			con.commit();
			return permissions;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Creates the user and its two default children but leaves m_User unchanged; compare
	 * addUserAndConnect.
	 */
	UM_User addUser(UM_Value userName) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			UM_GUID userId = addUser(con, userName);
			UM_User newUser = new UM_User(this, userId, userName);

			con.commit();
			return newUser;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * m_User is assigned before the repository-location steps, so it stays pointed at the new user
	 * even if those steps throw and the commit is never reached. Both default locations are linked
	 * within the same transaction as the user rows.
	 */
	UM_User addUserAndConnect(UM_Value userName) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			UM_GUID userId = addUser(con, userName);
			UM_User newUser = new UM_User(this, userId, userName);
			m_User = newUser;

			UM_RepositoryMy repositoryMy = getRepositoryMy(con, newUser);
			setDefaultRepositoryLocationOwn(con, repositoryMy);
			setDefaultRepositoryLocationShared(con, repositoryMy);

			con.commit();
			return newUser;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * The user row uses NULL_GUID as both owner and parent, which puts it at the top level that
	 * getUser, getUsers and the delete methods query. Its "My Repository" and "My Landscape"
	 * children use the new id as both owner and parent. Returns the user's id.
	 */
	private UM_GUID addUser(Connection con, UM_Value userName) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		UM_GUID userId = addChild(con, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, UM_Usermanagement.getObjectTypeId("UM_USER"), userName);
		addChild(con, userId, userId, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_MY"), new UM_Value("My Repository"));
		addChild(con, userId, userId, UM_Usermanagement.getObjectTypeId("UM_LANDSCAPE"), new UM_Value("My Landscape"));
		return userId;
	}

	/**
	 * Takes the first UM_REPOSITORY_LOCATION_OWN child of the default repository and links it,
	 * with an empty value, under the user's repository, keeping that repository's owner.
	 * getNextChild returns null when no row is left (the user loops below stop on it), so a
	 * default repository without such a child makes locationOwn.m_Id throw.
	 */
	private UM_RepositoryLocationDB setDefaultRepositoryLocationOwn(Connection con, UM_RepositoryMy repositoryMy) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		UM_Repository repository = getDefaultRepository(con);
		ResultSet rs = getFirstChild(con, repository.m_Id, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_OWN"), null);
		UM_RepositoryLocationDB locationOwn = (UM_RepositoryLocationDB)getNextChild(rs);
		addChildLink(con, repositoryMy.m_OwnerId, repositoryMy.m_Id, locationOwn.m_Id, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_OWN"), new UM_Value(""));
		return locationOwn;
	}

	/**
	 * Same as setDefaultRepositoryLocationOwn, but for the UM_REPOSITORY_LOCATION_SHARED_DB type.
	 */
	private UM_RepositoryLocationDB setDefaultRepositoryLocationShared(Connection con, UM_RepositoryMy repositoryMy) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		UM_Repository repository = getDefaultRepository(con);
		ResultSet rs = getFirstChild(con, repository.m_Id, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_DB"), null);
		UM_RepositoryLocationDB locationShared = (UM_RepositoryLocationDB)getNextChild(rs);
		addChildLink(con, repositoryMy.m_OwnerId, repositoryMy.m_Id, locationShared.m_Id, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_DB"), new UM_Value(""));
		return locationShared;
	}

	/**
	 * m_User takes whatever getUser returns, so an unknown name leaves it null and later calls
	 * that read it will fail.
	 */
	UM_User connectUser(UM_Value userName) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		m_User = getUser(userName);
		return m_User;
	}

	/**
	 * Only the first row matching the name filter is read; a second match is ignored. No match
	 * returns null.
	 */
	UM_User getUser(UM_Value userName) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_Usermanagement.getObjectTypeId("UM_USER"), new UM_ValueFilter(userName.toString()));
			UM_User newUser = (UM_User)getNextChild(rs);

			con.commit();
			return newUser;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Reads every top-level user with no filter; the collection records a null filter.
	 */
	UM_Users getUsers() throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			UM_Users users = new UM_Users(this, (UM_ValueFilter)null);
			ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_Usermanagement.getObjectTypeId("UM_USER"), null);
			for (UM_User newUser = (UM_User)getNextChild(rs); newUser != null; newUser = (UM_User)getNextChild(rs))
			{
				users.addToList(newUser);
			}

			con.commit();
			return users;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * The collection keeps the same filter used for the query, which lets refreshUsers repeat it
	 * later.
	 */
	UM_Users getUsers(UM_ValueFilter filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			UM_Users users = new UM_Users(this, filter);
			ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_Usermanagement.getObjectTypeId("UM_USER"), filter);
			for (UM_User newUser = (UM_User)getNextChild(rs); newUser != null; newUser = (UM_User)getNextChild(rs))
			{
				users.addToList(newUser);
			}

			con.commit();
			return users;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Each user gets the role inside one transaction; the commit is reached only if every add
	 * succeeds. An empty array just commits.
	 */
	void setUsersUsingRole(UM_User[] users, UM_Role role) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			for (int i = 0; i < users.length; i++)
			{
				addRoleToUser(con, users[i].getId(), role.getId());
			}

			con.commit();
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Same single-transaction loop as setUsersUsingRole, granting one permission to each user.
	 */
	void setUsersUsingPermission(UM_User[] users, UM_Permission permission) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			for (int i = 0; i < users.length; i++)
			{
				addPermissionToUser(con, users[i].getId(), permission.getId());
			}

			con.commit();
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Same loop again, granting the permission to each role.
	 */
	void setRolesUsingPermission(UM_Role[] roles, UM_Permission permission) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			for (int i = 0; i < roles.length; i++)
			{
				addPermissionToRole(con, roles[i].getId(), permission.getId());
			}

			con.commit();
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * The connected user's id is always put in the exclude list, so these delete methods never
	 * delete m_User. Returns the int from deleteChilds unchanged.
	 */
	int deleteUser(UM_Value userName) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			LinkedList excludeList = new LinkedList();
			excludeList.add(m_User.m_Id);

			int rc = deleteChilds(con, UM_GUID.NULL_GUID, UM_Usermanagement.getObjectTypeId("UM_USER"), new UM_ValueFilter(userName.toString()), excludeList);

			con.commit();
			return rc;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Passes no filter, so all top-level users other than the connected one are eligible.
	 */
	int deleteUsers() throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			LinkedList excludeList = new LinkedList();
			excludeList.add(m_User.m_Id);

			int rc = deleteChilds(con, UM_GUID.NULL_GUID, UM_Usermanagement.getObjectTypeId("UM_USER"), null, excludeList);

			con.commit();
			return rc;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Filtered form of deleteUsers, with the same exclusion of m_User.
	 */
	int deleteUsers(UM_ValueFilter filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();

			LinkedList excludeList = new LinkedList();
			excludeList.add(m_User.m_Id);

			int rc = deleteChilds(con, UM_GUID.NULL_GUID, UM_Usermanagement.getObjectTypeId("UM_USER"), filter, excludeList);

			con.commit();
			return rc;
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}

	/**
	 * Empties the list before querying, then refills it with its own stored filter. If the query
	 * throws, the list stays empty.
	 */
	void refreshUsers(UM_Users users) throws UM_Exception
	{
		UM_Log.getLogger().trace();
		Connection con = null;
		try
		{
			con = getConnectionUM();
			users.clearList();

			ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_Usermanagement.getObjectTypeId("UM_USER"), users.getFilter());
			for (UM_User newUser = (UM_User)getNextChild(rs); newUser != null; newUser = (UM_User)getNextChild(rs))
			{
				users.addToList(newUser);
			}

			con.commit();
		}
		catch (Exception e)
		{
			throw UM_Storage.ExceptionHandler(e);
		}
		finally
		{
			putConnectionUM(con);
		}
	}
}
