/*
 * Base for the synchronization folder nodes. It finds the database and the enclosing
 * synchronization node by walking up the parent chain from this node to the nearest ancestor of
 * the matching type.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseCommon;
import com.sap.sdb.tools.ui.syncman.ISyncFolder;
import com.sap.sdb.tools.ui.syncman.ISynchronization;

public abstract class SyncFolder
	extends ResourceExtension
	implements ISyncFolder
{
	/**
	 * Returns null when no ancestor is a ConnectionKey.
	 */
	private ConnectionKey getConnectionKey()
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
		// Assumes a ConnectionKey ancestor exists, and throws NullPointerException for a folder
		// that is not under one.
		return getConnectionKey().getDatabase();
	}

	/**
	 * Returns the nearest ancestor implementing ISynchronization, or null at the root.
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
