/*
 * Renames the first selected resource. run asks for a new name in a rename dialog on the workbench
 * shell, then wraps the rename in a workspace runnable and runs it on the repository extension's
 * workspace. The runnable calls execute, which reads the selection again rather than reusing the
 * resource run already fetched, and passes the first element to RepositoryUtil. A CoreException
 * from the workspace run is logged and reported in an error dialog.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.resources.base.IWorkspaceRunnable;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.ResourceRenameDialog;
import com.sap.sdb.tools.ui.repository.util.RepositoryUtil;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;

public class RenameResourceAction extends BaseResourceAction {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		RepLog.getLogger().trace();
		
		final RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
		
		List selected = this.getSelectedResources();
		
		// With a null or empty selection the action ends here without opening the dialog.
		if(selected!=null && selected.size()>0){
			
			Resource resource = (Resource)selected.get(0);
			final ResourceRenameDialog dialog = new ResourceRenameDialog(getWorkbenchWindow().getShell(), resource);
			dialog.create();
			int returnCode = dialog.open();
			
			// Only CANCEL stops the action; any other return code goes on to the rename with
			// whatever getNewName returns.
			if(returnCode == ResourceRenameDialog.CANCEL){
				return;
			}
			
			// Declared final so the anonymous runnable below can capture it.
			final String name = dialog.getNewName();
			
			IWorkspaceRunnable runnable = new
			IWorkspaceRunnable(){

				public void run(IProgressMonitor monitor) throws CoreException {
					RepLog.getLogger().trace();
					execute(name);
				}
			};
			
			try {
				// The null progress monitor is handed through to the runnable's run, which does
				// not use it.
				landscapeExtension.getWorkspace().run(runnable, null); 
			} catch (CoreException e) {
				RepLog.getLogger().error("Severe internal error while performing rename resource action.", e);
				sendErrorMessageBox( "Severe internal error occured. See log for detailed information." );
			}	
		}		
	}

	protected void execute(String name) {
		RepLog.getLogger().trace();
		List selected = this.getSelectedResources();
		
		if(selected!=null && selected.size()>0){
			Resource resource = (Resource)selected.get(0);
			RepositoryUtil.renameResource(resource,name,this.getWorkbenchWindow().getShell());
		}
		
	}
	
	private void sendErrorMessageBox(final String message){
        RepLog.getLogger().trace();
        final String finalmsg = message;
        // syncExec runs the dialog on the UI thread and blocks the caller until it closes, so this
        // works from any thread.
        RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new 
		Runnable(){
			public void run(){
                RepLog.getLogger().trace();
                MessageDialog.openError(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Error",
		        		
				finalmsg);
		}});	   
	}	
}
