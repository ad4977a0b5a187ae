/*
 * Eclipse UI plug-in activator for the database manager UI. The constructor publishes the instance
 * through a static field, start registers the adapter builders and opens a DBMUIConsole, and stop
 * unregisters them and closes it; getConsole reaches the console through that shared instance. As
 * a workbench listener it can veto shutdown: running database management actions are asked in turn
 * to close, and if one refuses, the user is asked whether to terminate all of them.
 */
package com.sap.sdb.tools.ui.dbm;

import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.ui.console.Console;
import com.sap.sdb.tools.ui.dbm.actions.ActionFilterAdapterBuilder;
import com.sap.sdb.tools.ui.dbm.model.WorkbenchAdapterBuilder;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class DBMUIPlugin extends AbstractUIPlugin implements IWorkbenchListener {

	public static final String PLUGIN_ID = "com.sap.sdb.tools.ui.dbm";
	public static final String DIAGNOSIS_FILE_EDITOR_ID = "com.sap.sdb.tools.ui.dbm.editors.diagnosisfile.diagnosisfileeditor";
	public static final String SERVER_INFO_EDITOR_ID = "com.sap.sdb.tools.ui.dbm.editors.serverinfo.serverinfoeditor";

	/**
	 * Set in the constructor; getDefault and getConsole read it, so they depend on the plug-in
	 * having been constructed.
	 */
	private static DBMUIPlugin plugin;
	private DBMUIConsole dbmUIConsole;

	public DBMUIPlugin() {
		super();
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Registering here lets preShutdown run before the workbench closes.
		getWorkbench().addWorkbenchListener(this);
		
		WorkbenchAdapterBuilder.register();
		ActionFilterAdapterBuilder.register();
		
		dbmUIConsole = new DBMUIConsole();
		dbmUIConsole.open();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
	    super.stop(context);
		ActionFilterAdapterBuilder.unregister();
		WorkbenchAdapterBuilder.unregister();

		// Undoes the open done in start.
		dbmUIConsole.close();
		dbmUIConsole = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static DBMUIPlugin getDefault() {
		return plugin;
	}

	
	public static Console getConsole() {
		// Returns null while no console is shown, for example when the console preference is
		// disabled.
		return plugin.dbmUIConsole.getConsole();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchListener#preShutdown()
	 */
	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		boolean shutdown = true;
		
		// Actions are closed in order, and the first one whose close(forced) returns false stops
		// the loop, leaving later ones unasked.
		IDM_Action[] dmActions = DBMPlugin.getDMManagement().getActionManager().getActions();
		for (int i = 0; i < dmActions.length; ++i) {
			shutdown = dmActions[i].close(forced);
			if (!shutdown) {
				break;
			}
		}
		// Example: with three actions where the second refuses, the first is already closed, the
		// third is not asked, and the dialog then decides.
		if (!shutdown) {
			shutdown = handleOpenActions(dmActions);
		}
		
		return shutdown;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchListener#postShutdown()
	 */
	public void postShutdown(IWorkbench workbench) { }
	
	private boolean handleOpenActions(IDM_Action[] dmActions) {
		boolean close = false;
		
		close = MessageDialog.openQuestion(
			getWorkbench().getActiveWorkbenchWindow().getShell(),
			"Terminate Actions", 
			"There are running actions. Terminate running action and continue closing Database Studio?"
		);
		if (close) {
			for (int i = 0; i < dmActions.length; ++i) {
				// Every action is closed again with force, including those that already closed in
				// the loop above; the results of close(true) are ignored.
				dmActions[i].close(true);
			}
		}

		// Returning false cancels the workbench shutdown.
		return close;
	}
}
