/*
 * Wizard that switches the database analyzer off, switches it on, or restarts it. addPages and
 * getStartingPage both branch on whether the database is online, and they put a state page first
 * when it is not. performFinish reads the options page and turns the choice into stop and start
 * flags plus optional parameters. It then schedules a background DBMJob that applies them, and
 * returns without waiting for the job.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databaseanalyzer;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class DatabaseAnalyzerWizard extends BaseDatabaseWizard {
    public static final String PAGE_OPTIONS = "OPTIONS"; //$NON-NLS-1$

    // ************************************************************ //
    // ** Wizard

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        super.init(workbench, selection);
        setWindowTitle(DBMUIMessages.getString("DatabaseAnalyzer.Title.text", dmDatabase.getLabel())); //$NON-NLS-1$
    }

    // ************************************************************ //
    // ** BaseDatabaseWizard

    @Override
    protected void refreshContents(Object element, IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
        // Refreshes the analyzer data, which the options page reads when it builds its state
        // display.
        dmDatabase.getAnalyzer().refresh(true);
    }

    public boolean needsProgressMonitor() {
        return true;
    }

    public void addPages() {
        // ** database is not online
        if (!dmDatabase.getState().isOnline()) {
            addPage(new DatabaseAnalyzerDatabaseStatePage());
        }

        addPage(new DatabaseAnalyzerOptionsPage(PAGE_OPTIONS));
    }

    public IWizardPage getStartingPage() {
        if (!dmDatabase.getState().isOnline()) {
            // Looks up the page named DATABASE_STATE under the same offline condition that made
            // addPages add the state page.
            return getPage("DATABASE_STATE"); //$NON-NLS-1$
        }
        return getPage(PAGE_OPTIONS);
    }

    public boolean performFinish() {
        final DatabaseAnalyzerOptionsPage page = (DatabaseAnalyzerOptionsPage) getPage(PAGE_OPTIONS);

        // ** options
        final boolean stop = page.getOptions().isDeactivate() || page.getOptions().isRestart();
        final boolean start = page.getOptions().isActivate() || page.getOptions().isRestart();
        // Empty text becomes null rather than a value; for example, an interval of "60" gives 60
        // and "" gives null. new Long throws NumberFormatException on non-numeric text.
        final Long interval = page.getOptions().getInterval().length() > 0 ? new Long(page.getOptions().getInterval()) : null;
        final Long number = page.getOptions().getNumber().length() > 0 ? new Long(page.getOptions().getNumber()) : null;
        final String configFile = page.getOptions().getConfigFile().length() > 0 ? page.getOptions().getConfigFile() : null;
        // deleteLogs is null unless deletion is chosen, and is never Boolean.FALSE.
        final Boolean deleteLogs = page.getOptions().isDeleteLogs() ? new Boolean(true) : null;
        // ** start job
        String jobName = ""; //$NON-NLS-1$
        if (page.getOptions().isDeactivate()) {
            jobName = DBMUIMessages.getString("DatabaseAnalyzer.Deactivating.message"); //$NON-NLS-1$
        } else if (page.getOptions().isActivate()) {
            jobName = DBMUIMessages.getString("DatabaseAnalyzer.Activating.message"); //$NON-NLS-1$
        } else if (page.getOptions().isRestart()) {
            jobName = DBMUIMessages.getString("DatabaseAnalyzer.Restarting.message"); //$NON-NLS-1$
        }
        // The job captures only final copies of the options, so later changes on the page do not
        // reach it.
        DBMJob job = new DBMJob(dmDatabase, jobName) {
            protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
                // ** stop
                if (stop) {
                    dmDatabase.getAnalyzer().setOff();
                }
                // ** start
                if (start) {
                    dmDatabase.getAnalyzer().setOn(interval, number, configFile, deleteLogs);
                }
            }
        };
        // The job is scheduled in the background and performFinish returns true at once, so the
        // dialog can close before the analyzer change has finished.
        job.schedule();
        return true;
    }
}
