/*
 * Opens the indexes editor for an indexes folder or a schema. The resource type and active page
 * are checked before an "OFF" session is taken, so those early returns hold no connection. It then
 * builds a CatalogEditorInput matching the resource type and opens the editor, returning the
 * session and clearing it from the input if that fails.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogFolder;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.IIndexes;
import com.sap.sdb.tools.resources.catalog.ISchemaSDB;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ShowIndexesAction extends CatalogObjectAction implements IResourceActionDelegate {
	public boolean run(IResource resource) {
		// Because && binds tighter than ||, this rejects null and any resource that is neither
		// IIndexes nor ISchemaSDB.
		if(resource == null
			|| !(resource instanceof IIndexes)
			&& !(resource instanceof ISchemaSDB)) {
			return false;
		}
		IWorkbenchPage page =
			PlatformUI
				.getWorkbench()
				.getActiveWorkbenchWindow()
				.getActivePage();
		if (page == null) {
			return false;
		}
		UM_SessionSQL session = null;
		try {
			if (resource instanceof IIndexes) {
				session = ((ICatalogFolder) resource).getSQLSession("OFF"); //$NON-NLS-1$
			}
			if (resource instanceof ISchemaSDB) {
				session = ((ICatalogObject) resource).getSQLSession("OFF"); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			// When taking the session fails, no connection was obtained, so none is returned here.
			SQLStudioUIPlugin.logErrorMessage(session, ex);
			return false;
		}
		CatalogEditorInput editorInput = null;
		try {
			if (resource instanceof IIndexes) {
				editorInput = new CatalogEditorInput(session, (IIndexes) resource);
			}
			if(resource instanceof ISchemaSDB) {
				// A schema gets the three-argument input with null as its last argument.
				editorInput = new CatalogEditorInput(session, (ISchemaSDB)resource, null);
			}
			page.openEditor(editorInput, "com.sap.sdb.tools.ui.sqlstudio.editor.indexeditor.IndexesEditor"); //$NON-NLS-1$
		} catch (Exception ex) {
			SQLStudioUIPlugin.logErrorMessage(session, ex);
			if (session != null)
				session.putConnection();
			if (editorInput != null)
				editorInput.setSQLSession(null);
			return false;
		}
		return true;
	}
}
