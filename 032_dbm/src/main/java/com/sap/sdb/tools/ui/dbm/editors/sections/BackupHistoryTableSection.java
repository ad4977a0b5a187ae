package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.actiongroups.BackupHistoryActionGroup;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.model.BackupHistoryContentProvider;
import com.sap.sdb.tools.ui.dbm.model.BackupHistoryLabelProvider;
import com.sap.sdb.tools.ui.dbm.model.ContinueItem;
import com.sap.sdb.tools.ui.dbm.model.IContentChangedEvent;
import com.sap.sdb.tools.ui.dbm.model.IContentChangedListener;
import com.sap.sdb.tools.ui.dbm.model.PendingItem;
import com.sap.sdb.tools.ui.dbm.widgets.ViewerTabBar;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * The Form Section of the Backup Editor.
 * The table viewer sections displays the backup history
 */
public class BackupHistoryTableSection extends BackupSection {
	
	/**
	 * ViewerSorter for the history table.
	 * Lists all history items in ascending order of their numbers.
	 * Puts 'Pending' items before and 'Continue' items after the other items.
	 */
	class NameSorter extends ViewerSorter {

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			
			// e1 is a PendingItem: e1 < e2
			if (e1 instanceof PendingItem) {
				// This is tested before e2 is looked at, so a PendingItem as e1 always compares as
				// smaller.
				return -1;
			}
			
			// e2 is a ContinueItem: e1 < e2
			if (e2 instanceof ContinueItem) {
				// Likewise, a ContinueItem as e2 always compares as larger, whatever e1 is.
				return -1;
			}

			// e1 is a IDM_BackupHistoryItem: sort by number
			if (e1 instanceof IDM_BackupHistoryItem) {
				
				// e2 is a PendingItem: e2 < e1
				if (e2 instanceof PendingItem) {
					return 1;
				}
				
				// e2 is a ContinueItem: e1 < e2
				if (e2 instanceof ContinueItem) {
					return -1;
				}
				
				// e2 is a backup history item: sort by number
				if (e2 instanceof IDM_BackupHistoryItem) {

					int number1 = ((IDM_BackupHistoryItem)e1).getNumber();
					int number2 = ((IDM_BackupHistoryItem)e2).getNumber();
					// History items are ordered ascending by number.
					return number1 - number2;
				
				}

				// e2 is something else: e2 < e1
				return 1;
				
			}
			
