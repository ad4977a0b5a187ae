/*
 * A volumes section for the database's log volumes, with a log-specific label provider, four extra
 * read/write columns and the volumes taken from the log area. It refreshes on log volume refresh
 * events and unregisters from the database on dispose.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.ui.dbm.model.LogVolumesLabelProvider;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.widgets.Composite;

public class LogAreaVolumesSection extends VolumesSection implements IDM_EventListener
{
	public LogAreaVolumesSection(FormEditor editor, Composite parent) 
	{
		super( editor, parent, "Log Volumes" );
	}
	
	@Override
	public void createContent(Composite parent) 
	{
		super.createContent( parent );
		
		// The base content is created first; the listener is added afterwards, so the table exists
		// before the first event can trigger a refresh.
		getDMDatabase( ).getEventManager( ).addListener( this, new int[] { IDM_Event.DM_EVENT_LOGVOLUMES_REFRESHED } );
	}
	
	@Override
	public IBaseLabelProvider getLabelProvider( ) 
	{
		return new LogVolumesLabelProvider( );
	}
	
	@Override
	public String[] getTypeSpecificColumns( ) 
	{
		// Each entry reads as alignment marker, column title, and a number after the comma, for
		// example ">Reads,60"; the base VolumesSection parses them.
		return new String[] { ">Reads,60", ">Pages Reads,90", ">Writes,60", ">Pages Writes,90" };
	}

	@Override
	public IDM_Volumes getDMVolumes( )
	{
		return getDMDatabase( ).getLogArea( ).getVolumes( );
	}
	
	@Override
	public void dispose()
	{
		IDM_Database dmDatabase = getDMDatabase( );
		// Unregisters only while the database is still live, then lets the base section dispose
		// its widgets.
		if( dmDatabase != null && !dmDatabase.isDisposed( ) )
			dmDatabase.getEventManager( ).removeListener( this );

		super.dispose( );
	}
	
	public void handleDMEvent(IDM_Event event) 
	{
		refresh( );
	}
}
