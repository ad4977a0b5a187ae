/*
 * Hosts the log viewer's Overview page and forwards section refreshes to it. createPages adds one
 * DatabaseLogViewerOverviewPage, and refreshSections asks each page of that type to re-read the
 * trace into its filter and log sections. doRefresh runs the inherited refresh, and dispose closes
 * the editor's own trace, when it is set, before the inherited disposal, ignoring any failure to
 * close.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerResource;
import com.sap.sdb.tools.ui.dbm.editors.RefreshablePageEditor;
import com.sap.sdb.tools.ui.forms.editors.FormPage;

import org.eclipse.swt.widgets.Composite;

public class DatabasePageLogViewer extends RefreshablePageEditor {
	
	protected DatabaseLogViewerFilterSection filter;
	protected DatabaseLogViewerLogSection log;
	protected DatabaseLogViewerDetailsSection details;
	
	protected BaseLogViewerResource mResource;
	protected IStructuredTrace mTrace;
	
	protected LogViewerActionGroup actionGroup;
	
	public void createPages(Composite parent) {
		addPage(new DatabaseLogViewerOverviewPage(this, parent));
	}

	protected void doRefresh() {
		super.refresh();
	}
	
	protected void refreshSections() {
		FormPage[] pages = this.getPages();
		for (int i=0; i<pages.length; i++) {
			if (pages[i] instanceof DatabaseLogViewerOverviewPage) {
				((DatabaseLogViewerOverviewPage)pages[i]).refreshSections();
			}
		}
	}
	
	@Override
	public void dispose() {
		//Close the trace
		try { if (mTrace!=null) mTrace.close(); } catch (TMInternalException e) { }
		super.dispose();
	}

}
