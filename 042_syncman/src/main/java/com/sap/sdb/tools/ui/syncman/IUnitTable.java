/*
 * Synchronization resource whose data is a UnitDesignTable.
 */
package com.sap.sdb.tools.ui.syncman;

import com.sap.sdb.syncMan.design.UnitDesignTable;

public interface IUnitTable extends ISyncResource
{
	public UnitDesignTable getData();
}
