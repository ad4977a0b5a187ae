/*
 * Fixed set of user classes in the typesafe-constant style, with exactly three shared instances
 * behind a private constructor. getValue maps a name to one of them, ignoring letter case. equals
 * compares the stored text rather than identity.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;

public class UserClassEnum
{
    private String m_value;

    public static final UserClassEnum STANDARD = new UserClassEnum("STANDARD");
    public static final UserClassEnum RESOURCE = new UserClassEnum("RESOURCE");
    public static final UserClassEnum DBA      = new UserClassEnum("DBA");

    private UserClassEnum (String value) {
        Log.getLogger().trace();
        m_value = value;
    }

    public String toString() {
        Log.getLogger().trace();
        return m_value;
    }

    /**
     * Two instances are equal when their stored strings match. Since only the three constants
     * exist, this agrees with reference equality.
     */
    public boolean equals(Object obj) {
        Log.getLogger().trace();
        if (obj instanceof UserClassEnum && m_value.equals(((UserClassEnum)obj).toString())) {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * The name is upper-cased before comparing, so "dba" returns DBA. An unknown name returns
     * null, and a null name throws NullPointerException.
     */
    public static UserClassEnum getValue(String name) {
        Log.getLogger().trace();
        if (STANDARD.toString().equals(name.toUpperCase())) {
            return STANDARD;
        }
        else if (RESOURCE.toString().equals(name.toUpperCase())) {
            return RESOURCE;
        }
        else if (DBA.toString().equals(name.toUpperCase())) {
            return DBA;
        }
        else {
            return null;
        }
    }
}
