/*
 * Builds the wizard page where the user picks the import source for a database: existing export
 * package files or flat files, each with a directory chosen through a browse dialog. createControl
 * reads the wizard's database name and the default paths, builds three groups, and registers this
 * page as the selection listener of both check boxes and both browse buttons. handleEvent keeps
 * exactly one check box selected, enables only the chosen group's path widgets, and stores browsed
 * directories in the path fields. The wizard later reads usePackageDir and getImportPath and calls
 * saveDataToModel to copy the choices into its transport package.
 */
package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;
import com.sap.sdb.tools.ui.loader.util.LoaderDirectory;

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

public class DBImportWizardSourcePage extends ImportWizardPage implements Listener {
	/**
	 * Owning wizard and its database name, both cached by init when the control is created; they
	 * are null until then.
	 */
	private DBImportWizard m_Wizard		= null;
	private String m_DBName				= null;
	private Text m_textDBName			= null;
	/**
	 * Current directories for the two sources; they start as the user's home directory and the
	 * preference package directory, and change only through the browse buttons.
	 */
	private String m_FlatFilesPath		= null;
	private String m_PackageFilesPath	= null;
	private Button m_buttonFlatFilesForImport		= null;
	private Text m_textFlatFilesPath				= null;
	private Button m_buttonBrowseFlatFilePath		= null;
	private Button m_buttonPackagesForImport		= null;
	private Text m_textPackagePath					= null;
	private Button m_buttonBrowsePackagePath		= null;
	/**
	 * Read when the page object is built; it supplies the default package directory and the
	 * directory that saveDataToModel compares against.
	 */
	LoaderPreferences preferences = LoaderUIPlugin.getPreferences();

	public DBImportWizardSourcePage(String pageName) {
		super(pageName, "Select");
		setDescription("   whether to import from flat files or from packages");
	}
	
	public void createControl(Composite parent) {
		// init must run first, because m_DBName and m_Wizard are read below while the widgets are
		// built.
		init();
		initFileNames();
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// group for database name
		Group DBNameGroup = new Group(container, SWT.NONE);
		DBNameGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		DBNameGroup.setLayout(layout);
		DBNameGroup.setText("Database name");
		Label _labelDBName = new Label(DBNameGroup, SWT.NONE);
		_labelDBName.setText("Name of database to import");
		// An empty wizard database name leaves the field editable so the user can type one;
		// otherwise the name is shown read-only.
		if (0 == m_DBName.length()) {
			m_textDBName = new Text(DBNameGroup, SWT.BORDER);
		} else {
			m_textDBName = new Text(DBNameGroup, SWT.BORDER | SWT.READ_ONLY);
		}
		m_textDBName.setText(m_Wizard.getDBName());
		m_textDBName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_textDBName.setEnabled(true);
		
		// group for package files
		Group PackageFilesGroup = new Group(container, SWT.NONE);
		PackageFilesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		PackageFilesGroup.setLayout(layout);
		PackageFilesGroup.setText("Package files");
		m_buttonPackagesForImport = new Button(PackageFilesGroup, SWT.CHECK);
		m_buttonPackagesForImport.setText("Use existing export package files for import");
		// Initial state: packages selected with their path widgets enabled, flat files unselected
		// with theirs disabled, the same state enableButtons(false) would set.
		m_buttonPackagesForImport.setSelection(true);
		Composite compPathPackageFiles = new Composite(PackageFilesGroup, SWT.NONE);
		compPathPackageFiles.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 2;
		compPathPackageFiles.setLayout(layout);
		m_textPackagePath = new Text(compPathPackageFiles, SWT.BORDER | SWT.READ_ONLY);
		m_textPackagePath.setText(m_PackageFilesPath);
		m_textPackagePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_textPackagePath.setEnabled(true);
		m_buttonBrowsePackagePath = new Button(compPathPackageFiles, SWT.PUSH);
		m_buttonBrowsePackagePath.setText("Browse...");
		m_buttonBrowsePackagePath.setEnabled(true);
		
		// group for flat files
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
		m_textFlatFilesPath = new Text(compPathFlatFiles, SWT.BORDER | SWT.READ_ONLY);
		m_textFlatFilesPath.setText(m_FlatFilesPath);
		m_textFlatFilesPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_textFlatFilesPath.setEnabled(false);
		m_buttonBrowseFlatFilePath = new Button(compPathFlatFiles, SWT.PUSH);
		m_buttonBrowseFlatFilePath.setText("Browse...");
		m_buttonBrowseFlatFilePath.setEnabled(false);
		
		// Listeners are added only after all four buttons exist, since addListener dereferences
		// each of them; setControl then hands the container to the wizard page.
		addListener();
		setControl(container);
	}

	@Override
    public boolean canFlipToNextPage() {
		if (null != getErrorMessage()) {
			return false;
		}
		if (false == isPageComplete()) {
			return false;
		}
		return true;
	}
	
