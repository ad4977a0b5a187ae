/*
 * Builds the wizard page where the user picks one directory holding a catalog file and a data
 * file, chooses which of the two to import, and picks RECORDS or PAGES as the data format.
 * initFileNames fills the directory and default file names from the wizard's transport package.
 * The browse buttons replace either name, and choosing a file in another directory moves both
 * names to that directory. Every event ends by refreshing the wizard buttons, which re-query
 * isPageComplete, and saveDataToModel copies the final choices into the transport package.
 * createControl must run first, because every other method uses its widgets and m_Wizard.
 */
package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class UserImportWizardFilesPage extends ImportWizardPage implements Listener 
{
	private UserImportWizard m_Wizard 	= null;
	/**
	 * Set from the wizard in init, then replaced by the transport package's target user name
	 * whenever initFileNames takes a new path.
	 */
	private String m_UserName			= null;
	/**
	 * Bare file name without directory; the directory for both files is kept once, in m_Path.
	 */
	private String m_CatalogFileName	= null;
	private String m_DataFileName		= null;
	/**
	 * The single directory shared by both files, shown in m_textPathToFiles; null until
	 * initFileNames runs.
	 */
	private String m_Path				= null;
	
	private Text m_textCatalogPath		= null;
	private Text m_textDataPath			= null;
	private Text m_textPathToFiles		= null;
	
	private Button m_buttonCatalogPathBrowse	= null;
	private Button m_buttonDataPathBrowse		= null;
	
	private Button m_buttonImportCatalog		= null;
	private Button m_buttonImportData			= null;
	private Button m_buttonRECORDS				= null;
	private Button m_buttonPAGES				= null;	
	
	LoaderPreferences preferences = LoaderUIPlugin.getPreferences();
	
	/************************************************************************************/
	/**
	 * Constructor
	 */
	public UserImportWizardFilesPage( final String pageName) 
	{	
		super( pageName, Resources.getString( "WIZ_IMPORT_IMPORT_OPTIONS"));
		setDescription( Resources.getString( "WIZ_IMPORT_SELECT_IMPORT_OPTIONS"));
	}

	/************************************************************************************/
	/**
	 * Crete the controls for page
	 */
	public void createControl( final Composite parent) 
	{	
		// init must come first so m_Wizard is set before any listener can fire.
		init();
		Composite container = new Composite( parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout( layout);
		container.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true));
		
		Composite compFilePath = new Composite( container, SWT.NULL);
		compFilePath.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		compFilePath.setLayout( layout);

			Label labelPathToFile = new Label(compFilePath, SWT.NONE);
		labelPathToFile.setText("Files path");
			
			// Read-only, so the path and file name fields change only through initFileNames and
			// the browse handlers.
			m_textPathToFiles = new Text(compFilePath, SWT.BORDER | SWT.READ_ONLY );
		m_textPathToFiles.setText( "");
		m_textPathToFiles.setLayoutData( new GridData( GridData.FILL_HORIZONTAL));
		
		/**
		 * Catalog group
		 */
		Group CatalogGroup = new Group(container, SWT.NULL);
		CatalogGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		CatalogGroup.setLayout( layout);
		CatalogGroup.setText("User catalog");
		
		Composite compCheckCatalog = new Composite(CatalogGroup, SWT.NULL);
		compCheckCatalog.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 2;
		compCheckCatalog.setLayout( layout);		
		
		m_buttonImportCatalog = new Button(compCheckCatalog, SWT.CHECK);
		m_buttonImportCatalog.setText( "Import user catalog");
		// Both import boxes start checked, so the page is complete only once both file names are
		// filled in.
		m_buttonImportCatalog.setSelection( true);
		
		Composite compPathCatalog = new Composite( CatalogGroup, SWT.NULL);
		compPathCatalog.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 3;
		compPathCatalog.setLayout(layout);
				
			Label labelCatalogFile = new Label(compPathCatalog, SWT.NONE);
			labelCatalogFile.setText( Resources.getString( "WIZ_TABLE_DEFS_FILE"));
			
			m_textCatalogPath = new Text( compPathCatalog, SWT.BORDER | SWT.READ_ONLY);
			m_textCatalogPath.setText("");
			m_textCatalogPath.setLayoutData( new GridData( GridData.FILL_HORIZONTAL));
			
			m_buttonCatalogPathBrowse = new Button( compPathCatalog, SWT.PUSH);
			m_buttonCatalogPathBrowse.setText( "Browse...");
			m_buttonCatalogPathBrowse.setEnabled(true);
		
		/**
		 * Data group
		 */
		
			Group DataGroup = new Group(container, SWT.NULL);
		DataGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		DataGroup.setLayout(layout);
		DataGroup.setText("User data");
		
			Composite compCheckData = new Composite( DataGroup, SWT.NULL);
			compCheckData.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, true));
			layout = new GridLayout();
			layout.numColumns = 3;
			compCheckData.setLayout(layout);	
				
				m_buttonImportData = new Button( compCheckData, SWT.CHECK);
		m_buttonImportData.setText("Import user data");
		m_buttonImportData.setSelection( true);
				
				Composite compositeFileFormat	= new Composite( compCheckData, SWT.NULL);
				
				compositeFileFormat.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, true));
				layout = new GridLayout();
				layout.numColumns = 4;
				layout.makeColumnsEqualWidth = true;
				compositeFileFormat.setLayout(layout);
				
				Label labelFileFormat	= new Label( compositeFileFormat, SWT.NONE);
				labelFileFormat.setText( Resources.getString( "WIZ_IN_FORMAT"));
				GridData gd = new GridData( SWT.FILL, SWT.BEGINNING, true, true);
				gd.horizontalAlignment = GridData.END;
				labelFileFormat.setLayoutData( gd);
				
				m_buttonRECORDS = new Button(compositeFileFormat, SWT.RADIO);
				m_buttonRECORDS.setText("RECORDS");
				m_buttonRECORDS.setToolTipText( Resources.getString( "WIZ_LOADER_INTERNAL_FORMAT"));
				// Both radio buttons share compositeFileFormat, so SWT keeps them as one group
				// with exactly one selected; RECORDS is the default.
				m_buttonRECORDS.setSelection( true);
				
				m_buttonPAGES = new Button( compositeFileFormat, SWT.RADIO);
				m_buttonPAGES.setText( "PAGES");
				m_buttonPAGES.setToolTipText( Resources.getString( "WIZ_LOADER_INTERNAL_FORMAT"));
				
		
			Composite compPathData = new Composite( DataGroup, SWT.NULL);
			compPathData.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, true));
			layout = new GridLayout();
			layout.numColumns = 3;
			compPathData.setLayout(layout);
				
				Label labelDataFile = new Label(compPathData, SWT.NONE);
				labelDataFile.setText( Resources.getString( "WIZ_TABLE_DATAS_FILE"));
				
				m_textDataPath = new Text( compPathData, SWT.BORDER | SWT.READ_ONLY);
				m_textDataPath.setText( "");
				m_textDataPath.setLayoutData( new GridData( GridData.FILL_HORIZONTAL));
				
				m_buttonDataPathBrowse = new Button(compPathData, SWT.PUSH);
				m_buttonDataPathBrowse.setText("Browse...");
				m_buttonDataPathBrowse.setEnabled(true);
		
		// Listeners are attached only after every button exists, since addListener dereferences
		// each of them.
		addListener();
		setControl( container);
	}
	
	/*****************************************************************************************************/
	/**
	 * Check, is the page completed
	 * 
	 * If catalog box is checked - check if the PAth contains some data
	 * If data box is checked - check if the path contains some data 
	 * 
	 */
	@Override
	public boolean isPageComplete()
	{
		//check if both buttons are not selected
		if( false == m_buttonImportCatalog.getSelection() &&
			false == m_buttonImportData.getSelection())
		{
			// Importing nothing is never a complete page.
			return false;
		}
		
		if( true == m_buttonImportCatalog.getSelection() &&
			0 == m_textCatalogPath.getText().length())
		{
			// A checked import needs a non-empty file name. Example: catalog unchecked, data
			// checked with name "x" passes every test and returns true.
			return false;
		}
		
		if( true == m_buttonImportData.getSelection() &&
			0 == m_textDataPath.getText().length())
		{
			return false;
		}
		return true;
	}

	/**************************************************************************************/
	/**
	 * Event handler
	 */
	public void handleEvent( Event e) 
	{
		// Clears an earlier message on each event, so the directory warning lasts only until the
		// next interaction unless it is set again below.
		if( null != getMessage())
			setMessage( null);
		
		//data checked is changed -> enable/disable buttons for data files format
		if( m_buttonImportData == e.widget)
		{
			// Format choice matters only for data, so the radio buttons follow the data box;
			// clicks on RECORDS or PAGES fall through to the button refresh.
			if( false == m_buttonImportData.getSelection())
			{
				m_buttonRECORDS.setEnabled( false);
				m_buttonPAGES.setEnabled( false);
			}
			else
			{
				m_buttonRECORDS.setEnabled( true);
				m_buttonPAGES.setEnabled( true);
			}
		}
		else
		if( m_buttonCatalogPathBrowse == e.widget)
		{
			// The true flag marks a catalog browse; a null result leaves names and path untouched.
			String _filePath = browseForFileName( m_Path, true);
			if( null != _filePath)
			{
				// new File throws NullPointerException on a null path, so initFileNames must have
				// set m_Path before a browse.
				File _oldFileDir = new File( m_Path);
				File _newFile	 = new File( _filePath);
				File _newFileDir = _newFile.getParentFile();
				m_CatalogFileName = _newFile.getName();
				//if the user selected another directory, set the new dir 
				if( 0 != _newFileDir.compareTo( _oldFileDir))
				{
					//if local var for data filename is initialized -> user changed one of paths to another and one of them is in another
					//directory. So, we cant import
					if( 0 != m_DataFileName.length())
						setMessage( Resources.getString( "WIZ_IMPORT_IMPORT_TAB_IDENTICAL_PATH_ERROR"), 2);
					
					m_Path = _newFileDir.getPath();
					m_DataFileName = initDataFileName( m_Path, m_UserName);
					m_textDataPath.setText( m_DataFileName);
				}
				
				// The new catalog name is shown whether or not the directory changed.
				m_textCatalogPath.setText( m_CatalogFileName);
				m_textPathToFiles.setText( m_Path);
			}
		}
		else
		if( m_buttonDataPathBrowse == e.widget)
		{
			// Mirror of the catalog branch: a new directory regenerates the catalog name instead.
			String _filePath = browseForFileName( m_Path, false);
			if( null != _filePath)
			{
				File _oldFileDir = new File( m_Path);
				File _newFile	 = new File( _filePath);
				File _newFileDir = _newFile.getParentFile();
				m_DataFileName	 = _newFile.getName();
				//if the user selected another directory, set the new dir 
				if( 0 != _newFileDir.compareTo( _oldFileDir))
				{
					//if local var for catalog filename is initialized -> user changed one of paths to another that is in another
					//directory. So, we cant import
					if( 0 != m_CatalogFileName.length())
						setMessage( Resources.getString( "WIZ_IMPORT_IMPORT_TAB_IDENTICAL_PATH_ERROR"), 2);
					
					m_Path = _newFileDir.getPath();
					m_CatalogFileName = initCatalogFileName( m_Path, m_UserName);
					m_textCatalogPath.setText( m_CatalogFileName);
				}
				
				m_textDataPath.setText( m_DataFileName);
				m_textPathToFiles.setText( m_Path);
			}
		}
		
		/**
		 * Update the buttons
		 */
		m_Wizard.getContainer().updateButtons();
	}
	
	/********************************************************************************/
	/**
	 * Init the local vars;
	 *
	 */
	private void init()
	{
		// The cast fails unless the page was added to a UserImportWizard.
		m_Wizard = ( UserImportWizard) getWizard();
		m_UserName = m_Wizard.getUserName();	
	}
	
	/********************************************************************************/
	/**
	 * Add listeners to buttons
	 *
	 */
	private void addListener()
	{
		m_buttonImportCatalog.addListener( SWT.Selection, this);
		m_buttonImportData.addListener( SWT.Selection, this);
		m_buttonCatalogPathBrowse.addListener( SWT.Selection, this);
		m_buttonDataPathBrowse.addListener( SWT.Selection, this);
		// The radio buttons are listened to only so their clicks clear the message and refresh the
		// buttons.
		m_buttonRECORDS.addListener( SWT.Selection, this);
		m_buttonPAGES.addListener( SWT.Selection, this);
	}
	
	/********************************************************************************/
	/**
	 * Save import options to model
	 *
	 */
	public void saveDataToModel()
	{
		// The shared directory is stored even when only one of the two files is imported.
		m_Wizard.getTransportPackage().setImportPath( m_Path);
		
		// If neither radio button were selected the stored format would stay unchanged; the
		// RECORDS default prevents that.
		if( true == m_buttonRECORDS.getSelection())
		{
			m_Wizard.getTransportPackage().setDataFileFormat( ILoaderProperties.FILE_FORMAT_RECORDS);
		}
		else
		if( true == m_buttonPAGES.getSelection())
		{
			m_Wizard.getTransportPackage().setDataFileFormat( ILoaderProperties.FILE_FORMAT_PAGES);
		}
				
		boolean _btransform = m_buttonImportCatalog.getSelection();
		m_Wizard.getTransportPackage().setTransformCatalog( _btransform);
		// The catalog file name is written only when the catalog will be imported.
		if( true == _btransform)
			m_Wizard.getTransportPackage().setCatalogFileName( m_textCatalogPath.getText());
		
		_btransform = m_buttonImportData.getSelection();
		m_Wizard.getTransportPackage().setTransformData( _btransform);
		if( true == _btransform)
		{
			String _filename = m_textDataPath.getText();
			// A trailing "0000" is cut off before storing. Example: "abc0000" becomes "abc"; "abc"
			// is stored as it is.
			if( _filename.endsWith( "0000"))
				_filename = _filename.substring( 0, _filename.length() - 4);
			
			m_Wizard.getTransportPackage().setDataFileName( _filename);
		}
		
	}
	
	/********************************************************************************/
	/**
	 * Init controls file names 
	 *
	 */
	public void initFileNames( String path) 
	{		
		// Clears any leftover message from earlier browsing.
		if( null != getMessage())
			setMessage( null);
		
		// Names are rebuilt only on the first call or when the path differs ignoring case.
		// Example: m_Path "C:\Exp" and path "c:\exp" change nothing, so names picked by browsing
		// survive.
		if( null == m_Path || false == m_Path.equalsIgnoreCase( path))
		{
			m_Path = path;
			m_textPathToFiles.setText( m_Path);
			
			// Default names are built for the target user, replacing the name read in init.
			m_UserName = m_Wizard.getTransportPackage().getTargetUserName();
			
			m_CatalogFileName = initCatalogFileName( m_Path, m_UserName);
					m_textCatalogPath.setText( m_CatalogFileName);
	
			m_DataFileName = initDataFileName( m_Path, m_UserName);
					m_textDataPath.setText( m_DataFileName);
		}
	}	
}
