/*
 * Shows and edits the Loader's connection settings (auto commit, SQL mode, isolation level) and
 * whether export and import data go into Loader packages or plain files, each with its own root
 * directory. init fetches the shared LoaderPreferences only when the core user is connected, and
 * createContents then reads them to fill the controls; with no open user it shows just a message.
 * handleEvent serves the two browse buttons and keeps the enabled state of each path row in step
 * with the radio buttons. performDefaults puts default values into the controls, and performOk
 * maps the selections back to stored strings and saves them.
 */
package com.sap.sdb.tools.ui.loader.preference;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.util.LoaderDirectory;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LoaderPreferencePageMain extends PreferencePage implements IWorkbenchPreferencePage, Listener
{
	// Main Tab
	private LoaderPreferences m_mainPreferences				= null;

	private Combo	m_comboAutoCommitMode     				= null;
	private Combo	m_comboSQLMode     				        = null;
	private Combo	m_comboISOLEVEL    				        = null;
	
	private Text	m_textPackageDirectory					= null;
	private Button	m_buttonBrowse							= null;
	/**
	 * Directory read when the page is built; it is only the start folder for the package browse
	 * dialog and is not updated when the text field changes.
	 */
	private String	m_PackageDir							= null;
	
	private Text	m_textFlatDirRootDirectory				= null;
	private Button	m_buttonBrowseLoader					= null;
	
	private Button	m_buttonUsePackage						= null;
	private Button	m_buttonUseFlatDirStruct				= null;
	/**
	 * Start folder for the files browse dialog, read once in createContents like m_PackageDir.
	 */
	private String	m_FilesDir								= null;
	
	public LoaderPreferencePageMain()
	{
		super();
	}

	@Override
	protected Control createContents(Composite parent)
	{	
        GridData gridData = null;
        Composite   container   = new Composite(parent, SWT.NONE);
        GridLayout  layout      = new GridLayout();
        container.setLayout(layout);
        container.setLayoutData(new GridData (GridData.FILL, GridData.FILL, true, true));
        
        // Without an open user no settings controls are created, so every widget field stays null
        // and the Restore Defaults and Apply buttons are hidden.
        if (!CorePlugin.getCoreUser().isOpen())
        {
        	noDefaultAndApplyButton();
        	
        	(new Label (container, SWT.NONE)).setText ("No user connected.");
        }
        else
        {       
	        (new Label (container, SWT.NONE)).setText ("General settings for Loader:");
	        (new Label(container, SWT.NONE)).setText ("");
	        
	        m_PackageDir            = m_mainPreferences.getPackageDirectory();
	        m_FilesDir              = m_mainPreferences.getLoaderFilesDirectory();
	        boolean _bUseLoaderPackages = m_mainPreferences.getUseLoaderPackages();
	
	        Group _groupConnectionParameters  = new Group (container, SWT.NONE);
	        
	        layout = new GridLayout();
	        layout.numColumns = 2;
	        layout.makeColumnsEqualWidth = true;
	        _groupConnectionParameters.setLayout(layout);
	        _groupConnectionParameters.setLayoutData(new GridData (GridData.FILL, GridData.FILL, true, false));
	        _groupConnectionParameters.setText ("Database connection parameters for Loader");
	
	        (new Label (_groupConnectionParameters, SWT.NONE)).setText ("Auto Commit Mode:");
	        // Read-only, so only list entries can be chosen; index 0 is On and 1 is Off, the order
	        // initAutoCommitMode and performOk rely on.
	        m_comboAutoCommitMode = new Combo (_groupConnectionParameters, SWT.READ_ONLY);
	        m_comboAutoCommitMode.add("On");
	        m_comboAutoCommitMode.add("Off");
	        initAutoCommitMode ( m_mainPreferences.getAutoCommitMode() );
	        
	        (new Label (_groupConnectionParameters, SWT.NONE)).setText ("SQL Mode:");
	        // Index 0 is Internal and 1 is Oracle; initSQLMode and performOk use the same
	        // positions.
	        m_comboSQLMode = new Combo (_groupConnectionParameters, SWT.READ_ONLY);
	        m_comboSQLMode.add("Internal");
	        m_comboSQLMode.add("Oracle");
	        initSQLMode ( m_mainPreferences.getSQLMode() );
	        
	        (new Label (_groupConnectionParameters, SWT.NONE)).setText ("Isolation Level:");
	        m_comboISOLEVEL = new Combo (_groupConnectionParameters, SWT.READ_ONLY);
	        m_comboISOLEVEL.setToolTipText("Isolation Level");
	        // The order of these four entries (indices 0 to 3) must match both initIsolationLevel
	        // and the mapping in performOk.
	        m_comboISOLEVEL.add("Read Uncommited");
	        m_comboISOLEVEL.add("Read Committed");
	        m_comboISOLEVEL.add("Repeatable Read");
	        m_comboISOLEVEL.add("Serializable");
	        initIsolationLevel(m_mainPreferences.getIsolationLevel());
	
	        Group _groupDirStructure  = new Group (container, SWT.NONE);
	        layout = new GridLayout();
	        layout.numColumns = 1;
	        layout.makeColumnsEqualWidth = true;
	        _groupDirStructure.setLayout(layout);
	        _groupDirStructure.setLayoutData(new GridData (GridData.FILL, GridData.BEGINNING, true, false));
	        _groupDirStructure.setText ("To store catalog and data when exporting/importing");
	        
	        // Both radio buttons share one group, so SWT keeps exactly one selected; the second is
	        // initialised from the negated flag.
	        m_buttonUsePackage = new Button (_groupDirStructure, SWT.RADIO);
	        m_buttonUsePackage.setText ("Use Loader packages");
	        m_buttonUsePackage.setSelection(_bUseLoaderPackages);
	        
	        // Four columns: an indent label, the caption, the path field and its browse button.
	        Composite _compPackageRoot = new Composite(_groupDirStructure, SWT.NONE);
	        layout = new GridLayout();
	        layout.numColumns = 4;
	        _compPackageRoot.setLayout(layout);
	        _compPackageRoot.setLayoutData(new GridData (GridData.FILL, GridData.BEGINNING, true, true));
	        
	        (new Label(_compPackageRoot, SWT.NONE)).setText ("    ");
	        (new Label (_compPackageRoot, SWT.NONE)).setText (Resources.getString ("PREFERENCE_MAIN_PACKAGE_PATH"));
	        
	        m_textPackageDirectory = new Text (_compPackageRoot, SWT.BORDER);
	        m_textPackageDirectory.setTextLimit(Text.LIMIT);
	        m_textPackageDirectory.setText      (m_PackageDir);
	        m_textPackageDirectory.setEnabled   (_bUseLoaderPackages);
	        // Fills and grabs spare width, so the path field stretches while the label and button
	        // keep their natural size.
	        gridData = new GridData (GridData.FILL, 0, true, false);
	        m_textPackageDirectory.setLayoutData (gridData);
	        
	        m_buttonBrowse = new Button (_compPackageRoot, SWT.PUSH);
	        m_buttonBrowse.setText      ("...");
	        m_buttonBrowse.setEnabled   (_bUseLoaderPackages);
	        
	        m_buttonUseFlatDirStruct = new Button (_groupDirStructure, SWT.RADIO);
	        m_buttonUseFlatDirStruct.setText ("Use files");
	        m_buttonUseFlatDirStruct.setSelection(!_bUseLoaderPackages);
	        
	        Composite _compFlatDirRoot = new Composite(_groupDirStructure, SWT.NONE);
	        layout = new GridLayout();
	        layout.numColumns = 4;
	        _compFlatDirRoot.setLayout(layout);
	        _compFlatDirRoot.setLayoutData(new GridData (GridData.FILL, GridData.BEGINNING, true, true));
	        
	        (new Label(_compFlatDirRoot, SWT.NONE)).setText ("    ");
	        (new Label (_compFlatDirRoot, SWT.NONE)).setText (Resources.getString ("PREFERENCE_MAIN_FILES_PATH"));
	        
	        m_textFlatDirRootDirectory = new Text (_compFlatDirRoot, SWT.BORDER);
	        m_textFlatDirRootDirectory.setTextLimit(Text.LIMIT);
	        m_textFlatDirRootDirectory.setText      (m_FilesDir);
	        m_textFlatDirRootDirectory.setEnabled   (!_bUseLoaderPackages);
	        gridData = new GridData (GridData.FILL, 0, true, false);
	        m_textFlatDirRootDirectory.setLayoutData (gridData);
	
	        m_buttonBrowseLoader = new Button (_compFlatDirRoot, SWT.PUSH);
	        m_buttonBrowseLoader.setText      ("...");
	        m_buttonBrowseLoader.setEnabled   (!_bUseLoaderPackages);
	        
	        // Called only after every control exists, because the listener code refers to all four
	        // buttons and both text fields.
	        addListener();
        }
        
		return container;
	}

	@Override
	public void init(IWorkbench workbench)
	{
		if (CorePlugin.getCoreUser (). isOpen ())
		{
			m_mainPreferences = LoaderUIPlugin.getPreferences();
		}
	}
	
	private void initAutoCommitMode ( final String szAutoCommitMode )
	{
		// The argument must not be null. Any value other than "on" in any case selects Off, so the
		// "ON" that performOk stores maps back to index 0.
		if ( szAutoCommitMode.equalsIgnoreCase("On") )
		{
			m_comboAutoCommitMode.select(0);
		}
		else
		{
			m_comboAutoCommitMode.select(1);
		}
	}
	
	private void initIsolationLevel(final String szIsolationLevel )
	{
		// Unrecognised values, including TRANSACTION_READ_UNCOMMITTED, fall through to index 0.
		if ( szIsolationLevel.equalsIgnoreCase("TRANSACTION_SERIALIZABLE") )
		{
			m_comboISOLEVEL.select(3);
		}
		else if ( szIsolationLevel.equalsIgnoreCase("TRANSACTION_REPEATABLE_READ") )
		{
			m_comboISOLEVEL.select(2);
		}
		else if ( szIsolationLevel.equalsIgnoreCase("TRANSACTION_READ_COMMITTED") )
		{
			m_comboISOLEVEL.select(1);
		}
		else
		{
			m_comboISOLEVEL.select(0);
		}
	}
	
	private void initSQLMode ( final String szSQLMode )
	{
		// Any value other than INTERNAL, in any case, selects Oracle at index 1.
		if ( szSQLMode.equalsIgnoreCase("INTERNAL") )
		{
			m_comboSQLMode.select(0);
		}
		else
		{
			m_comboSQLMode.select(1);
		}
	}

	private void addListener()
	{
		m_buttonBrowse.addListener		(SWT.Selection, this);
		m_buttonBrowseLoader.addListener(SWT.Selection, this);
		
		// When the user switches radios, SWT sends Selection to the button being deselected as
		// well as the one being selected, so the package button's branch in handleEvent sees every
		// switch.
		m_buttonUsePackage.addListener		(SWT.Selection, this);
		m_buttonUseFlatDirStruct.addListener(SWT.Selection, this);
	}

	@Override
	public void handleEvent(Event e)
	{
		if (m_buttonBrowse == e.widget)
		{
	   		// Starts from the directory loaded at build time, not from the current text; a null
	   		// result means the dialog was cancelled and the field is left as it is.
	   		String dir = LoaderDirectory.browseForDirectory(m_PackageDir);
	
			if (null != dir)
			{
				m_textPackageDirectory.setText(dir);
			}
		}
		else if (m_buttonBrowseLoader == e.widget)
		{
	   		String dir = LoaderDirectory.browseForDirectory(m_FilesDir);
	
			if (null != dir)
			{
				m_textFlatDirRootDirectory.setText(dir);
			}
		}	
		else if (m_buttonUsePackage == e.widget)
		{
			// Selection true enables the package path and browse button and disables the file
			// ones; false does the reverse, so only one path row is editable.
			if ( true == m_buttonUsePackage.getSelection() )
			{
				m_textPackageDirectory.setEnabled	(true);
				m_buttonBrowse.setEnabled			(true);
	
				m_textFlatDirRootDirectory.setEnabled(false);
				m_buttonBrowseLoader.setEnabled		(false);
			}
			else
			{
				m_textPackageDirectory.setEnabled(false);
				m_buttonBrowse.setEnabled		 (false);
	
				m_textFlatDirRootDirectory.setEnabled(true);
				m_buttonBrowseLoader.setEnabled		 (true);
			}
		}
	}
	
	@Override
	protected void performDefaults()
	{
		// Nothing happens when no user was open at init, since then no controls were built.
		if(null != m_mainPreferences)
		{
			boolean _bUsePackagesDefault = m_mainPreferences.getUseLoaderPackagesDefault();

			m_buttonUsePackage.setSelection(_bUsePackagesDefault);
			m_buttonUseFlatDirStruct.setSelection(!_bUsePackagesDefault);
	
			// Only the controls change here; nothing is stored until performOk runs.
			m_textPackageDirectory.setText(m_mainPreferences.getPackageDirectoryDefault());
			m_textFlatDirRootDirectory.setText(m_mainPreferences.getLoaderFilesDirectoryDefault());
	
			// keep the path controls in line with the selected radio button
			m_textPackageDirectory.setEnabled(_bUsePackagesDefault);
			m_buttonBrowse.setEnabled(_bUsePackagesDefault);
			m_textFlatDirRootDirectory.setEnabled(!_bUsePackagesDefault);
			m_buttonBrowseLoader.setEnabled(!_bUsePackagesDefault);
			
			//Main Tab
			initAutoCommitMode	(m_mainPreferences.getAutoCommitModeDefault());
			initSQLMode			(m_mainPreferences.getSQLModeDefault());
			initIsolationLevel	(m_mainPreferences.getIsolationLevelDefault());
		}
	}
	
	@Override
	public boolean performOk()
	{
		if(null != m_mainPreferences)
		{
			// Both path fields are saved, including the one disabled by the radio choice, so the
			// unused directory keeps its value.
			m_mainPreferences.setPackageDirectory(m_textPackageDirectory.getText());
	  		m_mainPreferences.setLoaderFilesDirectory(m_textFlatDirRootDirectory.getText());
			m_mainPreferences.setUseLoaderPackages(m_buttonUsePackage.getSelection());
	
			// With no selection (index -1) neither branch runs and the stored mode is left
			// unchanged.
			if ( 0 == m_comboAutoCommitMode.getSelectionIndex() )
			{
				m_mainPreferences.setAutoCommitMode("ON");
			}
			else if ( 1 == m_comboAutoCommitMode.getSelectionIndex() )
			{
				m_mainPreferences.setAutoCommitMode("OFF");
			}
			
			// The upper-case strings written here are matched case-insensitively by initSQLMode
			// when the page is reopened.
			if ( 0 == m_comboSQLMode.getSelectionIndex() )
			{
				m_mainPreferences.setSQLMode("INTERNAL");
			}
			else  if ( 1 == m_comboSQLMode.getSelectionIndex() )
			{
				m_mainPreferences.setSQLMode("ORACLE");
			}
			
			// Example: index 2 ("Repeatable Read") stores TRANSACTION_REPEATABLE_READ, which
			// initIsolationLevel turns back into index 2. Any other index, including -1, stores
			// TRANSACTION_READ_UNCOMMITTED.
			if ( 3 == m_comboISOLEVEL.getSelectionIndex() )
			{
				m_mainPreferences.setIsolationLevel("TRANSACTION_SERIALIZABLE");
			}
			else if ( 2 == m_comboISOLEVEL.getSelectionIndex() )
			{
				m_mainPreferences.setIsolationLevel("TRANSACTION_REPEATABLE_READ");
			}
			else if ( 1 == m_comboISOLEVEL.getSelectionIndex() )
			{
				m_mainPreferences.setIsolationLevel("TRANSACTION_READ_COMMITTED");
			}	
			else
			{
				m_mainPreferences.setIsolationLevel("TRANSACTION_READ_UNCOMMITTED");
			}
	
			try
			{
		    	// A failed save is only printed; the page still closes and returns the superclass
		    	// result.
		    	m_mainPreferences.savePreferences();
			}
			catch (final UM_Exception e)
			{
				e.printStackTrace();
			}
		}
		// PreferencePage's default returns true, letting the dialog close.
		return super.performOk();
	}
}
