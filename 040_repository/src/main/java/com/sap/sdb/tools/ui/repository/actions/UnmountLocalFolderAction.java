/*
 * Unmounts the local folder the user has selected in the repository UI. run takes the first
 * selected resource and acts only when it is a local folder container. It wraps execute in a
 * workspace runnable and hands that to the extension's workspace. execute unmounts the doc
 * container by its descriptor alias, saves the local folder properties and then deletes the
 * container node. A failure at either level is logged and reported in an error dialog opened on
 * the display thread.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IWorkspaceRunnable;
import com.sap.sdb.tools.resources.repository.IRepositoryLocalFolderContainer;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;

public class UnmountLocalFolderAction extends BaseResourceAction {
	
	/**
	 * A selection that is not a local folder container, including a null result, makes the action
	 * return without doing anything.
	 */
	public void run(){
		RepLog.getLogger().trace();
		IResource resource = getFirstSelectedResource();
		if(resource instanceof IRepositoryLocalFolderContainer){
			final RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
			final IRepositoryLocalFolderContainer container = (IRepositoryLocalFolderContainer)resource;
			IWorkspaceRunnable runnable = new IWorkspaceRunnable(){
				public void run(IProgressMonitor monitor) throws CoreException {
					RepLog.getLogger().trace();
					execute(container);
				}		
			};
			try {
				// The null second argument passes no progress monitor. Only a CoreException from
				// the workspace run is caught here; exceptions thrown inside execute are handled
				// there.
				landscapeExtension.getWorkspace().run(runnable,null);
			} catch (CoreException e) {
				RepLog.getLogger().error("Severe internal error while performing unmount local folder action.",e);
				this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
			}
		}
	}
	
	protected void execute(IRepositoryLocalFolderContainer container){
		RepLog.getLogger().trace();
		try {
			JrsRepositoryFactory.getInstance().unmountDocContainer(container.getDescriptor().getAlias());			
			// These steps run in order and stop at the first exception. If the unmount throws, the
			// properties are not saved and the container is not deleted.
			RepositoryUIPlugin.getDefault().saveLocalFolderProperties();
			container.delete();
		} catch (Exception e) {
			RepLog.getLogger().error("Severe internal error while performing unmount local folder action.",e);
			this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
		}
	}
	
	/**
	 * syncExec lets this be called from a non-UI thread. The caller waits until the runnable, and
	 * so the error dialog, has finished.
	 */
	private void sendErrorMessageBox(final String message){
		RepLog.getLogger().trace();
		final String finalmsg = message;		
		RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable(){
			public void run() {
				RepLog.getLogger().trace();
				MessageDialog.openError(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", finalmsg);
			}
		});		
	}
	
}
