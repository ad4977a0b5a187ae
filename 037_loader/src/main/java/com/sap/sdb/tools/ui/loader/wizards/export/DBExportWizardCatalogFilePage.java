/*
 * Builds the first export page, where the user chooses to export table definitions, table data or
 * both, picks the data format, and can set a package directory in a details panel. createControl
 * must run first: it fetches the owning wizard, derives catalog and data file names from the
 * database name and pushes them into the transport package. Checkbox events keep the details panel
 * and the format radios in step and refresh the wizard buttons. The wizard calls saveDataToModel
 * on finish to copy the selections, file names and package path into the transport package.
 */
package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.composite.ExportDetailsComposite;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;
import com.sap.sdb.tools.ui.loader.util.LoaderFileName;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class DBExportWizardCatalogFilePage extends WizardPage implements Listener {
	
	/**
	 * Owning wizard, set in init; its transport package is the model this page writes to.
	 */
	private DBExportWizard	m_Wizard = null;
	
	/**
	 * Built once in initFileNames, e.g. database MYDB gives MYDB.CATALOG and MYDB.DATA when no
	 * characters need replacing.
	 */
	private String			m_CatalogFile = null;
	private String			m_DataFile = null;
	private String			m_NameWithoutExtension = null;
	/**
	 * Starts from the preferences and is updated from the details panel when the panel is hidden
	 * or on save.
	 */
	private String			m_PackageDir = null;
	
	// UI Elements
	private Button					m_buttonExportCatalog = null;
	private Button					m_buttonExportData = null;
	
	private Button					m_buttonRECORDS = null;
	private Button					m_buttonPAGES = null;

	// File details
	private Button							m_buttonDetails = null;
	private ExportDetailsComposite			m_compositeDetails = null;
	private Composite 						m_compositeDetailsParent = null;
	/**
	 * Panel height in pixels, -1 until first shown; the cached value grows and shrinks the shell
	 * by the same amount.
	 */
	private int								m_DetailsCompositeHeight = -1;
	
	// Preferences
	LoaderPreferences				preferences = LoaderUIPlugin.getPreferences();

	public DBExportWizardCatalogFilePage(String pageName) {
		// page name and title
		super(pageName, Resources.getString("WIZ_EXPORT_EXPORT_OPTIONS"), null);
		// page description
		setDescription(Resources.getString("WIZ_EXPORT_SELECT_EXPORT_OPTIONS"));
	}

	/**
	 * The buttons are null until createControl creates them, so this must be called after they
	 * exist.
	 */
	private	void	addListener() {
		m_buttonExportCatalog.addListener(SWT.Selection,this);
		m_buttonExportData.addListener(SWT.Selection,this);
		// Data Format (used only if data are exported):
		m_buttonRECORDS.addListener(SWT.Selection,this);
		m_buttonPAGES.addListener(SWT.Selection,this);
	}

	public boolean	canFinish() {
		return isPageComplete();
	}

	/**
	 * Next is enabled only when no error message is shown and at least one export part is
	 * selected.
	 */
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

	@Override
	public void createControl(Composite parent) {
		// init must come first because the file names are built from m_NameWithoutExtension, which
		// init sets.
		init();
		initFileNames(2);

		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);

		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Group _groupOptions = new Group(container,SWT.NONE);
		_groupOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		_groupOptions.setLayout(layout);
		_groupOptions.setText("Define export options");
		
		Composite compCheckCatalog = new Composite(_groupOptions, SWT.NONE);
		compCheckCatalog.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 1;
		compCheckCatalog.setLayout(layout);

		m_buttonExportCatalog = new Button (compCheckCatalog,SWT.CHECK); 
        m_buttonExportCatalog.setText(Resources.getString("WIZ_EXPORT_EXPORT_TAB_DEFINITION"));
        // Both parts start selected, so the page is complete as soon as it is shown.
        m_buttonExportCatalog.setSelection(true);
        
		Composite compCheckData = new Composite(_groupOptions, SWT.NONE);
		compCheckData.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 3;
		compCheckData.setLayout(layout);
		
        m_buttonExportData = new Button (compCheckData,SWT.CHECK); 
        m_buttonExportData.setText(Resources.getString("WIZ_EXPORT_EXPORT_TAB_DATA"));
        m_buttonExportData.setSelection(true);

        // Group : Data File Format
        Composite groupFileFormat = new Composite(compCheckData,SWT.NONE);
        {
			groupFileFormat.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
			layout = new GridLayout();
			layout.numColumns = 4;
			layout.makeColumnsEqualWidth = true;
			groupFileFormat.setLayout(layout);

        	Label labelFileFormat = new Label(groupFileFormat,SWT.NONE);
        	labelFileFormat.setText(Resources.getString("WIZ_IN_FORMAT"));
        	GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
        	gd.horizontalAlignment = SWT.END;
            labelFileFormat.setLayoutData(gd);

        	m_buttonRECORDS = new Button(groupFileFormat,SWT.RADIO);
            m_buttonRECORDS.setText("RECORDS");
            m_buttonRECORDS.setToolTipText("Loader internal format");

            m_buttonPAGES = new Button(groupFileFormat,SWT.RADIO);
            m_buttonPAGES.setText("PAGES");
            m_buttonPAGES.setToolTipText("Loader internal format");
        }
		initFileFormat(preferences.getDataFileFormat());

		m_compositeDetailsParent = new Composite(container,SWT.NONE);
		m_compositeDetailsParent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		m_compositeDetailsParent.setLayout(layout);
        m_buttonDetails = new Button(m_compositeDetailsParent,SWT.PUSH);
        // The details button gets this page's listener, which for it only refreshes the wizard
        // buttons, and an adapter that toggles the panel.
        m_buttonDetails.addListener(SWT.Selection,this);
        m_buttonDetails.setText(IDialogConstants.SHOW_DETAILS_LABEL);
        m_buttonDetails.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		handleDetailsButtonSelect();
        	}
        });
        
        addListener();
		setControl(container);
	}

	private	void	handleDetailsButtonSelect() {
		Shell shell = getShell();
		Point shellSize = shell.getSize();
		Composite composite = (Composite)getControl();
		// The panel exists only while shown, so its presence decides whether this call hides or
		// shows it.
		if (null != m_compositeDetails) {
			// Read the directory before disposing the panel so an edit made there survives hiding
			// it.
			m_PackageDir = m_compositeDetails.getPackageDirectory();
			m_compositeDetails.dispose();
	        m_compositeDetails = null;
			composite.layout();
			// Shrinking by the cached height returns the shell to its size before the panel was
			// shown.
			shell.setSize(shellSize.x,shellSize.y-m_DetailsCompositeHeight);
	        m_buttonDetails.setText(IDialogConstants.SHOW_DETAILS_LABEL);
		}
		else {
			String	_catalogFileName = "";
			String	_dataFileName = "";
			// Unchecked parts appear with an empty file name in the panel.
			if (true == m_buttonExportCatalog.getSelection()) {
				_catalogFileName = m_CatalogFile;
			}
			if (true == m_buttonExportData.getSelection()) {
				_dataFileName = m_DataFile;
			}
			m_compositeDetails = new ExportDetailsComposite(m_compositeDetailsParent,SWT.NONE,m_PackageDir,_catalogFileName,_dataFileName);
			// Measure only on the first show; later toggles reuse the cached height.
			if (m_DetailsCompositeHeight == -1) {
				Point	groupSize = m_compositeDetails.computeSize(SWT.DEFAULT,SWT.DEFAULT,true);
				m_DetailsCompositeHeight = groupSize.y;
			}
			shell.setSize(shellSize.x,shellSize.y+m_DetailsCompositeHeight);
			composite.layout();
	        m_buttonDetails.setText(IDialogConstants.HIDE_DETAILS_LABEL);
		}
	}

	public void handleEvent(Event e) {
		// Keeps an open panel's catalog name in step with the checkbox: empty when unchecked, the
		// generated name when checked.
		if (m_buttonExportCatalog == e.widget) {
			if (false == m_buttonExportCatalog.getSelection()) {
				if (null != m_compositeDetails) {
					m_compositeDetails.setCatalogFileName("");
				}
			}
			else {
				if (null != m_compositeDetails) {
					m_compositeDetails.setCatalogFileName(m_CatalogFile);
				}
			}
		}
		else if (m_buttonExportData == e.widget) {
			if (false == m_buttonExportData.getSelection()) {
				// Disable the Data Format selection boxes
				m_buttonRECORDS.setSelection(false);
				m_buttonRECORDS.setEnabled(false);
				m_buttonPAGES.setSelection(false);
				m_buttonPAGES.setEnabled(false);
				if (null != m_compositeDetails) {
					m_compositeDetails.setDataFileName("");
				}
			}
			else {
				// Enable the Data Format selection boxes
				m_buttonRECORDS.setEnabled(true);
				m_buttonPAGES.setEnabled(true);
				// Set the Data Format selection boxes
				initFileFormat(m_Wizard.getTransportPackage().getDataFileFormat());
				if (null != m_compositeDetails) {
					m_compositeDetails.setDataFileName(m_DataFile);
				}
			}
		}
		// Finally set the Wizard Buttons
		m_Wizard.getContainer().updateButtons();
	}
	
	private void init() {
		m_Wizard = (DBExportWizard) getWizard();
		// The trailing dot lets initFileNames append the extension directly.
		m_NameWithoutExtension = LoaderFileName.replaceSpecialCharacters(m_Wizard.getDBName())+".";
		m_PackageDir = preferences.getPackageDirectory();
	}

	@Override
	public boolean	isPageComplete() {
		// With both parts unchecked the page is incomplete, which disables Next here and Finish in
		// the wizard.
		if ((false == m_buttonExportCatalog.getSelection()) && (false == m_buttonExportData.getSelection())) {
			return false;
		}
		return true;
	}
	
	private void initFileFormat(int DataFileFormat) {
		m_buttonRECORDS.setSelection(true);
	}

	private void	initFileNames(int DataFileFormat) {
		m_CatalogFile = m_NameWithoutExtension + "CATALOG";
		m_DataFile = m_NameWithoutExtension + "DATA";
		// Both names are stored in the transport package before the user makes any choice;
		// saveDataToModel later rewrites only the names of the selected parts.
		m_Wizard.getTransportPackage().setCatalogFileName(m_CatalogFile);
		m_Wizard.getTransportPackage().setDataFileName(m_DataFile);
	}

	public void	saveDataToModel() {
		// 2 = RECORDS, 3 = PAGES
		if (true == m_buttonRECORDS.getSelection()) {
			m_Wizard.getTransportPackage().setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
		}
		else if (true == m_buttonPAGES.getSelection()) {
			m_Wizard.getTransportPackage().setDataFileFormat(ILoaderProperties.FILE_FORMAT_PAGES);
		}

		m_Wizard.getTransportPackage().setTransformCatalog(m_buttonExportCatalog.getSelection());
		m_Wizard.getTransportPackage().setTransformData(m_buttonExportData.getSelection());
		if (true == m_Wizard.getTransportPackage().getTransformCatalog()) {
			m_Wizard.getTransportPackage().setCatalogFileName(m_CatalogFile);
		}
		if (true == m_Wizard.getTransportPackage().getTransformData()) {
			m_Wizard.getTransportPackage().setDataFileName(m_DataFile);
		}
		// An open panel holds the latest directory; otherwise m_PackageDir keeps the preference
		// value or the one captured when the panel was hidden.
		if (null != m_compositeDetails) {
			m_PackageDir = m_compositeDetails.getPackageDirectory();
		}
		// The second argument is true when the directory matches the preference directory ignoring
		// case, e.g. C:\Export and c:\export.
		m_Wizard.getTransportPackage().setPackagePath(m_PackageDir,m_PackageDir.equalsIgnoreCase(preferences.getPackageDirectory()));
	}
}
