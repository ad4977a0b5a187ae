/*
 * Shows a database diagnosis file as plain text in an editor. It also reloads that file on request
 * and stores two per-user viewer settings. createContent takes the BaseLogViewerResource from the
 * editor input, keeps its trace and builds a PlaintextLogViewerTextSection on the form body.
 * refreshDM closes the current trace and schedules a ReadLogFileJob with this editor as its
 * listener. done() then receives the ReadLogFileJobResult, swaps in the new resource and trace,
 * and updates the text section on the UI thread. The show-line-numbers and case-sensitive-search
 * choices are kept in the user management as the strings "true" or "false".
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerResource;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.resources.management.IManagementItem;
import com.sap.sdb.tools.resources.management.internal.DiagnosisFile;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.dbm.DBMUIPlugin;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.editors.BaseEditorInput;
import com.sap.sdb.tools.ui.dbm.editors.RefreshableEditor;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_Value;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class PlaintextLogViewer extends RefreshableEditor implements IJobChangeListener {
	
	/**
	 * This constant is to be used in the User Management to store the decision on showing line numbers 
	 * inside the plaintextlogviewer section. Note, that this property is not inside any resources, databases or
	 * connections but is a user-specific property. 
	 * Possible values: "true" or "false"
	 */
	public static final String UM_TYPE_LOGVIEWER_SHOW_LINE_NUMBER = "LOGVIEW_SHOW_LINE_NUMBER";
	
	/**
	 * User-specific key for the case-sensitive search choice, stored the same way as the line
	 * number key and read and written by load/saveSearchCaseSensitiveFlag.
	 */
	public static final String UM_TYPE_LOGVIEWER_SEARCH_CASE_SENSITIVE = "LOGVIEW_SEARCH_CASE_SENSITIVE";
	
	/**
	 * Only created when the editor input holds a BaseLogViewerResource; done() later hands it each
	 * newly loaded trace.
	 */
	protected PlaintextLogViewerTextSection textbox;
	protected BaseLogViewerResource mResource;
	/**
	 * Trace currently shown; it is closed on dispose and at the start of each later refreshDM, and
	 * replaced in done() after a successful reload.
	 */
	protected IStructuredTrace mTrace;
	
	/**
	 * While true, refreshDM only calls the superclass, clears the flag and returns, so the trace
	 * taken in createContent stays; every later call reloads the file.
	 */
	protected boolean init = true;
	
	@Override
	protected void createContent(final ManagedForm managedForm) {
		if (getEditorInput() instanceof ResourceEditorInput) {
			final ResourceEditorInput editorInput = (ResourceEditorInput) getEditorInput();
			if (editorInput.getResource() instanceof BaseLogViewerResource) {
				mResource = (BaseLogViewerResource) editorInput.getResource();
				setTitleImage(UIPlugin.getLabelProvider().getImage(mResource.getResource()));
				mTrace = mResource.getTrace();
				final ScrolledForm form = managedForm.getForm();
				final Composite body = form.getBody();
				final GridLayout layout = new GridLayout();
				body.setLayout(layout);
				// Opens the section on the first view the trace defines (index 0), so the trace
				// metadata must define at least one view.
				textbox = new PlaintextLogViewerTextSection(this, body, mResource.getName(), mTrace, mTrace.getMetaData().getDefinedViews()[0].getId());
				final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
				textbox.getSection().setLayoutData(gd);
			}
		}
	}
	
	/**
	 * A failure to close the trace is ignored so that super.dispose() still runs.
	 */
	public void dispose() {
		try {
			mTrace.close();
		} catch (final TMInternalException e) {
		}
		super.dispose();
	}
	
	public void setFocus() {
		// If the table with the traceline objects contains any elements, set the focus on this table
		if(textbox.mTextTable.getItemCount() > 0) {
			this.textbox.mTextTable.setFocus();
		} else {
			super.setFocus();
		}
	}
	
	/**
	 * The reload runs asynchronously: this method only closes the old trace and schedules the job,
	 * and the new trace arrives later in done().
	 */
	public void refreshDM() {
		super.refreshDM();
		if (init) {
			init = false;
			return;
		}
		final IResource resource = mResource.getResource();
		try {
			// If closing fails, the error is logged and shown, but the reload still goes ahead.
			mTrace.close();
		} catch (TMInternalException e) {
			Logger.getLogger().error("Could not refresh log file. Clear of old trace failed.", e);
			MessageDialog.openError(this.textbox.getSection().getShell(), "Error", "Could not refresh log file. Internal error occured.");
		}
		IDM_Database dmDatabase = null;
		// The resource must be an IManagementItem; without a DM database the method stops with the
		// old trace already closed.
		dmDatabase = ((IManagementItem) resource).getDMDatabase();
		if(dmDatabase==null) {
			return;
		}
		// Only diagnosis files are reloaded; for any other resource the old trace stays closed and
		// no job is scheduled.
		if (resource instanceof IDiagnosisFile) {
			final IDiagnosisFile file = (IDiagnosisFile) resource;
			final IDM_DiagnosisFile dmFile = file.getDMDiagnosisFile();
			if(dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML || dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC) { // for xml (1) or plaintext (0) file directly use the normal ReadLogFileJob
				final ReadLogFileJob job = new ReadLogFileJob(resource, file, dmFile);
				job.addJobChangeListener(this);
				job.schedule();
			} else { // for binary or folder use the special ReadLogFileJob which opens the file inside the repository first
				// The shell is passed so that the job can use it as the parent of the repository
				// save dialog it opens for these file types.
				final ReadLogFileJob job = new ReadLogFileJob(getSite().getShell(), resource, file, dmFile);
				job.addJobChangeListener(this);
				job.schedule();
			}
		}
	}
	
	/**
	 * Called when a scheduled ReadLogFileJob finishes, possibly outside the UI thread, so every
	 * dialog and widget update is wrapped in syncExec.
	 */
	public void done(IJobChangeEvent event) {
		Logger.getLogger().trace();
		final IStatus result = event.getResult();
		if (result instanceof ReadLogFileJobResult) {
			// A result with any severity other than OK is treated as a failure: its message and
			// exception are logged, and the message is shown in an error dialog.
			if (result.getSeverity() != IStatus.OK) {
				final Throwable exception = result.getException();
				Logger.getLogger().error(result.getMessage(), exception);
				final String finalMsg = result.getMessage();
				DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
					public void run() {
						Logger.getLogger().trace();
						MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", finalMsg);
					}
					
				});
			} else {
				// If the result carries no editor input, or its resource is not a
				// BaseLogViewerResource, the current view is left as it is.
				final BaseEditorInput finalInput = ((ReadLogFileJobResult) result).getEditorInput();
				if (finalInput != null) {
					final ResourceEditorInput editorInput = finalInput;
					if (editorInput.getResource() instanceof BaseLogViewerResource) {
						mResource = (BaseLogViewerResource) editorInput.getResource();
						mTrace = mResource.getTrace();
						DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								// The section needs the new trace before it re-reads its chunks
								// and redraws, so these three steps must stay in this order.
								textbox.mTrace = mTrace;
								textbox.getFileChunks();
								textbox.refresh();
							}
						});
					}
				}
			}
		} else {
			// Any status that is not a ReadLogFileJobResult is reported as a failed open.
			Logger.getLogger().error("Could not open log file. Wrong Job Result.");
			DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", "Could not open log file");
				}
			});
		}
	}
	
	/**
	 * The remaining job-change callbacks only write a trace entry.
	 */
	public void aboutToRun(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}
	
	public void awake(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}
	
	public void running(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}
	
	public void scheduled(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}
	
	public void sleeping(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}
	
	/**
	 * Builds "<name> of <database> on <server>", for example "KnlMsg of DB1 on host1". For a
	 * resource that is not a DiagnosisFile, only "<name> of " is returned.
	 */
	public String getNameOfDiagnosisFile() {
		final StringBuffer name = new StringBuffer();
		name.append(mResource.getName());
		name.append(" of ");
		if (mResource.getResource() instanceof DiagnosisFile) {
			name.append(((DiagnosisFile) mResource.getResource()).getDatabase().getDatabaseName());
			name.append(" on ");
			name.append(((DiagnosisFile) mResource.getResource()).getDatabase().getServerName());
		}
		return name.toString();
	}
	
	/**
	 * Saves a flag whether the line numbers should be shown in the plaintextlogviewer.
	 * @param flag true if they should be shown, false if not
	 */
	public void saveShowLineNumbersFlag(boolean flag) {
		Logger.getLogger().trace();
		UM_Objects objects = null;
		try {
			objects = CorePlugin.getCoreUser().getUser().getObjects(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SHOW_LINE_NUMBER);
			// When no object exists yet, one is created with the value and the objects are fetched
			// again, so that getFirstObject below has something to update.
			if(objects.getSize() == 0) {
				if(flag) {
					CorePlugin.getCoreUser().getUser().addObject(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SHOW_LINE_NUMBER, new UM_Value("true"));
				} else {
					CorePlugin.getCoreUser().getUser().addObject(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SHOW_LINE_NUMBER, new UM_Value("false"));
				}
				objects = CorePlugin.getCoreUser().getUser().getObjects(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SHOW_LINE_NUMBER);
			}
			if(flag) {
				// The property key is the same string as the object type; loadShowLineNumbersFlag
				// reads it back under that key.
				objects.getFirstObject().setProperty(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SHOW_LINE_NUMBER, "true");
			} else {
				objects.getFirstObject().setProperty(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SHOW_LINE_NUMBER, "false");
			}
		} catch (UM_Exception e) {
			Logger.getLogger().error("Could not save 'Show Line Numbers' flag", e);
		}
	}

	/**
	 * Loads a flag whether the line numbers should be shown in the plaintextlogviewer.
	 * @return true if they should be shown (default), false if not
	 */
	public boolean loadShowLineNumbersFlag() {
		Logger.getLogger().trace();
		UM_Objects objects = null;
		try {
			// Each missing piece falls back to true. That covers a null result, no stored object
			// (one holding "true" is then created), no property, and a UM_Exception. Only a stored
			// value that is not exactly "true" gives false.
			objects = CorePlugin.getCoreUser().getUser().getObjects(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SHOW_LINE_NUMBER);
			if(objects == null) return true;
			if(objects.getSize() == 0) {
				CorePlugin.getCoreUser().getUser().addObject(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SHOW_LINE_NUMBER, new UM_Value("true"));
				return true;
			}
			if(objects.getFirstObject().getProperty(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SHOW_LINE_NUMBER) == null) return true;
			final String flagStr = objects.getFirstObject().getProperty(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SHOW_LINE_NUMBER).getValue().toString();
			if(flagStr.equals("true")) {
				return true;
			} else {
				return false;
			}
		} catch (UM_Exception e) {
			Logger.getLogger().error("Could not load 'Show Line Numbers' flag", e);
			return true;
		}
	}
	
	/**
	 * Saves a flag whether the search should be done case sensitive or not.
	 * @param flag true if it the search is done case sensitive, false if not
	 */
	public void saveSearchCaseSensitiveFlag(boolean flag) {
		Logger.getLogger().trace();
		UM_Objects objects = null;
		try {
			objects = CorePlugin.getCoreUser().getUser().getObjects(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SEARCH_CASE_SENSITIVE);
			// Same create-then-refetch step as in saveShowLineNumbersFlag, under the
			// case-sensitive key.
			if(objects.getSize() == 0) {
				if(flag) {
					CorePlugin.getCoreUser().getUser().addObject(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SEARCH_CASE_SENSITIVE, new UM_Value("true"));
				} else {
					CorePlugin.getCoreUser().getUser().addObject(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SEARCH_CASE_SENSITIVE, new UM_Value("false"));
				}
				objects = CorePlugin.getCoreUser().getUser().getObjects(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SEARCH_CASE_SENSITIVE);
			}
			if(flag) {
				objects.getFirstObject().setProperty(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SEARCH_CASE_SENSITIVE, "true");
			} else {
				objects.getFirstObject().setProperty(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SEARCH_CASE_SENSITIVE, "false");
			}
		} catch (UM_Exception e) {
			Logger.getLogger().error("Could not save 'Search Case Sensitive' flag", e);
		}
	}

	/**
	 * Loads a flag whether the search should be done case sensitive or not.
	 * @return true if it the search is done case sensitive (default), false if not
	 */
	public boolean loadSearchCaseSensitiveFlag() {
		Logger.getLogger().trace();
		UM_Objects objects = null;
		try {
			// Same defaults as loadShowLineNumbersFlag: every missing value or error gives true,
			// and only a stored value other than "true" gives false.
			objects = CorePlugin.getCoreUser().getUser().getObjects(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SEARCH_CASE_SENSITIVE);
			if(objects == null) return true;
			if(objects.getSize() == 0) {
				CorePlugin.getCoreUser().getUser().addObject(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SEARCH_CASE_SENSITIVE, new UM_Value("true"));
				return true;
			}
			if(objects.getFirstObject().getProperty(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SEARCH_CASE_SENSITIVE) == null) return true;
			final String flagStr = objects.getFirstObject().getProperty(PlaintextLogViewer.UM_TYPE_LOGVIEWER_SEARCH_CASE_SENSITIVE).getValue().toString();
			if(flagStr.equals("true")) {
				return true;
			} else {
				return false;
			}
		} catch (UM_Exception e) {
			Logger.getLogger().error("Could not load 'Search Case Sensitive' flag", e);
			return true;
		}
	}
	
	/**
	 * Returns the resource wrapped inside the log viewer resource, not the wrapper itself. It
	 * reads the editor input rather than mResource, so it does not follow the resource that done()
	 * swaps in.
	 */
	@Override
	public IResource getCurrentWorkResource() {
		if (getEditorInput() instanceof ResourceEditorInput) {
			final ResourceEditorInput editorInput = (ResourceEditorInput) getEditorInput();
			if (editorInput.getResource() instanceof BaseLogViewerResource) {
				return ((BaseLogViewerResource) editorInput.getResource()).getResource();
			}
		}
		return super.getCurrentWorkResource();
	}
	
}
