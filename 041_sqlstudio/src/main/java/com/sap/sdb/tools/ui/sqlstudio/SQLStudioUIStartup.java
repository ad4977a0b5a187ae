package com.sap.sdb.tools.ui.sqlstudio;

import org.eclipse.ui.IStartup;

/**
 * Start up class of the sqlstudio ui plugin
 */
public class SQLStudioUIStartup implements IStartup
{
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IStartup#earlyStartup()
     */
    public void earlyStartup()
    {
    }
}
