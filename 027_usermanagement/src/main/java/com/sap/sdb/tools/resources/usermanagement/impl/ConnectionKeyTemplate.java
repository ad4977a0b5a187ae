/*
 * ConnectionKey subtype that adds no behaviour, only its own type and a trace log on construction.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;

public class ConnectionKeyTemplate extends ConnectionKey
{

	public ConnectionKeyTemplate(UM_ConnectionKey connectionKey)
	{
		super(connectionKey);
		Log.getLogger().trace();
	}
	
}
