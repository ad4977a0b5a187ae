/*
 * Deletes a database SQL user picked in the resource tree. run asks for confirmation and then
 * calls dropUser. dropUser gets a database session from getDatabaseSession, which walks from the
 * user to its SQLUsers folder and on to the ConnectionKey login, and accepts only a MaxDB session.
 * It then borrows a SQL connection from that session and runs DROP USER on it. Failures in
 * dropUser are logged and shown in a dialog rather than thrown, so the caller only learns whether
 * the user confirmed.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ISQLUser;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.SQLUsers;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIMessages;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DeleteSQLUserAction implements IResourceActionDelegate {

	/**
	 * Returns true as soon as the user confirms, whatever dropUser then does. Returns false for a
	 * resource that is not an ISQLUser, or when the dialog is cancelled.
	 */
	public boolean run(IResource resource) 
    {
    	Log.getLogger().trace("");

        if (resource instanceof ISQLUser) 
        {
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            if (MessageDialog.openConfirm(shell,
                    UM_UIMessages.getString("DeleteUserAction.DeleteUser.title"), //$NON-NLS-1$
                    UM_UIMessages.getString("DeleteUserAction.DeleteUser.message") //$NON-NLS-1$
                            + " '" + resource.getName() + "' ?")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                try 
                {
                    dropUser((ISQLUser) resource);
                } 
                catch (Exception ex) 
                {
                    Log.getLogger().error("Drop DB user failed", ex);
                    UM_UIPlugin.showException("Drop DB user failed");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a session only when three things hold: the user's parent is a SQLUsers folder, that
     * folder's parent is a ConnectionKey, and the login's session is non-null and of the MaxDB
     * type. In every other case it returns null.
     */
    private UM_DatabaseSession getDatabaseSession(ISQLUser sqlUser) throws SdbLoggingException
    {
    	Log.getLogger().trace();

    	UM_DatabaseSession databaseSession = null;

    	SQLUsers resSQLUsers = sqlUser.getParent() instanceof SQLUsers ? (SQLUsers) sqlUser.getParent() : null;
		if (resSQLUsers != null)
		{
			ConnectionKey resLogin = resSQLUsers.getParent() instanceof ConnectionKey ? (ConnectionKey) resSQLUsers.getParent() : null;
			if (resLogin != null)
			{
				databaseSession = resLogin.getDatabaseSession();
				// only sessions of database type 1 are returned
				if (databaseSession != null && databaseSession.getDatabase().getType() == UM_DatabaseCommon.TYPE_MAXDB)
				{
			        return databaseSession;
				}
			}
		}
		
		return null;
    }

    private void dropUser(ISQLUser sqlUser)
    {
    	Log.getLogger().trace();

    	// sqlStmt and sqlSession are declared outside the try for two reasons: the catch can log
    	// the statement, which is still empty if the failure came before it was built, and the
    	// finally can return the borrowed connection.
    	String sqlStmt = "";
    	UM_SessionSQL sqlSession = null;
        
        try
        {
        	UM_DatabaseSession databaseSession = null;
        	
        	databaseSession = getDatabaseSession(sqlUser);
        	UM_DatabaseMaxDB db = databaseSession.getDatabaseMaxDB();
        	
        	sqlSession = db.getSessionSQL(databaseSession.getConnectionKey());
        	
            if (sqlSession == null)
            {
            	Log.getLogger().error("Login failed");
            	UM_ResourcesPlugin.showException("Login failed");
                return;
            }
            
            Connection con = sqlSession.getConnection();
            if (con == null)
            {
                Log.getLogger().error("Login failed");
                UM_ResourcesPlugin.showException("Login failed");
                return;
            }

            // the user name is written as a quoted identifier
            sqlStmt = "DROP USER \"" + sqlUser.getName().replace("\"", "\"\"") + "\"";
            // For a name such as ab"c, the statement built above reads DROP USER "ab""c". The
            // inner quote is doubled, so it stays part of the identifier instead of ending it.
            PreparedStatement prepStmt;
			prepStmt = con.prepareStatement(sqlStmt);
			try
			{
				prepStmt.execute();
			}
			finally
			{
				// Closing in a finally releases the statement even when execute throws. The
				// exception still goes on to the outer catch, which logs it and shows it to the
				// user.
				prepStmt.close();
			}
        }
        catch (Exception e)
        {
        	Log.getLogger().error("Can not drop DB user", e, "SQL: " + sqlStmt);
        	UM_ResourcesPlugin.showException("Can not drop DB user");
        	return;
        }
        finally
        {
        	// sqlSession is non-null only if getSessionSQL succeeded. The connection is then
        	// handed back on every path, including after a failed drop or a null connection.
        	if (sqlSession != null)
        	{
        		sqlSession.putConnection();
        	}
        }
    }

}
