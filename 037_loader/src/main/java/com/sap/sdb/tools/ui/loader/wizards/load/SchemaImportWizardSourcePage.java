package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;
import com.sap.sdb.tools.ui.loader.util.LoaderDirectory;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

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

/** Wizard page to specify package or file settings for import. */
public class SchemaImportWizardSourcePage 
	                    extends ImportWizardPage 
	                    implements Listener {

	private SchemaImportWizard m_Wizard = null;
	private String             m_UserName = null;
	/**
	 * Set by init when the wizard supplies an empty user name. The user name field then becomes
	 * editable and must be filled in before the page is complete.
	 */
	private boolean            m_bUserNameNotSet = false;
	/**
	 * Copied from the matching connection key in checkConnection. saveDataToModel passes it to the
	 * transport package.
	 */
	private String             m_UserPw = null;
	private String	           m_FlatFilesPath = null;
	private String             m_PackageFilesPath = null;
	
	private Text    m_textUserName = null;
	private Button  m_buttonFlatFilesForImport = null;
	private Text    m_textFlatFilesPath = null;
	private Button  m_buttonBrowseFlatFilePath = null;
	private Button  m_buttonSaveAsDefault = null;
	private Button  m_buttonPackagesForImport = null;
	private Text    m_textPackagePath = null;
	private Button  m_buttonBrowsePackagePath = null;

	/** Loader preferences. **/
	LoaderPreferences m_Preferences = LoaderUIPlugin.getPreferences();
	
	public SchemaImportWizardSourcePage(String pageName) {
		super(pageName, "Select");
		setDescription("   whether to import from Loader packages or from files");
	}

	/**
	 * createControl
	 * <br>
	 * Creates the controls of this wizard page
	 * <br>
	 * @param parent parent composite
     * @return  none
	 */
	public void createControl(Composite parent) {
		// Records whether the user name field took focus, so the package path field does not take
		// it away.
		boolean _bFocussed = false;
		
		// Must run before any control is built. m_UserName fills the user name field, and
		// m_bUserNameNotSet decides whether that field is read-only.
		init();
		// The paths must be loaded before the path text fields are filled with them.
		initFileNames();
		// The stored preference decides which radio button starts selected and which path field
		// and browse button start enabled.
		boolean _bUseLoaderPackages = m_Preferences.getUseLoaderPackages();

		// top level group  
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		
		// Group Names
		Group NameGroup = new Group(container, SWT.NULL);
		NameGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		NameGroup.setLayout(layout);
		NameGroup.setText("Target names");

		Label _labelUserName = new Label(NameGroup, SWT.NULL);
		_labelUserName.setText("User name:");
		if(true == m_bUserNameNotSet) {
			m_textUserName = new Text(NameGroup, SWT.BORDER);
			m_textUserName.setFocus();
			_bFocussed = true;
		} else {
			m_textUserName = new Text(NameGroup, SWT.BORDER | SWT.READ_ONLY);
		}
		m_textUserName.setText(m_UserName);		
		m_textUserName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_textUserName.setEnabled(true);
		
		// spacer
		new Label(container, SWT.NULL).setText(" ");

		// Group specifying Imports: Flat Files, Packages
		Group _groupDirStructure = new Group(container, SWT.NULL);
		_groupDirStructure.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth  = true;
		_groupDirStructure.setLayout(layout);
		
		_groupDirStructure.setText("To import catalog and data");
		
		// -- Loader packages --
		m_buttonPackagesForImport = new Button(_groupDirStructure, SWT.RADIO);
		m_buttonPackagesForImport.setText("Use existing Loader export packages");
		m_buttonPackagesForImport.setSelection(_bUseLoaderPackages);
		
		Group PackageFilesGroup = new Group(_groupDirStructure, SWT.NULL);
		PackageFilesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		PackageFilesGroup.setLayout(layout);
		
		// path for Loader packages
		Composite compPathPackageFiles = new Composite(PackageFilesGroup, SWT.NONE);
		compPathPackageFiles.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 2;
		compPathPackageFiles.setLayout(layout);
		
		m_textPackagePath = new Text(compPathPackageFiles, SWT.BORDER);
		m_textPackagePath.setText(m_PackageFilesPath);
		m_textPackagePath.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		m_textPackagePath.setEnabled(_bUseLoaderPackages);
		if(false == _bFocussed) {
		    m_textPackagePath.setFocus();
		}
		// Places the caret after the last character. For a 12-character path the range is 12..13.
		m_textPackagePath.setSelection(m_PackageFilesPath.length(), m_PackageFilesPath.length() + 1);		

		// Browse Button
		m_buttonBrowsePackagePath = new Button(compPathPackageFiles, SWT.PUSH);
		m_buttonBrowsePackagePath.setText(Resources.getString("WIZ_BUTTON_BROWSE2"));
		m_buttonBrowsePackagePath.setEnabled(_bUseLoaderPackages);

		// spacer
		new Label(_groupDirStructure, SWT.NULL).setText(" ");

		// -- Flat Files --
		m_buttonFlatFilesForImport = new Button(_groupDirStructure, SWT.RADIO);
		m_buttonFlatFilesForImport.setText("Use files");
		// The two radio buttons start in opposite states, so exactly one source is chosen.
		m_buttonFlatFilesForImport.setSelection(!_bUseLoaderPackages);

		Group FlatFilesGroup = new Group(_groupDirStructure, SWT.NULL);
		FlatFilesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		FlatFilesGroup.setLayout(layout);
		
		// path for flat files
		Composite compPathFlatFiles = new Composite(FlatFilesGroup, SWT.NONE);
		compPathFlatFiles.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		compPathFlatFiles.setLayout(layout);

		m_textFlatFilesPath = new Text(compPathFlatFiles, SWT.BORDER);
		m_textFlatFilesPath.setText(m_FlatFilesPath);
		m_textFlatFilesPath.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		m_textFlatFilesPath.setEnabled(!_bUseLoaderPackages);		

		// Browse Button
		m_buttonBrowseFlatFilePath = new Button(compPathFlatFiles, SWT.PUSH);
		m_buttonBrowseFlatFilePath.setText(Resources.getString("WIZ_BUTTON_BROWSE2"));
		m_buttonBrowseFlatFilePath.setEnabled(!_bUseLoaderPackages);
		
		// spacer
		new Label(_groupDirStructure, SWT.NULL).setText(" ");
		
		//--- save the new setting as default ----
		m_buttonSaveAsDefault = new Button( _groupDirStructure, SWT.CHECK);
		m_buttonSaveAsDefault.setText("Save as default");
		// Off by default. Preferences are written in saveDataToModel only when the user ticks this
		// box.
		m_buttonSaveAsDefault.setSelection(false);
		
		// add listener to handle events 
		addListener();
		
		setControl(container);
	}

	/**
	 * Return true if wizard page is ready to be complete
	 * @return true if wizard page is ready to be complete
	 */
	public boolean canFlipToNextPage() {
		// An error message left by checkConnection blocks Next until handleEvent clears it on the
		// next user action.
		if (getErrorMessage() != null) 
			return false;
		
		if (!isPageComplete())
			return false;
		
		return true;
	}
	

	/**
	 * Finish is never offered from this page. A wizard that asks its current page gets false here.
	 */
	public boolean canFinish() {
		// not in this wizard page!!!
		return false;
	}

	/**
	 * Return true if page state is valid
	 * @return true if page state is valid
	 */
	@Override
	public boolean isPageComplete() {
		boolean _bComplete = true;
	
		// With neither source selected the page is incomplete.
		if(     false == m_buttonPackagesForImport.getSelection() 
			 && false == m_buttonFlatFilesForImport.getSelection()  ) {
			// nothing is selected => error
			return false;
		}
		
		// A non-empty user name is required only when the wizard did not supply one.
		if(true == m_bUserNameNotSet) {
			_bComplete = (0 != m_textUserName.getText().length()) ? true : false;
		}		
		return _bComplete;
	}


	/**
	 * checkConnection
	 * <br>
	 * checks whether user name, password entered during last steps
	 * can be used for connecting to the DB
	 * <br>
	 * @param none
     * @return  true is connection possible
	 */
	protected boolean checkConnection() {
		// The first connection key whose user name matches case-insensitively and yields a session
		// wins, and the loop stops there. A key that fails to connect is skipped. A UM_Exception
		// while reading the keys, or having no keys at all, counts as a failed login.
		boolean 	   _bcanConnect = false;
		String			_userName = m_textUserName.getText();
		UM_ConnectionKeys _keys = null;
		UM_ConnectionKey  _key = null;
		
		try {
			_keys = m_Wizard.getUMDatabase().getConnectionKeys();
			int _cnt = _keys.getSize();
			if(0 != _cnt) {
			    for(int i=0; ( (i<_cnt) && (false == _bcanConnect)); i++) {
				    _key = _keys.getConnectionKey(i);
					String _name = _key.getUserName();				
					if(true == _name.equalsIgnoreCase(_userName)) {
						// user name found, now try to connect
						UM_SessionSQL _session = null;
						try {
							_session = m_Wizard.getUMDatabase().getSessionSQL(_key);
							// The user name and password are stored only after a session was
							// obtained for this key.
							m_UserName = _userName;
							m_UserPw = _key.getUserPassword();
						    _bcanConnect = true;
						} catch (UM_Exception e) {
							// ignore
						} finally {
							if(null != _session) {
								// The session is opened only to prove the login works and is
								// handed back right away.
								_session.putConnection();
								_session = null;
							}
						}
					}
				}
			} 
		} catch (UM_Exception e) {
			// ignore
		}

		// This sets or clears the error message that canFlipToNextPage reads.
		if(true == _bcanConnect) {
			setErrorMessage(null);
		} else {
			setErrorMessage(Resources.getString("ERR_LOA_IMPORT_INVALID_LOGIN"));
		}
		
        return _bcanConnect;
	}
	
	
	/**
	 * adds listener
	 * <br>
	 * @param none
	 * @return  none
	 */
	private void addListener() {
		// One listener serves every widget, and handleEvent tells them apart by e.widget.
		m_buttonFlatFilesForImport.addListener(SWT.Selection, this);
		m_buttonBrowseFlatFilePath.addListener(SWT.Selection, this);
		m_buttonPackagesForImport.addListener(SWT.Selection, this);
		m_buttonBrowsePackagePath.addListener(SWT.Selection, this);
		m_buttonSaveAsDefault.addListener(SWT.Selection, this);
		m_textFlatFilesPath.addListener(SWT.Modify, this);
		m_textPackagePath.addListener(SWT.Modify, this);
		
		m_textUserName.addListener(SWT.Modify, this);
		// The Verify event lets handleEvent replace the typed text before it is inserted.
		m_textUserName.addListener(SWT.Verify, this);
	}

	/**
	 * enables buttons
	 * <br>
	 * @param mode
	 * @return  none
	 */
	private void enableButtons(boolean bFlatFilesChosen) {
		// Keeps the radio pair and the enabled state of both path rows in step. true means files.
		m_buttonFlatFilesForImport.setSelection(bFlatFilesChosen);
		m_textFlatFilesPath.setEnabled(bFlatFilesChosen);
		m_buttonBrowseFlatFilePath.setEnabled(bFlatFilesChosen);

		m_buttonPackagesForImport.setSelection(!bFlatFilesChosen);
		m_textPackagePath.setEnabled(!bFlatFilesChosen);
		m_buttonBrowsePackagePath.setEnabled(!bFlatFilesChosen);
	}
	
	
	/**
	 * getImportPath
	 * <br>
	 * returns the folder containing the CSV files to be imported
	 * <br>
	 * @param 
	 * @return  path string
	 */
	public String getImportPath() {
		// m_FlatFilesPath changes in initFileNames, through the browse dialog and when the path field is edited.
		return m_FlatFilesPath;
	}
		
	/**
	 * handleEvent
	 * <br>
	 * user clicked a button or edited the user name or a path
	 * <br>
	 * @param  Event
	 * @return  none
	 */
	public void handleEvent(Event e) {
		// A radio button fires Selection both when it is selected and when it is deselected. Each
		// branch derives the files flag from its own button's state, so both events end in the
		// same layout.
		if(m_buttonFlatFilesForImport == e.widget) {
			enableButtons(m_buttonFlatFilesForImport.getSelection());

		} else if(m_buttonPackagesForImport == e.widget) {
			enableButtons(!m_buttonPackagesForImport.getSelection());
			
		} else if(m_buttonBrowseFlatFilePath == e.widget) {
			// lookup path 
			String dir = LoaderDirectory.browseForDirectory(m_FlatFilesPath);
		    // A null result leaves the current path unchanged.
		    if(null != dir) {
			    m_FlatFilesPath = dir;
		        m_textFlatFilesPath.setText(m_FlatFilesPath);
		    }
		} else if(m_buttonBrowsePackagePath == e.widget) {
			// lookup path 
			String dir = LoaderDirectory.browseForDirectory(m_PackageFilesPath);
		    if(null != dir) {
			    m_PackageFilesPath = dir;
		        m_textPackagePath.setText(m_PackageFilesPath);
		    }
		    
		} else if(m_textFlatFilesPath == e.widget) {
			m_FlatFilesPath = m_textFlatFilesPath.getText();
		} else if(m_textPackagePath == e.widget) {
			m_PackageFilesPath = m_textPackagePath.getText();
		} else if(m_textUserName == e.widget) {
			// The text about to be inserted is replaced by whatever LoaderIdentifier.makeUpperCase
			// returns for the current content and that insertion.
			e.text = LoaderIdentifier.makeUpperCase(m_textUserName.getText(), e.text);
		}

		// Every event clears the error message, so a failed login message goes away once the user
		// changes something. The buttons are then re-evaluated.
		setErrorMessage(null);
		m_Wizard.getContainer().updateButtons();
	}

	
	/**
	 * init
	 * <br>
	 * init members
	 * <br>
	 * @param none
	 * @return none
	 */
	private void init() {
		// This page only works inside a SchemaImportWizard, because of the cast.
		m_Wizard = (SchemaImportWizard)getWizard();
		m_UserName = m_Wizard.getUserName();
		// An empty user name from the wizard means the user has to type one.
		if(0 == m_UserName.length()) {
			m_bUserNameNotSet = true;
		}
	}
	
	/**
	 * initFileNames
	 * <br>
	 * initializes file names on this wizard page
	 * <br>
	 * @param none
	 * @return none
	 */
	private void initFileNames() {
		
		//first for files
		//check if we already have set a path, we start with this 
		String _flatFilePath = LoaderUIPlugin.getTempLocalProperty("SchemaImportPath");
		//if we already have set a path, we start with this,
		//other wise we take the path from the preferences
		if(null == _flatFilePath) {
			// A path remembered from an earlier files import in this session takes precedence over
			// the preference.
			m_FlatFilesPath = m_Preferences.getLoaderFilesDirectory();
			
		} else {
			m_FlatFilesPath = _flatFilePath;
		}
		
		//second for packages
		// the package dir accessor 
		m_PackageFilesPath = m_Preferences.getPackageDirectory();
	}

	
	/**
	 * fills in data into transport package representing this wizard
	 * <br>
	 * @param none
	 * @return none
	 */
	public void  saveDataToModel() {
		// data entered during last wizard steps
		m_Wizard.getTransportPackage().setTargetUserName(m_UserName);
		m_Wizard.getTransportPackage().setTargetUserPw(m_UserPw);
		// The schema name is passed on only if the wizard received one at start.
		if(true == m_Wizard.getSchemaNameInitiallySet()) {
		    m_Wizard.getTransportPackage().setTargetSchemaName(m_Wizard.getSchemaName());
		}
		
		// first determine from which source we streaming
		m_Wizard.getTransportPackage().setUsePackage(m_buttonPackagesForImport.getSelection());

		//then get paths from the UI
		String _packageDir = m_Preferences.getPackageDirectory();
		// Stays true unless the files radio is selected. It decides which preference path is saved
		// and whether the flat file path is remembered.
		boolean _bUseLoaderPackages = true;

		//from Loader packages
		if(true == m_buttonPackagesForImport.getSelection()) {
			m_Wizard.getTransportPackage().setImportPath(m_PackageFilesPath);
			// A case-insensitive match with the preference directory decides the second argument
			// passed to setPackagePath.
			if(_packageDir.equalsIgnoreCase(m_PackageFilesPath)) {
				m_Wizard.getTransportPackage().setPackagePath(m_PackageFilesPath, true);	
			} else {
				m_Wizard.getTransportPackage().setPackagePath(m_PackageFilesPath, false);
			}
			
		//from files
		} else if(true == m_buttonFlatFilesForImport.getSelection()) {
			// In file mode the package path falls back to the preference directory, with the flag
			// set to true.
			m_Wizard.getTransportPackage().setPackagePath(_packageDir, true);
			_bUseLoaderPackages = false;
		}

		// set default behavior for duplicates
		m_Wizard.getTransportPackage().setDuplicatesHandling(m_Preferences.getDuplicates());
		
		//shall we safe the settings, then do it
		if(true == m_buttonSaveAsDefault.getSelection()) {
			m_Preferences.setUseLoaderPackages(_bUseLoaderPackages);
			if(_bUseLoaderPackages) {
				m_Preferences.setPackageDirectory(m_PackageFilesPath);
			} else {
				m_Preferences.setLoaderFilesDirectory(m_FlatFilesPath);
			}
			try {
				// A failure here is only printed. The wizard carries on with the values already
				// stored in the transport package.
				m_Preferences.savePreferences();
			} catch (UM_Exception e) {
				e.printStackTrace();
			}
		}
		
		//if we are on a files layer, we save temporarily the file path in local properties
		if(false == _bUseLoaderPackages) {
			// initFileNames reads this back the next time the page is built.
			LoaderUIPlugin.setTempLocalProperty("SchemaImportPath", m_FlatFilesPath);
		}
	}
	
	
	public boolean usePackageDir() {
		return m_buttonPackagesForImport.getSelection();
	}
}
