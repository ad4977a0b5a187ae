/*
 * Shows the backup media of an IDM_Backup in a table that can have checkboxes. The media are
 * filtered by a backup type bitmask and sorted by NameSorter, and a column of New/Edit/Copy/Delete
 * buttons sits beside the table. The constructor stores its settings, then createContent builds
 * the viewer, listeners, BackupTemplatesActionGroup, context menu, input and buttons. Every
 * selection change, enable change and menu opening passes the current selection to the action
 * group as an ActionContext and updates which buttons are enabled. With a checkbox viewer, a check
 * listener enforces the maximum and minimum number of checked items, using lastCheckedElement to
 * decide which check to undo.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.ui.dbm.actiongroups.BackupTemplatesActionGroup;
import com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup;
import com.sap.sdb.tools.ui.dbm.model.BackupTemplatesContentProvider;
import com.sap.sdb.tools.ui.dbm.model.BackupTemplatesLabelProvider;
import com.sap.sdb.tools.ui.dbm.viewer.ViewerUtil;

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
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionContext;

/*
 * Group for Backup Templates 
 */
public class BackupTemplatesGroup extends Composite {
	/*
	 * Private classes
	 */

	/*
	 * Class to sort the templates by their labels.
	 */
	class NameSorter extends ViewerSorter {
		/**
		 * Delegates to ViewerSorter's default comparison, so the row order follows the text the
		 * viewer's label provider returns for each element.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			return super.compare(viewer, e1, e2);
		}
	}
	
	/*
	 * Class to filter backup templates for selected backup type mask
	 */
	class TypeFilter extends ViewerFilter {
		/*
		 * Fields
		 */
		private int typeMask;
		
		/*
		 * Construction
		 */

		/*
		 * Constructor
		 */
		public TypeFilter(int typeMask) {
			this.typeMask = typeMask;
		}
		
		/*
		 * Overwritten methods
		 */

		/*
		 * @see	ViewerFilter#select(Viewer, Object, Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// A medium passes when its backup type shares at least one bit with the mask; for
			// example, mask 3 and type 2 give 2&3=2, so it is shown, while type 4 gives 0, so it
			// is hidden. A mask of 0 hides every medium, and elements that are not media always
			// pass.
			if (element instanceof IDM_BackupMedium) {
				IDM_BackupMedium dmMedium = (IDM_BackupMedium)element;
				if ((dmMedium.getBackupType()&typeMask)>0) {
					return true;
				}
				return false;
			}
			return true;
		}
	}
	
	/*
	 * Fields 
	 */
	private IWorkbenchPart part;
	/**
	 * styleViewer decides the viewer class in createContent, and styleButtons is the SWT style of
	 * the four command buttons.
	 */
	private int styleViewer;
	private int styleButtons;
	private IDM_Backup dmBackup;
	/**
	 * Held separately from the filter so setFilter and makeActions can hand the current mask to
	 * the action group.
	 */
	private int backupTypeMask;
	private boolean hideBackupAction;
	private boolean hideRecoveryAction;
	// Viewer
	private TableViewer viewer;
	// Checked elements
	private int maxCheckedItems = Integer.MAX_VALUE;
	/**
	 * Integer.MAX_VALUE for the maximum and 0 for the minimum mean no limit, and the check
	 * listener skips its checks in those cases.
	 */
	private int minCheckedItems = 0;
	/**
	 * Most recently checked element; when a new check pushes the count over the maximum, this is
	 * the one that gets unchecked.
	 */
	private Object lastCheckedElement = null;
	// Action group
	private BackupTemplatesActionGroup actionGroup;
	// Commands
	private Button buttonNew;
	private Button buttonEdit;
	private Button buttonCopy;
	private Button buttonDelete;
	
	/*
	 * Construction
	 */
	
	/*
	 * Constructor
	 */
	public BackupTemplatesGroup(IWorkbenchPart part, Composite parent, int style, int styleViewer, int styleButtons, IDM_Backup dmBackup, int backupTypeMask, boolean hideBackupAction, boolean hideRecoveryAction) {
		// All fields must be assigned before createContent, which reads styleViewer,
		// backupTypeMask, dmBackup (its media become the input), part (its site) and both hide
		// flags.
		super(parent, style);
		this.part = part;
		this.styleViewer = styleViewer;
		this.styleButtons = styleButtons;
		this.dmBackup = dmBackup;
		this.backupTypeMask = backupTypeMask;
		this.hideBackupAction = hideBackupAction;
		this.hideRecoveryAction = hideRecoveryAction;
		createContent();
	}
	
	/*
	 * Overwritten methods
	 */

