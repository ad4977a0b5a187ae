package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.loader.util.LoaderSchemaTablesList;
import com.sap.sdb.tools.loader.util.LoaderUserSchemasList;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;
import com.sap.sdb.tools.ui.loader.util.LoaderWizardNameFilter;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * This class lists all tables of the user database and defines 
 * a subset of tables to be transferred 
 */
public class DBExportWizardTablesPage extends WizardPage implements Listener, ICheckStateListener {
	private DBExportWizard m_Wizard = null;
	private Vector m_SchemaTableVector = null;
	private int m_SchemaNameCount = -1;
	private LoaderUserSchemasList m_UserSchemasList = null;
	private String m_SchemaFilterText =  null;
	private String m_TableFilterText =  null;

	private Button m_buttonSchemaFilter = null;
	private Button m_buttonTableFilter = null;
	private Button m_buttonSelectAll = null;
	private Button m_buttonDeselectAll = null;
	private Text m_textSchemaFilter = null;
	private Text m_textTableFilter = null;
	private CheckboxTableViewer m_Viewer = null;
	private LoaderWizardNameFilter m_SchemaNameFilter = null;
	private LoaderWizardNameFilter m_TableNameFilter = null;
	private boolean[] m_bChecked = null;
	private int m_CntChecked = 0;
	private boolean m_bViewerContentSet = false;


	/**
	 * Constructor
	 * 
	 * @param pageName Name of the wizard page
	 */
	public DBExportWizardTablesPage(String pageName) {
		super(pageName);
		setDescription("Select the schemas you want to export");
	}

	/**
	 * Registers listener for GUI events on this wizard page
	 */
	private void addListener() {
		// Every widget field is dereferenced here, so this must run only after createControl has
		// created them.
		m_buttonSelectAll.addListener(SWT.Selection, this);
		m_buttonDeselectAll.addListener(SWT.Selection, this);
		m_buttonSchemaFilter.addListener(SWT.Selection, this);
		m_buttonTableFilter.addListener(SWT.Selection, this);
		m_textSchemaFilter.addListener(SWT.Modify, this);
		m_textSchemaFilter.addListener(SWT.Verify, this);
		m_textTableFilter.addListener(SWT.Modify, this);
		m_textTableFilter.addListener(SWT.Verify, this);
		m_Viewer.addCheckStateListener(this);
	}

	/**
	 * Specifies layout of this wizard page
	 * 
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// Must run first, because setTitle below reads m_Wizard.
		init();
		setTitle("Tables of database " + m_Wizard.getTransportPackage().getSourceDB());
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Group groupFilter = new Group(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		groupFilter.setLayout(layout);
		groupFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		groupFilter.setText("Define filter for schema and table names");
		m_buttonSchemaFilter = new Button(groupFilter, SWT.CHECK);
		m_buttonSchemaFilter.setText("Schema names starting with:");
		m_buttonSchemaFilter.setSelection(false);
		m_textSchemaFilter = new Text(groupFilter, SWT.BORDER);
		m_textSchemaFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		m_textSchemaFilter.setEnabled(false);
		m_buttonTableFilter = new Button(groupFilter, SWT.CHECK);
		m_buttonTableFilter.setText("Table names starting with:");
		m_buttonTableFilter.setSelection(false);
		m_textTableFilter = new Text(groupFilter, SWT.BORDER);
		m_textTableFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		m_textTableFilter.setEnabled(false);
		Composite compTableViewer = new Composite(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		compTableViewer.setLayout(layout);			
		compTableViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// SWT.MULTI allows the multi-row selection that checkStateChanged uses to check or uncheck
		// several rows at once.
		m_Viewer = CheckboxTableViewer.newCheckList(compTableViewer, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		TableColumn tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Schema name");
		tc.setWidth(200);
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Table name");
		tc.setWidth(200);
		m_Viewer.getTable().setHeaderVisible(true);
		m_Viewer.getTable().setHeaderVisible(true);

		m_Viewer.setContentProvider(new ViewContentProvider());
		m_Viewer.setLabelProvider(new ViewLabelProvider());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true); 
		gd.widthHint=300;
		// Sizes the table to show about ten rows.
		gd.heightHint = m_Viewer.getTable().getItemHeight()*10;
		m_Viewer.getControl().setLayoutData(gd);
		Composite compSelect = new Composite(compTableViewer, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		compSelect.setLayout(layout);			
		compSelect.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));
		m_buttonSelectAll = new Button(compSelect, SWT.PUSH);
		m_buttonSelectAll.setText("Select All");
		m_buttonSelectAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		m_buttonDeselectAll = new Button(compSelect, SWT.PUSH);
		m_buttonDeselectAll.setText("Deselect All");
		m_buttonDeselectAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// propagates the created container
		setControl(container);
		// register listeners
		addListener();
	}


	/**
	 * Decides if the wizard can finished
	 * 
	 * @return True if the wizard can be finished otherwise false 
	 */
	public boolean canFinish(){
		// Finishing is allowed exactly when isPageComplete is true.
		if (true == isPageComplete())
			return true;
		return false;
	}
	/**
	 * Determines if the next buttons can be pressed
	 * 
	 * @return True for enabled else false
	 * @see WizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		// Before setTableViewerContent has run, the page always counts as complete. After that, at
		// least one row must be checked.
		if ((true == m_bViewerContentSet) && (0 == m_CntChecked)) {
			return false;
		}
		return true;
	}

	/**
	 * This page has no following page; the Finish button can be pressed immediately.
	 * 
	 * @see IWizardPage#canFlipToNextPage()
	 * @return boolean value indicating if the pressing of the next button
	 *         is allowed
	 */
	public boolean canFlipToNextPage() {
		// No page follows this one, so Next stays disabled.
		return false;
	}

