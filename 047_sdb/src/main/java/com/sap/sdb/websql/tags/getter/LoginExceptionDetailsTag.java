/*
 * Writes the stored login exception as an HTML-encoded "class: message" line, two raw line breaks
 * and the encoded stack trace. When no login exception is stored, the tag writes nothing.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Prints login exception details
 */
public class LoginExceptionDetailsTag
    extends TagSupport
    implements WebSqlConstants
{
    public LoginExceptionDetailsTag() {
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
                // A JspException is replaced by its root cause when it has one, so the reported
                // class, message and trace belong to the underlying failure and not to the
                // wrapper.
                if (thr instanceof JspException) {
                    Throwable rootCause = ((JspException) thr).getRootCause();
                    if (rootCause != null) {
                        thr = rootCause;
                    }
                }
                String exName = thr.getClass().getName();
                String exMsg = thr.getMessage();
                String exTrace = WebSqlUtils.getStackTrace(thr);
                
                // Gives a readable placeholder instead of the text "null" after the colon.
                if (exMsg == null) {
                    exMsg = "[ no message available ]";
                }
                
                out.println(WebSqlUtils.htmlEncode("" + exName + ": " + exMsg));
                // These break tags are written unencoded so that they render as line breaks, while
                // the surrounding text is escaped.
                out.println("<br>");
                out.println("<br>");
                out.println(WebSqlUtils.htmlEncode("" + exTrace));
            }
        }
        catch (Exception ex) {
            throw new JspException(ex.getMessage(), ex);
        }
        
        return retval;
    }
}
