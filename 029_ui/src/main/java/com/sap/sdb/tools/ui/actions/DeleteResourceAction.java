/*
 * Deletes each selected resource. Its delete extension, if any, is asked first through a new
 * delegate, which also receives the active part when it implements IResourceActionDelegate2. An
 * approved deletion runs as a workspace operation, and the view then reveals the parent.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IWorkspaceRunnable;
import com.sap.sdb.tools.ui.Logger;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.extensions.DeleteActionDefinition;
import com.sap.sdb.tools.ui.extensions.ExtensionManager;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ISetSelectionTarget;

public class DeleteResourceAction extends ViewAction {

	public DeleteResourceAction(IViewPart viewPart) {
		super(viewPart, "Delete", ResourceImages.getToolImageDescriptor("delete_edit", true));
	}

	public void run() {

		ExtensionManager manager = UIPlugin.getDefault().getExtensionManager();

		for (Iterator i = getSelectedResources().iterator(); i.hasNext();) {
			final IResource resource = (IResource) i.next();
			DeleteActionDefinition definition;

			definition = manager.getResourceAction().getDeleteActionDefinitionsForResource(resource);

			if (definition != null) {
				IResourceActionDelegate actionDelegate = (IResourceActionDelegate) definition.createExtension();
				// The part comes from getWorkbenchPart, so it falls back to the window's active
				// part when no part was stored.
				if (actionDelegate instanceof IResourceActionDelegate2)
					((IResourceActionDelegate2) actionDelegate).setActivePart(getWorkbenchPart());

				boolean proceed = actionDelegate.run(resource);
				if (proceed) {

					final IResource parent = resource.getParent();
					IWorkspaceRunnable operation = new IWorkspaceRunnable() {
						public void run(IProgressMonitor monitor) throws CoreException {
							resource.delete();
						}
					};

					try {
						// A CoreException is logged and the next resource is still processed.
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
				// With no definition, no delegate is consulted and the parent is not reselected.
				resource.delete();
			}
		}
	}
}
