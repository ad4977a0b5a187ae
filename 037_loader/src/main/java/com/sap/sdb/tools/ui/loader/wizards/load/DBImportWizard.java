package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.ui.loader.wizards.DBWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;

import java.util.TreeSet;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * This Wizard implements the 'Import DB' function
 * It is based on a transport package
 */
public class DBImportWizard extends DBWizard
{
	//The wizard has three pages
	private DBImportWizardSourcePage m_SourcePage = null;
	private DBImportWizardPackagePage m_PackagesPage = null;
	private DBImportWizardFilesPage m_FilesPage = null;

	//User selects to import from a transport package or from files
	private boolean m_bUsePackageForImport = false;

	//A treeset with all transport packages offered for import
	private TreeSet m_treesetTransportPackages = null;
	
	/**
	 * Constructor of the DB Import wizard
	 * 
	 * @param connectionKey Designated connectionKey 
	 * @param transportPackage the transport package that is used for import
	 */
	public DBImportWizard(UM_ConnectionKey connectionKey, TransportPackage transportPackage)
	{
		super(connectionKey, transportPackage);
		m_treesetTransportPackages = new TreeSet();

		// The target side of the package is filled from the current connection before any page is
		// shown. The repository query in getNextPage and the Files page both read the target DB
		// name from it.
		getTransportPackage().setTargetHostName(getNodeName());
		getTransportPackage().setTargetDB(getDBName());
		getTransportPackage().setTargetUserName(getUserName());
		getTransportPackage().setTargetUserPw(getUserPassword());
		
		setWindowTitle("Import DB");
	}

	/**
	 * Add the wizard pages
	 */
	public void addPages()
	{
		// Pages are added in this order. getNextPage only routes away from the Source page, so
		// Packages and Files are alternatives and are never shown one after the other.
		m_SourcePage = new DBImportWizardSourcePage("");
		addPage(m_SourcePage);

		m_PackagesPage = new DBImportWizardPackagePage("");
		addPage(m_PackagesPage);

		m_FilesPage = new DBImportWizardFilesPage("");
		addPage(m_FilesPage);

	}

	/** 
	 * Calculate the next wizard page to be shown depending on the custom selection of this page
	 */
	public IWizardPage getNextPage(IWizardPage page)
	{
		//Fetch current page 
    	WizardPage _page = null;

    	//Is the last active page the "Source" page?
		if (m_SourcePage == page)
		{
			//Update the model according to the content of this page
			m_SourcePage.saveDataToModel();

			//Get the next page depending on the current selection
			if(true == m_SourcePage.usePackageDir())//?User has choosen to import from packages
			{
				//Remember this choice 
				m_bUsePackageForImport = true;

				//Get all possible transport packages
				m_treesetTransportPackages = this.getTransportPackageRepository().getTransportPackages(
						4, 
						0, 
						1,
						0, 
						getTransportPackage().getTargetDB());

				//Insert into "Packages" page
				m_PackagesPage.setTableViewerContent(m_treesetTransportPackages);

				//Show the "Packages" page as next
				_page = m_PackagesPage;
			}
			else//?User has choosen to import from files 
			{
				//Remember this choice 
				m_bUsePackageForImport = false;

				//set default filenames
				m_FilesPage.initFileNames(m_SourcePage.getImportPath());

				//Show the "Files" page as next
				_page = m_FilesPage;
			}
		}

		// This is null for any page other than Source, so Packages and Files are both last pages
		// and offer no Next.
		return _page;
	}

	/**
	 * This function contains the logic for the "Finish" button in this page
	 */
	public boolean canFinish()
	{
		IWizardPage _page = getContainer().getCurrentPage();

		// Only the page currently shown is checked. Earlier pages are not revalidated here.
		if (m_SourcePage == _page)
		{
			//?Page "Source" - can NOT be finished
			if (false == m_SourcePage.canFinish())
				return false;					
		}	
		else if (m_PackagesPage == _page)
		{
			//?Page "Packages" - can NOT be finished
			if (false == m_PackagesPage.isPageComplete())
				return false;					
		}
		else if (m_FilesPage == _page)
		{
			//?Page "Files" - can NOT be finished
			if (false == m_FilesPage.isPageComplete())
				return false;					
		}	

		//Can be finished in all other cases
		return true;
	}

	/**
	 * This function is called when the wizard is finished
	 */
	public boolean performFinish()
	{
		// This stays false unless the current page is ready. A false return keeps the wizard open
		// and leaves the model unchanged.
		boolean rc = false;

		IWizardPage _page = getContainer().getCurrentPage();

		//Calculate which pages are already filled out by the user
		//Page "Source" 
		if (m_SourcePage == _page)
		{
			//?Page "Source" is ready to be finished
			if (m_SourcePage.canFinish())
				rc = true;
		}
		else if (m_PackagesPage == _page)
		{
			//?Page "Packages" is ready to be finished
			if (m_PackagesPage.canFinish())
				rc = true;
		}
		else if (m_FilesPage == _page)
		{
			//?Page "Files" is ready to be finished
			if (m_FilesPage.isPageComplete())
				rc = true;
		}
		
		// The Source page is saved first and the chosen follow-up page second, so where both write
		// the same field the follow-up page wins. The branch uses the choice recorded at the last
		// Next from Source, which is false until then.
		if (true == rc)
		{
			//Update package from the source page and the chosen follow-up page
			m_SourcePage.saveDataToModel();

			//Is import going to be done from packages?
			if (true == m_bUsePackageForImport)
			{
				//Update referenced package and import sigs
				m_PackagesPage.saveDataToModel();
			}
			else
			{
				//Update package data
				m_FilesPage.saveDataToModel();
			}

			//Get version #
			String _version = getDBVersion();
			getTransportPackage().setTargetVersion(_version);			
		}

		// This runs on every finish attempt, including when rc is false.
		freeSQLSession();

		return rc;
	}
}
