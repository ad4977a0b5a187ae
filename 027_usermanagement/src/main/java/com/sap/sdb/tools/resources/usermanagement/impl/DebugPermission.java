/*
 * Leaf node for a single permission, labelled with its name plus "[PERMISSION]"; it turns on no
 * deferred children.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;

public class DebugPermission extends Resource
{
	private UM_Permission m_Permission;

	public DebugPermission(UM_Permission permission) throws UM_Exception
	{
		// Reading the name may throw UM_Exception, which the constructor passes on to the caller.
		super(permission.getName() + "[PERMISSION]");
		Log.getLogger().trace();
		this.m_Permission = permission;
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
}