	/**
	 * Initializes the reference to the wizard
	 */
	private void init() {
		m_Wizard = (DBExportWizard) getWizard();
	} 

	/**
	 * Applies a check state change to all selected rows if the changed row
	 * is part of the selection.
	 * 
	 * @see ICheckStateListener#checkStateChanged(CheckStateChangedEvent)
	 */
	public void checkStateChanged(CheckStateChangedEvent e) {
		int _selectionCnt = m_Viewer.getTable().getSelectionCount();
		int[] _selectionIndices = m_Viewer.getTable().getSelectionIndices();
		Object _elem = e.getElement();
		// indexOf compares with equals, which is identity for String[], so this finds the same
		// array instance the viewer shows. The result is also its index in m_bChecked.
		int _idx = m_SchemaTableVector.indexOf(_elem);
		// Position of the clicked row in the table as shown, which differs from _idx while a
		// filter hides rows.
		int _tabIdx = LoaderWizardNameFilter.rowOf(m_Viewer, _elem);
		boolean _check = m_Viewer.getChecked(_elem);
		// Zero or one selected rows: only the clicked row changes, and it becomes the single
		// selection.
		if (_selectionCnt <= 1){
			m_bChecked[_idx] = _check;
			if (false == _check) {
				m_CntChecked--;
			} else {
				m_CntChecked++;
			}
			m_Viewer.getTable().select(_tabIdx);
			// If exactly one other row was selected, drop it so only the clicked row stays
			// selected.
			if ((1 == _selectionCnt) && (_tabIdx != _selectionIndices[0])) {
				m_Viewer.getTable().deselect(_selectionIndices[0]);
			}
		} 
		else if (Arrays.binarySearch(_selectionIndices, _tabIdx) >= 0) {
			if (false == _check) {
				m_bChecked[_idx]=false;
				m_CntChecked--;
			} else {
				m_bChecked[_idx]=true;
				m_CntChecked++;
			}
			// When the clicked row is part of a multi-selection, every selected row takes its new
			// state. m_CntChecked changes only for rows whose state actually differs.
			for (int i = 0; i < _selectionCnt; i++) {
				if (_tabIdx != _selectionIndices[i]) {
					int _selIdx = m_SchemaTableVector.indexOf(m_Viewer.getElementAt(_selectionIndices[i]));
					if (_check != m_bChecked[_selIdx]) {
						m_bChecked[_selIdx] = _check;
						m_Viewer.setChecked(m_SchemaTableVector.get(_selIdx), _check);
						if (false == _check) {
							m_CntChecked--;
						} else {
							m_CntChecked++;
						}
					}
				}
			}
		} else {
			// The clicked row lies outside a multi-selection, so only that row changes and the
			// selection moves to it.
			if (false == _check) {
				m_bChecked[_idx]=false;
				m_CntChecked--;
			} else {
				m_bChecked[_idx]=true;
				m_CntChecked++;
			}
			for (int i = 0; i < _selectionCnt; i++) {
				m_Viewer.getTable().deselect(_selectionIndices[i]);
			}
			m_Viewer.getTable().select(_tabIdx);
		}		

		// Re-evaluates isPageComplete, so Finish is disabled once no row is checked.
		m_Wizard.getContainer().updateButtons();
	}

