/*
 * Writes a one-line headline for the exception held in the session state: its class name, a colon
 * and its message, HTML-encoded. Nothing is written if no exception is stored. Unlike the details
 * tag, a JspException is shown as itself rather than as its root cause.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 *  Headline ... name and msg ...
 */
public class WebSqlExceptionHeadlineTag extends TagSupport implements WebSqlConstants
{

  public WebSqlExceptionHeadlineTag()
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
        ReadOnlySessionState state =    (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
        Throwable thr = state.getGetter().getWebSqlException();

        if(thr != null)
        {
            String exName = thr.getClass().getName();
            String exMsg = thr.getMessage();

            // A null message becomes a placeholder, so the line still reads as name, colon, text.
            if(exMsg == null)
              exMsg = "< no message available >";
            out.println(WebSqlUtils.htmlEncode(  ""+ exName + ": " + exMsg));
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
