/*
 * Shows and edits the column groups of the table the wizard is adding. init makes sure the wizard
 * holds a replication design table and then hands it to the ColumnGroupsContainer built in
 * createControl, so createControl must run before init. The design table is either loaded from the
 * design database, or built from the table's JDBC column and primary-key metadata with an extra
 * "Blob Columns" group. The flag passed to setReplicationDesignTable is true for a loaded table
 * and false for a newly built one.
 */
package com.sap.sdb.tools.ui.syncman.wizards;

import com.sap.sdb.syncMan.design.Column;
import com.sap.sdb.syncMan.design.ColumnGroup;
import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.ReplicationDesignTable;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.editor.ColumnGroupsContainer;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class SyncTableWizardColumnsGroupsPage extends SyncTableWizardPage {

	private ColumnGroupsContainer m_colGroupsContainer;

	public SyncTableWizardColumnsGroupsPage(String pageName) {

		//	constructor
		super(pageName);
		setDescription("Define column groups for the table.");

		return;
	}

	public void createControl(Composite parent) {

		//	create controls
		super.createControl(parent);

		// The container is placed in the base page's composite, so super.createControl must run
		// first to create it and set m_wizard.
		m_colGroupsContainer = new ColumnGroupsContainer(m_composite, null, m_wizard.getConDataBase(), false);
		m_colGroupsContainer.setLayout(new GridLayout());
		m_colGroupsContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

		m_colGroupsContainer.createContainerArea();

		setControl(m_composite);

		return;
	}

	public void init() {

		//	init Columns Groups dialog data
		initReplicationDesignTable();
		// initReplicationDesignTable logs failures instead of throwing, so the table can still be
		// null here; the container is then left unfilled.
		if (m_wizard.getReplicationDesignTable() != null) {
			m_colGroupsContainer.showRepTable(m_wizard.getReplicationDesignTable(), false);
		}

		return;
	}

	private void initReplicationDesignTable() {

		//	init replication design table

		if (m_wizard.getReplicationDesignTable() != null)
			return;

		// The early return above means the table is built only once per wizard, and later init
		// calls reuse it. Exceptions inside run are logged there, so the outer catch only sees
		// failures of busyCursorWhile itself.
		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		try {
			progressService.busyCursorWhile(new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) {
					try {
						createReplicationDesignTable();
					} catch (Exception ex) {
						CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation"));
						SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex);
					}
				}
			});
		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex);
		}

		return;
	}

	private void createReplicationDesignTable() throws Exception {

		String host = m_wizard.getTable().getDatabase().getDatabase().getNodeName();
		// A node name that CorePlugin recognizes as local becomes the literal "localhost", and
		// that value is used both for the lookup and for a newly built table.
		if (CorePlugin.isLocalHost(host) == true) {
			host = "localhost";
		}
		String dataBase = m_wizard.getTable().getDatabase().getDatabase().getName();
		String schema = m_wizard.getTable().getSchema();
		String tableName = m_wizard.getTable().getName();

		// An existing design entry for this host, database, schema and table wins: its groups and
		// columns are loaded and it is stored with the flag true, skipping the metadata path.
		ReplicationDesignTable newRepTable = DesignSQLLayer.selectRepTable(m_wizard.getConDataBase(), host, dataBase, schema, tableName);
		if (newRepTable != null) {
			newRepTable.loadColumnGroups(m_wizard.getConDataBase());
			newRepTable.loadColumns(m_wizard.getConDataBase());
			m_wizard.setReplicationDesignTable(newRepTable, true);
			return;
		}

		int sqlType = java.sql.Types.OTHER;
		int precision = -1;
		int scale = -1;
		int pos = -1;
		int keyPos = -1;
		String typeName = "";

		final long repTableID = com.sap.sdb.syncMan.util.GenUID.getNext();
		newRepTable = new ReplicationDesignTable(repTableID, host, dataBase, schema, tableName);

		String columnName = null;
		Hashtable<String, Integer> primKeys = new Hashtable<String, Integer>();

		UM_SessionSQL tmpSession = m_wizard.getTable().getSQLSession("ON");
		ResultSet result = null;

		ResultSet resultKey = null;

		// The blob group's ID is the number of groups the fresh table already has, so it comes
		// after any groups the constructor created.
		long columnGroupID = newRepTable.getColumnGroups().size();
		ColumnGroup blobColumnGroup = new ColumnGroup("Blob Columns", columnGroupID);

		try {
			DatabaseMetaData dbMeta = tmpSession.getDatabaseMetaData();
			result = dbMeta.getColumns(null, m_wizard.getTable().getSchema(), m_wizard.getTable().getName(), null);
			resultKey = dbMeta.getPrimaryKeys(null, m_wizard.getTable().getSchema(), m_wizard.getTable().getName());
			newRepTable.addColumnGroup(blobColumnGroup);

			// Primary keys are read first into a map of column name to KEY_SEQ, so each column row
			// can look up its key position; columns missing from the map get -1.
			while (resultKey.next()) {
				columnName = resultKey.getString("COLUMN_NAME");
				keyPos = resultKey.getInt("KEY_SEQ");
				primKeys.put(columnName, new Integer(keyPos));
			}

			while (result.next()) {
				columnName = result.getString("COLUMN_NAME");
				typeName = result.getString("TYPE_NAME");
				sqlType = result.getInt("DATA_TYPE");
				precision = result.getInt("COLUMN_SIZE");
				scale = result.getInt("DECIMAL_DIGITS");
				pos = result.getInt("ORDINAL_POSITION");
				Integer temp = primKeys.get(columnName);
				if (temp != null)
					keyPos = temp.intValue();
				else
					keyPos = -1;

				final long columnID = com.sap.sdb.syncMan.util.GenUID.getNext();
				Column col = new Column(columnID, columnName, sqlType, typeName, precision, scale, pos, keyPos, 0, "", "", true);
				col.setMasterColumnName(columnName);
				newRepTable.addColumn(col);
				// LONGVARBINARY and LONGVARCHAR columns go into the blob group, and the first such
				// column also makes it the versioned group if none is set yet.
				if (col.getSQLType() == java.sql.Types.LONGVARBINARY || col.getSQLType() == java.sql.Types.LONGVARCHAR) {
					if (newRepTable.versionedColumnGroup() == null)
						newRepTable.setVersionedColumnGroup(blobColumnGroup, true);
					newRepTable.assignColumnToColumnGroup(blobColumnGroup, col);
				}
			}

			// Fails when the key, blob and single groups are all empty, naming the table as
			// schema.table in the message.
			if (newRepTable.keyColumnGroup().getColumnCount() < 1 && blobColumnGroup.getColumnCount() < 1 && newRepTable.singleColumnGroup().getColumnCount() < 1)
				throw (new Exception(PluginResources.getString("No_Columns_Available_For_Table") + " " + m_wizard.getTable().getSchema() + "." + m_wizard.getTable().getName()));

			// An unused blob group is removed again, so the table only keeps it when at least one
			// long column exists.
			if (blobColumnGroup.getColumnCount() < 1) {
				newRepTable.removeColumnGroup(blobColumnGroup);
			}
		} catch (SQLException ex) {
			// The SQLException is rewrapped as a plain Exception with a readable message; the
			// runnable in initReplicationDesignTable catches and logs it.
			throw (new Exception(PluginResources.getString("Addition_Of_Columns_For_Table") + " " + m_wizard.getTable().getSchema() + "." + m_wizard.getTable().getName() + " " + PluginResources.getString("Failed_Due_To") + ": " + ex.toString()));
		} finally {
			// Runs on success and failure alike: both result sets are closed with close errors
			// ignored, and the session's connection is handed back through putConnection.
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ex) {
			}

			try {
				if (resultKey != null) {
					resultKey.close();
				}
			} catch (SQLException ex) {
			}

			if (tmpSession != null) {
				tmpSession.putConnection();
			}

		}

		m_wizard.setReplicationDesignTable(newRepTable, false);
		return;
	}

	public boolean getReadOnly() {
		// Delegates to the container, so it is only usable after createControl.
		return m_colGroupsContainer.getReadOnly();
	}

	public void setReadOnly(boolean readOnly) {
		m_colGroupsContainer.setReadOnly(readOnly);
		return;
	}

}
