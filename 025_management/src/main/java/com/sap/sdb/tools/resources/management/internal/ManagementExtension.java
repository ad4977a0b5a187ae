/*
 * Base for extensions that hang management resources under a connection key, and the source of the
 * database context those resources share. validate decides whether the extension applies to a
 * given parent and may cache the DM database along the way. The getters then cast the parent to a
 * connection key and derive the user-management and DM objects from it.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.management.IManagementExtension;
import com.sap.sdb.tools.resources.management.Logger;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;

public abstract class ManagementExtension extends ResourceExtension implements IManagementExtension{
	private IDM_Database dmDatabase = null;

	/**
	 * Accepts only ConnectionKey parents whose database is MaxDB. It reuses an existing DM
	 * database when the plugin has one; otherwise the connection key must allow a DBM session
	 * type. A UM_Exception from that check is logged and counts as a rejection. The field is
	 * assigned even when the lookup returns null.
	 */
	public boolean validate(IResource parent) {
		if (parent instanceof ConnectionKey) {
			UM_DatabaseSession umDatabaseSession = ((ConnectionKey)parent).getDatabaseSession();

			// first check database type
			if (umDatabaseSession.getDatabase().getType() != UM_DatabaseCommon.TYPE_MAXDB)
				return false;
			
			// check if there already is a dbm session for this connection
			dmDatabase = DBMPlugin.getDMDatabase(umDatabaseSession.getDatabaseMaxDB(), umDatabaseSession.getConnectionKey());
			if (dmDatabase != null) {
				return true;
			}
			
			// no dm session yet; check whether the connection key allows a dbm session
			try {
				if(!((UM_DatabaseMaxDB)umDatabaseSession.getDatabase()).isSessionTypeDBM(umDatabaseSession.getConnectionKey())) {
					return false;
				}
			} catch (UM_Exception e) {
				Logger.log(e);
				return false;
			}
			return true;
		}
		return false;
	}

	public IDatabaseCommon getDatabase() {
		// These casts assume the parent is a connection key, which validate ensured.
		return ((ConnectionKey)getParent()).getDatabase();
	}

	public IDM_Database getDMDatabase() {
		// A null result is not cached, so each call retries until the plugin returns a database.
		if (dmDatabase == null) {	// try to lazy create it
			dmDatabase = DBMPlugin.getDMDatabase(getUMDatabase(), getUMConnectionKey());
		}
		return dmDatabase;
	}

	public UM_ConnectionKey getUMConnectionKey() {
		return getConnectionKey().getConnectionKey();
	}

	public UM_DatabaseMaxDB getUMDatabase() {
		return (UM_DatabaseMaxDB)((IConnectionKey)getParent()).getDatabase().getDatabase();
	}

	public IConnectionKey getConnectionKey() {
		return (IConnectionKey)getParent();
	}
}
