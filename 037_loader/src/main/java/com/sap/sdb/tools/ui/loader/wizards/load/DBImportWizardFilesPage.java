/*
 * Lets the user choose a catalog file and a data file from one shared directory, decide whether to
 * import each, and pick the data format, then writes these choices into the wizard's transport
 * package. The wizard calls initFileNames with the source page's import path before showing this
 * page, which fills default names built from the path and target database name. Browse events keep
 * both files in one directory: picking a file elsewhere moves the path and regenerates the other
 * file's name. isPageComplete drives the Next and Finish buttons, and the wizard calls
 * saveDataToModel when it finishes. createControl must run first, because initFileNames,
 * handleEvent and saveDataToModel use the widgets and wizard reference it sets up.
 */
package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.Resources;

import java.io.File;

import org.eclipse.jface.dialogs.IMessageProvider;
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

/**
 * This page represents the Files page in the wizard that implements the "Import DB" function.
 * This page is skipped if the user choose to import from packages.
 */
public class DBImportWizardFilesPage extends ImportWizardPage implements Listener
{
	private DBImportWizard m_Wizard = null;

	/**
	 * Shared directory of both files; set by initFileNames and moved only when a browse picks a
	 * file in another directory.
	 */
	private String m_DBName=null;
	private String m_CatalogFileName=null;
	private String m_DataFileName=null;
	private String m_Path=null;

	private Text m_textCatalogPath = null;
	private Text m_textDataPath = null;
	private Text m_textPathToFiles=null;

	private Button m_buttonCatalogPathBrowse = null;
	private Button m_buttonDataPathBrowse = null;
	
	private Button m_buttonImportCatalog = null;
	private Button m_buttonImportData = null;
	
	private Button m_buttonRECORDS = null;
	private Button m_buttonPAGES = null;

	/**
	 * Constructor
	 * @param pageName Name of the page
	 */
	public DBImportWizardFilesPage(String pageName)
	{
        super(pageName, Resources.getString("WIZ_IMPORT_IMPORT_OPTIONS"));
        
		setDescription(Resources.getString("WIZ_IMPORT_SELECT_IMPORT_OPTIONS"));
	}

	/** 
	 * Create the visual interface of page "Files"
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		// Runs before any widget exists so that m_Wizard and m_DBName are ready for the handlers
		// attached at the end of this method.
		init();
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        //Files path
        Composite compFilePath = new Composite(container, SWT.NONE);
        compFilePath.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		compFilePath.setLayout(layout);
        
        Label labelPathToFile = new Label(compFilePath,SWT.NONE);
        labelPathToFile.setText("Files path");
        
        // Read-only fields: their text changes only through Browse or initFileNames, so the length
        // checks in isPageComplete test names that this page composed.
        m_textPathToFiles = new Text(compFilePath,SWT.BORDER | SWT.READ_ONLY);
        m_textPathToFiles.setText("");
        m_textPathToFiles.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        //Catalog
        Group CatalogGroup =  new Group(container,SWT.NONE);
        CatalogGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		CatalogGroup.setLayout(layout);
        CatalogGroup.setText("Schema catalog");

        //Check buttons for catalog
        Composite compCheckCatalog = new Composite(CatalogGroup, SWT.NONE);
        compCheckCatalog.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 2;
		compCheckCatalog.setLayout(layout);
        
        m_buttonImportCatalog = new Button(compCheckCatalog, SWT.CHECK);
        m_buttonImportCatalog.setText("Import schema catalog");
        // Catalog and data import both start checked, so by default the page needs both file names
        // before it counts as complete.
        m_buttonImportCatalog.setSelection(true);

        //Catalog path
        Composite compPathCatalog = new Composite(CatalogGroup, SWT.NONE);
        compPathCatalog.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 3;
		compPathCatalog.setLayout(layout);
        
        Label labelCatalogFile = new Label(compPathCatalog,SWT.NONE);
        labelCatalogFile.setText(Resources.getString("WIZ_TABLE_DEFS_FILE"));
        
        m_textCatalogPath = new Text(compPathCatalog,SWT.BORDER | SWT.READ_ONLY);
        m_textCatalogPath.setText("");
        m_textCatalogPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        m_buttonCatalogPathBrowse = new Button(compPathCatalog,SWT.PUSH);
        m_buttonCatalogPathBrowse.setText("Browse...");
        m_buttonCatalogPathBrowse.setEnabled(true);
        
        //Data
        Group DataGroup =  new Group(container,SWT.NONE);
        DataGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		DataGroup.setLayout(layout);
        DataGroup.setText("Schema data");

        //check buttons for data
        Composite compCheckData = new Composite(DataGroup, SWT.NONE);
        compCheckData.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 3;
		compCheckData.setLayout(layout);
        
        m_buttonImportData = new Button(compCheckData, SWT.CHECK);
        m_buttonImportData.setText("Import schema data");
        m_buttonImportData.setSelection(true);
        
        //data format
        Composite compositeFileFormat = new Composite(compCheckData, SWT.NONE);
		compositeFileFormat.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 4;
		// Four equal columns hold the label and the two radio buttons, leaving the last column
		// empty as spacing.
		layout.makeColumnsEqualWidth = true;
		compositeFileFormat.setLayout(layout);

        Label labelFileFormat = new Label(compositeFileFormat, SWT.NONE);
        labelFileFormat.setText(Resources.getString("WIZ_IN_FORMAT"));
        GridData gd = new GridData(SWT.FILL,SWT.BEGINNING,true,true);
        gd.horizontalAlignment=SWT.END;
        labelFileFormat.setLayoutData(gd);
        
        m_buttonRECORDS = new Button(compositeFileFormat,SWT.RADIO);
        m_buttonRECORDS.setText("RECORDS");
        m_buttonRECORDS.setToolTipText(Resources.getString("WIZ_LOADER_INTERNAL_FORMAT"));
        // RECORDS is the default format; the two radio buttons share a parent, so SWT keeps only
        // one of them selected.
        m_buttonRECORDS.setSelection(true);
        
        m_buttonPAGES = new Button(compositeFileFormat,SWT.RADIO);
        m_buttonPAGES.setText("PAGES");
        m_buttonPAGES.setToolTipText(Resources.getString("WIZ_LOADER_INTERNAL_FORMAT"));

        //Data path
        Composite compPathData = new Composite(DataGroup, SWT.NONE);
        compPathData.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 3;
		compPathData.setLayout(layout);
        
        Label labelDataFile = new Label(compPathData,SWT.NONE);
        labelDataFile.setText(Resources.getString("WIZ_TABLE_DATAS_FILE"));
        
        m_textDataPath = new Text(compPathData,SWT.BORDER | SWT.READ_ONLY);
        m_textDataPath.setText("");
        m_textDataPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        m_buttonDataPathBrowse = new Button(compPathData,SWT.PUSH);
        m_buttonDataPathBrowse.setText("Browse...");
        m_buttonDataPathBrowse.setEnabled(true);
        
		// Listeners are added only after every widget they reference has been created.
		addListener();

		setControl(container);
	}

	/**
	 * Update the state of the "Finish" and "Next" button
	 */
	public boolean isPageComplete()
	{
		// At least one of catalog or data must be checked, and each checked one needs a non-empty
		// name. Example: catalog checked with an empty name gives false, whatever the data
		// settings.
		if (false == m_buttonImportCatalog.getSelection() && 
			false == m_buttonImportData.getSelection())
			return false;

		if (true == m_buttonImportCatalog.getSelection() &&
			0 == m_textCatalogPath.getText().length())
				return false;

		if (true == m_buttonImportData.getSelection() &&
			0 == m_textDataPath.getText().length())
				return false;

  		return true;
	}

