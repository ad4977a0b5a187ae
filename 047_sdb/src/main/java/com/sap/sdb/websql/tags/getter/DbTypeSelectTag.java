/*
 * Supplies the superclass SelectTag with the fixed database type values and captions from
 * WebSqlConstants. The preselected value is the string form of the session's current database
 * type.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;

import java.util.Vector;

/**
 * Return a &lt;select&gt; block with database type choice entries.
 */
public class DbTypeSelectTag
    extends SelectTag
{
    public DbTypeSelectTag() {
        // --
    }

    protected Vector getValues(SessionStateGetter getter) {
        // The getter is ignored here. Every session gets the same choices, and only the
        // preselection depends on it.
        Vector retval = WebSqlConstants.DBTYPE_VALUES;
        
        return retval;
    }

    protected Vector getCaptions(SessionStateGetter getter) {
        Vector retval = WebSqlConstants.DBTYPE_CAPTIONS;
        
        return retval;
    }

    protected String getCurrentItemValue(SessionStateGetter getter) {
        String retval = null;
        
        if (getter.getDbType() != null) {
            retval = getter.getDbType().toString();
        }

        return retval;
    }
}
