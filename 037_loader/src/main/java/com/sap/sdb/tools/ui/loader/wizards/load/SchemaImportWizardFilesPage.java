/*
 * Wizard page that collects what a schema import needs: a catalog file and a data file, which must
 * sit in one directory, the data format, the target schema name and how an existing schema is
 * handled. It then writes these choices into the wizard's transport package. createControl builds
 * the widgets and registers the page as the listener for all of them. handleEvent keeps the fields
 * in step with the widgets and refreshes the wizard buttons, which calls isPageComplete.
 * initFileNames must run after createControl, because it writes into the text fields.
 * lastTimeCheckSchemaExistence fills the inherited m_schemaParameters and m_SourceSchemaName,
 * which saveDataToModel then reads, so it has to run before saving.
 */
package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;
import com.sap.sdb.tools.ui.loader.util.LoaderStreamParser;
import com.sap.sdb.tools.ui.loader.util.LoaderZipArchiveExtractor;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.io.File;
import java.util.zip.ZipFile;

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

public class SchemaImportWizardFilesPage extends SchemaImportWizardPage implements Listener
{
	/**
	 * Catalog file name only, without its directory. It stays null until initFileNames or a browse
	 * sets it. When catalog import is on, the name needs a dot, because defineSourceSchemaName
	 * cuts it at the first dot.
	 */
	private String					   m_CatalogFileName				= null;
	/**
	 * Starts empty rather than null so the catalog browse handler can test its length before any
	 * data file has been chosen.
	 */
	private String					   m_DataFileName					= "";
	/**
	 * The one directory that holds both the catalog file and the data file; choosing either file
	 * from another directory moves this path and re-derives the other name.
	 */
	private String					   m_Path 							= null;

	private Text						m_textCatalogPath				= null;		
	private Text						m_textDataPath					= null;		
	private Text						m_textPathToFiles				= null;
	private Text						m_textTargetSchemaName			= null;

	private Button                      m_buttonCatalogPathBrowse		= null;
	private Button                      m_buttonDataPathBrowse			= null;

	private Button						m_buttonImportCatalog			= null;
	private Button						m_buttonImportData				= null;

	/**
	 * These two flags mirror the two import check boxes; isPageComplete,
	 * lastTimeCheckSchemaExistence and saveDataToModel read the flags, not the widgets.
	 */
	private boolean					    m_bTransformCatalog				= true;
	private boolean					    m_bTransformData				= true;
	
	private Button                      m_buttonRECORDS					= null;
	private Button                      m_buttonPAGES   				= null;

	private Button		                m_buttonReplaceSchema			= null;
	private Button		                m_buttonAddToSchema				= null;

	///////////////////////////////////////////////////////////////////////////////////////////////
	// constructor 
	///////////////////////////////////////////////////////////////////////////////////////////////
	public SchemaImportWizardFilesPage(String pageName)
	{
		super(pageName, Resources.getString("WIZ_IMPORT_IMPORT_OPTIONS"));
		setDescription(Resources.getString("WIZ_IMPORT_SELECT_IMPORT_OPTIONS"));
	}  

