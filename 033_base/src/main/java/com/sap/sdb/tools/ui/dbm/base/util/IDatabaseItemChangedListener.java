/*
 * Callback for listeners told when a DatabaseItemManager item changes.
 */
package com.sap.sdb.tools.ui.dbm.base.util;

//-----------------------------------------------------------------------------
public interface IDatabaseItemChangedListener {

	public void databaseItemChanged(DatabaseItemChangedEvent event);
}
