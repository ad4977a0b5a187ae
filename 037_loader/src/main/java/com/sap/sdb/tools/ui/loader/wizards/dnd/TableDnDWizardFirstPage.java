package com.sap.sdb.tools.ui.loader.wizards.dnd;

import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.Resources;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;

/*****************************************************************************************
* TableDnDWizardFirstPage implements the first wizard page (transport options) of        *
* the Drag and Drop wizard. On the page, the user may select whether the table should    *
* be recreated and whether the table data should be transported.                        *
* The page is complete if at least one of the two buttons is selected.                   *
******************************************************************************************/
public class TableDnDWizardFirstPage extends WizardPage implements Listener {
    
    ////////////////////////////
    // Class data
    ////////////////////////////
    
    /** Reference to transport wizard. */
    private TableDnDWizard m_Wizard = null;
    
    /** TransportPackageTable object. */
    private TransportPackageTable m_TransportPackage = null;
    

    ////////////////////////////
    // GUI elements
    ////////////////////////////

    /** Recreate table option. */
    private Button m_buttonCatalog = null;
    
    /** Transport table data option. */
    private Button m_buttonData = null;
        
    
    //============================================================================
    /**************************************************************************************
     * Constructor of the class TableDnDWizardFirstPage. Calls the constructor of the     *
     * super class WizardPage to initialize the first wizard page.Sets the description    *
     * for the wizard page.                                                               *
     **************************************************************************************/
    public TableDnDWizardFirstPage(String pageName ) {
        
        // The column mapping page uses the same resource keys, so both pages show the same title
        // and description.
        super(pageName, Resources.getString("WIZ_TRANSPORT_TRANSPORT_OPTIONS"), null);
        setDescription(Resources.getString("WIZ_TRANSPORT_SELECT_TRANSPORT_OPTIONS"));
    }

    //=============================================================================
    /****************************************************************************************
     * Defines the content of the first wizard page. The page shows two check buttons to    *
     * enable the user to select whether the table is recreated and whether the table data  *
     * is transported.                                                                      *
     ****************************************************************************************/
    public void createControl(Composite parent) {
        
        // initialize Drag and Drop wizard
        this.init();
        
        // create composite for the option buttons
        GridData gridData = null;
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        container.setLayout(layout);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        container.setLayoutData(gridData);

        Group groupOptions = new Group(container, SWT.NULL);
        groupOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        layout = new GridLayout();
        layout.numColumns = 2;
        groupOptions.setLayout(layout);
        groupOptions.setText("Transport Options");
        
        m_buttonCatalog = new Button(groupOptions, SWT.CHECK);
        m_buttonCatalog.setText("Recreate table");
        // Both options start checked, so the page is complete when it is first shown.
        m_buttonCatalog.setSelection(true);
        
        m_buttonData = new Button(groupOptions, SWT.CHECK);
        m_buttonData.setText(Resources.getString("WIZ_TRANSPORT_TRANSPORT_TAB_DATA"));
        m_buttonData.setSelection(true);

        // add the page as listener to the buttons
        this.addListener();
        
        // set the composite as the control for the page
        setControl(container);
    }

    //=============================================================================
    /*************************************************************************************
     * Adds the page as listener to the both buttons.                                    *
     *************************************************************************************/
    private void addListener() {

        // Both buttons report to handleEvent, which only refreshes the wizard buttons; the
        // selections themselves are read later in saveDataToModel.
        m_buttonCatalog.addListener(SWT.Selection, this);
        m_buttonData.addListener(SWT.Selection, this);
    }

    //=============================================================================
    /***************************************************************************************
     * Called by the wizard framework to determine if the Finish button should be enabled. *
     * The method returns true if the wizard page is complete.                             *
     ***************************************************************************************/
    public boolean canFinish() {
        // Finish is enabled under exactly the same rule as page completeness.
        return this.isPageComplete();
    }

    //=============================================================================
    /****************************************************************************************
     * Called by the wizard framework to determine the validation of the wizard page.        *
     * The method verifies if at least one check button of the page is selected. If no       *
     * button is selected, the page is not complete.                                         *
     ****************************************************************************************/
    @Override
    public boolean isPageComplete() {

    	// if no button selected, page not complete
        if ((false == m_buttonCatalog.getSelection()) && (false == m_buttonData.getSelection())) {
            // This reads both buttons directly, so it must not run before createControl has built
            // them. With neither option chosen there is nothing to transport.
            return false;
        }
   
        return true;
    }

    /*****************************************************************************
     * Handles events of the check buttons. No data is saved at this page only   *
     * buttons selection.                                                        *
     *****************************************************************************/
    public void handleEvent(Event e) {

    	// update the wizard to enable/disable the Next / Finish buttons
		m_Wizard.getContainer().updateButtons();
    }
    
    /************************************************************************************************************************
     * Initialize the wizard page with the current data.                                                                    *
     ************************************************************************************************************************/
    private void init() {
        // This runs from createControl, so the page must already belong to a TableDnDWizard; any
        // other wizard type makes the cast throw. Until then m_TransportPackage is null, so the
        // save methods need createControl to have run first.
        m_Wizard = (TableDnDWizard)this.getWizard();
        m_TransportPackage = m_Wizard.getTransportPackage();
    }
    
    /************************************************************************************************************************
     * Save data from controls to model (transport package).                                                                *
     ************************************************************************************************************************/
    public void saveDataToModel() {
        
        // import options
        m_TransportPackage.setTransformData(m_buttonData.getSelection());
        
        boolean _selection = m_buttonCatalog.getSelection();
        m_TransportPackage.setTransformCatalog(_selection);
        if (true == _selection) {
            // The drop flag is only ever set here, never cleared. Unchecking Recreate table leaves
            // whatever value the package already held.
            m_TransportPackage.setDropTableBeforeImport(true);
        }
        // This page offers no column choice, so all columns are always processed.
        m_TransportPackage.setProcessAllColumns(true);
        
        // Both save methods write data file format 2.
        m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
    }
    
    //========================================================================
    /**********************************************************************************************************************
     * Save the default data to model (transport package).                                                                *
     **********************************************************************************************************************/
    public void saveDefaultDataToModel() {
         // default catalog option
        m_TransportPackage.setTransformCatalog(false);
        // default data option
        m_TransportPackage.setTransformData(true);
        // default columns option
        m_TransportPackage.setProcessAllColumns(true);
        // These defaults differ from the page's initial state: Recreate table is off here although
        // its button starts checked. The drop flag is not touched.
        m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
    }
    
}  // end TableDnDWizardFirstPage
