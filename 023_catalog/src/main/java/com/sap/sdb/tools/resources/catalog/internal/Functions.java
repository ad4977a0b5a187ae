/*
 * Lists the function schemas of a connection and the functions inside one schema, as a catalog
 * folder. fetchSchemas runs one schema query through JdbcExtended and adds a FunctionSchema child
 * for each row. getCatalogObjects and loadOneItem turn the function rows of the parent schema into
 * Function nodes. validate admits the folder only for a MaxDB database whose session reports
 * schema support, and every method that takes a session hands it back with putConnection.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.CatalogResourcesPlugin;
import com.sap.sdb.tools.resources.catalog.IFunctions;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementation of the Functions-Node.
 * 
 * @see com.sap.sdb.tools.resources.catalog.IFunctions
 * @see com.sap.sdb.tools.resources.catalog.internal.CatalogFolder
 */
public class Functions extends CatalogFolder implements IFunctions {
	protected ResultSet getCatalogObjects(UM_SessionSQL sSource, String schemaName,
			String filter) throws SQLException {

		// Queries the functions under the parent node's name, narrowed by the filter.
		ResultSet result = JdbcExtended.getFunctions(sSource, getParent()
				.getName(), filter);

		return result;
	}

	protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
		// Each row must carry a FUNCTIONNAME column; the new Function is placed in the parent's
		// schema.
		String FunctionName = result.getString("FUNCTIONNAME");
		return new Function(getParent().getName(), FunctionName);
	}

	protected void fetchSchemas(IProgressMonitor mon) {
		ResultSet result = null;
		UM_SessionSQL umSession = null;

		try {
			umSession = getSQLSession("ON");
			result = JdbcExtended.getFunctionSchemas(umSession, getFilter(), getProperties().getShowOnlyOwnCatalogObjects());

			// The column depends on the session: SCHEMANAME when it reports schemas, otherwise
			// USERNAME when only own objects are shown, otherwise OWNER. For example, no schemas
			// with own-only set reads USERNAME.
			String columnName = "SCHEMANAME";
			if( ! JdbcExtended.hasSchema(umSession) ) {
				if( getProperties().getShowOnlyOwnCatalogObjects() )
					columnName = "USERNAME";
				else columnName = "OWNER";
			}
			if (result != null) {
				// A cancel stops the loop, but the schemas already added stay as children.
				while (result.next() && !mon.isCanceled()) {
					String tmp = result
							.getString(columnName);

					FunctionSchema schema = new FunctionSchema(tmp,
							getFilter());

					addChild(schema);
				}
			}

		} catch (Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_3"));
			CatalogLog.getLogger()
					.error(Resources.getString("ErrorText_3"), ex);
		} finally {
			// A failed close is ignored so that the connection below is still handed back.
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
			UM_SessionSQL session = null;
			IConnectionKey conKey = null;
			boolean hasFunction = false;
			try {
				conKey = getConnectionKey(parent);
				session = getConnectionKey(parent).getDatabaseSession()
						.getSessionSQL(
								CatalogResourcesPlugin
										.getDefaultSessionProperties("On"));
				// Any failure while getting the session leaves hasFunction false. The session is
				// handed back before the database type is checked.
				hasFunction = JdbcExtended.hasSchema(session);
			} catch (Exception ex) {
			}
			if (session != null) {
				session.putConnection();
			}
			if (hasFunction) {
				try {
					UM_DatabaseCommon umDB = conKey.getDatabaseSession()
							.getDatabase();

					// The result is true only when the session reports schemas and the database
					// type is MaxDB; a failure here gives false.
					return umDB.getType() == UM_DatabaseCommon.TYPE_MAXDB;
				} catch (Exception ex) {
					return false;
				}
			}
		}
		return false;
	}
}
