/*
 * Wizard page that collects a user name in one text field. Its completeness follows whether the
 * field is non-empty. When the page is not an edit page, leaving the field checks the user
 * management service for an existing user of that name. If one is found, the page shows an error
 * and is marked incomplete until the text changes again.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class UserWizardPage1 extends WizardPage 
{
  private Text      txtUsername;
  private boolean   m_Updateable;

  private String    m_Username; 
  /**
   * True when editing an existing user, which skips the duplicate-name lookup because the name is
   * expected to exist.
   */
  private boolean   m_EditPage;   

  public UserWizardPage1(String pageName, String title, String username, boolean updateable, boolean editPage)
  {
    super(pageName, title, null);
    Log.getLogger().trace();
    setDescription("");
    m_Updateable = updateable;
    m_Username   = username;
    m_EditPage   = editPage;
  }

  public void createControl(Composite parent)
  {
    Log.getLogger().trace();
    Composite composite = new Composite(parent, SWT.NONE);
    
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginBottom = 10;
    gridLayout.marginTop = 10;
    gridLayout.verticalSpacing = 10;
    gridLayout.numColumns = 2;
    composite.setLayout(gridLayout);

    Label userNameLabel = new Label(composite, SWT.NONE);
    userNameLabel.setText("User name:");
    userNameLabel.setBounds(10, 20, 62, 15);
    
    txtUsername = new Text(composite, SWT.BORDER);
    txtUsername.addFocusListener(new FocusAdapter() {
      // The check runs on focus loss rather than per keystroke, so the service is queried once per
      // edit of the field. A failed lookup is only logged and leaves the page state unchanged.
      public void focusLost(FocusEvent e) {
        if (!m_EditPage) {
          // check if the user already exists
          UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
          try {
            // Any match count above zero counts as a clash. For example, typing an existing name
            // and tabbing away gives a size of 1, so the error is shown and Finish or Next is
            // blocked.
            if (um.getUsers(txtUsername.getText()).getSize() > 0) {
              setErrorMessage("User already exist");
              setPageComplete(false);
            }
          }
          catch (UM_Exception ex)  {
              Log.getLogger().error(ex.getMessage(), ex);
          }
        }
      }
    });
    txtUsername.setLayoutData(new GridData(320, SWT.DEFAULT));
    txtUsername.setEnabled(m_Updateable);
    // Text.setText rejects null, so the constructor's username must be non-null; an empty string
    // gives an incomplete page.
    txtUsername.setText(m_Username);
    txtUsername.setBounds(80, 15, 325, 20);
    txtUsername.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        // Clearing the error on every edit is what lifts the duplicate-name block. The next focus
        // loss re-runs the check.
        setErrorMessage(null);
        setPageComplete(isComplete());
      }
    });

    setControl(composite);
    // Needed because the modify listener was attached after the initial setText, so it never fired
    // for the preset name.
    setPageComplete(isComplete());
  }
  
  private boolean isComplete()
  {
      if (txtUsername.getText().length() > 0) {
          return true;
      }
      else {
          return false;
      }
  }
  
  public String getUsername()
  {
    Log.getLogger().trace();
    return txtUsername.getText();
  }
}
