/*
 * Builds and drives the table editor page for miscellaneous properties: sampling by rows or
 * percent, the table comment, the clustered, virtual primary key and packed check boxes, and
 * read-only page counts for index, leaves and LOB storage. createFormContent lays out the controls
 * once. setMaxDBTable must then be called to bind a MaxDBTable, after which each listener writes
 * user edits straight into that table. Controls are filled with their listeners detached, so
 * loading values does not write them back. clear empties the text fields and the combo.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;

public class MiscDefFormPage extends TablePartDefFormPage {
	
	/**
	 * This is the table being edited. It is null until setMaxDBTable is called, and every listener
	 * on this page dereferences it.
	 */
	private MaxDBTable m_maxDBTable;
	private CCombo m_cmbSampleType;
	private Text m_txtSample;
	/**
	 * The listener is kept in a field so it can detach itself while it rewrites the text, and so
	 * setMaxDBTable can detach it while loading.
	 */
	private ModifyListener m_txtSampleModifyListener;
	private Text m_txtComment;
	private Button m_clustered;
	private Button m_packed;
	private Button m_virtualKey;
	private org.eclipse.swt.widgets.Label m_LOBSize;
	private org.eclipse.swt.widgets.Label m_treeLeavesSize;
	private org.eclipse.swt.widgets.Label m_treeIndexSize;
	public static final String PAGE_ID = "MiscDefFormPage"; //$NON-NLS-1$
	private ModifyListener m_txtCommentModifyListener;
	/**
	 * The three check-box listeners are rebuilt on each setMaxDBTable call, and the old one is
	 * removed first so listeners do not pile up.
	 */
	private SelectionListener m_clusteredSelectionListener;
	private SelectionListener m_packedSelectionListener;
	private SelectionListener m_virtualKeySelectionListener;
	
	public MiscDefFormPage(FormEditor editor) {
		super(editor, PAGE_ID, Resources
				.getString("MiscDefFormPage.Page_Name")); //$NON-NLS-1$
	}
	
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		// createContent fills m_container using m_toolkit, so it runs after the superclass content
		// is built; refresh then updates the managed form.
		createContent();
		managedForm.refresh();
	}
	
	private void createContent() {
		GridLayout layout = new GridLayout ();
		layout.numColumns = 1;
		m_container.setLayout(layout);
		
		Composite sample = m_toolkit.createComposite(m_container);
		sample.setLayout (new FormLayout ());
		sample.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
        Label lblSampleRows = getParent().getToolkit().createLabel(sample,
                Resources.getString("Sample_Type") + ":");
     
        FormData formData = new FormData();
        formData.top = new FormAttachment(0, 5);
        formData.left = new FormAttachment (0, 1);
        lblSampleRows.setLayoutData(formData);
        
        m_cmbSampleType = new CCombo(sample, SWT.READ_ONLY | SWT.FLAT);
        m_toolkit.adapt(m_cmbSampleType, false, false);
        formData = new FormData();
        formData.left = new FormAttachment (0, 1);
        // The right edge sits 2 pixels inside the composite, and the other sample controls reuse
        // the same left and right attachments.
        formData.right = new FormAttachment (100, -(2));
        formData.top = new FormAttachment (lblSampleRows, 5);
        m_cmbSampleType.setLayoutData(formData);
        // Switching the sample type reloads the text from the stored value for that type; it does
        // not convert between rows and percent.
        m_cmbSampleType.addSelectionListener(new SelectionListener () {

			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}

			public void widgetSelected(SelectionEvent e) {
				// Rows allow up to 10 digits and show any stored value from 0 upward. Percent
				// allows 3 digits and shows only values above 0, so a stored percent of 0 appears
				// empty.
				int tmp = 0;
				if (m_cmbSampleType.getSelectionIndex() == 0) {
					m_txtSample.setTextLimit(10);
					tmp = m_maxDBTable.getSampleRows();
					if (tmp > -1)
						m_txtSample.setText(Integer.toString(tmp));
					else
						m_txtSample.setText(""); //$NON-NLS-1$
				} else {
					m_txtSample.setTextLimit(3);
					tmp = m_maxDBTable.getSamplePercent();
					if (tmp > 0)
						m_txtSample.setText(Integer.toString(tmp));
					else
						m_txtSample.setText(""); //$NON-NLS-1$
				}
				
			}
        	
        });
      
       
        Label  lblSamplePercent = m_toolkit.createLabel(sample, Resources
				.getString("Sample_Data")+":"); //$NON-NLS-1$ //$NON-NLS-2$
        formData = new FormData();
        formData.left = new FormAttachment (0, 1);
        formData.right = new FormAttachment (100, -(2));
        formData.top = new FormAttachment (m_cmbSampleType, 5);
        lblSamplePercent.setLayoutData(formData);
		m_txtSample = m_toolkit.createText(sample, ""); //$NON-NLS-1$
		formData = new FormData ();
		formData.left = new FormAttachment (0, 1);
		formData.right = new FormAttachment (100, -(2));
		formData.top = new FormAttachment (lblSamplePercent, 5);
        // The bottom is attached to the composite's lower edge, so the sample text is the last
        // control and stretches to fill the space.
        formData.bottom = new FormAttachment (100, -(2));
		m_txtSample.setLayoutData(formData);
	
		// Validates each edit. Text that does not parse as an int, or a percent above 100, is
		// rejected by restoring the stored value.
		m_txtSampleModifyListener = new ModifyListener () {

			public void modifyText(ModifyEvent e) {
				int value = 0;
				
				// Empty text skips parsing, so value stays 0 and 0 is stored as rows or percent.
				if (m_txtSample.getText().length() > 0) {
					try {
						value = Integer.parseInt(m_txtSample.getText());
						
						if (value > 100 && m_cmbSampleType.getSelectionIndex() == 1) {
							// Throwing here sends the over-100 case into the same restore path as
							// unparsable input; for example, typing 150 in percent mode restores
							// the previous percent.
							throw new NumberFormatException("Sample Percent to large: " + value); //$NON-NLS-1$
						}
					} catch (NumberFormatException ex) {
						Point tmpSel = m_txtSample.getSelection();
						// The listener is detached during the restore because setText would
						// otherwise fire it again.
						m_txtSample.removeModifyListener(m_txtSampleModifyListener);
						int tmpValue = 0;
						
						if (m_cmbSampleType.getSelectionIndex() == 0) {
							tmpValue = m_maxDBTable.getSampleRows();
							if (tmpValue > -1)
								m_txtSample.setText(Integer.toString(tmpValue));
							else
								m_txtSample.setText(""); //$NON-NLS-1$
						} else {
							tmpValue = m_maxDBTable.getSamplePercent();
							if (tmpValue > 0)
								m_txtSample.setText(Integer.toString(tmpValue));
							else
								m_txtSample.setText(""); //$NON-NLS-1$						
						}
						
						// Each end of the saved selection moves back by one but not below 0, so
						// (3,3) becomes (2,2) and (0,0) stays (0,0).
						if (tmpSel.x > 0)
							tmpSel.x = tmpSel.x - 1;
						if (tmpSel.y > 0)
							tmpSel.y = tmpSel.y - 1;
						m_txtSample.setSelection(tmpSel);
						m_txtSample.addModifyListener(m_txtSampleModifyListener);
						
						return;
					}
				}

				// Combo index 0 is rows and index 1 is percent, matching the order in which
				// setMaxDBTable adds the items.
				if (m_cmbSampleType.getSelectionIndex() == 0)
					m_maxDBTable.setSampleRows(value);
				else
					m_maxDBTable.setSamplePercent(value);
			}
			
		};
		m_txtSample.addModifyListener(m_txtSampleModifyListener);		
		
		// Created between the sample and comment composites, so the size group appears in that
		// order in the single-column grid.
		createTableSize (m_container);
		
		Composite comment = m_toolkit.createComposite(m_container);
		comment.setLayout (new FormLayout ());
		comment.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label lblComment = m_toolkit.createLabel(comment, Resources.getString("MiscDefFormPage.Comment")); //$NON-NLS-1$
		formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		lblComment.setLayoutData(formData);
		m_txtComment = m_toolkit.createText(comment, "", SWT.MULTI); //$NON-NLS-1$
		formData = new FormData ();
		formData.left = new FormAttachment (0, 1);
		formData.right = new FormAttachment (100, -(2));
		formData.top = new FormAttachment (lblComment, 5);
		formData.bottom = new FormAttachment (100, -(2));
		m_txtComment.setLayoutData(formData);
		m_txtCommentModifyListener = new ModifyListener () {

			public void modifyText(ModifyEvent e) {
				// Every modification copies the full comment text into the table.
				m_maxDBTable.setComment(m_txtComment.getText());
				
			}
			
		};
		m_txtComment.addModifyListener(m_txtCommentModifyListener);		

		// The check boxes get their state and listeners only in setMaxDBTable.
		Group bw = new Group(m_container, SWT.NONE);
		bw.setLayoutData(new GridData(GridData.FILL_BOTH));
		bw.setLayout(new GridLayout());
		m_clustered = m_toolkit.createButton(bw, "Clustered", SWT.CHECK); //$NON-NLS-1$
		m_virtualKey = m_toolkit.createButton(bw, "Virtual Primary Key", SWT.CHECK); //$NON-NLS-1$
		m_packed = m_toolkit.createButton(bw, "Packed", SWT.CHECK); //$NON-NLS-1$
		m_toolkit.adapt(bw, false, false);
		 
		
		m_toolkit.paintBordersFor(comment);
		m_toolkit.paintBordersFor(sample);
	}

	protected void setMaxDBTable (MaxDBTable table, boolean readOnly) {
		
		m_maxDBTable = table;		
		
		// The combo items are rebuilt on every call because clear removes them.
		m_cmbSampleType.removeAll();
		m_cmbSampleType.add(Resources.getString("Rows")); //$NON-NLS-1$
		m_cmbSampleType.add(Resources.getString("Percent")); //$NON-NLS-1$
		m_cmbSampleType.select(0);
		m_txtSample.removeModifyListener(m_txtSampleModifyListener);
		// Rows take priority and -1 means no row count. A table with rows -1 and percent 20 shows
		// 20 with Percent selected. With neither set, the text is empty and Rows is selected.
		if (table.getSampleRows() > -1) {
			m_txtSample.setText(Integer.toString(table.getSampleRows()));
			m_cmbSampleType.select(0);
		} else if (table.getSamplePercent() > 0) {
			m_txtSample.setText(Integer.toString(table.getSamplePercent()));
			m_cmbSampleType.select(1);
		} else {
			m_txtSample.setText(""); //$NON-NLS-1$
			m_cmbSampleType.select(0);
		}
		m_txtSample.addModifyListener(m_txtSampleModifyListener);
		// In read-only mode the sample text stays visible but cannot be edited, and the combo is
		// disabled; the comment is both disabled and not editable.
		m_txtSample.setEditable (!readOnly);
		m_cmbSampleType.setEnabled(!readOnly);
		m_txtComment.setEnabled(!readOnly);
		m_txtComment.setEditable(!readOnly);
		m_txtComment.removeModifyListener(m_txtCommentModifyListener);
		m_txtComment.setText(table.getComment() != null ? table.getComment() : ""); //$NON-NLS-1$
		m_txtComment.addModifyListener(m_txtCommentModifyListener);
		if (m_clusteredSelectionListener != null)
			m_clustered.removeSelectionListener(m_clusteredSelectionListener);
		m_clustered.setSelection(table.getClustered());
		m_clustered.setEnabled(!readOnly);
		// The alter-table flags are read once, when this listener is created for the current
		// table, and do not follow later changes.
		m_clusteredSelectionListener = new SelectionListener() {

			boolean isAlteredPacked = m_maxDBTable.getAlterTable() != null ? ((MaxDBTable)m_maxDBTable.getAlterTable()).getPacked() : false;
			boolean isAlteredClustered = m_maxDBTable.getAlterTable() != null ? ((MaxDBTable)m_maxDBTable.getAlterTable()).getClustered() : false;
			
			public void widgetDefaultSelected(SelectionEvent e) {
				m_maxDBTable.setClustered(m_clustered.getSelection());
				// When the alter table is not packed, unchecking clustered also unchecks packed.
				// Packed is enabled only while clustered is checked, all columns are numeric and
				// the alter table is not clustered.
				if (!isAlteredPacked) {
					if (!m_clustered.getSelection()) {
						m_packed.setSelection((m_clustered.getSelection() && m_maxDBTable.hasOnlyNumericColumns()));
						if (m_maxDBTable.getMode() == MaxDBCatalogObject.MODE_NEW)
							m_virtualKey.setSelection(m_clustered.getSelection());
					}
					m_packed.setEnabled(m_maxDBTable.hasOnlyNumericColumns() && !isAlteredClustered && m_clustered.getSelection());
				}				
				// A new table loses its virtual primary key when clustered is unchecked.
				if (!m_clustered.getSelection() && m_maxDBTable.getMode() == MaxDBCatalogObject.MODE_NEW) {
					m_virtualKey.setSelection(false);
				}
			}

			public void widgetSelected(SelectionEvent e) {
				m_maxDBTable.setClustered(m_clustered.getSelection());
				if (!isAlteredPacked) {
					if (!m_clustered.getSelection())
						m_packed.setSelection((m_clustered.getSelection() && m_maxDBTable.hasOnlyNumericColumns()));
					m_packed.setEnabled(m_maxDBTable.hasOnlyNumericColumns() && !isAlteredClustered && m_clustered.getSelection());
				}
				if (!m_clustered.getSelection() && m_maxDBTable.getMode() == MaxDBCatalogObject.MODE_NEW) {
					m_virtualKey.setSelection(false);
				}
				
			}
			
		};
		m_clustered.addSelectionListener(m_clusteredSelectionListener);
		if (m_virtualKeySelectionListener != null)
			m_virtualKey.removeSelectionListener(m_virtualKeySelectionListener);
		m_virtualKey.setSelection(table.getVirtualKey());
		// The virtual key box can be changed only for new tables; readOnly is not consulted here.
		m_virtualKey.setEnabled(m_maxDBTable.getMode() == MaxDBCatalogObject.MODE_NEW);
		m_virtualKeySelectionListener = new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				m_maxDBTable.setVirtualKey(m_virtualKey.getSelection());
			}

			public void widgetSelected(SelectionEvent e) {
				m_maxDBTable.setVirtualKey(m_virtualKey.getSelection());
			}
			
		};
		m_virtualKey.addSelectionListener(m_virtualKeySelectionListener);
		if (m_packedSelectionListener != null)
			m_packed.removeSelectionListener(m_packedSelectionListener);
		m_packed.setSelection(table.getPacked());
		// Packed starts enabled only for a new table that is clustered and has only numeric
		// columns.
		m_packed.setEnabled(m_maxDBTable.hasOnlyNumericColumns() && table.getMode() == MaxDBCatalogObject.MODE_NEW
				&& m_maxDBTable.getClustered());
		m_packedSelectionListener = new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				m_maxDBTable.setPacked(m_packed.getSelection());
			}

			public void widgetSelected(SelectionEvent e) {
				m_maxDBTable.setPacked(m_packed.getSelection());
			}
			
		};
		m_packed.addSelectionListener(m_packedSelectionListener);
		
		// Sizes of 0 or less are shown as a dash instead of a page count.
		if (table.getLOBSize() > 0)
			m_LOBSize.setText(Integer.toString(table.getLOBSize()));
		else
			m_LOBSize.setText("-"); //$NON-NLS-1$
		if (table.getTreeLeaveSize() > 0)
			m_treeLeavesSize.setText(Integer.toString(table.getTreeLeaveSize()));
		else
			m_treeLeavesSize.setText("-"); //$NON-NLS-1$
		if (table.getIndexSize() > 0)
			m_treeIndexSize.setText(Integer.toString(table.getIndexSize()));
		else
			m_treeIndexSize.setText("-"); //$NON-NLS-1$
		
	}
	
	/**
	 * The null checks allow clear to run before createContent has built the controls.
	 */
	public void clear() {
		super.clear();
		if (m_txtComment != null) 
			m_txtComment.setText(""); //$NON-NLS-1$
		if (m_txtSample != null)
			m_txtSample.setText(""); //$NON-NLS-1$
		if (m_cmbSampleType != null)
			m_cmbSampleType.removeAll();
	}

	private void createTableSize(Composite parent) {
		Composite tmp = m_toolkit.createComposite(parent);
		tmp.setLayout(new FormLayout());
		tmp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label tableSize = m_toolkit.createLabel(tmp, Resources.getString("MiscDefFormPage.Table_Size")); //$NON-NLS-1$
		FormData formData = new FormData();
		formData.left = new FormAttachment (0, 1);
		formData.right = new FormAttachment (100, -(2));
		// The heading's top is attached 15 pixels below m_txtSample.
		formData.top = new FormAttachment (m_txtSample, 15);
		tableSize.setLayoutData(formData);
		Group tmp2 = new Group(tmp, SWT.NONE);
		GridLayout layout = new GridLayout ();
		// Two columns pair each caption label with its value label. The value labels start with
		// the pages text until setMaxDBTable overwrites them.
		layout.numColumns = 2;
		
		tmp2.setLayout(layout);
		formData = new FormData();
		formData.left = new FormAttachment (0, 1);
		formData.right = new FormAttachment (100, 0);
		formData.top = new FormAttachment (tableSize, 0);
		tmp2.setLayoutData(formData);
		m_toolkit.createLabel(tmp2, Resources.getString("MiscDefFormPage.Tree_Index_Size")+": "); //$NON-NLS-1$ //$NON-NLS-2$
		m_treeIndexSize = m_toolkit.createLabel(tmp2, Resources.getString("MiscDefFormPage.Pages")); //$NON-NLS-1$
		m_treeIndexSize.setLayoutData(new GridData(GridData.FILL_BOTH));
		m_toolkit.createLabel(tmp2, Resources.getString("MiscDefFormPage.Tree_Leaves_Size")+":"); //$NON-NLS-1$ //$NON-NLS-2$
		m_treeLeavesSize = m_toolkit.createLabel(tmp2, Resources.getString("MiscDefFormPage.Pages")); //$NON-NLS-1$
		m_treeLeavesSize.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		m_toolkit.createLabel(tmp2, Resources.getString("MiscDefFormPage.LOB_Size")+":"); //$NON-NLS-1$ //$NON-NLS-2$
		m_LOBSize = m_toolkit.createLabel(tmp2, Resources.getString("MiscDefFormPage.Pages")); //$NON-NLS-1$
		m_LOBSize.setLayoutData(new GridData(GridData.FILL_BOTH));
		m_toolkit.adapt(tmp2, false, false);
		
	}

	public void setMenu(Menu menu) {
		super.setMenu(menu);
		// Starts from m_container so the context menu reaches every nested composite of the page.
		setMyMenu(m_container, menu);
	}

	/**
	 * Sets the menu on the composite and, recursively, on all child composites.
	 */
	private void setMyMenu(Composite composite, Menu menu) {
		super.setMenu(menu);
		if (composite != null) {
			composite.setMenu(menu);
			// Children that are not composites, such as labels, buttons and text fields, are not
			// given the menu.
			for (int i = 0; i < composite.getChildren().length; i++) {
				if (composite.getChildren()[i] instanceof Composite)
					setMyMenu((Composite)composite.getChildren()[i], menu);
			}
		}
	}

	/**
	 * @return Returns the MaxDBTable.
	 */
	MaxDBTable getMaxDBTable() {
		return m_maxDBTable;
	}

}
