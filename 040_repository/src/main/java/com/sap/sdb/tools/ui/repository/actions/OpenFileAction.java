/*
 * Opens a repository resource in an editor when invoked as a resource action delegate. run wraps
 * execute in an IWorkspaceRunnable and runs it through the workspace of the
 * RepositoryMyRepositoryExtension singleton. execute then passes the resource to
 * RepositoryUtil.openEditor.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IWorkspaceRunnable;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.util.RepositoryUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * This action opens a file in an editor. 
 * 
 */
public class OpenFileAction implements IResourceActionDelegate {

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.actions.IResourceActionDelegate#run(com.sap.sdb.tools.resources.base.IResource)
	 */
	public boolean run(final IResource resource) {

		RepLog.getLogger().trace();

		RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
		final IResource res = resource;
		IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				RepLog.getLogger().trace();
				execute(res);
			}
		};
		try {
			// No progress monitor is passed; a CoreException from the workspace run is logged and
			// shown to the user as a generic error.
			landscapeExtension.getWorkspace().run(runnable, null);						
		}
		catch (CoreException e) {
			RepLog.getLogger().error("Severe internal error while performing open file action.", e);					
			sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
		}
		// The delegate reports true whether or not the workspace run succeeded.
		return true;
	}
	
	/**
	 * This method opens a file in an editor.
	 * 
	 * @param resource 		The resource to open.
	 */
	protected void execute(IResource resource) {
		RepLog.getLogger().trace();
		RepositoryUtil.openEditor(resource);
	}

	/**
	 * The dialog is opened on the display thread through syncExec, which blocks the caller until
	 * it closes.
	 */
	private void sendErrorMessageBox(String message) {
		RepLog.getLogger().trace();
		final String finalmsg = message;
		RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				RepLog.getLogger().trace();
				MessageDialog.openError(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", finalmsg);							
			}
		});		
	}
}
