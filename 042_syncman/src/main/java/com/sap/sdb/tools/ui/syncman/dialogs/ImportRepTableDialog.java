/*
 * Lets the user pick tables from one database connection and registers each chosen table through a
 * second, metadata connection. Building the dialog area fills a schema combo from the first
 * connection's metadata, preselects the schema named like the logged-on user, and then lists that
 * schema's tables whose names match the filter pattern, which starts as "%". Choosing a schema or
 * pressing the extra Refresh button reloads the list. OK or a double-click inserts each selected
 * table with DesignSQLLayer and commits it on its own, rolling back and showing the error when an
 * insert fails.
 */
package com.sap.sdb.tools.ui.syncman.dialogs;

import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.tool.ConDataBase;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lists the tables of a schema so they can be added to the replication
 */
public class ImportRepTableDialog extends Dialog 
{

	/**
	 * The first connection is only read, for schemas and tables; the second receives the inserts
	 * and the commit or rollback. Both are used as soon as the dialog area is built.
	 */
	public ImportRepTableDialog(Shell parentShell, ConDataBase conImportRepTable, ConDataBase conMetaData) 
	{
		super(parentShell);
		m_conImportRepTable = conImportRepTable;
		m_conMetaData = conMetaData;
	}
	/** Connection used to query the remote database */
	private ConDataBase m_conImportRepTable = null;
	/** Connection used to query the metadata database */
	private ConDataBase m_conMetaData = null;
	/** Width of the table list */
	int colWidth =  200;
	/** Text field for filtering the list of tables */
	private Text m_tableFilter;
	/** Combo for selecting the schema */
	private Combo m_schemas;
	/** Remote Tables */
	private List m_tables;

	@Override
	public void configureShell(Shell shell) 
	{
		super.configureShell(shell);
		shell.setText("Add Table");		
	}
	
	/**
	 * Adds Refresh after the standard OK and Cancel buttons of the button bar.
	 */
	protected Control createButtonBar(Composite parent) 
	{
		Composite comp = (Composite) super.createButtonBar(parent);
		createButton(comp, "Refresh");
		return comp;
	}
	
