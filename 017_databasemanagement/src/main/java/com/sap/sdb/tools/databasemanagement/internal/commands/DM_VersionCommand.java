/*
 * Sends dbm_version and turns the reply's properties into a DM_Version holding the version, build,
 * operating-system type, system name, installation root and instance type. Property names match
 * without regard to case, and unknown names are skipped.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_ResultProperty;
import com.sap.sdb.tools.databasemanagement.internal.DM_Version;

public abstract class DM_VersionCommand extends DM_BaseCommand
{
    private static final String KEY_VERSION = "VERSION";
    private static final String KEY_BUILD = "BUILD";
    private static final String KEY_OS = "OS";
    private static final String KEY_INSTANCE = "INSTANCE";
    private static final String KEY_SYSNAME = "SYSNAME";
    private static final String KEY_INSTROOT = "INSTROOT";
    
    public DM_VersionCommand()
    {
        super("dbm_version");
    }
    
    public DM_Version getVersion()
    {
        IDM_ResultProperty p = null;
        String v = "";
        String b = "";
        String ot = "";
        String on = "";
        String r = "";
        String in = "";
        while ((p=getResult().readProperty())!=null) {
            if ( p.getName().equalsIgnoreCase(KEY_VERSION) ) {
                v = p.getValue();
                continue;
            }
            if ( p.getName().equalsIgnoreCase(KEY_BUILD) ) {
                b = p.getValue();
                // Keeps only the text from six characters past "Build": "X Build 012" has Build at
                // index 2, so the result is "012". A value that starts with Build, or lacks it, is
                // kept whole.
                int pos = b.indexOf("Build");
                if (pos>0) b = b.substring(pos+6);
                continue;
            }
            if ( p.getName().equalsIgnoreCase(KEY_OS) ) {
                ot = p.getValue();
                continue;
            }
            if ( p.getName().equalsIgnoreCase(KEY_INSTANCE) ) {
                in = p.getValue();
                continue;
            }
            if ( p.getName().equalsIgnoreCase(KEY_SYSNAME) ) {
                // Uses the OS value read so far, so SYSNAME gives "name (os)" only when OS came
                // earlier in the reply, and "name ()" otherwise.
                on = p.getValue() + " (" + ot + ")";
                continue;
            }
            if ( p.getName().equalsIgnoreCase(KEY_INSTROOT) ) {
                r = p.getValue();
                continue;
            }
        }
        IDM_Database.DM_INSTANCE_TYPE instanceType = IDM_Database.DM_INSTANCE_TYPE.OLTP;
        // An absent INSTANCE leaves an empty string, which valueOf also rejects, so OLTP is used.
        try {
            instanceType = IDM_Database.DM_INSTANCE_TYPE.valueOf(in);
        } catch (IllegalArgumentException ex) {
            // unknown instance type: keep the default
        }
        // OS has no fallback: a missing or unrecognised OS value makes valueOf throw
        // IllegalArgumentException out of getVersion.
        return new DM_Version(v, b, IDM_Database.DM_OS_TYPE.valueOf(ot), on, r, instanceType);
    }
}
