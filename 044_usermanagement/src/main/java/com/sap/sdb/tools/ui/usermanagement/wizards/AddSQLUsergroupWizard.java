/*
 * Gathers a usergroup name and its properties through two wizard pages and keeps them as typed
 * values for the caller. addPages creates page 1 for the name and page 2 preset with defaults.
 * performFinish copies the name from page 1 and the user class, timeout, cost values, condition
 * and code attribute from page 2, and the getters then return those copies. Nothing is sent to a
 * database in this class.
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

public class AddSQLUsergroupWizard extends Wizard implements IWorkbenchWizard
{
    private SQLUsergroupWizardPage1 m_Page1 = null;
    private SQLUsergroupWizardPage2 m_Page2 = null;

    /**
     * Before performFinish the name is empty, the enum fields are null and the numbers are 0. The
     * getters return these values if the dialog is cancelled.
     */
    private String            m_Usergroup     = "";
    private UserClassEnum     m_UserClass     = null;
    private int               m_Timeout       = 0;
    private int               m_Costwarning   = 0;
    private int               m_Costlimit     = 0;
    private ConditionEnum     m_Condition     = null;
    private CodeAttributeEnum m_CodeAttribute = null;

    public boolean performFinish()
    {
        Log.getLogger().trace("");

        // The group name is read through page 1's getUsername.
        m_Usergroup     = m_Page1.getUsername();
        m_UserClass     = m_Page2.getUserClassSelection();
        m_Timeout       = m_Page2.getTimeout();
        m_Costwarning   = m_Page2.getCostwarning();
        m_Costlimit     = m_Page2.getCostlimit();
        m_Condition     = m_Page2.getConditionSelection();
        m_CodeAttribute = m_Page2.getCodeAttributeSelection();
                
        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        Log.getLogger().trace("");
        
        setWindowTitle("Add usergroup");
    }

    public void addPages()
    {
        Log.getLogger().trace("");
        
        m_Page1 = new SQLUsergroupWizardPage1( true, "Add usergroup ...", "Add usergroup ...", "");

        // Page 2 opens with user class STANDARD, the numbers 30, 0 and 0, condition NOT_EXCLUSIVE
        // and code attribute ASCII. If the user leaves them unchanged, performFinish copies these
        // values.
        m_Page2 = new SQLUsergroupWizardPage2( "Usergroup properties ...", "Enter usergroup properties", UserClassEnum.STANDARD, 30, 0, 0,
                ConditionEnum.NOT_EXCLUSIVE, CodeAttributeEnum.ASCII);
        
        addPage( m_Page1);
        addPage( m_Page2);
    }

    public String getUsergroup()
    {
        Log.getLogger().trace("");

        return m_Usergroup;
    }

    public UserClassEnum getUserClass()
    {
        Log.getLogger().trace("");

        return m_UserClass;
    }

    public int getTimeout()
    {
        Log.getLogger().trace("");

        return m_Timeout;
    }

    public int getCostwarning()
    {
        Log.getLogger().trace("");

        return m_Costwarning;
    }

    public int getCostlimit()
    {
        Log.getLogger().trace("");

        return m_Costlimit;
    }

    public ConditionEnum getCondition()
    {
        Log.getLogger().trace("");

        return m_Condition;
    }

    public CodeAttributeEnum getCodeAttribute()
    {
        Log.getLogger().trace("");

        return m_CodeAttribute;
    }
    
}
