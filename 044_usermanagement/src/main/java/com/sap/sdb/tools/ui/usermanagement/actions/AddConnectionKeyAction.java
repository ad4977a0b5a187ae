package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKeyTemplate;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Landscape;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Opens the connection key property page for the first selected resource. The private helpers add
 * a key to user management and then mirror it as a node in the resource tree.
 */
public class AddConnectionKeyAction extends BaseResourceAction
{
	
	public void run()
	{	
		Log.getLogger().trace();		
		// Nothing happens when no resource is selected.
		IResource res = getFirstSelectedResource();
		if (res != null) {
			// The dialog is built from the property page registered under this id. A null dialog
			// is skipped, so a resource without that page opens nothing.
			PreferenceDialog dialog =
				PreferencesUtil.createPropertyDialogOn(getShell(),res,
					"com.sap.sdb.tools.ui.usermanagement.ConnectionKeyProperties", null, null);		    	
			if (dialog != null)
				dialog.open();
		}
	}

	/**
	 * Add connection key into database: user management and resources
	 * (UI tree view).
	 * 
	 * @param umDB UM_DatabaseMaxDB, i.e. database instance to which the new
	 * connection key is added.
	 * @param resDB  corresponding resource.
	 * @param alias Alias of the new connection key.
	 * @param userName UserName of the new connection key.
	 * @param password Password of the new connection key.
	 */
	private void addConnectionKey(UM_DatabaseMaxDB umDB, DatabaseMaxDB resDB, String alias, String userName, String password) {
		Log.getLogger().trace();

		try {
			// Add connectionKey into user management database.
			UM_ConnectionKey umConnKey = umDB.addConnectionKey(alias);
			// The tree node is added last, so a UM_Exception from either call means no node is
			// created. The exception is only logged, not rethrown.
			umConnKey.setConnectionParameter(userName, password);
			
			// add connectionKey resource
			resDB.addChild(new ConnectionKey(umConnKey));

		} catch (UM_Exception e) {
			Log.getLogger().error("Adding connection key failed", e);
		}
		
	}
	
	/**
	 * Add connection key into landscape: user management and resources
	 * (UI tree view).
	 * 
	 * @param umLandscape UM_Landscape, i.e. landscape instance to which the new
	 * connection key template is added.
	 * @param resLandscape corresponding resource.
	 * @param alias Alias of the new connection key.
	 * @param userName UserName of the new connection key template.
	 * @param password Password of the new connection key template.
	 */
	private void addConnectionKey(UM_Landscape umLandscape, Landscape resLandscape, String alias, String userName, String password) {
		Log.getLogger().trace();

		try {
			// Add connectionKey into user management landscape.
			UM_ConnectionKey umConnKey = umLandscape.addConnectionKey(alias);
			// Same order as the database variant, but the tree node is a ConnectionKeyTemplate
			// rather than a ConnectionKey.
			umConnKey.setConnectionParameter(userName, password);
			
			// add connectionKeyTemplates resource
			resLandscape.addChild(new ConnectionKeyTemplate(umConnKey));

		} catch (UM_Exception e) {
			Log.getLogger().error("Add login failed", e);
		}
		
	}
	
    /**
     * Returns an empty selection instead of null when the provider's selection is not structured,
     * so callers need no null check.
     */
    private IStructuredSelection getStructuredSelection(ISelectionProvider provider)
    {
        ISelection selection = provider.getSelection();
        if (selection instanceof IStructuredSelection)
            return (IStructuredSelection)selection;

        return new StructuredSelection();
    }

}
