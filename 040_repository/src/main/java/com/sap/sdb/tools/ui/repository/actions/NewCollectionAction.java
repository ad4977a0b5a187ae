/*
 * Creates a folder inside the selected remote repository collection on a background job, then
 * updates the repository tree. run builds a RepositoryJob that tries "New Folder" and then
 * numbered variants. It stores the created RepositoryCollection in mResource and ends the job with
 * a RepositoryJobResult. This same object listens to the job, so done(IJobChangeEvent) reads both
 * that result and mResource. mResource is written on the job thread before the result is reported
 * and read after it, so that order must be kept. Dialogs and selection changes are handed to the
 * display thread through syncExec.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsContainerNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsNameInUseException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;
import com.sap.sdb.tools.resources.repository.job.RepositoryJob;
import com.sap.sdb.tools.resources.repository.job.RepositoryJobResult;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * This action creates a new collection in the remote repository.
 * 
 */
public class NewCollectionAction extends BaseResourceAction implements IJobChangeListener {

	/**
	 * The newly created resource. 
	 */
	private IResource mResource;
	
	/**
	 * Alias of the selected collection's container and the job's display name; both are set anew
	 * on each run and handed to the RepositoryJob constructor.
	 */
	private String alias;
	private String jobName;

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.actions.BaseResourceAction#run()
	 */
	public void run() {

		RepLog.getLogger().trace();
		
		// Only a RepositoryGenerellCollection selection starts a job; any other selection,
		// including null (which fails instanceof), makes run return without doing anything.
		final IResource resource = getFirstSelectedResource();
		
		if (resource instanceof RepositoryGenerellCollection) {
			alias = ((RepositoryResource) resource).getContainerDescriptor().getAlias();
			jobName = "Create directory in " + resource.getPath();
			RepositoryJob job = new RepositoryJob(alias, (RepositoryResource) resource, jobName) {

				protected void run(final String alias, final RepositoryResource resource) throws Exception {
					RepLog.getLogger().trace();
					// The base path is read once and given to every RepositoryCollection built
					// below.
					final String repbasepath = resource.getRepositoryBasePath();
					try {
						int count = 0;
						final String colname = "New Folder";
						String counter = "";
						boolean failed = false;
						try {
							// The first attempt uses the plain name; a JrsNameInUseException only
							// sets failed, so the numbered retries in the loop take over.
							mResource = new RepositoryCollection(colname, ((RepositoryGenerellCollection) resource).createNewFolder(colname), repbasepath);
						}
						catch (JrsNameInUseException e) {
							failed = true;
						}
						catch (JrsResourceLockedException e) {
							// A lock is rethrown at once, so it reaches the outer catch and is
							// reported as a failed result instead of being retried with another
							// name.
							throw e;							
						}
						// Numbered names are tried until one succeeds, e.g. "New Folder (1)", then
						// "New Folder (2)". Only a name clash leads to the next number; a lock
						// (the collection is locked, so every name fails) and any other exception
						// leave the loop for the outer catch.
						while (failed) {
							count++;
							counter = " (" + count + ")";
							try {
								mResource = new RepositoryCollection(colname, ((RepositoryGenerellCollection) resource).createNewFolder(colname + counter), repbasepath);
								failed = false;
							}
							catch (JrsNameInUseException e) {
								failed = true;
							}
							catch (JrsResourceLockedException e) {
								throw e;
							}
						}

						// Success is reported with the parent collection as the result's resource;
						// done(IJobChangeEvent) adds mResource to that parent, so mResource must
						// already be set here.
						done(new RepositoryJobResult(resource));						
					}
					catch (Exception e) {
						// Any exception, including a rethrown lock, becomes a failed result that
						// carries both the exception and the parent collection.
						done(new RepositoryJobResult(e, resource));
					}
					return;
				}
			};
			// Adding this action as listener routes the job's end to done(IJobChangeEvent); adding
			// it before schedule means the listener is in place when the job finishes.
			job.addJobChangeListener(this);
			job.schedule();
		}
		return;

	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void done(IJobChangeEvent event) {
		RepLog.getLogger().trace();
		// Only a RepositoryJobResult is handled; any other status falls through and nothing is
		// shown.
		IStatus wrappedresult = event.getResult();

		if (wrappedresult instanceof RepositoryJobResult) {
			RepositoryJobResult result = (RepositoryJobResult) wrappedresult;
			if (result.isOK()) {
				// On success the result's resource is the parent collection: the new folder is
				// attached to it, the parent is refreshed, and the new folder is selected in the
				// view.
				IResource resource = result.getResource();
				resource.addChild(mResource);
				resource.refresh();
				setSelection(mResource);
			}
			else {

				// On failure mResource is replaced by the result's resource, which is the parent
				// given to the job, so the messages and the delete below act on that parent.
				mResource = result.getResource();
				
				// The message depends on the exception type; the lock messages include the
				// parent's path only when it is a RepositoryGenerellCollection, otherwise a
				// generic wording is used.
				if (result.getException() instanceof JrsResourceLockedException) {
					String message = "";
					if (mResource instanceof RepositoryGenerellCollection) {
						message = "Could not create directory in '" + mResource.getPath() + "'. The directory is locked.";
					}
					else {
						message = "Could not create directory in the selected directory. The directory is locked.";
					}
					RepLog.getLogger().trace(message, result.getException());
					sendErrorMessageBox(message);
				}
				else if (result.getException() instanceof JrsAncestorLockedException) {
					String message = "";
					if (mResource instanceof RepositoryGenerellCollection) {
						message = "Could not create directory in '" + mResource.getPath() + "'. An ancestor directory is locked.";
					}
					else {
						message = "Could not create directory in the selected directory. An ancestor directory is locked.";
					}
					RepLog.getLogger().trace(message, result.getException());
					sendErrorMessageBox(message);					
				}
				else if (result.getException() instanceof JrsResourceNotFoundException) {
					// For a missing resource the exception's own message is shown, and then the
					// resource now held in mResource is deleted.
					RepLog.getLogger().trace(result.getException().getMessage(), result.getException());
					sendErrorMessageBox(result.getException().getMessage());
					mResource.delete();
				}
				else if (result.getException() instanceof JrsContainerNotFoundException) {
					// Container, internal, system and URL errors are logged at error level with
					// one generic text, while the lock, missing-resource and missing-parent cases
					// log only at trace level.
					RepLog.getLogger().error("Severe error occured while performing create collection action.", result.getException());
					sendErrorMessageBox("Severe error occured while performing create collection action.");					
				}
				else if (result.getException() instanceof JrsMissingParentException) {
					RepLog.getLogger().trace(result.getException().getMessage(), result.getException());
					sendErrorMessageBox(result.getException().getMessage());										
				}
				else if (result.getException() instanceof JrsInternalException) {
					RepLog.getLogger().error("Severe error occured while performing create collection action.", result.getException());
					sendErrorMessageBox("Severe error occured while performing create collection action.");
				}
				else if (result.getException() instanceof JrsSystemException) {
					RepLog.getLogger().error("Severe error occured while performing create collection action.", result.getException());
					sendErrorMessageBox("Severe error occured while performing create collection action.");					
				}
				else if (result.getException() instanceof JrsAncestorLockedException) {
					RepLog.getLogger().trace(result.getException().getMessage(), result.getException());
					sendErrorMessageBox(result.getException().getMessage());
				}
				else if (result.getException() instanceof JrsMalformedURLException) {
					RepLog.getLogger().error("Severe error occured while performing create collection action.", result.getException());
					sendErrorMessageBox("Severe error occured while performing create collection action.");					
				}
				else {
					// Any exception type not matched above ends here and gets the shortest
					// message.
					RepLog.getLogger().error("Severe error occured while performing create collection action.", result.getException());
					sendErrorMessageBox("Could not create directory.");
				}
			}
		}
		return;
	}

	/**
	 * done(IJobChangeEvent) can run off the UI thread, so the dialog is opened through syncExec on
	 * the workbench display; the calling thread waits until the runnable returns, including the
	 * time the dialog stays open.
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

	/**
	 * Selection is moved to the display thread the same way, because selectAndReveal works on the
	 * view.
	 */
	private void setSelection(IResource resource) {
		RepLog.getLogger().trace();
		final IResource finalresource = resource;
		RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				RepLog.getLogger().trace();
				selectAndReveal(finalresource);
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#aboutToRun(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void aboutToRun(IJobChangeEvent event) {
		// The remaining IJobChangeListener callbacks only trace; the interface requires them, and
		// only done carries work.
		RepLog.getLogger().trace();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#awake(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void awake(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#running(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void running(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#scheduled(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void scheduled(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#sleeping(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void sleeping(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}
}
