package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.ui.dbm.actiongroups.BackupHistoryActionGroup;
import com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup;
import com.sap.sdb.tools.ui.dbm.model.BackupHistoryContentProvider;
import com.sap.sdb.tools.ui.dbm.model.BackupHistoryLabelProvider;
import com.sap.sdb.tools.ui.dbm.viewer.NumberedViewerSorter;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;

/**
 * Composite showing backup history items in a table, with optional check boxes, a context menu and
 * an action group. It listens to the database of the current input so that single rows can be
 * refreshed.
 */
public class BackupHistoryGroup extends Composite implements IDM_EventListener {

	// the default style of the viewer
	private int styleViewer;

	// indicates if the viewer should display the state
	private boolean withState;

	// indicates if the viewer supports the check action for the medium records
	private boolean withMediumCheck;

	// TRUE if recovery specific actions are NOT required
	private boolean hideRecoveryAction;

	// the viewer
	private TableViewer viewer;

	// the maximum number of items that can be checked in the viewer 
	private int maxCheckedItems = Integer.MAX_VALUE;

	// the minimum number of items that can be checked in the viewer 
	private int minCheckedItems = 0;

	// the last checked element
	private Object lastCheckedElement = null;

	// the action group associated with the viewer
	private BackupHistoryActionGroup actionGroup;
	
	// the database of the current input
	private IDM_Database dmDatabase;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param style
	 * @param styleViewer
	 * @param withState
	 * @param withMedium
	 * @param hideRecoveryAction
	 */
	public BackupHistoryGroup(Composite parent, int style, int styleViewer, boolean withState, boolean withMedium, boolean hideRecoveryAction) {
		super(parent, style);
		this.styleViewer = styleViewer;
		this.withState = withState;
		this.withMediumCheck = withMedium;
		this.hideRecoveryAction = hideRecoveryAction;
		createContent();
	}

	/**
	 * Gives the focus to the viewer
	 */
	public boolean setFocus() {
		return viewer.getControl().setFocus();
	}

	/**
	 * Returns the viewer
	 * 
	 * @return
	 */
	public StructuredViewer getViewer() {
		return viewer;
	}

	/**
	 * Returns the associated action group
	 * 
	 * @return
	 */
	public BaseActionGroup getActionGroup() {
		return actionGroup;
	}

	/**
	 * Sets the input to the viewer
	 * 
	 * @param input
	 */
	public void setInput(IDM_BackupHistoryItem[] input) {
		viewer.setInput(input);
		// The input must not be null. The database is taken from the first item only and
		// registered for event type 10. An empty array detaches this group from the database held
		// before.
		if( input.length > 0 ) {
			dmDatabase = input[0].getDatabase();
			dmDatabase.getEventManager().addListener(this,new int[]{IDM_Event.DM_EVENT_PROPERTY_CHANGED});
		}
		else {
			if( dmDatabase != null )
				dmDatabase.getEventManager().removeListener(this);
		}
		// force minimal column widths 
		getDisplay().asyncExec( new Runnable() {
			public void run() {
				TableColumn[] tableColumns = viewer.getTable().getColumns();
				for( int i=0 ; i<tableColumns.length ; i++ )
					tableColumns[i].pack();
			}
		});
	}

	/**
	 * Returns the input used by the viewer
	 * 
	 * @return
	 */
	public IDM_BackupHistoryItem[] getInput() {
		// Returns null if setInput was never called.
		return (IDM_BackupHistoryItem[])viewer.getInput();
	}

	/**
	 * Sets the selection.
	 * 
	 * @param selection
	 */
	public void setSelection(ISelection selection) {
		viewer.setSelection(selection);
	}

	/**
	 * Get the maximum of checked items
	 * 
	 * @return
	 */
	public int getMaxCheckedItems() {
		return maxCheckedItems;
	}

	/**
	 * Sets the maximum number of checked items
	 * 
	 * @param number
	 */
	public void setMaxCheckedItems(int number) {
		maxCheckedItems = number;
	}

