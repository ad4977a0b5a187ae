/*
 * Background job that copies one database diagnosis file into the user's repository folder through
 * a save-as dialog. run registers the log file extensions with RepositoryAccess and builds a
 * target path from the user name, server, database and file id. It also picks the MIME type and
 * extension from the file's type. It then opens the dialog on the display thread, stores the saved
 * file or an error in fields that run reads after syncExec returns, and returns a
 * ReadLogFileJobResult to listeners such as the save actions.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNameInUseException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.ui.dbm.DBMUIPlugin;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.repository.access.RepositoryAccess;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;

public class SaveLogFileJob extends Job {

    // instance variables
    private IDiagnosisFile      file    = null;
    private IDM_DiagnosisFile   dmFile  = null;
    
    private Shell 				mShell;
    /**
     * Written by the runnable on the display thread and read by run after syncExec has returned.
     */
    private IRepositoryFile 	savedFile = null;
    /**
     * Set by the runnable to a success or an error result; run checks it for null after syncExec.
     */
    private ReadLogFileJobResult mResult = null;
    private String fileMimeType;
    private String fileExtension;
    
    // constructor
    public SaveLogFileJob(Shell shell, IDiagnosisFile file, IDM_DiagnosisFile dmFile) {
        // super must come first, so the job name is built from the arguments before the fields are
        // set. For example, a file named diag on database DB1 on server host1 gives Save Logfile
        // 'diag' from database 'DB1' on 'host1'. A null file or dmFile gets the generic name
        // instead.
        super((file != null) && (dmFile != null) ? 
                "Save Logfile '" + dmFile.getName() + 
                "' from database '" + file.getDMDatabase().getDatabaseName() + 
                "' on '" + file.getDMDatabase().getServerName() + "'" : 
                "Read Server Info from database.");
        this.file   = file;
        this.dmFile = dmFile;
          
        this.mShell  = shell;
    }
    
	protected IStatus run(IProgressMonitor monitor) {
		  // Declared final so the anonymous Runnable below can use it.
		  final RepositoryAccess repAccess = new RepositoryAccess();
	      
          // set the file extension
		  repAccess.setDefaultFileExtension("sdblog", "Database Log File");
          repAccess.addFileExtension("sdblogx", "XML Database Log File");
          repAccess.addFileExtension("sdbblf", "Binary Database Log File"); 	

          
          // Target path under the user's local repository folder, without the extension, which is
          // appended at save time. Each of the characters < > # " { } [ ] ^ ` | : \ in the server
          // and database names becomes an underscore. For example, server a:b and database X give
          // .../Local User Folder/a_b-X- followed by the file id.
          final String fileName = 
              "/World/" + CorePlugin.getCoreUser().getUser().getName() + "/" +
              "My Repository" + "/" +
              "Local User Folder" + "/" +
              dmFile.getDatabase().getServerName().replaceAll("[<>#\"{}\\[\\]\\^`\\|:\\\\]", "_") + "-" +
              dmFile.getDatabase().getDatabaseName().replaceAll("[<>#\"{}\\[\\]\\^`\\|:\\\\]", "_") + "-" +
              dmFile.getFileID();
          // The binary type and extension are the fallback when the type is none of ASC, XML or
          // BIN.
          fileMimeType = "text/sdb-stored-binary-log-file";
          fileExtension = ".sdbblf";
          // Save according to the known file type
          if (dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC) {
              fileMimeType = "text/sdb-stored-ascii-log-file";
              fileExtension = ".sdblog";
              repAccess.setDefaultFileExtension("sdblog", "Database Log File");
              repAccess.addFileExtension("sdblogx", "XML Database Log File");
              repAccess.addFileExtension("sdbblf", "Binary Database Log File");	         
          }
          else if (dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML) {
              fileMimeType = "text/sdb-stored-xml-log-file";
              fileExtension = ".sdblogx";
              repAccess.setDefaultFileExtension("sdblogx", "XML Database Log File");
              repAccess.addFileExtension("sdblog", "Database Log File");
              repAccess.addFileExtension("sdbblf", "Binary Database Log File");   
          }
          else if (dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_BIN) {
              fileMimeType = "text/sdb-stored-binary-log-file";
              fileExtension = ".sdbblf";
              repAccess.setDefaultFileExtension("sdbblf", "Binary Database Log File");
              repAccess.addFileExtension("sdblog", "Database Log File");
              repAccess.addFileExtension("sdblogx", "XML Database Log File");    
          }
          
          // saveFileAs opens a dialog on mShell, so it must run on the display thread. syncExec
          // runs the runnable there and waits for it to finish.
          DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
              
              // Runs on the display thread. Each Jrs exception below is logged and turned into an
              // error result wrapping a trace-model exception with the same text. A locked
              // resource becomes TMNameInUseException, a missing resource TMFileNotFoundException,
              // and the rest TMInternalException.
              public void run() {
                  Logger.getLogger().trace();
                  try {
                      savedFile = repAccess.saveFileAs(
                      		  	mShell, 
                      		  	fileName + fileExtension, 
                                fileMimeType,
                                dmFile.getInputStream());
                      // The returned repository file becomes the result; even a null return yields
                      // an OK result, because this constructor always sets OK.
                      mResult = new ReadLogFileJobResult(savedFile);

                      } catch (JrsInternalException e) {
                    	  // The text combines the file name and the repository error, for example
                    	  // Could not open 'diag'. [reason].
                    	  Logger.getLogger().error("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]", e);
                          mResult = new ReadLogFileJobResult("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]" ,
                                                             new TMInternalException("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]"));
        	        	 
                      } catch (JrsResourceLockedException e) {
                          Logger.getLogger().error("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]", e);
                          mResult = new ReadLogFileJobResult("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]" ,
                                                             new TMNameInUseException("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]"));
                          
                      } catch (JrsMissingParentException e) {
                          Logger.getLogger().error("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]", e);
                          mResult = new ReadLogFileJobResult("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]" ,
                                                             new TMInternalException("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]"));
                            
                      } catch (JrsAuthorizationRequiredException e) {
                          Logger.getLogger().error("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]", e);
                          mResult = new ReadLogFileJobResult("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]" ,
                                                             new TMInternalException("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]"));
              
                      } catch (JrsAncestorLockedException e) {
                          Logger.getLogger().error("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]", e);
                          mResult = new ReadLogFileJobResult("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]" ,
                                                             new TMInternalException("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]"));
                          
                      }catch (JrsResourceNotFoundException e) {
                          Logger.getLogger().error("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]", e);
                          mResult = new ReadLogFileJobResult("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]" ,
                                                             new TMFileNotFoundException("Could not open '" + file.getName() + "'. [" + e.getMessage() + "]"));
                          
                      }      
              }
          });
          

          // If the runnable left mResult unset, an OK result is built from savedFile, which may
          // then be null.
          if (mResult == null) {
              mResult = new ReadLogFileJobResult(this.savedFile);
          }
          // Becomes the job's result, which listeners read through IJobChangeEvent.getResult in
          // done.
          return mResult; 
	}
}
