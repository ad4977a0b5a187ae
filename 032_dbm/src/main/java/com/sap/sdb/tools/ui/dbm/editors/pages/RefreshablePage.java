/*
 * Base class for editor pages whose content is loaded from the database management layer.
 * Subclasses list the objects they need in getDMRefreshables. refreshDM merges these with the
 * editor-level objects, reloads them in a background DBMJob and then redraws the page through
 * refresh and doRefresh. setActive installs the global action handlers and reloads a stale page
 * when it is shown. It shares the editor's header-refreshed flag, so once that flag is set, later
 * pages reload only their own objects.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.actiongroups.IBaseActionGroupContributor;
import com.sap.sdb.tools.ui.dbm.editors.RefreshablePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.actionbarcontributors.DatabaseActionBarContributor;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IFormPart;

public abstract class RefreshablePage extends BasePage {
	public RefreshablePage(DatabasePageEditor editor, Composite parent, String title) {
		super(editor, parent, title);
	}

	@Override
	public void setActive(boolean active) {
		if (active) {
			// Handlers from the previously active page are removed first. The editor-wide actions
			// go in next, then each part's actions, so a part action with the same id replaces the
			// editor-wide one.
			editor.getEditorSite().getActionBars().clearGlobalActionHandlers();
			IAction[] globalActions = ((DatabaseActionBarContributor) editor.getEditorSite().getActionBarContributor())
					.getGlobalActions();
			for (int i = 0; i < globalActions.length; i++) {
				editor.getEditorSite().getActionBars().setGlobalActionHandler(globalActions[i].getId(),
						globalActions[i]);
			}
			IFormPart[] parts = this.getParts();
			for (int iPart = 0; iPart < parts.length; iPart++) {
				if (parts[iPart] instanceof IBaseActionGroupContributor) {
					globalActions = ((IBaseActionGroupContributor) parts[iPart]).getActionGroup().getGlobalActions();
					for (int iAction = 0; iAction < globalActions.length; iAction++) {
						editor.getEditorSite().getActionBars()
								.setGlobalActionHandler(globalActions[iAction].getId(), globalActions[iAction]);
					}
				}
			}
			editor.getEditorSite().getActionBars().updateActionBars();
			if (this.isStale()) {
				// A true header-refreshed flag means the editor-level objects were already
				// reloaded, so only this page's objects are reloaded; the flag is then set for the
				// next page.
				this.refreshDM(((RefreshablePageEditor) editor).isHeaderRefreshed());
				((RefreshablePageEditor) editor).setHeaderRefreshed(true);
			}
		}
		super.setActive(active);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public boolean shouldRefreshWhenStateChanged() {
		// Default: no reload on a state change; pages that need one override this.
		return false;
	}

	public abstract IDM_Refreshable[] getDMRefreshables();

	public void refreshDM() {
		this.refreshDM(false);
	}

	public void refreshDM(boolean onlyPage) {
		this.markStale();
		final ArrayList<IDM_Refreshable> list = new ArrayList<IDM_Refreshable>();
		// Worked example: editor objects [A, B] and page objects [B, C] give [A, B, C], refreshed
		// in that order; with onlyPage set, the list is only [B, C]. contains compares with
		// equals, so duplicates are dropped and a null array adds nothing.
		if (!onlyPage) {
			IDM_Refreshable[] dmRefreshables = ((RefreshablePageEditor) editor).getDMRefreshables();
			if (dmRefreshables != null) {
				for (int i = 0; i < dmRefreshables.length; i++) {
					if (!list.contains(dmRefreshables[i])) {
						list.add(dmRefreshables[i]);
					}
				}
			}
		}
		IDM_Refreshable[] dmRefreshables = this.getDMRefreshables();
		if (dmRefreshables != null) {
			for (int i = 0; i < dmRefreshables.length; i++) {
				if (!list.contains(dmRefreshables[i])) {
					list.add(dmRefreshables[i]);
				}
			}
		}

		final IDM_Refreshable[] dmRefreshablesForJob = list.toArray(new IDM_Refreshable[list.size()]);
		// With nothing to reload, for example with onlyPage set and a page returning null, the
		// page is redrawn at once without a job.
		if (dmRefreshablesForJob.length > 0) {
			final String name = "Refreshing " + getTitle();
			DBMJob job = new DBMJob(this.getDMDatabase(), name) {
				protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
					boolean releaseDB = false;
					try {
						// A connection is opened only when the database is online and not full;
						// otherwise the objects are refreshed without one. releaseDB ensures the
						// finally block releases only a connection opened here.
						if (dmDatabase.getState().isOnlineAndNotFull()) {
							dmDatabase.connectDB();
							releaseDB = true;
						}
						for (int i = 0; i < dmRefreshablesForJob.length; i++) {
							// Each object is refreshed separately; a DM_Exception is logged and
							// the loop continues with the next object.
							try {
								dmRefreshablesForJob[i].refresh(true);
							} catch (DM_Exception e) {
								Logger.log(e);
							}
						}
					} finally {
						if (releaseDB) {
							dmDatabase.releaseDB();
						}
					}
				}
			};
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// Runs whenever the job finishes, whether or not it failed, so the page is
					// redrawn with whatever was loaded.
					RefreshablePage.this.refresh();
				}
			});
			job.schedule();
		} else {
			this.refresh();
		}
	}

	@Override
	protected void doRefresh() {
		// Guards the job-completion callback, which can fire after the page has been closed.
		if (this.isDisposed()) {
			return;
		}
		super.doRefresh();
		IEditorSite editorSite = editor.getEditorSite();
		if (editorSite != null) {
			IEditorActionBarContributor editorActionBarContributor = editorSite.getActionBarContributor();
			if (editorActionBarContributor instanceof DatabaseActionBarContributor) {
				((DatabaseActionBarContributor) editorActionBarContributor).updateActions();
			}
		}
	}
}
