/*
 * Wizard page that shows the trace state above two tabs: a DatabaseTraceOptions widget and a
 * DatabaseTraceAdvanced widget, both bound to the database trace and exposed to the wizard through
 * getters. Only the advanced tab drives validation. Its Modify events and every show run setPage,
 * which refreshes the state banner and turns the advanced widget's validation status into the
 * page's error message and completeness.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databasetrace;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.DatabaseTraceAdvanced;
import com.sap.sdb.tools.ui.dbm.widgets.DatabaseTraceOptions;
import com.sap.sdb.tools.ui.dbm.widgets.StateComposite;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;

public class DatabaseTraceOptionsPage extends DatabaseTraceWizardPage {

  private StateComposite stateComposite;
  private DatabaseTraceOptions options;
  private DatabaseTraceAdvanced advanced;

  public DatabaseTraceOptionsPage(String pageName) {
    super(pageName);
    setTitle(DBMUIMessages.getString("DatabaseTrace.Options.Title.text"));
    setDescription(DBMUIMessages.getString("DatabaseTrace.Options.Description.text"));
  }

  /**
   * Both getters return null until createPageContent has built the tabs.
   */
  public DatabaseTraceOptions getOptions() {
    return options;
  }

  public DatabaseTraceAdvanced getAdvanced() {
    return advanced;
  }

  protected void createPageContent(Composite parent) {
    GridLayout layout = new GridLayout();
    parent.setLayout(layout);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ".");
    stateComposite = new StateComposite(parent, SWT.MULTI);
    GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
    stateComposite.setLayoutData(gd);
    TabFolder tabFolder = new TabFolder(parent,SWT.NONE);
    TabItem tabItemOptions = new TabItem(tabFolder,SWT.NONE);
    tabItemOptions.setText(DBMUIMessages.getString("DatabaseTrace.Options.tab"));
    TabItem tabItemAdvanced = new TabItem(tabFolder,SWT.NONE);
    tabItemAdvanced.setText(DBMUIMessages.getString("DatabaseTrace.Advanced.tab"));
    // Each tab's widget is created with the tab folder as its parent and then assigned as that
    // tab's control.
    options = new DatabaseTraceOptions(tabFolder, SWT.NONE, getDMDatabase().getDatabaseTrace());
    tabItemOptions.setControl(options);
    advanced = new DatabaseTraceAdvanced(tabFolder, SWT.NONE, getDMDatabase().getDatabaseTrace());
    tabItemAdvanced.setControl(advanced);
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    tabFolder.setLayoutData(gd);
    // Edits in the advanced tab revalidate at once; the options tab has no listener here.
    advanced.addListener(SWT.Modify, new Listener() {
      public void handleEvent(Event event) {
        setPage();
      }
    });
    // Incomplete until setPage runs on the first show.
    setPageComplete(false);
  }

  public void setVisible(boolean visible) {
    if (visible) {
      setPage();
    }
    else {
      // While hidden the page reports incomplete; showing it runs setPage to validate again.
      setPageComplete(false);
    }
    super.setVisible(visible);
  }

  /**
   * Null makes this a final page.
   */
  public IWizardPage getNextPage() {
    return null;
  }

  protected void handleSelectionChanged() {
    setPage();
  }

  private void setPage() {
    boolean state = getDMDatabase().getDatabaseTrace().getState().getValue();
    String text;
    if (state) {
      text = DBMUIMessages.getString("DatabaseTrace.Activated.label");
    }
    else {
      text = DBMUIMessages.getString("DatabaseTrace.Deactivated.label");
    }
    stateComposite.setState(state);
    stateComposite.setText(text);
    IStatus status = advanced.validateInput();
    // A non-OK status of any severity, warnings included, blocks completion and shows its message
    // as an error.
    if (!status.isOK()) {
      setErrorMessage(status.getMessage());
      setPageComplete(false);
    }
    else {
      setErrorMessage(null);
      setPageComplete(true);
    }
  }

}
