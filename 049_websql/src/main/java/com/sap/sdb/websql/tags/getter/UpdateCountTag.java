/*
 * Prints nothing when the getter has no update count, and otherwise its decimal text, so 16 gives
 * "16". The session state comes from the SessionStateImpl attribute, and every exception, a
 * missing state included, is wrapped in a JspException.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/** Prints the update count of the current statement, or nothing when it has none. */
public class UpdateCountTag extends TagSupport implements WebSqlConstants
{
    public int doStartTag() throws JspException
    {
        try
        {
            HttpSession session = pageContext.getSession();
            ReadOnlySessionState state = (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
            Integer updateCount = state.getGetter().getCurrentUpdateCount();
            if(updateCount != null)
            {
                pageContext.getOut().print(updateCount.toString());
            }
        }
        catch (Exception ex)
        {
            throw new JspException(ex.getMessage(), ex);
        }
        // The tag's body, if any, is never evaluated.
        return SKIP_BODY;
    }
}
