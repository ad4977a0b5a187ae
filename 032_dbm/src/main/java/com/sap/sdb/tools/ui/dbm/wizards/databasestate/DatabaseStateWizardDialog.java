/*
 * Dialog for the database-state wizard, registered under DIALOG_ID, that attaches a help context
 * to its shell before the superclass configures it.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databasestate;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DatabaseStateWizardDialog extends BaseDatabaseWizardDialog {

  public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.databasestatewizarddialog";

  public DatabaseStateWizardDialog(Shell parentShell, IWizard newWizard) {
    super(parentShell, newWizard, DIALOG_ID);
  }

  protected void configureShell(Shell newShell) {
    // Help is bound before super.configureShell runs, using the context id ".".
    PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, ".");
    super.configureShell(newShell);
  }

}
