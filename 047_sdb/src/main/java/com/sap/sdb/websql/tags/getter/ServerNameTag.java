/*
 * Writes the database server name from the session state into the page, HTML-encoded and behind a
 * configurable prefix. If no name is known, it writes a not-connected text instead, when the page
 * sets one.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/** Outputs an info message with the name of the connected server */
public class ServerNameTag extends TagSupport implements WebSqlConstants
{
    private String m_connectedprefix = "";
    /**
     * Null by default, so nothing is printed for a missing server name unless the page sets this
     * attribute.
     */
    private String m_notconnected;

    public int doStartTag() throws JspException
    {
        int retval = SKIP_BODY;
        try
        {
            HttpSession session = pageContext.getSession();
            ReadOnlySessionState state = (ReadOnlySessionState)session.getAttribute("SessionStateImpl");
            JspWriter out = pageContext.getOut();

            // Comes from the open connection's session parameters when present, otherwise from the
            // login server name, else null.
            String serverName = state.getGetter().getServerName();

            if(serverName != null)
            {
                // A name that is empty or only whitespace prints nothing at all, not even the
                // not-connected text.
                if(serverName.trim().length() > 0)
                {
                    out.print(WebSqlUtils.htmlEncode(m_connectedprefix + serverName));
                }
            }
            else
            {
                if(m_notconnected != null) out.print(WebSqlUtils.htmlEncode(m_notconnected));
            }
        }
        catch (Exception ex)
        {
            throw new JspException(ex.getMessage(), ex);
        }

        return retval;
    }

    /** Stores the connected prefix attribute */
    public void setconnectedprefix(String value)
    {
        // Null is stored as an empty string, so the concatenation never writes the word null.
        m_connectedprefix = ((value == null)?"":value);
    }

    /** Stores the not connected attribute */
    public void setnotconnected(String value)
    {
        m_notconnected = value;
    }
}
