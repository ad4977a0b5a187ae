/*
 * Lists the user groups under a World parent in batches of at most 20, loaded when deferred
 * children are fetched. fetchDeferredChildren refreshes the group list from the core user's user
 * management, keeps its iterator and calls loadChildren. loadChildren wraps each group in a
 * Usergroup and hands it to the collector, or adds it as a child. checkForContinue then appends
 * one Continue node while groups remain. The iterator and the Continue node are state shared
 * between these calls, and loadChildren relies on the iterator set by fetchDeferredChildren.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Usergroup;
import com.sap.sdb.tools.usermanagement.UM_Usergroups;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class Usergroups extends ResourceExt implements IResourceCategory
{

     /**
      * Cursor over the refreshed group list; each further loadChildren call resumes where the
      * previous batch stopped.
      */
     private UM_Iterator m_UMIter;
     private Continue m_Cont;

     public Usergroups()
     {
          super();
          Log.getLogger().trace();
          super.setDeferredChildren(true);
     }

     public void open()
     {
          Log.getLogger().trace();
     }

     public void close()
     {
          Log.getLogger().trace();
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
     * Loads the first batch of user groups from the user management.
     */
     public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
     {
          Log.getLogger().trace();
          IResource res = getParent();
          // Only a World parent triggers loading; with any other parent no groups are added, but
          // the superclass fetch still runs.
          if (res instanceof World)
          {
               World world = (World)res;
               try
               {
                    // The group list comes from the core user's user management, not from the
                    // parent world's, so the world variable is not used further.
                    UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
                    UM_Usergroups usergroups = um.getUsergroups();
                    usergroups.refresh();
                    m_UMIter = usergroups.iterator();
                    loadChildren(collector, monitor);
               }
               catch(Exception e)
               {
                    // Failures are only logged; execution continues to the superclass fetch,
                    // possibly with no or only some groups added.
                    Log.getLogger().error(e.getMessage(), e);
               }
          }
          super.fetchDeferredChildren(collector, monitor);
     }
     /**
     * @see IResourceCategory#getCategory()
     */
     public int getCategory()
     {
          Log.getLogger().trace();
          return 1001;
     }
     /**
     * Adds a "Continue" child while more user groups are left to load.
     */
     protected void checkForContinue()
     {
          Log.getLogger().trace();
          // The previous Continue node is deleted before each check; the same object is reused and
          // added again if more groups remain.
          if(m_Cont != null)
               m_Cont.delete();
          if(m_UMIter.hasNext() == true)
          {
               if(m_Cont == null)
               {
                    m_Cont = new Continue("Continue ...");
               }
               addChild(m_Cont);
          }
          else
          {
               // Cleared once the iterator is exhausted, so a later call does not delete the old
               // node again.
               m_Cont = null;
          }
     }

     public void loadChildren(IElementCollector collector, IProgressMonitor monitor)
     {
          Log.getLogger().trace();

          int m_itemCount = 0;
          UM_Usergroup object = null;
          Usergroup resObject;
          // Stops after 20 items, at the end of the iterator, or when the monitor is cancelled; a
          // null monitor never cancels. Example: 45 groups load as 20, 20 and 5, with a Continue
          // node after the first two batches only.
          while( (m_itemCount < 20) && m_UMIter.hasNext() == true && (monitor == null || !monitor.isCanceled()))
          {
               m_itemCount++;
               object = (UM_Usergroup)m_UMIter.next();
               resObject = new Usergroup(object);
               // With a collector, the groups are handed to it; without one, they are added
               // directly as children of this resource.
               if (collector != null)
               {
                    collector.add(resObject, monitor);
               }
               else
               {
                    addChild(resObject);
               }
          }

          checkForContinue();
     }
}
