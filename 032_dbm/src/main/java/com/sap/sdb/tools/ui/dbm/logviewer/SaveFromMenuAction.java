/*
 * Context-menu delegate that saves the diagnosis file selected in a tree into the repository. The
 * workbench hands it the active part through setActivePart and the current selection through
 * selectionChanged. run reads both, builds a SaveLogFileJob on the part's shell and registers
 * itself as the job's listener. When the job finishes, done inspects the ReadLogFileJobResult and,
 * if the save failed, shows an error dialog on the display thread.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.ui.dbm.DBMUIPlugin;
import com.sap.sdb.tools.ui.dbm.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class SaveFromMenuAction implements IObjectActionDelegate, IJobChangeListener {
    
    // instance variables
    private IAction        mAction;
    /**
     * Supplies the shell for the job; run does nothing while it is still null, that is before
     * setActivePart has been called.
     */
    private IWorkbenchPart mWorbenchPart;
    /**
     * Latest selection from selectionChanged; only a TreeSelection whose first element is an
     * IDiagnosisFile leads to a save.
     */
    private ISelection     mSelection;
    
    // constructor
    public SaveFromMenuAction() {
        Logger.getLogger().trace();
        this.mAction        = null;
        this.mWorbenchPart  = null;
        this.mSelection     = null;
    }

// implementation of interface IObjectActionDelegate
    
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        Logger.getLogger().trace();
        this.mAction        = action;
        this.mWorbenchPart  = targetPart;
    }

    public void run(final IAction action) {
        Logger.getLogger().trace();
        if ((mWorbenchPart != null) && (action != null)) {
            // Only the action with this id triggers a save; any other action id passes through
            // without effect.
            if (action.getId().equals("com.sap.sdb.tools.ui.dbm.saveLogFileAction")) {
                if (this.mSelection instanceof TreeSelection) {
                    TreeSelection treeSelection = (TreeSelection) mSelection;
                    if (treeSelection.getFirstElement() instanceof IDiagnosisFile) {
                        IDiagnosisFile file = (IDiagnosisFile) treeSelection.getFirstElement();
                        IDM_DiagnosisFile dmFile = file.getDMDiagnosisFile();
                        SaveLogFileJob job = 
                            new SaveLogFileJob(this.mWorbenchPart.getSite().getShell(), file, dmFile);
                        // The listener is attached before scheduling, so no job event, including
                        // done, can occur before it is in place.
                        job.addJobChangeListener(this);
                        job.schedule();
                    }
                }
            }
        }
    }

    public void selectionChanged(final IAction action, final ISelection selection) {
        Logger.getLogger().trace();
        this.mAction        = action;
        this.mSelection     = selection;
    }

// implementation of interface IJobChangeListener
    
    public void done(final IJobChangeEvent event) {
        Logger.getLogger().trace();
        // done may run outside the display thread, so the dialogs below are opened through
        // syncExec, which blocks this thread until the dialog has been closed.
        IStatus result = event.getResult();
        if (result instanceof ReadLogFileJobResult) {
            // Any status other than OK counts as a failure; a successful save ends here with
            // nothing shown.
            if (result.getSeverity() != IStatus.OK) {
                Throwable exception = result.getException();
                Logger.getLogger().error(result.getMessage(), exception);  
                // Copied into a final local so the anonymous Runnable can read it.
                final String finalMsg = result.getMessage();            	
                DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
                    public void run() {
                        Logger.getLogger().trace();
                        MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
                                "Error", finalMsg);
                    }
                });
            }
        }
        else {
            // Reached when the job returns any other IStatus type or null, since instanceof is
            // false for null; a fixed message is shown instead.
            Logger.getLogger().error("Could not save log file. Wrong Job Result.");
            DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
                                    "Error", "Could not save log file");
                }
            });
        }
    }

    public void aboutToRun(final IJobChangeEvent event) {
        Logger.getLogger().trace();
    }

    public void awake(final IJobChangeEvent event) {
        Logger.getLogger().trace();    
    }

    public void running(final IJobChangeEvent event) {
        Logger.getLogger().trace();
    }

    public void scheduled(final IJobChangeEvent event) {
        Logger.getLogger().trace();
    }

    public void sleeping(final IJobChangeEvent event) {
        Logger.getLogger().trace();
    }
}
