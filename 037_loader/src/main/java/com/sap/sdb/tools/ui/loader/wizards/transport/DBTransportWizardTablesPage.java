/*
 * Lists every schema/table pair of the transport package's source database as checkable rows, lets
 * the user narrow the list with schema and table name filters, and writes the chosen tables and
 * the catalog/data options back to the transport package. setTableViewerContent flattens the
 * package's schema list into m_SchemaTableVector of String[2] pairs, gives it to the viewer and
 * starts with every entry checked. m_bChecked mirrors the check state by vector index and
 * m_CntChecked counts the checked entries, which isPageComplete reads. checkStateChanged and
 * handleEvent keep both in step with clicks, select-all buttons and filter edits, and
 * saveDataToModel later reads them. createControl must run before setTableViewerContent, since it
 * sets m_Wizard and creates m_Viewer.
 */
package com.sap.sdb.tools.ui.loader.wizards.transport;

import com.sap.sdb.tools.loader.util.LoaderSchemaTablesList;
import com.sap.sdb.tools.loader.util.LoaderUserSchemasList;
import com.sap.sdb.tools.ui.loader.Resources;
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
 * Acts as its own check-state listener for the viewer and its own SWT listener for buttons and
 * text fields, so all UI events arrive in checkStateChanged or handleEvent.
 */
