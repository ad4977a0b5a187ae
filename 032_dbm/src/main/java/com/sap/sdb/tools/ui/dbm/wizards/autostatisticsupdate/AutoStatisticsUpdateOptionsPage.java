/*
 * Last page of the auto statistics update wizard. It shows whether automatic statistics update is
 * currently on, and it holds the activate/deactivate options widget. Every change in the widget,
 * every time the page is shown and every selection change run setPage. setPage refreshes the state
 * display, relabels the Finish button to match the chosen action, and sets the page's error and
 * completion from the widget's validation. The wizard reads the chosen action through getOptions
 * when it finishes.
 */
package com.sap.sdb.tools.ui.dbm.wizards.autostatisticsupdate;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.AutoStatisticsUpdateOptions;
import com.sap.sdb.tools.ui.dbm.widgets.StateComposite;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

public class AutoStatisticsUpdateOptionsPage extends AutoStatisticsUpdateWizardPage {

	/**
	 * Shows the current on/off state above the options; it is rebuilt from the database value on
	 * each setPage.
	 */
	private StateComposite				stateComposite;
	/**
	 * Created in createPageContent, so getOptions returns null until the page control exists.
	 */
	private AutoStatisticsUpdateOptions	options;


	public AutoStatisticsUpdateOptionsPage(String name) {
		super(name, SWT.H_SCROLL | SWT.V_SCROLL);

		setTitle(DBMUIMessages.getString("AutoStatisticsUpdate.Options.Title.text"));
		setDescription(DBMUIMessages.getString("AutoStatisticsUpdate.Options.Description.text"));
	}

	public AutoStatisticsUpdateOptions getOptions() {

		return options;
	}

	@Override
	protected void createPageContent(Composite parent) {

		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ".");

		stateComposite = new StateComposite(parent, SWT.SEPARATOR);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 420;
		stateComposite.setLayoutData(gd);

		// The widget is given the database's current auto update statistics object, so it can
		// offer the matching choices.
		options = new AutoStatisticsUpdateOptions(parent, SWT.NONE, getDMDatabase().getAutoUpdateStatistics());
		gd = new GridData(GridData.FILL_BOTH);
		options.setLayoutData(gd);
		// Each modification re-validates the page and updates the Finish label right away.
		options.addListener(SWT.Modify, new Listener() {

			public void handleEvent(Event event) {

				setPage();
			}
		});

		setPage();
		// Runs after setPage, so the page starts incomplete even when the initial options would
		// pass validation.
		setPageComplete(false);
	}

	@Override
	public void setVisible(boolean visible) {

		if (visible)
			setPage();
		else
			setPageComplete(false);

		super.setVisible(visible);
	}

	public IWizardPage getNextPage() {

		// Returning null makes this the last page, so only Finish can follow it.
		return null;
	}

	@Override
	protected void handleSelectionChanged() {

		setPage();
	}

	private void setPage() {

		// Reads the cached value; it is current only as far as the wizard's refreshContents
		// refreshed it.
		boolean state = getDMDatabase().getAutoUpdateStatistics().getValue().getValue();
		String text;

		if (state)
			text = DBMUIMessages.getString("AutoStatisticsUpdate.Activated.label");
		else
			text = DBMUIMessages.getString("AutoStatisticsUpdate.Deactivated.label");

		stateComposite.setState(state);
		stateComposite.setText(text);

		// Deactivate is tested before activate, so if both report true the button reads as
		// deactivate; if neither does, it keeps the standard Finish label.
		if (options.isDeactivate()) {
			getAutoStatisticsUpdateWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("AutoStatisticsUpdate.Deactivate.Wizard.button"));
		}
		else if (options.isActivate()) {
			getAutoStatisticsUpdateWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("AutoStatisticsUpdate.Activate.Wizard.button"));
		}
		else {
			getAutoStatisticsUpdateWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL);
		}

		// A failed validation shows its message and blocks Finish. Otherwise the error is cleared
		// and completion depends only on isCompleted.
		IStatus status = options.validateInput();

		if (!status.isOK()) {
			setErrorMessage(status.getMessage());
			setPageComplete(false);
		}
		else {
			setErrorMessage(null);
			setPageComplete(options.isCompleted());
		}
	}
}
