package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.forms.BorderPainter;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBIndex;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dialogs.IndexDialog;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Form page of the TableDefEditor that shows the indexes of a table in an SWT Table
 * which is wrapped under a TableViewer class.
 * User can add new indexes, delete, edit, recreate, reset and enable or disable them.
 */
public class IndexDefFormPage extends TablePartDefFormPage {
	/** 
	 * column names
	 */
	private String[] m_columnHeader = {Resources.getString("IndexDefFormPage.Col1"),Resources.getString("IndexDefFormPage.Col2"),Resources.getString("IndexDefFormPage.Col3"),Resources.getString("IndexDefFormPage.Col4"),Resources.getString("Index_Usage_Count"),Resources.getString("IndexDefFormPage.Col6"),Resources.getString("IndexDefFormPage.Col7")}; //$NON-NLS-1$
	
	/**
	 * The partent SDBTable
	 */
	private SDBTable m_sdbTable;

	/** the page id */
	public static final String PAGE_ID = "IndexDefFormPage"; //$NON-NLS-1$

	/**
	 * The constructor. Set the id and title of the form  
	 * @param editor The parent editor
	 */
	public IndexDefFormPage(FormEditor editor) {
		super(editor, PAGE_ID, Resources.getString("IndexDefFormPage.Title")); //$NON-NLS-1$
	}
	
