package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_EnumDatabase;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

/**
 * A server specific pre-defined database object. 
 */
public class DM_EnumDatabase extends DM_ServerObject implements IDM_EnumDatabase
{
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /** name */
    private String name;
    
    /** instpath */
    private String instPath;
    
    /** version */
    private IDM_Version version;
    
    /** kernel */
    private String kernel;
    
    /** state */
    private String state;
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Create a new pre-defined database object
     * 
     * @param   server server
     * @param   data extract data
     */
    public DM_EnumDatabase(IDM_Server server, String data)
    {
        super(server);
        // Data is one tab-separated line: name, installation path, version, kernel, state. It must
        // not be null.
        analyzeData(data);
    }
    
    
    
    
    
    /**
     * Get the used key to identify an object
     * 
     * @return  key
     */
    @Override
    public String getKey()
    {
        // The key is the name exactly as read. exists compares names without regard to case.
        return name;
    }
    
    
    
    
    /**
     * Get database name
     * 
     * @return database name
     */
    public String getName()
    {
        return name;
    }
    
    
    
    
    /**
     * Get version
     * 
     * @return  version
     * @see     #getInstPath()
     */
    public IDM_Version getVersion()
    {
        return version;
    }
    
    
    
    
    /**
     * Get database installation path
     * 
     * @return database installation path
     * @see     #getVersion()
     */
    public String getInstPath()
    {
        return instPath;
    }
    
    
    
    
    /**
     * Get kernel
     * 
     * @return kernel
     */
    public String getKernel()
    {
        return kernel;
    }
    
    
    
    
    /**
     * Get state
     * 
     * @return state
     */
    public String getState()
    {
        return state;
    }
    
    
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    //  H E L P E R
    //
    
    /**
     * Extract data from the defined predefined database result line
     * 
     * @param   sData defined predefined database result line
     */
    private void analyzeData(String sData)
    {
        // split drops trailing empty columns. Fields for absent columns stay null.
        String[] s = sData.split("\t");             //$NON-NLS-1$
        
        if ( s.length > 0 )
            name = s[0].trim();
        
        if ( s.length > 1 )
            instPath = s[1].trim();
        
        if ( s.length > 2 )
        {
            // A version object is created only when the third column is present.
            version = new DM_Version(s[2].trim());
        }
        
        if ( s.length > 3 )
            kernel = s[3].trim();
        
        if ( s.length > 4 )
            state = s[4].trim();
    }
}
