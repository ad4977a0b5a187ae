/*
 * Workbench view that lists the entries of the plugin's action manager in a multi-select,
 * four-column tree. createPartControl builds the viewer, sets up a ViewSelectionProvider that
 * wraps it, adds two status line items, and then wires listeners, the action group and the context
 * menu. Each tree selection change flows through handleSelectionChanged. That method forwards the
 * event to the view's own listeners, refreshes the action group's context and updates the status
 * line from the first selected element. An open request (double-click or Enter) runs
 * OpenActionAction on the selection. The context menu is rebuilt from the action group each time
 * it is shown.
 */
package com.sap.sdb.tools.ui.dbm.views.actions;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObject;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.ui.actionbarcontributors.ConnectedUserStatusLineContributionItem;
import com.sap.sdb.tools.ui.actionbarcontributors.StatusLineContributionItem;
import com.sap.sdb.tools.ui.dbm.actiongroups.ActionsActionGroup;
import com.sap.sdb.tools.ui.dbm.base.DBMBaseUIPlugin;
import com.sap.sdb.tools.ui.dbm.base.util.DatabaseItem;
import com.sap.sdb.tools.ui.dbm.model.ActionsContentProvider;
import com.sap.sdb.tools.ui.dbm.model.ActionsLabelProvider;
import com.sap.sdb.tools.ui.dbm.viewer.DecoratingTableLabelProvider;
import com.sap.sdb.tools.ui.dbm.viewer.ViewerUtil;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.part.ViewPart;

public class ActionsView extends ViewPart {

    public static final String VIEW_ID = "com.sap.sdb.tools.ui.dbm.actionsview"; //$NON-NLS-1$
    
    /**
     * status line item id for connected user
     */
    private static final String STATUS_LINE_ITEM_CONNECTED_USER = "ConnectedUser"; //$NON-NLS-1$
    /**
     * status line item id for database
     */
    private static final String STATUS_LINE_ITEM_DATABASE = "Database"; //$NON-NLS-1$

    // global view controls
    private TreeViewer viewer;
    
