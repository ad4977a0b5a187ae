/*
 * Shows the first page of the recovery wizard, where the user picks how the database is recovered:
 * from the last backup, from a chosen backup, or from a medium. The user can also choose to
 * initialize the database first and to stop at a given date and time. Every change to a control
 * reruns setPage, which asks the recovery object for usable complete backups, enables or forces
 * the type buttons, checks the until time and updates the info text and page completeness. When
 * Next is pressed, prepareForNextPage writes the choices into the recovery action; for a
 * last-backup recovery it also prepares the history items, which getNextPage then reads to pick
 * the following page.
 */
package com.sap.sdb.tools.ui.dbm.wizards.recovery;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_Recovery;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_LongValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.widgets.DateInput;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;
import com.sap.sdb.tools.ui.dbm.widgets.TimeInput;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class RecoveryWizardTypePage extends RecoveryWizardPage {
	
	/**
	 * The first three are radio buttons for the recovery type; buttonInitialize and buttonUntil
	 * are independent check boxes.
	 */
	private Button buttonLast, buttonSelected, buttonMedium, buttonInitialize, buttonUntil;
	private DateInput inputDate;
	private TimeInput inputTime;
	/**
	 * Info area that setPage fills and hides from the layout whenever it has no text.
	 */
	private FormTextExtension textInfo;
	
	public RecoveryWizardTypePage(String pageName) {
		super(pageName, 768);
		
		setTitle(DBMUIMessages.getString("RecoverDatabase.Type.Title.text")); //$NON-NLS-1$
		setDescription(DBMUIMessages.getString("RecoverDatabase.Type.Description.text")); //$NON-NLS-1$
	}
	
	/*
	 * @see RecoveryWizardPage#createPageContent(Composite)
	 */
	@Override
	protected void createPageContent(Composite parent) {
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);
		
		buttonLast = new Button(parent, SWT.RADIO);
		buttonLast.setText(DBMUIMessages.getString("RecoverDatabase.Type.Last.button")); //$NON-NLS-1$
		
		buttonSelected = new Button(parent, SWT.RADIO);
		buttonSelected.setText(DBMUIMessages.getString("RecoverDatabase.Type.Selected.button")); //$NON-NLS-1$
		
		buttonMedium = new Button(parent, SWT.RADIO);
		buttonMedium.setText(DBMUIMessages.getString("RecoverDatabase.Type.Medium.button")); //$NON-NLS-1$
		
		Composite compositeInitilize = createInitialize(parent);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.verticalIndent = 6;
		gd.widthHint = 420;
		compositeInitilize.setLayoutData(gd);
		
		Composite compositeUnitl = createUntil(parent);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 420;
		compositeUnitl.setLayoutData(gd);
				
		// Starts out empty; setPage sets its text and its layout exclusion, so the GridData set
		// below must stay a GridData.
		textInfo = toolkit.createFormTextExtension(parent, SWT.NONE);
		textInfo.setBackground(parent.getBackground());

		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.verticalIndent = 6;
		gd.widthHint = 420;
		textInfo.setLayoutData(gd);
		
		initListener();
		
		// The page stays incomplete until setPage runs when the page is first shown.
		setPageComplete(false);
	}
	
	/*
	 * @see WizardPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		if(visible == true) {
			// Each time the page is shown, the action goes back to the new state and the controls
			// are checked again against the current restart info.
			getDMRecoveryAction().setState(IDM_Action.DM_ACTION_STATE_NEW);
			
			setPage();
			
			getRecoveryWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("Button.Start.text")); //$NON-NLS-1$
		}
		super.setVisible(visible);
	}
	
	/**
	 * Going back is always allowed, with no checks or side effects.
	 */
	@Override
	public boolean handelBackPressed() {
		return true;
	}
	
	@Override
	public boolean handelNextPressed() {
		// A false result keeps the wizard on this page, for example when preparing the last backup
		// fails.
		return prepareForNextPage();
	}
	
	/*
	 * @see WizardPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}
	
	/*
	 * @see IWizardPage#getNextPage()
	 */
	public IWizardPage getNextPage() {
		// Reads the type stored by prepareForNextPage, not the radio buttons directly; any other
		// type gives null, so there is no next page.
		switch(getDMRecoveryAction().getRecoveryType()) {
			case LAST:
				// The prepared incremental items are filled by prepareHistoryItems in
				// prepareForNextPage, so this branch relies on Next having been handled first.
				if(getDMRecovery().getPreparedIncrementalHistoryItems().length > 0)
					return getRecoveryWizard().getPage("RECOVERY_INCREMENTALS"); //$NON-NLS-1$
				else
					return getRecoveryWizard().getPage("RECOVERY_STATE"); //$NON-NLS-1$
			case SELECTED:
				return getRecoveryWizard().getPage("RECOVERY_HISTORY"); //$NON-NLS-1$
			case MEDIUM:
				return getRecoveryWizard().getPage("RECOVERY_TEMPLATES"); //$NON-NLS-1$
			default:
		}
		return null;
	}
	
	/**
	 * Builds the group with the explanation text and the check box for initializing the database
	 * before recovery.
	 */
	private Composite createInitialize(Composite parent) {
		Group groupInitialize = new Group(parent, SWT.NONE);
		groupInitialize.setText(DBMUIMessages.getString("RecoverDatabase.Type.Init.label")); //$NON-NLS-1$
		
		GridLayout layout = new GridLayout();
		groupInitialize.setLayout(layout);
		
		FormTextExtension text = toolkit.createFormTextExtension(groupInitialize, SWT.NONE);
		text.setBackground(parent.getBackground());
		text.beginText();
		text.append(DBMUIMessages.getString("RecoverDatabase.Type.Init.text")); //$NON-NLS-1$
		text.finishText();
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		text.setLayoutData(gd);
		
		buttonInitialize = new Button(groupInitialize, SWT.CHECK);
		buttonInitialize.setText(DBMUIMessages.getString("RecoverDatabase.Type.Init.button")); //$NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		buttonInitialize.setLayoutData(gd);
		
		return groupInitialize;
	}
	
	/**
	 * Builds a four-column group: the text and check box span the whole row, and the row below
	 * holds the date label, date field, time label and time field.
	 */
	private Composite createUntil(Composite parent) {
		Group groupUntil = new Group(parent, SWT.NONE);
		groupUntil.setFont(parent.getFont());
		groupUntil.setText(DBMUIMessages.getString("RecoverDatabase.Type.Until.label")); //$NON-NLS-1$
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		groupUntil.setLayout(layout);
		
		FormTextExtension text = toolkit.createFormTextExtension(groupUntil, SWT.NONE);
		text.setBackground(parent.getBackground());
		text.beginText();
		text.append(DBMUIMessages.getString("RecoverDatabase.Type.Until.text")); //$NON-NLS-1$
		text.finishText();
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 4;
		text.setLayoutData(gd);
		
		buttonUntil = new Button(groupUntil, SWT.CHECK);
		buttonUntil.setText(DBMUIMessages.getString("RecoverDatabase.Type.Until.button")); //$NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 4;
		buttonUntil.setLayoutData(gd);
		
		// Both inputs start from the same current instant; they stay read-only until setPage sees
		// buttonUntil checked.
		Date dateNow = new Date();
		
		Label labelDate = new Label(groupUntil, SWT.NONE);
		labelDate.setText("Date:"); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalIndent = 16;
		labelDate.setLayoutData(gd);
		
		inputDate = new DateInput(groupUntil, SWT.BORDER);
		inputDate.setFont(parent.getFont());
		inputDate.setDate(dateNow);
		
		Label labelTime = new Label(groupUntil, SWT.NONE);
		labelTime.setText("Time:"); //$NON-NLS-1$
		
		inputTime = new TimeInput(groupUntil, SWT.BORDER);
		inputTime.setFont(parent.getFont());
		inputTime.setTime(dateNow);
		
		return groupUntil;
	}
	
	/**
	 * Every selection or text change reruns setPage, so the button enablement, until check, info
	 * text and page completeness stay current.
	 */
	private void initListener() {
		buttonLast.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setPage();
			}
		});
		
		buttonSelected.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setPage();
			}
		});
		
		buttonMedium.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setPage();
			}
		});
		
		buttonInitialize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setPage();
			}
		});
		
		buttonUntil.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setPage();
			}
		});
		
		inputDate.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPage();
			}
		});
		
		inputTime.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPage();
			}
		});
	}
	
	private void setPage() {
		// History counts as lost unless the database will be initialized or the log is already
		// empty; the flag decides which complete backups getCompleteDataHistoryItems returns.
		boolean histLost = true;
		String message = null;
		String info = ""; //$NON-NLS-1$
		
		if((buttonInitialize.getSelection() == true) || (getDMDatabase().getRestartInfo().getLogEmpty() == IDM_BooleanValue.TRUE))
			histLost = false;
		
		IDM_BackupHistoryItem[] dmBackuphistoryItems = getDMRecovery().getCompleteDataHistoryItems(histLost);
		
		// With no usable complete backup, only a medium recovery is possible. Medium is selected,
		// and Last and Selected are cleared by hand because setting a radio button in SWT code
		// does not clear its siblings.
		if(dmBackuphistoryItems.length == 0) {
			buttonLast.setEnabled(false);
			buttonSelected.setEnabled(false);
			buttonLast.setSelection(false);
			buttonSelected.setSelection(false);
			buttonMedium.setSelection(true);
			  
			if(histLost == true) {
				// Asks again without lost history to pick the message: text2 when backups exist
				// only under that rule, text1 when there are none at all.
				IDM_BackupHistoryItem[] dmHistoryItemsWithLog = getDMRecovery().getCompleteDataHistoryItems(false);
				if(dmHistoryItemsWithLog.length == 0)
					info = DBMUIMessages.getString("RecoverDatabase.Type.Info.NoData.text1"); //$NON-NLS-1$
				else
					info = DBMUIMessages.getString("RecoverDatabase.Type.Info.NoData.text2"); //$NON-NLS-1$
			} else
				info = DBMUIMessages.getString("RecoverDatabase.Type.Info.NoData.text1"); //$NON-NLS-1$
		} else {
			buttonLast.setEnabled(true);
			buttonSelected.setEnabled(true);
			
			// If no type is selected yet, Last is chosen as the default.
			if(!buttonLast.getSelection() && !buttonSelected.getSelection() && !buttonMedium.getSelection())
				buttonLast.setSelection(true);
			
			if(buttonUntil.getSelection() == true) {
				Date untilDate = getUntilDate();
				if(buttonLast.getSelection() == true) {
					// For Last, the until time may not be before the stamp of the first item. For
					// example, a stamp of 10:00 and an until time of 09:30 sets the error and
					// leaves the page incomplete.
					if(untilDate.before(dmBackuphistoryItems[0].getDBStamp1())) {
						message = DBMUIMessages.getString("RecoverDatabase.Type.Until.error"); //$NON-NLS-1$
						info = DBMUIMessages.getString("RecoverDatabase.Type.Info.WrongUntil.text1", IDM_DateValue.DATEFORMAT.format(dmBackuphistoryItems[0].getDBStamp1())); //$NON-NLS-1$
					}
				} else if(buttonSelected.getSelection() == true) {
					// For Selected, the check uses the last item's stamp instead of the first one.
					if(untilDate.before(dmBackuphistoryItems[dmBackuphistoryItems.length - 1].getDBStamp1())) {
						message = DBMUIMessages.getString("RecoverDatabase.Type.Until.error"); //$NON-NLS-1$
						info = DBMUIMessages.getString("RecoverDatabase.Type.Info.WrongUntil.text2", IDM_DateValue.DATEFORMAT.format(dmBackuphistoryItems[dmBackuphistoryItems.length - 1].getDBStamp1())); //$NON-NLS-1$
					}
				}
			}
		}
		
		textInfo.beginText();
		textInfo.append(info);
		textInfo.finishText();
		
		// An empty info hides the area and removes it from the layout; any text shows it with the
		// info background color.
		if(info.length() == 0) {
			textInfo.setBackground(getBody().getBackground());
			((GridData)textInfo.getLayoutData()).exclude = true;
		} else {
			textInfo.setBackground(getBody().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			((GridData)textInfo.getLayoutData()).exclude = false;
		}
		
		inputDate.setEditable(buttonUntil.getSelection());
		inputTime.setEditable(buttonUntil.getSelection());
		
		// Relayout is needed because the info area may have been excluded or included.
		reflow();
		
		setErrorMessage(message);
		// The page is complete exactly when no until error was found.
		setPageComplete(message == null);
	}
	
	private boolean prepareForNextPage() {
		if(buttonLast.getSelection() == true)
			getDMRecoveryAction().setRecoveryType(IDM_Recovery.DM_RECOVERY_TYPE.LAST);
		else if(buttonSelected.getSelection() == true)
			getDMRecoveryAction().setRecoveryType(IDM_Recovery.DM_RECOVERY_TYPE.SELECTED);
		else if(buttonMedium.getSelection() == true)
			getDMRecoveryAction().setRecoveryType(IDM_Recovery.DM_RECOVERY_TYPE.MEDIUM);
		// The first log page and until date are stored even when their check boxes are off: the
		// maximum long value and null mark those cases.
		getDMRecoveryAction().setInitilizeDatabaseBeforeRecovery(buttonInitialize.getSelection());
		getDMRecoveryAction().setFirstLogPage(getFirstLogPage());
		getDMRecoveryAction().setRecoveryUntil(getUntilDate());
		// Only a last-backup recovery prepares history items here; the other types go on to pages
		// where the user chooses items.
		if(getDMRecoveryAction().getRecoveryType() == IDM_Recovery.DM_RECOVERY_TYPE.LAST) {
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException,  InterruptedException {
					// Here the complete items are fetched with the same history rule as in setPage,
					// so the backup used is the one listed and validated on the page.
					boolean histLost = !((buttonInitialize.getSelection() == true) || (getDMDatabase().getRestartInfo().getLogEmpty() == IDM_BooleanValue.TRUE));
					// Uses index 0, the same item whose stamp setPage checked against the until
					// time.
					IDM_BackupHistoryItem completeItem = getDMRecovery().getCompleteDataHistoryItems(histLost)[0];
					try {
						getDMRecovery().prepareHistoryItems(completeItem, getDMRecoveryAction().getRecoveryUntil().getValue());
						// With no incrementals, the items are finalized right away using the first
						// log page, and getNextPage then goes straight to the state page.
						if(getDMRecovery().getPreparedIncrementalHistoryItems().length == 0) {
							getDMRecovery().finalizeHistoryItems(null, getDMRecoveryAction().getFirstLogPage());
							getDMRecovery().refreshDetailsForHistoryItems(getDMRecovery().getFinalHistoryItems(), false);
							getDMRecovery().finalizeRecoveryItems();
						}
					} catch(DM_Exception e) {
						Logger.log(e);
						// Errors from the recovery calls are stored as a status rather than
						// thrown, so the check after run sees them.
						setStatus(new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", e.getErrorCode(), e.getMessage(), e)); //$NON-NLS-1$
					}
				}
			};
			try {
				// Runs in the UI thread (fork false) and cannot be cancelled, so the widget reads
				// inside the runnable work.
				getContainer().run(false, false, runnable);
			} catch(InvocationTargetException e) {
				Logger.log(e);
				setStatus(StatusValues.getStatus(e));
			} catch(InterruptedException e) {
				Logger.log(e);
				setStatus(StatusValues.getStatus(e));
			}
			// Any non-OK status shows its message and keeps the wizard on this page.
			if(!getStatus().isOK()) {
				setStatusMessage();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Hands inputTime a calendar set to the chosen date, and inputTime builds the resulting moment
	 * from it; null when the until box is unchecked.
	 */
	private Date getUntilDate() {
		if(buttonUntil.getSelection() == true) {
			Calendar cDate = Calendar.getInstance();
			cDate.setTime(inputDate.getDate());
			return inputTime.getTime(cDate);
		}
		return null;
	}
	
	private IDM_LongValue getFirstLogPage() {
		// When the database is initialized, the maximum long value is used instead of the restart
		// info's first log page.
		if(buttonInitialize.getSelection() == true)
			return new DM_LongValue(Long.MAX_VALUE);
		else
			return getDMDatabase().getRestartInfo().getFirstLogPage();
	}
	
}
