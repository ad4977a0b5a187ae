/*
 * A workbench view that lists the databases of a landscape in a six-column tree, driven by what
 * other parts of the window select. When a resource is selected elsewhere,
 * handleExplorerSelectionChanged finds its landscape and either points the existing root at it or
 * builds the tree once and makes its root the input. Selections inside the tree are passed on
 * through a wrapping selection provider registered with the site, then used to update the action
 * group and the two status-line items. createPartControl must run before these handlers, because
 * they use the viewer, action group and status items it creates.
 */
package com.sap.sdb.tools.ui.dbm.views.databases;

import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IRoot;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.management.IDatabasesDatabase;
import com.sap.sdb.tools.resources.management.IDatabasesRoot;
import com.sap.sdb.tools.resources.management.internal.DatabasesRoot;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.actionbarcontributors.ConnectedUserStatusLineContributionItem;
import com.sap.sdb.tools.ui.actionbarcontributors.StatusLineContributionItem;
import com.sap.sdb.tools.ui.dbm.actiongroups.DatabasesActionGroup;
import com.sap.sdb.tools.ui.dbm.base.DBMBaseUIPlugin;
import com.sap.sdb.tools.ui.dbm.base.util.DatabaseItem;
import com.sap.sdb.tools.ui.dbm.util.ResourceUtil;
import com.sap.sdb.tools.ui.dbm.viewer.DecoratingTableLabelProvider;
import com.sap.sdb.tools.ui.dbm.viewer.ViewerUtil;
import com.sap.sdb.tools.ui.resources.ResourceContentProvider;
import com.sap.sdb.tools.usermanagement.UM_Landscape;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.part.ViewPart;

public class DatabasesView extends ViewPart {
	
	/**
	 * Key under which getTree asks the workspace for a new tree for this view.
	 */
	private static final String VIEW_ID = "com.sap.sdb.tools.ui.dbm.databasesview";

	private static final String STATUS_LINE_ITEM_CONNECTED_USER = "ConnectedUser";
	private static final String STATUS_LINE_ITEM_DATABASE = "Database";
	
	private TreeViewer viewer;
	/**
	 * Built on the first landscape seen and reused after that; later landscapes reach the root
	 * through setUMLandscape instead.
	 */
	private ITree tree;

	/**
	 * Stands in for the tree viewer as the site's selection provider. getSelection and
	 * setSelection go to the viewer, but listeners added here sit in this class's own list and
	 * hear of a change only when handleSelectionChanged calls fireSelectionChanged. The underlying
	 * provider must be set before getSelection or setSelection is called.
	 */
	class ViewSelectionProvider implements ISelectionProvider {
		private ListenerList listeners= new ListenerList();
		private ISelectionProvider underlyingSelectionProvider;

		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.add(listener);
		}
		
