/*
 * Shows and drives a running database recovery action in a wizard page. The page has two areas: a
 * state container holding a RecoveryStateGroup, which lists backup history items, recovery items
 * or results, and a details area holding RecoveryStateDetails, which holds hyperlinks and the
 * replace controls. Each time the page is shown it prepares the action if the action is still new
 * or starting, rebuilds the group when needed, renders the current state, and registers for action
 * and database events. Those events are posted to the UI thread, where setPageState picks one
 * setDetails* method per action state. That method rewrites the title, description, details text,
 * page completion and wizard button labels.
 */
package com.sap.sdb.tools.ui.dbm.wizards.recovery;

import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_Recovery;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryAction;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryItem;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.actions.BackupTemplateEditAction;
import com.sap.sdb.tools.ui.dbm.dialogs.BackupHistoryMediumResolveDialog;
import com.sap.sdb.tools.ui.dbm.widgets.RecoveryReplaceGroup;
import com.sap.sdb.tools.ui.dbm.widgets.RecoveryStateDetails;
import com.sap.sdb.tools.ui.dbm.widgets.RecoveryStateGroup;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

public class RecoveryWizardStatePage extends RecoveryWizardPage implements IDM_EventListener {

    private Composite stateContainer;
    private Composite detailsContainer;
    /**
     * Null until the page is first shown. It is disposed and recreated whenever its hidden-history
     * flag no longer matches whether the action has backup history items.
     */
    private RecoveryStateGroup recoveryStateGroup;
    private RecoveryStateDetails recoveryStateDetails;
    private RecoveryReplaceGroup recoveryReplaceGroup;
    
    /**
     * Only activation matters: it forwards to handleLink, and hovering into or out of a link does
     * nothing.
     */
    private IHyperlinkListener hyperLinklistener = new IHyperlinkListener(){
        
        public void linkActivated(HyperlinkEvent e) {
            handleLink(e);
        }
        public void linkEntered(HyperlinkEvent e) {}
        public void linkExited(HyperlinkEvent e) {}
    } ;
    
    public RecoveryWizardStatePage(String pageName) {
        super(pageName);
    }

