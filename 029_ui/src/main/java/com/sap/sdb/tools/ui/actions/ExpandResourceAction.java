/*
 * Expands each selected resource by running a new delegate created from the expand extension
 * registered for that resource; resources without one are skipped.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.extensions.ExpandActionDefinition;
import com.sap.sdb.tools.ui.extensions.ExtensionManager;

import java.util.Iterator;

public class ExpandResourceAction extends BaseResourceAction {

	public ExpandResourceAction() {
		super("Expand");
	}

	public void run() {

		ExtensionManager manager = UIPlugin.getDefault().getExtensionManager();

		for (Iterator i = getSelectedResources().iterator(); i.hasNext();) {
			final IResource resource = (IResource) i.next();
			ExpandActionDefinition definition;

			definition = manager.getResourceAction().getExpandActionDefinitionsForResource(resource);

			if (definition != null) {
				IResourceActionDelegate actionDelegate = (IResourceActionDelegate) definition.createExtension();
				// The delegate's boolean result is ignored, and one delegate instance is created
				// per resource.
				actionDelegate.run(resource);

			}
		}

	}

}
