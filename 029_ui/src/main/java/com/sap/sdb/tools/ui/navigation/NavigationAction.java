/*
 * Base JFace action that stores the navigation adapter given at construction in a protected field
 * for subclasses to use.
 */
package com.sap.sdb.tools.ui.navigation;

import com.sap.sdb.tools.ui.actions.INavigationAdapter;

import org.eclipse.jface.action.Action;

public class NavigationAction extends Action {

    protected INavigationAdapter navigationAdapter;
	
	public NavigationAction(INavigationAdapter navigationAdapter) {
		this.navigationAdapter = navigationAdapter;
	}
}
