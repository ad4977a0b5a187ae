/*
 * Two-page wizard that transports a database, a target page followed by a tables page. The
 * constructor copies the source host, database, user and password from the connection key into the
 * transport package. Moving on from the target page and finishing from it both require its
 * checkConnection to return 1. A successful finish saves both pages and sets the data file format
 * to records.
 */
package com.sap.sdb.tools.ui.loader.wizards.transport;

import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.wizards.DBWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

public class DBTransportWizard extends DBWizard
{
	private DBTransportWizardTargetPage m_TargetPage = null;
	private DBTransportWizardTablesPage m_TablesPage = null;
	
	public DBTransportWizard(UM_ConnectionKey connectionKey, TransportPackage TransportPackage, String dbName) {
		super(connectionKey, TransportPackage);

		getTransportPackage().setSourceHostName(getNodeName());
		getTransportPackage().setSourceDB(getDBName());
		getTransportPackage().setSourceUserName(getUserName());
		getTransportPackage().setSourceUserPw(getUserPassword());

		setWindowTitle("Transport DB " + getDBName());
	}

	public void addPages() {

		m_TargetPage = new DBTransportWizardTargetPage("");
		addPage(m_TargetPage);

		m_TablesPage = new DBTransportWizardTablesPage("");
		addPage(m_TablesPage);
	}

	public IWizardPage getNextPage(IWizardPage page) {

		WizardPage _page = null;

		// Only the target page has a successor; null, meaning no next page, is returned from any
		// other page or when the connection check fails. Schema names and the table viewer are
		// filled before the tables page shows.
		if(m_TargetPage == page &&
		   1 == m_TargetPage.checkConnection()) {
			updateSchemaNames(null, null);
			m_TablesPage.setTableViewerContent();
			_page = m_TablesPage;
		}

		return _page;
	}

	public boolean performFinish() {
		boolean rc = false;
		boolean _bUseDefaultsForSchemas = false;

		IWizardPage _page = getContainer().getCurrentPage();
		if(m_TargetPage == _page) {
			if(m_TargetPage.canFinish() &&
			   1 == m_TargetPage.checkConnection()) {
				// Finishing straight from the target page skips table selection, so the tables
				// page later saves with schema defaults.
				_bUseDefaultsForSchemas = true;
				rc = true;
			}
		}
		else if(m_TablesPage == _page) {
			if(m_TablesPage.canFinish()) {
				rc = true;
			}
		}
		
		if(true == rc) {
			// Both pages save on either finish path, the tables page being told whether defaults
			// apply.
			m_TargetPage.saveDataToModel();
			m_TablesPage.saveDataToModel(_bUseDefaultsForSchemas);
			getTransportPackage().setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
		}

		return rc;
	}
}
