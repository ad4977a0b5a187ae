/*
 * Labelled top node made from a fixed prefix and the given login. It keeps the UM_Usermanagement
 * object, and no children are defined in this class.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

public class DebugUsermanagement extends Resource
{
	private UM_Usermanagement m_Usermanagement;
	
	public DebugUsermanagement(String userLogin, UM_Usermanagement usermanagement)
	{
		super("MaxDB Security - " + userLogin);
		Log.getLogger().trace();
		m_Usermanagement = usermanagement;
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
