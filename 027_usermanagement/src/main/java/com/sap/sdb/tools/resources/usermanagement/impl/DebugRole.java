/*
 * Node for one role, labelled with its name plus "[ROLE]". Its deferred children are
 * DebugPermission leaves for the permissions this role holds, read when the node is expanded.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_Permissions;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;
import com.sap.sdb.tools.usermanagement.UM_Role;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class DebugRole extends Resource
{
	private UM_Role m_Role;

	public DebugRole(UM_Role role) throws UM_Exception
	{
		// Reading the name may throw UM_Exception, which the constructor passes on to the caller.
		super(role.getName() + "[ROLE]");
		Log.getLogger().trace();
		super.setDeferredChildren(true);
		this.m_Role = role;
	}
	
	public String getIcon()
	{
		Log.getLogger().trace();
		return "icons/folder.gif";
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
			// The role's permissions are read as they are, with no refresh call first, unlike the
			// Permissions folder.
			UM_Permissions umPermissions = this.m_Role.getPermissions();
			UM_PermissionsIterator umIter  = umPermissions.iterator();
			UM_Permission umPermission = null;
			DebugPermission resPermission = null;
			while (umIter.hasNext())
			{
				umPermission = umIter.next();
				resPermission = new DebugPermission(umPermission);
				super.addChild(resPermission);
			}
		}
		catch (Exception e)
		{
			// Errors are only logged. Leaves built before the failure remain, so the list may be
			// partial.
			Log.getLogger().error(e.getMessage(), e);
		}
	}
}
