/*
 * Hosts the properties widget used to view, create, copy or edit a backup template. The widget is
 * built from the wizard's mode, the database's backup, the type mask and the medium. Every modify
 * event or selection change reruns the widget's own validation, and a failing status becomes the
 * page error. Showing the page picks the title, description and dialog buttons by mode. The wizard
 * reads the widget through getProperties when finishing.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backuptemplate;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.BackupTemplateProperties;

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

public class BackupTemplatePropertiesPage extends BackupTemplateWizardPage
{
    private BackupTemplateProperties properties;

    public BackupTemplatePropertiesPage(String pageName)
    {
        super(pageName, SWT.H_SCROLL|SWT.V_SCROLL);
    }

    /**
     * Used by the wizard's performFinish to apply the input and save the medium.
     */
    public BackupTemplateProperties getProperties()
    {
        return properties;
    }

    protected void createPageContent(Composite parent)
    {
        GridLayout layout;
        GridData gd;

        layout = new GridLayout();
        parent.setLayout(layout);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "."); //$NON-NLS-1$

        properties = new BackupTemplateProperties(
            parent,
            SWT.NONE,
            getBackupTemplateWizard().getMode(),
            getDMDatabase().getBackup(),
            getBackupTemplateWizard().getBackupTypeMask(),
            getBackupTemplateWizard().getDMBackupMedium());
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        properties.setLayoutData(gd);
        // Each modification revalidates, so the error message and completion follow the input as
        // the user types.
        properties.addListener(SWT.Modify,
            new Listener()
            {
                public void handleEvent(Event event)
                {
                    setPage();
                }
            });

        // setPage shows any error for the initial input, then completion is switched off until
        // setVisible revalidates.
        setPage();
        setPageComplete(false);
    }

    public void setVisible(boolean visible)
    {
        if (visible)
        {
            // VIEW offers only Close. NEW, COPY and EDIT offer OK and Cancel and differ from each
            // other only in title and description.
            switch (getBackupTemplateWizard().getMode())
            {
                case VIEW:
                    setTitle(DBMUIMessages.getString("BackupTemplate.View.Properties.Title.text")); //$NON-NLS-1$
                    setDescription(DBMUIMessages.getString("BackupTemplate.View.Properties.Description.text")); //$NON-NLS-1$
                    getBackupTemplateWizard().getDialog().setButtons(false, false, "", IDialogConstants.CLOSE_LABEL); //$NON-NLS-1$
                    break;

                case NEW:
                case COPY:
                    setTitle(DBMUIMessages.getString("BackupTemplate.New.Properties.Title.text")); //$NON-NLS-1$
                    setDescription(DBMUIMessages.getString("BackupTemplate.New.Properties.Description.text")); //$NON-NLS-1$
                    getBackupTemplateWizard().getDialog().setButtons(false, true, IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL);
                    break;
                case EDIT:
                    setTitle(DBMUIMessages.getString("BackupTemplate.Edit.Properties.Title.text")); //$NON-NLS-1$
                    setDescription(DBMUIMessages.getString("BackupTemplate.Edit.Properties.Description.text")); //$NON-NLS-1$
                    getBackupTemplateWizard().getDialog().setButtons(false, true, IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL);
                    break;
            }
            // Revalidates on every display, because creation and hiding both leave the page
            // incomplete.
            setPage();
        }
        else
        {
            // Hiding drops completion, so the page must pass validation again when shown.
            setPageComplete(false);
        }
        super.setVisible(visible);
    }

    public IWizardPage getNextPage()
    {
        return null;
    }

    protected void handleSelectionChanged()
    {
        setPage();
    }

    private void setPage()
    {
        // Validation lives in the widget. Its status message becomes the page error and blocks
        // completion.
        IStatus status = properties.validateInput();

        if (!status.isOK())
        {
            setErrorMessage(status.getMessage());
            setPageComplete(false);
            return;
        }

        setErrorMessage(null);
        setPageComplete(true);
    }
}
