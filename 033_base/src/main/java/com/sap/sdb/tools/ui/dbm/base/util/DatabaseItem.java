/*
 * Wraps one database that may be shown by several resources, plus the connection found for it: a
 * UM connection key and, for a DBM connection, a dm database. doConnect schedules
 * ConnectDatabaseItemJob, which fills these in through the setters. Once setDMDatabase subscribes
 * the item, handleDMEvent rereads the state, refreshes header usage figures while headers are
 * registered, and refreshes connection-key children. Every state change goes through setState,
 * which adds or deletes problem markers on all resources and notifies the item manager.
 */
package com.sap.sdb.tools.ui.dbm.base.util;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseMessage;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IMarker;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.dbm.base.DBMBaseUIPlugin;
import com.sap.sdb.tools.ui.dbm.base.Logger;
import com.sap.sdb.tools.ui.dbm.base.debug.Debug;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.graphics.Image;

/**
 * Wraps a database and extends it by a dm database and user management
 * connection.
 * 
 */
public class DatabaseItem implements IDM_EventListener
{
	/**
	 * The first element is the primary database used by getDatabase, getUMDatabase and the name
	 * methods; firstElement throws if the vector becomes empty.
	 */
	private final Vector<IDatabaseCommon> resources; // all resources representing this database
	/**
	 * Set by doConnect and reset when the connect job is done, so at most one connect job runs per
	 * item.
	 */
	private boolean connecting;
	private UM_ConnectionKey umConnectionKey;
	private IDM_Database dmDatabase;
	/**
	 * Taken once from the first database, unlike getFullName, which reads the current first
	 * resource.
	 */
	private final String name;
	private final DatabaseState state;
	/**
	 * Counts registered headers; while it is above zero, DM events also refresh the header usage
	 * figures.
	 */
	private int headerReferenceCount = 0;

	public DatabaseItem(IDatabaseCommon database)
	{
		resources = new Vector<IDatabaseCommon> ();
		connecting = false;
		resources.add(database);
		this.name = database.getFullName();
		this.state = new DatabaseState();
	}

	public IDatabaseCommon getDatabase()
	{
		return resources.firstElement();
	}

	public String getName()
	{
		return name;
	}

	public String getFullName()
	{
		return getDatabase().getFullName();
	}

	public String getFullNameConnect()
	{
		// Requires a connection key, so call it only while connected.
		return getDatabase().getFullName() + ":" + getUMConnectionKey().getName();
	}

