/*
 * Schema node whose children are the triggers in the schema named by this node: selectChildren
 * queries by this node's name and filter, and loadOneItem turns each TRIGGERNAME and TABLENAME row
 * into a Trigger in the same schema.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.resources.catalog.ITableSchemaMaxDB;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TriggerSchema extends SchemaMaxDB implements ITableSchemaMaxDB{

	public TriggerSchema(String schemaName, String filter) {
		super(schemaName, filter);
	}

	@Override
	protected ResultSet selectChildren(UM_SessionSQL session, String filter) throws SQLException {
		return JdbcExtended.getTriggers(session, getName(), filter);
	}

	@Override
	protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
		String triggerName = result.getString("TRIGGERNAME");
		String tableName = result.getString("TABLENAME");
		return new Trigger(getName(), triggerName, tableName);
	}

}
