/*
 * A MaxDB schema node whose children are this schema's tables, limited to the given table types.
 * The SysDD flag is passed to the table query and read back by TableMaxDB children through
 * getIsSysDD. loadOneItem turns each row's TABLENAME and TYPE into a TableMaxDB. The node filters
 * its own actions and blocks some deletions. It accepts a drop of one plain table or one MaxDB
 * schema and broadcasts it as a workspace drop event.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceDropTarget;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.catalog.ISchemaMaxDB;
import com.sap.sdb.tools.resources.catalog.ISchemas;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.catalog.ITables;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TableSchemaMaxDB extends SchemaMaxDB implements IResourceDropTarget {

	private String[] m_TableTypes;
	private boolean m_isSysDD;
	
	public TableSchemaMaxDB(String schemaName, String filter,  String[] tableTypes, boolean isSysDD) {
		super(schemaName, filter);
		m_TableTypes = tableTypes;
		m_isSysDD = isSysDD;
	}
	
	protected ResultSet selectChildren(UM_SessionSQL session, String filter) throws SQLException {
		return JdbcExtended.getTables(session, getName(), filter, m_TableTypes, m_isSysDD);
	}	
	
	protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
		String tableName = result.getString("TABLENAME");
		String tableType = result.getString("TYPE");
		return new TableMaxDB(getName(), tableName, tableType);
	}
	
	/**
	 * Package-private, used by TableMaxDB.testAttribute to hide actions for tables in SysDD
	 * schemas.
	 */
	boolean getIsSysDD() {
		return m_isSysDD;
	}

	public boolean testAttribute(String name, String value) {
		if (!super.testAttribute(name, value))
			return false;

		if (!super.testAttribute(name, value))
			return false;

		// Export/import of the schema is hidden for DOMAIN, SYSINFO and the empty-named schema,
		// compared ignoring case; any other schema falls through to true.
		if (name.equalsIgnoreCase("exportimportschema")) {
			String schemaName = getName();
			if(	(true == schemaName.equalsIgnoreCase("DOMAIN"))	||
					(true == schemaName.equalsIgnoreCase("SYSINFO"))||
					(true == schemaName.equalsIgnoreCase(""))) {
				return false;
	
			}
		}
		else if (name.equals("newcatalogobject")) {
			// New catalog objects are offered only when the parent is a tables folder or a schemas
			// folder.
			return (getParent() instanceof ITables || getParent() instanceof ISchemas);
		}

		return true;
	}

	public boolean canDelete() {
		// Requires the node to be at least two levels deep. A schema named like its grandparent,
		// such as "X" under a connection named "X", cannot be deleted, and neither can any SysDD
		// schema.
		return !getName().equals(getParent().getParent().getName()) && !m_isSysDD;
	}

	public boolean canDrag() {
		return true;
	}
	
	/**
	 * Accepts exactly one other resource: a MaxDB table of type TABLE, or any MaxDB schema.
	 */
	public boolean validateDrop(IResource[] resources) {
		// Only allow dropping a single resource other than itself
		if ((1 == resources.length) && (this != resources[0])) {
			if (resources[0] instanceof ITableMaxDB) {
				// Table
				if (ITableSDB.TABLE_TYPE_TABLE == ((ITableMaxDB)resources[0]).getTableType()) {
					return true;
				}
			} else if (resources[0] instanceof ISchemaMaxDB) {
				// Schema
				return true;
			}			
		}
		return false;
	}

	public boolean performDrop(IResource[] resources) {
		// Checks only the count before broadcasting the dropped item and this schema, and reports
		// true once the event is sent.
		if (1 == resources.length) {
			Resource[] dropResources = new Resource[2];
			dropResources[0] = (Resource)resources[0];
			dropResources[1] = this;
			BaseResourcesPlugin.getWorkspace().broadcastResourceEvent((IResource[])dropResources, IResourceEvent.RESOURCE_EVENT_DROPPED);
			return true;
		}
		return false;
	}

}
