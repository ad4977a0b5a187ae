/*
 * Supplies RadioTag with the rows-per-page choice. The selected value is the session's stored
 * number as text, so 30 becomes "30", or null when no number is stored; the default caption and
 * both vectors come from WebSqlConstants.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;

import java.util.Vector;

/**
 * Radio choices for the rows shown per result page: 10, 30 or all (0).
 */
public class ResultRowsPerPageRadioTag extends RadioTag
{
    protected String selectedValue(SessionStateGetter getter) throws Exception
    {
        String retval = null;
        Integer intVal = getter.getResultRowsPerPageNum();
        if(intVal != null)
        {
            retval =  intVal.toString();
        }
        return retval;
    }
    protected String selectedValueDefault(SessionStateGetter getter) throws Exception
    {
        String retval = WebSqlConstants.ROWS_PER_PAGE_DEFAULT_CAPTION;
        return retval;
    }
    protected Vector getValues(SessionStateGetter getter) throws Exception
    {
        // The shared constant vector itself is returned, so a change made through it would reach
        // every later page.
        Vector retval = WebSqlConstants.ROWS_PER_PAGE_VALUES;
        return retval;
    }
    protected Vector getCaptions(SessionStateGetter getter) throws Exception
    {
        Vector retval = WebSqlConstants.ROWS_PER_PAGE_CAPTIONS;
        return retval;
    }

}
