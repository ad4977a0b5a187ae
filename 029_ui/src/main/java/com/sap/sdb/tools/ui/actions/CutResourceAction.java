/*
 * Cuts the selected resources: it first places them on the clipboard as text and as a resource
 * array, then deletes them one by one. For a resource with a registered delete extension, a new
 * delegate runs first and can stop the deletion by returning false. After a delete inside a
 * workspace operation, the parent is selected and revealed in the view if the view accepts
 * selection targets. Resources without a definition are deleted directly.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IWorkspaceRunnable;
import com.sap.sdb.tools.ui.Logger;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.extensions.DeleteActionDefinition;
import com.sap.sdb.tools.ui.extensions.ExtensionManager;
import com.sap.sdb.tools.ui.resources.ResourceTransfer;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ISetSelectionTarget;

public class CutResourceAction extends ViewAction {

	public CutResourceAction(IViewPart part) {
		super(part, "Cut", ResourceImages.getToolImageDescriptor("cut_edit", true));
	}

	public void run() {

		String textData = "";
		List selectedResources = getSelectedResources();
		IResource[] transferResources = new IResource[selectedResources.size()];

		for (int i = 0; i < selectedResources.size(); i++) {
			textData += selectedResources.get(i).toString() + UIPlugin.LINE_SEP;
			transferResources[i] = (IResource) selectedResources.get(i);
		}

		TextTransfer textTransfer = TextTransfer.getInstance();
		ResourceTransfer resTransfer = ResourceTransfer.getInstance();

		Transfer[] transfers = new Transfer[] { textTransfer, resTransfer };
		Object[] data = new Object[] { textData, transferResources };

		// Unlike copy, the clipboard is set even for an empty selection, and the finally block
		// disposes it even if setContents throws.
		Clipboard clipboard = new Clipboard(null);
		try {
			clipboard.setContents(data, transfers);
		} finally {
			clipboard.dispose();
		}

		ExtensionManager manager = UIPlugin.getDefault().getExtensionManager();

		for (Iterator i = getSelectedResources().iterator(); i.hasNext();) {
			final IResource resource = (IResource) i.next();
			DeleteActionDefinition definition;

			definition = manager.getResourceAction().getDeleteActionDefinitionsForResource(resource);

			if (definition != null) {
				IResourceActionDelegate actionDelegate = (IResourceActionDelegate) definition.createExtension();
				// A false result leaves this resource in place; the loop goes on with the next
				// one.
				boolean proceed = actionDelegate.run(resource);
				if (proceed) {
					// The parent is read before deletion so it can still be revealed once the
					// resource is gone.
					final IResource parent = resource.getParent();
					IWorkspaceRunnable operation = new IWorkspaceRunnable() {
						public void run(IProgressMonitor monitor) throws CoreException {
							resource.delete();
						}
					};

					try {
						// Runs with a null progress monitor; a CoreException is logged, skips the
						// reselection and does not stop the loop.
						resource.getWorkspace().run(operation, null);
						if (parent != null) {
							IViewPart viewPart = getViewPart();
							if (viewPart instanceof ISetSelectionTarget) {
								ISetSelectionTarget selectionTarget = (ISetSelectionTarget) viewPart;
								selectionTarget.selectReveal(new StructuredSelection(parent));
							}
						}
					} catch (CoreException e) {
						Logger.log(e);
					}
				}
			} else {
				// Without a definition the resource is deleted at once, outside a workspace
				// operation, with no veto and no reselection.
				resource.delete();
			}
		}
	}
}
