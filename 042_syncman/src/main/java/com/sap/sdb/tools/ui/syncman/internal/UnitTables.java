/*
 * Category node under a master unit that lists the unit's replication tables. Its children are
 * loaded lazily by SQLLayer.addUnitTables, using the parent unit's participant ID and the plugin's
 * connection for this database. Dropped replication tables are added to the parent participant and
 * the list is reloaded. getParent() is cast to IUnit throughout, so the node must sit below a
 * unit.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDropTarget;
import com.sap.sdb.tools.ui.syncman.IRepTable;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.design.SQLLayer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class UnitTables extends SyncResource 
							     implements IResourceCategory,
									        IResourceActionFilter,
									        IResourceDropTarget
{
	public UnitTables() {
		super(PluginResources.getString("UnitTables.Unit_Tables_Label"));
		setDeferredChildren(true);
	}

	public String getIcon() {
		return "icons/full/obj16/unittables.gif";
	}
	
	public String getNamespace() {
		return "com.sap.sdb.tools.ui.syncman";
	}

	/**
	 * Without a connection, the error is logged and the node stays empty. Any other exception is
	 * logged, and children already added by SQLLayer remain.
	 */
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		try {
			ConDataBase conDB = SyncManUIPlugin.getConDataBase(getDatabase());
			if(conDB == null) {
				CorePlugin.logConsoleError(PluginResources.getString("No_Valid_Connection"));				
				return;
			}
			SQLLayer.addUnitTables(this, 
								   monitor,
								   conDB.getConnection(),
				   				   ((IUnit)getParent()).getData().getParticipantID(),
				   				   ((IUnit)getParent()).getData().getParticipantID());
		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_10"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_10"),ex);
		}
	}

	public int getCategory() {
		return 0;
	}

	public boolean canRefresh() {
		return true;
	}

	/**
	 * The children are cleared so that the deferred fetch runs again and reads the current tables.
	 */
	public void refresh() {
		removeAllChildren();
		super.refresh();		
	}

	public boolean testAttribute(String name, String value) {
		return true;
	}

	/**
	 * The drop is accepted if at least one resource is a replication table; resources of other
	 * types are ignored.
	 */
	public boolean validateDrop(IResource[] resources) {	
		for(int i=0;i<resources.length;i++) {			
			if(resources[i] instanceof IRepTable) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The list is reloaded after each table is added, so dropping three tables triggers three
	 * refreshes.
	 */
	public boolean performDrop(IResource[] resources) {
		for(int i=0;i<resources.length;i++) {
			if(resources[i] instanceof IRepTable) {
				SyncManUIPlugin.addRepTableToUnit(SyncManUIPlugin.getConDataBase(getDatabase()), 
												  ((IUnit)getParent()).getData(), 
												  ((IRepTable)resources[i]).getData());
				refresh();  
			}
		}
		return true;
	}
}