  	/**
  	 * Handle button selections 
  	 */
	public void handleEvent(Event e)
	{
		// Clears the path warning on every event so that an old warning does not linger after the
		// user changes something.
		if (null != getMessage())
			setMessage(null);
		
		//?The "Import data" button was pressed  
    	if(m_buttonImportData==e.widget)
		{
    		// Unchecking data import only disables the format radios; saveDataToModel still reads
    		// their selection.
    		if(false==m_buttonImportData.getSelection())
    		{
    			m_buttonRECORDS.setEnabled(false);
    			m_buttonPAGES.setEnabled(false);
    		}
    		else
    		{
    			m_buttonRECORDS.setEnabled(true);
    			m_buttonPAGES.setEnabled(true);
    		}
		}
    	//?The "Browse Catalog" button was pressed
		else if (m_buttonCatalogPathBrowse == e.widget)
		{
	        // A null result leaves the path and both names unchanged. This branch assumes
	        // initFileNames already set m_Path and both names.
	        String _filePath = browseForFileName(m_Path, true);
	        if (null != _filePath)
	        {
	        	File _oldFileDir = new File(m_Path);
	        	File _newFile = new File(_filePath);
	        	File _newFileDir = _newFile.getParentFile();
	        	
	        	//Does the data file resides under the same directory?
	        	m_CatalogFileName = _newFile.getName();

	        	// A nonzero comparison means the catalog came from another directory than the
	        	// current shared path.
	        	if(0!=_newFileDir.compareTo(_oldFileDir))
	        	{
	        		// The warning appears only if a data name already existed, since that name is
	        		// about to be replaced by a default for the new directory.
	        		if (0 != m_DataFileName.length())
	        			setMessage(Resources.getString("WIZ_IMPORT_IMPORT_TAB_IDENTICAL_PATH_ERROR"), IMessageProvider.WARNING);

	        		//Update path
	        		m_Path = _newFileDir.getPath();

	        		//Get new data filename
	        		m_DataFileName = initDataFileName(m_Path,m_DBName);
					m_textDataPath.setText(m_DataFileName);
	        	}
				
	        	// Fields are refreshed after any path change so they show the final catalog name
	        	// and directory.
	        	m_textCatalogPath.setText(m_CatalogFileName);
	        	m_textPathToFiles.setText(m_Path);
			}
		}
		//?The "Browse Data" button was pressed
		else if(m_buttonDataPathBrowse == e.widget)
		{
	        // Mirror of the catalog branch: the data file sets the name, and a directory change
	        // regenerates the catalog name.
	        String _filePath = browseForFileName(m_Path, false);
	        if (null != _filePath)
	        {
	        	File _oldFileDir = new File(m_Path);
	        	File _newFile = new File(_filePath);
	        	File _newFileDir = _newFile.getParentFile();
	        	
	        	m_DataFileName = _newFile.getName();
	        	
	        	//Does the data file resides under the same directory?
	        	if(0!=_newFileDir.compareTo(_oldFileDir))
	        	{
	        		// Warns only when an existing catalog name is about to be replaced by a
	        		// default for the new directory.
	        		if (0 != m_CatalogFileName.length())
	        			setMessage(Resources.getString("WIZ_IMPORT_IMPORT_TAB_IDENTICAL_PATH_ERROR"), IMessageProvider.WARNING);

	        		//Update path
	        		m_Path = _newFileDir.getPath();

	        		//Get new catalog filename
	        		m_CatalogFileName = initCatalogFileName(m_Path,m_DBName);
					m_textCatalogPath.setText(m_CatalogFileName);
	        	}
	        	
	        	m_textDataPath.setText(m_DataFileName);
	        	m_textPathToFiles.setText(m_Path);
			}
		}
	
		//Update "Next" and "Finish" button
		m_Wizard.getContainer().updateButtons();
	}

