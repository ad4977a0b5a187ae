package com.sap.sdb.tools.ui.loader.wizards.transport;

import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;
import com.sap.sdb.tools.ui.loader.util.LoaderWizardNameFilter;

import java.util.Arrays;
import java.util.Enumeration;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * A {@link org.eclipse.jface.wizard.WizardPage WizardPage} inserted to the {@link SchemaTransportWizard} 
 * which is responsible for selecting tables
 *  for "schema transport" wizard
 */
public class SchemaTransportWizardTablesPage extends WizardPage implements ICheckStateListener, Listener {

	/**
	 * Reference to the parent {@link org.eclipse.jface.wizard.IWizard Wizard}.
	 */
	private SchemaTransportWizard m_Wizard = null;

	/**
	 * The name of the schema whose tables are displayed.
	 */
	private String m_SchemaName = null;

	/**
	 * Content of {@link #m_Viewer}.
	 */
	private Vector m_Tables = null;

	/**
	 * Number of tables in {@link #m_Viewer}.
	 */
	private int m_TableNameCount = 0;

	/**
	 * Pattern based on which the displayed tables are filtered.
	 */
	private String m_FilterText = null;

	/**
	 * Used to filter the tables based on a pattern.
	 */
	private Button m_buttonFilter = null;

	/**
	 * Select all tables.
	 */
	private Button m_buttonSelectAll = null;

	/**
	 * Deselect all tables.
	 */
	private Button m_buttonDeselectAll = null;

	/**
	 * Check to mark catalog elements transportation.
	 */
	private Button m_buttonTransportCatalog = null;

	/**
	 * Check to mark tables data transportation.
	 */
	private Button m_buttonTransportData = null;

	/**
	 * Used to input the pattern for the tables filtering.
	 */
	private Text m_textFilter = null;

	/**
	 * Table displays all the tables.
	 */
	private CheckboxTableViewer m_Viewer = null;

	/**
	 * Filter used on {@link #m_Viewer} to display tables according to the pattern.
	 */
	private LoaderWizardNameFilter m_TableNameFilter = null;

	/**
	 * Selection check states in {@link #m_Viewer}
	 */
	private boolean[] m_bChecked = null;

	/**
	 * Number of selected table names (in {@link #m_Viewer} when filter == null) 
	 */
	private int m_CntChecked = 0;

	/**
	 * Used to posses the state of setting contents to {@link #m_Viewer}.
	 */
	private boolean m_bViewerContentSet = false;

	/**
	 * Creates the page with the specified page name.
	 * 
	 * @param pageName    the name for this page
	 */
	public SchemaTransportWizardTablesPage(String pageName) {
		// The page starts with no table list; setTableViewerContent fills the viewer later, and
		// isPageComplete treats the page as complete until then.
		super(pageName);
		setDescription(Resources.getString("WIZ_TRANSPORT_TABLES_SELECTION"));
	}

	/**
	 * Adds a listener for this wizard page
	 */
	private void addListener() {

		m_buttonSelectAll.addListener(SWT.Selection, this);
		m_buttonDeselectAll.addListener(SWT.Selection, this);
		m_buttonFilter.addListener(SWT.Selection, this);

		m_textFilter.addListener(SWT.Modify, this);
		m_textFilter.addListener(SWT.Verify, this);

		m_Viewer.addCheckStateListener(this);
	}

