/*
 * Builds the "Overview" form page of the log viewer editor. When the editor input wraps a
 * BaseLogViewerResource, the page takes that resource's structured trace and stacks three sections
 * in a grid: a filter section, an "Events" log section and a "Details" section. The log section
 * reads the trace through the first view defined in the trace metadata and gets its filters from
 * the filter section. The details section listens to the log section's selection, so picking an
 * event drives what it shows. refreshSections re-reads the trace into the filter and log sections,
 * and dispose closes the trace before the page itself is disposed.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerResource;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.ui.dbm.editors.pages.RefreshablePage;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;

import java.util.ArrayList;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DatabaseLogViewerOverviewPage extends RefreshablePage {
	
	protected DatabaseLogViewerFilterSection filter;
	protected DatabaseLogViewerLogSection log;
	protected DatabaseLogViewerDetailsSection details;
	
	protected BaseLogViewerResource mResource;
	protected IStructuredTrace mTrace;
	
	protected LogViewerActionGroup actionGroup;
	
	public DatabaseLogViewerOverviewPage(DatabasePageLogViewer editor, Composite parent) {
		super(editor, parent, "Overview");
	}
	
	@Override
	public IDM_Refreshable[] getDMRefreshables() {
		// The list stays empty, so an array of length zero is returned.
		ArrayList<IDM_Refreshable>	list = new ArrayList<IDM_Refreshable>();
		return(list.toArray(new IDM_Refreshable[list.size()]));
	}

	public void createContent(Composite parent) {
		// Get the log viewer resource
		if (editor.getEditorInput() instanceof ResourceEditorInput) {
			ResourceEditorInput editorInput = (ResourceEditorInput)editor.getEditorInput();
			if (editorInput.getResource() instanceof BaseLogViewerResource) {
				//Set the resource
				mResource = (BaseLogViewerResource)editorInput.getResource();
				//Get the trace
				mTrace = mResource.getTrace();
				//Set the layout
				GridLayout layout = new GridLayout();
				parent.setLayout(layout);
				//Create sections
				createSections(parent);
			}
		}
	}
	
	protected void createSections(Composite parent) {
		editor.getToolkit();
		
		//Create the filter section
		filter = new DatabaseLogViewerFilterSection((DatabasePageLogViewer)editor, parent, mTrace);
		addPart(filter);
		
		//Create the log section
		log = new DatabaseLogViewerLogSection((DatabasePageLogViewer)editor, parent, "Events", mTrace, mTrace.getMetaData().getDefinedViews()[0].getId(), filter);
		addPart(log);
		
		//Create the details section
		details = new DatabaseLogViewerDetailsSection((DatabasePageLogViewer)editor, parent, "Details", filter, log);
		addPart(details);
		
		//Add selection change listener to the log section
		log.setSelectionChangedListener(details);
	}
	
	@Override
	public void refresh() {
		super.refresh();
	}
	
	protected void refreshSections() {
		if (filter!=null) {
			// The filter is refreshed before the log, so the log section, which takes its filters
			// from this same filter section, rebuilds against the refreshed filter.
			filter.refresh(mTrace);
		}
		if (log!=null) {
			log.refresh(mTrace);
		}
	}
	
	@Override
	public void dispose() {
		//Close the trace
		try { if (mTrace!=null) mTrace.close(); } catch (TMInternalException e) { }
		super.dispose();
	}
}
