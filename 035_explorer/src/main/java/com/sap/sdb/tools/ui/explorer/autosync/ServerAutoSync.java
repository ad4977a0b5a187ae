/*
 * Keeps a server's registered databases in line with the databases the server itself reports. The
 * listener receives change and expanded events. For each event on a server whose registration
 * preferences enable auto sync, it schedules a background job. The job refreshes the server's
 * database enumeration and first works out which names to delete and which to add. It then applies
 * those changes to the user-management server and to the server's child resources. Registration
 * happens in the constructor, and dispose undoes it.
 */
package com.sap.sdb.tools.ui.explorer.autosync;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_EnumDatabase;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.usermanagement.IServer;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.ui.explorer.ExplorerUIPlugin;
import com.sap.sdb.tools.ui.explorer.Logger;
import com.sap.sdb.tools.ui.explorer.debug.Debug;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Databases;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Listens for resource events on servers and, if auto sync is enabled,
 * synchronizes the registered databases with the databases of the server.
 */
public class ServerAutoSync implements IResourceEventListener {

	public ServerAutoSync() {
		// The mask limits callbacks to change and expanded events; creating an instance starts
		// listening at once.
		int eventMask = IResourceEvent.RESOURCE_EVENT_CHANGE | IResourceEvent.RESOURCE_EVENT_EXPANDED;
		BaseResourcesPlugin.getWorkspace().addResourceEventListener(this, eventMask);
	}
	
	public void dispose() {
		// Without this call the workspace keeps notifying the listener.
		BaseResourcesPlugin.getWorkspace().removeResourceEventListener(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IResourceEventListener#resourceEvent(com.sap.sdb.tools.resources.base.IResourceEvent)
	 */
	public void resourceEvent(IResourceEvent event) {
		IResource resource = event.getResource();
		if (resource instanceof IServer) {
			IServer server = (IServer)resource;
			// Other resources, and servers with auto sync off, are ignored. Each qualifying event
			// schedules its own job, so repeated events can trigger several syncs.
			if (server.getRegistrationPreferences().isAutoSync()) {
				syncServer(server);
			}
		}
	}

	private void syncServer(IServer server) {
		final UM_Server umServer = server.getServer();
		// The DM server is resolved on the calling thread; its name labels the job.
		final IDM_Server dmServer = DBMPlugin.getDMServer(umServer);
		Job autoSyncJob = new Job("Synchronizing server " + dmServer.getName()) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The enumeration is refreshed before any comparison, so the lists below
					// reflect the server's current state.
					dmServer.getEnumDatabases().refresh(false);
					// Both lists are filled completely before any change is made, so no deletion
					// or addition alters a collection still being iterated.
					ArrayList<String> listDelete = new ArrayList<String>();
					UM_Databases umDatabases = umServer.getDatabases();
					if (Debug.DEBUG) {
						Debug.debug("ServerAutoSync: DM=" + dmServer.getEnumDatabases().size() + " UM=" + umDatabases.getSize());						
					}
					for (UM_Iterator iUMDatabases = umDatabases.iterator(); iUMDatabases.hasNext(); ) {
						UM_Object element = iUMDatabases.next();
						// Only MaxDB database entries can be deleted; other object types in the
						// collection are left untouched.
						if (element instanceof UM_DatabaseMaxDB) {
							UM_DatabaseMaxDB umDatabase = (UM_DatabaseMaxDB)element;
							// Example: registered A and B, server reports B and C, giving
							// listDelete [A] and listAdd [C].
							if (!dmServer.getEnumDatabases().containsKey(umDatabase.getName()))
							{
								listDelete.add(umDatabase.getName());
							}
						}
					}
					ArrayList<String> listAdd = new ArrayList<String>();
					for (Iterator iEnumDatabases = dmServer.getEnumDatabases().values().iterator(); iEnumDatabases.hasNext(); ) {
						IDM_EnumDatabase dmEnumDatabase = (IDM_EnumDatabase)iEnumDatabases.next();
						// A registered object of any type with the same name counts as present, so
						// that name is not added again.
						UM_Object element = umDatabases.getObject(dmEnumDatabase.getName());
						if (element == null) {
							listAdd.add(dmEnumDatabase.getName());
						}
					}
					for (Iterator i = listDelete.iterator(); i.hasNext(); ) {
						String name = (String)i.next();
						if (Debug.DEBUG) { Debug.debug("ServerAutoSync: delete " + name); }
						// The database is removed from user management by name. Then the matching
						// child resource, if the tree has one, is deleted as well.
						umServer.deleteDatabases(new UM_ValueFilter(name));
						IResource resource = server.getChild(name);
						if (resource != null) {
							resource.delete();
						}
					}
					for (Iterator i = listAdd.iterator(); i.hasNext(); ) {
						String name = (String)i.next();
						if (Debug.DEBUG) { Debug.debug("ServerAutoSync: add " + name); }
						UM_DatabaseMaxDB umDatabase = umServer.addDatabase(name);
						IResource resource = server.getChild(name);
						// A child resource is created only when none exists under that name, so
						// the tree gets no duplicate node.
						if (resource == null) {
							resource = new DatabaseMaxDB(umDatabase);
							server.addChild(resource);	
						}
					}
				} catch (DM_Exception e) {
					// DM errors end the job with an error status carrying the DM error code.
					// Deletions or additions already made stay in place.
					Logger.log(e);
					return new Status(IStatus.ERROR, ExplorerUIPlugin.PLUGIN_ID, e.getErrorCode(), e.getMessage(), e);					
				} catch (UM_Exception e) {
					// User-management errors are handled the same way, using that exception's
					// error code.
					Logger.log(e);
					return new Status(IStatus.ERROR, ExplorerUIPlugin.PLUGIN_ID, e.errorCode(), e.getMessage(), e);					
				}
				return Status.OK_STATUS;
			}
		};
		// This listener's done only delegates to the adapter and adds no behaviour of its own.
		autoSyncJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				super.done(event);
			}
		});
		// schedule returns at once; the job runs later on a background worker thread.
		autoSyncJob.schedule();
	}
}
