/*
 * An IDM_BackupLabel that reuses DM_BackupResult and is built for a database with null as the
 * second constructor argument.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_BackupLabel;
import com.sap.sdb.tools.databasemanagement.IDM_Database;

/**
 * Implementierung des IDM_BackupLabel Interface
 */
public class DM_BackupLabel extends DM_BackupResult implements IDM_BackupLabel {

	/**
	 * Konstruktor.
	 */
	public DM_BackupLabel(IDM_Database database) {
		super(database, null);
	}
}
