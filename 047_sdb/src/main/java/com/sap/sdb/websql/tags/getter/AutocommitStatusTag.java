package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag prints the autocommit status of the current connection.
 * If the current connection is open, the result will be
 * <code>"&lt;connect-prefix&gt;&lt;autocommit-caption&gt;"</code>.
 * If the current connection is not open, the result will be
 * <code>&lt;not-connected&gt;</code>.
 */
public class AutocommitStatusTag extends TagSupport
    implements WebSqlConstants
{
    private String m_connectedprefix = "";
    private String m_notconnected = "";

    public AutocommitStatusTag() {
        // --
    }

    /**
     * A null caption is taken as not connected.
     */
    public int doStartTag() throws JspException {
        int retval = SKIP_BODY;

        try {
            HttpSession session = this.pageContext.getSession();
            ReadOnlySessionState state =
                (ReadOnlySessionState) session.getAttribute("SessionStateImpl");
            JspWriter out = this.pageContext.getOut();
            String autocommitStatus = state.getGetter().getUserConnectionAutocommitCaption();
            // The setters map null to "", so the else branch always prints when the caption is
            // null, possibly an empty string.
            if (autocommitStatus != null) {
                out.print(m_connectedprefix + autocommitStatus);
            }
            else if (m_notconnected != null) {
                out.print(m_notconnected);
            }
        }
        catch (Exception ex) {
            throw new JspException(ex.getMessage(), ex);
        }
        
        return retval;
    }

    public void setconnectedprefix(String value) {
        // Null becomes "", so the concatenation never prints the text "null".
        m_connectedprefix = (value == null) ? "" : value;
    }

    public void setnotconnected(String value) {
        m_notconnected = (value == null) ? "" : value;
    }

}
