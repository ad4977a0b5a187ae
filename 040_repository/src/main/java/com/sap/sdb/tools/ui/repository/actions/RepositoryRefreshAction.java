/*
 * Reloads a repository resource's children. run wraps execute in a workspace runnable and runs it
 * on the repository extension's workspace. execute removes the resource's children, loads them
 * again and then refreshes the resource. A CoreException from the workspace run is logged and
 * reported in an error dialog shown on the UI thread.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IWorkspaceRunnable;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;

public class RepositoryRefreshAction implements IResourceActionDelegate{
	
	public boolean run(IResource resource) {
		RepLog.getLogger().trace();
		
		final RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
				
		// final copy so the inner class can access the resource
		final IResource res = resource;
				
		// The progress monitor passed to the runnable is not used; the workspace run below
		// supplies null.
		IWorkspaceRunnable runnable = new
		IWorkspaceRunnable(){
			public void run(IProgressMonitor monitor) throws CoreException {
				RepLog.getLogger().trace();
				execute(res);
			}
		};
		
		try {
			// Any CoreException is caught here, so it never reaches the caller.
			landscapeExtension.getWorkspace().run(runnable, null); 
		} catch (CoreException e) {
			RepLog.getLogger().error("Severe internal error while performing repository refresh action.", e);
			sendErrorMessageBox( "Severe internal error occured. See log for detailed information." );
		}
		
		// The result is true even after an error, which is reported only through the log and the
		// dialog.
		return true;		
	}

	protected void execute(IResource resource) {
		RepLog.getLogger().trace();
		
		// Children are removed before loadChildren runs, and refresh comes last, after the new
		// children are loaded.
		resource.removeAllChildren();
        resource.loadChildren();
        resource.refresh();
	}
    
    private void sendErrorMessageBox(final String message){
        RepLog.getLogger().trace();
        final String finalmsg = message;
        // syncExec shows the dialog on the UI thread and blocks until it is closed, so this can be
        // called from any thread.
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
