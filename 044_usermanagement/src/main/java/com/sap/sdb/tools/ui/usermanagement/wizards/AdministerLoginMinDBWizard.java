/*
 * Shows a single page for creating or editing a login entry made of alias, user name, password and
 * database folder. The caller sets the mode with setEditMode and, when editing, the existing key
 * with setConnectionKey. Both calls must come before addPages, because the page is built from
 * them. The mode only switches the window and page titles, while performFinish copies the four
 * page values into fields for the getters.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.AdministerLoginMinDBPage;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Assistent um einen Verbindungsschlüssel zu erzeugen oder zu bearbeiten.
 * 
 */
public class AdministerLoginMinDBWizard extends Wizard implements IWorkbenchWizard
{
    /**
     * Stays null unless setConnectionKey is called, and is passed to the page as it is in both
     * modes.
     */
    private UM_ConnectionKey        m_ConnectionKey     = null;
    private String                  m_Alias;
    private String                  m_UserName;
    private String                  m_Password;
    private String                  m_DatabaseFolder;
    
    private AdministerLoginMinDBPage        m_Page1;
    
    /**
     * Defaults to false, which gives the New login titles when setEditMode is never called.
     */
    private boolean                 m_EditConnectionKey = false;
    
    public boolean performFinish()
    {
        Log.getLogger().trace();
        
        ((WizardPage)getContainer().getCurrentPage()).setErrorMessage(null);

        // The four getters return null until this point, as these fields have no initial value.
        m_Alias = m_Page1.getAlias();
        m_UserName = m_Page1.getUserName();
        m_Password = m_Page1.getPassword();
        m_DatabaseFolder = m_Page1.getDatabaseFolder();

        return true;
    }    
    
    public void setEditMode(boolean editMode)
    {
    	m_EditConnectionKey = editMode;
    	// The title is set both here and in init, so it matches the mode whichever of the two runs
    	// last.
    	if (m_EditConnectionKey)
    		setWindowTitle("Edit login");
    	else
    		setWindowTitle("New login");
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        Log.getLogger().trace();
        
        if (m_EditConnectionKey)
        	setWindowTitle("Edit login");
        else
        	setWindowTitle("New login");
    }
    
    public void addPages()
    {
        Log.getLogger().trace();
        
        // Only the title strings differ between the two branches. The page gets the same empty
        // string and the same key in both.
        if (m_EditConnectionKey)
        	m_Page1 = new AdministerLoginMinDBPage("Edit login...", "Edit login", "", m_ConnectionKey);
        else
        	m_Page1 = new AdministerLoginMinDBPage("New login...", "New login", "", m_ConnectionKey);
        addPage(m_Page1);
    }
    
    /**
     * diese Methode ist für das Editieren eines vorhandenen Verbindungsschlüssels wichtig
     * 
     * @param connectionKey          mit diesem Verbindungsschlüssel wird der Assistent gestartet
     */
    public void setConnectionKey(UM_ConnectionKey connectionKey)
    {
        Log.getLogger().trace();
        
        m_ConnectionKey = connectionKey;
    }
    
    /**
     * Alias des Verbindungsschlüssels
     * 
     * @return                      Alias
     */
    public String getAlias()
    {
        Log.getLogger().trace();
        
        return m_Alias;
    }
    
    /**
     * UserName des Verbindungsschlüssels
     * 
     * @return                      UserName
     */
    public String getUserName()
    {
        Log.getLogger().trace();
        
        return m_UserName;
    }
    
    /**
     * Password des Verbindungsschlüssels
     * 
     * @return                      Passwort
     */
    public String getPassword()
    {
        Log.getLogger().trace();
        
        return m_Password;
    }
    
    /**
     * DatabaseFolder des Verbindungsschlüssels
     * 
     * @return                      DatabaseFolder
     */
    public String getDatabaseFolder()
    {
        Log.getLogger().trace();
        
        return m_DatabaseFolder;
    }
}
