/*
 * Folder node named "Roles" that lists a UM_Roles collection. On each deferred fetch it refreshes
 * the collection and adds a DebugRole child for every role, and each role then expands into its
 * permissions.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_Roles;
import com.sap.sdb.tools.usermanagement.UM_RolesIterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class DebugRoles extends Resource
{
	private UM_Roles m_Roles = null;

	public DebugRoles(UM_Roles roles)
	{
		super("Roles");
		Log.getLogger().trace();
		super.setDeferredChildren(true);
		this.m_Roles = roles;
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
			// The refresh runs before iterating, so the children reflect the roles as they are
			// now.
			this.m_Roles.refresh();
			UM_RolesIterator umIter  = m_Roles.iterator();
			UM_Role role = null;
			DebugRole resRole = null;
			while (umIter.hasNext())
			{
				role = umIter.next();
				resRole = new DebugRole(role);
				super.addChild(resRole);
			}
		}
		catch (Exception e)
		{
			// Any failure is only logged. Roles added before it remain as children.
			Log.getLogger().error(e.getMessage(), e);
		}
	}
}
