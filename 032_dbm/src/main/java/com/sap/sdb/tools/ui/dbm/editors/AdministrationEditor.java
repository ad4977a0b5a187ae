/*
 * Multi-page editor for administering one database taken from its editor input. It builds ten
 * pages in a fixed order and listens for the database's state-changed events. On such an event it
 * marks some pages stale and refreshes. Hyperlink ids from the pages are mapped to administration
 * actions run against the database. Adapters and plain-text output are delegated to the pages. On
 * dispose it saves under a busy cursor, stops listening, deletes its resource and disposes a
 * BaseEditorInput.
 */
package com.sap.sdb.tools.ui.dbm.editors;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.database.editors.DatabasePage;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.actions.AutoLogBackupAction;
import com.sap.sdb.tools.ui.dbm.actions.AutoStatisticsUpdateAction;
import com.sap.sdb.tools.ui.dbm.actions.DataAreaExtensionAction;
import com.sap.sdb.tools.ui.dbm.actions.DatabaseAnalyzerAction;
import com.sap.sdb.tools.ui.dbm.actions.DatabaseTraceAction;
import com.sap.sdb.tools.ui.dbm.actions.LogSettingsAction;
import com.sap.sdb.tools.ui.dbm.editors.pages.ActivitiesPage;
import com.sap.sdb.tools.ui.dbm.editors.pages.AnalyzerPage;
import com.sap.sdb.tools.ui.dbm.editors.pages.BackupPage;
import com.sap.sdb.tools.ui.dbm.editors.pages.BasePage;
import com.sap.sdb.tools.ui.dbm.editors.pages.CachesPage;
import com.sap.sdb.tools.ui.dbm.editors.pages.CommandLinePage;
import com.sap.sdb.tools.ui.dbm.editors.pages.DataAreaPage;
import com.sap.sdb.tools.ui.dbm.editors.pages.DatabaseOverviewPage;
import com.sap.sdb.tools.ui.dbm.editors.pages.LogAreaPage;
import com.sap.sdb.tools.ui.dbm.editors.pages.ParametersPage;
import com.sap.sdb.tools.ui.dbm.editors.pages.RefreshablePage;
import com.sap.sdb.tools.ui.dbm.editors.pages.TaskManagerPage;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.IPlainTextProvider;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.wizards.logsettings.LogSettingsWizard;
import com.sap.sdb.tools.ui.forms.editors.FormPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.progress.IProgressService;

public class AdministrationEditor extends RefreshablePageEditor implements IPlainTextProvider, IDM_EventListener {

	/**
	 * Hyperlink ids matched by handleLinkActivated; each one selects a single action to run
	 * against the editor's database.
	 */
	public final static String HREF_AUTO_LOG = "AUTO_LOG"; //$NON-NLS-1$
	public final static String HREF_DATABASE_ANALYZER = "DATABASE_ANALYZER"; //$NON-NLS-1$
	public final static String HREF_DATABASE_TRACE = "DATABASE_TRACE"; //$NON-NLS-1$
	public final static String HREF_DATAAREA_EXTENSION = "DATAAREA_EXTENSION"; //$NON-NLS-1$
	public final static String HREF_STATISTICS_UPDATE = "STATISTICS_UPDATE"; //$NON-NLS-1$
	public final static String HREF_LOG_MODE = "LOG_MODE"; //$NON-NLS-1$
	public final static String HREF_LOG_OVERWRITE = "LOG_OVERWRITE"; //$NON-NLS-1$
	public final static String HREF_LOG_WRITER = "LOG_WRITER"; //$NON-NLS-1$

	public AdministrationEditor() {
	}
	
