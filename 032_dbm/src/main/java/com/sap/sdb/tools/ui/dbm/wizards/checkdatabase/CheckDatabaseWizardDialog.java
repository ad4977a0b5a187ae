/*
 * Wizard dialog for the database check, registered under DIALOG_ID, which attaches a help context
 * to its shell before the base class configures it.
 */
package com.sap.sdb.tools.ui.dbm.wizards.checkdatabase;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CheckDatabaseWizardDialog extends BaseDatabaseWizardDialog {

  public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.checkdatabasewizarddialog";

  public CheckDatabaseWizardDialog(Shell parentShell, IWizard newWizard) {
    super(parentShell, newWizard, DIALOG_ID);
  }

  @Override
  protected void configureShell(Shell newShell) {
    PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, ".");
    super.configureShell(newShell);
  }
}
