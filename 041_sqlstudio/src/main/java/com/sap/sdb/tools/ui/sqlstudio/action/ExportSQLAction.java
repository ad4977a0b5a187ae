/*
 * Opens a new SQL editor pre-filled with the SQL of the bound catalog object editor or visual SQL
 * editor. setActiveEditor stores the editor and decides enablement. run builds a SQL session from
 * the user's preferences, obtains the SQL text, registers a new SQL resource in the drafts tree
 * and opens a SQLEditorFrame on it. When SQL exists the session is handed to the new editor input.
 * Otherwise, or on an exception, its connection is returned with putConnection.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.SDBTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteResource;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLResource;
import com.sap.sdb.tools.ui.sqlstudio.editor.tabledefeditor.TableDefEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLEditorFrame;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLFormEditor;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_SessionAttributesSQL;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * Class implements the action to open the SQL statement of the active catalog
 * object or visual SQL editor in a new SQL editor.
 * 
 */
public class ExportSQLAction extends CatalogObjectAction  {

	public static String ID = "com.sap.sdb.tools.ui.sqlstudio.action.ExportSQLAction";
	/**
	 * Set by setActiveEditor and read by run to choose how the SQL is obtained.
	 */
	private EditorPart m_parent;
	public ExportSQLAction(){
		setId(ID);
	}

	public void setActiveEditor(IEditorPart targetEditor) {
		if (targetEditor == null)
			return;

		m_parent = (EditorPart) targetEditor;
		// Label, tooltip and image are set on every binding, including for editors that end up
		// disabled.
		setText(Resources.getString("Export_SQL"));
		setToolTipText(Resources.getString("Export_SQL"));
		setImageDescriptor(Resources.getImageDescriptor("sqldialog"));
		// Table definition editors are tested first and need a named table with at least one
		// column.
		if (targetEditor instanceof TableDefEditor) {
			TableDefEditor editor = (TableDefEditor) targetEditor;
			SDBTable table = editor.getSDBTable();
			setEnabled(table !=null && table.getName() != null && table.getName().length() > 0
					&& table.getColumns().size() > 0);
		} else if (targetEditor instanceof CatalogObjectEditor) {
			CatalogObjectEditor editor = (CatalogObjectEditor) targetEditor;
			MaxDBCatalogObject catObj = null;
			catObj =editor.getMaxDBCatalogObject();
			// Other catalog editors need only an object with a non-empty name. A visual SQL editor
			// is always enabled, and any other editor is disabled.
			setEnabled(catObj != null && catObj.getName() != null
					&& catObj.getName().length() > 0 );
		} else if (targetEditor instanceof VisualSQLEditorFrame) 
			setEnabled(true);
		else
			setEnabled(false);
	}

	@Override
	public boolean run(IResource activeResource) {

		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		// Without an active page no editor can open, so run reports false.
		if (page == null)
			return false;
			
		String sql = null;
		UM_DatabaseSession databaseSession = null;
		IDatabaseCommon resourceDatabase = null;
		UM_SessionSQL session = null;
		try {
			if (m_parent instanceof CatalogObjectEditor) {
				MaxDBCatalogObject catObj = null;
				CatalogObjectEditor editor = (CatalogObjectEditor) m_parent;
				CatalogEditorInput editorInput = (CatalogEditorInput) editor.getEditorInput();
				ICatalogObject editorResource = (ICatalogObject) editorInput.getResource();
				catObj =editor.getMaxDBCatalogObject();
				// Autocommit, isolation level and SQL mode come from the plug-in preferences.
				UM_SessionAttributesSQL sessionAttributesSQL = new UM_SessionAttributesSQL();
				sessionAttributesSQL.setAutocommit(SQLStudioUIPlugin
						.getPreferences().getAutoCommitMode());
				sessionAttributesSQL
						.setIsolation(SQLStudioUIPlugin.getPreferences()
								.getIsolationLevelMode());
				sessionAttributesSQL.setSqlMode(SQLStudioUIPlugin
						.getPreferences().getSQLModeMode());
				sessionAttributesSQL.setTimeout("0"); //$NON-NLS-1$

				// With no database session, session stays null; the SQL is still exported, but the
				// new editor input gets no session.
				databaseSession = editorResource.getDatabaseSession();
				if (databaseSession != null) {
					session = databaseSession
							.getSessionSQL(sessionAttributesSQL);
				}
				resourceDatabase = editorInput.getDatabaseCommon();
				// mode 2: table still in design
				if (session != null && catObj instanceof MaxDBTable
						&& catObj.getMode() == MaxDBCatalogObject.MODE_SHOW)
					((MaxDBTable) catObj).populateDesignTableAttributes(session);
				
				// For a MaxDBTable in MODE_SHOW with a session, the design attributes are
				// populated first, before getSQL is read; without a session that step is skipped.
				sql = catObj.getSQL();
			}
			else if (m_parent instanceof VisualSQLEditorFrame) {
				VisualSQLEditorFrame editor = (VisualSQLEditorFrame) m_parent;
				VisualSQLEditorInput editorInput = (VisualSQLEditorInput) editor.getEditorInput();
				SQLExecuteResource editorResource = (SQLExecuteResource) editorInput.getResource();
				// Here the SQL is read before any session exists, and resourceDatabase is set only
				// when a database session is present.
				sql =  ((VisualSQLFormEditor)editor.getEditor()).getSQL();
				databaseSession = editorResource.getDatabaseSession();
				if (databaseSession != null) {
					UM_SessionAttributesSQL sessionAttributesSQL = new UM_SessionAttributesSQL();
					sessionAttributesSQL.setAutocommit(SQLStudioUIPlugin
							.getPreferences().getAutoCommitMode());
					sessionAttributesSQL
							.setIsolation(SQLStudioUIPlugin.getPreferences()
									.getIsolationLevelMode());
					sessionAttributesSQL.setSqlMode(SQLStudioUIPlugin
							.getPreferences().getSQLModeMode());
					resourceDatabase = editorInput.getDatabaseCommon();
					session = databaseSession
							.getSessionSQL(sessionAttributesSQL);
				}
			}
			else 
				return false;
			
			// A null SQL opens no editor and adds nothing to the drafts tree.
			if (sql != null) {
				SQLResource sqlRes = new SQLResource(Resources
						.getString("SQLEditorAction.Resource_Name"),
						databaseSession);
				SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(sqlRes, true);

				// The session passes into the new editor input, and this path does not call
				// putConnection.
				SQLExecuteEditorInput input = new SQLExecuteEditorInput(
						session, databaseSession == null ? null
								: databaseSession.getDatabase(),
						resourceDatabase, sqlRes, sql);
				page
						.openEditor(
								input,
								"com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFrame");
			} else if (session != null) {
				// With no SQL to export, the connection taken for the session is given back.
				session.putConnection();
			}
		} catch (Exception ex) {
			// The session may still be null here and is passed to logging as it is; its connection
			// is returned only when it exists.
			SQLStudioUIPlugin.logErrorMessage(session, ex);
			if (session != null)
				session.putConnection();
		}
		// Once the page check has passed, true is returned whether or not the export succeeded.
		return true;
		
		
	}

}
