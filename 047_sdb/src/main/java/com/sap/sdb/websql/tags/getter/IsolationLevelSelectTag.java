/*
 * Supplies the superclass SelectTag with the getter's isolation level values and captions. The
 * preselected value is the string form of the connection's isolation level.
 */
package com.sap.sdb.websql.tags.getter;

import java.util.Vector;

public class IsolationLevelSelectTag
    extends SelectTag
{
    public IsolationLevelSelectTag() {
        // --
    }

    protected Vector getValues(SessionStateGetter getter) {
        Vector retval = getter.getIsolevelValues();
        
        return retval;
    }

    protected Vector getCaptions(SessionStateGetter getter) {
        Vector retval = getter.getIsolevelCaptions();
        
        return retval;
    }

    protected String getCurrentItemValue(SessionStateGetter getter) {
        String retval = null;
        
        // A null level yields a null current value, so no option is preselected and no
        // NullPointerException occurs.
        if (getter.getUserConnectionIsolationLevel() != null) {
            retval = getter.getUserConnectionIsolationLevel().toString();
        }

        return retval;
    }
}