	/**
	 * Get the minimum of checked items
	 * 
	 * @return
	 */
	public int getMinCheckedItems() {
		return minCheckedItems;
	}

	/**
	 * Sets the minimum number of checked items
	 * 
	 * @param number
	 */
	public void setMinCheckedItems(int number) {
		minCheckedItems = number;
	}

	/**
	 * Sets the checked only the given element
	 * 
	 * @param element
	 * @param state
	 */
	public void setChecked(Object element, boolean state) {
		// Does nothing unless the viewer was created with SWT.CHECK. The last checked element is
		// tracked so the max check rule can uncheck it later.
		if( viewer instanceof CheckboxTableViewer ) {
			if( state )
				lastCheckedElement = element;
			else {
				if( element == lastCheckedElement )
					lastCheckedElement = null;
			}
			((CheckboxTableViewer)viewer).setChecked(element, state);
		}
	}

	/**
	 * Sets the checked state for all given elements. All other items are unchecked
	 * 
	 * @param elements
	 * @param state
	 */
	public void setChecked(Object[] elements, boolean state) {
		if( viewer instanceof CheckboxTableViewer ) {
			// Checking replaces the whole checked set, and the last array element becomes the last
			// checked one. An empty array unchecks everything and clears it.
			if( state ) {
				((CheckboxTableViewer)viewer).setCheckedElements(elements);
				lastCheckedElement = elements.length > 0 ? elements[ elements.length-1 ] : null;
			}
			else {
				for( int i=0 ; i<elements.length ; i++ ) {
					((CheckboxTableViewer)viewer).setChecked(elements[i], state);
					if( elements[i] == lastCheckedElement )
						lastCheckedElement = null;
				}
			}
		}
	}

	/**
	 * Returns the checked elements by the viewer
	 * 
	 * @return
	 */
	public Object[] getCheckedElements() {
		// Returns null, not an empty array, when the viewer has no check boxes.
		if( viewer instanceof CheckboxTableViewer )
			return ((CheckboxTableViewer)viewer).getCheckedElements();
		return null;
	}

	/**
	 * Refreshes the viewer
	 */
	public void refresh() {
		viewer.refresh();
	}

	/**
	 * Enables and disables the viewer
	 */
	public void setEnabled(boolean flag) {
		viewer.getControl().setEnabled(flag);
		// Disables both the table control and this composite.
		super.setEnabled(flag);
	}

