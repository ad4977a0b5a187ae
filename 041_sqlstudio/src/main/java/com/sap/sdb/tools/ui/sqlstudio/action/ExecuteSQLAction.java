/*
 * Runs the SQL of the bound editor or, when no supported editor is bound, of a selected repository
 * file. setActiveEditor stores the editor, and both isEnabled and run dispatch on its type, each
 * in its own order. For a repository file, run registers a new SQL resource in the drafts tree,
 * opens a SQL editor frame on the file and executes it there.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteFormEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFrame;
import com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLResource;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLEditorFrame;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLFormEditor;

import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class ExecuteSQLAction extends BaseResourceAction implements
		IHandlerListener {

	/**
	 * Serves as both the action id and its command definition id.
	 */
	public static String ID = "com.sap.sdb.tools.ui.sqlstudio.action.ExecuteSQL";

	private EditorPart m_parent;

	public ExecuteSQLAction() {
		super();
		setId(ID);
		setActionDefinitionId(ID);
		setImageDescriptor(Resources.getImageDescriptor("execute")); //$NON-NLS-1$
	}

	public ExecuteSQLAction(String name) {
		this();
		setName(name);
	}

	public void setName(String name) {
		// The tab separates the label from the shortcut text, so a name "Execute" shows "F8" in
		// the menu's accelerator column.
		setText(name + '\t' + "F8");
		setToolTipText(name);
	}

	@Override
	public boolean isEnabled() {
		// Stays false when no editor has been bound.
		boolean enabled = false;

		if (m_parent != null) {
			if (m_parent instanceof SQLEditorFrame) {

				SQLEditorFrame editor = (SQLEditorFrame) m_parent;
				// Assumes the frame's input is a SQLExecuteEditorInput. Only a SQL resource that
				// is not already executing can run.
				IResource resource = ((SQLExecuteEditorInput) editor
						.getEditorInput()).getResource();
				if (editor.getEditor().isExecuting()==false
						&& resource instanceof SQLResource)
					enabled = true;
				else
					enabled = false;
			} else if (m_parent instanceof ResultEditor) {
				enabled = true;
			} else if (m_parent instanceof CatalogObjectEditor) {

				CatalogObjectEditor editor = (CatalogObjectEditor) m_parent;
				MaxDBCatalogObject catObj = editor.getMaxDBCatalogObject();
				// A catalog object editor can execute only when it holds an object whose mode
				// differs from MODE_SHOW.
				enabled = catObj != null && catObj.getMode() != MaxDBCatalogObject.MODE_SHOW; //not design table
			} else if (m_parent instanceof VisualSQLEditorFrame) {
				VisualSQLEditorFrame editor = (VisualSQLEditorFrame) m_parent;
				// A visual SQL editor needs valid SQL and must not be executing already.
				if (((VisualSQLFormEditor) editor.getEditor()).isSQLValid() && editor.getEditor().isExecuting()==false)
					enabled = true;
				else
					enabled = false;
			}
			else
				enabled = false;
		}
		return enabled;
	}

	/**
	 * Remembers the active editor the action works on.
	 * 
	 * @param targetEditor
	 */
	public void setActiveEditor(IEditorPart targetEditor) {
		// A null editor is ignored, so the previously bound editor stays active.
		if (targetEditor == null)
			return;
		m_parent = (EditorPart) targetEditor;
	}


	public void run() {
		// The first matching editor type wins. The selection fallback is used only when the bound
		// editor is none of these types or no editor is bound.
		if (m_parent instanceof SQLExecuteFormEditor) {
			SQLExecuteFormEditor editor = (SQLExecuteFormEditor) m_parent;
			editor.executeSQL();
		} else if (m_parent instanceof SQLEditorFrame) {
			SQLEditorFrame editor = (SQLEditorFrame) m_parent;
			editor.getEditor().executeSQL();
		} else if (m_parent instanceof VisualSQLEditorFrame) {
			VisualSQLEditorFrame editor = (VisualSQLEditorFrame) m_parent;
			editor.getEditor().executeSQL();
		} else if (m_parent instanceof CatalogObjectEditor) {
			CatalogObjectEditor editor = (CatalogObjectEditor) m_parent;
			editor.executeSQL();
		} else {
			// Only a repository file selection is handled; any other selection does nothing.
			IResource resource = getFirstSelectedResource();
			if (resource instanceof IRepositoryFile) {
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				if (page == null)
					return;
				IRepositoryFile file = (IRepositoryFile) resource;
				SQLResource res = new SQLResource(file.getName(), null);
				// The new resource is added to the drafts tree before the editor opens.
				SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(res, true);
				SQLExecuteEditorInput input = new SQLExecuteEditorInput(null,
						null, null, res, "");
				SQLEditorFrame editor = null;
				try {
					// Binds the repository file to the input before the editor opens. Any
					// exception from here through executeSQL is caught below.
					input.setRepositoryFile(file,true);

					editor = (SQLEditorFrame) page
							.openEditor(
									input,
									"com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor.SQLEditorFrame");
					editor.getEditor().executeSQL();
				} catch (Exception ex) {
					// The editor's SQL session is used for logging only when the editor opened far
					// enough to provide one.
					if (editor != null && editor.getEditor() != null)
						SQLStudioUIPlugin.logErrorMessage(editor.getEditor()
								.getSQLSession(), ex);
					else
						SQLStudioUIPlugin.logErrorMessage(ex);
				}
				return;
			}
		}
	}

	public void handlerChanged(HandlerEvent handlerEvent) {

	}

}
