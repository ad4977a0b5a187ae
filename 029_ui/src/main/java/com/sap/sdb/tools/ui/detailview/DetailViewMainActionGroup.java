/*
 * Builds the detail table view's context menu and toolbar and keeps its resource actions enabled
 * to match the current selection. The constructor creates all actions and a nested edit action
 * group once. setContext must be called before fillContextMenu or updateActionBars, because both
 * read the selection from the context and pass it on to the edit group. fillContextMenu adds the
 * open, refresh and properties entries only when the selected resources allow them.
 * updateActionBars recomputes enablement from the selected IResource objects, and sets the
 * up-navigation state from the resource the viewer currently shows.
 */
package com.sap.sdb.tools.ui.detailview;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.actiongroups.EditActionGroup;
import com.sap.sdb.tools.ui.actions.CollapseResourceAction;
import com.sap.sdb.tools.ui.actions.ExpandResourceAction;
import com.sap.sdb.tools.ui.actions.MoveResourceAction;
import com.sap.sdb.tools.ui.actions.OpenResourceAction;
import com.sap.sdb.tools.ui.actions.RefreshResourceAction;
import com.sap.sdb.tools.ui.actions.RenameResourceAction;
import com.sap.sdb.tools.ui.actions.UpNavigateAction;
import com.sap.sdb.tools.ui.extensions.ExtensionManager;
import com.sap.sdb.tools.ui.extensions.OpenActionDefinition;
import com.sap.sdb.tools.ui.resources.ResourceUtil;

import java.util.Iterator;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * Action group for main actions of the detail view
 * 
 */
public class DetailViewMainActionGroup extends ActionGroup {

	/**
	 * The owning view: makeActions passes it to the actions that need a view or site, and
	 * updateActionBars casts it to DetailView to read the resource being shown.
	 */
	private IViewPart viewPart;

	/**
	 * Acts as the selection provider for the properties dialog action (see getSelectionProvider).
	 */
	private DetailTableViewer viewer;

	/**
	 * Nested group for edit actions; it receives the same context, menu, action bars and dispose
	 * calls as this group.
	 */
	private EditActionGroup editGroup = null;

	// Detail view actions
	private OpenResourceAction openResourceAction;

	private MoveResourceAction moveResourceAction;

	private RenameResourceAction renameResourceAction;

	private RefreshResourceAction refreshResourceAction;

	private PropertyDialogAction propertyDialogAction;

	/**
	 * Toolbar action whose enablement depends on the resource shown in the viewer, not on the
	 * selection.
	 */
	private UpNavigateAction upNavigateAction;

	/**
	 * Expand and collapse are placed in no menu here; they run only through runExpandAction and
	 * runCollapseAction.
	 */
	private ExpandResourceAction expandResourceAction;

	private CollapseResourceAction collapseResourceAction;