    @Override
    protected void createPageContent(Composite parent) {
        
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 1;
        // Uses one column with no margins, so the state area and the details area stack vertically
        // and fill the page edge to edge.
        parent.setLayout(layout);
        
        stateContainer = new Composite(parent, SWT.NONE);
        stateContainer.setLayout(new FillLayout());
        // The state area grabs all spare height, while the details area below takes only the
        // height its content needs and stretches only horizontally.
        stateContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));        
        
        detailsContainer = new Composite(parent, SWT.BORDER);
        detailsContainer.setLayout(new FillLayout());
        detailsContainer.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        
        this.recoveryStateDetails = new RecoveryStateDetails(detailsContainer, SWT.NONE);
        this.recoveryStateDetails.addHyperlinkListener(hyperLinklistener);
                
        recoveryReplaceGroup = recoveryStateDetails.getRecoveryReplaceGroup();
        // Re-validates on every edit in the replace group. If replace is chosen and the device
        // field is empty, for example replace ticked with device "", the page shows an error and
        // goes incomplete. Any other combination, including replace unticked, clears the error and
        // completes the page.
        recoveryReplaceGroup.addListener(SWT.Modify, new Listener(){
            public void handleEvent(Event event) {
                if(recoveryReplaceGroup.isReplace() && recoveryReplaceGroup.getReplaceDevice().length() == 0){
                    setErrorMessage("Device/File is empty.");
                    setPageComplete(false);
                } else {
                    setPageComplete(true);
                    setErrorMessage(null);
                }
            }
        });        

        // Starts incomplete; the setDetails* methods called from setVisible set the real
        // completion once the action state is known.
        setPageComplete(false);
    }
    
    public void setVisible(boolean visible) {
        
        if(visible){
            
            // Only NEW or START actions are prepared with the recovery's final history and
            // recovery items. Running, waiting or finished actions keep their progress when the
            // page is shown again.
            switch(this.getDMRecoveryAction().getState()){
                case IDM_Action.DM_ACTION_STATE_NEW:
                case IDM_Action.DM_ACTION_STATE_START:
                    this.getDMRecoveryAction().prepare(this.getDMRecovery().getFinalHistoryItems(), this.getDMRecovery().getFinalRecoveryItems());
                    break;
            }
            
            if(recoveryStateGroup == null){
                createRecoveryStateGroup();
            } else {
                // Because && binds tighter than ||, this rebuilds the group when its
                // hidden-history flag disagrees with the current item count. For example, a group
                // built hidden for 0 items is rebuilt once the action has 3 history items, and a
                // visible group is rebuilt when the count drops to 0.
                if(this.getDMRecoveryAction().getBackupHistoryItems().length > 0 && recoveryStateGroup.isBackupHistoryHidden()
                        || this.getDMRecoveryAction().getBackupHistoryItems().length == 0 && !recoveryStateGroup.isBackupHistoryHidden()){
                    removeRecoveryStateGroup();
                    createRecoveryStateGroup();
                }
            }
            // The group gets the action as input even when it was not rebuilt, so it always
            // reflects the current action before the details are rendered.
            this.recoveryStateGroup.setInput(this.getDMRecoveryAction());
            this.setPageState(this.getDMRecoveryAction().getState());
            
            // Listeners are registered every time the page is shown; handelBackPressed and
            // dispose remove them again.
            DBMPlugin.getDMManagement().getActionManager().getEventManager().addListener(this, new int[]{IDM_Event.DM_EVENT_ACTION_STATECHANGED, IDM_Event.DM_EVENT_ACTION_PROPERTYCHANGED});
            this.getDMDatabase().getEventManager().addListener(this, new int[]{IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED, IDM_Event.DM_EVENT_PROPERTY_CHANGED, IDM_Event.DM_EVENT_RECOVERY_AUTOREPLACE});
        }
        
        // The superclass is told last, after the content for the current state is in place.
        super.setVisible(visible);
    }
    
    /**
     * Undoes the listener registration made in setVisible, so a page that was left does not react
     * to further events. It marks the page incomplete and returns true.
     */
    public boolean handelBackPressed() {
        DBMPlugin.getDMManagement().getActionManager().getEventManager().removeListener(this);
        this.getDMDatabase().getEventManager().removeListener(this);      
        this.setPageComplete(false);
        return true;
    }    
    
    /**
     * Returns false for every Next press; this page moves nothing forward itself.
     */
    public boolean handelNextPressed() {
        return false;
    }
    
    @Override
    public boolean handelFinishPressed() {
        // The case has no break. When the action waits for a replace and the user chose to
        // replace, the typed device is handed to the current recovery item and the method returns
        // true without calling the superclass. In every other case, including replace state with
        // replace not chosen, control falls through to the superclass.
        switch(this.getDMRecoveryAction().getState()){
            case IDM_RecoveryAction.DM_RECOVERY_ACTION_STATE_REPLACE:
                
                if (recoveryReplaceGroup.isReplace()) {
                        this.getDMRecoveryAction().getCurrentRecoveryItem().replaceDevice(recoveryReplaceGroup.getReplaceDevice());
                    return true;
                }                
        }
        
        return super.handelFinishPressed();
    }
    
    public void handleDMEvent(IDM_Event event) {

        // Events can arrive after the page's widgets are gone; they are dropped here. Each
        // runnable below checks again, because the page can be disposed between posting the work
        // and running it on the UI thread.
        Control control = getControl();
        if (control == null || control.isDisposed()) {
            return;
        }

        switch (event.getType()){
            case IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED:
                // A changed backup medium can change what the current state shows, so the details
                // for the current action state are rendered again on the UI thread.
                getShell().getDisplay().asyncExec(new Runnable(){
                    public void run() {
                        if (getControl() == null || getControl().isDisposed()) {
                            return;
                        }
                        RecoveryWizardStatePage.this.setPageState(RecoveryWizardStatePage.this.getDMRecoveryAction().getState());
                    }                    
                });
                break;
            case IDM_Event.DM_EVENT_RECOVERY_AUTOREPLACE:
            case IDM_Event.DM_EVENT_ACTION_STATECHANGED:
            case IDM_Event.DM_EVENT_ACTION_PROPERTYCHANGED:
                // Assumes these three event types carry a recovery action as their object. Events
                // for any other action are ignored, because the action manager's event manager is
                // shared.
                IDM_RecoveryAction dmRecoveryAction = (IDM_RecoveryAction) event.getObject();
                if(dmRecoveryAction.equals(this.getDMRecoveryAction())){
                    getShell().getDisplay().asyncExec(new Runnable(){
                        public void run() {
                            if (getControl() == null || getControl().isDisposed()) {
                                return;
                            }
                            // The event type is checked again inside the runnable. State changes
                            // and auto-replace rebuild the details for the new state, while
                            // property changes only refresh the group's contents.
                            switch(event.getType()){
                                case IDM_Event.DM_EVENT_RECOVERY_AUTOREPLACE:
                                case IDM_Event.DM_EVENT_ACTION_STATECHANGED:
                                    RecoveryWizardStatePage.this.setPageState(RecoveryWizardStatePage.this.getDMRecoveryAction().getState());
                                    break;
                                case IDM_Event.DM_EVENT_ACTION_PROPERTYCHANGED:
                                    RecoveryWizardStatePage.this.recoveryStateGroup.refresh();
                                    break;
                            }                    
                        }                    
                    });
                }
                break;
            case IDM_Event.DM_EVENT_PROPERTY_CHANGED:
                getShell().getDisplay().asyncExec(new Runnable(){
                    public void run() {
                        if (getControl() == null || getControl().isDisposed()) {
                            return;
                        }
                        // Only property events whose data is "RESOLVE" matter. If an item still
                        // needs resolving, the resolve view stays; once none is left, the page
                        // switches to the start view.
                        if(event.getData().equals("RESOLVE")){
                            if(RecoveryWizardStatePage.this.getDMRecoveryAction().getNextBackupHistoryItemToResolve() != null){
                                setDetailsResolve();
                            } else {
                                setDetailsStart();
                            }
                            reflow();
                        }    
                    }
                });
                break;
        }
    }
    
    protected void handleLink(HyperlinkEvent e) {
        
        // The href prefix picks the action: "label.", "medium." or "resolve.". Any other href is
        // ignored.
        String href = e.getHref().toString();
        IDM_BackupHistoryItem item = null;
        String pageID = null;
        
        if(href.startsWith("label.")){            

            // For example, "label.DAT_0001" gives the label "DAT_0001". The first history item of
            // the action whose label matches ignoring case is used; with no match, no dialog
            // opens.
            String labelName = href.substring("label.".length());
            IDM_BackupHistoryItem[] dmBackupHisoryItems = this.getDMRecoveryAction().getBackupHistoryItems();
            for(int i=0; i < dmBackupHisoryItems.length; i++){
                if(dmBackupHisoryItems[i].getLabel().equalsIgnoreCase(labelName)){
                    item = dmBackupHisoryItems[i];
                    break;
                }
            }
            
            pageID = "com.sap.sdb.tools.ui.dbm.properties.backupHistoryItemGeneralPage";
                     
            if(item != null){
                PreferenceDialog dialog =
                    PreferencesUtil.createPropertyDialogOn(getShell(), item, pageID, null, null);
                if (dialog != null) {
                    dialog.open();
                }                
            }

        } else if(href.startsWith("medium.")){
            
            // The medium is looked up by name in the database's backup media, then edited through
            // the same action used for backup templates, with that medium as its selection.
            String mediumName = href.substring("medium.".length());
            IDM_BackupMedium dmBackupMedium = (IDM_BackupMedium) this.getDMDatabase().getBackup().getMedia().getDMObject(mediumName);
            
            BackupTemplateEditAction action = new BackupTemplateEditAction(dmBackupMedium.getBackupType());
            action.init(this.getShell());
            action.selectionChanged(new StructuredSelection(dmBackupMedium));
            action.run();
            
        } else if(href.startsWith("resolve.")){
            this.handleLinkResolve();
                      
        }
    }

    private void handleLinkResolve() {
        BackupHistoryMediumResolveDialog dialog = null;
        // Opens the resolve dialog only for the next history item that still needs resolving, and
        // does nothing when none is left.
        IDM_BackupHistoryItem dmBackupHistoryItem = this.getDMRecoveryAction().getNextBackupHistoryItemToResolve();
        if(dmBackupHistoryItem != null){
            dialog  = new BackupHistoryMediumResolveDialog(getShell(), dmBackupHistoryItem);
            if (dialog != null) {
                dialog.open();
            }
        }
    }

    private void createRecoveryStateGroup() {
        // The third argument hides the history part when the action has no backup history items.
        this.recoveryStateGroup = new RecoveryStateGroup(stateContainer, SWT.NONE, this.getDMRecoveryAction().getBackupHistoryItems().length == 0);
        if(this.getDMRecoveryAction().getNextBackupHistoryItemToResolve() != null){
            // If any history item still needs resolving, the group starts on its history view so
            // the user can see the item.
            this.recoveryStateGroup.showHistoryItems();
        }
        Dialog.applyDialogFont(stateContainer);
        // Applies the dialog font and lays out the new group; otherwise the newly created group
        // would not be sized inside the container.
        stateContainer.layout(true, true);
    }

    private void removeRecoveryStateGroup(){
        // The field is cleared so setVisible's null check creates a new group.
        this.recoveryStateGroup.dispose();
        this.recoveryStateGroup = null;
    }
    
    /**
     * Maps each action state to one details view. NEW and START prepare the action again and then
     * choose resolve or start, depending on whether a history item still needs resolving. Unknown
     * states change no details, but the page still reflows.
     */
    private void setPageState(int state){
        switch(state){
            case IDM_Action.DM_ACTION_STATE_NEW:
            case IDM_Action.DM_ACTION_STATE_START:
                this.getDMRecoveryAction().prepare(this.getDMRecovery().getFinalHistoryItems(), this.getDMRecovery().getFinalRecoveryItems());
                if(this.getDMRecoveryAction().getNextBackupHistoryItemToResolve() != null){
                    setDetailsResolve();
                } else {
                    setDetailsStart();
                }            
                break;
                
            case IDM_Action.DM_ACTION_STATE_RUNNING:
                setDetailsRunning();
                break;

            case IDM_Action.DM_ACTION_STATE_READY:
            case IDM_Action.DM_ACTION_STATE_CANCELED:
                setDetailsReady();
                break;
                
            case IDM_Action.DM_ACTION_STATE_ERROR:
                setDetailsError();
                break;

            case IDM_RecoveryAction.DM_RECOVERY_ACTION_STATE_NEXT:
                setDetailsNext();
                break;
                
            case IDM_RecoveryAction.DM_RECOVERY_ACTION_STATE_REPLACE:
                setDetailsReplace();
                break;

            case IDM_RecoveryAction.DM_RECOVERY_ACTION_STATE_RESTART:
                setDetailsRestart();
                break;
        }
        
        reflow();
    }

    private void setDetailsResolve() {

        this.setTitle("Recovery Resolve");
        this.setDescription("Resolve problems in backup history and backup templates.");

        this.recoveryStateDetails.beginText();
        IDM_BackupHistoryItem dmBackupHistoryItem = this.getDMRecoveryAction().getNextBackupHistoryItemToResolve();
        this.recoveryStateDetails.appendWarningMessage("The specified medium definition in the backup history are not validated.");
        this.recoveryStateDetails.appendResolve(dmBackupHistoryItem);
        this.recoveryStateDetails.finishText();
        // Stays incomplete while an item needs resolving, even though the buttons are labelled
        // Start and Cancel.
        this.setPageComplete(false);

        this.getRecoveryWizard().getDialog().setButtons(true, true, DBMUIMessages.getString("Button.Start.text"), IDialogConstants.CANCEL_LABEL);
    }
    
    private void setDetailsStart() {

        this.setTitle(DBMUIMessages.getString("RecoverDatabase.Start.Title.text"));
        this.setDescription(DBMUIMessages.getString("RecoverDatabase.Start.Description.text"));
        
        // Prepares again from the recovery's final items, so the current recovery item shown below
        // matches the latest selection.
        this.getDMRecoveryAction().prepare(this.getDMRecovery().getFinalHistoryItems(), this.getDMRecovery().getFinalRecoveryItems());
        
        this.recoveryStateDetails.beginText();
        this.recoveryStateDetails.append(DBMUIMessages.getString("RecoverDatabase.State.Start.text"));
        this.recoveryStateDetails.appendRecoveryItem(this.getDMRecoveryAction().getCurrentRecoveryItem(), true);
        this.recoveryStateDetails.finishText();
        this.setPageComplete(true);

        this.getRecoveryWizard().getDialog().setButtons(true, true, DBMUIMessages.getString("Button.Start.text"), IDialogConstants.CANCEL_LABEL);

    }

    private void setDetailsRunning() {
        this.setTitle("Recovery Running");
        this.setDescription("");

        this.recoveryStateGroup.showRecoveryItems();
        this.recoveryStateDetails.beginText();
        
        // The text depends on the command the action is running. START, REPLACE and IGNORE show
        // the current recovery item when there is one; RESTART and CANCEL show only a status line.
        // Other commands leave the text empty.
        switch (this.getDMRecoveryAction().getCurrentCommand()){
            case IDM_RecoveryAction.COMMAND_START:
            case IDM_RecoveryAction.COMMAND_REPLACE:
            case IDM_RecoveryAction.COMMAND_IGNORE:

                this.recoveryStateDetails.appendParagraph("Running...");
                IDM_RecoveryItem dmRecoveryItem = this.getDMRecoveryAction().getCurrentRecoveryItem();
                if(dmRecoveryItem != null) {
                    this.recoveryStateDetails.appendRecoveryItem(dmRecoveryItem, false);
                }                    
                break;

            case IDM_RecoveryAction.COMMAND_RESTART:
                this.recoveryStateDetails.appendParagraph("Restarting database...");
                break;

            case IDM_RecoveryAction.COMMAND_CANCEL:
                this.recoveryStateDetails.appendParagraph("Canceling...");
                break;                
        }
        
        this.recoveryStateDetails.finishText();
        this.setPageComplete(true);

        // While running, the buttons become Cancel and Background.
        this.getRecoveryWizard().getDialog().setButtons(false, true, IDialogConstants.CANCEL_LABEL, DBMUIMessages.getString("Button.Background.text"));
    }

    private void setDetailsNext() {
        
        this.setTitle("Recovery Next");
        this.setDescription("");
        
        this.recoveryStateGroup.showRecoveryItems();       
        this.recoveryStateDetails.beginText();
        this.recoveryStateDetails.appendParagraph("To continue the recovery make the specified medium available and choose 'Continue'.");
        this.recoveryStateDetails.appendRecoveryItem(this.getDMRecoveryAction().getCurrentRecoveryItem(), true);
        this.recoveryStateDetails.finishText();
        this.setPageComplete(true);

        this.getRecoveryWizard().getDialog().setButtons(false, true, DBMUIMessages.getString("Button.Continue.text"), IDialogConstants.CLOSE_LABEL);
    }
    
    private void setDetailsReplace() {
        
        this.setTitle("Recovery Replace");
        this.setDescription("");
        
        this.recoveryStateGroup.showRecoveryItems();

        // For LAST and SELECTED recovery types, only a short prompt and the current item are
        // shown. Every other type also gets the replace controls, with the Ignore choice offered
        // per the action's canIgnore. Tape devices get a tape-specific prompt.
        if(this.getDMRecoveryAction().getRecoveryType() == IDM_Recovery.DM_RECOVERY_TYPE.LAST || this.getDMRecoveryAction().getRecoveryType() == IDM_Recovery.DM_RECOVERY_TYPE.SELECTED){
            
            this.recoveryStateDetails.beginText();
            this.recoveryStateDetails.appendParagraph("Replace ...");
            this.recoveryStateDetails.appendRecoveryItem(this.getDMRecoveryAction().getCurrentRecoveryItem(), true);
            this.recoveryStateDetails.finishText();
            
        } else { 
            this.recoveryStateDetails.beginText();
            if (this.getDMRecoveryAction().getCurrentRecoveryItem().getDeviceType() == IDM_Backup.DM_BACKUP_DEVICE_TYPE_TAPE){
                this.recoveryStateDetails.appendParagraph("Replace the tape or change the medium to continue the restore process.");
            } else {
                this.recoveryStateDetails.appendParagraph("Change the medium to continue the restore process.");
            }
            this.recoveryStateDetails.appendRecoveryItem(this.getDMRecoveryAction().getCurrentRecoveryItem(), true);
            this.recoveryStateDetails.appendReplace(this.getDMRecoveryAction().getCurrentRecoveryItem(), this.getDMRecoveryAction().canIgnore());
            this.recoveryStateDetails.finishText();
        }

        this.setPageComplete(true);

        this.getRecoveryWizard().getDialog().setButtons(false, true, DBMUIMessages.getString("Button.Continue.text"), IDialogConstants.CLOSE_LABEL);
    }

    private void setDetailsRestart() {
        this.setTitle("Recovery Restart");
        this.setDescription("");
        
        this.recoveryStateGroup.showRecoveryItems();       
        this.recoveryStateDetails.beginText();
        this.recoveryStateDetails.appendParagraph("The recovery was successfully completed.");
        this.recoveryStateDetails.appendParagraph("The database can be restarted. Choose 'Restart' to restart the database instance now.");
        this.recoveryStateDetails.finishText();
        
        this.setPageComplete(true);

        this.getRecoveryWizard().getDialog().setButtons(false, true, DBMUIMessages.getString("Button.Restart.text"), IDialogConstants.CLOSE_LABEL);
    }

    private void setDetailsReady() {
        
        // READY and CANCELED both land here. The action state is read again to choose between the
        // canceled text and the success text.
        this.recoveryStateGroup.showRecoveryResults();
        
        if(this.getDMRecoveryAction().getState() == IDM_Action.DM_ACTION_STATE_CANCELED){
            this.setTitle("Recovery canceled.");
            this.setDescription("");
            
           this.recoveryStateDetails.beginText();
            this.recoveryStateDetails.appendParagraph("The recovery was canceled.");
            this.recoveryStateDetails.finishText();
        } else {
            this.setTitle("Recovery successfully completed.");
            this.setDescription("");
            
            this.recoveryStateDetails.beginText();
            this.recoveryStateDetails.appendParagraph("The recovery was successfully completed.");
            this.recoveryStateDetails.finishText();
        }
        
        this.setPageComplete(true);
        // Only a Close button is labelled; no further step is offered.
        this.getRecoveryWizard().getDialog().setButtons(false, false, null, IDialogConstants.CLOSE_LABEL);
    }

    private void setDetailsError() {
        
        this.setTitle("Recovery Error");
        this.setDescription("");
        
        this.recoveryStateGroup.showRecoveryItems();
        this.recoveryStateDetails.beginText();
        this.recoveryStateDetails.appendParagraph("An error occured during the recovery.");  

        // Shows the action's exception before the instructions, so the user sees why the recovery
        // stopped before being asked to continue.
        this.recoveryStateDetails.appendException(getDMRecoveryAction().getException());
        this.recoveryStateDetails.appendParagraph("To continue the recovery correct the problem. Make the specified medium available and choose 'Continue'.");
        this.recoveryStateDetails.appendRecoveryItem(this.getDMRecoveryAction().getCurrentRecoveryItem(), true);
        this.recoveryStateDetails.finishText();
        
        this.setPageComplete(true);
        
        this.getRecoveryWizard().getDialog().setButtons(false, true, DBMUIMessages.getString("Button.Continue.text"), IDialogConstants.CANCEL_LABEL);
    }
        
    @Override
    public void setPageComplete(boolean complete) {
        super.setPageComplete(complete);
    }

    @Override
    public void dispose() {
        // Removes the listeners that setVisible registered on both event managers before the
        // page's widgets are disposed.
        DBMPlugin.getDMManagement().getActionManager().getEventManager().removeListener(this);
        this.getDMDatabase().getEventManager().removeListener(this);
        super.dispose();
    }
}
