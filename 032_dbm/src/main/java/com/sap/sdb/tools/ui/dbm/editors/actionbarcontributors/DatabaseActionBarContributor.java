/*
 * Supplies the toolbar and status line for database editors: a refresh button and a separator,
 * plus a connected-user item and a database item in the status line. contributeToStatusLine must
 * run before setActiveEditor, because setActiveEditor updates both status items. setActiveEditor
 * also points the refresh action at the new editor's database and then calls the updateActions
 * hook that subclasses override. The protected getters read the input of the remembered active
 * editor and cast it, so that input has to be of the matching input type.
 */
package com.sap.sdb.tools.ui.dbm.editors.actionbarcontributors;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.actionbarcontributors.ConnectedUserStatusLineContributionItem;
import com.sap.sdb.tools.ui.database.editors.DatabaseEditorInput;
import com.sap.sdb.tools.ui.dbm.actions.RefreshEditorAction;
import com.sap.sdb.tools.ui.dbm.base.actionbarcontributors.DatabaseStatusLineContributionItem;
import com.sap.sdb.tools.ui.dbm.editors.BaseEditorInput;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.editors.FormEditorActionBarContributor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

public class DatabaseActionBarContributor extends FormEditorActionBarContributor {

	private static final String STATUS_LINE_ITEM_CONNECTED_USER = "ConnectedUser"; //$NON-NLS-1$
	private static final String STATUS_LINE_ITEM_DATABASE = "Database"; //$NON-NLS-1$
	
	protected IEditorPart activeEditorPart = null;
	private ConnectedUserStatusLineContributionItem connectedUserStatusLineItem = null;
	private DatabaseStatusLineContributionItem databaseStatusLineItem = null;
	private RefreshEditorAction refreshAction = new RefreshEditorAction();


	public DatabaseActionBarContributor() {
	}

	/**
	 * Creates the two status items, each named by one of the ids above; setActiveEditor updates
	 * them later.
	 */
	public void contributeToStatusLine(
			IStatusLineManager statusLineManager) {
		connectedUserStatusLineItem = new ConnectedUserStatusLineContributionItem(STATUS_LINE_ITEM_CONNECTED_USER);
		statusLineManager.add(connectedUserStatusLineItem);
		databaseStatusLineItem = new DatabaseStatusLineContributionItem(STATUS_LINE_ITEM_DATABASE);
		statusLineManager.add(databaseStatusLineItem); 
	}

	/**
	 * activeEditorPart is assigned before the refresh action calls getDatabaseCommon, which reads
	 * it. updateActions comes last so that subclasses already see the new editor.
	 */
	public void setActiveEditor(IEditorPart targetEditor) {
		super.setActiveEditor(targetEditor);
		connectedUserStatusLineItem.setState();
		activeEditorPart = targetEditor;
		refreshAction.setResource(getDatabaseCommon());		
		refreshAction.setActiveEditor(targetEditor);		
		databaseStatusLineItem.setShellProvider(targetEditor.getSite());
		databaseStatusLineItem.setResource(getResource(targetEditor.getEditorInput()));
		updateActions();
	}
	
	public void contributeToLocalToolBar(IToolBarManager toolBarManager) {
		super.contributeToLocalToolBar(toolBarManager);
		addToolBarActions(toolBarManager);
	}

	/**
	 * Empty hook, called at the end of setActiveEditor so subclasses can enable or disable their
	 * actions.
	 */
	public void updateActions() {
		
	}
	
	public IAction[] getGlobalActions(){
		return new IAction[]{
			
		};
	}

	/**
	 * Each reference is disposed once and then set to null, so a repeated call skips it.
	 */
	public void dispose() {
		activeEditorPart = null;

		if (refreshAction != null) {
			refreshAction.dispose();
			refreshAction = null;
		}
		if (connectedUserStatusLineItem != null) {
			connectedUserStatusLineItem.dispose();
			connectedUserStatusLineItem = null;
		}
		if (databaseStatusLineItem != null){
			databaseStatusLineItem.dispose();
			databaseStatusLineItem = null;
		}
		super.dispose();
	}

	protected IResource getResource(IEditorInput input){
		return ((ResourceEditorInput)activeEditorPart.getEditorInput()).getResource();
	}

	
	protected IDatabaseCommon getDatabaseCommon(){
		return ((DatabaseEditorInput)activeEditorPart.getEditorInput()).getDatabaseCommon();
	}

	protected IDM_Database getDMDatabase(){
		return ((BaseEditorInput)activeEditorPart.getEditorInput()).getDMDatabase();
	}

	private void addToolBarActions(IToolBarManager toolBarManager) {
		toolBarManager.add(refreshAction);
		toolBarManager.add(new Separator());
	}





}
