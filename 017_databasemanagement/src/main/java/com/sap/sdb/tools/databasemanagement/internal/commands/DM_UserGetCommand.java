/*
 * Sends user_get for one user name and builds a DM_User from the reply's properties, reading
 * USERTYPE and COMMENT and ignoring all other properties.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_ResultProperty;
import com.sap.sdb.tools.databasemanagement.IDM_User;
import com.sap.sdb.tools.databasemanagement.internal.DM_User;

public class DM_UserGetCommand extends DM_DatabaseCommand
{
    /**
     * Kept because the user object is built from this name; no name is read from the reply.
     */
    private String userName;
    
    public DM_UserGetCommand(IDM_Database database, String userName)
    {
        super(database, "user_get " + userName);
        this.userName = userName;
    }

    public DM_User getUser()
    {
        // user type: 0 by default, 1 for DBM, 2 for DBA
        int type = IDM_User.DM_USER_ID_OTHER;
        String comment = "";
        IDM_ResultProperty p = null;
        // Reads properties until readProperty returns null. Names match without regard to case, a
        // later recognised USERTYPE overrides an earlier one, and a later COMMENT replaces an
        // earlier one.
        while ((p=getResult().readProperty())!=null) {
            String name = p.getName();
            if ( name.equalsIgnoreCase("USERTYPE") ) {
                String value = p.getValue();
                // A USERTYPE value other than DBM or DBA, or a null value, leaves the type
                // unchanged.
                if ( value != null ) {
                    if (p.getValue().equalsIgnoreCase("DBM")) {
                        type = IDM_User.DM_USER_ID_DBM;
                        continue;
                    }
                    if (p.getValue().equalsIgnoreCase("DBA")) {
                        type = IDM_User.DM_USER_ID_DBA;
                        continue;
                    }
                }
            }
            else if ( name.equalsIgnoreCase("COMMENT") ) {
                comment = p.getValue();
                continue;
            }
        }
        return new DM_User(database, userName, type, comment);
    }
}
