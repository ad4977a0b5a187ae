/*
 * Builds the toolbar for a sub-tree explorer view. It holds connect and connect-as buttons, back,
 * forward and up navigation taken from a NavigationActionGroup, a collapse-all button and a link
 * toggle. The constructor creates every action through makeActions, so the fields are set before
 * fillActionBars adds them to the toolbar. updateActionBars sets the connect button from the core
 * user's open state. When a context is set, it also points navigation and collapse-all at that
 * context's viewer.
 */
package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.actiongroups.NavigationActionGroup;
import com.sap.sdb.tools.ui.actions.CollapseAllAction;
import com.sap.sdb.tools.ui.actions.ToggleLinkingAction;
import com.sap.sdb.tools.ui.explorer.actions.ConnectUserAction;
import com.sap.sdb.tools.ui.explorer.actions.ConnectUserAsAction;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionGroup;

/**
 * Defines the set of <code>ExplorerEasyView</code> actions.
 */
public class ExplorerSubTreeViewActionGroup extends ActionGroup {

	/**
	 * The view part that both connect actions are built with.
	 */
	private IViewPart part;
	/**
	 * The multi viewer that the link toggle acts on; its linking state sets the toggle's checked
	 * state on every update.
	 */
	private ExplorerMultiViewer viewer;
	
	// context free
	private ConnectUserAction		connectUserAction;
	private ConnectUserAsAction		connectUserAsAction;
	
	private NavigationActionGroup 	navigationGroup;
	private CollapseAllAction		collapseAllAction;
	private ToggleLinkingAction		toggleLinkingAction;
	
	/**
	 * Constructor.
	 * 
	 * @param part the view part. 
	 * @param viewer the multi viewer.
	 */
	public ExplorerSubTreeViewActionGroup(IViewPart part, ExplorerMultiViewer viewer) {
		super();
		
		this.part = part;
		this.viewer = viewer;
		
		// This must run in the constructor, because fillActionBars and updateActionBars use the
		// action fields with no null checks.
		makeActions();
	}

	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);
		IToolBarManager toolBar = actionBars.getToolBarManager();
		// context free
		toolBar.add(connectUserAction);
		toolBar.add(connectUserAsAction);
		
		// Named separators mark groups that other contributions can target by id, such as "open",
		// "additions" and "navigate", each paired with an "-end" marker.
		toolBar.add(new Separator("open")); //$NON-NLS-1$
		toolBar.add(new Separator("open-end")); //$NON-NLS-1$
		toolBar.add(new Separator("additions")); //$NON-NLS-1$
		toolBar.add(new Separator("additions-end")); //$NON-NLS-1$
		
		// A separator with no name, used only as a visual divider between the group markers and
		// the navigation buttons.
		toolBar.add(new Separator());
		
		toolBar.add(new Separator("navigate")); //$NON-NLS-1$
		toolBar.add(navigationGroup.getGoBackNavigationAction());
		toolBar.add(navigationGroup.getGoForwardNavigationAction());
		toolBar.add(navigationGroup.getGoUpNavigationAction());
		toolBar.add(new Separator("navigate-end"));
	
		toolBar.add(collapseAllAction);
		toolBar.add(toggleLinkingAction);
	}
		
	/**
	 * Update the actions.
	 */
	public void updateActionBars() {
		
		// One action does both jobs. While a user is open it shows the disconnect icon and tooltip
		// and connect-as is disabled; otherwise it shows connect and connect-as is enabled.
		if (CorePlugin.getCoreUser().isOpen()) {
			connectUserAction.setImageDescriptor(ResourceImages.getToolImageDescriptor("disconnect", true));
			connectUserAction.setToolTipText("Disconnect User");
			connectUserAsAction.setEnabled(false);
		} else {
			connectUserAction.setImageDescriptor(ResourceImages.getToolImageDescriptor("connect", true));
			connectUserAction.setToolTipText("Connect User");
			connectUserAsAction.setEnabled(true);
		}
		
		// The cast requires that any context given to setContext be an
		// ExplorerEasyViewActionContext; getContext is null until one is set.
		ExplorerEasyViewActionContext actionContext = (ExplorerEasyViewActionContext)getContext();
		
		// With no context, navigation and collapse-all keep the viewer they were last given.
		if (actionContext != null) {
			navigationGroup.updateActionBars(actionContext.getViewer());
			collapseAllAction.setViewer(actionContext.getViewer().getTreeViewer());
		}
		
		toggleLinkingAction.setChecked(viewer.isLinkingEnabled());
		
		super.updateActionBars();
	}
	
	/**
	 * Make the actions for the group.
	 */
	private void makeActions() {
		connectUserAction 	= new ConnectUserAction(part);
		connectUserAsAction = new ConnectUserAsAction(part);
		navigationGroup = new NavigationActionGroup();
		collapseAllAction = new CollapseAllAction();
		toggleLinkingAction = new ToggleLinkingAction(viewer);
	}
	
}
