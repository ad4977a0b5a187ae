/*
 * Lists the schemas that hold indexes, and the indexes under a schema, as a catalog folder.
 * fetchSchemas picks its query by database type. MaxDB goes through JdbcExtended, and MinDB goes
 * through the standard JDBC metadata schema list. Each schema row becomes an IndexSchema child
 * that shares this folder's filter, while getCatalogObjects and loadOneItem build Index nodes for
 * the parent schema.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.IIndexes;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementation of the Indexes-Node.
 * 
 * @see com.sap.sdb.tools.resources.catalog.IIndexes
 * @see com.sap.sdb.tools.resources.catalog.internal.CatalogFolder
 */
public class Indexes extends CatalogFolder implements IIndexes {
	protected ResultSet getCatalogObjects(UM_SessionSQL sSource, String schemaName, String filter)
			throws SQLException {
		// Queries the indexes under the parent node's name with the filter.
		ResultSet result = JdbcExtended.getIndexes(sSource,
				getParent().getName(), filter);

		return result;
	}

	protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
		String indexName = result.getString("INDEXNAME");
		String tableName = result.getString("TABLENAME");

		// The Index goes into the parent's schema; each row needs INDEXNAME and TABLENAME.
		return new Index(getParent().getName(), indexName, tableName);
	}

	protected void fetchSchemas(IProgressMonitor mon) {
		ResultSet result = null;
		UM_SessionSQL umSession = null;

		try {
			umSession = getSQLSession("ON");
			UM_DatabaseCommon umDB = getConnectionKey(getParent())
					.getDatabaseSession().getDatabase();

			String columnName = null;

			if (umDB.getType() == UM_DatabaseCommon.TYPE_MAXDB) {
				// For MaxDB the column is SCHEMANAME when the session reports schemas, otherwise
				// USERNAME for own-only listing, otherwise OWNER.
				result = JdbcExtended.getIndexSchemas(umSession, getFilter(), getProperties().getShowOnlyOwnCatalogObjects());
				columnName = "SCHEMANAME";
				if( ! JdbcExtended.hasSchema(umSession) ) {
					if( getProperties().getShowOnlyOwnCatalogObjects() )
						columnName = "USERNAME";
					else columnName = "OWNER";
				}				
			} else if (umDB.getType() == UM_DatabaseCommon.TYPE_MINDB) {
				// For MinDB the schemas come from DatabaseMetaData.getSchemas, whose schema column
				// is TABLE_SCHEM.
				result = umSession.getConnection().getMetaData().getSchemas();
				columnName = "TABLE_SCHEM";
			}

			// A cancel stops the loop early and keeps the schemas already added.
			while (result.next() && !mon.isCanceled()) {
				String tmp = result
						.getString(columnName);

				IndexSchema schema = new IndexSchema(tmp, getFilter());
				addChild(schema);
			}

		} catch (Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_4"));
			CatalogLog.getLogger()
					.error(Resources.getString("ErrorText_4"), ex);
		} finally {
			// A failed close is ignored so the session is still handed back.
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

				// Only a MaxDB database admits this folder; any failure while reading the type
				// gives false.
				return umDB.getType() == UM_DatabaseCommon.TYPE_MAXDB;
			} catch (Exception ex) {
			}
		}
		return false;
	}
}
