/*
 * Turns the database's data-area auto extend off or on, or restarts it. Servers below
 * DM_VERSION_770203 that are not online first get a state page. The options page then feeds
 * performFinish, which reads the chosen operation and percentage and schedules a job that calls
 * setOFF and/or setON on the database's auto-extend object.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dataareaextension;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class DataAreaExtensionWizard extends BaseDatabaseWizard
{
	public static final String PAGE_OPTIONS = "OPTIONS";
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection structuredSelection) 
	{
	    super.init(workbench, structuredSelection);
	    
		// The window title embeds the label of the database, read after super.init.
		setWindowTitle(DBMUIMessages.getString("DataAreaExtension.Title.text", dmDatabase.getLabel()));
	}
	
	protected void refreshContents(Object iDatabase, IDM_Database dmDatabase, IProgressMonitor pm) throws DM_Exception
	{
		// Reloads the auto-extend state so the options page shows the current value from the
		// server.
		dmDatabase.getAutoExtend().refresh(true);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#needsProgressMonitor()
	 */
	public boolean needsProgressMonitor()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages()
	{
		if ((dmDatabase.getVersion().getNumber() < IDM_Version.DM_VERSION_770203) && (!dmDatabase.getState().isOnline()))
		{
			addPage(new DataAreaExtensionDatabaseStatePage());
		}
		addPage(new DataAreaExtensionOptionsPage(PAGE_OPTIONS));
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#getStartingPage()
	 */
	public IWizardPage getStartingPage()
	{
		// Uses the same condition as addPages, so the page returned here is always one that was
		// added.
		if ((dmDatabase.getVersion().getNumber() < IDM_Version.DM_VERSION_770203) && (!dmDatabase.getState().isOnline()))
		{
			return getPage("DATABASE_STATE");
		}
		else
		{
			return getPage(PAGE_OPTIONS);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish()
	{
		final DataAreaExtensionOptionsPage page = (DataAreaExtensionOptionsPage)getPage(PAGE_OPTIONS);
		
		final boolean stop =  page.getOptions().isDeactivate();
		// Restart sets only start, so it issues setON with the new percentage and no setOFF before
		// it.
		final boolean start = (page.getOptions().isActivate() || page.getOptions().isRestart());
		// An empty percentage passes 0, for which setON sends plain ON. Non-numeric text throws
		// NumberFormatException here.
		final Integer percentage = (page.getOptions().getPercentage().length() > 0 ? new Integer(page.getOptions().getPercentage()) : 0);
		
		String jobName = "";
		if (page.getOptions().isDeactivate())
		{
			jobName = DBMUIMessages.getString("DataAreaExtension.Deactivating.message");
		}
		else if (page.getOptions().isActivate())
		{
			jobName = DBMUIMessages.getString("DataAreaExtension.Activating.message");
		}
		else if (page.getOptions().isRestart())
		{
			jobName = DBMUIMessages.getString("DataAreaExtension.Restarting.message");
		}
		
		// performFinish returns true right after scheduling, so the wizard closes before the
		// change is applied; within the job, setOFF runs before setON.
		DBMJob job = new DBMJob(dmDatabase, jobName)
		{
			protected void run(IDM_Database dmDatabase, IProgressMonitor pm) throws DM_Exception
			{
				if (stop)
				{
					dmDatabase.getAutoExtend().setOFF();
				}
				if (start)
				{
					dmDatabase.getAutoExtend().setON(percentage);
				}
			}
		};
		job.schedule();
		
		return true;
	}
}
