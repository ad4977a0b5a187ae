/*
 * Saves a local log file into the repository as a background Eclipse job. `run` builds a target
 * path under the current user's local repository folder and then hands the save itself to the
 * display thread through a blocking `syncExec` call, because the save needs the SWT shell. The
 * outcome travels through the fields `savedFile` and `mResult`: the runnable writes them and `run`
 * reads them back after `syncExec` returns. Each failure of the save is logged and turned into an
 * error result that carries a trace-model exception chosen by the failure type; otherwise the
 * result wraps the saved repository file.
 */
package com.sap.sdb.tools.ui.eventlog.view;

import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNameInUseException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.ui.eventlog.EventlogPlugin;
import com.sap.sdb.tools.ui.eventlog.EvtLog;
import com.sap.sdb.tools.ui.repository.access.RepositoryAccess;
import com.sap.sdb.tools.ui.repository.job.ReadLogFileJobResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

/**
 * Holds its inputs and outcome in instance fields, so the anonymous runnable inside `run` can
 * reach them through the enclosing instance.
 */
public class SaveLogFileJob extends Job {

    /**
     * Parent shell passed to the repository save call; it is only touched inside the runnable on
     * the display thread.
     */
    private Shell mShell;
    /**
     * Local file whose contents are streamed into the repository; its name also becomes the last
     * segment of the target path.
     */
    private File  mLogFile;
    /**
     * Written by the runnable when `saveFileAs` returns normally and read by `run` only after
     * `syncExec` has finished, so no extra synchronisation is needed between the two threads.
     */
    private IRepositoryFile savedFile = null;
    /**
     * Stays null unless a catch block in the runnable sets an error result, and that null value is
     * what `run` uses to tell success from failure.
     */
    private ReadLogFileJobResult mResult = null;
    /**
     * Kept as a field rather than a local so the anonymous runnable can read it through
     * `SaveLogFileJob.this`.
     */
    private String fileMimeType;
    private String fileExtension;

    /**
     * The constructor.
     */
    public SaveLogFileJob(Shell shell, File file) {
        // This string is the job name that Eclipse shows for the job, for example in the progress
        // view.
        super("Save Database Studio Logfile");
        mShell = shell;
        mLogFile = file;
    }


