/*
 * Opens each selected resource by creating the open extension registered for it and running the
 * delegate; resources with no definition are skipped.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.extensions.ExtensionManager;
import com.sap.sdb.tools.ui.extensions.OpenActionDefinition;

import java.util.Iterator;

public class OpenResourceAction extends BaseResourceAction {

	public OpenResourceAction() {
		super("Open");
	}

	public void run() {

		ExtensionManager manager = UIPlugin.getDefault().getExtensionManager();

		for (Iterator i = getSelectedResources().iterator(); i.hasNext();) {
			final IResource resource = (IResource) i.next();
			OpenActionDefinition definition;

			definition = manager.getResourceAction().getOpenActionDefinitionsForResource(resource);

			if (definition != null) {
				IResourceActionDelegate actionDelegate = (IResourceActionDelegate) definition.createExtension();
				// The delegate's boolean result is ignored, so one refusal does not stop the
				// remaining resources.
				actionDelegate.run(resource);
			}
		}
	}

}
