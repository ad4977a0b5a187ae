/*
 * A folder node listing the replication tables of the connected database. Its children are fetched
 * on demand through SQLLayer, and they are cleared and refetched on refresh.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.IRepTables;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.design.SQLLayer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class RepTables extends SyncFolder implements IRepTables
{
	public RepTables()
	{
		setDeferredChildren(true);
	}

	public void open()
	{
	}

	public void close()
	{
	}

    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
    {
        try
        {
        	// If no connection is registered for this folder's database, an error is logged and
        	// the folder stays empty.
        	ConDataBase conDB = SyncManUIPlugin.getConDataBase( getDatabase() );
        	if(null == conDB)
         	{
        		CorePlugin.logConsoleError(PluginResources.getString("No_Valid_Connection"));
        		return;
         	}
        	// SQLLayer adds the schema nodes as children of this folder, and each schema then
        	// loads its own tables on demand.
        	SQLLayer.addRepTableSchema(this, monitor, conDB.getConnection());
 		}
 		catch (Exception ex)
 		{
 			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_8"));
 			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_8"), ex);
 		}
    }

	public void refresh()
	{
		// Children are cleared first because the fetch only adds them and would otherwise
		// duplicate the existing ones.
		removeAllChildren();
		super.refresh();
	}

	public boolean canRefresh()
	{
		return true;
	}
}
