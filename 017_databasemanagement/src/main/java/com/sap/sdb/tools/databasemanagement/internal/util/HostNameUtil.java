/*
 * Resolves and caches the local machine's host name and maps between it and the "<Local>" label.
 * The first successful lookup is kept for the life of the JVM; a failed lookup is logged and
 * returns null, and the next call tries again.
 */
package com.sap.sdb.tools.databasemanagement.internal.util;

import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostNameUtil
{
    public static final String LOCAL_SERVER_KEY = "<Local>";
    
    private static String hostName = null;
    
    private HostNameUtil()
    {
    }
    
    public static String getHostName()
    {
        if (hostName == null) {
            try {
                InetAddress address = InetAddress.getLocalHost();
                hostName = address.getHostName();
            } catch (UnknownHostException e) {
                DM_Logging.logException(e);
            }
        }

        return hostName;
        
    }
    
    /**
     * An empty key or "<Local>" in any case resolves to the real local name; any other key is
     * returned unchanged; key must not be null.
     */
    public static String getHostName(String key)
    {
        if ((key.length() == 0)
         || (key.equalsIgnoreCase(LOCAL_SERVER_KEY))) {
            return getHostName();
        } else {
            return key;
        }
    }
    
    public static boolean isLocalHost(String key)
    {
        String localName = getHostName();
        return (localName != null) && localName.equalsIgnoreCase(key);
    }
    
    /**
     * Reverse of getHostName(key): the local machine's own name, in any case, is shown as
     * "<Local>", so a name round-trips to the same label.
     */
    public static String getHostLabel(String name)
    {
        if (name.equalsIgnoreCase(LOCAL_SERVER_KEY)) {
            return name;
        } else if (isLocalHost(name)) {
            return LOCAL_SERVER_KEY;
        }
        
        return name;
    }
}
