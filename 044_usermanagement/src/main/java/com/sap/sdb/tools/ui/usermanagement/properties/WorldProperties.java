package com.sap.sdb.tools.ui.usermanagement.properties;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.usermanagement.UM_Configuration;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page that edits the current user management configuration of a World element.
 */
public class WorldProperties extends PropertyPage implements IWorkbenchPropertyPage {
	
	private UM_Usermanagement m_Usermanagement = null;
	private UM_Configuration  m_Configuration = null;
	private ULMPropertiesComposite m_Properties = null;
	
    protected Control createContents(Composite parent) {
        Log.getLogger().trace();

        noDefaultAndApplyButton();

        IResource world = (IResource) this.getElement();
        // For any element other than a World, no contents are built and null is returned.
        if (!(world instanceof World)) {
            // TODO: check - is this correct ?
            return null;
        }
        
        m_Usermanagement = ((World)world).getUsermanagement();
        // The composite edits this configuration object, and performOk writes the field values
        // back into it.
        m_Configuration = m_Usermanagement.getCurrentConfiguration();
        
        m_Properties = new ULMPropertiesComposite(parent, SWT.NONE, m_Configuration);
        
        return (m_Properties);
    }
    
    public boolean performOk() {
    	Log.getLogger().trace();

        // All fields are copied back, then the configuration is saved to the core user's
        // properties file. A UM_Exception from any setter or from the save, or a max sessions
        // text that is not a number, is logged and shown to the user, and the page still closes
        // through super.performOk.
        try {
            // The max sessions text is parsed as a decimal integer, so "5" gives 5.
            int maxSessions = Integer.parseInt(m_Properties.getMaxSessions());
            m_Configuration.setNode(m_Properties.getDatabaseNode());
            m_Configuration.setDatabaseName(m_Properties.getDatabaseName());
            m_Configuration.setUserName(m_Properties.getUserName());
            m_Configuration.setUserPassword(m_Properties.getUserPassword());
            m_Configuration.setMaxSessions(maxSessions);
            m_Configuration.setIdentity(m_Properties.getIdentity());
            // TODO: Update of properties for each open usermanagement in the future 
            // Question: if properties have changed -> save them automatically ? 
            m_Configuration.save(CorePlugin.getCoreUser().getUsermanagementPropertiesFile());

        } catch (UM_Exception | NumberFormatException e) {
            Log.getLogger().error("Update of user management configuration failed", e);
            UM_UIPlugin.showException("Update of user management configuration failed");
        }
    
        return super.performOk();
	}
}
