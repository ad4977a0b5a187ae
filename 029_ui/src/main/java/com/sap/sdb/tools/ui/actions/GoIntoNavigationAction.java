/*
 * Navigates the adapter's view into a resource chosen beforehand through setResource, recording
 * the current input so it can be returned to.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.navigation.NavigationAction;

public class GoIntoNavigationAction extends NavigationAction {
	/**
	 * Target of the next run; run does nothing while it is null.
	 */
	private IResource resource;

	public GoIntoNavigationAction() {
		this(null);
	}

	public GoIntoNavigationAction(INavigationAdapter navigationAdapter) {
		super(navigationAdapter);
		setText("Go Into");
	}

	public void setNavigationAdapter(INavigationAdapter navigationAdapter) {
		this.navigationAdapter = navigationAdapter;
	}

	public void setResource(IResource resource) {
		this.resource = resource;
	}

	public void run() {
		if (resource != null) {
			if (navigationAdapter.getNavigationStack() != null) {
				Object input = navigationAdapter.getNavigationInput();
				// Only an IResource input is pushed onto the back history, and only then does the
				// target become the new input.
				if (input instanceof IResource) {
					navigationAdapter.getNavigationStack().pushBack((IResource) input);
					navigationAdapter.setNavigationInput(resource);
				}
			}
		}
	}
}
