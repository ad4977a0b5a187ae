/*
 * Assembles the full context menu and global action handlers of the tree view. It delegates the
 * edit entries to an EditActionGroup and the navigation entries to a NavigationActionGroup, both
 * created and owned here. The menu is laid out as named separators and group markers in a fixed
 * order, and the Open, Refresh and Properties entries are added only when the selection allows
 * them. updateActionBars computes enablement for move, rename, refresh and properties, refreshes
 * both child groups, and then passes the selection to each action. The public run methods let the
 * viewer trigger open, expand and collapse directly.
 */
package com.sap.sdb.tools.ui.actiongroups;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.actions.CollapseAllAction;
import com.sap.sdb.tools.ui.actions.CollapseResourceAction;
import com.sap.sdb.tools.ui.actions.ExpandResourceAction;
import com.sap.sdb.tools.ui.actions.INavigationAdapter;
import com.sap.sdb.tools.ui.actions.IToggleLinkingAdapter;
import com.sap.sdb.tools.ui.actions.MoveResourceAction;
import com.sap.sdb.tools.ui.actions.OpenResourceAction;
import com.sap.sdb.tools.ui.actions.RefreshResourceAction;
import com.sap.sdb.tools.ui.actions.RenameResourceAction;
import com.sap.sdb.tools.ui.actions.ToggleLinkingAction;
import com.sap.sdb.tools.ui.extensions.ExtensionManager;
import com.sap.sdb.tools.ui.extensions.OpenActionDefinition;
import com.sap.sdb.tools.ui.resources.ResourceUtil;
import com.sap.sdb.tools.ui.treeview.TreeViewTreeViewer;

import java.util.Iterator;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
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

public class MainActionGroup extends ActionGroup {

	private IViewPart viewPart;
	/**
	 * The viewer supplies the JFace tree viewer used as selection provider and for collapse-all.
	 * It also serves as the navigation and linking adapter.
	 */
	private TreeViewTreeViewer viewer;
	
	private EditActionGroup editGroup = null;
	
	private OpenResourceAction openResourceAction;
	private MoveResourceAction moveResourceAction;
	private RenameResourceAction renameResourceAction;
	private RefreshResourceAction refreshResourceAction;
	private PropertyDialogAction propertyDialogAction;
	
	private NavigationActionGroup navigationGroup = null;
	
	private CollapseAllAction collapseAllAction;
	private ToggleLinkingAction toggleLinkingAction;
	
	private ExpandResourceAction expandResourceAction;
	private CollapseResourceAction collapseResourceAction;
	
	public MainActionGroup(IViewPart viewPart, TreeViewTreeViewer viewer) {
		this.viewPart = viewPart;
		this.viewer = viewer;
		
		makeActions();
	}
	
	@Override
	public void setContext(ActionContext context) {
		super.setContext(context);
		// Forwarding the context lets the edit group read the same selection. Without it, the edit
		// group's fillContextMenu and updateActionBars would find no context.
		editGroup.setContext(context);
	}
	
