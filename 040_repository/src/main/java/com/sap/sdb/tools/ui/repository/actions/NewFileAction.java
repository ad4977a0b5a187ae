/*
 * Creates an empty text file inside the selected repository folder, local or remote, on a
 * background job, then selects it and opens it in an editor. run picks the file class from the
 * type of the selection. The job probes "New File.txt" and numbered variants until a name is free,
 * saves empty content under that name, and stores the file in mResource. The job reports a
 * RepositoryJobResult, and this action, registered as listener, handles it in
 * done(IJobChangeEvent), which reads mResource. Error dialogs, selection and the editor all run on
 * the display thread through syncExec.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsContainerNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;
import com.sap.sdb.tools.resources.repository.job.RepositoryJob;
import com.sap.sdb.tools.resources.repository.job.RepositoryJobResult;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.util.RepositoryUtil;

import java.io.ByteArrayInputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * This action creates a new file in the remote or local repository.
 * 
 */
public class NewFileAction extends BaseResourceAction implements IJobChangeListener {

	/**
	 * The newly created resource. 
	 */
	private IResource mResource;

	/**
	 * Alias of the selected resource's container and the job's display name; both are set on each
	 * run and handed to the RepositoryJob constructor.
	 */
	private String alias;
	private String jobName;

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.actions.BaseResourceAction#run()
	 */
	public void run() {

		RepLog.getLogger().trace();
		
		final IResource resource = getFirstSelectedResource();
		
		// Alias and job name are computed before the type check, so both branches below share
		// them.
		alias = ((RepositoryResource) resource).getContainerDescriptor().getAlias();
		jobName = "Create file in " + resource.getPath();
		
		// Local collections and local folder containers get a RepositoryLocalFile; this test comes
		// before the RepositoryGenerellCollection branch, so a selection matching both takes the
		// local path, and a selection matching neither schedules nothing.
		if (resource instanceof RepositoryLocalCollection || resource instanceof RepositoryLocalFolderContainer) {
			RepositoryJob job = new RepositoryJob(alias, (RepositoryResource) resource, jobName) {

				protected void run(final String alias, final RepositoryResource resource) throws Exception {
					RepLog.getLogger().trace();
					try {
						int count = 0;
						final String filename = "New File";
						String counter = "";
						String fileextension = ".txt";
						// The first candidate is "New File.txt"; the name is built from base,
						// counter and extension, so any number always lands before ".txt".
						RepositoryLocalFile newResource = new RepositoryLocalFile (((RepositoryGenerellCollection) resource).createNewFile(filename + fileextension), resource.getRepositoryBasePath());
						boolean failed = true;
						// Names that already exist are skipped: "New File.txt", "New File (1).txt",
						// "New File (2).txt", and so on. A lock during save and other exceptions
						// leave the loop for the outer catch.
						while (failed) {
							// Empty content is saved as text/plain only for a name where exists()
							// was false; failed is cleared first, so the loop ends after this
							// pass.
							if (!newResource.exists()) {
								failed = false;
								newResource.save("text/plain" , new ByteArrayInputStream(new byte[0]));									
							}
							// If the name existed, the counter grows and a new candidate is built:
							// with "New File.txt" and "New File (1).txt" both present, the third
							// pass saves "New File (2).txt".
							if (failed) {
								count++;
								counter = " (" + count + ")";
								newResource = new RepositoryLocalFile (((RepositoryGenerellCollection) resource).createNewFile(filename + counter + fileextension), resource.getRepositoryBasePath());
							}
						}
						// mResource is set only after the save and before done, because the
						// listener attaches it to the parent.
						mResource = newResource;
						done(new RepositoryJobResult(resource));						
					}
					catch (Exception e) {
						// Any exception from building a name, from exists() or from save is
						// reported as a failed result that carries the parent.
						done(new RepositoryJobResult(e, resource));
					}
					return;
				}
			};
			job.addJobChangeListener(this);
			job.schedule();			
		}
		else if (resource instanceof RepositoryGenerellCollection) {
			// Remote collections run the same naming loop with RepositoryRemoteFile in place of
			// RepositoryLocalFile.
			RepositoryJob job = new RepositoryJob(alias, (RepositoryResource) resource, jobName) {

				protected void run(final String alias, final RepositoryResource resource) throws Exception {
					RepLog.getLogger().trace();
					try {
						int count = 0;
						final String filename = "New File";
						String counter = "";
						String fileextension = ".txt";
						RepositoryRemoteFile newResource = new RepositoryRemoteFile (((RepositoryGenerellCollection) resource).createNewFile(filename + fileextension), resource.getRepositoryBasePath());
						boolean failed = true;
						while (failed) {
							if (!newResource.exists()) {
								failed = false;
								newResource.save("text/plain" , new ByteArrayInputStream(new byte[0]));									
							}
							if (failed) {
								count++;
								counter = " (" + count + ")";
								newResource = new RepositoryRemoteFile (((RepositoryGenerellCollection) resource).createNewFile(filename + counter + fileextension), resource.getRepositoryBasePath());
							}
						}
						mResource = newResource;
						done(new RepositoryJobResult(resource));						
					}
					catch (Exception e) {
						done(new RepositoryJobResult(e, resource));
					}
					return;
				}
			};
			// Registering before schedule ensures done(IJobChangeEvent) is in place when the job
			// ends.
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
		IStatus wrappedresult = event.getResult();

		// Results other than RepositoryJobResult are ignored.
		if (wrappedresult instanceof RepositoryJobResult) {
			RepositoryJobResult result = (RepositoryJobResult) wrappedresult;
			if (result.isOK()) {
				IResource resource = result.getResource();
				// Success adds the new file to the parent, selects it and opens it in an editor;
				// unlike the folder action, the parent is not refreshed here.
				resource.addChild(mResource);
				setSelection(mResource);
				openEditor(mResource);				
			}
			else {				
				// On failure mResource is replaced by the result's resource, the parent given to
				// the job, so the messages and the delete below use the parent.
				mResource = result.getResource();
				
				// The lock messages include the parent's path only when it is a
				// RepositoryGenerellCollection; otherwise they say "the selected directory".
				if (result.getException() instanceof JrsResourceLockedException) {
					String message = "";
					if (mResource instanceof RepositoryGenerellCollection) {
						message = "Could not create file in '" + mResource.getPath() + "'. The directory is locked.";
					}
					else {
						message = "Could not create file in the selected directory. The directory is locked.";
					}
					RepLog.getLogger().trace(message, result.getException());
					sendErrorMessageBox(message);
				}
				else if (result.getException() instanceof JrsAncestorLockedException) {
					String message = "";
					if (mResource instanceof RepositoryGenerellCollection) {
						message = "Could not create file in '" + mResource.getPath() + "'. An ancestor directory is locked.";
					}
					else {
						message = "Could not create file in the selected directory. An ancestor directory is locked.";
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
					// Container, internal, system and URL errors log at error level with one
					// generic text; the lock and missing-resource or missing-parent cases log at
					// trace level.
					RepLog.getLogger().error("Severe error occured while performing create file action.", result.getException());
					sendErrorMessageBox("Severe error occured while performing create file action.");					
				}
				else if (result.getException() instanceof JrsMissingParentException) {
					RepLog.getLogger().trace(result.getException().getMessage(), result.getException());
					sendErrorMessageBox(result.getException().getMessage());										
				}
				else if (result.getException() instanceof JrsInternalException) {
					RepLog.getLogger().error("Severe error occured while performing create file action.", result.getException());
					sendErrorMessageBox("Severe error occured while performing create file action.");
				}
				else if (result.getException() instanceof JrsSystemException) {
					RepLog.getLogger().error("Severe error occured while performing create file action.", result.getException());
					sendErrorMessageBox("Severe error occured while performing create file action.");					
				}
				else if (result.getException() instanceof JrsAncestorLockedException) {
					RepLog.getLogger().trace(result.getException().getMessage(), result.getException());
					sendErrorMessageBox(result.getException().getMessage());
				}
				else if (result.getException() instanceof JrsMalformedURLException) {
					RepLog.getLogger().error("Severe error occured while performing create file action.", result.getException());
					sendErrorMessageBox("Severe error occured while performing create file action.");					
				}
				else {
					// Any exception type not matched above ends here with the short message.
					RepLog.getLogger().error("Severe error occured while performing create file action.", result.getException());
					sendErrorMessageBox("Could not create file.");
				}
			}
		}
		return;
	}

	/**
	 * The listener may run off the UI thread, so the dialog is opened through syncExec, which
	 * blocks the caller until the runnable returns and so until the dialog closes.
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
	 * selectAndReveal works on the view, so it is also run on the display thread.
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

	/**
	 * The editor is opened through RepositoryUtil on the display thread; since setSelection also
	 * uses syncExec, the file is already selected when this runs.
	 */
	private void openEditor(IResource resource) {
		RepLog.getLogger().trace();
		final IResource finalresource = resource;
		RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				RepLog.getLogger().trace();
				RepositoryUtil.openEditor(finalresource);
			}
		});		
	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#aboutToRun(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void aboutToRun(IJobChangeEvent event) {
		// The remaining listener callbacks only trace; the interface requires them.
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