	/**
	 * handle the GUI events of the buttons and filter text fields
	 * @see Listener#handleEvent(Event)
	 */
	public void handleEvent(Event e) {
		if (m_buttonSelectAll == e.widget) {
			m_Viewer.setAllChecked(true);
			for (int i = 0; i < m_bChecked.length; i++) 
				m_bChecked[i] = true;
			// Select All counts m_SchemaNameCount rows as checked, the row count from the first
			// load.
			m_CntChecked = m_SchemaNameCount;
		} else if (m_buttonDeselectAll == e.widget) {
			m_Viewer.setAllChecked(false);
			for (int i = 0; i < m_bChecked.length; i++) 
				m_bChecked[i] = false;
			m_CntChecked = 0;
		} else if (m_buttonSchemaFilter == e.widget) {
			m_textSchemaFilter.setEnabled(m_buttonSchemaFilter.getSelection());
			m_textSchemaFilter.setFocus();
			if (true == m_buttonSchemaFilter.getSelection()){
				if (null == m_SchemaNameFilter) {
					// 0 and 1 are the same values as SCHEMA_NAME and TABLE_NAME in
					// ViewLabelProvider.
					m_SchemaNameFilter =  new LoaderWizardNameFilter(0);
				}
				m_Viewer.addFilter(m_SchemaNameFilter);
			} else {
				m_Viewer.removeFilter(m_SchemaNameFilter);
				for (int i=0; i<m_SchemaNameCount; i++) {
					// m_bChecked, not the viewer, keeps check states across filtering. Re-applying
					// it after the row set changes shows re-appearing rows as the user left them.
					m_Viewer.setChecked(m_SchemaTableVector.get(i), m_bChecked[i]);
				}
			}
		} else if (m_buttonTableFilter == e.widget) {
			m_textTableFilter.setEnabled(m_buttonTableFilter.getSelection());
			m_textTableFilter.setFocus();
			if (true == m_buttonTableFilter.getSelection()){
				if (null == m_TableNameFilter) {
					m_TableNameFilter =  new LoaderWizardNameFilter(1);
				}
				m_Viewer.addFilter(m_TableNameFilter);
			} else {
				m_Viewer.removeFilter(m_TableNameFilter);
				for (int i=0; i<m_SchemaNameCount; i++) {
					m_Viewer.setChecked(m_SchemaTableVector.get(i), m_bChecked[i]);
				}
			}          
		} else if (m_textTableFilter == e.widget) {
			// input in m_textTableFilter has changed
			e.text = LoaderIdentifier.makeUpperCase(m_textTableFilter.getText(),e.text);
			// Verify fires before the text is inserted, so changing e.text alters what is actually
			// inserted.
			if (SWT.Verify == e.type) {
				// insert text uppercased
				e.text = LoaderIdentifier.makeUpperCase(m_textTableFilter.getText(),e.text);
			} else if (SWT.Modify == e.type) {
				// remember filter selection          
				m_TableFilterText =  m_textTableFilter.getText();
				// The text field is enabled only after its checkbox was checked, which creates
				// m_TableNameFilter, so the filter is not null when Modify arrives from typing.
				m_TableNameFilter.setPattern (m_TableFilterText);
				m_Viewer.refresh();
				for (int i=0; i<m_SchemaNameCount; i++) {
					m_Viewer.setChecked(m_SchemaTableVector.get(i), m_bChecked[i]);
				}
			}
		} else if (m_textSchemaFilter == e.widget) {
			// input in m_textSchemaFilter has changed
			e.text = LoaderIdentifier.makeUpperCase(m_textSchemaFilter.getText(),e.text);
			if (SWT.Verify == e.type) {
				// insert text uppercased
				e.text = LoaderIdentifier.makeUpperCase(m_textSchemaFilter.getText(),e.text);
			} else if (SWT.Modify == e.type) {
				// remember filter selection          
				m_SchemaFilterText =  m_textSchemaFilter.getText();
				// Same rule as the table filter: m_SchemaNameFilter exists once the text field can
				// be edited.
				m_SchemaNameFilter.setPattern (m_SchemaFilterText);
				m_Viewer.refresh();
				for (int i=0; i<m_SchemaNameCount; i++) {
					m_Viewer.setChecked(m_SchemaTableVector.get(i), m_bChecked[i]);
				}
			}
		}
		m_Wizard.getContainer().updateButtons();
	}

