package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.ILandscape;
import com.sap.sdb.tools.resources.usermanagement.IServer;
import com.sap.sdb.tools.resources.usermanagement.IUserManagementObject;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate2;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.logout.LogoutUtil;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base class for resource delete actions
 */
public class DeleteResourceAction implements IResourceActionDelegate2 {
    /** The current workbench part */
    private IWorkbenchPart part;
    
    /**
     * Constructs a <code>DeleteResourceAction</code>
     */
    public DeleteResourceAction() {    	
    }

    /**
     * Deletes the resource
     * @param resource The resource to delete
     * @return Returns true if the deletion was confirmed and the resource is a user management object, false otherwise
     */
    public boolean run(IResource resource) {
    	boolean result = false;
    		
    	StringBuffer s = new StringBuffer();
    	s.append("Are you sure you want to delete ");
    	s.append(getResourceText(resource));
    	s.append(" '");
    	s.append(resource.getLabel());
    	s.append("' from user management");
    	
    	// setActivePart must be called before run, because the page and shell come from part. Open
    	// editors are collected before asking, so the question can mention closing them.
    	Collection<IEditorReference> list = 
    		LogoutUtil.getOpenEditorReferences(part.getSite().getPage().getEditorReferences(), resource);
    	
    	if (list.size() > 0) {
    		s.append(" and close all open editors");
    	}
    	s.append("?");
    	
    	boolean doDelete = false;
    	if (MessageDialog.openQuestion(part.getSite().getShell(), "Confirm Delete", s.toString())) {
    		IEditorReference[] toClose =
    			list.toArray(new IEditorReference[list.size()]);
    		// With save set to true the user may be asked to save; cancelling that returns false,
    		// and nothing is deleted.
    		doDelete = part.getSite().getPage().closeEditors(toClose, true);
    	}
    	
    	if (doDelete)
    	{
            // Listeners are notified and the logout runs before the object is deleted.
            UM_UIPlugin.getLogoutManager().notifyListeners(resource);
			LogoutUtil.logout(resource);
        	// Logout runs for every resource type, but only a user management object is deleted
        	// and yields true.
        	if (resource instanceof IUserManagementObject)
        	{
        		try
        		{
        			((IUserManagementObject)resource).getUMObject().delete();
        		}
        		catch (UM_Exception e)
        		{
        			Log.getLogger().error("Delete failed", e);
        		}
    			// True even when delete threw; the failure is only logged.
    			result = true;
        	}
    	}
    		
    	return result;
    }

	/**
	 * Sets the current workbench part, see {@link IResourceActionDelegate2#setActivePart(IWorkbenchPart)}
	 * @param targetPart The target workbench part
	 */
	public void setActivePart(IWorkbenchPart targetPart) {
		part = targetPart;
	}

	/**
	 * Gets the text describing the resource. It will be “login”, “database”, “server” or “landscape”.
	 * @param resource The resource
	 * @return Returns the text describing the resource, or null for other resource types
	 */
	private String getResourceText(IResource resource) {
		// The first matching interface wins if a resource implements several.
		if (resource instanceof IConnectionKey)
			return "login";
		else if (resource instanceof IDatabaseCommon)
			return "database";
		else if (resource instanceof IServer)
			return "server";
		else if (resource instanceof ILandscape)
			return "landscape";

		return null;
	}
}
