/*
 * Single-page wizard for creating or editing a database login. The caller sets the database,
 * connection key and edit mode before the pages are added, because addPages hands them to the
 * AddLoginPage. On finish, the alias, user name and password are copied from the page so they can
 * be read through the getters afterwards. Nothing in this wizard writes the login back to the
 * database or the key.
 */
package com.sap.sdb.tools.resources.usermanagement.ui;

import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class AddLoginWizard extends Wizard implements IWorkbenchWizard
{     

     /**
      * Null for a new login; the page then starts with an empty alias and no credentials.
      */
     private UM_ConnectionKey m_ConnectionKey = null;
     private UM_DatabaseMaxDB m_Database = null;
     private String m_Alias;
     private String m_UserName;
     private String m_Password; 
     private AddLoginPage m_Page1;
     /**
      * Changes only the window title and the page name and title; performFinish behaves the same
      * in both modes.
      */
     private boolean m_EditConnectionKey = false;

     public AddLoginWizard()
     {
          super();
     }


     /**
     * @see IWizard#performFinish()
     */
     public boolean performFinish()
     {
          Log.getLogger().trace();
    
          // Clears any error left on the current page, which is the only page here.
          WizardPage wizardPage = (WizardPage)getContainer().getCurrentPage();
          wizardPage.setErrorMessage(null);
     
          m_Alias = m_Page1.getAlias();
          m_UserName = m_Page1.getUserName();
          // The getters below return these copies; they stay null until finish has run.
          m_Password = m_Page1.getPassword();
         
     
          // Always true, so finishing is never vetoed here; the page's completeness check decides
          // whether Finish is enabled at all.
          return true;
     }

     /**
     * Switches between editing an existing login and creating a new one.
     */
     public void setEditMode(boolean modeEdit)
     {
          m_EditConnectionKey = modeEdit;
          if(m_EditConnectionKey)
          {
               setWindowTitle("Edit login");    
          }
          else
          {
               setWindowTitle("New login");      
          }
     }

     /**
     * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
     */
     public void init(IWorkbench workbench, IStructuredSelection selection)
     {
          Log.getLogger().trace();
          // Same title logic as setEditMode, so the title matches the mode whichever of the two
          // runs last.
          if(m_EditConnectionKey)
          {
               setWindowTitle("Edit login");    
          }
          else
          {
               setWindowTitle("New login");      
          }
     }

     /**
     * @see Wizard#addPages()
     */
     public void addPages()
     {
          Log.getLogger().trace();
    
          if(m_EditConnectionKey)
          {
               // Both modes pass the stored key and an empty default alias; only the page name and
               // title differ.
               m_Page1 = new AddLoginPage("Edit login...", "Edit login", "", m_Database, m_ConnectionKey);
          }
          else
          {     
               m_Page1 = new AddLoginPage("New login...", "New login", "", m_Database, m_ConnectionKey);
          }
          addPage(m_Page1);
     }

     public void setDatabase(UM_DatabaseMaxDB database)
     {
          Log.getLogger().trace();
    
          // Must be set before addPages runs, because the page captures it when it is created;
          // without it, the page disables its Test button.
          m_Database = database;
     }

     /**
     * Sets the connection key for the wizard
     * 
     * @param conKey
     */
     public void setConnectionKey(UM_ConnectionKey conKey)
     {
          Log.getLogger().trace();
    
          // Must also be set before addPages runs; a non-null key pre-fills the page in either
          // mode.
          m_ConnectionKey = conKey;
     }

     /**
     * @return String
     */
     public String getAlias()
     {
          Log.getLogger().trace();
          return m_Alias;
     }

     /**
     * @return String
     */
     public String getUserName()
     {
          Log.getLogger().trace();
    
          return m_UserName;
     }

     /**
     * @return String
     */
     public String getPassword()
     {
          Log.getLogger().trace();
    
          return m_Password;
     }
}
