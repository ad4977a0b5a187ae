/*
 * Wizard page that picks the user whose data is imported and whether the import reads export
 * package files or flat files, each from a directory the user can browse to. createControl first
 * reads the user name from the owning wizard and seeds both paths, the home directory for flat
 * files and the preference package directory for packages. It then builds the widgets and
 * registers this page as their single listener. handleEvent keeps the two source check boxes
 * exclusive and refreshes the wizard buttons, and saveDataToModel copies the choices into the
 * wizard's transport package.
 */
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

public class UserImportWizardSourcePage extends ImportWizardPage implements Listener {
	/**
	 * Owning wizard, set in init; the user name, the UM database and the transport package all
	 * come from it.
	 */
	private UserImportWizard m_Wizard = null;
	/**
	 * Starts as the wizard's user name; checkConnection replaces it with the typed text and sets
	 * m_UserPw from the matching connection key, and saveDataToModel writes both.
	 */
	private String m_UserName = null;
	private String m_UserPw = null;
	/**
	 * True when the wizard supplied an empty user name; the name field is then editable and must
	 * be non-empty for the page to complete.
	 */
	private boolean m_bUserNameNotSet = false;
	
	/**
	 * Paths shown in the read-only text fields; after initFileNames they change only through the
	 * Browse buttons.
	 */
	private String m_FlatFilesPath = null;
	private String m_PackageFilesPath = null;

	// widgets
	private Text		m_textUserName = null;
	
	private Button		m_buttonFlatFilesForImport = null;
	private Text		m_textFlatFilesPath = null;
	private Button  	m_buttonBrowseFlatFilePath = null;

	private Button		m_buttonPackagesForImport = null;
	private Text		m_textPackagePath = null;
	private Button		m_buttonBrowsePackagePath = null;

	/**
	 * Fetched once when the page is constructed; its package directory is both the default package
	 * path and the comparison value in saveDataToModel.
	 */
	LoaderPreferences preferences = LoaderUIPlugin.getPreferences();


	public UserImportWizardSourcePage(String pageName) {
		super(pageName, "Select");
		setDescription("   whether to import from packages or from flat files.");
	}

	@Override
	public void createControl(Composite parent) {

		// init must run before the widgets are built because m_bUserNameNotSet decides whether the
		// name field is editable, and initFileNames supplies the text of both path fields.
		init();
		initFileNames();

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// source user name
		Group UserNameGroup = new Group(container, SWT.NONE);
		UserNameGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		UserNameGroup.setLayout(layout);
		UserNameGroup.setText("User name");
		
		Label _labelSchemaName = new Label(UserNameGroup, SWT.NONE);
		_labelSchemaName.setText("Name of user to import");

		// The field is editable only when no name came from the wizard, and it takes focus so the
		// user can type at once.
		if(m_bUserNameNotSet) {
			m_textUserName = new Text(UserNameGroup, SWT.BORDER);
			m_textUserName.setFocus();
		}
		else {
			m_textUserName = new Text(UserNameGroup, SWT.READ_ONLY | SWT.BORDER);
		}
		m_textUserName.setText(m_UserName);
		m_textUserName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_textUserName.setEnabled(true);

		// import from package files
		Group PackageFilesGroup = new Group(container, SWT.NONE);
		PackageFilesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		PackageFilesGroup.setLayout(layout);
		PackageFilesGroup.setText("Package files");
		
		m_buttonPackagesForImport = new Button(PackageFilesGroup, SWT.CHECK);
		m_buttonPackagesForImport.setText("Use existing export package files for import");
		// Packages are the default source: package box checked with its path enabled, flat-files
		// box cleared with its path disabled, the same state enableButtons(false) sets.
		m_buttonPackagesForImport.setSelection(true);

		Composite compPathPackageFiles = new Composite(PackageFilesGroup, SWT.NONE);
		compPathPackageFiles.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 2;
		compPathPackageFiles.setLayout(layout);

		m_textPackagePath = new Text(compPathPackageFiles, SWT.READ_ONLY | SWT.BORDER);
		m_textPackagePath.setText(m_PackageFilesPath);
		m_textPackagePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_textPackagePath.setEnabled(true);
		
		m_buttonBrowsePackagePath = new Button(compPathPackageFiles, SWT.PUSH);
		m_buttonBrowsePackagePath.setText("Browse...");
		m_buttonBrowsePackagePath.setEnabled(true);

		// import from flat files
		Group FlatFilesGroup = new Group(container, SWT.NONE);
		FlatFilesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		FlatFilesGroup.setLayout(layout);
		FlatFilesGroup.setText("Flat files");
		
		m_buttonFlatFilesForImport = new Button(FlatFilesGroup, SWT.CHECK);
		m_buttonFlatFilesForImport.setText("Use flat files for import");
		m_buttonFlatFilesForImport.setSelection(false);

		Composite compPathFlatFiles = new Composite(FlatFilesGroup, SWT.NONE);
		compPathFlatFiles.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 2;
		compPathFlatFiles.setLayout(layout);

		m_textFlatFilesPath = new Text(compPathFlatFiles, SWT.READ_ONLY | SWT.BORDER);
		m_textFlatFilesPath.setText(m_FlatFilesPath);
		m_textFlatFilesPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_textFlatFilesPath.setEnabled(false);
		
		m_buttonBrowseFlatFilePath = new Button(compPathFlatFiles, SWT.PUSH);
		m_buttonBrowseFlatFilePath.setText("Browse...");
		m_buttonBrowseFlatFilePath.setEnabled(false);

		// Registered only after every widget exists, since handleEvent and enableButtons touch all
		// of them.
		addListener();

		setControl(container);
	}