			return (e1 instanceof ContinueItem) ? 1 : -1;
		}
		
	}
	
	/**
	 * Filter for the History tab. 
	 * Specifies what kinds of items will be displayed in the History table:
	 * - All items
	 * - Save database items
	 * - Save logfile items and items with lost history
	 * - Restore database items
	 * - Items with return codes not equal 0
	 * Derivated from ViewerFilter and used in the TreeViewer that holds the backup history items.
	 */
	class BackupHistoryFilter extends ViewerFilter {
		
		/**
		 * These values double as the tab indices in createViewerHeader ("All", "Data Backups",
		 * "Log Backups", "Recoveries", "Errors"). handleModifyFilter passes the tab index straight
		 * to setMode, so both orders must stay aligned.
		 */
		private static final int FILTER_MODE_ALL = 0;
		private static final int FILTER_MODE_SAVEDATA = 1;
		private static final int FILTER_MODE_SAVELOG = 2;
		private static final int FILTER_MODE_RESTORE = 3;
		private static final int FILTER_MODE_ERRORS = 4;
		
		/**
		 * The mode that specifies the type of backup history items to be displayed.
		 * Can hold one of the following values: FILTER_MODE_ALL, FILTER_MODE_SAVEDATA, FILTER_MODE_SAVELOG, FILTER_MODE_RESTORE, FILTER_MODE_ERRORS.
		 */
		private int mode;

		/**
		 * Constructor.
		 * @param defaultMode Initial mode.
		 */
		public BackupHistoryFilter(int defaultMode) {
			
			setMode(defaultMode);
			
		}

		/**
		 * Returns the mode of the filter.
		 * @return the mode
		 */
		public int getMode() {
			
			return mode;
			
		}
		
		/**
		 * Sets the filter mode.
		 * Legal value: FILTER_MODE_ALL, FILTER_MODE_SAVEDATA, FILTER_MODE_SAVELOG, FILTER_MODE_RESTORE, FILTER_MODE_ERRORS.
		 * @param newMode The desired mode.
		 */
		public void setMode(int newMode) {
			
			mode = newMode;
			
		}

		/*
		 * (non-Javadoc) 
		 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			
			// Non-history entries such as PendingItem and ContinueItem always pass, so 'Continue'
			// stays reachable under every filter.
			if (element instanceof IDM_BackupHistoryItem) {
				
				IDM_BackupHistoryItem dmItem = (IDM_BackupHistoryItem)element;
				
				// A mode outside 0-4 matches no case and hides every history item.
				switch (mode) {
				
					case FILTER_MODE_ALL :
						return true;
						
					case FILTER_MODE_SAVEDATA :
						// Only save items with backup type 1 or 2 pass.
						if (dmItem.isSave() && (dmItem.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_COMPLETE || dmItem.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL)) {
							return true;
						}
						break;
					
					case FILTER_MODE_SAVELOG :
						// Items with lost history pass whether or not they are saves.
						if (dmItem.isHistLost() || (dmItem.isSave() && dmItem.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG)) {
							return true;
						}
						break;
					
					case FILTER_MODE_RESTORE :
						if (dmItem.isRestore()) {
							return true;
						}
						break;
					
					case FILTER_MODE_ERRORS : 
						// Any non-zero return code counts, negative ones included.
						if (dmItem.getReturnCode() != 0) {
							return true;
						}
						break;
						
				}
			
				return false;
				
			} 
			
			return true;
			
		}
	}

	/**
	 * The header part of the viewer. Contains the label 'History' and the filter TabBar.
	 */
	private Composite viewerHeader;
	
	/**
	 * The TreeViewer.
	 */
	private TreeViewer viewer;
	
	/**
	 * The status line of the viewer. Contains the 'x of y' label
	 */
	private Composite viewerStatusLine;
	
	/**
	 * The filter TabBar.
	 */
	private ViewerTabBar tabBar;
	
	/**
	 * The ViewerFilter for this section.
	 */
	private BackupHistoryFilter filter;

	/**
	 * The Label that shows how many history items are in the table.
	 * Displays the string 'x of y'
	 */
	private Label textItems;
	
	/**
	 * The action group for this section.
	 */
	private BackupHistoryActionGroup actionGroup;
	
	/**
	 * Constructor. 
	 * @param FormEditor the parent editor instance
	 * @param Composite the parent Composite.
	 */
	public BackupHistoryTableSection(FormEditor editor, Composite parent) {
		
		super(editor, parent, "History", 4096);
		
	}

	/**
	 * Add the specified listener to receive selection changed events.
	 * @param listener The specified listener.	
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		
		// Before createContent the viewer is null, and a listener added then is silently dropped.
		if (viewer != null) {
			viewer.addSelectionChangedListener(listener);
		}
		
	}
	
	/**
	 * Remove the specified listener from receiving selection changed events.
	 * @param listener The specified listener.	
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		
		if (viewer != null) {
			viewer.removeSelectionChangedListener(listener);
		}
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.forms.editors.FormSection#createContent(org.eclipse.swt.widgets.Composite)
	 */
	public void createContent(Composite parent) {
		
		// Set the layout of the parent composite
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);
		
		// Create the viewer header
		viewerHeader = createViewerHeader(parent);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		viewerHeader.setLayoutData(gd);
		
		// Create the filter, initially showing all items
		filter = new BackupHistoryFilter(BackupHistoryFilter.FILTER_MODE_ALL);
		
	    // Create the viewer
		viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		viewer.setLabelProvider(new BackupHistoryLabelProvider(viewer));
		viewer.setContentProvider(new BackupHistoryContentProvider());
		viewer.setSorter(new NameSorter());
		viewer.addFilter(filter);
	    
		// Create the viewer status line
		viewerStatusLine = createViewerStatusLine(parent);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		viewerStatusLine.setLayoutData(gd);
		
		// Initialize the listener
		initListener();
	    
	    // Create actions and context menu
	    makeActions();
	    // makeActions must run first, because fillContextMenu uses actionGroup.
	    initContextMenu();
	    
	    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
	    gd.heightHint = 80;
	    gd.minimumWidth = 100;
	    viewer.getTree().setLayoutData(gd);
	    
	    // Called once actionGroup exists, so the action bars start from the initial, empty
	    // selection.
	    updateActionBars((IStructuredSelection)viewer.getSelection());
	    
	}

	/* 
	 * (non-javadoc)
	 * Method declared in AbstractFormPart.
	 */
	public void dispose() {
		
		IDM_Database dmDatabase = getDMDatabase();
		// The history item source belongs to the database and cannot be closed once the database
		// is disposed. A DM_Exception is only logged, so the rest of the disposal still runs.
		if (dmDatabase != null && !dmDatabase.isDisposed()) {

			try {
				dmDatabase.getBackup().getHistoryItems().close();
			} catch (DM_Exception e) {
				Logger.log(e);
			}
			
		}
		
		if (tabBar != null) {
			
			tabBar.dispose();
			tabBar = null;
			
		}
		
		if (actionGroup != null) {
			
			actionGroup.dispose();
			actionGroup = null;
			
		}
		
		super.dispose();
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.dbm.editors.sections.BaseSection#setFocus()
	 */
	public void setFocus() {
		
		viewer.getTree().setFocus();
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.dbm.editors.sections.BaseSection#write(com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter)
	 */
	public void write(PlainTextWriter writer) {
		
		super.write(writer);
		
		writer.increaseIndent();
		writer.writeTreeViewer(viewer);
		writer.decreaseIndent();
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.sdb.tools.ui.dbm.editors.sections.BaseSection#doRefresh()
	 */
	protected void doRefresh() {
		
		if (getSection().isDisposed()) {
			return;
		}
		
		// A database is required here. Each refresh sets the viewer input again from the database.
		viewer.setInput(getDMDatabase().getBackup().getHistoryItems());
		
		super.doRefresh();
		
	}

	/**
	 * Returns the TreeViewer of the history table.
	 * @return The TreeViewer.
	 */
	public StructuredViewer getViewer() {
		
		return viewer;
		
	}
	
	/**
	 * Creates the header of the viewer. The header contains the title label 'History:' 
	 * and the filter tabbar.
	 * @param parent The parent composite.
	 * @return The viewer header.
	 */
	private Composite createViewerHeader(Composite parent) {
		
		// Create the composite
		Composite container = toolkit.createComposite(parent);
		
		GridLayout layout = new GridLayout();
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
		layout.numColumns = 2;
		container.setLayout(layout);

		// Create the label 'History:'
		Label label = toolkit.createLabel(container, "History:");
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
				
		// Create the filter tabbar
		tabBar = new ViewerTabBar(container, new String[]{"All", "Data Backups", "Log Backups", "Recoveries", "Errors"}, SWT.NONE);
		// Index 0 is "All", matching the filter's initial FILTER_MODE_ALL.
		tabBar.setSelection(0);
		
		return container;
		
	}
	
	/**
	 * Creates the status line of the viewer. It contains the label 'Items:' and the 'x of y' text.
	 * @param parent The parent composite.
	 * @return The viewer status line.
	 */
	private Composite createViewerStatusLine(Composite parent) {
		
		// Create a Composite
		Composite container = new Composite(parent, SWT.BORDER);
		
		GridLayout layout = new GridLayout();
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    layout.marginLeft = 4;
	    layout.marginRight = 4;
	    layout.numColumns = 2;
	    container.setLayout(layout);

	    Display display = container.getDisplay();
	    container.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	    
	    // Items label
	    Label labelItems = new Label(container, SWT.NONE);
		labelItems.setBackground(container.getBackground());
		labelItems.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		labelItems.setText("Items:");
		GridData gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		labelItems.setLayoutData(gd);

		// Items text
		textItems = new Label(container, SWT.NONE);
		textItems.setBackground(container.getBackground());
		textItems.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		// A total of -1 means unknown, so the initial text is "0 of ?".
		textItems.setText(getItemsMessage(0, -1));
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		textItems.setLayoutData(gd);

	    return container;
	    
	}

	/**
	 * Initializes the listener.
	 */
	private void initListener() {
		
	    // Add listener to filter tabbar
		tabBar.addSelectionListener(new SelectionAdapter() {
			
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {

				handleModifyFilter(tabBar.getSelectionIndex());
			}
		});

		// Register listener that updates the item text label at the bottom of the table
		((BackupHistoryContentProvider)viewer.getContentProvider()).addContentChangeListener(new IContentChangedListener() {
			
			/*
			 * (non-Javadoc)
			 * @see com.sap.sdb.tools.ui.dbm.model.IContentChangedListener#handleContentChangedEvent(com.sap.sdb.tools.ui.dbm.model.IContentChangedEvent)
			 */
			public void handleContentChangedEvent(IContentChangedEvent event) {
				textItems.setText(getItemsMessage(event.getAdded(), event.getTotal()));
				// The text width changes with the counts, so the status line is laid out again.
				viewerStatusLine.layout();
			}
		});
		
		// Double-click listener for table viewer
		viewer.addDoubleClickListener(
			new IDoubleClickListener() {
				/*
				 * (non-Javadoc)
				 * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
				 */
				public void doubleClick(DoubleClickEvent event) {
					handleDoubleClick(event);
				}
			}
		);
		
		// Selection changed listener for table viewer
		viewer.addSelectionChangedListener(
			new ISelectionChangedListener() {
				/*
				 * (non-Javadoc)
				 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
				 */
				public void selectionChanged(SelectionChangedEvent event) {
					handleSelectionChanged(event);
				}
			}
		);

	}
	
	/**
	 * Applies the specified filter mode. 
	 * @param mode The new filter mode.
	 */
	protected void handleModifyFilter(final int mode) {
		
		WorkbenchJob workbenchJob = new WorkbenchJob("Setting filter for backup history") {
			public IStatus runInUIThread(IProgressMonitor updateMonitor) {
				// The job runs later, so the viewer may already be gone by then.
				if (viewer.getControl().isDisposed()) {
					return Status.CANCEL_STATUS;
				}
				filter.setMode(mode);
				viewer.refresh();
				return Status.OK_STATUS;
			}
		};
		// System jobs are not shown in the progress UI.
		workbenchJob.setSystem(true);
		workbenchJob.schedule();
		
	}

	/**
	 * Handles double clicks on table items.
	 * If the user clicked on the 'Continue' item, then the next items must be fetched.
	 */
	protected void handleDoubleClick(DoubleClickEvent event) {
		
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		Object element = selection.getFirstElement();
		// Only the first selected element is checked. Fetching more items extends the table in
		// place.
		if (element instanceof ContinueItem) {
			((BackupHistoryContentProvider)viewer.getContentProvider()).fetchChildren();
		}
		
	}
	
	/**
	 * Handles selection changes on table items.
	 * @param event
	 */
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		updateActionBars(selection);

	}

	/**
	 * Updates the action bars, using the specified selection.
	 * @param selection The selection to be used when updating the action bars.
	 */
	protected void updateActionBars(IStructuredSelection selection) {
		
		if (actionGroup != null) {
			
			actionGroup.setContext(new ActionContext(selection));
			actionGroup.updateActionBars();
		
		}
		
	}
	
	/**
	 * Creates the ActionGroup.
	 */
	private void makeActions() {
		
		actionGroup = new BackupHistoryActionGroup(new SameShellProvider(getSection().getShell()), viewer, false);
		
	}
	
	/**
	 * Creates the context menu for the table viewer.
	 */
	private void initContextMenu() {
		
		MenuManager menuMgr = new MenuManager();
		// The menu is rebuilt each time it opens, so its entries follow the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(
			new IMenuListener() {
				/*
				 * (non-Javadoc)
				 * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
				 */
				public void menuAboutToShow(IMenuManager manager) {
					fillContextMenu(manager);
				}
			}
		);
		Menu menu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		// Registering the menu lets other plug-ins contribute to it.
		editor.getEditorSite().registerContextMenu(menuMgr, viewer);
		
	}

	/**
	 * Adds the contextual contributions to the menu manager for the history table.
	 * @param menu The menu manager.
	 */
	private void fillContextMenu(IMenuManager menu) {
		
		IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
		// The context is refreshed from the current selection before filling, since the selection
		// may have changed since the last update.
		actionGroup.setContext(new ActionContext(selection));
		actionGroup.fillContextMenu(menu);
		
	}

	/**
	 * Returns the 'x of y' text for the status line; an unknown total is shown as '?'.
	 */
	private String getItemsMessage(int added, int total) {
		
		StringBuffer s = new StringBuffer();
		s.append(added);
	    s.append(" of ");
	    // A negative total means the history is not read completely. For example, (25, -1) gives
	    // "25 of ?   Choose 'Continue'...", while (40, 40) gives "40 of 40   Backup history read
	    // complete."
	    if (total >= 0) {
	    	
	    	s.append(total);
	    	s.append("   ");
	    	s.append("Backup history read complete.");
	    	
	    } else {
	    	
	    	s.append("?");
	    	s.append("   ");
	    	s.append("Choose 'Continue' from the bottom of the table to read more items from the backup history.");
	    	
	    }
	    
	    return s.toString();
	    
	}
	
}
