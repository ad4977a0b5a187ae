/*
 * Drives a three-page import of a database user: a source page, a package list page and a
 * flat-file page. The constructor copies the target host and database into the transport package.
 * Leaving the source page runs its connection check and saves its data, then branches either to
 * the package page, filled with packages from the repository for the target user, or to the files
 * page, primed with the source page's path. performFinish saves the source page and then whichever
 * branch page was taken, stores the database version, and frees the SQL session.
 */
package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.ui.loader.wizards.UserWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;

import java.util.TreeSet;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

public class UserImportWizard extends UserWizard {

		private UserImportWizardSourcePage m_SourcePage = null;
		private UserImportWizardPackagePage m_PackagesPage = null;
		private UserImportWizardFilesPage m_FilesPage = null;

		private String m_UserName = "";

		/**
		 * Records the branch taken in getNextPage so that performFinish saves the matching page.
		 */
		private boolean m_bUsePackageForImport = false;
		
		private TreeSet m_treesetTransportPackages = null;
		

		public UserImportWizard(UM_ConnectionKey connectionKey,
				TransportPackage TransportPackage, String userName) {
			super(connectionKey, TransportPackage);

			m_treesetTransportPackages = new TreeSet();

			getTransportPackage().setTargetHostName(getNodeName());
			getTransportPackage().setTargetDB(getDBName());

			m_UserName = userName;

			setWindowTitle("Import User");
		}

		@Override
		public void addPages() {
			m_SourcePage = new UserImportWizardSourcePage("");
			this.addPage(m_SourcePage);

			m_PackagesPage = new UserImportWizardPackagePage("");
			this.addPage(m_PackagesPage);

			m_FilesPage = new UserImportWizardFilesPage("");
			this.addPage(m_FilesPage);
		}

		/**
		 * Each known page decides for itself; any other current page allows finishing.
		 */
		@Override
		public boolean canFinish() {
			IWizardPage _page = this.getContainer().getCurrentPage();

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
			
			return true;
		}
		
		@Override
		public IWizardPage getNextPage(IWizardPage page) {
			WizardPage _page = null;

			// Only the source page has a successor; every other page returns null, so the package
			// and file pages are last.
			if (m_SourcePage == page) {
				// A failed check returns null, keeping the user on the source page.
				if(m_SourcePage.checkConnection()) {
					m_SourcePage.saveDataToModel();
					if (true == m_SourcePage.usePackageDir()) {
						m_bUsePackageForImport = true;
						
						// Runs after saveDataToModel, and filters the packages by the target user
						// name read from the transport package.
						m_treesetTransportPackages = getTransportPackageRepository()
								.getTransportPackages(
										3,
										0,
										1,
										0,
										getTransportPackage().getTargetUserName());

						m_PackagesPage.setTableViewerContent(m_treesetTransportPackages);
						
						_page = (WizardPage) m_PackagesPage;
						
					} else {
						m_bUsePackageForImport = false;
						
						m_FilesPage.initFileNames(m_SourcePage.getImportPath());
						_page = (WizardPage) m_FilesPage;
					}
				}
			}

			return _page;
		}

		@Override
		public boolean performFinish() {
			boolean rc = false;

			IWizardPage _page = this.getContainer().getCurrentPage();

			if (m_SourcePage == _page) {
				if (m_SourcePage.canFinish()) {
					rc = true;
				}
			} else if (m_PackagesPage == _page) {
				if (m_PackagesPage.canFinish()) {
					rc = true;
				}
			} else if (m_FilesPage == _page) {
				if (m_FilesPage.isPageComplete()) {
					rc = true;
				}
			} 
			
			// The source page is saved again so that the model holds its latest values before the
			// branch page adds its own.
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

			// The session is freed whether or not finishing succeeded.
			freeSQLSession();

			return rc;
		}


		/**
		 * Returns the name given to the constructor, or "" until then.
		 */
		@Override
		public String getUserName() {
			return m_UserName;
		}

		
} // UserImportWizard
