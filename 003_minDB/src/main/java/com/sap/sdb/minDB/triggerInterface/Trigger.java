package com.sap.sdb.minDB.triggerInterface;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Implementations run the trigger's SQL; any SQLException they throw propagates to the caller of
 * executeTrigger.
 */
public interface Trigger
{
    // executes trigger SQL
    public void executeTrigger( 
            TriggerConnection  connection,
            HashMap 		   cache,   		// trigger cache
            TriggerParamSet	   params,  		// trigger parameters
            TriggerImageSet    images		    // old and new column values 
            ) throws SQLException;
}