	public boolean canFinish() {
		// Always returns false, so this page on its own never reports that the wizard can finish.
		return false;
	}
	
	@Override
    public boolean isPageComplete() {
		// Complete when at least one of the two source check boxes is selected.
		if ((false == m_buttonPackagesForImport.getSelection()) && (false == m_buttonFlatFilesForImport.getSelection())) {
			return false;
		}
		return true;
	}
	
	public boolean usePackageDir() {
		// Reflects the package check box, which handleEvent keeps opposite to the flat-files box.
		return m_buttonPackagesForImport.getSelection();
	}
	
	public void handleEvent(Event e) {
		// The two check boxes act as a radio pair: clicking either one passes the flat-files state
		// to enableButtons, which forces the other box to the opposite value. Example: unchecking
		// flat files calls enableButtons(false), which reselects packages, so a click never leaves
		// both boxes cleared.
		if (m_buttonFlatFilesForImport == e.widget) {
			enableButtons(m_buttonFlatFilesForImport.getSelection());
		} else if (m_buttonPackagesForImport == e.widget) {
			enableButtons(!m_buttonPackagesForImport.getSelection());
		} else if (m_buttonBrowseFlatFilePath == e.widget) {
			// A null result leaves the stored path and its text unchanged.
			String dir = LoaderDirectory.browseForDirectory(m_FlatFilesPath);
			if (null != dir) {
				m_FlatFilesPath = dir;
				m_textFlatFilesPath.setText(m_FlatFilesPath);
			}
		} else if (m_buttonBrowsePackagePath == e.widget) {
			String dir = LoaderDirectory.browseForDirectory(m_PackageFilesPath);
			if (null != dir) {
				m_PackageFilesPath = dir;
				m_textPackagePath.setText(m_PackageFilesPath);
			}
		}
		// Makes the wizard container query canFlipToNextPage and isPageComplete again, so the
		// buttons follow the new state.
		m_Wizard.getContainer().updateButtons();
	
	}

	/**
	 * Writes the chosen source into the transport package. For packages, the flag passed to
	 * setPackagePath is true only when the chosen directory equals the preference package
	 * directory, ignoring case. For flat files, the preference directory is always passed with
	 * true. With neither box selected, only the database name and setUsePackageForImport are
	 * written. The database name is the one typed when the wizard had none, else the wizard's.
	 */
	public void saveDataToModel() {
		m_Wizard.getTransportPackage().setTargetDB(m_textDBName.getText());
		m_Wizard.getTransportPackage().setUsePackageForImport(m_buttonPackagesForImport.getSelection());
		String _packageDir = preferences.getPackageDirectory();
		if (true == m_buttonPackagesForImport.getSelection()) {
			m_Wizard.getTransportPackage().setImportPath(m_PackageFilesPath);
			// Example: a preference of C:\Export and a chosen c:\export compare equal here, so the
			// flag becomes true.
			if (_packageDir.equalsIgnoreCase(m_PackageFilesPath)) {
				m_Wizard.getTransportPackage().setPackagePath(m_PackageFilesPath, true);
			} else {
				m_Wizard.getTransportPackage().setPackagePath(m_PackageFilesPath, false);
			}
		} else if (true == m_buttonFlatFilesForImport.getSelection()) {
			m_Wizard.getTransportPackage().setImportPath(m_FlatFilesPath);
			m_Wizard.getTransportPackage().setPackagePath(_packageDir, true);
		}
	}
	
	/**
	 * Returns the flat-files directory whichever source is selected.
	 */
	public String getImportPath() {
		return m_FlatFilesPath;
	}

	private void addListener() {
		m_buttonFlatFilesForImport.addListener(SWT.Selection, this);
		m_buttonBrowseFlatFilePath.addListener(SWT.Selection, this);
		m_buttonPackagesForImport.addListener(SWT.Selection, this);
		m_buttonBrowsePackagePath.addListener(SWT.Selection, this);
	}
	
	private void enableButtons(boolean bFlatFilesChosen) {
		// Sets both boxes and both path groups in one place, so the selection and the enabled
		// state never disagree.
		m_buttonFlatFilesForImport.setSelection(bFlatFilesChosen);
		m_textFlatFilesPath.setEnabled(bFlatFilesChosen);
		m_buttonBrowseFlatFilePath.setEnabled(bFlatFilesChosen);
		m_buttonPackagesForImport.setSelection(!bFlatFilesChosen);
		m_textPackagePath.setEnabled(!bFlatFilesChosen);
		m_buttonBrowsePackagePath.setEnabled(!bFlatFilesChosen);
	}
	
	private void init() {
		m_Wizard = (DBImportWizard) getWizard();
		m_DBName = m_Wizard.getDBName();
	}

	private void initFileNames() {
		// Flat files default to the user's home directory, taken from the JVM property user.home.
		m_FlatFilesPath = System.getProperty("user.home");
		m_PackageFilesPath = preferences.getPackageDirectory();
	}
	
}