    /**
     * Stores the log file in the repository via a save-as dialog on the UI thread.
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        
        // Traces entry into the job on the worker thread; the runnable traces again once it runs
        // on the display thread.
        EvtLog.getLogger().trace();
        
        // Reset first, because the success test after `syncExec` relies on `mResult` being null;
        // without this reset, a second run of the same job instance would return the first run's
        // error.
        mResult = null;
        // Final so the anonymous runnable can capture it.
        final RepositoryAccess repAccess = new RepositoryAccess();
        repAccess.setDefaultFileExtension("log", "Database Studio Log File");
        // Builds the repository path from the current core user's name and the local file name;
        // for example, user `dbuser` and file `studio.log` give `/World/dbuser/My Repository/Local
        // User Folder/studio.log`.
        final String fileName = "/World/"+ CorePlugin.getCoreUser().getUser().getName() + "/My Repository/Local User Folder/" + mLogFile.getName();
        this.fileMimeType = "text/sdb-stored-dbstudio-log-file";
        this.fileExtension = ".log";
        repAccess.setDefaultFileExtension("log", "Database Studio Log File");
        // The workbench display gives the job access to the SWT UI thread.
        IWorkbench wb = EventlogPlugin.getDefault().getWorkbench();
        // `syncExec` blocks this worker thread until the runnable has finished on the display
        // thread, so `savedFile` and `mResult` hold their final values when the code below reads
        // them.
        wb.getDisplay().syncExec( new Runnable() {
            
            // Runs on the display thread, where SWT allows the shell to be used.
            public void run() {
                
                EvtLog.getLogger().trace();
                
                // Every catch below logs the failure and builds an error result with the same
                // message text. Only the wrapped exception type differs: a locked resource maps to
                // a name-in-use exception, a missing resource or missing local file maps to a
                // file-not-found exception, and the other repository failures map to an internal
                // exception.
                try {
                    
                    
                    // The `FileInputStream` is opened here, so a local log file that has been
                    // deleted since the job was created fails with `FileNotFoundException` before
                    // the repository is contacted.
                    savedFile = repAccess.saveFileAs(mShell, 
                                                     fileName, 
                                                     SaveLogFileJob.this.fileMimeType, 
                                                     new FileInputStream(mLogFile));
                    
                    
                    
                } catch (JrsInternalException e) {
                    
                    EvtLog.getLogger().error("Could not open '" + fileName + "'. [" 
                                           + e.getMessage() 
                                           + "]", 
                                             e);
                    // Setting `mResult` here means the success result after `syncExec` is skipped
                    // and `savedFile` keeps its earlier value.
                    mResult = new ReadLogFileJobResult("Could not open '" + 
                                                        fileName + 
                                                        "'. [" 
                                                        + e.getMessage() 
                                                        + "]", 
                                                        new TMInternalException("Could not open '" 
                                                                               + fileName 
                                                                               + "'. [" 
                                                                               + e.getMessage() 
                                                                               + "]"));
                    
                } catch (JrsResourceLockedException e) {
                    EvtLog.getLogger().error("Could not open '" + fileName + "'. [" 
                                             + e.getMessage() 
                                             + "]", 
                                               e);
                    // A locked target is reported as the name being in use, not as an internal
                    // error.
                    mResult = new ReadLogFileJobResult("Could not open '" + 
                                                       fileName + 
                                                       "'. [" 
                                                       + e.getMessage() 
                                                       + "]", 
                                                        new TMNameInUseException("Could not open '" 
                                                                                  + fileName 
                                                                                  + "'. [" 
                                                                                  + e.getMessage() 
                                                                                  + "]"));
                } catch (JrsMissingParentException e) {
                    EvtLog.getLogger().error("Could not open '" + fileName + "'. [" 
                                             + e.getMessage() 
                                             + "]", 
                                               e);
                    // A missing parent folder in the repository, for example a user folder that
                    // does not exist, is reported as an internal error.
                    mResult = new ReadLogFileJobResult("Could not open '" + 
                                                       fileName + 
                                                       "'. [" 
                                                       + e.getMessage() 
                                                       + "]", 
                                                        new TMInternalException("Could not open '" 
                                                                                  + fileName 
                                                                                  + "'. [" 
                                                                                  + e.getMessage() 
                                                                                  + "]"));
                } catch (JrsAuthorizationRequiredException e) {
                    EvtLog.getLogger().error("Could not open '" + fileName + "'. [" 
                                             + e.getMessage() 
                                             + "]", 
                                               e);
                    // An authorization failure is also reported as an internal error, so the
                    // caller cannot tell it apart from the other internal-error cases by exception
                    // type.
                    mResult = new ReadLogFileJobResult("Could not open '" + 
                                                       fileName + 
                                                       "'. [" 
                                                       + e.getMessage() 
                                                       + "]", 
                                                        new TMInternalException("Could not open '" 
                                                                               + fileName 
                                                                               + "'. [" 
                                                                               + e.getMessage() 
                                                                               + "]"));
                } catch (JrsAncestorLockedException e) {
                    EvtLog.getLogger().error("Could not open '" + fileName + "'. [" 
                                             + e.getMessage() 
                                             + "]", 
                                               e);
                    // A locked ancestor folder is reported as internal, unlike a lock on the file
                    // itself, which gets the name-in-use mapping.
                    mResult = new ReadLogFileJobResult("Could not open '" + 
                                                       fileName + 
                                                       "'. [" 
                                                       + e.getMessage() 
                                                       + "]", 
                                                        new TMInternalException("Could not open '" 
                                                                                  + fileName 
                                                                                  + "'. [" 
                                                                                  + e.getMessage() 
                                                                                  + "]"));
                } catch (JrsResourceNotFoundException e) {
                    EvtLog.getLogger().error("Could not open '" + fileName + "'. [" 
                                             + e.getMessage() 
                                             + "]", 
                                               e);
                    // A resource missing from the repository gets the same file-not-found type as
                    // a missing local file.
                    mResult = new ReadLogFileJobResult("Could not open '" + 
                                                       fileName + 
                                                       "'. [" 
                                                       + e.getMessage() 
                                                       + "]", 
                                                        new TMFileNotFoundException("Could not open '" 
                                                                                     + fileName 
                                                                                     + "'. [" 
                                                                                     + e.getMessage() 
                                                                                     + "]"));
                } catch (FileNotFoundException e) {
                    
                    // This failure comes from opening the local file, not from the repository, but
                    // the message still names the repository path.
                    EvtLog.getLogger().error("Could not open '" + fileName + "'. [" 
                                             + e.getMessage() 
                                             + "]", 
                                               e);
                    mResult = new ReadLogFileJobResult("Could not open '" + 
                                                       fileName + 
                                                       "'. [" 
                                                       + e.getMessage() 
                                                       + "]", 
                                                        new TMFileNotFoundException("Could not open '" 
                                                                                     + fileName 
                                                                                     + "'. [" 
                                                                                     + e.getMessage() 
                                                                                     + "]"));
                }
                
            }
        });
        
        // keep an error result set by the save operation
        if (mResult == null) {
            // Wraps whatever `saveFileAs` returned, including null if it returned null without
            // throwing.
            mResult = new ReadLogFileJobResult(savedFile);
        }
        
        // The declared return type is `IStatus`, so `ReadLogFileJobResult` serves as the job
        // status seen by the job framework and its listeners.
        return mResult;
    }

}
