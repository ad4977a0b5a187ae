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
 * Action group for the Explorer Easy View.
 */
public class ExplorerEasyViewActionGroup extends ActionGroup {
	/** Parent view part. */
	private IViewPart part;

	/** The actions are delegated based on the viewer. Therefore the Explorer Multi Viewer's actions become active. */
	private ExplorerMultiViewer viewer;

	/** Delegate to login the selected user. */
	private ConnectUserAction connectUserAction;

	/** Delegate to login the selected user. */
	private ConnectUserAsAction connectUserAsAction;

	/** Navigation action group. Will supply navigation actions. */
	private NavigationActionGroup navigationGroup;

	/** Collapse all action. */
	private CollapseAllAction collapseAllAction;

	/** Show toggle linking action. */
	private ToggleLinkingAction toggleLinkingAction;

	/**
	 * Constructor.
	 * 
	 * @param part parent view part
	 * @param viewer viewer, actions are delegated to
	 */
	public ExplorerEasyViewActionGroup(IViewPart part, ExplorerMultiViewer viewer) {
		this.part = part;
		this.viewer = viewer;
		// Actions must exist before fillActionBars or updateActionBars runs, because both use them
		// without null checks.
		makeActions();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.actions.ActionGroup#fillActionBars(org.eclipse.ui.IActionBars)
	 */
	@Override
	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);

		IToolBarManager toolBar = actionBars.getToolBarManager();

		toolBar.add(connectUserAction);
		toolBar.add(connectUserAsAction);
		// The named separators mark groups that other contributions can target by id. The order of
		// the adds here fixes the toolbar layout.
		toolBar.add(new Separator("open"));
		toolBar.add(new Separator("open-end"));
		toolBar.add(new Separator("additions"));
		toolBar.add(new Separator("additions-end"));
		toolBar.add(new Separator());
		toolBar.add(new Separator("navigate"));
		toolBar.add(navigationGroup.getGoBackNavigationAction());
		toolBar.add(navigationGroup.getGoForwardNavigationAction());
		toolBar.add(navigationGroup.getGoUpNavigationAction());
		toolBar.add(new Separator("navigate-end"));
		toolBar.add(collapseAllAction);
		toolBar.add(toggleLinkingAction);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.actions.ActionGroup#updateActionBars()
	 */
	@Override
	public void updateActionBars() {
		// One action toggles between connect and disconnect, depending on whether the core user is
		// open. "Connect as" is enabled only while no user is open.
		if (CorePlugin.getCoreUser().isOpen()) {
			connectUserAction.setImageDescriptor(ResourceImages.getToolImageDescriptor("disconnect", true));
			connectUserAction.setToolTipText("Disconnect User");

			connectUserAsAction.setEnabled(false);
		} else {
			connectUserAction.setImageDescriptor(ResourceImages.getToolImageDescriptor("connect", true));
			connectUserAction.setToolTipText("Connect User");

			connectUserAsAction.setEnabled(true);
		}

		// getContext() is null until a context is set. The cast expects any context set on this
		// group to be an ExplorerEasyViewActionContext; any other type throws ClassCastException.
		ExplorerEasyViewActionContext actionContext = (ExplorerEasyViewActionContext) getContext();
		if (actionContext != null) {
			navigationGroup.updateActionBars(actionContext.getViewer());
			collapseAllAction.setViewer(actionContext.getViewer().getTreeViewer());
		}

		toggleLinkingAction.setChecked(viewer.isLinkingEnabled());

		super.updateActionBars();
	}

	/**
	 * Create all actions for the view.
	 */
	private void makeActions() {
		connectUserAction = new ConnectUserAction(part);
		connectUserAsAction = new ConnectUserAsAction(part);
		navigationGroup = new NavigationActionGroup();
		collapseAllAction = new CollapseAllAction();
		// The linking action is bound to the multi viewer, so line 127 syncs its checked state
		// from viewer.isLinkingEnabled().
		toggleLinkingAction = new ToggleLinkingAction(viewer);
	}
}
