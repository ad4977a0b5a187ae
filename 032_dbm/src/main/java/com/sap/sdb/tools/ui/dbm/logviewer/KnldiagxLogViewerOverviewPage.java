/*
 * Builds the knldiagx overview page from four sections: a filter, an event log table, a details
 * section and a technical-details section. The last two follow the log's row selection, and the
 * first message is shown once everything is wired.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Overview page for knldiagx logs
 *
 */
public class KnldiagxLogViewerOverviewPage extends DatabaseLogViewerOverviewPage {
	
	protected DatabaseLogViewerDetailsSection support;
	
	/**
	 * Constructor of this page.
	 * 
	 * @param editor
	 * @param parent
	 */
	public KnldiagxLogViewerOverviewPage(DatabasePageLogViewer editor, Composite parent) {
		super(editor, parent);
	}
	
	@Override
	protected void createSections (Composite parent) {
		// Created first because the log, details and support sections all take it.
		filter = new KnldiagxLogViewerFilterSection((DatabasePageLogViewer) editor, parent, mTrace);
		addPart(filter);
		
		// The log shows the trace's first defined view.
		log = new  DatabaseLogViewerLogSection((DatabasePageLogViewer) editor, parent, "Events", mTrace, mTrace.getMetaData().getDefinedViews()[0].getId(), filter);
		addPart(log);
		
		details = new KnldiagxLogViewerDetailsSection((DatabasePageLogViewer) editor, parent, "Details", filter, log);
		addPart(details);

		support = new KnldiagxLogViewerSupportSection((DatabasePageLogViewer) editor, parent, "Technical Details", filter, log);
		addPart(support);

		// Both listeners are registered before the first row is selected so they receive that
		// initial event.
		log.setSelectionChangedListener(details);
		log.setSelectionChangedListener(support);
		log.firstMessage();
		// The selection event is fired only when firstMessage left a row selected, so an empty
		// table fires nothing.
		if (log.mTable.getSelection().length > 0) {
			log.fireSelectionEvent(log.mTable.getSelection()[0]);
		}
	}

	public void setSelectionChangedListener(SelectionListener listener){
		// log stays null until createSections has run; a listener passed before then is dropped.
		if (log != null) {
			log.setSelectionChangedListener(listener);
		}
	}
	
	@Override
	public void setFocus(){
		// Focus goes to the table only when it has rows; otherwise the base page takes it.
		if (this.log.mTable.getItemCount()>0) {
			this.log.mTable.setFocus();
		} else {
			super.setFocus();
		}
	}
	
}
