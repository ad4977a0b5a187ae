/*
 * Tree resource wrapping a UM_ConnectionKey, placed under a DatabaseCommon parent. It looks up the
 * key's database session, logs out, picks an icon by link state, answers one action filter test
 * and handles drops by broadcasting an event. Its extensions are refreshed in two steps.
 * prepareRefresh fills toRemove with the extensions that fail validation against this key.
 * executeRefresh deletes them and reloads the extensions, so prepareRefresh must run first;
 * getToRemove exposes the list between the two calls.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.IResourceDropTarget;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceExtension;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMinDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ConnectionKey extends Resource implements IConnectionKey, IResourceActionFilter, IResourceDropTarget
{

	private UM_ConnectionKey m_ConnectionKey;

	/**
	 * Filled by prepareRefresh and read by executeRefresh; it is cleared only at the start of
	 * prepareRefresh, so it holds its entries until the next prepare.
	 */
	private ArrayList<IResourceExtension> toRemove = new ArrayList<IResourceExtension>();
	
	public ConnectionKey(UM_ConnectionKey connectionKey)
	{
		// The resource takes the key's name, so connectionKey must not be null.
		super(connectionKey.getName());
		Log.getLogger().trace();
		m_ConnectionKey = connectionKey;

	}

	public UM_ConnectionKey getConnectionKey()
	{
		Log.getLogger().trace();
		return m_ConnectionKey;
	}

	public void setConnectionKey(UM_ConnectionKey umConnectionKey)
	{
		Log.getLogger().trace();
		m_ConnectionKey = umConnectionKey;
	}

	public DatabaseCommon getDatabase()
	{
		// The cast requires the parent to be a DatabaseCommon; any other parent throws
		// ClassCastException.
		return (DatabaseCommon) getParent();
	}

	public UM_DatabaseSession getDatabaseSession()
	{
		// The session is found through the core user's user management, by this key's database and
		// the key itself.
		return CorePlugin.getCoreUser().getUserManagement().getDatabaseSession(getDatabase().getDatabase(),
				this.getConnectionKey());
	}

	public void logout()
	{
		// The node is collapsed and emptied first; a UM_Exception while closing sessions is only
		// logged, so the tree is emptied even if closing fails.
		this.collapse();
		this.removeAllChildren();
		try
		{
			getDatabase().getDatabase().closeSessions(this.getConnectionKey());
		} catch (UM_Exception e)
		{
			Log.getLogger().error(e.getMessage(), e);
		}
	}

	public String getIcon()
	{
		Log.getLogger().trace();
		if (m_ConnectionKey.isLink())
			return "res://obj16/key_link";
		else
			return "res://obj16/key";
	}

	@SuppressWarnings("unused")
	public boolean canRefresh()
	{
		Log.getLogger().trace();
		return true;
	}
	@SuppressWarnings("unused")
	public boolean canDelete()
	{
		Log.getLogger().trace();
		return true;// TODO: why is this fixed to TRUE ? This min-key might not
					// be a link and could not be deleted then. Why not
					// m_ConnectionKey.isLink() ???
	}
	@SuppressWarnings("unused")
	public boolean canDrag()
	{
		Log.getLogger().trace();
		return true;
	}
	@SuppressWarnings("unused")
	public String getNamespace()
	{
		Log.getLogger().trace();
		return "com.sap.sdb.tools.resources.usermanagement";
	}
	
	public boolean testAttribute(String name, String value)
	{
		Log.getLogger().trace();
		// Only filterLinkedCatalogs is tested. It is true when the parent's database is a
		// UM_DatabaseMinDB whose isDQE is true; any other name, database type or exception gives
		// false.
		if (name.equals("filterLinkedCatalogs")) //TODO: could there be other/additional tests?
		{
			UM_DatabaseCommon umDB = this.getDatabase().getDatabase();
			try {
				if (umDB != null && umDB instanceof UM_DatabaseMinDB && ((UM_DatabaseMinDB) umDB).isDQE()) {
					return true;
				}
			} catch (UM_Exception e) {
				Log.getLogger().error("Can not determine database type", e);
				UM_ResourcesPlugin.showException("Can not determine database type");
			}
		}
		return false;// TODO: add corresponding tests
	}

	@SuppressWarnings("unused")
	public boolean validateDrop(IResource[] resources)
	{
		// here as dummy check:
		if ((1 == resources.length) && (this != resources[0]))
			return true;
		else
			return false;// TODO: implement correct test,
	}
	
	public boolean performDrop(IResource[] resources)
	{
		// here as dummy action
		if (1 == resources.length) 
		{
			// The dragged resource goes first and this key, the target, second, and they are
			// broadcast as a dropped event.
			IResource[] _res = new Resource[2];
			_res[0] = resources[0];
			_res[1] = this;
			BaseResourcesPlugin.getWorkspace().broadcastResourceEvent(_res, IResourceEvent.RESOURCE_EVENT_DROPPED);
			return true;
		}
		else
			return false;	
	}

	@Override
	public void setName(String name)
	{
		super.setName(name);
		// Each rename is followed by a refresh of this resource.
		super.refresh(); 
	}
	
	/**
	 * First step of a refresh: every extension that no longer validates against this key is queued
	 * in toRemove.
	 */
	public void prepareRefresh() 
	{
		toRemove.clear();
		IResourceExtension[] resourceExtensions = getExtensions();
		for (int i = 0; i < resourceExtensions.length; i++) 
		{
			if (!resourceExtensions[i].validate(this))
				toRemove.add(resourceExtensions[i]);
		}
	}

	public Collection<IResourceExtension> getToRemove()
	{
		return toRemove;
	}
	
	public void executeRefresh() 
	{
		Iterator<IResourceExtension> i = toRemove.iterator();
		while (i.hasNext())
		{
			IResourceExtension resourceExtension = i.next();
			resourceExtension.delete();
		}
		// A negative loadedExtensions result skips reloading the extensions.
		if (this.loadedExtensions() >= 0) 
		{
			BaseResourcesPlugin.getExtensionManager().loadResourceExtensions(this, null, null);
		}
	}

	public UM_Object getUMObject()
	{
		return m_ConnectionKey;
	}

	/**
	 * Any UM_Object that is not a UM_ConnectionKey throws ClassCastException here.
	 */
	public void setUMObject(UM_Object umObject)
	{
		m_ConnectionKey = (UM_ConnectionKey) umObject;
	}

}
