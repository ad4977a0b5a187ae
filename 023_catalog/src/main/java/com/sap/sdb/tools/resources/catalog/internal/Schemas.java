/*
 * Builds the schema children of a catalog folder that sits under a connection key. fetchSchemas
 * opens an SQL session and picks a schema query and result column by database type. It adds one
 * table-schema child per row until the monitor is cancelled, then releases the result set and the
 * session in every case. validate decides whether the folder is shown at all. The drop methods
 * accept a single table or schema and forward it to the workspace as a drop event with this folder
 * as target.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceDropTarget;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.CatalogResourcesPlugin;
import com.sap.sdb.tools.resources.catalog.ISchemaMaxDB;
import com.sap.sdb.tools.resources.catalog.ISchemas;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

public class Schemas extends CatalogFolder implements ISchemas, IResourceDropTarget {

	/**
	 * Taken from the session type in fetchSchemas and passed to every MaxDB schema created there;
	 * stays false until fetchSchemas has run.
	 */
	private boolean m_isSYSDB = false;

	/**
	 * Both of these return null; in this class children are added only by fetchSchemas.
	 */
	protected ResultSet getCatalogObjects(UM_SessionSQL session, String schema, String filtername) throws SQLException {
		return null;
	}

	protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
		return null;
	}
	
	protected void fetchSchemas(IProgressMonitor monitor) {
		ResultSet result = null;
		UM_SessionSQL umSession = null;
		try {
			// The session taken here must be handed back with putConnection, which the finally
			// block does even after a failure.
			umSession = getSQLSession("ON");

			m_isSYSDB = umSession.getSessionType().isSYSDBA();

			// Requires the parent to be a ConnectionKey; any other parent raises a
			// ClassCastException, which the catch below logs, leaving the folder without children.
			UM_DatabaseCommon umDB = ((ConnectionKey)getParent()).getDatabaseSession().getDatabase();
			String columnName = null;

			// MaxDB uses the extended schema query, limited to own objects when that property is
			// set, and reads SCHEMANAME, or USERNAME when the database has no schema support.
			// MinDB uses standard JDBC DatabaseMetaData.getSchemas, whose schema column is
			// TABLE_SCHEM. Any other type throws and ends up in the catch.
			if (umDB.getType() == UM_DatabaseCommon.TYPE_MAXDB) {
				result = JdbcExtended.getSchemas(umSession, getProperties().getShowOnlyOwnCatalogObjects());
				columnName = "SCHEMANAME";
				if ( !JdbcExtended.hasSchema(umSession) ) {
					// Without schema support the owner name is selected
					columnName = "USERNAME";
				}
			} else if (umDB.getType() == UM_DatabaseCommon.TYPE_MINDB) {
				result = umSession.getConnection().getMetaData().getSchemas();
				columnName = "TABLE_SCHEM";
			} else {
				throw new Exception("Database Type " + umDB.getType() + " not supported.");
			}

			SchemaSDB schema = null;
			// Cancelling stops the loop, but the children already added stay in place.
			while (result.next() && !monitor.isCanceled()) {
				String tmp = result.getString(columnName);
				if (umDB.getType() == UM_DatabaseCommon.TYPE_MAXDB) {
					schema = new TableSchemaMaxDB(tmp, getFilter(),  getTableTypes(), m_isSYSDB);
				} else if (umDB.getType() == UM_DatabaseCommon.TYPE_MINDB) {
					schema = new TableSchemaMinDB(tmp, getFilter(),  getTableTypes());
				}

				addChild(schema);
			}
			// When all catalog objects are shown on MaxDB, one more schema node with an empty name
			// is appended after the rows.
			if ( getProperties().getShowOnlyOwnCatalogObjects() == false && umDB.getType() == UM_DatabaseCommon.TYPE_MAXDB ) {
				schema = new TableSchemaMaxDB("", getFilter(),  getTableTypes(), m_isSYSDB);
				addChild(schema);
			}
		} catch (Exception ex) {
			// Every failure, whether SQL, an unsupported type or a bad cast, writes the same
			// message to the console and the log with no rethrow.
			CorePlugin.logConsoleError(Resources.getString("ErrorText_4"));
			CatalogLog.getLogger().error(Resources.getString("ErrorText_4"), ex);
		}
		finally {
			// A close failure is swallowed so that releasing the session below still happens.
			try {
				if (result != null)
					result.close();
			}
			catch (SQLException ex) {}

			if (umSession != null)
				umSession.putConnection();
		}
	}	
	
	public boolean getIsSYSDB(){
		return m_isSYSDB;
	}

	/**
	 * Returns false when the preference is off, the database is neither MaxDB nor MinDB, the
	 * session is not an SQL session, or the connection lookup throws.
	 */
	public boolean validate(IResource parent) {
		// Show "CatalogObjects" only if preference field "Show Catalog Objects sorted by Schemas" is selected.		
		if (! CatalogResourcesPlugin.getPreferences().getShowCatalogSortedBySchemas())
			return false;

		try {
			IConnectionKey conKey = getConnectionKey(parent);
		
			// Show Schemas only if it is a "MaxDB" or "MinDB" database.
			UM_DatabaseCommon umDB = conKey.getDatabaseSession().getDatabase();
			UM_ConnectionKey umConKey = conKey.getConnectionKey();

			if (umDB.getType() != UM_DatabaseCommon.TYPE_MAXDB && umDB.getType() != UM_DatabaseCommon.TYPE_MINDB)
				return false;

			// Show Schemas only for SQL sessions.
			return umDB.isSessionTypeSQL(umConKey);
		} catch (Exception ex) {
			return false;
		}			
	}

	public boolean testAttribute(String name, String value) {
		// Only the "filterdlg" action is hidden, matched case-insensitively; every other attribute
		// passes.
		if (name.equalsIgnoreCase("filterdlg")) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts exactly one resource that is not this folder: a MaxDB table of type TABLE, or any
	 * MaxDB schema. A MaxDB view, for example, returns false.
	 */
	public boolean validateDrop(IResource[] resources) {
		// Only allow dropping a single resource other than itself
		if (1 == resources.length && this != resources[0]) {
			if (resources[0] instanceof ITableMaxDB) {
				// Table
				if (ITableSDB.TABLE_TYPE_TABLE == ((ITableMaxDB)resources[0]).getTableType()) {
					return true;
				}
			}
			else
				if (resources[0] instanceof ISchemaMaxDB) {
					// Schema
					return true;
				}
		}
		return false;
	}

	/**
	 * Checks only the count. The cast needs the dropped item to be a Resource. The event array is
	 * ordered as dropped item first, this target second, and the result is false in both branches.
	 */
	public boolean performDrop(IResource[] resources) {
		if (1 == resources.length) {
			Resource[] dropResources = new Resource[2];
			dropResources[0] = (Resource)resources[0];
			dropResources[1] = this;
			BaseResourcesPlugin.getWorkspace().broadcastResourceEvent(dropResources, IResourceEvent.RESOURCE_EVENT_DROPPED);
		}
		return false;
	}

}
