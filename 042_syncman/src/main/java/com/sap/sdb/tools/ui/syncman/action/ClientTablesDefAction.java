/*
 * Opens the client-tables editor for a non-master unit. It can start from the current selection
 * through run(), or from a resource passed to run(IResource) as an action delegate. The editor
 * opens on the active workbench page with a SyncManEditorInput naming the editor id, and is then
 * told to show the client tables.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.syncman.ISyncResource;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.editor.ClientTablesEditor;
import com.sap.sdb.tools.ui.syncman.editor.SyncManEditorInput;

import java.util.List;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ClientTablesDefAction extends BaseResourceAction implements
	IResourceActionDelegate 
{

	public ClientTablesDefAction() 
	{
		super();
	}

	public void run() 
	{
        List sel = getSelectedResources();
		// An empty selection does nothing; only the first element is used, and only when it is a
		// unit.
		if(sel.size() > 0) 
		{
			IResource res = (IResource)sel.get(0);
			if(res instanceof IUnit) 
				run(res);
		}
	}

	/**
	 * Returns false for a master unit or when there is no active page. Returns true after opening
	 * the editor, after a failed open, and for any resource that is not a unit.
	 */
	public boolean run(IResource resource) 
	{
		if( resource instanceof IUnit )
		{
			if ( ((IUnit)resource).getData().isMaster() ) 
				return false;
			// This editor id matches the one passed to openEditor below.
			SyncManEditorInput editorInput = new SyncManEditorInput("com.sap.sdb.tools.ui.syncman.editor.ClientTablesEditor", (ISyncResource)resource);
			try
			{
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				if(page != null) 
				{
					// openEditor may hand back an editor that is already open for an equal input;
					// the cast expects that part to be a ClientTablesEditor.
					ClientTablesEditor e = (ClientTablesEditor)page.openEditor(editorInput, "com.sap.sdb.tools.ui.syncman.editor.ClientTablesEditor" );
					e.showClientTables();
					return true;
				}
				else
					return false;
			}
			catch (PartInitException ex)
			{
				// The failure is written to the console and, together with the exception, to the
				// plugin log.
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Open_Editor"));
				SyncManUIPlugin.getLogger().error(PluginResources.getString("ErrorText_Open_Editor"), ex);
				return true;
			}
		}	
		else
			return true;
	}
}