	// documentation inherited
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		createTableViewer();
		new BorderPainter(m_itemTable, m_toolkit);
		managedForm.refresh();
	}

	/** create the table a viewer wrapped around the table */
	private void createTableViewer() {
		createIndexTable();
		m_itemTableViewer = new TableViewer(m_itemTable);
		m_itemTableViewer.setUseHashlookup(true);
		m_itemTableViewer.setColumnProperties(m_columnHeader);

		// Every editor is null, so no cell is edited in place; changes go through IndexDialog on
		// double-click.
		CellEditor[] editors = new CellEditor[7];
		editors[0] = null;
		editors[1] = null;
		editors[2] = null;
		editors[3] = null;
		editors[4] = null;
		editors[5] = null;
		editors[6] = null;
		m_itemTableViewer.setCellEditors(editors);
		m_itemTableViewer.setCellModifier(new IndexCellModifier());
		m_itemTableViewer.setContentProvider(new IndexContentProvider()); 
		// The provider starts out read-only; setSDBTable sets the real state.
		m_itemTableViewer.setLabelProvider(new IndexLabelProvider(this, true));
	}

	/** get the column names, mainly for resore purposes */
	public List getColumnNames(){
		return Arrays.asList(m_columnHeader);
	}

	/**
	 * get the input data for parent table
	 * @param readOnly
	 */
	protected void setSDBTable(SDBTable table, boolean readOnly) {
//		should be read only when editor is in read only mode or when table always read only
		m_sdbTable = table;
		((IndexLabelProvider) m_itemTableViewer.getLabelProvider()).setReadOnly(readOnly || table.getMode() == MaxDBCatalogObject.MODE_SHOW);
		// The read-only state depends on the editor mode and on mode 2. It is set before setInput so the first
		// labels already use it.
		m_itemTableViewer.setInput(table);
	}

	/** create the table */
	private void createIndexTable() {
		// create the Table
		int style = SWT.SINGLE | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL;

		// The table fills the container with a 5 pixel margin on every side.
		m_itemTable = m_toolkit.createTable(m_container, style);
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(0, 5);
		formData.bottom = new FormAttachment(100, -5);
		m_itemTable.setLayoutData(formData);
		m_itemTable.setLinesVisible(true);
		m_itemTable.setHeaderVisible(true);

		// Columns are created with explicit positions 0..6 in the same order as m_columnHeader.
		TableColumn column = new TableColumn(m_itemTable, SWT.LEFT, 0);
		column.setText(m_columnHeader[0]);
		column.setWidth(200);
		column = new TableColumn(m_itemTable, SWT.CENTER, 1);
		column.setText(m_columnHeader[1]);
		column.setWidth(50);
		column = new TableColumn(m_itemTable, SWT.CENTER, 2);
		column.setText(m_columnHeader[2]);
		column.setWidth(75);
		column = new TableColumn(m_itemTable, SWT.LEFT, 3);
		column.setText(m_columnHeader[3]);
		column.setWidth(300);
		// 5th column Usage Count
		column = new TableColumn(m_itemTable, SWT.LEFT, 4);
		column.setText(m_columnHeader[4]);
		column.setWidth(100);
		column = new TableColumn(m_itemTable, SWT.LEFT, 5);
		column.setText(m_columnHeader[5]);
		column.setWidth(50);
		column = new TableColumn(m_itemTable, SWT.LEFT, 6);
		column.setText(m_columnHeader[6]);
		column.setWidth(300);

		m_itemTable.addMouseListener(
			new MouseListener(){
				public void mouseDoubleClick(MouseEvent e) {
					int index = m_itemTable.getSelectionIndex();
					if (index > -1){
						// The selected row index is used directly as an index into getIndexes(),
						// so row order must match array order.
						IndexDialog dlg = new IndexDialog(m_parent.getSite().getShell(), m_sdbTable.getColumns(), (MaxDBIndex) m_sdbTable.getIndexes()[index], m_parent.getParent().getIdentifierUpperCase());
						dlg.setBlockOnOpen(true);
				   		// The dialog result is ignored.
				   		dlg.open();
						// The row is redrawn after OK and after cancel alike.
						m_itemTableViewer.update(m_sdbTable.getIndexes()[index], null);
					}
				}

				public void mouseDown(MouseEvent e) {}
				public void mouseUp(MouseEvent e) {}
			}
		);

		// capture [alt+enter]
		// capture [del]
		m_itemTable.addKeyListener(
			new KeyListener() {
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.CR){
						// The stateMask must equal ALT exactly. Adding is blocked in mode 2.
						if (e.stateMask == SWT.ALT){
							if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW) {
								showIndexDialog();
							}
						}
					}					
					if (e.keyCode == SWT.DEL){
						// Delete works only outside mode 2 and only when the table has at least
						// one column.
						if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW && m_sdbTable.getColumns().size() > 0){
							removeSelectedIndex();
						}
					}	
				}
		
				public void keyReleased(KeyEvent e) {}
			}
		);
	}

	/**
	 * add a new Index to the entity
	 * add it to the marked Indexes and update the most view and
	 * mark the <code>TableDefEditor</code> as dirty 
	 * 
	 * @see SDBTable#addIndex
	 * @see TableDefEditor#setDirty
	 * 
	 * @param index the marked Index
	 */
	public void addIndex(MaxDBIndex index){
		m_sdbTable.addIndex(index);
		m_itemTableViewer.insert(index,-1);
		getParent().getParent().setDirty(true);
	}

	/**
	 * remove the selected Index out of the table and remove it from the Vector of Indices out of the
	 * <code>dbutil.SDBTable</code> and the marked <code>MaxDBIndex</code>s
	 * 
	 * mark the <code>TableDefEditor</code> as dirty
	 * set focus to nearest row 
	 */
	public void removeSelectedIndex(){
		MaxDBIndex index = (MaxDBIndex) getSelectedTablePart();
	    // The row index is taken before removal so the selection can move to the nearest remaining
	    // row.
	    int nextSelection = m_itemTable.getSelectionIndex();
		m_itemTableViewer.remove(index);
		m_sdbTable.removeIndex(index);
		if (nextSelection < 0) nextSelection = 0;
		// Clamp to the new last row. For example, removing row 2 of 3 selects row 1; removing the
		// only row gives -1, and nothing is selected.
		if (nextSelection > (m_itemTable.getItemCount() - 1)) nextSelection = (m_itemTable.getItemCount() - 1); 
	
		getParent().getParent().setDirty(true);
		// The refresh comes before getIndexes()[nextSelection] is read, so the viewer and the
		// model agree.
		m_itemTableViewer.refresh();
		if (nextSelection > -1) {
			m_itemTableViewer.setSelection(new StructuredSelection(m_sdbTable.getIndexes()[nextSelection]));
			m_itemTable.setSelection(nextSelection);
		}
		m_itemTable.redraw();
	}

	public void showIndexDialog(){
		// In mode 1 the index takes the alter table's name, otherwise the table's own name. The
		// last argument is the index count plus one; with 2 indexes it is 3.
		MaxDBIndex index = new MaxDBIndex(m_sdbTable.getSchema(),m_sdbTable.getMode() == MaxDBCatalogObject.MODE_ALTER ? m_sdbTable.getAlterTable().getName() : m_sdbTable.getName(), "", true, false, "", 0, false, m_sdbTable.getIndexes().length + 1); //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-2$
		IndexDialog dlg = new IndexDialog(m_parent.getSite().getShell(), m_sdbTable.getColumns(), index, m_parent.getParent().getIdentifierUpperCase());
		dlg.setBlockOnOpen(true);
		int returnCode = dlg.open();
   		if (returnCode == Dialog.OK){
    		// The index is added only on OK.
    		addIndex(index);
   		}
	}

	public void recreateSelectedIndex() {
        // Other SDBTable kinds are silently ignored.
        if ( ! (m_sdbTable instanceof MaxDBTable) ) return;
        MaxDBIndex index = (MaxDBIndex) getSelectedTablePart();
        // Only an index reported bad is recreated; otherwise a console message is logged and
        // nothing else happens.
        if ( ! index.getBad() ){
        	CorePlugin.logConsole(Resources.getString("Index_Not_Bad")); //$NON-NLS-1$
        	return;
        }
        try {
			// A failure is logged and not rethrown. The viewer is not updated here.
			index.recreate(m_parent.getParent().getSQLSession());
		} catch (Exception ex) {
			SQLStudioLog.getLogger().error(ex.toString(), ex);
		}	
	}

	public void resetSelectedIndex() {
        if ( ! (m_sdbTable instanceof MaxDBTable) ) return;
        MaxDBIndex index = (MaxDBIndex) getSelectedTablePart();
        try {
			// The reset runs whether or not the index is bad.
			index.reset(m_parent.getParent().getSQLSession());
		} catch (Exception ex) {
			SQLStudioLog.getLogger().error(ex.toString(), ex);
		}	
	}

	public void enDisableSelectedIndex(boolean disable) {
        if ( ! (m_sdbTable instanceof MaxDBTable) ) return;
        MaxDBIndex index = (MaxDBIndex) getSelectedTablePart();
        try {
        	// The row is updated only if setDisabled does not throw.
        	index.setDisabled(disable);
        	m_itemTableViewer.update(index, null);
		} catch (Exception ex) {
			SQLStudioLog.getLogger().error(ex.toString(), ex);
		}	
	}

}
