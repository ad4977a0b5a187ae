/*
 * Drives a two-page database export wizard: the constructor marks the shared transport package as
 * an export and copies the source connection details into it, and the catalog-file page comes
 * before the tables page. Moving past the first page refreshes schema names and the table list.
 * Finishing makes each page write its settings into the transport package and records the database
 * version.
 */
package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.wizards.DBWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

public class DBExportWizard extends DBWizard {

	private DBExportWizardCatalogFilePage	m_CatFilePage = null;
	private DBExportWizardTablesPage		m_TablesPage = null;

	public DBExportWizard(UM_ConnectionKey connectionKey, TransportPackage TransportPackage) {
		super(connectionKey, TransportPackage);
		// 0 = export direction
		getTransportPackage().setTransportDirection(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT);
		getTransportPackage().setSourceHostName(getNodeName());
		getTransportPackage().setSourceDB(getDBName());
		getTransportPackage().setSourceUserName(getUserName());
		getTransportPackage().setSourceUserPw(getUserPassword());
		// window title
		setWindowTitle("Export DB "+getTransportPackage().getSourceDB());
	}
	
	@Override
	public void addPages() {
		m_CatFilePage = new DBExportWizardCatalogFilePage("Catalog File");
		addPage(m_CatFilePage);
		m_TablesPage = new DBExportWizardTablesPage("Tables");
		addPage(m_TablesPage);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		WizardPage	_page = null;
		// Only the catalog page has a successor, so the tables page is last; the schema and table
		// refresh runs on every forward move.
		if (m_CatFilePage == page) {
			updateSchemaNames(null, null);
			m_TablesPage.setTableViewerContent();
			_page = m_TablesPage;
		}
		return _page;
	}

	@Override
	public boolean canFinish() {
		if (false == m_CatFilePage.isPageComplete()) {
			return false;
		}
		if (false == m_TablesPage.isPageComplete()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean performFinish() {
		boolean	rc = false;
		boolean	_bUseDefaultsForSchemas = false;

		IWizardPage _page = getContainer().getCurrentPage();
		if (m_CatFilePage == _page) {
			if (true == m_CatFilePage.canFinish()) {
				// Finishing from the first page makes the tables page save with default schema
				// settings.
				_bUseDefaultsForSchemas = true;
				rc = true;
			}
		}
		else if (m_TablesPage == _page) {
			if (true == m_TablesPage.canFinish()) {
				rc = true;
			}
		}
		if (true == rc) {
			m_CatFilePage.saveDataToModel();
			m_TablesPage.saveDataToModel(_bUseDefaultsForSchemas);
			String	_version = getDBVersion();
			getTransportPackage().setSourceVersion(_version);
		}
		// The session is freed whether or not finishing succeeded; a false result keeps the wizard
		// open.
		freeSQLSession();
		return rc;
	}
}
