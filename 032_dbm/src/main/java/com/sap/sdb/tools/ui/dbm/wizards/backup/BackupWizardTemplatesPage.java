/*
 * Lets the user pick exactly one backup medium for the action from a checkable list filtered by
 * backup type. createPageContent builds the list limited to one checked item, subscribes to
 * selection changes and to database medium events, and selects the first medium. setVisible
 * applies the type filter, checks the action's current medium and relabels Finish as "Start". The
 * page is complete whenever a medium is checked. Back and Next copy the checked medium into the
 * action.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backup;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.BackupTemplatesGroup;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class BackupWizardTemplatesPage extends BackupWizardPage implements
								IDM_EventListener {

	private BackupTemplatesGroup viewer;
	
	public BackupWizardTemplatesPage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("BackupDatabase.Template.Title.text"));
		setDescription(DBMUIMessages.getString("BackupDatabase.Template.Description.text"));
	}

	@Override
	protected void createPageContent(Composite parent) {
		GridLayout 				layout;
		GridData				gd;
		
		layout = new GridLayout();
		parent.setLayout(layout);
		
		// The list is built for the active workbench part and the action's backup media, first
		// showing every backup type. setVisible narrows it later.
		viewer = new BackupTemplatesGroup(getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart(), parent, 
					SWT.NONE, SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER | SWT.CHECK, SWT.NONE,
					getDMBackupAction().getBackup(), 
			        IDM_Backup.DM_BACKUP_TYPE_MASK_ALL, 
			        true, true);
		// A minimum and maximum of one checked item make the list a single choice.
		viewer.setMinCheckedItems(1);
		viewer.setMaxCheckedItems(1);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		viewer.setLayoutData(gd);	
		
		initListener();
		// Runs after initListener, so selecting the first medium already triggers setPage. It
		// selects but does not check that medium.
		initialize();		
	}

	public void setVisible(boolean visible) {
		if (visible) {
		    // log (4) and automatic log (8) backups share one filter
		    if (getDMBackupAction().getBackupType() != IDM_Backup.DM_BACKUP_TYPE_LOG &&
		        getDMBackupAction().getBackupType() != IDM_Backup.DM_BACKUP_TYPE_AUTOLOG) {
		        // Complete and incremental backups filter by their own type.
		        viewer.setFilter(getDMBackupAction().getBackupType());
		    } else {
		        viewer.setFilter(IDM_Backup.DM_BACKUP_TYPE_MASK_LOG);
		    }
			IDM_BackupMedium dmMedium = getDMBackupAction().getMedium();
			// With no medium on the action, the check state is left as it is.
			if(dmMedium != null)
				viewer.setChecked(dmMedium, true);
			viewer.setFocus();
			setPage();
			getBackupWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, "Start");
		}
		super.setVisible(visible);
	}	
	
	public void dispose() {
		getDMDatabase().getEventManager().removeListener(this);
		super.dispose();
	}
	
	/**
	 * @see com.sap.sdb.tools.databasemanagement.IDM_EventListener#handleDMEvent(com.sap.sdb.tools.databasemanagement.IDM_Event)
	 */
	public void handleDMEvent(final IDM_Event event) {
		
        // Both runnables run on the UI thread. The second is queued after the first, so setPage
        // sees the check state after any change made by the first.
        getControl().getDisplay().asyncExec(new Runnable() {
		    public void run() {
		        // A changed medium only updates its own row. Added and deleted media refresh the
		        // whole list.
		        if(event.getType() == IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED) {
		            if(event.getSource() instanceof IDM_BackupMedium) {
		                viewer.getViewer().update(event.getSource(), null);
		            }
		        } else {
		            viewer.getViewer().refresh();
		        }
		        // a newly created medium becomes the checked one
		        if(event.getType() == IDM_Event.DM_EVENT_BACKUP_MEDIUM_ADDED) {
					Object[] elements = viewer.getCheckedElements();
					// With the limit of one, an already checked medium is unchecked first. For
					// example, if medium A is checked and medium B is added, A is unchecked and B
					// is checked.
					if(elements.length >= viewer.getMaxCheckedItems()) {
						viewer.setChecked(elements[0], false);
					}
					viewer.setChecked(event.getSource(), true);
				}
		    }
        });

        getControl().getDisplay().asyncExec(new Runnable() {
        	public void run() {
        		setPage();
        	}
        });
        
	}
	
	/**
	 * Back and Next both store the choice, so it survives navigation either way.
	 */
	public boolean handelBackPressed() {
		putValues();
		return true;
	}
	
	public boolean handelNextPressed() {
		putValues();
		return true;
	}
	
	private void initListener() {
		viewer.getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
		getDMDatabase().getEventManager().addListener(this, new int[] {IDM_Event.DM_EVENT_BACKUP_MEDIUM_ADDED, IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED, IDM_Event.DM_EVENT_BACKUP_MEDIUM_DELETED});
	}
	
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		setPage();
	}	
	
	private void initialize() {
		IDM_BackupMedium[] items = getBackupWizard().getDMBackupAction().getBackup().getMedia().getItems();
		if(items.length > 0) {	
			viewer.getViewer().setSelection(new StructuredSelection(items[0]), true);
		}
	}
	
	private void setPage() {
		setPageComplete(viewer.getCheckedElements().length > 0);
	}
	
	private void putValues() {
		// Takes the first checked element, which is the only one under the one-item limit. With
		// nothing checked, the action's medium is left unchanged.
		if(viewer.getCheckedElements().length > 0) 
			getDMBackupAction().setMedium((IDM_BackupMedium) viewer.getCheckedElements()[0]);
	}
}
