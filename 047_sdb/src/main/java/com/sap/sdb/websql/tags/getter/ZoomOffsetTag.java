/*
 * Prints the zoom offset from the session state, HTML-encoded. It is shown in hexadecimal with a
 * 0x prefix when the representation is 2, and in decimal otherwise. Nothing is printed when no
 * offset is stored.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ZoomOffsetTag extends TagSupport implements WebSqlConstants
{

  public ZoomOffsetTag()
  {
    super();
  }

  public int doStartTag() throws JspException
  {
    int retval = SKIP_BODY;
    try
    {
        HttpSession session = pageContext.getSession();
        ReadOnlySessionState state =    
            (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
        JspWriter out = pageContext.getOut();
        Integer offset = state.getGetter().getZoomOffset();
        if(offset != null)
        {
            int base = 10;
            String prefix = "";
            Integer repr = state.getGetter().getZoomRepresentation();
            // For example, an offset of 255 prints 0xff under representation 2 and 255 under any
            // other value. A representation must be stored whenever an offset is; a null one
            // throws here and surfaces as a JspException.
            if(repr.intValue() == 2)
            {
                base = 16;
                prefix = "0x";
            }
            out.print(WebSqlUtils.htmlEncode(  
                prefix + Integer.toString(offset.intValue(), base) ));
        }

        retval = SKIP_BODY;
    }
    catch(Exception ex)
    {
        throw new JspException(ex.getMessage(), ex);
    }
    return retval;
  }

}
