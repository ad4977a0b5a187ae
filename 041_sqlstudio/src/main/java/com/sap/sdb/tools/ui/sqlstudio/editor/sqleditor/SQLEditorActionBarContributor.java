/*
 * Connects the SQL editor to the workbench action bars. init creates the statement history's
 * backward and forward actions. contributeToStatusLine adds a connected-user item and a database
 * item. Each time an editor becomes active, setActiveEditor points the execute action at it and
 * writes its database and user to the status line. The first time an editor with a local toolbar
 * is activated, its toolbar gets the execute and history actions. setActiveEditor uses the status
 * items, so it needs contributeToStatusLine to have run first.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actionbarcontributors.ConnectedUserStatusLineContributionItem;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.action.ExecuteSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.action.SQLStatementHistoryAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.JdbcExtended;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorFrame;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLStudioStatusLineContributionItem;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;

public class SQLEditorActionBarContributor extends
		BasicTextEditorActionContributor {

	private ExecuteSQLAction m_executeSQLAction;

	private SQLStatementHistoryAction historyBackward;
	private SQLStatementHistoryAction historyForward;  

	@Override
	public void init(IActionBars bars, IWorkbenchPage page)
	{
		// The history actions are created and registered before super.init, which runs the
		// contribute methods that may add them.
		historyBackward = new SQLStatementHistoryAction(page.getWorkbenchWindow(), false);
		historyForward = new SQLStatementHistoryAction(page.getWorkbenchWindow(), true);
		SQLStatementHistory history = SQLStudioUIPlugin.getStatementHistory();
		history.setBackwardAction(historyBackward);
		history.setForwardAction(historyForward);
		super.init(bars, page);
	}

	/**
	 * Adds the base toolbar contributions plus the execute action and both history actions to an
	 * editor's own toolbar; m_executeSQLAction must already be taken from that editor.
	 */
	public void contributeToLocalToolBar(IToolBarManager toolBarManager)
	{
		super.contributeToToolBar(toolBarManager);
		toolBarManager.add(m_executeSQLAction);
		toolBarManager.add(historyBackward);
		toolBarManager.add(historyForward);
	}

	/**
	 * Assumes the editor's input is a SQLExecuteEditorInput and the editor is a FormEditor; any
	 * other type causes a ClassCastException.
	 */
	public void setActiveEditor(IEditorPart targetEditor) 
	{
		super.setActiveEditor(targetEditor);
		IResource editorResource = ((SQLExecuteEditorInput)targetEditor.getEditorInput()).getResource();
		if(targetEditor instanceof SQLExecuteEditorFrame)
		{
			// The execute action belongs to the editor, so it is re-fetched on each activation and
			// given that editor and its resource.
			m_executeSQLAction = ((SQLExecuteEditorFrame)targetEditor).getExecuteSQLAction();
			if(m_executeSQLAction != null)
			{
				m_executeSQLAction.setActiveEditor(targetEditor);
				m_executeSQLAction.setResource(editorResource);
			}
		}

		UM_DatabaseCommon umDataBase = ((SQLExecuteEditorInput)targetEditor.getEditorInput()).getDatabase();
		// Without a database the status item is cleared to an empty name with the standard
		// database image.
		if (umDataBase == null)
		{
			statusLineItem.setResource("", Resources.getImage("db_std")); //$NON-NLS-N$
		}else
		{
			try {
				String userName = ""; //$NON-NLS-N$
				UM_SessionSQL umSessionSQL = ((SQLExecuteEditorInput)targetEditor.getEditorInput()).getSQLSession();
				// The user part is added only when a session with a connection key exists, giving
				// a label of the form host:database:user, or host:database without it.
				if(umSessionSQL != null && umSessionSQL.getConnectionKey() != null){
					userName = ":" + JdbcExtended.removeQuotes(umSessionSQL.getConnectionKey().getUserName()); //$NON-NLS-N$
				}
				String name = CorePlugin.getHostLabel(umDataBase.getNodeName()) + ":" + umDataBase.getName();
				statusLineItem.setResource(name + userName, Resources.getImage("db_std")); //$NON-NLS-N$
			} catch (UM_Exception e){
				// If the database lookup throws, the status line falls back to an empty name
				// rather than failing activation.
				statusLineItem.setResource("", Resources.getImage("db_std")); //$NON-NLS-N$
			}


		}
		connectedUserStatusLineItem.setState();
		FormEditor editor = (FormEditor)targetEditor;
		// The contributed flag is stored on the editor, so each editor's toolbar gets the actions
		// only once, even when activated again.
		if (!editor.isContributedToLocalToolBar() &&
				editor.isLocalToolBar()){
			IToolBarManager toolBarManager = editor.getToolBarManager();
			if (toolBarManager != null)
			{
				contributeToLocalToolBar(toolBarManager);
				toolBarManager.update(true);
				editor.setContributedToLocalToolBar(true);
			}
		}
		super.setActiveEditor(targetEditor);

	}

	private static final String STATUS_LINE_ITEM_CONNECTED_USER = "ConnectedUser"; //$NON-NLS-N$
	private SQLStudioStatusLineContributionItem statusLineItem;
	private ConnectedUserStatusLineContributionItem connectedUserStatusLineItem;
	@Override
	public void contributeToStatusLine(IStatusLineManager statusLineManager) {
		connectedUserStatusLineItem = 	new ConnectedUserStatusLineContributionItem(STATUS_LINE_ITEM_CONNECTED_USER);
		statusLineManager.add(connectedUserStatusLineItem);
		
		statusLineItem = new SQLStudioStatusLineContributionItem();
		statusLineManager.add(statusLineItem);		
	}

	@Override
	public void dispose() {
		// Null checks cover disposal before contributeToStatusLine has run; the fields are cleared
		// so the items are not reused.
		if(connectedUserStatusLineItem != null)
			connectedUserStatusLineItem.dispose();
		connectedUserStatusLineItem = null;
		if(statusLineItem != null)
			statusLineItem.dispose();
		statusLineItem = null;
		super.dispose();
	}
}
