/*
 * Lets the user pick one table from a JDBC connection, limited to the table types passed in.
 * createDialogArea builds the list, filter field and schema combo. addSchemas then fills the combo
 * with only the schemas that hold at least one table of the allowed types and selects the first,
 * and addTablesOfSchema lists that schema's tables matching the filter while recording each
 * table's type. Changing the schema or pressing the added Refresh button reloads the list.
 * okPressed copies the first selected name, its schema and its type into fields that the getters
 * return after the dialog has closed.
 */
package com.sap.sdb.tools.ui.sqlstudio.dialogs;

import com.sap.sdb.tools.ui.sqlstudio.Resources;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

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

public class TableDialog extends Dialog
{
	/** filter pattern for the table names */
	private Text	m_tableFilter;

	private Combo	m_schemas;

	/** list of the tables of the selected schema */
	private List	m_tables;

	/** connection to read the table */
	private Connection m_con;

	/** selected table */
	private String	m_tableSchema;
	/**
	 * Schema, name and type are set only when OK is pressed with a table selected in the list.
	 */
	private String	m_tableName;
	private String	m_tableType;
	/** allowed types of table */
	private String  [] m_types;

	/** helper field to store all table types */
	private Hashtable<String, String> m_tableTypes;


    int colWidth = 200;

	public TableDialog(Shell parentShell, Connection con,String [] types)
	{
		super(parentShell);
		m_con = con;
		m_tableTypes = new Hashtable<String, String>();
		m_types = types;
	}

	@Override
	public void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(Resources.getString("TableDialog.Dialog_Name"));
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(Composite)
	 */
	@Override
	protected Control createButtonBar(Composite parent)
	{
		Composite comp = (Composite)super.createButtonBar(parent);
		createMyButton(comp,Resources.getString("TableDialog.Refresh"));
		return (comp);
	}

