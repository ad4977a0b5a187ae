package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.loader.transport.TransportPackageDB;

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
import org.eclipse.swt.widgets.TableColumn;

/**
 * This page lists transport packages that the user may choose for import
 */
public class DBImportWizardPackagePage extends ImportWizardPage implements Listener, ICheckStateListener
{
	private DBImportWizard m_Wizard = null;

	//All packages offered in this page
	private Vector m_vectorPackages = null;

	//The index of the currently checked package in the vector WITH ALL packages (see above)
	private int m_IdxCurrentlyCheckedPackage = -1;

	//Reference to table viewer of packages
	private CheckboxTableViewer m_Viewer = null;

	private Button m_buttonCatalog = null;
	private Button m_buttonData = null;

	/**
	 * Constructor
	 * @param pageName Name of the page
	 */
	public DBImportWizardPackagePage(String pageName)
	{
		// The page name doubles as the title here, but setTitle below replaces it.
		super(pageName, pageName);

		setTitle("Available export packages");
		setDescription("Select the package to use for import");
	}

	/** 
	 * Build the user interface of the page
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		init();
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		//Create a table viewer containing the available packages
		m_Viewer = CheckboxTableViewer.newCheckList(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		// SWT.SINGLE limits row selection only; the rule of one checked package is kept by
		// checkStateChanged.
		TableColumn tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Package name");
		tc.setWidth(120);
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Source DB");
		tc.setWidth(80);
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
		// The table is tall enough for about 15 rows.
		gd.heightHint = m_Viewer.getTable().getItemHeight() * 15;
		m_Viewer.getControl().setLayoutData(gd);

		//A label as a spacer
		Label _labelDistance = new Label(container, SWT.NONE);
		_labelDistance.setText("");

		//The "User table definitions and data" group
		Group groupCatalogData = new Group(container, SWT.NONE);
		groupCatalogData.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		groupCatalogData.setLayout(layout);
		groupCatalogData.setText("User table definitions and data");

		//The "Import catalog" button - initially disabled
		m_buttonCatalog = new Button(groupCatalogData,SWT.CHECK);
		m_buttonCatalog.setText("Import table definitions");
		m_buttonCatalog.setSelection(false);
		// The button stays disabled until a package is checked; from then on its enabled state
		// follows what that package contains.
		m_buttonCatalog.setEnabled(false);

		//The "Import data" button - initially disabled
		m_buttonData = new Button(groupCatalogData,SWT.CHECK);
		m_buttonData.setText("Import tables data");
		m_buttonData.setSelection(false);
		m_buttonData.setEnabled(false);

		//Add listener to all input elements of this page
		addListener();

		setControl(container);
	}

	/**
	 * This function contains the logic for the "Finish" button in this page
	 */
	public boolean canFinish()
	{
		// This gives the same answer as isPageComplete.
		if (true == isPageComplete())
			return true;
		else
			return false;
	}

	/**
	 * Update the state of the "Finish" and "Next" button
	 */
	public boolean isPageComplete()
	{
		//?No package selected
		if (0==m_Viewer.getCheckedElements().length)
			return false;

		//?Import neither catalog nor data
		if (false == m_buttonCatalog.getSelection() && false == m_buttonData.getSelection())
			return false;

		return true;
	}

	/**
	 * Handle button selections 
	 */
	public void handleEvent(Event e)
	{
		// Every toggle of the catalog or data box re-evaluates Next and Finish.
		m_Wizard.getContainer().updateButtons();
	}

	/**
	 * Initialize the needed instances 
	 */
	private void init()
	{
		m_Wizard = (DBImportWizard)getWizard();
	}

	/**
	 * Add listeners to all input elements on this page
	 */
	private void addListener()
	{
		m_Viewer.addCheckStateListener(this);
		m_buttonCatalog.addListener(SWT.Selection, this);
		m_buttonData.addListener(SWT.Selection, this);
	}

	/**
	 * Write selected settings to the model
	 */
	public void saveDataToModel()
	{
		//What to import?
		m_Wizard.getTransportPackage().setTransformCatalog(m_buttonCatalog.getSelection());
		m_Wizard.getTransportPackage().setTransformData(m_buttonData.getSelection());

		//Get transport package reference & update content of this'one
		TransportPackage _referencePackage = (TransportPackage)m_vectorPackages.get(m_IdxCurrentlyCheckedPackage);
		// The get above requires a package to have been checked; with m_IdxCurrentlyCheckedPackage
		// at -1 it throws. Only the reference package's name is stored.
		m_Wizard.getTransportPackage().setPackageReference(_referencePackage.getPackageName());

		String _param = null;
		//Copy admin parameters
		_param = _referencePackage.getSourceHostName();
		// Null source fields leave the values already in the target package unchanged.
		if (null != _param)
			m_Wizard.getTransportPackage().setSourceHostName(_param);
		_param = _referencePackage.getSourceDB();
		if (null != _param)
			m_Wizard.getTransportPackage().setSourceDB(_param);
		_param = _referencePackage.getSourceUserName();
		if (null != _param)
			m_Wizard.getTransportPackage().setSourceUserName(_param);

		//Data file format
		m_Wizard.getTransportPackage().setDataFileFormat(_referencePackage.getDataFileFormat());
	}

