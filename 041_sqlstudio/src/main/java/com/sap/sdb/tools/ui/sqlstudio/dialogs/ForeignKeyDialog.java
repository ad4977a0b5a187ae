package com.sap.sdb.tools.ui.sqlstudio.dialogs;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.ForeignKeyColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBForeignKey;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBIndex;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Class managing the FK dialog with the columns table and OnDelete action combo box.
 */
public class ForeignKeyDialog extends Dialog {

	private Table           m_columns;
	private TableViewer     m_columnsViewer;
	
	private TableCursor     m_cursor;

	private MaxDBForeignKey m_maxDBForeignKey;
	private MaxDBTable      m_referencingTable;
	private MaxDBTable      m_referenceTable;
	
	private Text            m_fkName;
	private Text            m_comment;
	
	private Combo           m_onDelete;
	
	private Label           m_lblReferenceTable;
	
	private boolean         m_readOnly;
	private boolean         m_readOnlyComment;	
	private boolean         m_identifierUpperCase;	
	
	private UM_SessionSQL   m_session;
	
	/**
	 * These indices fix the column order in the table and the slots in the cell editor array; both
	 * must stay in step.
	 */
	public static final int REFERENCING_COL_NAME = 0;
	public static final int REFERENCE_COL_NAME = 1;
	public static final int COL_DATA_TYPE = 2; // column data type
	public static final int COL_DIM = 3; // column dimension

	private String[] m_columnHeader = {
		Resources.getString("ForeignKeyDialog.Col1"), 
		Resources.getString("ForeignKeyDialog.Col2"), 
		Resources.getString("ForeignKeyDialog.Col3"),
		Resources.getString("ForeignKeyDialog.Col4")
	};

	public ForeignKeyDialog(Shell parentShell, UM_SessionSQL session, MaxDBTable table, MaxDBForeignKey currentForeignKey, boolean readOnly, boolean readOnlyComment, boolean identifierUpperCase) {
		super(parentShell);
		
		m_maxDBForeignKey = currentForeignKey;
		m_referencingTable = table;

		m_readOnly = readOnly;
		m_readOnlyComment = readOnlyComment;
		m_identifierUpperCase = identifierUpperCase;		
        m_session = session;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Foreign Keys");
	}