	public boolean canFlipToNextPage() {

		// An error set by checkConnection blocks moving on until the next widget event clears it
		// in handleEvent.
		if(null != getErrorMessage()) {
			return false;
		}
		if(false == isPageComplete()) {
			return false;
		}
		return true;
	}

	public boolean canFinish() {
		return false;
	}

	@Override
	public boolean isPageComplete() {
		
		// With neither source chosen the page is incomplete.
		if(false == m_buttonPackagesForImport.getSelection() &&
		   false == m_buttonFlatFilesForImport.getSelection()) {
			return false;
		}
		// A name taken from the wizard is read-only and not rechecked; a typed name needs at least
		// one character.
		if(m_bUserNameNotSet) {
			return 0 != m_textUserName.getText().length();
		}
		return true;
	}

	public boolean usePackageDir() {
		return m_buttonPackagesForImport.getSelection();
	}

	@Override
	public void handleEvent(Event e) {
		
		// The two check boxes act like radio buttons: each toggle calls enableButtons with the
		// flat-files state, e.g. unchecking packages gives enableButtons(true), which checks flat
		// files and enables its path and Browse button.
		if(m_buttonFlatFilesForImport == e.widget) {
			enableButtons(m_buttonFlatFilesForImport.getSelection());
		}
		else if(m_buttonPackagesForImport == e.widget) {
			enableButtons(!m_buttonPackagesForImport.getSelection());
		}
		else if(m_buttonBrowseFlatFilePath == e.widget) {
			// The dialog starts at the current path; a null result leaves the path and field
			// unchanged.
			String dir = LoaderDirectory.browseForDirectory(m_FlatFilesPath);
			if(null != dir) {
				m_FlatFilesPath = dir;
				m_textFlatFilesPath.setText(m_FlatFilesPath);
			}
		}
		else if(m_buttonBrowsePackagePath == e.widget) {
			String dir = LoaderDirectory.browseForDirectory(m_PackageFilesPath);
			if(null != dir) {
				m_PackageFilesPath = dir;
				m_textPackagePath.setText(m_PackageFilesPath);
			}
		}
		else if(m_textUserName == e.widget) {
			// For the Verify event, replacing e.text changes what SWT inserts, so the field
			// receives whatever makeUpperCase returns for the current and the typed text.
			e.text = LoaderIdentifier.makeUpperCase(m_textUserName.getText(), e.text);
		}
		// Every event clears the error and makes the container re-query canFlipToNextPage and
		// isPageComplete, so the buttons follow each keystroke and toggle.
		setErrorMessage(null);
		m_Wizard.getContainer().updateButtons();
	}


