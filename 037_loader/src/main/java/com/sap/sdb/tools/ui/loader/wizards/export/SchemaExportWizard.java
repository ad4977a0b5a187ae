package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.ui.loader.wizards.SchemaWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * This class implements the parent wizard class for exporting a schema.
 * It takes care of displaying the right pages that have to be filled out,
 * in order to get all the information for the package. At the end of the wizard the
 * gathered data will be in a TransportPackage in order to export the schema
 */
public class SchemaExportWizard 
extends SchemaWizard {

	//contains the first page displayed in the wizard
	private ExportSchemaWizardOptionsPage 		m_OptionsPage = null;
	
	//contains the second page displayed in the wizard
	private ExportSchemaWizardTablesPage 		m_TablesPage = null;
	
	
	/**
	 * The constructor calls the base constructor and sets the title of the wizard
	 * as well as the source database, host, sourceuser and so on, since these are data
	 * that can be retrieved in the beginning.
	 */
	public SchemaExportWizard(UM_ConnectionKey connectionKey, TransportPackage transportPackage, String userName, String schemaName){
		
		super(connectionKey, transportPackage, userName, schemaName);
	
		//setting common source package attributes
		getTransportPackage().setSourceHostName(getNodeName());
		getTransportPackage().setSourceDB(getDBName());
		getTransportPackage().setSourceUserName(getUserName());
		// The source password is stored in the transport package with the other connection data.
		getTransportPackage().setSourceUserPw(getUserPassword());
		getTransportPackage().setSourceSchemaName(getSchemaName());
		
		setWindowTitle("Export Schema " + getSchemaName());
		
	}
	
	/**
	 * Specifies the pages that the wizard contains.
	 */
	public void addPages(){
		
		// The order of addPage calls decides the page order: options first, then tables.
		m_OptionsPage = new ExportSchemaWizardOptionsPage("");
		addPage(m_OptionsPage);
		m_TablesPage = new ExportSchemaWizardTablesPage("Tables");
		addPage(m_TablesPage);
		
	}
	
	/**
	 * Specifies which is the next page that gets displayed, depending on which
	 * page preceeds.
	 */
	public IWizardPage getNextPage(IWizardPage page){
		
		WizardPage	_page = null;
		
		if(m_OptionsPage == page){
			
			// Each move from the options page reloads the table names and rebuilds the rows, so
			// going back and forward again reflects the current state.
			updateTableNames(null);
			m_TablesPage.setTableViewerContent();
			_page = m_TablesPage;
			
		}
		
		// For the tables page, or any other page, null is returned, meaning there is no next page.
		return _page;

	}
	

	/**
	 * This method will be called from the wizard framework to determine if
	 * the "Finish" Button should be active or not. If all the mandatory settings
	 * are given, the button will be activated.
	 */
	public boolean canFinish(){
		
		IWizardPage page = getContainer().getCurrentPage();
		if(m_OptionsPage == page)
			return m_OptionsPage.canFinish();
		else if(m_TablesPage == page)
			return m_TablesPage.canFinish();
		
		// Any page other than these two always allows Finish.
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
		if(m_OptionsPage == page){
			if(m_OptionsPage.canFinish()){
				// If Finish is pressed on the options page, the tables page was never filled, so
				// it is told to use defaults (all tables).
				_bUseDefaultsForSchemas = true;
				rc = true;
			}
		}else if(m_TablesPage == page){
			if(m_TablesPage.canFinish()){
				rc = true;
			}
		}
		

		if(true == rc){
			
			// Both pages save their data even when the tables page was never shown.
			m_OptionsPage.saveDataToModel();
			m_TablesPage.saveDataToModel(_bUseDefaultsForSchemas);

		    String _version = getDBVersion();
		    getTransportPackage().setSourceVersion(_version);

		}
    
		// The SQL session is released whether or not finishing succeeded.
		freeSQLSession();

		return rc;
	}


}
