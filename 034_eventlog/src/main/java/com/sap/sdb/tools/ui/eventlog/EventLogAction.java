/*
 * Opens the event log in a workbench editor when the action runs: run wraps the core plugin's
 * event log trace in a BaseLogViewerResource inside a ResourceEditorInput and hands it to the
 * active page with a fixed editor id. Any failure, whether while building the input or while
 * opening, goes to the status manager, which both logs it and shows it to the user.
 */
package com.sap.sdb.tools.ui.eventlog;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerResource;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class EventLogAction implements IWorkbenchWindowActionDelegate, IWorkbenchWindowPulldownDelegate {

	public EventLogAction(){
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void run(IAction action) {
		
		// Must match the id under which the log viewer editor is registered, or openEditor fails
		// with PartInitException.
		String editorId = "com.sap.sdb.tools.ui.eventlog.editors.LogViewer";
		
		// open editor for resource
		try	{
			ResourceEditorInput input = new ResourceEditorInput(new BaseLogViewerResource("some name", CorePlugin.getDefault().getEventlog(), null));
			openEditor(input, editorId);
		}
		catch (Exception e)	{
			reportError("Could not open the event log.", e);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public Menu getMenu(Control parent) {
		return null;
	}

	// open the editor given an input and a given editor id
	private void openEditor(ResourceEditorInput input, String editorId) {		
		try	{
			// Only PartInitException is handled here; runtime exceptions from this call chain
			// reach the catch in run and are reported with that method's message instead.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, editorId);
		}
		catch (PartInitException e)	{
			reportError("Could not open the event log editor.", e);
		}
	}

	// log the error and show it to the user
	private void reportError(String message, Exception e) {
		StatusManager.getManager().handle(new Status(IStatus.ERROR, EventlogPlugin.PLUGIN_ID, message, e),
				StatusManager.SHOW | StatusManager.LOG);
	}
}
