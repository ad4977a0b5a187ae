/*
 * Starts a Save As on the editor given to the constructor. run wraps execute in a workspace
 * runnable on the repository extension's workspace. execute calls the editor's doSaveAs only when
 * the editor reports that Save As is allowed. A CoreException from the workspace run is logged and
 * reported in an error dialog on the UI thread.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.resources.base.IWorkspaceRunnable;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;

public class SaveAsAction extends BaseResourceAction {

	/**
	 * Set only in the constructor; execute dereferences it, so it must not be null.
	 */
	private IEditorPart mEditor;
	
	
	public SaveAsAction(IEditorPart editor){
        RepLog.getLogger().trace();
		this.mEditor = editor;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
        RepLog.getLogger().trace();
		
		final RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
		
		IWorkspaceRunnable runnable = new
		IWorkspaceRunnable(){

			public void run(IProgressMonitor monitor) throws CoreException {
                RepLog.getLogger().trace();
				execute();
			}
		};
		
		try {
			// The null monitor reaches the runnable's run, which ignores it.
			landscapeExtension.getWorkspace().run(runnable, null); 
		} catch (CoreException e) {
            RepLog.getLogger().error("Severe internal error while performing save as action.", e);
			sendErrorMessageBox( "Severe internal error occured. See log for detailed information." );
		}		
	}

	protected void execute() {
        RepLog.getLogger().trace();
		
		// When Save As is not allowed nothing happens, and no message is shown.
		if( mEditor.isSaveAsAllowed() ){
			mEditor.doSaveAs();
		}
	}
	
	private void sendErrorMessageBox(final String message){
        RepLog.getLogger().trace();
		final String finalmsg = message;
		// syncExec moves the dialog onto the UI thread and waits for it to close.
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
