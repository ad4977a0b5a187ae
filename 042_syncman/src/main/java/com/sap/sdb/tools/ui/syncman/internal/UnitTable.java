/*
 * Leaf tree node for one replication table of a unit design; it has a fixed table icon, exposes
 * the UnitDesignTable it wraps, and always allows deletion.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.tools.ui.syncman.IUnitTable;

public class UnitTable extends SyncResource implements IUnitTable {

	UnitDesignTable m_data;
	
	public UnitTable(String name, UnitDesignTable data) {
		super(name);
		m_data = data;
	}

	public String getIcon() {
		return "icons/full/obj16/reptable.gif";
	}

	public String getNamespace() {
		return "com.sap.sdb.tools.ui.syncman";
	}
	
	public UnitDesignTable getData() {
		return m_data;
	}

	public boolean canDelete() {
		return true;
	}
	
}
