/*
 * Action labelled Save that stores a diagnosis file in the repository by scheduling a
 * SaveLogFileJob on the shell it was given. The file and shell come from the three-argument
 * constructor. run asks the file for its database-side counterpart, starts the job and listens to
 * it. done reports a failed save in an error dialog on the display thread.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.DBMUIPlugin;
import com.sap.sdb.tools.ui.dbm.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.PlatformUI;

public class SaveLogfileAction 
        extends BaseResourceAction 
        implements IObjectActionDelegate, IJobChangeListener {
    
    // instance variables
    private IDiagnosisFile file;
    /**
     * Parent shell for the save-as dialog that the job opens.
     */
    private Shell mShell = null;
    
    // constructor
    public SaveLogfileAction() {
    	
    }

    public SaveLogfileAction(IDiagnosisFile file, IDM_DiagnosisFile dmFile, Shell shell) {
        super("Save", ResourceImages.getImageDescriptor("obj16/save"));
        RepLog.getLogger().trace();
        setToolTipText("Save");
        this.file       = file;
        mShell =  shell;   
    }

	@Override
	public void run() {
		RepLog.getLogger().trace();
		// The database-side file is read from file each time run is called.
		IDM_DiagnosisFile dmFile = file.getDMDiagnosisFile();  

		final SaveLogFileJob job = new SaveLogFileJob(mShell, file, dmFile);
		// Attached before schedule so the done callback cannot fire before the listener is in
		// place.
		job.addJobChangeListener(this);
		job.schedule();
		
	}
	
    public void done(final IJobChangeEvent event) {
        Logger.getLogger().trace();
        IStatus result = event.getResult();
        if (result instanceof ReadLogFileJobResult) {
            // Only a non-OK ReadLogFileJobResult opens a dialog showing its message; a successful
            // save stays silent.
            if (result.getSeverity() != IStatus.OK) {
                Throwable exception = result.getException();
                Logger.getLogger().error(result.getMessage(), exception);  
                final String finalMsg = result.getMessage();            	
                // syncExec runs the dialog on the display thread and blocks the calling thread
                // until the dialog is closed.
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
            // Any other result type, including a null status, is logged and shown with a fixed
            // message.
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
