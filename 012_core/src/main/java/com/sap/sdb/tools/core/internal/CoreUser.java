/*
 * Holds the user-management session of the connected user and a cache of preferences objects by
 * name. The constructor makes sure the user-management properties file exists, and writes a
 * default one plus a login configuration beside it when it is missing. openUser fills in the user
 * management, the connected user and the personal repository, then raises event 1; closeUser
 * clears them and raises event 2, and isOpen reflects this state.
 */
package com.sap.sdb.tools.core.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICorePreferences;
import com.sap.sdb.tools.core.ICoreUser;
import com.sap.sdb.tools.core.Logger;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_RepositoryMy;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Properties;

public class CoreUser implements ICoreUser {
	private File                     propertiesFile              = null;
	private UM_Usermanagement        umUserManagement            = null;
	private UM_UserConnected         umUser                      = null;
	private UM_RepositoryMy          umMyRepository              = null;
	private boolean                  viewStateRestored           = false;
	private Hashtable<String, ICorePreferences> preferencesTable = new Hashtable<String, ICorePreferences>();
	
	
	
	public CoreUser (File propertiesFile) {
		this.propertiesFile = propertiesFile;
		
		checkPropertyFile();
	}

	
	
	/**
	 * Records the user's name as the plugin property lastuser before raising the event.
	 */
	public void openUser (UM_Usermanagement um) throws UM_Exception {
		umUserManagement = um;
		umUser = umUserManagement.getConnectedUser();
		umMyRepository = umUser.getRepositoryMy();
		CorePlugin.setProperty("lastuser", umUser.getName());
		// event mask 1: user opened
		CorePlugin.getDefault().getCoreEventManager().raiseEvent(this, 1);
	}
	
	/**
	 * The preferences table is not cleared, so cached preferences stay bound to the parent they
	 * were created with.
	 */
	public void closeUser () throws UM_Exception {
		umMyRepository = null;
		umUser = null;
		umUserManagement = null;
		// event mask 2: user closed
		CorePlugin.getDefault().getCoreEventManager().raiseEvent(this, 2);	
	}
	
	public boolean isOpen () {
		return umUser != null;
	}
	
	public UM_Usermanagement getUserManagement () {
		return umUserManagement;
	}
	
	public UM_UserConnected getUser () {
		return umUser;
	}
	
	public UM_RepositoryMy getMyRepository () {
		return umMyRepository;
	}
	
	/**
	 * Caches one CorePreferences per name. An instance created while no user is open gets a null
	 * parent, so its store operations do nothing, and it stays cached after openUser.
	 */
	public ICorePreferences getPreferences (String name) {
		ICorePreferences	preferences = preferencesTable.get(name);
		
		if (preferences == null) {
			preferences = new CorePreferences(getUser(), name);
			preferencesTable.put(name, preferences);
		}
		
		return preferences;
	}

	public String getUsermanagementPropertiesFile () {
		return propertiesFile.getAbsolutePath();
	}
	
	public void setViewStateRestored (boolean state) {
		viewStateRestored = state;
	}
	
	public boolean isViewStateRestored () {
		return viewStateRestored;
	}
	
	/**
	 * Runs only when the properties file is missing; an existing file is left as it is, and
	 * login.conf is not checked in that case.
	 */
	private void checkPropertyFile () {
		if (!propertiesFile.exists()) {
			Properties	props = getDefaultProperties();
			File        loginConf = new File(propertiesFile.getParentFile().getAbsolutePath(), "login.conf");
			
			// Points at login.conf in the same directory as the properties file.
			props.setProperty("UM_LoginConf", loginConf.getAbsolutePath());
			
			try {
				FileOutputStream out = new FileOutputStream(propertiesFile);
				try {
					props.store(out, "");
				} finally {
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			checkLoginConfFile(loginConf);
		}
	}
	
	private Properties getDefaultProperties () {
		Properties	props = new Properties();
		
		props.setProperty("UM_Type", "1");

		return props;
	}
	
	private void checkLoginConfFile (File loginConf) {
		// Writes a JAAS configuration with two entries that use the Kerberos login module, the
		// first one reading the ticket cache; an existing file is not overwritten, and write
		// errors are logged.
		if (!loginConf.exists()) {
			Writer output = null;
			
			try {
				output = new PrintWriter(new FileWriter(loginConf));

				output.write("com.sun.security.jgss.initiate {\n");
				output.write("\tcom.sun.security.auth.module.Krb5LoginModule required useTicketCache=true;\n");
				output.write("};\n");
				output.write("\n");
				output.write("com.sap.sdb.tools.login {\n");
				output.write("\tcom.sun.security.auth.module.Krb5LoginModule required;\n");
				output.write("};\n");
				
				output.close();
			} catch (IOException e) {
				Logger.log(e);
			}
		}
	}	
}
