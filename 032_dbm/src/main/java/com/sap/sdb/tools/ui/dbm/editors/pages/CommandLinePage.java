/*
 * Provides an interactive command line for the database. The general section's viewer reports
 * entered commands and history navigation through the listener interface. The page runs each
 * command as a background job and writes the result or an error back into the viewer. Commands go
 * into a per-database history that is loaded lazily, shown in the history section and saved with
 * the editor, whose dirty state includes unsaved history.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Command;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.resources.management.ICommandLineHistory;
import com.sap.sdb.tools.resources.management.internal.CommandLineHistory;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.commandline.CommandLineJob;
import com.sap.sdb.tools.ui.dbm.commandline.ICommandLineListener;
import com.sap.sdb.tools.ui.dbm.editors.sections.CommandLineGeneralSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.CommandLineHistorySection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * This page runs a command and displays the result returned by the command. 
 * 
 */
public class CommandLinePage extends RefreshablePage implements ICommandLineListener
{
	private CommandLineGeneralSection partGeneral;
	private CommandLineHistorySection partHistory;
	private ICommandLineHistory history;
	
	/**
	 * Creates a new CommandLinePage.
	 * 
	 * @param editor The parent editor.
	 * @param parent The parent composite.
	 */
	public CommandLinePage(DatabasePageEditor editor, Composite parent)
	{
		super(editor, parent, "Command Line");
	}

	public void createContent(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		
		createGeneralSection(parent);
		createHistorySection(parent);
		
		// Registered after both sections exist, since executeCommand and the job callback use
		// partGeneral and partHistory; dispose removes it before clearing them.
		partGeneral.getViewer().addCommandLineListener(this);
	}

	public void setFocus()
	{
		partGeneral.setFocus();
	}
	
	public void dispose()
	{
		partGeneral.getViewer().removeCommandLineListener(this);
		partGeneral = null;
		
		partHistory = null;
		history = null;
		
		super.dispose();
	}

	/**
	 * Returns null instead of an array; command output comes from the jobs started in
	 * executeCommand, not from refresh.
	 */
	public IDM_Refreshable[] getDMRefreshables()
	{
		return null;
	}
	
	public Object getAdapter(Class adapter)
	{
		// Find/replace and the text widget are offered only between createContent and dispose;
		// other adapter types, and any request after disposal, go to the superclass.
		if (partGeneral != null)
		{
			if (IFindReplaceTarget.class.equals(adapter))
			{
				return partGeneral.getViewer().getFindReplaceTarget();
			}
			if (Widget.class.equals(adapter))
			{
				return partGeneral.getViewer().getTextWidget(); 
			}
		}
		return super.getAdapter(adapter);
	}
	
	//
	// ICommandLineListener
	//
	public void executeCommand(String command)
	{
		IDM_Database dmDatabase = getDMDatabase();
		// The command enters the history before it runs, so failing commands are recorded too.
		getHistory().addEntry(command);
		IDM_Command dmCommand = dmDatabase.getNewCommand(command);
		final CommandLineJob job = new CommandLineJob(dmDatabase, dmCommand, command);
		job.addJobChangeListener(new JobChangeAdapter()
		{
			public void aboutToRun(IJobChangeEvent event)
			{
				editor.showBusy(true);
			}
			
			public void done(IJobChangeEvent event)
			{
				// The page may be disposed while the job runs; in that case only the busy
				// indicator is reset and the result is dropped.
				if (partGeneral == null || partHistory == null)
				{
					editor.showBusy(false);
					return;
				}
				if (job.getStatus().isOK())
				{
					// An OK status can still carry an exception. A DM_Exception is shown as code,
					// ID and message, so code 5, ID E1 and message boom become "5,E1: boom"; other
					// throwables show only their message.
					if (job.getStatus().getException() == null)
					{
						partGeneral.getViewer().setDone(job.getDMCommand().getResult().readAll());
					}
					else
					{
						String message;
						Throwable t = job.getStatus().getException();
						if (t != null)
						{
							if ((t instanceof DM_Exception))
							{
								DM_Exception e = (DM_Exception)t;
								message = e.getErrorCode() + "," + e.getErrorID() + ": " + e.getMessage();
							}
							else 
							{
								message = t.getMessage();
							}
						}
						else
						{
							message = job.getStatus().getMessage();
						}
						partGeneral.getViewer().setError(message);
					}
				}
				else
				{
					partGeneral.getViewer().setError(job.getStatus().getMessage());
				}
				// The history section is marked stale and redrawn so that the entry added in
				// executeCommand appears; busy is cleared last on every path.
				partHistory.markStale();
				partHistory.refresh();
				editor.showBusy(false);
			}
		});
		job.schedule();
	}

	public String getNextCommand()
	{
		return getHistory().getNext();
	}
	
	public String getPreviousCommand()
	{
		return getHistory().getPrevious();
	}
	
	public String getFirstCommand()
	{
		return getHistory().getFirst();
	}
	
	public String getLastCommand()
	{
		return getHistory().getLast();
	}
	
	//
	// IEditorPart
	//
	public boolean isDirty()
	{
		if (history != null && history.isDirty())
		{
			return true;
		}
		return super.isDirty();
	}
	
	public void doSave(IProgressMonitor monitor)
	{
		if (history != null)
		{
			history.save();
		}
		super.doSave(monitor);
	}

	private void createGeneralSection(Composite parent)
	{
		partGeneral = new CommandLineGeneralSection(editor, parent);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		partGeneral.getSection().setLayoutData(gd);
		addPart(partGeneral);
	}

	private void createHistorySection(Composite parent)
	{
		partHistory = new CommandLineHistorySection(editor, parent, partGeneral.getViewer(), getHistory());
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		partHistory.getSection().setLayoutData(gd);
		addPart(partHistory);
	}
	
	/**
	 * Created and loaded on first use for the page's database. createHistorySection triggers this
	 * during createContent, so the history is normally loaded before any command runs.
	 */
	private ICommandLineHistory getHistory()
	{
		if (history == null)
		{
			history = new CommandLineHistory(getDatabase());
			history.load();
		}
		return history;
	}
}
