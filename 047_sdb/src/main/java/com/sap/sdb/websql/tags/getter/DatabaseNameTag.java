/*
 * Prints the HTML-encoded database name from the session getter, preceded by the connectedprefix
 * attribute. When the getter reports no database, it prints the encoded notconnected text instead,
 * or nothing if that attribute was never set.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag prints the current database name if connected, or the
 * content of the "notconnected" attribute if not connected.
 */
public class DatabaseNameTag extends TagSupport
    implements WebSqlConstants
{
    private String m_connectedprefix = "";
    /**
     * Unlike the prefix, this field has no "" default. A null here means nothing is printed at all
     * when not connected.
     */
    private String m_notconnected;

    public DatabaseNameTag() {
        // --
    }

    public int doStartTag() throws JspException {
        int retval = SKIP_BODY;

        try {
            HttpSession session = this.pageContext.getSession();
            ReadOnlySessionState state =
                (ReadOnlySessionState) session.getAttribute("SessionStateImpl");
            JspWriter out = this.pageContext.getOut();
            String dbName = state.getGetter().getDatabase();
            if (dbName != null) {
                // The prefix is encoded together with the name, so markup in the prefix attribute
                // is shown as text.
                out.print(
                    WebSqlUtils.htmlEncode(m_connectedprefix + dbName));
            }
            else if (m_notconnected != null) {
                out.print(WebSqlUtils.htmlEncode(m_notconnected));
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
        // A null value is kept as is, which turns the not-connected output off again.
        m_notconnected = value;
    }

}
