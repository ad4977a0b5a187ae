/*
 * Builds the visual SQL editor's right-click menu from actions in the editor's ActionRegistry,
 * placed into GEF's standard groups. The editor input's type chooses the edit actions: for
 * VisualRefAction only the visual-reference action appears, otherwise undo, redo and, when present
 * and enabled, paste, delete and join properties. Enabled alignment actions go into an Alignment
 * submenu that is shown only when it has items. Outside an outline page and for inputs other than
 * VisualRefAction, load, save, save as, export, execute, connection choice, zoom and match-size
 * entries follow.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor;

import com.sap.sdb.tools.ui.sqlstudio.action.ExecuteSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ExportSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.action.JoinPropertiesAction;
import com.sap.sdb.tools.ui.sqlstudio.action.VisualDefFrameAction;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.ActionFactory;

public class VisualContextMenuProvider extends ContextMenuProvider {

	private VisualSQLEditor m_editor;
	/**
	 * True when the menu belongs to an outline page; that hides the load, save, export, execute,
	 * connection and zoom block.
	 */
	private boolean	m_outLinePage;	
	
	/**
	 * Constructor of VisualContextMenuProvider
	 * 
	 * @param editor An editor
	 * @param viewer The viewer of this context menu provider.
	 * @param outLinePage Whether the editor belongs to an out line page.
	 */
	public VisualContextMenuProvider(VisualSQLEditor editor, EditPartViewer viewer, boolean outLinePage) {
		super(viewer);
		m_editor		= editor;
		m_outLinePage	= outLinePage;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.gef.ContextMenuProvider
	 * #buildContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void buildContextMenu(IMenuManager manager) {
		IAction action = null;
		// Creates the group markers that appendToGroup needs; JFace throws
		// IllegalArgumentException when appending to a group that does not exist.
		GEFActionConstants.addStandardActionGroups(manager);
		
		// Get action registry from parent editor
		ActionRegistry actionRegistry = m_editor.getActionRegistry();
		
		// The cast requires the editor input to be a VisualSQLEditorInput.
		int editorType = ((VisualSQLEditorInput)m_editor.getEditorInput()).getEditorType();
		
		if (editorType != VisualSQLEditorInput.VisualRefAction) {
			// the undo/redo actions
			action = actionRegistry.getAction(ActionFactory.UNDO.getId());
			manager.appendToGroup(GEFActionConstants.GROUP_UNDO, action);
			action = actionRegistry.getAction(ActionFactory.REDO.getId());
			manager.appendToGroup(GEFActionConstants.GROUP_UNDO, action);
			action = actionRegistry.getAction(ActionFactory.PASTE.getId());
			// Paste is shown only when it is registered and currently enabled.
			if(action != null && action.isEnabled()){
				manager.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
			}
			// delete operation
			action = actionRegistry.getAction(ActionFactory.DELETE.getId());
			// Delete is added only while enabled, for example while something deletable is
			// selected.
			if (action.isEnabled())
				manager.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
			// the open join properties dialog action
			action = actionRegistry.getAction(JoinPropertiesAction.class.getName());
			if (action != null && action.isEnabled())
				manager.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
		} else {
			// the open visual reference action
			action = actionRegistry.getAction(VisualDefFrameAction.VisualRefAction);
			if (action != null && action.isEnabled())
				manager.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
		}
		
		
		// the align actions
		MenuManager submenu = new MenuManager("Alignment"); //$NON-NLS-1$
		
		// Each alignment action is added only when enabled; the separator splits horizontal from
		// vertical alignment.
		action = actionRegistry.getAction(GEFActionConstants.ALIGN_LEFT);
		if (action.isEnabled()) submenu.add(action);
		action = actionRegistry.getAction(GEFActionConstants.ALIGN_CENTER);
		if (action.isEnabled()) submenu.add(action);
		action = actionRegistry.getAction(GEFActionConstants.ALIGN_RIGHT);
		if (action.isEnabled()) submenu.add(action);
		submenu.add(new Separator());
		
		action = actionRegistry.getAction(GEFActionConstants.ALIGN_TOP);
		if (action.isEnabled()) submenu.add(action);
		action = actionRegistry.getAction(GEFActionConstants.ALIGN_MIDDLE);
		if (action.isEnabled()) submenu.add(action);
		action = actionRegistry.getAction(GEFActionConstants.ALIGN_BOTTOM);
		if (action.isEnabled()) submenu.add(action);

		// The submenu stays off the menu when no alignment action is enabled.
		if(!submenu.isEmpty()){
			manager.appendToGroup(GEFActionConstants.GROUP_REST, submenu);
		}
		
		if (!m_outLinePage && editorType != VisualSQLEditorInput.VisualRefAction) {
			// the load and save actions
			action = actionRegistry.getAction("com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.LoadAction"); //$NON-NLS-1$
			manager.appendToGroup(GEFActionConstants.GROUP_SAVE, action);
			action = actionRegistry.getAction(ActionFactory.SAVE.getId());
			// Save's enabled state is reset from the editor's dirty flag each time the menu is
			// built.
			action.setEnabled(m_editor.isDirty());
			manager.appendToGroup(GEFActionConstants.GROUP_SAVE, action);
			action = actionRegistry.getAction(ActionFactory.SAVE_AS.getId());
			manager.appendToGroup(GEFActionConstants.GROUP_SAVE, action);
			// Entries added with add rather than appendToGroup land after all standard groups, at
			// the end of the menu.
			manager.add(new Separator());
			
			// the export into a file
			action = actionRegistry.getAction(ExportSQLAction.ID);
			manager.add(action);
			
			// the execute command
			action = actionRegistry.getAction(ExecuteSQLAction.ID);
			manager.add(action);

			manager.add(new Separator());
			
			// the choose connection action
			action = actionRegistry.getAction("com.sap.sdb.tools.ui.sqlstudio.action.ChooseConnectionAction"); //$NON-NLS-1$
			manager.add(action);
			
			manager.add(new Separator());
			
			// the zoom and match size actions
			manager.add(actionRegistry.getAction(GEFActionConstants.ZOOM_IN));
			manager.add(actionRegistry.getAction(GEFActionConstants.ZOOM_OUT));
			manager.add(new Separator());
			manager.add(actionRegistry.getAction(GEFActionConstants.MATCH_WIDTH));
			manager.add(actionRegistry.getAction(GEFActionConstants.MATCH_HEIGHT));
		}
	}
}
