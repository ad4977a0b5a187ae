/*
 * Renames the first selected repository after asking the user for a new name. run opens a
 * RepositoryRenameDialog for that resource and, unless the dialog is cancelled, runs execute
 * inside an IWorkspaceRunnable through the extension's workspace. execute reads the selection
 * again and passes that resource, the name and the window shell to
 * RepositoryUtil.renameRepository.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.resources.base.IWorkspaceRunnable;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;
import com.sap.sdb.tools.ui.repository.RepositoryRenameDialog;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.util.RepositoryUtil;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

public class RenameRepositoryAction extends BaseResourceAction {

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.actions.BaseResourceAction#run()
	 */
	public void run() {
		
		RepLog.getLogger().trace();
		
		RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
		
		List selected = getSelectedResources();
		
		// A null or empty selection does nothing; when several resources are selected, only
		// element 0 is used.
		if (selected != null && selected.size() > 0) {
			
			Resource resource = (Resource) selected.get(0);
			
			RepositoryRenameDialog dialog = new RepositoryRenameDialog(getWorkbenchWindow().getShell(), resource);
			
			dialog.create();
			
			// Any return code other than Window.CANCEL counts as confirmation and proceeds to the
			// rename.
			if (dialog.open() != Window.CANCEL) {
				
				// The name is taken from the dialog once and captured as final, so the runnable
				// can use it.
				final String name = dialog.getNewName();
				
				IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
					public void run(IProgressMonitor monitor) throws CoreException {
						RepLog.getLogger().trace();
						execute(name);
					}
				};
				try {
					// No progress monitor is passed; a CoreException is logged and reported with a
					// generic dialog on the display thread.
					landscapeExtension.getWorkspace().run(runnable, null);						
				}
				catch (CoreException e) {
					RepLog.getLogger().error("Severe internal error while performing rename repository action.", e);					
					sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
				}
			}
		}
	}

	/**
	 * This method renames the first selected repository. 
	 * 
	 * @param name		The new name for the repository. 
	 */
	protected void execute(String name) {
		RepLog.getLogger().trace();
		// The selection is read again instead of being passed from run, so it must still hold the
		// repository when the runnable executes; an empty selection at that point skips the
		// rename.
		List selected = getSelectedResources();
		if (selected != null && selected.size() > 0) {
			Resource resource = (Resource) selected.get(0);
			RepositoryUtil.renameRepository(resource, name, getWorkbenchWindow().getShell());
		}
		return;
	}
	
	/**
	 * syncExec shows the dialog on the display thread and blocks the caller until it is closed.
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