	public String getShortTitle(IEditorInput input) {
		return "Administration";
	}
	
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		setTitleImage(ResourceImages.getImage("obj16/administration"));
	}
	
	/**
	 * Pages are added in this order, which is also the order write and handleDMEvent visit them;
	 * afterwards the editor listens only for state-changed events from the database.
	 */
	@Override
	public void createPages(Composite availableSpaceComposite) {
		addPage(new DatabaseOverviewPage(this, availableSpaceComposite));
		addPage(new DataAreaPage(this, availableSpaceComposite));
		addPage(new LogAreaPage(this, availableSpaceComposite));
		addPage(new AnalyzerPage(this, availableSpaceComposite));
		addPage(new TaskManagerPage(this, availableSpaceComposite));
		addPage(new ActivitiesPage(this, availableSpaceComposite));
		addPage(new CachesPage(this, availableSpaceComposite));
		addPage(new ParametersPage(this, availableSpaceComposite));
		addPage(new BackupPage(this, availableSpaceComposite));
		addPage(new CommandLinePage(this, availableSpaceComposite));
		getDMDatabase().getEventManager().addListener(this, new int[] {IDM_Event.DM_EVENT_STATE_CHANGED});
	}

	@Override
	public Object getAdapter(Class adapter) {
		// currently active page
		DatabasePage activePage = (DatabasePage)getActivePage();
		if(activePage instanceof BasePage) {
			return ((BasePage)activePage).getAdapter(adapter);
		}
		else {
			return null;
		}
	}

	/**
	 * Saving happens here under a busy cursor rather than on close, as isSaveOnCloseNeeded returns
	 * false; it is skipped when the database is already disposed, and save errors are only logged
	 * so disposal continues.
	 */
	public void dispose() {
		IDM_Database dmDatabase = getDMDatabase();
		if(dmDatabase != null && !dmDatabase.isDisposed()) {
			dmDatabase.getEventManager().removeListener(this);
			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
			try {
				progressService.busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitory) throws InvocationTargetException, InterruptedException {
						doSave(monitory);
					}
				});
			} catch (InvocationTargetException e) {
				Logger.log(e);
			} catch (InterruptedException e) {
				Logger.log(e);
			}
		}
		getResource().delete();
		super.dispose();
		
		// The input is read back after super.dispose and disposed; the editor keeps it (setInput
		// takes no null input).
		IEditorInput input = getEditorInput();
		if(input instanceof BaseEditorInput) {
			((BaseEditorInput)input).dispose();
		}
	}
	
	
	@Override
	public boolean isSaveOnCloseNeeded() {
		return false;
	}
	
	/**
	 * An unknown href leaves action null and nothing runs; the three log settings links share one
	 * action class and differ only in the wizard type passed in.
	 */
	protected void handleLinkActivated(HyperlinkEvent e) {
		BaseResourceAction action = null;
		IStructuredSelection selection = new StructuredSelection(getDMDatabase());
		
		String href = (String)e.getHref();
		if(href.equals(HREF_AUTO_LOG)) {
			action = new AutoLogBackupAction();
		}
		else if(href.equals(HREF_DATABASE_ANALYZER)) {
			action = new DatabaseAnalyzerAction();
		}
		else if(href.equals(HREF_DATABASE_TRACE)) {
			action = new DatabaseTraceAction();
		}
		else if(href.equals(HREF_DATAAREA_EXTENSION)) {
			action = new DataAreaExtensionAction();
		}
		else if(href.equals(HREF_STATISTICS_UPDATE)) {
			action = new AutoStatisticsUpdateAction();
		}
		else if(href.equals(HREF_LOG_MODE)) {
			action = new LogSettingsAction(LogSettingsWizard.TYPE.MODE);
		}
		else if(href.equals(HREF_LOG_OVERWRITE)) {
			action = new LogSettingsAction(LogSettingsWizard.TYPE.OVERWRITE);
		}
		else if(href.equals(HREF_LOG_WRITER)) {
			action = new LogSettingsAction(LogSettingsWizard.TYPE.WRITER);
		}
		
		// Each action first receives the database as its selection, then the editor part, before
		// it is run.
		if(action != null) {
			action.selectionChanged(selection);
			action.init(getSite().getPart());
			action.run();			
		}
	}

	// IPlainTextProvider
	public void write(PlainTextWriter writer) {
		// Only pages implementing IPlainTextProvider write anything, each in page order into the
		// same writer.
		FormPage[] tmPages = getPages();
		for(int i = 0; i < tmPages.length; i++) {
			if(tmPages[i] instanceof IPlainTextProvider) {
				((IPlainTextProvider)tmPages[i]).write(writer);	
			}
		}		
	}

	public void handleDMEvent(IDM_Event event) {
		// Returns at once when the editor is disposed, so late events touch no page.
		if(isDisposed())
			return;
		
		// mark pages stale that refresh on state changes
		FormPage[] tmPages = getPages();
		for(int i = 0; i < tmPages.length; i++) {
			// Every page is cast to RefreshablePage, so any page added in createPages must extend
			// it; only pages that ask to refresh on state changes are marked stale before
			// refreshDM runs.
			if(((RefreshablePage)tmPages[i]).shouldRefreshWhenStateChanged()) {
				tmPages[i].markStale();
			}
		}

		refreshDM();
	}
	
}
