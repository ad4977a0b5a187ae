/*
 * Collapses each selected resource by looking up the collapse extension registered for it and
 * running a new delegate on it; resources without a definition are skipped.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.extensions.CollapseActionDefinition;
import com.sap.sdb.tools.ui.extensions.ExtensionManager;

import java.util.Iterator;

public class CollapseResourceAction extends BaseResourceAction {

	public CollapseResourceAction() {
		super("Collapse");
	}

	public void run() {

		ExtensionManager manager = UIPlugin.getDefault().getExtensionManager();

		for (Iterator i = getSelectedResources().iterator(); i.hasNext();) {
			final IResource resource = (IResource) i.next();
			CollapseActionDefinition definition;

			definition = manager.getResourceAction().getCollapseActionDefinitionsForResource(resource);

			if (definition != null) {
				// A fresh delegate is created for each resource, and its boolean result is
				// ignored.
				IResourceActionDelegate actionDelegate = (IResourceActionDelegate) definition.createExtension();
				actionDelegate.run(resource);
			}
		}

	}

}
