/*
 * Lets the user confirm or enter the target user and schema names and choose whether to import
 * from export package files or from flat files, each read from a directory. createControl first
 * reads the names from the owning TableImportWizard and the default directories, then builds the
 * widgets and registers this page as the one listener for all of them. handleEvent keeps the two
 * source check boxes in opposite states and copies path edits into fields. checkConnection
 * resolves the user against the wizard's connection keys and, if the schema had to be entered,
 * checks it against that user's schemas. saveDataToModel then writes the resolved values into the
 * wizard's transport package.
 */
package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.dbtech.jdbc.DatabaseMetaDataBase;
import com.sap.dbtech.jdbc.trace.DatabaseMetaData;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;
import com.sap.sdb.tools.ui.loader.util.LoaderDirectory;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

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

public class TableImportWizardSourcePage extends ImportWizardPage implements
		Listener {

	
	/**
	 * Assigned in init(), so it is null until createControl has run; every method that uses it
	 * depends on that.
	 */
	private TableImportWizard m_Wizard = null;

	/**
	 * Starts as the wizard's user name; checkConnection replaces it with the entered name and sets
	 * the password from the matching connection key, so the password stays null until a check
	 * succeeds.
	 */
	private String 	m_UserName = null;
	private String	m_UserPw = null;
	/**
	 * True when the wizard supplied an empty user name; makes the field editable and required by
	 * isPageComplete.
	 */
	private boolean m_bUserNameNotSet = false;
	private String 	m_SchemaName = null;
	/**
	 * True when the wizard supplied an empty schema; makes the field editable, required, and makes
	 * checkConnection look the schema up in the database.
	 */
	private boolean m_bSchemaNameNotSet = false;
	private String	m_FlatFilesPath = null;
	private String	m_PackageFilesPath = null;
	
	private Text   m_textUserName = null;
	private Text   m_textSchemaName = null;
	private Button m_buttonFlatFilesForImport = null;
	private Text   m_textFlatFilesPath = null;
	private Button m_buttonBrowseFlatFilePath = null;
	private Button m_buttonPackagesForImport = null;
	private Text   m_textPackagePath = null;
	private Button m_buttonBrowsePackagePath = null;
	
	/**
	 * The package directory from these preferences is both the initial package path and the
	 * reference that saveDataToModel compares the chosen path against.
	 */
	LoaderPreferences preferences = LoaderUIPlugin.getPreferences();


	public TableImportWizardSourcePage(String pageName)
	{
		super(pageName, "Select");
		this.setDescription("   whether to import from flat files or from packages");
	}

	
	public void createControl(Composite parent)
	{
		// Focus goes to the first editable field: the user name, else the schema name, else the
		// package path.
		boolean _bFocussed = false;
		
		// Must run before the widgets are built, because their initial texts and editability come
		// from the fields it sets.
		init();
		
		initFileNames();
		
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);		
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Group NameGroup = new Group(container, SWT.NONE);
		NameGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		NameGroup.setLayout(layout);
		NameGroup.setText("Target names");
		
		Label _labelUserName = new Label(NameGroup, SWT.NONE);
		_labelUserName.setText("User name:");
		
		// Only a name that has to be entered gets a bordered, editable field; a preset name is
		// shown read-only.
		if(true == m_bUserNameNotSet)
		{
			m_textUserName = new Text(NameGroup, SWT.BORDER);
			m_textUserName.setFocus(); _bFocussed = true;
		}
		else
		{
			m_textUserName = new Text(NameGroup, SWT.READ_ONLY);
		}
		m_textUserName.setText(m_UserName);
		m_textUserName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_textUserName.setEnabled(true);		
		
		Label _labelSchemaName = new Label(NameGroup, SWT.NONE);
		_labelSchemaName.setText("Schema name:");

		if(true == m_bSchemaNameNotSet)
		{
			m_textSchemaName = new Text(NameGroup, SWT.BORDER);
			if(false == _bFocussed)
			{
				m_textSchemaName.setFocus(); _bFocussed = true;
			}
		}
		else
		{
			m_textSchemaName = new Text(NameGroup, SWT.READ_ONLY);
		}
		m_textSchemaName.setText(m_Wizard.getSchemaName());
		m_textSchemaName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_textSchemaName.setEnabled(true);		
		
		Group PackageFilesGroup = new Group(container, SWT.NONE);
		PackageFilesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		PackageFilesGroup.setLayout(layout);
		PackageFilesGroup.setText("Package files");
		
		m_buttonPackagesForImport = new Button(PackageFilesGroup, SWT.CHECK);
		m_buttonPackagesForImport.setText("Use existing export package files for import");
		// Packages are checked and flat files unchecked with their path and browse button
		// disabled, the same state enableButtons(false) produces.
		m_buttonPackagesForImport.setSelection(true);

		Composite compPathPackageFiles = new Composite(PackageFilesGroup, SWT.NONE);
		compPathPackageFiles.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 2;
		compPathPackageFiles.setLayout(layout);
		
		m_textPackagePath = new Text(compPathPackageFiles, SWT.BORDER);
		m_textPackagePath.setText(m_PackageFilesPath);
		m_textPackagePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_textPackagePath.setEnabled(true);
		if(false == _bFocussed)
		{
			m_textPackagePath.setFocus(); _bFocussed = true;
		}
		// Puts the caret at the end of the preset package path.
		m_textPackagePath.setSelection(m_PackageFilesPath.length(), m_PackageFilesPath.length()+1);
				
		m_buttonBrowsePackagePath = new Button(compPathPackageFiles, SWT.PUSH);
		m_buttonBrowsePackagePath.setText("Browse...");
		m_buttonBrowsePackagePath.setEnabled(true);
		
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
		
		m_textFlatFilesPath = new Text(compPathFlatFiles, SWT.BORDER);
		m_textFlatFilesPath.setText(m_FlatFilesPath);
		m_textFlatFilesPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_textFlatFilesPath.setEnabled(false);
		
		m_buttonBrowseFlatFilePath = new Button(compPathFlatFiles, SWT.PUSH);
		m_buttonBrowseFlatFilePath.setText("Browse...");
		m_buttonBrowseFlatFilePath.setEnabled(false);
		
		// Registered only after every widget exists, because handleEvent tells the source apart by
		// comparing e.widget with these fields.
		addListener();
		
		setControl(container);

	} // createControl()
	

	public boolean canFlipToNextPage()
	{
		// checkConnection sets an error message on failure, which blocks the next page;
		// handleEvent clears it on any further input so the user can retry.
		if(null != getErrorMessage())
		{
			return false;
		}
		
		if(false == isPageComplete())
		{
			return false;
		}
		
		return true;
	}

	
	public boolean canFinish()
	{
		// the wizard can never be finished from the source page
		//
		return false;
	}


	/**
	 * Complete only if one source is chosen and every name that had to be entered is non-empty;
	 * for example an entered user "ABC" with a required but empty schema gives false.
	 */
	public boolean isPageComplete()
	{
		boolean _bComplete = true;
		
		// enableButtons sets the two boxes to opposite states, so after any click on either one of
		// them is checked.
		if( (false == m_buttonPackagesForImport.getSelection()) &&
			(false == m_buttonFlatFilesForImport.getSelection()) )
		{
			return false;
		}
		
		if(m_bUserNameNotSet) // user name must be entered
		{
			_bComplete = (0 != m_textUserName.getText().length());
		}
		
		if(m_bSchemaNameNotSet && _bComplete) // schema name must be entered
		{
			_bComplete = (0 != m_textSchemaName.getText().length());
		}
		
		return _bComplete;
	}


	public boolean usePackageDir()
	{
		return m_buttonPackagesForImport.getSelection();
	}
	

	// handleEvent()
	//
	public void handleEvent(Event e)
	{
		if(m_buttonFlatFilesForImport == e.widget)
		{
			enableButtons(m_buttonFlatFilesForImport.getSelection());
		}
		else if(m_buttonPackagesForImport == e.widget)
		{
			// Clicking either box flips both: unchecking packages calls enableButtons(true) and
			// selects flat files, checking it again calls enableButtons(false).
			enableButtons(!(m_buttonPackagesForImport.getSelection()));
		}
		else if(m_buttonBrowseFlatFilePath == e.widget)
		{
			String dir = LoaderDirectory.browseForDirectory(m_FlatFilesPath);
			// A null result from the directory dialog leaves the path unchanged.
			if (null != dir) 
			{
				m_FlatFilesPath = dir;
				m_textFlatFilesPath.setText(m_FlatFilesPath);
			}
		}
		else if(m_buttonBrowsePackagePath == e.widget)
		{
			String dir = LoaderDirectory.browseForDirectory(m_PackageFilesPath);
			if (null != dir) 
			{
				m_PackageFilesPath = dir;
				m_textPackagePath.setText(m_PackageFilesPath);
			}
		}
		else if(m_textFlatFilesPath == e.widget)
		{
			m_FlatFilesPath = m_textFlatFilesPath.getText();
		}
		else if(m_textPackagePath == e.widget)
		{
			m_PackageFilesPath = m_textPackagePath.getText();
		}
		else if(m_textUserName == e.widget)
		{
			// On a Verify event, replacing e.text changes the characters SWT inserts;
			// makeUpperCase gets the current field text and the pending insertion. The same branch
			// also runs for Modify events on this field.
			e.text = LoaderIdentifier.makeUpperCase(m_textUserName.getText(),e.text);
		}
		else if(m_textSchemaName == e.widget)
		{
			e.text = LoaderIdentifier.makeUpperCase(m_textSchemaName.getText(),e.text);
		}
		
		// update the warning or error message as well as buttons at bottom
		//
		this.setErrorMessage(null);
		// Makes the wizard re-query canFlipToNextPage and isPageComplete after every change.
		m_Wizard.getContainer().updateButtons();
		
	} // handleEvent()


	public void saveDataToModel()
	{
		// The user name and password come from a successful checkConnection; if that has not run,
		// the password written here is null.
		m_Wizard.getTransportPackage().setTargetUserName(m_UserName);
		m_Wizard.getTransportPackage().setTargetUserPw(m_UserPw);

		// The schema name may have been corrected on this page,
		// so it has to be reset to the final value.
		//
		m_Wizard.getTransportPackage().setTargetSchemaName(m_SchemaName);

		// The table name is copied only when the wizard had it preset.
		if(true == m_Wizard.getTableNameInitiallySet())
		{
			m_Wizard.getTransportPackage().setTargetTableName(m_Wizard.getTableName());
		}

		m_Wizard.getTransportPackage().setUsePackageForImport(m_buttonPackagesForImport.getSelection());

		String _packageDir = preferences.getPackageDirectory();
		
		if(true == m_buttonPackagesForImport.getSelection())
		{
			m_Wizard.getTransportPackage().setImportPath(m_PackageFilesPath);
			
			// The flag is true when the chosen directory equals the preference directory ignoring
			// case, for example "C:\Pkg" against "c:\pkg".
			if( _packageDir.equalsIgnoreCase(m_PackageFilesPath))
			{
				m_Wizard.getTransportPackage().setPackagePath(m_PackageFilesPath, true);
			}
			else
			{
				m_Wizard.getTransportPackage().setPackagePath(m_PackageFilesPath, false);
			}
		}
		else if(true == m_buttonFlatFilesForImport.getSelection())
		{
			// With flat files, the package path is set to the preference directory with the flag
			// true, whatever was typed in the package field.
			m_Wizard.getTransportPackage().setPackagePath(_packageDir, true);
		}
		
		return;
		
	} // saveDataToModel()


	/**
	 * Returns true only when the entered user matches a connection key that opens a session and
	 * the schema is either preset or found among that user's schemas; on failure it sets one of
	 * two error messages.
	 */
	protected boolean checkConnection()
	{
		boolean _bcanConnect = false; boolean _bschemaFound = false;
		
		// get the text from the user name and schema name widgets
		//
		String _userName = LoaderIdentifier.removeSurroundingDoubleQuotes(m_textUserName.getText());
		// Surrounding double quotes are removed from both names before they are compared or
		// stored.
		String _schemaName = LoaderIdentifier.removeSurroundingDoubleQuotes(m_textSchemaName.getText());

		UM_ConnectionKeys _keys = null;
		UM_ConnectionKey _key = null;
		
		try
		{
			_keys = m_Wizard.getUMDatabase().getConnectionKeys();
			int _cnt = _keys.getSize();
			if( 0 != _cnt)
			{
				// Stops at the first key whose user name matches ignoring case and whose session
				// opens; a key that fails to open is skipped and the scan goes on.
				for(int i=0; i< _cnt && false == _bcanConnect; i++)
				{
					_key = _keys.getConnectionKey(i);
					
					String _name=_key.getUserName();
					if(_name.equalsIgnoreCase(_userName))
					{
						// found username in connection keys
						//
						UM_SessionSQL _session = null;
						try
						{
							_session = m_Wizard.getUMDatabase().getSessionSQL(_key);
							m_UserName = _userName;
							m_UserPw = _key.getUserPassword();
							_bcanConnect = true;
						}
						catch(UM_Exception umex) { }
						finally
						{
							if(null != _session)
							{
								// The session only proves the key works and is returned at once;
								// the later schema lookup opens a new one from the same key.
								_session.putConnection();
								_session = null;
							}
						}
					}

				} // for each connection key

			} // if 0 != _cnt

		} // try - connection keys
		catch(UM_Exception umex0) { }

		if(false == _bcanConnect)
		{
			setErrorMessage(Resources.getString("ERR_LOA_IMPORT_INVALID_LOGIN"));
		}
		else
		{
			// check, if the specified user name has the specified schema name:
			//
			if(false == m_bSchemaNameNotSet)
			{
				_bschemaFound = true;
			}
			else
			{
				setErrorMessage(null);
				UM_SessionSQL _sqlSession = null;
				ResultSet rs = null;
				try
				{
					_sqlSession = m_Wizard.getUMDatabase().getSessionSQL(_key);
					Connection con = _sqlSession.getConnection();
					java.sql.DatabaseMetaData dmd = con.getMetaData();
					// Unwraps the driver's tracing metadata to its inner DatabaseMetaDataBase, the
					// type whose getSchemas takes a user name.
					DatabaseMetaDataBase dbmdb = (DatabaseMetaDataBase)((DatabaseMetaData)dmd).getInnermost();

					// Queries with m_UserName, the unquoted name just taken from the entered text.
					rs = dbmdb.getSchemas(m_UserName);
					while(rs.next())
					{
						// The match ignores case but stores the entered spelling, so "myschema"
						// matching "MYSCHEMA" keeps "myschema".
						if((rs.getString("TABLE_SCHEM")).equalsIgnoreCase(_schemaName))
						{
							m_SchemaName = _schemaName;
							_bschemaFound = true;
							break;
						}
					}
				} // try
				catch(UM_Exception umex1) { }
				catch(SQLException sqlex1) { }
				finally
				{
					if(null != rs)
					{
						try { rs.close(); } catch(SQLException sqlex2) { }
					}
					if(null != _sqlSession)
					{
						_sqlSession.putConnection();
						_sqlSession = null;
					}
				}
			}
			if(_bschemaFound)
			{
				setErrorMessage(null);
			}
			else
			{
				setErrorMessage(Resources.getString("ERR_LOA_IMPORT_MISSING_SCHEMA"));
			}
		}
		
		return (_bcanConnect && _bschemaFound);
		
	} // checkConnection()


	private void addListener()
	{
		// button press
		m_buttonFlatFilesForImport.addListener(SWT.Selection, this);
		m_buttonBrowseFlatFilePath.addListener(SWT.Selection, this);
		m_buttonPackagesForImport.addListener(SWT.Selection, this);
		m_buttonBrowsePackagePath.addListener(SWT.Selection, this);
		
		// modify and verify keyboard input
		m_textUserName.addListener(SWT.Modify, this);
		m_textUserName.addListener(SWT.Verify, this);
		m_textSchemaName.addListener(SWT.Modify, this);
		m_textSchemaName.addListener(SWT.Verify, this);
		m_textFlatFilesPath.addListener(SWT.Modify, this);
		m_textPackagePath.addListener(SWT.Modify, this);
		
	}


	/**
	 * true enables the flat-file path and browse button and unchecks packages; false does the
	 * opposite.
	 */
	private void enableButtons(boolean bFlatFilesChosen)
	{
		m_buttonFlatFilesForImport.setSelection(bFlatFilesChosen);
		m_textFlatFilesPath.setEnabled(bFlatFilesChosen);
		m_buttonBrowseFlatFilePath.setEnabled(bFlatFilesChosen);
		
		m_buttonPackagesForImport.setSelection(!bFlatFilesChosen);
		m_textPackagePath.setEnabled(!bFlatFilesChosen);
		m_buttonBrowsePackagePath.setEnabled(!bFlatFilesChosen);
		
	}
	
	
	/**
	 * Returns the flat-file directory whichever source is selected.
	 */
	public String getImportPath()
	{
		return m_FlatFilesPath;
	}

	
	/*--- Initialize member variables -----------------------------*/
	
	
	private void init()
	{
		// The cast requires this page to belong to a TableImportWizard.
		m_Wizard = (TableImportWizard)getWizard();
		
		m_UserName = m_Wizard.getUserName();
		// An empty string marks the name as one the user must enter; the name must not be null,
		// since length() is called on it.
		if(0 == m_UserName.length())
		{
			m_bUserNameNotSet = true;
		}
		
		m_SchemaName = m_Wizard.getSchemaName();
		if(0 == m_SchemaName.length())
		{
			m_bSchemaNameNotSet = true;
		}
		
		return;
	}

	
	private void initFileNames()
	{
		// Flat files default to the user's home directory.
		m_FlatFilesPath = System.getProperty("user.home");

		m_PackageFilesPath = preferences.getPackageDirectory();

		return;
	}
	
	
	/*--- END member initialization ------------------------------*/
}
