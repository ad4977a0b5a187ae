/*
 * Wraps a user-management group object as a browsable resource and keeps the resource name in step
 * with the group's name. The name is synced whenever a group is passed in, set later or refreshed.
 * A resource built from a bare name, or given a null group, has no group: it keeps the name the
 * superclass holds, and getUsergroup returns null. Deletion and refresh are always reported as
 * allowed, and the category value is 0.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.IUsergroup;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Usergroup;

public class Usergroup  extends Resource implements IUsergroup,IResourceCategory
{

     /**
      * Null when the resource was built from a name only or given a null group; every name sync in
      * this class checks for that.
      */
     private UM_Usergroup m_Usergroup;

     public Usergroup(UM_Usergroup usergroup)
     {
          super();
          Log.getLogger().trace();
          m_Usergroup = usergroup;
          if(m_Usergroup != null)
          {
               // The display name comes from the group, so the superclass name set by super() is
               // replaced whenever a group is present.
               setName(m_Usergroup.getName());
          }
     }
     public Usergroup(String name)
     {
          super(name);
          Log.getLogger().trace();
          // A name-only resource has no backing group, so refresh() and setUsergroup keep the
          // given name until a group is supplied.
          m_Usergroup = null;
     }

     /**
     * @see IResource#getIcon()
     */
     public String getIcon()
     {
          Log.getLogger().trace();
          return "icons/usergroup.gif";
     }

     /**
     * @see IResource#canDelete()
     */
     public boolean canDelete()
     {
          Log.getLogger().trace();
          return true;
     }
     /**
     * @see IResource#getNamespace()
     */
     public String getNamespace()
     {
          Log.getLogger().trace();
          return "com.sap.sdb.tools.resources.usermanagement";
     }
     /**
     * @see IResource#canRefresh()
     */
     public boolean canRefresh()
     {
          Log.getLogger().trace();
          return true;
     }
     /**
     * @see IResource#refresh()
     */
     public void refresh()
     {
          Log.getLogger().trace();
          // Superclass refresh runs first, then the name is re-read from the group, so a rename in
          // user management shows up after a refresh.
          super.refresh();
          if(m_Usergroup != null)
          {
               setName(m_Usergroup.getName());
          }
     }
     /**
     * @see IResourceCategory#getCategory()
     */
     public int getCategory()
     {
          Log.getLogger().trace();
          // Category 0, apart from the 1000 and 1001 used by the world and list resources in this
          // package.
          return 0;
     }
     public UM_Usergroup getUsergroup()
     {
          Log.getLogger().trace();
          return m_Usergroup;
     }

     /**
      * The displayed name follows the group, as in the constructor and refresh().
      */
     public void setUsergroup(UM_Usergroup usergroup)
     {
          Log.getLogger().trace();

          m_Usergroup = usergroup;
          if(m_Usergroup != null)
          {
               setName(m_Usergroup.getName());
          }
     }
}
