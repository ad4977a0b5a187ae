/*
 * Wizard dialog that keeps its saved bounds in a plugin dialog-settings section named by id, and
 * lets a BaseWizardPage veto Back, Next and Finish through its handel hooks. Other pages navigate
 * as usual. It also exposes the navigation buttons and lets callers hide or relabel them.
 */
package com.sap.sdb.tools.ui.dbm.wizards;

import com.sap.sdb.tools.ui.dbm.DBMUIPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public abstract class BaseWizardDialog extends WizardDialog {

	public static final int DEFAULT_PAGE_WIDTH = 420;

	private String id;

	public BaseWizardDialog(Shell parentShell, IWizard newWizard, String id) {
		super(parentShell, newWizard);
		this.id = id;
	}

	/**
	 * The section is created on first use, so a new id starts with no saved bounds, and later
	 * dialogs with the same id reuse what was stored.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		IDialogSettings settings = DBMUIPlugin.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection(id);
		if (section == null)
			section = settings.addNewSection(id);
		return section;
	}

	protected void nextPressed() {
		IWizardPage page = getCurrentPage();
		// A BaseWizardPage that returns false keeps the dialog on the current page; backPressed
		// and finishPressed below follow the same rule.
		if (page instanceof BaseWizardPage) {
			if (((BaseWizardPage) page).handelNextPressed())
				super.nextPressed();
		} else {
			super.nextPressed();
		}
	}

	protected void backPressed() {
		IWizardPage page = getCurrentPage();
		if (page instanceof BaseWizardPage) {
			if (((BaseWizardPage) page).handelBackPressed())
				super.backPressed();
		} else {
			super.backPressed();
		}
	}

	protected void finishPressed() {
		IWizardPage page = getCurrentPage();
		if (page instanceof BaseWizardPage) {
			if (((BaseWizardPage) page).handelFinishPressed())
				super.finishPressed();
		} else {
			super.finishPressed();
		}
	}

	public Button getButtonBack() {
		return getButton(IDialogConstants.BACK_ID);
	}

	public Button getButtonNext() {
		return getButton(IDialogConstants.NEXT_ID);
	}

	public Button getButtonFinish() {
		return getButton(IDialogConstants.FINISH_ID);
	}

	public void setButtons(boolean showBackNext, boolean showFinish, String labelFinish, String labelCancel) {
		// Buttons are null until the button bar is created, hence the checks; Back and Next share
		// one visibility flag.
		Button button = getButton(IDialogConstants.BACK_ID);
		if (button != null)
			button.setVisible(showBackNext);

		button = getButton(IDialogConstants.NEXT_ID);
		if (button != null)
			button.setVisible(showBackNext);

		button = getButton(IDialogConstants.FINISH_ID);
		if (button != null) {
			button.setVisible(showFinish);
			// A null finish label keeps the current text.
			if (labelFinish != null)
				button.setText(labelFinish);
		}

		button = getButton(IDialogConstants.CANCEL_ID);
		// The cancel label is always applied, so labelCancel must be non-null, because SWT rejects
		// null button text.
		if (button != null)
			button.setText(labelCancel);
	}

	public void setButtonText(int id, String text) {
		Button button = getButton(id);
		// An id with no button is ignored.
		if (button != null)
			button.setText(text);
	}

}
