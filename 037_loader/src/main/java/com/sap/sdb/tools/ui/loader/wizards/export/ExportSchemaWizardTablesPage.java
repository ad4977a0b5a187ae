/*
 * Lets the user choose which tables of one schema to export, and offers no next page, so the
 * wizard finishes from here. setTableViewerContent needs the viewer built by createControl; it
 * loads the table names from the wizard's transport package into a checkbox table with every row
 * checked. Check state is held both in the viewer and in m_bChecked, which runs parallel to
 * m_Tables, while m_CntChecked counts checked rows and decides isPageComplete and so the Finish
 * button. A name filter can hide rows, so after each filter change the viewer checks are rebuilt
 * from m_bChecked, and saveDataToModel writes the final choice to the transport package.
 */
package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.loader.transport.TransportPackageSchema;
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
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class ExportSchemaWizardTablesPage extends WizardPage implements Listener, ICheckStateListener {
	private SchemaExportWizard m_Wizard = null;

	/**
	 * Intermediate data container.
	 */
	private TransportPackageSchema m_TransportPackage = null;
	
	/**
	 * Dialog strings
	 */
	private String m_SchemaName = null;

	/**
	 * Table names from the transport package; their order is the index order of m_bChecked, and
	 * saveDataToModel casts each element to String.
	 */
	private Vector m_Tables = null;
	/**
	 * Set from the table count on the first setTableViewerContent call only and stays -1 before
	 * it; Select All and saveDataToModel compare against it.
	 */
	private int m_TableNameCount = -1;
	private String m_FilterText = null;

	/**
	 * Dialog controls
	 */
	private Button m_buttonFilter = null;
	private Button m_buttonSelectAll = null;
	private Button m_buttonDeselectAll = null;
	private Text m_textFilter = null;
	private CheckboxTableViewer m_Viewer = null;

	/**
	 * Dialog objects
	 */
	private LoaderWizardNameFilter m_TableNameFilter = null;

	/**
	 * Array that stores for every table in ViewerContent if it is checked
	 */
	private boolean[] m_bChecked = null;
	/**
	 * Number of checked entries
	 */
	private int m_CntChecked = 0;
	/**
	 * True if Viewer content has beeen set.
	 */
	private boolean m_bViewerContentSet = false;

	/**
	 * A Vector input becomes an array of its elements, one row each; any other input yields null.
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object tableNames) {
			if (tableNames instanceof Vector)
				 return ((Vector)tableNames).toArray();
	        return null;
		}
		public void dispose() {}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {}
	}
	
	/**
	 * Only one column exists, so a String element is shown as its own text and anything else gets
	 * no text.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Index to the column
		 */
		private static final int TABLE_NAME = 0;
		
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof String){
				switch (columnIndex) {
				case TABLE_NAME:
					return (String)element;
				}
			}
			return null;
		}
		public Image getColumnImage(Object obj, int index) { return null; }
	}



	public ExportSchemaWizardTablesPage(String pageName) {
		super(pageName);
		setDescription("Select the tables you want to export");
	}

	/**
	 * init must run first because the title needs the schema name. The layout is a filter row
	 * (checkbox plus a text that starts disabled) above a two-column area holding the table and a
	 * column of select buttons.
	 */
	public void createControl(Composite parent) {
		init();
		setTitle("Tables of schema " + m_SchemaName);

		Composite compSuper = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		compSuper.setLayout(layout);
		compSuper.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Composite compFilter = new Composite(compSuper, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		compFilter.setLayout(layout);
		compFilter.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		m_buttonFilter = new Button(compFilter, SWT.CHECK);
		m_buttonFilter.setText("Table names starting with:");
		m_buttonFilter.setSelection(false);

		m_textFilter = new Text(compFilter, SWT.BORDER);
		m_textFilter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_textFilter.setEnabled(false);

		Composite container = new Composite(compSuper, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		m_Viewer = CheckboxTableViewer.newCheckList(container, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		TableColumn tc;
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Table name");
		tc.setWidth(300);
		
		m_Viewer.getTable().setHeaderVisible(true);
		m_Viewer.getTable().setHeaderVisible(true);

		m_Viewer.setContentProvider(new ViewContentProvider());
		m_Viewer.setLabelProvider(new ViewLabelProvider());
		
		//Result Grid container
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.widthHint = 300;
		gd.horizontalSpan = 1;
		// Sizes the table to show about ten rows before it scrolls.
		gd.heightHint = m_Viewer.getTable().getItemHeight()*10;
		m_Viewer.getControl().setLayoutData(gd);
		
		Composite compSelect = new Composite(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		compSelect.setLayout(layout);
		compSelect.setLayoutData(new GridData(SWT.END, SWT.TOP, true, true));
				
		m_buttonSelectAll = new Button(compSelect, SWT.PUSH);
		m_buttonSelectAll.setText("Select All");
		m_buttonSelectAll.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		m_buttonDeselectAll = new Button(compSelect, SWT.PUSH);
		m_buttonDeselectAll.setText("Deselect All");
		m_buttonDeselectAll.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		setControl(compSuper);
		// Listeners are attached only after every control exists, since addListener uses each one.
		addListener();
	}

	public boolean canFinish() {
		if (true == isPageComplete())
			return true;
		return false;
	}
	
	@Override
	public boolean isPageComplete() {
		// Before the content is set the page counts as complete. After that, at least one row
		// must be checked.
		if (true == m_bViewerContentSet && 0 == m_CntChecked)
			return false;
		else 
			return true;
	}
	
	public boolean canFlipToNextPage() {
		return false;
	}

	/**
	 * getWizard must return a SchemaExportWizard, otherwise the cast throws.
	 */
	private void init(){
		m_Wizard = (SchemaExportWizard)getWizard();
		m_SchemaName = m_Wizard.getSchemaName();
		m_TransportPackage = m_Wizard.getTransportPackage();
	}
	
	/**
	 * set m_bChecked for every table
	 */
	public void checkStateChanged(CheckStateChangedEvent e) {
		// The selection is read before anything changes, because it decides whether the click
		// affects one row or every selected row.
		int _selectionCnt = m_Viewer.getTable().getSelectionCount();
		int _selectionIndices[] = m_Viewer.getTable().getSelectionIndices();
		
		Object _elem = e.getElement();
		// _idx is the position in the full list and indexes m_bChecked; _row is the viewer row
		// reported by rowOf, which can differ while the filter hides rows.
		int _idx=m_Tables.indexOf(_elem);
		int _row = LoaderWizardNameFilter.rowOf(m_Viewer, _elem);
		boolean _check = m_Viewer.getChecked(_elem);
		// With one row or none selected, only the clicked row changes and it becomes the only
		// selection: if row 2 was selected and row 5 is clicked, row 5 is selected and row 2
		// deselected.
		if (_selectionCnt <= 1) {
			m_bChecked[_idx] = _check;
			if (false == _check)
				m_CntChecked--;
			else 
				m_CntChecked++;
			m_Viewer.getTable().select(_row);
			if (1 == _selectionCnt && _row != _selectionIndices[0])
				m_Viewer.getTable().deselect(_selectionIndices[0]);
		}
		else {
			// The clicked row is part of a multi-row selection, so its new state spreads to the
			// others. Example: rows 1, 3 and 4 are selected and row 3 is unchecked; row 3 goes
			// false, and rows 1 and 4 are unchecked too if checked, each lowering the count by
			// one.
			if (Arrays.binarySearch(_selectionIndices, _row) >= 0) {
				
				if (false == _check) {
					m_bChecked[_idx] = false;
					m_CntChecked--;
				}
				else {
					m_bChecked[_idx] = true;
					m_CntChecked++;
				}
				for (int i = 0; i < _selectionCnt; i++) {
					if (_row != _selectionIndices[i]) {
						int _m = m_Tables.indexOf(m_Viewer.getElementAt(_selectionIndices[i]));
						// Only rows whose state differs are changed, so m_CntChecked keeps
						// matching the number of true entries.
						if (_check != m_bChecked[_m]){
							m_bChecked[_m] = _check;
							m_Viewer.setChecked(m_Tables.get(_m), _check);
							if (false == _check)
								m_CntChecked--;
							else 
								m_CntChecked++;
						}
					}
				}				
			}
			else {
				// The clicked row lies outside the selection: only that row changes and the
				// selection moves to it alone.
				if (false == _check) {
					m_bChecked[_idx] = false;
					m_CntChecked--;
				}
				else {
					m_bChecked[_idx] = true;
					m_CntChecked++;
				}
				for (int i = 0; i < _selectionCnt; i++) {
					m_Viewer.getTable().deselect(_selectionIndices[i]);
				}
				m_Viewer.getTable().select(_row);
			}
		}
		// Makes the container query isPageComplete again, so Finish follows the new count.
		m_Wizard.getContainer().updateButtons();
	}
	
	public void handleEvent(Event e) {
		if ( m_buttonSelectAll == e.widget) {
			m_Viewer.setAllChecked(true);
			for (int i = 0; i < m_bChecked.length; i++)
				m_bChecked[i] = true;
			// The count is set to the table total fixed at the first load, not to the array
			// length.
			m_CntChecked = m_TableNameCount;
		}
		else if ( m_buttonDeselectAll == e.widget) {
			m_Viewer.setAllChecked(false);
			for (int i = 0; i < m_bChecked.length; i++)
				m_bChecked[i] = false;
			m_CntChecked = 0;
		}
		else if (m_buttonFilter == e.widget) {
			// The prefix text can be edited only while the filter checkbox is selected.
			m_textFilter.setEnabled(m_buttonFilter.getSelection());
			m_textFilter.setFocus();
			if (true == m_buttonFilter.getSelection()) {
				// The filter is made once and kept, so turning it off and on again reuses its last
				// pattern.
				if (null == m_TableNameFilter) {
					m_TableNameFilter = new LoaderWizardNameFilter();
				}
				m_Viewer.addFilter(m_TableNameFilter);
			}
			else {
				m_Viewer.removeFilter(m_TableNameFilter);
				// Once the filter is removed, each table's viewer check is rebuilt from
				// m_bChecked.
				for (int i = 0; i < m_TableNameCount; i++)
					m_Viewer.setChecked(m_Tables.get(i), m_bChecked[i]);
			}
		}
		else if ( m_textFilter == e.widget) {
			if (SWT.Verify == e.type) {
				//modify e->text, to make upper case 
				e.text = LoaderIdentifier.makeUpperCase(m_textFilter.getText(), e.text);
			}
			else if (SWT.Modify == e.type) {
				// The filter object exists here because the text starts disabled and is enabled
				// only in the branch that creates it.
				m_FilterText = m_textFilter.getText();
				m_TableNameFilter.setPattern(m_FilterText);
				m_Viewer.refresh();
				// After the refresh, the visible rows get their checks back from m_bChecked.
				for (int i = 0; i < m_TableNameCount; i++)
					m_Viewer.setChecked(m_Tables.get(i), m_bChecked[i]);
			}
		}	
		m_Wizard.getContainer().updateButtons();
	}
	
	/**
	 * Each call resets every table to checked and the count to the full size; m_Viewer must
	 * already exist.
	 */
	public void setTableViewerContent() {
		m_Tables = m_TransportPackage.getTables();

		int _tableCount = m_Tables.size();
		m_bChecked = new boolean[_tableCount];
		m_CntChecked = _tableCount;
		
		if (-1 == m_TableNameCount) {
			m_TableNameCount = _tableCount;
		}
		
		m_Viewer.setInput(m_Tables); 
		//set all items checked
		m_Viewer.setAllChecked(true);
		for (int i = 0; i < _tableCount; i++) 
			m_bChecked[i] = true;

		// From now on isPageComplete demands at least one checked row.
		m_bViewerContentSet = true;
	}
	
	private void addListener(){
		m_buttonSelectAll.addListener(SWT.Selection, this);
		m_buttonDeselectAll.addListener(SWT.Selection, this);
		m_buttonFilter.addListener(SWT.Selection, this);
		m_textFilter.addListener(SWT.Modify, this);
		m_textFilter.addListener(SWT.Verify, this);
		m_Viewer.addCheckStateListener(this);
	}
	
	public void saveDataToModel(boolean bUseDefaultValues) {
		if (true == bUseDefaultValues) {
			m_TransportPackage.setProcessAllTables(true);
		}
		else {
			int _checkedCnt = 0;
			for (int i = 0; i < m_bChecked.length; i++)
				if (m_bChecked[i])
					_checkedCnt++;
			// If every table is checked, say 5 of 5, the package simply processes all tables and
			// the per-table lists are not touched.
			if( m_TableNameCount == _checkedCnt){
				m_TransportPackage.setProcessAllTables(true);
			}
			else{
				boolean _bChecked = false;
				Enumeration _el = m_Tables.elements();
				String _tabName = null;
				// The enumeration and i advance together, so each name is paired with
				// m_bChecked[i].
				for (int i = 0; i < m_Tables.size(); i++){
					_tabName = (String)_el.nextElement();
					_bChecked = m_bChecked[i];
					// Stream configuration 1 below makes this an INCLUDE list, so checked tables go in.
					if (true == _bChecked){
						// Checked names are passed to addTableToExclude and unchecked ones to
						// removeTableToExclude, both under the wizard's schema name.
						m_TransportPackage.addTableToExclude(m_Wizard.getSchemaName(), _tabName);
					}
					else{
						m_TransportPackage.removeTableToExclude(m_Wizard.getSchemaName(), _tabName);
					}
				}
				m_TransportPackage.setProcessAllTables(false);
				// processAllTables false and stream configuration 1 are set only on this
				// partial-selection path.
				m_Wizard.getTransportPackage().setStreamConfiguration(1);
			}
		}
	}
	
}