	@Override
	public void fillContextMenu(IMenuManager menu) {
		
		IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();
		
		// Named separators and group markers give other menu contributions fixed anchors by id.
		// The order of these add calls is the order in the menu.
		menu.add(new Separator("top"));
		menu.add(new Separator("top-end"));
		
		menu.add(new Separator("add"));
		menu.add(new Separator("add-end"));
		menu.add(new Separator("new"));
		menu.add(new Separator("new-end"));
		
		menu.add(new Separator("open"));
		
		// Open is offered only when every IResource in the selection has an open action
		// definition. Other elements are ignored, and an empty selection passes.
		if(allResourcesHaveOpenActionExtension(selection)) {
			menu.add(openResourceAction);
		}
		
		menu.add(new Separator("open-end"));
		menu.add(new Separator("tasks"));
		
		menu.add(new GroupMarker("tasks1"));
		menu.add(new GroupMarker("tasks2"));
		menu.add(new GroupMarker("tasks3"));
		menu.add(new GroupMarker("tasks4"));
		menu.add(new GroupMarker("tasks5"));
		menu.add(new GroupMarker("tasks6"));
		
		menu.add(new Separator("tasks-end"));
		
		
		menu.add(new Separator("close"));
		menu.add(new Separator("close-end"));

		menu.add(new Separator("navigate"));
		if(navigationGroup != null) {
			navigationGroup.fillContextMenu(menu);
		}
		menu.add(new Separator("navigate-end"));
		
		
		// Edit entries come after the navigate block and before Refresh.
		editGroup.fillContextMenu(menu);
		
		menu.add(new Separator());
		
		// Refresh is left out only when every IResource asks to hide it. An empty selection counts
		// as all hiding, so it gets neither the Refresh entry nor its trailing separator.
		if(!allResourcesHideRefresh(selection)) {
			menu.add(refreshResourceAction);
			
			menu.add(new Separator());
		}
		
		menu.add(new Separator("additions"));
		menu.add(new Separator("additions-end"));
		
		if(propertyDialogAction.isApplicableForSelection(selection)) {
			// The action is given the current selection before it is added, so it reflects what is
			// selected now.
			propertyDialogAction.selectionChanged(selection);
			menu.add(propertyDialogAction);
		}
	}
	
