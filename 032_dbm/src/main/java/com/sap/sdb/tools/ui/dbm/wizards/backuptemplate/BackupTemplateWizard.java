/*
 * Backup template wizard with two flows, chosen by constructor. The mode and mask constructor adds
 * only the properties page. The showLabel constructor adds the label page, preceded by a log file
 * number page when the medium holds a log backup type. refreshContents refreshes the database's
 * media list. When given a backup medium, it keeps it and reads its label at once for non-log
 * types. Pages share the medium, mode, mask and log file number through the getters and
 * setLogFileNumber.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backuptemplate;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.BackupTemplateProperties;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class BackupTemplateWizard extends BaseDatabaseWizard
{
    /**
     * Page names registered in addPages and looked up through getPage.
     */
    public static final String PAGE_LOGFILENUM = "LOGFILENUM"; //$NON-NLS-1$
    public static final String PAGE_LABEL = "LABEL"; //$NON-NLS-1$
    public static final String PAGE_PROPERTIES = "PROPERTIES"; //$NON-NLS-1$

    /**
     * Set only by the mode and mask constructor. In the label flow, mode stays null and the mask
     * stays 0.
     */
    private BackupTemplateProperties.MODE mode;
    private int backupTypeMask;
    private boolean showLabel;
    private IDM_BackupMedium dmBackupMedium;
    /**
     * Set by the log file number page before it reads the label, and 0 until then.
     */
    private int logFileNumber = 0;

    public BackupTemplateWizard(BackupTemplateProperties.MODE mode, int backupTypeMask)
    {
        super();

        this.mode = mode;
        this.backupTypeMask = backupTypeMask;
        // mask bit 8 implies mask bit 4
        if ((this.backupTypeMask & IDM_Backup.DM_BACKUP_TYPE_AUTOLOG) > 0)
        {
            // For example, a mask of 8 becomes 12, while a mask of 2 stays 2.
            this.backupTypeMask = backupTypeMask | 4;
        }
        else
        {
            this.backupTypeMask = backupTypeMask;
        }
        showLabel = false;
    }

    public BackupTemplateWizard(boolean showLabel)
    {
        super();

        this.showLabel = showLabel;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        super.init(workbench, selection);
        setWindowTitle(DBMUIMessages.getString("BackupTemplate.Window.text", dmDatabase.getLabel())); //$NON-NLS-1$
    }

    protected void refreshContents(Object element, IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception
    {
        // The media list is refreshed on every call, even when the element is not a backup medium.
        dmDatabase.getBackup().getMedia().refresh(false);

        if (element instanceof IDM_BackupMedium)
        {
            dmBackupMedium = (IDM_BackupMedium)element;
            // for backup types 4 and 8 the label is read once a log file number is chosen
            if (dmBackupMedium.getBackupType() != IDM_Backup.DM_BACKUP_TYPE_LOG && dmBackupMedium.getBackupType() != IDM_Backup.DM_BACKUP_TYPE_AUTOLOG)
                dmBackupMedium.refreshLabel(0);
        }
    }

    public boolean needsProgressMonitor()
    {
        return true;
    }

    public void addPages()
    {
        if (showLabel)
        {
            // Needs dmBackupMedium to be set. addPages and getStartingPage branch on the same
            // backup type test, so they must stay in step.
            if (dmBackupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG || dmBackupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG)
            {
                addPage(new BackupTemplateLogFileNumberPage(PAGE_LOGFILENUM));
            }
            addPage(new BackupTemplateLabelPage(PAGE_LABEL));
        }
        else
        {
            addPage(new BackupTemplatePropertiesPage(PAGE_PROPERTIES));
        }
    }

    public IWizardPage getStartingPage()
    {
        if (showLabel)
        {
            // The log file number page exists only for log types, so it can start the wizard only
            // for them.
            if (dmBackupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG || dmBackupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG)
                return getPage(PAGE_LOGFILENUM);
            else return getPage(PAGE_LABEL);
        }
        else return getPage(PAGE_PROPERTIES);
    }

    public boolean performFinish()
    {
        final BackupTemplatePropertiesPage page = (BackupTemplatePropertiesPage)getPage(PAGE_PROPERTIES);

        // Applies the widget's input to the medium before the save job is created.
        page.getProperties().performOK();

        // schedule returns at once, so the save runs as a background job and its outcome is
        // unknown when performFinish returns true.
        DBMJob job = new DBMJob(getDMDatabase(), DBMUIMessages.getString("BackupTemplate.Saving.message", page.getProperties().getDMBackupMedium().getName())) //$NON-NLS-1$
        {
            protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception
            {
                page.getProperties().getDMBackupMedium().save();
            }
        };
        job.schedule();

        // the wizard ends with closing its dialog
        return true;
    }

    public BackupTemplateProperties.MODE getMode()
    {
        return mode;
    }

    public int getBackupTypeMask()
    {
        return backupTypeMask;
    }

    public IDM_BackupMedium getDMBackupMedium()
    {
        return dmBackupMedium;
    }

    public int getLogFileNumber()
    {
        return logFileNumber;
    }

    public void setLogFileNumber(int logFileNumber)
    {
        this.logFileNumber = logFileNumber;
    }
}
