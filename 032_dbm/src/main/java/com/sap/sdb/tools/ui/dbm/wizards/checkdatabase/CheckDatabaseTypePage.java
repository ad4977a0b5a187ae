/*
 * Lets the user choose which database check to run: online, admin or table. createPageContent
 * builds three radio buttons, and each one carries its CheckDatabaseWizard.TYPE as widget data.
 * setVisible preselects the button that matches the wizard's current type, and handelNextPressed
 * writes the selected button's type back into the shared wizard. getNextPage then reads that type
 * and the database state to route to the matching check page, or first to a state page when the
 * database is not in the state the check needs.
 */
package com.sap.sdb.tools.ui.dbm.wizards.checkdatabase;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class CheckDatabaseTypePage extends CheckDatabaseWizardPage {
  /**
   * Radio buttons in the fixed order online, admin, table; setVisible relies on these indexes to
   * preselect one.
   */
  private Button[]  buttonType;

  public CheckDatabaseTypePage(String pageName) {
    super(pageName);
    setTitle(DBMUIMessages.getString("CheckDB.Title.text"));
    setTitle(DBMUIMessages.getString("CheckDB.Type.Title.text"));
  }

  @Override
  protected void createPageContent(final Composite parent) {

    final GridLayout layout = new GridLayout();
    parent.setLayout(layout);

    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ".");

    // Radio buttons created in the same parent form one group, so at most one of the three is
    // selected at a time.
    buttonType = new Button[3];
    Label[] labelDesciption = new Label[3];

    buttonType[0] = new Button(parent, SWT.RADIO);
    buttonType[0].setText(DBMUIMessages.getString("CheckDB.Type.Online.button"));
    // The enum stored as data is what handelNextPressed casts back and hands to the wizard.
    buttonType[0].setData(CheckDatabaseWizard.TYPE.ONLINE);
    GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
    buttonType[0].setLayoutData(gd);
    labelDesciption[0] = new Label(parent, SWT.WRAP);
    labelDesciption[0].setText(DBMUIMessages.getString("CheckDB.Type.Online.text"));
    gd = new GridData(SWT.FILL, SWT.NONE, true, false);
    // The width hint gives the wrapping label a width to wrap at instead of widening the page; the
    // indent sets the description in from its radio button.
    gd.widthHint =  404;
    gd.horizontalIndent = 16;
    labelDesciption[0].setLayoutData(gd);

    buttonType[1] = new Button(parent, SWT.RADIO);
    buttonType[1].setText(DBMUIMessages.getString("CheckDB.Type.Admin.button"));
    buttonType[1].setData(CheckDatabaseWizard.TYPE.ADMIN);
    gd = new GridData(SWT.NONE, SWT.NONE, false, false);
    // Extra top space separates this option from the previous option's description.
    gd.verticalIndent = 12;
    buttonType[1].setLayoutData(gd);
    labelDesciption[1] = new Label(parent, SWT.WRAP);
    labelDesciption[1].setText(DBMUIMessages.getString("CheckDB.Type.Admin.text"));
    gd = new GridData(SWT.FILL, SWT.NONE, true, false);
    gd.widthHint =  404;
    gd.horizontalIndent = 16;
    labelDesciption[1].setLayoutData(gd);

    buttonType[2] = new Button(parent, SWT.RADIO);
    buttonType[2].setText(DBMUIMessages.getString("CheckDB.Type.Table.button"));
    buttonType[2].setData(CheckDatabaseWizard.TYPE.TABLE);
    gd = new GridData(SWT.NONE, SWT.NONE, false, false);
    gd.verticalIndent = 12;
    buttonType[2].setLayoutData(gd);
    labelDesciption[2] = new Label(parent, SWT.WRAP);
    labelDesciption[2].setText(DBMUIMessages.getString("CheckDB.Type.Table.text"));
    gd = new GridData(SWT.FILL, SWT.NONE, true, false);
    gd.widthHint =  404;
    gd.horizontalIndent = 16;
    labelDesciption[2].setLayoutData(gd);

    setControl(parent);
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      ((BaseDatabaseWizard)getWizard()).getDialog().setButtons(true, true, "Start", IDialogConstants.CANCEL_LABEL);
      final CheckDatabaseWizard wizard = getCheckDatabaseWizard();
      // Preselect the radio button for the current check type; online is the default
      switch (wizard.getType()) {
      // UNKNOWN falls through, so a wizard opened without a type starts with online selected.
      case UNKNOWN:
      case ONLINE:
        buttonType[0].setSelection(true);
        break;
      case ADMIN:
        buttonType[1].setSelection(true);
        break;
      case TABLE:
        buttonType[2].setSelection(true);
        break;
      }
    }
    // The page counts as complete only while shown; hiding it clears the flag.
    setPageComplete(visible);
    super.setVisible(visible);
  }

  @Override
  public boolean handelBackPressed() {
    // Going back needs no check or state change on this page.
    return true;
  }

  @Override
  public boolean handelNextPressed() {
    // The first selected button wins; with none selected the wizard's type stays unchanged and
    // false is returned.
    for (int i = 0; i < buttonType.length; i++) {
      if (buttonType[i].getSelection()) {
        getCheckDatabaseWizard().setType((CheckDatabaseWizard.TYPE) buttonType[i].getData());
        return true;
      }
    }

    return false;
  }

  /**
   * Moving on is always allowed, whatever the page's completeness.
   */
  public boolean canFlipToNextPage() {
    return true;
  }

  public IWizardPage getNextPage() {
    final CheckDatabaseWizard wizard = getCheckDatabaseWizard();
    // Online and table checks need isOnline() to be true, and the admin check needs isAdmin();
    // otherwise the matching DBSTATE page comes first. For example, TABLE with isOnline() false
    // returns the TABLE_DBSTATE page.
    switch (wizard.getType()) {
    case ONLINE:
      if (!getDMDatabase().getState().isOnline()) {
        return wizard.getPage(CheckDatabaseWizard.PAGE_ONLINE_DBSTATE);
      }
      else {
        return wizard.getPage(CheckDatabaseWizard.PAGE_ONLINE);
      }
    case ADMIN:
      if (!getDMDatabase().getState().isAdmin()) {
        return wizard.getPage(CheckDatabaseWizard.PAGE_ADMIN_DBSTATE);
      }
      else {
        return wizard.getPage(CheckDatabaseWizard.PAGE_ADMIN);
      }
    case TABLE:
      if (!getDMDatabase().getState().isOnline()) {
        return wizard.getPage(CheckDatabaseWizard.PAGE_TABLE_DBSTATE);
      }
      else {
        return wizard.getPage(CheckDatabaseWizard.PAGE_TABLE);
      }
    }
    // Reached only for UNKNOWN, which leaves no next page.
    return null;
  }

}
