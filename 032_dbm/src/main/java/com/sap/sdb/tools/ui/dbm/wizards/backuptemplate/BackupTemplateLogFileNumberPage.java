/*
 * Asks for a log file number before the label of a log backup medium is read. On first display the
 * number input is set to 1 with events suppressed. The user's first edit turns on validation,
 * after which empty text or zero shows an error. Pressing Next stores the number in the wizard and
 * calls refreshLabel with it through the wizard container. A DM_Exception or a container failure
 * becomes the page status, and Next succeeds only when that status is OK. The label page follows.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backuptemplate;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;
import com.sap.sdb.tools.ui.dbm.widgets.NumberInput;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class BackupTemplateLogFileNumberPage extends BackupTemplateWizardPage
{
    /**
     * Key under which the input control stores its validation flag through setData.
     */
    private static final String KEY_VALIDATE = "VALIDATE"; //$NON-NLS-1$
    private static final String VAL_OFF = "0"; //$NON-NLS-1$
    private static final String VAL_ON = "1"; //$NON-NLS-1$

    /**
     * True while initPage fills the controls, so the modify listener and setPage ignore that
     * programmatic change.
     */
    private boolean noEvents;
    /**
     * Makes initPage run only on the first display, so a number the user typed survives returning
     * to this page.
     */
    private boolean pageInitialized = false;
    private FormTextExtension textInfo;
    private NumberInput numberLogFile;

    public BackupTemplateLogFileNumberPage(String pageName)
    {
        super(pageName, SWT.H_SCROLL|SWT.V_SCROLL);
    }

    public void createPageContent(Composite parent)
    {
        GridLayout layout;
        GridData gd;
        Label labelLogFile;

        layout = new GridLayout();
        layout.numColumns = 2;
        parent.setLayout(layout);

        textInfo = this.toolkit.createFormTextExtension(parent, SWT.NONE);
        textInfo.setBackground(parent.getBackground());
        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        // Bounds the preferred width of the info text at 420 pixels.
        gd.widthHint = 420;
        gd.horizontalSpan = 2;
        textInfo.setLayoutData(gd);

        labelLogFile = new Label(parent, SWT.NONE);
        labelLogFile.setText("Log File &Number:"); //$NON-NLS-1$
        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gd.verticalIndent = 6;
        labelLogFile.setLayoutData(gd);

        numberLogFile = new NumberInput(parent, SWT.BORDER, VAL_OFF);
        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gd.verticalIndent = 6;
        numberLogFile.setLayoutData(gd);

        initListener();
        // The page stays incomplete until setPage finds a value of at least 1.
        setPageComplete(false);
    }

    public void setVisible(boolean visible)
    {
        if (visible)
        {
            setTitle(DBMUIMessages.getString("BackupTemplate.LogFileNumber.Title.text", getBackupTemplateWizard().getDMBackupMedium().getName())); //$NON-NLS-1$
            setDescription(DBMUIMessages.getString("BackupTemplate.LogFileNumber.Description.text")); //$NON-NLS-1$
            if (!pageInitialized)
                initPage();
            // On the first display, initPage has set the text to 1 and no validation flag exists
            // yet, so only the final check in setPage decides completion.
            setPage();
        }
        super.setVisible(visible);
    }

    public boolean handelBackPressed()
    {
        // Going back needs no preparation, so it is always allowed.
        return true;
    }

    public boolean handelNextPressed()
    {
        // Next proceeds only if the label could be read for the chosen number.
        return prepareForNextPage();
    }

    public boolean canFlipToNextPage()
    {
        return isPageComplete();
    }

    public IWizardPage getNextPage()
    {
        // The label page always follows and shows the label read in prepareForNextPage.
        return getBackupTemplateWizard().getPage(BackupTemplateWizard.PAGE_LABEL);
    }

    private void initListener()
    {
        numberLogFile.addModifyListener(new ModifyListener()
            {
                public void modifyText(ModifyEvent e)
                {
                    handleModifyControl(numberLogFile);
                }
            });
    }

    private void initPage()
    {
        // Suppresses events so the setText below neither flags the input for validation nor runs
        // setPage.
        noEvents = true;
        IDM_BackupMedium dmBackupMedium = getBackupTemplateWizard().getDMBackupMedium();

        textInfo.beginText();
        textInfo.append(DBMUIMessages.getString(
            "BackupTemplate.LogFileNumber.info", //$NON-NLS-1$
            dmBackupMedium.getName(),
            DBMUIMessages.toHTML(dmBackupMedium.getDevice(0))));
        textInfo.finishText();
        // Lays out the parent again so sizes are recomputed for the new info text.
        textInfo.getParent().layout();

        // The default is 1, the lowest value setPage accepts.
        numberLogFile.setText(VAL_ON);
        noEvents = false;
        pageInitialized = true;
    }

    private void setPage()
    {
        if (noEvents)
        {
            return;
        }

        String logFile = numberLogFile.getText();

        // Errors appear only after the user has edited the field. Before that, an empty or zero
        // entry just leaves the page incomplete without a message.
        if (isValidate(numberLogFile))
        {
            // Log File Number
            if (logFile.length() <= 0)
            {
                setErrorMessage(DBMUIMessages.getString("BackupTemplate.LogFileNumber.error")); //$NON-NLS-1$
                setPageComplete(false);
                return;
            }

            if (numberLogFile.getValue() == 0)
            {
                setErrorMessage(DBMUIMessages.getString("BackupTemplate.LogFileNumber.error")); //$NON-NLS-1$
                setPageComplete(false);
                return;
            }
        }

        setErrorMessage(null);
        boolean pageComplete = false;

        // For example, "3" completes the page, while "" or "0" keeps it incomplete.
        if ((logFile.length() > 0 && (numberLogFile.getValue() >= 1)))
        {
            pageComplete = true;
        }

        setPageComplete(pageComplete);
    }

    private boolean isValidate(Control control)
    {
        String validate = (String)control.getData(KEY_VALIDATE);

        // A control without the flag counts as not validated.
        if (validate != null)
            return validate.equalsIgnoreCase(VAL_ON);
        else return false;
    }

    private void setValidate(Control control, boolean validate)
    {
        if (validate)
            control.setData(KEY_VALIDATE, VAL_ON);
        else control.setData(KEY_VALIDATE, VAL_OFF);
    }

    private void handleModifyControl(Control control)
    {
        if (noEvents)
        {
            return;
        }
        // From the first user edit on, the flag stays on, so later empty or zero entries show an
        // error.
        setValidate(control, true);
        setPage();
    }

    private boolean prepareForNextPage()
    {
        // The number is stored on the wizard first and read back, so the runnable uses the stored
        // value.
        getBackupTemplateWizard().setLogFileNumber(numberLogFile.getValue());
        final IDM_BackupMedium dmBackupMedium = getBackupTemplateWizard().getDMBackupMedium();
        final int logFileNumber = getBackupTemplateWizard().getLogFileNumber();

        // Clears any error from an earlier attempt, so the check after the run reflects only this
        // read.
        clearStatus();

        IRunnableWithProgress runnable = new IRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                try
                {
                    int worked = 0;

                    monitor.beginTask("", 1); //$NON-NLS-1$
                    monitor.subTask(DBMUIMessages.getString("BackupTemplate.Reading.Label.message")); //$NON-NLS-1$
                    dmBackupMedium.refreshLabel(logFileNumber);
                    monitor.worked(++worked);
                }
                catch (DM_Exception e)
                {
                    Logger.log(e);
                    // The DM_Exception becomes an ERROR status with the exception's code and
                    // message. It is not rethrown, so the container run returns normally.
                    setStatus(new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", e.getErrorCode(), e.getMessage(), e)); //$NON-NLS-1$
                }
            }
        };

        try
        {
            // fork false runs the read in the UI thread and cancelable false offers no cancel. The
            // call blocks until refreshLabel ends.
            getContainer().run(false, false, runnable);
        }
        catch (InvocationTargetException e)
        {
            Logger.log(e);
            setStatus(StatusValues.getStatus(e));
        }
        catch (InterruptedException e)
        {
            Logger.log(e);
            setStatus(StatusValues.getStatus(e));
        }

        // Returning false keeps the wizard on this page with the status message shown.
        if (getStatus().isOK())
        {
            return true;
        }
        else
        {
            setStatusMessage();
            return false;
        }
    }
}
