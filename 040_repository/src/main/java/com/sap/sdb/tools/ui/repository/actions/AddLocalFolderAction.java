/*
 * Lets the user pick a directory on disk and mounts it as a local folder container in the
 * repository tree. run derives a repository base path from the first selected resource, opens a
 * directory dialog and hands the chosen path to execute inside a workspace runnable. execute
 * mounts the folder through JrsRepositoryFactory and wraps the descriptor in a repository
 * container. It adds that container under the "Local Folders" child of the
 * RepositoryMyRepositoryExtension singleton and saves the local folder properties. Each handled
 * failure is logged through RepLog and reported in a modal error box shown on the UI thread.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerAliasInUseException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IWorkspaceRunnable;
import com.sap.sdb.tools.resources.repository.IRepositoryLocalFolderContainer;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryMyRepositoryExtension;
import com.sap.sdb.tools.ui.repository.RepositoryUIPlugin;
import com.sap.sdb.tools.ui.repository.util.RepositoryBaseUtil;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.DirectoryDialog;

public class AddLocalFolderAction extends BaseResourceAction {
    /**
     * 
     * @see BaseResourceAction#run()
     */
    public void run() {
        RepLog.getLogger().trace();

        // Fetched before the dialog opens; its workspace later runs the add operation.
        RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();
        List selected = getSelectedResources();

        /*
         * Add local folder on a repository resource or on the local folder root
         */
        if (selected != null && selected.size() > 0
            && (selected.get(0) instanceof RepositoryResource || selected.get(0) instanceof RepositoryLocalFolderRoot)) {
            // Only the first selected element counts, and only when it is a RepositoryResource or
            // a RepositoryLocalFolderRoot. "/" stays the base path only if neither getter replaces
            // it, and because the RepositoryLocalFolderRoot check runs second, it decides the path
            // for an object matching both types.
            String basepath = "/";
            if (selected.get(0) instanceof RepositoryResource) {
                basepath = ((RepositoryResource)selected.get(0)).getRepositoryBasePath();
            }
            if (selected.get(0) instanceof RepositoryLocalFolderRoot) {
                basepath = ((RepositoryLocalFolderRoot)selected.get(0)).getRepositoryBasePath();
            }
            // Copied into a final local so the anonymous runnable can capture it.
            final String repbasepath = basepath;

            // prompt file selection
            DirectoryDialog dialog = new DirectoryDialog(getWorkbenchWindow().getShell());
            // open returns null when the dialog is cancelled; that case and a blank path end the
            // action without changes.
            final String path = dialog.open();

            if (path != null && !path.trim().equals("")) {
                IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
                    public void run(IProgressMonitor monitor) throws CoreException {
                        RepLog.getLogger().trace();

                        execute(path, repbasepath);
                    }
                };

                try {
                    // Runs execute through the extension's workspace with a null progress monitor;
                    // execute catches its own Jrs and container errors, so the catch here only has
                    // to handle CoreException from the workspace run.
                    landscapeExtension.getWorkspace().run(runnable, null);
                } catch (CoreException e) {
                    RepLog.getLogger().error("Severe internal error while performing add local folder action.", e);
                    this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
                }
            }
        }
    }

    /**
     * Executes the operation.
     * 
     * @param name the selected local folder path
     * @param repbasepath the repository base path
     */
    protected void execute(String name, String repbasepath) {
        RepLog.getLogger().trace();

        RepositoryMyRepositoryExtension landscapeExtension = RepositoryMyRepositoryExtension.getInstance();

        try {
            IRepositoryLocalFolderContainer webdavContainer = null;
            // Mounts the folder using the full path plus a name that
            // RepositoryBaseUtil.getRightmostResource derives from it; if this throws, nothing is
            // added, properties are not saved, and the catch blocks below report it.
            IJrsContainerDescriptor container = JrsRepositoryFactory.getInstance().mountLocalFolder(
                RepositoryBaseUtil.getRightmostResource(name), name);

            try {
                // create generic repository resource
                webdavContainer = RepositoryResourceFactory.createLocalFolderContainer(container, repbasepath);
            } catch (Exception e) {
                RepLog.getLogger().error("Failed to register local folder while performing add local folder action.", e);
                this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
            }

            if (webdavContainer != null) {
                // The "Local Folders" child must exist under the extension, since its result is
                // used without a null check.
                landscapeExtension.getChild("Local Folders").addChild(
                    webdavContainer);
            }

            // save container properties
            RepositoryUIPlugin.getDefault().saveLocalFolderProperties();
        } catch (JrsInternalException e) {
            // Each of the six Jrs exception types is handled identically: the cause is logged and
            // the user sees the same generic message.
            RepLog.getLogger().error("Failed to register local folder while performing add local folder action.", e);
            this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
        } catch (JrsContainerAliasInUseException e) {
            RepLog.getLogger().error("Failed to register local folder while performing add local folder action.", e);
            this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
        } catch (JrsContainerCreationFailedException e) {
            RepLog.getLogger().error("Failed to register local folder while performing add local folder action.", e);
            this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
        } catch (JrsMalformedURLException e) {
            RepLog.getLogger().error("Failed to register local folder while performing add local folder action.", e);
            this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
        } catch (JrsAuthorizationRequiredException e) {
            RepLog.getLogger().error("Failed to register local folder while performing add local folder action.", e);
            this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
        } catch (JrsSystemException e) {
            RepLog.getLogger().error("Failed to register local folder while performing add local folder action.", e);
            this.sendErrorMessageBox("Severe internal error occured. See log for detailed information.");
        }
    }

    /**
     * syncExec runs the error dialog on the UI thread and blocks the caller until it closes, so
     * this can be called from non-UI threads as well.
     */
    private void sendErrorMessageBox(String message) {
        RepLog.getLogger().trace();

        final String finalmsg = message;
        RepositoryUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                RepLog.getLogger().trace();

                MessageDialog.openError(RepositoryUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow()
                    .getShell(), "Error", finalmsg);
            }
        });
    }
}
