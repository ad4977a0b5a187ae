/*
 * Steps the adapter's view back one entry in its navigation history.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.navigation.NavigationAction;

public class GoBackNavigationAction extends NavigationAction {

	public GoBackNavigationAction() {
		this(null);
	}

	public GoBackNavigationAction(INavigationAdapter navigationAdapter) {
		super(navigationAdapter);
		setText("Go Back");
		setImageDescriptor(ResourceImages.getImageDescriptor("obj16/navigate_back"));
	}

	public void setNavigationAdapter(INavigationAdapter navigationAdapter) {
		this.navigationAdapter = navigationAdapter;
	}

	public void run() {
		// A missing stack makes run a no-op; the adapter itself is used without a null check.
		if (navigationAdapter.getNavigationStack() != null) {
			IResource input = navigationAdapter.getNavigationInput();
			// The stack gets the current input to step back from, and its answer becomes the new
			// input.
			IResource resource = navigationAdapter.getNavigationStack().goBack(input);
			navigationAdapter.setNavigationInput(resource);
		}
	}
}