	public DetailViewMainActionGroup(IViewPart part, DetailTableViewer viewer) {
		this.viewPart = part;
		this.viewer = viewer;
		// Both fields must be assigned before this call, because the refresh, properties, edit and
		// up-navigation actions are built from viewPart and the viewer.
		makeActions();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionGroup#setContext(org.eclipse.ui.actions.ActionContext)
	 */
	public void setContext(ActionContext context) {
		super.setContext(context);
		// Forwarding the context keeps the edit group's menu entries and enablement on the same
		// selection as this group.
		editGroup.setContext(context);
	}

	public void fillContextMenu(IMenuManager menu) {
		// The cast assumes the context holds a structured selection, which a table viewer
		// provides.
		IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
		// Named separators create group slots that other contributors can target; the open, edit,
		// refresh and properties entries go between them in this fixed order.
		menu.add(new Separator("top"));
		menu.add(new Separator("top-end"));
		menu.add(new Separator("add"));
		menu.add(new Separator("add-end"));
		menu.add(new Separator("new"));
		menu.add(new Separator("new-end"));

		menu.add(new Separator("open"));
		// Open is listed only if every selected resource has an open action extension; an empty
		// selection also passes this test.
		if (allResourcesHaveOpenActionExtension(selection)) {
			menu.add(openResourceAction);
		}
		menu.add(new Separator("open-end"));

		menu.add(new Separator("tasks"));
		menu.add(new Separator("tasks-end"));

		editGroup.fillContextMenu(menu);

		menu.add(new Separator());

		// refresh action
		if (!allResourcesHideRefresh(selection)) {
			// Refresh is left out only when every selected resource asks to hide it, so an empty
			// selection hides it as well.
			menu.add(refreshResourceAction);
			menu.add(new Separator());
		}

		menu.add(new Separator("close"));
		menu.add(new Separator("close-end"));
		menu.add(new Separator("additions"));
		menu.add(new Separator("additions-end"));

		// Dynamically fill in the Properties menu
		if (propertyDialogAction.isApplicableForSelection(selection)) {
			// The action receives the selection just before it is added so that its state matches
			// this menu; it is skipped when it does not apply to the selection.
			propertyDialogAction.selectionChanged(selection);
			menu.add(propertyDialogAction);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionGroup#fillActionBars(org.eclipse.ui.IActionBars)
	 */
	public void fillActionBars(IActionBars actionBars) {
		IToolBarManager toolBar = actionBars.getToolBarManager();
		toolBar.add(new Separator());
		// The up-navigation button is placed after a separator, ahead of anything the edit group
		// adds.
		toolBar.add(upNavigateAction);

		super.fillActionBars(actionBars);
		editGroup.fillActionBars(actionBars);

		// Global handlers let the workbench's shared Move, Rename, Refresh and Properties commands
		// run this view's actions while the view is active.
		actionBars.setGlobalActionHandler(ActionFactory.MOVE.getId(), moveResourceAction);
		actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(), renameResourceAction);
		actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshResourceAction);
		actionBars.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), propertyDialogAction);
	}

	public void updateActionBars() {
		IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
		// Enablement of move, rename, refresh and properties is computed from the selection before
		// each action is given that selection.
		checkActions(selection);

		editGroup.updateActionBars();

		openResourceAction.selectionChanged(selection);
		moveResourceAction.selectionChanged(selection);
		renameResourceAction.selectionChanged(selection);
		refreshResourceAction.selectionChanged(selection);
		propertyDialogAction.selectionChanged(selection);
		expandResourceAction.selectionChanged(selection);
		collapseResourceAction.selectionChanged(selection);

		// Up navigation is enabled only when the shown resource has a parent that is not the root.
		// For example, a folder directly under the root has a parent whose isRoot() is true, so
		// the action stays disabled; a missing resource or parent also disables it.
		IResource res = ((DetailView) viewPart).getViewer().getResource();
		if (res != null) {
			IResource parent = res.getParent();
			if (parent != null) {
				if (parent.isRoot()) {
					upNavigateAction.setEnabled(false);
				} else {
					upNavigateAction.setEnabled(true);
				}
			} else {
				upNavigateAction.setEnabled(false);
			}
		} else {
			upNavigateAction.setEnabled(false);
		}

		super.updateActionBars();
	}

	public void dispose() {
		editGroup.dispose();
		propertyDialogAction.dispose();
		super.dispose();
	}

	public void handleKeyPressed(KeyEvent event) {
	}

	/**
	 * The selection argument is not used; the open action works from the selection it last
	 * received through selectionChanged.
	 */
	public void runDefaultAction(IStructuredSelection selection) {
		openResourceAction.run();
	}

	public void runExpandAction(IResource selectedResource) {
		// The target resource is set explicitly before each run, so these actions act on the
		// passed resource rather than on the current selection.
		expandResourceAction.setResource(selectedResource);
		expandResourceAction.run();
	}

	public void runCollapseAction(IResource selectedResource) {
		collapseResourceAction.setResource(selectedResource);
		collapseResourceAction.run();
	}

	/*
	 * Creates and initializes actions.
	 */
	protected void makeActions() {
		openResourceAction = new OpenResourceAction();
		moveResourceAction = new MoveResourceAction();
		renameResourceAction = new RenameResourceAction();
		refreshResourceAction = new RefreshResourceAction(viewPart);
		// The properties action follows the viewer through getSelectionProvider, so viewer must
		// already be assigned when this runs.
		propertyDialogAction = new PropertyDialogAction(viewPart.getSite(), getSelectionProvider());
		expandResourceAction = new ExpandResourceAction();
		collapseResourceAction = new CollapseResourceAction();

		editGroup = new EditActionGroup(viewPart);

		upNavigateAction = new UpNavigateAction(viewPart);
	}

	/**
	 * Returns the selection provider.
	 *
	 * @return the selection provider
	 */
	protected ISelectionProvider getSelectionProvider() {
		return viewer;
	}

	/**
	 * Move and rename start enabled, and the first resource that cannot move or rename clears the
	 * matching flag. Any element that is not an IResource disables both and stops the scan. For an
	 * empty selection the loop never runs, so both stay enabled.
	 */
	private void checkActions(IStructuredSelection selection) {
		boolean enableMove = true;
		boolean enableRename = true;
		for (Iterator i = selection.iterator(); i.hasNext();) {
			Object o = i.next();
			if (!(o instanceof IResource)) {
				enableMove = false;
				enableRename = false;
				break;
			}
			IResource r = (IResource) o;
			if (enableMove && !r.canMove()) {
				enableMove = false;
			}
			if (enableRename && !r.canRename()) {
				enableRename = false;
			}
		}
		moveResourceAction.setEnabled(enableMove);
		renameResourceAction.setEnabled(enableRename);
		refreshResourceAction.setEnabled(checkEnableRefreshAction(selection));
		// Properties are enabled only when exactly one element is selected.
		propertyDialogAction.setEnabled(selection.size() == 1);
	}

	/**
	 * Elements that are not IResource are skipped, so a selection that contains no resources
	 * returns true.
	 */
	private boolean allResourcesHaveOpenActionExtension(
			IStructuredSelection selection) {
		ExtensionManager registry = UIPlugin.getDefault().getExtensionManager();
		for (Iterator i = selection.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof IResource) {
				OpenActionDefinition d =
					registry.getResourceAction().getOpenActionDefinitionsForResource((IResource) o);
				if (d == null) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Refresh is enabled only if ResourceUtil reports that the selection has a single type and
	 * every selected resource can refresh.
	 */
	private boolean checkEnableRefreshAction(IStructuredSelection selection) {
		if (ResourceUtil.haveSameType(selection) && allResourcesCanRefresh(selection)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Non-resource elements are ignored; the first resource that does not hide refresh ends the
	 * scan with false.
	 */
	private boolean allResourcesHideRefresh(IStructuredSelection selection) {
		for (Iterator i = selection.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof IResource) {
				IResource r = (IResource) o;
				if (!r.hideRefresh()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Non-resource elements are ignored; the first resource that cannot refresh ends the scan with
	 * false.
	 */
	private boolean allResourcesCanRefresh(IStructuredSelection selection) {
		for (Iterator i = selection.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof IResource) {
				IResource r = (IResource) o;
				if (!r.canRefresh()) {
					return false;
				}
			}
		}
		return true;
	}

}
