/*
 * Supplies RadioTag with the zoom representation choice. That is the stored value as a string, or
 * "2" when none is stored, plus value and caption lists that depend on whether the zoomed column
 * is binary.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;

import java.util.Vector;

public class ZoomRepresentationRadioTag extends RadioTag
{
    protected String selectedValue(SessionStateGetter getter) throws Exception
    {
        String retval = null;
        Integer intVal = getter.getZoomRepresentation();
        if(intVal != null)
        {
            retval =  intVal.toString();
        }
        return retval;
    }
    protected String selectedValueDefault(SessionStateGetter getter) throws Exception
    {
        // The same code makes ZoomOffsetTag show the offset in hexadecimal.
        String retval = "2";
        return retval;
    }
    protected Vector getValues(SessionStateGetter getter) throws Exception
    {
        Vector retval = null;
        // getCaptions tests the same flag, so values and captions always come from the matching
        // binary or non-binary set.
        if(getter.getIfZoomIsBinary())
            retval = WebSqlConstants.ZOOM_BINARY_REPRESENTATION_VALUES;
        else
            retval = WebSqlConstants.ZOOM_REPRESENTATION_VALUES;
        return retval;
    }
    protected Vector getCaptions(SessionStateGetter getter) throws Exception
    {
        Vector retval = null;
        if(getter.getIfZoomIsBinary())
            retval = WebSqlConstants.ZOOM_BINARY_REPRESENTATION_CAPTIONS;
        else
            retval = WebSqlConstants.ZOOM_REPRESENTATION_CAPTIONS;
        return retval;
    }

}
