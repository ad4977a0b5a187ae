package com.sap.sdb.tools.ui.explorer.actions;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.actions.ViewAction;
import com.sap.sdb.tools.ui.usermanagement.actions.UserConnectAction;
import com.sap.sdb.tools.ui.usermanagement.actions.UserDisconnectAction;

import org.eclipse.ui.IViewPart;

/**
 * Action zum Verbinden eines UM_User mit der Usermanagement-Datenbank.
 * Sollte der UM_User nicht mit der UM-Datenbank verbunden sein, wird dem Benutzer
 * ein Logon-Dialog angezeigt und die Verbindung wird aufgebaut.
 * Sollte der UM_User bereits mit der UM-Datenbank verbunden sein, so wird er
 * dort abgemeldet  
 */
public class ConnectUserAction extends ViewAction {

    public ConnectUserAction(IViewPart viewPart)
    {
        super(viewPart, "Connect User", ResourceImages.getToolImageDescriptor("connect", true));
    }

    /**
     * Toggles the connection: connects the core user when it is not open, otherwise disconnects
     * it. Both paths delegate to usermanagement actions bound to this view part.
     */
    public void run() {
        if (!CorePlugin.getCoreUser().isOpen()) {
            UserConnectAction userConnectAction = new UserConnectAction(getViewPart());
            userConnectAction.run();
        } else {
            UserDisconnectAction userDisconnectAction = new UserDisconnectAction(getViewPart());            
            userDisconnectAction.run();
        }
    }

}
