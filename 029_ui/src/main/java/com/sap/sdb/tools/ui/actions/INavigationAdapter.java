/*
 * Contract a view implements so navigation actions can read and replace the resource it shows and
 * reach its history stack.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.navigation.NavigationStack;

public interface INavigationAdapter {

	public NavigationStack getNavigationStack();

	public IResource getNavigationInput();

	public void setNavigationInput(IResource resource);

	public IResource getNavigateInto();

	public IResource getNavigateUp();
}
