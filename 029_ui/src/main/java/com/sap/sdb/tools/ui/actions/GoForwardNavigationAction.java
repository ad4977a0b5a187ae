/*
 * Steps the adapter's view forward one entry in its navigation history.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.navigation.NavigationAction;

public class GoForwardNavigationAction extends NavigationAction {
	public GoForwardNavigationAction() {
		this(null);
	}

	public GoForwardNavigationAction(INavigationAdapter navigationAdapter) {
		super(navigationAdapter);
		setText("Go Forward");
		setImageDescriptor(ResourceImages.getImageDescriptor("obj16/navigate_forward"));
	}

	public void setNavigationAdapter(INavigationAdapter navigationAdapter) {
		this.navigationAdapter = navigationAdapter;
	}

	public void run() {
		// A missing stack makes run a no-op; the adapter itself is used without a null check.
		if (navigationAdapter.getNavigationStack() != null) {
			IResource input = navigationAdapter.getNavigationInput();
			// The stack gets the current input to step forward from, and its answer becomes the
			// new input.
			IResource resource = navigationAdapter.getNavigationStack().goForward(input);
			navigationAdapter.setNavigationInput(resource);
		}
	}
}
