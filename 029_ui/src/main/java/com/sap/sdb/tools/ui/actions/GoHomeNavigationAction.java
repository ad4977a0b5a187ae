/*
 * Resets the adapter's view to the home resource held by its navigation stack.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.navigation.NavigationAction;

public class GoHomeNavigationAction extends NavigationAction {
	public GoHomeNavigationAction() {
		this(null);
	}

	public GoHomeNavigationAction(INavigationAdapter navigationAdapter) {
		super(navigationAdapter);
		setText("Go Home");
		setImageDescriptor(ResourceImages.getImageDescriptor("obj16/navigate_home"));
	}

	public void setNavigationAdapter(INavigationAdapter navigationAdapter) {
		this.navigationAdapter = navigationAdapter;
	}

	public void run() {
		// Does nothing without a stack; unlike back and forward, goHome needs no current input.
		if (navigationAdapter.getNavigationStack() != null) {
			// The resource returned by the stack becomes the input without any null check.
			IResource resource = navigationAdapter.getNavigationStack().goHome();
			navigationAdapter.setNavigationInput(resource);
		}
	}

}