	public Image getImage()
	{
		// The state overlays go into the second slot, while ERROR uses the third; UNKNOWN returns
		// the plain image.
		Image image = ResourceImages.getImage("obj16/db"); 	
		switch (getState().getValue())
		{
			case OFFLINE:
				return ResourceImages.getOverlayImage(image, 
						new String[] { null, "ovr16/offline" });
			case ADMIN:
				return ResourceImages.getOverlayImage(image, 
						new String[] { null, "ovr16/admin" });
			case ONLINE:
				return ResourceImages.getOverlayImage(image, 
						new String[] { null, "ovr16/online" });
			case ERROR:
				return ResourceImages.getOverlayImage(image, 
						new String[] { null, null, "ovr16/error" });		
			default:
				break;
		}
			
		return image;
	}
    public String getFullLabel()
    {
	    return getDatabase().getFullLabel();
    }
	public String getFullLabelConnect()
	{
	    return getDatabase().getFullLabel() + ":" + getUMConnectionKey().getName();
	}    
	public UM_DatabaseMaxDB getUMDatabase()
	{
		// Assumes the primary resource's database is a UM_DatabaseMaxDB.
		return ((UM_DatabaseMaxDB)resources.firstElement().getDatabase());
	}
	public UM_ConnectionKey getUMConnectionKey() 
	{
		return umConnectionKey;
	}
	public IDM_Database getDMDatabase()
	{
		return dmDatabase;
	}
	public DatabaseState getState()
	{
		return state;
	}
	public boolean isDBM()
	{
		return (dmDatabase != null);
	}
	public boolean isSQL()
	{
		// A SQL connection means a key without a dm database; once a dm database is set, the item
		// counts as DBM.
		return (dmDatabase == null && umConnectionKey != null);
	}
	public boolean isConnected()
	{
		return isDBM() || isSQL();
	}
	public IResource[] getResources()
	{
		return resources.toArray(new IResource[resources.size()]);
	}
	public void addResource(IDatabaseCommon database)
	{
		// A database already present by equals is not added twice.
		if (!resources.contains(database))
			resources.add(database);
	}
	public void removeResource(IDatabaseCommon database)
	{
		resources.remove(database);
	}
	public void doConnect(IConnectionKey doNotUseConnectionKey)
	{
		// Does nothing while a connect job runs or when already connected, so a reconnect needs
		// doDisconnect first.
		if (connecting)
			return;
		if (!isConnected())
		{
			if (Debug.DEBUG_DATABASEITEMMANAGER)
				Debug.debug("DatabaseItem.doConnect()");
			connecting = true;
        	ConnectDatabaseItemJob job = new ConnectDatabaseItemJob(this, doNotUseConnectionKey);
        	job.addJobChangeListener(new JobChangeAdapter()
        	{
        		public void done(IJobChangeEvent event)
        		{
        			// done runs whatever the job result, so the flag is always reset.
        			connecting = false;
        		}
        	});
        	job.schedule();
		}
	}
	public void doDisconnect()
	{
		if (isConnected())
		{
			if (Debug.DEBUG_DATABASEITEMMANAGER)
				Debug.debug("DatabaseItem.doDisconnect()");
			clear();
		}
	}
	public void setUMConnectionKey(UM_ConnectionKey umConnectionKey)
	{
		this.umConnectionKey = umConnectionKey;
	}
	public void setDMDatabase(IDM_Database dmDatabase)
	{
		this.dmDatabase = dmDatabase;
		// For a non-null database, the state is copied before the listener is added, so events
		// only follow a known state.
		if (dmDatabase != null)
		{
			setDMState();
			dmDatabase.getEventManager().addListener(this, new int[] { IDM_Event.DM_EVENT_STATE_CHANGED, IDM_Event.DM_EVENT_MESSAGES_CHANGED } );
		}
	}
	public void setDMState()
	{
		// Requires a dm database. The DBM state is copied, and setState is called again so the
		// last database message, turned into a status, sets the markers; no message deletes them.
		state.setValue(dmDatabase.getState().getValue());
		IStatus status = null;
		IDM_DatabaseMessage dmDatabaseMessage = dmDatabase.getDatabaseMessages().getLastMessage();
		if (dmDatabaseMessage != null)
			status = StatusValues.getStatus(dmDatabaseMessage);
		setState(state.getValue(), status);
	}
	public void setState(DatabaseState.DBSTATE dbState)
	{
		setState(dbState, null);
	}
	public void setState(DatabaseState.DBSTATE dbState, IStatus status)
	{
		state.setValue(dbState);
		// Only a non-OK status adds an error marker to each resource; a null or OK status deletes
		// the markers on every resource.
		if (status != null && !status.isOK())
		{
			Iterator<IDatabaseCommon> i = resources.iterator();
			while (i.hasNext())
			{
				IDatabaseCommon databaseCommon = i.next();
				IMarker marker = databaseCommon.createMarker("com.sap.sdb.tools.resources.base.problemmarker");
				marker.setAttribute("severity", IMarker.SEVERITY_ERROR);
				if (status != null)
					marker.setAttribute("status", status);  
			}
		}
		else
		{
			Iterator<IDatabaseCommon> i = resources.iterator();
			while (i.hasNext())
			{
				IDatabaseCommon databaseCommon = i.next();
				databaseCommon.deleteMarker("com.sap.sdb.tools.resources.base.problemmarker");
			}
		}
		// Fires on every call, even when the state value is unchanged.
		DBMBaseUIPlugin.getDatabaseItemManager().fireDatabaseItemChanged(this);
	}
	public void clear()
	{
		// The listener is removed only from a dm database that is not yet disposed.
		if (dmDatabase != null && !dmDatabase.isDisposed())
			dmDatabase.getEventManager().removeListener(this);
		
		umConnectionKey = null;
		dmDatabase = null;
		// UNKNOWN without a status deletes all problem markers and fires a change event.
		setState(DatabaseState.DBSTATE.UNKNOWN);
	}
	public void registerHeader()
	{
		headerReferenceCount++;
	}
	public void unregisterHeader()
	{
		// Keeps the count from dropping below zero on extra unregister calls.
		if (headerReferenceCount > 0)
			headerReferenceCount--;
	}
	/**
	 * listener method to refresh nodes if changes in db occur
	 */
	public void handleDMEvent(IDM_Event event)
	{
		if (Debug.DEBUG_DATABASEITEMMANAGER)
			Debug.debug("DatabaseItem.handleDMEvent() " + event.toString() + " for " + getName());
		// The state is read again from the dm database rather than from the event.
		setDMState();
		if (headerReferenceCount > 0)
		{
			refreshDMRefreshablesForHeader();
		}
		Iterator<IDatabaseCommon> i = resources.iterator();
		while (i.hasNext())
		{
			IDatabaseCommon database = i.next();

			// cache user connections
			try
			{
				// The returned keys are discarded; a failure is logged and the remaining resources
				// are still processed.
				database.getDatabase().getConnectionKeys();
			}
			catch (UM_Exception e)
			{
				Logger.log(e);
			}

			IResource children[] = database.getChildren();
			for (int ii = 0; ii < children.length; ++ii)
			{
				// Only connection-key children are refreshed, each prepared and then executed.
				if (children[ii] instanceof IConnectionKey)
				{
					IConnectionKey connectionKey = (IConnectionKey)children[ii];	
					connectionKey.prepareRefresh();
					connectionKey.executeRefresh();
				}
			}
		}
	}
	private IDM_Refreshable[] getDMRefreshablesForHeader()
	{
		// Always returns three usage objects, so the length check in the caller always passes.
		return new IDM_Refreshable[] { 
			dmDatabase.getDataArea().getDataAreaUsage(),
			dmDatabase.getLogArea().getLogAreaUsage(),
			dmDatabase.getUserSessions().getUserSessionsUsage()			
		};
	}
	private void refreshDMRefreshablesForHeader()
	{
		final IDM_Refreshable dmRefreshables[] = getDMRefreshablesForHeader();
		if (dmRefreshables.length > 0)
		{
			DBMJob job = new DBMJob(getDMDatabase(), "Refresh header for " + getFullName())
			{
				protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception
				{
					boolean releaseDB = false;
					try
					{
						// Opens a connection only for an online database that is not full;
						// releaseDB makes sure only a connection opened here is released.
						if (dmDatabase.getState().isOnlineAndNotFull())
						{
							// connect
							dmDatabase.connectDB();
							releaseDB = true;
						}
						
						for (int i = 0; i < dmRefreshables.length; ++i)
						{
							try
							{
								// Each refresh is caught on its own, so one failure is logged and
								// the others still run.
								dmRefreshables[i].refresh(true);
							}
							catch (DM_Exception e)
							{
								Logger.log(e);
							}
						}
					}
					finally
					{
						if (releaseDB)
							dmDatabase.releaseDB();
					}
				}
			};
			job.schedule();
		}
	}
}
