/*
 * Supplies the SQL execute action on the local tool bar and two status-line items for catalog
 * object editors, and retargets them whenever a CatalogObjectEditor becomes active.
 * setActiveEditor takes the execute action from the editor, points it at that editor and its
 * resource, and writes host, database and user text into the SQL Studio status item. The text
 * comes from the editor input's database and the editor's SQL session. Both status items are
 * created in contributeToStatusLine and are used without a null check in setActiveEditor, so that
 * method must run first. dispose releases the items.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actionbarcontributors.ConnectedUserStatusLineContributionItem;
import com.sap.sdb.tools.ui.forms.editors.FormEditorActionBarContributor;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.action.ExecuteSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.JdbcExtended;
import com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor.ResultEditor;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

public class CatalogEditorActionBarContributor extends FormEditorActionBarContributor
{
	private static final String STATUS_LINE_ITEM_CONNECTED_USER = "ConnectedUser";	//$NON-NLS-1$
	private ExecuteSQLAction m_executeAction;
	private SQLStudioStatusLineContributionItem m_statusLineItem;
	private ConnectedUserStatusLineContributionItem m_connectedUserStatusLineItem;
	
	public void init(IActionBars bars, IWorkbenchPage page) 
	{
		super.init(bars, page);
	}
	@Override
	public void contributeToLocalToolBar(IToolBarManager toolBarManager) 
	{
		super.contributeToLocalToolBar(toolBarManager);
		// Adds whatever action the most recent setActiveEditor call stored. Before any catalog
		// editor was active, the field has not been assigned.
		toolBarManager.add(m_executeAction);
	}
	@Override
	public void setActiveEditor(IEditorPart targetEditor) 
	{
		if (targetEditor instanceof CatalogObjectEditor) 
		{
			// The editor input is cast to CatalogEditorInput, so a CatalogObjectEditor opened with
			// any other input type throws ClassCastException here.
			IResource editorResource = ((CatalogEditorInput) ((CatalogObjectEditor)targetEditor).getEditorInput()).getResource();
			// run action
			m_executeAction = ((CatalogObjectEditor)targetEditor).getExecuteAction();
			if (m_executeAction != null)
			{
				m_executeAction.setActiveEditor(targetEditor);
				m_executeAction.setEnabled(m_executeAction.isEnabled());
				// Result editors keep the resource the action already holds. Only other catalog
				// editors retarget the action to their own input's resource.
				if (!(targetEditor instanceof ResultEditor)) 
				{
					m_executeAction.setResource(editorResource);
				}
			}
			UM_DatabaseCommon umDataBase = ((CatalogEditorInput) ((CatalogObjectEditor)targetEditor).getEditorInput()).getDatabase();
			
			// Without a database the item shows empty text with the default database image.
			if (umDataBase == null) 
			{
				m_statusLineItem.setResource(
						"", Resources.getImage("db_std") 	//$NON-NLS-1$ //$NON-NLS-2$
						);
			} 
			else
			{
				try 
				{
					String userName = "";	//$NON-NLS-1$
					UM_SessionSQL umSessionSQL = ((CatalogObjectEditor)targetEditor).getSQLSession();
					// With host label h1, database DB1 and user MONA, the item reads
					// "h1:DB1:MONA". Without a session or connection key it reads "h1:DB1".
					if (umSessionSQL != null && umSessionSQL.getConnectionKey() != null)
						userName = ":" + JdbcExtended.removeQuotes(umSessionSQL.getConnectionKey().getUserName()); //$NON-NLS-1$
					((CatalogObjectEditor)targetEditor).putConnectionRememberAttributes();
					String name = CorePlugin.getHostLabel(umDataBase.getNodeName()) + ":" + umDataBase.getName(); //$NON-NLS-1$
					m_statusLineItem.setResource(
							name + userName, 
							Resources.getImage("db_std"));	//$NON-NLS-1$
				} 
				catch (UM_Exception e) 
				{				
					// Any UM_Exception in the block above drops the whole label, even a part
					// already built, and falls back to empty text.
					m_statusLineItem.setResource(
							"", Resources.getImage("db_std") 	//$NON-NLS-1$ //$NON-NLS-2$
							);
				}
			}
			m_connectedUserStatusLineItem.setState();
		}
		// Runs for every editor. A non-catalog editor leaves the action and both status items as
		// they were.
		super.setActiveEditor(targetEditor);
	}
	@Override
	public void dispose() 
	{
		// The null checks let dispose run before contributeToStatusLine, or run twice.
		if (m_connectedUserStatusLineItem != null)
		{
			m_connectedUserStatusLineItem.dispose();
			m_connectedUserStatusLineItem = null;
		}
		if (m_statusLineItem != null)
		{
			m_statusLineItem.dispose();
			m_statusLineItem = null;
		}
		super.dispose();
	}
	public void contributeToStatusLine(IStatusLineManager statusLineManager) 
	{
		// Items are added in this order, so the connected-user item comes before the SQL Studio
		// item in the status line.
		m_connectedUserStatusLineItem = new ConnectedUserStatusLineContributionItem(STATUS_LINE_ITEM_CONNECTED_USER);
		statusLineManager.add(m_connectedUserStatusLineItem);
		m_statusLineItem = new SQLStudioStatusLineContributionItem();
		statusLineManager.add(m_statusLineItem);
	}

	/**
	 * Changes the action of the last active catalog editor. This needs setActiveEditor to have
	 * stored a non-null action.
	 */
	public void setExecuteIcon(String name) 
	{
		m_executeAction.setImageDescriptor(Resources.getImageDescriptor(name));
	}
	
	public void setExecuteToolTip(String tooltip) 
	{
		m_executeAction.setToolTipText(tooltip);
	}
}