	/*
	 * Adds a button that reloads the tables of the selected schema.
	 */
	private Button createMyButton(Composite parent,String label)
	{
		((GridLayout)parent.getLayout()).numColumns++;

		// The column count incremented just above gives this extra button its own cell beside the
		// standard buttons.
		Button button = new Button(parent,SWT.PUSH);

		button.setText(label);

		SelectionAdapter listener = new SelectionAdapter()
        { 
			@Override
            public void widgetSelected(SelectionEvent event)
			{
				// Reloads with the filter as currently typed; when no schema qualified and none is
				// selected, the click does nothing.
				if (m_schemas.getSelectionIndex() >= 0)
				{
					addTablesOfSchema(
					    m_schemas.getItem(m_schemas.getSelectionIndex()),
					    m_tableFilter.getText()); 
				}
			}
		};
		button.addSelectionListener(listener);
		button.setFont(parent.getFont());

		setButtonLayoutData(button);

		return(button);
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite page = new Composite(parent,SWT.NULL);
		// Create layout
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 1;
		gridLayout.horizontalSpacing = 1;
		page.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		page.setLayoutData(gridData);

		this.m_tables = new List( page, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
		gridData = new GridData(GridData.FILL_BOTH);
		// Ten item heights make roughly ten rows visible; computeTrim adds the border and scroll
		// bar sizes so the hint covers the whole control.
		int listHeight = this.m_tables.getItemHeight() * 10;
		Rectangle trim = this.m_tables.computeTrim(0, 0, colWidth, listHeight);
		gridData.heightHint = trim.height;
		this.m_tables.setLayoutData(gridData);
		this.m_tables.addMouseListener( new MouseListener ()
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
		}		
		);
		Label tableFilterTable = new Label( page, SWT.NONE );
		tableFilterTable.setText(Resources.getString("TableDialog.Filter")+":");
		this.m_tableFilter = new Text( page, SWT.BORDER );
		// "%" is the JDBC match-all name pattern, so the first load lists every table of the
		// schema; a changed filter takes effect only when the schema changes or Refresh is
		// pressed.
		this.m_tableFilter.setText("%");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		trim = this.m_tables.computeTrim(0, 0, colWidth, 0);
		this.m_tableFilter.setLayoutData(gridData);
		Label schemaLabel = new Label( page, SWT.NONE );
		schemaLabel.setText(Resources.getString("TableDialog.Schema")+":");
		this.m_schemas = new Combo( page, SWT.DROP_DOWN | SWT.READ_ONLY );
		this.m_schemas.setText(""); 
		this.m_schemas.addSelectionListener(new SelectionAdapter()
        { 
			@Override
            public void widgetSelected (SelectionEvent e)
			{
				addTablesOfSchema(
				    m_schemas.getItem(m_schemas.getSelectionIndex()),
				    m_tableFilter.getText()); 
			}
		});
		gridData = new GridData(GridData.FILL_BOTH);
		trim = this.m_tables.computeTrim(0, 0, colWidth, 0);
		this.m_schemas.setLayoutData(gridData);
		// Fill the combo with data
		addSchemas();
		if (this.m_schemas.getSelectionIndex() >= 0)
		{
			addTablesOfSchema(this.m_schemas.getItem(this.m_schemas.getSelectionIndex()),this.m_tableFilter.getText()); 
		}
		return (page);
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed()
	{
		String[] selectedTables = m_tables.getSelection();
	    // With nothing selected the result fields keep their previous values, null on first use,
	    // while the dialog still closes. Only the first selected entry is used.
	    if (selectedTables.length > 0) 
	    {
	    	this.m_tableSchema = this.m_schemas.getItem(this.m_schemas.getSelectionIndex());
	    	this.m_tableName = selectedTables[0];
	    	this.m_tableType = m_tableTypes.get(m_tableName);
	    }
		super.okPressed();
	}

	/**
	 * Get all schemas which contain tables of the allowed types
	 */
	private void addSchemas ()
	{
		DatabaseMetaData dbMeta;
		ResultSet result = null;
		ResultSet resultTable = null;
		try
		{
			dbMeta = this.m_con.getMetaData();
			result = dbMeta.getSchemas();
			while (result.next())
			{
				// Each non-empty schema name costs one getTables query; the schema is added only
				// when that query returns at least one row of the allowed types.
				String temp =result.getString("TABLE_SCHEM");
				if (temp != null && temp.length() > 0)
				{
					dbMeta = this.m_con.getMetaData();
					resultTable = dbMeta.getTables("",temp,null,m_types);
					if (resultTable.next())
					{
						m_schemas.add(temp);
					}
					resultTable.close();
					// Clearing the reference after close keeps the finally block from closing the
					// same result set twice; a failure mid-query leaves it set so finally closes
					// it.
					resultTable = null;
				}
			}
			if (this.m_schemas.getItemCount() > 0)
			{
				this.m_schemas.select(0);
			}
		}
		catch (SQLException ex)
		{
			// Errors are shown in a message box and not rethrown, so the combo keeps whatever
			// schemas were added before the failure.
			MessageDialog.openError(this.getShell(),Resources.getString("Error"), ex.toString());
		}
		finally
		{
			if (result!=null)
			{
				try
				{ 
					result.close(); 
				}
				catch (SQLException ex)
				{ 
				}
			}
			if (resultTable != null)
			{
				try
                {
	                resultTable.close ();
                }
				catch (SQLException ex)
                {
                }
				
			}
		}
	}

	/**
	 * Fills the table list with the tables of the schema that match the filter.
	 */
	private void addTablesOfSchema (String schema, String filter)
	{
		// The list and the name-to-type map are cleared together so they describe the same schema
		// and filter. If two rows share a name, the list shows it twice and the map keeps the type
		// of the later row.
		this.m_tableTypes.clear();
		this.m_tables.removeAll();
		DatabaseMetaData dbMeta;
		ResultSet result = null;
		try
		{
			dbMeta = this.m_con.getMetaData();
			// The empty catalog argument asks JDBC for tables without a catalog; filter is a
			// LIKE-style pattern in which % matches any run of characters.
			result = dbMeta.getTables("",schema,filter,m_types);
			while(result.next())
			{
				String tableName = result.getString("TABLE_NAME");
				String tableType = result.getString("TABLE_TYPE");
				this.m_tables.add(tableName);
				this.m_tableTypes.put(tableName,tableType);
			}    
		} 
		catch(SQLException ex) 
		{
			MessageDialog.openError(this.getShell(),Resources.getString("TableDialog.Error"), ex.toString());
		}
		finally
		{
			if (result!=null)
			{
				try
				{ 
					result.close(); 
				}
				catch (SQLException ex)
				{ 
				}
			}
		}
	}

	/**
	 * @return name of the selected table
	 */
	public String getTableName ()
	{
		return (this.m_tableName);
	}
	
	public String getTableOwner ()
	{
		return (this.m_tableSchema);
	}
	
	/**
	 * @return type of the selected table
	 */
	public String getTableType ()
	{
		return (this.m_tableType);
	}
}
