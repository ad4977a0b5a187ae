/*
 * Deletes a repository file or directory after the user confirms, running the remote delete as a
 * background RepositoryJob and reacting to its outcome as that job's change listener. run asks for
 * confirmation, then builds and schedules the job, whose body deletes the resource and reports
 * success or the caught exception as a RepositoryJobResult. done removes the local tree node on
 * success or when the resource is already gone; otherwise it turns the exception into an error box
 * or a per-URL status dialog. Instance fields carry state between run, done and the runnables
 * executed on the UI thread.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.core.ui.logging.messages.BaseLogViewerMessageDialog;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;
import com.sap.sdb.tools.resources.repository.job.RepositoryJob;
import com.sap.sdb.tools.resources.repository.job.RepositoryJobResult;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.ResourceMultiStatusDialog;
import com.sap.sdb.tools.ui.repository.util.RepositoryBaseUtil;

import java.net.MalformedURLException;
import java.util.Enumeration;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.webdav.client.URLTable;
import org.eclipse.webdav.internal.kernel.Status;

public class DeleteAction implements IResourceActionDelegate, IJobChangeListener {

    /**
     * Alias, job name, error text, status table and resource are kept per instance, so a second
     * delete started on this object replaces the values of the first.
     */
    private String alias;
    private String jobName;
    private String errorMessage;
    private URLTable urlTable;
    private IResource mResource;

    /**
     * 
     * @see IResourceActionDelegate#run(IResource)
     */
    public boolean run(IResource resource) {
        RepLog.getLogger().trace();

        // Only RepositoryResource instances are handled; any other input, a declined confirmation
        // and a scheduled delete all return false, without waiting for the job.
        if (resource instanceof RepositoryResource) {
            mResource = resource;

            String confirmText = "";
            // Every non-file resource is described as a directory in the confirmation title.
            if (resource instanceof RepositoryFile) {
                confirmText = "Confirm File Delete";
            } else {
                confirmText = "Confirm Directory Delete";
            }

            // The confirmation uses the display's active shell and blocks this thread until the
            // user answers.
            boolean ok = MessageDialog.openConfirm(RepositoryUIPlugin.getDefault().getWorkbench().getDisplay()
                .getActiveShell(), confirmText, "Are you sure to delete '" + resource.getPath() + "'? ");

            if (ok) {
                // The container alias and the job name go to the RepositoryJob constructor; for a
                // resource at /docs/a.txt the name is "Delete /docs/a.txt".
                alias = ((RepositoryResource)resource).getContainerDescriptor().getAlias();
                jobName = "Delete " + resource.getPath();

                // construct async job
                RepositoryJob job = new RepositoryJob(alias, (RepositoryResource)resource, jobName) {
                    /**
                     * 
                     * @see com.sap.sdb.tools.resources.repository.job.RepositoryJob#run(java.lang.String,
                     *      RepositoryResource)
                     */
                    protected void run(String alias, RepositoryResource resource) throws Exception {
                        // Files use deleteFile and RepositoryGenerellCollection instances use
                        // deleteCollection; any other RepositoryResource subtype is reported as
                        // done with no delete call. Every exception is caught and packed into the
                        // result, so failures reach the listener's done method instead of escaping
                        // the job.
                        try {
                            if (resource instanceof RepositoryFile) {
                                RepositoryFile file = (RepositoryFile)resource;
                                file.deleteFile();
                            } else if (resource instanceof RepositoryGenerellCollection) {
                                RepositoryGenerellCollection col = (RepositoryGenerellCollection)resource;
                                col.deleteCollection();
                            }

                            done(new RepositoryJobResult(resource));
                        } catch (Exception e) {
                            done(new RepositoryJobResult(e, resource));
                        }
                    }
                };

                // schedule job
                job.addJobChangeListener(this);
                // The listener is registered before scheduling, so even a job that finishes at
                // once still notifies done.
                job.schedule();
            }
        }

        return false;
    }

    /**
     * 
     * @see IJobChangeListener#done(IJobChangeEvent)
     */
    public void done(IJobChangeEvent event) {
        RepLog.getLogger().trace();

        IStatus wrappedresult = event.getResult();
        // Results that are not RepositoryJobResult instances are ignored.
        if (wrappedresult instanceof RepositoryJobResult) {
            RepositoryJobResult result = (RepositoryJobResult)wrappedresult;

            // On success the local node is deleted too, so the tree matches the repository.
            if (result.isOK()) {
                // workspace sync
                result.getResource().delete();
            } else {
                // This local shadows the field; the branches below read the resource carried by
                // the result, not the one stored by run.
                IResource mResource = result.getResource();

                // resource locked
                if (result.getException() instanceof JrsResourceLockedException) {
                    // Getting the display name can throw, so the named message is built inside a
                    // try; any exception other than JrsResourceNotFoundException falls back to a
                    // message without the name.
                    String message = "";
                    try {
                        if (mResource instanceof RepositoryFile) {
                            message = "Could not delete file '" + ((RepositoryFile)mResource).getDisplayName()
                                + "'. The file is locked. Unlock it prior to deleting it.";
                        } else {
                            message = "Could not delete directory '"
                                + ((RepositoryGenerellCollection)mResource).getDisplayName()
                                + "'. The directory is locked. Unlock it prior to deleting it.";
                        }

                    } catch (JrsResourceNotFoundException ex) {
                    } catch (Exception ex) {
                        if (mResource instanceof RepositoryFile) {
                            message = "Could not delete file. The file is locked. Unlock it prior to deleting it.";
                        } else {
                            message = "Could not delete directory. The directory is locked. Unlock it prior to deleting it.";
                        }
                    }
                    // Logged at trace level, unlike the internal errors below, and then shown to
                    // the user.
                    RepLog.getLogger().trace(message, result.getException());
                    this.sendErrorMessageBox(message);

                } else if (result.getException() instanceof JrsAncestorLockedException) {
                    // Built the same way as the lock message, but reporting a locked ancestor
                    // directory.
                    String message = "";
                    try {
                        if (mResource instanceof RepositoryFile) {
                            message = "Could not delete file '" + ((RepositoryFile)mResource).getDisplayName()
                                + "'. An ancestor directory is locked.";
                        } else {
                            message = "Could not delete directory '"
                                + ((RepositoryGenerellCollection)mResource).getDisplayName()
                                + "'. An ancestor directory is locked.";
                        }

                    } catch (JrsResourceNotFoundException ex) {
                    } catch (Exception ex) {

                        if (mResource instanceof RepositoryFile) {
                            message = "Could not delete file. An ancestor directory is locked.";
                        } else {
                            message = "Could not delete directory. An ancestor directory is locked.";
                        }

                    }
                    RepLog.getLogger().trace(message, result.getException());
                    this.sendErrorMessageBox(message);

                } else if (result.getException() instanceof JrsResourceNotFoundException) {
                    // workspace sync
                    mResource.delete();
                } else if (result.getException() instanceof JrsInternalException) {
                    // Internal and malformed-URL failures both log the resource path together with
                    // the exception and show the generic message.
                    RepLog.getLogger().error(
                        "Severe error occured while performing delete action on resource '" + mResource.getPath() + "'",
                        result.getException());
                    this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
                } else if (result.getException() instanceof JrsMalformedURLException) {
                    RepLog.getLogger().error(
                        "Severe error occured while performing delete action on resource '" + mResource.getPath() + "'",
                        result.getException());
                    this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
                } else if (result.getException() instanceof JrsMultiStatusException) {
                    // The per-URL detail is assembled only when error logging is enabled.
                    if (RepLog.getLogger().isError()) {
                        String message =
                            "Severe error occured while performing delete action on resource '" + mResource.getPath()
                                + "'";
                        // Each key of the status table is a URL and adds a line "url: status
                        // message", or just the URL when the lookup throws MalformedURLException;
                        // two failed children give the header followed by two such lines.
                        URLTable urlTable = ((JrsMultiStatusException)result.getException()).getStatusTable();
                        Enumeration keys = urlTable.keys();
                        while (keys.hasMoreElements()) {
                            String url = (keys.nextElement()).toString();
                            try {
                                message = message + "\n" + url + ": " + ((Status)urlTable.get(url)).getMessage();
                            } catch (MalformedURLException ex) {
                                message = message + "\n" + url;
                            }
                        }

                        RepLog.getLogger().error(message, result.getException());
                    }

                    // The dialog text depends on the resource type: collections are called
                    // directories, files are called files, and anything else a resource, with the
                    // name appended in quotes.
                    JrsMultiStatusException e = (JrsMultiStatusException)result.getException();
                    if (mResource instanceof RepositoryGenerellCollection) {
                        errorMessage = "Could not delete directory '" + mResource.getName() + "'";
                    } else if (mResource instanceof RepositoryFile) {
                        errorMessage = "Could not delete file '" + mResource.getName() + "'";
                    } else {
                        errorMessage = "Could not delete resource '" + mResource.getName() + "'";
                    }

                    // Stored in fields so the runnable below can read them.
                    urlTable = e.getStatusTable();

                    // sync execution
                    RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
                        public void run() {

                            // clipPath and getAliasFromURI turn the resource into the alias handed
                            // to the dialog along with errorMessage and the status table.
                            String resourcePath = RepositoryBaseUtil.clipPath((RepositoryResource)mResource);

                            ResourceMultiStatusDialog dialog =
                                new ResourceMultiStatusDialog(RepositoryUIPlugin.getDefault().getWorkbench()
                                    .getActiveWorkbenchWindow().getShell(), errorMessage, urlTable, RepositoryBaseUtil
                                    .getAliasFromURI(resourcePath), null);
                            dialog.open();
                        }
                    });
                }
            }
        }
    }

    /**
     * Same pattern as the helper in AddLocalFolderAction: the dialog is shown on the UI thread
     * through syncExec, which blocks until it closes, but here BaseLogViewerMessageDialog is used
     * instead of MessageDialog.
     */
    private void sendErrorMessageBox(String message) {
        RepLog.getLogger().trace();

        final String finalmsg = message;
        RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                BaseLogViewerMessageDialog.openError(RepositoryUIPlugin.getDefault().getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), "Error", finalmsg);
            }
        });
    }

    /**
     * 
     * @see IJobChangeListener#aboutToRun(IJobChangeEvent)
     */
    public void aboutToRun(IJobChangeEvent event) {
        // This and the remaining job-change callbacks only write a trace entry; done is the only
        // one that acts on the event.
        RepLog.getLogger().trace();
    }

    /**
     * 
     * @see IJobChangeListener#awake(IJobChangeEvent)
     */
    public void awake(IJobChangeEvent event) {
        RepLog.getLogger().trace();
    }

    /**
     * 
     * @see IJobChangeListener#running(IJobChangeEvent)
     */
    public void running(IJobChangeEvent event) {
        RepLog.getLogger().trace();
    }

    /**
     * 
     * @see IJobChangeListener#scheduled(IJobChangeEvent)
     */
    public void scheduled(IJobChangeEvent event) {
        RepLog.getLogger().trace();
    }

    /**
     * 
     * @see IJobChangeListener#sleeping(IJobChangeEvent)
     */
    public void sleeping(IJobChangeEvent event) {
        RepLog.getLogger().trace();

    }
}
