/*
 * Shows the progress and outcome of the wizard's backup action, and sets the dialog's buttons to
 * match each state. Each time the page is shown, it builds or rebuilds the state group for the
 * current backup type, renders the details for the action's state, and subscribes to action and
 * backup-medium events. Hiding or disposing the page unsubscribes. Events are handed to the UI
 * thread with asyncExec, where setPageState picks a setDetails method from the action state and
 * then lays out the page again. For errors, the method also depends on the command that failed.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backup;

import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.actions.BackupTemplateEditAction;
import com.sap.sdb.tools.ui.dbm.widgets.BackupReplaceGroup;
import com.sap.sdb.tools.ui.dbm.widgets.BackupStateDetails;
import com.sap.sdb.tools.ui.dbm.widgets.BackupStateGroup;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

public class BackupWizardStatePage extends BackupWizardPage implements IDM_EventListener {

	/**
	 * Holds the state group, which setVisible may dispose and recreate inside it. FillLayout makes
	 * the group fill the container.
	 */
	private Composite stateContainer;
	private Composite detailsContainer;
	private BackupStateGroup backupStateGroup;
	private BackupStateDetails backupStateDetails;
	/**
	 * Comes from the details widget rather than being built here. Its Modify listener decides
	 * whether the page is complete while a replace is pending.
	 */
	private BackupReplaceGroup	backupReplaceGroup;
	
	public BackupWizardStatePage(String pageName) {
		super(pageName);
	}
	
	/**
	 * Returns null until createPageContent has run.
	 */
	public BackupReplaceGroup getReplaceGroup() {
		return backupReplaceGroup;
	}

	@Override
	protected void createPageContent(Composite parent) {
		GridLayout 	layout;
		GridData	gd;
		
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		parent.setLayout(layout);
		
		// The state container takes all extra space in both directions, while the details
		// container below only stretches horizontally and keeps its preferred height.
		stateContainer = new Composite(parent, SWT.NONE);
		stateContainer.setLayout(new FillLayout());
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		stateContainer.setLayoutData(gd);	
		
		detailsContainer = new Composite(parent, SWT.BORDER);
		detailsContainer.setLayout(new FillLayout());
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		detailsContainer.setLayoutData(gd);
		
		backupStateDetails = new BackupStateDetails(detailsContainer, SWT.NONE);		
		backupStateDetails.addHyperlinkListener(hyperLinklistener);	
		backupReplaceGroup = backupStateDetails.getBackupReplaceGroup();		
		// The page is incomplete only when replace is chosen with an empty device name. For
		// example, replace checked with "" gives the error, while replace unchecked completes the
		// page whatever the text is.
		backupReplaceGroup.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				
				if(backupReplaceGroup.isReplace() && backupReplaceGroup.getReplaceDevice().length() == 0) {
					setErrorMessage("Device/File is empty.");
					setPageComplete(false);
				} else {
					setPageComplete(true);
					setErrorMessage(null);
				}
			}
		});
		// Starts incomplete. Each setDetails method marks the page complete once the page is
		// shown.
		setPageComplete(false);
	}
	
	public void setVisible(boolean visible) {
		if (visible) {
			// backup type 8 is the automatic log backup; the state group is rebuilt when its result display no longer fits the type
			if (backupStateGroup != null) {
			    // Rebuilds when the hidden-results flag disagrees with the type. For example, a
			    // group built for a complete backup (results shown) is discarded when the action
			    // is now an automatic log backup.
			    if ((getDMBackupAction().getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG && ! backupStateGroup.isBackupResultsHidden()) ||
			        (getDMBackupAction().getBackupType() != IDM_Backup.DM_BACKUP_TYPE_AUTOLOG && backupStateGroup.isBackupResultsHidden())) {
			        backupStateGroup.dispose();
			        backupStateGroup = null;
			    }
			}
			if (backupStateGroup == null) {
				// The last argument is true for automatic log backups, which creates the group
				// with its results hidden.
				backupStateGroup = new BackupStateGroup(stateContainer, SWT.NONE, getDMBackupAction().getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG);
				// The group can be created after the page is already laid out, so the dialog font
				// and a full relayout are applied to it here.
				Dialog.applyDialogFont(stateContainer);
				stateContainer.layout(true, true);
			}

			// Must follow the block above, because setDetailsRunning and the event handlers use
			// backupStateGroup, which is non-null from here on.
			setPageState(getDMBackupAction().getState());
			backupStateGroup.setInput(getDMBackupAction());
			
			// Listeners are added on each show and removed on each hide, so events only reach this
			// page while it is visible.
			DBMPlugin.getDMManagement().getActionManager().getEventManager().addListener(this, new int[]{IDM_Event.DM_EVENT_ACTION_STATECHANGED, IDM_Event.DM_EVENT_ACTION_PROPERTYCHANGED});
			getDMDatabase().getEventManager().addListener(this, new int[]{IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED});
		} else {
			DBMPlugin.getDMManagement().getActionManager().getEventManager().removeListener(this);
			getDMDatabase().getEventManager().removeListener(this);
			// A hidden page is marked incomplete.
			setPageComplete(false);
		}
		super.setVisible(visible);
	}	
	
	/**
	 * Unsubscribes here too, for the case where the page is disposed while still visible.
	 */
	public void dispose() {
		DBMPlugin.getDMManagement().getActionManager().getEventManager().removeListener(this);
		getDMDatabase().getEventManager().removeListener(this);
		super.dispose();
	}
	
	
	/**
	 * Always returns true. It passes the replace group's device text to the action as the next
	 * device, whether or not replace is chosen.
	 */
	public boolean handelFinishPressed() {
		getDMBackupAction().setNextDevice(backupReplaceGroup.getReplaceDevice());
		return true;
	}
	
	

	/**
	 * @see com.sap.sdb.tools.databasemanagement.IDM_EventListener#handleDMEvent(com.sap.sdb.tools.databasemanagement.IDM_Event)
	 */
	public void handleDMEvent(IDM_Event event) {
		// Events can arrive after the page's control is disposed. The check is repeated inside
		// each runnable because that runnable runs later.
		Control control = getControl();
		if (control == null || control.isDisposed())
			return;

		switch(event.getType()) {
			case IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED:
				// asyncExec queues the update to run on the display's UI thread. Any medium change
				// re-renders the state, unlike action events, which are filtered.
				getControl().getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (getControl() == null || getControl().isDisposed())
							return;
						setPageState(getDMBackupAction().getState());
						backupStateGroup.refresh();
					}
				});
				break;
			case IDM_Event.DM_EVENT_ACTION_STATECHANGED:
			case IDM_Event.DM_EVENT_ACTION_PROPERTYCHANGED:
				// only react to events of this wizard's own backup action
				IDM_BackupAction backupAction = (IDM_BackupAction) event.getObject();
				// Relies on the event object being an IDM_BackupAction for both action event
				// types.
				if(backupAction.equals(getDMBackupAction()))
					getControl().getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (getControl() == null || getControl().isDisposed())
								return;
							setPageState(getDMBackupAction().getState());
							backupStateGroup.refresh();
						}
					});
				break;
		}
	}
	
	/**
	 * Only link activation does anything. Entering and leaving a link are ignored.
	 */
	private IHyperlinkListener hyperLinklistener = new IHyperlinkListener() {
		public void linkActivated(HyperlinkEvent e) {
			handleLink(e);
		}
		public void linkEntered(HyperlinkEvent e) {
		}
		public void linkExited(HyperlinkEvent e) {
		}
	};
	
	/**
	 * Handles hrefs of the form "medium.<name>". For example, "medium.DATA1" looks up the medium
	 * "DATA1" among the database's backup media. It then opens the template edit action for that
	 * medium's backup type, with the medium selected. Any other href is ignored.
	 */
	protected void handleLink(HyperlinkEvent e) {
		String href = e.getHref().toString();
		if(href.startsWith("medium.")) {
			String mediumName = href.substring("medium.".length());
			IDM_BackupMedium backupMedium = (IDM_BackupMedium)getDMDatabase().getBackup().getMedia().getDMObject(mediumName);
			BackupTemplateEditAction action = new BackupTemplateEditAction(backupMedium.getBackupType());
			action.init(getShell());
			action.selectionChanged(new StructuredSelection(backupMedium));
			action.run();
		}
	}
	
	/**
	 * Maps the action state to a details view. States not listed here leave the details unchanged
	 * but still get the final relayout.
	 */
	private void setPageState(int state) {
		switch(state) {
			case IDM_Action.DM_ACTION_STATE_NEW:
			case IDM_Action.DM_ACTION_STATE_START:
				setDetailsStart();
				break;
			case IDM_Action.DM_ACTION_STATE_RUNNING:
				setDetailsRunning();
				break;
			case IDM_Action.DM_ACTION_STATE_READY:
			case IDM_Action.DM_ACTION_STATE_CANCELED:
				setDetailsReady();
				break;
			case IDM_Action.DM_ACTION_STATE_ERROR:
				// error: the details depend on the command that failed
				switch(getDMBackupAction().getCurrentCommand()) {
					// Each error branch lays out the page and returns itself, so the outer layout
					// after the switch is never reached for errors.
					case IDM_BackupAction.COMMAND_START:
						setDetailsStart();
						((Composite)getControl()).layout();
						return;
					case IDM_BackupAction.COMMAND_REPLACE:
						setDetailsReplace();
						((Composite)getControl()).layout();
						return;
					default:
						setDetailsError();
						((Composite)getControl()).layout();
						return;
				}
			// The replace state shows the same view as a failed replace command. setDetailsReplace
			// adds the exception only in the error case.
			case IDM_BackupAction.DM_BACKUP_ACTION_STATE_REPLACE:
				setDetailsReplace();
				break;
		}
		((Composite)getControl()).layout();		
	}
	
	private void setDetailsStart() {
		// For an automatic log backup, the page offers the opposite of the database's current
		// autolog setting.
		if (getDMBackupAction().getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG) {
            setTitle("Automatic Log Backup");
            boolean autoLog = false;
            IDM_BooleanValue dmAutoLog = getDMDatabase().getLogArea().getLogAreaAutolog().getValue();
            // An unknown autolog value counts as off, so the page offers to turn it on.
            if (!dmAutoLog.isUnknown())
                autoLog = dmAutoLog.value();
    		
            if (autoLog) {
    			setDescription("Deactivate automatic log backup.");
    			backupStateDetails.beginText();
    			backupStateDetails.appendParagraph(
    				"Choose 'OFF' to deactivate automatic log backup."
    			);
    			backupStateDetails.finishText();
    			getBackupWizard().getDialog().setButtons(true, true, "OFF", IDialogConstants.CANCEL_LABEL);
            } else {
    			setDescription("Activate automatic log backup.");
    			backupStateDetails.beginText();
                backupStateDetails.appendParagraph(
                    "Choose 'ON' to activate automatic log backup."
                );
                // Only activation lists a medium. Deactivation shows just the instruction.
                backupStateDetails.appendMedium(getDMBackupAction(), true);
                backupStateDetails.finishText();
                getBackupWizard().getDialog().setButtons(true, true, "ON", IDialogConstants.CANCEL_LABEL);
            }
		} else {
    		setTitle("Backup Start");
    		setDescription("");
    		backupStateDetails.beginText();
    		// The start view doubles as the retry view after a failed start command. It shows the
    		// exception above the retry text.
    		if(getDMBackupAction().getState() == IDM_Action.DM_ACTION_STATE_ERROR) {
    			backupStateDetails.appendParagraph("An error occured during the backup.");
    			backupStateDetails.appendException(getDMBackupAction().getException());
    			backupStateDetails.appendParagraph("To start the backup correct the problem. Make the specified medium available and choose 'Start'.");
    		} else {
    			backupStateDetails.appendParagraph("You have completed the steps required to perform a backup. Make the specified medium available and choose 'Start'.");
    		}
    		backupStateDetails.appendMedium(getDMBackupAction(), true);
    		backupStateDetails.finishText();
    		// The dialog's buttons are labelled with the localized Start text and Cancel.
    		getBackupWizard().getDialog().setButtons(true, true, DBMUIMessages.getString("Button.Start.text"), IDialogConstants.CANCEL_LABEL);
        }
		setPageComplete(true);
	}

	private void setDetailsRunning() {
		// While the backup runs, the state group switches to tab index 1.
		backupStateGroup.setActiveTab(1);
		if (getDMBackupAction().getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG) {
	        setTitle("Automatic Log Backup");
	        setDescription("");
	        backupStateDetails.beginText();
	        backupStateDetails.appendParagraph("Running...");
	        backupStateDetails.finishText();
		} else {
        		setTitle("Backup Running");
        		setDescription("");
        		backupStateDetails.beginText();
        		backupStateDetails.appendParagraph("Running...");
        		backupStateDetails.appendMedium(getDMBackupAction(), false);
        		backupStateDetails.finishText();
		}
		setPageComplete(true);
		// While the backup runs, the buttons are labelled Cancel and the localized background
		// text.
		getBackupWizard().getDialog().setButtons(false, true, IDialogConstants.CANCEL_LABEL, DBMUIMessages.getString("Button.Background.text"));
	}

	private void setDetailsReplace() {
		setTitle("Backup Replace");
		setDescription("");
		backupStateDetails.beginText();
		if(getDMBackupAction().getState() == IDM_Action.DM_ACTION_STATE_ERROR) {
			backupStateDetails.appendParagraph("An error occured during the backup.");
			backupStateDetails.appendException(getDMBackupAction().getException());
		}
		// Tape media get an extra hint about replacing the tape. All other device types get only
		// the change-medium text.
		if(getDMBackupAction().getMedium().getDeviceTypeID() == IDM_Backup.DM_BACKUP_DEVICE_TYPE_TAPE) {
			backupStateDetails.appendParagraph("Replace the tape or change the medium to continue the backup process.");
		} else {
			backupStateDetails.appendParagraph("Change the medium to continue the backup process.");
		}
		backupStateDetails.appendMedium(getDMBackupAction(), true);
		// Fills the replace group with the device from the action's last result and the action's
		// canIgnore flag. That group's Modify listener then drives page completion.
		backupStateDetails.appendReplace(getDMBackupAction().getLastResult().getDevice(), getDMBackupAction().canIgnore());
		backupStateDetails.finishText();
		setPageComplete(true);
		getBackupWizard().getDialog().setButtons(false, true, DBMUIMessages.getString("Button.Continue.text"), IDialogConstants.CLOSE_LABEL);
	}

	/**
	 * Handles both READY and CANCELED. For automatic log backups, the message follows the action's
	 * autolog flag rather than the state, so a canceled autolog action still reports activation or
	 * deactivation.
	 */
	private void setDetailsReady() {
	    if (getDMBackupAction().getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG) {
	        setTitle("Automatic Log Backup");
	        setDescription("");
			backupStateDetails.beginText();
			if(getDMBackupAction().getAutoLog()) {
				backupStateDetails.appendParagraph("Automatic log backup successfully activated.");				
			} else {
				backupStateDetails.appendParagraph("Automatic log backup successfully deactivated.");				
			}
			backupStateDetails.finishText();
		} else {
    		if(getDMBackupAction().getState() == IDM_Action.DM_ACTION_STATE_CANCELED) {
    			setTitle("Backup Canceled.");
    			setDescription("");
    			backupStateDetails.beginText();
    			backupStateDetails.appendParagraph("The backup was canceled.");
    			backupStateDetails.finishText();
    		} else {
    			setTitle("Backup successfully completed.");
    			setDescription("");
    			backupStateDetails.beginText();
    			backupStateDetails.appendParagraph("The backup was successfully completed.");
    			backupStateDetails.finishText();
    		}
		}
		setPageComplete(true);
		// Finished backups leave only the Close label.
		getBackupWizard().getDialog().setButtons(false, false, null, IDialogConstants.CLOSE_LABEL);
	}

	private void setDetailsError() {
		// Used for errors in any command other than start or replace.
		setTitle("Backup Error");
		setDescription("");
		backupStateDetails.beginText();
		backupStateDetails.appendParagraph("An error occured during the backup.");
		backupStateDetails.appendException(getDMBackupAction().getException());
		backupStateDetails.finishText();
		setPageComplete(true);
		getBackupWizard().getDialog().setButtons(false, false, null, IDialogConstants.CLOSE_LABEL);
	}
}
