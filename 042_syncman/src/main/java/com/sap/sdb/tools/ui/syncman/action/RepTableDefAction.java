/*
 * Opens the column groups editor for a replicated table. run() takes the first entry of the
 * selection list and passes it on only if it is an IRepTable. The delegate form wraps the table in
 * a SyncManEditorInput carrying the editor id and opens that editor on the active workbench page.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.syncman.IRepTable;
import com.sap.sdb.tools.ui.syncman.ISyncResource;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.editor.SyncManEditorInput;

import java.util.List;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class RepTableDefAction extends BaseResourceAction implements IResourceActionDelegate
{
	/**
	 * @see com.sap.sdb.tools.ui.actions.BaseResourceAction#run()
	 */
	public void run()
	{
		List sel = getSelectedResources();
		if (sel.size()>0) {
			IResource res = (IResource)sel.get(0);
			if (res instanceof IRepTable) {
				run (res);
			}
		}
	}

	/**
	 * @see com.sap.sdb.tools.ui.actions.IResourceActionDelegate#run(IResource)
	 */
	public boolean run(IResource resource)
	{
		if (resource instanceof IRepTable)
		{
			SyncManEditorInput editorInput = new SyncManEditorInput("com.sap.sdb.tools.ui.syncman.editor.ColumnGroupsEditor", (ISyncResource)resource);
			try
			{
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// With no active page nothing opens and false is returned.
				if (page != null)
				{
					page.openEditor(editorInput, "com.sap.sdb.tools.ui.syncman.editor.ColumnGroupsEditor");
					return true;
				}
				return false;
			}
			catch (PartInitException ex)
			{
				// A failed editor start is reported on the console and in the log, yet the result
				// is still true.
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Open_Editor"));
				SyncManUIPlugin.getLogger().error(PluginResources.getString("ErrorText_Open_Editor"), ex);
				return true;
			}
		}
		// Resources that are not replicated tables also return true without opening anything.
		return true;
	}
}
