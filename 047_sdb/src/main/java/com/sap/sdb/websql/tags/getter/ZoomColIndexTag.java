/*
 * Prints the zoom column index held in the session state, HTML-encoded, and prints nothing when
 * none is stored.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ZoomColIndexTag extends TagSupport implements WebSqlConstants
{

  public ZoomColIndexTag()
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
        // The value is shown as stored, while ZoomBinaryTag and ZoomTextTag use it as a 1-based
        // JDBC column and show nothing for values below 1.
        Integer colIndex = state.getGetter().getZoomColIndex();
        if(colIndex != null)
        {
            out.print(WebSqlUtils.htmlEncode(  colIndex.toString() ));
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
