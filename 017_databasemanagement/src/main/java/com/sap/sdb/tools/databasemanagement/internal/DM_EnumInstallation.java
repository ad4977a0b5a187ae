package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_EnumInstallation;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

/**
 * Pre-defined installation
 */
public class DM_EnumInstallation extends DM_ServerObject implements IDM_EnumInstallation
{
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /** version */
    private IDM_Version version;
    
    /** installation path */
    private String instPath;
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Create a new pre-defined installation object
     * 
     * @param   server current server
     * @param   data extract data
     */
    public DM_EnumInstallation(IDM_Server server, String data)
    {
        super(server);
        analyzeData(data);
    }
    
    
    
    
    /**
     * Get the version
     * 
     * @return  version
     * @see     #getInstPath()
     */
    public IDM_Version getVersion()
    {
        return version;
    }
    
    
    
    
    /**
     * Get the installation path
     * 
     * @return installation path
     * @see     #getVersion()
     */
    public String getInstPath()
    {
        return instPath;
    }
    
    
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    //  H E L P E R
    //
    
    /**
     * Extract data from the defined predefined installation result line
     * 
     * @param   data defined predefined installation result line
     */
    private void analyzeData(String data)
    {
        // Only the first space separates the fields, so the path may contain spaces. Example: "V
        // /a b" gives version "V" and path "/a b".
        int p = data.indexOf(' ');
        // A line without a space leaves version and path null.
        if ( p >= 0 )
        {
            String val = data.substring(0, p);
            
            version = new DM_Version(val);
            
            // The substring starts at the space itself; trim removes it and any trailing
            // whitespace.
            instPath = data.substring(p).trim();
        }
    }
}
