/*
 * Status line contributor for sync manager editors. contributeToStatusLine creates a
 * connected-user item and a resource item and adds both to the status line. setActiveEditor then
 * shows the active editor's database in the resource item and refreshes the user item, so it
 * relies on both items already existing. dispose releases both items and clears the fields.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.actionbarcontributors.ConnectedUserStatusLineContributionItem;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.EditorActionBarContributor;

public class SyncManEditorActionBarContributor extends EditorActionBarContributor
{
    private static final String STATUS_LINE_ITEM_CONNECTED_USER = "ConnectedUser";

    private SyncManStatusLineContributionItem statusLineItem;
    private ConnectedUserStatusLineContributionItem connectedUserStatusLineItem;

    public SyncManEditorActionBarContributor()
    {
	super();
    }

    @Override
    public void init(IActionBars bars, IWorkbenchPage page)
    {
	super.init(bars, page);
    }

    @Override
    public void contributeToToolBar(IToolBarManager toolBarManager)
    {
	super.contributeToToolBar(toolBarManager);
    }

    public void setActiveEditor(IEditorPart targetEditor)
    {
    	// The editor input must be a SyncManEditorInput, or this cast throws.
    	UM_DatabaseCommon umDataBase = ((SyncManEditorInput) targetEditor.getEditorInput()).getDatabase();

    	// With no database the resource item shows an empty name but still uses the db_std image;
    	// otherwise it shows the host label and database name joined by a colon, as the editor
    	// header does.
    	if (umDataBase == null)
    		statusLineItem.setResource("", Resources.getImage("db_std"));
		else
		{ 
			String name = CorePlugin.getHostLabel(umDataBase.getNodeName()) + ":" + umDataBase.getName();
			statusLineItem.setResource(name, Resources.getImage("db_std"));
		}

		connectedUserStatusLineItem.setState();
    }

    @Override
    public void dispose()
    {
	// The null checks make dispose harmless before contributeToStatusLine has run, and a second
	// call does nothing because the fields were cleared.
	if (connectedUserStatusLineItem != null)
	{
	    connectedUserStatusLineItem.dispose();
	    connectedUserStatusLineItem = null;
	}

	if (statusLineItem != null)
	{
	    statusLineItem.dispose();
	    statusLineItem = null;
	}

	super.dispose();
    }

    @Override
    public void contributeToStatusLine(IStatusLineManager statusLineManager_)
    {
	connectedUserStatusLineItem = new ConnectedUserStatusLineContributionItem(STATUS_LINE_ITEM_CONNECTED_USER);
	statusLineManager_.add(connectedUserStatusLineItem);

	statusLineItem = new SyncManStatusLineContributionItem();
	statusLineManager_.add(statusLineItem);
    }
}
