/*
 * Represents a MaxDB-type database entry that hands every session request and session-type check
 * to the storage object from getStorage(), passing itself along. Each isSessionType check
 * remembers the last key that failed for its type. If the same key comes in again, the check
 * returns false without asking storage. A success does not clear that memory; only the next
 * failure replaces it. The no-argument getSessionSYSDBA, getSessionReplication and getSessionDBM
 * fetch a default connection key from storage once, keep it, and reuse it on every later call.
 * They throw ERR_UM_CONNECT when storage has no key to offer.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_DatabaseMaxDB extends UM_DatabaseCommon
{
	UM_DatabaseMaxDB( IUM_Storage database, UM_GUID OwnerId, UM_GUID ParentId, UM_GUID DatabaseId, UM_Object nodeName, UM_Value databaseName, boolean isLink ) throws UM_Exception
	{
		super(database, OwnerId, ParentId, DatabaseId, nodeName, databaseName, isLink );
		m_Logger.trace();
	}
	UM_DatabaseMaxDB( IUM_Storage database) throws UM_Exception
	{
		super(database);
		m_Logger.trace();
	}
	@Override
	public int getType()
	{
		return TYPE_MAXDB;
	}
	/*
	 * isSessionTypeDBM
	 */
	public boolean isSessionTypeDBM(UM_ConnectionKey conKey) throws UM_Exception
	{
		// Returns false straight away for a repeat of the last failed DBM key; otherwise storage
		// decides, and a false result makes this key the remembered failure.
		m_Logger.trace();
		// Same as last failed -> don't try again
		if(m_LastFailedDBM  != null )
		{
			// Both sides are pool keys built with null attributes, so the stored connection key is
			// compared through the same key mapping as the new one. A retry with the key that just
			// failed returns false without a storage call.
			if(UM_SessionPoolItem.getKey(null,this, conKey,(UM_SessionAttributesDBM)null ).equals( UM_SessionPoolItem.getKey(null,this, m_LastFailedDBM, (UM_SessionAttributesDBM)null ) ))
			{
				return false;
			}
		}
        boolean rc =  getStorage().isSessionTypeDBM(this,conKey,null);
        if(!rc)
        {
        	// This check stores the raw connection key, while the SQL-style checks store the
        	// finished pool key. Only one failed key is kept at a time.
        	m_LastFailedDBM = conKey;
        }
        return rc;
	}
	/*
     * Check SYSDBA session type
     */
    public boolean isSessionTypeSYSDBA(UM_ConnectionKey conKey) throws UM_Exception
	{
		m_Logger.trace();
        return isSessionTypeSYSDBA( conKey, null);
	}
    public boolean isSessionTypeSYSDBA(UM_ConnectionKey conKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception
	{
		m_Logger.trace();
        // Default attributes replace null so that both the pool key and the storage check always
        // receive an attribute object.
        if ( null == sessionAttributes )
        {
            sessionAttributes = new UM_SessionAttributesSQL();
        }
        // Same as last failed -> don't try again
        if(m_LastFailedSYSDBAKey  != null )
		{
			// The pool key includes the attributes, so the same connection key with different
			// attributes is not treated as a repeat and goes to storage again.
			if(UM_SessionPoolItem.getKey(null,this, conKey, sessionAttributes ).equals( m_LastFailedSYSDBAKey ))
			{
				return false;
			}
		}
        boolean rc = getStorage().isSessionTypeSYSDBA( this, conKey, sessionAttributes );
        if(!rc)
        {
        	// The key is rebuilt from the same inputs used in the comparison above, so an
        	// identical later call matches it.
        	m_LastFailedSYSDBAKey = UM_SessionPoolItem.getKey(null,this, conKey, sessionAttributes );
        }
        return rc;
	}
    /*
     * Check replication session type
     */
    public boolean isSessionTypeReplication(UM_ConnectionKey conKey) throws UM_Exception
	{
		m_Logger.trace();
        return isSessionTypeReplication( conKey, null);
	}
    public boolean isSessionTypeReplication(UM_ConnectionKey conKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception
	{
		m_Logger.trace();
        // Same pattern as the SYSDBA check: defaults for null, a skip on the last failed key, and
        // remembering a new failure.
        if ( null == sessionAttributes )
        {
            sessionAttributes = new UM_SessionAttributesSQL();
        }
        // Same as last failed -> don't try again
        if(m_LastFailedReplicationKey  != null )
		{
			if(UM_SessionPoolItem.getKey(null, this, conKey, sessionAttributes ).equals( m_LastFailedReplicationKey ))
			{
				return false;
			}
		}
        boolean rc =  getStorage().isSessionTypeReplication( this, conKey, sessionAttributes );
        if(!rc)
        {
        	m_LastFailedReplicationKey = UM_SessionPoolItem.getKey(null, this, conKey, sessionAttributes );
        }
        return rc;
	}
    /*
     * Check SQL session type
     */
    @Override
    public boolean isSessionTypeSQL(UM_ConnectionKey conKey) throws UM_Exception
	{
		m_Logger.trace();
        return isSessionTypeSQL( conKey, null);
	}
    public boolean isSessionTypeSQL(UM_ConnectionKey conKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception
	{
		m_Logger.trace();
        // Same pattern again, tracked in its own field, so a failure here does not block the
        // SYSDBA or replication checks.
        if ( null == sessionAttributes )
        {
            sessionAttributes = new UM_SessionAttributesSQL();
        }
        // Same as last failed -> don't try again
        if(m_LastFailedSQLKey  != null )
		{
			if(UM_SessionPoolItem.getKey(null, this, conKey, sessionAttributes ).equals( m_LastFailedSQLKey ))
			{
				return false;
			}
		}
        boolean rc =  getStorage().isSessionTypeSQL( this, conKey, sessionAttributes );
        if(!rc)
        {
        	m_LastFailedSQLKey = UM_SessionPoolItem.getKey(null, this, conKey, sessionAttributes );
        }
        return rc;
	}
    public UM_SessionSQL getSessionSQL(UM_ConnectionKey conKey, UM_SessionAttributesSQL sessionAttributesSQL ) throws UM_Exception
	{
		m_Logger.trace();
        return getStorage().getSessionSQL(this,conKey,sessionAttributesSQL);
	}
    @Override
	public UM_SessionSQL getSessionSQL(UM_ConnectionKey conKey ) throws UM_Exception
	{
		m_Logger.trace();
        // Passes null attributes on unchanged; unlike the isSessionType overloads, no default
        // object is created here.
        return getStorage().getSessionSQL(this,conKey,null);
	}
    public UM_SessionSQL getSessionSQL(UM_ConnectionKey conKey, String autoCommit, String sqlMode , String isoLevel  ) throws UM_Exception
	{
		m_Logger.trace();
        // Builds the attributes from the three strings exactly as given; a null string is passed
        // to its setter unchanged.
        UM_SessionAttributesSQL sessionAttributesSQL = new UM_SessionAttributesSQL();
        sessionAttributesSQL.setAutocommit( autoCommit  );
        sessionAttributesSQL.setIsolation( isoLevel );
        sessionAttributesSQL.setSqlMode( sqlMode );
        return getStorage().getSessionSQL(this,conKey,sessionAttributesSQL);
	}
    /*
     * Get Replication Session
     */
    public UM_SessionReplication getSessionReplication(UM_ConnectionKey conKey ) throws UM_Exception
    {
        m_Logger.trace();
        return getStorage().getSessionReplication(this,conKey,null);
    }
    public UM_SessionReplication getSessionReplication(UM_ConnectionKey conKey, UM_SessionAttributesSQL sessionAttributes ) throws UM_Exception
    {
        m_Logger.trace();
        return getStorage().getSessionReplication(this,conKey,sessionAttributes);
    }
    /*
     * Get DBM Session
     */
    public UM_SessionDBM getSessionDBM(UM_ConnectionKey conKey) throws UM_Exception
	{
		m_Logger.trace();
        return getStorage().getSessionDBM(this,conKey,null);
	}
    public UM_SessionDBM getSessionDBM(UM_ConnectionKey conKey, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception
	{
		m_Logger.trace();
        return getStorage().getSessionDBM(this,conKey,sessionAttributesDBM);
	}
    /*
     * Get Repository Session
     */
    public UM_SessionRepository getSessionRepository(UM_ConnectionKey conKey) throws UM_Exception
	{
	   	m_Logger.trace();
        UM_SessionAttributesSQL sessionAttributes = new UM_SessionAttributesSQL();
        // Repository sessions always request autocommit OFF; no caller-supplied attributes are
        // accepted.
        sessionAttributes.setAutocommit( "OFF" );
        return getStorage().getSessionRepository(this, conKey, sessionAttributes );
	}
    public UM_SessionSQL getSessionSYSDBA(UM_ConnectionKey conKey) throws UM_Exception
	{
	   	m_Logger.trace();
        return getStorage().getSessionSYSDBA(this,conKey);
	}
    public UM_SessionSQL getSessionSYSDBA() throws UM_Exception
	{
	   	m_Logger.trace();
        // The default key is looked up only while the cached value is null, so after one
        // successful lookup storage is not asked again.
        if(m_DefaultConKeySYSDBA == null)
        {
            m_DefaultConKeySYSDBA = getStorage().getConnectionKeySYSDBA(this);
	    }
	    // Storage may return no key; in that case the method fails with a connect error instead of
	    // opening a session with a null key.
	    if (m_DefaultConKeySYSDBA == null)
	    {
	        m_Logger.debug("No SYSDBA session available");
	        throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
	    }
	   	return getSessionSYSDBA(m_DefaultConKeySYSDBA);
	}
    public UM_SessionReplication getSessionReplication(UM_SessionAttributesSQL sessionAttributes) throws UM_Exception
	{
	   	m_Logger.trace();
        if(m_DefaultConKeyReplication == null)
        {
            m_DefaultConKeyReplication = getStorage().getConnectionKeyReplication(this);
	    }
	    if (m_DefaultConKeyReplication == null)
	    {
	        m_Logger.debug("No replication session available");
	        throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
	    }
	   	return getSessionReplication(m_DefaultConKeyReplication, sessionAttributes );
	}
    public UM_SessionReplication getSessionReplication() throws UM_Exception
	{
	   	m_Logger.trace();
	   	// The cast selects the attribute overload; a bare null would be ambiguous between the
	   	// UM_ConnectionKey and UM_SessionAttributesSQL versions.
	   	return getSessionReplication((UM_SessionAttributesSQL) null );
	}
    public UM_SessionDBM getSessionDBM() throws UM_Exception
    {
    	 m_Logger.trace();
         if(m_DefaultConKeyDBM == null)
         {
        	 // Cached like the SYSDBA and replication defaults; each of the three default keys is
        	 // cached independently.
        	 m_DefaultConKeyDBM = getStorage().getConnectionKeyDBM(this);
         }
         if (m_DefaultConKeyDBM == null)
         {
        	 m_Logger.debug("No DBM session available");
        	 throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
         }
        return getSessionDBM(m_DefaultConKeyDBM);
    }
}
