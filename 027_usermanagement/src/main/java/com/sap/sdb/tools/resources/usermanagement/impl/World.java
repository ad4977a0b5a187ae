/*
 * Top-level resource of the user management tree. validate fetches the core user's user management
 * and, only if it exists, registers this world with the plugin; child lists such as Users later
 * read it through getUsermanagement. open gives the world a fresh id, getCategory reports 1000,
 * and getConnectedUserResources filters the current children down to ConnectedUser entries.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_GUID;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Vector;

public class World extends ResourceExtension implements IResourceCategory{

     /**
      * Stays null if id generation in open fails, because that error is only logged.
      */
     UM_GUID m_Id = null;
     /**
      * Set only by validate; null until then, which child lists reading it through
      * getUsermanagement must cope with.
      */
     UM_Usermanagement m_Usermanagement;

     public World()
     {
          super();
          Log.getLogger().trace();
     }
     /**
     * @see IResource#canRestoreState()
     */
     public boolean canRestoreState() 
     {
          return true;
     }
     /**
     * Generates a new id for this world.
     */
     public void open()
     {
          Log.getLogger().trace();
          
          try
          {
               m_Id = UM_GUID.getNew();
          }
          catch (UM_Exception e)
          {
               Log.getLogger().error("Can not generate id for resource world", e); 
          }
     }
     /**
     * @see IExtensionCategory#validate(IResource)
     */
     public boolean validate(IResource parent)
     {
          Log.getLogger().trace();
          
          // Re-read on every validate call, so the field becomes null again if user management is
          // unavailable at a later check.
          m_Usermanagement = CorePlugin.getCoreUser().getUserManagement();
          if(m_Usermanagement != null)
          {
               register();
          }
          else
          {
               Log.getLogger().error("User management not available");
               // False reports the world as invalid, and registration is skipped.
               return false;
          }

          return true;
     }

     public void close()
     {

     }
     /**
     * @see IResourceCategory#getCategory()
     */
     public int getCategory()
     {
          Log.getLogger().trace();
          return 1000;
     }
     public UM_Usermanagement getUsermanagement()
     {
          Log.getLogger().trace();
          return m_Usermanagement;
     }

     /**
     * Returns an array of all ConnectedUser Resources. 
     */
     public ConnectedUser[] getConnectedUserResources()
     {
          // Only direct children are checked; nested resources are not searched.
          Vector result = new Vector();
          
          IResource list[] = getChildren();
          for(int i = 0; i < list.length; i++)
          {
               if(list[i] instanceof ConnectedUser)
               {
                    result.add(list[i]);
               }
          }
          
          // Array sized to the matches, in child order; it is empty when no child is a
          // ConnectedUser.
          return (ConnectedUser[])result.toArray(new ConnectedUser[result.size()]);
     }
     /**
     * Registers this world with the resources plugin.
     */
     private void register()
     {
          // Reached only from validate after a user management was obtained.
          UM_ResourcesPlugin.registerWorld(this);
     }

}
