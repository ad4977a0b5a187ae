/*
 * Holds the options of a database check wizard and, on finish, runs the chosen check as a
 * background DBMJob. The type decides which pages addPages registers and which finish path runs.
 * UNKNOWN adds the type-choice page plus all three page groups, while a fixed type adds only its
 * own group. Pages write the type and option fields through the setters, and the scheduled job
 * reads those fields when it runs.
 */
package com.sap.sdb.tools.ui.dbm.wizards.checkdatabase;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class CheckDatabaseWizard extends BaseDatabaseWizard {

  public static final String PAGE_TYPE              = "TYPE";
  public static final String PAGE_ONLINE_DBSTATE    = "ONLINE_DBSTATE";
  public static final String PAGE_ONLINE            = "ONLINE";
  public static final String PAGE_ADMIN_DBSTATE     = "ADMIN_DBSTATE";
  public static final String PAGE_ADMIN             = "ADMIN";
  public static final String PAGE_TABLE_DBSTATE     = "TABLE_DBSTATE";
  public static final String PAGE_TABLE             = "TABLE";

  public enum TYPE { UNKNOWN, ONLINE, ADMIN, TABLE };

  /**
   * Stays UNKNOWN until a constructor or setType sets another type; canFinish refuses to finish
   * while it holds.
   */
  private TYPE    type = TYPE.UNKNOWN;
  private boolean extended;
  private boolean exceptIndexes;
  private boolean restart;
  private boolean catalog;
  private boolean withLongCheck;
  private String  tablename;

  public CheckDatabaseWizard() {

  }

  public CheckDatabaseWizard(TYPE type) {
    this.type  = type;
  }

  public TYPE getType() {
    return type;
  }

  public void setType(TYPE type) {
    this.type = type;
  }

  public void setCatalog(boolean catalog) {
    this.catalog = catalog;
  }

  public void setExceptIndexes(boolean exceptIndexes) {
    this.exceptIndexes = exceptIndexes;
  }

  public void setRestart(boolean restart) {
    this.restart = restart;
  }

  public void setExtended(boolean extended) {
    this.extended = extended;
  }

  public void setTablename(String tablename) {
    this.tablename = tablename;
  }

  public void setWithLongCheck(boolean withLongCheck) {
    this.withLongCheck = withLongCheck;
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    super.init(workbench, selection);
    setWindowTitle(DBMUIMessages.getString("CheckDB.Window.text", dmDatabase.getLabel()));
  }

  @Override
  protected void refreshContents(Object element, IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {

  }

  public void addPages() {
    // Each state page is added only when the database lacks the needed state at the moment the
    // pages are built.
    switch (type) {
    // The type page comes first so the user picks a check; its getNextPage then jumps to the group
    // for that choice.
    case UNKNOWN:
      addPage(new CheckDatabaseTypePage(PAGE_TYPE));
      addOnlinePages();
      addAdminPages();
      addTablePages();
      break;
    case ONLINE:
      addOnlinePages();
      break;
    case ADMIN:
      addAdminPages();
      break;
    case TABLE:
      addTablePages();
      break;
    }
  }

  @Override
  public boolean canFinish() {
    // Finishing depends only on the work page of the chosen check, not on the state page before
    // it.
    switch (type) {
    case UNKNOWN:
      return false;
    case ONLINE:
      return getPage(PAGE_ONLINE).isPageComplete();
    case ADMIN:
      return getPage(PAGE_ADMIN).isPageComplete();
    case TABLE:
      return getPage(PAGE_TABLE).isPageComplete();
    default:
      return false;
    }
  }

  public boolean performFinish() {
    // Schedules a job and returns true at once, so the dialog closes before the check completes;
    // with UNKNOWN nothing is scheduled, but true is still returned.
    switch (type) {
    case ONLINE:
      finishOnline();
      break;
    case ADMIN:
      finishAdmin();
      break;
    case TABLE:
      finishTable();
      break;
    }

    return true;
  }

  @Override
  public CheckDatabaseWizardDialog getDialog() {
    // Casts the container, so the wizard must be shown in a CheckDatabaseWizardDialog or this
    // throws ClassCastException.
    return (CheckDatabaseWizardDialog) getContainer();
  }

  private void addOnlinePages() {
    // The online check needs an online database, so the state page is inserted only when it is
    // not.
    if (!dmDatabase.getState().isOnline()) {
      addPage(new CheckDatabaseOnlineDatabaseStatePage(PAGE_ONLINE_DBSTATE));
    }
    addPage(new CheckDatabaseOnlinePage(PAGE_ONLINE));
  }

  private void addAdminPages() {
    // The admin check needs the admin state, so the state page is inserted only when the database
    // lacks it.
    if (!dmDatabase.getState().isAdmin()) {
      addPage(new CheckDatabaseAdminDatabaseStatePage(PAGE_ADMIN_DBSTATE));
    }
    addPage(new CheckDatabaseAdminPage(PAGE_ADMIN));
  }

  private void addTablePages() {
    if (!dmDatabase.getState().isOnline()) {
      addPage(new CheckDatabaseTableDatabaseStatePage(PAGE_TABLE_DBSTATE));
    }
    addPage(new CheckDatabaseTablePage(PAGE_TABLE));
  }

  private void finishOnline() {
    DBMJob job = new DBMJob(dmDatabase, DBMUIMessages.getString("CheckDB.Type.Online.Job.text")) {
      protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
        // The anonymous job reads extended and exceptIndexes from the wizard when run executes,
        // not when the job is created.
        dmDatabase.getCheckDatabase().checkOnline(extended, exceptIndexes);
      }
    };
    job.schedule();
  }

  private void finishAdmin() {
    DBMJob job = new DBMJob(dmDatabase, DBMUIMessages.getString("CheckDB.Type.Admin.Job.text")) {
      protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
        dmDatabase.getCheckDatabase().checkAdmin(extended);
        // After the admin check, restart sets the database online again.
        if (restart) {
          dmDatabase.getState().setOnline();
        }
      }
    };
    job.schedule();
  }

  private void finishTable() {
    // The table name is passed as the message argument for the job title.
    DBMJob job = new DBMJob(dmDatabase, DBMUIMessages.getString("CheckDB.Type.Table.Job.text", tablename)) {
      protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
        dmDatabase.getCheckDatabase().checkTable(tablename, extended, withLongCheck, catalog);
      }
    };
    job.schedule();
  }

}
