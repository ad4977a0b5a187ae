/*
 * Workbench preference page that loads the user management configuration from the core user's
 * properties file and shows it in a ULMPropertiesComposite. On OK it copies the edited node,
 * database name, user, password and identity back into the configuration and saves it to the same
 * file. createContents must run first, because it sets the shared fields that performOk and
 * performCancel read. If loading fails those fields stay null, and both handlers fall through to
 * the default behaviour. Both handlers stop the local user management database when one was online
 * and the configuration is no longer local.
 */
package com.sap.sdb.tools.ui.usermanagement.preferences;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.properties.ULMPropertiesComposite;
import com.sap.sdb.tools.usermanagement.UM_Configuration;
import com.sap.sdb.tools.usermanagement.UM_DBManagement;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class UM_PreferencePage	extends 		PreferencePage 
								implements 		IWorkbenchPreferencePage
{
	private UM_Usermanagement		m_Usermanagement			= null;
	private UM_Configuration		m_Configuration				= null;
	private ULMPropertiesComposite	m_Properties				= null;
	/**
	 * Set when the configuration was local on opening, or when the composite later reports an
	 * online local database; the handlers read it to decide whether to stop that database.
	 */
	private boolean					m_IsOnlineLocalUMDB			= false;
	
	/**
	 * Create the preference page.
	 */
	public UM_PreferencePage() 
	{
	}

	/**
	 * Create the preference page.
	 * @param title
	 */
	public UM_PreferencePage(String title) 
	{
		super(title);
	}

	/**
	 * Create the preference page.
	 * @param title
	 * @param image
	 */
	public UM_PreferencePage(String title, ImageDescriptor image) 
	{
		super(title, image);
	}

	/**
	 * Create contents of the preference page.
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) 
	{
		Log.getLogger().trace();
		// Removes the Restore Defaults and Apply buttons, so OK and Cancel are the only ways to
		// leave the page.
		noDefaultAndApplyButton();
		try
		{
			m_Usermanagement = new 	UM_Usermanagement(CorePlugin.getDefault().getSdbLogging(),
													  CorePlugin.getCoreUser().getUsermanagementPropertiesFile());
			m_Configuration = m_Usermanagement.getCurrentConfiguration();
			if (UM_DBManagement.isLocalUMDB(m_Configuration))
				{
					// possible problems in performCancel or performOk - maybe the database is still online and we 
					// have to stop it
					m_IsOnlineLocalUMDB = true;
				}
			m_Properties = new ULMPropertiesComposite(parent, SWT.NONE, m_Configuration);
		}
		catch (UM_Exception theException)
		{
			Log.getLogger().error("User management preferences not availbale", theException);
			setErrorMessage("User management preferences not availbale");
		}
		// Returns null when construction threw, which leaves an empty page showing the error
		// message; performOk and performCancel test m_Properties for null to detect this case.
		return m_Properties;
	}

	/**
	 * Initialize the preference page.
	 */
	public void init(IWorkbench workbench) 
	{
	}
	
	
	
	@Override
	public boolean performCancel() 
	{
		if (m_Properties == null)
			return super.performCancel();
		try
		{
			// The flag is ORed, so a true value recorded on opening is kept even if the composite
			// now reports false.
			m_IsOnlineLocalUMDB = m_IsOnlineLocalUMDB || m_Properties.isOnlineLocalUMDB();
			// The local database is stopped only when the configuration no longer selects it;
			// while it is still local, it is left running.
			if (! UM_DBManagement.isLocalUMDB(m_Configuration) && m_IsOnlineLocalUMDB)
				m_Usermanagement.getUMDBManagement().stopLocalUMDB();
		}
		catch (UM_Exception theException)
		{
			Log.getLogger().error("Stop local user management failed", theException);
		}
		return super.performCancel();
	}

	@Override
	public boolean performOk() 
	{
		Log.getLogger().trace();
		if (m_Properties == null)
			return super.performOk();
		try
		{
			// Copies each field from the composite into the configuration; save then writes to the
			// same file that createContents read.
			m_Configuration.setNode(m_Properties.getDatabaseNode());
			m_Configuration.setDatabaseName(m_Properties.getDatabaseName());
			m_Configuration.setUserName(m_Properties.getUserName());
			m_Configuration.setUserPassword(m_Properties.getUserPassword());
			m_Configuration.setIdentity(m_Properties.getIdentity());
			m_Configuration.save(CorePlugin.getCoreUser().getUsermanagementPropertiesFile());
			
			// Checked after saving, so the decision uses the new configuration: a setup that was
			// local on opening and is not local now stops the local database.
			m_IsOnlineLocalUMDB = m_IsOnlineLocalUMDB || m_Properties.isOnlineLocalUMDB();
			if (! UM_DBManagement.isLocalUMDB(m_Configuration) && m_IsOnlineLocalUMDB)
				m_Usermanagement.getUMDBManagement().stopLocalUMDB();
		}
		catch (UM_Exception theException)
		{
			// A failure in any step, including the save, is logged and shown. The page still
			// returns the result of super.performOk, so the failure does not keep the page open.
			Log.getLogger().error("Update of UM properties failed", theException);
			UM_UIPlugin.showException("Update of UM properties failed");
		}
		return super.performOk();
	}
 
}
