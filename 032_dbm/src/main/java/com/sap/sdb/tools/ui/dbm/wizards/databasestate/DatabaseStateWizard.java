/*
 * Wizard that hosts the single database-state page. It titles its window with the database label,
 * refreshes only the database state when asked, and finishes without further work.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databasestate;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class DatabaseStateWizard extends BaseDatabaseWizard {

  public static final String PAGE_DBSTATE = "DBSTATE";

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    // super.init runs first, and dmDatabase is read only after it.
    super.init(workbench,selection);
    DatabaseStateWizard wizard = this;
    wizard.setWindowTitle(DBMUIMessages.getString("DatabaseState.Window.text",dmDatabase.getLabel()));
  }

  protected void refreshContents(Object element, IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
    // Only the state is refreshed; the element and monitor arguments are not used.
    dmDatabase.getState().refresh(true);
  }

  public void addPages() {
    addPage(new DatabaseStateDatabaseStatePage(PAGE_DBSTATE));
  }

  public boolean performFinish() {
    return true;
  }

  /**
   * Throws ClassCastException unless the wizard was opened in a DatabaseStateWizardDialog.
   */
  public DatabaseStateWizardDialog getDialog() {
    return (DatabaseStateWizardDialog) super.getContainer();
  }

}
