/*
 * A folder node listing the distinct participants recorded in the connected database. They are
 * loaded on demand through SQLLayer and rebuilt on refresh.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.ISyncParticipants;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.design.SQLLayer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class SyncParticipants extends SyncFolder implements ISyncParticipants
{
	public SyncParticipants()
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
 			// The connection is looked up by the database of the nearest ConnectionKey ancestor.
 			// If none is open, an error is logged and the folder stays empty.
 			ConDataBase conDB = SyncManUIPlugin.getConDataBase(this.getDatabase());
			if(null == conDB)
			{
				CorePlugin.logConsoleError(PluginResources.getString("No_Valid_Connection"));
				return;
			}
 			// SQLLayer adds one participant child per distinct participant it selects.
 			SQLLayer.selectDistinctParticipants(this, monitor, conDB);
 		}
 		catch (Exception ex)
 		{
 			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_9"));
            SyncManLog.getLogger().error(PluginResources.getString("ErrorText_9"), ex);
 		}
    }

	public void refresh()
	{
		// The children are removed first because the fetch only appends, which would otherwise
		// leave duplicates after a refresh.
		removeAllChildren();
		super.refresh();
	}

	public boolean canRefresh()
	{
		return true;
	}

}
