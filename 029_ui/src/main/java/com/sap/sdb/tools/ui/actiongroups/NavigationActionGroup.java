/*
 * Manages the go-into, back, forward and up navigation actions plus a go-home action, all built
 * around one INavigationAdapter that reports where navigation can lead. updateActionBars asks the
 * adapter for the go-into target, the navigation stack and the up target, and enables each action
 * from those answers. updateActionBars(INavigationAdapter) switches the adapter on the group and
 * on all five actions, then recomputes enablement. Only go-into appears in the context menu; back,
 * forward and up are reached through global handlers.
 */
package com.sap.sdb.tools.ui.actiongroups;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.GoBackNavigationAction;
import com.sap.sdb.tools.ui.actions.GoForwardNavigationAction;
import com.sap.sdb.tools.ui.actions.GoHomeNavigationAction;
import com.sap.sdb.tools.ui.actions.GoIntoNavigationAction;
import com.sap.sdb.tools.ui.actions.GoUpNavigationAction;
import com.sap.sdb.tools.ui.actions.INavigationAdapter;
import com.sap.sdb.tools.ui.navigation.NavigationStack;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;

public class NavigationActionGroup extends ActionGroup {

	private INavigationAdapter navigationAdapter;
	
	private GoIntoNavigationAction goIntoNavigationAction;
	private GoBackNavigationAction goBackNavigationAction;
	private GoForwardNavigationAction goForwardNavigationAction;
	private GoUpNavigationAction goUpNavigationAction;
	private GoHomeNavigationAction goHomeNavigationAction;
	
	public NavigationActionGroup() {
		// Starts with no adapter. One must be supplied through
		// updateActionBars(INavigationAdapter) before the enablement checks run, since they read
		// the adapter directly.
		this(null);
	}
	
	public NavigationActionGroup(INavigationAdapter navigationAdapter) {
		this.navigationAdapter = navigationAdapter;
		
		makeActions();
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		menu.add(goIntoNavigationAction);
	}
	
	@Override
	public void fillActionBars(IActionBars actionBars) {
		// Go-home is kept in step with the adapter but is not bound to a global handler; it runs
		// through goHome.
		actionBars.setGlobalActionHandler(ActionFactory.GO_INTO.getId(), goIntoNavigationAction);
		actionBars.setGlobalActionHandler(ActionFactory.BACK.getId(), goBackNavigationAction);
		actionBars.setGlobalActionHandler(ActionFactory.FORWARD.getId(), goForwardNavigationAction);
		actionBars.setGlobalActionHandler(ActionFactory.UP.getId(), goUpNavigationAction);
	
		super.fillActionBars(actionBars);
	}
	
	@Override
	public void updateActionBars() {
		// canGoInto also stores the go-into target on the action, so whether it is enabled and
		// what it will open come from the same adapter call.
		goIntoNavigationAction.setEnabled(canGoInto());
		goBackNavigationAction.setEnabled(canGoBack());
		goForwardNavigationAction.setEnabled(canGoForward());
		goUpNavigationAction.setEnabled(canGoUp());
		
		super.updateActionBars();
	}
	
	public void updateActionBars(INavigationAdapter navigationAdapter) {
		this.navigationAdapter = navigationAdapter;
		
		// Each action holds its own adapter reference, so all five must be switched along with the
		// field.
		goIntoNavigationAction.setNavigationAdapter(navigationAdapter);
		goBackNavigationAction.setNavigationAdapter(navigationAdapter);
		goForwardNavigationAction.setNavigationAdapter(navigationAdapter);
		goUpNavigationAction.setNavigationAdapter(navigationAdapter);
		goHomeNavigationAction.setNavigationAdapter(navigationAdapter);
		
		updateActionBars();
	}
	
	protected void makeActions() {
		// Called from the constructor after the adapter field is set, so every action starts with
		// the same adapter, which may be null.
		goIntoNavigationAction = new GoIntoNavigationAction(navigationAdapter);
		goBackNavigationAction = new GoBackNavigationAction(navigationAdapter);
		goForwardNavigationAction = new GoForwardNavigationAction(navigationAdapter);
		goUpNavigationAction = new GoUpNavigationAction(navigationAdapter);
		goHomeNavigationAction = new GoHomeNavigationAction(navigationAdapter);
	}
	
	public GoIntoNavigationAction getGoIntoNavigationAction() {
		return goIntoNavigationAction;
	}
	
	public GoBackNavigationAction getGoBackNavigationAction() {
		return goBackNavigationAction;
	}
	
	public GoForwardNavigationAction getGoForwardNavigationAction() {
		return goForwardNavigationAction;
	}
	
	public GoUpNavigationAction getGoUpNavigationAction() {
		return goUpNavigationAction;
	}
	
	public GoHomeNavigationAction getHomeUpNavigationAction() {
		return goHomeNavigationAction;
	}
	
	public void goHome(IResource resource) {
		goHomeNavigationAction.run();
	}
	
	private boolean canGoInto() {
		IResource resource = navigationAdapter.getNavigateInto();
		// The target is stored even when null, which clears any earlier one.
		goIntoNavigationAction.setResource(resource);
		return resource != null;
	}
	
	private boolean canGoBack() {
		NavigationStack navigationStack = navigationAdapter.getNavigationStack();
		// Without a navigation stack there is no history, so back and forward stay disabled.
		if(navigationStack != null) {
			return navigationStack.canGoBack();
		}
		
		return false;
	}
	
	private boolean canGoForward() {
		NavigationStack navigationStack = navigationAdapter.getNavigationStack();
		if(navigationStack != null) {
			return navigationStack.canGoForward();
		}
		
		return false;
	}
	
	private boolean canGoUp() {
		return navigationAdapter.getNavigateUp() != null;
	}
}