	/**
	 * handle events
	 */
	public void handleDMEvent(final IDM_Event event) {
		// Events may come from any thread, so the row refresh is moved onto the UI thread. Only
		// type 10 events with data "RESOLVE" are handled, and their source must be a backup
		// history item.
		if( isDisposed() )
			return;
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (event.getType() == IDM_Event.DM_EVENT_PROPERTY_CHANGED) {
						if( event.getData().equals("RESOLVE")) { 
							IDM_BackupHistoryItem dmBackupHistoryItem = (IDM_BackupHistoryItem)event.getSource();
							viewer.refresh(dmBackupHistoryItem);
						}
				}
			}
		});
	}

	private void createContent() {

		GridLayout layout = new GridLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		setLayout(layout);

		// no grey background
		setBackground(getParent().getBackground());

		// create the viewer
		if( (styleViewer & SWT.CHECK) > 0)
			viewer = CheckboxTableViewer.newCheckList(this,styleViewer);
		else
			viewer = new TableViewer(this,styleViewer);

		viewer.getTable().setHeaderVisible(true);

		
		// set the label provider
		BackupHistoryLabelProvider labelProvider = new BackupHistoryLabelProvider(viewer,withState,withMediumCheck);
		viewer.setLabelProvider(labelProvider);
		
		// hide the column with index 6
		TableColumn c = viewer.getTable().getColumn(labelProvider.getColumnIndex(6));
		c.setWidth(0);
		
		// set the content provider
		viewer.setContentProvider( new BackupHistoryContentProvider() );

		// set the sorter
		viewer.setSorter( new NumberedViewerSorter() );

		// add listener
		initListener();

		// make action used by the page
		makeActions();

		// add actions to context menu
		initContextMenu();

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 50;
		gd.heightHint = 50;
		viewer.getControl().setLayoutData(gd);

		// No selection event has fired yet. This call gives the action group, created just before,
		// its initial empty context.
		updateActionGroup((IStructuredSelection)viewer.getSelection());
	}

	private void initListener() {

		// check listener
		if( viewer instanceof ICheckable )
			((ICheckable)viewer).addCheckStateListener(new ICheckStateListener() {
				public void checkStateChanged(CheckStateChangedEvent event) {
					// When a check goes over the max, the previous last checked element is
					// unchecked, so a max of 1 acts like a radio choice. For example, with max 2,
					// A and B checked and B last, checking C leaves A and C. If no last element is
					// known, the new check is reverted.
					if( event.getChecked() ) {
						if( maxCheckedItems < Integer.MAX_VALUE ) {
							Object[] elements = ((CheckboxTableViewer)viewer).getCheckedElements();
							if( elements.length > maxCheckedItems ) {
								if( lastCheckedElement == null ) {
									((CheckboxTableViewer)viewer).setChecked(event.getElement(),false);
									return;
								}
								else
									((CheckboxTableViewer)viewer).setChecked(lastCheckedElement,false);
							}
						}
						lastCheckedElement = event.getElement();
					}
					else {
						// Unchecking below the min re-checks the element. With min 1, the only
						// checked row cannot be unchecked.
						if( minCheckedItems > 0 ) {
							Object[] elements = ((CheckboxTableViewer)viewer).getCheckedElements();
							if( elements.length < minCheckedItems ) {
								((CheckboxTableViewer)viewer).setChecked(event.getElement(),true);
								lastCheckedElement = event.getElement();
							}
							else if( event.getElement() == lastCheckedElement )
								lastCheckedElement = null;
						}
						else {
							if( event.getElement() == lastCheckedElement )
								lastCheckedElement = null;
						}
					}
					// The last checked row becomes the selection, which also updates the action
					// group.
					if( lastCheckedElement != null )
						viewer.setSelection( new StructuredSelection(lastCheckedElement));
				}
			});

		// selection listener
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});

		// open listener
		viewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				handleOpen(event);
			}
		});
	}

	/**
	 * Handles the selection changed event.
	 */
	protected void handleSelectionChanged(SelectionChangedEvent event) {

		// update to the current selection
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		updateActionGroup(selection);
	}

	/**
	 * Handles the open event
	 */
	protected void handleOpen(OpenEvent event) {
		// execute the default actions
		actionGroup.runDefaultAction();
	}

	/**
	 * Updates the action group according to the selection
	 * 
	 * @param selection
	 */
	protected void updateActionGroup(IStructuredSelection selection) {
		// Guards calls made before makeActions has created the group.
		if( actionGroup != null ) {
			actionGroup.setContext(new ActionContext(selection));
			actionGroup.updateActionBars();
		}
	}

	/**
	 * Create all actions to be used.
	 */
	private void makeActions() {
		// Dialogs opened by the actions use the shell of this widget.
		actionGroup = new BackupHistoryActionGroup( new SameShellProvider(getShell()), viewer, hideRecoveryAction);
	}

	/**
	 * Adds actions to the context menu.
	 */
	private void initContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied and refilled by fillContextMenu each time it opens, so it always
		// reflects the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Needs an active workbench window, page and part when the group is created. Registering
		// lets other contributions extend this menu.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart().getSite().registerContextMenu(menuMgr,viewer);
	}

	/**
	 * Fills the context menu to be displayed.
	 */
	private void fillContextMenu(IMenuManager menu) {

		// set the context
		IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
		// The context must be set before filling so the actions see the current selection.
		actionGroup.setContext(new ActionContext(selection));

		actionGroup.fillContextMenu(menu);
	}
}
