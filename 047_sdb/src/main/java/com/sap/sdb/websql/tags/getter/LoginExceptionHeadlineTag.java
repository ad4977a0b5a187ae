/*
 * Writes only the HTML-encoded "class: message" line for the stored login exception. It unwraps a
 * JspException to its root cause first, and writes nothing when no login exception is stored.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Prints login exception headline.
 */
public class LoginExceptionHeadlineTag
  extends TagSupport
    implements WebSqlConstants
{
    public LoginExceptionHeadlineTag() {
        // --
    }

    public int doStartTag() throws JspException {
        int retval = SKIP_BODY;

        try {
            JspWriter out = this.pageContext.getOut();
            HttpSession session = this.pageContext.getSession();
            ReadOnlySessionState state =
                (ReadOnlySessionState) session.getAttribute("SessionStateImpl");
            Throwable thr = state.getGetter().getLoginException();
            if (thr != null) {
                // Only a JspException with a non-null root cause is unwrapped. For example, a
                // JspException wrapping an SQLException is reported as the SQLException and its
                // message.
                if (thr instanceof JspException) {
                    Throwable rootCause = ((JspException) thr).getRootCause();
                    if (rootCause != null) {
                        thr = rootCause;
                    }
                }
                String exName = thr.getClass().getName();
                String exMsg = thr.getMessage();
                
                // A null message would otherwise be printed as "null" after the colon.
                if (exMsg == null) {
                    exMsg = "[ no message available ]";
                }
                
                out.println(WebSqlUtils.htmlEncode("" + exName + ": " + exMsg));
            }
        }
        catch (Exception ex) {
            throw new JspException(ex.getMessage(), ex);
        }
        
        return retval;
    }
}
