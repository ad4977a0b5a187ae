/*
 * Offers four backup types as radio buttons, enabled according to the database state and the
 * wizard's autolog and history-lost flags. The user's choice is kept in backupType and only
 * written to the action by putValues on Back or Next. When the type changes, putValues also resets
 * the action's medium. getNextPage reads the same field to choose the next page, which can be the
 * BACKUP_FOR, BACKUP_TEMPLATES or BACKUP_STATE page.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backup;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_State;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class BackupWizardTypePage extends BackupWizardPage {

	private Button			buttonComplete;
	private Button			buttonIncremental;
	private Button			buttonLog;
	private Button			buttonAutoLog;

	/**
	 * Stays unknown until the page is first shown. After that, radio clicks update it.
	 */
	private int				backupType = IDM_Backup.DM_BACKUP_TYPE_UNKNOWN;
	
	public BackupWizardTypePage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("BackupDatabase.Type.Title.text"));
		setDescription(DBMUIMessages.getString("BackupDatabase.Type.Description.text"));		
	}

	/**
	 * Always returns "Backup", whatever title the constructor set.
	 */
	public String getTitle() {
		return "Backup";
	}
	
	@Override
	protected void createPageContent(Composite parent) {
		GridLayout 				layout;

		layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);
		
		buttonComplete = new Button(parent, SWT.RADIO);
		buttonComplete.setText(DBMUIMessages.getString("BackupDatabase.Type.Complete.button"));
		
		buttonIncremental = new Button(parent, SWT.RADIO);
		buttonIncremental.setText(DBMUIMessages.getString("BackupDatabase.Type.Incremental.button"));
		
		buttonLog = new Button(parent, SWT.RADIO);
		buttonLog.setText(DBMUIMessages.getString("BackupDatabase.Type.Log.button"));
		
		buttonAutoLog = new Button(parent, SWT.RADIO);
		// The label depends on whether automatic log backup is active when the page is created.
		if(getBackupWizard().isAutoLog()) {
			buttonAutoLog.setText(DBMUIMessages.getString("BackupDatabase.Type.AutoLog.Deactivate.button"));
		} else {
			buttonAutoLog.setText(DBMUIMessages.getString("BackupDatabase.Type.AutoLog.Activate.button"));
		}
		initListener();
	}
	
	public void setVisible(boolean visible) {
		if (visible) {
			IDM_State dmState = getDMDatabase().getState();
			// Complete needs online or admin state. Incremental also needs history not to be lost.
			// Log needs admin state, or online state without active autolog, and history not lost.
			// Autolog needs online state and history not lost.
			buttonComplete.setEnabled(dmState.isOnline() || dmState.isAdmin());
			buttonIncremental.setEnabled((dmState.isOnline() || dmState.isAdmin()) && !getBackupWizard().isHistoryLost());
			buttonLog.setEnabled(((dmState.isOnline() && !getBackupWizard().isAutoLog()) || dmState.isAdmin()) && !getBackupWizard().isHistoryLost());
			buttonAutoLog.setEnabled(dmState.isOnline() && !getBackupWizard().isHistoryLost());

			// backup types: 1 complete, 2 incremental, 4 log, 8 automatic log
			backupType = getDMBackupAction().getBackupType();
			// An unknown type falls back to complete.
			if (backupType == IDM_Backup.DM_BACKUP_TYPE_UNKNOWN)
				backupType = IDM_Backup.DM_BACKUP_TYPE_COMPLETE;
			
			switch (backupType) {
				// If the button for the stored type is disabled, no radio is selected, but
				// backupType keeps that type.
				case IDM_Backup.DM_BACKUP_TYPE_COMPLETE:
					if (buttonComplete.isEnabled())
						buttonComplete.setSelection(true);
					break;
				case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL:
					if (buttonIncremental.isEnabled())
						buttonIncremental.setSelection(true);
					break;
				case IDM_Backup.DM_BACKUP_TYPE_LOG:
					if (buttonLog.isEnabled())
						buttonLog.setSelection(true);
					break;
                case IDM_Backup.DM_BACKUP_TYPE_AUTOLOG:
                    if (buttonAutoLog.isEnabled())
                        buttonAutoLog.setSelection(true);
                    break;
			    default:
					if (buttonComplete.isEnabled())
						buttonComplete.setSelection(true);
					break;
			}
			getBackupWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, "Start");
		}
		super.setVisible(visible);
	}	
	
	@Override
	public IWizardPage getNextPage() {
	    // Complete and incremental backups go to the BACKUP_FOR page only when the database is
	    // online, not of LVC instance type, and older than version 7.4. Otherwise they go to the
	    // templates page.
	    if ((backupType == IDM_Backup.DM_BACKUP_TYPE_COMPLETE || backupType == IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL) &&
	        getDMDatabase().getState().isOnline() &&
            ! getDMDatabase().isInstanceTypeLVC() &&
            getDMDatabase().getVersion().getNumber() < IDM_Version.DM_VERSION_74)
			return getBackupWizard().getPage("BACKUP_FOR");
        else if(backupType == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG){
            // Turning off active autolog skips medium selection and goes straight to the state
            // page. Turning it on needs a medium and goes to the templates page.
            if (getBackupWizard().isAutoLog())
               return getBackupWizard().getPage("BACKUP_STATE");
            else 
                return getBackupWizard().getPage("BACKUP_TEMPLATES");
        } else
			return getBackupWizard().getPage("BACKUP_TEMPLATES");
	}
	
	public boolean handelBackPressed() {
		putValues();
		return true;
	}
	
	public boolean handelNextPressed() {
		putValues();
		return true;
	}
	
	private void initListener() {
		buttonComplete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBackupTypeChanged(IDM_Backup.DM_BACKUP_TYPE_COMPLETE);
			}
		});
		buttonIncremental.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBackupTypeChanged(IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL);
			}
		});
		buttonLog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBackupTypeChanged(IDM_Backup.DM_BACKUP_TYPE_LOG);
			}
		});
		buttonAutoLog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBackupTypeChanged(IDM_Backup.DM_BACKUP_TYPE_AUTOLOG);
			}
		});
	}
	
	/**
	 * Only records the choice. The action is unchanged until putValues runs.
	 */
	protected void handleBackupTypeChanged(int newBackupType) {
		backupType = newBackupType;
	}
    
	private void putValues() {
	    // Nothing happens when the type is unchanged, so a medium already chosen for that type is
	    // kept.
	    if (getDMBackupAction().getBackupType() != backupType) {
            getDMBackupAction().setBackupType(backupType);
            if(backupType == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG) {
                // Automatic log backups take the database's autolog medium. Any other type clears
                // the medium, so a medium chosen for the previous type is not kept.
                getDMBackupAction().setMedium(getDMDatabase().getBackup().getMedia().getAutoLogMedium());
            } else {
                getDMBackupAction().setMedium(null);
            }
	    }
	}
}