	///////////////////////////////////////////////////////////////////////////////////////////////
	// createControl() 
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void createControl(Composite parent) 
	{
		// This has to come first: it loads m_TargetSchemaName from the wizard, and the target-name
		// text field below is filled from it.
		init();
		
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		///////////////////////////////////////////////////////////////////////////////////////////
		// Section for path to files
		///////////////////////////////////////////////////////////////////////////////////////////
		Composite compFilePath = new Composite(container, SWT.NULL);
		compFilePath.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		layout = new GridLayout();
		layout.numColumns = 2;
		compFilePath.setLayout(layout);
		
	    Label labelPathToFile = new Label(compFilePath, SWT.NULL);
	    labelPathToFile.setText("Files path");
	    
	    m_textPathToFiles = new Text(compFilePath, SWT.READ_ONLY | SWT.BORDER);
	    m_textPathToFiles.setText("");
	    m_textPathToFiles.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
		///////////////////////////////////////////////////////////////////////////////////////////
		// Section for target schema name
		///////////////////////////////////////////////////////////////////////////////////////////
	    Label labelTargetSchemaName = new Label(compFilePath, SWT.NULL);
	    labelTargetSchemaName.setText("Target schema name");

	    m_textTargetSchemaName = new Text(compFilePath, SWT.BORDER);
	    m_textTargetSchemaName.setText(m_TargetSchemaName);
	    m_textTargetSchemaName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
		///////////////////////////////////////////////////////////////////////////////////////////
		// Section for catalog
		///////////////////////////////////////////////////////////////////////////////////////////
		Group CatalogGroup = new Group(container, SWT.NONE);
		CatalogGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		layout = new GridLayout();
		layout.numColumns = 1;
		CatalogGroup.setLayout(layout);
		CatalogGroup.setText("Schema catalog");
		
		Composite compCheckCatalog = new Composite(CatalogGroup, SWT.NULL);

		layout = new GridLayout();
		layout.numColumns = 2;
		compCheckCatalog.setLayout(layout);

		m_buttonImportCatalog = new Button(compCheckCatalog, SWT.CHECK);
		m_buttonImportCatalog.setText("Import schema catalog");
		m_buttonImportCatalog.setSelection(m_bTransformCatalog);
		
		Composite compPathCatalog = new Composite(CatalogGroup, SWT.NULL);
		compPathCatalog.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		
		layout = new GridLayout();
		layout.numColumns = 3;
		compPathCatalog.setLayout(layout);
		
	    Label labelCatalogFile = new Label(compPathCatalog, SWT.NULL);
	    labelCatalogFile.setText(Resources.getString("WIZ_TABLE_DEFS_FILE"));
	    
	    m_textCatalogPath = new Text(compPathCatalog, SWT.READ_ONLY | SWT.BORDER);
	    m_textCatalogPath.setText("");
	    m_textCatalogPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		m_buttonCatalogPathBrowse = new Button(compPathCatalog, SWT.PUSH);
		m_buttonCatalogPathBrowse.setText(Resources.getString("WIZ_BUTTON_BROWSE2"));
		m_buttonCatalogPathBrowse.setEnabled(true);

		///////////////////////////////////////////////////////////////////////////////////////////
		// Section for Data
		///////////////////////////////////////////////////////////////////////////////////////////
		Group DataGroup = new Group(container, SWT.NONE);
		DataGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		layout = new GridLayout();
		layout.numColumns = 1;
		DataGroup.setLayout(layout);
		DataGroup.setText("Schema data");
		
		Composite compCheckData = new Composite(DataGroup, SWT.NULL);
		compCheckData.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));

		layout = new GridLayout();
		layout.numColumns = 2;
		compCheckData.setLayout(layout);

		m_buttonImportData = new Button(compCheckData, SWT.CHECK);
		m_buttonImportData.setText("Import schema data");
		m_buttonImportData.setSelection(m_bTransformData);
		
		Composite compFileFormat = new Composite(compCheckData, SWT.NULL);
		compFileFormat.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		
		layout = new GridLayout();
		layout.numColumns = 3;
		compFileFormat.setLayout(layout);
		
	    Label labelFileFormat = new Label(compFileFormat, SWT.NULL);
	    labelFileFormat.setText(Resources.getString("WIZ_IN_FORMAT"));
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		gd.horizontalAlignment = SWT.END;
		labelFileFormat.setLayoutData(gd);
		
		m_buttonRECORDS = new Button(compFileFormat, SWT.RADIO);
		m_buttonRECORDS.setText("RECORDS");
		m_buttonRECORDS.setToolTipText(Resources.getString("WIZ_LOADER_INTERNAL_FORMAT"));
		m_buttonRECORDS.setSelection(true);

		m_buttonPAGES = new Button(compFileFormat, SWT.RADIO);
		m_buttonPAGES.setText("PAGES");
		m_buttonPAGES.setToolTipText(Resources.getString("WIZ_LOADER_INTERNAL_FORMAT"));

		Composite compPathData = new Composite(DataGroup, SWT.NULL);
		compPathData.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		layout = new GridLayout();
		layout.numColumns = 3;
		compPathData.setLayout(layout);
		
	    Label labelDataFile = new Label(compPathData, SWT.NULL);
	    labelDataFile.setText(Resources.getString("WIZ_TABLE_DATAS_FILE"));

		m_textDataPath = new Text(compPathData, SWT.READ_ONLY | SWT.BORDER);
		m_textDataPath.setText("");
		m_textDataPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		m_buttonDataPathBrowse = new Button(compPathData, SWT.PUSH);
		m_buttonDataPathBrowse.setText(Resources.getString("WIZ_BUTTON_BROWSE2"));
		m_buttonDataPathBrowse.setEnabled(true);
		
		///////////////////////////////////////////////////////////////////////////////////////////
		// Section for schema options
		///////////////////////////////////////////////////////////////////////////////////////////
		Group groupHandleExistingSchema = new Group(container, SWT.NONE);
		groupHandleExistingSchema.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		layout = new GridLayout();
		layout.numColumns = 1;
		groupHandleExistingSchema.setLayout(layout);
		groupHandleExistingSchema.setText(Resources.getString("WIZ_IMPORT_SCHEMA_HANDLE_EXISTING"));

		m_buttonReplaceSchema = new Button(groupHandleExistingSchema, SWT.RADIO);
		m_buttonReplaceSchema.setText(Resources.getString("WIZ_IMPORT_SCHEMA_RECREATE_EXISTING"));
		m_buttonReplaceSchema.setSelection(true);
		
		m_buttonAddToSchema = new Button(groupHandleExistingSchema, SWT.RADIO);
		m_buttonAddToSchema.setText(Resources.getString("WIZ_IMPORT_SCHEMA_ADD_TO_EXISTING"));
		
		// Registration comes last because addListener touches every widget built above.
		addListener();
		setControl(container);
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);

		// The page cannot complete without a target name, so the cursor goes to that field when
		// the name is empty.
		if (0 == m_TargetSchemaName.length())
		{
			m_textTargetSchemaName.setFocus();
		}
	}

	/**
	 * Finds the source schema name in the export files and returns false, with an error message,
	 * if none is found. It tries a package file first, then the data stream, then the catalog
	 * stream, and stops at the first non-empty name. For example, the catalog "HOTEL.CATALOG"
	 * gives the base "HOTEL" for the package lookup; if that yields an empty name, the data file's
	 * base is tried.
	 */
	private boolean defineSourceSchemaName()
	{
		boolean			_bFound				= false;
		String 			_packageFileName 	= "";
		LoaderStreamParser _lsp 			= null;
		
		if (m_bTransformCatalog && m_bTransformData)
		{
			_packageFileName = initPackageFileName(m_Path, m_CatalogFileName.substring(0, m_CatalogFileName.indexOf('.')));
			if (0 == _packageFileName.length())
			{
				_packageFileName = initPackageFileName(m_Path, m_DataFileName.substring(0, m_DataFileName.indexOf('.')));
			}
		}
		else if (m_bTransformCatalog)
		{
			_packageFileName = initPackageFileName(m_Path, m_CatalogFileName.substring(0, m_CatalogFileName.indexOf('.')));
		}
		else if (m_bTransformData)
		{
			_packageFileName = initPackageFileName(m_Path, m_DataFileName.substring(0, m_DataFileName.indexOf('.')));
		}

		// An empty package name means no package file was found, so the stream lookups below
		// decide.
		if (0 != _packageFileName.length())
		{
			_lsp = new LoaderStreamParser(m_Path, 2, _packageFileName, ILoaderProperties.STREAM_TYPE_PACKAGE);
			m_SourceSchemaName = _lsp.findNameInExportFiles();
		}
		
		// This depends on m_SourceSchemaName not being null; init sets it to empty.
		if (0 == m_SourceSchemaName.length())
		{
			if (m_bTransformData)
			{
				_lsp = new LoaderStreamParser(m_Path, 2, m_DataFileName, ILoaderProperties.STREAM_TYPE_DATA);
				m_SourceSchemaName = _lsp.findNameInExportFiles();
			}

			if (0 == m_SourceSchemaName.length())
			{
				if (m_bTransformCatalog)
				{
					_lsp = new LoaderStreamParser(m_Path, 2, m_CatalogFileName, ILoaderProperties.STREAM_TYPE_CATALOG);
					m_SourceSchemaName = _lsp.findNameInExportFiles();
				}
			}
		}
		
		if (0 == m_SourceSchemaName.length())
		{
			this.setErrorMessage("The source schema name cannot be determined from the given files. Schema mapping impossible.");
		}
		else
		{
			_bFound = true;
		}

		return _bFound;
	}
	
	@Override
	public boolean isPageComplete()
	{
		if ((false == m_bTransformCatalog) && (false == m_bTransformData))
		{
			return false;
		}
		
		if (true == m_bTransformCatalog)
		{
			if (0 == m_textCatalogPath.getText().length())
			{
				return false;
			}
		}
		
		if (true == m_bTransformData)
		{
			if (0 == m_textDataPath.getText().length())
			{
				return false;
			}
		}
		
		if (0 == m_TargetSchemaName.length())
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public void handleEvent(Event e)
	{
		// Messages are cleared on every event so a warning from an earlier browse does not stick.
		setMessage(null);
		setErrorMessage(null);

		if (m_buttonImportData == e.widget)
		{
			m_bTransformData = m_buttonImportData.getSelection();
			
			// The RECORDS/PAGES choice only matters for data, so it is greyed out while data
			// import is off.
			if (false == m_bTransformData)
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
		else if (m_buttonImportCatalog == e.widget)
		{
			m_bTransformCatalog = m_buttonImportCatalog.getSelection();
		}
		else if (m_buttonCatalogPathBrowse == e.widget)
		{
			String _filePath = browseForFileName(m_Path, true);
			if (null != _filePath)
			{
				File _oldFileDir = new File(m_Path);
				File _newFile    = new File(_filePath);
				File _newFileDir = _newFile.getParentFile();
				
				m_CatalogFileName = _newFile.getName();
				// The two files must share one directory. If the new catalog comes from another
				// directory, the data name is re-derived there from the target schema name. A
				// warning appears if the user had already picked a data file, since that choice is
				// being replaced.
				if (0 != _newFileDir.compareTo(_oldFileDir))
				{
					// the selected catalog file is from a different path
					if (0 != m_DataFileName.length())
					{
						setMessage(Resources.getString("WIZ_IMPORT_IMPORT_TAB_IDENTICAL_PATH_ERROR"), IMessageProvider.WARNING);
					}
					
					m_Path = _newFileDir.getPath();
					m_DataFileName = initDataFileName(m_Path, m_TargetSchemaName);
					m_textDataPath.setText(m_DataFileName);
				}
				
				m_textCatalogPath.setText(m_CatalogFileName);
				m_textPathToFiles.setText(m_Path);
			}
		}
		else if (m_buttonDataPathBrowse == e.widget)
		{
			String _filePath = browseForFileName(m_Path, false);
			if (null != _filePath)
			{
				File _oldFileDir = new File(m_Path);
				File _newFile    = new File(_filePath);
				File _newFileDir = _newFile.getParentFile();
				
				m_DataFileName = _newFile.getName();
				// Same rule as the catalog branch: a data file from another directory moves m_Path
				// and re-derives the catalog name there.
				if (0 != _newFileDir.compareTo(_oldFileDir))
				{
					// the selected data file is from a different path
					if (0 != m_CatalogFileName.length())
					{
						setMessage(Resources.getString("WIZ_IMPORT_IMPORT_TAB_IDENTICAL_PATH_ERROR"), IMessageProvider.WARNING);
					}
					
					m_Path = _newFileDir.getPath();
					m_CatalogFileName = initCatalogFileName(m_Path, m_TargetSchemaName);
					m_textCatalogPath.setText(m_CatalogFileName);
				}

				m_textDataPath.setText(m_DataFileName);
				m_textPathToFiles.setText(m_Path);
			}
		}
		else if (m_textTargetSchemaName == e.widget)
		{
			// The field sends both Verify and Modify here. On Verify the typed text in e.text is
			// replaced by its upper-cased form before SWT inserts it. The getText call below still
			// returns the old text at that point; the Modify event that follows stores the new
			// value.
			e.text = LoaderIdentifier.makeUpperCase(m_textTargetSchemaName.getText(), e.text);
			m_TargetSchemaName = m_textTargetSchemaName.getText();
		}

		// Makes the wizard call isPageComplete again, so the button state follows every change
		// above.
		m_Wizard.getContainer().updateButtons();
	}

	/**
	 * Reads the wizard and its default schema name into the inherited fields, and resets the
	 * source name to empty for the lookups that follow.
	 */
	private void init()
	{
		m_Wizard = (SchemaImportWizard)getWizard();
		m_TargetSchemaName = m_Wizard.getSchemaName();
		m_SourceSchemaName = "";
	}

	private void addListener()
	{
		m_buttonImportCatalog.addListener(SWT.Selection, this);
		m_buttonImportData.addListener(SWT.Selection, this);
		m_buttonCatalogPathBrowse.addListener(SWT.Selection, this);
		m_buttonDataPathBrowse.addListener(SWT.Selection, this);
		// The format radios and the replace/add radios only trigger message clearing and a button
		// refresh here; their selection is read when the data is saved.
		m_buttonRECORDS.addListener(SWT.Selection, this);
		m_buttonPAGES.addListener(SWT.Selection, this);
		m_textTargetSchemaName.addListener(SWT.Modify, this);
		m_textTargetSchemaName.addListener(SWT.Verify, this);

		m_buttonAddToSchema.addListener(SWT.Selection, this);
		m_buttonReplaceSchema.addListener(SWT.Selection, this);
	}

	/**
	 * Fills the file names for a directory. The names are derived again only when the directory
	 * differs from m_Path, compared without regard to case, so a return to this page with the same
	 * path keeps the user's browsed choices.
	 */
	public void initFileNames(String path)
	{
		setMessage(null);
		setErrorMessage(null);
		
		if ((null == m_Path) || (false == m_Path.equalsIgnoreCase(path)))
		{
			m_Path = path;
			m_textPathToFiles.setText(m_Path);
			
			// The target name comes from the transport package, which overrides what the user
			// typed on this page.
			m_TargetSchemaName = m_Wizard.getTransportPackage().getTargetSchemaName();
			
			m_CatalogFileName = initCatalogFileName(m_Path, m_TargetSchemaName);
			m_textCatalogPath.setText(m_CatalogFileName);

			m_DataFileName = initDataFileName(m_Path, m_TargetSchemaName);
			m_textDataPath.setText(m_DataFileName);

			// With no target name in the package, the source name is used instead; it is empty
			// until defineSourceSchemaName has found one.
			if (0 == m_TargetSchemaName.length())
			{
				m_TargetSchemaName = m_SourceSchemaName;
				m_textTargetSchemaName.setText(m_TargetSchemaName);
			}
		}
	}
	
	/**
	 * Extracts a zip archive into a folder in the JVM temp directory named after the archive. For
	 * example, path "/exp" and file "a.zip" give the destination "<tmpdir>/a.zip". Any failure is
	 * only printed, so the caller gets no signal, and m_Path is not changed here.
	 */
	public void initZipFile(String path, String fileName)
	{
		setMessage(null);
		setErrorMessage(null);
		
		String _fileName = path + File.separator + fileName;
		try
		{
			String _tmpDir = System.getProperty("java.io.tmpdir");
			CorePlugin.logConsole("tempdir = " + _tmpDir);
			
			String _destinationDirectoryName = _tmpDir + File.separator + fileName;
			CorePlugin.logConsole("destdir = " + _destinationDirectoryName);

            // The archive is opened only to log its entry count and is closed before the extractor
            // reads it again.
            ZipFile _zipFile = new ZipFile(_fileName);
            int _nrEntries = _zipFile.size();
            CorePlugin.logConsole("Entry count = " + _nrEntries);
            _zipFile.close();
            
            File _destination = new File(_destinationDirectoryName);
            File _zipArchive = new File(_fileName);
            
            LoaderZipArchiveExtractor _lzae = new LoaderZipArchiveExtractor(_zipArchive, _destination);
            _lzae.extractArchive();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Checks the chosen options against the target schema's state in the database and returns
	 * false after showing a message when they do not fit. Only when that check passes does it go
	 * on to find the source schema name. saveDataToModel relies on the flags this leaves in
	 * m_schemaParameters.
	 */
	public boolean lastTimeCheckSchemaExistence()
	{
		boolean _finished = true;
		
		// Fills m_schemaParameters with whether the schema exists and whether the user owns it or
		// holds a create-in grant on it.
		checkTargetSchemaExistence(m_TargetSchemaName, m_schemaParameters, false);
		if (false == m_schemaParameters.m_bTargetSchemaExists)
		{
			// A missing schema is rejected only when data is imported without the catalog.
			if ((false == m_bTransformCatalog))
			{
				if (true == m_bTransformData)
				{
					_finished = false;
					showSchemaDataMsg(0, m_TargetSchemaName);
				}
			}
		}
		else
		{
			if (true == m_bTransformCatalog)
			{
				// Recreating an existing schema needs ownership or a create-in grant. When the
				// target schema has the user's own name, it must also be empty; the emptiness
				// result is kept for saveDataToModel.
				if ((true == m_buttonReplaceSchema.getSelection()))
				{
					if ((false == m_schemaParameters.m_bTargetSchemaOwner) && (false == m_schemaParameters.m_bTargetSchemaGrantedCreatein))
					{
						_finished = false;
						showSchemaDefMsg(2, m_TargetSchemaName);
					}
					else
					{
						if (true == m_TargetSchemaName.equals(m_Wizard.getUserName()))
						{
							// the user is owner of the schema
							m_schemaParameters.m_bTargetSchemaIsEmpty = m_Wizard.isTargetSchemaEmpty(m_Wizard.getTransportPackage().getTargetUserName(), m_TargetSchemaName);
							if (false == m_schemaParameters.m_bTargetSchemaIsEmpty)
							{
								_finished = false;
								showSchemaDefMsg(1, m_TargetSchemaName);
							}
						}
					}
				}
			}
		}
		
		if (true == _finished)
		{
			_finished = defineSourceSchemaName();
		}

		return _finished;
	}

	/**
	 * Writes the page's choices into the transport package. It must be called after
	 * lastTimeCheckSchemaExistence, whose existence, emptiness and source-name results it uses.
	 */
	public void saveDataToModel()
	{
		m_Wizard.getTransportPackage().setTargetSchemaName(m_TargetSchemaName);

		// The recreate flag is set as follows. A missing schema is always created. Add-to-existing
		// never creates. Replace creates unless the schema has the user's name and was found
		// empty. For example, schema SCOTT for user SCOTT, empty, with replace selected, gives
		// create false and exists true.
		if (false == m_schemaParameters.m_bTargetSchemaExists)
		{
			m_Wizard.getTransportPackage().setTargetSchemaExists(false);
			m_Wizard.getTransportPackage().setCreateSchemaBeforeImport(true);
		}
		else
		{
			if (true == m_buttonReplaceSchema.getSelection())
			{
				if (true == m_TargetSchemaName.equals(m_Wizard.getUserName()))
				{
					if (true == m_schemaParameters.m_bTargetSchemaIsEmpty)
					{
						m_Wizard.getTransportPackage().setCreateSchemaBeforeImport(false);
					}
					else
					{
						m_Wizard.getTransportPackage().setCreateSchemaBeforeImport(true);
					}
				}
				else
				{
					m_Wizard.getTransportPackage().setCreateSchemaBeforeImport(true);
				}
				
				m_Wizard.getTransportPackage().setTargetSchemaExists(true);
			}
			else 
			{
				m_Wizard.getTransportPackage().setTargetSchemaExists(true);
				m_Wizard.getTransportPackage().setCreateSchemaBeforeImport(false);
			}
		}

		if (0 != m_SourceSchemaName.length())
		{
			m_Wizard.getTransportPackage().setSourceSchemaName(m_SourceSchemaName);
			
			// Schema mapping is turned on only when the source and target names differ without
			// regard to case and the database reports mapping as possible. The SQL session is
			// released in finally even if that check throws.
			if (false == m_TargetSchemaName.equalsIgnoreCase(m_SourceSchemaName))
			{
				UM_SessionSQL _sqlSession = null;
				try
				{
					_sqlSession = m_Wizard.getSQLSession();
					if (true == LoaderDBUtils.isSchemaMappingPossible(_sqlSession))
					{
						m_Wizard.getTransportPackage().setUseSchemaMapping(true);
					}
				}
				finally
				{
					if (null != _sqlSession)
					{
						m_Wizard.freeSQLSession();
						_sqlSession = null;
					}
				}
			}
		}
		
		m_Wizard.getTransportPackage().setImportPath(m_Path);
		
		if (true == m_buttonRECORDS.getSelection())
		{
			m_Wizard.getTransportPackage().setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
		}
		else if (true == m_buttonPAGES.getSelection())
		{
			m_Wizard.getTransportPackage().setDataFileFormat(ILoaderProperties.FILE_FORMAT_PAGES);
		}
		
		m_Wizard.getTransportPackage().setTransformCatalog(m_bTransformCatalog);
		if (true == m_bTransformCatalog)
		{
			m_Wizard.getTransportPackage().setCatalogFileName(m_textCatalogPath.getText());
		}
		
		m_Wizard.getTransportPackage().setTransformData(m_bTransformData);
		if (true == m_bTransformData)
		{
			String _filename = m_textDataPath.getText();
			// A trailing "0000" is cut off the data name, so "HOTEL.DATA0000" is stored as
			// "HOTEL.DATA".
			if (_filename.endsWith("0000"))
			{
				_filename = _filename.substring(0, _filename.length() - 4);
			}
			m_Wizard.getTransportPackage().setDataFileName(_filename);
		}
	}
}
