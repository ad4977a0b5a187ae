/*
 * Opens the unit table editor for a unit-table resource. The no-argument run takes the first
 * selected resource and hands it on only when it is an IUnitTable. run(IResource) wraps the
 * resource in a SyncManEditorInput and opens it on the active workbench page.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.syncman.ISyncResource;
import com.sap.sdb.tools.ui.syncman.IUnitTable;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.editor.SyncManEditorInput;

import java.util.List;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class UnitTableDefAction extends BaseResourceAction implements IResourceActionDelegate
{
	public void run()
	{
		List sel = getSelectedResources();
		// Only the first selected item is used. An empty selection, or a first item that is not a
		// unit table, does nothing.
		if (sel.size() > 0)
		{
			IResource res = (IResource) sel.get(0);
			if (res instanceof IUnitTable)
				run(res);
		}
	}

	/**
	 * Returns false only when no workbench page is active. A PartInitException is written to both
	 * the console and the plugin log, and the call then falls through to return true, as it does
	 * for non-unit-table resources.
	 */
	public boolean run(IResource resource)
	{
		if (resource instanceof IUnitTable)
		{
			// The same editor id is given to the input here and to openEditor below, so both
			// strings must change together.
			SyncManEditorInput editorInput = new SyncManEditorInput("com.sap.sdb.tools.ui.syncman.editor.UnitTableEditor", (ISyncResource) resource);
			try
			{
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				if (page != null)
				{
					page.openEditor(editorInput, "com.sap.sdb.tools.ui.syncman.editor.UnitTableEditor");
					return(true);
				}
				else
					return(false);
			}
			catch (PartInitException ex)
			{
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Open_Editor"));
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Open_Editor"), ex);
			}
		}
		return(true);
	}
}
