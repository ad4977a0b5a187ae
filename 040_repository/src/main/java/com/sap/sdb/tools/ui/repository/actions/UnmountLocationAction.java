/*
 * Unmounts the selected WebDAV location and removes its stored repository entry. run acts only
 * when the first selected resource is a WebDAV container. It wraps execute in a workspace runnable
 * and runs it through the extension's workspace. execute unmounts the doc container by alias,
 * looks up the landscape three parent levels above the container, and deletes the repository
 * locations matching that alias. Only then does it delete the container node. Any failure is
 * logged and shown in an error dialog on the display thread.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IWorkspaceRunnable;
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainer;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Repository;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;

public class UnmountLocationAction extends BaseResourceAction {
	
	public void run(){
		RepLog.getLogger().trace();
		IResource resource = getFirstSelectedResource();
		// Any other selection, or a null result, makes the action return without doing anything.
		if(resource instanceof IRepositoryWebdavContainer){
			final RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
			final IRepositoryWebdavContainer container = (IRepositoryWebdavContainer)resource;
			IWorkspaceRunnable runnable = new IWorkspaceRunnable(){
				public void run(IProgressMonitor monitor) throws CoreException {
					RepLog.getLogger().trace();
					execute(container);
				}		
			};
			try {
				// No progress monitor is passed. Exceptions thrown inside execute are caught
				// there, so only a CoreException from the run itself reaches this handler.
				landscapeExtension.getWorkspace().run(runnable,null);
			} catch (CoreException e) {
				RepLog.getLogger().error("Severe internal error while performing unmount location action.",e);
				this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
			}
		}
	}
	
	protected void execute(IRepositoryWebdavContainer container){
		RepLog.getLogger().trace();
		try {
			JrsRepositoryFactory.getInstance().unmountDocContainer(container.getDescriptor().getAlias());
			// The container must sit exactly three levels below a Landscape node. A different
			// parent type raises a ClassCastException, which is caught below after the unmount has
			// already happened.
			UM_Landscape currentLandscape = ((Landscape)container.getParent().getParent().getParent()).getLandscape();
			UM_Repository umRepository = currentLandscape.getRepository();
			// The filter is built from the same alias used for the unmount, so only entries for
			// this location are removed.
			umRepository.deleteRepositoryLocations(new UM_ValueFilter(container.getDescriptor().getAlias()));
			// The node is deleted last, so it stays in the tree whenever an earlier step throws.
			container.delete();
		} catch (Exception e) {
			RepLog.getLogger().error("Severe internal error while performing unmount location action.",e);
			this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
		}
	}
	
	/**
	 * The caller blocks in syncExec until the dialog opened on the UI thread is closed.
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
