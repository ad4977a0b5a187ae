/*
 * Form page that lists a table's constraints in a two-column table, with the name first and the
 * definition second. Each column has a text cell editor, and a TableCursor handles keyboard and
 * mouse navigation. ConstraintCellModifier and ConstraintLabelProvider call back into
 * getColumnNames, getTableViewer, getSDBTable and the editor's alter color. createFormContent must
 * run before setMaxDBTable, because setMaxDBTable uses the viewer built there. addConstraint and
 * removeSelectedConstraints keep the viewer, the MaxDBTable model, the editor dirty flag and the
 * cursor position consistent.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.forms.BorderPainter;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBConstraint;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;

public class ConstraintDefFormPage extends TablePartDefFormPage {
	
	/**
	 * The headers also serve as column properties, so their order sets the index that the cell
	 * modifier derives with indexOf.
	 */
	private String[] m_columnHeader = {
		Resources.getString("ConstraintDefFormPage.Col1"), //$NON-NLS-1$
		Resources.getString("ConstraintDefFormPage.Col2") }; //$NON-NLS-1$
	
	private MaxDBTable m_sdbTable;
	public static final String PAGE_ID = "ConstraintDefFormPage"; //$NON-NLS-1$

	public ConstraintDefFormPage(FormEditor editor) {
		super(editor, PAGE_ID, Resources.getString("ConstraintDefFormPage.PageName")); //$NON-NLS-1$
	}

	protected void createFormContent(IManagedForm managedForm) {
		
		super.createFormContent(managedForm);
		
		// create the table viewer here
		createTableViewer();
		// The border painter is attached only after the table exists, since it is given
		// m_itemTable.
		new BorderPainter(m_itemTable, m_toolkit);
		
		managedForm.refresh();
	}
	
	/**
	 * creates the table viewer for the constraints of the table
	 */
	private void createTableViewer() {
		// create the table
		createConstraintsTable();
		
		m_itemTableViewer  = new TableViewer(m_itemTable);
		m_itemTableViewer.setUseHashlookup(true);
		// Using the localized headers as properties means the property strings passed to the
		// modifier are these header texts.
		m_itemTableViewer.setColumnProperties(m_columnHeader);
		
		// set cell editors
		CellEditor[] editors = new CellEditor[2];
		// There is one editor per column, and its array position matches the column index.
		editors[0] = new TextCellEditor(m_itemTable);
		editors[1] = new TextCellEditor(m_itemTable);
		
		
		m_itemTableViewer.setCellEditors(editors );
		
		// Set the cell modifier for the viewer
		m_itemTableViewer.setCellModifier(new ConstraintCellModifier(this));
		
		// set the content provider
		m_itemTableViewer.setContentProvider(new ConstraintContentProvider());
		// The label provider starts in read-only mode. setMaxDBTable later switches it according
		// to the table mode.
		m_itemTableViewer.setLabelProvider(new ConstraintLabelProvider(this, true));
		
		// define the cursor object
		m_cursor = new TableCursor(m_itemTable, SWT.NONE);
		
		m_cursor.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				// Moving the cursor keeps the table's row selection in step, and
				// removeSelectedConstraints relies on that selection.
				m_itemTable.setSelection(new TableItem[] { m_cursor.getRow() });
			}

			public void widgetDefaultSelected(SelectionEvent e) 
			{		
					int colIndex = m_cursor.getColumn();
					TableItem item = m_cursor.getRow();
					// Enter on the cursor, or F2 through the DefaultSelection event, opens the
					// editor for the cursor cell.
					m_itemTableViewer.editElement(item.getData(), colIndex);
				}
		});
		
		// handle mouse down and find the cell to edit
		m_cursor.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {
				// Button 3 opens the table's context menu. Any other button starts editing the
				// clicked cell.
				if (e.button == 3)
				{
					m_itemTable.getMenu().setVisible(true);
				}
				else
				{
					int col = m_cursor.getColumn();
					TableItem item = m_cursor.getRow();
					m_itemTableViewer.editElement(item.getData(), col);
				}
			}
			public void mouseUp(MouseEvent e) {}	
		});
		
		// key listener (mode 2 is the display mode)
		m_cursor.addKeyListener(new KeyListener(){
			// Alt+Enter adds a constraint, Del removes one and F2 edits one, but only when the
			// table is not in MODE_SHOW. Del and F2 also require the table to have at least one
			// column.
			public void keyPressed(KeyEvent e) {
				// alt+enter
				if (e.keyCode == SWT.CR 
						&& e.stateMask == SWT.ALT
						&& m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW)
				{
					addConstraint();
				}
				// del key
				if (e.keyCode == SWT.DEL 
						&& m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW && 
						m_sdbTable.getColumns().size() > 0)
				{
					removeSelectedConstraints();
				}
				// f2 key
				if (e.keyCode ==  SWT.F2
						&& m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW && 
						m_sdbTable.getColumns().size() > 0)
				{
					// Firing DefaultSelection reuses the widgetDefaultSelected editing path.
					m_cursor.notifyListeners(SWT.DefaultSelection, new Event());
				}
			}
			public void keyReleased(KeyEvent e) {}	
		});
	}
	
	public List getColumnNames()
	{
		// This is a fixed-size list view over the headers. The cell modifier uses indexOf on it.
		return Arrays.asList(m_columnHeader);
	}
	

	/**
	 * Label coloring follows the table mode, while cell editing follows the readOnly argument, so
	 * the two can differ.
	 */
	protected void setMaxDBTable(MaxDBTable table, boolean readOnly)
	{
		m_sdbTable = table;
		((ConstraintLabelProvider)m_itemTableViewer.getLabelProvider()).
			setReadOnly(table.getMode() == MaxDBCatalogObject.MODE_SHOW);
		m_itemTableViewer.setInput(table);
		
		ConstraintCellModifier cellModifier = (ConstraintCellModifier)m_itemTableViewer.getCellModifier();
		if (cellModifier != null)
			cellModifier.setReadOnly(readOnly);
		
		// make constraint names uppercase
		m_parent.getParent().setUpperCaseHandling(
			(Text)(m_itemTableViewer.getCellEditors())[0].getControl() );
	}
	
	
	/** 
	 * create the table to display the constraints
	 */
	private void createConstraintsTable() {
		
		// SWT.SINGLE allows only one selected row, which makes getSelectionIndex a single index.
		int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL |
					SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
		
		m_itemTable = m_toolkit.createTable(m_container, style);
		
		// set def for the layout of the table
		FormData formData = new FormData();
		// The table fills the container with a 5-pixel margin on every side.
		formData.left   =  new FormAttachment(0, 5);
		formData.right  =  new FormAttachment(100, -5);
		formData.top    =  new FormAttachment(0, 5);
		formData.bottom =  new FormAttachment(100, -5);
		m_itemTable.setLayoutData(formData);

		// set lines visible to true
		m_itemTable.setLinesVisible(true);
		m_itemTable.setHeaderVisible(true);
		
		// define the columns for the table
		TableColumn column = new TableColumn(m_itemTable, SWT.LEFT, 0);
		column.setText(m_columnHeader[0]);
		column.setWidth(200);
		
		column = new TableColumn(m_itemTable, SWT.LEFT | SWT.MULTI, 1);
		column.setText(m_columnHeader[1]);
		column.setWidth(700);
	}

	public void addConstraint() {
		// The new constraint is appended to the viewer, and the cursor moves to row pos-1, column
		// 1; for example, pos 3 selects row 2.
		MaxDBConstraint constr = m_sdbTable.createConstraint();
		m_itemTableViewer.insert(constr, -1);
		getParent().getParent().setDirty(true);
		m_itemTableViewer.refresh();												   
		
		m_cursor.setSelection(constr.getPos() - 1, 1);
		m_cursor.redraw();
		// Queuing SetEditColRunnable with the new row and column 0 on the display lets it run
		// after the current event finishes.
		Display.getDefault().asyncExec(
				new SetEditColRunnable(m_cursor.getRow(),0));
	}

	
	public void removeSelectedConstraints() {
		
		MaxDBConstraint constr = (MaxDBConstraint)getSelectedTablePart();
		int oldColumn   = m_cursor.getColumn();
		// The index is read before removal so the neighbouring row can be reselected afterwards.
		int nextSelection = m_itemTable.getSelectionIndex();
		
		// remove index and set dirty flag
		m_itemTableViewer.remove(constr);
		m_sdbTable.removeConstraint(constr);
		getParent().getParent().setDirty(true);
		
		// compute row to select after removing the items
		if (nextSelection < 0) 
			nextSelection = 0;
		
		// The item count here is taken after removal. For example, removing row 2 of 3 leaves 2
		// items, so the index is clamped to 1. An empty table gives -1 and no selection.
		if (nextSelection > m_itemTable.getItemCount() - 1)
			nextSelection = m_itemTable.getItemCount() - 1;
		
		m_itemTableViewer.refresh();
		
		// now set the selection on the next row
		if (nextSelection > -1)
		{
			// The selected constraint is picked from the model array by row index, which assumes
			// the array order matches the table rows.
			m_itemTableViewer.setSelection(
					new StructuredSelection( m_sdbTable.getConstraints()[nextSelection]));
			m_cursor.setSelection(nextSelection, oldColumn);
		}
		
		m_cursor.redraw();
	}
	
	/**
	 * This package-level accessor lets ConstraintCellModifier reach the table and its history.
	 */
	MaxDBTable getSDBTable()
	{
		return m_sdbTable;
	}
}
