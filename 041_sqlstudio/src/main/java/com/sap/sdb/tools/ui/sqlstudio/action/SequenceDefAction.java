/*
 * Opens the sequence editor for a catalog resource, either showing an existing sequence or
 * preparing a new one. For a single sequence it takes a session with "ON", loads the definition
 * into a MaxDBSequence under a busy cursor and wraps both in a CatalogEditorInput. For a sequences
 * folder it builds an empty MaxDBSequence in new mode, creates a draft sequence and takes a
 * session with "OFF". Both paths meet at one openEditor call, and true is returned only when the
 * editor opened.
 */
package com.sap.sdb.tools.ui.sqlstudio.action;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ICatalogFolder;
import com.sap.sdb.tools.resources.catalog.ISchemaSDB;
import com.sap.sdb.tools.resources.catalog.ISequence;
import com.sap.sdb.tools.resources.catalog.ISequences;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSequence;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Resource action delegate whose run reports through its boolean whether the sequence editor was
 * opened.
 */
public class SequenceDefAction extends CatalogObjectAction implements IResourceActionDelegate {
	public boolean run(IResource resource) {
		if (resource == null) {
			return false;
		}

		CatalogEditorInput editorInput = null;
		// The editor opens on the active page of the active window; with no active page, false is
		// returned before any session is taken, so nothing needs releasing.
		IWorkbenchPage page =
			PlatformUI
				.getWorkbench()
				.getActiveWorkbenchWindow()
				.getActivePage();
		if (page == null) {
			return false;
		}
		UM_SessionSQL session = null;
		if (resource instanceof ISequence) {
			final ISequence sequence = (ISequence) resource;
			try {
				// A failure here is only logged and the load below still runs, with session left
				// null.
				session = sequence.getSQLSession("ON"); //$NON-NLS-1$
			} catch (Exception ex) {
				SQLStudioUIPlugin.logErrorMessage(session, ex);
			}
			try {
				final MaxDBSequence maxDBSequence = new MaxDBSequence();
				// show mode
				maxDBSequence.setMode(MaxDBCatalogObject.MODE_SHOW);
				// The anonymous runnable can only capture effectively final locals, so the session
				// is copied into a final variable.
				final UM_SessionSQL tmpSession = session;
				IProgressService progressService =
					PlatformUI.getWorkbench().getProgressService();
				// busyCursorWhile runs the load behind a busy cursor; exceptions it rethrows land
				// in the outer catch, while an SQLException inside the runnable is only logged, so
				// the editor still opens with the sequence filled as far as loading got.
				progressService.busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
						try {
							maxDBSequence.populateSequence(
								tmpSession,
								sequence.getSchema(),
								sequence.getName());
						} catch (SQLException ex) {
							CorePlugin.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject")); //$NON-NLS-1$
							SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex); //$NON-NLS-1$
						}
					}
				});
				// From here on the session belongs to the editor input and is released only on the
				// failure paths below.
				editorInput = new CatalogEditorInput(session, sequence, maxDBSequence);
			} catch (Exception ex) {
				CorePlugin.logConsoleError(Resources.getString("ErrorText_Load_CatalogObject")); //$NON-NLS-1$
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Load_CatalogObject"), ex); //$NON-NLS-1$
				if (session != null)
					session.putConnection();
				return false;
			}
		} else if (resource instanceof ISequences) {
			try {
				String schema = ""; //$NON-NLS-1$
				// The schema is the parent schema's name when the folder sits below a schema,
				// otherwise the connection's user name; a folder under schema S gives schema S.
				if (resource instanceof ICatalogFolder
					&& resource.getParent() instanceof  ISchemaSDB) {
					schema = resource.getParent().getName();
				} else {
					schema = ((ISequences) resource).getConnectionKey().getConnectionKey().getUserName();
				}
				final MaxDBSequence maxDBSequence = new MaxDBSequence();
				maxDBSequence.setSchema(schema);
				maxDBSequence.setName(""); //$NON-NLS-1$
				// A new sequence starts with an empty name and start value "1" for the user to
				// edit.
				maxDBSequence.setLastOrStartWithNumber("1"); //$NON-NLS-1$
				// create mode
				maxDBSequence.setMode(MaxDBCatalogObject.MODE_NEW);
				// The draft sequence is registered with the SQL editor tree and catalog drafts,
				// then passed with the session, database objects and template into the editor
				// input.
				final ISequence tmpSequence = ((ISequences) resource).createSequence();
				session = ((ISequences) resource).getSQLSession("OFF"); //$NON-NLS-1$
				SQLStudioUIPlugin.addToTreeSQLEditorAndCatalogDrafts(tmpSequence, true);
				editorInput = new CatalogEditorInput(session, ((ISequences) resource).getUMDatabase(), ((ISequences) resource).getDatabase(), tmpSequence, maxDBSequence);
			} catch (Exception ex) {
				SQLStudioUIPlugin.logErrorMessage(session, ex);
				if (session != null)
					session.putConnection();
				return false;
			}
		} else {
			return false;
		}

		// Both branches reach here with editorInput set; the id string selects the sequence
		// editor.
		try {
			page.openEditor(
				editorInput,
				"com.sap.sdb.tools.ui.sqlstudio.editor.sequenceeditor.SequenceEditor"); //$NON-NLS-1$
		} catch (PartInitException ex) {
			SQLStudioUIPlugin.logErrorMessage(session, ex);
			if (session != null)
				session.putConnection();
			// The session is cleared from the input after putConnection so the input no longer
			// refers to the returned connection.
			if (editorInput != null)
				editorInput.setSQLSession(null);
			return false;
		}
		return true;
	}
}
