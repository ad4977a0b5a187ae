/*
 * Wizard page for switching the database state. Each time it becomes visible, it limits the
 * choices to offline, admin and online and relabels the owning dialog's buttons with the Finish
 * and Close labels.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databasestate;

import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

import org.eclipse.jface.dialogs.IDialogConstants;

public class DatabaseStateDatabaseStatePage extends DatabaseStatePage {

  public DatabaseStateDatabaseStatePage(String pageName) {
    super(pageName, true);
    setTitle(DBMUIMessages.getString("DatabaseState.Title.text"));
    setDescription(DBMUIMessages.getString("DatabaseState.Description.text"));
  }

  public void setVisible(boolean visible) {
    // Setup runs only when the page is shown, and before the superclass handles visibility. The
    // cast to DatabaseStateWizard fails if this page is added to any other wizard.
    if (visible) {
      setValidStates(new int[] {IDM_StateValue.DM_STATE_VALUE_OFFLINE, IDM_StateValue.DM_STATE_VALUE_ADMIN, IDM_StateValue.DM_STATE_VALUE_ONLINE});
      DatabaseStateWizard wizard = (DatabaseStateWizard) getWizard();
      DatabaseStateWizardDialog dialog = wizard.getDialog();
      dialog.setButtons(false,false,IDialogConstants.FINISH_LABEL,IDialogConstants.CLOSE_LABEL);
    }
    super.setVisible(visible);
  }

}
