/*
 * Shows the label of the wizard's backup medium in a label properties widget, as the last page of
 * the label flow. When it becomes visible, it sets a title naming the medium. If the status is OK
 * it fills the widget from the medium, and otherwise it shows the status message. It then sets the
 * dialog buttons by backup type. The page has no successor and becomes complete only when
 * handleSelectionChanged runs.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backuptemplate;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.BackupTemplateLabelProperties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class BackupTemplateLabelPage extends BackupTemplateWizardPage
{
    /**
     * Built in createPageContent, so the page content must exist before setVisible(true) fills it.
     */
    private BackupTemplateLabelProperties properties;

    public BackupTemplateLabelPage(String pageName)
    {
        super(pageName);
    }

    protected void createPageContent(Composite parent)
    {
        GridLayout layout;
        GridData gd;

        layout = new GridLayout();
        parent.setLayout(layout);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "."); //$NON-NLS-1$

        properties = new BackupTemplateLabelProperties(parent, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        properties.setLayoutData(gd);

        // The page starts incomplete. Only handleSelectionChanged marks it complete, and hiding
        // the page clears completion again.
        setPageComplete(false);
    }

    public void setVisible(boolean visible)
    {
        if (visible)
        {
            IDM_BackupMedium dmBackupMedium;

            setTitle(DBMUIMessages.getString("BackupTemplate.Label.Title.text", getBackupTemplateWizard().getDMBackupMedium().getName())); //$NON-NLS-1$
            setDescription(DBMUIMessages.getString("BackupTemplate.Label.Description.text")); //$NON-NLS-1$

            dmBackupMedium = getBackupTemplateWizard().getDMBackupMedium();
            // When the status holds an error, the widget is not given the medium and
            // setStatusMessage shows the error instead.
            if (getStatus().isOK())
            {
                properties.setInput(dmBackupMedium);
            }
            else
            {
                setStatusMessage();
            }
            // log backup types (4, 8) come from the log file number page, so Back is enabled
            if (dmBackupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG || dmBackupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG)
            {
                getBackupTemplateWizard().getDialog().setButtons(true, false, "", IDialogConstants.CLOSE_LABEL); //$NON-NLS-1$
            }
            else
            {
                getBackupTemplateWizard().getDialog().setButtons(false, false, "", IDialogConstants.CLOSE_LABEL); //$NON-NLS-1$
            }
        }
        else
        {
            // Leaving the page drops completion, so every new visit again depends on
            // handleSelectionChanged.
            setPageComplete(false);
        }
        super.setVisible(visible);
    }

    public IWizardPage getNextPage()
    {
        // Null makes this the final page, so there is never a Next step from here.
        return null;
    }

    protected void handleSelectionChanged()
    {
        setPage();
    }

    private void setPage()
    {
        setErrorMessage(null);
        setPageComplete(true);
    }
}