    // encapsulates the selection provider
    class ViewSelectionProvider implements ISelectionProvider {
        /**
         * Holds listeners registered through the site's selection provider. These are notified
         * only when the view calls fireSelectionChanged; they are not attached to the tree viewer
         * directly.
         */
        private ListenerList listeners = new ListenerList();
        /**
         * Must be set before getSelection or setSelection is called. createPartControl sets it to
         * the tree viewer before it registers this provider with the site.
         */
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
            // Loops over the array that ListenerList returns, so a listener can add or remove
            // listeners while being notified without disturbing the loop.
            Object[] listeners = this.listeners.getListeners();
            for (int i = 0; i < listeners.length; i++) {
                ISelectionChangedListener listener = (ISelectionChangedListener) listeners[i];
                listener.selectionChanged(event);
            }
        }
    }
    // encapsulates the sorting
    class NameSorter extends ViewerSorter {
    }
    
    // view selection provider
    private ViewSelectionProvider selectionProvider = new ViewSelectionProvider();
    // group of actions affecting a single or multiple selected databases
    private ActionsActionGroup actionGroup;
    // status line item for connected user
    private ConnectedUserStatusLineContributionItem connectedUserStatusLineItem = null;
    // status line item for database
    private StatusLineContributionItem databaseStatusLineItem = null;

    /**
     * The constructor.
     */
    public ActionsView() {
    }

    /**
     * This is a callback that will allow us
     * to create the viewer and initialize it.
     */
    public void createPartControl(Composite parent) {
        // Zero margins let the tree reach the view's edges. Together with the GRAB/FILL layout
        // data set on the tree below, the tree takes up the whole view.
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        parent.setLayout(layout);
        
        // MULTI allows several rows to be selected, which RemoveActionAction relies on when it
        // removes each selected action. FULL_SELECTION highlights the whole row instead of only
        // the first cell.
        viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        // Each string becomes one ColumnsDescription entry, and the tree columns are created in
        // array order at indices 0 to 3.
        ViewerUtil.addTreeViewerColumns(viewer, new String[] {"Name,200", "Action,300", "State,80", "Date,120"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        viewer.getTree().setHeaderVisible(true);
        viewer.getTree().setLinesVisible(false);
        viewer.setContentProvider(new ActionsContentProvider());
        // Wraps ActionsLabelProvider with the workbench's label decorator, so the row text and
        // images can carry decorations contributed by other plugins.
        viewer.setLabelProvider(new DecoratingTableLabelProvider(
                new ActionsLabelProvider(),
                PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
        // The underlying provider is set before the wrapper is handed to the site, so the site
        // never asks the wrapper for a selection while the delegate is still unset.
        getViewSelectionProvider().setUnderlyingSelectionProvider(viewer);
        getSite().setSelectionProvider(getViewSelectionProvider());
        // NameSorter adds nothing to ViewerSorter, so rows are ordered by ViewerSorter's default
        // comparison.
        viewer.setSorter(new NameSorter());
        viewer.getTree().setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
        // The action manager is the input object, and ActionsContentProvider derives the rows from
        // it.
        viewer.setInput(DBMPlugin.getDMManagement().getActionManager());

        // Both items are added to this view's own status line manager. They are filled in by
        // updateStatusLine on each selection change.
        connectedUserStatusLineItem = new ConnectedUserStatusLineContributionItem(STATUS_LINE_ITEM_CONNECTED_USER);
        getViewSite().getActionBars().getStatusLineManager().add(connectedUserStatusLineItem);
        databaseStatusLineItem = new StatusLineContributionItem(STATUS_LINE_ITEM_DATABASE);
        getViewSite().getActionBars().getStatusLineManager().add(databaseStatusLineItem);

        // The listeners are installed before makeActions creates actionGroup, which is why
        // updateActionGroup checks actionGroup for null.
        initListeners();
        makeActions();
        initContextMenu();
    }

    /**
     * @see ViewPart#setFocus()
     */
    public void setFocus() {
        viewer.getTree().setFocus();
    }
    
    /**
     * called if view close
     */
    public void dispose(){
    	super.dispose();
    }
    
    /**
     * registers listener for selections and open requests
     */
    private void initListeners(){
        // Routes every tree selection change through handleSelectionChanged.
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleSelectionChanged(event);
            }
        });
        // Open events carry the viewer's selection at the moment of the double-click or Enter
        // press.
        viewer.addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                handleOpen(event);
            }
        });
    }
    
    /**
     * @return the view selection provider
     */
    private ViewSelectionProvider getViewSelectionProvider(){
        return selectionProvider;
    }
    
    /**
     * handles a tree selection change
     * (propagates to the view's selection listeners)
     * @param event selection change event
     */
    protected void handleSelectionChanged(SelectionChangedEvent event){
        // Forwards the viewer's own event object, so listeners see the tree viewer, not
        // ViewSelectionProvider, as the event source. Forwarding happens before the action group
        // and status line are updated.
        getViewSelectionProvider().fireSelectionChanged(event);
        
        // A TreeViewer reports IStructuredSelection, so this cast holds for events that come from
        // the viewer.
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        
        updateActionGroup(selection);
        updateStatusLine(selection);
    }
    
    /**
     * update the action set
     * @param selection current selection or null if not available
     */
    protected void updateActionGroup(IStructuredSelection selection){
        // actionGroup is null until makeActions runs. Until then selection changes skip the action
        // bar update instead of failing.
        if (actionGroup != null) {
            actionGroup.setContext(new ActionContext(selection));
            actionGroup.updateActionBars();
        }
    }
    
    /**
     * updates the status line to reflect the selection
     * @param selection the selected database actions
     */
    private void updateStatusLine(IStructuredSelection selection){
        // The connected-user item is refreshed on every selection change, whatever is selected.
        connectedUserStatusLineItem.setState();
        
        // Only the first element is used. With several rows selected, the status line shows the
        // database of the first row only.
        Object element = selection.getFirstElement();
        // For a database object, the status line item is looked up by database name in the
        // DatabaseItemManager.
        if (element instanceof IDM_DatabaseObject) {
            IDM_Database dmDatabase = ((IDM_DatabaseObject) element).getDatabase();
            DatabaseItem item = DBMBaseUIPlugin.getDatabaseItemManager().getDatabaseItem(dmDatabase.getName());
            // When no DatabaseItem exists for that name, the status line keeps whatever text and
            // image it showed before.
            if (item != null){
                // For example, a database labelled MYDB with a connection key named K shows
                // "MYDB:K"; without a key it shows just "MYDB".
                if (item.getUMConnectionKey() != null)
                    databaseStatusLineItem.setText(dmDatabase.getLabel() + ":" + item.getUMConnectionKey().getName()); //$NON-NLS-1$
                else
                    databaseStatusLineItem.setText(dmDatabase.getLabel());
                
                databaseStatusLineItem.setImage(item.getImage());
            }
        }
        else if (databaseStatusLineItem != null){
            databaseStatusLineItem.setText(null);
            databaseStatusLineItem.setImage(null);
        }
    }
    
    /**
     * called on double clicking a table entry or enter pressed
     * @param event the trigger event
     */
    protected void handleOpen(OpenEvent event){
        // A new OpenActionAction is built on every open event, bound to this view and given the
        // event's selection, then run at once. It acts only on the first selected element.
        OpenActionAction action = new OpenActionAction();
        action.init(this);
        action.selectionChanged((IStructuredSelection) event.getSelection());
        action.run();
    }
    
    /**
     * creates the actions (except menu actions)
     */
    private void makeActions(){
        // The group is bound to the site and the viewer. updateActionGroup and fillContextMenu
        // later give it a fresh ActionContext for each selection.
        actionGroup = new ActionsActionGroup(getSite(), viewer);
    }
    
    /**
     * creates the context menu
     */
    private void initContextMenu(){
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // With remove-all-when-shown, the menu is emptied before each showing, so fillContextMenu
        // rebuilds its contents every time from the current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        // The menu is attached to the tree widget, so it appears on a right-click inside the tree.
        Menu menu = menuMgr.createContextMenu(viewer.getTree());
        viewer.getTree().setMenu(menu);
        
        // register for sub classing
        getSite().registerContextMenu(menuMgr, viewer);
    }

    /**
     * fills the context menu
     * @param menu context menu's manager
     */
    private void fillContextMenu(IMenuManager menu) {
        // Reads the viewer's selection at the moment the menu is shown, rather than relying on the
        // last selection event, and sets it as the group's context before the group adds its
        // items.
        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        actionGroup.setContext(new ActionContext(selection));
        actionGroup.fillContextMenu(menu);
    }
}
