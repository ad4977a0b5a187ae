/*
 * Folder node named "Permissions" that lists a UM_Permissions collection. On each deferred fetch
 * it refreshes the collection and adds a DebugPermission leaf for every permission.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_Permissions;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class DebugPermissions extends Resource
{
	private UM_Permissions m_Permissions;

	public DebugPermissions(UM_Permissions permissions)
	{
		super("Permissions");
		super.setDeferredChildren(true);
		Log.getLogger().trace();
		this.m_Permissions = permissions;
	}
	
	public String getIcon()
	{
		Log.getLogger().trace();
		return "icons/folder.gif";
	}
	
	public boolean canRefresh()
	{
		Log.getLogger().trace();
		return true;
	}
	
	public String getNamespace()
	{
		Log.getLogger().trace();
		return "com.sap.sdb.tools.resources.usermanagement";
	}

	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		Log.getLogger().trace();
		try
		{
			// The refresh comes first, so the children match the collection's current state and
			// not an earlier read.
			this.m_Permissions.refresh();
			UM_PermissionsIterator  umIter = this.m_Permissions.iterator();
			UM_Permission permission = null;
			DebugPermission resPermission = null;
			while (umIter.hasNext())
			{
				permission = umIter.next();
				resPermission = new DebugPermission(permission);
				super.addChild(resPermission);
			}
		}
		catch (Exception e)
		{
			// Any failure, whether refreshing or building a leaf, is only logged. Leaves added
			// before it stay in the tree.
			Log.getLogger().error(e.getMessage(), e);
		}
	}
}