	/*
	 * @see Control#setFocus()
	 */
	public boolean setFocus() {
		return viewer.getControl().setFocus();
	}

	/*
	 * @see Widget#dispose()
	 */
	public void dispose() {
		// The action group is disposed before the composite and its children, and the references
		// are cleared so they are not held past disposal.
		part = null;
		dmBackup = null;
		if (actionGroup!=null) {
			actionGroup.dispose();
			actionGroup = null;
		}
		super.dispose();
	}
	
	/*
	 * Attributes
	 */
	
	/*
	 * Returns the viewer for the table.
	 */
	public StructuredViewer getViewer() {
		// Returns a CheckboxTableViewer when styleViewer contained SWT.CHECK, otherwise a plain
		// TableViewer.
		return viewer;
	}

	/*
	 * Returns action group for viewer.
	 */
	public BaseActionGroup getActionGroup() {
		return actionGroup;
	}
	
	/*
	 * Sets input for viewer.
	 */
	public void setInput(Object input) {
		// Replaces the media list that createContent set; the type filter and sorter stay in
		// place.
		viewer.setInput(input);		
	}
	
	/*
	 * Updates filter for viewer.
	 */
	public void setFilter(int backupTypeMask) {
		// Save mask
		this.backupTypeMask = backupTypeMask;

		// Update checked elements
		if (viewer instanceof ICheckable) {
			// Checked media that the new mask would hide are unchecked first, so no invisible item
			// stays checked. The cast assumes every checked element is an IDM_BackupMedium.
			Object[] elements = ((CheckboxTableViewer)viewer).getCheckedElements();
			for (int i=0;i<elements.length;i++) {
				IDM_BackupMedium dmMedium = (IDM_BackupMedium)elements[i];
				if ((dmMedium.getBackupType()&backupTypeMask)==0) {
					((CheckboxTableViewer)viewer).setChecked(dmMedium, false);
				}
			}
		}
		
		// Reset filters
		ViewerFilter[] filters = viewer.getFilters();
		// Every filter is removed, including any a caller added through getViewer, so only the new
		// TypeFilter remains.
		for (int i=0;i<filters.length;i++) {
			viewer.removeFilter(filters[i]);			
		}
		viewer.addFilter(new TypeFilter(backupTypeMask));
		
		// Update action group
		if (actionGroup!=null) {
			// Keeps the action group's mask in step with the table's filter.
			actionGroup.setBackupTypeMask(backupTypeMask);
		}
	}
	
	/*
	 * Selects elements of viewer according to selection.
	 */
	public void setSelection(ISelection selection) {
		viewer.setSelection(selection);
	}
	
	/*
	 * Returns the maximum of checked items.
	 */
	public int getMaxCheckedItems() {
		return maxCheckedItems;
	}
	
	/*
	 * Sets maximum of selected checkboxes.
	 */
	public void setMaxCheckedItems(int maxCheckedItems) {
		this.maxCheckedItems = maxCheckedItems;
	}

	/*
	 * Returns the minimum of required checked items.
	 */
	public int getMinCheckedItems() {
		return minCheckedItems;
	}
	
	/*
	 * Sets the minimum of required selected checkboxes.
	 */
	public void setMinCheckedItems(int minCheckedItems) {
		this.minCheckedItems = minCheckedItems;
	}
	
	/*
	 * Sets state of element.
	 */
	public void setChecked(Object element, boolean state) {
		// Checking from code goes straight to the viewer, which does not call the check state
		// listener, so lastCheckedElement is kept up to date here instead. When the viewer has no
		// checkboxes, the call does nothing.
		if (viewer instanceof CheckboxTableViewer) {
			if (state) {
				lastCheckedElement = element;
			}
			else {
				if (element==lastCheckedElement) {
					lastCheckedElement = null;
				}
			}
			((CheckboxTableViewer)viewer).setChecked(element, state);
		}
	}
	
	/*
	 * Returns checked elements or null if viewer does not support checkboxes.
	 */
	public Object[] getCheckedElements() {
		// Callers must handle null, which comes back when SWT.CHECK was not in the viewer style.
		if (viewer instanceof CheckboxTableViewer) {
			return ((CheckboxTableViewer)viewer).getCheckedElements();
		}
		return null;
	}
	
	/*
	 * @see Control#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		// After the enabled state changes, the buttons and actions are re-evaluated because
		// updateActionGroup reads isEnabled.
		viewer.getControl().setEnabled(enabled);
		super.setEnabled(enabled);
		// Edit, Copy and Delete follow the current selection and the enabled state; New
		// follows the enabled state alone.
		updateActionGroup((IStructuredSelection)viewer.getSelection());
	}
	
	/*
	 * Private methods
	 */

