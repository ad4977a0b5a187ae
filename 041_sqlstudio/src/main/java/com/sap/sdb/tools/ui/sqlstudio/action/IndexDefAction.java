/*
 * Opens the index editor, either for an existing index or for a new index on a chosen table. It
 * picks a table model (MaxDB or MinDB) and opens a SQL session: autocommit ON for an existing
 * index, OFF for a new one. For MaxDB tables it checks privileges first. It then loads the table's
 * columns and indexes under a busy cursor, builds or looks up the index model, wraps it in a
 * CatalogEditorInput and opens the IndexEditor. On any failure it returns false after logging and
 * giving the session's connection back.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.IIndex;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableMinDB;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.catalog.internal.Index;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBIndex;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MinDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * 
 * Calls the editor for indices.
 * 
 */
public class IndexDefAction extends CatalogObjectAction implements IResourceActionDelegate{
	/**
	 * Constructor of the class.
	 */
	public IndexDefAction() {
	}

	/**
	 * The action implementation.
	 * 
	 * @param resource 
	 * 		The resource to act on.
	 */
	public boolean run(IResource resource) {
		
		if (resource == null && !(resource instanceof IIndex) && !(resource instanceof ITableSDB)){
			return false;
		}
		
		// Fetch the active page first, so nothing is created and no session is opened when there
		// is no page to show the editor on.
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow win = workbench.getActiveWorkbenchWindow();

		IWorkbenchPage page = win.getActivePage();
		
		if (page == null){
			return false;
		}
		
		IIndex indexResource = null;
		ITableSDB tableResource = null;
		SDBTable sdbTable = null;
		MaxDBIndex maxDBIndex = null;
		
		UM_SessionSQL session = null;
		
		String schemaName = null;
		String tableName = null;
		
		// Existing indexes are viewed with autocommit ON. The new-index branch below switches to
		// OFF.
		String aufoCommitMode = "ON";
		
		// A table resource means a new index is created on it. Any other resource is treated as an
		// existing IIndex.
		boolean newIndex = (resource instanceof ITableSDB);
		
		if (newIndex){
			tableResource = (ITableSDB) resource;
			schemaName = tableResource.getSchema();
			tableName = tableResource.getName();
			aufoCommitMode = "OFF";
			
			// Only MaxDB and MinDB tables have a model class. Any other ITableSDB is reported as
			// unsupported before a session is opened.
			if (tableResource instanceof ITableMaxDB ){
				sdbTable = new MaxDBTable();
			}
			else if (tableResource instanceof ITableMinDB){
				sdbTable = new MinDBTable();
			}
			else{
				CorePlugin.logConsoleError(Resources.getString("DataBase_Not_Supported"));
				SQLStudioLog.getLogger().error(Resources.getString("DataBase_Not_Supported"));
				return false;
			}
		}
		else{
			indexResource = (IIndex) resource;
			schemaName = indexResource.getSchema();
			tableName = indexResource.getTableName();
			// For an existing index the MaxDB table model is always used, whatever the database
			// kind.
			sdbTable = new MaxDBTable();
		}
		
		CatalogEditorInput editorInput = null;

		try {
			// Both IIndex and ITableSDB resources are cast to ICatalogObject to obtain the
			// session. If this fails, session is still null when it is logged.
			session = ((ICatalogObject) resource).getSQLSession(aufoCommitMode);
		}catch (Exception e) {
			SQLStudioUIPlugin.logErrorMessage(session,e); 
			return false;
		}
		
		try {
			if (sdbTable instanceof MaxDBTable){
				// Only MaxDB models are checked. Without the privilege, the connection is returned
				// with putConnection before leaving, because no editor will take ownership of the
				// session.
				boolean hasPriv = ((MaxDBTable)sdbTable).checkForPrivileges(session, schemaName, tableName);			
				if (!hasPriv){				
					session.putConnection();
					CorePlugin.logConsoleError(Resources.getString("Insufficient_Privileges") + " " + schemaName +"." + tableName );			
					return false;
				}
			}
			
			// The anonymous runnable below can capture only variables assigned once. session,
			// schemaName, tableName and sdbTable are each assigned more than once, so these
			// single-assignment copies are passed in instead.
			UM_SessionSQL tmpSession;
			String tmpSchemaName;
			String tmpTableName;
			SDBTable tmpSdbTable;
			
			if (newIndex){
				// A new index opens the table in alter mode. An existing index only needs show
				// mode.
				sdbTable.setMode(MaxDBCatalogObject.MODE_ALTER);
			}
			else{
				sdbTable.setMode(MaxDBCatalogObject.MODE_SHOW);
			}
			
			tmpSchemaName = schemaName;
			tmpTableName = tableName;
			tmpSession = session;
			tmpSdbTable = sdbTable;
			
			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
			// busyCursorWhile blocks until the runnable finishes. An SQLException is logged inside
			// and swallowed, so the code below still runs with whatever the table model managed to
			// load.
			progressService.busyCursorWhile(new IRunnableWithProgress(){
				public void run(IProgressMonitor monitor)throws InvocationTargetException, InterruptedException {
					try {
						if (tmpSdbTable instanceof MaxDBTable){
							((MaxDBTable)tmpSdbTable).populateTablePartial(tmpSession, 
									tmpSchemaName, tmpTableName, 
									true,
									false,
									false,
									true,
									false,
									false,
									false);

						}
						else{
							((MinDBTable)tmpSdbTable).populateTablePartial(tmpSession, 
									tmpSchemaName, tmpTableName, 
									true,
									true
									);
						}
					}catch (java.sql.SQLException e) {
						CorePlugin.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject"));
						SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"),e);
					}
				}
			});
			
			ICatalogObject newRes = null;
			
			if (newIndex){
				//editorInput ist ein ITable
				maxDBIndex = new MaxDBIndex(schemaName, tableName,"",true,false,"",0,false,-1);
				// Placeholder catalog node whose display name is the localized "New_Index" text.
				// It takes its database session from the table so the tree and editor can use it.
				newRes = new Index(schemaName, Resources.getString("New_Index"), tableName);
					
				newRes.setDatabaseSession(tableResource.getDatabaseSession());
					
				editorInput = new CatalogEditorInput( session, tableResource.getUMDatabase(), tableResource.getDatabase(), newRes, maxDBIndex);
					
				//neuen Index auf den Baum legen
				SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(newRes, true);
			}
			else{
				//editorInput ist ein IIndex
				maxDBIndex = sdbTable.getIndexByName(indexResource.getIndexName());
				
				// If getIndexByName finds no match and returns null, the setPossibleColumns call
				// below throws and the catch block cleans up.
				newRes = indexResource;
				editorInput = new CatalogEditorInput(session, newRes, maxDBIndex);
			}
			
			// The index editor lets the user pick among the table's loaded columns, so the column
			// list must be loaded before the editor opens.
			maxDBIndex.setPossibleColumns(sdbTable.getColumns());
			
			page.openEditor(editorInput, "com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor.IndexEditor");
		}
		catch (Exception e) {
			SQLStudioUIPlugin.logErrorMessage(session,e); 
			if (session != null){
				session.putConnection();
			}
			if (editorInput != null){
				editorInput.setSQLSession(null);
			}
			return false;
		}	
		return true;
	}
}
