/*
 * Opens a result editor that runs a SELECT on a catalog object: a table's rows, or the matching
 * rows of domain.functions or domain.domains for a function or domain. run() without arguments
 * defers to the base action unless setActiveEditor bound an editor, in which case it acts on that
 * editor's resource. run(IResource) takes a session, builds the query from the resource type,
 * chooses the session for the editor input and hands the query to the opened ResultEditor. The
 * early-exit and exception paths return the session with putConnection.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.IDomain;
import com.sap.sdb.tools.resources.catalog.IFunction;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class ShowContentAction extends CatalogObjectAction implements IResourceActionDelegate {
	/**
	 * Action id applied once the action is bound to an editor.
	 */
	private static String ID = "com.sap.sdb.tools.ui.sqlstudio.action.ShowContentAction";
	
	/**
	 * Editor the action is bound to; null until setActiveEditor receives a non-null editor, and it
	 * decides which run path is taken.
	 */
	private EditorPart m_parent = null;
	
	public ShowContentAction() {
		super();
	}
	public ShowContentAction(String text) {
		super(text);
	}
	
	public void run() {
		if(m_parent == null) {
			super.run();
		}else {
			// The bound editor's input is cast to ResourceEditorInput without a check, so it must
			// be one.
			run(((ResourceEditorInput)(m_parent.getEditorInput())).getResource());
		}
	}
	
	public void setActiveEditor(IEditorPart targetEditor) {
		// A null editor leaves any earlier binding, id, tooltip and image unchanged.
		if(targetEditor == null) return;
		m_parent = (EditorPart)targetEditor;
		setId(ID);
		setToolTipText("Show Content");
		setImageDescriptor(Resources.getImageDescriptor("result")); //$NON-NLS-1$
	}

	public boolean run(IResource resource) {
		if (resource == null) {
			return false;
		}
		UM_SessionSQL session = null;
		try {
			// Resources that are not catalog objects skip this block and still return true without
			// opening an editor.
			if (resource instanceof ICatalogObject) {
				IWorkbenchPage page =
					PlatformUI
						.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage();
				if (page == null) {
					return false;
				}
				session = ((ICatalogObject) resource).getSQLSession("ON"); //$NON-NLS-1$
				// Identifiers are quoted and escaped, so table T in schema S gives SELECT * FROM
				// "S"."T".
				String query = "SELECT * FROM ";

				if (resource instanceof ITableSDB) {
					ITableSDB table = (ITableSDB) resource;
					// a view nested below a table is not shown
					if (table.getTableType()==4
						&& table.getParent() instanceof ITableSDB) {
						if(session != null) {
							session.putConnection();
						}
						return false;
					}
					// temporary table
					if(table.getTableType()==3) {
						// A temporary table gets the schema prefix only when its parent's name is
						// non-empty; otherwise the query is just the quoted table name.
						if (!table.getParent().getName().equals("")) {
							query += "\"" + CorePlugin.escapeIdentifier(table.getSchema()) + "\".";
						}
					}
					else {
						query += "\"" + CorePlugin.escapeIdentifier(table.getSchema()) + "\".";
					}
					query += "\"" + CorePlugin.escapeIdentifier(table.getName()) + "\"";
				} else if (resource instanceof IFunction) {
					IFunction function = (IFunction) resource;
					// Function and domain names go into single-quoted literals after
					// escapeQualifier, selecting the rows whose schema and name match.
					query +=
						" domain.functions where schemaname='"+ CorePlugin.escapeQualifier(function.getSchema()) + "'"
							+ " and functionname="
							+ "'" + CorePlugin.escapeQualifier(function.getName())
							+ "'";
				} else if (resource instanceof IDomain) {
					IDomain domain = (IDomain) resource;
					query +=
						" domain.domains where owner='"+CorePlugin.escapeQualifier(domain.getSchema()) + "'"
							+ " and domainname="
							+ "'" + CorePlugin.escapeQualifier(domain.getName())
							+ "'";
				} else {
					CorePlugin.logConsoleError(Resources.getString("ShowContentAction.Resource_Warning_1")
						+ resource.getName() + Resources.getString("ShowContentAction.Resource_Warning_2"));
					if(session != null) {
						session.putConnection();
					}
					return false;
				}
				CatalogEditorInput editorInput = null;
				// For editable results on a table, the "ON" session is returned and replaced by an
				// "OFF" one; session is reassigned so the catch releases the one actually held.
				if(SQLStudioUIPlugin.getPreferences().getResultReadOnly() == false
					&& (resource instanceof ITableSDB)) {
					session.putConnection();
					UM_SessionSQL sessionCommitOff = ((ICatalogObject) resource).getSQLSession("OFF"); //$NON-NLS-1$
					session = sessionCommitOff;
					editorInput = 
						new CatalogEditorInput(sessionCommitOff,
							(ICatalogObject) resource, null);
				} else {
					editorInput = 
						new CatalogEditorInput(session,
							(ICatalogObject) resource, null);
				}
				// The opened editor is cast to ResultEditor and given the query to run and show; a
				// failure here lands in the catch below.
				ResultEditor e = (ResultEditor)page.openEditor(
						editorInput,
						"com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor"); //$NON-NLS-1$
				e.selectAndShowResult(query);
			}
			return true;
		} catch (Exception ex) {
			SQLStudioUIPlugin.logErrorMessage(session, ex);
			if(session != null) {
				session.putConnection();
			}
			return false;
		}
	}
}
