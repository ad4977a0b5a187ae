/*
 * Base for the check wizard's pages, giving them typed access to the CheckDatabaseWizard that owns
 * them.
 */
package com.sap.sdb.tools.ui.dbm.wizards.checkdatabase;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class CheckDatabaseWizardPage extends BaseDatabaseWizardPage {

  public CheckDatabaseWizardPage(String pageName) {
    super(pageName);
  }

  public CheckDatabaseWizard getCheckDatabaseWizard() {
    // Casts getWizard, so a page added to any other wizard throws ClassCastException here.
    return (CheckDatabaseWizard)getWizard();
  }
}
