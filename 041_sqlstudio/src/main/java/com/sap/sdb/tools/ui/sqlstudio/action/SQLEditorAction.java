/*
 * Opens a new SQL editor for the resource selected in the catalog tree, prefilled with an INSERT
 * or SELECT statement when that resource is a table. run resolves a database session from the
 * selection and opens an SQL session using preference settings. It builds the statement through
 * SDBTable, adds a new SQLResource to the drafts tree and opens the editor frame with an
 * SQLExecuteEditorInput. The action id decides which statement is built, so one class serves both
 * the select and the create action.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.catalog.ICatalogFolder;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLResource;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_SessionAttributesSQL;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SQLEditorAction extends CatalogObjectAction {
	
	/** Which kind of action? **/
	private final static String ID_SELECT_ACTION = "com.sap.sdb.tools.ui.sqlstudio.action.SQLEditorSelectAction";
	/**
	 * run compares getId against these two ids; with any other id, a table still gets an editor
	 * with empty text.
	 */
	private final static String ID_CREATE_ACTION = "com.sap.sdb.tools.ui.sqlstudio.action.SQLEditorCreateAction";

	/**
	 * public SQLEditorAction ()
	 */
	public SQLEditorAction ()
	{
		super("Execute", Resources.getImageDescriptor("sqldialog")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * public SQLEditorAction (String name)
	 */
	public SQLEditorAction (String name)
	{
		super(name);
	}
	
	@Override
	public void run ( )
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		IWorkbenchPage page = window.getActivePage();
		// Without an active page there is nowhere to open the editor, so nothing is created.
		if ( page == null )
			return;
			
		UM_DatabaseSession databaseSession = null;
		
		Resource catobject = (Resource) getFirstSelectedResource ();
		// The first matching case supplies the session, in this order: connection key, catalog
		// folder, catalog object, then a resource whose parent is a connection key. Anything else
		// leaves the session null, and the SQL session and statement steps below are then skipped.
		if (catobject == null)
			databaseSession = (UM_DatabaseSession) null;
		else if (catobject instanceof ConnectionKey)
			databaseSession = ((ConnectionKey)catobject).getDatabaseSession();
		else if (catobject instanceof ICatalogFolder)
			databaseSession = ((ICatalogFolder)catobject).getDatabaseSession();
		else if (catobject instanceof ICatalogObject)
			databaseSession = ((ICatalogObject)catobject).getDatabaseSession();		
		else if (catobject.getParent() instanceof ConnectionKey)
			databaseSession = ((ConnectionKey)catobject.getParent()).getDatabaseSession();
		else
			databaseSession = (UM_DatabaseSession) null;
		
		/* Create a statement if catalog object is a table */
		String buffer = "";
		
		UM_SessionSQL session = null;
		try
		{
			/* Create SQL resource */
		    SQLResource sqlRes = new SQLResource(Resources.getString("SQLEditorAction.Resource_Name"), databaseSession);
			
			// An SQL session is opened only when both a database session and a selection exist.
			// Otherwise session stays null and the editor receives empty text.
			if (databaseSession != null && catobject != null)
			{
				UM_SessionAttributesSQL sessionAttributesSQL = new UM_SessionAttributesSQL();
				
			    sessionAttributesSQL.setAutocommit(SQLStudioUIPlugin.getPreferences().getAutoCommitMode());
			    sessionAttributesSQL.setIsolation(SQLStudioUIPlugin.getPreferences().getIsolationLevelMode());
			    sessionAttributesSQL.setSqlMode(SQLStudioUIPlugin.getPreferences().getSQLModeMode());
			    sessionAttributesSQL.setTimeout("0");
				
				session = databaseSession.getSessionSQL(sessionAttributesSQL);
	
				if (catobject instanceof ITableSDB)
				{
					SDBTable sdbTable = createNewSDBTable((ITableSDB) catobject);
					
					// The rollback discards any uncommitted work on this connection before
					// SDBTable builds the statement through the session.
					session.getConnection().rollback();
					
					if (this.getId().equals(ID_CREATE_ACTION))
						buffer = sdbTable.createInsertStatement(session, ((ITableSDB) catobject).getSchema(), catobject.getName() );
					else if (this.getId().equals(ID_SELECT_ACTION))
						buffer = sdbTable.createSelectStatement(session, ((ITableSDB) catobject).getSchema(), catobject.getName() );
				}
			}
			
			/* Add file to tree */
			SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(sqlRes, true);
	
		    /* Create SQL editor input */
		    Object o = null;
		    // These checks are independent ifs, so when the selection matches several types the
		    // last match wins. A selection that matches none passes null as the database.
		    if ( catobject != null )
		    {
			    if (catobject instanceof IDatabaseMaxDB)
			        o = (IDatabaseMaxDB)catobject;
			    if (catobject instanceof ConnectionKey)
			    	o = ((ConnectionKey)catobject).getDatabase();
			    if (catobject instanceof ICatalogFolder)
			        o = ((ICatalogFolder)catobject).getDatabase();
			    if (catobject instanceof ICatalogObject)
			        o = ((ICatalogObject)catobject).getDatabase();
		    }
		    
		    SQLExecuteEditorInput input = new SQLExecuteEditorInput(session, databaseSession == null ? null : databaseSession.getDatabase(), (IDatabaseCommon)o, sqlRes, buffer);
		    
		    /* Set repository file */
		    if ( catobject != null && catobject instanceof IRepositoryFile && ((IRepositoryFile)catobject).getPath().endsWith(".sdbsql") )
		    {
		    	input.setRepositoryFile((IRepositoryFile)catobject, true);
			}
	
		    /* Finally, open editor with input */
		    page.openEditor(input, "com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFrame");
		}
		catch (Exception ex)
		{
			// On success the session travels inside the editor input; only on failure is it handed
			// back here through putConnection.
			SQLStudioUIPlugin.logErrorMessage(databaseSession, ex);
			
			if ( session != null )
				session.putConnection();
		}
	}
	
	@Override
	public boolean run (IResource resource)
	{
		// The resource argument is ignored: run works from the current selection and always
		// reports true.
		run();
		return true;
	}
}
