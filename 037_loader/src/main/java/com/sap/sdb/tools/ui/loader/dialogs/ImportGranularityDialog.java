/*
 * Asks which level of database object to import, as radio buttons for database, user, schema and
 * table. The part given to the constructor is both the highest level offered and the one
 * preselected; lower levels are offered too, and schema only when the database supports schemas.
 * okPressed reads the selected button back into the part, which getPart returns after the dialog
 * closes.
 */
package com.sap.sdb.tools.ui.loader.dialogs;

import com.sap.sdb.tools.ui.loader.ILoaderProperties;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ImportGranularityDialog extends TitleAreaDialog
{
	private Button	m_buttonDB = null;
	private Button	m_buttonUser = null;
	private Button	m_buttonSchema = null;
	private Button	m_buttonTable = null;
	
	// 4 = database, 3 = user, 2 = schema, 1 = table
	private int		m_TransportPart = -1;

	private boolean m_DBSupportsSchemas = true;

	public ImportGranularityDialog(Shell parentShell)
	{
	  // Starts at table level with schemas allowed, so the table choice is the preselected one.
	  this(parentShell, ILoaderProperties.TRANSPORT_PART_TABLE, true);	
	}

	public ImportGranularityDialog(Shell parentShell, int transportPart, boolean supportSchema)
	{
	  super(parentShell);
	  
	  m_TransportPart = transportPart;
	  m_DBSupportsSchemas = supportSchema;
	}
	
	/**
	 * Holds the constructor's part until OK is pressed, then the selected part; after Cancel it is
	 * unchanged.
	 */
	public int getPart()
	{
		return m_TransportPart;
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Import");
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Control contents = super.createContents(parent);
		
		setTitle("Object selection");
		setMessage("Select the database object to import");
			
		return contents;
	}
	
	@Override
	public void create()
	{
		super.create();
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));		
		
		Composite compGranularity = new Composite(container, SWT.NONE);
		compGranularity.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 1;
		compGranularity.setLayout(layout);
		
		// Each button appears only when its part's constant is at most m_TransportPart; with the
		// field comment's order, a starting part of user shows User, Schema and Table but no DB.
		if(m_TransportPart >= ILoaderProperties.TRANSPORT_PART_DB)
		{
			m_buttonDB = new Button(compGranularity, SWT.RADIO);
			m_buttonDB.setText("Import DB");
			m_buttonDB.setSelection(ILoaderProperties.TRANSPORT_PART_DB == m_TransportPart ? true : false);
		}
		
		if(m_TransportPart >= ILoaderProperties.TRANSPORT_PART_USER)				
		{
			m_buttonUser = new Button(compGranularity, SWT.RADIO);
			m_buttonUser.setText("Import User");
			m_buttonUser.setSelection(ILoaderProperties.TRANSPORT_PART_USER == m_TransportPart ? true : false);
		}
		
		// Without schema support the schema button is never created, so the schema part cannot be
		// chosen here.
		if(true == m_DBSupportsSchemas)
		{
			if(m_TransportPart >= ILoaderProperties.TRANSPORT_PART_SCHEMA)
			{
				m_buttonSchema = new Button(compGranularity, SWT.RADIO);
				m_buttonSchema.setText("Import Schema");
				m_buttonSchema.setSelection(ILoaderProperties.TRANSPORT_PART_SCHEMA == m_TransportPart ? true : false);
			}
		}
		
		if(m_TransportPart >= ILoaderProperties.TRANSPORT_PART_TABLE)
		{
			m_buttonTable = new Button(compGranularity, SWT.RADIO);
			m_buttonTable.setText("Import Table");
			m_buttonTable.setSelection(ILoaderProperties.TRANSPORT_PART_TABLE == m_TransportPart ? true : false);
		}

		Control result = super.createDialogArea(parent);
		return result;
	}
	
	@Override
	protected void okPressed()
	{
		// Buttons are checked from database down to table and the first selected one wins; radio
		// behaviour normally leaves only one selected.
		boolean _bSelectedButtonFound = false;
		if(null != m_buttonDB)
		{
			if(false == _bSelectedButtonFound)
			{
				if(true == m_buttonDB.getSelection())
				{
					m_TransportPart = ILoaderProperties.TRANSPORT_PART_DB;
					_bSelectedButtonFound = true;
				}
			}
		}
		if(null != m_buttonUser)
		{
			if(false == _bSelectedButtonFound)
			{
				if(true == m_buttonUser.getSelection())
				{
					m_TransportPart = ILoaderProperties.TRANSPORT_PART_USER;
					_bSelectedButtonFound = true;
				}
			}
		}
		if(null != m_buttonSchema)
		{
			if(false == _bSelectedButtonFound)
			{
				if(true == m_buttonSchema.getSelection())
				{
					m_TransportPart = ILoaderProperties.TRANSPORT_PART_SCHEMA;
					_bSelectedButtonFound = true;
				}
			}
		}
		// If no created button is selected, m_TransportPart keeps its constructor value.
		if(null != m_buttonTable)
		{
			if(false == _bSelectedButtonFound)
			{
				if(true == m_buttonTable.getSelection())
				{
					m_TransportPart = ILoaderProperties.TRANSPORT_PART_TABLE;
					_bSelectedButtonFound = true;
				}
			}
		}
		
		// The selection is read before calling super, because the base okPressed closes the dialog
		// and disposes the buttons.
		super.okPressed();
	}
}
