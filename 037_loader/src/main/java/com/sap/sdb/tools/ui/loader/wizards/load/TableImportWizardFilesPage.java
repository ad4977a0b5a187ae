package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;

import java.io.File;
import java.io.FilenameFilter;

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

public class TableImportWizardFilesPage
		extends ImportWizardPage
		implements Listener {

	private TableImportWizard m_Wizard = null;
	
	// needed variables for the wizard page
	// these variable will be used for the initial, automatic version
	private String m_CatalogFileName = null;  // without the path
	/**
	 * This starts as "" so the length check in the catalog browse handler never sees null.
	 */
	private String m_DataFileName    = "";	  // without the path
	private String m_TableName       = "";
	private String m_Path            = null;
	
	// UI elements
	private Text m_textTableName     = null;
	private Text m_textCatalogPath   = null;
	private Text m_textDataPath      = null;
	private Text m_textPathToFiles   = null;
	
	
	private Button m_buttonCatalogPathBrowse = null;
	private Button m_buttonDataPathBrowse    = null;
	private Button m_buttonImportCatalog     = null;
	private Button m_buttonImportData        = null;
	
	//data file format radio buttons
	private Button m_buttonRECORDS     = null;
	private Button m_buttonCSV         = null;
	private Button m_buttonFWV         = null;

	public TableImportWizardFilesPage(String pageName) {
		super(pageName, Resources.getString("WIZ_IMPORT_IMPORT_OPTIONS"));

		setDescription(Resources.getString("WIZ_IMPORT_SELECT_IMPORT_OPTIONS"));
	}
	
	@Override
	public void createControl(Composite parent) {
		// m_Wizard must be set before any control is built, because the layout below reads
		// getTableNameInitiallySet.
		init();
		Composite container = new Composite(parent, SWT.NULL);

	    GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// first row of controls - table name
		Composite compFilePath = new Composite(container, SWT.NULL);
		compFilePath.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		compFilePath.setLayout(layout);
		
		Label _labelTableName = new Label(compFilePath, SWT.NONE); 
		_labelTableName.setText("Table name:"); 

		// If the table name is not initially set, the user can enter it;
		// otherwise it is taken from the wizard and shown read-only
		if (false == m_Wizard.getTableNameInitiallySet()) {
		m_textTableName = new Text(compFilePath, SWT.BORDER);
		} else {
			// A preset table name is shown read-only, so it cannot drift from the name used to
			// find the files.
			m_textTableName = new Text(compFilePath, SWT.READ_ONLY);
			m_TableName = m_Wizard.getTableName();
			m_textTableName.setText(m_TableName);	
		}

		m_textTableName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


		//new row - placeholder
		new Label(compFilePath, SWT.NONE);
		new Label(compFilePath, SWT.NONE);

		//new row - files path
		Label labelPathToFile = new Label(compFilePath, SWT.NONE); 
		labelPathToFile.setText("Files path:"); 

		// The files path is read-only. Only initFileNames and the browse handlers change it.
		m_textPathToFiles = new Text(compFilePath, SWT.READ_ONLY);
		m_textPathToFiles.setText(""); 
		m_textPathToFiles.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(compFilePath, SWT.NONE);

		/* ----------------- second row begin -----------------  */

		Group CatalogGroup = new Group(container, SWT.NULL);
		CatalogGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		CatalogGroup.setLayout(layout);
		CatalogGroup.setText(Resources.getString("WIZ_TABLE_DEF"));
		
		// this composite will include the the checkbox for the table definition file
		Composite compCheckCatalog = new Composite(CatalogGroup, SWT.NULL);

		compCheckCatalog.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 2;
		compCheckCatalog.setLayout(layout);
		
		m_buttonImportCatalog = new Button(compCheckCatalog, SWT.CHECK);
		m_buttonImportCatalog.setText(Resources.getString("WIZ_IMPORT_IMPORT_TAB_DEFINITION"));
		// in case the table name is initially set, uncheck the checkbox. 
		m_buttonImportCatalog.setSelection(!m_Wizard.getTableNameInitiallySet());
		
		
		Composite compPathCatalog = new Composite(CatalogGroup, SWT.NULL);

		compPathCatalog.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 3;
		compPathCatalog.setLayout(layout);

		Label labelCatalogFile = new Label(compPathCatalog, SWT.NONE); 
		labelCatalogFile.setText(Resources.getString("WIZ_TABLE_DEF_FILE")); 

		m_textCatalogPath = new Text(compPathCatalog, SWT.BORDER);
		m_textCatalogPath.setText(""); 
		m_textCatalogPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// in case the table name is initially set, disable the textbox. 
		m_textCatalogPath.setEnabled(!m_Wizard.getTableNameInitiallySet());

		m_buttonCatalogPathBrowse = new Button(compPathCatalog, SWT.PUSH);
		m_buttonCatalogPathBrowse.setText("Browse..."); 
		m_buttonCatalogPathBrowse.setEnabled((!m_Wizard.getTableNameInitiallySet()));		
		
		/* ----------------- second row end -----------------  */
		
		/* ----------------- third row begin -----------------  */
		
		// this GroupBox will include the the checkbox, textbox and radiobuttons for the data file
		Group DataGroup = new Group(container, SWT.NULL);
		DataGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		DataGroup.setLayout(layout);
		DataGroup.setText(Resources.getString("WIZ_TABLE_DATA"));

		// this composite will include the the checkbox and the file format radiobuttons
		Composite compCheckData = new Composite(DataGroup, SWT.NULL);

		compCheckData.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 3;
		compCheckData.setLayout(layout);
		
		m_buttonImportData = new Button(compCheckData, SWT.CHECK);
		m_buttonImportData.setText(Resources.getString("WIZ_IMPORT_IMPORT_TAB_DATA"));
		m_buttonImportData.setSelection(true);

		Composite compositeFileFormat = new Composite(compCheckData, SWT.NULL);

		compositeFileFormat.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = true;
		compositeFileFormat.setLayout(layout);
		
		Label labelFileFormat = new Label(compositeFileFormat, SWT.NONE);
		labelFileFormat.setText(Resources.getString("WIZ_IN_FORMAT"));
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		gd.horizontalAlignment  = SWT.END;
		labelFileFormat.setLayoutData(gd);
		
		m_buttonCSV = new Button(compositeFileFormat, SWT.RADIO);
		m_buttonCSV.setText(ILoaderProperties.FILE_FORMAT_STRINGS[0]);
		m_buttonCSV.setSelection(true);
		
		m_buttonFWV = new Button(compositeFileFormat, SWT.RADIO);
		m_buttonFWV.setText(ILoaderProperties.FILE_FORMAT_STRINGS[1]);
		m_buttonRECORDS = new Button(compositeFileFormat, SWT.RADIO);
		m_buttonRECORDS.setText(ILoaderProperties.FILE_FORMAT_STRINGS[2]);
		m_buttonRECORDS.setToolTipText(Resources.getString("WIZ_LOADER_INTERNAL_FORMAT"));
				
		Composite compPathData = new Composite(DataGroup, SWT.NULL);

		compPathData.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 3;
		compPathData.setLayout(layout);
		
		Label labelDataFile = new Label(compPathData, SWT.NONE); 
		labelDataFile.setText(Resources.getString("WIZ_TABLE_DATA_FILE"));

		m_textDataPath = new Text(compPathData, SWT.BORDER);
		m_textDataPath.setText(""); 
		m_textDataPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		
		
		m_buttonDataPathBrowse = new Button(compPathData, SWT.PUSH);
		m_buttonDataPathBrowse.setText("Browse..."); 
		m_buttonDataPathBrowse.setEnabled(true);
		/* ----------------- third row end -----------------  */

		addListener();
				
		setControl(container); 

	}
	
	/**
	 * Returns <tt>true</tt>, if we are in completable state
	 * @return
	 */
	@Override
	public boolean isPageComplete() {
		// if neither data import, nor table definition import is checked, we are not done
		if ((false == m_buttonImportCatalog.getSelection()) && (false == m_buttonImportData.getSelection())) {
			return false;
		}

		if ((true == m_buttonImportCatalog.getSelection()) && (0 == m_textCatalogPath.getText().length())) {
			return false;
		}
		if ((true == m_buttonImportData.getSelection()) && (0 == m_textDataPath.getText().length())) {
			return false;
		}

		if (0 == m_textTableName.getText().length() ) {
			return false;
		}
		
		return true;
	}
	

	@Override
	public void handleEvent(Event e) {
		
		// Any event clears a warning left by an earlier folder mismatch.
		if (null != getMessage()) {
			setMessage (null);
		}
		// table definition import is checked, enable the corresponding controls
		if (m_buttonImportCatalog == e.widget) {
			boolean _selection = m_buttonImportCatalog.getSelection(); 
			m_textCatalogPath.setEnabled(_selection);
			m_textCatalogPath.setEnabled(_selection);
			m_buttonCatalogPathBrowse.setEnabled(_selection);
		}
		
		if(m_buttonImportData == e.widget){
			boolean _selection = m_buttonImportData.getSelection();
			
			m_buttonCSV.setEnabled(_selection);
			m_buttonFWV.setEnabled(_selection);
			m_buttonRECORDS.setEnabled(_selection);
			m_textDataPath.setEnabled(_selection);
			m_buttonDataPathBrowse.setEnabled(_selection);
			
		} else if (m_buttonCatalogPathBrowse == e.widget) {
			String _filePath = browseForFileName(m_Path, true);
			if (null != _filePath) {

				// The catalog file is to be selected -> check the folder of the catalog file
				// it has to be the same folder as for the data files
				File _oldFileDir = new File(m_Path);
				File _newFile    = new File(_filePath);
				File _newFileDir = _newFile.getParentFile();
				
				m_CatalogFileName = _newFile.getName();

				// in case a different folder is specified
				if (0 != _newFileDir.compareTo(_oldFileDir)) {
					// The warning is shown only if a data file had already been chosen. Switching
					// folders then replaces it with whatever is detected in the new folder, or
					// with an empty string.
					boolean _dataSelected = (0 != m_DataFileName.length());
					// keep the new path
					m_Path = _newFileDir.getPath();
					// initiate the corresponding data file in the new directory automatically
					this.initDataFileName(m_Path);
					// The data field is always rewritten after a folder switch, even with "", so
					// no stale name from the old folder remains.
					m_textDataPath.setText(m_DataFileName);
					if (_dataSelected) {
						setMessage(Resources.getString("WIZ_IMPORT_IMPORT_TAB_IDENTICAL_PATH_ERROR"), IMessageProvider.WARNING);
					}
				}
				
				m_textCatalogPath.setText(m_CatalogFileName);
				m_textPathToFiles.setText(m_Path);
			}
		} else if(m_buttonDataPathBrowse == e.widget){
			String _filePath = browseForFileName(m_Path, false);
			if (null != _filePath) {
				// a data file is selected
				File _oldFileDir = new File(m_Path);
				File _newFile    = new File(_filePath);
			    File _newFileDir = _newFile.getParentFile();
				m_DataFileName = _newFile.getName();

				// in case a different folder is specified
				if (0 != _newFileDir.compareTo(_oldFileDir)) {
					// m_CatalogFileName starts as null, unlike m_DataFileName, which starts as "",
					// so it needs the null check.
					boolean _catalogSelected = (null != m_CatalogFileName && m_CatalogFileName.length() != 0);
					// keep the new path
					m_Path = _newFileDir.getPath();
					// initiate the corresponding catalog file in the new directory automatically
					this.initCatalogFileName(m_Path);
					m_textCatalogPath.setText(m_CatalogFileName);
					if (_catalogSelected) {
						setMessage(Resources.getString("WIZ_IMPORT_IMPORT_TAB_IDENTICAL_PATH_ERROR"), IMessageProvider.WARNING);
					}
				}
				m_textDataPath.setText(m_DataFileName);
				m_textPathToFiles.setText(m_Path);
			}
		} else if (m_textTableName == e.widget) {
			// This branch runs for both Modify and Verify events on the table name. For Verify,
			// assigning e.text replaces the text SWT is about to insert, so the result of
			// makeUpperCase is what ends up in the field.
			e.text = LoaderIdentifier.makeUpperCase(m_textTableName.getText(), e.text);
		}
		
		// Every handled event ends here so that the wizard asks isPageComplete again. The Modify
		// listener on the table name exists so that typing or clearing the name updates the Next
		// and Finish buttons.
		m_Wizard.getContainer().updateButtons();
	}
	
	private void init() {
		m_Wizard = (TableImportWizard)getWizard();		
	}

	
	private void addListener() {
		m_buttonImportCatalog.addListener(SWT.Selection, this);
		m_buttonImportData.addListener(SWT.Selection, this);
		m_buttonCatalogPathBrowse.addListener(SWT.Selection, this);
		m_buttonDataPathBrowse.addListener(SWT.Selection, this);

		// handleEvent has no branch for the format radio buttons. They are registered only so that
		// a selection clears the message and refreshes the buttons.
		m_buttonCSV.addListener(SWT.Selection, this);
		m_buttonFWV.addListener(SWT.Selection, this);
		m_buttonRECORDS.addListener(SWT.Selection, this);

		m_textTableName.addListener(SWT.Modify, this);
		m_textTableName.addListener(SWT.Verify, this);		
	}

	/**
	 * Initializes the file names in the page for the given path
	 */
	public void initFileNames(String path) {
		if (null != getMessage()) {
			setMessage (null);
		}
		// if the path has changed, start initialization
		if ((null == m_Path) || (false == m_Path.equalsIgnoreCase(path))) {
			m_Path = path;
			m_textPathToFiles.setText(m_Path); 
			
			// Catalog detection must run before data detection. initDataFileName derives the table
			// name from the data file only while the catalog field is empty, so a name taken from
			// the catalog file wins.
			this.initCatalogFileName(m_Path);
			this.initDataFileName(m_Path);
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (true == visible) {
			m_textTableName.setFocus();
		}
	}
	

	private void initCatalogFileName(String path) {
		String  _fnTable       = m_Wizard.getTransportPackage().getTargetTableName() + ".";
		String  _fnSchemaTable = 
			m_Wizard.getTransportPackage().getTargetSchemaName() + "." + _fnTable;

		String _fileName = null;
		File   _file     = null;

		if (true == m_Wizard.getTableNameInitiallySet()) {
			// this table name information works for files only, if the user has not
			// changed the table name in the import wizard (dialog)
			m_CatalogFileName = _fnSchemaTable + "CATALOG";
			_fileName = m_Path + File.separator + m_CatalogFileName;
			_file     = new File(_fileName);
			if (false == _file.exists()) {
				m_CatalogFileName = _fnTable + "CATALOG";
				_fileName = m_Path + File.separator + m_CatalogFileName;
				_file     = new File(_fileName);
				if (false == _file.exists()) {
					// in this case, no file exists - so stop this approach
					m_CatalogFileName = "";
				} else {
					m_CatalogFileName = _file.getName();
				}
			}
			this.m_textCatalogPath.setText(m_CatalogFileName);
			_file = null;
		} else {
			_file = new File(m_Path);

			
			String[] files = _file.list(new FilenameFilter() {

			            public boolean accept(File dir, String name) {
			                // endsWith is case-sensitive, so a file named t.catalog is not found.
			                if(name.endsWith(".CATALOG")) return true;
			                else return false;
			            }
			        });
			
			// Only the first match is used, and File.list returns names in no particular order, so
			// with several catalog files the pick is arbitrary.
			if (0 != files.length) {
				m_CatalogFileName = files[0];
				String[] _nameParts = m_CatalogFileName.split("\\.");
				// The table name comes from the dot-separated parts: T.CATALOG gives T,
				// S.T.CATALOG gives T, and A.B.C.CATALOG keeps A.B.C. The filter guarantees at
				// least one dot, so lastIndexOf never returns -1 here.
				if (2 == _nameParts.length) {
					// the form is TABLE.CATALOG
					m_TableName = _nameParts[0];
				} else if (3 == _nameParts.length) {
					// the form is SCHEMA.TABLE.CATALOG
					m_TableName = _nameParts[1];
				} else {
					// any other form: strip the extension
					m_TableName = m_CatalogFileName.substring(0, m_CatalogFileName.lastIndexOf("."));
				}
				this.m_textCatalogPath.setText(m_CatalogFileName);
				this.m_textTableName.setText(m_TableName);
			} else {
				m_CatalogFileName = "";
			}
		}
	}
	
	
	private void initDataFileName(String path) {
		String  _fnTable       = m_Wizard.getTransportPackage().getTargetTableName()+ ".";
		String  _fnSchemaTable = 
			m_Wizard.getTransportPackage().getTargetSchemaName() + "." + _fnTable;

		String _fileName = null;
		File   _file     = null;

		if (true == m_Wizard.getTableNameInitiallySet()) {
			// this table name information works for files only, if the user has not
			// changed the table name in the import wizard (dialog)

			String[] _extensions = {"DATA", "RECORDS", "PAGES"};
			boolean  _found      = false;
			// Each extension is tried schema-qualified first, then table-only, and the loop stops
			// at the first existing file. With schema S and table T, if only T.RECORDS and
			// S.T.PAGES exist, T.RECORDS is chosen because RECORDS comes before PAGES. The bound 3
			// matches the length of _extensions.
			for (int i = 0; ((false == _found) && (i < 3)); ++i) {
				m_DataFileName = _fnSchemaTable + _extensions[i];
				_fileName = m_Path + File.separator + m_DataFileName;
				_file     = new File(_fileName);
				_found    = _file.exists();
				if (false == _found) {
					m_DataFileName = _fnTable + _extensions[i];
					_fileName = m_Path + File.separator + m_DataFileName;
					_file     = new File(_fileName);
					_found    = _file.exists();
				}
			}

			if (false == _found) {
				m_DataFileName = "";
			}
			m_textDataPath.setText(m_DataFileName);
		} else {

			_file = new File(m_Path);

			FilenameFilter _filter = new FilenameFilter() {
			            public boolean accept(File dir, String name) {
			                if(name.endsWith(".DATA")) { 
			                	return true;
			                } else { 
			                	return false;
			                }
			            }
			        };
			
			String[] files = _file.list(_filter);

			if (0 != files.length) {
				m_DataFileName = files[0];
				this.m_textDataPath.setText(m_DataFileName);
				// The table name is taken from the data file only when no catalog is being
				// imported or no catalog file was found.
				if (false == m_buttonImportCatalog.getSelection() || 0 == m_textCatalogPath.getText().length()) {
					// in this case the table name should be evaluated from the data file name
					String[] _nameParts = m_DataFileName.split("\\.");
					if (2 == _nameParts.length) {
						// the form is TABLE.DATA
						m_TableName = _nameParts[0];
					} else if (3 == _nameParts.length) {
						// the form is SCHEMA.TABLE.DATA
						m_TableName = _nameParts[1];
					} else {
						// any other form: strip the extension
						m_TableName = m_DataFileName.substring(0, m_DataFileName.lastIndexOf("."));
					}
					this.m_textTableName.setText(m_TableName);
				}
			} else {
				m_DataFileName = "";
			}
		}
	}


	public void saveDataToModel() {
		m_Wizard.getTransportPackage().setImportPath(m_Path);
		m_Wizard.getTransportPackage().setTargetTableName(m_textTableName.getText());
		
		if (true == m_buttonImportCatalog.getSelection()) {
			m_Wizard.getTransportPackage().setTransformCatalog(true);
			m_Wizard.getTransportPackage().setCatalogFileName(this.m_textCatalogPath.getText());

			if (true == m_Wizard.getTableNameInitiallySet() ) {
				// The table is dropped before import only when the catalog is imported and the
				// table name came preset from the wizard.
				m_Wizard.getTransportPackage().setDropTableBeforeImport(true);
			}
			
		}
		
		if (true == m_buttonImportData.getSelection()) {
			m_Wizard.getTransportPackage().setTransformData(true);
			m_Wizard.getTransportPackage().setDataFileName(m_textDataPath.getText());
			
			if(true == m_buttonCSV.getSelection()) {
				// The format codes 0, 1 and 2 follow the FILE_FORMAT_STRINGS indexes used for the
				// CSV, FWV and RECORDS button labels. If no radio button is selected, no format is
				// set.
				m_Wizard.getTransportPackage().setDataFileFormat(ILoaderProperties.FILE_FORMAT_CSV);
			}
			else if(true == m_buttonFWV.getSelection()) {
				m_Wizard.getTransportPackage().setDataFileFormat(ILoaderProperties.FILE_FORMAT_FWV);
			}
			
			else if(true == m_buttonRECORDS.getSelection()) {
				m_Wizard.getTransportPackage().setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
			}
		}
	}	
}
