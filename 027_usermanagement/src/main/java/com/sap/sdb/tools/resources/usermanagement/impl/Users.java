/*
 * Lists the users of the parent World's user management in batches of at most 20 when deferred
 * children are fetched. fetchDeferredChildren refreshes the user list and keeps its iterator.
 * loadChildren wraps each user in a User tagged with a running number, and checkForContinue adds
 * one Continue node while users remain. The iterator, Continue node and counter are shared between
 * calls, and loadChildren relies on the iterator set by fetchDeferredChildren.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Users;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class Users extends ResourceExt implements IResourceCategory
{

     private UM_Iterator m_UMIter;
     private Continue m_Cont;
     /**
      * Running count of users wrapped so far across all batches and fetches; nothing in this class
      * resets it, so a repeated fetch continues the numbering.
      */
     private int m_CategoryCounter;

     public Users()
     {
          super();
          Log.getLogger().trace();
          m_CategoryCounter = 0;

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
     * Loads the first batch of users from the world's user management.
     */
     public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
     {
          Log.getLogger().trace();
          IResource res = getParent();
          // Only a World parent supplies a user list; with any other parent no users are added,
          // and the superclass fetch still runs.
          if (res instanceof World)
          {
               World world =(World)res;

               try
               {
                    // The users come from the world's user management; if that is null, because
                    // the world was never validated, the call throws and the error is logged
                    // below.
                    UM_Users m_Users = world.getUsermanagement().getUsers();
                    m_Users.refresh();
                    m_UMIter = m_Users.iterator();
                    loadChildren(collector, monitor);
               }
               catch(Exception e)
               {
                    // Failures are only logged, so the view may show no users or a partial batch.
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
     * Adds a "Continue" child while more users are left to load.
     */
     protected void checkForContinue()
     {
          Log.getLogger().trace();

          // The previous Continue node is deleted before each check; the same object is reused and
          // re-added if more users remain, and cleared when none do.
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
               m_Cont = null;
          }
     }

     public void loadChildren(IElementCollector collector, IProgressMonitor monitor)
     {
          Log.getLogger().trace();
          int m_itemCount = 0;
          UM_User object = null;
          User resObject;
          // Same batch rule as for groups: at most 20 users per call, stopping early at the
          // iterator's end or on cancel. Example: 50 users load as 20, 20 and 10.
          while( (m_itemCount < 20) && m_UMIter.hasNext() == true && (monitor == null || !monitor.isCanceled()))
          {
               m_itemCount++;
               object = (UM_User)m_UMIter.next();
               // Incremented before use, so numbering starts at 1: the first batch gets 1 to 20,
               // and the next 21 to 40.
               m_CategoryCounter++;
               resObject = new User(object, m_CategoryCounter);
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
