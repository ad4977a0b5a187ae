/*
 * Lets the user choose how to change the database analyzer, and shows the analyzer's current state
 * above the choices. A StateComposite displays whether the analyzer is on. A
 * DatabaseAnalyzerOptions widget collects the choice and its parameters. Every modification,
 * selection change and showing re-runs setPage, which refreshes the state display, renames the
 * Finish button after the chosen action and sets completeness from the options' validation.
 * DatabaseAnalyzerWizard reads the chosen options through getOptions when it finishes.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databaseanalyzer;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.DatabaseAnalyzerOptions;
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

public class DatabaseAnalyzerOptionsPage extends DatabaseAnalyzerWizardPage {
    private StateComposite stateComposite;
    private DatabaseAnalyzerOptions options;

    public DatabaseAnalyzerOptionsPage(String pageName) {
        super(pageName, SWT.H_SCROLL | SWT.V_SCROLL);
        setTitle(DBMUIMessages.getString("DatabaseAnalyzer.Options.Title.text")); //$NON-NLS-1$
        setDescription(DBMUIMessages.getString("DatabaseAnalyzer.Options.Description.text")); //$NON-NLS-1$
    }

    /**
     * Returns null until createPageContent has run.
     */
    public DatabaseAnalyzerOptions getOptions() {
        return options;
    }

    @Override
    protected void createPageContent(Composite parent) {
        // ** layout
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);

        // ** help
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "."); //$NON-NLS-1$

        // ** state composite
        stateComposite = new StateComposite(parent, SWT.SEPARATOR);
        GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        // This is a fixed width in pixels, not converted from characters like other widths.
        gd.widthHint = 420;
        stateComposite.setLayoutData(gd);

        // ** composite
        options = new DatabaseAnalyzerOptions(parent, SWT.NONE, getDMDatabase().getAnalyzer());
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        options.setLayoutData(gd);

        // ** listeners
        options.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event event) {
                setPage();
            }
        });

        setPage();
        // Leaves the page incomplete after creation even when setPage found valid input; the next
        // setPage call decides completeness again.
        setPageComplete(false);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            setPage();
        } else {
            setPageComplete(false);
        }
        super.setVisible(visible);
    }

    public IWizardPage getNextPage() {
        return null;
    }

    protected void handleSelectionChanged() {
        setPage();
    }

    private void setPage() {
        // Reads the analyzer's state as currently held without refreshing it, so it reflects the
        // wizard's last refreshContents.
        boolean state = getDMDatabase().getAnalyzer().getState().getValue();

        String text;
        if (state) {
            text = DBMUIMessages.getString("DatabaseAnalyzer.Activated.label"); //$NON-NLS-1$
        } else {
            text = DBMUIMessages.getString("DatabaseAnalyzer.Deactivated.label"); //$NON-NLS-1$
        }

        stateComposite.setState(state);
        stateComposite.setText(text);

        // The checks run in the order deactivate, activate, restart, and the first one that holds
        // names the Finish button; if none holds, the button keeps the standard Finish label.
        if (options.isDeactivate()) {
            getDatabaseAnalyzerWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("DatabaseAnalyzer.Deactivate.Wizard.button")); //$NON-NLS-1$
        } else if (options.isActivate()) {
            getDatabaseAnalyzerWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("DatabaseAnalyzer.Activate.Wizard.button")); //$NON-NLS-1$
        } else if (options.isRestart()) {
            getDatabaseAnalyzerWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("DatabaseAnalyzer.Restart.Wizard.button")); //$NON-NLS-1$
        } else {
            getDatabaseAnalyzerWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL);
        }

        // Invalid input shows the status message and blocks completion. Valid input clears the
        // error and leaves completion to isCompleted, so valid input alone can still leave the
        // page incomplete.
        IStatus status = options.validateInput();
        if (!status.isOK()) {
            setErrorMessage(status.getMessage());
            setPageComplete(false);
            return;
        }

        setErrorMessage(null);
        setPageComplete(options.isCompleted());
    }
}
