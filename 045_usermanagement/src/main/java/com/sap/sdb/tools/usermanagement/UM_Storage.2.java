package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;

/**
 * Every public method takes its own UM connection and commits before returning, even when it only
 * reads. It gives the connection back through putConnectionUM in finally and routes failures
 * through ExceptionHandler.
 */
class UM_Storage implements IUM_Storage
{
	/**
	 * Its id is stored as the first id on every child, link and object created here.
	 */
	private UM_UserConnected    m_User;
    private SdbLogger           m_Logger;
	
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
				m_Logger.debug("No session available", "Login (" + connectionKey.getName() + ") does not describe a replication user");
				throw new UM_Exception(2);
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
				throw new UM_Exception(2);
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
}
