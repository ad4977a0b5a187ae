/*
 * Refreshes the editor that was set through setActiveEditor. A page-based editor refreshes only
 * its active page, and only when that page is a RefreshablePage. A plain RefreshableEditor
 * refreshes as a whole, and any other editor is ignored.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.database.editors.DatabasePage;
import com.sap.sdb.tools.ui.dbm.debug.Debug;
import com.sap.sdb.tools.ui.dbm.editors.RefreshableEditor;
import com.sap.sdb.tools.ui.dbm.editors.RefreshablePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.pages.RefreshablePage;

import org.eclipse.ui.IEditorPart;

/**
 * RefreshEditorAction is called whevever the Refresh button is pressed in the 
 * Administration Editor Page or any other editor/page.
 * 
 *
 */
public class RefreshEditorAction extends BaseResourceAction {

	/**
	 * Set by setActiveEditor and cleared in dispose, so the action keeps no reference to a closed
	 * editor.
	 */
	private IEditorPart editorPart;	

	public RefreshEditorAction() {
		// The enabled and disabled icons use the same "refresh" image name, and the boolean
		// chooses between them.
		super("Refresh", ResourceImages.getToolImageDescriptor("refresh", true)); //$NON-NLS-1$ //$NON-NLS-2$

		setDisabledImageDescriptor(ResourceImages.getToolImageDescriptor("refresh", false)); //$NON-NLS-1$
		setToolTipText("Refresh"); //$NON-NLS-1$
		if(Debug.DEBUG_ACTIONS)
			Debug.debug("RefreshEditorAction: init()"); //$NON-NLS-1$
	}

	@Override
	public void run() {
		if(Debug.DEBUG_ACTIONS)
			Debug.debug("RefreshEditorAction: run() " + editorPart.getTitle()); //$NON-NLS-1$
		// The page editor check comes first, so an editor that is both kinds only refreshes its
		// active page. The active page is cast to DatabasePage, so it must be one.
		if(editorPart instanceof RefreshablePageEditor) {
			RefreshablePageEditor refreshableEditor = (RefreshablePageEditor)editorPart;
			DatabasePage databasePage = (DatabasePage)refreshableEditor.getActivePage();
			if(databasePage instanceof RefreshablePage) {
				RefreshablePage refreshablePage = (RefreshablePage)databasePage;
				refreshablePage.refreshDM();
			}
		} else if(editorPart instanceof RefreshableEditor) {
			RefreshableEditor refreshableEditor = (RefreshableEditor)editorPart;
			refreshableEditor.refreshDM();
		}
	}
	
	public void setActiveEditor(IEditorPart editorPart) {
		if(Debug.DEBUG_ACTIONS)
			Debug.debug("RefreshEditorAction: setActiveEditor() " + editorPart.getTitle()); //$NON-NLS-1$
		this.editorPart = editorPart;
	}
	
	@Override
	public void dispose() {
		editorPart = null;
		super.dispose();
	}

}
