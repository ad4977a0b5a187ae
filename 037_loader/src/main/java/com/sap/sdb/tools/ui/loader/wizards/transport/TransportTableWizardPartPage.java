package com.sap.sdb.tools.ui.loader.wizards.transport;

import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.loader.util.LoaderColumn;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.util.TableColumnsContentProvider;
import com.sap.sdb.tools.ui.loader.util.TableColumnsLabelProvider;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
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
 * This page selects catalog and/or data transport and the columns used for data. m_bChecked
 * mirrors each row's checkbox at the same index as m_Columns, and m_CntChecked counts the true
 * entries.
 */
public class TransportTableWizardPartPage extends WizardPage implements Listener, ICheckStateListener {
	private TransportTableWizard m_Wizard = null;
	private TransportPackageTable m_TransportPackage = null;
	/* This variable stores a reference to the column list viewer */
	private CheckboxTableViewer m_Viewer = null;
	/* Stores the array of columns */
	private Vector m_Columns = null;
	private int m_ColumnNameCount = 0;
	/* Fields for widgets */
	private Button m_buttonCatalog = null;
	private Button m_buttonData = null;
	private Button m_buttonSelectAll = null;
	private Button m_buttonDeselectAll = null;
	/* This array is used to store current state of checkboxes for multiple selection */
	private boolean[] m_bChecked = null;
	/* Number of currently checked columns */
	private int m_CntChecked = 0;

	public TransportTableWizardPartPage(String pageName) {
		super(pageName, Resources.getString("WIZ_TRANSPORT_TRANSPORT_OPTIONS"), null);
		setDescription(Resources.getString("WIZ_TRANSPORT_SELECT_TRANSPORT_OPTIONS"));
	}
	
	/**
	 * This method is called to create the wizrad page's UI components
	 */
	public void createControl(Composite parent) {
		// m_Wizard and m_TransportPackage must be set before any other method of this page uses
		// them.
		init();
		/* Create main composite for the wizard page */
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		/* Create table catalog groupbox */
		Group CatalogGroup = new Group(container, SWT.NONE);
		
		CatalogGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		CatalogGroup.setLayout(layout);
		CatalogGroup.setText("Table definition");
		/* Catalog button */
		m_buttonCatalog = new Button(CatalogGroup, SWT.CHECK);
		m_buttonCatalog.setText("Transport table definition");
		// Both boxes start selected, matching saveDefaultDataToModel.
		m_buttonCatalog.setSelection(true);
		
		/* On row of space */
		new Label(container, SWT.NONE);
		
		/* Create table data groupbox */
		Group DataGroup = new Group(container, SWT.NONE);
		
		DataGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		layout = new GridLayout();
		layout.numColumns = 1;
		DataGroup.setLayout(layout);
		DataGroup.setText("Table data");
		/* Data button */
		m_buttonData = new Button(DataGroup, SWT.CHECK);
		m_buttonData.setText(Resources.getString("WIZ_TRANSPORT_TRANSPORT_TAB_DATA"));
		m_buttonData.setSelection(true);
		
		/* One row of space */
		new Label(DataGroup, SWT.NONE);
		
		/* Create a checkbox table viewer to select the columns which should be displayed. 
		   Columns Name and Type are display only */
		m_Viewer = CheckboxTableViewer.newCheckList(DataGroup, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		
		/* Create two columns for the columns name and type */
		TableColumn tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		
		tc.setText("Column name");
		tc.setWidth(300);
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Data type");
		tc.setWidth(150);

		/* Specify, that the viewer should grab excess horizontal and vertical space. Use a minimum width of 50 and span it 
		 * over 2 columns to leave enough room for the buttons following below. Use a hint for the height to show 10 columns 
		 * at a time without scroll bar 
		 */
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);

		gd.widthHint = 50;
		gd.horizontalSpan = 2;
		gd.heightHint = 10 * m_Viewer.getTable().getItemHeight();
		m_Viewer.getControl().setLayoutData(gd);
		m_Viewer.getControl().setEnabled(true);
		
		/* Create a composite to place the SelectAll and DeselectAll buttons below the column viewer */
		Composite compSelect = new Composite(DataGroup, SWT.NONE);
		
		compSelect.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		compSelect.setLayout(layout);
		
		/* Select all columns */
		m_buttonSelectAll = new Button(compSelect, SWT.PUSH);
		m_buttonSelectAll.setText("Select All");
		
		/* Deselect all columns */
		m_buttonDeselectAll = new Button(compSelect, SWT.PUSH);
		m_buttonDeselectAll.setText("Deselect All");
		
		/* Register event listener */
		addListener();
		/* Set the container as the page's control */
		setControl(container);
	}

