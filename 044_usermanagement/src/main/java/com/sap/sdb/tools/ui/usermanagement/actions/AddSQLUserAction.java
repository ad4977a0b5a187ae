package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ISQLUser;
import com.sap.sdb.tools.resources.usermanagement.ISQLUsers;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.SQLUser;
import com.sap.sdb.tools.resources.usermanagement.impl.SQLUsers;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddSQLUserWizard;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Creates a database user by running the SQL statement built by the wizard, then adds a matching
 * node to the tree.
 */
public class AddSQLUserAction extends BaseResourceAction
{
	/**
	 * Get resource data and run add SQL user wizard. The wizard dialog returns
	 * a SQL statement which is used for creating a new SQL user. 
	 */
	public void run()
	{
		Log.getLogger().trace("");	

		try
		{
			UM_DatabaseSession databaseSession = null;
			
			// Only an SQL users folder or a single SQL user proceeds. Any other selection returns
			// before the wizard opens.
			IResource res = getFirstSelectedResource();
			
			
			// Get database session from current resource
			if (res instanceof ISQLUsers)
				databaseSession = getDatabaseSession((ISQLUsers)res);
			else if (res instanceof ISQLUser)
				databaseSession = getDatabaseSession((ISQLUser)res);
			else
				return;
			
			// Wizard to add new SQL user
			AddSQLUserWizard wizard = new AddSQLUserWizard();
			wizard.init(PlatformUI.getWorkbench(), null);
			
			// Instantiates the wizard container with the wizard and opens it
			WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
			wizardDialog.create();
			int result = wizardDialog.open();

			// Add the new SQL user
			if (result != Window.CANCEL)
			{
				// The wizard supplies the complete statement, which is executed as is.
				String sqlcmd = wizard.getSQLStatement();

				// addUser() handles its own errors and returns normally. The tree node below is
				// only added when the statement succeeded.
				boolean userAdded = addUser(databaseSession, sqlcmd);
				
				// Update resources (UI tree view)
				IResource resSQLUsers = null;
				// The new node goes under the folder: either the selected folder itself or the
				// parent of the selected user.
				if (res instanceof ISQLUsers)
					{
						resSQLUsers = (SQLUsers)res;
					}
					else if (res instanceof ISQLUser
							 && res.getParent() instanceof SQLUsers)
					{
						resSQLUsers = (SQLUsers)res.getParent();
					}
				if (resSQLUsers != null && userAdded)
				{
					// The node is built from the wizard's user name only, with null and 0 for the
					// other arguments.
					SQLUser newSQLUser = new SQLUser(wizard.getUsername(), null, 0);
					resSQLUsers.addChild(newSQLUser);		
				}
			}
		}
		catch (Exception ex)
		{
			Log.getLogger().error("Add DB user failed", ex);
			UM_UIPlugin.showException("Add DB user failed");
		}
	}
	
	/**
	 * Get from resource the database session of the parent connection key. 
	 * 
	 * @param  res Click resource, i.e. resource SQL users
	 * @return  UM_DatabaseSession Database session which holds the connection
	 * information.
	 * @throws SdbLoggingException
	 */
	private UM_DatabaseSession getDatabaseSession(ISQLUsers res)
		throws SdbLoggingException
	{
		Log.getLogger().trace();

		UM_DatabaseSession databaseSession = null;
		
		// Expects the tree shape connection key, then SQL users folder. A folder with any other
		// parent yields null.
		ConnectionKey resLogin =
			(ConnectionKey)((res.getParent() instanceof ConnectionKey) ? res.getParent() : null);
			
		if (resLogin != null)
		{
			// Get database instance and login; only MaxDB databases (type 1) are used
			databaseSession = resLogin.getDatabaseSession();
			if (databaseSession != null &&
				databaseSession.getDatabase().getType() == UM_DatabaseCommon.TYPE_MAXDB)
			{
				return databaseSession;
			}
		}

		return null;
	}
	
	/**
	 * Get from resource the database session of the connection key above the
	 * SQL users folder. 
	 * 
	 * @param res Click resource, i.e. resource SQL user
	 * @return UM_DatabaseSession Database session which holds the connection
	 * information.
	 * @throws SdbLoggingException
	 */
	private UM_DatabaseSession getDatabaseSession(ISQLUser res)
		throws SdbLoggingException
	{
		Log.getLogger().trace();

		UM_DatabaseSession databaseSession = null;
		
		// Expects connection key, then SQL users folder, then SQL user. Both parent levels are
		// checked, and any mismatch yields null.
		SQLUsers resSQLUsers =
			(SQLUsers)((res.getParent() instanceof SQLUsers) ? res.getParent() : null);

		if (resSQLUsers != null)
		{
			ConnectionKey resLogin =
				(ConnectionKey)((resSQLUsers.getParent() instanceof ConnectionKey) ? resSQLUsers.getParent() : null); 
		
				if (resLogin != null)
				{
					// Get database instance and login; only MaxDB databases (type 1) are used
					databaseSession = resLogin.getDatabaseSession();
					if (databaseSession != null &&
						databaseSession.getDatabase().getType() == UM_DatabaseCommon.TYPE_MAXDB)
					{
						return databaseSession;
					}
				}
		}

		// No MaxDB database session found
		return null;
	}

	/**
	 * Add SQL user by executing a SQL statement into the corresponding
	 * database.
	 * 
	 * @param  databaseSession Database session into which the SQL statement is
	 * execute.
	 * @param  sqlStmt SQL statement.
	 * @return whether the statement was executed successfully.
	 */
	private boolean addUser(UM_DatabaseSession databaseSession, String sqlStmt)
	{
		Log.getLogger().trace();

		UM_SessionSQL sqlSession = null;
		try
		{
			// The SQL session is opened with the connection key held by the database session.
			UM_DatabaseMaxDB db = databaseSession.getDatabaseMaxDB();
			sqlSession = db.getSessionSQL(databaseSession.getConnectionKey());
			// A missing session or connection ends with a "Login failed" message. The finally
			// block still runs.
			if (sqlSession == null)
      		{
				Log.getLogger().error("Login failed");
				UM_ResourcesPlugin.showException("Login failed");
				return false;
      		}

			Connection con = sqlSession.getConnection();
			if (con == null)
      		{
				Log.getLogger().error("Login failed");
				UM_ResourcesPlugin.showException("Login failed");
				return false;
      		}
			// The statement is prepared and executed once with no bound parameters; its result is
			// not read.
			PreparedStatement prepStmt = con.prepareStatement(sqlStmt);
			try
			{
				prepStmt.execute();
			}
			finally
			{
				prepStmt.close();
			}
			return true;
		} 
		catch (Exception e) 
		{
			// The log entry includes the statement text.
			Log.getLogger().error("Can not add DB user", e, "SQL: " + sqlStmt);
			UM_ResourcesPlugin.showException("Can not add DB user");
		} 
		finally
		{
			// The connection is handed back whenever a session was obtained, including after an
			// exception or an early return.
			if (sqlSession != null)
				sqlSession.putConnection();
		}
		return false;
	}
}
