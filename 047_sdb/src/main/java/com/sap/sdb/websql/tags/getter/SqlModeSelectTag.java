/*
 * Fills the inherited select element with the session's SQL mode values and captions, and marks
 * the connection's current mode as selected.
 */
package com.sap.sdb.websql.tags.getter;

import java.util.Vector;

/** Represents the <select> tag for loading and saving the sql mode. */
public class SqlModeSelectTag extends SelectTag
{
    protected Vector getValues(SessionStateGetter getter)
    {
        Vector retval = getter.getSqlmodeValues();
        return retval;        
    }

    protected Vector getCaptions(SessionStateGetter getter)
    {
        Vector retval = getter.getSqlmodeCaptions();
        return retval;        
    }
    
    protected String getCurrentItemValue(SessionStateGetter getter)
    {
        String retval = null;
    
        // Null without a connection handler and session parameters, so no option is selected.
        // Otherwise the integer mode as text, which must equal a value string to be selected.
        if(getter.getUserConnectionSqlMode() != null)
        {
        	retval = getter.getUserConnectionSqlMode().toString();
        }
        
        return retval;
    }
}