	/*
	 * Creates content.
	 */
	private void createContent() {
		GridData gd;
		
		// Grid 
		GridLayout layout = new GridLayout();
		// Two columns: the table on the left and the button column on the right.
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		layout.numColumns = 2;
		setLayout(layout);
		setBackground(getParent().getBackground());
		
		// Viewer
		if ((styleViewer&SWT.CHECK)>0) {
			viewer = CheckboxTableViewer.newCheckList(this, styleViewer);
		}
		else {
			viewer = new TableViewer(this, styleViewer);
		}
		ViewerUtil.addTableViewerColumns(viewer, new String[] {"Name,100", "Device/File,120", "Device Type,80", "Backup Type,120", "Backup Tool,50", "Size,80", "Overwrite,50"});
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.setContentProvider(new BackupTemplatesContentProvider());
		viewer.setLabelProvider(new BackupTemplatesLabelProvider());
		viewer.setSorter(new NameSorter());
		viewer.addFilter(new TypeFilter(backupTypeMask));
		// Listeners are attached before the action group exists, so updateActionGroup checks
		// actionGroup for null. The input is set last, after sorter and filter, so the first fill
		// is already filtered and sorted.
		initListener();
		makeActions();
		initContextMenu();
		viewer.setInput(dmBackup.getMedia());		
		
		// The small size hints only set a preferred size; the grab flags let the table take up the
		// remaining space.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 50;
		gd.heightHint = 50;
		viewer.getControl().setLayoutData(gd);
		
		// Composite for command buttons
		Composite buttons = createButtons(this);
		// The button column fills vertically but takes no extra width.
		gd = new GridData(SWT.NONE, SWT.FILL, false, true);
		buttons.setLayoutData(gd);
		
		// Update actions and buttons for initial selection
		updateActionGroup((IStructuredSelection)viewer.getSelection());
	}

	/*
	 * Initializes listeners.
	 */
	private void initListener() {
		// Check state listeners
		if (viewer instanceof ICheckable) {
			((ICheckable)viewer).addCheckStateListener(new ICheckStateListener() {
				// Maximum case, with max 1: A is checked (last=A) and the user checks B, giving 2
				// checked, which is more than 1, so A is unchecked and last becomes B. If no last
				// element is known, B itself is unchecked and the return skips the selection
				// update. Minimum case, with min 1: the user unchecks the only checked item,
				// leaving 0, which is less than 1, so it is checked again.
				public void checkStateChanged(CheckStateChangedEvent event) {
					if (event.getChecked()) {
						// Validate maximum of checkboxes
						if (maxCheckedItems<Integer.MAX_VALUE) {
							Object[] elements = ((CheckboxTableViewer)viewer).getCheckedElements();
							if (elements.length>maxCheckedItems) {
								if (lastCheckedElement==null) {
									((CheckboxTableViewer)viewer).setChecked(event.getElement(), false);									
									return;
								}
								((CheckboxTableViewer)viewer).setChecked(lastCheckedElement, false);
							}
						}
						lastCheckedElement = event.getElement();
					}
					else {
						// Validate minimum of checkboxes
						if (minCheckedItems>0) {
							Object[] elements = ((CheckboxTableViewer)viewer).getCheckedElements();
							if (elements.length<minCheckedItems) {
								((CheckboxTableViewer)viewer).setChecked(event.getElement(), true);
								lastCheckedElement = event.getElement();								
							}
							else if (event.getElement()==lastCheckedElement) {
								lastCheckedElement = null;
							}
						}
						else {
							if (event.getElement()==lastCheckedElement) {
								lastCheckedElement = null;
							}
						}
					}
					// The table selection follows the last checked element, which in turn updates
					// the buttons through the selection listener.
					if (lastCheckedElement!=null) {
						viewer.setSelection(new StructuredSelection(lastCheckedElement));
					}
				}
			});
		}
		
		// Selection changed listeners 
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			// Every selection change reaches updateActionGroup through handleSelectionChanged.
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});

		// Open listener
		viewer.addOpenListener(new IOpenListener() {
			// Opening a row (for example by double-click) runs the action group's default action.
			public void open(OpenEvent event) {
				handleOpen(event);
			}
		});
	}
	
