/*
 * Single-page wizard that collects a login (alias, user name, password and a
 * replace-with-database-name flag) for a database, either new or editing an existing connection
 * key. Callers set the database, the connection key and the edit mode before the dialog adds
 * pages, because addPages hands them to ConnectionKeyPage1 at that moment. performFinish copies
 * the page's values into fields that the getters return afterwards; if the wizard is cancelled the
 * strings stay null and the flag false.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.ConnectionKeyPage1;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class AddConnectionKeyWizard extends Wizard implements IWorkbenchWizard {

	private UM_ConnectionKey m_ConnectionKey = null;
  private UM_DatabaseMaxDB m_Database = null;
  private String           m_Alias;
  private String           m_UserName;
  private String           m_Password;
  private boolean          m_ReplaceWithDatabaseName = false;
  private ConnectionKeyPage1 m_Page1;
  private boolean          m_EditConnectionKey = false;
	
	public AddConnectionKeyWizard() {
	}
	
	/**
	 * Clears any error message on the current page, then copies the page values; the page is not
	 * read again after this.
	 */
	public boolean performFinish() {
		Log.getLogger().trace();
		
		((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);
		
    m_Alias                   = m_Page1.getAlias();
    m_UserName                = m_Page1.getUserName();
    m_Password                = m_Page1.getPassword();
    m_ReplaceWithDatabaseName = m_Page1.replaceWithDatabaseName();

		return true;
	}
	
  /**
   * Must run before addPages to affect the page title, since addPages reads the flag; the window
   * title changes at once.
   */
  public void setEditMode(boolean editMode){
	m_EditConnectionKey = editMode;
	if (m_EditConnectionKey) {
      this.setWindowTitle("Edit login");
	}else{
	  this.setWindowTitle("New login");
	}
  }
	
	/**
	 * Makes the same title choice as setEditMode, so the title matches the mode whichever of the
	 * two runs first.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		Log.getLogger().trace();
    if(m_EditConnectionKey){
      this.setWindowTitle("Edit login");
    }else{
      this.setWindowTitle("New login");
    }		
	}
	
	public void addPages() {
		Log.getLogger().trace();

    if(m_EditConnectionKey){
      m_Page1 = new ConnectionKeyPage1("Edit login...", "Edit login", "", 
        m_Database, m_ConnectionKey);      
    }else{
      m_Page1 = new ConnectionKeyPage1("New login...", "New login", "", 
        m_Database, m_ConnectionKey);
    }      
		addPage(m_Page1);		
	}	

	public void setDatabase(UM_DatabaseMaxDB database) {
		Log.getLogger().trace();

		m_Database = database;
	}
    
	public void setConnectionKey(UM_ConnectionKey connectionKey) {
		Log.getLogger().trace();

		m_ConnectionKey = connectionKey;
	}
	
  public String getAlias() {
  	Log.getLogger().trace();

    return m_Alias;
  }
  
  public String getUserName() {
    Log.getLogger().trace();

    return m_UserName;
  }
  
  public String getPassword() {
  	Log.getLogger().trace();

    return m_Password;
  }
  
  public boolean replaceWithDatbaseName() {
    Log.getLogger().trace();

    return m_ReplaceWithDatabaseName;
  }
}
