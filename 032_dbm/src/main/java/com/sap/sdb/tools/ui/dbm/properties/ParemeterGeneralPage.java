/*
 * Edits a database parameter through a ParameterProperties widget, which holds the new value, a
 * comment and a change-type mask. Each Modify event from the widget calls updateButtons, which
 * sets the page's validity. performOk reads the values on the spot and schedules a DBMJob that
 * saves them in the background. performOk returns without waiting for the job, so the dialog
 * closes whatever the result of the save.
 */
package com.sap.sdb.tools.ui.dbm.properties;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.widgets.ParameterProperties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class ParemeterGeneralPage extends PropertyPage implements IWorkbenchPropertyPage {
	
	/**
	 * Created in createContents and used by every other method, so none of them may run before the
	 * page contents exist.
	 */
	private ParameterProperties paremeterProperties;
	
	
	@Override
	protected Control createContents(Composite parent) {
		IDM_Parameter dmParameter = (IDM_Parameter) this.getElement();

		paremeterProperties = new ParameterProperties(parent, SWT.NONE, dmParameter, SWT.NONE);
		// Checks validity again after each edit, which turns the OK button on or off.
		paremeterProperties.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				updateButtons();
			}
		});
		
		// Sets the initial validity before the page is first shown.
		updateButtons();
		Dialog.applyDialogFont(parent);
		
		return paremeterProperties;
	}
	
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Gives the editor focus each time the page becomes visible.
			paremeterProperties.setFocus();
		}
		super.setVisible(visible);
	}

	@Override
	protected void performDefaults() {
		paremeterProperties.performDefaults();
		
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		final IDM_Parameter dmParameter = (IDM_Parameter) this.getElement();

		// The job name is used as the job's label. For example, database DB1 and parameter
		// CACHE_SIZE give "DB1: Save parameter 'CACHE_SIZE'".
		String name = dmParameter.getDatabase().getName() + ": Save parameter '" + dmParameter.getName() + "'";
		// The value, comment and mask are copied into finals before scheduling, so the job uses
		// the values as they were when OK was pressed, even after the widgets are gone.
		final String value = paremeterProperties.getNewValue();
		final String comment = paremeterProperties.getComment();
		final int mask = paremeterProperties.getChangeTypeMask();
		
		DBMJob job = new DBMJob(dmParameter.getDatabase(), name) {
			@Override
			protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
				// The dmDatabase argument is not used here; the save goes through the parameter
				// object.
				dmParameter.save(value, comment, mask);
			}
		};
		// schedule returns at once, and the save runs later.
		job.schedule();

		return super.performOk();
	}
	
	
	protected void updateButtons() {
		// When the widget reports invalid input, the page is marked invalid, which blocks OK.
		setValid(paremeterProperties.isValid());
	}
	
	
}
