/*
 * Writes the database user name from the session state into the page, HTML-encoded after a
 * configurable prefix. If no user is known, it writes a not-connected text instead, when the page
 * sets one.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/** Outputs an info message with the name of the database user */
public class UserNameTag extends TagSupport implements WebSqlConstants
{
    private String m_connectedprefix = "";
    /**
     * Null by default, so a missing user prints nothing unless the page sets this attribute.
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
            
            // Taken from the open connection's session parameters when present, otherwise from the
            // login user, else null.
            String userName = state.getGetter().getUser();
            
            // Unlike the server name tag, an empty user name is still printed, so only the prefix
            // appears.
            if(userName != null)
            {
                out.print(WebSqlUtils.htmlEncode(m_connectedprefix + userName));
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
        // Null becomes an empty string, so the prefix never adds the word null to the output.
        m_connectedprefix = ((value == null)?"":value);
    }
    
    /** Stores the not connected attribute */
    public void setnotconnected(String value)
    {
        m_notconnected = value;
    }
}
