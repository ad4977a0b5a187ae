package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.WebSqlUtils;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Return the currently selected query script as encoded HTML text.
 * If there is no currently selected query script, the output will
 * be empty.
 * 
 * The currently selected query script will not be limited to a given length.
 */
public class CurrentQueryScriptTag extends TagSupport
    implements WebSqlConstants
{
    public CurrentQueryScriptTag() {
        // --
    }

    /**
     * The script is HTML-encoded so markup inside a query shows as text and is not interpreted by
     * the page. A null script prints nothing.
     */
    public int doStartTag() throws JspException {
        int retval = SKIP_BODY;
        
        try {
            HttpSession session = this.pageContext.getSession();
            ReadOnlySessionState state =
                (ReadOnlySessionState) session.getAttribute("SessionStateImpl");

            String script = state.getGetter().getDsqlQueryScript();
            
            if (script != null) {
                JspWriter out = this.pageContext.getOut();
                out.print(WebSqlUtils.htmlEncode(script));
            }
        }
        catch (Exception ex) {
            throw new JspException(ex.getMessage(), ex);
        }
        
        return retval;
    }
}
