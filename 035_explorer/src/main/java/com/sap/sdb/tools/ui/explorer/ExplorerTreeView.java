/*
 * Shows the workspace default tree in an Eclipse view and keeps it in step with the core user's
 * open and close events. createPartControl sets the layout, the registry font and two status line
 * items, then registers for core events and label and font changes. If a user is already open, it
 * fills the tree at once. Core events are queued onto the display thread, where userOpen loads the
 * saved expanded paths synchronously, sets the input, restores view state and may set a home node.
 * userClose saves state and clears the input. The status line shows the connected user and the
 * database label for the first selected element; dispose removes each listener.
 */
package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.ICoreUser;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.base.internal.Path;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.actionbarcontributors.ConnectedUserStatusLineContributionItem;
import com.sap.sdb.tools.ui.actionbarcontributors.StatusLineContributionItem;
import com.sap.sdb.tools.ui.treeview.TreeView;
import com.sap.sdb.tools.ui.treeview.TreeViewActionGroup;
import com.sap.sdb.tools.ui.treeview.TreeViewContentProvider;
import com.sap.sdb.tools.ui.treeview.TreeViewPreferences;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.FormColors;

/**
 * A <code>TreeView</code> for the explorer resource tree.
 */
public class ExplorerTreeView extends TreeView implements ICoreEventListener {
			
    /**
     * The id returned by getViewID.
     */
    public final static String VIEW_ID = "com.sap.sdb.tools.ui.explorer.treeView";
    /**
     * The font registry key; the tree font is read from it at creation and read again whenever
     * this key changes.
     */
    public static final String PREF_EXPLORERVIEW_FONT = "com.sap.sdb.tools.ui.explorerview.font";
    
    /**
     * The id of the status line item showing the connected user's name.
     */
    private static final String STATUS_LINE_ITEM_EXPLORER_CONNECTED_USER = "ExplorerConnectedUser";
    /**
     * The id of the status line item showing the database label and image of the selection.
     */
    private static final String STATUS_LINE_ITEM_EXPLORER_DATABASE = "ExplorerDatabase";

    /**
     * Assigned in every constructor call, so with several views it refers to the one created last.
     */
    private static ExplorerTreeView instance;
    
	/**
	 * Created on the first getActionGroup call and reused after that; dispose disposes it only if
	 * it exists.
	 */
	private ExplorerTreeViewActionGroup actionGroup = null;
	/**
	 * Null until createPartControl runs, which is why handleSelectionChanged and userOpen test it.
	 */
	private ConnectedUserStatusLineContributionItem connectedUserStatusLineItem = null;
	/**
	 * Null until createPartControl runs; updateStatusLine does nothing to it while null.
	 */
	private StatusLineContributionItem databaseStatusLineItem = null;
	
