/*
 * A schema node in the synchronization tree whose children, the replication tables, are loaded on
 * demand from the database connection found through the tree's ancestors.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.design.SQLLayer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class RepSchema extends SyncResource
{
	public RepSchema(String name)
	{
		super(name);
		setDeferredChildren(true);
	}

	public String getIcon()
	{
		return "icons/full/obj16/schema.gif";
	}

	public String getNamespace()
	{
		return "com.sap.sdb.tools.ui.syncman";
	}

    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
    {
    	try
        {
    		// The connection is found by the database of the nearest ConnectionKey ancestor. With
    		// no open connection, only a console error is logged and no children are added.
    		ConDataBase conDB = SyncManUIPlugin.getConDataBase( this.getDatabase() );
            if(null == conDB)
            {
            	CorePlugin.logConsoleError(PluginResources.getString("No_Valid_Connection"));
            	return;
            }
        	// SQLLayer adds the tables directly as children of this node. The final argument is
        	// passed as null.
        	SQLLayer.addRepTables(this, monitor, conDB.getConnection(), null);
 		}
 		catch (Exception ex)
 		{
 			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_11"));
 			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_11"), ex);
 		}
    }

}