	/**
	 * Creates the controls contained by this page.
	 * 
	 * @param parent    the parent of the controls created
	 */
	public void createControl(Composite parent) {
		// init must run first so that the title below can include the schema name taken from the
		// wizard.
		init();
		setTitle("Tables of schema " + m_SchemaName);
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();

		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		/**
		 * Definition and data transport selection part.
		 */
		Group groupCatalogOrData = new Group(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 3;
		groupCatalogOrData.setLayout(layout);
		groupCatalogOrData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		groupCatalogOrData.setText("Table definitions and data");
		m_buttonTransportCatalog = new Button(groupCatalogOrData, SWT.CHECK);
		m_buttonTransportCatalog.setText(Resources.getString("WIZ_TRANSPORT_TRANSPORT_TAB_DEF"));
		m_buttonTransportCatalog.setSelection(true);
		m_buttonTransportData = new Button(groupCatalogOrData, SWT.CHECK);
		m_buttonTransportData.setText(Resources.getString("WIZ_TRANSPORT_TRANSPORT_TAB_DATA"));
		m_buttonTransportData.setSelection(true);
		m_buttonTransportData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

		// An empty label serves as a vertical spacer between the groups of the single-column
		// container.
		Label _labelSpacer = new Label(container, SWT.NONE);
		_labelSpacer.setText("");

		/**
		 * Filter selection part.
		 */
		Composite compFilter = new Composite(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		compFilter.setLayout(layout);
		compFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		m_buttonFilter = new Button(compFilter, SWT.CHECK);
		m_buttonFilter.setText("Table names starting with:");
		m_buttonFilter.setSelection(false);

		m_textFilter = new Text(compFilter, SWT.BORDER);
		m_textFilter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The filter text stays disabled until the filter check box is ticked, and ticking it
		// creates m_TableNameFilter in the same handler call, so a Modify event never reaches a
		// null filter.
		m_textFilter.setEnabled(false);

		_labelSpacer = new Label(container, SWT.NONE);
		_labelSpacer.setText("");

		/**
		 * Table viewer part. The checks displayed allow the selection of tables
		 * that are going to be processed.
		 */
		Composite compTableViewer = new Composite(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		compTableViewer.setLayout(layout);
		compTableViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		/**
		 * Set the table column property names
		 */
		m_Viewer = CheckboxTableViewer.newCheckList(compTableViewer, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);

		TableColumn tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Table name");
		tc.setWidth(300);

		m_Viewer.getTable().setHeaderVisible(true);
		m_Viewer.getTable().setHeaderVisible(true);

		/**
		 * Set the content and label provider for the viewer
		 */
		m_Viewer.setContentProvider(new ViewContentProvider());
		m_Viewer.setLabelProvider(new ViewLabelProvider());

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 300;
		gd.horizontalSpan = 1;
		// Makes room for about 15 rows, using the height of one table item.
		gd.heightHint = m_Viewer.getTable().getItemHeight() * 15;
		m_Viewer.getControl().setLayoutData(gd);

		/**
		 * Selection buttons part.
		 */
		Composite compSelect = new Composite(compTableViewer, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;

		compSelect.setLayout(layout);
		compSelect.setLayoutData(new GridData(SWT.END, SWT.TOP, true, true));

		m_buttonSelectAll = new Button(compSelect, SWT.PUSH);
		m_buttonSelectAll.setText("Select All");
		m_buttonSelectAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		m_buttonDeselectAll = new Button(compSelect, SWT.PUSH);
		m_buttonDeselectAll.setText("Deselect All");
		m_buttonDeselectAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		/**
		 * Set object's reference to maintained control.
		 */
		setControl(container);

		// Listeners are attached only after every control they refer to exists.
		addListener();
	}

	/**
	 * Returns whether the wizard may finish on this page.
	 * @return <code>true</code> if this page is complete.
	 */
	public boolean canFinish() {
		// Gives the same answer as isPageComplete.
		if (true == isPageComplete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritdoc}
	 */
	@Override
	public boolean isPageComplete() {
		// After the content is set, at least one checked table is required; before
		// that, the page never blocks the wizard.
		if ((true == m_bViewerContentSet) && (0 == m_CntChecked)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Initializes the attributes like the reference to the parent 
	 * {@link org.eclipse.jface.wizard.IWizard Wizard} 
	 * or the name of the database schema whose tables will be displayed in this page.
	 */
	private void init() {
		m_Wizard = (SchemaTransportWizard) getWizard();
		m_SchemaName = m_Wizard.getSchemaName();
	}

	/**
	 * Method handles check state of items on elements in {@link #m_Viewer}
	 * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent)
	 */
	public void checkStateChanged(CheckStateChangedEvent e) {
		// The selection is read before any select or deselect below changes it.
		int _selectionCnt = m_Viewer.getTable().getSelectionCount();
		int _selectionIndices[] = m_Viewer.getTable().getSelectionIndices();
		Object _elem = e.getElement();
		int _idx = m_Tables.indexOf(_elem);
		int _row = LoaderWizardNameFilter.rowOf(m_Viewer, _elem);
		boolean _check = m_Viewer.getChecked(_elem);

		// Zero or one selected row: only the clicked row changes, and the selection moves to it;
		// e.g. with row 2 selected, clicking the check of row 5 selects 5 and deselects 2.
		if (_selectionCnt <= 1) {
			// m_bChecked keeps the check state by index in m_Tables so that it can be restored
			// after the filter hides and shows rows again.
			m_bChecked[_idx] = _check;
			if (false == _check) {
				m_CntChecked--;
			} else {
				m_CntChecked++;
			}

			m_Viewer.getTable().select(_row);
			if ((1 == _selectionCnt) && (_row != _selectionIndices[0])) {
				m_Viewer.getTable().deselect(_selectionIndices[0]);
			}
		} else {
			// binarySearch expects _selectionIndices in ascending order.
			if (Arrays.binarySearch(_selectionIndices, _row) >= 0) {
				if (false == _check) {
					m_bChecked[_idx] = false;
					m_CntChecked--;
				} else {
					m_bChecked[_idx] = true;
					m_CntChecked++;
				}

				// The clicked row is part of a multiple selection, so its new state is copied to
				// every other selected row; the count changes only for rows whose state really
				// changes.
				for (int i = 0; i < _selectionCnt; i++) {
					if (_row == _selectionIndices[i]) {
						continue;
					}

					int _selIdx = m_Tables.indexOf(m_Viewer.getElementAt(_selectionIndices[i]));
					if (_check != m_bChecked[_selIdx]) {
						m_bChecked[_selIdx] = _check;
						m_Viewer.setChecked(m_Tables.get(_selIdx), _check);
						if (false == _check) {
							m_CntChecked--;
						} else {
							m_CntChecked++;
						}
					}

				}
			} else {
				if (false == _check) {
					m_bChecked[_idx] = false;
					m_CntChecked--;
				} else {
					m_bChecked[_idx] = true;
					m_CntChecked++;
				}
				// The clicked row is outside the multiple selection: only its own state changes,
				// and the selection moves to it alone.
				for (int i = 0; i < _selectionCnt; i++) {
					m_Viewer.getTable().deselect(_selectionIndices[i]);
				}
				m_Viewer.getTable().select(_row);
			}
		}

		// Lets the container re-evaluate isPageComplete and enable or disable Finish and Next.
		m_Wizard.getContainer().updateButtons();
	}

	/**
	 * Method to handle the user actions.
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent(Event e) {
		if (m_buttonSelectAll == e.widget) {
			m_Viewer.setAllChecked(true);
			for (int i = 0; i < m_bChecked.length; i++) {
				m_bChecked[i] = true;
			}

			// Every table is now checked, so the count equals the full table count.
			m_CntChecked = m_TableNameCount;

		} else if (m_buttonDeselectAll == e.widget) {
			m_Viewer.setAllChecked(false);
			for (int i = 0; i < m_bChecked.length; i++) {
				m_bChecked[i] = false;
			}

			m_CntChecked = 0;

		} else if (m_buttonFilter == e.widget) {
			m_textFilter.setEnabled(m_buttonFilter.getSelection());

			m_textFilter.setFocus();

			if (true == m_buttonFilter.getSelection()) {
				if (null == m_TableNameFilter) {
					m_TableNameFilter = new LoaderWizardNameFilter();
				}
				// The same filter instance is reused each time the check box is ticked again.
				m_Viewer.addFilter(m_TableNameFilter);
			} else {
				// Removing the filter shows all rows again; the loop then restores their check
				// marks from m_bChecked.
				m_Viewer.removeFilter(m_TableNameFilter);

				for (int i = 0; i < m_TableNameCount; i++) {
					m_Viewer.setChecked(m_Tables.get(i), m_bChecked[i]);
				}
			}
		} else if (m_textFilter == e.widget) {

			if (SWT.Verify == e.type) {
				// Verify runs before the text changes; the typed text is replaced, so the pattern
				// is upper-cased as it is entered.
				e.text = LoaderIdentifier.makeUpperCase(m_textFilter.getText(), e.text);
			} else if (SWT.Modify == e.type) {
				m_FilterText = m_textFilter.getText();
				m_TableNameFilter.setPattern(m_FilterText);

				// After the refresh, check marks are set again from m_bChecked, so rows that were
				// filtered out come back with the state they had.
				m_Viewer.refresh();

				for (int i = 0; i < m_TableNameCount; i++) {
					m_Viewer.setChecked(m_Tables.get(i), m_bChecked[i]);
				}
			}
		}

		// Update button states in Wizard Container Page (this wizard page)
		// based on the page status
		m_Wizard.getContainer().updateButtons();
	}

	/**
	 * Sets the content of {@link #m_Viewer} and refreshes the appearence of it.  
	 */
	public void setTableViewerContent() {
		// Must be called after createControl, since it sets the input of m_Viewer.
		m_Tables = m_Wizard.getTransportPackage().getTables();
		m_TableNameCount = m_Tables.size();
		m_bChecked = new boolean[m_TableNameCount];
		m_CntChecked = m_TableNameCount;

		// The input is set before the checks, so that setAllChecked finds the items it marks;
		// every table starts out selected.
		m_Viewer.setInput(m_Tables);
		m_Viewer.setAllChecked(true);

		for (int i = 0; i < m_TableNameCount; i++) {
			m_bChecked[i] = true;
		}

		m_bViewerContentSet = true;
	}

	/**
	 * Save information displayed on this wizard page to the model object.
	 * @param bUseDefaultValues if set to <code>true</code> all data related to the selection 
	 * of the database schema tables gets the default values.
	 */
	public void saveDataToModel(boolean bUseDefaultValues) {

		// With default values the viewer and the check boxes are ignored: all tables, definitions
		// and data.
		if (true == bUseDefaultValues) {
			m_Wizard.getTransportPackage().setProcessAllTables(true);
			m_Wizard.getTransportPackage().setTransformCatalog(true);
			m_Wizard.getTransportPackage().setTransformData(true);
		} else {
			// If every table is checked, the exclusion list is left untouched and all tables are
			// processed.
			if (m_TableNameCount == m_CntChecked) {
				m_Wizard.getTransportPackage().setProcessAllTables(true);
			} else {
				// Each unchecked table is added to the exclusions and each checked one is removed,
				// so saving again after a change keeps the list in step with the check states; elements
				// are taken as String.
				Enumeration _el = m_Tables.elements();
				String _tabName;
				for (int i = 0; i < m_TableNameCount; i++) {
					_tabName = (String) _el.nextElement();
					if (false == m_bChecked[i]) {
						m_Wizard.getTransportPackage().addTableToExclude(m_Wizard.getSchemaName(), _tabName);
					} else {
						m_Wizard.getTransportPackage().removeTableToExclude(m_Wizard.getSchemaName(), _tabName);
					}
				}
				m_Wizard.getTransportPackage().setProcessAllTables(false);
			}

			m_Wizard.getTransportPackage().setTransformCatalog(m_buttonTransportCatalog.getSelection());
			m_Wizard.getTransportPackage().setTransformData(m_buttonTransportData.getSelection());
		}
	}

	/**
	 * Returns the current pattern which is used for table filtering.  
	 * @return table name pattern.
	 */
	public String getFilterString() {
		return m_FilterText;
	}

	/**
	 * The content provider class is responsible for providing objects to the 
	 * view. It can wrap existing objects in adapters or simply return objects 
	 * as-is. These objects may be sensitive to the current input of the view, 
	 * or ignore it and always show the same content (like Java's .class file 
	 * editor). Viewers may invoke methods on their content providers at any time, 
	 * so implementations should be prepared to handle these calls even during input 
	 * changes.
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		/**
		 * {@inheritdoc}
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/**
		 * {@inheritdoc}
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object tableNames) {
			// Any input other than a Vector gives null.
			if (tableNames instanceof Vector) {
				Vector elements = (Vector) tableNames;
				return elements.toArray();
			} else {
				return null;
			}
		}

		/**
		 * {@inheritdoc}
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * The label provider class is responsible to translate domain model values 
	 * into strings and images for display in the view.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Index of the table name column.
		 */
		private static final int TABLE_NAME = 0;

		/**
		 * Returns an image for a table item within given column.
		 * @param element
		 * @param columnIndex
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Returns a label for the provided table item within given column.
		 * @param element 
		 * @param columnIndex 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			// Null for anything that is not a String or for any column other than the table name.
			String res = null;
			if (element instanceof String) {

				switch (columnIndex) {
				/**
				 * Table name
				 */
				case TABLE_NAME:
					res = (String) element;
					break;

				default:
					break;
				}
			}
			return res;
		}
	}
}
