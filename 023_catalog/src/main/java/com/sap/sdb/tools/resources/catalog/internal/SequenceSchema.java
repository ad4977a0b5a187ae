/*
 * A MaxDB schema node whose children are its sequences. selectChildren queries this schema's
 * sequences that match the filter, and loadOneItem turns each row's SEQUENCE_NAME into a Sequence
 * carrying this schema's name.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SequenceSchema extends SchemaMaxDB {

	public SequenceSchema(String schemaName, String filter) {
		super(schemaName, filter);
	}

	protected ResultSet selectChildren(UM_SessionSQL session, String filter) throws SQLException {
		return JdbcExtended.getSequences(session, getName(), filter);
	}

	protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
		String sequenceName = result.getString("SEQUENCE_NAME");
		return new Sequence(getName(), sequenceName);
	}
	
}
