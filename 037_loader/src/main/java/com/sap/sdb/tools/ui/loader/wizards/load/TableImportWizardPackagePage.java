/*
 * Shows the available export packages in a checkbox table, lets the user check one, and decides
 * whether its table definition, its data or both can be imported into the target schema.
 * setTableViewerContent fills the table from a sorted set. checkStateChanged keeps at most one
 * package checked, asks the wizard whether the target table exists, and presets the two import
 * buttons. handleEvent reacts to later button changes with a warning or error message, and
 * isPageComplete uses the same state to gate the wizard buttons. saveDataToModel then copies the
 * choices into the wizard's transport package; it needs a checked package.
 */
package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;
import com.sap.sdb.tools.ui.loader.util.LoaderFileName;

import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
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
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * The page listens to both import buttons (handleEvent) and to the package checkboxes
 * (checkStateChanged), so both paths share the fields below.
 */
public class TableImportWizardPackagePage
	extends ImportWizardPage
	implements Listener, ICheckStateListener
{
	/**
	 * Set by init() when the controls are created; it gives access to the transport package and to
	 * the table existence check.
	 */
	private TableImportWizard m_Wizard = null;
	
	/**
	 * Holds the packages in the set's sorted order; a package's index here is also its row index
	 * in the table, because the content provider returns this vector's array.
	 */
	private Vector m_vectorPackages = null;
	
	/**
	 * -1 while no package is checked; otherwise the index in m_vectorPackages of the single
	 * checked package.
	 */
	private int m_IdxCurrentlyCheckedPackage = -1;
	
	private CheckboxTableViewer m_Viewer = null;
	
	private Button m_buttonCatalog = null;
	private Button m_buttonData = null;
	
	/**
	 * Written by the existence check in checkStateChanged and set to false when that check throws.
	 */
	private boolean m_bTargetTableExists = false;
	/**
	 * The checked package's source table name, used both as the name to look up in the target
	 * schema and in the messages.
	 */
	private String m_TargetTableName = null;
	
	/**
	 * Copied from the checked package's transform flags; they decide which buttons are enabled and
	 * which messages handleEvent shows.
	 */
	private boolean m_bExportPackageContainsData = false;
	private boolean m_bExportPackageContainsDefinition = false;
	
	LoaderPreferences preferences = LoaderUIPlugin.getPreferences();
	
	public TableImportWizardPackagePage(String pageName)
	{
		super(pageName, pageName);
		
		setTitle("Available export packages");	
		setDescription("Select the package to use for import");
	}
	
	public void createControl(Composite parent)
	{
		// Must run first so m_Wizard is available to every listener registered below.
		init();
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// SWT.SINGLE limits row selection only; several checkboxes could still be ticked, so
		// checkStateChanged unchecks the previous one itself.
		m_Viewer = CheckboxTableViewer.newCheckList(container, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		
		TableColumn tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Package name");
		tc.setWidth(120);
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Source DB");
		tc.setWidth(80);
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Source user");
		tc.setWidth(100);
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Source schema");
		tc.setWidth(100);
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Source table");
		tc.setWidth(100);
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Catalog");
		tc.setWidth(50);
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Data");
		tc.setWidth(50);		
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Create date");
		tc.setWidth(100);
		m_Viewer.getTable().setHeaderVisible(true);
		m_Viewer.setContentProvider(new ImportPackagesContentProvider());
		m_Viewer.setLabelProvider(new ImportPackagesLabelProvider());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 500;
		gd.horizontalSpan = 2;
		// Sizes the table to show about 15 rows before scrolling.
		gd.heightHint = m_Viewer.getTable().getItemHeight() * 15;
		m_Viewer.getControl().setLayoutData(gd);
		Label _labelDistance = new Label(container, SWT.NULL);
		_labelDistance.setText("");
		Group groupCatalogData = new Group(container, SWT.NULL);
		groupCatalogData.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		groupCatalogData.setLayout(layout);
		groupCatalogData.setText("Schema table definitions and data");
		m_buttonCatalog = new Button(groupCatalogData, SWT.CHECK);
		m_buttonCatalog.setText("Import table definitions");
		m_buttonCatalog.setSelection(false);
		// Both buttons stay disabled and unselected until a package is checked; checkStateChanged
		// then enables them from the package's contents.
		m_buttonCatalog.setEnabled(false);
		m_buttonData = new Button(groupCatalogData, SWT.CHECK);
		m_buttonData.setText("Import tables data");
		m_buttonData.setSelection(false);
		m_buttonData.setEnabled(false);
		addListener();
		setControl(container);
	}
	
	public boolean canFinish()
	{
		// Finishing is allowed exactly when the page is complete.
		if (true == isPageComplete())
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean isPageComplete()
	{
		// Complete only with a package checked and at least one import chosen, and never data
		// alone into a missing table; for example a missing table with only "data" ticked returns
		// false.
		if (0 == m_Viewer.getCheckedElements().length)
		{
			return false;
		}
		
		if ((false == m_buttonCatalog.getSelection()) &&
			(false == m_buttonData.getSelection()))
		{
			// table definition and data are not imported at all
			return false;
		}
		
		if ((false == m_bTargetTableExists) && (true == m_buttonData.getSelection()) &&
			(false == m_buttonCatalog.getSelection()))
		{
			// data cannot be loaded into a missing table without its definition
			return false;
		}
		
		return true;
	}
	
	public void handleEvent(final Event e)
	{
		// For an existing table only the definition option matters: ticking it means the table is
		// recreated, so a warning is shown.
		if (m_bTargetTableExists)
		{
			if (m_bExportPackageContainsDefinition)
			{
				if (true == m_buttonCatalog.getSelection())
				{
					// table will be recreated
					showTableDefMsg();
				}
				else
				{
					// null is used to remove and hide the error message in the message box (otherwise the error message will persist in the message area)
					setMessage(null);
				}
			}
		}
		else
		{
			// For a missing table, data without a definition cannot be loaded, so an error is
			// shown until the definition is ticked or the data unticked.
			if (m_bExportPackageContainsDefinition && m_bExportPackageContainsData)
			{
				if (true == m_buttonData.getSelection() && false == m_buttonCatalog.getSelection())
				{
					showTableDataMsg();
				}
				else
				{
					// null is used to remove and hide the error message in the message box (otherwise the error message will persist in the message area)
					setMessage(null);
				}
			}
			else if (m_bExportPackageContainsData)
			{
				if(true == m_buttonData.getSelection())
				{
					showTableDataMsg();
				}
				else
				{
					// null is used to remove and hide the error message in the message box (otherwise the error message will persist in the message area)
					setMessage(null);
				}
			}
		}
		// The button states feed isPageComplete, so Next/Finish must be re-evaluated after every
		// change.
		m_Wizard.getContainer().updateButtons();
	}

	private void init()
	{
		// The cast requires the page to be hosted by a TableImportWizard.
		m_Wizard = (TableImportWizard) getWizard();
	}
	
	private void addListener()
	{
		m_Viewer.addCheckStateListener(this);
		
		m_buttonCatalog.addListener(SWT.Selection, this);
		m_buttonData.addListener(SWT.Selection, this);
	}

	/**
	 * Requires a checked package: with m_IdxCurrentlyCheckedPackage at -1 the Vector.get below
	 * throws. Null source values leave the transport package's existing values untouched.
	 */
	public void saveDataToModel()
	{
		// set catalog/data check
		m_Wizard.getTransportPackage().setTransformCatalog(m_buttonCatalog.getSelection());
		m_Wizard.getTransportPackage().setTransformData(m_buttonData.getSelection());
		
		// set package reference
		TransportPackageTable _sourcePackage = ((TransportPackageTable)m_vectorPackages.get(m_IdxCurrentlyCheckedPackage));
		m_Wizard.getTransportPackage().setPackageReference(_sourcePackage.getPackageName());
		
		String _param = null;
		
		// set source host name
		_param = _sourcePackage.getSourceHostName();
		if (null != _param)
		{
			m_Wizard.getTransportPackage().setSourceHostName(_param);
		}
		
		// set source database name
		_param = _sourcePackage.getSourceDB();
		if (null != _param)
		{
			m_Wizard.getTransportPackage().setSourceDB(_param);
		}
		
		// set source user name
		_param = _sourcePackage.getSourceUserName();
		if (null != _param)
		{
			m_Wizard.getTransportPackage().setSourceUserName(_param);
		}
		
		// set schema name
		String _sourceSchemaName = _sourcePackage.getSourceSchemaName();
		if (null != _sourceSchemaName)
		{
			m_Wizard.getTransportPackage().setSourceSchemaName(_sourceSchemaName);
			// Schema mapping is switched on only when the schemas differ ignoring case, so "SALES"
			// and "sales" need no mapping; it is never switched off here.
			if (false == _sourceSchemaName.equalsIgnoreCase(m_Wizard.getTransportPackage().getTargetSchemaName()))
			{
				m_Wizard.getTransportPackage().setUseSchemaMapping(true);
			}
		}
		
		// set table name
		String _tableName = null;
		// A table name given to the wizard beforehand wins over the package's source table name.
		if (false == m_Wizard.getTableNameInitiallySet())
		{
			_tableName = _sourcePackage.getSourceTableName();
		}
		else
		{
			_tableName = m_Wizard.getTableName();
		}
		m_Wizard.getTransportPackage().setTargetTableName(_tableName);
		
		// set table drop flag
		if ((m_bTargetTableExists) && (true == m_buttonCatalog.getSelection()))
		{
			m_Wizard.getTransportPackage().setDropTableBeforeImport(true);
		}
		
		// set catalog/data file name
		String _tmp = LoaderFileName.replaceSpecialCharacters(_sourceSchemaName) + "." + LoaderFileName.replaceSpecialCharacters(_tableName) + ".";
		m_Wizard.getTransportPackage().setCatalogFileName(_tmp + "CATALOG");
		m_Wizard.getTransportPackage().setDataFileName(_tmp + "DATA");
		m_Wizard.getTransportPackage().setDataFileFormat(_sourcePackage.getDataFileFormat());
	}
	
	public void setTableViewerContent(TreeSet packages)
	{
		// A new package list invalidates the old index, so the checked index is reset along with
		// the checks.
		m_vectorPackages = new Vector<TransportPackageTable>(packages);
		m_IdxCurrentlyCheckedPackage = -1;
		
		m_Viewer.setInput(m_vectorPackages);
		m_Viewer.setAllChecked(false);
		
		// Removes any message left over from the previous package list.
		setMessage(null);
	}

	class ImportPackagesContentProvider implements IStructuredContentProvider
	{
		public Object[] getElements(Object vectorPackages)
		{
			// Input that is not a Vector yields no elements.
			if (vectorPackages instanceof Vector)
			{
				return ((Vector)vectorPackages).toArray();
			}
			return null;
		}
		
		public void dispose()
		{
			
		}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			
		}
	}

	class ImportPackagesLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		/**
		 * These indexes must follow the order in which createControl adds the table columns.
		 */
		private static final int COL_PACKAGE_NAME = 0;
		private static final int COL_SOURCE_DB_NAME = 1;
		private static final int COL_SOURCE_USER_NAME = 2;
		private static final int COL_SOURCE_SCHEMA_NAME = 3;
		private static final int COL_SOURCE_TABLE_NAME = 4;
		private static final int COL_CATALOG = 5;
		private static final int COL_DATA = 6;
		private static final int COL_CREATE_DATE = 7;
				
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}
		
		public String getColumnText(Object element, int columnIndex) 
		{
			if (element instanceof TransportPackageTable)
			{
				TransportPackageTable _tp = ((TransportPackageTable)element);
				
				switch (columnIndex)
				{
					case COL_PACKAGE_NAME:
						return _tp.getPackageName();
					case COL_SOURCE_DB_NAME:
						return _tp.getSourceDB();
					case COL_SOURCE_USER_NAME:
						return _tp.getSourceUserName();
					case COL_SOURCE_SCHEMA_NAME:
						return _tp.getSourceSchemaName();
					case COL_SOURCE_TABLE_NAME:
						return _tp.getSourceTableName();
					case COL_CATALOG:
						// The flag columns show "X" when the package contains that part and a
						// blank otherwise.
						String x = " ";
						if (true == _tp.getTransformCatalog()) 
						{
							x = "X";
						}
						return x;
					case COL_DATA:
						x = " ";
						if (true == _tp.getTransformData())
						{
							x = "X";
						}
						return x;
					case COL_CREATE_DATE:
						return _tp.getCreateDate();
				}
			}
			// Unknown elements or column indexes get no text.
			return null;
		}
	}

	// ICheckStateListener (selection of package):
	public void checkStateChanged(final CheckStateChangedEvent event)
	{
		// Clears the old message first; the steps below may set a new one.
		setMessage(null);
		
		// Taken before any change so the previous row selection can be cleared.
		int[] _selectionIndices = m_Viewer.getTable().getSelectionIndices();
		
		Object _elem = event.getElement();
		// Works because the vector and the table rows share the same order.
		int _idx = m_vectorPackages.indexOf(_elem);
		
		// Unchecking the only checked package ends here: everything is reset and the page becomes
		// incomplete.
		if (0 == m_Viewer.getCheckedElements().length)
		{
			// all packages are currently unchecked
			m_buttonCatalog.setEnabled(false);
			m_buttonCatalog.setSelection(false);
			m_buttonData.setEnabled(false);
			m_buttonData.setSelection(false);
			
			m_IdxCurrentlyCheckedPackage = -1;
		}
		else
		{
			// another package was checked: uncheck the previously checked one
			if (m_IdxCurrentlyCheckedPackage != _idx)
			{
				if (-1 != m_IdxCurrentlyCheckedPackage)
				{
					m_Viewer.setChecked(m_vectorPackages.get(m_IdxCurrentlyCheckedPackage), false);
				}
				if (0 != _selectionIndices.length)
				{
					m_Viewer.getTable().deselect(_selectionIndices[0]);
				}
				
				m_IdxCurrentlyCheckedPackage = _idx;
				// Moves the row highlight to the checked package.
				m_Viewer.getTable().select(_idx);
				
				TransportPackageTable _package = (TransportPackageTable)m_vectorPackages.get(_idx);
				
				// check if package contains table definition (can it be transported at all?)
				m_bExportPackageContainsDefinition = _package.getTransformCatalog();
				m_buttonCatalog.setEnabled(m_bExportPackageContainsDefinition);
				// The definition choice is reset here, while the data choice is set from the
				// existence result below.
				m_buttonCatalog.setSelection(false);
				
				// check if package contains table data
				m_bExportPackageContainsData = _package.getTransformData();
				m_buttonData.setEnabled(m_bExportPackageContainsData);
				
				// store target table name with source table name
				m_TargetTableName = _package.getSourceTableName();
				
				// check if target table exists
				try
				{
					IProgressService _progressService = PlatformUI.getWorkbench().getProgressService();
					// busyCursorWhile blocks until the database check finishes, so
					// m_bTargetTableExists is up to date when the code below reads it.
					_progressService.busyCursorWhile(new IRunnableWithProgress()
					{
						// table check in database
						public void run(IProgressMonitor monitor)
						{
							monitor.beginTask("Checking for table existence...", 0);
							
							m_bTargetTableExists = m_Wizard.existsTargetTable(m_Wizard.getTransportPackage().getTargetUserName(),
							                                                  m_Wizard.getTransportPackage().getTargetSchemaName(),
							                                                  m_TargetTableName);
						}
					});
					
				}
				catch (Exception e)
				{
					// Any failure of the check is logged and treated as a missing table.
					CorePlugin.logConsoleError("Error in TableImportWizardPackagePage::checkStateChanged: " + e.toString());
					m_bTargetTableExists = false;
				}
				// Presets: existing table gives definition off and data as contained; a missing
				// table with a definition gives definition on and data as contained; a missing
				// table with only data shows the error and leaves data off; a package with neither
				// leaves the page incomplete.
				if (true == m_bTargetTableExists)
				{
					if (true == m_bExportPackageContainsDefinition)
					{
						// table definitions are unchecked, data import is possible
						m_buttonCatalog.setSelection(false);
					}
					m_buttonData.setSelection(m_bExportPackageContainsData);
				}
				else
				{
					// table does not exist at all
					if (true == m_bExportPackageContainsDefinition)
					{
						// table definitions will be checked
						m_buttonCatalog.setSelection(true);
						// table data are checked as contained in the export package
						m_buttonData.setSelection(m_bExportPackageContainsData);
					}
					else if (true == m_bExportPackageContainsData)
					{
						// display a message in the message box
						showTableDataMsg();
						// table data will not be checked
						m_buttonData.setSelection(false);
					}
				}
			}
		}
		
		// update the wizard Next button
		m_Wizard.getContainer().updateButtons();
	}
	
	/**
	 * A warning only; the page can still be completed.
	 */
	private void showTableDefMsg()
	{
		setMessage("Table " + m_TargetTableName + " exists in schema " + m_Wizard.getTransportPackage().getTargetSchemaName() + "; table will be recreated",
		              IMessageProvider.WARNING);
	}
	
	/**
	 * Shown as an error, matching the case that isPageComplete rejects.
	 */
	private void showTableDataMsg()
	{
		setMessage("Table " + m_TargetTableName + " does not exist in schema " + m_Wizard.getTransportPackage().getTargetSchemaName() + "; data transport impossible",
		              IMessageProvider.ERROR);
	}
}
