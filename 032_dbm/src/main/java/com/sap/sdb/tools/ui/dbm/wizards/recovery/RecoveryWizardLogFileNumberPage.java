/*
 * Asks for the log file number to recover from a backup medium and passes it to the recovery. On
 * first display, initPage writes an info text naming the wizard's backup medium and its first
 * device and fills the field with 1, while noEvents suppresses modify handling. Each user edit
 * marks the field for validation through a widget data entry and reruns setPage. setPage shows an
 * error for an empty or zero value and completes the page only for values of at least 1. On Next,
 * the number is passed with the medium to finalizeRecoveryItems, and the state page follows.
 */
package com.sap.sdb.tools.ui.dbm.wizards.recovery;

import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;
import com.sap.sdb.tools.ui.dbm.widgets.NumberInput;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page for entering the log file number to recover from
 * 
 */
public class RecoveryWizardLogFileNumberPage extends RecoveryWizardPage {
    /**
     * Widget data key that holds the validation flag, whose two values are VAL_ON and VAL_OFF.
     */
    private static final String KEY_VALIDATE = "VALIDATE"; //$NON-NLS-1$
    private static final String VAL_OFF      = "0"; //$NON-NLS-1$
    private static final String VAL_ON       = "1"; //$NON-NLS-1$

    /**
     * Set while initPage fills the controls, so their modify events neither turn validation on nor
     * recompute the page.
     */
    private boolean             noEvents;

    private FormTextExtension   textInfo;
    private NumberInput         numberLogFile;

    public RecoveryWizardLogFileNumberPage(String pageName) {
        super(pageName, 768);

        setTitle(DBMUIMessages.getString("RecoverDatabase.LogFileNumber.Title.text")); //$NON-NLS-1$
        setDescription(DBMUIMessages.getString("RecoverDatabase.LogFileNumber.Description.text")); //$NON-NLS-1$
    }

    public void createPageContent(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        parent.setLayout(layout);

        // The info text spans both grid columns, above the label and the number field.
        textInfo = toolkit.createFormTextExtension(parent, SWT.NONE);
        textInfo.setBackground(parent.getBackground());
        GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        gd.widthHint = 420;
        gd.horizontalSpan = 2;
        textInfo.setLayoutData(gd);

        Label labelLogFile = new Label(parent, SWT.NONE);
        labelLogFile.setText("Log File &Number:"); //$NON-NLS-1$
        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gd.verticalIndent = 6;
        labelLogFile.setLayoutData(gd);

        numberLogFile = new NumberInput(parent, SWT.BORDER, VAL_OFF);
        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gd.verticalIndent = 6;
        numberLogFile.setLayoutData(gd);

        initListener();

        // Stays incomplete until setVisible calls setPage after initialization.
        setPageComplete(false);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            if (pageInitialized == false) {
                initPage();
            }
            // Runs after initPage has cleared noEvents, so the preset value 1 completes the page
            // without an error message.
            setPage();
            getRecoveryWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, DBMUIMessages.getString("Button.Start.text")); //$NON-NLS-1$
        }
        super.setVisible(visible);
    }

    public boolean handelBackPressed() {
        return true;
    }

    public boolean handelNextPressed() {
        return prepareForNextPage();
    }

    public boolean canFlipToNextPage() {
        // Next is enabled only after setPage has marked the page complete.
        return isPageComplete();
    }

    public IWizardPage getNextPage() {
        return getRecoveryWizard().getPage("RECOVERY_STATE"); //$NON-NLS-1$
    }

    private void initListener() {
        numberLogFile.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                handleModifyControl(numberLogFile);
            }
        });
    }

    private void initPage() {
        noEvents = true;

        IDM_BackupMedium dmBackupMedium = getRecoveryWizard().getDMBackupMedium();

        textInfo.beginText();
        // The first device of the medium is converted to HTML before it is placed in the form
        // text.
        textInfo.append(DBMUIMessages.getString("RecoverDatabase.LogFileNumber.info", dmBackupMedium.getName(), DBMUIMessages.toHTML(dmBackupMedium.getDevice(0)))); //$NON-NLS-1$
        textInfo.finishText();
        // The parent is laid out again so the grid accounts for the size of the new text.
        textInfo.getParent().layout();

        // Set while noEvents is true, so this value does not turn validation on.
        numberLogFile.setText("1"); //$NON-NLS-1$

        noEvents = false;
        pageInitialized = true;
    }

    private void setPage() {
        if (noEvents)
            return;

        String logFile = numberLogFile.getText();

        // Errors show only after the user has edited the field; before that, an empty or zero
        // value just leaves the page incomplete. For example, clearing the field sets the flag,
        // finds length 0 and shows the error.
        if (isValidate(numberLogFile)) {
            if (logFile.length() <= 0) {
                setErrorMessage(DBMUIMessages.getString("RecoverDatabase.LogFileNumber.error")); //$NON-NLS-1$
                setPageComplete(false);
                return;
            }
            if (numberLogFile.getValue() == 0) {
                setErrorMessage(DBMUIMessages.getString("RecoverDatabase.LogFileNumber.error")); //$NON-NLS-1$
                setPageComplete(false);
                return;
            }
        }
        setErrorMessage(null);

        boolean pageComplete = false;
        // A non-empty field with a value of 1 or more completes the page. For example, "3"
        // completes it and "0" does not.
        if (logFile.length() > 0 && numberLogFile.getValue() >= 1)
            pageComplete = true;

        setPageComplete(pageComplete);
    }

    private boolean isValidate(Control control) {
        // A control without the data entry counts as not validated.
        String validate = (String) control.getData(KEY_VALIDATE);
        if (validate != null)
            return validate.equalsIgnoreCase(VAL_ON);

        return false;
    }

    private void setValidate(Control control, boolean validate) {
        if (validate)
            control.setData(KEY_VALIDATE, VAL_ON);
        else
            control.setData(KEY_VALIDATE, VAL_OFF);
    }

    private void handleModifyControl(Control control) {
        if (noEvents) {
            return;
        }

        // From the first user edit on, setPage reports errors for this field.
        setValidate(control, true);
        setPage();
    }

    private boolean prepareForNextPage() {
        int logFileNumber = numberLogFile.getValue();

        // The wizard's backup medium and the entered number go straight to finalizeRecoveryItems.
        getDMRecovery().finalizeRecoveryItems(getRecoveryWizard().getDMBackupMedium(), logFileNumber);

        return true;
    }
}
