/*
 * Folder resource that lists the server infos of the extension's database as ServerInfo children.
 * refresh reloads them in a background DBMJob, showing a pending child while it runs, and
 * fetchDeferredChildren reloads them on the deferred-fetch thread. Both paths end in the
 * synchronized fillFolder, which only adds children for names not yet present and then raises a
 * folder-refreshed event.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_ServerInfo;
import com.sap.sdb.tools.databasemanagement.IDM_ServerInfos;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.resources.management.IManagementEvent;
import com.sap.sdb.tools.resources.management.IPendingItem;
import com.sap.sdb.tools.resources.management.IServerInfo;
import com.sap.sdb.tools.resources.management.IServerInfos;
import com.sap.sdb.tools.resources.management.Logger;
import com.sap.sdb.tools.resources.management.ManagementResourcesPlugin;
import com.sap.sdb.tools.resources.management.internal.events.ManagementEvent;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class ServerInfos extends ManagementExtension implements IServerInfos {
	/**
	 * The pending child shown while a refresh job runs; null when none is shown.
	 */
	private IPendingItem pendingItem = null;

	public ServerInfos()
	{
	}

	public IDM_ServerInfos getDMServerInfos()
	{
		// With no database this returns null, and refresh then schedules nothing.
		IDM_Database dmDatabase = getDMDatabase();
		
		if (dmDatabase != null)
			return dmDatabase.getServerInfos();
		
		return null;
	}

	public void addPendingItem(String message) {
		pendingItem = new PendingItem(message);
		addChild(pendingItem);
	}

	public void removePendingItem() {
		if (pendingItem != null) {
			pendingItem.delete();
			pendingItem = null;
		}
	}

	
	
    //
    // Override
    //
	
	public boolean isDeferredChildren()
	{
		return true;
	}
	
	public boolean canRefresh() 
	{
		return true;
	}
	
	public void refresh()
	{
		final IDM_ServerInfos dmServerInfos = getDMServerInfos();
		// Captured because inside the anonymous listener `this` refers to the adapter, not the
		// folder.
		final IServerInfos serverInfos = this;

		if (dmServerInfos != null) {
			DBMJob job = new DBMJob(dmServerInfos.getDatabase(), "Refresh Database Server")
			{
				@Override
				protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
					dmServerInfos.refresh(false);
				}
			};
			job.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void aboutToRun(IJobChangeEvent event) {
					// Added just before the job starts, so the tree shows a placeholder during the
					// reload.
					serverInfos.addPendingItem(null);
				}

				@Override
				public void done(IJobChangeEvent event) {
					// done is called however the job ends, so the folder is filled and the pending
					// child removed even after a failure; filling first keeps the folder from
					// being momentarily empty.
					fillFolder();
					serverInfos.removePendingItem();
				}
			});
			job.schedule();
		}	
	}

	public String getIcon() 
	{
		return "res://obj16/admin_folder";
	}
	
	public String[] getDetailsHeaders() {
    	return IServerInfo.DETAIL_HEADER;
	}

	/**
	 * The server infos are listed while the tree still shows its pending item; an expanded folder
	 * left empty collapses, and the tree then keeps a blank row in it. The refresh
	 * the expand action starts fills the folder at the same time, so filling is synchronized.
	 */
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		IDM_ServerInfos dmServerInfos = getDMServerInfos();
		if (dmServerInfos != null) {
			try {
				dmServerInfos.refresh(false);
				fillFolder();
			} catch (DM_Exception e) {
				Logger.log(e);
			}
		}
		super.fetchDeferredChildren(collector, monitor);
	}

	
	
	
	//
	// Private 
	//	

	private synchronized void fillFolder() {
		IDM_Database dmDatabase = getDMDatabase();
		if (dmDatabase != null) {
			// The iterator is raw, so each value is cast to IDM_ServerInfo.
			Iterator i = dmDatabase.getServerInfos().values().iterator();
			while (i.hasNext()) {
				IDM_ServerInfo dmServerInfo = (IDM_ServerInfo)i.next();
				// Looking up by name keeps repeated fills, from the job and the deferred fetch
				// alike, from adding duplicates.
				IServerInfo serverInfo = (IServerInfo)getChild(dmServerInfo.getName());
				if (serverInfo == null) {
					serverInfo = new ServerInfo(dmServerInfo, this);
					addChild(serverInfo);
				}
			}
		}
		
		// Raised even when there is no database, so listeners hear of every fill attempt.
		ManagementResourcesPlugin.raiseEvent(new ManagementEvent(this, IManagementEvent.MANAGEMENT_EVENT_FOLDER_REFRESHED));
	}
}
