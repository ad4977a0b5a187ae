/*
 * Base class for navigation buttons. Each subclass decides through isEnabled whether its action is
 * available, and this tag prints either the enabled or the disabled markup snippet given as tag
 * attributes.
 */
package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Abstract superclass for result navigation buttons.
 * The enabled or disabled snippet will be printed, depending
 * on whether the navigation action is enabled.
 */
public abstract class NavigationButtonTag extends TagSupport
    implements WebSqlConstants
{
    /**
     * Neither snippet has a default. An unset snippet is passed as null to JspWriter.print, which
     * prints the text "null".
     */
    private String m_enabled;
    private String m_disabled;

    public NavigationButtonTag() {
        super();
    }

    public int doStartTag() throws JspException {
        int retval = SKIP_BODY;

        try {
            HttpSession session = this.pageContext.getSession();
            ReadOnlySessionState state =
                (ReadOnlySessionState) session.getAttribute("SessionStateImpl");
            JspWriter out = this.pageContext.getOut();
            String output = this.isEnabled(state) ? m_enabled : m_disabled;
            // The snippet is printed without HTML encoding, so the attribute can carry the button
            // markup itself.
            out.print(output);
        }
        catch (Exception ex) {
            throw new JspException(ex.getMessage(), ex);
        }
        
        return retval;
    }

    public void setenabled(String value) {
        m_enabled = value;
    }

    public void setdisabled(String value) {
        m_disabled = value;
    }

    /**
     * Called once per doStartTag with the session state.
     */
    protected abstract boolean isEnabled(ReadOnlySessionState state);

}