	public void saveDataToModel() {
		// These hold the values found by checkConnection when it succeeded; otherwise the wizard's
		// name and a null password.
		m_Wizard.getTransportPackage().setTargetUserName(m_UserName);
		m_Wizard.getTransportPackage().setTargetUserPw(m_UserPw);
		m_Wizard.getTransportPackage().setUsePackageForImport(m_buttonPackagesForImport.getSelection());

		String _packageDir = preferences.getPackageDirectory();
		if(true == m_buttonPackagesForImport.getSelection()) {
			m_Wizard.getTransportPackage().setImportPath(m_PackageFilesPath);
			// The second argument is true only when the chosen directory equals the preference
			// directory ignoring case, e.g. a preference of C:\Pkg and a choice of c:\pkg give
			// true.
			if(_packageDir.equalsIgnoreCase(m_PackageFilesPath)) {
				m_Wizard.getTransportPackage().setPackagePath(m_PackageFilesPath, true);
			}
			else {
				m_Wizard.getTransportPackage().setPackagePath(m_PackageFilesPath, false);
			}
		}
		else if(true == m_buttonFlatFilesForImport.getSelection()) {
			m_Wizard.getTransportPackage().setImportPath(m_FlatFilesPath);
			// For flat files the import path is the flat-file directory while the package path
			// falls back to the preference directory, flagged true.
			m_Wizard.getTransportPackage().setPackagePath(_packageDir, true);
		}
	}

	/**
	 * Returns the flat-file path whichever source is selected.
	 */
	public String getImportPath() {
		return m_FlatFilesPath;
	}

	private void addListener() {
		// register listeners
		m_buttonFlatFilesForImport.addListener(SWT.Selection, this);
		m_buttonBrowseFlatFilePath.addListener(SWT.Selection, this);

		m_buttonPackagesForImport.addListener(SWT.Selection, this);
		m_buttonBrowsePackagePath.addListener(SWT.Selection, this);

		m_textUserName.addListener(SWT.Modify, this);
		// Modify refreshes the buttons; Verify lets handleEvent rewrite the inserted text before
		// it reaches the field.
		m_textUserName.addListener(SWT.Verify, this);
	}

	/**
	 * Drives both groups from one flag, so exactly one source box stays checked and only its path
	 * field and Browse button are enabled.
	 */
	private void enableButtons(boolean bFlatFilesChosen) {
		m_buttonFlatFilesForImport.setSelection(bFlatFilesChosen);
		m_textFlatFilesPath.setEnabled(bFlatFilesChosen);
		m_buttonBrowseFlatFilePath.setEnabled(bFlatFilesChosen);

		m_buttonPackagesForImport.setSelection(!bFlatFilesChosen);
		m_textPackagePath.setEnabled(!bFlatFilesChosen);
		m_buttonBrowsePackagePath.setEnabled(!bFlatFilesChosen);
	}

	private void init() {
		m_Wizard = (UserImportWizard)getWizard();
		m_UserName = m_Wizard.getUserName();
		if(0 == m_UserName.length()) {
			m_bUserNameNotSet = true;
		}
	}

	private void initFileNames() {
		// The flat-file default is the JVM user.home system property.
		m_FlatFilesPath = System.getProperty("user.home");
		m_PackageFilesPath = preferences.getPackageDirectory();
	}

	/**
	 * Checks the typed name against the stored connection keys: the first key whose user name
	 * matches ignoring case and for which a SQL session opens is taken, and its password kept. On
	 * success the error is cleared and true returned; otherwise the invalid-login message is set
	 * and false returned.
	 */
	protected boolean checkConnection() {

		boolean _bcanConnect = false;
		String _userName = m_textUserName.getText();

		UM_ConnectionKeys _keys = null;
		try {
			_keys = m_Wizard.getUMDatabase().getConnectionKeys();
			int _cnt = _keys.getSize();

			if(0 != _cnt) {
				// The loop ends at the first key that connects; a key whose session fails is
				// skipped and the search goes on.
				for(int i=0; i<_cnt && false == _bcanConnect; i++) {
					UM_ConnectionKey _key = _keys.getConnectionKey(i);
	
					String _name = _key.getUserName();
					if(_name.equalsIgnoreCase(_userName)) {
						UM_SessionSQL _session = null;
						try {
							_session = m_Wizard.getUMDatabase().getSessionSQL(_key);
							m_UserName = _userName;
							m_UserPw = _key.getUserPassword();
							_bcanConnect = true;
						}
						catch(UM_Exception e) {
							;
						}
						finally {
							if(null != _session) {
								// The session only proves the login, so its connection is handed
								// back in finally whether or not the lines after the open ran.
								_session.putConnection();
								_session = null;
							}
						}
					}
				}
			}
		}
		catch(UM_Exception ignore) {
			// Failing to read the keys counts as no connection and leads to the invalid-login
			// message.
			;
		}

		if(_bcanConnect) {
			setErrorMessage(null);
		}
		else {
			setErrorMessage(Resources.getString("ERR_LOA_IMPORT_INVALID_LOGIN"));
		}

		return _bcanConnect;
	}
}
