/*
 * Lets the user tick exactly one backup medium to recover from and routes the wizard onward based
 * on that medium's type. The page listens to database events for media being added, changed or
 * deleted, keeps its viewer current and recomputes completion after each event. On Next, it stores
 * the ticked medium in the wizard and, for non-log media, finalizes the recovery items from it.
 * Log and autolog media continue to the log file number page; any other medium goes straight to
 * the recovery state page.
 */
package com.sap.sdb.tools.ui.dbm.wizards.recovery;

import com.sap.sdb.tools.databasemanagement.IDM_Action;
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
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Recovery Wizard Backup Media Page
 */
public class RecoveryWizardTemplatesPage extends RecoveryWizardPage implements IDM_EventListener {

    private BackupTemplatesGroup viewer;

    /**
     * Creates a new instance of the class
     * @param pageName the page's name
     */
    public RecoveryWizardTemplatesPage(String pageName) {
        super(pageName);
        setTitle(DBMUIMessages.getString("RecoverDatabase.Template.Title.text"));
        setDescription(DBMUIMessages.getString("RecoverDatabase.Template.Description.text"));
    }

    @Override
    protected void createPageContent(Composite parent) {
        
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);
        
        // Shows every backup type with check boxes; the min and max settings below allow exactly
        // one ticked medium.
        viewer = new BackupTemplatesGroup(this.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart(), parent, SWT.NONE, SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER | SWT.CHECK, SWT.NONE, this.getDMDatabase().getBackup(),IDM_Backup.DM_BACKUP_TYPE_MASK_ALL, true, true);        
        viewer.setMinCheckedItems(1);
        viewer.setMaxCheckedItems(1);
                
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        viewer.setLayoutData(gd);
        
        initListener();
        // initialize only selects the first medium and ticks nothing, so the page stays incomplete
        // until the user ticks one.
        initialize();
        
        setPageComplete(false);
    }

    public void setVisible(boolean visible) {
        
        if(visible){
            // Showing this page resets the action to NEW, so the state page later prepares it
            // again from whatever is chosen now.
            this.getDMRecoveryAction().setState(IDM_Action.DM_ACTION_STATE_NEW);
            
            this.viewer.setFocus();
            setPage();
            getRecoveryWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("Button.Start.text"));
        }
        
        super.setVisible(visible);
    }    
    
    @Override
    public void dispose() {
        this.getDMDatabase().getEventManager().removeListener(this);
        super.dispose();
    }

    public void handleDMEvent(final IDM_Event event) {
        // Runs on the UI thread. A changed medium updates only its own row, while additions and
        // deletions refresh the whole viewer.
        getControl().getDisplay().asyncExec(new Runnable(){
            public void run() {
                if(event.getType()==IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED){
                    if(event.getSource() instanceof IDM_BackupMedium){
                        RecoveryWizardTemplatesPage.this.viewer.getViewer().update(event.getSource(), null);
                    }                    
                } else {
                    RecoveryWizardTemplatesPage.this.viewer.getViewer().refresh();
                }
                // A new medium becomes the ticked one. If the maximum is already reached, for
                // example 1 ticked with a maximum of 1, the first ticked medium is unticked first.
                if(event.getType()==IDM_Event.DM_EVENT_BACKUP_MEDIUM_ADDED){
                    Object[] elements = viewer.getCheckedElements();
                    if(elements.length >= viewer.getMaxCheckedItems()){
                        viewer.setChecked(elements[0], false);
                    }
                    viewer.setChecked(event.getSource(), true);
                }
            }
        });
        
        // Posted after the first runnable, so completion is recomputed from the tick state that
        // runnable has just changed.
        getControl().getDisplay().asyncExec(new Runnable(){
            public void run() {
                setPage();
            }
        });
    }
    
    public boolean handelBackPressed() {
        return true;
    }
    
    public boolean handelNextPressed() {
        return prepareForNextPage();
    }    
    
    @Override
    public boolean canFlipToNextPage() {
        return isPageComplete();
    }

    @Override
    public IWizardPage getNextPage() {
        // Routes on the medium stored by prepareForNextPage: log and autolog media need a log file
        // number first, and any other type goes to the state page.
        IDM_BackupMedium dmBackupMedium = this.getRecoveryWizard().getDMBackupMedium();
        if(dmBackupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG || dmBackupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG){
            return this.getRecoveryWizard().getPage("RECOVERY_LOGFILENUMBER");
        } else {
            return this.getRecoveryWizard().getPage("RECOVERY_STATE");
        }
    }    

    private void initListener() {
        
        viewer.getViewer().addSelectionChangedListener(new ISelectionChangedListener(){
            public void selectionChanged(SelectionChangedEvent event) {
                handleSelectionChanged(event);
            }            
        });
        
        this.getDMDatabase().getEventManager().addListener(this, new int[]{IDM_Event.DM_EVENT_BACKUP_MEDIUM_ADDED, IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED, IDM_Event.DM_EVENT_BACKUP_MEDIUM_DELETED});
    }

    protected void handleSelectionChanged(SelectionChangedEvent event) {
        this.setPage();
    }

    private void initialize() {
        IDM_BackupMedium[] items = this.getDMDatabase().getBackup().getMedia().getItems();
        if(items.length > 0){
            viewer.getViewer().setSelection(new StructuredSelection(items[0]), true);
        }

    }
    
    private void setPage() {
        // Complete exactly when at least one medium is ticked.
        this.setPageComplete(viewer.getCheckedElements().length > 0);
    }
    
    private boolean prepareForNextPage(){
                
        // Uses the first ticked medium. Finalizing recovery items is skipped for log and autolog
        // media, which go through the log file number page. The method returns true even when
        // nothing is ticked.
        if(viewer.getCheckedElements().length > 0) {
            IDM_BackupMedium dmBackupMedium = (IDM_BackupMedium) viewer.getCheckedElements()[0];
            this.getRecoveryWizard().setDMBackupMedium(dmBackupMedium);

            if(dmBackupMedium.getBackupType() != IDM_Backup.DM_BACKUP_TYPE_LOG && dmBackupMedium.getBackupType() != IDM_Backup.DM_BACKUP_TYPE_AUTOLOG){
                this.getDMRecovery().finalizeRecoveryItems(dmBackupMedium, 0);
            }
        }

        return true;
    }
}
