package com.sap.sdb.tools.ui.explorer.actions;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ui.CoreUIPlugin;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.actions.ViewAction;

import org.eclipse.ui.IViewPart;

/**
 * Action zum Verbinden eines UM_User mit der Usermanagement-Datenbank.
 * Sollte der UM_User nicht mit der UM-Datenbank verbunden sein, wird dem Benutzer
 * ein leerer Logon-Dialog angezeigt, in dem er Benutzername und Passwort frei 
 * wählen kann. Danach wird die Verbindung aufgebaut.
 * Sollte der UM_User bereits mit der UM-Datenbank verbunden sein, so wird er
 * dort abgemeldet
 */
public class ConnectUserAsAction extends ViewAction {
    
    public ConnectUserAsAction(IViewPart viewPart)
    {
    	super(viewPart, "Connect User as ...", ResourceImages.getToolImageDescriptor("connect_as", true));
    	setToolTipText("Connect User as ...");
    }
    
	public void run() {
		// Same toggle as ConnectUserAction, but connecting goes through
		// CoreUIPlugin.connectUser(true) instead of UserConnectAction, and disconnecting also goes
		// through CoreUIPlugin.
		if (!CorePlugin.getCoreUser().isOpen()) {
            CoreUIPlugin.connectUser(true);
		} else {
            CoreUIPlugin.disconnectUser();
        }	
	}	
}
