/*
 * Shows four log-writing activity counters of the database log area in a one-column FormTable and
 * writes them out as indented plain text. Row labels are created once in createContent, and
 * doRefresh fills the values in the same order.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_LogAreaActivity;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LogAreaActivitySection extends LogAreaSection 
{
	private FormTable	table;
	
	public LogAreaActivitySection(FormEditor editor, Composite parent) 
	{
		super( editor, parent, "Activities" );
	}

	public void createContent(Composite parent) 
	{
		GridLayout				layout;
		
		layout = new GridLayout( );
		
		parent.setLayout( layout );
		
		FormToolkit toolkit = editor.getToolkit( );
		
		// One value column; row labels are added below, and setRow in doRefresh fills these rows
		// in the order they were added here.
		this.table = new FormTable( parent, toolkit, new String[] { null }, false );
		this.table.addRow( "Log Pages Written" );
		this.table.addRow( "Wait for Log Writter" );
		this.table.addRow( "Group Commits" );
		this.table.addRow( "Log I/O Queue Overflow" );
		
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
		// Exits early if the SWT section is already disposed, so no widget calls reach a dead
		// table.
		if( getSection( ).isDisposed( ) )
			return;
		
		IDM_LogAreaActivity dmLogAreaActivity = getDMLogArea( ).getLogAreaActivity( );
		
		// reset is called before setRow so that the four setRow calls fill rows one to four again
		// instead of going past them.
		this.table.reset( );
		this.table.setRow( dmLogAreaActivity.getPagesWritten( ).getText( DBMUIConfiguration.getNumberFormat( ) ) );
		this.table.setRow( dmLogAreaActivity.getWaitForWriter( ).getText( DBMUIConfiguration.getNumberFormat( ) ) );
		this.table.setRow( dmLogAreaActivity.getGroupCommits( ).getText( DBMUIConfiguration.getNumberFormat( ) ) );
		this.table.setRow( dmLogAreaActivity.getQueueOverflow( ).getText( DBMUIConfiguration.getNumberFormat( ) ) );
		
		// Re-layout so the table adjusts its size when the number strings change length.
		this.table.getBody( ).layout( );
		
		super.doRefresh( );
	}
}
