/*
 * Shows log mode, overwrite mode, redo log management and automatic log backup of the database log
 * area, each row label being a hyperlink through the editor's listener. The section listens for
 * log-settings and autolog refresh events from the database and refreshes itself on either one. It
 * removes that listener on dispose before disposing the table.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_LogArea;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LogAreaGeneralSection extends LogAreaSection implements IDM_EventListener
{
	private FormTable	table;

	public LogAreaGeneralSection(FormEditor editor, Composite parent) 
	{
		super( editor, parent, "General" );
	}

	public void createContent(Composite parent) 
	{
		GridLayout				layout;
		
		layout = new GridLayout( );
		
		parent.setLayout( layout );
		
		FormToolkit toolkit = editor.getToolkit( );
		
		this.table = new FormTable( parent, toolkit, new String[] { null }, false );
		this.table.addRowHyperlink( "Log Mode", "LOG_MODE", editor.getHyperlinkListener( ), "com.sap.sdb.tools.ui.dbm.hyperlink.logarea.logmode" );
		this.table.addRowHyperlink( "Overwrite Mode", "LOG_OVERWRITE", editor.getHyperlinkListener( ), "com.sap.sdb.tools.ui.dbm.hyperlink.logarea.logoverwrite" );
		this.table.addRowHyperlink( "Redo Log Management", "LOG_WRITER", editor.getHyperlinkListener( ), "com.sap.sdb.tools.ui.dbm.hyperlink.logarea.logwriter" );
		this.table.addRowHyperlink( "Automatic Log Backup", "AUTO_LOG", editor.getHyperlinkListener( ), "com.sap.sdb.tools.ui.dbm.hyperlink.logarea.autolog" );
		
		this.table.getBody( ).setLayoutData( new GridData( SWT.FILL, 0, true, false ) );
		
		// Subscribes only to the two refresh events whose data this table shows; handleDMEvent
		// ignores which one it was.
		getDMDatabase( ).getEventManager( ).addListener( this, new int[] { IDM_Event.DM_EVENT_LOGSETTINGS_REFRESHED, IDM_Event.DM_EVENT_AUTOLOG_REFRESHED } );
	}
	
	@Override
	public void dispose()
	{
		// The database or its event manager may be gone already, so the listener is removed only
		// from a live database.
		IDM_Database dmDatabase = getDMDatabase( );
		if( dmDatabase != null && !dmDatabase.isDisposed( ) )
			dmDatabase.getEventManager( ).removeListener( this );
		
		if( this.table != null )
		{
			this.table.dispose( );
			this.table = null;
		}
		
		super.dispose( );
	}
	
	/**
	 * Any subscribed event triggers a full refresh through the base class.
	 */
	public void handleDMEvent(IDM_Event event) 
	{
		refresh( );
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
		
		IDM_LogArea dmLogArea = getDMLogArea( );
		
		this.table.reset( );
		// The three settings rows show enum constant names exactly as declared, without any
		// formatting.
		this.table.setRow( dmLogArea.getLogAreaSettings( ).getLogMode( ).name( ) );
		this.table.setRow( dmLogArea.getLogAreaSettings( ).getOverwriteMode( ).name( ) );
		this.table.setRow( dmLogArea.getLogAreaSettings( ).getWriterMode( ).name( ) );
		// The autolog value is formatted with getText(2), unlike the other rows.
		this.table.setRow( dmLogArea.getLogAreaAutolog( ).getValue( ).getText( 2 ) );
		
		this.table.getBody( ).layout( );
		
		super.doRefresh( );
	}
}