	@Override
	public void fillActionBars(IActionBars actionBars) {
		// The child groups bind their handlers first, and the handlers below cover move, rename,
		// refresh and properties.
		navigationGroup.fillActionBars(actionBars);
		editGroup.fillActionBars(actionBars);
		
		actionBars.setGlobalActionHandler(ActionFactory.MOVE.getId(), moveResourceAction);
		actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(), renameResourceAction);
		actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshResourceAction);
		actionBars.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), propertyDialogAction);		
	}
	
	@Override
	public void updateActionBars() {

		IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();

		// This group's own enablement is computed before the child groups update and before the
		// actions receive the selection.
		checkActions(selection);
		
		editGroup.updateActionBars();
		
		if(navigationGroup != null) {
			navigationGroup.updateActionBars();
		}
		
		openResourceAction.selectionChanged(selection);
		moveResourceAction.selectionChanged(selection);
		renameResourceAction.selectionChanged(selection);
		refreshResourceAction.selectionChanged(selection);
		propertyDialogAction.selectionChanged(selection);
		
		expandResourceAction.selectionChanged(selection);
		collapseResourceAction.selectionChanged(selection);
		
		super.updateActionBars();
	}
	
	@Override
	public void dispose() {
		if(navigationGroup != null) {
			navigationGroup.dispose();
		}
		
		// Disposing the property action releases the listener it holds on the selection provider.
		editGroup.dispose();
		
		propertyDialogAction.dispose();
		
		super.dispose();
	}
	
	public NavigationActionGroup getNavigationActionGroup() {
		return navigationGroup;
	}
	
	public CollapseAllAction getCollapseAllAction() {
		return collapseAllAction;
	}
	
	public ToggleLinkingAction getToggleLinkingAction() {
		return toggleLinkingAction;
	}

	public void handleKeyPressed(KeyEvent event) {
		
	}
	
	public void runDefaultAction(IStructuredSelection selection) {
		openResourceAction.run();
	}
	
	public void runExpandAction(IResource resource) {
		// The resource is stored on the action before run, since run takes no argument; the same
		// holds for collapse below.
		expandResourceAction.setResource(resource);
		expandResourceAction.run();
	}
	
	public void runCollapseAction(IResource resource) {
		collapseResourceAction.setResource(resource);
		collapseResourceAction.run();
	}
	
	protected void makeActions() {
		// Called from the constructor after viewPart and viewer are assigned, because several
		// actions read them. The child groups are created here as well, so setContext and the menu
		// methods rely on this having run.
		openResourceAction = new OpenResourceAction();
		moveResourceAction = new MoveResourceAction();
		renameResourceAction = new RenameResourceAction();
		refreshResourceAction = new RefreshResourceAction(viewPart);
		propertyDialogAction = new PropertyDialogAction(viewPart.getSite(), getSelectionProvider());
		
		expandResourceAction = new ExpandResourceAction();
		collapseResourceAction = new CollapseResourceAction();

		// The viewer acts as navigation adapter through getNavigationAdapter.
		navigationGroup = new NavigationActionGroup(getNavigationAdapter());
		editGroup = new EditActionGroup(viewPart);
		
		collapseAllAction = new CollapseAllAction(viewer.getTreeViewer());
		toggleLinkingAction = new ToggleLinkingAction(getTogglelinkingAdapter());
	}
	
	/**
	 * Protected hooks let a subclass supply a different selection provider or adapters. By default
	 * each returns the viewer or its tree viewer.
	 */
	protected ISelectionProvider getSelectionProvider() {
		return viewer.getTreeViewer();
	}
	
	protected INavigationAdapter getNavigationAdapter() {
		return viewer;
	}
	
	protected IToggleLinkingAdapter getTogglelinkingAdapter() {
		return viewer;
	}
	
	private void checkActions(IStructuredSelection selection) {

		// Move and rename start enabled and are cleared by the first IResource that refuses. Any
		// element that is not an IResource disables both and ends the scan, and an empty selection
		// leaves both enabled.
		boolean enableMove = true; 
		boolean enableRename = true; 
		
		for(Iterator i = selection.iterator(); i.hasNext();) {
			Object next = i.next();
			if(next instanceof IResource) {
				
				IResource resource = (IResource)next;
				
				if(enableMove) {
					enableMove = resource.canMove();
				}
				
				if(enableRename) {
					enableRename = resource.canRename();
				}
				
			} else {
				
				enableMove = false;
				enableRename = false;
				
				break;
			}
		}
		
		moveResourceAction.setEnabled(enableMove);
		renameResourceAction.setEnabled(enableRename);

		refreshResourceAction.setEnabled(checkEnableRefreshAction(selection));
		// Properties need exactly one selected element; with zero or two or more elements the
		// action is disabled.
		propertyDialogAction.setEnabled(selection.size() == 1);
	}
	
	private boolean allResourcesHaveOpenActionExtension(IStructuredSelection selection) {
		
		ExtensionManager extensionManager = UIPlugin.getDefault().getExtensionManager();
		for(Iterator i = selection.iterator(); i.hasNext();) {
			Object next = i.next();
			if(next instanceof IResource) {
				// A null definition for any single resource removes the Open entry for the whole
				// selection.
				OpenActionDefinition definition = extensionManager.getResourceAction().getOpenActionDefinitionsForResource((IResource)next);
				if(definition == null) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	private boolean checkEnableRefreshAction(IStructuredSelection selection) {
		// Refresh needs ResourceUtil.haveSameType on the selection and every IResource able to
		// refresh. The second check skips elements that are not IResource.
		if(ResourceUtil.haveSameType(selection) && allResourcesCanRefresh(selection)) {
			return true;
		}
		
		return false;
	}
	
	private boolean allResourcesHideRefresh(IStructuredSelection selection) {
		
		for(Iterator i = selection.iterator(); i.hasNext();) {
			Object next = i.next();
			if(next instanceof IResource) {
				IResource resource = (IResource)next;
				if(!resource.hideRefresh()) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	private boolean allResourcesCanRefresh(IStructuredSelection selection) {
		
		for(Iterator i = selection.iterator(); i.hasNext();) {
			Object next = i.next();
			if(next instanceof IResource) {
				
				IResource resource = (IResource)next;
				if(!resource.canRefresh()) {
					return false;
				}
			}
		}
		
		return true;
	}
}