public class DBTransportWizardTablesPage extends WizardPage implements
		ICheckStateListener, Listener {

	private DBTransportWizard m_Wizard = null;
	/**
	 * Flattened String[]{schema, table} pairs; an entry's position here is its index into
	 * m_bChecked.
	 */
	private Vector m_SchemaTableVector = null;
	/**
	 * Counts schema/table pairs, not schemas; it equals m_SchemaTableVector.size() and
	 * m_bChecked.length after setTableViewerContent.
	 */
	private int m_SchemaNameCount = 0;
	private LoaderUserSchemasList m_UserSchemasList = null;
	private String m_SchemaFilterText = null;
	private String m_TableFilterText = null;
	// the widgets
	private Button m_buttonSchemaFilter = null;
	private Button m_buttonTableFilter = null;
	private Button m_buttonSelectAll = null;
	private Button m_buttonDeselectAll = null;
	private Button m_buttonTransportCatalog = null;
	private Button m_buttonTransportData = null;
	private Text m_textSchemaFilter = null;
	private Text m_textTableFilter = null;
	private CheckboxTableViewer m_Viewer = null;
	private LoaderWizardNameFilter m_SchemaNameFilter = null;
	private LoaderWizardNameFilter m_TableNameFilter = null;
	/**
	 * Check state per vector entry, used to restore the viewer's check marks after filter changes
	 * and read by saveDataToModel.
	 */
	private boolean[] m_bChecked = null;
	/**
	 * Number of true entries in m_bChecked; zero blocks completion once content is set.
	 */
	private int m_CntChecked = 0;
	/**
	 * Stays false until setTableViewerContent runs, so isPageComplete reports true while no table
	 * list is loaded.
	 */
	private boolean m_bViewerContentSet = false;

	/**
	 * Constructor
	 */
	public DBTransportWizardTablesPage(String pageName) {
		super(pageName);
		this.setDescription(Resources.getString("WIZ_TRANSPORT_TABLES_SELECTION"));
	}

	/**
	 * Add listeners to the UI components
	 */
	private void addListener() {
		// push buttons
		m_buttonSelectAll.addListener(SWT.Selection, this);
		m_buttonDeselectAll.addListener(SWT.Selection, this);
		// check buttons
		m_buttonSchemaFilter.addListener(SWT.Selection, this);
		m_buttonTableFilter.addListener(SWT.Selection, this);
		// edit fields
		m_textSchemaFilter.addListener(SWT.Modify, this);
		// Verify lets the handler rewrite typed text before it is inserted; Modify fires after the
		// text has changed and applies the pattern.
		m_textSchemaFilter.addListener(SWT.Verify, this);
		m_textTableFilter.addListener(SWT.Modify, this);
		m_textTableFilter.addListener(SWT.Verify, this);
		// table viewer
		m_Viewer.addCheckStateListener(this);
	}

	/**
	 * Called by the Wizard Dialog to create the page. Realize the wizard page.
	 */
	public void createControl(Composite parent) {

		// Must come first, because setTitle on the next statement dereferences m_Wizard.
		this.init();

		this.setTitle("Tables of database "
				+ this.m_Wizard.getTransportPackage().getSourceDB());

		// ======= Super Component ===============
		Composite compSuper = new Composite(parent, SWT.NULL);
		GridLayout l = new GridLayout();
		l.numColumns = 1;
		compSuper.setLayout(l);
		compSuper.setLayoutData(new GridData(GridData.FILL_BOTH));

		// ======= Group Transport_definitions/data ========
		Group groupCatalogOrData = new Group(compSuper, SWT.NULL);
		l = new GridLayout();
		l.numColumns = 3;
		groupCatalogOrData.setLayout(l);
		groupCatalogOrData.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false));

		groupCatalogOrData.setText("Table definitions and data");

		m_buttonTransportCatalog = new Button(groupCatalogOrData, SWT.CHECK);
		m_buttonTransportCatalog.setText(Resources
				.getString("WIZ_TRANSPORT_TRANSPORT_TAB_DEF"));
		// Both options default to on, the same values saveDataToModel writes when
		// bUseDefaultValues is true.
		m_buttonTransportCatalog.setSelection(true);

		m_buttonTransportData = new Button(groupCatalogOrData, SWT.CHECK);
		m_buttonTransportData.setText(Resources
				.getString("WIZ_TRANSPORT_TRANSPORT_TAB_DATA"));
		m_buttonTransportData.setSelection(true);
		m_buttonTransportData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, true));

		// ======= Group Define_filter ========
		Group groupFilter = new Group(compSuper, SWT.NULL);
		l = new GridLayout();
		l.numColumns = 2;
		groupFilter.setLayout(l);
		groupFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		groupFilter.setText("Define filter for schema and table names");

		m_buttonSchemaFilter = new Button(groupFilter, SWT.CHECK);
		m_buttonSchemaFilter.setText("Schema names starting with:");
		m_buttonSchemaFilter.setSelection(false);

		m_textSchemaFilter = new Text(groupFilter, SWT.BORDER);
		m_textSchemaFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false));
		// Disabled until its check box is ticked; handleEvent toggles it and installs the filter.
		m_textSchemaFilter.setEnabled(false);

		m_buttonTableFilter = new Button(groupFilter, SWT.CHECK);
		m_buttonTableFilter.setText("Table names starting with:");
		m_buttonTableFilter.setSelection(false);

		m_textTableFilter = new Text(groupFilter, SWT.BORDER);
		m_textTableFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false));
		m_textTableFilter.setEnabled(false);

		// ======= Table + buttons Select All / Deselect All ===============
		Composite compTable = new Composite(compSuper, SWT.NULL);
		l = new GridLayout();
		l.numColumns = 2;
		compTable.setLayout(l);
		compTable.setLayoutData(new GridData(GridData.FILL_BOTH));

		// SWT.MULTI allows several selected rows, which checkStateChanged uses to check or uncheck
		// them together.
		m_Viewer = CheckboxTableViewer.newCheckList(compTable, SWT.BORDER
				| SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		TableColumn tc = new TableColumn(m_Viewer.getTable(), SWT.NULL);
		tc.setText("Schema name");
		tc.setWidth(200);
		tc = new TableColumn(m_Viewer.getTable(), SWT.NULL);
		tc.setText("Table name");
		tc.setWidth(200);
		m_Viewer.getTable().setHeaderVisible(true);
		m_Viewer.getTable().setHeaderVisible(true);

		// The input is the Vector set in setTableViewerContent; until then the table has no rows.
		m_Viewer.setContentProvider(new ViewContentProvider());
		m_Viewer.setLabelProvider(new ViewLabelProvider());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 300;
		gd.horizontalSpan = 1;
		// Sizes the table to show about ten rows.
		gd.heightHint = m_Viewer.getTable().getItemHeight() * 10;
		m_Viewer.getControl().setLayoutData(gd);

		Composite compSelect = new Composite(compTable, SWT.NULL);
		l = new GridLayout();
		l.numColumns = 1;
		compSelect.setLayout(l);
		compSelect.setLayoutData(new GridData(SWT.END, SWT.TOP, true, true));

		m_buttonSelectAll = new Button(compSelect, SWT.PUSH);
		m_buttonSelectAll.setText("Select All");
		m_buttonSelectAll.setLayoutData(new GridData(GridData.FILL_BOTH));

		m_buttonDeselectAll = new Button(compSelect, SWT.PUSH);
		m_buttonDeselectAll.setText("Deselect All");
		m_buttonDeselectAll.setLayoutData(new GridData(GridData.FILL_BOTH));

		// addListener
		this.setControl(compSuper);
		this.addListener();
	}

	public boolean canFinish() {
		if (true == this.isPageComplete()) {
			return true;
		}
		return false;
	}

	/**
	 * Can not go to the next page if no table has been selected
	 */
	@Override
	public boolean isPageComplete() {
		if (true == m_bViewerContentSet
				&& 0 == m_CntChecked) {
			return false;
		}
		return true;

	}

	/**
	 * Always false, so Next is never enabled from this page; Finish depends on canFinish instead.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}

	/**
	 * Initialize the content of the wizard page
	 */
	private void init() {
		// Casting assumes the owning wizard is a DBTransportWizard; any other wizard raises
		// ClassCastException.
		m_Wizard = (DBTransportWizard) this.getWizard();
	}

	/**
	 * Updates m_bChecked and m_CntChecked for one clicked check box and, when the click hits a
	 * multi-row selection, applies the same state to every selected row.
	 */
	public void checkStateChanged(CheckStateChangedEvent e) {

		// Selection is read before the select/deselect calls below alter it.
		int _selectionCnt = this.m_Viewer.getTable().getSelectionCount();
		int[] _selectionIndices = this.m_Viewer.getTable().getSelectionIndices();
		Object _elem = e.getElement();
		// _idx is the position in the full vector, _row the visible row in the possibly filtered
		// table; they differ when a filter hides earlier entries.
		int _idx = m_SchemaTableVector.indexOf(_elem);
		int _row = LoaderWizardNameFilter.rowOf(m_Viewer, _elem);
		boolean _check = m_Viewer.getChecked(_elem);

		// With zero or one selected row only the clicked entry changes, and the clicked row
		// becomes the selection.
		if (_selectionCnt <= 1) {
			this.m_bChecked[_idx] = _check;
			if (false == _check) {
				m_CntChecked--;
			}
			else {
				m_CntChecked++;
			}
			this.m_Viewer.getTable().select(_row);
			// Example: row 2 selected, user checks row 5; select(5) then deselect(2) leaves only
			// row 5 selected.
			if (1 == _selectionCnt && _row != _selectionIndices[0]) {
				// only 1 item selected but this item is not the last checked
				// -> deselect old one
				this.m_Viewer.getTable().deselect(_selectionIndices[0]);
			}
		} else {
			// A non-negative binarySearch result means the clicked row is part of the current
			// selection.
			if (Arrays.binarySearch(_selectionIndices, _row) >= 0) { // currently
																		// checked
																		// item
																		// is
																		// selected,
																		// change
																		// this
																		// and
																		// all
																		// other
																		// selected
																		// items
				if (false == _check) {
					// item was checked now unchecked => set all
					this.m_bChecked[_idx] = false;
					m_CntChecked--;
				}
				else {
					// item was unchecked now checked => set all
					this.m_bChecked[_idx] = true;
					m_CntChecked++;
				}

				// Each other selected row whose stored state differs takes the clicked row's new
				// state; rows already in that state are skipped so the counter is not moved twice.
				// Example: rows 1, 3, 4 selected, 4 already checked, user checks 1: rows 1 and 3
				// change and m_CntChecked rises by 2.
				for (int i = 0; i < _selectionCnt; i++) {
					// Maps the visible row back to its vector index through the element itself.
					int _other = m_SchemaTableVector.indexOf(m_Viewer
							.getElementAt(_selectionIndices[i]));
					if (_row != _selectionIndices[i]
							&& _check != this.m_bChecked[_other]) {
						this.m_bChecked[_other] = _check;
						this.m_Viewer.setChecked(m_SchemaTableVector
								.get(_other), _check);
						if (false == _check) {
							m_CntChecked--;
						}
						else {
							m_CntChecked++;
						}
					}
				}
			} else {
				// item was checked but another item was selected => set only
				// this item and unselect all others
				if (false == _check) {
					this.m_bChecked[_idx] = false;
					m_CntChecked--;
				}
				else {
					this.m_bChecked[_idx] = true;
					m_CntChecked++;
				}
				// Clicking outside the selection collapses it onto the clicked row.
				for (int i = 0; i < _selectionCnt; i++) {
					m_Viewer.getTable().deselect(_selectionIndices[i]);
				}
				m_Viewer.getTable().select(_row);
			}
		}
		// finally
		m_Wizard.getContainer().updateButtons();
	}

	/**
	 * Deal with button selection, modify and verify events
	 */
	public void handleEvent(Event e) {

		// Dispatches on the widget that raised the event.
		if (m_buttonSelectAll == e.widget) {
			this.m_Viewer.setAllChecked(true);
			for (int i = 0; i < m_bChecked.length; i++) {
				this.m_bChecked[i] = true;
			}
			// m_SchemaNameCount equals m_bChecked.length, so every entry is counted as checked.
			m_CntChecked = m_SchemaNameCount;
		} else if (m_buttonDeselectAll == e.widget) {
			this.m_Viewer.setAllChecked(false);
			for (int i = 0; i < m_bChecked.length; i++) {
				this.m_bChecked[i] = false;
			}
			m_CntChecked = 0;
		} else if (m_buttonSchemaFilter == e.widget) {
			this.m_textSchemaFilter.setEnabled(m_buttonSchemaFilter
					.getSelection());
			this.m_textSchemaFilter.setFocus();
			if (true == m_buttonSchemaFilter.getSelection()) {
				if (null == this.m_SchemaNameFilter) {
					// Created once and reused on later toggles; the schema filter gets 0 and the
					// table filter 1, the same indices the label provider uses for the schema and
					// table columns.
					m_SchemaNameFilter = new LoaderWizardNameFilter(0);
				}
				m_Viewer.addFilter(this.m_SchemaNameFilter);
			} else {
				m_Viewer.removeFilter(this.m_SchemaNameFilter);
				// Rows hidden by the filter come back, and their check marks are reapplied from
				// m_bChecked.
				for (int i = 0; i < m_SchemaNameCount; i++) {
					this.m_Viewer.setChecked(m_SchemaTableVector.get(i),
							m_bChecked[i]);
				}
			}
		} else if (m_buttonTableFilter == e.widget) {
			this.m_textTableFilter
					.setEnabled(m_buttonTableFilter.getSelection());
			this.m_textTableFilter.setFocus();
			if (true == m_buttonTableFilter.getSelection()) {
				if (null == this.m_TableNameFilter) {
					m_TableNameFilter = new LoaderWizardNameFilter(1);
				}
				m_Viewer.addFilter(this.m_TableNameFilter);
			} else {
				m_Viewer.removeFilter(this.m_TableNameFilter);
				for (int i = 0; i < m_SchemaNameCount; i++) {
					this.m_Viewer.setChecked(m_SchemaTableVector.get(i),
							m_bChecked[i]);
				}
			}
		} else if (m_textTableFilter == e.widget) {
			e.text = LoaderIdentifier.makeUpperCase(
					this.m_textTableFilter.getText(), e.text);
			/* on VERIFY events pass the input through makeUpperCase */
			if (SWT.Verify == e.type) {
				e.text = LoaderIdentifier.makeUpperCase(
						this.m_textTableFilter.getText(), e.text);
			} else if (SWT.Modify == e.type) {
				// The filter already exists here, because the field is only enabled after its
				// check box created it; refresh reruns the filters, then the loop reapplies stored
				// check marks to the rows.
				this.m_TableFilterText = this.m_textTableFilter.getText();
				this.m_TableNameFilter.setPattern(this.m_TableFilterText);
				this.m_Viewer.refresh();
				for (int i = 0; i < m_SchemaNameCount; i++) {
					this.m_Viewer.setChecked(m_SchemaTableVector.get(i),
							m_bChecked[i]);
				}
			}
		} else if (m_textSchemaFilter == e.widget) {
			e.text = LoaderIdentifier.makeUpperCase(
					this.m_textSchemaFilter.getText(), e.text);
			/* on VERIFY events pass the input through makeUpperCase */
			if (SWT.Verify == e.type) {
				e.text = LoaderIdentifier.makeUpperCase(
						this.m_textSchemaFilter.getText(), e.text);
			} else if (SWT.Modify == e.type) {
				// Same sequence as the table filter: store the text, set the pattern, refresh,
				// reapply the stored check marks.
				this.m_SchemaFilterText = this.m_textSchemaFilter.getText();
				this.m_SchemaNameFilter.setPattern(this.m_SchemaFilterText);
				this.m_Viewer.refresh();
				for (int i = 0; i < m_SchemaNameCount; i++) {
					this.m_Viewer.setChecked(m_SchemaTableVector.get(i),
							m_bChecked[i]);
				}
			}
		}
		// Every event ends by refreshing the wizard buttons, so Finish follows m_CntChecked.
		m_Wizard.getContainer().updateButtons();
	}

	class ViewContentProvider implements IStructuredContentProvider {

		/**
		 * Only a Vector input yields rows, returned in vector order, so unfiltered row n is vector
		 * entry n.
		 */
		public Object[] getElements(Object tableNames) {
			if (tableNames instanceof Vector) { // the whole list of
												// schema/table entries
				return ((Vector) tableNames).toArray();
			} else {
				return null;
			}
		}

		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}
	}

	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		private static final int SCHEMA_NAME = 0;
		private static final int TABLE_NAME = 1;

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			// Elements are the String[2] pairs built in setTableViewerContent; other elements or
			// column indices give null text.
			if (element instanceof String[]) {
				String[] _data = new String[2];
				_data = (String[]) element;
				switch (columnIndex) {
				case SCHEMA_NAME:
					return _data[SCHEMA_NAME];
				case TABLE_NAME:
					return _data[TABLE_NAME];
				}
			}
			return null;
		}
	}

	/**
	 * Fill the viewer with a vector of schema/table-names
	 */
	public void setTableViewerContent() {
		String _schemaName;
		LoaderSchemaTablesList _tableList;

		this.m_UserSchemasList = this.m_Wizard.getTransportPackage()
				.getSchemaList();
		m_SchemaNameCount = 0;
		m_SchemaTableVector = new Vector();

		Iterator schemaListIterator = this.m_UserSchemasList.iterator();
		Iterator tableListIterator = null;
		// Example: schema A with tables T1, T2 and schema B with T3 give [A,T1], [A,T2], [B,T3]
		// and a count of 3.
		while (true == schemaListIterator.hasNext()) {
			_tableList = (LoaderSchemaTablesList) (schemaListIterator.next());
			_schemaName = _tableList.getSchemaName();
			tableListIterator = _tableList.iterator();
			while (true == tableListIterator.hasNext()) {
				String[] _data = new String[2];
				_data[0] = _schemaName;
				_data[1] = (String) (tableListIterator.next());
				m_SchemaTableVector.add(_data);
				m_SchemaNameCount++;
			}
		}

		// the content provider turns the vector into the list of items
		this.m_Viewer.setInput(m_SchemaTableVector);
		// Sized after the vector is complete, so its indices line up with the vector's.
		this.m_bChecked = new boolean[m_SchemaNameCount];

		// Everything starts checked, so the page is complete right after loading.
		m_CntChecked = m_SchemaNameCount;
		this.m_Viewer.setAllChecked(true);

		for (int i = 0; i < m_SchemaNameCount; i++) {
			this.m_bChecked[i] = true;
		}
		this.m_bViewerContentSet = true;
	}

	/**
	 * In default mode writes all-tables plus both options and ignores the UI; otherwise stores the
	 * checked tables and the two check boxes.
	 */
	public void saveDataToModel(boolean bUseDefaultValues) {

		if (true == bUseDefaultValues) {
			// no question for table selection and option for code transport
			m_Wizard.getTransportPackage().setProcessAllTables(true);
			m_Wizard.getTransportPackage().setTransformCatalog(true);
			m_Wizard.getTransportPackage().setTransformData(true);
		} else {
			// save user selection

			Object[] _ObjectList = this.m_Viewer.getCheckedElements();

			// Example: 3 of 3 entries checked selects process-all; exclude entries are left
			// untouched on that branch.
			if (m_SchemaNameCount == _ObjectList.length) {
				// all elements checked!
				m_Wizard.getTransportPackage().setProcessAllTables(true);
			} else {
				// make an enumeration to get the selected elements
				Enumeration _el = m_SchemaTableVector.elements();
				for (int i = 0; i < this.m_SchemaNameCount; i++) {
					String[] _schemaAndtabName = (String[]) (_el
							.nextElement());
					// Both adding and removing are needed, since exclude entries from an earlier
					// call must be undone for tables that are now checked.
					if (false == this.m_bChecked[i]) {
						// not checked => Add exclude entry
						this.m_Wizard.getTransportPackage().addTableToExclude(
								_schemaAndtabName[0], _schemaAndtabName[1]);
					} else {
						// checked => Remove exclude entry
						this.m_Wizard.getTransportPackage()
								.removeTableToExclude(_schemaAndtabName[0],
										_schemaAndtabName[1]);
					}
				}
				m_Wizard.getTransportPackage().setProcessAllTables(false);
			}
			// Catalog and data options come from the two check boxes only in this non-default
			// branch.
			m_Wizard.getTransportPackage().setTransformCatalog(
					this.m_buttonTransportCatalog.getSelection());
			m_Wizard.getTransportPackage().setTransformData(
					this.m_buttonTransportData.getSelection());
		}
	}

}
