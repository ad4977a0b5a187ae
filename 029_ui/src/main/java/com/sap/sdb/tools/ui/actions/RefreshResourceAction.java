package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.extensions.ExtensionManager;
import com.sap.sdb.tools.ui.extensions.RefreshActionDefinition;

import java.util.Iterator;

import org.eclipse.ui.IViewPart;

/**
 * The Refresh action for the resource tree viewer which initialize
 * and execute refresh the selected resources. If there is a refresh
 * action definition(s) then execution is delegated through well-known
 * extension point.
 * 
 */
public class RefreshResourceAction extends ViewAction {

	/**
	 * Constructor
	 *
	 * @param viewPart
	 */
	public RefreshResourceAction(IViewPart viewPart) {
		super(viewPart, "Refresh", ResourceImages.getToolImageDescriptor("refresh", true));
	}

	/**
	 * Refresh the selected resources (non-Javadoc)
	 * 
	 * @see com.sap.sdb.tools.ui.actions.BaseResourceAction#run()
	 */
	@Override
	public void run() {
		ExtensionManager manager = UIPlugin.getDefault().getExtensionManager();
		// Every selected element is cast to IResource, and each one is refreshed on its own.
		for (Iterator i = getSelectedResources().iterator(); i.hasNext(); ) {
			IResource resource = (IResource) i.next();
			RefreshActionDefinition[] ad = manager.getResourceAction().getRefreshActionDefinitionsForResource(resource);
			// With no refresh definitions the resource refreshes itself; with any, the delegates
			// do all the work and refresh is not called directly.
			if (ad.length == 0) {
				resource.refresh();
			} else {
				for (int j = 0; j < ad.length; j++) {
					// A new delegate is created for each definition and each resource, and is
					// given the active part before run when it supports that.
					IResourceActionDelegate delegate = (IResourceActionDelegate) ad[j].createExtension();
					if (delegate instanceof IResourceActionDelegate2) {
						((IResourceActionDelegate2) delegate).setActivePart(getWorkbenchPart());
					}
					if (delegate.run(resource)) {}
				}
			}
		}
	}
}
