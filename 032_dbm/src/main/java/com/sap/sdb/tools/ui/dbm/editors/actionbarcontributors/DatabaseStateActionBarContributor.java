/*
 * Adds offline, admin and online state buttons and a copy action to the database editor toolbar,
 * after the inherited refresh button. When the editor changes, the three state actions are pointed
 * at the new editor's database. The inherited setActiveEditor then records the editor and calls
 * updateActions, which enables each state action only while the database is not already in that
 * state.
 */
package com.sap.sdb.tools.ui.dbm.editors.actionbarcontributors;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_State;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditorInput;
import com.sap.sdb.tools.ui.dbm.actions.CopyPlainTextAction;
import com.sap.sdb.tools.ui.dbm.actions.SetStateAdminAction;
import com.sap.sdb.tools.ui.dbm.actions.SetStateOfflineAction;
import com.sap.sdb.tools.ui.dbm.actions.SetStateOnlineAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ActionFactory;

public class DatabaseStateActionBarContributor extends DatabaseActionBarContributor {

	private SetStateOfflineAction offlineAction = new SetStateOfflineAction();
	private SetStateAdminAction adminAction = new SetStateAdminAction();
	private SetStateOnlineAction onlineAction = new SetStateOnlineAction();

	private CopyPlainTextAction copyPlainTextAction = new CopyPlainTextAction();
	
	/**
	 * Giving the copy action the workbench COPY id lets it stand in for the global Copy command.
	 */
	public DatabaseStateActionBarContributor() {
		copyPlainTextAction.setId(ActionFactory.COPY.getId());
	}

	public void init(IActionBars bars, IWorkbenchPage page) {
		
		offlineAction.init(page.getWorkbenchWindow());
		adminAction.init(page.getWorkbenchWindow());
		onlineAction.init(page.getWorkbenchWindow());
		
		super.init(bars, page);
	}

	/**
	 * The state actions get their resource before super runs, so they already point at the new
	 * database when super ends by calling updateActions.
	 */
	public void setActiveEditor(IEditorPart targetEditor) {
		IDatabaseCommon database =  ((DatabaseEditorInput)targetEditor.getEditorInput()).getDatabaseCommon();
		offlineAction.setResource(database);
		adminAction.setResource(database);
		onlineAction.setResource(database);
		copyPlainTextAction.setActiveEditor(targetEditor);		
		super.setActiveEditor(targetEditor);
	}
	
	public void contributeToLocalToolBar(IToolBarManager toolBarManager) {
		super.contributeToLocalToolBar(toolBarManager);
		addToolBarActions(toolBarManager);
	}

	/**
	 * For example, an online database leaves offline and admin enabled and disables online. With
	 * no database, the enabled flags keep their previous values.
	 */
	public void updateActions(){
		IDM_Database database = getDMDatabase();
		if (database != null){
			IDM_State state = database.getState();
			offlineAction.setEnabled(!state.isOffline());
			adminAction.setEnabled(!state.isAdmin());
			onlineAction.setEnabled(!state.isOnline());
		}
		super.updateActions();
	}
	
	public IAction[] getGlobalActions(){
		return new IAction[]{
				copyPlainTextAction,
		};
	}

	public void dispose() {
		if (offlineAction != null) {
			offlineAction.dispose();
			offlineAction = null;
		}
		if (adminAction != null) {
			adminAction.dispose();
			adminAction = null;
		}
		if (onlineAction != null) {
			onlineAction.dispose();
			onlineAction = null;
		}

		if (copyPlainTextAction != null){
			copyPlainTextAction = null;
		}
		
		super.dispose();
	}

	/**
	 * These appear after the inherited refresh button and separator, because
	 * contributeToLocalToolBar calls super first.
	 */
	private void addToolBarActions(IToolBarManager toolBarManager) {
		toolBarManager.add(offlineAction);
		toolBarManager.add(adminAction);
		toolBarManager.add(onlineAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(copyPlainTextAction);
	}
}
