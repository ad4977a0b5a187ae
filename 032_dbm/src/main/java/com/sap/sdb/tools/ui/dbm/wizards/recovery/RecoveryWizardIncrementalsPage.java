/*
 * Lets the user optionally check one incremental backup on top of the complete backup prepared on
 * the history page, then finalizes the recovery items. On each visit, setVisible loads the
 * prepared incremental items from IDM_Recovery and checks the last one when the list is new. The
 * page is always complete, because zero checks are allowed. On Next, prepareForNextPage finalizes
 * the history items with the checked incremental item or null, refreshes their details and builds
 * the recovery items; getNextPage always leads to the state page.
 */
package com.sap.sdb.tools.ui.dbm.wizards.recovery;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.BackupHistoryGroup;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RecoveryWizardIncrementalsPage extends RecoveryWizardPage {

    private BackupHistoryGroup viewer;

    public RecoveryWizardIncrementalsPage(String pageName) {
        super(pageName);

        setTitle(DBMUIMessages.getString("RecoverDatabase.Incremental.Title.text")); //$NON-NLS-1$
        setDescription(DBMUIMessages.getString("RecoverDatabase.Incremental.Description.text")); //$NON-NLS-1$
    }

    protected void createPageContent(Composite parent) {
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);

        viewer = new BackupHistoryGroup(parent, SWT.NONE, 0x00018820, false, false, true);
        // Zero to one checked items; leaving all unchecked passes null as the incremental item on
        // Next.
        viewer.setMinCheckedItems(0);
        viewer.setMaxCheckedItems(1);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        viewer.setLayoutData(gd);

        initListener();
        initialize();

        setPageComplete(false);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            getDMRecoveryAction().setState(IDM_Action.DM_ACTION_STATE_NEW);

            IDM_BackupHistoryItem[] items = getDMRecovery().getPreparedIncrementalHistoryItems();
            // The list and its default check are reset only when the prepared array is missing or
            // not equal to the shown input, so an earlier choice survives when the same array
            // comes back.
            if (viewer.getInput() == null || !viewer.getInput().equals(items)) {
                viewer.setInput(items);
                // The last element of the prepared array is checked by default.
                if (items.length > 0)
                    viewer.setChecked(items[items.length - 1], true);
            }
            viewer.setFocus();
            setPage();
            getRecoveryWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("Button.Start.text")); //$NON-NLS-1$
        }
        super.setVisible(visible);
    }

    public void dispose() {
        super.dispose();
    }

    public boolean handelBackPressed() {
        return true;
    }

    public boolean handelNextPressed() {
        // Next always returns true, whatever the preparation does.
        prepareForNextPage();
        return true;
    }

    public boolean canFlipToNextPage() {
        return true;
    }

    public IWizardPage getNextPage() {
        return getRecoveryWizard().getPage("RECOVERY_STATE"); //$NON-NLS-1$
    }

    private void initListener() {
        viewer.getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleSelectionChanged(event);
            }
        });
    }

    protected void handleSelectionChanged(SelectionChangedEvent event) {
        setPage();
    }

    private void initialize() {
    }

    private void setPage() {
        // Always complete, since checking an item is optional on this page.
        setPageComplete(true);
    }

    private void prepareForNextPage() {
        IDM_BackupHistoryItem incrementalItem = null;
        if (viewer.getCheckedElements().length > 0)
            incrementalItem = (IDM_BackupHistoryItem) viewer.getCheckedElements()[0];

        // Finalization reruns when nothing has been finalized yet or when the finalized
        // incremental item is not equal to the checked one. For example, with a finalized item and
        // nothing checked, equals(null) is false, so it reruns with null.
        boolean doIt = false;
        if (getDMRecovery().getFinalIncrementalHistoryItem() == null)
            doIt = true;
        else if (!getDMRecovery().getFinalIncrementalHistoryItem().equals(incrementalItem))
            doIt = true;

        if (doIt) {
            getDMRecovery().finalizeHistoryItems(incrementalItem, getDMRecoveryAction().getFirstLogPage());
            try {
                getDMRecovery().refreshDetailsForHistoryItems(getDMRecovery().getFinalHistoryItems(), false);
            }
            catch (DM_Exception e) {
                // A failed details refresh is printed, and finalizeRecoveryItems still runs
                // afterwards.
                e.printStackTrace();
            }

            getDMRecovery().finalizeRecoveryItems();
        }
    }
}
