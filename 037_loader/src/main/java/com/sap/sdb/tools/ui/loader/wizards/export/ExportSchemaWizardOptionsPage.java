/*
 * Collects the options for a schema export and writes them into the wizard's transport package.
 * createControl first calls init, which loads the schema-derived name, directories and storage
 * mode from the wizard, preferences and a temporary plugin property, and then builds widgets whose
 * initial state reflects those fields. Every widget event goes to handleEvent, which toggles
 * dependent widgets, mirrors typed values into fields and then asks the container to refresh its
 * buttons. isPageComplete, canFlipToNextPage and canFinish decide navigation from the widget
 * state. saveDataToModel copies the final choices into the package and, on request, into the
 * preferences.
 */
package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.loader.transport.TransportPackageSchema;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;
import com.sap.sdb.tools.ui.loader.util.LoaderDirectory;
import com.sap.sdb.tools.ui.loader.util.LoaderFileName;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.jface.wizard.WizardPage;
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
 * Wizard page to enter options for a schema export.
 * 
 */
public class ExportSchemaWizardOptionsPage extends WizardPage implements
		Listener {

	/**
	 * Model object taken from the wizard in init; saveDataToModel is the only method here that
	 * writes to it.
	 */
	private TransportPackageSchema m_TransportPackage = null;

	private SchemaExportWizard m_Wizard;

	/**
	 * Catalog and data file names for package mode, built by initFileNames as the derived name
	 * plus ".CATALOG" or ".DATA".
	 */
	private String m_CatalogFile;
	private String m_DataFile;
	/**
	 * Schema name after LoaderFileName.replaceSpecialCharacters; it serves as the package-mode
	 * base name and as the default flat-file prefix.
	 */
	private String m_NameWithoutExtension;
	/**
	 * Both directories start from init and are re-read from their text fields in saveDataToModel,
	 * because typing into those fields fires no listener.
	 */
	private String m_PackageDir;
	private String m_FlatFilesPath;

	/**
	 * The widgets on this page.
	 */

	 private Button  m_buttonExportCatalog = null;
	 private Button  m_buttonExportData    = null;
	 /**
	  * RECORDS and PAGES share one composite, so SWT treats them as a single radio group and only
	  * one can be selected.
	  */
	 private Button  m_buttonRECORDS       = null;
	 private Button  m_buttonPAGES         = null;
	 
	 /**
	  * Package-mode widgets; handleEvent enables them only while m_bUseLoaderPackages is true.
	  */
	 private Button  m_buttonUsePackage                = null;
	 private Button  m_buttonBrowsePackageDir          = null;
	 private Text    m_textPackageDirectory            = null;
	 private Text    m_textPackageComment              = null;
     
	 /**
	  * Flat-file widgets, enabled only while m_bUseLoaderPackages is false.
	  */
	 private Button  m_buttonUseFlatDirStruct              = null;
	 private Button  m_buttonBrowseFlatFileDir             = null;
	 private Text    m_textFlatDirRootDirectory            = null;
	 private Text    m_textFlatDirFileName                 = null;

	private Button m_buttonSaveAsDefault = null;
	/**
	 * When enabled and checked, this box makes the wizard go to a following page instead of
	 * finishing.
	 */
	private Button m_buttonExcludeTables = null;

	/**
	 * Mirrors the prefix text through the Modify listener, so saveDataToModel builds flat-file
	 * names from it.
	 */
	private String m_FlatDirFileName = "";

	LoaderPreferences m_Preferences;
	/**
	 * True selects package mode; false selects plain files under m_FlatFilesPath.
	 */
	boolean m_bUseLoaderPackages;

	public ExportSchemaWizardOptionsPage(String pageName) {

		super(pageName, Resources.getString("WIZ_EXPORT_EXPORT_OPTIONS"), null);
		setDescription(Resources.getString("WIZ_EXPORT_SELECT_EXPORT_OPTIONS"));

		m_Preferences = LoaderUIPlugin.getPreferences();
		// This value is replaced by the stored preference when init runs from createControl.
		m_bUseLoaderPackages = true;
	}

	/**
	 * Add a listener for all widgets on this page.
	 */
	private void addListener() {

		// Called only after all widgets exist and their initial text is set, so that setup fires
		// no events into handleEvent.
		m_buttonExportCatalog.addListener(SWT.Selection, this);
		m_buttonExportData.addListener(SWT.Selection, this);
		m_buttonRECORDS.addListener(SWT.Selection, this);
		m_buttonPAGES.addListener(SWT.Selection, this);
		m_buttonExcludeTables.addListener(SWT.Selection, this);
		m_buttonBrowsePackageDir.addListener(SWT.Selection, this);
		m_buttonBrowseFlatFileDir.addListener(SWT.Selection, this);
		m_buttonUsePackage.addListener(SWT.Selection, this);
		m_buttonUseFlatDirStruct.addListener(SWT.Selection, this);
		m_buttonSaveAsDefault.addListener(SWT.Selection, this);
		// Modify fires on each edit, including programmatic setText, which keeps m_FlatDirFileName
		// in step with the field.
		m_textFlatDirFileName.addListener(SWT.Modify, this); 
	}

	/**
	 * Returns if the "Finish" button must be enabled
	 * 
	 * @return true if the "Finish" button must be enabled otherwise false
	 */
	public boolean canFinish() {

		// Check if the page is complete
		if (false == isPageComplete()) {
			return false;
		}

		// Check if the "Exclude tables from data export" is enabled
		// and selected
		if (true == m_buttonExcludeTables.getEnabled() &&
			true == m_buttonExcludeTables.getSelection()) {
			// Excluding tables needs the following page, so Finish stays disabled until the user
			// moves on.
			return false;
		}
		return true;
	}

	/**
	 * Returns if the page can flip to the next page
	 * 
	 * @return true if the page can flip to the next page otherwise false
	 * @see org.eclipse.jface.wizard.WizardPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage() {

		// Check if an error exists
		if (getErrorMessage() != null) {
			// An error message shown on the page blocks Next even when the widgets are otherwise
			// complete.
			return false;
		}

		// Check if the page is complete
		if (false == isPageComplete()) {
			return false;
		}

		// The next page is only needed if data is exported and tables
		// are to be excluded from the data export
		if (false != m_buttonExportData.getSelection() &&
			false != m_buttonExcludeTables.getSelection()) {
			// Exclude is disabled only while export data is unchecked, so checking both selections
			// here matches the enabled case.
			return true;
		}
		return false;
	}

	public void createControl(Composite parent) {

		// Must run before any widget is built, since the widgets read m_PackageDir,
		// m_FlatFilesPath, m_NameWithoutExtension and m_bUseLoaderPackages.
		init();
		// Depends on m_NameWithoutExtension, which init has just set.
		initFileNames(2);

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;

		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Group _groupOptions = new Group(container, SWT.NONE);
		_groupOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		layout = new GridLayout();
		layout.numColumns = 1;
		_groupOptions.setLayout(layout);
		_groupOptions.setText("Define export options");

		Composite compCheckCatalog = new Composite(_groupOptions, SWT.NONE);
		compCheckCatalog.setLayoutData(new GridData(GridData.FILL, SWT.BEGINNING, true, true));

		layout = new GridLayout();
		layout.numColumns = 1;
		compCheckCatalog.setLayout(layout);

		m_buttonExportCatalog = new Button(compCheckCatalog, SWT.CHECK);
		m_buttonExportCatalog.setText(Resources.getString("WIZ_EXPORT_EXPORT_TAB_DEFINITION"));
		// The catalog is exported by default, so a fresh page already passes isPageComplete.
		m_buttonExportCatalog.setSelection(true);

		Composite compCheckData = new Composite(_groupOptions, SWT.NONE);
		compCheckData.setLayoutData(new GridData(GridData.FILL, SWT.BEGINNING, true, true));

		layout = new GridLayout();
		layout.numColumns = 2;
		compCheckData.setLayout(layout);

		m_buttonExportData = new Button(compCheckData, SWT.CHECK);
		m_buttonExportData.setText(Resources.getString("WIZ_EXPORT_EXPORT_TAB_DATA"));
		// Default selection is true: export data
		m_buttonExportData.setSelection(true);
		
		Composite compFileFormat = new Composite(compCheckData, SWT.NONE);
		compFileFormat.setLayoutData(new GridData(GridData.FILL, SWT.BEGINNING, false, true));

		layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = true;
		compFileFormat.setLayout(layout);
		
		Label labelFileFormat = new Label(compFileFormat, SWT.NONE);
		labelFileFormat.setText(Resources.getString("WIZ_IN_FORMAT"));
		GridData gd = new GridData(GridData.FILL, SWT.BEGINNING, true, true);

		gd.horizontalAlignment = SWT.END;

		labelFileFormat.setLayoutData(gd);

		m_buttonRECORDS = new Button(compFileFormat, SWT.RADIO);
		m_buttonRECORDS.setText("RECORDS");
		m_buttonRECORDS.setToolTipText(Resources.getString("WIZ_LOADER_INTERNAL_FORMAT"));

		m_buttonPAGES = new Button(compFileFormat, SWT.RADIO);
		m_buttonPAGES.setText("PAGES");
		m_buttonPAGES.setToolTipText(Resources.getString("WIZ_LOADER_INTERNAL_FORMAT"));
		// Starts the data format as RECORDS, so saveDataToModel always finds one format radio
		// selected.
		initFileFormat(m_Preferences.getDataFileFormat());
		
		Composite compExclude = new Composite(compCheckData, SWT.NONE);
		compExclude.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true));

		layout = new GridLayout();
		layout.numColumns = 3;
		compExclude.setLayout(layout);

		new Label(compExclude, SWT.NONE).setText(" ");

		m_buttonExcludeTables = new Button(compExclude, SWT.CHECK);
		m_buttonExcludeTables.setText("Exclude tables from data export");
		m_buttonExcludeTables.setSelection(false);
//-------------------------------------------------------------------------------------------
		Group _groupDirStructure = new Group(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		_groupDirStructure.setLayout(layout);
		_groupDirStructure.setLayoutData(new GridData(GridData.FILL, SWT.BEGINNING, true, false));
		_groupDirStructure.setText("To store catalog and data");

		// This radio and m_buttonUseFlatDirStruct share _groupDirStructure, which makes them
		// mutually exclusive.
		m_buttonUsePackage = new Button(_groupDirStructure, SWT.RADIO);
		m_buttonUsePackage.setText("Use Loader packages");
		m_buttonUsePackage.setSelection(m_bUseLoaderPackages);
		
		Group _compPackageRoot = new Group(_groupDirStructure, SWT.NONE);
		
		layout = new GridLayout();
		layout.numColumns = 4;
		_compPackageRoot.setLayout(layout);
		_compPackageRoot.setLayoutData(new GridData(GridData.FILL, SWT.BEGINNING, true, true));

		new Label(_compPackageRoot, SWT.NONE).setText("    ");
		new Label(_compPackageRoot, SWT.NONE).setText(Resources.getString("PREFERENCE_MAIN_PACKAGE_PATH"));
		
		m_textPackageDirectory = new Text(_compPackageRoot, SWT.BORDER);
		m_textPackageDirectory.setTextLimit(Text.LIMIT);
		m_textPackageDirectory.setText(m_PackageDir);
		m_textPackageDirectory.setEnabled(m_bUseLoaderPackages);
		m_textPackageDirectory.setLayoutData(new GridData(GridData.FILL,  0, true, false));
		
		m_buttonBrowsePackageDir = new Button(_compPackageRoot, SWT.PUSH);
		m_buttonBrowsePackageDir.setText("...");
		m_buttonBrowsePackageDir.setEnabled(m_bUseLoaderPackages);

		new Label(_compPackageRoot, SWT.NONE).setText("    ");
		new Label(_compPackageRoot, SWT.NONE).setText("Comment:");
		m_textPackageComment = new Text(_compPackageRoot, SWT.BORDER);
		// The package comment is capped at 256 characters.
		m_textPackageComment.setTextLimit(256);
		m_textPackageComment.setLayoutData(new GridData(GridData.FILL,  0, true, false));
		m_textPackageComment.setEnabled(m_bUseLoaderPackages);

		new Label(_compPackageRoot, SWT.NONE).setText(" ");

		new Label(_groupDirStructure, SWT.NONE).setText(" ");
		m_buttonUseFlatDirStruct = new Button(_groupDirStructure, SWT.RADIO);
		m_buttonUseFlatDirStruct.setText("Use files");
		m_buttonUseFlatDirStruct.setSelection(!m_bUseLoaderPackages);
		
		Group _compFlatDirRoot = new Group(_groupDirStructure, SWT.NONE);
		
		layout = new GridLayout();
		layout.numColumns = 4;
		_compFlatDirRoot.setLayout(layout);
		_compFlatDirRoot.setLayoutData(new GridData(GridData.FILL, SWT.BEGINNING, true, true));

		new Label(_compFlatDirRoot, SWT.NONE).setText("    ");
		new Label(_compFlatDirRoot, SWT.NONE).setText(Resources.getString("PREFERENCE_MAIN_FILES_PATH"));
		
		m_textFlatDirRootDirectory = new Text(_compFlatDirRoot, SWT.BORDER);
		m_textFlatDirRootDirectory.setTextLimit(Text.LIMIT);
		m_textFlatDirRootDirectory.setText(m_FlatFilesPath);
		m_textFlatDirRootDirectory.setEnabled(!m_bUseLoaderPackages);
		m_textFlatDirRootDirectory.setLayoutData(new GridData(GridData.FILL,  0, true, false));
		
		m_buttonBrowseFlatFileDir = new Button(_compFlatDirRoot, SWT.PUSH);
		m_buttonBrowseFlatFileDir.setText("...");
		m_buttonBrowseFlatFileDir.setEnabled(!m_bUseLoaderPackages);

		new Label(_compFlatDirRoot, SWT.NONE).setText("    ");
		new Label(_compFlatDirRoot, SWT.NONE).setText("File name prefix:");
		m_textFlatDirFileName = new Text(_compFlatDirRoot, SWT.BORDER);
		m_textFlatDirFileName.setTextLimit(Text.LIMIT);
		m_textFlatDirFileName.setLayoutData(new GridData(GridData.FILL,  0, true, false));
		m_textFlatDirFileName.setEnabled(!m_bUseLoaderPackages);
		// The prefix is filled in only when the page opens in flat mode; in package mode
		// handleEvent fills it when the user switches.
		if (false == m_bUseLoaderPackages) {
			m_textFlatDirFileName.setText(m_NameWithoutExtension);
		}
		new Label(_compFlatDirRoot, SWT.NONE).setText(" ");

		new Label(_groupDirStructure, SWT.NONE).setText(" ");
		m_buttonSaveAsDefault = new Button(_groupDirStructure, SWT.CHECK);
		m_buttonSaveAsDefault.setText("Save as default");
		m_buttonSaveAsDefault.setSelection(false);

		// Add a listener for the widgets
		addListener();
		
		// Set the control
		setControl(container);
	}

	public void handleEvent(Event e)
	{
		// Dispatches on the widget that raised the event; the Modify event comes only from the
		// prefix field, and all other events are Selection events.
		if(m_buttonBrowsePackageDir == e.widget) {
			// Browsing starts at the current directory; a null result leaves both the text field
			// and the field value unchanged.
			String _dir = LoaderDirectory.browseForDirectory(m_PackageDir);
			if (null != _dir) {
 				m_textPackageDirectory.setText(_dir);
				m_PackageDir = _dir;
  			}
		} else if (m_buttonBrowseFlatFileDir == e.widget) {
			String _dir = LoaderDirectory.browseForDirectory(m_FlatFilesPath);
			if (null != _dir) {
				m_textFlatDirRootDirectory.setText(_dir);
				m_FlatFilesPath = _dir;
			}
		} else if (m_buttonExportData == e.widget) {
			// Check if the data must be exported
			if (false == m_buttonExportData.getSelection()) {
				// Disable the data widgets
				m_buttonRECORDS.setEnabled(false);
				// Format and exclude controls only matter for data export, so they follow the
				// export-data checkbox.
				m_buttonPAGES.setEnabled(false);
				m_buttonExcludeTables.setEnabled(false);
			} else {
				// Enable the data widgets
				m_buttonRECORDS.setEnabled(true);
				m_buttonPAGES.setEnabled(true);
				m_buttonExcludeTables.setEnabled(true);
			}
		} else if (m_buttonUsePackage == e.widget) {
			// SWT also sends Selection to a radio that becomes deselected, so this branch runs on
			// every mode switch, whichever radio is clicked.
			m_bUseLoaderPackages = m_buttonUsePackage.getSelection();
			m_textPackageDirectory.setEnabled(m_bUseLoaderPackages);
			m_buttonBrowsePackageDir.setEnabled(m_bUseLoaderPackages);
			m_textPackageComment.setEnabled(m_bUseLoaderPackages);
			m_textFlatDirRootDirectory.setEnabled(!m_bUseLoaderPackages);
			m_buttonBrowseFlatFileDir.setEnabled(!m_bUseLoaderPackages);
			m_textFlatDirFileName.setEnabled(!m_bUseLoaderPackages);
			if (false == m_bUseLoaderPackages) {
				// An empty prefix would fail isPageComplete, so it is refilled with the
				// schema-derived name; the setText fires Modify and updates m_FlatDirFileName.
				if (0 == m_textFlatDirFileName.getText().length()) {
					m_textFlatDirFileName.setText(m_NameWithoutExtension);
				}
			}
		} else if (m_textFlatDirFileName == e.widget) {
			// Only the field is updated here; the closing updateButtons re-evaluates completeness,
			// so clearing the prefix disables Next and Finish.
			m_FlatDirFileName = m_textFlatDirFileName.getText();
		}

		// Update the state of the buttons in the container
		m_Wizard.getContainer().updateButtons();
	}
	
	/**
	 * Initialize the wizard page
	 */
	private void init() {

		// Get the current wizard
		m_Wizard = (SchemaExportWizard) getWizard();

		// Derive the file name without extension from the schema name
		m_NameWithoutExtension = LoaderFileName.replaceSpecialCharacters(m_Wizard.getSchemaName());
		// The package directory always starts from preferences.
		m_PackageDir = m_Preferences.getPackageDirectory();
		// A flat-file path saved by an earlier export in this session takes priority over the
		// preference directory.
		String _flatFilePath = LoaderUIPlugin.getTempLocalProperty("SchemaExportPath");
		if (null == _flatFilePath) {
			m_FlatFilesPath = m_Preferences.getLoaderFilesDirectory();
		} else {
			m_FlatFilesPath = _flatFilePath;
		}
		// The stored mode decides which radio and which widget set start selected and enabled.
		m_bUseLoaderPackages = m_Preferences.getUseLoaderPackages();

		m_FlatDirFileName = m_NameWithoutExtension;

		// The page keeps this reference and fills it later in saveDataToModel.
		m_TransportPackage = m_Wizard.getTransportPackage();
	}

	/**
	 * Only selects RECORDS; the argument does not influence the choice.
	 */
	private void initFileFormat(int DataFileFormat) {

		// Initialize the file format
		m_buttonRECORDS.setSelection(true);
	}

	private void initFileNames(int DataFileFormat) {

		// Initialize all names
		m_CatalogFile = m_NameWithoutExtension + ".CATALOG";
		// If the derived name is SALES, the names are SALES.CATALOG and SALES.DATA.
		m_DataFile = m_NameWithoutExtension + ".DATA";
	}

	/**
	 * Returns if the wizard page is complete.
	 * 
	 * @return true if the page is complete otherwise false
	 * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {

		// If neither catalog nor data is selected 
		// then the page is not complete
		if (false == m_buttonExportCatalog.getSelection() &&
			false == m_buttonExportData.getSelection()) {
			// At least one of catalog or data must be exported.
			return false;
		}

		// If the flat file structure is used then the file name prefix
		// must not be empty
		if (true == m_buttonUseFlatDirStruct.getSelection()) {
			// In flat mode the prefix becomes the file base name, so an empty prefix leaves the
			// page incomplete.
			if (0 == m_textFlatDirFileName.getText().length()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the page's final widget state into m_TransportPackage, and also into the preferences
	 * and a temporary plugin property where the options require it.
	 */
	public void saveDataToModel() {

		// Save the data from this wizard page in the model of this wizard
		m_TransportPackage.setUsePackage(m_bUseLoaderPackages);

		// Check if records or pages should be used
		if (true == m_buttonExportData.getSelection()) {
			if (true == m_buttonRECORDS.getSelection()) {
				// The format is set only for data export; otherwise the package keeps whatever
				// format it already had.
				m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
			} else if (true == m_buttonPAGES.getSelection()) {
				m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_PAGES);
			}
		}

		// Enable/disable the use of catalog and/or data
		m_TransportPackage.setTransformCatalog(m_buttonExportCatalog.getSelection());
		// These flags are set before the file names because the blocks below read them back
		// through the getters.
		m_TransportPackage.setTransformData(m_buttonExportData.getSelection());

		// Set the catalog file name
		if (true == m_TransportPackage.getTransformCatalog()) {
			if (true == m_bUseLoaderPackages) {
				m_TransportPackage.setCatalogFileName(m_CatalogFile);
			} else {
				// With prefix exp1 in flat mode, the files are exp1.CATALOG and exp1.DATA,
				// whatever the schema name is.
				m_TransportPackage.setCatalogFileName(m_FlatDirFileName + ".CATALOG");
			}
		}

		// Set the data file name
		if (true == m_TransportPackage.getTransformData()) {
			if (true == m_bUseLoaderPackages) {
				m_TransportPackage.setDataFileName(m_DataFile);
			} else {
				m_TransportPackage.setDataFileName(m_FlatDirFileName + ".DATA");
			}
		}
		
		if (m_bUseLoaderPackages) {
			// Set the comment
			String _comment = m_textPackageComment.getText();

			// An empty comment is not passed on, so the package keeps its existing comment.
			if (0 != _comment.length()) {
				m_TransportPackage.setPackageComment(_comment);
			}
		}

		// Set the path where the catalog and data must be written
		if (m_bUseLoaderPackages) {
			m_PackageDir = m_textPackageDirectory.getText();
			// The second argument tells whether the chosen directory matches the preference
			// directory, compared without regard to case.
			m_TransportPackage.setPackagePath(m_PackageDir, m_PackageDir.equalsIgnoreCase(m_Preferences.getPackageDirectory()));
		} else {
			m_FlatFilesPath = m_textFlatDirRootDirectory.getText();
			m_TransportPackage.setExportPath(m_FlatFilesPath);
		}

		// Save as default if the checkbox is selected
		if (true == m_buttonSaveAsDefault.getSelection()) {
			// Only the directory of the active mode is saved as the new default; the other
			// directory preference stays unchanged.
			m_Preferences.setUseLoaderPackages(m_bUseLoaderPackages);
			if (m_bUseLoaderPackages) {
				// Save the package directory
				m_Preferences.setPackageDirectory(m_PackageDir);
			} else {
				m_Preferences.setLoaderFilesDirectory(m_FlatFilesPath);
			}

			try {
				m_Preferences.savePreferences();

			} catch (UM_Exception e) {
				// A failed save is printed and otherwise ignored; the model has already been
				// updated, so the export can still proceed.
				e.printStackTrace();
			}
		}
		
		if (false == m_bUseLoaderPackages) {
			// Remembered so that init on the next schema export starts in this directory instead
			// of the preference directory.
			LoaderUIPlugin.setTempLocalProperty("SchemaExportPath", m_FlatFilesPath);
		}
	}
}
