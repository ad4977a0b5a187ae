/*
 * Deletes a selected object type through its own user-management object and reports through the
 * return value whether that worked.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IObjectType;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_ObjectType;

/**
 * Object type delete Action
 */
public class DeleteObjectTypeAction implements IResourceActionDelegate
{

  /**
   * Run the action
   */
  public boolean run( IResource resource )
  {
    Log.getLogger().trace("");

    if ( resource instanceof IObjectType )
    {       
      UM_ObjectType umObjectType = ((IObjectType)resource).getObjectType();

      try
        {        
          umObjectType.delete();
          // True only after delete completes without UM_Exception.
          return true;
        }
     catch (UM_Exception e)      
     {     
    	    Log.getLogger().error("Delete object type failed", e);     
    	    return false;   
      }
    }
    // Resources that are not object types are left alone and report false.
    return false;
  }
}
