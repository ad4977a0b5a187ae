package com.sap.sdb.tools.ui.syncman.dialogs;

import com.sap.sdb.syncMan.design.Column;
import com.sap.sdb.syncMan.design.ColumnGroup;
import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.editor.UnitTableColGroupCellModifier;
import com.sap.sdb.tools.ui.syncman.editor.UnitTableColGroupContentProvider;
import com.sap.sdb.tools.ui.syncman.editor.UnitTableColGroupLabelProvider;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This dialog shows all columns used in a column group of replication table. A user can choose 
 * which column is used in the column group.
 *
 */
public class UnitTableColGroupDialog extends Dialog
{
	/** Control widget which shows all columns of replication table */
	private Table m_columnsTable;
	/** Viewer for m_columnsTable widget */
	private TableViewer m_columnsViewer;
	/** Database connection */
	private ConDataBase m_con;
	/** UnitDesignTable instance */
	private UnitDesignTable	m_table;
	/** Column group data */
    private ColumnGroup m_cg;
	/** All columns of the column group m_cg */
	private Vector<Column>	m_cols;
	/** Indicates the design is opened for read only; then no changes are allowed */ 
	private boolean m_readOnly;
	/** Indicates, if changes of column group usage of columns must be implemented in the data base */
	private boolean m_persistChanges;
    
	/** Names of the table columns */
    private String[] columnNames = new String [] {PluginResources.getString("UnitTableColGroupDialog.Col1"), 
    									          PluginResources.getString("UnitTableColGroupDialog.Col2")};
	
    /**
     * Constructor
     * @param	parentShell - Parent shell
     * @param	con - Database connection
     * @param	table - Selected table
     * @param	cg - Column group to be displayed
     * @param   readOnly - Read only indicator
     * @param   persistChanges - Indicates, if changes of column group usage of columns must be implemented in the data base
     */
    public UnitTableColGroupDialog(Shell parentShell, ConDataBase con, UnitDesignTable table, ColumnGroup cg,
    		boolean readOnly, boolean persistChanges)
	{
    	super(parentShell);
    	
    	// Adds resizing to the default dialog style; the columns table is laid out to fill both
    	// directions, so enlarging the dialog enlarges the table.
    	setShellStyle(getShellStyle() | SWT.RESIZE);
    	
    	m_con = con;
    	m_table = table;
    	m_cg = cg;
    	m_readOnly = readOnly;
    	m_persistChanges = persistChanges;
	}

	/**
     * Sets shell text
     * @param	shell - Shell to be configured
     */
    public void configureShell(Shell shell)
    {
        super.configureShell(shell);
        
        // The title is built when the shell is created, after the constructor has run, so m_cg
        // must not be null.
        shell.setText(PluginResources.getString("Columns_of_ColGroup") + ": " + m_cg.getColumnGroupName());
    }
    