	/**
	 * Initialize the needed instances 
	 */
	private void init()
	{
		// The cast requires this page to belong to a DBImportWizard.
		m_Wizard = (DBImportWizard)getWizard();
		// Provisional value; initFileNames replaces it with the transport package's target
		// database.
		m_DBName = m_Wizard.getDBName();		
	}

	/**
	 * Add listeners to all input elements on this page
	 */
	private void addListener()
	{
    	m_buttonImportCatalog.addListener(SWT.Selection,this);
    	m_buttonImportData.addListener(SWT.Selection,this);
    	m_buttonCatalogPathBrowse.addListener(SWT.Selection,this);
    	m_buttonDataPathBrowse.addListener(SWT.Selection,this);
    	// Radio events reach handleEvent too; no branch matches them, so they only clear the
    	// message and refresh the buttons.
    	m_buttonRECORDS.addListener(SWT.Selection, this);
    	m_buttonPAGES.addListener(SWT.Selection, this);
	}
	
	/**
	 * Write selected settings to the model
	 */
	public void saveDataToModel()
	{
		//Catalog
		m_Wizard.getTransportPackage().setImportPath(m_Path);

		//Data format (2 = RECORDS, 3 = PAGES)
		if(true==m_buttonRECORDS.getSelection())
			m_Wizard.getTransportPackage().setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
		else if(true==m_buttonPAGES.getSelection())
			m_Wizard.getTransportPackage().setDataFileFormat(ILoaderProperties.FILE_FORMAT_PAGES);

		//Import catalog?
		boolean _btransform = m_buttonImportCatalog.getSelection();
		// The flag is always written, but the catalog name only when the box is checked, so an
		// unchecked catalog leaves any earlier name in the package untouched.
		m_Wizard.getTransportPackage().setTransformCatalog(_btransform);
		if (true == _btransform)
			m_Wizard.getTransportPackage().setCatalogFileName(m_textCatalogPath.getText());

		//Import data?
		_btransform = m_buttonImportData.getSelection();
		// Same pattern for data: the flag is always set and the file name only when data import is
		// checked.
		m_Wizard.getTransportPackage().setTransformData(_btransform);
		if (true == _btransform)
		{
			String _filename = m_textDataPath.getText();
			// A trailing "0000" is cut off before storing. Example: "X0000" (length 5) becomes
			// substring(0, 1), which is "X"; other names are stored as typed.
			if(_filename.endsWith("0000"))
				_filename = _filename.substring(0,_filename.length() - 4);
			m_Wizard.getTransportPackage().setDataFileName(_filename);
		}		
	}

	/** 
	 * Should be called whenever the user reaches this page
	 */
	public void initFileNames(String path)
	{
		// Reaching the page clears any warning left from an earlier visit.
		if (null != getMessage())
			setMessage(null);
		
		// Only a different path, compared ignoring case, resets the names; coming back with the
		// same path keeps the user's earlier browse choices.
		if ((null == m_Path) || (false == m_Path.equalsIgnoreCase(path)))
		{
			//Save path
			m_Path = path;
			m_textPathToFiles.setText(m_Path);

			//Get database name
			m_DBName = m_Wizard.getTransportPackage().getTargetDB();

			//Compose catalog filename
			m_CatalogFileName = initCatalogFileName(m_Path, m_DBName);
			// Composed defaults overwrite both fields, including names the user picked for the old
			// path.
			m_textCatalogPath.setText(m_CatalogFileName);

			//Compose data filename
			m_DataFileName = initDataFileName(m_Path, m_DBName);
			m_textDataPath.setText(m_DataFileName);
		}
	}

}
