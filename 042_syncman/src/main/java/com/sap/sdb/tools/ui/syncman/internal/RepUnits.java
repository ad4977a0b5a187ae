/*
 * A folder node listing the replication units, fetched on demand from the connected database
 * through SQLLayer.addParticipants. Refresh clears the children so the next fetch rebuilds them.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.IRepUnits;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.design.SQLLayer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class RepUnits
	extends SyncFolder
	implements IRepUnits
{
	public RepUnits()
	{
		setDeferredChildren(true);
	}

	public void open()
	{
	}

	public void close()
	{
	}


	public void refresh()
	{
		// The fetch only adds children, so they are removed here first to keep a reload from
		// duplicating entries.
		removeAllChildren();
		super.refresh();
	}

	public boolean canRefresh()
	{
		return true;
	}

	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
	{
 		try
 		{
 			// A missing connection is logged and the fetch ends with no children.
 			ConDataBase conDB = SyncManUIPlugin.getConDataBase( getDatabase() );
			if(null == conDB)
			{
				CorePlugin.logConsoleError(PluginResources.getString("No_Valid_Connection"));
				return;
			}
            // The connection wrapper itself is passed rather than its JDBC connection, along with
            // fixed arguments -1L, true and false.
            SQLLayer.addParticipants(this, monitor, conDB, -1L, true, false);
		}
		catch (Exception ex)
		{
			CorePlugin.logConsoleError( PluginResources.getString("ErrorText_7"));
			SyncManLog.getLogger().error( PluginResources.getString("ErrorText_7"), ex);
		}
	}

}
