/*
 * Renders the exception stored in the read-only session state as HTML: the class name and message,
 * two line breaks, then the stack trace, each passed through WebSqlUtils.htmlEncode. A
 * JspException is first replaced by its root cause when it has one. Nothing is written when no
 * exception is stored.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class WebSqlExceptionDetailsTag extends TagSupport implements WebSqlConstants
{

  public WebSqlExceptionDetailsTag()
  {
    super();
  }

  public int doStartTag() throws JspException
  {
    int retval = SKIP_BODY;
    try
    {
        JspWriter out = pageContext.getOut();
        HttpSession session = pageContext.getSession();
        // The session attribute "SessionStateImpl" must hold a ReadOnlySessionState; if it is
        // missing, the NullPointerException from getGetter is caught below and rethrown as a
        // JspException.
        ReadOnlySessionState state =    (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
        Throwable thr = state.getGetter().getWebSqlException();
        if(thr != null)
        {
            if(thr instanceof JspException)
            {
                // Only one level is unwrapped, so a root cause that is itself a JspException is
                // shown as it is.
                Throwable rootCause = ((JspException)thr).getRootCause();
                if(rootCause != null)
                    thr = rootCause;
            }
            String exName = thr.getClass().getName();
            String exMsg = thr.getMessage();
            String exTrace = WebSqlUtils.getStackTrace(thr);
            if(exMsg == null)
              exMsg = "[ no message available ]";
            out.println(WebSqlUtils.htmlEncode(  ""+ exName + ": " + exMsg));
            out.println("<br>");
            out.println("<br>");
            out.println(WebSqlUtils.htmlEncode(exTrace));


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
