/*
 * Opens a management item chosen in the tree. Diagnosis files are read by a ReadLogFileJob in the
 * background, and this object listens to that job. When the job finishes, done either reports an
 * error, reloads the repository folder of a saved file, or opens the editor named in the job
 * result. Any other item opens directly in an editor whose id is built from the item's class name.
 * run returns false only when the item has no management database handle.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.resources.management.IManagementItem;
import com.sap.sdb.tools.resources.repository.impl.RepositoryResource;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.editors.BaseEditorInput;
import com.sap.sdb.tools.ui.dbm.logviewer.ReadLogFileJob;
import com.sap.sdb.tools.ui.dbm.logviewer.ReadLogFileJobResult;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenManagementItemAction implements IResourceActionDelegate,  IJobChangeListener {
	
	public OpenManagementItemAction() {
	}

	@Override
	public boolean run(IResource resource) {
		IDM_Database dmDatabase = null;
		
		// The resource must be an IManagementItem; any other type makes this cast throw.
		dmDatabase = ((IManagementItem)resource).getDMDatabase();
		
		if (dmDatabase == null) {
			return false;
		}
		
		if (resource instanceof IDiagnosisFile) {
			IDiagnosisFile file = (IDiagnosisFile)resource;
			IDM_DiagnosisFile dmFile = file.getDMDiagnosisFile();
			
			// file types 1 and 0 are read without a shell
			if (dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML || dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC) {
				ReadLogFileJob job = new ReadLogFileJob(resource, file, dmFile);
				// The listener is registered before schedule so that done sees the result even if
				// the job finishes quickly.
				job.addJobChangeListener(this);
				job.schedule();
			} else {
				// Other file types are given the active window's shell when the job is
				// constructed.
				ReadLogFileJob job = new ReadLogFileJob(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), resource, file, dmFile);
				job.addJobChangeListener(this);
				job.schedule();
			}
			
		} else {
			String className = resource.getClass().getName();
			// The editor id comes from the simple class name: the substring keeps the last dot, so
			// a class a.b.Foo yields com.sap.sdb.tools.ui.dbm.editors.FooEditor.
			final String editorID = "com.sap.sdb.tools.ui.dbm.editors" + className.substring(className.lastIndexOf(".")) + "Editor"; //$NON-NLS-1$ //$NON-NLS-2$
			
			BaseEditorInput input = new BaseEditorInput(editorID, ((IManagementItem)resource).getDatabase(), resource, ((IManagementItem)resource).getDMDatabase()) {
				// Overridden so that the editor links to the item itself, as returned by
				// getResource.
				@Override
				public IResource getEditorLinkResource() {
					return super.getResource();
				}			
			};
	
			if (editorID != null && input != null) {
				try {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, editorID);
				} catch (PartInitException e) {
					// A failed open is only logged; run still returns true.
					Logger.getLogger().error("Could not open resource '" + resource.getName() + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return true;
	}
	
	@Override
	public void done(IJobChangeEvent event) {
		Logger.getLogger().trace();
		IStatus result = event.getResult();
		// Only a ReadLogFileJobResult carries an editor id, an input and a saved file; any other
		// status is treated as a wrong result and reported below.
		if (result instanceof ReadLogFileJobResult) {
			if (result.getSeverity() != IStatus.OK) {
				Throwable exception = result.getException();
				Logger.getLogger().error(result.getMessage(), exception);
				final String finalMsg = result.getMessage();
				// SWT dialogs must be created on the UI thread, so the dialog goes through
				// syncExec, which blocks this listener until it has run.
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() { 
					public void run() {
						Logger.getLogger().trace();
						MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", finalMsg);							
					} 
				});
			} else {
				final String finalEditorId = ((ReadLogFileJobResult)result).getEditorId();
				final BaseEditorInput finalInput = ((ReadLogFileJobResult)result).getEditorInput();
				// A result without an editor id or input means the file was saved rather than
				// shown. When the saved file is a RepositoryResource, its parent is reloaded so
				// that the tree shows the file.
				if (finalEditorId == null || finalInput == null) {
					if (((ReadLogFileJobResult)result).getSavedFile() != null && 
					    ((ReadLogFileJobResult)result).getSavedFile() instanceof RepositoryResource) {
						// The parent must also be a RepositoryResource, or the cast throws.
						// Children are removed before loading so that entries are not doubled.
						RepositoryResource repResource = ((RepositoryResource)((ReadLogFileJobResult)result).getSavedFile().getParent());
						// Updated tree:
						repResource.removeAllChildren();
						repResource.loadChildren();
						repResource.refresh();
					}
				} else
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() { 
						public void run() {
							Logger.getLogger().trace();
							try {
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(finalInput, finalEditorId);
							} catch (PartInitException e) {
								Logger.getLogger().error("Open Editor for log file failed due to an interal error. See Event Log for details.", e); //$NON-NLS-1$
							}							
						} 
					});
			}
		} else {
			Logger.getLogger().error("Could not open log file. Wrong Job Result."); //$NON-NLS-1$
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() { 
				public void run() {
					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", "Could not open log file");							
				} 
			});
		}
	}

	/**
	 * The remaining job events are only traced.
	 */
	@Override
	public void aboutToRun(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}

	@Override
	public void awake(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}

	@Override
	public void running(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}

	@Override
	public void scheduled(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}

	@Override
	public void sleeping(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}
}
