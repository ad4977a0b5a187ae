/*
 * Collects the export options for one table: whether to export the table definition (catalog)
 * and/or the data, the data file format, and the package directory, which an optional details
 * panel can show and edit. createControl first runs init, which reads the owning
 * ExportTableWizard, derives the base file name from schema and table, and loads the package
 * directory and transport package; it then builds the widgets and applies defaults from the loader
 * preferences. Checkbox and radio clicks go through handleEvent, which keeps the details panel in
 * sync and asks the wizard to re-evaluate Next and Finish. saveDataToModel copies the final
 * choices into the transport package.
 */
package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.loader.transport.TransportPackageTable;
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

public class ExportTableWizardCatalogFilePage extends WizardPage
	implements	Listener
{
	/* Members for wizard instance */
	private ExportTableWizard m_Wizard = null;

	/* Members for collecting information from user */
	private String m_CatalogFile = null;
	private String m_DataFile    = null;
	/**
	 * Holds the sanitized schema and table names joined and followed by a dot, so suffixes append
	 * directly; for example, schema S and table T give "S.T.", then "S.T.CATALOG" and "S.T.DATA".
	 */
	private String m_NameWithoutExtension = null;
	/**
	 * Starts from the preference value and is refreshed from the details panel when the panel is
	 * hidden or the page is saved, so edits made in the panel survive hiding it.
	 */
	private String m_PackageDir = null;

	/* Screen elements */
	private Button m_buttonExportCatalog = null;
	private Button m_buttonExportData    = null;
	private Button m_buttonCSV           = null;
	private Button m_buttonFWV           = null;
	private Button m_buttonRECORDS       = null;

	private Button m_buttonDetails          = null;
	/**
	 * Null whenever the details panel is hidden; every handler that touches it checks for null
	 * first.
	 */
	private ExportDetailsComposite m_compositeDetails = null;
	private Composite m_compositeDetailsParent = null;

	/**
	 * -1 means the details panel has not been measured yet; the height is measured on the first
	 * show and reused for both growing and shrinking, so the shell returns to its earlier size.
	 */
	private int	m_DetailsCompositeHeight = -1;

	/* Members from model */
	private TransportPackageTable m_TransportPackage = null;

	LoaderPreferences preferences   = LoaderUIPlugin.getPreferences();



	public ExportTableWizardCatalogFilePage(String pageName)
	{
		super(pageName, Resources.getString("WIZ_EXPORT_EXPORT_OPTIONS"), null);

		setDescription(Resources.getString("WIZ_EXPORT_SELECT_EXPORT_OPTIONS"));
	}

	
	public void createControl(Composite parent)
	{
		// Must run before initFileNames, because that method builds on the base name that init
		// sets.
		init();

		//get default values
		initFileNames(preferences.getDataFileFormat());
		
		//main composite
		Composite container = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		container.setLayoutData(gd);

		//group Export options
		Group _groupOptions = new Group(container, SWT.NONE);
		_groupOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		_groupOptions.setLayout(layout);
		_groupOptions.setText("Define export options");

		//composite checkbox catalog file
		Composite compCheckCatalog = new Composite(_groupOptions, SWT.NULL);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		compCheckCatalog.setLayoutData(gd);
		layout = new GridLayout();
		layout.numColumns = 1;
		compCheckCatalog.setLayout(layout);

		//checkbox catalog file
		m_buttonExportCatalog = new Button(compCheckCatalog, SWT.CHECK);
		m_buttonExportCatalog.setText(Resources.getString("WIZ_EXPORT_EXPORT_TAB_DEFINITION"));
		// Both options start checked, so the page is complete as soon as it is shown.
		m_buttonExportCatalog.setSelection(true);

		//composite checkbox data file
		Composite compCheckData = new Composite(_groupOptions, SWT.NULL);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		compCheckData.setLayoutData(gd);
		layout = new GridLayout();
		layout.numColumns = 3;
		compCheckData.setLayout(layout);

		//checkbox data file
		m_buttonExportData = new Button(compCheckData, SWT.CHECK);
		m_buttonExportData.setText(Resources.getString("WIZ_EXPORT_EXPORT_TAB_DATA"));
		m_buttonExportData.setSelection(true);

		//group data file format
		Composite groupFileFormat = new Composite(compCheckData, SWT.NULL);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		groupFileFormat.setLayoutData(gd);
		layout = new GridLayout();
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = true;
		groupFileFormat.setLayout(layout);

		//label Format
		Label labelFileFormat = new Label(groupFileFormat, SWT.NULL);
		labelFileFormat.setText(Resources.getString("WIZ_IN_FORMAT"));
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		gd.horizontalAlignment = SWT.END;
		labelFileFormat.setLayoutData(gd);

		//data file format CSV/FWV/Records Radio Buttons

		m_buttonCSV = new Button(groupFileFormat, SWT.RADIO);
		m_buttonCSV.setText("CSV");

		m_buttonCSV.setToolTipText("Comma separated values");

		m_buttonFWV = new Button(groupFileFormat, SWT.RADIO);
		m_buttonFWV.setText("FWV");
		m_buttonFWV.setToolTipText("Columnar values");

		m_buttonRECORDS = new Button(groupFileFormat, SWT.RADIO);
		m_buttonRECORDS.setText("RECORDS");
		m_buttonRECORDS.setToolTipText(Resources.getString("WIZ_LOADER_INTERNAL_FORMAT"));

		//set format according to preferences
		initFileFormat(preferences.getDataFileFormat());

		//composite parent Details
		m_compositeDetailsParent = new Composite(container, SWT.NULL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		m_compositeDetailsParent.setLayoutData(gd);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		m_compositeDetailsParent.setLayout(layout);

		//button show/hide details
		m_buttonDetails = new Button(m_compositeDetailsParent, SWT.PUSH);
		// The button is registered both with this page's handleEvent, which matches none of its
		// branches and so only refreshes the wizard buttons, and with the adapter below, which
		// toggles the details panel.
		m_buttonDetails.addListener(SWT.Selection, this);
		m_buttonDetails.setText(IDialogConstants.SHOW_DETAILS_LABEL);
		m_buttonDetails.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				handleDetailsButtonSelect();
			}

		});

		addListener();

		setControl(container);
	}	
	
	/*	This page can flip to the next page only if data is exported in a format other than RECORDS */
	public boolean canFlipToNextPage()
	{
		// Example outcomes: data checked with CSV or FWV gives true; data checked with RECORDS
		// gives false; only the catalog checked gives false. Next is therefore offered only when
		// data is exported in a non-RECORDS format.
		if (null != getErrorMessage())
			return false;

		//isPageComplete checks that at least one export option is selected
		if (false == isPageComplete())
			return false;
		else
		{
			if (true == m_buttonExportData.getSelection())
			{
				//records format has been checked
				if (true == m_buttonRECORDS.getSelection())
					return false;
			}
			else if (true == m_buttonExportCatalog.getSelection())
			{
				//in case we do not export data
				return false;
			}
			return true; 
		}
	}

	public boolean canFinish()
	{
		// Finish is allowed as soon as at least one of the two export options is checked, whatever
		// data format is chosen.
		if (	true == isPageComplete()
				&&
				(true == m_buttonExportData.getSelection()
				||
				true == m_buttonExportCatalog.getSelection()
				)
			)
				return true;
		return false;
	}

	/**
	 * Completeness ignores the data format, so an export of the catalog alone counts as complete.
	 */
	@Override
	public boolean isPageComplete()
	{
		//at least catalog or data has to be exported
		if	(	false == m_buttonExportCatalog.getSelection()
				&&
				false == m_buttonExportData.getSelection()
			)
		{
			return false;
		}

		return true;
	}

	public void handleEvent(Event e)
	{
		if (m_buttonExportCatalog == e.widget)
		{
			// Unchecking blanks only the name shown in the details panel; m_CatalogFile is kept,
			// so checking again restores it.
			if (false == m_buttonExportCatalog.getSelection())
			{
				//set catalog file name 
				//catalog file is empty
				if (null != m_compositeDetails)
					m_compositeDetails.setCatalogFileName("");
			}

			else
			{
				//set catalog file name in details composite
				if (null != m_compositeDetails)
					m_compositeDetails.setCatalogFileName(m_CatalogFile);
			}
				
		}
		else if (m_buttonExportData == e.widget)
		{
			// All format radios are deselected as well as disabled, so saveDataToModel finds none
			// selected and leaves the model's format unchanged.
			if (false == m_buttonExportData.getSelection())
			{
				//disable all data file format buttons
				m_buttonCSV.setSelection(false);
				m_buttonCSV.setEnabled(false);

				m_buttonFWV.setSelection(false);
				m_buttonFWV.setEnabled(false);

				m_buttonRECORDS.setSelection(false);
				m_buttonRECORDS.setEnabled(false);

				if (null != m_compositeDetails)
					m_compositeDetails.setDataFileName("");
			}
			else
			{
				//enable data file format buttons
				m_buttonCSV.setEnabled(true);
				m_buttonFWV.setEnabled(true);

				//we will allways offer Records format
				m_buttonRECORDS.setEnabled(true);

				//set data file format according to the transport package
				initFileFormat(m_TransportPackage.getDataFileFormat());

				//set data file name in details composite
				if (null != m_compositeDetails)
					m_compositeDetails.setDataFileName(m_DataFile);
			}
		}
		
		//buttons Finish/Next in wizard
		m_Wizard.getContainer().updateButtons();
	}

	/**
	 * Clicks on the format radios match no branch in handleEvent, but they still reach its final
	 * updateButtons call, which re-evaluates Next when switching to or from RECORDS.
	 */
	private void addListener()
	{
		//checkbox export catalog
		m_buttonExportCatalog.addListener(SWT.Selection, this);

		//checkbox export data
		m_buttonExportData.addListener(SWT.Selection, this);

		//data file formats
		m_buttonCSV.addListener(SWT.Selection, this);
		m_buttonFWV.addListener(SWT.Selection, this);
		m_buttonRECORDS.addListener(SWT.Selection, this);
	}

	//Show/Hide Details Handling
	private void handleDetailsButtonSelect()
	{
		Shell shell = getShell();
		// The size is read before the panel is added or removed, so the shell is resized relative
		// to its current size by the remembered panel height.
		Point shellSize = shell.getSize();
		Composite composite = (Composite) getControl();

		if (null != m_compositeDetails)
		{
			//store package directory
			m_PackageDir = m_compositeDetails.getPackageDirectory();

			m_compositeDetails.dispose();
			m_compositeDetails = null;
			composite.layout();

			//resize the shell
			shell.setSize(shellSize.x, shellSize.y - m_DetailsCompositeHeight);

			m_buttonDetails.setText(IDialogConstants.SHOW_DETAILS_LABEL);
		}
		else
		{
		    // Options that are not checked are shown with empty names, matching what handleEvent
		    // sets when a checkbox is cleared.
		    String _catalogFileName = "";
		    String _dataFileName    = "";

		    if (true == m_buttonExportCatalog.getSelection())
		    	_catalogFileName = m_CatalogFile;

		    if (true == m_buttonExportData.getSelection())
		    	_dataFileName = m_DataFile;

			m_compositeDetails = new ExportDetailsComposite(
											m_compositeDetailsParent,
											SWT.NULL,
											m_PackageDir,
											_catalogFileName,
											_dataFileName);

			// Measured only on the first show, so later shows and hides use the same height even
			// if the panel's preferred size changes.
			if (-1 == m_DetailsCompositeHeight)
			{
				//remember the hight of the CompositeDetails
				Point groupSize = m_compositeDetails.computeSize(-1, -1, true);
				m_DetailsCompositeHeight = groupSize.y;
			}

			//resize the shell by the height of groups details
			shell.setSize(shellSize.x, shellSize.y + m_DetailsCompositeHeight);

			composite.layout();

			m_buttonDetails.setText(IDialogConstants.HIDE_DETAILS_LABEL);
		}
	}

	
	private void init()
	{
		// The cast assumes the page belongs to an ExportTableWizard, and getWizard returns that
		// wizard only after the page has been added to it, which is why this runs from
		// createControl and not from the constructor.
		m_Wizard = (ExportTableWizard)getWizard();

		m_NameWithoutExtension = LoaderFileName.replaceSpecialCharacters(m_Wizard.getSchemaName()) 
									+ "." +
								 LoaderFileName.replaceSpecialCharacters(m_Wizard.getTableName())
									+ ".";
		m_PackageDir = preferences.getPackageDirectory();
		
		m_TransportPackage = m_Wizard.getTransportPackage();
	}
	
	/**
	 * Any value other than the CSV or FWV constant selects RECORDS. Each radio is set explicitly
	 * because a programmatic setSelection in SWT does not clear the other radio buttons of the
	 * group.
	 */
	private void initFileFormat(int DataFileFormat)
	{
		//0 = CSV, 1 = FWV, otherwise RECORDS
		if (ILoaderProperties.FILE_FORMAT_CSV == DataFileFormat)
		{
			m_buttonCSV.setSelection(true);
			m_buttonFWV.setSelection(false);
			m_buttonRECORDS.setSelection(false);
		}
		else if (ILoaderProperties.FILE_FORMAT_FWV == DataFileFormat)
		{
			m_buttonCSV.setSelection(false);
			m_buttonFWV.setSelection(true);
			m_buttonRECORDS.setSelection(false);
		}
		else
		{
			m_buttonCSV.setSelection(false);
			m_buttonFWV.setSelection(false);
			m_buttonRECORDS.setSelection(true);
		}
	}
	
	/**
	 * The names do not depend on the format argument: with the base "S.T.", they are always
	 * "S.T.CATALOG" and "S.T.DATA".
	 */
	private void initFileNames(int DataFileFormat)
	{
		m_CatalogFile = m_NameWithoutExtension + "CATALOG";
		m_DataFile    = m_NameWithoutExtension + "DATA";
	}
	
	/**
	 * Writes the format only if a radio is selected, the two export flags, file names only for the
	 * parts being exported, and the package path. The path is flagged as the default when it
	 * equals the preference directory, ignoring case. Every column is always marked for
	 * processing.
	 */
	public void saveDataToModel()
	{
		if (true == m_buttonCSV.getSelection())
			m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_CSV);
		else if (true == m_buttonFWV.getSelection())
			m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_FWV);
		else if (true == m_buttonRECORDS.getSelection())
			m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);

		m_TransportPackage.setTransformCatalog(m_buttonExportCatalog.getSelection());
		m_TransportPackage.setTransformData(m_buttonExportData.getSelection());

		// Reads back the flags that were just set, so a file name is written only for the parts
		// that will actually be exported.
		if (true  == m_TransportPackage.getTransformCatalog())
			m_TransportPackage.setCatalogFileName(m_CatalogFile);

		if (true == m_TransportPackage.getTransformData())
			m_TransportPackage.setDataFileName(m_DataFile);

		//store package dir from 
		//details
		if (null != m_compositeDetails)
			m_PackageDir = m_compositeDetails.getPackageDirectory();

		//set package path in model
		m_TransportPackage.setPackagePath(m_PackageDir, m_PackageDir.equalsIgnoreCase(preferences.getPackageDirectory()));
		
		//we save only all columns
		m_TransportPackage.setProcessAllColumns(true);
	}

}
