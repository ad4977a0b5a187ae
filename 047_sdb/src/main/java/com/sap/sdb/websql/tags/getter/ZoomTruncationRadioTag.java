/*
 * Supplies RadioTag with the zoom truncation choice. That is the stored limit as a string, or
 * "8192" when none is stored, plus fixed value and caption lists.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;

import java.util.Vector;

public class ZoomTruncationRadioTag extends RadioTag
{
    protected String selectedValue(SessionStateGetter getter) throws Exception
    {
        String retval = null;
        Integer intVal = getter.getZoomTruncation();
        if(intVal != null)
        {
            retval =  intVal.toString();
        }
        return retval;
    }
    protected String selectedValueDefault(SessionStateGetter getter) throws Exception
    {
        // This matches the 8192 limit that ZoomBinaryTag and ZoomTextTag use when no truncation is
        // stored.
        String retval = "8192";
        return retval;
    }
    protected Vector getValues(SessionStateGetter getter) throws Exception
    {
        Vector retval = WebSqlConstants.ZOOM_TRUNCATION_VALUES;
        return retval;
    }
    protected Vector getCaptions(SessionStateGetter getter) throws Exception
    {
        Vector retval = WebSqlConstants.ZOOM_TRUNCATION_CAPTIONS;
        return retval;
    }

}