	/**
	 * Register for the listeners
	 */
	private void addListener() {
		m_buttonCatalog.addListener(SWT.Selection, this);
		m_buttonData.addListener(SWT.Selection, this);
		m_buttonSelectAll.addListener(SWT.Selection, this);
		m_buttonDeselectAll.addListener(SWT.Selection, this);
		m_Viewer.addCheckStateListener(this);
	}

	public boolean canFinish() {
		return (this.isPageComplete());
	}
	
	/**
	 * With catalog off and data on, at least one column must be checked. With catalog on, zero
	 * checked columns is allowed, and saveDataToModel then switches data off.
	 */
	public boolean isPageComplete() {
		/* At least one button must be selected */
		if ((false == m_buttonCatalog.getSelection()) && (false == m_buttonData.getSelection())) {
			return false;
		}
		else {
			/* If catalog is NOT marked for transport but data is marked, at least on column 
			   must be marked for data transport */
			if (false == m_buttonCatalog.getSelection() && true == m_buttonData.getSelection()) {
				if (0 == m_Viewer.getCheckedElements().length) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Handle events. This method processes the SelectAll and DeselectAll button's events.
	 */
	public void handleEvent(Event e) {
		// Select All and Deselect All act only while data is selected. The catalog and data boxes
		// reach only the button update below.
		if (true == m_buttonData.getSelection()) {
			if (m_buttonSelectAll == e.widget) {
				/* Set all elements to be checked */
				m_Viewer.setAllChecked(true);
				/* Also set everything in the m_bChecked array to checked */
				for (int i = 0; i < m_bChecked.length; i++) {
					m_bChecked[i] = true;
				}
				
				m_CntChecked = m_ColumnNameCount;
			}
			else if (m_buttonDeselectAll == e.widget) {
				/* Set all elements to be unchecked */
				m_Viewer.setAllChecked(false);
				/* Also set everything in the m_bChecked array to unchecked */
				for (int i = 0; i < m_bChecked.length; i++) {
					m_bChecked[i] = false;
				}
				
				m_CntChecked = 0;
			}
		}
		
		/* Update the wizard button situation */
		m_Wizard.getContainer().updateButtons();
	}
	
	/**
	 * Handles a change of an item's checkbox in the table viewer.
	 */
	public void checkStateChanged(CheckStateChangedEvent e) {
		// The selection is read before it is changed below. A click inside a multi-selection
		// applies the new state to every selected row. A click outside it collapses the selection
		// to the clicked row.
		int _selectionCnt = m_Viewer.getTable().getSelectionCount();
		int[] _selectionIndices = m_Viewer.getTable().getSelectionIndices();
		Object _elem = e.getElement();
		
		/* Get the index of the clicked item */
		int _idx = m_Columns.indexOf(_elem);
		/* Get the checked attribute for the clicked item */
		boolean _check = m_Viewer.getChecked(_elem);
		
		if (_selectionCnt <= 1) {
			/* The item is not part of a multi selection, behave as always 
			   Store the state of the item's checkbox in the m_bChecked array */
			m_bChecked[_idx] = _check;
			if (false == _check) {
				/* Uncheck item */
				m_CntChecked--;
			}
			else {
				m_CntChecked++;
			}
			
			/* Always select for only 1 selected item */
			m_Viewer.getTable().select(_idx);
			
			// Exactly one other row was selected, so it is deselected and only the clicked row
			// stays selected.
			if (1 == _selectionCnt && _idx != _selectionIndices[0]) {
				/* Another item is selected */
				m_Viewer.getTable().deselect(_selectionIndices[0]);
			}
		}
		else {
			/* The item is part of a multi select, check if the current item is part of the _selectionIndices array */
			if (Arrays.binarySearch(_selectionIndices, _idx) >= 0) {
				if (false == _check) {
					/* Clear checkbox */
					m_bChecked[_idx] = false;
					m_CntChecked--;
				}
				else {
					m_bChecked[_idx] = true;
					m_CntChecked++;
				}
				
				/* Set all checboxes associated to the items in _selectionIndices to the same value */
				for (int i = 0; i < _selectionCnt; i++) {
					/* Only take care of items different to _idx */
					if (_idx != _selectionIndices[i]) {
						/* It is not necessary to perform this, if the checkbox already has the desired value */
						if (_check != m_bChecked[_selectionIndices[i]]) {
							/* Set the item's checkbox to _check */
							m_bChecked[_selectionIndices[i]] = _check;
							/* Perform the check box selection */
							m_Viewer.setChecked(m_Columns.get(_selectionIndices[i]), _check);
							
							if (false== _check) {
								/* Uncheck item */
								m_CntChecked--;
							}
							else {
								m_CntChecked++;
							}
						}
					}
				}
			}
			else {
				/* Get only the clicked index as new selection and (un)check it */
				if (false == _check) {
					/* (Un)Check the checkbox */
					m_bChecked[_idx] = false;
					m_CntChecked--;
				}
				else {
					m_bChecked[_idx] = true;
					m_CntChecked++;
				}
				
				/* Remove all selects from the table */
				for (int i = 0; i < _selectionCnt; i++) {
					// The whole previous selection is cleared before the clicked row is selected.
					m_Viewer.getTable().deselect(_selectionIndices[i]);
				}
				
				/* Select only the current item */
				m_Viewer.getTable().select(_idx);
			}
		}
		
		/* Update the wizard button situation */
		m_Wizard.getContainer().updateButtons();
	}
	
	/**
	 * Initialize object members
	 */
	private void init() {
		m_Wizard = (TransportTableWizard)getWizard();
		m_TransportPackage = m_Wizard.getTransportPackage();
	}
	
	/**
	 * Transfer the current wizard page's data to the model
	 */
	public void saveDataToModel() {
		/* Transfer the catalog condition */
		m_TransportPackage.setTransformCatalog(m_buttonCatalog.getSelection());
		/* And the data */
		m_TransportPackage.setTransformData(m_buttonData.getSelection());
		if (true == m_buttonData.getSelection()) {
			int _cnt = m_Viewer.getCheckedElements().length;
			/* This is somehow a tricky business. On one hand we must care on ProcessAllColumns,
			 * on the other hand we have to distinguish on TransformData
			 */
			if (0 == _cnt) {
				// Data is switched off even though its box is selected. isPageComplete permits
				// this only when the catalog is selected.
				m_TransportPackage.setTransformData(false);
			}
			else if (m_ColumnNameCount == _cnt) {
				// In this case the per-column list is not touched.
				m_TransportPackage.setProcessAllColumns(true);
			}
			else {
				/* Go through all columns and check status */
				LoaderColumn _col;
				Enumeration _el = m_Columns.elements();
				
				// This walks m_ColumnNameCount entries, so m_Columns must not shrink after
				// setTableViewerContent.
				for (int i = 0; i < m_ColumnNameCount; i++) {
					_col = (LoaderColumn)_el.nextElement();
					
					if (true == m_Viewer.getChecked(_col)) {
						m_TransportPackage.addSourceColumnToProcess(_col.getName());
					}
					else {
						// Removing as well as adding drops columns that were listed by an earlier
						// Finish.
						m_TransportPackage.removeSourceColumnToProcess(_col.getName());
					}
				}
				
				/* Not all columns are to be processed */
				m_TransportPackage.setProcessAllColumns(false);
			}
		}
		
		/* Set the data file format */
		m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
	}
	
	/**
	 * Save the wizard page's data in the model in case that Finish is activated without
	 * opening the page itself.
	 */
	public void saveDefaultDataToModel() {
		/* Transfer the catalog condition */
		m_TransportPackage.setTransformCatalog(true);
		/* And the data */
		m_TransportPackage.setTransformData(true);
		m_TransportPackage.setProcessAllColumns(true);
		/* Set the data file format */
		m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
	}
	
	/**
	 * Fill the viewer with the column list
	 */
	public void setTableViewerContent() {
		// This runs on every Next from the target page and resets all checks, so earlier column
		// choices are lost.
		m_Columns = m_TransportPackage.getSourceColumns();
		m_ColumnNameCount = m_Columns.size();
		/* Create an array of boolean to store status of checkboxes */
		m_bChecked = new boolean[m_ColumnNameCount];
		/* By default all checkboxes are ticked */
		m_CntChecked = m_ColumnNameCount; 
		/* Create the appropriate content provider, label provider and fill the viewer with content */
		m_Viewer.getTable().setHeaderVisible(true);
		m_Viewer.setContentProvider(new TableColumnsContentProvider(true));
		m_Viewer.setLabelProvider(new TableColumnsLabelProvider());
		m_Viewer.setInput(m_TransportPackage);
		/* Check all columns by default */
		m_Viewer.setAllChecked(true);
		/* Also mark all individual items for single/multi checks */
		for (int i = 0; i < m_ColumnNameCount; i++) {
			m_bChecked[i] = true;
		}
	}
}
