package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;
import com.sap.sdb.tools.resources.usermanagement.ISQLStatements;
import com.sap.sdb.tools.resources.usermanagement.ISQLUser;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.helper.JdbcExtended;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.EditSQLUserWizard;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Creates a <code>EditSQLUserWizard</code>.
 */
public class EditSQLUserAction extends BaseResourceAction {
	
	/**
	 * Opens the SQL user wizard for a selected ISQLUser and alters the user as the wizard gives it,
	 * in the database of the login above the users folder. The user's mode and connect mode, which
	 * the wizard does not show, stay as they are.
	 */
	public void run() {
		
        Log.getLogger().trace("");

        try 
    	{
    		IResource resource = getFirstSelectedResource();
            if (resource instanceof ISQLUser) 
            {
    			EditSQLUserWizard wizard = new EditSQLUserWizard();
        		wizard.init(PlatformUI.getWorkbench(), null);
        		wizard.setUsername(resource.getName());
        		WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
        		wizardDialog.create();
        		
        		if (wizardDialog.open() != WizardDialog.CANCEL) {
        			
        			UM_SessionSQL sqlSession = null;
        			try
        			{
        				UM_DatabaseSession databaseSession = ((ConnectionKey)resource.getParent().getParent()).getDatabaseSession();
        				sqlSession = databaseSession.getDatabaseMaxDB().getSessionSQL(databaseSession.getConnectionKey());
        				// column 4 of the users list is the connect mode, SINGLE for an exclusive user
        				JdbcExtended.editUser(sqlSession.getConnection(), wizard.getUsername(), null,
        						Integer.parseInt(wizard.getSessionTimeout()), Integer.parseInt(wizard.getCostWarning()), Integer.parseInt(wizard.getCostLimit()),
        						"SINGLE".equals(((IResourceDetailsValues)resource).getDetailsValue(4)), ISQLStatements.ASCII.equals(wizard.getCodeAttribute()));
        			}
        			catch (Exception e)
        			{
        				Log.getLogger().error("Can not edit DB user", e, "User: " + wizard.getUsername());
        				UM_ResourcesPlugin.showException("Can not edit DB user");
        			}
        			finally
        			{
        				if (sqlSession != null)
        					sqlSession.putConnection();
        			}
        			
        		}
    		
            }
        } 
        catch (Exception ex) 
        {
            Log.getLogger().error("Edit SQL user failed", ex);
        }
	}
	

}