    /**
     * Creates control area of the dialog
     * @param	parent - Parent composite
     * @return The created control
     */
	protected Control createDialogArea(Composite parent)
	{
		Composite controls = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		controls.setLayout(gridLayout);
		GridData controlData = new GridData(GridData.FILL_BOTH);
		controls.setLayoutData(controlData);
		
		Group main = new Group(controls, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 2;
		main.setLayout(mainLayout);
		main.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The viewer has to exist before refresh(), which sets its input.
		createColumnsViewer(controls);
		
		refresh();

		return controls;
	}

	/**
	 * Refreshes the input of the columns viewer
	 */
	public void refresh()
	{
		// Each call passes a new Column object as input, so the viewer asks the content provider,
		// which holds this dialog, for its rows again.
		m_columnsViewer.setInput(new Column(-1, "", 0, "", 0, 0, 0, 0, -1, "", "", true));
	}
	
	/**
	 * Called when Ok button is pressed
	 */
	protected void okPressed()
	{
		// In read-only mode nothing is written and OK just closes. If applying fails, returning
		// here keeps the dialog open so the user can retry or cancel.
		if (!m_readOnly)
			if (!applyColumns())
				return;
		
		super.okPressed();
	}

	/**
	 * Creates viewer for the columns
	 * @param	parent - Parent composite
	 */
	private void createColumnsViewer(Composite parent)
	{
		createTableForColumns(parent);
		
		// create the viewer and setup its details
		m_columnsViewer = new TableViewer(m_columnsTable);
        // Hash lookup maps elements to rows by equals/hashCode, so a Column must not change these
        // while it is shown.
        m_columnsViewer.setUseHashlookup(true);
        // The property names are the localized column titles; the cell modifier receives one of
        // these strings, so their order must match the table columns.
        m_columnsViewer.setColumnProperties(columnNames);

		// set the cell editors for direct editing
		CellEditor[] editors = new CellEditor[] {new CheckboxCellEditor(m_columnsTable), null};
		m_columnsViewer.setCellEditors(editors);
        
		// The modifier gets the read-only flag so it can refuse edits.
		m_columnsViewer.setCellModifier(new UnitTableColGroupCellModifier(this, m_readOnly));
		m_columnsViewer.setContentProvider(new UnitTableColGroupContentProvider(this));
		m_columnsViewer.setLabelProvider(new UnitTableColGroupLabelProvider());
	}

    /**
     * Creates table for the viewer
     * @param	parent - Parent composite
     */
    private void createTableForColumns(Composite parent)
    {
        int style = 	// Table style
    	      				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
    	      				| SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION
							;        
        m_columnsTable = new Table(parent, style);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 2;
        // Initial height of five rows; the table can grow with the dialog.
        gridData.heightHint = m_columnsTable.getItemHeight() * 5;
        m_columnsTable.setLayoutData(gridData);
        m_columnsTable.setLinesVisible(true);
        m_columnsTable.setHeaderVisible(true);
        TableColumn column = new TableColumn(m_columnsTable, SWT.LEFT, 0);
        column.setText(this.columnNames[0]);
        column.setWidth(200);
        column = new TableColumn(m_columnsTable, SWT.LEFT, 1);
        column.setText(this.columnNames[1]);
        column.setWidth(400);
    }
    
	/**
	 * Returns the list of all columnNames.
	 * 
	 * @return - The list of the column names
	 */
	public List getColumnNames()
	{
		// The list is fixed-size and backed by the array; the position of a name is its column
		// index.
		return Arrays.asList(columnNames);
	}

	/**
	 * Returns the list of all columns.
	 * 
	 * @return - The list of the columns of the column group
	 */
	public Vector getColumns()
	{
		// Built once from the column group and then cached, so all later callers share the same
		// Vector. Edits made through it are what applyColumns writes back. An empty group gives an
		// empty Vector.
		if (m_cols == null) {
			Enumeration enumCols = m_cg.getColumns();
			m_cols = new Vector<Column>();
			while (enumCols.hasMoreElements()) {
				Column col = (Column) enumCols.nextElement();
				m_cols.add(col);
			}
		}
		
		return m_cols;
	}

	/**
	 * Applies m_cols to db
	 * @return Indicates success
	 */
	private boolean applyColumns()
	{
		try {
			// Expects m_cols to have been filled by getColumns().
			for (int i = 0; i < m_cols.size(); i++) {
				Column col = m_cols.get(i);
				
				// Update metadata
				if (m_persistChanges)
					DesignSQLLayer.alterColumn(m_con, m_table.getParticipantID(), m_table.getTableID(), col);
				
				// Update this.m_table
				Column orgCol = m_table.getColumnByName(col.getColumnName());
				// A column that m_table does not have under this name is skipped; the metadata
				// update above has already been issued for it.
				if (orgCol != null)
					orgCol.setUsedInColGroup(col.getUsedInColGroup());
			}

			// Commit runs even when nothing was persisted; every alterColumn call of the loop is
			// committed together.
			m_con.getConnection().commit();
			return true;
		}
		catch (Exception ex) {
			try {
				// Rollback undoes the database changes of this loop only; usage flags already
				// copied into m_table stay changed.
				m_con.getConnection().rollback();
				MessageDialog.openError(getShell(), PluginResources.getString("Error"), ex.toString());
				return false;
			}
			catch (Exception ex1) {
				// If the rollback itself fails, the original error is still shown, and false keeps
				// the dialog open.
				MessageDialog.openError(getShell(), PluginResources.getString("Error"), ex.toString());
				return false;
			}
		}
	}

    /**
     * Updates the tables viewer including labels, images...
     * @param	col - Column to be updated
     */
    public void updateTableViewer(Column col)
    {
        // Passing null as properties relabels the whole row of this column.
        this.m_columnsViewer.update(col, null);
    }
}
