package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ISQLRole;
import com.sap.sdb.tools.resources.usermanagement.ISQLRoles;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.helper.JdbcExtended;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.SQLRole;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddSQLRoleWizard;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the add SQL role wizard when an SQL roles folder or a single SQL role is selected, creates
 * the role in the database of the folder's login and adds its node to the folder.
 */
public class AddSQLRoleAction extends BaseResourceAction
{
	@Override
	public void run()
	{
		Log.getLogger().trace("");

		try
		{
			IResource res = getFirstSelectedResource();

			// Any other selection does nothing.
			if (res instanceof ISQLRoles || res instanceof ISQLRole)
			{
				// Instantiate the wizard container with the wizard and open it
				AddSQLRoleWizard wizard = new AddSQLRoleWizard();
				wizard.init(PlatformUI.getWorkbench(), null);
				WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
				wizardDialog.create();
				int result = wizardDialog.open();

				if (result != Window.CANCEL)
				{
					// The roles folder is the selected folder or the parent of the selected role;
					// its parent is the login.
					IResource resSQLRoles = (res instanceof ISQLRoles) ? res : res.getParent();
					UM_SessionSQL sqlSession = null;
					try
					{
						UM_DatabaseSession databaseSession = ((ConnectionKey)resSQLRoles.getParent()).getDatabaseSession();
						sqlSession = databaseSession.getDatabaseMaxDB().getSessionSQL(databaseSession.getConnectionKey());
						JdbcExtended.createRole(sqlSession.getConnection(), wizard.getRoleName());
						resSQLRoles.addChild(new SQLRole(wizard.getRoleName(), 0));
					}
					catch (Exception e)
					{
						Log.getLogger().error("Can not add DB role", e, "Role: " + wizard.getRoleName());
						UM_ResourcesPlugin.showException("Can not add DB role");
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
			// Exceptions are only logged; no message is shown to the user.
			Log.getLogger().error("Add SQL role failed", ex);
		}
	}
}
