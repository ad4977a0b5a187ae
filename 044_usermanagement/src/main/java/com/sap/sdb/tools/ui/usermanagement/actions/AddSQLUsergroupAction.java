package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ISQLUsergroup;
import com.sap.sdb.tools.resources.usermanagement.ISQLUsergroups;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.helper.JdbcExtended;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.SQLUsergroup;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddSQLUsergroupWizard;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.CodeAttributeEnum;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.ConditionEnum;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the add SQL usergroup wizard when an SQL usergroups folder or a single usergroup is
 * selected, creates the usergroup in the database of the folder's login and adds its node to the
 * folder.
 */
public class AddSQLUsergroupAction extends BaseResourceAction
{
	@Override
	public void run()
	{
		Log.getLogger().trace("");

		try
		{
			IResource res = getFirstSelectedResource();

			// Any other selection does nothing.
			if (res instanceof ISQLUsergroups || res instanceof ISQLUsergroup)
			{
				// Instantiate the wizard container with the wizard and open it
				AddSQLUsergroupWizard wizard = new AddSQLUsergroupWizard();
				wizard.init(PlatformUI.getWorkbench(), null);
				WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
				wizardDialog.create();
				int result = wizardDialog.open();

				if (result != Window.CANCEL)
				{
					// The usergroups folder is the selected folder or the parent of the selected
					// usergroup; its parent is the login.
					IResource resSQLUsergroups = (res instanceof ISQLUsergroups) ? res : res.getParent();
					UM_SessionSQL sqlSession = null;
					try
					{
						UM_DatabaseSession databaseSession = ((ConnectionKey)resSQLUsergroups.getParent()).getDatabaseSession();
						sqlSession = databaseSession.getDatabaseMaxDB().getSessionSQL(databaseSession.getConnectionKey());
						JdbcExtended.createUsergroup(sqlSession.getConnection(), wizard.getUsergroup(), wizard.getUserClass().toString(),
								wizard.getTimeout(), wizard.getCostwarning(), wizard.getCostlimit(),
								ConditionEnum.EXCLUSIVE.equals(wizard.getCondition()), CodeAttributeEnum.ASCII.equals(wizard.getCodeAttribute()));
						resSQLUsergroups.addChild(new SQLUsergroup(wizard.getUsergroup(), 0));
					}
					catch (Exception e)
					{
						Log.getLogger().error("Can not add DB usergroup", e, "Usergroup: " + wizard.getUsergroup());
						UM_ResourcesPlugin.showException("Can not add DB usergroup");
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
			Log.getLogger().error("Add SQL usergroup failed", ex);
		}
	}
}
