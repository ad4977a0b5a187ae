/*
 * Base for the synchronization leaf resources. It finds the owning connection key, its database,
 * and the enclosing synchronization node by walking up the parent chain to the nearest ancestor of
 * each type.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKeyHolder;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseCommon;
import com.sap.sdb.tools.ui.syncman.ISynchronization;

public abstract class SyncResource
	extends Resource
	implements IConnectionKeyHolder
{
	public SyncResource(String name)
	{
		super(name);
	}

	/**
	 * Returns the nearest ConnectionKey ancestor, or null when the chain reaches the root without
	 * one.
	 */
	public ConnectionKey getConnectionKey()
	{
		IResource parent = getParent();
		while (parent != null)
		{
			if (parent instanceof ConnectionKey)
			{
				return (ConnectionKey)parent;
			}

			parent = parent.getParent();
		}

		return null;
	}
	
	public DatabaseCommon getDatabase()
	{
		// Throws NullPointerException when the resource has no ConnectionKey ancestor.
		return getConnectionKey().getDatabase();
	}

	/**
	 * Returns the nearest ancestor that implements ISynchronization, or null when there is none.
	 */
	public ISynchronization getSyncParentFolder()
	{

		IResource parent = getParent();
		while (parent != null)
		{
			if (parent instanceof ISynchronization)
			{
				return (ISynchronization)parent;
			}
			parent = parent.getParent();
		}
		return null;
	}	
}
