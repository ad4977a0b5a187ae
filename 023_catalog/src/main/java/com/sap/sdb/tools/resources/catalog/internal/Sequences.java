/*
 * A folder of sequences that is shown only for MaxDB. fetchSchemas opens an SQL session and lists
 * the schemas holding sequences under the folder filter. It adds one SequenceSchema per row until
 * cancelled, then closes the result set and returns the session in finally. getCatalogObjects and
 * loadOneItem read sequences under the parent's name directly. createSequence builds a new
 * Sequence bound to this folder's database session.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.ISequence;
import com.sap.sdb.tools.resources.catalog.ISequences;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

public class Sequences extends CatalogFolder implements ISequences {

	protected ResultSet getCatalogObjects(UM_SessionSQL session, String schema, String filtername) throws SQLException {
		return JdbcExtended.getSequences(session, getParent().getName(), filtername);
	}

	protected void fetchSchemas(IProgressMonitor monitor) {
		ResultSet result = null;
		UM_SessionSQL umSession = null;
		try {
			umSession = getSQLSession("ON");
			result = JdbcExtended.getSequenceSchemas(umSession, getFilter(), getProperties().getShowOnlyOwnCatalogObjects());
			// The name column depends on schema support. With schemas it is SCHEMANAME. Without
			// them it is USERNAME when only own objects are shown, otherwise OWNER.
			String columnName = "SCHEMANAME";
			
			if ( !JdbcExtended.hasSchema(umSession) ) {
				if( getProperties().getShowOnlyOwnCatalogObjects() )
					columnName = "USERNAME";
				else columnName = "OWNER";
			
			}

			SequenceSchema schema = null;
			// Cancelling stops the loop and keeps the children added so far; failures are logged
			// below, not rethrown.
			while (result.next() && !monitor.isCanceled()) {
				String tmp = result.getString(columnName);
				schema = new SequenceSchema(tmp, getFilter());
				addChild(schema);
			}
		} catch (Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_10"));
			CatalogLog.getLogger().error(Resources.getString("ErrorText_10"), ex);
		}
		finally {
			try {
				if (result != null)
					result.close();
			}
			catch (SQLException ex) {}

			if (umSession != null)
				umSession.putConnection();
		}
	}
	
	/**
	 * Returns null; new sequences are built by createSequence instead.
	 */
	public ICatalogObject createChild() {
		return null;
	}

	public ISequence createSequence() {
		// Starts with an empty schema name and the localized initial sequence name, and is not
		// added as a child here.
		Sequence tmp = new Sequence("", Resources.getString("Sequences.New_Sequence_Initial"));
		tmp.setDatabaseSession(getDatabaseSession());
		return tmp;
	}

	protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
		String sequenceName = result.getString("SEQUENCE_NAME");
		return new Sequence(getParent().getName(), sequenceName);
	}
	
	/**
	 * Needs the base validation to pass and the database to be MaxDB. A failed connection lookup
	 * yields false.
	 */
	public boolean validate(IResource parent) {
		if (super.validate(parent)) {
			IConnectionKey conKey = null;
			try {
				conKey = getConnectionKey(parent);
				UM_DatabaseCommon umDB = conKey.getDatabaseSession().getDatabase();
				// Show Sequences only for MaxDB.
				return umDB.getType() == UM_DatabaseCommon.TYPE_MAXDB;
			} catch (Exception ex) {
				return false;
			}
		}
		return false;
	}	
}
