/*
 * Shows a diagnosis file in a JFace document by reading it chunk by chunk in a background job. The
 * document starts with a placeholder text. refresh and readBeginn start a new buffer and open the
 * file. readContinue appends to the existing buffer. Each job reads up to maxRead chunks and then
 * posts the whole buffer to the display thread. If a progress manager exists, it receives events
 * with codes 1 at start, 2 per chunk and 4 at the end.
 */
package com.sap.sdb.tools.ui.dbm.documents;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.progress.ProgressEventManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

public class DiagnosisFileDocument extends Document {

	/**
	 * Holds every chunk read since the last non-continuing read; only such a read creates it, so
	 * readContinue needs an earlier readBeginn or refresh.
	 */
	private StringBuffer buffer;
	private FormEditor editor;
	private IDM_DiagnosisFile dmDiagnosisFile;
	/**
	 * The constructor sets this back to null, so no progress events are raised until
	 * getProgressEventManager creates a manager.
	 */
	private ProgressEventManager progressEventManager = new ProgressEventManager();
	/**
	 * The rule conflicts only with itself, so jobs of this document run one at a time in
	 * scheduling order, while documents with their own rule can read in parallel.
	 */
	private final ISchedulingRule readRule = new ISchedulingRule() {
		public boolean contains(ISchedulingRule rule) { return rule == this; }
		public boolean isConflicting(ISchedulingRule rule) { return rule == this; }
	};
	
	
	public DiagnosisFileDocument(FormEditor editor, IDM_DiagnosisFile dmDiagnosisFile) {
		super("Please wait...");
		
		this.editor = editor;
		this.dmDiagnosisFile = dmDiagnosisFile;
		this.progressEventManager = null;
	}
	
	public ProgressEventManager getProgressEventManager() {
		if(this.progressEventManager == null) {
			this.progressEventManager = new ProgressEventManager();
		}
		return this.progressEventManager;
	}
	
	public void refresh(int maxRead) {		
		doReadFile(false, maxRead);
	}

	public void readBeginn(int maxRead) {
		doReadFile(false, maxRead);
	}
	
	public void readContinue(int maxRead) {
		doReadFile(true, maxRead);
	}

	public boolean isCompleted() {
		return this.dmDiagnosisFile.isCompleted();
	}

	private void doReadFile(final boolean readContinue, final int maxRead) {
		
		IDM_Database dmDatabase = dmDiagnosisFile.getDatabase();
		final DiagnosisFileDocument document = this;
		
		Job job = new Job(dmDatabase.getName() + ": Read file '" + dmDiagnosisFile.getName() + "'") {

			protected IStatus run(IProgressMonitor monitor) {
				
				// begin task
				monitor.beginTask(null, dmDiagnosisFile.getTotal());
				
				try {
					if(!readContinue) {
						buffer = new StringBuffer();
						dmDiagnosisFile.open();
					}

					// raise start reading event
					if(progressEventManager != null) {
						progressEventManager.raiseEvent(document, 
								1, 
								dmDiagnosisFile.getTotal(), 
								dmDiagnosisFile.getWorked());
					}
					
					// read; limits are checked before reading so no chunk is lost
					int numRead = 0;
					String data = null;
					// A maxRead of -1 removes the limit; with maxRead 3 at most three read calls
					// happen, and a null from read ends the loop earlier.
					while(((numRead < maxRead) || maxRead == -1) && !monitor.isCanceled() && ((data = dmDiagnosisFile.read()) != null)) {
						numRead++;
						buffer.append(data);

						// work
						monitor.worked(dmDiagnosisFile.getReaded());
						
						if(progressEventManager != null) {
							progressEventManager.raiseEvent(document, 
									2, 
									dmDiagnosisFile.getTotal(), 
									dmDiagnosisFile.getWorked());
						}
					}
					
					// Runs only when no DM_Exception was thrown, so on failure the document keeps
					// its earlier text; the finally block still ends the monitor and raises the
					// final event.
					doSet();
					
				}
				catch (DM_Exception e) {
					return StatusValues.getStatus(e);
				}
				finally {
					// done
					monitor.done();
					
					if(progressEventManager != null) {
						progressEventManager.raiseEvent(document, 
								4, 
								dmDiagnosisFile.getTotal(), 
								dmDiagnosisFile.getWorked());
					}
					
				}
				
				return Status.OK_STATUS;
			}
		};

		// schedule
		job.setRule(readRule);
		job.schedule();
	}
	
	/**
	 * Replaces the whole document with the full buffer, so a continued read shows the old and new
	 * chunks together.
	 */
	protected void doSet() {
		final IDocument document = this;
		final String text = buffer.toString();
		// Document.set must run on the display thread, so it is posted there; the buffer is read
		// when the runnable is posted, not when it runs.
		editor.getToolkit().getColors().getDisplay().asyncExec(new Runnable() {
			public void run() {
				document.set(text);
			}
		});
	}
	
}
