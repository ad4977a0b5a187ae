/*
 * Supplies the visual SQL editor's GEF actions (undo, redo, six alignments, zoom in and out, match
 * width and height) and an SQL execute action, places them on an editor's local toolbar, and feeds
 * two status-line items. buildActions and contributeToStatusLine create the actions and status
 * items that setActiveEditor later updates, so contributeToStatusLine must have run before
 * setActiveEditor, which dereferences both status fields. setActiveEditor treats the editor input
 * as SQLExecuteEditorInput and the editor as FormEditor, shows host, database and user on the
 * status line, and contributes the toolbar once per editor. dispose releases the execute action
 * and both status items.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actionbarcontributors.ConnectedUserStatusLineContributionItem;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.action.ExecuteSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.JdbcExtended;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorFrame;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLStudioStatusLineContributionItem;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.AlignmentRetargetAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.MatchHeightRetargetAction;
import org.eclipse.gef.ui.actions.MatchWidthRetargetAction;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

public class VisualActionBarContributor extends ActionBarContributor {

	/**
	 * Key passed to the connected-user status item when contributeToStatusLine creates it.
	 */
	private final static String STATUS_LINE_ITEM_CONNECTED_USER = "ConnectedUser";  //$NON-NLS-1$

	/**
	 * Starts as the action built in buildActions; setActiveEditor replaces it with an
	 * SQLExecuteEditorFrame's own action, so the toolbar and dispose act on whichever instance was
	 * assigned last.
	 */
	private ExecuteSQLAction m_executeSQLAction;
	
    /**
	 * Create the actions
	 */
    @SuppressWarnings("deprecation")
	protected void buildActions() {
		// Retarget actions forward to the handler of whichever editor is active;
		// contributeToLocalToolBar fetches them again by id through getAction.
		addRetargetAction(new UndoRetargetAction());
		addRetargetAction(new RedoRetargetAction());
		// One alignment action per PositionConstants edge or centre line, matching the six ALIGN_*
		// ids used on the toolbar.
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.LEFT));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.CENTER));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.RIGHT));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.TOP));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.MIDDLE));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.BOTTOM));
		addRetargetAction(new ZoomInRetargetAction());
		addRetargetAction(new ZoomOutRetargetAction());
		addRetargetAction(new MatchWidthRetargetAction());
		addRetargetAction(new MatchHeightRetargetAction());
		
		// Registered here so an execute action exists before any editor becomes active.
		m_executeSQLAction = new ExecuteSQLAction("Execute"); //$NON-NLS-1$
		addAction(m_executeSQLAction);
	}

	/** 
	 * Declars the global action keys to the page
	 */
	protected void declareGlobalActionKeys() {
		// Lets the active editor supply its own handlers for select all, paste and delete.
		addGlobalActionKey(ActionFactory.SELECT_ALL.getId());
		addGlobalActionKey(ActionFactory.PASTE.getId());
		addGlobalActionKey(ActionFactory.DELETE.getId());
	}
	
	/**
	 * Toolbar groups, split by separators: undo and redo, horizontal alignment, vertical
	 * alignment, match size, zoom combo, then execute.
	 */
	public void contributeToLocalToolBar(IToolBarManager toolBarManager) {
		toolBarManager.add(getAction(ActionFactory.UNDO.getId())); 
		toolBarManager.add(getAction(ActionFactory.REDO.getId()));
		toolBarManager.add(new Separator()); 
		toolBarManager.add(new Separator()); 
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_LEFT));
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_CENTER));
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_RIGHT));
		toolBarManager.add(new Separator());
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_TOP));
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_MIDDLE));
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_BOTTOM));
		toolBarManager.add(new Separator());
		toolBarManager.add(getAction(GEFActionConstants.MATCH_WIDTH));
		toolBarManager.add(getAction(GEFActionConstants.MATCH_HEIGHT));
		toolBarManager.add(new Separator());
		// Fit-all, fit-height and fit-width entries are offered in the combo next to the zoom
		// levels; the combo follows the page's active editor.
		String[] zoomStrings = new String[] {
			ZoomManager.FIT_ALL, ZoomManager.FIT_HEIGHT, ZoomManager.FIT_WIDTH };
		toolBarManager.add(new ZoomComboContributionItem(getPage(), zoomStrings));
		toolBarManager.add(new Separator());

		// Adds whatever m_executeSQLAction holds at call time, which is the frame's action when
		// setActiveEditor calls this.
		toolBarManager.add(m_executeSQLAction);
	}

    /**
     * Calling when this action bar contributor makes active
     * 
     * @param targetEditor the new editor
     */
	public void setActiveEditor(IEditorPart targetEditor){
		super.setActiveEditor(targetEditor);
	
		// The cast requires every editor passed here to carry an SQLExecuteEditorInput; any other
		// input throws ClassCastException.
		IResource editorResource = 
			((SQLExecuteEditorInput)targetEditor.getEditorInput()).getResource();
		
		if (targetEditor instanceof SQLExecuteEditorFrame) {
			// The frame's action is pointed at this editor and its resource so that executing runs
			// against that editor's input.
			m_executeSQLAction = ((SQLExecuteEditorFrame)targetEditor).getExecuteSQLAction();
			if (m_executeSQLAction != null) {
				m_executeSQLAction.setActiveEditor(targetEditor);
				m_executeSQLAction.setResource(editorResource);
			}
		}
		
        UM_DatabaseCommon umDataBase = ((SQLExecuteEditorInput)targetEditor.getEditorInput()).getDatabase();
        // With no database the status item keeps its db_std image but shows empty text.
        if (umDataBase == null) {
            // Undefined database => remove the user field
            m_statusLineItem.setResource("", Resources.getImage("db_std"));//$NON-NLS-1$
        } else {
            try {
            	String userName = "";   //$NON-NLS-1$
            	UM_SessionSQL umSessionSQL = ((SQLExecuteEditorInput)targetEditor.getEditorInput()).getSQLSession();
            	// The user part is added only when both the session and its connection key exist;
            	// it gets a leading colon and has quotes removed by JdbcExtended.removeQuotes.
            	if (umSessionSQL != null && umSessionSQL.getConnectionKey() != null)
            		userName = ":" + JdbcExtended.removeQuotes(umSessionSQL.getConnectionKey().getUserName()); //$NON-NLS-1$
            	
                // Example: host label H, database name DB and user U give the text H:DB:U; without
                // a session it is just H:DB.
                String name = CorePlugin.getHostLabel(umDataBase.getNodeName()) + ":" + umDataBase.getName();   //$NON-NLS-1$
    			m_statusLineItem.setResource(name + userName, Resources.getImage("db_std"));		//$NON-NLS-1$
            } catch (UM_Exception exc) {
                // If reading the database details throws UM_Exception, the status text is cleared
                // rather than left from the previous editor.
                m_statusLineItem.setResource("", Resources.getImage("db_std"));//$NON-NLS-1$
            }
        }
		
		// Update the connected user status line item
		m_connectedUserStatusLineItem.setState();
		
		// The cast requires the editor to be a FormEditor; any other editor throws
		// ClassCastException.
		FormEditor editor = (FormEditor)targetEditor;
		// also contribute to the form while becoming the active editor
		if (!editor.isContributedToLocalToolBar() && editor.isLocalToolBar()) {
			IToolBarManager toolBarManager = editor.getToolBarManager();
			if (toolBarManager != null) {
				contributeToLocalToolBar(toolBarManager);
				// Forces the toolbar to redraw so the newly added items appear.
				editor.getToolBarManager().update(true);
				// Set only after a successful contribution, so an editor without a toolbar manager
				// is retried on its next activation.
				editor.setContributedToLocalToolBar(true);
			}
		}
		
		super.setActiveEditor(targetEditor);
	}

    private SQLStudioStatusLineContributionItem m_statusLineItem;
    private ConnectedUserStatusLineContributionItem m_connectedUserStatusLineItem;

	/**
	 * Creates new status items on each call; these are the fields setActiveEditor and dispose use.
	 */
	public void contributeToStatusLine(IStatusLineManager statusLineManager) {
		m_connectedUserStatusLineItem = new ConnectedUserStatusLineContributionItem(STATUS_LINE_ITEM_CONNECTED_USER);
		statusLineManager.add(m_connectedUserStatusLineItem);
		m_statusLineItem = new SQLStudioStatusLineContributionItem();
		statusLineManager.add(m_statusLineItem);
	}

	/**
     * that is supposed to do all cleanup like removing listener and destroying graphic resources
     */
    public void dispose() {
    	// Null checks cover contributors disposed before their actions or status items were
    	// created; clearing the fields prevents a second dispose.
    	if (m_executeSQLAction != null) {
			m_executeSQLAction.dispose();
			m_executeSQLAction = null;
		}
		if (m_connectedUserStatusLineItem != null) {
			m_connectedUserStatusLineItem.dispose();
			m_connectedUserStatusLineItem = null;
		}
		if (m_statusLineItem != null) {
			m_statusLineItem.dispose();
			m_statusLineItem = null;
		}
        super.dispose();
	}
}
