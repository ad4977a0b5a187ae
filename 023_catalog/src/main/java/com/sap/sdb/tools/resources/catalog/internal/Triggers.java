/*
 * Folder that lists the triggers of its parent schema, or the schemas that contain triggers, and
 * validates only on MaxDB databases. getCatalogObjects supplies the trigger query and loadOneItem
 * builds one Trigger per row. fetchSchemas adds one TriggerSchema per schema row, taking a session
 * and handing its connection back in finally.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.ITriggers;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

public class Triggers extends CatalogFolder implements ITriggers {

	@Override
	protected ResultSet getCatalogObjects(UM_SessionSQL session, String schema, String filter) throws SQLException {
		return JdbcExtended.getTriggers(session, getParent().getName(), filter);
	}

	@Override
	protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
		String triggerName = result.getString("TRIGGERNAME");
		String tableName = result.getString("TABLENAME");
		return new Trigger(getParent().getName(), triggerName, tableName);
	}

	@Override
	protected void fetchSchemas(IProgressMonitor monitor) {
		ResultSet result = null;
		UM_SessionSQL umSession = null;
		try  {
			umSession = getSQLSession("ON");
			// The schema column defaults to SCHEMANAME. For sessions without schema support it is
			// USERNAME when only own objects are shown, otherwise OWNER.
			result = JdbcExtended.getTriggerSchemas(umSession, getFilter(), getProperties().getShowOnlyOwnCatalogObjects());
			String columnName = "SCHEMANAME";
			// if session has no schemas, then get username instead ownername
			if (!JdbcExtended.hasSchema(umSession)) {
				// when showonlyowncatalogobjects checked we have to get
				// username
				if (getProperties().getShowOnlyOwnCatalogObjects()) {
					columnName = "USERNAME";
				} else {
					columnName = "OWNER";
				}
			}
			// Cancelling stops the loop but keeps the children already added.
			while (result.next()) {
				if (monitor.isCanceled()) {
					break;
				}
				String tmp = result.getString(columnName);
				TriggerSchema schema = new TriggerSchema(tmp, getFilter());
				addChild(schema);
			}
		} catch (Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_9"));
			CatalogLog.getLogger().error(Resources.getString("ErrorText_9"), ex);
		} finally {
			// A close failure is ignored so the connection is still handed back.
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ex) {
			}
			if (umSession != null) {
				umSession.putConnection();
			}
		}
	}

	@Override
	public boolean validate(IResource parent) {
		if (super.validate(parent)) {
			IConnectionKey conKey = null;
			try	{
				conKey = getConnectionKey(parent);
				UM_DatabaseCommon umDB = conKey.getDatabaseSession().getDatabase();
				return (umDB.getType() == UM_DatabaseCommon.TYPE_MAXDB);
			} catch (Exception ex) {
				return false;
			}
		}
		return false;
	}
}
