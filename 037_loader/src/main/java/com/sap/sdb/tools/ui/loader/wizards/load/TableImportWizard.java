package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.ui.loader.wizards.TableWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;

import java.util.TreeSet;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Drives the table import. A source page leads either to a package list page or to a files page.
 */
public class TableImportWizard extends TableWizard {
	private TableImportWizardSourcePage m_SourcePage = null;
	private TableImportWizardPackagePage m_PackagesPage = null;
	private TableImportWizardFilesPage m_FilesPage = null;
	
	private boolean  m_bUsePackageForImport = false;
	private TreeSet   m_vectorTransportPackages = null;
	
	
	/**
	 * Standard constructor for the table wizard, invoked by the
	 * wizard dialog.
	 */
	public TableImportWizard(UM_ConnectionKey connectionKey, TransportPackage TransportPackage,
			String userName, String schemaName, String tableName) {
		super(connectionKey, TransportPackage, userName, schemaName, tableName);
		m_vectorTransportPackages = new TreeSet();
		// The target host and database are taken from the wizard's own connection.
		getTransportPackage().setTargetHostName(getNodeName());
		getTransportPackage().setTargetDB(getDBName());
		
		setWindowTitle("Import Table");
	}

	
	/**
	 * Add all sub pages to this wizard
	 * 
	 * @param none
	 * @return none 
	 */
	public void addPages() {
		
		// page for choosing the import source
		m_SourcePage = new TableImportWizardSourcePage("");
		addPage(m_SourcePage);

		// page for select package for import
		m_PackagesPage = new TableImportWizardPackagePage("");
		addPage(m_PackagesPage);
		
		//page for entering path separately
		m_FilesPage = new TableImportWizardFilesPage("");
		addPage(m_FilesPage);
	}

	/**
	 * Asks the page currently shown. Any page not listed here lets Finish through.
	 */
	public boolean canFinish() {
		IWizardPage _page = this.getContainer().getCurrentPage();

		if(m_SourcePage == _page) {
			if(false == m_SourcePage.canFinish()) {
				return false;
			}
		} else if(m_PackagesPage == _page) {
			if(false == m_PackagesPage.isPageComplete()) {
				return false;
			}
		} else if(m_FilesPage == _page) {
			if(false == m_FilesPage.isPageComplete()) {
				return false;
			}
		}
		return true;
	}

	
	
	/**
	 * Dialog calls this to obtain the next page.
	 * 
	 * @return wizard page
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		
		WizardPage _page = null;
			
		if(m_SourcePage == page) {
			// A next page is returned only after a successful login. Otherwise the result is null
			// and the dialog stays on the source page.
			if(true == m_SourcePage.checkConnection()) {
				m_SourcePage.saveDataToModel();
				
				//second page is different depending on the packages chosen

				// now fill in packages set, maybe filtered by given table name
				m_SourcePage.saveDataToModel();
				if(true == m_SourcePage.usePackageDir()) {
					m_bUsePackageForImport = true;

					// Packages are filtered by table name only when the wizard was opened with
					// one.
					if(true == getTableNameInitiallySet()) {
						m_vectorTransportPackages = getTransportPackageRepository().getTransportPackages(1, 0, 1, 0, getTransportPackage().getTargetTableName());
					} else {
						m_vectorTransportPackages = getTransportPackageRepository().getTransportPackages(1, 0, 1, 0, null);
					}
					m_PackagesPage.setTableViewerContent(m_vectorTransportPackages);

					_page = m_PackagesPage;
				} else {
					m_bUsePackageForImport = false;
					// The files page starts from the flat file path chosen on the source page.
					m_FilesPage.initFileNames(m_SourcePage.getImportPath());
					_page = m_FilesPage;
				}
			}
		}
		
		// This is null for any page other than the source page, so the package and files pages
		// have no next page.
		return _page;
	}


	/**
	 * Dialog calls this when the finish button is
	 * pressed in the wizard. 
	 */
	@Override
	public boolean performFinish()  {
		boolean rc = false;
		IWizardPage _page = this.getContainer().getCurrentPage();

		if(m_SourcePage == _page) {
			if(true == m_SourcePage.canFinish()) {
				rc = true;
			}
		} else if(m_PackagesPage == _page) {
			if(true == m_PackagesPage.canFinish()) {
				rc = true;
			}
		} else if(m_FilesPage == _page) {
			if(true == m_FilesPage.isPageComplete()) {
				rc = true;
			}
		}

		if(true == rc) {
		    // Source page data is written first, then the data of the page chosen in getNextPage,
		    // as recorded in m_bUsePackageForImport.
		    m_SourcePage.saveDataToModel();
			if(true == m_bUsePackageForImport) {
			    m_PackagesPage.saveDataToModel();
			} else {
			    m_FilesPage.saveDataToModel();				
			}
			String _version = this.getDBVersion(); 
			getTransportPackage().setTargetVersion(_version);
		}
		
		// The SQL session is freed whether or not Finish succeeded.
		freeSQLSession();
		
		return rc;
	}

}
