/*
 * Drives the data-area-full dialog, which has a single message page, no data to refresh and a
 * Finish that does nothing. The real work starts when the page's buttons call
 * performeFinishAddDataVolume or performeFinishDataAreaExtension. Each of these hands the wizard's
 * database to a separate action and then closes the dialog.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dataareafull;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.actions.DataAreaExtensionAction;
import com.sap.sdb.tools.ui.dbm.actions.VolumeNewAction;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class DataAreaFullWizard extends BaseDatabaseWizard {
    public static final String PAGE_MESSAGE = "MESSAGE"; //$NON-NLS-1$

    // ************************************************************ //
    // ** Wizard

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        super.init(workbench, selection);
        // The window title carries the label of the selected database.
        setWindowTitle(DBMUIMessages.getString("DataAreaFull.Window.text", dmDatabase.getLabel())); //$NON-NLS-1$
    }

    // ************************************************************ //
    // ** BaseDatabaseWizard

    @Override
    protected void refreshContents(Object element, IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
        // there is no data to refresh
    }

    public boolean needsProgressMonitor() {
        return true;
    }

    public void addPages() {
        // The page is registered under the literal "MESSAGE", which matches the PAGE_MESSAGE name
        // that getStartingPage looks up.
        addPage(new DataAreaFullMessagePage("MESSAGE")); //$NON-NLS-1$
    }

    public IWizardPage getStartingPage() {
        return getPage(PAGE_MESSAGE);
    }

    public boolean performFinish() {
        // nothing to finish
        return true;
    }

    public void performeFinishAddDataVolume() {
        // The action is created for data volumes and given a selection holding only this wizard's
        // database. It is then bound to the wizard's shell and run, and the dialog closes after
        // run returns.
        VolumeNewAction action = new VolumeNewAction(IDM_Volumes.DM_VOLUME_TYPE.DATA);
        action.selectionChanged(new StructuredSelection(getDMDatabase()));
        action.init(getShell());
        action.run();
        getDialog().close();
    }

    /**
     * Follows the same sequence as performeFinishAddDataVolume, using the data area extension
     * action instead.
     */
    public void performeFinishDataAreaExtension() {
        DataAreaExtensionAction action = new DataAreaExtensionAction();
        action.selectionChanged(new StructuredSelection(getDMDatabase()));
        action.init(getShell());
        action.run();
        getDialog().close();
    }
}
