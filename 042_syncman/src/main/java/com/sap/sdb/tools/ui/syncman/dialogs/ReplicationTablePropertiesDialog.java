/*
 * Dialog that shows a unit table's schema, name and per-column constraint settings, and lets the
 * user edit them unless it was opened read-only. createDialogArea builds two text fields and a
 * seven-column TableViewer whose cell modifier and content provider are given this dialog. The
 * rows are copies of the table's columns, built by getColumns. On OK both fields must be
 * non-empty. Unless read-only, applyTableChanges and then applyColumns write the edits back into
 * m_table, call DesignSQLLayer only when m_persistChanges is set, and commit or roll back on the
 * connection. The dialog closes only if both steps succeed.
 */
package com.sap.sdb.tools.ui.syncman.dialogs;

import com.sap.sdb.syncMan.design.Column;
import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.syncMan.util.ColumnDesc;
import com.sap.sdb.tools.ui.syncman.PluginResources;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ReplicationTablePropertiesDialog extends Dialog {
	private Table m_columnsTable;
	private TableViewer m_columnsViewer;
	private Text m_tableName;
	private Text m_tableOwner;
	
	private ConDataBase			m_con;
	private UnitDesignTable		m_table;
	/**
	 * Copies of m_table's columns in the same order. applyColumns relies on index i here matching
	 * index i in m_table.getColumns().
	 */
	private Vector<Column> 		m_cols;
	/**
	 * When true, both text fields are disabled, the flag is passed to the cell modifier, and
	 * okPressed skips both apply steps.
	 */
	private boolean 			m_readOnly;
	/**
	 * When false, edits are only copied into the in-memory m_table, but the connection is still
	 * committed.
	 */
	private boolean				m_persistChanges;
	

	/**
	 * Used both as header texts and as viewer column properties. Their order matches the
	 * TableColumn indices and the cell editor array, 0 to 6.
	 */
	private String[] columnNames = new String[] { 
			PluginResources.getString("ReplicationTablePropertiesDialog.Master_Column_Name"),
			PluginResources.getString("ReplicationTablePropertiesDialog.Column_Name"), 
			PluginResources.getString("ReplicationTablePropertiesDialog.Constraint_Type"), 
			PluginResources.getString("ReplicationTablePropertiesDialog.Constraint_Value1"),
			PluginResources.getString("ReplicationTablePropertiesDialog.Constraint_Value2"), 
			PluginResources.getString("ReplicationTablePropertiesDialog.SQL_Type_Name"), 
			PluginResources.getString("ReplicationTablePropertiesDialog.Key_Pos")};

	public ReplicationTablePropertiesDialog(Shell parentShell, ConDataBase con, UnitDesignTable table, boolean readOnly, boolean persistChanges) {
		super(parentShell);
		// Adds RESIZE to the default shell style so the dialog can be resized.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		m_con = con;
		m_table = table;
		m_readOnly = readOnly;
		m_persistChanges = persistChanges;
	}

	@Override
	public void configureShell(Shell shell) {
		super.configureShell(shell);
		// The title uses the name the table has when the dialog opens; a rename made in this
		// dialog does not change it.
		shell.setText(PluginResources.getString("ReplicationTablePropertiesDialog.Columns") + " for " + m_table.getName());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite controls = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns=1;
		
		controls.setLayout(gridLayout);
		GridData controlData = new GridData(GridData.FILL_BOTH);
		controls.setLayoutData(controlData);
		
		Group main = new Group(controls, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 2;
		main.setLayout(mainLayout);
		main.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label lblTableOwner = new Label(main, SWT.NONE);
		lblTableOwner.setText(PluginResources.getString("Units.Table_Schema") + ":");
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 100;
		lblTableOwner.setLayoutData(gridData);
		m_tableOwner = new Text(main, SWT.BORDER);
		gridData = new GridData(GridData.FILL_BOTH);
		m_tableOwner.setLayoutData(gridData);
		// SWT's Text.setText rejects null, so the table must have a schema and a name before the
		// dialog area is built.
		m_tableOwner.setText(m_table.getSchema());
		m_tableOwner.setEnabled(!m_readOnly);
		
		Label lblTableName = new Label(main, SWT.NONE);
		lblTableName.setText(PluginResources.getString("Units.Table_Name") + ":");
		gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 100;
		lblTableName.setLayoutData(gridData);
		m_tableName = new Text(main, SWT.BORDER);
		m_tableName.setText(m_table.getName());
		m_tableName.setEnabled(!m_readOnly);
		gridData = new GridData(GridData.FILL_BOTH);
		m_tableName.setLayoutData(gridData);
		
		
		// The viewer must exist before refresh runs, because refresh sets its input.
		createColumnsViewer(controls);
		
		
		refresh();

		return controls;
	}
	
	public void refresh() {
		// Setting a new input makes the viewer rebuild its rows from the content provider; the
		// argument is a freshly built Column with ID -1 and empty names.
		m_columnsViewer.setInput( new Column(-1L, "", 0, "", 0, 0, 0, 0, -1,"", "", true));
	}
	
	@Override
	protected void okPressed() {
		// Both fields are checked before anything is written, even in read-only mode. On failure,
		// focus goes to the empty field and the dialog stays open.
		if(m_tableOwner.getText().length()<1) {
			MessageDialog.openError(getShell(), PluginResources.getString("ReplicationTablePropertiesDialog.Error"), PluginResources.getString("General.Valid_Data"));
			m_tableOwner.setFocus();
			return;
		}
		if(m_tableName.getText().length()<1) {
			MessageDialog.openError(getShell(), PluginResources.getString("ReplicationTablePropertiesDialog.Error"), PluginResources.getString("General.Valid_Data"));
			m_tableName.setFocus();
			return;
		}
		// applyTableChanges commits before applyColumns runs, so a column error leaves the table's
		// schema and name change in place.
		if(!m_readOnly){
			if(!applyTableChanges())
				return;
			if(!applyColumns())
				return;
		}
		super.okPressed();
	}
	
	private void createColumnsViewer(Composite parent) {
		createTableForColumns(parent);
				
		m_columnsViewer = new TableViewer(m_columnsTable);
		m_columnsViewer.setUseHashlookup(true);

		m_columnsViewer.setColumnProperties(columnNames);

		// Indexed like the columns. A null editor makes a column not editable in place, which
		// covers master column name, SQL type name and key position.
		CellEditor[] editors = new CellEditor[7];
		editors[0] = null;
		editors[1] = new TextCellEditor(m_columnsTable);
		// Starts with ColumnDesc.constraints. The selection listener below replaces these items
		// with the selected row's own allowed constraints.
		editors[2] = new ComboBoxCellEditor(m_columnsTable, ColumnDesc.constraints, SWT.DROP_DOWN);
		editors[3] = new TextCellEditor(m_columnsTable);
		editors[4] = new TextCellEditor(m_columnsTable);
		editors[5] = null;
		editors[6] = null;
		
		m_columnsViewer.setCellEditors(editors);
		m_columnsViewer.setCellModifier(new ColumnsCellModifier(this, m_readOnly));
		m_columnsViewer.setContentProvider(new ColumnsContentProvider(this));
		m_columnsViewer.setLabelProvider(new ColumnsLabelProvider());
	}
	
	private void createTableForColumns(Composite parent) {
		int style = SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
		m_columnsTable = new Table(parent, style);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		// Tall enough for five rows.
		gridData.heightHint = m_columnsTable.getItemHeight() * 5;
		m_columnsTable.setLayoutData(gridData);
		m_columnsTable.setLinesVisible(true);
		m_columnsTable.setHeaderVisible(true);

		// 1st column - Master Column Name
		TableColumn column = new TableColumn(m_columnsTable, SWT.LEFT, 0);
		column.setText(columnNames[0]);
		// Width 0 hides the master-column name for master tables.
		if(m_table.getIsMasterTable())
			column.setWidth(0);		// invisible
		else
			column.setWidth(100);
		
		// 2nd column - Column Name
		column = new TableColumn(m_columnsTable, SWT.LEFT, 1);
		column.setText(columnNames[1]);
		column.setWidth(100);

		// 3rd column - Constraint Type
		column = new TableColumn(m_columnsTable, SWT.LEFT, 2);
		column.setText(columnNames[2]);
		column.setWidth(150);

		column = new TableColumn(m_columnsTable, SWT.LEFT, 3);
		column.setText(columnNames[3]);
		column.setWidth(150);

		column = new TableColumn(m_columnsTable, SWT.LEFT, 4);
		column.setText(columnNames[4]);
		column.setWidth(150);
		
		column = new TableColumn(m_columnsTable, SWT.LEFT, 5);
		column.setText(columnNames[5]);
		column.setWidth(100);

		column = new TableColumn(m_columnsTable, SWT.LEFT, 6);
		column.setText(columnNames[6]);
		// Key position always has width 0, so it is never visible.
		column.setWidth(0);
		
		m_columnsTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex is -1 when no row is selected. Otherwise the combo editor is
				// loaded with the constraints allowed for the selected row's column.
				if ( m_columnsTable.getSelectionIndex() > -1){
					TableItem row = m_columnsTable.getItem(m_columnsTable.getSelectionIndex());
					Column col = (Column)row.getData();
					ComboBoxCellEditor cellEditor = (ComboBoxCellEditor)m_columnsViewer.getCellEditors()[2];
					cellEditor.setItems(col.getPossibleColumnConstraints());
				}
			}
		});
		
	}
	
	/**
	 * Returns a fixed-size list backed by columnNames, so indexOf on it gives a property's column
	 * index.
	 */
	public List getColumnNames() {
		return Arrays.asList(columnNames);
	}

	/**
	 * Loaded lazily on first call. Columns are fetched from the database only when the table holds
	 * none yet. If loading throws, the error is shown and null may be returned. The dialog edits
	 * copies of the table's columns, so Cancel leaves the table as it was; applyColumns copies the
	 * edits back on OK.
	 */
	public Vector getColumns()	{
		if (m_cols == null)	{
			try{
				// The database is queried only when the table has no columns yet, whether the
				// column list is null or empty.
				if ((m_table.getColumns() == null) || (m_table.getColumns().size() < 1)){
					m_table.loadColumns(m_con, true);
				}
				m_cols = new Vector<Column>();
				for(int i=0;i<m_table.getColumns().size();i++){
					Column col = (Column)m_table.getColumns().get(i);
					// Every field is copied through the constructor, and the master column name is
					// then set separately, so edits touch only the copy.
					Column copy = new Column(col.getColumnID(), col.getColumnName(), col.getSQLType(), col.getTypeName(), col.getPrecision(), col.getScale(),
							col.getPos(), col.getKeyPos(), col.getConstraintType(), col.getConstraintValue1(), col.getConstraintValue2(), col.getUsedInColGroup());
					copy.setMasterColumnName(col.getMasterColumnName());
					m_cols.add(copy);
				}
			}  catch(Exception ex){
				MessageDialog.openError(getShell(), PluginResources.getString("ReplicationTablePropertiesDialog.Error"), ex.toString());
			}
		}
		return m_cols;
	}
	
	private boolean applyColumns() {
		try{
			// Validation and writes run in one pass. When column i fails, the rollback undoes the
			// database writes of earlier columns, but their values have already been copied into
			// m_table's columns.
			for(int i=0; i<m_cols.size();i++){
				Column col = m_cols.get(i);
				// Any constraint type above 0 needs a first value.
				if((col.getConstraintType()>0) && (col.getConstraintValue1().length() < 1)) {
					MessageDialog.openError(getShell(), PluginResources.getString("ReplicationTablePropertiesDialog.Error"), "Please enter a constraint value");
					m_con.getConnection().rollback();
					return false;
				}
				// constraint type 7 needs a second value
				if((col.getConstraintType()==7) && (col.getConstraintValue2().length() < 1)) {
					MessageDialog.openError(getShell(), PluginResources.getString("ReplicationTablePropertiesDialog.Error"), PluginResources.getString("ReplicationTablePropertiesDialog.Please_enter_a_constraint_value"));
					m_con.getConnection().rollback();
					return false;
				}
				if(m_persistChanges)
					DesignSQLLayer.alterColumn(m_con,m_table.getParticipantID(), m_table.getTableID(), col);
				// Only name, constraint type and the two constraint values are copied back to the
				// table's own column; all other fields are left unchanged.
				Column orgCol = (Column)m_table.getColumns().get(i);
				orgCol.setColumnName(col.getColumnName());
				orgCol.setConstraintType(col.getConstraintType());
				orgCol.setConstraintValue1(col.getConstraintValue1());
				orgCol.setConstraintValue2(col.getConstraintValue2());
			}
			// One commit covers the writes for all columns.
			m_con.getConnection().commit();
		}
		catch(Exception ex){
			// If the rollback itself throws, the original exception ex is still the one shown, and
			// false is returned either way.
			try{
				m_con.getConnection().rollback();
				MessageDialog.openError(getShell(), PluginResources.getString("ReplicationTablePropertiesDialog.Error"), ex.toString());
			} 
			catch(Exception ex2){
				MessageDialog.openError(getShell(), PluginResources.getString("ReplicationTablePropertiesDialog.Error"), ex.toString());
			}
			return false;
		}
		return true;
	}

	private boolean applyTableChanges() {
		// Kept so the in-memory table can be restored if the write or the commit fails.
		String oldSchema = m_table.getSchema();
		String oldName = m_table.getName();
		try{
			// m_table is updated before the database write; the old schema and name are restored
			// when the write is rolled back.
			m_table.setSchema(m_tableOwner.getText());
			m_table.setName(m_tableName.getText());
			if(m_persistChanges)
				DesignSQLLayer.alterUnitTable(m_con,m_table);
			// The commit runs even when nothing was written, so any pending work on the connection
			// is committed too.
			m_con.getConnection().commit();
		}
		catch(Exception ex){
			m_table.setSchema(oldSchema);
			m_table.setName(oldName);
			try{
				m_con.getConnection().rollback();
				MessageDialog.openError(getShell(), PluginResources.getString("ReplicationTablePropertiesDialog.Error"), ex.toString());
			} 
			catch(Exception ex2){
				MessageDialog.openError(getShell(), PluginResources.getString("ReplicationTablePropertiesDialog.Error"), ex.toString());
			}
			return false;
		}
		return true;
	}
}