	/**
	 * Class implements the content provider for the package viewer
	 */
	class ImportPackagesContentProvider implements IStructuredContentProvider
	{
		/** 
		 * Dispose the object
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose()
		{
		}

		/** 
		 * Takes the content of the viewer object and returns it as an Object[]
		 * in order to display it in the viewer 
		 * 
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object vectorPackages)
		{
			// Any input other than a Vector yields null.
			if (vectorPackages instanceof Vector)
				return ((Vector)vectorPackages).toArray();
			else
				return null;
		}

		/** 
		 * Handle changed input after the creation of the viewer
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}

	/**
	 * Class implements the label provider for the packages viewer
	 */
	class ImportPackagesLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		/**
		 * These indices must match the order of the TableColumns created in createControl.
		 */
		private static final int COL_PACKAGE_NAME = 0;
		private static final int COL_SOURCE_DB_NAME = 1;
		private static final int COL_CATALOG = 2;
		private static final int COL_DATA = 3;
		private static final int COL_CREATE_DATE = 4;

		/**
		 * ITableLabelProvider implementation
		 */

		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		public String getColumnText(Object element, int columnIndex)
		{
			//Transport package
			if (element instanceof TransportPackageDB)
			{
				TransportPackageDB _tp = (TransportPackageDB) element;
				switch (columnIndex)
				{
				case COL_PACKAGE_NAME:
					return _tp.getPackageName();
				case COL_SOURCE_DB_NAME:
					return _tp.getSourceDB();
				case COL_CATALOG:
				{
					// X marks a package that contains the part; a blank means it does not.
					String x = " ";
					if (true == _tp.getTransformCatalog())
						x = "X";
					return x;
				}
				case COL_DATA:
				{
					String x = " ";
					if (true == _tp.getTransformData())
						x = "X";
					return x;
				}
				case COL_CREATE_DATE:
					return _tp.getCreateDate();
				}
			}
			
			// Null is returned for elements that are not TransportPackageDB and for unknown column
			// indices.
			return null;
		}
	}
		
	/** 
	 * Handle the change of a check state inside the viewer;
	 * only one package can be checked at a time
	 * 
	 * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent)
	 */
	public void checkStateChanged(CheckStateChangedEvent event)
	{
		//Remember which item has been selected by the user
		int[] _selectionIndices = m_Viewer.getTable().getSelectionIndices();

		//Fetch check style event element and determine it's index inside the table viewer
		Object _elem = event.getElement();
		// The Vector index equals the table row, because the viewer shows the Vector in order with
		// no sorter or filter.
		int _idx = m_vectorPackages.indexOf(_elem);

		// Unchecking the current package, or checking it again, changes nothing here, so the index
		// and button states stay as they are. The page then relies on getCheckedElements to notice
		// that nothing is checked.
		if (m_IdxCurrentlyCheckedPackage != _idx)//?User selected another element
		{
			//Uncheck previously selected item
			if (-1 != m_IdxCurrentlyCheckedPackage)
				m_Viewer.setChecked(m_vectorPackages.get(m_IdxCurrentlyCheckedPackage), false);

			//Forget previously selected items
			if (0 != _selectionIndices.length)
				m_Viewer.getTable().deselect(_selectionIndices[0]);

			//Remember currently checked package
			m_IdxCurrentlyCheckedPackage = _idx;
			// The row selection follows the check.
			m_Viewer.getTable().select(_idx);
			
			//Update status of "Catalog" and "Data" buttons, select them in case they are enabled
			TransportPackage _package = (TransportPackage)m_vectorPackages.get(_idx);
			
			// A part is enabled and preselected only if the package contains it; the user may
			// still clear it.
			boolean _transform = _package.getTransformCatalog();
			m_buttonCatalog.setEnabled(_transform);
			m_buttonCatalog.setSelection(_transform);
			
			_transform = _package.getTransformData();
			m_buttonData.setEnabled(_transform);
			m_buttonData.setSelection(_transform);
		}

		//Update "Next" and "Finish" button
		m_Wizard.getContainer().updateButtons();
	}

	/**
	 * Saves the possible transport packages in a class member vector
	 * and updates the table viewer according to this data 
	 * 
	 * @param packages a treeset of transport packages
	 */
	public void setTableViewerContent(TreeSet packages)
	{
		// The Vector keeps the TreeSet's sorted order, and m_IdxCurrentlyCheckedPackage indexes
		// into it.
		m_vectorPackages = new Vector(packages);
		m_Viewer.setInput(m_vectorPackages);
		// New content starts with nothing checked.
		m_Viewer.setAllChecked(false);
		m_IdxCurrentlyCheckedPackage = -1;
		m_buttonCatalog.setSelection(false);
		m_buttonCatalog.setEnabled(false);
		m_buttonData.setSelection(false);
		m_buttonData.setEnabled(false);
	}
}
