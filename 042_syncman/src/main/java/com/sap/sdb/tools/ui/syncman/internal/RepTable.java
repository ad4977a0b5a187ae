/*
 * A leaf tree node that wraps one replication design table, can be deleted and dragged, and hands
 * the wrapped data to callers through getData.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.syncMan.design.ReplicationDesignTable;
import com.sap.sdb.tools.ui.syncman.IRepTable;

public class RepTable extends SyncResource implements IRepTable
{
	/**
	 * Set once in the constructor and returned as is by getData.
	 */
	ReplicationDesignTable m_data;

	public RepTable(String name, ReplicationDesignTable data)
	{
		super(name);
		m_data = data;
	}

	public String getIcon()
	{
		return "icons/full/obj16/reptable.gif";
	}

	public String getNamespace()
	{
		return "com.sap.sdb.tools.ui.syncman";
	}


	// Implementation of IRepTable

	 public ReplicationDesignTable getData()
	 {
		 return m_data;
	 }

	public boolean canDelete()
	{
		return true;
	}

	public boolean canDrag()
	{
		return true;
	}
}
