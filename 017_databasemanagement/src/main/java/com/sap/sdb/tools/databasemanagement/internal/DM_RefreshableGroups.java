/*
 * Keeps the refreshable groups of one database in a map keyed by group name.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_RefreshableGroup;
import com.sap.sdb.tools.databasemanagement.IDM_RefreshableGroups;

public class DM_RefreshableGroups extends DM_DatabaseObjectMap implements IDM_RefreshableGroups {


	
	
	private final static long serialVersionUID = -1699986235151669939L;




	public DM_RefreshableGroups(IDM_Database database)
	{
		super(database);
	}


	@Override
	public IDM_RefreshableGroup addRefreshableGroup(String name)
	{
		// Works as get-or-create: a name already present returns the stored group, so repeated
		// adds with one name share a single group. A null lookup creates and stores a new group.
		IDM_RefreshableGroup refreshableGroup = (IDM_RefreshableGroup) getDMObject(name); 

		if (refreshableGroup == null)
		{
			refreshableGroup = new DM_RefreshableGroup(database, name);
			putDMObject(name, refreshableGroup);
		}

		return refreshableGroup;
	}


	@Override
	public void removeRefreshableGroup(String name)
	{
		// Removes the group by name through the inherited map removal.
		remove(name);
	}


	@Override
	public IDM_RefreshableGroup getRefreshableGroup(String name)
	{
		IDM_RefreshableGroup refreshableGroup = (IDM_RefreshableGroup) getDMObject(name); 
		return refreshableGroup;
	}


}
