/*
 * Synchronization resource whose data is a ReplicationDesignTable.
 */
package com.sap.sdb.tools.ui.syncman;

import com.sap.sdb.syncMan.design.ReplicationDesignTable;

public interface IRepTable extends ISyncResource
{
	public ReplicationDesignTable getData();
}