	/*
	 * Handles selection changed event.
	 */
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		updateActionGroup(selection);
	}
	/*
	 * Handles open event.
	 */
	protected void handleOpen(OpenEvent event) {
		// No null check: this relies on makeActions having run in createContent and on dispose not
		// having cleared the action group yet.
		actionGroup.runDefaultAction();
	}
	
	/*
	 * Updates current selection for actions and command buttons.
	 */
	protected void updateActionGroup(IStructuredSelection selection) {
		// Update command buttons
		if (buttonNew!=null) {
			// The button fields are null until createButtons runs, so selection events fired
			// during createContent skip them. New depends only on the enabled state.
			buttonNew.setEnabled(isEnabled());
		}
		if (buttonEdit!=null) {
			// Edit, Copy and Delete need a non-empty selection and an enabled group.
			buttonEdit.setEnabled(!selection.isEmpty()&&isEnabled());
		}
		if (buttonCopy!=null) {
			buttonCopy.setEnabled(!selection.isEmpty()&&isEnabled());
		}
		if (buttonDelete!=null) {
			buttonDelete.setEnabled(!selection.isEmpty()&&isEnabled());
		}

		// Update actions
		if (actionGroup!=null) {
			// The context must be set before updateActionBars so the actions are evaluated against
			// this selection.
			actionGroup.setContext(new ActionContext(selection));
			actionGroup.updateActionBars();
		}
	}
	
	/*
	 * Creates actions.
	 */
	private void makeActions() {
		// The action group receives the part's site, the viewer, the backup, the current mask and
		// both hide flags; part must not be null here.
		actionGroup = new BackupTemplatesActionGroup(part.getSite(), viewer, dmBackup, backupTypeMask, hideBackupAction, hideRecoveryAction);	    
	}
	
	/*
	 * Initializes context menu.
	 */
	private void initContextMenu() {
		// Create menu manager
	    MenuManager menuMgr = new MenuManager();
	    // The menu is emptied each time it opens, and fillContextMenu refills it from the current
	    // selection.
	    menuMgr.setRemoveAllWhenShown(true);
	    
	    // Listen for menu about to show 
	    menuMgr.addMenuListener(new IMenuListener() {
	        public void menuAboutToShow(IMenuManager manager) {
	            fillContextMenu(manager);
	        }
	    });
	    
	    // Create viewer menu
	    Menu menu = menuMgr.createContextMenu(viewer.getControl());
	    viewer.getControl().setMenu(menu);
	    
		// Register in site for contributions
	    part.getSite().registerContextMenu(menuMgr, viewer);
	}

	/*
	 * Fills context menu with actions.
	 */
	private void fillContextMenu(IMenuManager menu) {
		// The selection is read when the menu opens, so the menu's actions reflect the rows
		// selected at that moment.
		IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
		
		// Set context
		actionGroup.setContext(new ActionContext(selection));
		
		// Fill action group
		actionGroup.fillContextMenu(menu);
	}
	
	/*
	 * Command buttons
	 */
	
	/*
	 * Creates buttons.
	 */
	private Composite createButtons(Composite parent) {
		// Composite container
		Composite container = new Composite(parent, SWT.NONE);
		// A one-column layout stacks the buttons vertically.
		GridData gd;
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		container.setBackground(parent.getBackground());

		// New
		buttonNew = new Button(container, styleButtons);
		buttonNew.setBackground(parent.getBackground());
		buttonNew.setText("New...");
		gd = new GridData(SWT.FILL, SWT.NONE, false, false);
		buttonNew.setLayoutData(gd);
		// Each button only forwards to the matching run method of the action group, which works
		// from the context last set by updateActionGroup.
		buttonNew.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				actionGroup.runNewBackupTemplateAction();
			}
		});

		// Edit
		buttonEdit = new Button(container, styleButtons);
		buttonEdit.setBackground(parent.getBackground());
		buttonEdit.setText("Edit...");
		gd = new GridData(SWT.FILL, SWT.NONE, false, false);
		buttonEdit.setLayoutData(gd);
		buttonEdit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				actionGroup.runEditBackupTemplateAction();
			}
		});

		// Copy
		buttonCopy = new Button(container, styleButtons);
		buttonCopy.setBackground(parent.getBackground());
		buttonCopy.setText("Copy...");
		gd = new GridData(SWT.FILL, SWT.NONE, false, false);
		buttonCopy.setLayoutData(gd);
		buttonCopy.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				actionGroup.runCopyBackupTemplateAction();
			}
		});

		// Delete
		buttonDelete = new Button(container, styleButtons);
		buttonDelete.setBackground(parent.getBackground());
		buttonDelete.setText("Delete...");
		gd = new GridData(SWT.FILL, SWT.NONE, false, false);
		buttonDelete.setLayoutData(gd);
		buttonDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				actionGroup.runDeleteBackupTemplateAction();
			}
		});

		// The caller places this container in the second grid column.
		return container;
	}
		
}
