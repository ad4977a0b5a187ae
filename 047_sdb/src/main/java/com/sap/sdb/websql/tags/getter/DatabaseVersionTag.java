package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag prints the version of the current connection.
 * If the current connection is open, the result will consist
 * of the version of the connected database:
 * <code>"&lt;connect-prefix&gt;&lt;version&gt;"</code>.
 * If the current connection is not open, the result will be
 * <code>&lt;not-connected&gt;</code>.
 */
public class DatabaseVersionTag extends TagSupport
    implements WebSqlConstants
{
    private String m_connectedprefix = "";
    /**
     * Defaults to "" and the setter maps null to "", so the else branch always runs.
     */
    private String m_notconnected = "";

    public DatabaseVersionTag() {
        // --
    }

    /**
     * The prefix and version are printed without HTML encoding. A null version means not
     * connected.
     */
    public int doStartTag() throws JspException {
        int retval = SKIP_BODY;

        try {
            HttpSession session = this.pageContext.getSession();
            ReadOnlySessionState state =
                (ReadOnlySessionState) session.getAttribute("SessionStateImpl");
            JspWriter out = this.pageContext.getOut();
            String version = state.getGetter().getDatabaseVersion();
            if (version != null) {
                out.print(m_connectedprefix + version);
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
        m_connectedprefix = (value == null) ? "" : value;
    }

    public void setnotconnected(String value) {
        // Null becomes "", which keeps the not-connected branch printing an empty string rather
        // than "null".
        m_notconnected = (value == null) ? "" : value;
    }

}
