/*
 * Handles user names being selected or deselected while the editor's input is a permission, adding
 * that permission to the named user or deleting it from them. Each method reads the permission
 * from the editor input, resolves the user by the selected name through a usermanagement object
 * obtained once at construction, applies the change and then signals the owning page that content
 * changed. A failed lookup and a failed change are each logged and rethrown as
 * SelectionChangeException with their own message. Editor inputs that are not a permission with an
 * underlying object make both methods do nothing.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.listener;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IPermission;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.UMBasePage;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.ui.IEditorInput;

//////////////////////////////////////////////////////////////////////////////////////////
//                                                                                      //
//  If a selection changes, add the permission to or remove it from the selected user.  //
//  The permission is taken from the current editor input.                              //
//                                                                                      //
//////////////////////////////////////////////////////////////////////////////////////////
public class ChangePermissionToUserListener implements ISelectionChangeListener
	{
    
    /**
     * Taken once from the first world when the listener is built and used for every user lookup
     * afterwards; being final, it never follows a change of the first world.
     */
    private final UM_Usermanagement usermanagement;
    /**
     * Receives fireContentChanged after each successful change, so the editor can mark its
     * overview out of date.
     */
    private final UMBasePage page;
    
    //////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////
    public ChangePermissionToUserListener(UMBasePage page)
		{
        Log.getLogger().trace();
		
        this.page = page;
        
        // Requires the plugin to already have a first world at construction time.
        usermanagement = UM_ResourcesPlugin.getFirstWorld().getUsermanagement();
        
		}
    
    //////////////////////////////////////////////////////////////
    // addSelection
    //////////////////////////////////////////////////////////////
    public void addSelection(String selection, FormEditor editor) 
        throws SelectionChangeException
        {
        Log.getLogger().trace();
        
        // Add current resource to the selection
        
        IEditorInput editorInput = editor.getEditorInput();
        
        // Assumes a ResourceEditorInput; any other editor input type fails here with
        // ClassCastException.
        IResource resource = ((ResourceEditorInput)editorInput).getResource();
        
        // No underlying permission object means nothing is added and the page is not notified.
        if ( resource instanceof IPermission && ((IPermission)resource).getPermission() != null )
            {
            UM_Permission umPermission = ((IPermission)resource).getPermission();
            
            try
                {
                // Resolves the users matching the selected name and uses the first one; a
                // UM_Exception from the lookup is reported as a user that could not be found.
                UM_User user = usermanagement.getUsers(selection).getFirstUser();
                
                try
                    {
                    // Any exception thrown by the add is caught just below and gets an
                    // add-specific message; the page is notified only after the add succeeded.
                    user.addPermission(umPermission);
                    
                    // Notify page that content has changed
                    page.fireContentChanged();
                    
                    }
                catch (Exception e)
                    {
                    // The full exception goes to the log first, since the message shown to the
                    // user points there.
                    Log.getLogger().error(e.getMessage(), e);
                   
                    throw new SelectionChangeException("Could not add permission \"" + umPermission.getName() + "\" to user \"" + selection + "\". See log file for more information.", e); 
                    }
                
                }
            catch (UM_Exception e)
                {
                Log.getLogger().error(e.getMessage(), e);
                
                // The cause is kept on the wrapped exception.
                throw new SelectionChangeException("Could not find user \"" + selection + "\". Didn't added permission \"" + umPermission.getName() + "\" to this user. See log file for more information.", e); 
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
        
        // Remove current resource from the selection
        
        IEditorInput editorInput = editor.getEditorInput();
        
        IResource resource = ((ResourceEditorInput)editorInput).getResource();
        
        // Same guard as addSelection; an input without an underlying permission is ignored.
        if ( resource instanceof IPermission && ((IPermission)resource).getPermission() != null )
            {
            UM_Permission umPermission = ((IPermission)resource).getPermission();
            
            try
                {
                // The user is looked up again for every call, so the result reflects the current
                // usermanagement data and nothing is cached between calls.
                UM_User user = usermanagement.getUsers(selection).getFirstUser();
                
                try
                    {
                    // Only a deletion that succeeds reaches the page notification below.
                    user.deletePermission(umPermission);
                    
                    // Notify page that content has changed
                    page.fireContentChanged();
                    
                    }
                catch (Exception e)
                    {
                    // Logged before wrapping so that the "see log file" hint in the message holds.
                    Log.getLogger().error(e.getMessage(), e);
                   
                    throw new SelectionChangeException("Could not remove permission \"" + umPermission.getName() + "\" from user \"" + selection + "\". See log file for more information.", e); 
                    }
                
                }
            catch (UM_Exception e)
                {
                Log.getLogger().error(e.getMessage(), e);
                
                // Reached when the user lookup fails, before anything has been deleted.
                throw new SelectionChangeException("Could not find user \"" + selection + "\". Didn't removed permission \"" + umPermission.getName() + "\" from this user. See log file for more information.", e); 
                }
           
            }// end if
        
        }
	
	}
