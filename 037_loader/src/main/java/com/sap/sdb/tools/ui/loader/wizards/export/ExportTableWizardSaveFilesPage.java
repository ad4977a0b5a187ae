/*
 * Builds the wizard page where the user names the catalog file and the data file for a table
 * export, pre-filling both from the wizard's table name and the data file format already held in
 * the transport package. createControl must run after the page is attached to its wizard, because
 * init() casts getWizard() to ExportTableWizard and takes its transport package. After that, every
 * Modify event on either text field writes the edited name straight into that shared package. The
 * page always reports itself complete but never enables Next.
 */
package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ExportTableWizardSaveFilesPage extends WizardPage implements Listener
{
	/**
	 * Set by init() at the start of createControl; null until then, so handleEvent and the name
	 * defaults depend on createControl having run.
	 */
	private ExportTableWizard m_Wizard = null;
	/**
	 * Shared with the wizard and its other pages, so names written here are what the export later
	 * reads.
	 */
	private TransportPackageTable m_TransportPackage = null;
	/**
	 * Holds the current catalog file name: the default from createControl, then whatever the user
	 * types.
	 */
	private String m_CatalogFile = null;
	private String m_DataFile = null;
	/**
	 * Read from the transport package and used only to pick the default data file extension.
	 */
	private int m_DataFileFormat = 0;
	
	private Text m_textCatalogPath = null;
	private Text m_textDataPath   = null;
		
	/**
	 * Create the wizard page.
	 */
	public ExportTableWizardSaveFilesPage(String pageName) {
		super(pageName);
		setDescription("Select the file name to save to");
	}

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) 
	{
		init();
		// For a table named T1 the default catalog name becomes T1.catalog.
		m_CatalogFile = m_Wizard.getTableName() + ".catalog";
		m_DataFile = m_Wizard.getTableName();
		// The extension follows the format, so T1 with CSV becomes T1.csv; a format matching none
		// of the three constants leaves the bare table name.
		m_DataFileFormat = m_TransportPackage.getDataFileFormat();
		// 0 = CSV, 1 = FWV, 2 = RECORDS
		if ( ILoaderProperties.FILE_FORMAT_CSV == m_DataFileFormat )
		{
			m_DataFile += ".csv";
		}
		else if ( ILoaderProperties.FILE_FORMAT_FWV == m_DataFileFormat )
		{
			m_DataFile += ".fwv";
		}
		else if ( ILoaderProperties.FILE_FORMAT_RECORDS == m_DataFileFormat )
		{
			m_DataFile += ".records";
		}
		
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// table definition
		Group CatalogGroup = new Group(container, SWT.NONE);
		CatalogGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		CatalogGroup.setLayout(layout);
		CatalogGroup.setText("Export table definition");
		
		Composite compCheckCatalog = new Composite(CatalogGroup, SWT.NONE);
		compCheckCatalog.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 2;
		compCheckCatalog.setLayout(layout);
		
		// text to enter catalog file
		Composite compPathCatalog = new Composite(CatalogGroup, SWT.NONE);
		compPathCatalog.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 2;
		compPathCatalog.setLayout(layout);
		// Shows the default catalog name, which the user may overwrite.
		m_textCatalogPath = new Text(compPathCatalog,SWT.BORDER);		
		m_textCatalogPath.setText( m_CatalogFile );
		m_textCatalogPath.setEnabled( true );
		m_textCatalogPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// transport data
		Group DataGroup = new Group(container, SWT.NONE);
		DataGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// vertical layout
		layout = new GridLayout();
		layout.numColumns = 1;
		DataGroup.setLayout(layout);
		DataGroup.setText("Export table data");
		
		// select data
		Composite compCheckData = new Composite(DataGroup, SWT.NONE);
		compCheckData.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		// group horizontal, data and format
		layout = new GridLayout();
		layout.numColumns = 2;
		compCheckData.setLayout(layout);
								
		Group groupFileFormat;
		groupFileFormat = new Group(DataGroup, SWT.NONE);
		groupFileFormat.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
				
		// horizontal layout format
		layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = true;		
		groupFileFormat.setLayout(layout);
		groupFileFormat.setText("File Format");

		// text to enter data file
		Composite compPathData = new Composite(DataGroup, SWT.NONE);
		compPathData .setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 2;
		compPathData.setLayout(layout);
		// Shows the default data file name built above, including its format extension.
		m_textDataPath = new Text(compPathData,SWT.BORDER);		
		m_textDataPath.setText( m_DataFile );
		m_textDataPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Listeners are added only after both texts are set, so filling in the defaults fires no
		// Modify event into the transport package.
		addListener();
		setControl(container);
	}
	
	/**
	 * Tells the two text fields apart by widget identity and copies the field's full current text
	 * into the package on every keystroke.
	 */
	public void handleEvent(Event e) 
	{
		// An edited name goes into the transport package at once.
		if ( m_textCatalogPath == e.widget)
		{
			m_CatalogFile = m_textCatalogPath.getText();
			m_TransportPackage.setCatalogFileName(m_CatalogFile);
		}
		else if ( m_textDataPath == e.widget)
		{
			m_DataFile = m_textDataPath.getText();
			m_TransportPackage.setDataFileName(m_DataFile);
		}
	}
	private void init()
	{
		m_Wizard = (ExportTableWizard)getWizard();
		m_TransportPackage = m_Wizard.getTransportPackage();
	}
	private void addListener()
	{
	    m_textCatalogPath.addListener (SWT.Modify, this);
	    m_textDataPath.addListener (SWT.Modify, this);
	}
	/**
	 * Always false, so the wizard never offers Next from this page.
	 */
	public boolean canFlipToNextPage() 
	{
	    return false;	    
	}
	/**
	 * Always true: any name, including an empty one, counts as complete.
	 */
	public boolean isPageComplete() 
	{
	    return true;
	}
}
