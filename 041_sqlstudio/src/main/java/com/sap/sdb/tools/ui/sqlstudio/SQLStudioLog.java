/*
 * Gives static access to the plugin's SdbLogger, asking the plugin again on each call while the
 * cached value is null.
 */
package com.sap.sdb.tools.ui.sqlstudio;

import com.sap.sdb.tools.core.logging.SdbLogger;

public class SQLStudioLog
{
    private static SdbLogger logger = SQLStudioUIPlugin.getLogger();

    public static SdbLogger getLogger()
    {
        if (logger == null)
            logger = SQLStudioUIPlugin.getLogger();

        return logger;
    }
}
