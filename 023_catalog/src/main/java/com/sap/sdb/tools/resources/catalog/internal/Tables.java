/*
 * Lists tables of the parent schema, or the schemas that hold tables, for two database kinds:
 * MaxDB through JdbcExtended queries and MinDB through standard JDBC metadata. fetchCatalogObjects
 * and fetchSchemas each take an SQL session, record the database kind in m_dbType and hand the
 * connection back in finally. loadOneItem reads m_dbType to pick column names, so it must run
 * after a fetch has set it. The folder also builds new unsaved tables, answers UI attribute tests,
 * and accepts single tables or schemas dropped on it by broadcasting a dropped event.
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
import com.sap.sdb.tools.resources.catalog.ISchemaMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.catalog.ITables;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

public class Tables extends CatalogFolder implements ITables, IResourceDropTarget {
	
	protected ResultSet getCatalogObjects(UM_SessionSQL session, String schema, String filter) throws SQLException {
		return null;
	}
	
	/**
	 * closeResult runs before a new m_result is stored, and the new result set is left open in
	 * m_result after loadItems. Errors of any kind are logged to the console and the catalog log,
	 * not thrown.
	 */
	protected final void fetchCatalogObjects(IProgressMonitor monitor) {
		closeResult();
		boolean isSysDD = false;
		UM_SessionSQL umSession = null;
		try {
			umSession = getSQLSession("ON");
			UM_DatabaseCommon umDB = getDatabaseSession().getDatabase();
			m_dbType = umDB.getType();
			if (m_dbType == UM_DatabaseCommon.TYPE_MAXDB) {
				isSysDD = umSession.getSessionType().isSYSDBA();
				m_result = JdbcExtended.getTables(umSession, getParent().getName(), getFilter(), getTableTypes(), isSysDD);
			} else if (m_dbType == UM_DatabaseCommon.TYPE_MINDB) {
				// MinDB uses JDBC metadata with a null catalog, the parent's name as schema
				// pattern and the filter as table name pattern.
				m_result = umSession.getConnection().getMetaData().getTables(null, getParent().getName(), getFilter(), getTableTypes());
			}
			loadItems(m_result, monitor);
		} catch (Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_6"));
			CatalogLog.getLogger().error(Resources.getString("ErrorText_6"), ex);
		} finally {
			if (umSession != null) {
				umSession.putConnection();
			}
		}		
	}
	
	/**
	 * Adds one schema child per returned row and stops early when the monitor is cancelled.
	 * Children already added stay.
	 */
	protected void fetchSchemas(IProgressMonitor monitor) {
		boolean isSysDD = false;
		ResultSet result = null;
		UM_SessionSQL umSession = null;
		try  {
			umSession = getSQLSession("ON");
			UM_DatabaseCommon umDB = getDatabaseSession().getDatabase();
			String columnName = null;
			m_dbType = umDB.getType();
			if (m_dbType == UM_DatabaseCommon.TYPE_MAXDB) {
				isSysDD = umSession.getSessionType().isSYSDBA();
				result = JdbcExtended.getTableSchemas(umSession, getFilter(), isSysDD, getProperties().getShowOnlyOwnCatalogObjects());
				// The schema column depends on the source. It is SCHEMANAME by default. For MaxDB
				// sessions without schema support it is USERNAME when only own objects are shown,
				// otherwise OWNER. For example, a schemaless session with show-only-own off reads
				// OWNER.
				columnName = "SCHEMANAME";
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
			} else if (m_dbType == UM_DatabaseCommon.TYPE_MINDB) {
				result = umSession.getConnection().getMetaData().getSchemas();
				columnName = "TABLE_SCHEM";
			}
			while (result.next()) {
				if (monitor.isCanceled()) {
					break;
				}
				String schemaName = result.getString(columnName);  
				SchemaSDB schema = null;
				if (umDB.getType() == UM_DatabaseCommon.TYPE_MAXDB) {
					schema = new TableSchemaMaxDB(schemaName, getFilter(), getTableTypes(), isSysDD);
				}
				if (umDB.getType() == UM_DatabaseCommon.TYPE_MINDB) {
					schema =  new TableSchemaMinDB(schemaName, getFilter(), getTableTypes());
				}
				addChild(schema);
			}
		} catch (Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_6"));
			CatalogLog.getLogger().error(Resources.getString("ErrorText_6"), ex);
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
	
	/**
	 * Uses the column names of the source that m_dbType recorded. For TYPE_OTHER, the initial
	 * value, it returns null.
	 */
	protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
		if (m_dbType == UM_DatabaseCommon.TYPE_MAXDB) {
			String tableName = result.getString("TABLENAME");
			String tableType = result.getString("TYPE");
			return new TableMaxDB(getParent().getName(), tableName, tableType);
		} else if (m_dbType == UM_DatabaseCommon.TYPE_MINDB) {
			String tableName = result.getString("TABLE_NAME");
			String tableType = result.getString("TABLE_TYPE");
			return new TableMinDB(getParent().getName(), tableName, tableType);	
		}
		return null;
	}
	
	int m_dbType = UM_DatabaseCommon.TYPE_OTHER;

	/**
	 * VIEW and SYNONYM, in any case, get their own localized default names, and any other type
	 * gets the table name. The result is always a TableMaxDB with an empty schema name that shares
	 * this folder's database session.
	 */
	public ITableMaxDB createTable(String tableType) {
		String name = null;
		if (tableType.equalsIgnoreCase("VIEW")) {
			name = Resources.getString("Tables.New_View");
		} else if (tableType.equalsIgnoreCase("SYNONYM")) {
			name = Resources.getString("Tables.New_Synonym");
		} else {
			name = Resources.getString("Tables.New_Table");
		}
		TableMaxDB tmp = new TableMaxDB("", name, tableType);
		tmp.setDatabaseSession(getDatabaseSession());
		return tmp;
		
	}

	/**
	 * exportimportschema is matched case-insensitively, so a folder named "sysinfo" yields false.
	 * showreferences is matched case-sensitively and is true only on MaxDB. Every other case
	 * yields true.
	 */
	public boolean testAttribute(String name, String value) {
		if (name.equalsIgnoreCase("exportimportschema")) {
			String _schemaName = getName();
			// does not allow to export-import for this schema
			if ((true == _schemaName.equalsIgnoreCase("DOMAIN")) || 
				(true == _schemaName.equalsIgnoreCase("SYSINFO"))){
				return false;
			}
		}
		// references are supported only for MaxDB databases
		if (name.equals("showreferences")){
			return getUMDatabase().getType() == UM_DatabaseCommon.TYPE_MAXDB;
		}
		return true;
	}
	
	public boolean validateDrop(IResource[] resources) {
		// Accepts exactly one resource that is not this folder: either a table whose type is the
		// plain table type, or any schema.
		if ((1 == resources.length) && (this != resources[0])) {
			if (resources[0] instanceof ITableMaxDB) {
				if (ITableSDB.TABLE_TYPE_TABLE == ((ITableMaxDB)resources[0]).getTableType()) {
					return true;
				}
			} else if (resources[0] instanceof ISchemaMaxDB) {
				return true;		//  Tables from Catalog can be dropped from Table Schema too
			}
		}
		return false;
	}

	/**
	 * Only notifies listeners. It broadcasts a dropped event naming the dropped resource and this
	 * folder, and it returns false in every case.
	 */
	public boolean performDrop(IResource[] resources) {
		if (1 == resources.length) {
			Resource[] notified = { (Resource)resources[0], this };
			BaseResourcesPlugin.getWorkspace().broadcastResourceEvent(notified, IResourceEvent.RESOURCE_EVENT_DROPPED);
		}
		return false;
	}
}
