/*
 * View action that saves the event log's current log file in a background SaveLogFileJob and
 * reports the outcome. run schedules the job and registers this object as its listener. When the
 * job ends, done shows an error dialog on the UI thread if the result is a ReadLogFileJobResult
 * with severity other than OK, or if it is any other kind of result. The other job callbacks only
 * write trace entries.
 */
package com.sap.sdb.tools.ui.eventlog.view;

import com.sap.sdb.tools.ui.eventlog.EventlogPlugin;
import com.sap.sdb.tools.ui.eventlog.EvtLog;
import com.sap.sdb.tools.ui.repository.job.ReadLogFileJobResult;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Saves the log file shown in the <tt>EventLog</tt> view
 */
public class EventLogSaveAction implements IViewActionDelegate, IJobChangeListener 
{

    // Instance variables
    IViewPart mView;

    /**
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) 
    {
        // Needed by run for the viewer, its shell and its log file.
        this.mView = view;
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) 
    {
        // Any other view type makes run do nothing.
        if (this.mView instanceof EventLogViewer) 
        {
            EventLogViewer eventlog = (EventLogViewer) this.mView;
            // The job gets the view's shell and the file that the viewer currently shows.
            SaveLogFileJob job = new SaveLogFileJob(this.mView.getSite().getShell(), eventlog.getLogFile());
            // The listener is added before schedule, so a job that finishes at once still reaches
            // done.
            job.addJobChangeListener(this);
            job.schedule();
        }
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) 
    {
        return;
    }

    /**
     * @see org.eclipse.core.runtime.jobs.IJobChangeListener#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
     */
    public void done(IJobChangeEvent event) 
    {
        // done is called on the job's thread, not the UI thread.
        EvtLog.getLogger().trace();
        IStatus result = event.getResult();
        // Anything that is not a ReadLogFileJobResult, null included, goes to the generic error
        // branch.
        if (result instanceof ReadLogFileJobResult) 
        {
            // Only severity OK counts as success; WARNING, INFO or CANCEL still open an error
            // dialog with the result's message.
            if (result.getSeverity() != IStatus.OK) 
            {
                Throwable exception = result.getException();
                EvtLog.getLogger().error(result.getMessage(), exception);
                // Copied to a final local so the anonymous Runnable can capture it.
                final String finalMsg = result.getMessage();
                // Dialogs must be opened on the UI thread; syncExec keeps the job's thread waiting
                // until the modal dialog is closed.
                EventlogPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() 
                {
                    public void run() 
                    {
                        EvtLog.getLogger().trace();
                        MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", finalMsg);
                    }
                });
            }
        } 
        else 
        {
            // Logged before the dialog is shown, so the log entry exists even while the dialog is
            // still open.
            EvtLog.getLogger().error("Could not save log file. Wrong Job Result.");
            EventlogPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() 
            {
                public void run() 
                {
                    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error",
                            "Could not save log file");
                }
            });
        }
    }

    /**
     * @see org.eclipse.core.runtime.jobs.IJobChangeListener#aboutToRun(org.eclipse.core.runtime.jobs.IJobChangeEvent)
     */
    public void aboutToRun(IJobChangeEvent event) 
    {
        // Trace entry only; the job is not changed.
        EvtLog.getLogger().trace();
    }

    /**
     * @see org.eclipse.core.runtime.jobs.IJobChangeListener#awake(org.eclipse.core.runtime.jobs.IJobChangeEvent)
     */
    public void awake(IJobChangeEvent event) 
    {
        // Trace entry only.
        EvtLog.getLogger().trace();
    }

    /**
     * @see org.eclipse.core.runtime.jobs.IJobChangeListener#running(org.eclipse.core.runtime.jobs.IJobChangeEvent)
     */
    public void running(IJobChangeEvent event) 
    {
        // Trace entry only.
        EvtLog.getLogger().trace();
    }

    /**
     * @see org.eclipse.core.runtime.jobs.IJobChangeListener#scheduled(org.eclipse.core.runtime.jobs.IJobChangeEvent)
     */
    public void scheduled(IJobChangeEvent event) 
    {
        // Trace entry only.
        EvtLog.getLogger().trace();
    }

    /**
     * @see org.eclipse.core.runtime.jobs.IJobChangeListener#sleeping(org.eclipse.core.runtime.jobs.IJobChangeEvent)
     */
    public void sleeping(IJobChangeEvent event) 
    {
        // Trace entry only.
        EvtLog.getLogger().trace();
    }
}
