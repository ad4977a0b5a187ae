package com.sap.sdb.tools.usermanagement;

/**
 * UM users class
 * 
 * cursor like class over the users
 */
public class UM_Users extends UM_Objects
{
  /**
   * At most one of these is set; the filter constructor leaves both null.
   */
  private UM_Role            m_RoleFilter        = null;
  private UM_Permission      m_PermissionFilter  = null;
  
  /*
   * Constructors
   */
    
  /**
   * Constructor
   * @param storage the storage session to be used
   * @param filter the valuefilter for the filtered users
   * @throws UM_Exception
   */
  public UM_Users(UM_Storage storage, UM_ValueFilter filter) throws UM_Exception
  {
    super(storage, null, filter);
        
    UM_Log.getLogger().trace();
  }

  /**
   * Constructor
   * @param storage the storage session to be used
   * @param role a role filter for the users
   * @throws UM_Exception
   */
  public UM_Users(UM_Storage storage, UM_Role role) throws UM_Exception
  {
    super(storage, null, null);
        
    UM_Log.getLogger().trace();

    m_RoleFilter = role;
  }

  /**
   * Constructor
   * @param storage the storage session to be used
   * @param permission a permission filter for the users
   * @throws UM_Exception
   */
  public UM_Users(UM_Storage storage, UM_Permission permission) throws UM_Exception
  {
    super(storage, null, null);
        
    UM_Log.getLogger().trace();

    m_PermissionFilter = permission;
  }

  /*
   * Navigation
   */
    
  /**
   * get the first user object
   * @return first user
   * @throws UM_Exception
   */
  public UM_User getFirstUser() throws UM_Exception
  {
    UM_Log.getLogger().trace();
    
    // The cursor's elements must be UM_User; any other type makes this cast throw
    // ClassCastException.
    return (UM_User)super.getFirstObject();
  }

  /**
   * get the last user object
   * @return last user
   * @throws UM_Exception
   */
  public UM_User getLastUser() throws UM_Exception
  {
    UM_Log.getLogger().trace();
    
    return (UM_User)super.getLastObject();
  }

  /**
   * get the i-th user object 
   * @param index the index of user
   * @return user at i-th position
   * @throws UM_Exception
   */
  public UM_User getUser(int index) throws UM_Exception
  {
    UM_Log.getLogger().trace();
    
    return (UM_User)super.getObject(index);
  }

  /**
   * refresh the snapshot of users with current database content
   * @throws UM_Exception
   */
  public void refresh() throws UM_Exception
  {
    UM_Log.getLogger().trace();
    
    // The role filter takes precedence over the permission filter; with neither set, the storage
    // refreshes this cursor directly, otherwise it is refilled from what the storage reads.
    if(m_RoleFilter != null) {
      refillList(super.getStorage().getUsersUsingRole(m_RoleFilter));
    }
    else if(m_PermissionFilter != null) {
      refillList(super.getStorage().getUsersUsingPermission(m_PermissionFilter));
    }
    else {
      super.getStorage().refreshUsers(this);
    }
  }
}
