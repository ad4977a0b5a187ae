package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag prints the isolation level for the current connection.
 * If the current connection is open, the result will be
 * <code>"&lt;connect-prefix&gt;&lt;isolation-level&gt;"</code>.
 * If the current connection is not open, the result will be
 * <code>&lt;not-connected&gt;</code>.
 */
public class IsolationLevelTag extends TagSupport
    implements WebSqlConstants
{
    private String m_connectedprefix = "";
    private String m_notconnected = "";

    public IsolationLevelTag() {
        // --
    }

    /**
     * A null caption is taken as not connected. The prefix and caption are printed without HTML
     * encoding.
     */
    public int doStartTag() throws JspException {
        int retval = SKIP_BODY;

        try {
            HttpSession session = this.pageContext.getSession();
            ReadOnlySessionState state =
                (ReadOnlySessionState) session.getAttribute("SessionStateImpl");
            JspWriter out = this.pageContext.getOut();
            String isoLevel = state.getGetter().getUserConnectionIsolationLevelCaption();
            // The setters map null to "", so the not-connected branch always prints, possibly an
            // empty string.
            if (isoLevel != null) {
                out.print(m_connectedprefix + isoLevel);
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
