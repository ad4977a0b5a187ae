/*
 * Lists the procedures of one MaxDB schema in batches driven by SchemaSDB.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Implementation of the ProcedureSchema-Node.
 * 
 * @see com.sap.sdb.tools.resources.catalog.internal.SchemaMaxDB
 */
public class ProcedureSchema extends SchemaMaxDB {

	/**
	 * Constructor
	 * 
	 * @param schemaName
	 */
	public ProcedureSchema(String schemaName, String filter) {
		super(schemaName, filter);
	}

	protected ResultSet selectChildren(UM_SessionSQL session, String filter)
			throws SQLException {
		// This node's name is the schema; the filter narrows the procedure rows.
		ResultSet result = JdbcExtended.getProcedures(session, getName(),
				filter);
		return result;
	}

	protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
		// Rows must carry DBPROCNAME, which becomes the Procedure name inside this schema.
		String procedureName = result.getString("DBPROCNAME");
		return new Procedure(getName(), procedureName);
	}
}
