package com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor;

import com.sap.sdb.tools.ui.forms.BorderPainter;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBForeignKey;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dialogs.ForeignKeyDialog;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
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
 * Form page to be shown in the TableDefinitionEditor This Form displays all
 * ForeignKeys of a table or alter table
 */
public class ForeignKeyDefFormPage extends TablePartDefFormPage {
	// int values for identification of the specific column
	public static final int FK_NAME = 0;
	/**
	 * The FK_ values 0..6 index the SWT columns, the cell editor array, the header array and the
	 * label provider switch, so they must stay contiguous and in header order.
	 */
	public static final int FK_REFERENCING_COLS = 1;
	public static final int FK_REFERENCE_SCHEMA = 2;
	public static final int FK_REFERENCE_TALBE = 3;
	public static final int FK_REFERENCE_COLS = 4;
	public static final int FK_RULE = 5;
	public static final int FK_COMMENT = 6;

	// column headers
	private String[] m_columnHeader = { Resources.getString("ForeignKeyDefFormPage.Col1"), //$NON-NLS-1$
			Resources.getString("ForeignKeyDefFormPage.Col2"), //$NON-NLS-1$
			Resources.getString("ForeignKeyDefFormPage.Col3"), //$NON-NLS-1$
			Resources.getString("ForeignKeyDefFormPage.Col4"), //$NON-NLS-1$
			Resources.getString("ForeignKeyDefFormPage.Col5"), //$NON-NLS-1$
			Resources.getString("ForeignKeyDefFormPage.Col6"), //$NON-NLS-1$
			Resources.getString("ForeignKeyDefFormPage.Col7")}; //$NON-NLS-1$

	/**
	 * The related MaxDBTable
	 */
	private MaxDBTable m_sdbTable;

	/** id of the page */
	public static final String PAGE_ID = "ForeignKeyDefFormPage"; //$NON-NLS-1$

	/**
	 * Creates a foreign key def form page
	 * 
	 * @param editor
	 *            the parent form editor
	 */
	public ForeignKeyDefFormPage(FormEditor editor) {
		super(editor, PAGE_ID, Resources.getString("ForeignKeyDefFormPage.Page_Name")); //$NON-NLS-1$
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// The table is created and the border painter attached only after the superclass content
		// exists.
		super.createFormContent(managedForm);
		createTableViewer();
		// The border painter takes m_itemTable, so it must come after createTableViewer, or it
		// would receive null.
		new BorderPainter(m_itemTable, m_toolkit);
		managedForm.refresh();
	}

	/** create the table a viewer wrapped around the table */
	private void createTableViewer() {
		createForeignKeysTable();
		m_itemTableViewer = new TableViewer(m_itemTable);
		m_itemTableViewer.setUseHashlookup(true);
		// The header strings double as the column property names that JFace passes to the cell
		// modifier, so the modifier sees the localized texts.
		m_itemTableViewer.setColumnProperties(m_columnHeader);

		// Seven slots, one per column, filled through the FK_ constants.
		CellEditor[] editors = new CellEditor[7];
		editors[FK_NAME] = new TextCellEditor(m_itemTable);
		editors[FK_REFERENCING_COLS] = new TextCellEditor(m_itemTable);
		editors[FK_REFERENCE_SCHEMA] = new TextCellEditor(m_itemTable);
		editors[FK_REFERENCE_TALBE] = new TextCellEditor(m_itemTable);
		editors[FK_REFERENCE_COLS] = new TextCellEditor(m_itemTable);
		// A read-only combo holds an index into MaxDBForeignKey.RULES, not the rule text.
		editors[FK_RULE] = new ComboBoxCellEditor(m_itemTable, MaxDBForeignKey.RULES, SWT.READ_ONLY);
		editors[FK_COMMENT] = new TextCellEditor(m_itemTable);
		m_itemTableViewer.setCellEditors(editors);

		m_itemTableViewer.setCellModifier(new ForeignKeyCellModifier());
		m_itemTableViewer.setContentProvider(new ForeignKeyContentProvider());
		// The provider starts out read-only; setMaxDBTable sets the real state.
		m_itemTableViewer.setLabelProvider(new ForeignKeyLabelProvider(this, true));
	}

	/** get the column names, mainly for resore purposes */
	public List getColumnNames() {
		// Arrays.asList is a fixed-size view backed by m_columnHeader.
		return Arrays.asList(m_columnHeader);
	}

	/**
	 * set the input data
	 * 
	 * @param readOnly
	 */
	protected void setMaxDBTable(MaxDBTable table, boolean readOnly) {
		// should be read only when editor is in read only mode or when table always read only
		m_sdbTable = table;
		((ForeignKeyLabelProvider) m_itemTableViewer.getLabelProvider()).setReadOnly(readOnly || m_sdbTable.getMode() == MaxDBCatalogObject.MODE_SHOW);
		// The read-only state depends on the editor mode and on mode 2. It is set before setInput so the first
		// labels already use it.
		m_itemTableViewer.setInput(table);
	}

