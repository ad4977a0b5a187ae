/*
 * Runs a wizard that transports one schema from the connected source database to a chosen target.
 * The constructor copies source host, database, user, password and schema into the transport
 * package; the wizard then shows a target page and a tables page. The tables page is reached only
 * after the target page's connection check returns 1. Finishing saves both pages into the package,
 * checks on the target whether the schema exists when the catalog is transformed, and asks whether
 * to create it when the check reports it missing.
 */
package com.sap.sdb.tools.ui.loader.wizards.transport;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.wizards.SchemaWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.PlatformUI;

public class SchemaTransportWizard extends SchemaWizard {

	protected SchemaTransportWizardTargetPage m_TargetPage = null;
	private SchemaTransportWizardTablesPage m_TablesPage = null;

	public SchemaTransportWizard( UM_ConnectionKey connectionKey, TransportPackage TransportPackage, String userName, String schemaName) {
		super (connectionKey, TransportPackage, userName, schemaName);
		// copy credentials to model
		getTransportPackage().setSourceHostName(getNodeName());
		getTransportPackage().setSourceDB(getDBName());
		getTransportPackage().setSourceUserName(getUserName());
		getTransportPackage().setSourceUserPw(getUserPassword());
		getTransportPackage().setSourceSchemaName(getSchemaName());
		// set title
		setWindowTitle("Transport Schema " + getSchemaName());
	}

	public void addPages() {
		m_TargetPage = new SchemaTransportWizardTargetPage("");
		addPage(m_TargetPage);

		m_TablesPage = new SchemaTransportWizardTablesPage("Tables");
		addPage(m_TablesPage);
	}

	/**
	 * Returns the tables page only from the target page and only when checkConnection returns 1;
	 * table names are refreshed with the page's filter before its viewer content is set. Every
	 * other case returns null, so there is no next page.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		WizardPage _page =  null;
		if (m_TargetPage == page) {
			if (1 == m_TargetPage.checkConnection()) {
				_page = m_TablesPage;
				updateTableNames(m_TablesPage.getFilterString());
				m_TablesPage.setTableViewerContent();
			}
		}
		return _page;
	}

	@Override
	public boolean performFinish() {
		boolean rc = false;
		boolean _bUseDefaultsForTables = false;
		IWizardPage _page = getContainer().getCurrentPage();
		// Finishing directly on the target page also requires a good connection and makes the
		// tables page save with its defaults instead of user choices.
		if (m_TargetPage == _page) {
			if (true == m_TargetPage.canFinish()) {
				if (1 == m_TargetPage.checkConnection()) {
					_bUseDefaultsForTables = true;
					rc = true;
				}
			}
		} else if (m_TablesPage == _page) {
			if (m_TablesPage.canFinish()) {
				rc = true;
			}
		}
		
		if (true == rc) {
			m_TargetPage.saveDataToModel();
			m_TablesPage.saveDataToModel(_bUseDefaultsForTables);
		}

		//check for schema existence on target if the catalog is transformed
		if (true == rc  && true == getTransportPackage().getTransformCatalog()) {
			boolean rcCHECK = checkForSchemaExistence(getSchemaName());
			if (false == rcCHECK) {
					MessageDialog msgDialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
											"Schema Transport", 
											null,
											"Schema does not exist. Create it?", 
											MessageDialog.QUESTION,
											new String[] {"Yes", "No" },
											0);
					int buttonPressed = msgDialog.open();
					// Index 0 is the Yes button; it sets the package to create the schema before
					// import. rc is already true here, so answering No still finishes, just
					// without that flag.
					if (0 == buttonPressed) {
						// create the schema before the import
						rc = true;
						getTransportPackage().setCreateSchemaBeforeImport(true);
					}
			}
		}
		
		if (true == rc) {
			getTransportPackage().setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
			// transport direction is needed
			getTransportPackage().setTransportDirection(ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT);
		}

		return rc;
	}
	
	public boolean performCancel() {
		return true;
	}
	
	/**
	 * Opens a loader session with the target credentials from the transport package and scans the
	 * schema list case-insensitively for the given name. Any SQL or session error is logged and
	 * yields false, which performFinish treats like a missing schema.
	 */
	private boolean checkForSchemaExistence(String schemaName) {
		boolean rc = false;
		int           _schemaCount = 0;
		UM_SessionSQL _session = null;
		ResultSet _rs = null;
				
		try {
			_session = LoaderUIPlugin.getLoaderSession(getTransportPackage().getTargetHostName(),
			                                           getTransportPackage().getTargetDB(),
			                                           getTransportPackage().getTargetUserName(),
			                                           getTransportPackage().getTargetUserPw());
			_rs = _session.getDatabaseMetaData().getSchemas();
			
			// Moving to the last row makes getRow return the row count; zero rows skips the scan
			// and leaves rc false.
			_rs.last();
			_schemaCount = _rs.getRow();

			if (0 != _schemaCount) {
				// The first row is tested on its own because the loop below begins with next(),
				// which moves past it.
				_rs.first();
				if (true == schemaName.equalsIgnoreCase(_rs.getString("TABLE_SCHEM"))) {
					rc = true;
				} else {
					while (_rs.next()) {
						if (true == schemaName.equalsIgnoreCase(_rs.getString("TABLE_SCHEM"))) {
							rc = true;
							break;
						}
					}
				}
			}
		}
		catch (SQLException sqlEx) {
			CorePlugin.logConsole(sqlEx);
		}
		catch (UM_Exception umEx) {
			CorePlugin.logConsole(umEx);
		}
		finally {
			if (null != _rs) {
				try {
					_rs.close();
				} catch (SQLException closeEx) {
					CorePlugin.logConsole(closeEx);
				}
			}
			// The session's connection is handed back through putConnection whether or not the
			// lookup succeeded.
			if (null != _session) {
				_session.putConnection();
				_session=null;
			}
		}
		
		return rc;
	}

}
