/*
 * A MinDB schema node that lists its tables through JDBC DatabaseMetaData.getTables. The query
 * uses no catalog, this schema name, the filter as a table-name pattern and the configured types.
 * loadOneItem turns each row's TABLE_NAME and TABLE_TYPE into a TableMinDB carrying this schema's
 * name.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TableSchemaMinDB extends SchemaMinDB {

	private String[] m_TableTypes;
	
	public TableSchemaMinDB(String schemaName, String filter,  String[] TableTypes) {
		super(schemaName, filter);
		m_TableTypes = TableTypes;
	}
	
	protected ResultSet selectChildren(UM_SessionSQL session, String filter) throws SQLException {
		return session.getConnection().getMetaData().getTables(null, getName(), filter, m_TableTypes);
	}	

	protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
		String tableName = result.getString("TABLE_NAME");
		String tableType = result.getString("TABLE_TYPE");
		return new TableMinDB(getName(), tableName, tableType);
	}

	public boolean testAttribute(String name, String value) {
		if (!super.testAttribute(name, value))
			return false;

		if (!super.testAttribute(name, value))
			return false;

		return true;
	}

	public boolean canDelete() {
		// A schema whose name equals its grandparent's name cannot be deleted; this needs two
		// ancestor levels.
		return !getName().equals(getParent().getParent().getName());
	}
}
