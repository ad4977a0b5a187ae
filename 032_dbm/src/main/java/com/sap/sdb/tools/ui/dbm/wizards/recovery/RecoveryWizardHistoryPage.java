/*
 * Lets the user check exactly one complete data backup from the history and prepares the recovery
 * from it. When the page is shown, initPage fills the BackupHistoryGroup with complete data
 * history items from IDM_Recovery, chosen by whether the history counts as lost and by the
 * action's recovery-until value. Each check change recomputes page completion. On Next,
 * prepareForNextPage has IDM_Recovery prepare history items for the checked backup. getNextPage
 * then goes to the incrementals page when prepared incremental items exist, and otherwise to the
 * state page.
 */
package com.sap.sdb.tools.ui.dbm.wizards.recovery;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.widgets.BackupHistoryGroup;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RecoveryWizardHistoryPage extends RecoveryWizardPage {

    /**
     * Backup list with check boxes, created in createPageContent; every other method here assumes
     * it already exists.
     */
    private BackupHistoryGroup viewer;

    public RecoveryWizardHistoryPage(String pageName) {
        super(pageName);

        setTitle(DBMUIMessages.getString("RecoverDatabase.History.Title.text")); //$NON-NLS-1$
        setDescription(DBMUIMessages.getString("RecoverDatabase.History.Description.text")); //$NON-NLS-1$
    }

    protected void createPageContent(Composite parent) {
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);

        viewer = new BackupHistoryGroup(parent, SWT.NONE, 0x00018820, false, false, true);
        // A minimum and a maximum of one checked item means the user picks exactly one complete
        // backup.
        viewer.setMinCheckedItems(1);
        viewer.setMaxCheckedItems(1);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        viewer.setLayoutData(gd);

        initListener();

        // Stays incomplete until setVisible runs setPage with an item checked.
        setPageComplete(false);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            // Each time the page is shown, the recovery action is set back to the new state.
            getDMRecoveryAction().setState(IDM_Action.DM_ACTION_STATE_NEW);
            // The list is loaded on the first visit and again only after handelBackPressed clears
            // the flag, so returning here from a later page keeps the user's choice.
            if (pageInitialized == false) {
                initPage();
            }
            viewer.setFocus();
            setPage();
            // While this page is shown, the finish button carries the start label.
            getRecoveryWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("Button.Start.text")); //$NON-NLS-1$
        }
        super.setVisible(visible);
    }

    public void dispose() {
        super.dispose();
    }

    public boolean handelBackPressed() {
        // Leaving backward makes initPage rebuild the list on the next visit from the action
        // settings current at that time.
        pageInitialized = false;
        return true;
    }

    public boolean handelNextPressed() {
        return prepareForNextPage();
    }

    /**
     * Reads the incremental items left by the last prepareForNextPage. With none, the incrementals
     * page is skipped, and this page has already finalized the items.
     */
    public IWizardPage getNextPage() {
        if (getDMRecovery().getPreparedIncrementalHistoryItems().length > 0)
            return getRecoveryWizard().getPage("RECOVERY_INCREMENTALS"); //$NON-NLS-1$
        else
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

    private void initPage() {
        // histLost stays true unless the database is initialized before recovery or the restart
        // info reports an empty log. The value is passed to getCompleteDataHistoryItems together
        // with the until value.
        boolean histLost = true;
        if (getDMRecoveryAction().isInitilizeDatabaseBeforeRecovery() == true || getDMDatabase().getRestartInfo().getLogEmpty() == IDM_BooleanValue.TRUE) {
            histLost = false;
        }

        // The checked item is read before the input is replaced, so an earlier choice stops the
        // default check below.
        IDM_BackupHistoryItem completeItem = null;
        Object[] checkedElements = viewer.getCheckedElements();
        if (checkedElements.length > 0)
            completeItem = (IDM_BackupHistoryItem) checkedElements[0];

        IDM_BackupHistoryItem[] items = getDMRecovery().getCompleteDataHistoryItems(histLost, getDMRecoveryAction().getRecoveryUntil().getValue());
        // The input is replaced only when it is missing or not equal to the newly fetched array.
        if (viewer.getInput() == null || !viewer.getInput().equals(items))
            viewer.setInput(items);

        // If nothing is checked yet, the first item is checked by default. An empty list leaves
        // the page incomplete.
        if (items.length > 0 && completeItem == null) {
            viewer.setChecked(items[0], true);
        }

        pageInitialized = true;
    }

    private void setPage() {
        setPageComplete(viewer.getCheckedElements().length > 0 ? true : false);
    }

    private boolean prepareForNextPage() {
        if (viewer.getCheckedElements().length > 0) {
            final IDM_BackupHistoryItem completeItem = (IDM_BackupHistoryItem) viewer.getCheckedElements()[0];

            // Preparation runs only when no complete item has been prepared yet, when a different
            // backup is checked, or when the until value changed since the last preparation.
            // Otherwise the earlier results are reused.
            if (getDMRecovery().getPreparedCompleteHistoryItem() == null || !getDMRecovery().getPreparedCompleteHistoryItem().equals(completeItem) || isNewUntilDate()) {
                // calculate missing values
                IRunnableWithProgress runnable = new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            getDMRecovery().prepareHistoryItems(completeItem, getDMRecoveryAction().getRecoveryUntil().getValue());

                            // Without incremental items the incrementals page is skipped, so its
                            // finalization happens here. Items are finalized with no incremental
                            // item and the action's first log page, their details are refreshed,
                            // and the recovery items are built.
                            if (getDMRecovery().getPreparedIncrementalHistoryItems().length == 0) {
                                getDMRecovery().finalizeHistoryItems(null, getDMRecoveryAction().getFirstLogPage());
                                getDMRecovery().refreshDetailsForHistoryItems(getDMRecovery().getFinalHistoryItems(), false);
                                getDMRecovery().finalizeRecoveryItems();
                            }
                        }
                        catch (DM_Exception e) {
                            // The failure is logged and stored as an error status, which the check
                            // after run turns into a page message.
                            Logger.log(e);
                            setStatus(new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", e.getErrorCode(), e.getMessage(), e)); //$NON-NLS-1$
                        }
                    }
                };
                try {
                    // With fork false and cancelable false, the container runs the runnable in the
                    // UI thread and without a cancel option.
                    getContainer().run(false, false, runnable);
                }
                catch (InvocationTargetException e) {
                    Logger.log(e);
                    setStatus(StatusValues.getStatus(e));
                }
                catch (InterruptedException e) {
                    Logger.log(e);
                    setStatus(StatusValues.getStatus(e));
                }

                // A non-OK status, whether set in the runnable or after run itself threw, shows
                // its message and makes Next report false.
                if (getStatus().isOK() == false) {
                    setStatusMessage();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when the until value differs from the one used by the last preparation, with null on
     * both sides counting as equal. For example, action null and prepared null gives false, action
     * set and prepared null gives true, and action null and prepared set gives true.
     */
    private boolean isNewUntilDate() {
        if (getDMRecoveryAction().getRecoveryUntil().getValue() != null) {
            if (getDMRecovery().getPreparedUntilDate() != null) {
                return getDMRecoveryAction().getRecoveryUntil().getValue().equals(getDMRecovery().getPreparedUntilDate()) == false;
            }
            else
                return true;
        }
        else {
            if (getDMRecovery().getPreparedUntilDate() != null)
                return true;
            else
                return false;
        }
    }
}
