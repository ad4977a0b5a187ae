/*
 * Change event whose source is the DatabaseItem; getDatabaseItem casts the source back to that
 * type.
 */
package com.sap.sdb.tools.ui.dbm.base.util;

import java.util.EventObject;

public class DatabaseItemChangedEvent extends EventObject
{
	private static final long serialVersionUID = 183667644912976871L;
	public DatabaseItemChangedEvent(DatabaseItem databaseItem)
	{
		super(databaseItem);
	}
	public DatabaseItem getDatabaseItem()
	{
		return (DatabaseItem)super.getSource();	
	}
}