	protected Control createDialogArea(Composite parent) {
		Composite page = new Composite(parent,SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		page.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_BOTH);
		page.setLayoutData(gd);

		// whole dialog is broke into different sections, each section
		// containing all necessary controls that deal with that section
		// Section 1 - Foreign Key name label and text control
		GridLayout gll = new GridLayout();
		gll.numColumns = 2;

		gd = new GridData(GridData.FILL_HORIZONTAL);
		
		Group name = new Group(page, SWT.NONE);
		name.setLayout(gll);
		name.setLayoutData(gd);
		
		Label lblForeignKeyName = new Label(name, SWT.NONE);
		lblForeignKeyName.setText(Resources.getString("ForeignKeyDialog.Foreignkey_Name"));
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.widthHint = 100;
		lblForeignKeyName.setLayoutData(gd);
		
		m_fkName = new Text(name, SWT.BORDER);
		m_fkName.setText(m_maxDBForeignKey.getForeignKeyName());
		gd = new GridData(GridData.FILL_HORIZONTAL); 
		m_fkName.setLayoutData(gd);		
		m_fkName.setEnabled(!m_readOnly);
		//if identifiers are upper case then add a verify (listener) and convert each character to
		//uppercase
		if (m_identifierUpperCase) {
			// Inserted text is upper-cased before it reaches the control. The listener is added
			// after the initial setText, so the existing name is shown unchanged.
			m_fkName.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					e.text = e.text.toUpperCase();
				}
			});
		}		

		Label lblOnDelete = new Label(name, SWT.NONE);
		lblOnDelete.setText(Resources.getString("ForeignKeyDialog.Rule") + ":");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.widthHint = 100;
		lblOnDelete.setLayoutData(gd);
		
		m_onDelete = new Combo(name, SWT.READ_ONLY);
		m_onDelete.setItems(MaxDBForeignKey.RULES);
		/* select the appropriate item in the combo */
		int i;
		String stringValue = m_maxDBForeignKey.getDeleteRuleAsString();
		String[] fks = MaxDBForeignKey.RULES;
		// Scans from the last rule down to index 1 and stops at 0 without comparing it, so a
		// delete rule matching none of RULES (case-insensitively) selects the first entry. With
		// three rules and no match, i goes 2, 1, 0.
		for (i = fks.length - 1; !stringValue.equalsIgnoreCase(fks[i]) && i > 0; i--);
		m_onDelete.select(i);
		m_onDelete.setEnabled(!m_readOnly);

		/* Section 2 : Referencing table label component and its adjacent text label */
		/* The containing object is a Group */

		gll = new GridLayout();
		gll.numColumns = 1;
		gd = new GridData(GridData.FILL_HORIZONTAL);
		Group columns = new Group(page, SWT.NONE);
		columns.setLayout(gll);
		columns.setLayoutData(gd);

		gll = new GridLayout();
		gll.numColumns = 2;
		gd = new GridData(GridData.FILL_HORIZONTAL);
		Group tables = new Group(columns, SWT.NONE);
		tables.setLayout(gll);
		tables.setLayoutData(gd);

		Label lblReferencing = new Label(tables, SWT.NONE);
		lblReferencing.setText(Resources.getString("ForeignKeyDialog.Referencing_Table") + ":");
		Label lblReferencingTable = new Label(tables, SWT.NONE);
		lblReferencingTable.setText(m_maxDBForeignKey.getReferencingTableName());
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.widthHint = 200;
		lblReferencingTable.setLayoutData(gd);

		Label lblReference = new Label(tables, SWT.NONE);
		lblReference.setText(Resources.getString("ForeignKeyDialog.Reference_Table") + ":");
		
		m_lblReferenceTable = new Label(tables, SWT.NONE);
		m_lblReferenceTable.setText(m_maxDBForeignKey.getReferenceTableName());
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.widthHint = 200;
		m_lblReferenceTable.setLayoutData(gd);

		createReferenceTableViewer(columns);
	
		/* CHOOSE TABLE button */
		Button chooseTable = new Button(tables, SWT.NONE);
		chooseTable.setText(Resources.getString("ForeignKeyDialog.Choose_Reference_Table"));
		chooseTable.setEnabled(!m_readOnly);
		chooseTable.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent event) {
					String[] types = {Resources.getString("ForeignKeyDialog.Table_Type")};
					TableDialog dlg = new TableDialog(getShell(), m_session.getConnection(), types);
					dlg.setBlockOnOpen(true);
					int returnCode = dlg.open();
					
					// A return code of 0 is the dialog's OK code. Cancel, or a missing owner or
					// name, leaves the reference table untouched.
					if ((returnCode == 0) && (dlg.getTableOwner() != null) && (dlg.getTableName() != null))
					{
						// The field is replaced before loading, so getReferenceTable returns the
						// new table even while it is being filled.
						m_referenceTable = new MaxDBTable();
													
						try
						{
							IProgressService service = PlatformUI.getWorkbench().getProgressService();
							
							service.busyCursorWhile(new IRunnableWithProgress() {
								public void run(IProgressMonitor monitor)
								throws InvocationTargetException, InterruptedException
								{
									try { m_referenceTable.populateTablePartial 
										(m_session, dlg.getTableOwner(), dlg.getTableName(), true, false, false, true, false, true, false); }
									catch (SQLException ex) { throw new InvocationTargetException(ex, ex.toString()); }
								} 
							});
						}
						catch (Exception ex) { MessageDialog.openError(getShell(), Resources.getString("Error"), ex.toString()); }		
						
						// These run once busyCursorWhile returns, and they run even when an error
						// dialog was shown above.
						m_lblReferenceTable.setText(dlg.getTableName());
						m_maxDBForeignKey.setReferenceSchema(dlg.getTableOwner());
						m_maxDBForeignKey.setReferenceTableName(dlg.getTableName());
					}
				}
			}
		);
	
		gll = new GridLayout();
		gll.numColumns = 1;
		gd = new GridData(GridData.FILL_HORIZONTAL);
		Group comment = new Group(page, SWT.NONE);
		comment.setLayout(gll);
		comment.setLayoutData(gd);
		m_comment = new Text(comment,SWT.MULTI | SWT.BORDER);
		// A null comment is shown as an empty text.
		m_comment.setText((m_maxDBForeignKey.getComment() != null)?m_maxDBForeignKey.getComment():"");
		// The comment follows its own read-only flag, separate from m_readOnly.
		m_comment.setEnabled(!m_readOnlyComment);				
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalAlignment = GridData.FILL;
		gd.heightHint = 100;
		m_comment.setLayoutData(gd);
		
		if (!m_readOnly) {
			// For an editable key, one blank row is added per non-LOB column of the referencing
			// table. Its position is i+1, counting LOB columns too, so positions can skip numbers.
			for (i = 0; i < m_referencingTable.getColumns().size(); i++) {
				MaxDBColumn tmp = m_referencingTable.getColumns().get(i);
				if (tmp.isLOB()) {
					continue;
				}
				ForeignKeyColumn fk = new ForeignKeyColumn("","",i+1);
				// Only the table's first column is prefilled, and only when it is not a LOB.
				if (i == 0) {
					fk.setReferencingColName(tmp.toString());
				}
				m_maxDBForeignKey.addColumn(fk);					
			}			
		}
		// The input is set after the blank rows are appended, so the viewer shows them.
		m_columnsViewer.setInput(m_maxDBForeignKey.getColumns());
		return page;
	}

	private void createReferenceColumnsTable( Composite parent) {
		
		//  create table

		int style = SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;

        m_columns = new Table(parent, style);
        m_columns.setLinesVisible(true);
        m_columns.setHeaderVisible(true);
        GridData data = new GridData(GridData.FILL_BOTH);
        // The initial height fits about ten rows.
        data.heightHint = m_columns.getItemHeight() * 10;
        m_columns.setLayoutData(data);

		//  create table column 0

        TableColumn column = new TableColumn(m_columns, SWT.LEFT, REFERENCING_COL_NAME);
        column.setText(m_columnHeader[REFERENCING_COL_NAME]);
        column.setWidth(150);
		
		//  create table column 1

        column = new TableColumn(m_columns, SWT.LEFT, REFERENCE_COL_NAME);
        column.setText(m_columnHeader[REFERENCE_COL_NAME]);
        column.setWidth(150);
		
		//  create table column 2

        column = new TableColumn(m_columns, SWT.LEFT, COL_DATA_TYPE);
        column.setText(m_columnHeader[COL_DATA_TYPE]);

		column.setWidth(100);

        column = new TableColumn(m_columns, SWT.LEFT, COL_DIM);
        column.setText(m_columnHeader[COL_DIM]);
        column.setWidth(50);
    }
	
	/** Create the Table Viewer (based on the table view) */
	private void createReferenceTableViewer(Composite body) {
		
		createReferenceColumnsTable(body);

		m_columnsViewer = new TableViewer(m_columns);
		m_columnsViewer.setUseHashlookup(true);
		// The localized headers double as the viewer's column property names. getColumnNames
		// returns the same strings.
		m_columnsViewer.setColumnProperties(m_columnHeader);

		//  create the cell editors

		CellEditor[] editors = new CellEditor[4];
		// Both combo editors start with no items.
		String[] items = new String[0];
		
		editors[REFERENCING_COL_NAME] = new ComboBoxCellEditor(m_columns, items, SWT.READ_ONLY); 
		editors[REFERENCE_COL_NAME] = new ComboBoxCellEditor(m_columns, items, SWT.READ_ONLY); 
		editors[COL_DATA_TYPE] = null; // the DATA TYPE can not be edited
		editors[COL_DIM] = null; // the DIMENSION can not be edited
		
		m_columnsViewer.setCellEditors(editors);

		//  set the cell modifier
		
		m_columnsViewer.setCellModifier(new ForeignKeyColumnCellModifier(this, m_readOnly));

		//  set the content provider
		
		m_columnsViewer.setContentProvider(new ForeignKeyColumnContentProvider());
		
		//  set the label provider
		
		m_columnsViewer.setLabelProvider(new ForeignKeyColumnLabelProvider(this, m_readOnly));

		//  add cursor to table (used for editing the table)
		
        m_cursor = new TableCursor(m_columns, SWT.NONE);
               
		//  add a selection listener to the cursor 
		
        m_cursor.addSelectionListener(new SelectionAdapter() {

            // Keeps the table's selected row on the cursor's row.
            public void widgetSelected(SelectionEvent e) { m_columns.setSelection(new TableItem[] {m_cursor.getRow()}); }

		    // Default selection, such as Enter, edits the cell under the cursor.
		    public void widgetDefaultSelected(SelectionEvent e) {

		        int colForeignKey = m_cursor.getColumn();
		    	TableItem item = m_cursor.getRow();
		    	m_columnsViewer.editElement( item.getData(), colForeignKey);
		    }			
		});
			
		//  add a mouse listener to the cursor 
		
        m_cursor.addMouseListener(new MouseListener() {

            public void mouseDoubleClick(MouseEvent e) {}

		    // Button 3 is the right button. Any other press edits the cell under the cursor at
		    // once.
		    public void mouseDown(MouseEvent e) {

		    	//  if the right mouse button is clicked, display the popup menu 

		    	if (e.button == 3) { if (m_columns.getMenu() != null) m_columns.getMenu().setVisible(true); }
		    	
		    	//  otherwise, edit the selected cell
		    	
		    	else {

		    		int col = m_cursor.getColumn();
		    		TableItem item = m_cursor.getRow();
			    	m_columnsViewer.editElement(item.getData(), col);
		    	}
		    }

		    public void mouseUp(MouseEvent e) {}
		});
	}
					
	/** Gets the Referencing and Reference columns names
	 *
	 * @return the Referencing and Reference columns names
	 */
	public List getColumnNames() { return Arrays.asList(m_columnHeader); } 

	public MaxDBTable getReferencingTable() { return m_referencingTable; }

	/** Gets the CURRENT referenced table
	 *
	 * @return the CURRENT referenced table
	 */
	public MaxDBTable getReferenceTable() { return m_referenceTable; }

	public MaxDBForeignKey getForeignKey() {
		return m_maxDBForeignKey;
	}
	
	/** Gets the table cursor
	 *
	 * @return the table cursor
	 */
	public TableCursor getTableCursor() { return m_cursor; }
	
	/** Gets the table viewer
	 *
	 * @return the table viewer
	 */
	public TableViewer getTableViewer() { return m_columnsViewer; }

	protected void okPressed() {
		if (!m_readOnly) {
			m_maxDBForeignKey.setForeignKeyName(m_fkName.getText());
			/* check if FK name is specified */
			if (m_maxDBForeignKey.getForeignKeyName().length() < 1) {
				MessageDialog.openError(getShell(), Resources.getString("ForeignKeyDialog.Foreign_Key_Label"), Resources.getString("ForeignKeyDialog.Dialog_Warning_1"));
				return;
			}
			/* check if FK name is unique */		
			for (int i = 0; i < m_referencingTable.getForeignKeys().length; i++) {
				MaxDBForeignKey fk = (MaxDBForeignKey)m_referencingTable.getForeignKeys()[i];
				// The name is compared case-sensitively against every foreign key of the
				// referencing table.
				if (fk.getForeignKeyName().equals(m_maxDBForeignKey.getForeignKeyName())) {
					MessageDialog.openError(getShell(), Resources.getString("ForeignKeyDialog.Foreign_Key_Label"), Resources.getString("ForeignKeyDialog.Dialog_Warning_2"));
					return;
				}			
			}
			int removed = 0;
			if (!m_readOnly) {
				// Removing a column shifts the later ones down by one. So the bound adds back the
				// count removed and the index subtracts it, and every original entry is checked
				// once. With four columns and only the second incomplete, i=1 removes it, and i=2
				// and i=3 then read positions 1 and 2.
				for (int i = 0; i < m_maxDBForeignKey.getColumns().length + removed; i++) {
					// A pair is kept only when both the referencing and the reference name are
					// non-empty. This also discards the blank rows added in createDialogArea.
					ForeignKeyColumn fkCol = (ForeignKeyColumn) m_maxDBForeignKey.getColumns()[i-removed];
					if (fkCol.getReferencingColName().length() < 1 || fkCol.getReferenceColName().length() < 1) {
						m_maxDBForeignKey.removeColumn(fkCol);
						removed++;
					}
				}
			}
			// This runs after pruning, so at least one complete column pair is required. On
			// failure the incomplete rows are already gone from the key when the dialog stays
			// open.
			if (m_maxDBForeignKey.getColumns().length < 1) {
				MessageDialog.openError(getShell(), Resources.getString("ForeignKeyDialog.Foreign_Key_Label"), Resources.getString("ForeignKeyDialog.Dialog_Warning_3"));
				return;
			}
			/* set the OnDelete Rule */
			m_maxDBForeignKey.setDeleteRuleAsString(m_onDelete.getItem(m_onDelete.getSelectionIndex()));
		}
		// The comment is stored even when the key itself is read-only.
		if (!m_readOnlyComment) {
			m_maxDBForeignKey.setComment(m_comment.getText());			
		}
		super.okPressed();
	}
	
	/**
	 * Gets a list of possible referencing columns to be used in the combo box.
	 * LOB columns and columns already used as referencing columns of the foreign key
	 * are not offered; the current column, if any, comes first.
	 * 
	 * @param currentCol
	 * @return a String array containing the possible columns
	 */
	public String[] getPossibleReferencingCols(String currentCol) {
		Vector tmpCols = new Vector();
		for (int i = 0; i < m_referencingTable.getColumns().size();i++) {
			MaxDBColumn tmp = m_referencingTable.getColumns().get(i);
			if (tmp.isLOB()) {
				continue;
			} else if (m_maxDBForeignKey.getReferencingColumnsByName(tmp.getName()) == null) {
				tmpCols.add(tmp.getName());
			}
		}
		// The current column is placed first. With columns A, B, C, key columns A and B, and
		// current A, the result is [A, C].
		int currentColOffset = ((currentCol != null && currentCol.length()>0)?1:0);
		String[] ret = new String[tmpCols.size()+currentColOffset];
		if ((currentCol != null && currentCol.length()>0)) {
			ret[0] = currentCol;
		}
		for (int i = currentColOffset; i < tmpCols.size()+currentColOffset; i++) {
			ret[i] = tmpCols.get(i-currentColOffset).toString();
		}
		return ret;
	}

	/**
	 * Gets a list of possible reference columns to be displayed in the reference combo box
	 * based on:
	 *  - referencing column type - only reference columns with the same type, length and 
	 *    decimal parts are considered to be valid
	 *  - only key columns or columns of unique indexes are displayed.
	 *  
	 * @param colName referencing column name
	 * @param currentCol reference column name
	 * @return a String array containing the possible columns
	 */
	public String[] getPossibleReferenceCols(String colName, String currentCol) {
		// No reference table has been chosen yet.
		if (m_referenceTable == null) {
			return new String[0];
		} else if (m_referenceTable.getClustered() && m_referenceTable.getVirtualKey()) {
			return new String[0];
		}
		Vector tmpCols = new Vector();
		MaxDBColumn referencingCol = m_referencingTable.getColumnByName(colName);
		// An unknown referencing column name yields no candidates.
		if (referencingCol == null) {
			return new String[0];
		}
		for (int i = 0; i < m_referenceTable.getColumns().size(); i++) {
			MaxDBColumn tmpCol = m_referenceTable.getColumns().get(i);
			if (tmpCol.isLOB()) {
				continue;
			} else if (!tmpCol.getMaxDBType().equals(referencingCol.getMaxDBType())) {
				continue;
			} else if (!tmpCol.getScale().equalsIgnoreCase(referencingCol.getScale())) {
				continue;
			} else if (!tmpCol.getPrecision().equalsIgnoreCase(referencingCol.getPrecision())) {
				continue;
			}
			if (tmpCol.getKeyPos()>0) {
				/* key columns not yet used by the foreign key are valid candidates */
				if (m_maxDBForeignKey.getReferenceColumnsByName(tmpCol.getName()) == null) {
					tmpCols.add(tmpCol.getName());
				}
			} else {
				for (int j = 0; j < m_referenceTable.getIndexes().length;j++) {
					MaxDBIndex tmpIndex = (MaxDBIndex)m_referenceTable.getIndexes()[j];
					/* if index is unique and the column is being used into the index adds it to the fk combo */
					if (!tmpIndex.getNonUnique() && tmpIndex.getIndexColumnByName(tmpCol.getName())!=null && !tmpCols.contains(tmpCol.getName())
							&& m_maxDBForeignKey.getReferenceColumnsByName(tmpCol.getName()) == null) {
						tmpCols.add(tmpCol.getName());
					}
				}
			}
		}
		// The current reference column is put first, in the same way as for referencing columns.
		int currentColOffset = ((currentCol != null && currentCol.length()>0)?1:0);
		String[] ret = new String[tmpCols.size()+currentColOffset];
		
		if ((currentCol != null && currentCol.length()>0)) {
			ret[0] = currentCol;
		}
		for (int i = currentColOffset; i < tmpCols.size()+currentColOffset; i++) {
			ret[i] = tmpCols.get(i-currentColOffset).toString();
		}		
		return ret;
	}

}
