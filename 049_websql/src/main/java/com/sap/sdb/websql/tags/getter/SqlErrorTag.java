/*
 * Fetches the session state from the SessionStateImpl attribute and, when the getter holds a
 * current SQL error, prints that exception's message. Any failure along the way, including a
 * missing state object, is rethrown as a JspException that carries the cause.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/** Prints the message of the SQL error of the current statement, HTML-encoded, or nothing. */
public class SqlErrorTag extends TagSupport implements WebSqlConstants
{
    public int doStartTag() throws JspException
    {
        try
        {
            HttpSession session = pageContext.getSession();
            ReadOnlySessionState state = (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
            Exception sqlError = state.getGetter().getCurrentSqlError();
            if(sqlError != null)
            {
                // Encoding makes characters such as '<' in a message show as text instead of being
                // read as markup.
                pageContext.getOut().print(WebSqlUtils.htmlEncode(sqlError.getMessage()));
            }
        }
        catch (Exception ex)
        {
            throw new JspException(ex.getMessage(), ex);
        }
        return SKIP_BODY;
    }
}
