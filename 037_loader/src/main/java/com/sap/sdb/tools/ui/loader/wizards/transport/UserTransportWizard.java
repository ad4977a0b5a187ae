package com.sap.sdb.tools.ui.loader.wizards.transport;

import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.wizards.UserWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Wizard for transporting a user to a target database.
 * 
 */
public class UserTransportWizard extends UserWizard
{

    /**
     * Reference to the transport wizard's target page...
     */
    private UserTransportWizardTargetPage  m_TargetPage = null;
    
    /**
     * Reference to the transport wizard's schemas page...
     */
    private UserTransportWizardSchemasPage  m_TablesPage = null;    
    
    
    /**
     * Constructor.
     */
    public UserTransportWizard(UM_ConnectionKey connectionKey, TransportPackage TransportPackage)
    {
        super(connectionKey, TransportPackage);

        // The source connection is taken from the user wizard's own connection. The window title
        // reads the source user name, so it must come after setSourceUserName.
        getTransportPackage().setSourceHostName(getNodeName());
        getTransportPackage().setSourceDB(getDBName());
        getTransportPackage().setSourceUserName(getUserName());
        getTransportPackage().setSourceUserPw(getUserPassword());
        getTransportPackage().setTransportDirection(ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT);
        setWindowTitle("Transport User " + getTransportPackage().getSourceUserName()); 
	}
	
	
    /**
     * Creates and adds the wizard's pages.
     * 
     */
	public void addPages()
	{
        // The target page comes first; the schemas page is reached only through getNextPage.
        m_TargetPage = new UserTransportWizardTargetPage("");
        addPage(m_TargetPage);
        
        m_TablesPage = new UserTransportWizardSchemasPage("");
        addPage(m_TablesPage); 
	}
	

    /**
     * Returns the next page to be shown if the user presses the Next-button:
     * 
     * If the user currently is on the target page and a connection to the
     * target DB can be established, the schemas page is filled and returned.
     * 
     * 
     * @param page
     *            the currently shown page
     * @return the next page to be shown or <code>null</code>, if there is
     *         no next page.
     */
	public IWizardPage getNextPage(IWizardPage page)
	{
	    WizardPage _page = null;	
	    
	    // Next from any other page, or with a failing connection, yields null, so the wizard stays
	    // where it is. The schemas page is filled only after the target connection works.
	    if ((m_TargetPage == page) && 
	        (1 == m_TargetPage.checkConnection()))
	    {
	        updateSchemaNames(null, null);
	        m_TablesPage.setTableViewerContent();
	        _page = m_TablesPage;
	    }
	    
	    return _page;	        
	}
	

	/**
	 * Processes the Finish command. Writes the wizard content to the model.
	 * 
	 * Rules for successful commitment:
	 * 
	 * If the user currently is on the target page, checks if the target page
	 * has a complete target specification and if a successful connection to
	 * the target database has been established. In this case defaults are
	 * used for the schemas.
	 * 
	 * If the user currently is on the schemas page, that page must be able
	 * to finish.
	 * 
	 * @return <code>true</code> - commitment is acccepted <code>false</code>
	 *         - commitment is not accepted
	 */
    @Override
    public boolean performFinish()
    {
        boolean rc = false;
        boolean _bUseDefaultsForSchemas = false;
        
        IWizardPage _page = getContainer().getCurrentPage();
        
        // TargetPage is the current page
        //
        if (m_TargetPage == _page)
        {
            if (true == m_TargetPage.canFinish())
            {
                // Finishing from the target page also tests the connection. The schemas page then
                // saves its defaults.
                if (1 == m_TargetPage.checkConnection())
                {
                    _bUseDefaultsForSchemas = true;
                    rc = true;                    
                }
            }
        }        
        // SchemasPage is the current page
        //
        else if (m_TablesPage == _page)
        {
            if (true == m_TablesPage.canFinish())
                rc = true;
        }                
        
        // Transmit wizard content to model only, if returnvalue is true
        //
        if (true == rc)
        {
            // The target page is saved before the schemas page. Both save even when the schemas
            // page was never shown.
            m_TargetPage.saveDataToModel();
            m_TablesPage.saveDataToModel(_bUseDefaultsForSchemas);            
            getTransportPackage().setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
        }
        
        return rc;        
    }
    
}
