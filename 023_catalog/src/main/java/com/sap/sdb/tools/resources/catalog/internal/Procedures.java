/*
 * Lists the procedure schemas of a connection and the procedures inside a schema, as a catalog
 * folder. fetchSchemas runs one JdbcExtended schema query and adds a ProcedureSchema for each row,
 * passing on the folder filter. getCatalogObjects and loadOneItem build Procedure nodes for the
 * parent schema, and validate admits the folder only for MaxDB databases.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.IProcedures;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementation of the Procedures-Node.
 * 
 * @see com.sap.sdb.tools.resources.catalog.IProcedures
 * @see com.sap.sdb.tools.resources.catalog.internal.CatalogFolder
 */
public class Procedures extends CatalogFolder implements IProcedures {
	protected ResultSet getCatalogObjects(UM_SessionSQL sSource,
			String schemaName, String filter) throws SQLException {
		// Queries the procedures under the parent node's name with the filter.
		ResultSet result = JdbcExtended.getProcedures(sSource, getParent()
				.getName(), filter);

		return result;
	}

	protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
		String procedureName = result.getString("DBPROCNAME");

		return new Procedure(getParent().getName(), procedureName);
	}

	protected void fetchSchemas(IProgressMonitor mon) {
		ResultSet result = null;
		UM_SessionSQL umSession = null;

		try {
			umSession = getSQLSession("ON");

			result = JdbcExtended.getProcedureSchemas(umSession, getFilter(), getProperties().getShowOnlyOwnCatalogObjects());

			// The column is SCHEMANAME when the session reports schemas, otherwise USERNAME for
			// own-only listing, otherwise OWNER.
			String columnName = "SCHEMANAME";
			if( ! JdbcExtended.hasSchema(umSession) ) {
				if( getProperties().getShowOnlyOwnCatalogObjects() )
					columnName = "USERNAME";
				else columnName = "OWNER";
			}
			// A cancel ends the loop and keeps the children already added.
			while (result.next() && !mon.isCanceled()) {
				String tmp = result
						.getString(columnName);

				ProcedureSchema schema = new ProcedureSchema(tmp, getFilter());
				addChild(schema);
			}

		} catch (Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_5"));
			CatalogLog.getLogger()
					.error(Resources.getString("ErrorText_5"), ex);
		} finally {
			// A failed close is ignored so putConnection still runs.
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ex) {
			}
			;
			if (umSession != null) {
				umSession.putConnection();
			}
		}
	}

	@Override
	public boolean validate(IResource parent) {
		if (super.validate(parent)) {
			IConnectionKey conKey = null;
			try {
				conKey = getConnectionKey(parent);
				UM_DatabaseCommon umDB = conKey.getDatabaseSession()
						.getDatabase();

				// True only for a MaxDB database; any exception while reading the type falls
				// through to false.
				return umDB.getType() == UM_DatabaseCommon.TYPE_MAXDB;
			} catch (Exception ex) {
			}
		}
		return false;
	}

}
