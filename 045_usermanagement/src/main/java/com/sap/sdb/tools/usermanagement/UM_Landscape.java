/*
 * Models a landscape in the user management store: a UM_Object of the landscape type. Its methods
 * pass the landscape itself to the IUM_Storage from getStorage() to add, list and delete its
 * server and connection-key objects. String arguments are wrapped in UM_Value or UM_ValueFilter
 * before the storage call. The repository is cached in m_Repository. getRepository returns the
 * cached value if there is one, otherwise asks the storage, and if that yields null creates one
 * through setRepository, which also refreshes the cache.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_Landscape extends UM_Object{

	//private
	private UM_Repository m_Repository;
	
	//static final
	public static final String DEF_NAME = "New Landscape";
	public static final String DEF_NAME_MY = "My Landscape";
	public static final String DEF_NAME_CUSTOMER_SERVICES = "Customer Services";
	
	//public
	public UM_Landscape (IUM_Storage storage, UM_GUID ownerId,UM_GUID parentId,UM_GUID landscapeId, 
			UM_Value landscapeName, boolean isLink) 
	throws UM_Exception
	{
		// The object type is fixed to TYPE_ID_UM_LANDSCAPE, so this constructor cannot produce a
		// landscape of another type.
		super (storage, ownerId, parentId, landscapeId, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, landscapeName, isLink);
		m_Logger.trace();
		// Null means not yet loaded; getRepository fills it on first use.
		this.m_Repository = null;            
	}
	
	/**
	 * These package-private constructors take only the storage and an optional parent id and leave
	 * the rest of the state to the superclass.
	 */
	UM_Landscape(IUM_Storage storage, UM_GUID parentId) 
    throws UM_Exception
    {
        super(storage, parentId);
        m_Logger.trace();
        this.m_Repository = null;
    }

    UM_Landscape(IUM_Storage storage) 
	throws UM_Exception
	{
        super(storage);		
		m_Logger.trace();
		this.m_Repository = null;
	}
	
	public UM_Server addServer(UM_Value server) 
	throws UM_Exception
	{
		m_Logger.trace();
		// The landscape passes itself so that the storage can tie the new server to this
		// landscape.
		return super.getStorage().addServer(this, server);
	}

	public UM_Server addServer(String server) 
	throws UM_Exception
	{
		m_Logger.trace();
		return super.getStorage().addServer(this, new UM_Value(server));
	}

    /**
     * 
     *  UM_ConnectionKeys 
     *  Connection keys of this landscape
     *  
     * @return UM_ConnectionKeys
     * @throws UM_Exception
     * 
     */
    public UM_ConnectionKeys getConnectionKeys() 
    	throws UM_Exception
    {
    	m_Logger.trace();
        return super.getStorage().getConnectionKeys(this);
    }
    
    public UM_ConnectionKeys getConnectionKeys(String name) 
    	throws UM_Exception
    {
    	m_Logger.trace();
        // A plain name is turned into a UM_ValueFilter, so this overload and the filter overload
        // reach the same storage call.
        return super.getStorage().getConnectionKeys(this, new UM_ValueFilter(name));
    }

    public UM_ConnectionKeys getConnectionKeys(UM_ValueFilter filter) 
    	throws UM_Exception
    {
    	m_Logger.trace();
        return super.getStorage().getConnectionKeys(this, filter);
    }
    
	public UM_Servers getServers() 
	throws UM_Exception
	{
		m_Logger.trace();
		return super.getStorage().getServers(this);
	}

	public UM_Servers getServers(UM_ValueFilter filter) 
	throws UM_Exception
	{
		m_Logger.trace();
		return super.getStorage().getServers(this,filter);
	}
	public UM_Servers getServers(String filter) 
	throws UM_Exception
	{
		m_Logger.trace();
		return super.getStorage().getServers(this, new UM_ValueFilter(filter));
	}
	
    public int deleteServers() 
    	throws UM_Exception
    {
    	m_Logger.trace();
        // Reuses the generic deleteObjects with the server type id and returns the storage's int
        // result unchanged.
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_SERVER);
    }

    public int deleteConnectionKeys() 
    	throws UM_Exception
    {
    	m_Logger.trace();
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY);
    }
    
    public int deleteConnectionKeys(String name) 
    	throws UM_Exception
    {
    	m_Logger.trace();
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, new UM_ValueFilter(name));
    }
    
    public int deleteConnectionKeys(UM_ValueFilter filter) 
    	throws UM_Exception
    {
    	m_Logger.trace();
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, filter);
    }
    
    public int deleteServers(UM_ValueFilter filter) 
    	throws UM_Exception
    {
    	m_Logger.trace();
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_SERVER, filter);
    }
    
    public UM_ConnectionKey addConnectionKey(String name) 
    	throws UM_Exception 
    {
    	m_Logger.trace();
        return super.getStorage().addConnectionKey(this, new UM_Value(name),  new UM_Value(""));
    }

    public UM_ConnectionKey addConnectionKey(String name, String description) 
    	throws UM_Exception 
    {
    	m_Logger.trace();
        return super.getStorage().addConnectionKey(this, new UM_Value(name),  new UM_Value(description));
    }

    public UM_Repository setRepository()
        throws UM_Exception
    {
        m_Logger.trace();
        // Overwrites the cache even when a repository was already loaded.
        m_Repository = super.getStorage().setRepository(this);
        return m_Repository;
    }
    public UM_Repository getRepository()
    	throws UM_Exception
    {
    	m_Logger.trace();
    	// A cached repository skips the storage call entirely, so storage-side changes are not
    	// picked up until setRepository runs.
    	if (m_Repository != null){
    		return m_Repository;
    	}
        m_Repository =  super.getStorage().getRepository(this);
        if (m_Repository == null)
        {
            // When the storage returns none, one is created on demand. getRepository therefore
            // returns null only if setRepository itself returns null.
            m_Repository = setRepository();
        }
        
    	return m_Repository;
    }
}
