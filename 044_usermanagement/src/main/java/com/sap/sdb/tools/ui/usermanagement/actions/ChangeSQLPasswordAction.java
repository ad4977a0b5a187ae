/*
 * Changes the password of a selected SQL user in the database reached through the login two levels
 * above it. After the wizard is confirmed, the login's database session supplies a SQL session.
 * That session's connection is passed, with the user name and the old and new passwords, to
 * JdbcExtended.changePassword. The connection is handed back in finally whether or not the change
 * succeeded.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ISQLUser;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.helper.JdbcExtended;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.ChangeSQLPasswordWizard;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Opens a wizard to change passwords and changes the selected user's password in the database of
 * the login above the users folder
 */
public class ChangeSQLPasswordAction extends BaseResourceAction
{

    /**
     * Run the action
     */
    public void run()
    {
        Log.getLogger().trace("");

        try
        {
            IResource resource = getFirstSelectedResource();

            if (resource instanceof ISQLUser)
            {
            	ChangeSQLPasswordWizard wizard = new ChangeSQLPasswordWizard();
            	wizard.init(PlatformUI.getWorkbench(), null);
            	WizardDialog wizardDialog =
            		new WizardDialog(getWorkbenchWindow().getShell(), wizard);
            	wizardDialog.create();
            	if (wizardDialog.open() != WizardDialog.CANCEL)
            	{
            		UM_SessionSQL sqlSession = null;
            		try
            		{
            			// The user's grandparent resource must be a ConnectionKey; any other tree
            			// shape throws ClassCastException, which the catch below logs and reports.
            			UM_DatabaseSession databaseSession = ((ConnectionKey)resource.getParent().getParent()).getDatabaseSession();
            			sqlSession = databaseSession.getDatabaseMaxDB().getSessionSQL(databaseSession.getConnectionKey());
            			JdbcExtended.changePassword(sqlSession.getConnection(), resource.getName(), wizard.getOldPassword(), wizard.getNewPassword());
            		}
            		catch (Exception e)
            		{
            			// Besides logging with the user name, the failure is shown to the user.
            			Log.getLogger().error("Can not change DB user password", e, "User: " + resource.getName());
            			UM_ResourcesPlugin.showException("Can not change DB user password");
            		}
            		finally
            		{
            			// Only a session that was actually obtained has a connection to return;
            			// null means the failure came before getSessionSQL succeeded.
            			if (sqlSession != null)
            				sqlSession.putConnection();
            		}
            	}
            	
            }
        }
        catch (Exception ex)
        {
            Log.getLogger().error("Change SQL password failed", ex);
        }
    }
}
