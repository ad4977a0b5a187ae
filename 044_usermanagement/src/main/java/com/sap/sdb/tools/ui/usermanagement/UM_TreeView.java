/*
 * Eclipse view that shows the core user's user-management objects as a tree and rebuilds it on
 * core events. It registers itself as a core event listener when its control is created and
 * removes itself on dispose. Event type 1 opens the tree and type 2 closes it; both run later on
 * the display thread. openTree builds a new tree under a DebugRoot, installs it as the viewer
 * input and restores the saved expanded state. closeTree saves that state before clearing the
 * input.
 */
package com.sap.sdb.tools.ui.usermanagement;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.usermanagement.impl.DebugObject;
import com.sap.sdb.tools.resources.usermanagement.impl.DebugObjects;
import com.sap.sdb.tools.resources.usermanagement.impl.DebugPermissions;
import com.sap.sdb.tools.resources.usermanagement.impl.DebugRoles;
import com.sap.sdb.tools.resources.usermanagement.impl.DebugRoot;
import com.sap.sdb.tools.resources.usermanagement.impl.DebugUsermanagement;
import com.sap.sdb.tools.ui.treeview.TreeView;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_ObjectTypes;
import com.sap.sdb.tools.usermanagement.UM_Permissions;
import com.sap.sdb.tools.usermanagement.UM_Roles;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Users;

import org.eclipse.swt.widgets.Composite;

public class UM_TreeView extends TreeView implements ICoreEventListener
{

  public static final String VIEW_ID = "com.sap.sdb.tools.ui.usermanagement.treeView";

  /**
   * Each constructor call sets this, so getInstance returns the most recently created view, or
   * null before any exists.
   */
  private static UM_TreeView instance;

  private ITree tree;

  public UM_TreeView()
  {
    instance = this;
    tree = null;
  }

  public static UM_TreeView getInstance()
  {
    return instance;
  }

  @Override
  public void createPartControl( Composite parent )
  {
    Log.getLogger().trace("");
    super.createPartControl(parent);
    CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);
    // When the core user is already open as the view appears, the tree is built at once instead of
    // waiting for an event.
    if (CorePlugin.getCoreUser().isOpen())
    {
        openTree();
    }
  }

  @Override
  public void dispose()
  {
    CorePlugin.getDefault().getCoreEventManager().removeListener(this);
    super.dispose();
  }

  public String getViewID()
  {
    Log.getLogger().trace("");
    return VIEW_ID;
  }

  public ITree getTree()
  {
    return tree;
  };

  /**
   * The tree is now opened. 
   */
  public void handleOpened()
  {
    if (CorePlugin.getCoreUser().isOpen())
    {
      // Restore the tree's expanded state.
      restoreViewState();
    }
  }

 
  public void handleClosed()
  {
    if (CorePlugin.getCoreUser().isOpen())
    {
      saveViewState();
    }
  }

  public void coreEvent( ICoreEvent event )
  {
    Log.getLogger().trace("");
    // Tree work touches widgets, so it is posted to the display thread with asyncExec, which
    // returns before the work runs. Types other than 1 and 2 are ignored.
    if (event.getType() == 1)
    {
      getSite().getShell().getDisplay().asyncExec(new Runnable()
      {
        public void run()
        {
          openTree();
        }
      });
    }
    else if (event.getType() == 2)
    {
      getSite().getShell().getDisplay().asyncExec(new Runnable()
      {
        public void run()
        {
          closeTree();
        }
      });
    }
  }

  private void openTree()
  {
    Log.getLogger().trace("");
    ITree newTree = BaseResourcesPlugin.getWorkspace().getNewTree(UM_TreeView.VIEW_ID, new DebugRoot());

    try
    {
      UM_Usermanagement usermanagement = CorePlugin.getCoreUser().getUserManagement();
      // Without a connection the method returns here, so tree and the viewer input keep their
      // previous values.
      if ( !usermanagement.isConnected() )
      {
        Log.getLogger().error("UM is not available");
        return;
      }
      
      UM_UserConnected user = usermanagement.connectUser();
      DebugUsermanagement resUsermanagement  = new DebugUsermanagement(user.getName(), usermanagement);
      
      // One usermanagement node, named after the connected user, goes under the root. It gets five
      // children in this order: object types, users, roles, permissions and the default
      // repository.
      newTree.getRoot().addChild(resUsermanagement);

      UM_ObjectTypes umObjectTypes = usermanagement.getObjectTypes();
      DebugObjects resObjectTypes = new DebugObjects(umObjectTypes, "Object Types");
      resUsermanagement.addChild(resObjectTypes);

      UM_Users umUsers = usermanagement.getUsers();
      DebugObjects resUsers = new DebugObjects(umUsers, "Users");
      resUsermanagement.addChild(resUsers);

      UM_Roles umRoles = usermanagement.getRoles();
      DebugRoles resRoles = new DebugRoles(umRoles);
      resUsermanagement.addChild(resRoles);
      
      UM_Permissions umPermissions = usermanagement.getPermissions();
      DebugPermissions resPermissions = new DebugPermissions(umPermissions);
      resUsermanagement.addChild(resPermissions);
      
      UM_Object umDefRepository = usermanagement.getDefaultRepository();
      DebugObject resDefRepository = new DebugObject(umDefRepository);
      resUsermanagement.addChild(resDefRepository);
    }
    catch (Exception e)
    {
      // A failure part-way is only logged; the nodes added before it still end up in the tree
      // installed below.
      Log.getLogger().error("Can not show tree", e);
    }
    
    tree = newTree;
    setInput(tree.getRoot());
    // Runs after setInput so the saved expanded state is applied to the new input.
    handleOpened();
  }

  private void closeTree()
  {
    Log.getLogger().trace("");
    // State is saved before setInput(null) clears the input, while the tree is still shown.
    handleClosed();
    setInput(null);
  }
}