	/**
	 * Raising numColumns of the bar's GridLayout gives the new button its own cell instead of
	 * wrapping it to a new row. Every button made here reloads the table list, whatever its label.
	 */
	private Button createButton ( Composite parent, String label )
	{
		((GridLayout) parent.getLayout()).numColumns++;
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		
		button.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				addTablesOfSelectedSchema ();
			}
		});
		
		button.setFont(parent.getFont());

		setButtonLayoutData(button);
		return button;
	}

	@Override
	protected Control createDialogArea(Composite parent) 
	{
		Composite page = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;

		page.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		page.setLayoutData(gridData);
		
		Label tableTables = new Label(page, SWT.NONE);
		tableTables.setText("Tables:");

		// create table
		m_tables = new List ( page, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		gridData = new GridData(GridData.FILL_BOTH);
		// Ten rows high; computeTrim adds the border and scrollbar space around the 200-pixel
		// content width.
		int listHeight = m_tables.getItemHeight() * 10;
		Rectangle trim = m_tables.computeTrim(0, 0, colWidth, listHeight);
		gridData.heightHint = trim.height;
		gridData.widthHint = trim.width;
		m_tables.setLayoutData(gridData);
		// A double-click acts like OK: it applies the selection and closes the dialog.
		m_tables.addMouseListener(new MouseListener() 
		{
			public void mouseDoubleClick(MouseEvent e) 
			{
				okPressed();
			}
	
			public void mouseDown(MouseEvent e) 
			{

			}
	
			public void mouseUp(MouseEvent e) 
			{
				
			}
		});
		
		/* tableFilter */
		Label tableFilterTable = new Label(page, SWT.NONE);
		tableFilterTable.setText("Table Name:");
		m_tableFilter = new Text(page, SWT.BORDER);
		// In a JDBC name pattern "%" matches any name, so the first listing shows every table of
		// the schema.
		m_tableFilter.setText("%");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Trim from the list with zero height, so the filter and the combo get the same width as
		// the list.
		trim = m_tables.computeTrim(0, 0, colWidth, 0);
		gridData.widthHint = trim.width;
		m_tableFilter.setLayoutData(gridData);
		/* Schema */
		Label schemaLabel = new Label ( page, SWT.NONE );
		schemaLabel.setText("Table Schema:");
		m_schemas = new Combo ( page, SWT.DROP_DOWN|SWT.READ_ONLY );
		m_schemas.setText("");
		// A schema pick reloads with the current filter text; editing the filter alone changes
		// nothing until Refresh or the next schema pick.
		m_schemas.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				addTablesOfSchema(m_schemas.getItem(m_schemas.getSelectionIndex()), m_tableFilter.getText() );				
			}
		});
		gridData = new GridData(GridData.FILL_BOTH);
		trim = m_tables.computeTrim(0, 0, colWidth, 0);
		gridData.widthHint = trim.width;
		m_schemas.setLayoutData(gridData);
		
		// Order matters: the combo must be filled and have a selection, or
		// addTablesOfSelectedSchema does nothing.
		addSchemas ();
		addTablesOfSelectedSchema ();
		
		return page;
	}

	@Override
	protected void okPressed() 
	{
		// Tables are applied before the dialog closes; a failing table shows an error but the
		// dialog still closes.
		applySelectedTables ();
		super.okPressed();
	}
 
	/**
	 * Insert all schemas of the Server into m_schemas
	 * 
	 */
	private void addSchemas ()
	{
		// Stays 0 when no schema equals the user name, so the first schema is selected.
		ResultSet result = null;
		int index = 0;
		
		try
		{
			DatabaseMetaData meta = m_conImportRepTable.getConnection().getMetaData();
			result = meta.getSchemas();
			
			while ( result.next() )
			{
				String temp = result.getString(1);
				if ( temp.length() > 0 )
				{
					// The count taken before add is the position the matching name is about to
					// get. Example: schemas "A", "SCOTT", "B" with user SCOTT: the count is 1 when
					// SCOTT arrives, so index is 1.
					if ( temp.equals(m_conImportRepTable.getUser() ) )
					{
						index = m_schemas.getItemCount();
					}
					m_schemas.add(temp);
				}
			}
			
			// Set combo to logon schema
			if ( m_schemas.getItemCount() > 0 )
			{
				m_schemas.select(index);
			}
		}			
		catch ( SQLException ex)
		{
			// An error raised during the loop skips the selection below, so the following table
			// listing does nothing.
			MessageDialog.openError( getShell(), "Error", ex.toString() );
		} 
		finally
		{
			try 
			{
				// Errors while closing the result set are ignored.
				if ( result != null )
				{
					result.close();
				}
			} catch ( SQLException ex ) 
			{
			}
		}
	}
	
	/**
	 * Lists the tables of the schema selected in the combo; with no selection nothing happens.
	 */
	private void addTablesOfSelectedSchema ()
	{
		if ( m_schemas.getSelectionIndex() >= 0 )
		{
			addTablesOfSchema ( m_schemas.getItem(m_schemas.getSelectionIndex()), m_tableFilter.getText() );
		}
	}
	
	/**
	 * Clears the list first, so each reload replaces the entries instead of appending. Only the
	 * types "TABLE" and "SYSTEM" are asked for, and the filter is passed as the table name
	 * pattern.
	 */
	private void addTablesOfSchema ( String schema, String filter )
	{
		m_tables.removeAll();
		ResultSet result = null;
		
		try
		{
			String[] types= { "TABLE","SYSTEM" };			// Table types to be queried
			DatabaseMetaData dbMeta = m_conImportRepTable.getConnection().getMetaData();
			result = dbMeta.getTables("", schema, filter, types);
			
			while ( result.next() )
			{
				String name = result.getString("TABLE_NAME");    	
				m_tables.add(name);
			}
		} catch ( SQLException ex )
		{
			// Query errors are reported to the user; the list stays empty or partly filled.
			MessageDialog.openError( getShell(), "Error", ex.toString() );
		} 
		finally
		{
			try 
			{
				if ( result != null )
				{
					result.close();
				}
			} catch ( SQLException ex ) 
			{
			}
		}
	}
	
	/**
	 * Apply the selected tables
	 * 
	 */	
	private void applySelectedTables( )
	{
		// Each table is its own transaction: after a commit it stays inserted even when a later
		// table fails. The schema comes from the combo's current selection for every table.
		String schema;
		// selected Tables in MultiList
		String selectedTables[] = m_tables.getSelection();
		
		for ( int i = 0; i < selectedTables.length; i++ )
		{
			schema = m_schemas.getItem(m_schemas.getSelectionIndex());
			String name = selectedTables[i];
			
			try
			{
				DesignSQLLayer.insertRepTable( m_conMetaData, schema, name );
				
				m_conMetaData.getConnection().commit();
			} catch ( Exception ex )
			{
				try
				{
					// Rolling back drops the failed insert; if the rollback itself fails, the
					// original error is still the one shown.
					m_conMetaData.getConnection().rollback();
					
					MessageDialog.openError( getShell(), "Error", ex.toString() );
				} catch ( Exception ex2 )
				{
					MessageDialog.openError( getShell(), "Error", ex.toString() );
				}
			}
		}
	}


}
