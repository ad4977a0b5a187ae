/*
 * A DatabaseLogViewer whose table opens a detail dialog on double-click. getCurrentWorkResource
 * unwraps a BaseLogViewerResource from the editor input and returns the resource it wraps, and
 * otherwise defers to the parent. createContent builds the inherited content and then swaps the
 * mouse listener on mTable for one that opens a KnldiagxLogViewerDetailsDialog for the
 * double-clicked row's element.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerResource;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.ManagedForm;

public class KnldiagxLogViewer extends DatabaseLogViewer {
	
	@Override
	public IResource getCurrentWorkResource() {
		if (getEditorInput() instanceof ResourceEditorInput) {
			ResourceEditorInput editorInput = (ResourceEditorInput)getEditorInput();
			if (editorInput.getResource() instanceof BaseLogViewerResource) {
				return(((BaseLogViewerResource)editorInput.getResource()).getResource());
			}
		}
		return(super.getCurrentWorkResource());
	}

	/**
	 * Overwrite the createContent() method to get full access on the table from DatabaseLogViewer
	 * and to overwrite the mouse listener
	 */
	@Override
	protected void createContent(final ManagedForm managedForm) {
		super.createContent(managedForm);
		
		//Remove previous mouse listener
		final DatabaseLogViewer self = this;
		// Removal works only if mMouseListener holds the listener currently on mTable; reassigning
		// the field below keeps that true for any later swap.
		mTable.removeMouseListener(mMouseListener);

		//Register mTable with the new mouse listener
		mTable.addMouseListener(mMouseListener = new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (e.getSource() instanceof Table) {
					Table table = (Table)e.getSource();
					// A double-click with no selected row does nothing.
					if (table.getSelectionCount() == 0) {
						return;
					}
					TableItem item = table.getSelection()[0];
					table.select( table.indexOf(item) );
					
	            	//Open the detail window for this entry
					String title = self.getTitleToolTip() + "-" + self.getTitle() + " - Message Detail";
					// The row's data is cast to a list element, so each table row must carry an
					// IStructuredViewListElement as its data.
					KnldiagxLogViewerDetailsDialog detailsDialog = new KnldiagxLogViewerDetailsDialog(mTable.getShell(), (IStructuredViewListElement)item.getData(), title, self, self);
					detailsDialog.open();
				}
			}
		});
	}
}
