package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.wizards.UserWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * This class implements the parent wizard class for exporting a user.
 * It takes care of displaying the right pages that have to be filled out,
 * in order to get all the information for the package. At the end of the wizard the
 * gathered data will be in a TransportPackage in order to export the user from the database.
 */
public class UserExportWizard extends UserWizard {

	//contains the first page displayed in the wizard
	private ExportUserWizardCatalogFilePage 	m_CatFilePage = null;
	
	//contains the second page displayed in the wizard
	private ExportUserWizardSchemasPage 		m_TablesPage = null;

	/**
	 * The constructor calls the base constructor and sets the title of the wizard
	 * as well as the source database, host, sourceuser and so on, since these are data
	 * that can be retrieved in the beginning.
	 */
	public UserExportWizard(UM_ConnectionKey connectionKey, TransportPackage transportPackage){
		
		super(connectionKey, transportPackage);

		//setting the transport direction (0: export) and common source package attributes
		getTransportPackage().setTransportDirection(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT);
		getTransportPackage().setSourceHostName(getNodeName());
		getTransportPackage().setSourceDB(getDBName());
		getTransportPackage().setSourceUserName(getUserName());
		getTransportPackage().setSourceUserPw(getUserPassword());
		
		setWindowTitle("Export User " + getTransportPackage().getSourceUserName());
		
	}
	

	/**
	 * Specifies the pages that the wizard contains.
	 */
	public void addPages(){
		
		m_CatFilePage = new ExportUserWizardCatalogFilePage("");
		addPage(m_CatFilePage);
		// The order of addPage calls decides the page order: catalog file first, then schemas.
		m_TablesPage = new ExportUserWizardSchemasPage("");
		addPage(m_TablesPage);
	}
	
	/**
	 * Specifies which is the next page that gets displayed, depending on which
	 * page preceeds.
	 */
	public IWizardPage getNextPage(IWizardPage page){
		
		WizardPage	_page = null;
		
		if(m_CatFilePage == page){
			
			// Each move from the catalog file page reloads the schema names and rebuilds the rows.
			updateSchemaNames(null, null);
			m_TablesPage.setTableViewerContent();
			_page = m_TablesPage;
			
		}
		
		// For the schemas page, or any other page, null is returned, meaning there is no next
		// page.
		return _page;

	}
	

	/**
	 * This method will be called from the wizard framework to determine if
	 * the "Finish" Button should be active or not. If all the mandatory settings
	 * are given, the button will be activated.
	 */
	public boolean canFinish(){
		
		// Both pages must be complete. The schemas page counts as complete until its rows are
		// loaded, so Finish can be enabled from the first page.
		if(false == m_CatFilePage.isPageComplete())
			return false;
		
		if(false == m_TablesPage.isPageComplete())
			return false;

		return true;
		
	}
	
	/**
	 * This method will be called, once the "Finish" button is pressed. At this
	 * stage the method waits for settings on the UI, once every page is completed.
	 */
	public boolean performFinish(){
		
		boolean	rc = false;
		boolean _bUseDefaultsForSchemas = false;

		
		IWizardPage page = getContainer().getCurrentPage();
		if(m_CatFilePage == page){
			if(m_CatFilePage.canFinish()){
				// If Finish is pressed on the first page, the schemas page was never filled, so it
				// is told to export all tables.
				_bUseDefaultsForSchemas = true;
				rc = true;
			}
		}else if(m_TablesPage == page){
			if(m_TablesPage.canFinish()){
				rc = true;
			}
		}

		if(true == rc){
			
			// Both pages save their data even when the schemas page was never shown.
			m_CatFilePage.saveDataToModel();
			m_TablesPage.saveDataToModel(_bUseDefaultsForSchemas);

		    String _version = getDBVersion();
		    getTransportPackage().setSourceVersion(_version);

		}
    
		// The SQL session is released whether or not finishing succeeded.
		freeSQLSession();

		return rc;
	}
	
}
