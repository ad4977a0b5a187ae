/*
 * Wizard page that shows the state of the wizard's database in a DatabaseStateGroup and marks
 * itself complete only while the current state value is in the array given to setValidStates.
 * While visible it listens for state-change events on the database's event manager; each event is
 * moved to the UI thread, refreshes the group and validates again. State changes requested from
 * the group go through handleSetDatabaseToState, which asks for confirmation before a shutdown and
 * runs the change in the wizard container. Subclasses fill the valid and invalid hooks to adjust
 * the text and buttons.
 */
package com.sap.sdb.tools.ui.dbm.wizards;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.widgets.DatabaseStateGroup;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class DatabaseStatePage extends BaseWizardPage implements
		IDM_EventListener {
	public final static String PAGE_DATABASE_STATE = "DATABASE_STATE";

	private boolean advanced;
	private DatabaseStateGroup group;
	/**
	 * Must be non-null before the page is shown, because validateState reads its length.
	 */
	private int[] validStates;

	public DatabaseStatePage() {
		this(PAGE_DATABASE_STATE, false);
	}

	public DatabaseStatePage(String pageName) {
		this(pageName, false);
	}

	public DatabaseStatePage(String pageName, boolean advanced) {
		super(pageName);
		this.advanced = advanced;
		setTitle(DBMUIMessages.getString("DatabaseState.Title.text"));
		setDescription(DBMUIMessages
				.getString("DatabaseState.Description.text"));
	}

	public IDM_Database getDMDatabase() {
		return ((BaseDatabaseWizard) getWizard()).getDMDatabase();
	}

	public void setValidStates(int[] validStates) {
		this.validStates = validStates;
	}

	/**
	 * Calls the matching subclass hook first and then sets completion to the same result, so
	 * completion always follows the state check.
	 */
	public void validateDatabaseState() {
		boolean validState = validateState(getDMDatabase());
		if (validState)
			setPageValidDatabaseState();
		else
			setPageInvalidDatabaseState();
		setPageComplete(validState);
	}

	public void setText(String text) {
		group.setText(text);
		// Lays the group out again so a changed text gets the space it needs.
		group.layout();
	}

	public void setButtonsEnabled(boolean[] buttonsEnabled) {
		group.setButtonsEnabled(buttonsEnabled);
	}

	protected void createPageContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);

		// The anonymous subclass hands the group's state-change request to this page, where
		// subclasses can override handleSetDatabaseToState.
		group = new DatabaseStateGroup(parent, SWT.NONE, advanced) {
			protected void setDatabaseToState(IDM_Database dmDatabase,
					int state, IDM_Database.DM_KERNEL_TYPE kernelType) {
				handleSetDatabaseToState(dmDatabase, state, kernelType);
			}
		};
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 420;
		group.setLayoutData(gd);
	}

	/**
	 * Input and validation are refreshed before the listener is added, so the page is correct when
	 * it appears; the listener is removed again on hide, so events only refresh a visible page.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			IDM_Database dmDatabase = ((BaseDatabaseWizard) getWizard())
					.getDMDatabase();
			group.setInput(dmDatabase);
			validateDatabaseState();
			dmDatabase.getEventManager().addListener(this,
					new int[] { IDM_Event.DM_EVENT_STATE_CHANGED });
			group.setFocus();
		} else {
			IDM_Database dmDatabase = ((BaseDatabaseWizard) getWizard())
					.getDMDatabase();
			dmDatabase.getEventManager().removeListener(this);
		}
		super.setVisible(visible);
	}

	/**
	 * Removes the listener also when the page is disposed while still shown; the null checks cover
	 * a missing database or event manager.
	 */
	public void dispose() {
		IDM_Database dmDatabase = ((BaseDatabaseWizard) getWizard())
				.getDMDatabase();
		if (dmDatabase != null && dmDatabase.getEventManager() != null)
			dmDatabase.getEventManager().removeListener(this);
		super.dispose();
	}

	/**
	 * asyncExec moves the refresh onto the display's UI thread; the disposed check inside covers
	 * the page closing between posting and running.
	 */
	public void handleDMEvent(IDM_Event e) {
		getControl().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (getControl() == null || getControl().isDisposed())
					return;
				IDM_Database dmDatabase = ((BaseDatabaseWizard) getWizard())
						.getDMDatabase();
				group.setInput(dmDatabase);
				validateDatabaseState();
			}
		});
	}

	protected void handleSetDatabaseToState(final IDM_Database dmDatabase,
			final int state, final IDM_Database.DM_KERNEL_TYPE kernelType) {
		// doIt stays false for any value other than 1, 2 or 3 and when a confirmation is declined,
		// so nothing runs.
		boolean doIt = false;
		// 1 = offline, 2 = admin, 3 = online
		switch (state) {
		case 1:
			if (MessageDialog.openConfirm(
					getShell(),
					DBMUIMessages
							.getString("DatabaseState.Confirm.Shutdown.Title.text"),
					DBMUIMessages
							.getString(
									"DatabaseState.Confirm.Shutdown.Message.text",
									dmDatabase.getLabel())))
				doIt = true;
			break;

		case 2:
			// Moving to admin asks for confirmation only when the database is online, reusing the
			// shutdown prompt; from any other state it proceeds at once.
			if (dmDatabase.getState().isOnline()) {
				if (MessageDialog.openConfirm(
						getShell(),
						DBMUIMessages
								.getString("DatabaseState.Confirm.Shutdown.Title.text"),
						DBMUIMessages
								.getString(
										"DatabaseState.Confirm.Shutdown.Message.text",
										dmDatabase.getLabel())))
					doIt = true;
			} else
				doIt = true;
			break;

		case 3:
			doIt = true;
			break;
		}

		if (!doIt)
			return;

		// A DM_Exception is logged and stored on the wizard as an ERROR status carrying its error
		// code, instead of being thrown out of the runnable.
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				try {
					monitor.beginTask("Setting Database State", IProgressMonitor.UNKNOWN);
					switch (state) {
					case 1:
						dmDatabase.getState().setOffline();
						break;

					case 2:
						dmDatabase.getState().setAdmin(kernelType);
						break;

					case 3:
						dmDatabase.getState().setOnline(kernelType);
						break;
					}
				} catch (DM_Exception e) {
					Logger.log(e);
					setStatus(new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm",
							e.getErrorCode(), e.getMessage(), e));
				}
			}
		};

		try {
			// fork false and cancelable false run the change in the UI thread with a progress
			// indicator that cannot be cancelled.
			getContainer().run(false, false, runnable);
		} catch (InvocationTargetException e) {
			Logger.log(e);
			// Any other failure of the run is converted through StatusValues and stored on the
			// wizard as well.
			setStatus(StatusValues.getStatus(e));
		} catch (InterruptedException e) {
			Logger.log(e);
			setStatus(StatusValues.getStatus(e));
		}
	}

	protected void setPageValidDatabaseState() {
	}

	protected void setPageInvalidDatabaseState() {
	}

	/**
	 * Linear search against the current state value; an array holding only DM_STATE_VALUE_ONLINE
	 * matches only an online database, and an empty array never matches.
	 */
	private boolean validateState(IDM_Database dmDatabase) {
		for (int i = 0; i < validStates.length; i++)
			if (validStates[i] == dmDatabase.getState().getValue().intValue())
				return true;
		return false;
	}
}
