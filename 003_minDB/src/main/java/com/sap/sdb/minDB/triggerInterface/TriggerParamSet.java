/*
 * Declares the lookup of trigger parameter values by name, returned as int, long or String.
 */
package com.sap.sdb.minDB.triggerInterface;

import java.sql.SQLException;

public interface TriggerParamSet
{  
    // returns the values of trigger parameters
    public int getInt(final String parameterName) throws SQLException;
    public long getLong( final String parameterName) throws SQLException;
    public String getString(final String parameterName ) throws SQLException ;
}
