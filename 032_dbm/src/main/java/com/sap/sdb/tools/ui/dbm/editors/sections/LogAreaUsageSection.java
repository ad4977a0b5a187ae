/*
 * Shows the log area's usable, used, free and unsaved sizes in a FormTable with two right-aligned
 * value columns, converted to the user's preferred unit, and writes them as indented plain text.
 * doRefresh clears the table and refills the four rows in the order they were created.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_LogAreaUsage;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LogAreaUsageSection extends LogAreaSection 
{
	private FormTable	table;
	
	public LogAreaUsageSection(FormEditor editor, Composite parent) 
	{
		super( editor, parent, "Usage" );
	}

	public void createContent(Composite parent) 
	{
		GridLayout				layout;
		
		layout = new GridLayout( );
		
		parent.setLayout( layout );
		
		FormToolkit toolkit = editor.getToolkit( );
		
		// Two value columns prefixed with ">", filled per row by the array that getValues returns
		// for the preferred unit.
		this.table = new FormTable( parent, toolkit, new String[] { ">", ">" }, false );
		this.table.addRow( "Usable Size" );
		this.table.addRow( "Used Log Area" );
		this.table.addRow( "Free Log Area" );
		this.table.addRow( "Unsaved Log Area" );
		
		this.table.getBody( ).setLayoutData( new GridData( SWT.FILL, 0, true, false ) );
	}
	
	@Override
	public void dispose()
	{
		if( this.table != null )
		{
			this.table.dispose( );
			this.table = null;
		}
		
		super.dispose( );
	}
	
	@Override
	public void write(PlainTextWriter writer) 
	{
		super.write( writer );
		
		writer.increaseIndent( );
		writer.writeFormTable( this.table );
		writer.decreaseIndent( );
	}
	
	@Override
	protected void doRefresh( ) 
	{
		if( getSection( ).isDisposed( ) )
			return;
		
		IDM_LogAreaUsage dmLogAreaUsage = getDMLogArea( ).getLogAreaUsage( );
		
		this.table.reset( );
		// The preferred unit is read again on each refresh, so a changed preference shows up at
		// the next refresh.
		this.table.setRow( dmLogAreaUsage.getUsableSize( ).getValues( DBMUIConfiguration.getPreferredUnit( ) ) );
		this.table.setRow( dmLogAreaUsage.getUsedSize( ).getValues( DBMUIConfiguration.getPreferredUnit( ) ) );
		this.table.setRow( dmLogAreaUsage.getFreeSize( ).getValues( DBMUIConfiguration.getPreferredUnit( ) ) );
		this.table.setRow( dmLogAreaUsage.getNotSavedSize( ).getValues( DBMUIConfiguration.getPreferredUnit( ) ) );
		
		this.table.getBody( ).layout( );
		
		super.doRefresh( );
	}
}
