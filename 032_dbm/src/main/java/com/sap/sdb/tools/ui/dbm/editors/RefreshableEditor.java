/*
 * Editor whose database data is refreshed in the background. `refreshDM` marks the form stale and
 * collects the distinct refreshables. It schedules a job that connects when the database is online
 * and not full, refreshes each item and releases the connection. When the job ends, `refresh` runs
 * `doRefresh` on the display thread, which refreshes stale parts, relayouts when any were
 * refreshed and updates the action bar.
 */
package com.sap.sdb.tools.ui.dbm.editors;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.editors.actionbarcontributors.DatabaseActionBarContributor;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.forms.IFormPart;

public abstract class RefreshableEditor extends BaseEditor {
	/***************************************************************************************
	 *	Construction / disposal
	 ***************************************************************************************/

	public RefreshableEditor() {}

	public RefreshableEditor(int style) { super(style); }
	
	/***************************************************************************************
	 *	Implementations
	 ***************************************************************************************/
	
	public IDM_Refreshable[] getDMRefreshables() {
		// The default covers state, data area usage, log area usage and user session usage. It
		// needs a non-null management database, and subclasses may return a different set.
		IDM_Database	dmDatabase =	getDMDatabase();
		return new IDM_Refreshable[] {
			dmDatabase.getState(),
			dmDatabase.getDataArea().getDataAreaUsage(),
			dmDatabase.getLogArea().getLogAreaUsage(),
			dmDatabase.getUserSessions().getUserSessionsUsage(),
		}; }

	/***************************************************************************************
	 *	Refresh
	 ***************************************************************************************/
	
	protected void refreshContent() {
		refreshDM();
	}
	
	/**
	 * The method is final, so all refreshes go through the same display thread dispatch.
	 * `doRefresh` checks for disposal itself, which also covers runnables queued before disposal.
	 */
	public final void refresh() {
		if (isDisposed()) return;
		Thread	t =		Thread.currentThread();
		Thread	dt =	getToolkit().getColors().getDisplay().getThread();
		if (t.equals(dt)) { doRefresh(); } 
		else {
			getToolkit().getColors().getDisplay().asyncExec(new Runnable() {
				public void run() {
					doRefresh();
				} } );
		}
	}

	public void refreshDM() {
		// Parts are marked stale before the job, so the `doRefresh` that follows finds them stale
		// and refreshes them.
		markStale();
		ArrayList<IDM_Refreshable>	list =	new ArrayList<IDM_Refreshable>();
		IDM_Refreshable[]	dmRefreshables =	getDMRefreshables();
		if (dmRefreshables != null) {
			for (int i=0; i<dmRefreshables.length; i++) { 
				// Duplicates are removed with `equals`, so an item that is listed twice is
				// refreshed only once.
				if (!list.contains(dmRefreshables[i])) { list.add(dmRefreshables[i]); } }
		}
		final IDM_Refreshable[]	dmRefreshablesForJob =	list.toArray(new IDM_Refreshable[list.size()]); 
		// With no refreshables, no job is scheduled and nothing triggers `doRefresh` here.
		if (dmRefreshablesForJob.length > 0) {
			DBMJob job = new DBMJob(getDMDatabase(), ("Refresh " + getTitle())) {
				protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
					boolean	releaseDB =	false;
					try {
						// A connection is opened only when the database is online and not full;
						// otherwise the items refresh without one.
						if (dmDatabase.getState().isOnlineAndNotFull()) {
							dmDatabase.connectDB();
							releaseDB =	true; }
						for (int i=0; i<dmRefreshablesForJob.length; i++) { 
							// Each failure is logged and skipped, so one failing item does not
							// stop the others.
							try { dmRefreshablesForJob[i].refresh(true); } 
							catch (DM_Exception e) { Logger.log(e); } } }
					finally { 
						// The connection is released only if this job opened it, even when an
						// exception escapes.
						if (releaseDB) dmDatabase.releaseDB(); } } };
			job.addJobChangeListener(new JobChangeAdapter() {
				// `done` fires however the job ends, so the view is redrawn after failures as
				// well.
				public void done(IJobChangeEvent event) {	refresh(); } });
			job.schedule(); } }
	
	protected void doRefresh() {
		if (isDisposed()) return;
		int	nrefreshed =	0;
		IFormPart[] parts = getParts();
		for (int i=0; i<parts.length; i++) {
			IFormPart	part = parts[i];
			// Only stale parts are refreshed. If none were refreshed, the count stays 0 and no
			// reflow happens.
			if (part.isStale()) {
				part.refresh();
				nrefreshed++; } 
		}
		if (nrefreshed > 0) { reflow(true); }
		// Assumes the site's action bar contributor is a `DatabaseActionBarContributor`.
		DatabaseActionBarContributor	contributor =	(DatabaseActionBarContributor)getEditorSite().getActionBarContributor();
		contributor.updateActions();
	}
};
