/*
 * Lists the indexes of one MaxDB schema in batches. SchemaSDB drives the paging and calls
 * selectChildren once per populate, then loadOneItem for each row.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Implementation of the IndexSchema-Node.
 * 
 * @see com.sap.sdb.tools.resources.catalog.internal.SchemaMaxDB
 */
public class IndexSchema extends SchemaMaxDB {

	/**
	 * Constructor
	 * 
	 * @param schemaName
	 */
	public IndexSchema(String schemaName, String filter) {
		super(schemaName, filter);
	}

	protected ResultSet selectChildren(UM_SessionSQL session, String filter)
			throws SQLException {
		// This node's own name is the schema to query; the filter narrows the rows.
		ResultSet result = JdbcExtended.getIndexes(session, getName(), filter);

		return result;
	}

	protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
		// Both INDEXNAME and TABLENAME must be in the row; the table name becomes part of the
		// Index name.
		String indexName = result.getString("INDEXNAME");
		String tableName = result.getString("TABLENAME");

		return new Index(getName(), indexName, tableName);
	}
}