	/**
	 * Transfers list of tables that must not be transferred to the loader model
	 */
	public void saveDataToModel(boolean bUseDefaultValues) {
		if (true == bUseDefaultValues) {
			m_Wizard.getTransportPackage().setProcessAllTables(true);
		} else {
			// If every row is checked, no per-table list is sent and all tables are processed.
			if (m_SchemaNameCount == m_CntChecked) {
				m_Wizard.getTransportPackage().setProcessAllTables(true);
			} else {  
				// The enumeration and the index loop walk the same vector in step, so each pass
				// reads the next row.
				Enumeration _el = m_SchemaTableVector.elements();
				String[] _schemaAndtabName;
				for (int i=0; i<m_SchemaTableVector.size(); i++) {
					_schemaAndtabName = (String[]) _el.nextElement();
					// Checked rows are passed to addTableToExclude and unchecked rows to
					// removeTableToExclude; stream configuration 1 below makes the list an INCLUDE list.
					if (true == m_bChecked[i]) {
						m_Wizard.getTransportPackage().addTableToExclude(_schemaAndtabName[0], _schemaAndtabName[1]);
					} else {
						m_Wizard.getTransportPackage().removeTableToExclude(_schemaAndtabName[0], _schemaAndtabName[1]);
					}
				}
				m_Wizard.getTransportPackage().setProcessAllTables(false);
				// The stream configuration is set only when a subset of tables was chosen.
				m_Wizard.getTransportPackage().setStreamConfiguration(1);
			} 
		}
	}



	/**
	 * The content provider class is responsible for providing objects to the 
	 * view. It returns the elements of the input vector as-is.
	 */

	class ViewContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object tableNames) {
			// Any input other than a Vector yields null.
			if (tableNames instanceof Vector) {
				return ((Vector) tableNames).toArray();
			}
			return null;
		}
		public void dispose() {
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * The label provider class returns the schema name or the table name
	 * of a row depending on the column number and does not return images.
	 */

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		private static final int SCHEMA_NAME = 0;
		private static final int TABLE_NAME = 1;

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		public String getColumnText(Object element, int columnIndex) {
			// Each row is a String[2] of {schema name, table name}. Other elements or column
			// indexes yield null.
			if (element instanceof String[]) {
				String[] _data = new String[2];
				_data = (String[]) element;
				switch (columnIndex) {
				case SCHEMA_NAME:
					return _data[0];
				case TABLE_NAME:
					return _data[1];
				}
			}
			return null;
		}
	}

	/**
	 * Set contents of the viewer. This function has to be called by the 
	 * wizard. 
	 * 
	 */
	public void setTableViewerContent() {
		int _schemaCount = 0;

		m_UserSchemasList = m_Wizard.getTransportPackage().getSchemaList();

		// Init table list from db schemas
		m_SchemaTableVector = new Vector();
		LoaderSchemaTablesList _tableList;
		String _schemaName;  
		String _filter;
		Iterator schemaListIterator = m_UserSchemasList.iterator();
		Iterator tableListIterator = null;
		while (true == schemaListIterator.hasNext()) {
			_tableList = (LoaderSchemaTablesList) schemaListIterator.next();
			_schemaName = _tableList.getSchemaName();
			// The schema filter text only limits which rows are loaded when this method runs. Live
			// filtering while the page is shown is done by the viewer filters.
			_filter = m_SchemaFilterText;
			// A trailing "%" becomes the regex ".*", so "SYS%" turns into "SYS.*" and matches
			// "SYSDBA". Without "%" the whole schema name must match, since String.matches needs a
			// full match. A null or empty filter keeps every schema.
			if ((null == _filter) || (0 == _filter.length()) || (_schemaName.matches(_filter = ((_filter.endsWith("%")) ? (_filter.substring(0,_filter.length()-1) + ".*") :_filter)))) {
				tableListIterator = _tableList.iterator();
				while (true == tableListIterator.hasNext()) {
					String[] _data = new String[2];
					_data[0] = _schemaName;
					_data[1] = (String) tableListIterator.next();
					m_SchemaTableVector.add(_data);
					_schemaCount++;
				}
			}
		}

		// feed viewer with data
		m_Viewer.setInput(m_SchemaTableVector);
		// Init of checked state
		m_bChecked = new boolean[_schemaCount];
		m_CntChecked = _schemaCount;
		// Set only on the first call, so later calls keep the first row count. saveDataToModel and
		// the check-restore loops rely on this count.
		if (-1 == m_SchemaNameCount) {
			m_SchemaNameCount  = _schemaCount;
		} 
		// Every row starts checked, matching m_CntChecked and m_bChecked.
		m_Viewer.setAllChecked(true); 
		for (int i=0; i<_schemaCount; i++) {
			m_bChecked[i] = true;
		}
		// From now on isPageComplete requires at least one checked row.
		m_bViewerContentSet = true;
	}
}