		public ISelection getSelection() {
			return getUnderlyingSelectionProvider().getSelection();
		}
				
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.remove(listener);
		}
		
		public void setSelection(ISelection selection) {
			getUnderlyingSelectionProvider().setSelection(selection);
		}
		
		protected ISelectionProvider getUnderlyingSelectionProvider() {
			return underlyingSelectionProvider;
		}
		
		protected void setUnderlyingSelectionProvider(ISelectionProvider underlyingSelectionProvider) {
			this.underlyingSelectionProvider = underlyingSelectionProvider;
		}
		
		protected void fireSelectionChanged(SelectionChangedEvent event) {
			// Loops over the array that ListenerList returns rather than the list itself, so a
			// listener that adds or removes listeners during the callback does not upset the loop.
			Object[] listeners= this.listeners.getListeners();
			for (int i= 0; i < listeners.length; ++i) {
				ISelectionChangedListener l= (ISelectionChangedListener) listeners[i];
				l.selectionChanged(event);
			}
		}
	}

	/**
	 * Adds nothing of its own, so the tree uses ViewerSorter's default ordering by label.
	 */
	class NameSorter extends ViewerSorter {
	}

	/**
	 * Listens to the window's selection service; added in initListeners and removed in dispose.
	 */
	private ISelectionListener explorerSelectionListener = new ISelectionListener() {
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			handleExplorerSelectionChanged(selection);
		}
	};

	private ViewSelectionProvider selectionProvider = new ViewSelectionProvider();

	private DatabasesActionGroup actionGroup;

	/**
	 * Both stay null until createPartControl creates them and adds them to the view's status line.
	 */
	private ConnectedUserStatusLineContributionItem connectedUserStatusLineItem = null; 
	private StatusLineContributionItem databaseStatusLineItem = null;

	public void createPartControl(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		// SWT.MULTI allows several rows to be selected, but the status line only looks at the
		// first one.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		// Each entry pairs a header with a number. Their order has to match the column indices in
		// DatabasesViewLabelProvider, where Name is 0 and Version is 5.
		ViewerUtil.addTreeViewerColumns(viewer, new String[] {
				"Name,200",
				"State,80",
				"Data Area,80",
				"Log Area,80",
				"Sessions,80",
				"Version,100"
		});
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(false);
		viewer.setContentProvider(new ResourceContentProvider());
		viewer.setLabelProvider(new DecoratingTableLabelProvider(new DatabasesViewLabelProvider(), PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
		// This must come before setSelectionProvider so that the site's provider already has a
		// viewer to delegate to.
		getViewSelectionProvider().setUnderlyingSelectionProvider(viewer);
		getSite().setSelectionProvider(getViewSelectionProvider());

		viewer.setSorter(new NameSorter());
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		connectedUserStatusLineItem = new ConnectedUserStatusLineContributionItem(STATUS_LINE_ITEM_CONNECTED_USER);
        getViewSite().getActionBars().getStatusLineManager().add(connectedUserStatusLineItem);
        
        databaseStatusLineItem = new StatusLineContributionItem(STATUS_LINE_ITEM_DATABASE);
        getViewSite().getActionBars().getStatusLineManager().add(databaseStatusLineItem);

		// set listeners on resources selection
		initListeners();
		// create actions
		makeActions();
		//create tree context menu
		initContextMenu();

		// set tree input, if any selection in resource view
		ISelection selection = getSite().getWorkbenchWindow().getSelectionService().getSelection();
		// Seeds the input from the window's current selection, so the view is filled even when it
		// opens after a resource was already selected.
		handleExplorerSelectionChanged(selection);
	}

	public void setFocus() {
		viewer.getTree().setFocus();
	}
	
	public void dispose() {
		// The cast assumes the input is the root that getTree builds. Clearing its children lets
		// the root drop what it loaded for this view.
		IDatabasesRoot root = (IDatabasesRoot)viewer.getInput();
		if (root != null) {
			root.removeAllChildren();
		}
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(explorerSelectionListener);
		super.dispose();
	}

	/**
	 * Reacts only when the first selected element is an IResource with a landscape; anything else
	 * leaves the view as it is. If a root is already the input, it is retargeted with
	 * setUMLandscape and the tree is not rebuilt.
	 */
	protected void handleExplorerSelectionChanged(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			Object obj = structuredSelection.getFirstElement();
			if (obj instanceof IResource) {
				Landscape landscape = ResourceUtil.findLandscape((IResource)obj);
				if (viewer != null && landscape != null) {
		    		UM_Landscape umLandscape = landscape.getLandscape();
					IDatabasesRoot root = (IDatabasesRoot)viewer.getInput();
					if (root != null) {
						root.setUMLandscape(umLandscape);
					} else {
						viewer.setInput(getTree(umLandscape).getRoot());
					}
				}
			}
		}
	}

	private void initListeners() {
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(explorerSelectionListener);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
	}

	private ViewSelectionProvider getViewSelectionProvider() {
		return selectionProvider;
	}

	/**
	 * Outside listeners get the event first. The cast assumes the tree viewer always reports a
	 * structured selection.
	 */
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		getViewSelectionProvider().fireSelectionChanged(event);
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		updateActionGroup(selection);
		updateStatusLine(selection);
	}

	protected void updateActionGroup(IStructuredSelection selection) {
		if (actionGroup != null) {
			actionGroup.setContext(new ActionContext(selection)); 
			actionGroup.updateActionBars();
		}
	}

    /**
     * For a selected database with a connection key, the text is the full label, a colon and the
     * key name, for example "label:keyName"; without a key it is the label alone. If no
     * DatabaseItem is found, the previous text and image stay.
     */
    private void updateStatusLine(IStructuredSelection selection) {
		connectedUserStatusLineItem.setState();
		Object obj = selection.getFirstElement();
		if (obj instanceof IDatabasesDatabase) {
			IDatabasesDatabase db = (IDatabasesDatabase)obj; 
			DatabaseItem databaseItem = DBMBaseUIPlugin.getDatabaseItemManager().getDatabaseItem(db);
			if (databaseItem != null) {
				if (databaseItem.getUMConnectionKey() != null) {
					databaseStatusLineItem.setText(db.getFullLabel()+":"+databaseItem.getUMConnectionKey().getName());
				} else {
					databaseStatusLineItem.setText(db.getFullLabel());
				}
				databaseStatusLineItem.setImage(databaseItem.getImage());
			}
		} else if (databaseStatusLineItem != null) {
			databaseStatusLineItem.setText(null);
			databaseStatusLineItem.setImage(null);
		}
	}

	private void makeActions() {
		actionGroup = new DatabasesActionGroup(getSite(), viewer); 
	}

	/**
	 * setRemoveAllWhenShown empties the menu before each showing, so fillContextMenu rebuilds it
	 * from the current selection every time. registerContextMenu opens the menu to contributions
	 * keyed to the viewer.
	 */
	private void initContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void fillContextMenu(IMenuManager menu) {
		IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
		// The context has to be refreshed here because the menu can open without a selection event
		// having updated the group.
		actionGroup.setContext(new ActionContext(selection));
		actionGroup.fillContextMenu(menu);
	}
	
	/**
	 * Builds the tree only once, from the first landscape, with deferred children on the root;
	 * later calls return the same tree whatever landscape is passed.
	 */
	private ITree getTree(UM_Landscape umLandscape) {
		if(tree == null) {
			IRoot root = new DatabasesRoot(umLandscape);
			root.setDeferredChildren(true);
			tree = BaseResourcesPlugin.getWorkspace().getNewTree(VIEW_ID, root);
		}
		return tree;
	}
}
