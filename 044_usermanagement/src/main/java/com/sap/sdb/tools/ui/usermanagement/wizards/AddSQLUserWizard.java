/*
 * Collects the settings for a new SQL user from two wizard pages and turns them into a CREATE USER
 * statement. addPages builds both pages. performFinish copies their values into string fields, and
 * the getters hand those copies to the caller after the dialog has closed. getSQLStatement builds
 * the statement from the copied name, password, user mode and exclusive mode plus page 2's own SQL
 * fragment, so it gives a complete statement only after performFinish has run.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.resources.usermanagement.helper.JdbcExtended;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SQLUserAddWizardPage1;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SQLUserWizardPage2;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class AddSQLUserWizard extends Wizard implements IWorkbenchWizard
{
    // allgemeine Seiten des Assistenten
    private SQLUserAddWizardPage1 m_Page1 = null;
    private SQLUserWizardPage2    m_Page2 = null;

    /**
     * Each of these nine strings starts empty and is filled only by performFinish, so the getters
     * return empty strings if the dialog is cancelled.
     */
    private String m_Username        = "";
    private String m_Password        = "";
    private String m_UserMode        = "";
    private String m_SessionTimeout  = "";
    private String m_CostWarning     = "";
    private String m_CostLimit       = "";
    private String m_ExclusiveMode   = "";
    private String m_CodeAttribute   = "";
    private String m_SQLStatement    = "";
    
    public boolean performFinish()
    {
        Log.getLogger().trace("");

        // Name, password, user class and connection mode come from page 1; timeout, cost values,
        // code attribute and the SQL fragment come from page 2.
        m_Username      = m_Page1.getUsername();
        m_Password      = m_Page1.getPassword();
        m_UserMode      = m_Page1.getUserClass();
        m_SessionTimeout= m_Page2.getSessionTimeout();
        m_CostWarning   = m_Page2.getCostWarning();
        m_CostLimit     = m_Page2.getCostLimit();
        m_ExclusiveMode = m_Page1.getConnectionMode();
        m_CodeAttribute = m_Page2.getCodeAttribute();
        m_SQLStatement  = m_Page2.getSQLStatement();
        
        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        Log.getLogger().trace("");

        setWindowTitle("New User");
    }

    public void addPages()
    {
        Log.getLogger().trace("");

        // The pages exist only from here on, so performFinish depends on addPages having run
        // first.
        m_Page1 = new SQLUserAddWizardPage1( true);
        
        m_Page2 = new SQLUserWizardPage2( true, "New User ..." , "Enter user properties" );
        
        addPage( m_Page1);
        addPage( m_Page2);
    }

    public String getUsername()
    {
        Log.getLogger().trace("");

        return m_Username;
    }

    public String getPassword()
    {
        Log.getLogger().trace("");

        return m_Password;
    }

    public String getUserMode()
    {
        Log.getLogger().trace("");

        return m_UserMode;
    }

    public String getSessionTimeout()
    {
        Log.getLogger().trace("");

        return m_SessionTimeout;
    }

    public String getCostWarning()
    {
        Log.getLogger().trace("");

        return m_CostWarning;
    }

    public String getCostLimit()
    {
        Log.getLogger().trace("");

        return m_CostLimit;
    }

    public String getExclusiveMode()
    {
        Log.getLogger().trace("");

        return m_ExclusiveMode;
    }
    
    public String getCodeAttribute()
    {
        Log.getLogger().trace("");

        return m_CodeAttribute;
    }
    
    public String getSQLStatement() {
    	// Parts are joined with single spaces. Only the name and password pass through
    	// JdbcExtended.typedIdentifier; user mode, exclusive mode and the page 2 fragment are
    	// inserted as they are. For example, with user mode STANDARD and an empty exclusive mode,
    	// the result is CREATE USER, the name, PASSWORD, the password, STANDARD, and then two
    	// spaces before the fragment. The separate timeout, cost and code attribute fields are not
    	// read here.
    	return "CREATE USER "+JdbcExtended.typedIdentifier(getUsername())+" PASSWORD "+JdbcExtended.typedIdentifier(getPassword())+" "+getUserMode()+" "+getExclusiveMode()+" "+m_SQLStatement;
    }

}
