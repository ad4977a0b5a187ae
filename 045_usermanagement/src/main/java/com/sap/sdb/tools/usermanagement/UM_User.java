/*
 * Represents one user object and forwards each role, permission, landscape, connection-key and
 * repository operation to the storage passed in, with this user as owner or subject. Apart from
 * tracing, the only work done here is that a new landscape gets setRepository, mountLandscapes
 * builds and fills a landscape collection, and getRepositoryMy loads or creates the user's own
 * repository once and then keeps it.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_User extends UM_Object {
    
    /**
     * Cache filled by getRepositoryMy; null until that method first runs.
     */
    UM_RepositoryMy       m_RepositoryMy = null;

    UM_User(IUM_Storage storage, UM_GUID userId, UM_Value user) throws UM_Exception {
        
        // The user is created with two NULL_GUID ids ahead of its own id, the type id for users
        // and the given value; the final flag is false.
        super(storage, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, userId, UM_ObjectType.TYPE_ID_UM_USER, user, false);
        
        m_Logger.trace();
    }
    
    /**
     * Builds a user with only storage and NULL_GUID, leaving the remaining fields to the UM_Object
     * constructor.
     */
    UM_User(IUM_Storage storage) throws UM_Exception
    {
        super(storage, UM_GUID.NULL_GUID);
        
        m_Logger.trace();
    }
    
    public boolean hasRole(UM_Role role)  throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().hasUserRole(this, role);
    }
    
    public boolean hasPermission(UM_Permission permission)  throws UM_Exception  {
        m_Logger.trace();
        return super.getStorage().hasUserPermission(this, permission);
    }
    
    /**
     * Resolves the name through a value filter and checks the first permission found. Unlike the
     * overload taking a permission object, this returns false when no permission matches, without
     * asking the storage about the user.
     */
    public boolean hasPermission(String permission)  throws UM_Exception  {
        m_Logger.trace();
    	UM_Permission perm = super.getStorage().getPermissions(new UM_ValueFilter(permission)).getFirst();
    	if (perm == null) {
    	   return false;
    	}
        return super.getStorage().hasUserPermission(this, perm);
    }
    
    public void addRole(UM_Role role) throws UM_Exception {
        m_Logger.trace();
        super.getStorage().addRoleToUser(this, role);
    }

    public void deleteRole(UM_Role role) throws UM_Exception {
        m_Logger.trace();
        super.getStorage().deleteRoleFromUser(this, role);
    }
    
    public void addPermission(UM_Permission permission) throws UM_Exception {
        m_Logger.trace();
        super.getStorage().addPermissionToUser(this, permission);
    }

    public void deletePermission(UM_Permission permission) throws UM_Exception {
        m_Logger.trace();
        super.getStorage().deletePermissionFromUser(this, permission);
    }
    
    public UM_Roles getRoles() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getUserRoles(this);
    }

    @Override
    public UM_Permissions getPermissions() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getUserPermissions(this);
    }
    
    public UM_Permissions getAllPermissions() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getUserAllPermissions(this);
    }
    
    /**
     * The storage creates the landscape under this user, and setRepository is then called on it
     * before it is returned.
     */
    public UM_Landscape addLandscape(UM_Value landscapeName)  throws UM_Exception {
        m_Logger.trace();
        UM_Landscape newLandscape = super.getStorage().addLandscape(this, landscapeName);
        newLandscape.setRepository();
        return newLandscape;
    }
    
    /**
     * Stores a repository through the storage but does not update m_RepositoryMy, so a value
     * already cached by getRepositoryMy stays in use.
     */
    public UM_RepositoryMy setRepositoryMy()  throws UM_Exception {
        m_Logger.trace();
        UM_RepositoryMy newRepositoryMy = super.getStorage().setRepositoryMy(this);
        return newRepositoryMy;
    }
    
    /**
     * Links an existing landscape to this user through an object link rather than creating a new
     * landscape.
     */
    public void assignLandscape(UM_Landscape landscape)  throws UM_Exception {
        m_Logger.trace();
        super.getStorage().addObjectLink(this, landscape);
    }
    
    /**
     * Once a repository is cached it is returned without asking the storage again. Otherwise it is
     * read from storage and, if none exists, created through setRepositoryMy, with an info message
     * logged.
     */
    public UM_RepositoryMy getRepositoryMy() throws UM_Exception {
        m_Logger.trace();
        if (m_RepositoryMy != null) {
            return m_RepositoryMy;
        }
        m_RepositoryMy = super.getStorage().getRepositoryMy(this);
        if (m_RepositoryMy == null) {
            m_RepositoryMy = super.getStorage().setRepositoryMy(this);
            m_Logger.info("My Repository has been created");
        }
        return m_RepositoryMy;
    }

    public UM_Landscapes getLandscapes()  throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getLandscapes(this);
    }

    public UM_Landscapes getLandscapes(UM_ValueFilter filter)  throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getLandscapes(this, filter);
    }

    public UM_Landscapes getLandscapes(String filter)  throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getLandscapes(this, new UM_ValueFilter(filter));
    }

    /**
     * Deletes every landscape object owned by this user and returns the count reported by the
     * storage.
     */
    public int deleteLandscapes() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_LANDSCAPE);
    }
    
    /**
     * The string is wrapped in a UM_ValueFilter, so only landscapes matching it are deleted.
     */
    public int deleteLandscapes(String filter) throws UM_Exception  {
        m_Logger.trace();
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, new UM_ValueFilter(filter));
    }   
    
    public int deleteLandscapes(UM_ValueFilter filter) throws UM_Exception  {
        m_Logger.trace();
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, filter);
    } 
    
    /**
     * Despite being on a user, this asks whether the object type is used at all; the storage call
     * does not receive this user.
     */
    public boolean isObjectTypeUsed(UM_GUID objectTypeId) throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().isObjectTypeUsed(objectTypeId);
    }

    public boolean isObjectTypeUsed(UM_Value objectTypeName) throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().isObjectTypeUsed(objectTypeName);
    }
    
    /**
     * Wraps the plain strings in UM_Value before the storage creates the key for this user.
     */
    public UM_ConnectionKey addConnectionKey(String name, String description) throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().addConnectionKey(this, new UM_Value(name), new UM_Value(description));
    }
    
    public UM_ConnectionKeys getConnectionKeys()  throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getConnectionKeys(this);
    }

    public UM_ConnectionKeys getConnectionKeys(String filter) throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getConnectionKeys(this, new UM_ValueFilter(filter));
    }
    
    public UM_ConnectionKeys getConnectionKeys(UM_ValueFilter filter) throws UM_Exception  {
        m_Logger.trace();
        return super.getStorage().getConnectionKeys(this, filter);
    }

    /**
     * Deletes every connection-key object owned by this user and returns the number deleted.
     */
    public int deleteConnectionKeys() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY);
    }

    public int deleteConnectionKeys(UM_ValueFilter filter) throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, filter);
    }
    
    /**
     * Creates an empty landscape collection bound to this user and the filter, then lets
     * UM_Object.mountObjects fill it with landscapes matching the filter text.
     */
    public UM_Landscapes mountLandscapes(String filter)  throws UM_Exception {      
        m_Logger.trace();
        UM_Landscapes mountedLandscapes = new UM_Landscapes(super.getStorage(), this, new UM_ValueFilter(filter)); 
        super.mountObjects(mountedLandscapes, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, filter);
        return mountedLandscapes;
    }
    
}
