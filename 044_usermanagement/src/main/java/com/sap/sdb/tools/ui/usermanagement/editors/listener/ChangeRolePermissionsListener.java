/*
 * Works the opposite way to the permission-side listeners: the editor's input is a role, and the
 * selected or deselected names are permissions to add to or remove from that role. Both methods
 * take the role from the editor input, look up the permission by the selected name through a
 * usermanagement object fetched once at construction, change the role and then tell the owning
 * page that its content changed. Lookup failures and change failures are logged and rethrown as
 * SelectionChangeException with separate messages. An input that is not a role with an underlying
 * object is ignored.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.listener;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IRole;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.UMBasePage;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.ui.IEditorInput;

//////////////////////////////////////////////////////////////////////////////////////////
//                                                                                      //
//  If a selection changes, add the selected permission to or remove it from the        //
//  current role. The current role is taken from the current editor input.              //
//                                                                                      //
//////////////////////////////////////////////////////////////////////////////////////////
public class ChangeRolePermissionsListener implements ISelectionChangeListener
	{
    
    /**
     * Fetched once from the first world when the listener is built; each permission lookup goes
     * through this same instance.
     */
    private final UM_Usermanagement usermanagement;
    
    /**
     * The page to notify after each change that succeeds.
     */
    private final UMBasePage page;
    
    //////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////
    public ChangeRolePermissionsListener(UMBasePage page)
		{
        Log.getLogger().trace();
		
        this.page = page;
        
        // Requires the plugin to already have a first world.
        usermanagement = UM_ResourcesPlugin.getFirstWorld().getUsermanagement();
        
		}
    
    //////////////////////////////////////////////////////////////
    // addSelection
    //////////////////////////////////////////////////////////////
    public void addSelection(String selection, FormEditor editor) 
        throws SelectionChangeException
        {
        Log.getLogger().trace();
        
        // Add selection to current resource
        
        IEditorInput editorInput = editor.getEditorInput();
        
        // Assumes a ResourceEditorInput; any other input type throws ClassCastException.
        IResource resource = ((ResourceEditorInput)editorInput).getResource();
        
        // A role without an underlying object is skipped with no error and no notification.
        if ( resource instanceof IRole && ((IRole)resource).getRole() != null )
            {
            UM_Role umRole = ((IRole)resource).getRole();
            
            try
                {
                // Here the selection names a permission, and the first permission matching that
                // name is used; a UM_Exception from the lookup gives the "could not find
                // permission" message.
                UM_Permission permission = usermanagement.getPermissions(selection).getFirst();
                
                try
                    {
                    // Any exception from the add is caught below with an add-specific message; the
                    // page is notified only after the add succeeded.
                    umRole.addPermission(permission);
                    
                    // Notify page that content has changed
                    page.fireContentChanged();
                    
                    }
                catch (Exception e)
                    {
                    // Logged before wrapping because the user message points to the log file.
                    Log.getLogger().error(e.getMessage(), e);
                   
                    // This message names only the permission, not the role.
                    throw new SelectionChangeException("Could not add permission \"" + selection + "\" to role. See log file for more information.", e); 
                    }
                
                }
            catch (UM_Exception e)
                {
                Log.getLogger().error(e.getMessage(), e);
                
                // The role's name is available here because umRole was read before the lookup.
                throw new SelectionChangeException("Could not find permission \"" + selection + "\". Didn't added this permission to role \"" + umRole.getName() + "\". See log file for more information.", e); 
                }
           
            }// end if
        
        }
    
    //////////////////////////////////////////////////////////////
    // removeSelection
    //////////////////////////////////////////////////////////////
    public void removeSelection(String selection, FormEditor editor) 
        throws SelectionChangeException
        {
        Log.getLogger().trace();
        
        // Remove selection from current resource
        
        IEditorInput editorInput = editor.getEditorInput();
        
        IResource resource = ((ResourceEditorInput)editorInput).getResource();
        
        // The same guard as addSelection applies before anything is removed.
        if ( resource instanceof IRole && ((IRole)resource).getRole() != null )
            {
            UM_Role umRole = ((IRole)resource).getRole();
            
            try
                {
                // The permission is looked up by name on every call; nothing is cached between
                // calls.
                UM_Permission permission = usermanagement.getPermissions(selection).getFirst();
                
                try
                    {
                    // Only a deletion that succeeds reaches the notification below.
                    umRole.deletePermission(permission);
                    
                    // Notify page that content has changed
                    page.fireContentChanged();
                    
                    }
                catch (Exception e)
                    {
                    // The stack trace goes to the log, which the message below refers the user to.
                    Log.getLogger().error(e.getMessage(), e);
                   
                    throw new SelectionChangeException("Could not remove permission \"" + selection + "\" from role \"" + umRole.getName() + "\". See log file for more information.", e); 
                    }
                
                }
            catch (UM_Exception e)
                {
                Log.getLogger().error(e.getMessage(), e);
                
                // Reached when the permission lookup fails, before the role has been changed.
                throw new SelectionChangeException("Could not find permission \"" + selection + "\". Didn't removed this permission from the role \"" + umRole.getName() + "\". See log file for more information.", e); 
                }
           
            }// end if
        
        }
	
	}
