/*
 * Builds the drop-database wizard around one IDM_DropDatabaseAction, either taken straight from
 * the selection or created from the selected database. addPages picks pages from the action's
 * state: a NEW action gets a name or database-state page plus the options page, and every action
 * gets the final state page. performFinish in the START state shows the actions view, registers
 * the action and starts it, returning false so the dialog stays open while the state page tracks
 * progress. Every cancel path returns true.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dropdatabase;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DropDatabaseAction;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class DropDatabaseWizard extends BaseDatabaseWizard 
{
	public static final String PAGE_DROPDATABASE_NAME = "DROPDATABASE_NAME";
	public static final String PAGE_DROPDATABASE_OPTIONS = "DROPDATABASE_OPTIONS";
	public static final String PAGE_DROPDATABASE_STATE = "DROPDATABASE_STATE";

	/**
	 * Set by init; addPages, performCancel and performFinish all dereference it.
	 */
	private IDM_DropDatabaseAction dmDropDatabaseAction = null;
	
    /**
     * creates a new wizard for the drop action
     */
    public DropDatabaseWizard()
    {
    }

	/***************************************************************************
	 * Wizard
	 **************************************************************************/
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		setWindowTitle(DBMUIMessages.getString("DropDatabase.Window.text"));

		Object firstObject = selection.getFirstElement();
		// A selected existing action is reused as is; if it is not NEW, addPages adds only the
		// state page.
		if(firstObject instanceof IDM_DropDatabaseAction)
		{
			dmDropDatabaseAction = (IDM_DropDatabaseAction)firstObject;
		}
		else
		{
			super.init(workbench, selection);
			if(dmDatabase==null)
			{
				// Without a dmDatabase, the action is built from an IDatabaseMaxDB selection, with
				// server and database names copied over and an empty user name and password.
				if(firstObject instanceof IDatabaseMaxDB)
				{
					IDatabaseMaxDB database = (IDatabaseMaxDB)firstObject;
					dmDropDatabaseAction = DBMPlugin.getDMManagement().getNewDropDatabaseAction(CorePlugin.getCoreUser().getUserManagement(), 
																								database.getDatabaseMaxDB());
					dmDropDatabaseAction.setServerName(database.getServerName());
					dmDropDatabaseAction.setDatabaseName(database.getDatabaseName());
					dmDropDatabaseAction.setUserName("");
					dmDropDatabaseAction.setPassword("");
				}					
			}
			else
			{	
				// With a dmDatabase, the action uses that database's session user-management
				// database and is bound to dmDatabase.
				dmDropDatabaseAction = DBMPlugin.getDMManagement().getNewDropDatabaseAction(CorePlugin.getCoreUser().getUserManagement(), dmDatabase.getSession().getUMDatabase());
				dmDropDatabaseAction.setDatabase(dmDatabase);
			}
		}
		setNeedsProgressMonitor(true);
	}
    
	@Override
	protected void refreshContents(Object element, IDM_Database dmDatabase, IProgressMonitor progressMonitor) throws DM_Exception
	{
	}

	@Override
	public void addPages() 
	{
		// Example of a NEW action: no dmDatabase gives name, options and state pages; an online
		// dmDatabase gives database-state, options and state pages; an offline one gives options
		// and state pages.
		switch (dmDropDatabaseAction.getState()) 
		{
		case IDM_Action.DM_ACTION_STATE_NEW:
			if(dmDatabase == null)
			{
				addPage(new DropDatabaseNamePage(PAGE_DROPDATABASE_NAME));
			}
			else
			{
				if(!dmDatabase.getState().isOffline())
				{  // cannot delete online database
					addPage(new DropDatabaseDatabaseStatePage());
				}
			}
			addPage(new DropDatabaseOptionsPage(PAGE_DROPDATABASE_OPTIONS));
			break;
		default:
			break;
		}
		addPage(new DropDatabaseStatePage(PAGE_DROPDATABASE_STATE));
	}

	@Override
	public boolean performCancel()
	{
		// Every branch, including the fallback, returns true, so cancel always closes the wizard.
		switch (dmDropDatabaseAction.getState()) 
		{
			case IDM_Action.DM_ACTION_STATE_NEW:
				return performCancelNew();
			case IDM_Action.DM_ACTION_STATE_START:
				return performCancelStart();
			case IDM_Action.DM_ACTION_STATE_RUNNING:
				return performCancelRunning();
			case IDM_Action.DM_ACTION_STATE_ERROR:
				return performCancelError();
		}
		return true;
	}
	
	@Override
	public boolean performFinish() 
	{
		// Only a START action launches the drop; in any other state, finish just closes.
		switch (dmDropDatabaseAction.getState()) 
		{
		case IDM_Action.DM_ACTION_STATE_START:
			return performFinishStart();
		default:
			return true;
		}
	}

	public IDM_DropDatabaseAction getDMDropDatabaseAction()
	{
		return dmDropDatabaseAction;
	}
	
	/***************************************************************************
	 * PRIVATE METHODS
	 **************************************************************************/
	private boolean performCancelNew()
	{
		return true; 
	}
	
	private boolean performCancelStart()
	{
		return true; 
	}
	
	private boolean performCancelRunning()
	{
		return true; 
	}
	
	private boolean performCancelError()
	{
		return true; 
	}
	
	private boolean performFinishStart()
	{
		try {
			// A failure to open the actions view is logged and the drop still goes ahead.
			getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.sap.sdb.tools.ui.dbm.actionsview", null, IWorkbenchPage.VIEW_VISIBLE);
		} catch (PartInitException e) {
			Logger.log(e);
		}
		// The action is registered with the action manager and marked async before start is
		// called.
		DBMPlugin.getDMManagement().getActionManager().addAction(dmDropDatabaseAction);
        dmDropDatabaseAction.setAsync(true);
        try 
        {
        	dmDropDatabaseAction.start();
		} 
        catch (DM_Exception e) 
		{
			Logger.log(e);
		}
        // Returning false keeps the wizard dialog open, so the state page can follow the drop
        // through its events.
        return false;
	}
 }
