/*
 * Common base for the backup template pages, giving them typed access to their wizard. The cast in
 * getBackupTemplateWizard fails for any other wizard type.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backuptemplate;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class BackupTemplateWizardPage extends BaseDatabaseWizardPage
{
    public BackupTemplateWizardPage(String pageName)
    {
        super(pageName);
    }

    public BackupTemplateWizardPage(String pageName, int style)
    {
        super(pageName, style);
    }

    public BackupTemplateWizard getBackupTemplateWizard()
    {
        return (BackupTemplateWizard)getWizard();
    }
}
