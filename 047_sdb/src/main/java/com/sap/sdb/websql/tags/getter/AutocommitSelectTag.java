/*
 * Supplies the superclass SelectTag with the getter's autocommit values and captions. The
 * preselected value is the string form of the connection's autocommit flag.
 */
package com.sap.sdb.websql.tags.getter;

import java.util.Vector;

public class AutocommitSelectTag
    extends SelectTag
{
    public AutocommitSelectTag() {
        // --
    }

    protected Vector getValues(SessionStateGetter getter) {
        Vector retval = getter.getAutocommitValues();
        
        return retval;
    }

    protected Vector getCaptions(SessionStateGetter getter) {
        Vector retval = getter.getAutocommitCaptions();
        
        return retval;
    }

    protected String getCurrentItemValue(SessionStateGetter getter) {
        String retval = null;
        
        // A null flag yields a null current value, so the superclass gets no preselection instead
        // of a NullPointerException.
        if (getter.getUserConnectionHasAutocommit() != null) {
            retval = getter.getUserConnectionHasAutocommit().toString();
        }

        return retval;
    }
}
