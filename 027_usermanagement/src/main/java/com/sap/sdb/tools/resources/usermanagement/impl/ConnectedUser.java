/*
 * Tree node under a World resource that stands for the user connected to user management, with
 * Landscape resources as its children, loaded on demand. validate binds the node to the parent
 * World's connected user and names it after that user. fetchDeferredChildren then wraps each of
 * that user's landscapes in a Landscape and passes it to a collector, or adds it as a child when
 * there is no collector. refresh drops the Landscape children before the base refresh, so they are
 * built again on the next fetch. m_ConnectedUser is the shared state; validate or setUMObject must
 * set it before any landscapes are fetched.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.usermanagement.IConnectedUser;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Landscapes;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class ConnectedUser extends ResourceExtension implements IConnectedUser, IResourceCategory
{
	/**
	 * Null until validate or setUMObject sets it, and getLandscapes reads it without a null check.
	 */
	UM_UserConnected m_ConnectedUser;
	
	public ConnectedUser()
	{
		m_ConnectedUser = null;
		Log.getLogger().trace();
		// Children are loaded on demand; fetchDeferredChildren below supplies the landscapes.
		super.setDeferredChildren(true);
	}

	@SuppressWarnings("unused")
	public boolean canRestoreState()
	{
		return true;
	}
	@SuppressWarnings("unused")
	public boolean canRefresh()
	{
		Log.getLogger().trace();
		return true;
	}
	public void refresh()
	{
		Log.getLogger().trace();
		// Landscape children are removed before the base refresh so that the next fetch builds
		// them again from the connected user.
		removeMyChildren();
		super.refresh();
	}
	@SuppressWarnings("unused")
	public void open()
	{
		Log.getLogger().trace();
	}

	public boolean validate(IResource parent)
	{
		Log.getLogger().trace();
		// Only a World parent can supply the connected user; any other parent, or a lookup that
		// leaves the field null, ends in the error log and a false result.
		if (parent instanceof World)
		{
			try
			{
				m_ConnectedUser = ((World) parent).getUsermanagement().getConnectedUser();
			} catch (UM_Exception e)
			{
				Log.getLogger().error("Identity not found", e);
				UM_ResourcesPlugin.showException("Identity not found");
			}
			if (m_ConnectedUser != null)
			{
				this.setName(m_ConnectedUser.getName());
				return true;
			}
		}
		Log.getLogger().error("Can not determine connected user");
		return false;
	}

	public void close()
	{
	}

	public int getCategory()
	{
		Log.getLogger().trace();
		// Fixed category value; CurrentWork returns 1200 and Continue returns Integer.MAX_VALUE.
		return 1000;
	}

	public UM_UserConnected getConnectedUser()
	{
		Log.getLogger().trace("");
		return m_ConnectedUser;
	}

	@SuppressWarnings("unused")
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		Log.getLogger().trace();
		// Landscapes are gathered before the base class fetch runs.
		getLandscapes(collector, monitor);
		super.fetchDeferredChildren(collector, monitor);
	}

	/**
	 * Collects only the Landscape children, in child order, and returns an empty array when there
	 * are none.
	 */
	public Landscape[] getLandscapeResources()
	{
		Log.getLogger().trace("");
		Vector<IResource> result = new Vector<>();
		IResource[] resources = getChildren();
		for (int i = 0; i < resources.length; i++)
		{
			if (resources[i] instanceof Landscape)
			{
				result.add(resources[i]);
			}
		}
		return result.toArray(new Landscape[result.size()]);
	}

	/**
	 * Each landscape becomes a new Landscape resource. With a collector it is streamed to the
	 * collector under the monitor; with a null collector it is added as a direct child. A
	 * UM_Exception ends the loop and is only logged, so landscapes handed over before it remain.
	 */
	private void getLandscapes(IElementCollector collector, IProgressMonitor monitor)
	{
		Log.getLogger().trace("");
		try {
			UM_Landscapes landscapes = m_ConnectedUser.getLandscapes();
			UM_Iterator iterator = landscapes.iterator();
			UM_Landscape currentLandscape = null;
			while (iterator.hasNext()) {
				currentLandscape = (UM_Landscape) iterator.next();
				Landscape resLandscape = new Landscape(currentLandscape);
				if (collector != null)
					collector.add(resLandscape, monitor);
				else
					this.addChild(resLandscape);
			}
		} catch (UM_Exception e) {
			Log.getLogger().error("Can not get landscapes", e);
		}
	}

	private void removeMyChildren()
	{
		Log.getLogger().trace("");
		// Only Landscape children are removed; any other children stay.
		this.removeAllChildren(Landscape.class);
	}

	public UM_Object getUMObject()
	{
		return m_ConnectedUser;
	}

	public void setUMObject(UM_Object umObject)
	{
		m_ConnectedUser = (UM_UserConnected) umObject;
	}

}
