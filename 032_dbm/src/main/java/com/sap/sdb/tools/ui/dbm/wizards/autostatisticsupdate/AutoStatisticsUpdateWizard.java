/*
 * Wizard that switches automatic statistics update on or off for one database. Before it opens, it
 * refreshes the setting from the database. It adds a database state page only for versions below
 * the fixed version constant when the database is not online, and it always adds the options page.
 * On finish it reads the chosen action from the options page and runs it in a background DBMJob.
 */
package com.sap.sdb.tools.ui.dbm.wizards.autostatisticsupdate;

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

public class AutoStatisticsUpdateWizard extends BaseDatabaseWizard {

	/**
	 * Name under which the options page is registered and later looked up by getStartingPage and
	 * performFinish.
	 */
	public static final String	PAGE_OPTIONS	= "OPTIONS";

	public AutoStatisticsUpdateWizard() {

		super();
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		super.init(workbench, selection);
		setWindowTitle(DBMUIMessages.getString("AutoStatisticsUpdate.Title.text", dmDatabase.getLabel()));
	}

	@Override
	protected void refreshContents(Object element, IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {

		// Refreshes the setting before the pages are built, so the options page shows the
		// database's current value.
		dmDatabase.getAutoUpdateStatistics().refresh(true);
	}

	@Override
	public boolean needsProgressMonitor() {

		return true;
	}

	@Override
	public void addPages() {

		// older versions need the database online first
		if ((dmDatabase.getVersion().getNumber() < IDM_Version.DM_VERSION_770203) && !dmDatabase.getState().isOnline())
			addPage(new AutoStatisticsUpdateDatabaseStatePage());

		addPage(new AutoStatisticsUpdateOptionsPage(PAGE_OPTIONS));
	}

	@Override
	public IWizardPage getStartingPage() {

		// This must stay the same test as in addPages. If the two differ, getPage finds no page of
		// that name and returns null.
		if ((dmDatabase.getVersion().getNumber() < IDM_Version.DM_VERSION_770203) && !dmDatabase.getState().isOnline())
			return getPage("DATABASE_STATE");
		else
			return getPage(PAGE_OPTIONS);
	}

	@Override
	public boolean performFinish() {

		AutoStatisticsUpdateOptionsPage page = (AutoStatisticsUpdateOptionsPage) getPage(PAGE_OPTIONS);

		// The flags are copied into finals so the anonymous job can use the choice after the
		// wizard has closed.
		final boolean stop = page.getOptions().isDeactivate();
		final boolean start = page.getOptions().isActivate();

		// The job name stays empty when neither option is chosen; the job then changes nothing.
		String jobName = "";

		if (page.getOptions().isDeactivate())
			jobName = DBMUIMessages.getString("AutoStatisticsUpdate.Deactivating.message");
		else if (page.getOptions().isActivate())
			jobName = DBMUIMessages.getString("AutoStatisticsUpdate.Activating.message");

		DBMJob job = new DBMJob(dmDatabase, jobName) {

			@Override
			protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {

				// If both flags were true, the job would switch the setting off and then on again.
				if (stop)
					dmDatabase.getAutoUpdateStatistics().setOFF();
				if (start)
					dmDatabase.getAutoUpdateStatistics().setON();
			}
		};

		// The job runs in the background, so returning true closes the wizard at once, before the
		// change is done.
		job.schedule();
		return true;
	}
}
