// Stand-in for the loader client's error reply (the loader is not available): an SQLException
// whose error code is the loader's or the database's error code.
package com.sap.dbtech.powertoys;

import java.sql.SQLException;

public class LoaderException extends SQLException
{
    public LoaderException(String message, int errorCode)
    {
        super(message, null, errorCode);
    }
}
