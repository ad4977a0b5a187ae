/*
 * Moves the adapter's view up to the parent of its current input, recording that input in the
 * history.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.navigation.NavigationAction;

public class GoUpNavigationAction extends NavigationAction {
	public GoUpNavigationAction() {
		this(null);
	}

	public GoUpNavigationAction(INavigationAdapter navigationAdapter) {
		super(navigationAdapter);
		setText("Up One Level");
		setImageDescriptor(ResourceImages.getImageDescriptor("obj16/navigate_up_folder"));
	}

	public void setNavigationAdapter(INavigationAdapter navigationAdapter) {
		this.navigationAdapter = navigationAdapter;
	}

	public void run() {
		if (navigationAdapter.getNavigationStack() != null) {
			IResource input = navigationAdapter.getNavigationInput();
			// Pushes the current input before replacing it, so going back returns to it; the input
			// must be non-null, and a null parent becomes the new input.
			navigationAdapter.getNavigationStack().pushBack(input);
			navigationAdapter.setNavigationInput(input.getParent());
		}
	}
}
