/*
 * Shows one database as a tree node that loads lazily. Its children are ConnectionKey resources,
 * one for each login assigned to the wrapped UM_DatabaseCommon. refreshConnectionKeys rebuilds
 * those children from scratch on refresh or on a deferred fetch. A second path syncs them in two
 * steps. prepareRefresh sorts current children against the assigned keys into shared update,
 * remove and add lists, which the getters expose, and executeRefresh then applies those lists.
 * Adding or removing a login changes the database object first and the tree after it.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.ui.AssignLogin;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IElementCollector;

public class DatabaseCommon extends Resource implements IDatabaseCommon
{
	/**
	 * Wrapped database object; subclasses cast it to their own type, and setUMObject swaps it
	 * without touching existing children.
	 */
	protected UM_DatabaseCommon m_Database;
	
	public DatabaseCommon(UM_DatabaseCommon database)
	{
		// The value's string form becomes the resource name, which getDatabaseName later returns.
		super(database.getValue().toString());
		Log.getLogger().trace();
		this.m_Database = database;
		// With deferred children, login nodes are loaded through fetchDeferredChildren when the
		// node is expanded, not here.
		super.setDeferredChildren(true);
	}
	
	public UM_DatabaseCommon getDatabase()
	{
		Log.getLogger().trace();
		return this.m_Database;
	}
	
	public String getServerName()
	{
		return this.m_Database.getNodeName();
	}
	
	public String getDatabaseName()
	{
		return this.getName();
	}
	
	/**
	 * Example: server "host1" and database "DB1" give "host1:DB1"; a null or empty server name
	 * gives just "DB1".
	 */
	public String getFullName()
	{
		if (this.getServerName() != null && this.getServerName().length() > 0)
			return this.getServerName() + ":" + this.getDatabaseName();
		else
			return this.getDatabaseName();
	}
	
	public String getServerLabel()
	{
		// A server that CorePlugin judges to be the local host is shown as "<Local>" instead of
		// its name.
		if (CorePlugin.isLocalHost(this.getServerName()))
			return "<Local>";
		else
			return this.getServerName();
	}

	public String getFullLabel()
	{
		// Unlike getFullName there is no empty-server check, so the result always holds a colon.
		return this.getServerLabel() + ":" + this.getDatabaseName();
	}

	public String getIcon()
	{
		return "res://obj16/db";
	}
	
	public String getNamespace()
	{
		return "com.sap.sdb.tools.resources.usermanagement";
	}

	public boolean canRestoreState()
	{
		return true;
	}
	
	public boolean canRefresh()
	{
		Log.getLogger().trace();
		return true;
	}
	
	public boolean canDelete()
	{
		Log.getLogger().trace();
		return true;
	}
	
	public void refresh()
	{
		Log.getLogger().trace();
		// A null collector makes refreshConnectionKeys add the rebuilt keys as children directly,
		// before the base refresh runs.
		this.refreshConnectionKeys(null, null);
		super.refresh();
	}
	
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		Log.getLogger().trace();
		// The collector is passed on, so the rebuilt keys go to the collector for the deferred
		// fetch instead of being added as children here.
		this.refreshConnectionKeys(collector, monitor);
		super.fetchDeferredChildren(collector, monitor);
	}

	public UM_ConnectionKey addConnectionKey(String alias, String userName, String password) throws UM_Exception
	{
		Log.getLogger().trace();
		UM_ConnectionKey umConnectionKey = null;
		// Looks for a key already stored under this alias; it is returned unchanged when the
		// credentials below are not both given.
		umConnectionKey = this.m_Database.getConnectionKeys(new UM_ValueFilter(alias)).getFirstConnectionKey();
		// Only a non-null, non-empty user and password change anything. Example: alias "A" with
		// user "" returns the existing key for "A", or null, and nothing is written.
		if (userName != null && password != null && userName.length() > 0 && password.length() > 0)
		{
			if (umConnectionKey == null)
			{
				// No key exists under the alias yet, so one is created before its parameters are
				// set.
				umConnectionKey = this.m_Database.addConnectionKey(alias);
			}
			umConnectionKey.setConnectionParameter(userName, password);
			// Rebuilds the children so the tree shows the new or changed login.
			this.refreshConnectionKeys(null, null);
		}
		return umConnectionKey;
	}
	
	public void removeConnectionKey(String alias) throws UM_Exception
	{
		Log.getLogger().trace();
		// The database deletion runs first; if it throws, the tree is left as it was.
		this.m_Database.deleteConnectionKeys(new UM_ValueFilter(alias));
		// Only a child with this alias that is a ConnectionKey is deleted from the tree.
		com.sap.sdb.tools.resources.base.IResource resource = this.getChild(alias);
		if (resource instanceof ConnectionKey)
			resource.delete();
	}
	
	// offers to assign a login when the database has none assigned yet
	public void expanded()
	{
		// Captured because inside the anonymous Runnable, this would refer to the Runnable and not
		// to the database node.
		final IResource resource = this;
		// Until the view state is restored, no login check is made and expansion proceeds
		// silently.
		if (CorePlugin.getCoreUser().isViewStateRestored())
		{
			// The check and any dialog run later on the display thread, after super.expanded below
			// has returned.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					try
					{
						// Fewer than one means no login is assigned, so the user is offered the
						// dialog to assign one.
						if (m_Database.getConnectionKeysAssigned().getSize() < 1)
						{
							AssignLogin dialog = new AssignLogin(resource);
							dialog.run();
						}
					}
					catch (UM_Exception e)
					{
						// A failed check is logged and also shown to the user; expansion itself is
						// not undone.
						Log.getLogger().error("Check logins failed", e);
						UM_ResourcesPlugin.showException("Check logins failed");
					}
				}
			});
		}
		super.expanded();
	}

	public void prepareRefresh() throws UM_Exception
	{
		// Clearing first keeps results of an earlier call from mixing into this one.
		this.toUpdate.clear();
		this.toRemove.clear();
		this.toAdd.clear();
		
		HashMap<IConnectionKey, UM_ConnectionKey> existing = new HashMap<IConnectionKey, UM_ConnectionKey>();
		
		com.sap.sdb.tools.resources.base.IResource[] connectionKeys = getChildren(ConnectionKey.class);
		for (int i = 0; i < connectionKeys.length; i++)
		{
			// Maps each ConnectionKey child to the key object it currently wraps, for comparison
			// with the fresh list.
			existing.put((IConnectionKey)connectionKeys[i], ((IConnectionKey)connectionKeys[i]).getConnectionKey());
		}
		
		ArrayList<UM_ConnectionKey> refreshed = new ArrayList<UM_ConnectionKey>();
		// Snapshot of the logins the database has assigned now; a UM_Exception here leaves the
		// three lists empty.
		UM_ConnectionKeys umConnectionKeys = this.m_Database.getConnectionKeysAssigned();
		UM_Iterator umIterator = umConnectionKeys.iterator();
		while (umIterator.hasNext())
		{
			refreshed.add((UM_ConnectionKey)umIterator.next());
		}
		
		this.getLists(existing, refreshed, this.toUpdate, this.toRemove, this.toAdd);
	}
	
	/**
	 * Filled by prepareRefresh and consumed by executeRefresh; the getters return these same live
	 * collections.
	 */
	private HashMap<IConnectionKey, UM_ConnectionKey> toUpdate = new HashMap<IConnectionKey, UM_ConnectionKey>();
	private ArrayList<IConnectionKey> toRemove = new ArrayList<IConnectionKey>();
	private ArrayList<UM_ConnectionKey> toAdd = new ArrayList<UM_ConnectionKey>();
	
	public Map<IConnectionKey, UM_ConnectionKey> getToUpdate()
	{
		return this.toUpdate;
	}
	
	public Collection<IConnectionKey> getToRemove()
	{
		return this.toRemove;
	}

	public Collection<UM_ConnectionKey> getToAdd()
	{
		return this.toAdd;
	}
	
	/**
	 * Applies the lists from the last prepareRefresh, so that method must run first; the order is
	 * update, then remove, then add.
	 */
	public void executeRefresh()
	{
		Iterator<Map.Entry<IConnectionKey, UM_ConnectionKey>> updateIterator = this.toUpdate.entrySet().iterator();
		while (updateIterator.hasNext())
		{
			Map.Entry<IConnectionKey, UM_ConnectionKey> entry = updateIterator.next();
			IConnectionKey connectionKey = entry.getKey();
			UM_ConnectionKey umConnectionKey = entry.getValue();
			// Existing nodes keep their identity and only take the matching key object from the
			// fresh list.
			connectionKey.setConnectionKey(umConnectionKey);
		}
		
		Iterator<IConnectionKey> removeIterator = this.toRemove.iterator();
		while (removeIterator.hasNext())
		{
			IConnectionKey connectionKey = removeIterator.next();
			connectionKey.delete();
		}
		
		Iterator<UM_ConnectionKey> addIterator = this.toAdd.iterator();
		while (addIterator.hasNext())
		{
			UM_ConnectionKey umConnectionKey = addIterator.next();
			// Keys with no matching child get a new node.
			IConnectionKey connectionKey = new ConnectionKey(umConnectionKey);
			this.addChild(connectionKey);
		}
	}

	private void refreshConnectionKeys(IElementCollector collector, IProgressMonitor monitor)
	{
		Log.getLogger().trace();
		try
		{
			// All ConnectionKey children are dropped first, so the rebuild starts empty. If
			// reading the keys fails, the node is left with no login children, or only those made
			// before the failure.
			this.removeAllChildren(ConnectionKey.class);
			UM_ConnectionKeys conKeys = this.m_Database.getConnectionKeysAssigned();
			UM_Iterator i = conKeys.iterator();
			UM_ConnectionKey currentConKey = null;
			ConnectionKey resConKey = null;
			while (i.hasNext())
			{
				currentConKey = (UM_ConnectionKey)i.next();
				resConKey = new ConnectionKey(currentConKey);
				if (collector != null)
					collector.add(resConKey, monitor);
				else
					this.addChild(resConKey);
			}
		}
		catch (UM_Exception e)
		{
			// Failure is only logged, not shown to the user.
			Log.getLogger().error("Can not get logins", e);
		}
	}

	/**
	 * Returns the first ConnectionKey child whose key name equals conKey's name, or null when none
	 * matches.
	 */
	private ConnectionKey findResource(UM_ConnectionKey conKey)
	{
		Log.getLogger().trace();
		IResource[] resources = this.getChildren();
		for (int i = 0; i < resources.length; i++)
		{
			IResource res = resources[i];
			if (res instanceof ConnectionKey)
			{
				if (((ConnectionKey)res).getConnectionKey().getName().equals(conKey.getName()))
					return (ConnectionKey)res;
			}
		}
		return null;
	}
	
	// sorts the keys into those to update, to remove and to add
	private void getLists(Map<IConnectionKey, UM_ConnectionKey> existing, Collection<UM_ConnectionKey> refreshed,
		Map<IConnectionKey, UM_ConnectionKey> toUpdate, Collection<IConnectionKey> toRemove, Collection<UM_ConnectionKey> toAdd)
	{
		// First pass: each existing child is matched by equals against the fresh keys. Example:
		// existing A and B with fresh B and C gives B to update and A to remove; the second pass
		// adds C.
		Iterator<Map.Entry<IConnectionKey, UM_ConnectionKey>> existingIterator = existing.entrySet().iterator();
		while (existingIterator.hasNext())
		{
			Map.Entry<IConnectionKey, UM_ConnectionKey> entry = existingIterator.next();
			UM_ConnectionKey umConnectionKey = entry.getValue();
			
			boolean contains = false;
			Iterator<UM_ConnectionKey> refreshedIterator = refreshed.iterator();
			while (refreshedIterator.hasNext())
			{
				UM_ConnectionKey refreshedKey = refreshedIterator.next();
				if (refreshedKey.equals(entry.getValue()))
				{
					// The fresh instance replaces the old one, so the node ends up holding the
					// current key object.
					umConnectionKey = refreshedKey;
					contains = true;
					break;
				}
			}
			if (contains)
				toUpdate.put(entry.getKey(), umConnectionKey);
			else
				toRemove.add(entry.getKey());
		}
		
		// Second pass: a fresh key with no equal value among the existing ones is new and goes to
		// toAdd. Both passes compare every pair.
		Iterator<UM_ConnectionKey> refreshedIterator = refreshed.iterator();
		while (refreshedIterator.hasNext())
		{
			UM_ConnectionKey umConnectionKey = refreshedIterator.next();
			boolean contains = false;
			Iterator<UM_ConnectionKey> existingValuesIterator = existing.values().iterator();
			while (existingValuesIterator.hasNext())
			{
				if (existingValuesIterator.next().equals(umConnectionKey))
				{
					contains = true;
					break;
				}
			}
			if (!contains)
				toAdd.add(umConnectionKey);
		}
	}
	
	
	public UM_Object getUMObject()
	{
		return this.m_Database;
	}

	public void setUMObject(UM_Object umObject)
	{
		// An argument that is not a UM_DatabaseCommon throws ClassCastException here.
		this.m_Database = (UM_DatabaseCommon)umObject;
	}
}
