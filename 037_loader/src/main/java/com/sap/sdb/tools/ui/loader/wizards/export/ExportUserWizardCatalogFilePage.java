/*
 * Builds the export options page of a user export, where the user picks whether to export the
 * definition (catalog), the data, or both, and for data a RECORDS or PAGES format. createControl
 * first runs init and initFileNames, which derive the file names from the wizard's user name and
 * read the package directory from the preferences. A Show/Hide Details button creates or disposes
 * an ExportDetailsComposite showing the directory and chosen names, and grows or shrinks the shell
 * by its height. handleEvent keeps the format buttons and that composite in step with the check
 * boxes, and saveDataToModel copies every choice into the shared transport package.
 */
package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.loader.transport.TransportPackageUser;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.composite.ExportDetailsComposite;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;
import com.sap.sdb.tools.ui.loader.util.LoaderFileName;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class ExportUserWizardCatalogFilePage extends WizardPage implements Listener
{
	private TransportPackageUser m_TransportPackage = null;
	private UserExportWizard m_Wizard  = null;
	private String m_CatalogFile = null;
	private String m_DataFile = null;
	/**
	 * Ends with a dot, so the file names are built by appending CATALOG or DATA.
	 */
	private String m_NameWithoutExtension = null;
	/**
	 * Starts as the preference directory and is refreshed from the details composite when it is
	 * hidden or when the model is saved.
	 */
	private String m_PackageDir = null;
	
	private Button m_buttonExportCatalog = null;
	private Button m_buttonExportData = null;
	private Button m_buttonRECORDS = null;
	private Button m_buttonPAGES = null;
	
	private Button 					m_buttonDetails;
    private ExportDetailsComposite 	m_compositeDetails;
    private Composite				m_compositeDetailsParent;
    /**
     * -1 means not yet measured; the height is measured on the first show and reused for every
     * later grow and shrink, so the shell returns to its earlier size.
     */
    private int						m_DetailsCompositeHeight = -1;
    
	/**
	 * Read once when the page object is built and used for the default directory and format.
	 */
	LoaderPreferences preferences = LoaderUIPlugin.getPreferences();

	public ExportUserWizardCatalogFilePage(String pageName) 
	{
		super(pageName, Resources.getString("WIZ_EXPORT_EXPORT_OPTIONS"), null);
		setDescription( Resources.getString("WIZ_EXPORT_SELECT_EXPORT_OPTIONS") );
	}

	private void addListener()
	{
	    m_buttonExportCatalog.addListener (SWT.Selection, this);
	    m_buttonExportData.addListener (SWT.Selection, this);
	    m_buttonRECORDS.addListener (SWT.Selection, this);
	    m_buttonPAGES.addListener (SWT.Selection, this);
	}

	public void createControl(Composite parent) 
	{
		init();
		// init must come first, because the file names are built from m_NameWithoutExtension,
		// which init sets.
		initFileNames( 2 );
		
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// group what to export
		Group _groupOptions = new Group(container, SWT.NONE);
		_groupOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// vertical layout 
		// definition
		layout = new GridLayout();
		layout.numColumns = 1;
		_groupOptions.setLayout(layout);
		_groupOptions.setText("Define export options");
				
		// catalog / data
		Composite compCheckCatalog = new Composite(_groupOptions, SWT.NONE);
		compCheckCatalog.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		// group horizontal, definition
		layout = new GridLayout();
		layout.numColumns = 1;
		compCheckCatalog.setLayout(layout);
		
		// definition
		m_buttonExportCatalog = new Button( compCheckCatalog,  SWT.CHECK );
		m_buttonExportCatalog.setText( Resources.getString("WIZ_EXPORT_EXPORT_TAB_DEFINITION") );
		// Both boxes start checked, so the page is complete from the start.
		m_buttonExportCatalog.setSelection(true);

		Composite compCheckData = new Composite(_groupOptions, SWT.NONE);
		compCheckData.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		// group horizontal, data and format
		layout = new GridLayout();
		layout.numColumns = 3;
		compCheckData.setLayout(layout);
		
		m_buttonExportData = new Button( compCheckData,  SWT.CHECK );
		m_buttonExportData.setText( Resources.getString("WIZ_EXPORT_EXPORT_TAB_DATA") );
		m_buttonExportData.setSelection(true);
										
		Composite groupFileFormat;
		groupFileFormat = new Composite(compCheckData, SWT.NONE);
		groupFileFormat.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
				
		// horizontal layout format
		layout = new GridLayout();
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = true;		
		groupFileFormat.setLayout(layout);
					
		Label labelFileFormat = new Label(groupFileFormat,SWT.NONE);
		labelFileFormat.setText(Resources.getString("WIZ_IN_FORMAT"));
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		gd.horizontalAlignment = SWT.END;
		labelFileFormat.setLayoutData(gd);
		// the choices
		m_buttonRECORDS = new Button(groupFileFormat,SWT.RADIO);
		m_buttonRECORDS.setText("RECORDS");
		m_buttonRECORDS.setToolTipText("Loader internal format");
		m_buttonPAGES = new Button(groupFileFormat,SWT.RADIO);
		m_buttonPAGES.setText("PAGES");
		m_buttonPAGES.setToolTipText("Loader internal format");
		
		// initFileFormat selects RECORDS.
		initFileFormat(preferences.getDataFileFormat());							
		
		///////////////////////////////////////////
		//  export options
		///////////////////////////////////////////		
		// here in this group the details composite is shown
		// when details button is hit
		m_compositeDetailsParent = new Composite(container, SWT.NONE);
		m_compositeDetailsParent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
       
		// set vertical layout
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		m_compositeDetailsParent.setLayout(layout);

              
        // the details button
		m_buttonDetails = new Button(m_compositeDetailsParent, SWT.PUSH);
		// Because the page is also a listener here, a details click reaches handleEvent too; it
		// matches no branch there but still refreshes the wizard buttons.
		m_buttonDetails.addListener(SWT.Selection, this);
		m_buttonDetails.setText(IDialogConstants.SHOW_DETAILS_LABEL);
		m_buttonDetails.addSelectionListener(
				new SelectionAdapter()
				{
					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * org.eclipse.swt.events.SelectionAdapter#widgetSelected
					 * (org.eclipse.swt.events.SelectionEvent)
					 */
					public void widgetSelected(SelectionEvent e)
					{
						handleDetailsButtonSelect();
					}
				});

		addListener();
		setControl(container);
	}
	public boolean canFinish()
	{
		return isPageComplete();	    
	}

	public boolean canFlipToNextPage()
	{
		// An error message blocks Next even when at least one export kind is checked.
		if ( null != getErrorMessage() )
		{
			return false;
		}		
		if ( false == isPageComplete() )
		{
			return false;
		}	
	    return true;
	}
	public boolean isPageComplete()
	{
		// Incomplete only when both the catalog and the data box are unchecked.
		if ( false == m_buttonExportCatalog.getSelection() && false == m_buttonExportData.getSelection() )
		{
			return false;
		}
		return true;
	}	
	
    /**
     * Toggles on whether the details composite exists: if it does, it is hidden and disposed; if
     * not, it is created and shown.
     */
    private void handleDetailsButtonSelect()
    {        
        Shell shell = getShell();
        Point shellSize = shell.getSize();
        Composite composite = (Composite) getControl();
        if (null != m_compositeDetails)
        {
        	// take directory to local  memory
        	m_PackageDir = m_compositeDetails.getPackageDirectory();
        	// remove details from wizard
        	m_compositeDetails.dispose();
            m_compositeDetails = null;
            composite.layout();
            // Shrinking by the remembered height undoes the earlier grow, e.g. a 500-pixel shell
            // grown to 620 for a 120-pixel composite returns to 500.
            shell.setSize(shellSize.x, shellSize.y
                    - m_DetailsCompositeHeight);
            m_buttonDetails.setText(IDialogConstants.SHOW_DETAILS_LABEL);
        }
        else
        {
        	// An unchecked kind is passed as an empty name, so the composite shows no file for it.
        	String _catalogFileName = "";
        	String _dataFileName = "";
        	if ( true == m_buttonExportCatalog.getSelection() )
        	{
        		_catalogFileName = m_CatalogFile ;
        	}
        	if ( true == m_buttonExportData.getSelection() )
        	{
        		_dataFileName = m_DataFile ;
        	}
        	m_compositeDetails = new ExportDetailsComposite
            (
            	m_compositeDetailsParent, 
            	SWT.NONE, 
            	m_PackageDir,
            	_catalogFileName,
            	_dataFileName
            );            
            if (m_DetailsCompositeHeight == -1)
            {
                Point groupSize = m_compositeDetails.computeSize(
                        SWT.DEFAULT, SWT.DEFAULT, true);
                m_DetailsCompositeHeight = groupSize.y;
            }
            
            // The shell is grown before the layout so the new composite gets its room when the
            // page is laid out.
            shell.setSize(shellSize.x, shellSize.y
                    + m_DetailsCompositeHeight);
            composite.layout();
            
            m_buttonDetails.setText(IDialogConstants.HIDE_DETAILS_LABEL);
        }
        
       
    }
	
	/**
	 * Handles the two check boxes; any event, including a details click, ends with a button
	 * refresh.
	 */
	public void handleEvent(Event e) 
	{
		if ( m_buttonExportCatalog == e.widget )
		{
			if ( false == m_buttonExportCatalog.getSelection() )
			{				
				if (null != m_compositeDetails)
				{
					// Unchecking the catalog box blanks its name in an open details composite;
					// checking it again restores m_CatalogFile.
					m_compositeDetails.setCatalogFileName("");
				}
			}
			else
			{
				if (null != m_compositeDetails)
				{
					m_compositeDetails.setCatalogFileName(m_CatalogFile);
				}
			}
		}
		else if ( m_buttonExportData == e.widget )
		{			
			if ( false == m_buttonExportData.getSelection() )
			{				
				// Without data export both format buttons are cleared and disabled, so
				// saveDataToModel leaves the package's format unchanged.
				m_buttonRECORDS.setSelection(false);
				m_buttonRECORDS.setEnabled(false);
				m_buttonPAGES.setSelection(false);
				m_buttonPAGES.setEnabled(false);
				if (null != m_compositeDetails)
				{
					m_compositeDetails.setDataFileName("");
				}
			}
			else
			{
				m_buttonRECORDS.setEnabled(true);
				m_buttonPAGES.setEnabled(true);					
				// Rechecking data turns RECORDS back on, since both buttons were cleared.
				initFileFormat(m_TransportPackage.getDataFileFormat());
				
				if (null != m_compositeDetails)
				{
					m_compositeDetails.setDataFileName(m_DataFile);
				}
			}
		}
		// Lets Next and Finish follow isPageComplete as soon as a box changes.
		m_Wizard.getContainer().updateButtons();
	}
	
	private void init()
	{
		m_Wizard = (UserExportWizard)getWizard();
		// If replaceSpecialCharacters returns ADMIN, the names become ADMIN.CATALOG and
		// ADMIN.DATA.
		m_NameWithoutExtension = LoaderFileName.replaceSpecialCharacters( m_Wizard.getUserName() ) + "."; 
		m_PackageDir = preferences.getPackageDirectory();
		m_TransportPackage = m_Wizard.getTransportPackage();		
	}
	
	/**
	 * Must follow createControl, since it reads the buttons and names set there.
	 */
	public void saveDataToModel()
	{
		// 2 = RECORDS, 3 = PAGES
		if ( true == m_buttonRECORDS.getSelection() )
		{
			m_TransportPackage.setDataFileFormat( ILoaderProperties.FILE_FORMAT_RECORDS );
		}
		else if ( true == m_buttonPAGES.getSelection() )
		{		
			m_TransportPackage.setDataFileFormat( ILoaderProperties.FILE_FORMAT_PAGES );
		}
		m_TransportPackage.setTransformCatalog( m_buttonExportCatalog.getSelection() );
		m_TransportPackage.setTransformData( m_buttonExportData.getSelection() );
		
		// A file name is set only for a kind that is exported; the other name in the package is
		// left as it was.
		if ( true == m_TransportPackage.getTransformCatalog() )
		{		
			m_TransportPackage.setCatalogFileName( m_CatalogFile );
		}
		if ( true == m_TransportPackage.getTransformData() )
		{
			m_TransportPackage.setDataFileName( m_DataFile );
		}
		if (null != m_compositeDetails)
		{
			// An open details composite holds the latest directory, so it wins over the value
			// stored when details were last hidden.
			m_PackageDir = m_compositeDetails.getPackageDirectory();
		}
		// The second argument is true when the chosen directory equals the preference directory,
		// ignoring case.
		m_TransportPackage.setPackagePath( m_PackageDir, m_PackageDir.equalsIgnoreCase( preferences.getPackageDirectory() ) );		
	}
	/**
	 * Selects RECORDS and leaves PAGES as it is.
	 */
	private void initFileFormat( int format )
	{
		m_buttonRECORDS.setSelection(true);
	}
	private void initFileNames( int format )
	{
    		// Both names share the user-name prefix and differ only in the CATALOG or DATA suffix.
    		m_CatalogFile = m_NameWithoutExtension + "CATALOG";        
    		m_DataFile    = m_NameWithoutExtension + "DATA";        
	}
}
