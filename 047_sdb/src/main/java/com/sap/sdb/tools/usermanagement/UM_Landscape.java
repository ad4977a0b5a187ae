/*
 * A landscape object that hands each server, connection-key and repository operation to the
 * storage it was built with, passing itself so the storage works under this landscape. String
 * overloads wrap their argument in a UM_Value or UM_ValueFilter and then make the same storage
 * call as the typed overload. The repository is the only state kept here: it is cached after the
 * first lookup or creation and reused until setRepository runs again.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_Landscape extends UM_Object {

	static final String 	DEF_NAME = "New Landscape";
	static final String 	DEF_NAME_MY = "My Landscape";
	
	/**
	 * Only setRepository and getRepository assign this, so it stays null until one of them has run
	 * on this instance.
	 */
	private UM_Repository 	m_Repository = null;  
	
	public UM_Landscape(UM_Storage storage, UM_GUID ownerId, UM_GUID parentId, UM_GUID landscapeId, UM_Value landscapeName) throws UM_Exception {
		// The type id is looked up by name, so landscapes built here get the landscape type, while
		// the two shorter constructors leave the type id as the new UM_GUID that UM_Object
		// creates.
		super(storage, ownerId, parentId, landscapeId, UM_Usermanagement.getObjectTypeId( UM_ObjectType.TYPE_NAME_UM_LANDSCAPE), landscapeName);
		UM_Log.getLogger().trace();	
	}

	UM_Landscape(UM_Storage storage, UM_GUID parentId) throws UM_Exception {
		super(storage, parentId);
		UM_Log.getLogger().trace();	
	}
	
	UM_Landscape(UM_Storage storage) throws UM_Exception {
		super(storage);
		UM_Log.getLogger().trace();	
	}
	
	public UM_Server addServer(UM_Value server) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().addServer(this, server);
	}

	public UM_Server addServer(String server) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().addServer(this, new UM_Value(server));
	}

	public UM_ConnectionKeys getConnectionKeys() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().getConnectionKeys(this);
	}
	
	public UM_ConnectionKeys getConnectionKeys(String filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().getConnectionKeys(this, new UM_ValueFilter(filter));
	}
	
	public UM_ConnectionKeys getConnectionKeys(UM_ValueFilter filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().getConnectionKeys(this, filter);
	}
	
	public UM_Servers getServers() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().getServers(this);
	}
	
	public UM_Servers getServers(UM_ValueFilter filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().getServers(this, filter);
	}

	public UM_Servers getServers(String filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().getServers(this, new UM_ValueFilter(filter));
	}

	/**
	 * Deletes objects of the server type under this landscape and returns the int from the
	 * storage's deleteObjects; the filtered overload further down makes the same call with a
	 * filter added.
	 */
	public int deleteServers() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().deleteObjects(this, UM_Usermanagement.getObjectTypeId(UM_ObjectType.TYPE_NAME_UM_SERVER));
	}
	
	public int deleteConnectionKeys() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().deleteObjects(this, UM_Usermanagement.getObjectTypeId(UM_ObjectType.TYPE_NAME_UM_CONNECTION_KEY));
	}
	
	public int deleteConnectionKeys(String filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().deleteObjects(this, UM_Usermanagement.getObjectTypeId(UM_ObjectType.TYPE_NAME_UM_CONNECTION_KEY), new UM_ValueFilter(filter));
	}
	
	public int deleteConnectionKeys(UM_ValueFilter filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().deleteObjects(this, UM_Usermanagement.getObjectTypeId(UM_ObjectType.TYPE_NAME_UM_CONNECTION_KEY), filter);
	}

	public int deleteServers(UM_ValueFilter filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().deleteObjects(this, UM_Usermanagement.getObjectTypeId(UM_ObjectType.TYPE_NAME_UM_SERVER), filter);
	}

	public UM_ConnectionKey addConnectionKey(String connectionKeyName) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		// The one-argument form stores an empty description rather than null.
		return super.getStorage().addConnectionKey(this, new UM_Value(connectionKeyName), new UM_Value(""));
	}
	
	public UM_ConnectionKey addConnectionKey(String connectionKeyName, String connectionKeyDescription) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return super.getStorage().addConnectionKey(this, new UM_Value(connectionKeyName), new UM_Value(connectionKeyDescription));
	}

	public UM_Repository setRepository() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		// Always asks the storage, even when a repository is already cached, and replaces the
		// cache with whatever comes back.
		m_Repository = super.getStorage().setRepository(this);
		return m_Repository;
	}

	public UM_Repository getRepository() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		// Lookup order is cache, then storage, then creation through setRepository, so the first
		// call on a landscape without a stored repository creates one as a side effect.
		if (m_Repository != null)
			return m_Repository;

		m_Repository = super.getStorage().getRepository(this);

		if (m_Repository == null)
			m_Repository = setRepository();
		
		return m_Repository;
	}
	
}
