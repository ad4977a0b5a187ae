package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseCommon;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IRepTables;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.dialogs.ImportRepTableDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * ChooseTableForSyncAction is an action which will be executed, if the 
 * choose table for sync action will be activated by user.
 * It implements the action for choose table for sync action.
 */
public class ChooseTableForSyncAction extends BaseResourceAction 
{
	/**
	 * Constructor of the ChooseTableForSyncAction class
	 */
	public ChooseTableForSyncAction() 
	{
		super();
	}

	/**
	 * run the choose table for sync action
	 */
	public void run() 
	{
        IResource res = getFirstSelectedResource();
        // get IRepTables folder
        if ( res instanceof IRepTables )
        {
            // Needs the active workbench window, so this must run on the UI thread.
            Shell shell = 
            	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            IRepTables repTables = (IRepTables) res;
        	// get ConDataBase from the database of the folder
            DatabaseCommon extDb = repTables.getDatabase();
            ConDataBase conDB = SyncManUIPlugin.getConDataBase(extDb);        	
        	// With no connection data for the database, only a console error is logged and no
        	// dialog opens.
        	if (conDB != null)
        	{
	            ImportRepTableDialog dlg = 
	            	new ImportRepTableDialog(shell,conDB, conDB);
		        dlg.setBlockOnOpen(true);
		        int returnCode = dlg.open();
		        // The folder is refreshed only when the dialog is confirmed. Cancel leaves the
		        // tree as it is.
		        if ( returnCode == Window.OK )
		        {
		        	repTables.refresh();
		        }
        	}
        	else
	        {
	        	CorePlugin.logConsoleError(PluginResources.getString("AddToSyncAction.No_Synchronization"));
	        }
        }
	}

}
