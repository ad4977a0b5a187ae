/*
 * Wizard page where a database login is entered as alias, user name, password and confirmation,
 * optionally pre-filled from an existing connection key. The constructor copies the key's values
 * into strings. createControl builds a two-column grid, wires listeners and writes those strings
 * into the fields. Each edit re-runs checkComplete, which allows finishing only when alias, user
 * and password are set and both passwords match. The alias follows the user name until it is
 * treated as user-chosen. A Test button creates a temporary connection key and tries an SQL
 * session, then a DBM session, to report whether the login works.
 */
package com.sap.sdb.tools.resources.usermanagement.ui;

import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_GUID;
import com.sap.sdb.tools.usermanagement.UM_Session;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AddLoginPage extends WizardPage
{

     private Text m_TextName;
     private Text m_UserName;
     private Text m_Password;
     private Text m_PasswordConfirm;
     /**
      * Initial field values written into the widgets by createControl; empty for a new login
      * unless a name is passed.
      */
     private String m_ConName = "";
     private String m_ConUserName = "";
     private String m_ConUserPassword = "";
     /**
      * True once the alias counts as user-chosen; while false, every user name edit copies the
      * user name into the alias.
      */
     private boolean m_AliasModified = false;
     private Composite m_Composite = null;
     /**
      * Optional container that replaces the parent passed to createControl, set through
      * useParentComposite before the controls are built.
      */
     private Composite m_ParentComposite = null;
     private UM_DatabaseMaxDB m_Database = null;

     /**
     * By default page creates its own composite on createControl(),
     * this parentComposite could be used instead
     * 
     * @param parent
     */
     public void useParentComposite(Composite parent)
     {
          m_ParentComposite = parent;
     }

     public AddLoginPage(String pageName, String title, String name, UM_DatabaseMaxDB database, UM_ConnectionKey conKey)
     {
          super(pageName, title, null);
          Log.getLogger().trace();
     
          if(conKey == null)
          {
               setDescription("");
               // A new login starts with the given name as alias and empty credentials.
               m_ConName = name;
          }
          else
          {
               try
               {
                    setDescription(conKey.getDescription());
                    m_ConName = conKey.getName();
                    m_ConUserName = conKey.getUserName();
                    m_ConUserPassword = conKey.getUserPassword();
               }
               catch (UM_Exception e)
               {
                    // If reading the key fails, the page falls back to an empty form, as for a new
                    // login.
                    Log.getLogger().error("Modify login failed" , e);
                    setDescription("");
                    m_ConName = "";
                    m_ConUserName = "";
                    m_ConUserPassword = "";
               }
          }
     
          // init variables
          m_Database = database;
     }

     /**
     * Creates the controls for alias, user name and password.
     *
     * @param the parent widget
     */
     public void createControl(Composite parent)
     {
          Log.getLogger().trace();

          // Must be set before createControl runs to take effect.
          if(m_ParentComposite != null)
               parent = m_ParentComposite;

          m_Composite = new Composite(parent, SWT.NONE);

          GridLayout layout = new GridLayout();
          layout.marginTop = 10;
          layout.marginBottom = 10;
          layout.verticalSpacing = 10;
          // Two columns: each label sits left of its field, and an empty label pads the cell
          // before the Test button.
          layout.numColumns = 2;
          m_Composite.setLayout(layout);

          Label label = new Label(m_Composite, SWT.NONE);
          GridData gd = new GridData();
          label.setLayoutData(gd);
          label.setText("Alias:");
          label.setBounds(10, 20, 62, 15);

          m_TextName = new Text(m_Composite, SWT.BORDER);
          m_TextName.addFocusListener(new FocusAdapter()
          {
               public void focusGained(FocusEvent e)
               {
                    // Selecting all text on focus lets typing replace the whole value.
                    m_TextName.selectAll();
               }
          });

          GridData gd2 = new GridData(GridData.FILL, GridData.CENTER, false, false);
          gd2.widthHint = 262;
          m_TextName.setLayoutData(gd2);
          m_TextName.setEnabled(true);
          m_TextName.setText(m_ConName);
          m_TextName.setBounds(80, 15, 325, 20);
          // Second focus listener on the alias. On leaving the field, the alias counts as edited
          // only if it is non-empty and differs from the user name. Example: alias "ADMIN" with
          // user "ADMIN" keeps auto-copying, while alias "PROD" stops it.
          m_TextName.addFocusListener(new FocusAdapter()
          {
               public void focusLost(FocusEvent e)
               {
                    if(m_TextName.getText().length() > 0)
                    {
                         if(m_TextName.getText().equals(m_UserName.getText()) == false)
                              m_AliasModified = true;
                         else
                              m_AliasModified = false;
                    }
                    else
                    {
                         m_AliasModified = false;
                    }
               }
          });
          m_TextName.addModifyListener(new ModifyListener()
          {
               public void modifyText(ModifyEvent e)
               {
                    // Each change clears an earlier error, marks the page incomplete and
                    // re-evaluates it, so the Finish state follows the current field values.
                    setErrorMessage(null);
                    setPageComplete(false);
                    checkComplete();
               }
          });


          Label label2 = new Label(m_Composite, SWT.NONE);
          GridData gd3 = new GridData();
          label2.setLayoutData(gd3);
          label2.setText("User name:");
          
          m_UserName = new Text(m_Composite, SWT.BORDER);
          m_UserName.addFocusListener(new FocusAdapter()
          {
               public void focusGained(FocusEvent e)
               {
                    m_UserName.selectAll();
               }
          });


          GridData gd4 = new GridData(GridData.FILL, GridData.CENTER, false, false);
          gd4.widthHint = 174;
          m_UserName.setLayoutData(gd4);

          m_UserName.addModifyListener(new ModifyListener()
          {
               public void modifyText(ModifyEvent e)
               {
                    setErrorMessage(null);
                    setPageComplete(false);
                    checkComplete();
                    // Runs after checkComplete; when the alias is overwritten, its own modify
                    // listener evaluates completion again with the new alias.
                    addTextName();
               }
          });

          m_UserName.addVerifyListener(new VerifyListener()
          {
               public void verifyText(VerifyEvent e)
               {
                    // Inserted text is upper-cased unless a double quote starts the field or the
                    // input; see checkForUpper.
                    e.text = checkForUpper(m_UserName, e.text);
               }

          });

          Label passwordLabel = new Label(m_Composite, SWT.NONE);
          passwordLabel.setLayoutData(new GridData());
          passwordLabel.setText("Password:");
          
          m_Password = new Text(m_Composite, SWT.BORDER);
          m_Password.addFocusListener(new FocusAdapter()
          {
               public void focusGained(FocusEvent e)
               {
                    m_Password.selectAll();
               }
          });

          // Echo character hides the password as it is typed.
          m_Password.setEchoChar('*');
          GridData gd5 = new GridData(GridData.FILL, GridData.CENTER, false, false);
          gd5.widthHint = 174;
          m_Password.setLayoutData(gd5);
          m_Password.addModifyListener(new ModifyListener()
          {
               public void modifyText(ModifyEvent e)
               {
                    setErrorMessage(null);
                    setPageComplete(false);
                    checkComplete();
               }
          });


          m_Password.addVerifyListener(new VerifyListener()
          {
               public void verifyText(VerifyEvent e)
               {
                    e.text = checkForUpper(m_Password, e.text);
               }
          });

          Label confirmPasswordLabel = new Label(m_Composite, SWT.NONE);
          confirmPasswordLabel.setLayoutData(new GridData());
          confirmPasswordLabel.setText("Confirm password:");
          
          m_PasswordConfirm = new Text(m_Composite, SWT.BORDER);
          m_PasswordConfirm.addFocusListener(new FocusAdapter()
          {
               public void focusGained(FocusEvent e)
               {
                    m_PasswordConfirm.selectAll();
               }
          });


          GridData gd6 = new GridData(GridData.FILL, GridData.CENTER, false, false);
          gd6.widthHint = 174;
          m_PasswordConfirm.setLayoutData(gd6);
          m_PasswordConfirm.setEchoChar('*');
          m_PasswordConfirm.addModifyListener(new ModifyListener()
          {
               public void modifyText(ModifyEvent e)
               {
                    setErrorMessage(null);
                    setPageComplete(false);
                    checkComplete();
               }
          });
          m_PasswordConfirm.addVerifyListener(new VerifyListener()
          {
               public void verifyText(VerifyEvent e)
               {
                    e.text = checkForUpper(m_PasswordConfirm, e.text);
               }
          });
          
          // A pre-filled alias counts as user-chosen, so filling in the user name below does not
          // overwrite it; an empty alias is filled from the user name.
          if(m_ConName.length() > 0)
               m_AliasModified = true;
          else
               m_AliasModified = false;
            
          m_TextName.setText(m_ConName);
          // These setText calls also pass through the verify listeners, so a stored user name or
          // password is upper-cased unless it starts with a double quote.
          m_UserName.setText(m_ConUserName);
          m_Password.setText(m_ConUserPassword);
          m_PasswordConfirm.setText(m_ConUserPassword);
     
          setControl(m_Composite);
          // The user name gets focus first, because the alias is normally derived from it.
          m_UserName.setFocus();

          // empty cell in front of the test button
          new Label(m_Composite, SWT.NONE);

          Button button = new Button(m_Composite, SWT.NONE);
          // Without a database the test has nothing to connect to, so the button stays disabled.
          if(m_Database == null)
               button.setEnabled(false);

          button.addSelectionListener(new SelectionAdapter()
          {
               public void widgetSelected(SelectionEvent e)
               {
                    try
                    {
                         // A false result or a UM_Exception both lead to the failure message.
                         if(testConnection() == false)
                         {
                              showNoConnection();
                         }
                         else
                         {
                              showOkConnection();
                         }
                    }
                    catch (UM_Exception ex)
                    {
                         showNoConnection();
                    }
               }
          });


          GridData gd7 = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
          gd7.widthHint = 85;
          button.setLayoutData(gd7);
          button.setText("&Test");

          // The page starts incomplete even when every field is pre-filled; the next edit
          // re-evaluates it.
          setPageComplete(false);
     }

     public String getAlias()
     {
          Log.getLogger().trace();
    
          return m_TextName.getText();
     }

     public String getUserName()
     {
          Log.getLogger().trace();
    
          return m_UserName.getText();
     }
     
     public String getPassword()
     {
          Log.getLogger().trace();
    
          return m_Password.getText();
     }
     
     public Composite getComposite()
     {
          return m_Composite;
     }
     
     /**
      * Null or empty input passes unchanged. Otherwise input is upper-cased when the field already
      * holds text that does not start with a double quote, or when the field is empty and the
      * input does not start with one. Example: "abc" typed into an empty field becomes "ABC";
      * "\"abc" keeps its case, and later keystrokes stay as typed because the field then starts
      * with a quote.
      */
     private String checkForUpper(Text txtField, String ident)
     {
          if((ident != null) && (ident.length() > 0))
          {
               if(((txtField.getText() != null) && (txtField.getText().length() > 0) && txtField.getText().charAt(0) != '\"') ||
                  ((txtField.getText() == null) || txtField.getText().length() < 1) && ident.charAt(0) != '\"')
                    return ident.toUpperCase();
          }

          return ident;
     }

     private void checkComplete()
     {    
          // Alias, user name and password must all be non-empty, and the confirmation must equal
          // the password exactly, including case.
          if( (m_TextName.getText().length() > 0) &&   
              (m_UserName.getText().length() > 0) && 
              (m_Password.getText().length() > 0) &&
              m_Password.getText().equals(m_PasswordConfirm.getText()))
          {
               this.setPageComplete(true);
          }
          else
               this.setPageComplete(false);
     }

     private void addTextName()
     {
          // Copies the user name into the alias only while the alias has not been treated as
          // user-chosen.
          if(m_AliasModified == false)
               m_TextName.setText(m_UserName.getText());
     }
     
     /**
     * This method tests if the currently set username/password values allow
     * the user to login.
     * 
     * @return true if a session could be opened
     * @throws UM_Exception
     */
     private boolean testConnection() throws UM_Exception
     {
          Log.getLogger().trace();
    
          // A fresh GUID string names the temporary key; the same string deletes it in the finally
          // block, whether the login succeeds or throws.
          UM_GUID m_TestConectionId = UM_GUID.getNew();
     
          UM_ConnectionKey testLogin = m_Database.addTestConnectionKey(m_TestConectionId.toString());
          // getUserName and getPassword read the current field text, so whatever is in the fields
          // at click time is tested.
          testLogin.setConnectionParameter(getUserName(),getPassword());
    
          UM_Session session = null;
          
          try
          {
               // SQL login is tried first; only a UM_Exception with error code 2 leads to a DBM
               // login attempt.
               session = m_Database.getSessionSQL(testLogin);
          }
          catch(Exception e)
          {
               // check if sql login failed (error code = 2)
               // if not rethrow error
               if((e instanceof UM_Exception) && ((UM_Exception)e).errorCode() == 2)
               {
                    try
                    {
                         session = m_Database.getSessionDBM(testLogin);
                    }
                    catch(Exception ex)
                    {
                         // Throw dbm error if dbm login failed 
                         if(ex instanceof UM_Exception)
                         {
                              // If the DBM login also fails, its error is passed on as a
                              // UM_Exception, or replaced by UM_Exception(2) when it is some other
                              // exception.
                              throw (UM_Exception)ex;
                         }
                         else
                         {
                              throw new UM_Exception(2);
                         }
                    }
               }
               else if(e instanceof UM_Exception)
               {
                    // Any other SQL failure is rethrown in the same way, so callers only ever see
                    // UM_Exception from this method.
                    throw (UM_Exception)e;
               }
               else
               {
                    throw new UM_Exception(2);
               }
          }
          finally
          {
               m_Database.deleteTestConnectionKeys(m_TestConectionId.toString());
          }

          // A call that returns null without throwing counts as a failed login.
          if(session != null)
               return true;
          
          return false;
     }


     private void showNoConnection()
     {
          // The message is shown as the page error and through the plugin's exception display; the
          // page error stays until the next field edit clears it.
          String msg = "Could not login database user: " + getUserName() + "\n" + "Unknown user name password combination or database is not reachable";
          Log.getLogger().warning(msg);
          setErrorMessage(msg);
          UM_ResourcesPlugin.showException(msg);
     }
     private void showOkConnection()
     {
          String msg = "Could login database user: " + getUserName();
          Log.getLogger().info(msg);
          // Logged at info level and shown on the page as an information message.
          setMessage(msg, IMessageProvider.INFORMATION);
     }
}
