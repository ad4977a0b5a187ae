/*
 * Edits an SQL usergroup through two wizard pages: one for the usergroup name, and one for its
 * user class, timeout, cost warning, cost limit, condition and code attribute. The name comes from
 * setUsergroup and reaches page 1 when addPages builds it. Page 2 always starts from the same
 * fixed values, not from the group's current ones. performFinish reads all seven values from the
 * pages into fields, and the getters expose them afterwards.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.CodeAttributeEnum;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.ConditionEnum;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SQLUsergroupWizardPage1;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SQLUsergroupWizardPage2;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.UserClassEnum;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Usergroup editor: the usergroup's name and its properties, kept on Finish.
 */
public class EditSQLUsergroupWizard extends Wizard implements IWorkbenchWizard {

  private SQLUsergroupWizardPage1 m_Page1 = null;
  private SQLUsergroupWizardPage2 m_Page2 = null;

  private String usergroup = "";
  /**
   * Stays null, like condition and codeAttribute, until performFinish runs. The int fields stay 0
   * until then, so a caller that reads them before Finish cannot tell an unset value from a zero.
   */
  private UserClassEnum userClass = null;
  private int timeout = 0;
  private int costwarning = 0;
  private int costlimit = 0;
  private ConditionEnum condition = null;
  private CodeAttributeEnum codeAttribute = null;

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#performFinish()
   */
  public boolean performFinish() {
    Log.getLogger().trace();

    // The group name is taken from page 1's getUsername, so an edit there replaces the value given
    // to setUsergroup.
    usergroup = m_Page1.getUsername();
    userClass = m_Page2.getUserClassSelection();
    timeout = m_Page2.getTimeout();
    costwarning = m_Page2.getCostwarning();
    costlimit = m_Page2.getCostlimit();
    condition = m_Page2.getConditionSelection();
    codeAttribute = m_Page2.getCodeAttributeSelection();

    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
   *      org.eclipse.jface.viewers.IStructuredSelection)
   */
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    Log.getLogger().trace();

  	setWindowTitle("Edit usergroup");
  }
  
  public void addPages() {
    Log.getLogger().trace();

    // The usergroup is read only when the pages are built, so setUsergroup comes before addPages.
    m_Page1 = new SQLUsergroupWizardPage1(
    		true, "Edit usergroup ...", "Edit usergroup ...", usergroup);
    // These arguments are the same on every call, so the page is given STANDARD, NOT_EXCLUSIVE,
    // ASCII and the numbers 30, 0 and 0 whatever usergroup is being edited.
    m_Page2 = new SQLUsergroupWizardPage2("Usergroup properties ...", "Edit usergroup properties", UserClassEnum.STANDARD, 30, 0, 0,
    		ConditionEnum.NOT_EXCLUSIVE, CodeAttributeEnum.ASCII);

    addPage(m_Page1);
    addPage(m_Page2);
  }

  public void setUsergroup(String usergroup) {
    Log.getLogger().trace();

    // Only the field is set; pages that addPages has already built keep the old name.
    this.usergroup = usergroup;
  }

  public String getUsergroup() {
    Log.getLogger().trace();

    return usergroup;
  }

  /**
   * Returns the selection page 2 reported at Finish, or null if Finish has not run.
   */
  public UserClassEnum getUserClass() {
    Log.getLogger().trace();

    return userClass;
  }

  public int getTimeout() {
    Log.getLogger().trace();

    return timeout;
  }

  public int getCostwarning() {
    Log.getLogger().trace();

    return costwarning;
  }

  public int getCostlimit() {
    Log.getLogger().trace();

    return costlimit;
  }

  public ConditionEnum getCondition() {
    Log.getLogger().trace();

    return condition;
  }

  public CodeAttributeEnum getCodeAttribute() {
    Log.getLogger().trace();

    return codeAttribute;
  }
}
