/*
 * Pairs one database-message type with the database it belongs to; these are the entries
 * DM_DatabaseMessages holds. The type is fixed at construction.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseMessage;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseMessages;

public class
	DM_DatabaseMessage
extends
	DM_DatabaseObject
implements
	IDM_DatabaseMessage
{
	private IDM_DatabaseMessages.DM_DATABASE_MESSAGE	type;

	public
		DM_DatabaseMessage(
			IDM_Database					database,
			IDM_DatabaseMessages.DM_DATABASE_MESSAGE		type)
	{
		super(database);
		this.type = type;
	}

	public IDM_DatabaseMessages.DM_DATABASE_MESSAGE
	getType()
	{
		return type;
	}
}
