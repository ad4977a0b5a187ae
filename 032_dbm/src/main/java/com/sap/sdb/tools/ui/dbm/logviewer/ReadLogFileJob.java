/*
 * Runs in the background and turns a diagnosis file, or another management resource, into
 * something an editor can open. XML and plaintext files get an editor ID and a BaseEditorInput
 * that wraps a structured trace read through the trace model. All other file types are saved as a
 * file in the user's local repository folder, through a dialog run on the UI thread. Every
 * outcome, including each failure, is stored in mResult as a ReadLogFileJobResult and returned as
 * the job status, which PlaintextLogViewer.done reads.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.TraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.ITraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.TMCancelledException;
import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNameInUseException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMWrongTraceException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerResource;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.resources.management.IManagementItem;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.ui.dbm.DBMUIPlugin;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.editors.BaseEditorInput;
import com.sap.sdb.tools.ui.repository.access.RepositoryAccess;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;

public class ReadLogFileJob extends Job {
	
	private IResource resource;
	private String editorID;
	private BaseEditorInput input;
	private IDiagnosisFile file;
	private IDM_DiagnosisFile dmFile;
	private Shell mShell;
	
	/**
	 * Set inside the UI-thread runnable and read by the job thread once syncExec has returned.
	 */
	private IRepositoryFile savedFile = null;
	/**
	 * Holds the outcome; a failed save inside the UI runnable also writes it, and it is returned
	 * from run.
	 */
	private ReadLogFileJobResult mResult = null;
	
	/**
	 * The job name shows the log file and its database and server when file and dmFile are both
	 * non-null. Otherwise it describes the resource as server info, which requires the resource to
	 * be an IManagementItem. No shell is kept.
	 */
	public ReadLogFileJob(IResource resource, IDiagnosisFile file, IDM_DiagnosisFile dmFile) {
		super(((file!=null)&&(dmFile!=null))?
					("Read Logfile '"+dmFile.getName()+"' from database '"+file.getDMDatabase().getDatabaseName()+"' on '"+file.getDMDatabase().getServerName()+"'"):
					("Read Server Info '"+resource.getName()+"' from database '"+((IManagementItem) resource).getDMDatabase().getDatabaseName()+"' on '"+((IManagementItem) resource).getDMDatabase().getServerName()+"'"));
		this.file = file;
		this.dmFile = dmFile;
		this.resource = resource;
		mShell = null;
	}
	
	/**
	 * Same as the other constructor, but keeps the shell that becomes the parent of the repository
	 * save dialog.
	 */
	public ReadLogFileJob(Shell shell, IResource resource, IDiagnosisFile file, IDM_DiagnosisFile dmFile) {
		super(((file!=null)&&(dmFile!=null))?
				("Read Logfile '"+dmFile.getName()+"' from database '"+file.getDMDatabase().getDatabaseName()+"' on '"+file.getDMDatabase().getServerName()+"'"):
				("Read Server Info '"+resource.getName()+"' from database '"+((IManagementItem) resource).getDMDatabase().getDatabaseName()+"' on '"+((IManagementItem) resource).getDMDatabase().getServerName()+"'"));
		this.file = file;
		this.dmFile = dmFile;
		this.resource = resource;
		mShell = shell;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Only diagnosis files go through the trace model; any other resource gets a generic
		// editor input in the else branch.
		if (resource instanceof IDiagnosisFile) {
			try {
				final ITraceModel tm = TraceModel.getInstance();
				String fileType = "PLAINTEXT";
				if(this.dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_BIN) {
					fileType = "BINARY";
				} else if (this.dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_FLD) {
					fileType = "FOLDER";
				} else if (this.dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML) {
					fileType = "XML";
				} else {
					fileType = "<unknown>";
				}
				// anything but xml (1) or plaintext (0) is first stored in the repository
				if(!(this.dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML||this.dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC)){
					final RepositoryAccess repAccess = new RepositoryAccess();
					repAccess.setDefaultFileExtension("blf", "Binary Log File");
					// Target path is "/World/<user>/My Repository/Local User
					// Folder/<server>-<database>-<fileID>.blf". Each of <>#"{}[]^`|:\ in the
					// server and database names becomes "_", so a server "host:7200" gives
					// "host_7200".
					final String fileName = "/World/"+CorePlugin.getCoreUser().getUser().getName()+"/My Repository/Local User Folder/"+
					this.dmFile.getDatabase().getServerName().replaceAll("[<>#\"{}\\[\\]\\^`\\|:\\\\]", "_")+"-"+
						this.dmFile.getDatabase().getDatabaseName().replaceAll("[<>#\"{}\\[\\]\\^`\\|:\\\\]", "_")+"-"+
						this.dmFile.getFileID()+
						".blf";
					
					// Cleared so that a null value after syncExec means the save threw nothing.
					mResult = null;
					// saveFileAs opens a dialog on mShell, so it runs on the display thread;
					// syncExec blocks this job until the save is over.
					DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
						public void run() {
							Logger.getLogger().trace();
							try {
								// Repository exceptions are mapped to trace-model exceptions: a
								// locked resource becomes TMNameInUseException, a missing resource
								// becomes TMFileNotFoundException, and the rest become
								// TMInternalException.
								savedFile = repAccess.saveFileAs(mShell, fileName, "text/sdb-stored-binary-log-file", dmFile.getInputStream());
							} catch (JrsInternalException e) {
								Logger.getLogger().error("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]", e);
								mResult = new ReadLogFileJobResult("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]", new TMInternalException("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]"));
							} catch (JrsResourceLockedException e) {
								Logger.getLogger().error("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]", e);
								mResult = new ReadLogFileJobResult("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]", new TMNameInUseException("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]"));
							} catch (JrsMissingParentException e) {
								Logger.getLogger().error("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]", e);
								mResult = new ReadLogFileJobResult("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]", new TMInternalException("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]"));
							} catch (JrsAuthorizationRequiredException e) {
								Logger.getLogger().error("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]", e);
								mResult = new ReadLogFileJobResult("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]", new TMInternalException("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]"));
							} catch (JrsAncestorLockedException e) {
								Logger.getLogger().error("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]", e);
								mResult = new ReadLogFileJobResult("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]", new TMInternalException("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]"));
							} catch (JrsResourceNotFoundException e) {
								Logger.getLogger().error("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]", e);
								mResult = new ReadLogFileJobResult("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]", new TMFileNotFoundException("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]"));
							}
						}
					});
					
					if (mResult == null) {
						// On success the result carries only the saved repository file, not an
						// editor ID or input.
						mResult = new ReadLogFileJobResult(savedFile);
					}
					
				} else {
					if (this.dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML) {
						// The XML viewer is chosen only when the trace model has at least one XML
						// reader. getTMStructuredTrace may throw the trace-model exceptions caught
						// below.
						final String[] readers = tm.getReaderList("XML");
						if (readers.length > 0) {
							editorID = "com.sap.sdb.tools.ui.dbm.logviewer.KnldiagxLogViewer";
							// The override makes the editor link point at the underlying resource
							// rather than at the BaseLogViewerResource wrapper.
							input = new BaseEditorInput(editorID, ((IManagementItem) resource).getDatabase(), new BaseLogViewerResource(file.getName(), file.getTMStructuredTrace(monitor), resource), file.getDMDatabase()) {
								public IResource getEditorLinkResource() {
									return ((BaseLogViewerResource) super.getResource()).getResource();
								}
							};
						} else {
							editorID = null;
						}
					} else {
						final String[] readers = tm.getReaderList("PLAINTEXT");
						if (readers.length > 0) {
							editorID = "com.sap.sdb.tools.ui.dbm.logviewer.PlaintextLogViewer";
							input = new BaseEditorInput(editorID, ((IManagementItem) resource).getDatabase(), new BaseLogViewerResource(file.getName(), file.getTMStructuredTrace(monitor), resource), file.getDMDatabase()) {
								public IResource getEditorLinkResource() {
									return ((BaseLogViewerResource) super.getResource()).getResource();
								}
							};
						} else {
							editorID = null;
						}
					}
					// With no matching reader, the editor ID comes from the resource class name.
					// The substring keeps its leading dot, so "x.y.DiagnosisFile" gives
					// "com.sap.sdb.tools.ui.dbm.editors.DiagnosisFileEditor".
					if (editorID == null) {
						final String className = ((Object) resource).getClass().getName();
						editorID = "com.sap.sdb.tools.ui.dbm.editors" + className.substring(className.lastIndexOf(".")) + "Editor";
						input = new BaseEditorInput(editorID, ((IManagementItem) resource).getDatabase(), resource, ((IManagementItem) resource).getDMDatabase()) {
							public IResource getEditorLinkResource() {
								return super.getResource();
							}
						};
					}
					mResult = new ReadLogFileJobResult(editorID, input);
				}
			} catch (TMInternalException e) {
				mResult = new ReadLogFileJobResult("Could not open '"+file.getName()+"'.", e);
			} catch (TMCancelledException e) {
				mResult = new ReadLogFileJobResult("Could not open '"+file.getName()+"'. ["+e.getMessage()+"]", e);
			} catch (TMNameInUseException e) {
				mResult = new ReadLogFileJobResult("Could not open '"+file.getName()+"'.", e);
			} catch (TMWrongTraceException e) {
				mResult = new ReadLogFileJobResult("Could not open '"+file.getName()+"'.", e);
			} catch (TMFileNotFoundException e) {
				mResult = new ReadLogFileJobResult("Could not open '"+file.getName()+"'.", e);
			} catch (TMNotFoundException e) {
				mResult = new ReadLogFileJobResult("Could not open '"+file.getName()+"'.", e);
			}
		} else {
			// The editorID field starts null, so for a non-diagnosis resource the first run builds
			// the class-named editor input, as in the fallback above, without an overridden link
			// resource.
			if (editorID == null) {
				final String className = resource.getClass().getName();
				editorID = "com.sap.sdb.tools.ui.dbm.editors" + className.substring(className.lastIndexOf(".")) + "Editor";
				input = new BaseEditorInput(editorID, ((IManagementItem) resource).getDatabase(), resource, ((IManagementItem) resource).getDMDatabase());
				mResult = new ReadLogFileJobResult(editorID, input);
			}
		}
		
		return mResult;
	}
	
}
