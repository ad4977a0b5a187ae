/*
 * Drives the schema import wizard: a source page, then either a package page or a files page.
 * getNextPage leaves the source page only after its connection check passes, saving its data and
 * recording which route was taken. performFinish validates the current page, saves the source page
 * and the page of the recorded route into the transport package, and stamps the database version.
 */
package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.ui.loader.wizards.SchemaWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;

import java.util.TreeSet;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

public class SchemaImportWizard extends SchemaWizard {
	
	private SchemaImportWizardSourcePage m_SourcePage = null;
	private SchemaImportWizardPackagePage m_PackagesPage = null;
	private SchemaImportWizardFilesPage m_FilesPage = null;
	private boolean	m_bUsePackageForImport = false;
	private TreeSet m_vectorTransportPackages = null;		// transport packages available for import
	
	public SchemaImportWizard(UM_ConnectionKey connectionKey, TransportPackage TransportPackage, String userName , String schemaName) {
		super(connectionKey, TransportPackage, userName, schemaName);
		m_vectorTransportPackages = new TreeSet();
		// Seeds the transport package targets from the schema, node and database names before any
		// page runs.
		getTransportPackage().setTargetSchemaName(getSchemaName());
		getTransportPackage().setTargetHostName(getNodeName());
		getTransportPackage().setTargetDB(getDBName());
		this.setWindowTitle("Import Schema");
	}
		
	public void addPages() {
		// Pages are added in this order: source, packages, files; the two later pages are reached
		// only through getNextPage.
		m_SourcePage = new SchemaImportWizardSourcePage("");
		addPage(m_SourcePage);
		m_PackagesPage = new SchemaImportWizardPackagePage("");
		addPage(m_PackagesPage);
		m_FilesPage = new SchemaImportWizardFilesPage("");
		addPage(m_FilesPage);
	}
	
	public IWizardPage getNextPage(IWizardPage page) {
		WizardPage _page = null;
		// Returns null for any other page, and for the source page when the connection check
		// fails, so Next leads nowhere in those cases.
		if ((m_SourcePage == page) && (true == m_SourcePage.checkConnection())) {
			m_SourcePage.saveDataToModel();
			if (true == m_SourcePage.usePackageDir()) {
				// Remembered for performFinish, which picks the page to save from this flag; it
				// stays false if finishing happens on the source page.
				m_bUsePackageForImport = true;
				m_vectorTransportPackages = getTransportPackageRepository().getTransportPackages(2, 0, 1, 0, null);
				m_PackagesPage.setTableViewerContent(m_vectorTransportPackages);
				_page = m_PackagesPage;
			} else {
				m_bUsePackageForImport = false;	
				m_FilesPage.initFileNames(m_SourcePage.getImportPath());
				_page = m_FilesPage;
			}
		}
		return _page;
	}

	public boolean canFinish() {
		IWizardPage _page = getContainer().getCurrentPage();
		if (m_SourcePage == _page) {
			if (false == m_SourcePage.canFinish()) {
				return false;
			}
		} else if (m_PackagesPage == _page) {
			if (false == m_PackagesPage.isPageComplete()) {
				return false;
			}
		} else if (m_FilesPage == _page) {
			if (false == m_FilesPage.isPageComplete()) {
				return false;
			}
		}
		// A current page not checked above leaves finishing allowed.
		return true;
	}
	
	public boolean performFinish() {
		boolean rc = false;
		IWizardPage _page = getContainer().getCurrentPage();
		if (m_SourcePage == _page) {
			if (m_SourcePage.canFinish()) {
				rc = true;
			}
		} else if (m_PackagesPage == _page) {
			if (true == m_PackagesPage.lastTimeCheckSchemaExistence()) {
				if (true == m_PackagesPage.canFinish()) {
					rc = true;
				}
			}
		} else if (m_FilesPage == _page) {
			if (true == m_FilesPage.lastTimeCheckSchemaExistence()) {
				if (m_FilesPage.isPageComplete()) {
					rc = true;
				}
			}
		}

		if (true == rc) {
			m_SourcePage.saveDataToModel();
			if (true == m_bUsePackageForImport) {
				m_PackagesPage.saveDataToModel();
			} else {
				m_FilesPage.saveDataToModel();
			}
			String _version = getDBVersion();
			getTransportPackage().setTargetVersion(_version);
		}
		// Runs whether or not finishing succeeded.
		freeSQLSession();
		return rc;
	}

}