	private ILabelProvider labelProvider = null;
	/**
	 * A single final listener instance, so the same object that was added can be removed from the
	 * old provider or in dispose.
	 */
	private final ILabelProviderListener labelProviderListener = new ILabelProviderListener() {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			handleLabelProviderChanged(event);
		}
	};
	
	/**
	 * Kept so dispose can remove it from the font registry.
	 */
	private IPropertyChangeListener fontChangeListener = null;
		
	public ExplorerTreeView() { 
		instance = this;
	}

    /**
     * Return the instance of the explorer tree view.
     * 
     * @return the most recently created explorer tree view.
     */
    public static ExplorerTreeView getInstance() {
        return instance;
    }
    
    /**
     * Creates the view.
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
	public void createPartControl(Composite parent) {
		FormColors colors = new FormColors(parent.getDisplay());
		colors.initializeSectionToolBarColors();
		colors.dispose();
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		
		parent.setLayout(layout);
		
		// The base view creates the viewer here; getTreeViewer and getViewer below are used only
		// after this call.
		super.createPartControl(parent);
		
		getTreeViewer().getControl().setFont(JFaceResources.getFont(PREF_EXPLORERVIEW_FONT));
		getViewer().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		connectedUserStatusLineItem = new ConnectedUserStatusLineContributionItem(STATUS_LINE_ITEM_EXPLORER_CONNECTED_USER);
		getViewSite().getActionBars().getStatusLineManager().add(connectedUserStatusLineItem);
		
		databaseStatusLineItem = new StatusLineContributionItem(STATUS_LINE_ITEM_EXPLORER_DATABASE);
		getViewSite().getActionBars().getStatusLineManager().add(databaseStatusLineItem);
		
		// event type mask covering user open and user close
		CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);
		
		// Registers the label provider listener, so label changes can refresh the database status
		// item for the current selection.
		setLabelProvider(UIPlugin.getLabelProvider());
		
		// If a user was opened before this view existed, the open event has already gone by, so
		// the tree is filled here directly.
		if (CorePlugin.getCoreUser().isOpen()) {
			userOpen(CorePlugin.getCoreUser());
		}
		
		fontChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Only this view's font key is acted on; every other font change in the registry
				// is ignored.
				if (event.getProperty().equals(PREF_EXPLORERVIEW_FONT)) {
					getTreeViewer().getControl().setFont(JFaceResources.getFont(PREF_EXPLORERVIEW_FONT));
				}
			}
		};
		JFaceResources.getFontRegistry().addListener(fontChangeListener);
	}
	
	/**
	 * Returns the view id.
	 * 
	 * @return the view ID.
	 */
	public String getViewID() {
		return VIEW_ID;
	}

	/**
	 * Access the explorer resource tree.
	 * 
	 * @see com.sap.sdb.tools.ui.treeview.TreeView#getTree()
	 */
	public ITree getTree() {
		return BaseResourcesPlugin.getWorkspace().getDefaultTree();
	}
	
	public TreeViewActionGroup getActionGroup() {
		// Lazy creation means any caller, including the base view, gets the same group.
		if (actionGroup == null) {
			actionGroup = new ExplorerTreeViewActionGroup(this);
		}
		
		return actionGroup;
	}
	
	/**
	 * Disposes the view.
	 */
	public void dispose() {
		// Each listener is removed before super.dispose, so no callback reaches a disposed view.
		if (labelProvider != null) {
			labelProvider.removeListener(labelProviderListener);
		}
		
		if (fontChangeListener != null) {
			JFaceResources.getFontRegistry().removeListener(fontChangeListener);
		}

		CorePlugin.getDefault().getCoreEventManager().removeListener(this);
		
		if (actionGroup != null) {
			actionGroup.dispose();
		}
		
		super.dispose();
	}
	
	/**
	 * Handle part close.
	 */
	public void handleClosed() {
		// View state is saved only while a user is open, then the base close handling runs.
		if (CorePlugin.getCoreUser().isOpen())
			saveViewState();
		
		super.handleClosed();
	}
	
	/** 
	 * Updates the status line.
	 * @see com.sap.sdb.tools.ui.treeview.TreeView#handleSelectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		// The base handling runs first; the status line is updated after it.
		super.handleSelectionChanged(event);
		
		// Shows the connected user's name, or an empty string when no user is open.
		if (connectedUserStatusLineItem != null) {
			if (CorePlugin.getCoreUser().isOpen()) {
				connectedUserStatusLineItem.setText(CorePlugin.getCoreUser().getUser().getName());
			} else {
				connectedUserStatusLineItem.setText("");
			}
		}
		
		// Assumes the tree viewer's selection is structured; only the first element feeds the
		// status line.
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		
		if (selection != null) {
			updateStatusLine(selection.getFirstElement());
		}
	}
	
	private void handleLabelProviderChanged(LabelProviderChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection)getTreeViewer().getSelection();
		
		if (selection == null)
			return;
			
		// Null elements means every label may have changed, so the status line is always
		// refreshed. Otherwise it is refreshed only when the first selected element is among the
		// changed elements. For example, with the selection {X} and changed elements [Y, X], it
		// refreshes once.
		Object[] elements = event.getElements();
		
		if (elements != null)
		{
			for (int i=0; i<elements.length; ++i) {
				if (elements[i].equals(selection.getFirstElement())) {
					updateStatusLine(selection.getFirstElement());
				}
			}			
		}
		else
		{
			updateStatusLine(selection.getFirstElement());
		}
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.core.ICoreEventListener#coreEvent(com.sap.sdb.tools.core.ICoreEvent)
	 */
	public void coreEvent(final ICoreEvent event) {
		// Type 1 goes to userOpen and type 2 to userClose, and other types are ignored. Both
		// handlers are queued with asyncExec, because the event may come from a thread other than
		// the display thread and the handlers touch widgets.
		if (event.getType() == 1) {
			final ICoreUser user = (ICoreUser)event.getSource();
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					userOpen(user);
				}
			});
		} else if (event.getType() == 2) {
			final ICoreUser user = (ICoreUser)event.getSource();
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					userClose(user);
				}
			});
		}
	}
	
	/**
	 * Sets the <code>ILabelProvider</code> used by this <code>TreeView</code>.
	 * 
	 * @param labelProvider the label provider.
	 */
	private void setLabelProvider(ILabelProvider labelProvider) {
		ILabelProvider oldProvider = this.labelProvider;
		
		// Giving the same provider again changes nothing.
		if (labelProvider == oldProvider)
			return;
		
		if (oldProvider != null) {
			oldProvider.removeListener(labelProviderListener);
		}
		
		this.labelProvider = labelProvider;
		
		if (labelProvider != null) {
			labelProvider.addListener(labelProviderListener);
		}
		
		// The old provider is disposed only after the new one is installed and listened to.
		if (oldProvider != null) {
			oldProvider.dispose();
		}
		
	}
	
	/** 
	 * Handle user entering an open user state.
	 * 
	 * @param coreUser the current connected user.
	 */
	private void userOpen(ICoreUser coreUser) {
		if (connectedUserStatusLineItem != null) {
			connectedUserStatusLineItem.setState();
		}
		
		TreeViewContentProvider cp		= (TreeViewContentProvider)getContentProvider();
		TreeViewPreferences 	prefs	= getPreferences();
		ITree					tree	= getTree();
		
		IResource current = null;
		IResource next = null;
		Path path = null;	
		String[] expanded = null;
		
		// The root's children are loaded synchronously, so the getChild lookups below find real
		// nodes.
		cp.getChildrenSync(tree.getRoot());
		
		expanded = prefs.getExpanded();
		
		// With no saved expansion, only the first child of the root is loaded, and only if the
		// root has any children.
		if (expanded.length == 0) {
			if (tree.getRoot().hasChildren()) {
				cp.getChildrenSync(tree.getRoot().getChildren()[0]);
			}
		} else {
			
			for (int i=0; i<expanded.length; ++i)
			{
				current = tree.getRoot();
				// Each saved string is parsed as a path and walked from the root, one segment at a
				// time.
				path = new Path(expanded[i]);
		
				for (int j=0; j<path.segementCount(); ++j)
				{
					next = current.getChild(path.segment(j));

					// The walk stops at the first segment that is missing or cannot restore state.
					// For example, for "A/B/C" with B missing, only A's children get loaded.
					if (next != null && next.canRestoreState())
					{
						// Children are fetched only for nodes that have none loaded yet.
						if (next.hasChildren() == false) {
							cp.getChildrenSync(next);
						}
						current = next;
					}
					else
						break;
				}
			}
		}						
						 
		// The input is set after the nodes are loaded, and restoreViewState then works on that
		// loaded tree.
		setInput(tree.getRoot());
		
		restoreViewState();
		
		UM_UserConnected connectedUser;
		try {
			connectedUser = coreUser.getUserManagement().getConnectedUser();
			
			// Only users without the "UM Management" permission get a home node set, and none is
			// set if getConnectedUser throws.
			if (!connectedUser.hasPermission("UM Management")) {
				IResource resWorld = null;
				resWorld = tree.getRoot().getChild("World");
				if (resWorld != null) {
					// Looks up the user's own node by name under the root's "World" child.
					IResource resConnectedUser = resWorld.getChild(connectedUser.getName());
					getViewer().setHome(resConnectedUser);
				} else {
					getViewer().setHome(resWorld);
				}
			}
		} catch (UM_Exception e) {
			Logger.log(e);
		}

		// Switches the connect button to disconnect and disables connect-as.
		getActionGroup().updateActionBars();
	}
	
	/** 
	 * Handle user entering a closed user state.
	 * 
	 * @param coreUser the current connected user.
	 */
	private void userClose(ICoreUser coreUser) {
        if (connectedUserStatusLineItem != null)
        {
            connectedUserStatusLineItem.setState();
        }
		
		// State is saved before the input is cleared, while the tree is still shown.
		handleClosed();
		// A null input empties the viewer.
		setInput(null);
	
		getActionGroup().updateActionBars();
	}
	
	private void updateStatusLine(Object element) {
		// For a resource, shows the label and image of its enclosing database or connection as
		// found by ExplorerUIPlugin. For a null or non-resource element, clears both.
		if (element instanceof IResource) {			
			IResource resource = (IResource)element;
			
			if (databaseStatusLineItem != null) {
				databaseStatusLineItem.setText(ExplorerUIPlugin.getInfoTextForResource(resource));
				databaseStatusLineItem.setImage(ExplorerUIPlugin.getInfoImageForResource(resource));
			}
		} else {
			if (databaseStatusLineItem != null) {
				databaseStatusLineItem.setText(null);
				databaseStatusLineItem.setImage(null);
			}
		}
	}

}
