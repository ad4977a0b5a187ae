/*
 * Last page of the data-area-extension wizard. It shows whether auto extend is currently on and
 * hosts the options widget, which is built from the database's auto-extend value. On every change
 * it relabels the dialog's Finish button for the chosen operation and recomputes completion from
 * the widget's validation. setPage alone syncs the status display, the button label and
 * completeness, and it runs on creation, on each modification, on selection change and whenever
 * the page is shown.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dataareaextension;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.DataAreaExtensionOptions;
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

public class DataAreaExtensionOptionsPage extends DataAreaExtensionWizardPage
{
	public DataAreaExtensionOptionsPage(String pageName)
	{
		super(pageName, SWT.HORIZONTAL | SWT.VERTICAL);
		setTitle(DBMUIMessages.getString("DataAreaExtension.Options.Title.text"));
		setDescription(DBMUIMessages.getString("DataAreaExtension.Options.Description.text"));
	}
	
	public DataAreaExtensionOptions getOptions()
	{
		return options;
	}
	
	protected void createPageContent(Composite composite)
	{
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,".");
				
		stateComposite = new StateComposite(composite, SWT.SEPARATOR);
		GridData gd = new GridData(SWT.FILL, 0, true, false);
		gd.widthHint = 420;
		stateComposite.setLayoutData(gd);
		
		// setPage dereferences both options and stateComposite, so both must exist before the
		// first setPage call below.
		options = new DataAreaExtensionOptions(composite, SWT.NONE, getDMDatabase().getAutoExtend());
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		options.setLayoutData(gd);
		options.addListener(SWT.Modify, new Listener()
		{
			public void handleEvent(Event event)
			{
				setPage();
			}
		});
		setPage();
		// Forced incomplete right after the initial setPage; completeness is recomputed when the
		// page becomes visible.
		setPageComplete(false);
	}
	
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			setPage();
		}
		else
		{
			// Hiding the page marks it incomplete, so Finish is not offered while another page is
			// showing.
			setPageComplete(false);
		}
		super.setVisible(visible);
	}
	
	public IWizardPage getNextPage()
	{
		// There is no next page, so Finish is the only way forward from here.
		return null;
	}
	
	protected void handleSelectionChanged()
	{
		setPage();
	}
	
	private void setPage()
	{
		boolean state = getDMDatabase().getAutoExtend().getValue().getValue();
		String text = null;
		if (state)
		{
			text = DBMUIMessages.getString("DataAreaExtension.Activated.label");
		}
		else
		{
			text = DBMUIMessages.getString("DataAreaExtension.Deactivated.label");
		}
		
		stateComposite.setState(state);
		stateComposite.setText(text);
		
		// Deactivate is checked before activate and restart; when none is chosen, the label
		// reverts to the standard Finish text.
		if (options.isDeactivate())
		{
			getDataAreaExtensionWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("DataAreaExtension.Deactivate.Wizard.button"));
		}
		else if (options.isActivate())
		{
			getDataAreaExtensionWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("DataAreaExtension.Activate.Wizard.button"));
		}
		else if (options.isRestart())
		{
			getDataAreaExtensionWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("DataAreaExtension.Restart.Wizard.button"));
		}
		else
		{
			getDataAreaExtensionWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL);
		}
		
		// A validation error overrides completion; only valid input defers to isCompleted.
		IStatus status = options.validateInput();
		if (!status.isOK())
		{
			setErrorMessage(status.getMessage());
			setPageComplete(false);
		}
		else
		{
			setErrorMessage(null);
			setPageComplete(options.isCompleted());
		}
	}

	/**********************************************************************
	 * Data Members of this class
	 **********************************************************************
	 */
	private StateComposite stateComposite = null;
	
	private DataAreaExtensionOptions options = null;
}
