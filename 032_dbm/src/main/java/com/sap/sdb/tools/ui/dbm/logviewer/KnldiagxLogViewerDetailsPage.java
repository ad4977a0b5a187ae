/*
 * Shows a knldiagx message list together with the details of the selected message. When
 * createContent runs and the editor input wraps a BaseLogViewerResource, the page keeps that
 * resource's trace and builds three sections: a message-list tree, a "Details" section and a
 * "Technical Details" section, and it registers both detail sections on the list's selection. The
 * page also listens to the overview page. When a row there carries an IStructuredViewListElement,
 * the message list is reloaded for that element. refresh reloads the list from the trace, and
 * dispose closes the trace.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerResource;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.ui.dbm.editors.pages.RefreshablePage;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;

public class KnldiagxLogViewerDetailsPage extends RefreshablePage implements SelectionListener {

	/**
	 * Overview page that sends its row selections to this page; the constructor registers this
	 * page as its listener.
	 */
	protected KnldiagxLogViewerOverviewPage overview;
	protected DatabaseLogViewerLogSection log;
	protected DatabaseLogViewerDetailsSection details, support;

	protected BaseLogViewerResource mResource;
	protected IStructuredTrace mTrace;

	protected LogViewerActionGroup actionGroup;
	
	/**
	 * Element taken from the latest overview selection; each selection event first resets it to
	 * null.
	 */
	protected IStructuredViewListElement messageList;

	public KnldiagxLogViewerDetailsPage(DatabasePageLogViewer editor, Composite parent,
			KnldiagxLogViewerOverviewPage overview) {
		super(editor, parent, "Message List Details");

		this.overview = overview;
		overview.setSelectionChangedListener(this);
	}

	/**
	 * Builds an empty list, so the result is always a zero-length array and this page contributes
	 * no refreshables.
	 */
	public IDM_Refreshable[] getDMRefreshables() {
		ArrayList list = new ArrayList();
		return (IDM_Refreshable[]) list.toArray(new IDM_Refreshable[list.size()]);
	}

	public void createContent(Composite parent) {
		// Sections are built only for a ResourceEditorInput that wraps a BaseLogViewerResource;
		// otherwise log stays null, which refresh checks for.
		if (editor.getEditorInput() instanceof ResourceEditorInput) {
			ResourceEditorInput editorInput = (ResourceEditorInput) editor.getEditorInput();

			if (editorInput.getResource() instanceof BaseLogViewerResource) {
				mResource = (BaseLogViewerResource) editorInput.getResource();
				mTrace = mResource.getTrace();

				GridLayout layout = new GridLayout();
				parent.setLayout(layout);

				createSections(parent);
			}
		}
	}

	protected void createSections(Composite parent) {
		// The list shows the first view defined in the trace metadata, so the trace must define at
		// least one view.
		log = new KnldiagxMsgListTreeLogSection((DatabasePageLogViewer) editor, parent, "Message List", mTrace, mTrace
				.getMetaData().getDefinedViews()[0].getId(), null, null);
		addPart(log);

		// Both detail sections get the log section as their navigation provider.
		details = new KnldiagxLogViewerDetailsSection((DatabasePageLogViewer) editor, parent, "Details", null, log);
		addPart(details);
		support = new KnldiagxLogViewerSupportSection((DatabasePageLogViewer) editor, parent, "Technical Details",
				null, log);
		addPart(support);

		// The log section notifies the detail sections of selection changes so they can show the
		// chosen message.
		log.setSelectionChangedListener(details);
		log.setSelectionChangedListener(support);

		

	}

	public void refresh() {
		if (log != null) {
			// The list section is reloaded from the trace before the base page refreshes its
			// parts.
			log.refresh(mTrace);
		}

		super.refresh();
	}

	public void dispose() {
		// A failure while closing the trace is swallowed so that super.dispose still runs.
		try {
			if (mTrace != null) {
				mTrace.close();
			}
		} catch (TMInternalException ti) {
			// do not complain, we are just cleaning up
		}
		super.dispose();
	}

	
	
	/**
	 * Default selection, such as a double-click or Enter, is handled exactly like widgetSelected.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
				messageList = null;		
				
				// A table or tree row whose data is not an IStructuredViewListElement causes no
				// refresh; any other kind of item reloads the list with null.
				if (e.item instanceof TableItem || e.item instanceof TreeItem) {
					if (e.item != null) {
						
						Object data = e.item.getData();
				
						if (data instanceof IStructuredViewListElement) {
							messageList = (IStructuredViewListElement) data;
							((KnldiagxMsgListTreeLogSection) log)
									.refresh(messageList);
						}
					} else {
						((KnldiagxMsgListTreeLogSection) log)
								.refresh(messageList);
					}
				} else {
					((KnldiagxMsgListTreeLogSection) log).refresh(messageList);
				}
	}

	
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		messageList = null;		
		
		// Only a row holding an IStructuredViewListElement reloads the list for that element; for
		// example, a row holding a String leaves the list unchanged.
		if (e.item instanceof TableItem || e.item instanceof TreeItem) {
			if (e.item != null) {
				
				Object data = e.item.getData();
		
				if (data instanceof IStructuredViewListElement) {
					messageList = (IStructuredViewListElement) data;
					((KnldiagxMsgListTreeLogSection) log)
							.refresh(messageList);
				}
			} else {
				((KnldiagxMsgListTreeLogSection) log)
						.refresh(messageList);
			}
		} else {
			((KnldiagxMsgListTreeLogSection) log).refresh(messageList);
		}

		
	}
}
