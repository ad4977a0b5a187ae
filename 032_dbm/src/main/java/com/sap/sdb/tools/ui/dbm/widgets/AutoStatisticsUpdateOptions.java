/*
 * Builds a panel of radio buttons for switching automatic statistics update on or off.
 * createContent adds a hidden radio plus deactivate and activate radios, then fillContent shows
 * only the choice that differs from the current setting. Each click fires SWT.Modify, so a
 * containing page can re-read isCompleted, isDeactivate and isActivate.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_AutoUpdateStatistics;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AutoStatisticsUpdateOptions extends Composite {
    private IDM_AutoUpdateStatistics dmAutoUpdateStatistics;

    private Button buttonHidden;
    private Button buttonDeactivate;
    private Button buttonActivate;

    public AutoStatisticsUpdateOptions(Composite parent, int style, 
                                       IDM_AutoUpdateStatistics dmAutoUpdateStatistics) {
        super(parent, style);

        // Must be set before createContent, which reads it in fillContent.
        this.dmAutoUpdateStatistics = dmAutoUpdateStatistics;
        createContent();
    }

    public boolean isDeactivate() {
        return buttonDeactivate.getSelection();
    }

    public boolean isActivate() {
        return buttonActivate.getSelection();
    }

    /**
     * Returns OK in every case; only isCompleted reflects whether a choice has been made.
     */
    public IStatus validateInput() {
        IStatus status = Status.OK_STATUS;

        return status;
    }

    /**
     * True once either visible radio is selected; the hidden radio alone does not count.
     */
    public boolean isCompleted() {
        if (!buttonDeactivate.getSelection() && !buttonActivate.getSelection())
            return false;

        return true;
    }

    private void createContent() {
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        
        buttonHidden = new Button(this, SWT.RADIO);

        GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        // exclude keeps the hidden radio out of the grid; fillContent selects it when no visible
        // choice should start selected.
        gd.exclude = true;
        buttonHidden.setLayoutData(gd);

        buttonDeactivate = new Button(this, SWT.RADIO);
        buttonDeactivate.setText(DBMUIMessages.getString("AutoStatisticsUpdate.Deactivate.button")); //$NON-NLS-1$

        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        buttonDeactivate.setLayoutData(gd);

        buttonActivate = new Button(this, SWT.RADIO);
        buttonActivate.setText(DBMUIMessages.getString("AutoStatisticsUpdate.Activate.button")); //$NON-NLS-1$

        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        buttonActivate.setLayoutData(gd);

        // Both radios only notify listeners, because this panel has no further options to enable.
        buttonDeactivate.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                notifyListeners(SWT.Modify, null);
            }
        });

        buttonActivate.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                notifyListeners(SWT.Modify, null);
            }
        });

        // set initial radio button state
        fillContent();
    }

    private void fillContent() {
        // When statistics update is on, only deactivate is shown and it starts unselected, so
        // isCompleted stays false until the user picks it.
        if (dmAutoUpdateStatistics.getValue().getValue()) {
            //hidden state
            buttonHidden.setSelection(true);
            buttonDeactivate.setSelection(false);
            buttonActivate.setSelection(false);

            ((GridData) buttonDeactivate.getLayoutData()).exclude = false;
            ((GridData) buttonActivate.getLayoutData()).exclude = true;
        } else {
            //inactive state
            buttonHidden.setSelection(false);
            // When statistics update is off, only activate is shown and it is preselected, so the
            // panel is complete at once.
            buttonDeactivate.setSelection(false);
            buttonActivate.setSelection(true);

            ((GridData) buttonDeactivate.getLayoutData()).exclude = true;
            ((GridData) buttonActivate.getLayoutData()).exclude = false;
        }
    }
}
