/*
 * Lists export packages in a checkbox table and lets the user check one package, choose which of
 * its parts (table definitions, data) to import, and choose how an existing target schema is
 * treated; it then writes these choices into the wizard's transport package. setTableViewerContent
 * fills the table, checkStateChanged keeps a single row checked and loads that package's flags and
 * schema names, handleEvent revalidates on every widget change, lastTimeCheckSchemaExistence
 * repeats the schema checks before finishing, and saveDataToModel copies the page state into the
 * model. m_IdxCurrentlyCheckedPackage indexes m_vectorPackages and links these methods.
 * createControl must run before setTableViewerContent, and saveDataToModel needs a checked
 * package.
 */
package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.loader.ILoaderProperties;
import com.sap.sdb.tools.loader.transport.TransportPackageSchema;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.ui.loader.util.LoaderFileName;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class SchemaImportWizardPackagePage extends SchemaImportWizardPage
                                           implements Listener, ICheckStateListener {
	/**
	 * Packages in table row order, so a row index is also an index into this vector; replaced on
	 * each setTableViewerContent call.
	 */
	private Vector               m_vectorPackages            = null;
	/**
	 * Index in m_vectorPackages of the one checked package, or -1 when none is checked;
	 * initializeButtons resets it to -1.
	 */
	private int                  m_IdxCurrentlyCheckedPackage= -1;
	/**
	 * Target schema name whose last existence check found the schema, else null;
	 * lastTimeCheckSchemaExistence skips a new check when the current name matches it ignoring
	 * case.
	 */
	private String               m_checkedSchemaName         = null;
	private CheckboxTableViewer  m_Viewer                    = null;
	private Button               m_buttonCatalog             = null;
	private Button               m_buttonData                = null;
	private Button               m_buttonReplaceSchema       = null;
	private Button               m_buttonAddToSchema         = null;
	private Text                 m_textSourceSchemaName      = null;
	private Text                 m_textTargetSchemaName      = null;
	/**
	 * Copied from the checked package in checkStateChanged; these two flags drive checkbox
	 * enabling and every validation branch in handleEvent and lastTimeCheckSchemaExistence.
	 */
	private boolean              m_bExportPackageContainsData= false;
	private boolean              m_bExportPackageContainsDefinition= false;
	
	public SchemaImportWizardPackagePage(String pageName) {
		// The page name serves as both the first and second constructor argument of the
		// superclass.
		super(pageName, pageName);
		setTitle("Available export packages");
		setDescription("Select the package to use for import");
	}

	public void createControl(Composite parent) {
		// init must come first because it sets m_Wizard and the two schema names that the text
		// fields below display.
		init();
		
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				
		Composite compFilePath = new Composite(container, SWT.NONE);
		compFilePath.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		compFilePath.setLayout(layout);
		Label labelSourceSchemaName = new Label(compFilePath, SWT.NONE);
		labelSourceSchemaName.setText("Source schema name");
		labelSourceSchemaName.setToolTipText("Derived from CATALOG or DATA file names");
		m_textSourceSchemaName = new Text(compFilePath, SWT.BORDER | SWT.READ_ONLY);
		m_textSourceSchemaName.setText(m_SourceSchemaName);
		m_textSourceSchemaName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label labelTargetSchemaName = new Label(compFilePath, SWT.NONE);
		labelTargetSchemaName.setText("Target schema name");
		// The target name can be edited only when the wizard did not preset a schema name; a
		// preset name is shown read-only.
		if (false == m_Wizard.getSchemaNameInitiallySet()) {
			m_textTargetSchemaName = new Text(compFilePath, SWT.BORDER);
		}
		else {
			m_textTargetSchemaName = new Text(compFilePath, SWT.BORDER | SWT.READ_ONLY);
		} // end if ... else
		m_textTargetSchemaName.setText(m_TargetSchemaName);
		m_textTargetSchemaName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// define table viewer
		m_Viewer = CheckboxTableViewer.newCheckList(container, 
			SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// Column order here must match the COL_ constants in ImportPackagesLabelProvider, which
		// map column indices to package fields.
		TableColumn tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Package name");
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Package comment");
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Source DB");
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Source user");
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Source schema");
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Catalog");
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Data");
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Data file format");
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Create date");	

		m_Viewer.getTable().setHeaderVisible(true);
		m_Viewer.setContentProvider(new ImportPackagesContentProvider());
		m_Viewer.setLabelProvider(new ImportPackagesLabelProvider());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 500;
		gd.horizontalSpan = 2;
		// Makes the table tall enough for 15 rows of the current item height.
		gd.heightHint = m_Viewer.getTable().getItemHeight() * 15;
		m_Viewer.getControl().setLayoutData(gd);
		
		// An empty label used only as vertical spacing.
		Label _labelDistance = new Label(container, SWT.NONE);
		_labelDistance.setText("");
				
		// group catalog data 
		Group groupCatalogData   = new Group(container, SWT.NONE);
	    groupCatalogData.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		groupCatalogData.setLayout(layout);
		groupCatalogData.setText("Define package parts to import");
		m_buttonCatalog = new Button(groupCatalogData, SWT.CHECK);
		m_buttonCatalog.setText("Import table definitions");
		// Both part checkboxes stay disabled and unchecked until checkStateChanged enables them
		// from the checked package's flags.
		m_buttonCatalog.setSelection(false);
		m_buttonCatalog.setEnabled(false);

		m_buttonData = new Button(groupCatalogData, SWT.CHECK);
		m_buttonData.setText("Import tables data");
		m_buttonData.setSelection(false);
		m_buttonData.setEnabled(false);
		
		// group defining how to proceed if target schema does exist
		Group groupHandleExistingSchema = new Group(container, SWT.NONE);
		groupHandleExistingSchema.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		groupHandleExistingSchema.setLayout(layout);
		groupHandleExistingSchema.setText(Resources.getString("WIZ_IMPORT_SCHEMA_HANDLE_EXISTING"));
		m_buttonReplaceSchema = new Button(groupHandleExistingSchema, SWT.RADIO);
		m_buttonReplaceSchema.setText  (Resources.getString("WIZ_IMPORT_SCHEMA_RECREATE_EXISTING"));
		// Replacing an existing schema is the default; saveDataToModel reads these radio buttons
		// only when table definitions are imported.
		m_buttonReplaceSchema.setSelection(true);
		m_buttonAddToSchema   = new Button(groupHandleExistingSchema, SWT.RADIO);
		m_buttonAddToSchema.setText(Resources.getString("WIZ_IMPORT_SCHEMA_ADD_TO_EXISTING"));
		
		// Listeners are registered only after every widget they reference has been created.
		addListener();
		
		// set control
		setControl(container);
	}

	private void addListener() {
		// Check events go to checkStateChanged; all other widget events go to handleEvent.
		m_Viewer.addCheckStateListener(this);
		m_buttonCatalog.addListener(SWT.Selection, this);
		m_buttonData.addListener(SWT.Selection, this);
		m_buttonReplaceSchema.addListener(SWT.Selection, this);
		m_buttonAddToSchema.addListener(SWT.Selection, this);
	    // Verify fires before the text changes and lets handleEvent rewrite the inserted text;
	    // Modify fires afterwards, when getText returns the new content.
	    m_textTargetSchemaName.addListener(SWT.Modify, this);
		m_textTargetSchemaName.addListener(SWT.Verify, this);
		m_textSourceSchemaName.addListener(SWT.Modify, this);
		m_textSourceSchemaName.addListener(SWT.Verify, this);
	}

	public boolean canFinish() {
		// Finishing is allowed only when no error message is set and isPageComplete reports a
		// checked package with at least one part selected.
		if (null == getErrorMessage() && true == isPageComplete()) {
			return true;
		} 
		else {
			return false;
		} 
	}

	/**
	 * is called on selection of some package 
	 * to be imported
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {
		// Clears any earlier error, because the newly checked package may make it obsolete.
		setErrorMessage(null);
		int _selectionIndices[] = m_Viewer.getTable().getSelectionIndices();
		Object _elem = event.getElement();
		// indexOf works because the viewer's elements are the objects held in m_vectorPackages.
		int _idx = m_vectorPackages.indexOf(_elem);

		// Unchecking the only checked row leaves nothing checked, so the checkboxes and the
		// current index are reset.
		if (0 == m_Viewer.getCheckedElements().length) {
			initializeButtons();
		}
		else if (m_IdxCurrentlyCheckedPackage != _idx) {
			// Unchecks the previously checked package so that at most one row stays checked; if
			// row 1 was checked and row 3 is checked next, row 1 is unchecked and row 3 becomes
			// current.
			if (-1 != m_IdxCurrentlyCheckedPackage) {
				m_Viewer.setChecked(m_vectorPackages.get(m_IdxCurrentlyCheckedPackage), false);
			}
			if (0 != _selectionIndices.length) {
				m_Viewer.getTable().deselect(_selectionIndices[0]);
			}
			m_IdxCurrentlyCheckedPackage = _idx;
			m_Viewer.getTable().select(_idx);
			TransportPackageSchema _package = 
				(TransportPackageSchema) m_vectorPackages.get(_idx);
			// check catalog data flag 
			m_bExportPackageContainsDefinition = _package.getTransformCatalog();
			// Each part checkbox is enabled and preselected exactly when the package contains that
			// part.
			m_buttonCatalog.setEnabled(m_bExportPackageContainsDefinition);
			m_buttonCatalog.setSelection(m_bExportPackageContainsDefinition);
			m_bExportPackageContainsData = _package.getTransformData();
			m_buttonData.setEnabled(m_bExportPackageContainsData);
			m_buttonData.setSelection(m_bExportPackageContainsData);
			m_SourceSchemaName = _package.getSourceSchemaName();
			// Without a preset name, the target schema follows the source schema of the checked
			// package.
			if (false == m_Wizard.getSchemaNameInitiallySet()) {
				m_TargetSchemaName = m_SourceSchemaName;
			} // if
			// The database check runs only when the target name differs from the name last stored
			// in m_schemaParameters; a name found to exist is cached in m_checkedSchemaName.
			if (false == m_schemaParameters.m_SchemaName.equals(m_TargetSchemaName)) {
				m_schemaParameters.m_SchemaName = m_TargetSchemaName;
				checkTargetSchemaExistence(m_TargetSchemaName, m_schemaParameters, true);
				if (true == m_schemaParameters.m_bTargetSchemaExists) {
					m_checkedSchemaName = m_TargetSchemaName;
				}
				else {
					m_checkedSchemaName = null;
				} // if
			} // if
			m_textSourceSchemaName.setText(m_SourceSchemaName);
			if (false == m_Wizard.getSchemaNameInitiallySet()) {
				m_textTargetSchemaName.setText(m_SourceSchemaName);
			} // if
			// If the target schema is missing and the package has definitions, table definitions
			// are forced on; if it has data only, message code 0 is shown for the data part.
			if (true == m_schemaParameters.m_bTargetSchemaExists) {
				m_buttonCatalog.setSelection(m_bExportPackageContainsDefinition);
				m_buttonData.setSelection(m_bExportPackageContainsData);
			}
			else if (true == m_bExportPackageContainsDefinition) {
				// target schema not existing
				m_buttonCatalog.setSelection(true);
				m_buttonData.setSelection(m_bExportPackageContainsData);
			}
			else if (true == m_bExportPackageContainsData) {
				// target schema not existing - but data to import
				showSchemaDataMsg(0, m_TargetSchemaName);
				m_buttonData.setSelection(m_bExportPackageContainsData);
			}
		} // endif
		// Asks the wizard container to query isPageComplete and canFinish again after the change.
		m_Wizard.getContainer().updateButtons();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent(Event e) {
		if (m_textTargetSchemaName == e.widget) {
			// For a Verify event the returned string replaces the inserted text; the stored name
			// is getText(), which still holds the old content on Verify and the new content on
			// Modify.
			e.text = LoaderIdentifier.makeUpperCase(m_textTargetSchemaName.getText(), e.text);
			m_TargetSchemaName = m_textTargetSchemaName.getText();
			setErrorMessage(null);
		}
		else if (m_textSourceSchemaName == e.widget) {
			e.text = LoaderIdentifier.makeUpperCase(m_textSourceSchemaName.getText(), e.text);
			m_SourceSchemaName = m_textSourceSchemaName.getText();
		}
		else if ( (m_buttonAddToSchema == e.widget) || (m_buttonReplaceSchema == e.widget)) {
			setErrorMessage(null);
		}
		// Revalidates after every change. For example, if the schema exists, the package has no
		// definitions, and data is selected while the schema is empty, message code 1 is shown.
		if (m_schemaParameters.m_bTargetSchemaExists) {
			// target schema exists
			if (m_bExportPackageContainsDefinition) {
				if (false == m_buttonCatalog.getSelection()) {
					setErrorMessage(null);
				}
				else if (m_Wizard.getSchemaNameInitiallySet()) {
					if (true == m_buttonReplaceSchema.getSelection()) {
						if ((false == m_schemaParameters.m_bTargetSchemaOwner) && 
					        (false == m_schemaParameters.m_bTargetSchemaGrantedCreatein)) {
							// Replacing the schema needs ownership or a createin grant; without
							// either, code 2 is shown, and otherwise a target equal to the user
							// name gives code 1.
							showSchemaDefMsg(2, m_TargetSchemaName);
						}
						else if (true == m_TargetSchemaName.equals(m_Wizard.getUserName())) {
							showSchemaDefMsg(1, m_TargetSchemaName);
						}
					}
				}
			}
			else {   // target schema exists but package does not contain definition
				if (true == m_buttonData.getSelection()) {
				    // target schema must not be empty
					if (true == m_schemaParameters.m_bTargetSchemaIsEmpty) {
						showSchemaDataMsg(1, m_TargetSchemaName);
					}
				}
				else {
					setErrorMessage(null);
				} // if
			} // if
		}
		else {
			// target schema does not exist
			if (m_bExportPackageContainsDefinition &&
				m_bExportPackageContainsData       ) {
				// if data to import the definition must be 
				// load prior to data
				if ( (true == m_buttonData.getSelection()) &&
					 (false == m_buttonCatalog.getSelection())) {
					showSchemaDataMsg(0, m_TargetSchemaName);
				}
				else {
					setErrorMessage(null);
				}
			}
			else if (m_bExportPackageContainsData) {
				if (true == m_buttonData.getSelection()) {
					showSchemaDataMsg(0, m_TargetSchemaName);
				}
				else {
					setErrorMessage(null);
				}
			}
		} 
		// Refreshes the wizard buttons so they reflect any error message set above.
		m_Wizard.getContainer().updateButtons();
	}
	
	/**
	 * init Wizard page fields
	 */
	private void init() {
		// getWizard is cast because this page is used only inside SchemaImportWizard.
		m_Wizard           = (SchemaImportWizard) getWizard();
		m_TargetSchemaName = "";
		m_SourceSchemaName = "";
		
		if (true == m_Wizard.getSchemaNameInitiallySet()) {
			m_TargetSchemaName = m_Wizard.getSchemaName();
			// A preset schema name is marked as existing without a database check.
			m_schemaParameters.m_bTargetSchemaExists = true;
		}
	}

	/**
	 * Resets only the widgets and the current index; the m_bExportPackage flags keep their last
	 * values.
	 */
	private final void initializeButtons() {
		m_buttonCatalog.setEnabled(false);
		m_buttonCatalog.setSelection(false);
		m_buttonData.setEnabled(false);
		m_buttonData.setSelection(false);
		m_IdxCurrentlyCheckedPackage = -1;
	}
	
	public boolean isPageComplete() {
		// The page is incomplete until a package is checked and at least one of its parts is
		// selected.
		if (0 == m_Viewer.getCheckedElements().length) {
			return false;
		}
		
		if ( (false == m_buttonCatalog.getSelection()) &&
			 (false == m_buttonData.getSelection())) {
			return false;
		} 
		return true;
	}
	
	/**
	 * Returns false and shows a message when the selected import cannot run against the current
	 * target schema; with a preset name it always returns true, because handleEvent already
	 * validated that case.
	 */
	public boolean lastTimeCheckSchemaExistence() {
		boolean _finished = true;
		
		if (false == m_Wizard.getSchemaNameInitiallySet()) {
		    // equalsIgnoreCase returns false for a null cache, so a name that was never found to
		    // exist is checked again every time.
		    if (false == m_TargetSchemaName.equalsIgnoreCase(m_checkedSchemaName)) {
			    m_schemaParameters.m_SchemaName = m_TargetSchemaName;
			    checkTargetSchemaExistence (m_TargetSchemaName, m_schemaParameters, true);
			    m_checkedSchemaName = m_schemaParameters.m_bTargetSchemaExists ? m_TargetSchemaName : null;
		    }
		    // For a missing schema, data selected without table definitions fails with code 0, and
		    // so does data from a data-only package.
		    if (false == m_schemaParameters.m_bTargetSchemaExists) {
			    if (true == m_bExportPackageContainsDefinition) {
				    if ( (false == m_buttonCatalog.getSelection()) &&
				 	     (true  == m_buttonData.getSelection())) {
					    _finished = false;
					    showSchemaDataMsg(0, m_TargetSchemaName);
					}
				}
			    else if (true  == m_bExportPackageContainsData) {
				    if (true  == m_buttonData.getSelection()) {
					    _finished = false;
					    showSchemaDataMsg(0, m_TargetSchemaName);
					}
				}
			}
		    else {
			    // target schema exists
			    if ( (true == m_bExportPackageContainsDefinition) &&
					 (true == m_buttonCatalog.getSelection()) &&
					 (true == m_buttonReplaceSchema.getSelection())) {
					if ((false == m_schemaParameters.m_bTargetSchemaOwner) && 
				        (false == m_schemaParameters.m_bTargetSchemaGrantedCreatein)) {
				        _finished = false;
						showSchemaDefMsg(2, m_TargetSchemaName);
					}
					else if (true == m_TargetSchemaName.equals(m_Wizard.getUserName())) {
				        _finished = false;
						showSchemaDefMsg(1, m_TargetSchemaName);
					} // if
			    }
			} // if
		} // if
		// True unless one of the branches above has shown a message.
		return _finished;
	}
	
	public void saveDataToModel() {
		// Copies the part selections into the wizard's transport package, which is the model that
		// the import uses.
		m_Wizard.getTransportPackage().setTransformCatalog(m_buttonCatalog.getSelection());
		m_Wizard.getTransportPackage().setTransformData(   m_buttonData.getSelection());
		// Requires a checked package, because Vector.get(-1) throws
		// ArrayIndexOutOfBoundsException.
		TransportPackageSchema _sourcePackage = 
			(TransportPackageSchema) m_vectorPackages.get(m_IdxCurrentlyCheckedPackage);
		m_Wizard.getTransportPackage().setPackageReference( _sourcePackage.getPackageName());
		String _param = null;
		// Null source host, DB and user values are skipped, so the transport package keeps its
		// existing values for them.
		_param = _sourcePackage.getSourceHostName ();
		if (null != _param) {
			m_Wizard.getTransportPackage().setSourceHostName (_param);
		}
		_param = _sourcePackage.getSourceDB       (); 
		if (null != _param) {
			m_Wizard.getTransportPackage().setSourceDB       (_param);
		}
		_param = _sourcePackage.getSourceUserName (); 
		if (null != _param) {
			m_Wizard.getTransportPackage().setSourceUserName (_param);
		}
		m_Wizard.getTransportPackage().setSourceSchemaName ( m_SourceSchemaName);
		String _tgtSchemaName = null;
		// The preset wizard name takes precedence over anything typed; otherwise the typed target
		// name is used.
		if (false == m_Wizard.getSchemaNameInitiallySet()) {
			_tgtSchemaName = m_TargetSchemaName;
		}
		else {
			_tgtSchemaName = m_Wizard.getSchemaName();
		}
		m_Wizard.getTransportPackage().setTargetSchemaName( _tgtSchemaName);
		// Schema mapping is switched on only when source and target names differ ignoring case and
		// LoaderDBUtils reports mapping as possible.
		if ( (false == _tgtSchemaName.equalsIgnoreCase(m_SourceSchemaName)) &&
			 (true  == LoaderDBUtils.isSchemaMappingPossible(m_Wizard.getSQLSession()))) {
		    // in this case schema mapping is possible
			// and may also be needed  
			UM_SessionSQL _sqlSession = null;
			// The finally block returns the SQL session to the wizard even if setting the flag
			// throws.
			try {
				_sqlSession = m_Wizard.getSQLSession();
				m_Wizard.getTransportPackage().setUseSchemaMapping(true);
			}
			finally {
				if (null != _sqlSession) {
					m_Wizard.freeSQLSession();
					_sqlSession = null;
				} // if
			}
		}
		// Schema existence and create-before-import are set only when table definitions are
		// imported; a missing schema or a selected replace means the schema is created first.
		if (true == m_buttonCatalog.getSelection()) {
			m_Wizard.getTransportPackage().setTargetSchemaExists( m_schemaParameters.m_bTargetSchemaExists);
			if (false == m_schemaParameters.m_bTargetSchemaExists) {
				m_Wizard.getTransportPackage().setCreateSchemaBeforeImport(true);
			}
			else if (true == m_buttonReplaceSchema.getSelection()) {
				m_Wizard.getTransportPackage().setCreateSchemaBeforeImport(true);
			}
			else if (true == m_buttonAddToSchema.getSelection()) {
				m_Wizard.getTransportPackage().setCreateSchemaBeforeImport(false);
			} // end if
		}
		// File names come from the source schema; if replaceSpecialCharacters returns SALES
		// unchanged, the files are SALES.CATALOG and SALES.DATA.
		String _tmp = LoaderFileName.replaceSpecialCharacters(m_SourceSchemaName) + ".";
		m_Wizard.getTransportPackage().setCatalogFileName(_tmp + "CATALOG");
		m_Wizard.getTransportPackage().setDataFileName   (_tmp + "DATA"   );
		m_Wizard.getTransportPackage().setDataFileFormat (_sourcePackage.getDataFileFormat());
	}
    
	/**
	 * 
	 * @param packages	An object containing the packages to process
	 */
	public void setTableViewerContent(TreeSet packages) {
		// Copies the set in its iteration order, so table rows and vector indices stay aligned.
		m_vectorPackages = new Vector(packages);
		
		// manage table viewer data
		m_Viewer.setInput(m_vectorPackages);
		// New content starts with nothing checked, and the part checkboxes are disabled again.
		m_Viewer.setAllChecked(false);
		initializeButtons();
		// set preferred column width for table viewer
		Table _table = m_Viewer.getTable();
		// Each column is sized to its content and capped at 120 pixels; a column packed to 300 is
		// cut back to 120.
		for (int i = 0; i < _table.getColumnCount(); i++){
			TableColumn _col = _table.getColumn(i);
			_col.pack();
			if (_col.getWidth() > 120) {
				_col.setWidth(120);
			}
		}

		initializeButtons();
		// Clears errors left over from a previously shown package list.
		setErrorMessage(null);
	}
	
	/**
	 * Class ImportPackagesLabelProvider. 
	 * Defines one table row to be displayed in ImportPackagesTable
	 */
	class ImportPackagesLabelProvider extends LabelProvider 
									  implements ITableLabelProvider {

		// define columns
		private static final int COL_PACKAGE_NAME = 0;
		/**
		 * Column indices follow the order in which createControl adds the table columns.
		 */
		private static final int COL_PACKAGE_COMMENT = 1;
		private static final int COL_SOURCE_DB_NAME = 2;
		private static final int COL_SOURCE_USER_NAME = 3;
		private static final int COL_SOURCE_SCHEMA_NAME = 4;
		private static final int COL_CATALOG = 5;
		private static final int COL_DATA = 6;
		private static final int COL_DATA_FILE_FORMAT = 7;
		private static final int COL_CREATE_DATE = 8;
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			// Rows show text only and no images.
			return null;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			// Elements of any other type give null for every column.
			if (element instanceof TransportPackageSchema) {
				TransportPackageSchema _tp = (TransportPackageSchema) element;
				switch (columnIndex) {
				case COL_PACKAGE_NAME:
					return _tp.getPackageName();
				case COL_PACKAGE_COMMENT:
					return _tp.getPackageComment();
				case COL_SOURCE_DB_NAME:
					return _tp.getSourceDB();
				case COL_SOURCE_USER_NAME:
					return _tp.getSourceUserName();
				case COL_SOURCE_SCHEMA_NAME:
					return _tp.getSourceSchemaName();
				case COL_CATALOG:
					// Catalog and data columns show Yes or No from the package's transform flags.
					String x = "Yes";
					if (false == _tp.getTransformCatalog()) {
						x = "No";
					}
					return x;
				case COL_DATA:
					x = "Yes";
					if (false == _tp.getTransformData()) {
						x = "No";
					}
					return x;
				case COL_DATA_FILE_FORMAT:
					// Shows a leading space followed by the format name from FILE_FORMAT_STRINGS,
					// indexed by the package's data file format, but only when the package
					// contains data; otherwise the cell is a single space.
					x = " ";
					if (true == _tp.getTransformData()) {
						x += ILoaderProperties.FILE_FORMAT_STRINGS[_tp.getDataFileFormat()];
					} // if
					return x;
				case COL_CREATE_DATE:
					return _tp.getCreateDate();
				default:
					// A column index beyond the nine defined columns gives null.
					return null;
				}
			}
			return null;
		}
	}
	
	/**
	 * Defines the content of ImportPackagesTable
	 */
	class ImportPackagesContentProvider implements IStructuredContentProvider { 
		public Object[] getElements(Object vectorPackages) {
			// The viewer input must be a Vector; any other input gives null, so no rows are
			// returned.
			if (vectorPackages instanceof Vector) {
				return ((Vector) vectorPackages).toArray();
			} else {
				return null;
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
			
		}
   
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}
	}
}