	/** create the table */
	private void createForeignKeysTable() {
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

		// 1st column Name
		TableColumn column = new TableColumn(m_itemTable, SWT.LEFT, FK_NAME);
		column.setText(m_columnHeader[FK_NAME]);
		column.setWidth(100);
		// 2nd column Referencing Columns
		column = new TableColumn(m_itemTable, SWT.LEFT, FK_REFERENCING_COLS);
		column.setText(m_columnHeader[FK_REFERENCING_COLS]);
		column.setWidth(150);
		// 3rd column Reference Schema
		column = new TableColumn(m_itemTable, SWT.LEFT, FK_REFERENCE_SCHEMA);
		column.setText(m_columnHeader[FK_REFERENCE_SCHEMA]);
		column.setWidth(150);
		// 4th column Reference Table
		column = new TableColumn(m_itemTable, SWT.LEFT, FK_REFERENCE_TALBE);
		column.setText(m_columnHeader[FK_REFERENCE_TALBE]);
		column.setWidth(150);
		// 5th column Reference Columns
		column = new TableColumn(m_itemTable, SWT.LEFT | SWT.MULTI, FK_REFERENCE_COLS);
		column.setText(m_columnHeader[FK_REFERENCE_COLS]);
		column.setWidth(100);
		// 6th column Rule
		column = new TableColumn(m_itemTable, SWT.LEFT | SWT.MULTI, FK_RULE);
		column.setText(m_columnHeader[FK_RULE]);
		column.setWidth(40);
		// 7th column Comment
		column = new TableColumn(m_itemTable, SWT.LEFT | SWT.MULTI, FK_COMMENT);
		column.setText(m_columnHeader[FK_COMMENT]);
		column.setWidth(200);

		m_itemTable.addMouseListener(
			new MouseListener(){
				public void mouseDoubleClick(MouseEvent e) {
					int index = m_itemTable.getSelectionIndex();
					if (index > -1){
						// The selected row index is used directly as an index into
						// getForeignKeys(), so row order must match array order. The dialog is
						// read-only in mode 2 and gets no SQL session.
						ForeignKeyDialog dlg = new ForeignKeyDialog(m_parent.getSite().getShell(), null, m_sdbTable, (MaxDBForeignKey) m_sdbTable.getForeignKeys()[index], true, (m_sdbTable.getMode() == MaxDBCatalogObject.MODE_SHOW), m_parent.getParent().getIdentifierUpperCase());

						dlg.setBlockOnOpen(true);
						int returnCode = dlg.open();
						if (returnCode == Dialog.OK){
							// The row is redrawn only on OK; null means all of its properties.
							m_itemTableViewer.update(m_sdbTable.getForeignKeys()[index], null);	
						}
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
						// The stateMask must equal ALT exactly, so Ctrl+Alt+Enter does nothing.
						// Adding is blocked in mode 2.
						if (e.stateMask == SWT.ALT){
							if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW) {
								showForeignKeyDialog();
							}
						}
					}					
					if (e.keyCode == SWT.DEL){
						// Delete works only outside mode 2 and only when the table has at least
						// one column.
						if (m_sdbTable.getMode() != MaxDBCatalogObject.MODE_SHOW && m_sdbTable.getColumns().size() > 0){
							removeSelectedForeignKey();
						}
					}	
				}
		
				public void keyReleased(KeyEvent e) {}
			}
		);
	}

	/**
	 * add a new ForeignKey to the entity add it to the marked
	 * MaxDBForeignKeys and update the most view and mark the TableDefEditor as
	 * dirty
	 * 
	 * @param fk
	 *            the marked ForeignKey
	 */
	public void addForeingKey(MaxDBForeignKey fk) {
		m_sdbTable.addForeignKey(fk);
		m_itemTableViewer.insert(fk, -1);
		getParent().getParent().setDirty(true);
	}

	/**
	 * remove the selected ForeignKey out of the table and out of the
	 * <code>MaxDBTable</code>,
	 * mark the TableDefEditor as dirty
	 */
	public void removeSelectedForeignKey() {
	    MaxDBForeignKey fk = (MaxDBForeignKey) getSelectedTablePart();
	    // The row index is taken before removal so the selection can move to the nearest remaining
	    // row.
	    int nextSelection = m_itemTable.getSelectionIndex();
		m_itemTableViewer.remove(fk);
		m_sdbTable.removeForeignKey(fk);
		if (nextSelection < 0) nextSelection = 0;
		// Clamp to the new last row. For example, removing row 2 of 3 leaves 2 items, so the
		// selection goes to 1. Removing the only row gives -1, and nothing is selected.
		if (nextSelection > (m_itemTable.getItemCount() - 1)) nextSelection = (m_itemTable.getItemCount() - 1); 
		getParent().getParent().setDirty(true);
		// The refresh comes before getForeignKeys()[nextSelection] is read, so the viewer and the
		// model agree on row order.
		m_itemTableViewer.refresh();
		if (nextSelection > -1) {
			m_itemTableViewer.setSelection(new StructuredSelection(m_sdbTable.getForeignKeys()[nextSelection]));
			m_itemTable.setSelection(nextSelection);
		}
		m_itemTable.redraw();
	}

	public void showForeignKeyDialog(){
		// The last argument is one more than the current key count; with 3 keys it is 4.
		MaxDBForeignKey fk = new MaxDBForeignKey("",m_sdbTable.getSchema(),m_sdbTable.getName(), "", "", "", 1, m_sdbTable.getForeignKeys().length + 1);  //$NON-NLS-1$  //$NON-NLS-1$ //$NON-NLS-2$
		// Unlike the double-click dialog, this one gets the SQL session.
		ForeignKeyDialog dlg = new ForeignKeyDialog(m_parent.getSite().getShell(), m_parent.getParent().getSQLSession(), m_sdbTable, fk, false, false, m_parent.getParent().getIdentifierUpperCase());
		dlg.setBlockOnOpen(true);
		int returnCode = dlg.open();
	   	if (returnCode == Dialog.OK){
	   		// The key is added only on OK; on cancel it is discarded.
	   		addForeingKey(fk);
	   	}
		// This runs whether or not the dialog was confirmed.
		m_parent.getParent().putConnectionRememberAttributes();
	}
	
}
