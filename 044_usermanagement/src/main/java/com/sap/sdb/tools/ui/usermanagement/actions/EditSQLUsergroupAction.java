/*
 * Alters a SQL user group in the database from the values entered in a wizard. run pre-fills the
 * wizard with the selected group's name. Unless the dialog is cancelled, it takes the database
 * session from the ConnectionKey two levels above the group, borrows a SQL connection and passes
 * the wizard's settings to JdbcExtended.editUsergroup. Database errors are logged and shown to the
 * user, and the connection is handed back afterwards.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ISQLUsergroup;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.helper.JdbcExtended;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.EditSQLUsergroupWizard;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.CodeAttributeEnum;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.ConditionEnum;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Creates a <code>EditSQLUsergroupWizard</code>.
 */
public class EditSQLUsergroupAction extends BaseResourceAction {
	
	/**
	 * Opens the SQL user group wizard for a selected ISQLUsergroup and alters the usergroup as the
	 * wizard gives it, in the database of the login above the usergroups folder.
	 */
	public void run() {
		
        Log.getLogger().trace("");

        try 
    	{
    		IResource resource = getFirstSelectedResource();
            if (resource instanceof ISQLUsergroup) 
            {
    			EditSQLUsergroupWizard wizard = new EditSQLUsergroupWizard();
        		wizard.init(PlatformUI.getWorkbench(), null);
        		// Only the name is set, so the other wizard fields start from the wizard's own
        		// defaults rather than the group's current settings.
        		wizard.setUsergroup(resource.getName());
        		WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
        		wizardDialog.create();
        		
        		if (wizardDialog.open() != WizardDialog.CANCEL) {
        			
        			UM_SessionSQL sqlSession = null;
        			try
        			{
        				// The cast assumes the group sits in a folder directly under a
        				// ConnectionKey. Any other tree shape throws here and is reported like a
        				// failed edit.
        				UM_DatabaseSession databaseSession = ((ConnectionKey)resource.getParent().getParent()).getDatabaseSession();
        				sqlSession = databaseSession.getDatabaseMaxDB().getSessionSQL(databaseSession.getConnectionKey());
        				// The user class is passed as its string form, and the condition and code
        				// attribute are reduced to flags: exclusive only for EXCLUSIVE, ASCII only
        				// for ASCII.
        				JdbcExtended.editUsergroup(sqlSession.getConnection(), wizard.getUsergroup(), wizard.getUserClass().toString(),
        						wizard.getTimeout(), wizard.getCostwarning(), wizard.getCostlimit(),
        						ConditionEnum.EXCLUSIVE.equals(wizard.getCondition()), CodeAttributeEnum.ASCII.equals(wizard.getCodeAttribute()));
        			}
        			catch (Exception e)
        			{
        				Log.getLogger().error("Can not edit DB usergroup", e, "Usergroup: " + wizard.getUsergroup());
        				UM_ResourcesPlugin.showException("Can not edit DB usergroup");
        			}
        			finally
        			{
        				// The connection is returned only when a session was obtained, whether or
        				// not the edit succeeded.
        				if (sqlSession != null)
        					sqlSession.putConnection();
        			}
        			
        		}
    		
            }
        } 
        catch (Exception ex) 
        {
            // Failures outside the edit itself, such as while building the wizard, are only logged
            // and not shown.
            Log.getLogger().error("Edit SQL usergroup failed", ex);
        }
	}
	

}
