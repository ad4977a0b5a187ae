/*
 * Gives each instance a sequence number from a static counter and builds its key as "ID" followed
 * by that number.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Object;

import org.eclipse.core.runtime.PlatformObject;

public abstract class DM_Object extends PlatformObject implements IDM_Object
{
	private static long id = 0;

	private final long objectID;

	public DM_Object()
	{
		objectID = ++id;
	}

	public long getID()
	{
		return objectID;
	}

	public String getKey()
	{
		return "ID" + objectID;
	}
}
