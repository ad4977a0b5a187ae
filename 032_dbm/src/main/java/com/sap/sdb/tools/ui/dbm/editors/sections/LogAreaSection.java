/*
 * Base for log area sections that gives access to the database's log area.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_LogArea;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.widgets.Composite;

public abstract class LogAreaSection extends BaseSection
{
	public LogAreaSection(FormEditor editor, Composite parent, String title)
	{
		super( editor, parent, title );
	}
	
	public IDM_LogArea getDMLogArea( )
	{
		IDM_Database dmDatabase = getDMDatabase( );
		// Returns null when the section has no database. Subclasses call getDMLogArea() and use
		// the result directly in doRefresh, without checking it.
		if( dmDatabase != null )
			return dmDatabase.getLogArea( );
		
		return null;
	}
}
